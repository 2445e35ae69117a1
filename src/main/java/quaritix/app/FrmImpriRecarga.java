/*
 * Prints the lines of one reload listing (the Traslin rows whose number arrives in the intent),
 * either on a paired Bluetooth printer or into a PDF file, and then closes the screen. onCreate
 * opens the database and loads the general settings and the agent. The Bluetooth or PDF button
 * then runs CargaParametros and the Hilo task, which finds and opens the printer, fills the TmpImp
 * work table through CargaDatos and hands over to a printing routine chosen by printer type, or to
 * CreandoPDF. The Bluetooth and Epson routines read the TmpImp rows back, ordered by type and line
 * number. They lay the rows out with the column widths in piWLIN and the title line pcWTITU, which
 * the CargaCABEBT* methods rebuild just before printing. Failures in the Bluetooth steps travel
 * through the shared piERROR_CODE and pcERROR_MENS fields, which Hilo and the printing tasks check
 * before going on.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import quaritix.beans.MdShared;
import android.database.Cursor;
import android.widget.Toast;
import android.database.SQLException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import com.epson.epos2.printer.PrinterStatusInfo;
import android.os.AsyncTask;
import com.epson.epos2.Epos2Exception;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * IMPRESION RECARGA
 *
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

	/**
	 * Pause in milliseconds between disconnect attempts in disconnectPrinter while the Epson
	 * printer still reports ERR_PROCESSING. The loop has no retry limit, so the wait lasts as long
	 * as the printer stays busy.
	 */
	private static final int DISCONNECT_INTERVAL = 500;
	/**
	 * Base name of the PDF. onCreate sets it to "Recarga", and CargaPath appends "-", the current
	 * date in yyyy_MM_dd form and ".pdf". Because the field is static, every instance of this
	 * activity shares it.
	 */
	private static String pcNomFichero;
	// Nombres de impresoras BT reconocidas
	private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
			"MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
	/**
	 * Port object used only for printer type 3: findBT takes the singleton and connects it to the
	 * matched device, the type-3 tasks print through escposPrinter, and Salida disconnects it when
	 * it is not null. findBT matches device names against the substrings in pcTiposBT, trying them
	 * in array order for each paired device.
	 */
	private BluetoothPort bluetoothPort;
	private Button btnEmail;
	private Button btnSalir;
	int counter;
	/**
	 * Created anew at the start of each type-3 printing task (ImprimiendoBT3, ImprimiendoBT3_1).
	 * Those tasks print through it and do not write to mmOutputStream.
	 */
	private ESCPOSPrinter escposPrinter;
	private GestorAgente gestorAGE;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorGeneral gestorGEN;
	private GestorTmpImpInv gestorIMP;
	/**
	 * Thread running a RequestHandler. findBT starts it for printer type 3 once the search ends,
	 * whether or not a device was matched.
	 */
	private Thread hThread;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private LinearLayout lyEmail;
	/**
	 * Bluetooth state set by findBT and openBT: the adapter, the matched paired device, the RFCOMM
	 * socket and its two streams. The raw-stream tasks write to mmOutputStream, beginListenForData
	 * reads mmInputStream, and Salida closes whichever of them is not null.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;
	InputStream mmInputStream;
	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;
	private GestorBD myBDAdapter;
	private General oGeneral;
	/**
	 * Eight-character flag mask from the "Camp" extra. Each position holds "1" to show a column,
	 * in this order: code, description, existence, grouping, remainder, tariff, amount and units.
	 * The body loaders also copy the mask into every line row they write to TmpImp.
	 */
	private String pcCampos;
	private String pcICod;
	private String pcShEmisor;
	private String pcShLicencia;
	/**
	 * Agent number from the general settings. onCreate loads the agent only when this is not 0,
	 * and the Bluetooth headers print it as Agente(nnn).
	 */
	private int piAge;
	/**
	 * Per-line delay in milliseconds from preference "retardobtli"; 0 skips it. The Bluetooth
	 * loops sleep this long after the header block and after each counted row. piRetardoBT
	 * (preference "retardobt") is the separate pause around connection steps and before the end of
	 * each task.
	 */
	private int piRetardoBTli;
	/**
	 * Layout values that CargaParamUSU decodes from fixed positions of the agent's LIN and VAR
	 * strings. CargaParamLIN turns them into column widths in piWLIN. piUSUImp is also the integer
	 * width passed to fFormataImp for the total lines of several tasks.
	 */
	private int piUSUAgru;
	private int piUSUCan;
	private int piUSUCod;
	private int piUSUDes;
	private int piUSUDto;
	private int piUSUImp;
	private int piUSULot;
	private int piUSUPre;
	private int piUSUTip;
	private int piUSUTipAgru;
	/**
	 * Page bookkeeping. TestOcupa adds to piXXCab, piXXLin and piXXPie as it counts header, line
	 * and footer rows in TmpImp. piXXPapel is the agent's lines per page from CargaAgente,
	 * piXXCorte the lines kept for the cut and piXXLibre one spare line. ImprimiendoBT also uses
	 * piXXPapel and piXXCorte to decide when a page is full.
	 */
	private int piXXCab;
	private int piXXCorte;
	private int piXXLibre;
	private int piXXLin;
	private int piXXPapel;
	private int piXXPie;
	/**
	 * Preference "sdBD". When true, CargaPath keeps the PDF and logo under MiBaseDeDatos in the
	 * app's external files folder; when false, under the databases folder next to the app's files
	 * directory.
	 */
	private boolean plSD;
	/**
	 * Set by CargaParamUSU when LIN position 11 is "0". CargaParamLIN then adds the discount
	 * segment to the title line.
	 */
	private boolean plUSUDto;
	/**
	 * Set when LIN position 20 is "1". The code column then grows by four characters, both in
	 * CargaParamLIN and in the CargaCABEBT* width tables; for example a code width of 6 becomes
	 * 10.
	 */
	private boolean plUSUImpPress;
	/**
	 * Line buffer of beginListenForData. Incoming bytes are stored at readBufferPosition until a
	 * newline (byte 10) arrives, which resets the position to 0.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	private TextView tvTitu;
	Thread workerThread;
	/**
	 * Lines per page computed by TestOcupa, one slot per page starting at index 0. The 50 slots
	 * limit the number of pages it can describe.
	 */
	private final int[] piLinporPag = new int[50];
	/**
	 * Free body lines per page, both set by TestOcupa. piHuecoP is for a page that also carries
	 * the footer; piHuecoG is for a full page without it.
	 */
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	/**
	 * Set after the last write by the raw-stream tasks (ImprimiendoBT, ImprimiendoBT_1,
	 * ImprimiendoBT2). The listener thread of beginListenForData then stops the next time no input
	 * is pending, flushes the stream and dismisses the progress dialog. beginListenForData clears
	 * the flag when it starts.
	 */
	private boolean plEmpieza = false;
	/**
	 * Becomes true once a Bluetooth task has sent its whole listing. From then on the exit button
	 * asks for confirmation through DialogoAviso instead of calling Salida directly.
	 */
	private boolean plImprimiendo = false;
	/**
	 * Set by findBT for printer type 3 when the matched device name contains "SW_". The listing is
	 * then loaded in the 60-column layout (CargaCABE1, CargaCUERPO1, CargaPIE1) and printed by
	 * ImprimiendoBT3_1 instead of ImprimiendoBT3.
	 */
	private boolean plDravalorGrande = false;
	/**
	 * Set by findBT when the matched name contains "K419_6688". For printer type 1, ImpresionBT
	 * then runs ImprimiendoBT_1, which ends every line with a newline, instead of ImprimiendoBT.
	 */
	private boolean plK419 = false;
	/**
	 * Dialog shared by AvisoSale and DialogoAviso. Each call replaces it, so the button listeners
	 * act on whichever dialog was created last.
	 */
	private Dialog customDialog = null;
	/**
	 * Installed by DialogoAviso when it shows Yes/No buttons. Its callback throws a
	 * RuntimeException; when the No button's message is handled, that exception breaks out of the
	 * nested Looper.loop run by DialogoAviso.
	 */
	private Handler handler = null;
	private final String pcFValorada = "1";
	/**
	 * Column title line. CargaParamLIN builds it from the LIN layout. CargaCABEBT (60 characters),
	 * CargaCABEBT2 (48) or CargaCABEBTePSON (40) rebuild it from the pc* flags just before
	 * printing. CargaCABE1, CargaCABE2 and CargaCABEEpson store its current value as the "F" row
	 * of TmpImp.
	 */
	private String pcWTITU = "";
	/**
	 * Title pieces for CargaParamLIN. Indices 0 and 3 to 10 hold padded labels that are cut to the
	 * column widths. Indices 11 to 16 hold a single space or nothing, depending on the separator
	 * flags.
	 */
	private final String[] pcWL = new String[50];
	/**
	 * Column widths and separators for the Bluetooth layouts. After a CargaCABEBT* call, each even
	 * index is a width and the odd index after it is 1 when a space follows: 0 code, 2
	 * description, 4 existence, 6 grouping, 8 remainder, 10 tariff, 12 amount, 14 units.
	 * CargaParamLIN fills the same slots with another layout, and slots that CargaCABEBT* leaves
	 * alone keep those values.
	 */
	private final int[] piWLIN = new int[50];
	/**
	 * PDF column headers at indices 1 to piNumCamposMinimo; index 0 is not used. CreandoPDF
	 * compares these labels to decide which TmpImp column goes into each PDF cell.
	 */
	private final String[] listaCampos = new String[9];
	/**
	 * Five header texts and the first footer text, read by CargaParamCAB from TextosImp. With the
	 * "DSG" licence, ImprimiendoBT prints the non-blank header texts at the top of every page.
	 */
	private String pcTXTCAB1 = "";
	private String pcTXTCAB2 = "";
	private String pcTXTCAB3 = "";
	private String pcTXTCAB4 = "";
	private String pcTXTCAB5 = "";
	private String pcTXTPIE1 = "";
	private String pcTXTPIE2 = "";
	private String pcTXTPIE3 = "";
	private String pcTXTPIE4 = "";
	private String pcTXTPIE5 = "";
	/**
	 * Boxes summed by CargaCUERPO1 under the Logistica grouping. For the "CES" licence, CargaPIE1
	 * prints its integer part as TOTAL BULTOS.
	 */
	private float pdBultos = 0.0F;
	/**
	 * Set by CargaCUERPO1 when a line handled in single-lot mode found its lot row.
	 */
	private boolean plSiLote = false;
	/**
	 * Set when LIN position 23 is "1". CargaCUERPO1 then writes lot sub-rows for every traced
	 * line, even one with a single lot, and skips the ExecuteScalar count.
	 */
	private boolean plUSULotSub = false;
	/**
	 * Action for the Yes button of DialogoAviso: "BT" starts ImpresionBT, anything else calls
	 * Salida. This class only assigns "Salir".
	 */
	private String pcAccion = "";
	/**
	 * Number of PDF columns: three fixed ones plus one for each optional flag set in pcCampos.
	 * With mask "11110010" the grouping and amount flags are set, so listaCampos[4] is "
	 * Agrupación", listaCampos[5] is " Importe" and the count is 5. LINEAPDF and TituLin pick
	 * their width tables from this count.
	 */
	public int piNumCamposMinimo = 0;
	/**
	 * Epson connection target: "BT:" plus the matched device address. findBT writes it and
	 * connectPrinter reads it, so Epson printing needs findBT to have matched a device first.
	 */
	private String pcDirEpson = "";

	/****************************************************************************
	 * Metodo que se lanza al inicio de la Activity.
     ****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the listing options from the intent, decodes the pcCampos mask and wires the
		// buttons, then loads the database, the general settings and the agent. The button
		// handlers use oAgente and the database managers that this chain creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);

		// progress is shown by the printing and PDF tasks; for the raw-stream tasks the listener
		// thread dismisses it. progress2 is shown only while Hilo finds the printer and fills
		// TmpImp.
		progress = new ProgressDialog(this);
		progress2  = new ProgressDialog(this);

		// The extras must carry "Recarga", "Ord", "Val", "Agru", "TRZ" and "Camp". A missing
		// string extra leaves its field null, and the trim() calls on it later throw.
		Bundle bundle = getIntent().getExtras();
		piRecarga = bundle.getInt("Recarga");
		pcOrd = bundle.getString("Ord");
		pcVal = bundle.getString("Val");
		pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");
		pcNomFichero = "Recarga";
		// The mask needs at least eight characters. A shorter "Camp" string makes one of these
		// substring calls throw StringIndexOutOfBoundsException inside onCreate.
		pcICod  = pcCampos.substring(0, 1);
		pcIDes  = pcCampos.substring(1, 2);
		pcIExi  = pcCampos.substring(2, 3);
		pcIAgr  = pcCampos.substring(3, 4);
		pcIRes  = pcCampos.substring(4, 5);
		pcITar  = pcCampos.substring(5, 6);
		pcIImp  = pcCampos.substring(6, 7);
		pcIUnd  = pcCampos.substring(7, 8);

		// Establecemos los nombres de los campos
		piNumCamposMinimo = 3;
		// The pre-increments below place each optional label right after the three fixed ones, in
		// mask order. For example, with only the units flag set, listaCampos[4] is " Unid." and
		// the count stops at 4.
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripci\u00f3n";
		listaCampos[3] = " Existencia";
		if (pcIAgr.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Agrupaci\u00f3n";
		if (pcIRes.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Resto";
		if (pcITar.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Valor";
		if (pcIImp.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Importe";
		if (pcIUnd.trim().equals("1")) listaCampos[++piNumCamposMinimo] = " Unid.";

		tvTitu = (TextView) findViewById(R.id.tvTitu);

		// pcVerTRZ "1" asks for lot detail. The title shows the listing number padded to three
		// digits, so 7 becomes "Recarga(007)".
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Recarga("+ String.format(Locale.getDefault(), "%03d",piRecarga)+") (Desglose lotes)");
		}else{
			tvTitu.setText("Recarga("+ String.format(Locale.getDefault(), "%03d",piRecarga)+")");
		}


		btnSalir = (Button) findViewById(R.id.btnSalir);
		// Once plImprimiendo is set, leaving needs a Yes in DialogoAviso; with pcAccion "Salir",
		// Yes calls Salida. Before any print, Salida closes everything at once.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(plImprimiendo == true) {
					pcAccion = "Salir";
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}else{
					Salida();
				}
			}
		});

		imgBT = (ImageButton) findViewById(R.id.imgBt);
		// Chooses Bluetooth output. The PDF button is hidden and plBT tells Hilo to find and open
		// the printer. CargaParametros must run first, because it loads the layout widths and
		// prepares gestorIMP before Hilo fills TmpImp.
		imgBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});
		
		imgPDF = (ImageButton) findViewById(R.id.imgmail);
		// Chooses PDF output, but only when CargaPath could set pcNomFac and pcNomLogo. The
		// Bluetooth button is hidden and the PDF button disabled, so a second press cannot start
		// another Hilo.
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plPDF = true;
				if(CargaPath()){
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});
		

		btnEmail = (Button) findViewById(R.id.btAceptar);
		// SendEmail has an empty body, so this button only closes the activity. Its layout lyEmail
		// is hidden just below.
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendEmail();
				finish();
			}
		});

		lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		// Preferences are read first because CargaParametros and the printing tasks branch on
		// pcShLicencia and print pcShEmisor.
		leeParametros();

		// Each step needs the one before it: the managers need db, CargaGenerales needs gestorGEN,
		// and CargaAgente reads the agent whose number is stored in oGeneral.
		if(AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales()){
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// Character 12 of the functions string is the traceability mode; "0" turns off lot
				// lookups in the body loaders. The string must have at least 13 characters.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				// With agent number 0 nothing further is loaded and no message is shown.
				if((piAge = oGeneral.getAge()) != 0) {
					if (CargaAgente()) {
						// Creates the Epson printer object even when another printer type is
						// configured. The result is ignored, and mPrinter stays null if creation
						// fails.
						initializeObject();
						// Si no se pide PDF se lanza directamente la impresion BT
						if(!FrmStart.lshSiPDF) {
							// When the static FrmStart.lshSiPDF is false no PDF choice is offered,
							// so the Bluetooth path starts as if its button had been pressed.
							imgBT.performClick();
						}
					}
				}
			}else{
				AvisoSale("Inicio recarga","Error generales","");
			}
		}else{
			AvisoSale("Inicio recarga","No existe Base de Datos","");
			// AvisoSale runs a nested message loop on the UI thread, so this line is reached only
			// after that loop ends.
			this.finish();
		}
	}

	/**
	 * Both delays default to 0 milliseconds when the preferences are absent; Retardo then returns
	 * at once.
	 */
	public void CargaRetardoBT(){
		SharedPreferences prefs;
		prefs = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		piRetardoBT = prefs.getInt("retardobt", 0);
		piRetardoBTli = prefs.getInt("retardobtli", 0);
	}
	
	/**
	 * Loads the print layout for the agent's printer type before Hilo runs. Type 1 loads the LIN
	 * layout for both outputs and adds the TextosImp headers unless the licence is "HIE". Types 2
	 * and 3 load the layout for Bluetooth and PDF; type 4 loads it only for Bluetooth. Each branch
	 * ends with gestorIMP.Acera(), called twice in the non-HIE type-1 branch, before CargaDatos
	 * writes any rows.
	 */
	private void CargaParametros(){
		try{
			if (oAgente.getImpresora() == 1){
				if (pcShLicencia.trim().equals("HIE")){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					CargaParamCAB();
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
					gestorIMP.Acera();
				}
			}else if(oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3 || oAgente.getImpresora() == 4){
				if(!plPDF){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}else if(oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}

		}catch (Exception e){
			// An exception here ends in AvisoSale, whose only button closes the activity.
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}

	/**
	 * Runs on Hilo's worker thread and fills TmpImp with header, body and footer rows from one
	 * matched set of loaders: 60-column (CABE1, CUERPO1, PIE1), 48-column (CABE2, CUERPO2, PIE2)
	 * or 40-column Epson. The set is chosen by printer type, the "HIE" licence and
	 * plDravalorGrande, and PDF output always takes the first branch. A loader that returns false
	 * stops the chain with a message. After a complete load, TestOcupa computes the paging
	 * figures.
	 */
	private void CargaDatos(){
		try{
			if (oAgente.getImpresora() == 1 || plPDF){
				if (pcShLicencia.trim().equals("HIE")){
					if (CargaCABEEpson()){
						if (CargaCUERPOEpson()){
							if (CargaPIEEpson()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}else{
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
				// plDravalorGrande is set only by findBT and only for type 3, so for type 2 it keeps
				// its previous value.
				if (plDravalorGrande){
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}else{
					if (CargaCABE2()){
						if (CargaCUERPO2()){
							if (CargaPIE2()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}else if (oAgente.getImpresora() == 4){
				if (CargaCABEEpson()){
					if (CargaCUERPOEpson()){
						if (CargaPIEEpson()){
							TestOcupa();
						}else{
							AvisoSale("Error cargando Pie","","");
						}
					}else{
						AvisoSale("Error cargando Cuerpo","","");
					}
				}else{
					AvisoSale("Error cargando Cabecera","","");
				}
			}
		
		}catch (Exception e){
			AvisoSale("Error cargando Datos","","");
		}
	}
	
	/**
	 * Starts the printing routine for the configured printer type, but only when Hilo both found
	 * and opened a device; otherwise it does nothing. The error fields are cleared first because
	 * the printing tasks refuse to run while pcERROR_MENS is not empty.
	 */
	private void ImpresionBT(){
		piERROR_CODE = 0;
		pcERROR_MENS = "";
		

		if(plFind && plOpen){
			// Type 3 talks through the Dravalor port, so it does not use the socket listener.
			if (oAgente.getImpresora()!=3){
				// Started before the print routine, so the listener is already polling when a
				// raw-stream task sets plEmpieza at its end.
				beginListenForData(); //Listen for BT Printer
			}
			// Type 1: the "HIE" licence prints through the Epson SDK, a K419_6688 device through
			// ImprimiendoBT_1 (a newline after each line), and any other device through
			// ImprimiendoBT (60-character records with paging). Type 2 writes 48-character
			// records, type 3 goes through the ESCPOSPrinter port object, and type 4 through the
			// Epson SDK.
			if(oAgente.getImpresora() == 1){// PRIMER TIPO
				if (pcShLicencia.trim().equals("HIE")){
					runPrintReceiptSequence();
				}else{
					if (plK419){
						new ImprimiendoBT_1().execute();
					}else{
						new ImprimiendoBT().execute();
					}
				}
			}else if(oAgente.getImpresora() == 2){// SEGUNDO TIPO
				new ImprimiendoBT2().execute();
			}else if(oAgente.getImpresora() == 3){// TERCER TIPO
				if (plDravalorGrande){
					new ImprimiendoBT3_1().execute();// Asynctask imprimiendo
				}else{
					new ImprimiendoBT3().execute();// Asynctask imprimiendo
				}
			}else if(oAgente.getImpresora() == 4){
				runPrintReceiptSequence();
			}
			
		}
	}

	/**
	 * Searches the paired devices for the first whose name contains an entry of pcTiposBT, trying
	 * the entries in array order for each device, and returns true on a match. A device named
	 * "TM-P20_x" matches "TM-P20", which sets mmDevice and pcDirEpson; for type 3 it also sets
	 * plDravalorGrande and connects bluetoothPort. Errors set piERROR_CODE 1 to 4 and
	 * pcERROR_MENS. piRetardoBT is slept before the search and before every name comparison.
	 */
	private boolean findBT()
	{
		boolean lsRetorno = false;
		try
		{
			Retardo(piRetardoBT);

			if (oAgente.getImpresora()==3){// DRAVALOR
				bluetoothPort = BluetoothPort.getInstance();
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter == null)
			{
				piERROR_CODE = 1;
				pcERROR_MENS = "No bluetooth adapter available";
			}   
			else{// Llama a activity Bluethoth
				// If Bluetooth is off, the system is asked to turn it on, but the search continues
				// at once with whatever getBondedDevices returns; the answer to that request is
				// not awaited.
				if(!mBluetoothAdapter.isEnabled())
				{
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
	            }
	       
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				Retardo(piRetardoBT);
				// With no paired devices nothing is matched and no error code is set here. Hilo
				// then reports error 4 because findBT returned false.
				if(pairedDevices.size() > 0)
				{
					Iterator<BluetoothDevice> it = pairedDevices.iterator();
					while (it.hasNext() && !lsRetorno) {// Busca en bluethoot
						BluetoothDevice device = it.next();
						int liLinea = 0;
						String lcTipo;
						while (!lsRetorno && liLinea < pcTiposBT.length) {
							Retardo(piRetardoBT);
							lcTipo = pcTiposBT[liLinea];
							// getName() may be null for a paired device. The resulting
							// NullPointerException is caught below as error 3 and ends the search.
							if (device.getName().indexOf(lcTipo) != -1) {
								mmDevice = device;
								// "BT:" followed by the device address.
								pcDirEpson = "BT:" + device.getAddress();

								if (device.getName().indexOf("K419_6688") != -1) {
									plK419 = true;
								}else{
									plK419 = false;
								}
								if (oAgente.getImpresora() == 3){
									if (device.getName().indexOf("SW_") != -1) {
										plDravalorGrande = true;
									}else{
										plDravalorGrande = false;
									}
									// Type 3 connects here, which is why Hilo skips openBT for
									// that type and treats the device as already open.
									bluetoothPort.connect(mmDevice);// CONECTA CON mm
								}
								lsRetorno = true;
							}
							liLinea++;
						}
					}
					// Error 2 means that paired devices exist but none of their names matched.
					if(!lsRetorno)// No ha encontrado dispositivo
					{
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}
					// The RequestHandler thread is started for type 3 even when no device matched.
					if (oAgente.getImpresora()==3){// DRAVALOR
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			}
		}catch (NullPointerException e)
		{
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo "+e.getMessage();
		}catch (Exception e)
		{
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo "+e.getMessage();
		}
		return lsRetorno;
	}
	volatile boolean stopWorker;


	/**
	 * Opens an RFCOMM socket to mmDevice with the standard Serial Port Profile UUID and keeps its
	 * streams in mmOutputStream and mmInputStream. Any previous socket is closed first. If connect
	 * fails with IOException, a new socket is created and connected once more, and only a second
	 * failure returns false. When this returns false, Hilo replaces the code and message with its
	 * own.
	 */
	private boolean openBT() {
		try {
			Retardo(piRetardoBT);
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

			try {
				// Errors while creating the socket are swallowed. mmSocket then keeps its previous
				// value or stays null, and a null socket fails at isConnected below, which reports
				// error 5.
				if (mmSocket != null) { mmSocket.close(); }
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ignored) {
			}

			Retardo(piRetardoBT);

			// A socket that reports being connected is closed here. connect() on the closed socket
			// then throws IOException, and the retry branch creates a fresh one.
			if (mmSocket.isConnected()){
				mmSocket.close();
			}

			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
			}catch (IOException e1){
				try {
					mmSocket.close();
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
				}catch (Exception e2) {
					pcERROR_MENS="Abriendo Dispositivo "+e1.getMessage();
					return false;
				}
			}
		}catch (NullPointerException e) {
			piERROR_CODE=5;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
			return false;
		}catch (Exception e) {
			piERROR_CODE=6;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
			return false;
		}
		return true;
	}	
	// Close the connection to bluetooth printer.
	void closeBT() throws IOException {
		try {
			// stopWorker is set first so the listener loop of beginListenForData ends before its
			// stream is closed. A null stream throws NullPointerException, which is only printed,
			// and the closes after it are skipped.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
    /**
     * Writes the bytes 27, 45 and 1 to the printer stream; pSUBRANO sends the same bytes with 0
     * last. ImprimiendoBT writes its date and title records between the two calls.
     */
    public void pSUBRASI() throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(1);
    }
    public void pSUBRANO() throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(0);
    }
    /**
     * pDOBLESI writes the single byte 14 and pDOBLENO the byte 20. ImprimiendoBT writes each "ces"
     * footer row between them.
     */
    public void pDOBLESI() throws IOException{
        mmOutputStream.write(14);
    }
	public void pDOBLENO() throws IOException{
		mmOutputStream.write(20);
	}
	/**
	 * Writes 27 and 97, then NumLineas as one byte. write(int) keeps only the low eight bits, so a
	 * count above 255 wraps; 256 is sent as 0. ImprimiendoBT passes piXXCorte plus 2 to 5 at each
	 * page break.
	 */
	public void pSALTA(int NumLineas) throws IOException{
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write((char)NumLineas);
    }
	/**
	 * Sends the same three bytes as pSALTA, followed by 60 spaces. ImprimiendoBT passes the lines
	 * left on the page, piXXPapel minus the lines it counted. A negative count is also reduced to
	 * its low byte, so -2 is sent as 254.
	 */
	public void pSALTAFINAL(int NumLineas) throws IOException{
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		mmOutputStream.write((char)NumLineas);
		String pcLin1=MdShared.Repite(" ",60);
		mmOutputStream.write(pcLin1.getBytes());
	}

    /**
     * Starts a background thread that polls mmInputStream and collects bytes into readBuffer until
     * a newline. Each completed line is copied and a runnable with an empty body is posted, so the
     * received text is not used further. When no input is pending and plEmpieza is set, the thread
     * stops, flushes the output stream and dismisses progress; an IOException also stops it. The
     * loop does not sleep between polls.
     */
    void beginListenForData() {
        try {
            // The Handler binds to the Looper of the calling thread; ImpresionBT calls this from
            // Hilo's onPostExecute on the UI thread.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Reset before the thread starts, so a stop request or a plEmpieza left over from an
            // earlier print does not end the new listener at once.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                // A run of more than 1024 bytes without a newline would index past
                                // readBuffer. That exception is not an IOException, so it escapes
                                // the catch and ends the thread.
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else
                                        readBuffer[readBufferPosition++] = b;
                                }
                            } else {
								// progress.dismiss() is called here on the worker thread. The
								// onPostExecute of ImprimiendoBT and ImprimiendoBT2 leave the
								// dialog open for this call to close; ImprimiendoBT_1 dismisses it
								// itself.
								if (plEmpieza){
									stopWorker = true;
									mmOutputStream.flush();
									progress.dismiss();
								}
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps the calling thread. An interruption or a negative pause throws, and both are
     * swallowed, so the call just returns early. Many callers, including every onPostExecute here,
     * run it on the UI thread.
     */
    public void Retardo(int pause){
        try {
            Thread.sleep(pause);
        }catch(Exception e) {
        }
    }

	/**
	 * Opens pcNomFac in an external PDF viewer. The authority "quaritix.app.provider" must match a
	 * FileProvider declared by the app, and the read grant lets the viewer open the content URI.
	 */
	private void AbrirPDF() {
		Intent pdf = new Intent(Intent.ACTION_VIEW);
		pdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri photoURI = FileProvider.getUriForFile(FrmImpriRecarga.this,"quaritix.app.provider",new File(pcNomFac));
		pdf.setDataAndType(photoURI,"application/pdf");
		startActivity(pdf);
	}

	/**
	 * Page header for the PDF: a one-column table whose first cell holds the document-type block
	 * from TipoDocu and whose second row holds the column titles from TituLin. CreandoPDF adds it
	 * on the first page and after every page break, passing the page number to show.
	 */
	private Element CABPDF(int NumPage){
		PdfPTable tableCAB = new PdfPTable(1);
		tableCAB.setWidthPercentage(100);
		tableCAB.getDefaultCell().setBorderWidth(0.5f);

		Element etTipDoc=TipoDocu(NumPage);
		PdfPTable pTabIzq; PdfPCell pCellTitu;
		PdfPCell cellDump = createCell(1,1);
		cellDump.addElement(etTipDoc); tableCAB.addCell(cellDump);

		pTabIzq=(PdfPTable) TituLin();
		pCellTitu=new PdfPCell(pTabIzq);
		pCellTitu.setColspan(2);
		pCellTitu.setBorderWidth(0.3f);
		tableCAB.addCell(pCellTitu);
		return tableCAB;
	}
	/**
	 * Builds one PDF table row. The relative widths depend on piNumCamposMinimo; for 5 columns
	 * they are {9, 35, 6, 16, 6}, so the description gets 35/72 of the width, about 49 percent.
	 * Counts below 4 or above 8 fall back to three columns. Cells 2 and 4 are left-aligned and the
	 * rest right-aligned, all without borders. The fonts are fields that CreandoPDF sets before
	 * its first call.
	 */
	private Element LINEAPDF(String campo1,String campo2,String campo3,String campo4,String campo5,String campo6,String campo7,String campo8){
		float[] valores;
		switch (piNumCamposMinimo) {
			case 1:
				valores=new float[]{9f,35f,6f};break;
			case 2:
				valores=new float[]{9f,35f,6f};break;
			case 3:
				valores=new float[]{9f,35f,6f};break;
			case 4:
				valores=new float[]{9f,35f,6f,16f};break;
			case 5:
				valores=new float[]{9f,35f,6f,16f,6f};break;
			case 6:
				valores=new float[]{9f,35f,6f,16f,6f,6f};break;
			case 7:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f};break;
			case 8:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f,6f};break;
			default:
				valores=new float[]{9f,35f,6f};
		}

		PdfPTable tableLin = new PdfPTable(valores);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(campo1, arial));pCell1a.setBorderWidth(0f);pCell1a.setBorderWidthLeft(0f);pCell1a.setBorderWidthRight(0f);pCell1a.setBorderWidthTop(0f);pCell1a.setBorderWidthBottom(0f);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		PdfPCell pCell2a = new PdfPCell(new Paragraph(campo2, arial));pCell2a.setBorderWidth(0f);pCell2a.setBorderWidthLeft(0f);pCell2a.setBorderWidthRight(0f);pCell2a.setBorderWidthTop(0f);pCell2a.setBorderWidthBottom(0f);pCell2a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell2a);
		PdfPCell pCell3a = new PdfPCell(new Paragraph(campo3, arial));pCell3a.setBorderWidth(0f);pCell3a.setBorderWidthLeft(0f);pCell3a.setBorderWidthRight(0f);pCell3a.setBorderWidthTop(0f);pCell3a.setBorderWidthBottom(0f);pCell3a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell3a);
		// last cell created; the image of the seventh field is added to a copy of it
		PdfPCell pCellUltima = pCell3a;
		if (piNumCamposMinimo>=4){
			PdfPCell pCell4a = new PdfPCell(new Paragraph(campo4, arial));pCell4a.setBorderWidth(0f);pCell4a.setBorderWidthLeft(0f);pCell4a.setBorderWidthRight(0f);pCell4a.setBorderWidthTop(0f);pCell4a.setBorderWidthBottom(0f);pCell4a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell4a);
			pCellUltima = pCell4a;
		}
		if (piNumCamposMinimo>=5){
			PdfPCell pCell5a = new PdfPCell(new Paragraph(campo5, arial));pCell5a.setBorderWidth(0f);pCell5a.setBorderWidthLeft(0f);pCell5a.setBorderWidthRight(0f);pCell5a.setBorderWidthTop(0f);pCell5a.setBorderWidthBottom(0f);pCell5a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell5a);
			pCellUltima = pCell5a;
		}
		if (piNumCamposMinimo>=6){
			PdfPCell pCell6a = new PdfPCell(new Paragraph(campo6, arial));pCell6a.setBorderWidth(0f);pCell6a.setBorderWidthLeft(0f);pCell6a.setBorderWidthRight(0f);pCell6a.setBorderWidthTop(0f);pCell6a.setBorderWidthBottom(0f);pCell6a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell6a);
			pCellUltima = pCell6a;
		}
		if (piNumCamposMinimo>=7){
			// The seventh value is tried as an image file name under MiBaseDeDatos/Pictures in the
			// external files folder. If the image cannot be loaded, the value is shown as
			// right-aligned text instead.
			Image image = null;
			try {
				image = Image.getInstance(new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/").getAbsolutePath() + "/" + campo7);
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (image!=null){
				pCellUltima.addElement (new Chunk(image,5f,-5f));
			}else{
				pCellUltima = new PdfPCell(new Paragraph(campo7, arial));pCellUltima.setBorderWidth(0f);pCellUltima.setBorderWidthLeft(0f);pCellUltima.setBorderWidthRight(0f);pCellUltima.setBorderWidthTop(0f);pCellUltima.setBorderWidthBottom(0f);pCellUltima.setHorizontalAlignment(Element.ALIGN_RIGHT);
			}
			tableLin.addCell(pCellUltima);
		}
		if (piNumCamposMinimo>=8){
			PdfPCell pCell7a = new PdfPCell(new Paragraph(campo8, arial));pCell7a.setBorderWidth(0f);pCell7a.setBorderWidthLeft(0f);pCell7a.setBorderWidthRight(0f);pCell7a.setBorderWidthTop(0f);pCell7a.setBorderWidthBottom(0f);pCell7a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell7a);
		}

		return tableLin;
	}
	/**
	 * Builds a grey "Tipo documento" heading over a 72-point cell with three lines: the listing
	 * number with today's date and the sender, the agent code and name with the vehicle text, and
	 * the page number. If reading the vehicle fails, that part stays empty.
	 */
	private Element TipoDocu(int NumPage){

		PdfPTable tDocu = new PdfPTable(1);	tDocu.setWidthPercentage(100);
		PdfPCell pCellCab=new PdfPCell(new Paragraph("Tipo documento", arialSmall));
		pCellCab.setPadding(2);
		pCellCab.setGrayFill(0.85f);
		pCellCab.setBorderWidth(0.3f);
		tDocu.addCell(pCellCab);

		PdfPCell cell = new PdfPCell();

		cell.setBorderWidth(0.3f);
		cell.setFixedHeight(72f);

		String pcDirAgen="";try {pcDirAgen=LeerDatosVehiculo(String.valueOf(oAgente.getCodigo()));}catch (Exception ignored){}
		String pcCabe;
		pcCabe="Listado de Recarga("+ String.format(Locale.getDefault(), "%03d", piRecarga)+") del "+getFechaActual()+"    Emisor("+pcShEmisor+")";
		String pcAgente="Agente: "+String.format(Locale.getDefault(), "%3d", oAgente.getCodigo())+" - "+oAgente.getNom()+"  "+pcDirAgen;
		pcAgente=MdShared.RPAD(pcAgente,195);
		String pcPag="Página: "+String.format(Locale.getDefault(), "%3d", NumPage);
		Paragraph everything = new Paragraph();
		everything.add(new Phrase(pcCabe+"\n", arial15));
		everything.add(new Phrase(pcAgente+"\n", arial));
		everything.add(new Phrase(pcPag+"\n", arial));
		cell.addElement(everything);
		tDocu.addCell(cell);
		return tDocu;
	}
	/**
	 * Footer row for the PDF: a one-column table holding only campo1, right-aligned. The other
	 * seven parameters are not used.
	 */
	private Element PIEPDF(String campo1,String campo2,String campo3,String campo4,String campo5,String campo6,String campo7,String campo8){
		PdfPTable tableLin = new PdfPTable(1);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(campo1, arial));pCell1a.setBorderWidth(0f);pCell1a.setBorderWidthLeft(0f);pCell1a.setBorderWidthRight(0f);pCell1a.setBorderWidthTop(0f);pCell1a.setBorderWidthBottom(0f);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		return tableLin;
	}

	/**
	 * Empty cell with no padding, a 0.3-point border and the given spans. CABPDF fills it with the
	 * document-type table.
	 */
	private PdfPCell createCell(int colSpan, int rowSpan) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(0.3f);
		cell.setColspan(colSpan);
		cell.setRowspan(rowSpan);
		return cell;
	}
	/**
	 * Column titles for the PDF. They use the same width table as LINEAPDF, so titles and values
	 * line up. The first four titles come from listaCampos[1] to [4]; the loop adds the rest up to
	 * piNumCamposMinimo and skips empty labels.
	 */
	private Element TituLin(){
		PdfPTable tableLin;

		float[] valores;
		switch (piNumCamposMinimo) {
			case 1:
				valores=new float[]{9f,35f,6f};break;
			case 2:
				valores=new float[]{9f,35f,6f};break;
			case 3:
				valores=new float[]{9f,35f,6f};break;
			case 4:
				valores=new float[]{9f,35f,6f,16f};break;
			case 5:
				valores=new float[]{9f,35f,6f,16f,6f};break;
			case 6:
				valores=new float[]{9f,35f,6f,16f,6f,6f};break;
			case 7:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f};break;
			case 8:
				valores=new float[]{9f,35f,6f,16f,6f,6f,6f,6f};break;
			default:
				valores=new float[]{9f,35f,6f};
		}

		tableLin = new PdfPTable(valores);
		tableLin.setWidthPercentage(100);
		PdfPCell pCell1a = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));pCell1a.setPadding(2);pCell1a.setBorderWidth(0.3f);pCell1a.setGrayFill(0.85f);pCell1a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell1a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell1a);
		PdfPCell pCell2a = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));pCell2a.setPadding(2);pCell2a.setBorderWidth(0.3f);pCell2a.setGrayFill(0.85f);pCell2a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell2a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell2a);
		PdfPCell pCell3a = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));pCell3a.setPadding(2);pCell3a.setBorderWidth(0.3f);pCell3a.setGrayFill(0.85f);pCell3a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell3a.setHorizontalAlignment(Element.ALIGN_RIGHT);tableLin.addCell(pCell3a);
		PdfPCell pCell4a = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));pCell4a.setPadding(2);pCell4a.setBorderWidth(0.3f);pCell4a.setGrayFill(0.85f);pCell4a.setVerticalAlignment(Element.ALIGN_BOTTOM);pCell4a.setHorizontalAlignment(Element.ALIGN_LEFT);tableLin.addCell(pCell4a);
		for (int i = 5; i <= piNumCamposMinimo; i++) {
			if (!listaCampos[i].equals("")) {
				PdfPCell campo = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
				campo.setPadding(2);
				campo.setBorderWidth(0.3f);
				campo.setGrayFill(0.85f);
				campo.setVerticalAlignment(Element.ALIGN_BOTTOM);
				campo.setHorizontalAlignment(Element.ALIGN_RIGHT);
				tableLin.addCell(campo);
			}
		}
		return tableLin;
	}
	/**
	 * Sets pcNomFac to <folder>/Recarga-yyyy_MM_dd.pdf and pcNomLogo to <folder>/logo.jpg,
	 * creating the folder when absent; plSD chooses the folder. If formatting the date fails, the
	 * file name is just the base name. Returns false only when building the paths throws. A PDF
	 * made earlier on the same day has the same name and is overwritten by CreandoPDF.
	 */
	private boolean CargaPath() {
		boolean plFile = false;
		pcNomFichero.trim();
		String pcFileName;

		try {
			final SimpleDateFormat formato =
					new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			final Date date = new Date();
			pcFileName = pcNomFichero.trim() + "-" + formato.format(date);
		} catch (Exception e) {
			pcFileName = pcNomFichero.trim();
		}
		try {
			if (plSD) {
                File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!file.exists()){
					System.out.println("creando directorio: " + "MiBaseDeDatos");
                    file.mkdirs();
                }
                pcNomFac=file.getAbsolutePath()+"/"+pcFileName + ".pdf";
				pcNomLogo=file.getAbsolutePath()+"/"+"logo.jpg";
			} else {
                File file = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!file.exists()){
					System.out.println("creando directorio: " + "databases");
                    file.mkdir();
                }
                pcNomFac=file.getAbsolutePath() + "/"+pcFileName + ".pdf";
				pcNomLogo=file.getAbsolutePath() + "/"+"logo.jpg";
			}
			plFile = true;
		} catch (Exception ignored) {
		}
		return plFile;
	}

    /**
     * Prepares the 60-column layout for ImprimiendoBT. It reads the listing's date and time from
     * TRASCAB; the last matching row wins, and no row leaves the previous values. It then sets the
     * piWLIN width and separator for each column enabled in pcCampos and builds pcWTITU, cut or
     * padded to 60 characters.
     */
    private void CargaCABEBT() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        // With the "CES" licence the grouping column comes before the quantity column, the same
        // order in which ImprimiendoBT assembles CES lines.
        if (pcShLicencia.trim().equals("CES")) {
            // The code column appears only when the mask asks for it and position 11 of the
            // agent's IMP string is "1". Otherwise piWLIN[0] stays 0 and the code is left out of
            // both the title and the lines.
            if ((pcICod.trim()).equals("1")) {
                if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                    piWLIN[0] = piUSUCod;
                    if (plUSUImpPress && piWLIN[0] != 0) {
                        piWLIN[0] = piWLIN[0] + 4;
                    }

                }
            }

            // Example: code width 6 with plUSUImpPress, plus description and quantity, uses 10+1,
            // 25+1 and 7+1, which is 45 characters before the padding to 60.
            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                // The heading is cut to the column width when that width is 6 or less, so a width
                // of 4 gives "CODI"; wider columns pad it.
                if (piWLIN[0] > 6) {
                    pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
                } else {
                    pcWTITU = "CODIGO".substring(0, piWLIN[0]);
                }
                piWLIN[1] = 1;
                pcWTITU += " ";
            }

            // Widths are set only for enabled columns; disabled ones keep the values CargaParamLIN
            // stored, which the print loops do not read because they test the same flags.
            // piWLIN[2] is the exception: lot rows use it even when the description column is off.
            if ((pcIDes.trim()).equals("1")) {
                piWLIN[2] = 25;
                pcWTITU += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if ((pcIAgr.trim()).equals("1")) {
                piWLIN[6] = 4;
                pcWTITU += MdShared.RPAD("AGRU", piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if ((pcIExi.trim()).equals("1")) {
                piWLIN[4] = 7;
                pcWTITU += MdShared.RPAD("CANTIDAD", piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }

            if ((pcIRes.trim()).equals("1")) {
                piWLIN[8] = 6;
                pcWTITU += MdShared.RPAD("RESTO ", piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if ((pcITar.trim()).equals("1")) {
                piWLIN[10] = 6;
                pcWTITU += MdShared.RPAD("TARIFA", piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if ((pcIImp.trim()).equals("1")) {
                piWLIN[12] = 7;
                pcWTITU += MdShared.RPAD("IMPORTE ", piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if ((pcIUnd.trim()).equals("1")) {
                piWLIN[14] = 3;
                pcWTITU += MdShared.RPAD("UND", piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            // "LOTE" is added only to this 60-column title, because ImprimiendoBT ends each line
            // with the row's fcImpTx text, which holds the lot code.
            if ((pcVerTRZ.trim()).equals("1")) {
                pcWTITU += "LOTE";
            }

            // The title is forced to exactly 60 characters, the record width that ImprimiendoBT
            // writes.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        } else {
            if ((pcICod.trim()).equals("1")) {
                if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                    piWLIN[0] = piUSUCod;
                    if (plUSUImpPress && piWLIN[0] != 0) {
                        piWLIN[0] = piWLIN[0] + 4;
                    }

                }
            }

            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                if (piWLIN[0] > 6) {
                    pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
                } else {
                    pcWTITU = "CODIGO".substring(0, piWLIN[0]);
                }
                piWLIN[1] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIDes.trim()).equals("1")) {
                piWLIN[2] = 25;
                pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIExi.trim()).equals("1")) {
                piWLIN[4] = 7;
                pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIAgr.trim()).equals("1")) {
                piWLIN[6] = 4;
                pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIRes.trim()).equals("1")) {
                piWLIN[8] = 6;
                pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcITar.trim()).equals("1")) {
                piWLIN[10] = 6;
                pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIImp.trim()).equals("1")) {
                piWLIN[12] = 7;
                pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIUnd.trim()).equals("1")) {
                piWLIN[14] = 3;
                pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcVerTRZ.trim()).equals("1")) {
                pcWTITU = pcWTITU + "LOTE";
            }

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        }

    }

    /**
     * Same as the non-CES branch of CargaCABEBT, but for 48 columns and without the LOTE heading.
     * The type-2 and type-3 tasks and ImprimiendoBT_1 call it before printing.
     */
    private void CargaCABEBT2() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if ((pcICod.trim()).equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piWLIN[0] != 0)
                        piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIDes.trim()).equals("1")) {
            piWLIN[2] = 25;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIExi.trim()).equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIAgr.trim()).equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIRes.trim()).equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcITar.trim()).equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIImp.trim()).equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIUnd.trim()).equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }

    }

    /**
     * Epson variant for createReceiptData: the description column is 20 wide instead of 25, and
     * the title is fixed at 40 characters.
     */
    private void CargaCABEBTePSON() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if ((pcICod.trim()).equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piWLIN[0] != 0)
                        piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIDes.trim()).equals("1")) {
            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIExi.trim()).equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIAgr.trim()).equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIRes.trim()).equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcITar.trim()).equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIImp.trim()).equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIUnd.trim()).equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }

    }

    /**
     * Writes the 60-column header rows to TmpImp: a "C" row 1 with the listing title, a "C" row 6
     * with the current date and time left-padded to 60, and an "F" row 8 with pcWTITU as
     * CargaParamLIN left it, forced to 60. The date here is the moment of printing, not the
     * TRASCAB date used in the Bluetooth headers.
     */
    private boolean CargaCABE1() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            lcTexto = MdShared.LPAD(lcTexto, 60);

            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }

    /**
     * 48-column variant: the date line is left-padded to 47 and followed by a space, and the title
     * is forced to 48 characters.
     */
    private boolean CargaCABE2() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            lcTexto = MdShared.LPAD(lcTexto, 47);
            lcTexto += " ";
            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }

    /**
     * 40-column variant for Epson output: the date is padded to 39 plus a space, and the title is
     * forced to 40.
     */
    private boolean CargaCABEEpson() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            lcTexto = MdShared.LPAD(lcTexto, 39);
            lcTexto += " ";
            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            if (pcWTITU.length() > 40) {
                pcWTITU = pcWTITU.substring(0, 40);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 40);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }

    //region DECLARACIONES
    int piRecarga = 0;
    //endregion

    //region CARGAS
    private boolean CargaCUERPO1() {
        // Fills TmpImp with one "L" row per Traslin line of this listing, for the 60-column
        // layouts and the PDF. For each line it derives boxes and remainder from the quantity and
        // the chosen grouping, takes the price of the chosen tariff, rounds the amount to two
        // decimals and adds it to pdTOTAL. With lot detail on, it adds lot rows right after their
        // line. If anything throws, it shows the message and returns false.
        String lcSql, lcLinCol;
        Cursor CUERPO1 = null;
        // pdTOTAL is reset here; CargaCUERPO2 and CargaCUERPOEpson only add to it.
        pdTOTAL = (float) 0;

        lcLinCol = "";

        // Sort order from the "Ord" extra: "2" by description, or by short name when agent NomArt
        // is "1"; "3" by family and subfamily; "4" by Traslin line; "5" by group; anything else by
        // code and presentation.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                lcLinCol = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                lcLinCol = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            lcLinCol = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            lcLinCol = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            lcLinCol = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        } else {
            lcLinCol = "A.fcArtCodigo, A.fiArtPrese";
        }

        try {
            pdBultos = 0;

            // Articles join Traslin on code and presentation, so a Traslin line without a matching
            // article is left out. The image join is optional and takes only the default image.
            lcSql = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom," +
                    " A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2," +
                    " A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM " +
                    "(Articulos as A " +
                    "INNER JOIN Traslin as B On " +
                    "A.fcArtCodigo = B.fcTralArti AND " +
                    "A.fiArtPrese = B.fiTralPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcTralArti = C.fcArtImgCod " +
                    "AND B.fiTralPress = C.fiArtImgPrese " +
                    "AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = " + piRecarga +
                    " ORDER BY " + lcLinCol;

            // piRecarga and lcLinCol are concatenated into the SQL; lcLinCol holds one of the
            // fixed choices above.
            CUERPO1 = db.rawQuery(lcSql, null);

            // Bultos acumulados (solo con agrupacion logistica)
            float ldBultos = 0;

            if (CUERPO1.moveToFirst()) {
                float ldImporte = 0, ldContRx = 0, ldRestoRx = 0,
                        ldMultiU = 0, ldCanLoteRx = 0, ldContLoteRx = 0, ldRestoLoteRx = 0,
                        ldLoteUnRx = 0, ldTarPaso = 0, ldUndsCom = 0, ldUndsLog = 0, ldUndsAlm = 0;

                // Numero de orden de la linea impresa
                int liNumLin = 0;
                int liNegativo = 0;

                String lcDescri = "", lcTraArti = "", lcRef = "", lcTipArti = "";

                float ldPTar1 = 0, ldPTar2 = 0, ldPTar3 = 0, ldPTar4 = 0, ldPTar5 = 0, ldPTar6 = 0;
                String lcNegativo = "", lcLoteColada = "", lcTraza ="",
                lcFechaCad ="", lcFechaCon ="", lcFechaEnv ="", lcFechaFab ="";

                float ldCantidad, ldUnidades;
                int liLinea, liPresen, lNLoteLin ;
                do {
                    liLinea = CUERPO1.getInt(4);
                    lcTraArti = CUERPO1.getString(5);
                    liPresen = CUERPO1.getInt(6);
                    lcDescri = CUERPO1.getString(0);
                    lcRef = CUERPO1.getString(1);
                    ldMultiU = CUERPO1.getFloat(11);
                    ldUndsCom = CUERPO1.getFloat(13);
                    ldUndsLog = CUERPO1.getFloat(14);
                    ldUndsAlm = CUERPO1.getFloat(15);
                    lcTipArti = CUERPO1.getString(21);
                    ldPTar1 = CUERPO1.getFloat(22);
                    ldPTar2 = CUERPO1.getFloat(23);
                    ldPTar3 = CUERPO1.getFloat(24);
                    ldPTar4 = CUERPO1.getFloat(25);
                    ldPTar5 = CUERPO1.getFloat(26);
                    ldPTar6 = CUERPO1.getFloat(27);
                    ldCantidad = CUERPO1.getFloat(9);
                    ldUnidades = CUERPO1.getFloat(10);
                    // A zero multiplier, or an article of type "2", counts as 1, so the multiplier
                    // alone cannot make the Consumo factor zero.
                    if (ldMultiU == 0 || lcTipArti.trim().equals("2")) ldMultiU = 1;

                    liNegativo = 0;
                    // The grouping factor ft is the multiplier for Consumo, times the commercial
                    // units for Comercial, also times the logistic units for Logistica, and also
                    // the storage units for Almacenaje; any other grouping leaves ft at 0. With
                    // multiplier 1, 12 commercial and 10 logistic units under Logistica, ft is
                    // 120. A quantity of 250 then gives 2 boxes and a remainder of 10, and -250
                    // gives -2 and -10, because the sign is removed before dividing and put back
                    // after.
                    if (! lcTipArti.trim().equals("2")) {
                        float ft ;
                        if (pcAgru.trim().equals("Consumo")) {
                            ft = ldMultiU;
                        } else {
                            ft = 0;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            ft = ldMultiU * ldUndsCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            ft = ldMultiU * ldUndsCom * ldUndsLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            ft = ldMultiU * ldUndsCom * ldUndsLog * ldUndsAlm;
                        }
                        if (ft != 0) {
                            if (ldCantidad < 0) {
                                ldCantidad = 0 - ldCantidad;
                                liNegativo = 1;
                            } else {
                                liNegativo = 0;
                            }
                            ldContRx = Trunca (0, ldCantidad / ft);
                            ldRestoRx = ldCantidad % ft;
                            if (liNegativo == 1) {
                                ldCantidad = 0 - ldCantidad;
                                ldContRx = 0 - ldContRx;
                                ldRestoRx = 0 - ldRestoRx;
                            }
                        } else {
                            ldContRx = 0;
                            ldRestoRx = 0;
                        }
                    } else {
                        ldContRx = 0;
                        ldRestoRx = 0;
                    }

                    // Tariff choice: "Tarifa-1" keeps tariff 1, "Tarifa-2" to "Tarifa-6" copy the
                    // matching tariff into ldPTar1, and any other value leaves a price of 0.
                    if (!pcVal.trim().equals("Tarifa-1")) ldPTar1 = 0;
                    if (pcVal.trim().equals("Tarifa-2")) ldPTar1 = ldPTar2;
                    if (pcVal.trim().equals("Tarifa-3")) ldPTar1 = ldPTar3;
                    if (pcVal.trim().equals("Tarifa-4")) ldPTar1 = ldPTar4;
                    if (pcVal.trim().equals("Tarifa-5")) ldPTar1 = ldPTar5;
                    if (pcVal.trim().equals("Tarifa-6")) ldPTar1 = ldPTar6;

                    // Calcula importes y redondea
                    ldCantidad = MdShared.Redondea(ldCantidad, piDeciCan);
                    ldTarPaso = MdShared.Redondea(ldPTar1, piDeciPre);
                    // The amount multiplies the quantity rounded to piDeciCan places by the price
                    // rounded to piDeciPre places, and rounds the product to two places. For
                    // example 2.5 units at 1.234 with two price decimals give 2.5 × 1.23 = 3.075
                    // before the final rounding.
                    ldImporte = MdShared.Redondea(ldCantidad * ldTarPaso, 2);

                    pdTOTAL += ldImporte;
                    // pdTOTLI counts the lines; the footers print pdTOTAL.
                    pdTOTLI++;

                    // lcTraza is "1" only when traceability is configured and gestorALMTRZ reports
                    // traceability for this article and presentation.
                    if (! pcTipoTRZ.trim().equals("0") && gestorALMTRZ.HayTRZ(lcTraArti, liPresen)) {
                        lcTraza = "1";
                    } else {
                        lcTraza = "0";
                    }
                    // Formatea visualizaciones
                    String lcCan = MdShared.fFormataVer(ldCantidad, piDeciCan);
                    String lcUnd = MdShared.fFormataVer(ldUnidades, 0);
                    String lcCont = MdShared.fFormataVer(ldContRx, 0);
                    String lcResto;
                    // The remainder is shown only when the box count is not zero. With ft 120 and
                    // a quantity of 50 there are 0 boxes, so the remainder column shows 0, not 50.
                    if (ldContRx != 0) lcResto = MdShared.fFormataVer(ldRestoRx, piDeciCan);
                    else lcResto = MdShared.fFormataVer((float) 0, piDeciCan);
                    float ldTar = ldTarPaso;
                    String lcPre = MdShared.fFormataVer(ldTar, piDeciPre);
                    String lcImp = MdShared.fFormataVer(ldImporte, 2);

                    // With agent NomArt "1", a non-empty short name replaces the description on
                    // the printout.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (!lcRef.trim().equals("")) {
                            lcDescri = lcRef;
                        }
                    }

                    if (liNegativo == 1) {
                        lcNegativo = "1";
                    } else {
                        lcNegativo = "0";
                    }

                    // liNumLin numbers article rows and lot rows in one sequence, so ordering
                    // TmpImp by line number puts each lot row right after its article.
                    liNumLin ++;

                    // Only the Logistica grouping counts boxes as parcels for the CES footer.
                    if (pcAgru.trim().equals("Logistica")) {
                        ldBultos += ldContRx;
                    }

                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        lcSql = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLinea;

                        lNLoteLin = 0;
                        // ExecuteScalar returns the number of lot rows, raised from 1 to 2 when
                        // the single lot code is longer than five characters and the licence is
                        // not "CES", so such a lot also gets its own row. With plUSULotSub the
                        // count is skipped.
                        if (!plUSULotSub) lNLoteLin = ExecuteScalar(lcSql);

                        // Lot sub-rows are written when the count is above 1 or plUSULotSub is on.
                        // With one lot or none, the else branch writes a single article row
                        // carrying the lot code, or an empty one.
                        if (lNLoteLin > 1 || plUSULotSub) {
                            // Inserta linea de grupo (impresion por lineas)
                            gestorIMP.GrabaTmp("L", liNumLin, "", "", lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);

                            // Each lot becomes an "L" row with condition "TZ". The lot code,
                            // expiry date and consumption date take the places of the text, code
                            // and description, and the packing and manufacturing dates take the
                            // places of price and amount; the print loops read them back from
                            // those places. Boxes and remainder are recomputed from the lot
                            // quantity with the same factor, and the amount is 0, so lot rows add
                            // nothing to the totals.
                            Cursor TMPIMPINV = db.rawQuery(lcSql, null);
                            if (TMPIMPINV.moveToFirst()) {
                                do {
                                    liNumLin ++;
                                    ldCanLoteRx = TMPIMPINV.getFloat(5);
                                    ldLoteUnRx = TMPIMPINV.getFloat(6);

                                    if (!lcTipArti.trim().equals("2")) {
                                        float ft;
                                        if (pcAgru.trim().equals("Consumo")) {
                                            ft = ldMultiU;
                                        } else {
                                            ft = 0;
                                        }

                                        if (pcAgru.trim().equals("Comercial")) {
                                            ft = ldMultiU * ldUndsCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            ft = ldMultiU * ldUndsCom * ldUndsLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            ft = ldMultiU * ldUndsCom * ldUndsLog * ldUndsAlm;
                                        }
                                        if (ft != 0) {
                                            int lngativo;
                                            if (ldCanLoteRx < 0) {
                                                ldCanLoteRx = 0 - ldCanLoteRx;
                                                lngativo = 1;
                                            } else {
                                                lngativo = 0;
                                            }
                                            ldContLoteRx = Trunca(0, (ldCanLoteRx / ft));
                                            ldRestoLoteRx = ldCanLoteRx % ft;

                                            if (lngativo == 1) {
                                                ldCanLoteRx = 0 - ldCanLoteRx;
                                                ldRestoLoteRx = 0 - ldRestoLoteRx;
                                                ldContLoteRx = 0 - ldContLoteRx;
                                            }
                                        } else {
                                            ldContLoteRx = 0;
                                            ldRestoLoteRx = 0;
                                        }
                                    } else {
                                        ldContLoteRx = 0;
                                        ldRestoLoteRx = 0;
                                    }

                                    lcCan = MdShared.fFormataVer(ldCanLoteRx, piDeciCan);
                                    lcUnd = MdShared.fFormataVer(ldLoteUnRx, 0);
                                    lcCont = MdShared.fFormataVer(ldContLoteRx, 0);
                                    if (ldContLoteRx != 0) lcResto = MdShared.fFormataVer(ldRestoLoteRx, piDeciCan);
                                    else lcResto = MdShared.fFormataVer((float) 0, piDeciCan);
                                    ldImporte = 0;
                                    lcPre = "";
                                    lcImp = "";
                                    lcTraza = "";

                                    // Inserta linea de lote (resto campos vacios)
                                    lcLoteColada = TMPIMPINV.getString(0);
                                    lcFechaCad = TMPIMPINV.getString(1);
                                    lcFechaCon = TMPIMPINV.getString(2);
                                    lcFechaEnv = TMPIMPINV.getString(3);
                                    lcFechaFab = TMPIMPINV.getString(4);

                                    gestorIMP.GrabaTmp("L", liNumLin, "TZ", lcLoteColada, lcFechaCad, lcFechaCon, "", lcCan, lcUnd, lcCont, lcResto, lcFechaEnv, lcFechaFab, lcTraza, pcCampos, lcTipArti, lcNegativo, 0, (int) ldContLoteRx, piDeciCan, pcAgru);
                                } while (TMPIMPINV.moveToNext());
                            }
                            TMPIMPINV.close();
                        } else {
                            // Muestra colada del lote unico
                            lcLoteColada = "";

                            // With a single lot, its code goes into the row's text column.
                            // ImprimiendoBT prints that text at the end of the line; the other
                            // layouts do not print it for article rows.
                            Cursor TMPIMPINV = db.rawQuery(lcSql, null);
                            if (TMPIMPINV.moveToFirst()) {
                                lcLoteColada = TMPIMPINV.getString(0);
                                plSiLote = true;
                            }
                            TMPIMPINV.close();

                            gestorIMP.GrabaTmp("L", liNumLin, "", lcLoteColada, lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);
                        }
                    } else {
                        // Without lot detail the text column stays empty.
                        gestorIMP.GrabaTmp("L", liNumLin, "", "", lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);
                    }

                } while (CUERPO1.moveToNext());
            }

            CUERPO1.close();
            // ldBultos is kept in a local variable during the loop and stored in the field only
            // after the whole cursor was read.
            pdBultos = ldBultos;
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Sets the first title field to 'Lote' in the header "F" rows whose condition is "s".
     */
    public void Actualiza() throws SQLException {

        db.execSQL("UPDATE TMPIMP SET  fcImpT1 = 'Lote' WHERE fcImpTip = 'F' And fcImpCond = 's'");
    }

    //endregion
	private String pcAgru, pcVal,pcOrd,pcTipoTRZ, pcVerTRZ;
	/**
	 * Decimal places for prices and quantities from the general settings. The body loaders use
	 * them for rounding and formatting.
	 */
	private int piDeciPre, piDeciCan;
	/**
	 * Running amount total and line count of the body loaders. pdTOTAL feeds the TOTAL RECARGA
	 * footer rows.
	 */
	private float pdTOTAL, pdTOTLI;

	private boolean CargaCUERPO2() 
	{ 
		// 48-column body loader for types 2 and 3. It follows CargaCUERPO1 with these differences:
		// no group sort ("5"), a price that is the chosen tariff or 0, no rounding of quantity and
		// price before the product, and no parcel count. With lot detail, every traced line gets
		// all its lots as "TZ" rows without counting them first. An empty result shows a message
		// but still returns true; errors are shown on the UI thread and return false.
		boolean bOK = true; 
		String lcSQL, lcOrdena; 
		
		try 
		{
			lcOrdena = "A.fcArtCodigo, A.fiArtPrese"; 
			if (pcOrd.trim().equals("2")) 
			{ 
				lcOrdena = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrdena = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				}
			} 
			if (pcOrd.trim().equals("3")) 
			{ 
				lcOrdena = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese"; 
			} 
			if (pcOrd.trim().equals("4")) 
			{ 
				lcOrdena = "B.fiTralLin"; 
			} 
			
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
					"B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
					" A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND " +
					"A.fiArtPrese = B.fiTralPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE fiTralNum = " + piRecarga + " ORDER BY " + lcOrdena; 
			
			Cursor cursor = db.rawQuery(lcSQL, null); 
			int liNumLin = 0; 
			
			if (cursor.moveToFirst()) 
			{
				do 
				{ 
					int liLin = cursor.getInt(4); 
					String lcCodArt = cursor.getString(5); 
					int liPressArt = cursor.getInt(6); 
					String lcTipoArt = cursor.getString(21); 
					float ldalbcanlog = cursor.getFloat(10); 
					float ldalbcan = cursor.getFloat(9); 
					/*Formateo Datos*/
					String lcDes = cursor.getString(0); 
					String lcResumen = cursor.getString(1); 
					/*Valores del Unidades de Almacenaje*/ 
					float ldUndCSM = cursor.getFloat(11); 
					float ldUndCOM = cursor.getFloat(13); 
					float ldUndLOG = cursor.getFloat(14); 
					float ldUndALM = cursor.getFloat(15); 
					/*Quedamos com las nuevas Tarifas*/  
					float ldTAR1 = cursor.getFloat(22); 
					float ldTAR2 = cursor.getFloat(23); 
					float ldTAR3 = cursor.getFloat(24); 
					float ldTAR4 = cursor.getFloat(25); 
					float ldTAR5 = cursor.getFloat(26); 
					float ldTAR6 = cursor.getFloat(27); 

					if (ldUndCSM == 0 || lcTipoArt.trim().equals("2")) 
					{ 
						ldUndCSM = 1; 
					} 
					float ldCajas = 0, ldResto = 0; 
					int liNeg = 0; 
					if (!lcTipoArt.trim().equals("2")) 
					{ 
						float ldTotalAgrup = 0; 
						if (pcAgru.trim().equals("Consumo")) 
							ldTotalAgrup=ldUndCSM; 
						if (pcAgru.trim().equals("Comercial")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM; 
						if (pcAgru.trim().equals("Logistica")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
						if (pcAgru.trim().equals("Almacenaje")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
						// Example under Comercial with multiplier 6 and 4 commercial units: the
						// factor is 24, so 100 units give 4 boxes and a remainder of 4.
						if (ldTotalAgrup != 0) 
						{ 
							if (ldalbcan < 0) 
							{ 
								ldalbcan = 0-ldalbcan; 
								liNeg = 1; 
							} 
							ldCajas = Trunca(0,(ldalbcan/ldTotalAgrup)); 
							ldResto=ldalbcan%ldTotalAgrup; 
							if (liNeg == 1) //Siempre es en Positivo 
							{ 
								ldalbcan = 0-ldalbcan; 
								ldCajas = 0-ldCajas; 
								ldResto = 0-ldResto; 
							} 
						} else 
						{ 
							ldCajas = 0; 
							ldResto = 0; 
							liNeg = 0; 
						} 
					} else 
					{ 
						ldCajas = 0; 
						ldResto = 0; 
						liNeg = 0; 
					} 	
					/*Cogemos la tarifa con la que estoy Trabajando*/ 
					float ldPrecio=0; 
					if (pcVal.trim().equals("Tarifa-1")) 
					{ 
						ldPrecio = ldTAR1; 
					} 
					if (pcVal.trim().equals("Tarifa-2")) 
					{ 
						ldPrecio = ldTAR2; 
					} 
					if (pcVal.trim().equals("Tarifa-3")) 
					{ 
						ldPrecio = ldTAR3; 
					} 
					if (pcVal.trim().equals("Tarifa-4")) 
					{ 
						ldPrecio = ldTAR4; 
					} 
					if (pcVal.trim().equals("Tarifa-5")) 
					{ 
					 ldPrecio = ldTAR5; 
					} 
					if (pcVal.trim().equals("Tarifa-6")) 
					{ 
					 ldPrecio = ldTAR6; 
					} 
					// The amount is the unrounded quantity times the price, rounded to two places.
					float ldImporte = MdShared.Redondea((ldalbcan * ldPrecio), 2); 
					pdTOTAL = pdTOTAL + ldImporte; 
					pdTOTLI = pdTOTLI + 1; 
					//Comprobamos si tam Trazabilidad configurado o si hay Trazabilidad 
					String lcHayTRZ = ""; 
					if (pcTipoTRZ.trim().equals("0")) 
					{ 
						lcHayTRZ = "0"; 
					}  else
					{ 
						if (gestorALMTRZ.HayTRZ(lcCodArt, liPressArt) == true)
						{
							lcHayTRZ = "1"; 
						} else 
						{ 
							lcHayTRZ = "0"; 
						} 
					} 
					/*Grabamos un Registro*/ 
					String lcCanNC="", lcUndNC="", lcCajasNC="", lcRestoNC="", lcPreNC="", lcImporteNC=""; 
					lcCanNC = MdShared.fFormataVer(ldalbcan, piDeciCan); 					
					lcUndNC =MdShared.fFormataVer(ldalbcanlog, 0); 
					lcCajasNC = MdShared.fFormataVer(ldCajas, 0); 
					// As in CargaCUERPO1, a remainder is printed only with a non-zero box count.
					if (ldCajas == 0) 
					{ 
						ldResto = 0; 
					} 
					lcRestoNC = MdShared.fFormataVer(ldResto, piDeciCan); 
					lcPreNC = MdShared.fFormataVer(ldPrecio, piDeciPre); 
					lcImporteNC = MdShared.fFormataVer(ldImporte, 2); 	
					
					String lcResumen2 = lcDes; 
					if (oAgente.getNomArt().trim().equals("1")) 
					{ 
						if (lcResumen.trim().equals("")) 
							lcResumen2 = lcDes; 
						else 
							lcResumen2 = lcResumen; 
					} 
					String lcNeg="0"; 
					if (liNeg == 1) 
						lcNeg = "1";
					
					//Grabam a la fens de trabajo el Movimiento
					liNumLin = liNumLin + 1;  
					// The short name (column 1) goes into the reference argument. It also becomes
					// the printed description when agent NomArt is "1" and the short name is not
					// blank.
					gestorIMP.GrabaTmp("L", liNumLin, "", "", (lcCodArt + "/" + String.format(Locale.getDefault(), "%03d", liPressArt)), lcResumen2, 
							lcResumen, lcCanNC, lcUndNC, lcCajasNC, lcRestoNC, lcPreNC, lcImporteNC, lcHayTRZ, pcCampos, lcTipoArt, lcNeg, ldImporte, (int) ldCajas, piDeciCan, pcAgru); 
					
					if (pcVerTRZ.trim().equals("1"))
					{
						if (!pcTipoTRZ.trim().equals("0"))//Hay trazabilidad
						{
							// Lot rows follow their article with consecutive line numbers. Each
							// carries the article's sign flag and an amount of 0.
							lcSQL = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLin; 
							Cursor cursorA = db.rawQuery(lcSQL, null);  
							
							if (cursorA.moveToFirst())
							{
								do 
								{ 
									liNumLin = liNumLin + 1;  
									ldCajas = 0;
									ldResto= 0;
									//datos tranzabilidad
									float ldCantidaTRZ, ldUndsTRZ;
									ldCantidaTRZ = cursorA.getFloat(5);
									ldUndsTRZ = cursorA.getFloat(6);
									
									if (!lcTipoArt.trim().equals("2")) 
									{ 
										float ldTotalAgrup = 0; 
										if (pcAgru.trim().equals("Consumo")) 
											ldTotalAgrup=ldUndCSM; 
										if (pcAgru.trim().equals("Comercial")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM; 
										if (pcAgru.trim().equals("Logistica")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
										if (pcAgru.trim().equals("Almacenaje")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
										if (ldTotalAgrup != 0) 
										{ 
											int liNegTRZ = 0;
											if (ldCantidaTRZ < 0) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												liNegTRZ = 1; 
											} 
											ldCajas = Trunca(0,(ldCantidaTRZ/ldTotalAgrup)); 
											ldResto=ldCantidaTRZ%ldTotalAgrup; 
											if (liNegTRZ == 1) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												ldCajas = 0-ldCajas; 
												ldResto = 0-ldResto; 
											} 
										}
									}
									
									
									
									/*Grabamos un Registro*/ 
									String lcCanNCTRZ="", lcUndNCTRZ="", lcCajasNCTRZ="", lcRestoNCTRZ=""; 
									lcCanNCTRZ = MdShared.fFormataVer(ldCantidaTRZ, piDeciCan); 
									
									lcUndNCTRZ =MdShared.fFormataVer(ldUndsTRZ, 0); 
									lcCajasNCTRZ = MdShared.fFormataVer(ldCajas, 0); 
									if (ldCajas == 0) 
									{ 
										ldResto = 0; 
									} 
									lcRestoNCTRZ = MdShared.fFormataVer(ldResto, piDeciCan); 

									
									gestorIMP.GrabaTmp("L", liNumLin, "TZ", cursorA.getString(0), cursorA.getString(1), cursorA.getString(2), "", lcCanNCTRZ, 
											lcUndNCTRZ, lcCajasNCTRZ, lcRestoNCTRZ, cursorA.getString(3), cursorA.getString(4), "", pcCampos, lcTipoArt, lcNeg, 0, (int) ldCajas, piDeciCan, pcAgru);
								} while (cursorA.moveToNext());
								
							}
							cursorA.close(); 
						}				
					}
				} while(cursor.moveToNext());
				
			}
			cursor.close(); 
			// liNumLin counts the rows written, so 0 means the listing has no lines. AvisoSale is
			// posted to the UI thread, and its Accept button closes the activity.
			if (liNumLin == 0)
					AvisoSale("Listado recarga", "No existen datos en las acotaciones",""); 
			
		} catch (Exception ex) 
		{ 
			bOK = false;
			// Posted to the UI thread because this runs on Hilo's worker thread, which has no
			// Looper to show a Toast.
			runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriRecarga.this ,ex.getMessage(),Toast.LENGTH_LONG).show();}});
			
		} 
		return bOK; 
	} 
	
	private boolean CargaCUERPOEpson() 
	{ 
		// 40-column body loader for the Epson paths. Its rows and arithmetic match CargaCUERPO2,
		// and createReceiptData reads them back.
		boolean bOK = true; 
		String lcSQL, lcOrdena; 
		
		try 
		{
			lcOrdena = "A.fcArtCodigo, A.fiArtPrese"; 
			if (pcOrd.trim().equals("2")) 
			{ 
				lcOrdena = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
				if (oAgente.getNomArt().trim().equals("1"))
				{
					lcOrdena = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				}
			} 
			if (pcOrd.trim().equals("3")) 
			{ 
				lcOrdena = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese"; 
			} 
			if (pcOrd.trim().equals("4")) 
			{ 
				lcOrdena = "B.fiTralLin"; 
			} 
			
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
					"B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
					" A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND " +
					"A.fiArtPrese = B.fiTralPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE fiTralNum = " + piRecarga + " ORDER BY " + lcOrdena; 
			
			Cursor cursor = db.rawQuery(lcSQL, null); 
			int liNumLin = 0; 
			
			if (cursor.moveToFirst()) 
			{
				do 
				{ 
					int liLin = cursor.getInt(4); 
					String lcCodArt = cursor.getString(5); 
					int liPressArt = cursor.getInt(6); 
					String lcTipoArt = cursor.getString(21); 
					float ldalbcanlog = cursor.getFloat(10); 
					float ldalbcan = cursor.getFloat(9); 
					/*Formateo Datos*/
					String lcDes = cursor.getString(0); 
					String lcResumen = cursor.getString(1); 
					/*Valores del Unidades de Almacenaje*/ 
					float ldUndCSM = cursor.getFloat(11); 
					float ldUndCOM = cursor.getFloat(13); 
					float ldUndLOG = cursor.getFloat(14); 
					float ldUndALM = cursor.getFloat(15); 
					/*Quedamos com las nuevas Tarifas*/  
					float ldTAR1 = cursor.getFloat(22); 
					float ldTAR2 = cursor.getFloat(23); 
					float ldTAR3 = cursor.getFloat(24); 
					float ldTAR4 = cursor.getFloat(25); 
					float ldTAR5 = cursor.getFloat(26); 
					float ldTAR6 = cursor.getFloat(27); 
					if (ldUndCSM == 0 || lcTipoArt.trim().equals("2")) 
					{ 
						ldUndCSM = 1; 
					} 
					float ldCajas = 0, ldResto = 0; 
					int liNeg = 0;
					if (!lcTipoArt.trim().equals("2")) 
					{ 
						float ldTotalAgrup = 0; 
									
						if (pcAgru.trim().equals("Consumo")) 
							ldTotalAgrup=ldUndCSM; 
						if (pcAgru.trim().equals("Comercial")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM; 
						if (pcAgru.trim().equals("Logistica")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
						if (pcAgru.trim().equals("Almacenaje")) 
							ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
						if (ldTotalAgrup != 0) 
						{ 
							if (ldalbcan < 0) 
							{ 
								ldalbcan = 0-ldalbcan; 
								liNeg = 1; 
							} 
							ldCajas = Trunca(0,(ldalbcan/ldTotalAgrup)); 
							ldResto=ldalbcan%ldTotalAgrup; 
							if (liNeg == 1) //Siempre es en Positivo 
							{ 
								ldalbcan = 0-ldalbcan; 
								ldCajas = 0-ldCajas; 
								ldResto = 0-ldResto; 
							}
						}
					}	
					/*Cogemos la tarifa con la que estoy Trabajando*/ 
					float ldPrecio=0; 
					if (pcVal.trim().equals("Tarifa-1")) 
					{ 
						ldPrecio = ldTAR1; 
					} 
					if (pcVal.trim().equals("Tarifa-2")) 
					{ 
						ldPrecio = ldTAR2; 
					} 
					if (pcVal.trim().equals("Tarifa-3")) 
					{ 
						ldPrecio = ldTAR3; 
					} 
					if (pcVal.trim().equals("Tarifa-4")) 
					{ 
						ldPrecio = ldTAR4; 
					} 
					if (pcVal.trim().equals("Tarifa-5")) 
					{ 
					 ldPrecio = ldTAR5; 
					} 
					if (pcVal.trim().equals("Tarifa-6")) 
					{ 
					 ldPrecio = ldTAR6; 
					} 
					float ldImporte = MdShared.Redondea((ldalbcan * ldPrecio), 2); 
					pdTOTAL = pdTOTAL + ldImporte; 
					pdTOTLI = pdTOTLI + 1; 
					//Comprobamos si tam Trazabilidad configurado o si hay Trazabilidad 
					String lcHayTRZ = ""; 
					if (pcTipoTRZ.trim().equals("0")) 
					{ 
						lcHayTRZ = "0"; 
					}  else
					{ 
						if (gestorALMTRZ.HayTRZ(lcCodArt, liPressArt) == true)
						{
							lcHayTRZ = "1"; 
						} else 
						{ 
							lcHayTRZ = "0"; 
						} 
					} 
					/*Grabamos un Registro*/ 
					String lcCanNC="", lcUndNC="", lcCajasNC="", lcRestoNC="", lcPreNC="", lcImporteNC=""; 
					lcCanNC = MdShared.fFormataVer(ldalbcan, piDeciCan); 					
					lcUndNC =MdShared.fFormataVer(ldalbcanlog, 0); 
					lcCajasNC = MdShared.fFormataVer(ldCajas, 0); 
					if (ldCajas == 0) 
					{ 
						ldResto = 0; 
					} 
					lcRestoNC = MdShared.fFormataVer(ldResto, piDeciCan); 
					lcPreNC = MdShared.fFormataVer(ldPrecio, piDeciPre); 
					lcImporteNC = MdShared.fFormataVer(ldImporte, 2); 	
					
					String lcResumen2 = lcDes; 
					if (oAgente.getNomArt().trim().equals("1")) 
					{ 
						if (lcResumen.trim().equals("")) 
							lcResumen2 = lcDes; 
						else 
							lcResumen2 = lcResumen; 
					} 
					String lcNeg="0"; 
					if (liNeg == 1) 
						lcNeg = "1";
					
					//Grabam a la fens de trabajo el Movimiento
					liNumLin = liNumLin + 1;  
					gestorIMP.GrabaTmp("L", liNumLin, "", "", (lcCodArt + "/" + String.format(Locale.getDefault(), "%03d", liPressArt)), lcResumen2, 
							lcResumen, lcCanNC, lcUndNC, lcCajasNC, lcRestoNC, lcPreNC, lcImporteNC, lcHayTRZ, pcCampos, lcTipoArt, lcNeg, ldImporte, (int) ldCajas, piDeciCan, pcAgru); 
					if (pcVerTRZ.trim().equals("1"))
					{
						if (!pcTipoTRZ.trim().equals("0"))//Hay trazabilidad
						{
							lcSQL = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLin; 
							Cursor cursorA = db.rawQuery(lcSQL, null);  
							
							if (cursorA.moveToFirst())
							{
								do 
								{ 
									liNumLin = liNumLin + 1;  
									ldCajas = 0;
									ldResto= 0;
									//datos tranzabilidad
									float ldCantidaTRZ, ldUndsTRZ;
									ldCantidaTRZ = cursorA.getFloat(5);
									ldUndsTRZ = cursorA.getFloat(6);
									
									if (!lcTipoArt.trim().equals("2")) 
									{ 
										float ldTotalAgrup = 0; 
										if (pcAgru.trim().equals("Consumo")) 
											ldTotalAgrup=ldUndCSM; 
										if (pcAgru.trim().equals("Comercial")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM; 
										if (pcAgru.trim().equals("Logistica")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG; 
										if (pcAgru.trim().equals("Almacenaje")) 
											ldTotalAgrup=ldUndCSM * ldUndCOM * ldUndLOG * ldUndALM; 
										if (ldTotalAgrup != 0) 
										{ 
											int liNegTRZ = 0;
											if (ldCantidaTRZ < 0) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												liNegTRZ = 1; 
											} 
											ldCajas = Trunca(0,(ldCantidaTRZ/ldTotalAgrup)); 
											ldResto=ldCantidaTRZ%ldTotalAgrup; 
											if (liNegTRZ == 1) 
											{ 
												ldCantidaTRZ = 0-ldCantidaTRZ; 
												ldCajas = 0-ldCajas; 
												ldResto = 0-ldResto; 
											} 
										}
									}
									
									
									
									/*Grabamos un Registro*/ 
									String lcCanNCTRZ="", lcUndNCTRZ="", lcCajasNCTRZ="", lcRestoNCTRZ=""; 
									lcCanNCTRZ = MdShared.fFormataVer(ldCantidaTRZ, piDeciCan); 
									
									lcUndNCTRZ =MdShared.fFormataVer(ldUndsTRZ, 0); 
									lcCajasNCTRZ = MdShared.fFormataVer(ldCajas, 0); 
									if (ldCajas == 0) 
									{ 
										ldResto = 0; 
									} 
									lcRestoNCTRZ = MdShared.fFormataVer(ldResto, piDeciCan); 

									
									gestorIMP.GrabaTmp("L", liNumLin, "TZ", cursorA.getString(0), cursorA.getString(1), cursorA.getString(2), "", lcCanNCTRZ, 
											lcUndNCTRZ, lcCajasNCTRZ, lcRestoNCTRZ, cursorA.getString(3), cursorA.getString(4), "", pcCampos, lcTipoArt, lcNeg, 0, (int) ldCajas, piDeciCan, pcAgru);
								} while (cursorA.moveToNext());
								
							}
							cursorA.close(); 
						}				
					}
				} while(cursor.moveToNext());
				
			}
			cursor.close(); 
			if (liNumLin == 0)
					AvisoSale("Listado recarga", "No existen datos en las acotaciones",""); 
			
		} catch (Exception ex) 
		{ 
			bOK = false;
			runOnUiThread(new Runnable(){@Override public void run(){Toast.makeText(FrmImpriRecarga.this ,ex.getMessage(),Toast.LENGTH_LONG).show();}});
			
		} 
		return bOK; 
	} 
    /**
     * Separator flags set by CargaParamUSU. When a flag is set, CargaParamLIN puts a space after
     * the matching title piece (code, description, type, quantity, price, discount, logistic units
     * or amount).
     */
    private boolean plUSUSepCod, plUSUSepDes, plUSUSepTip, plUSUSepCan, plUSUSepPre, plUSUSepDto, plUSUSepImp, plUSUSepLog;

    /**
     * Writes the footer "T" rows for the 60-column layouts. When the amount column is on, an "s"
     * row 1 holds TOTAL RECARGA. For the "CES" licence, six "ces" rows 1 to 6 follow: parcels,
     * total, and labels for seller, km, fuel and signature. ImprimiendoBT prints "ces" rows
     * between pDOBLESI and pDOBLENO, and CreandoPDF prints every "T" row numbered 1. Returns false
     * only when writing throws.
     */
    private boolean CargaPIE1() {
        boolean vCargaPIE = false;
        String pcLIN;

        try {
            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "", "",
                        "", "", "", "", "",
                        "", "", "", "",
                        "", "", 0, 0,
                        0, "");
            }

            if (pcShLicencia.trim().equals("CES")) {
                // The (int) cast drops the fraction, so 12.7 parcels print as 12.
                pcLIN = "TOTAL BULTOS    " + (int) pdBultos;
                gestorIMP.GrabaTmp("T", 1, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 2, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "VENDEDOR:";
                gestorIMP.GrabaTmp("T", 3, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0, "");

                pcLIN = "KM:";
                gestorIMP.GrabaTmp("T", 4, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "GASOIL:";
                gestorIMP.GrabaTmp("T", 5, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0,
                        "");

                pcLIN = "FIRMA:";
                gestorIMP.GrabaTmp("T", 6, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0,
                        "");
            }
            vCargaPIE = true;
        } catch (Exception ignored){
        }

        return vCargaPIE;
    }

    /**
     * 48-column footer: only the TOTAL RECARGA row, written when the amount column is on. The
     * type-2 and type-3 tasks do not read "T" rows; they print their own total line.
     */
    private boolean CargaPIE2() {
        boolean vCargaPIE = false;
        String pcLIN;

        try {

            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "", "",
                        "", "", "", "", "",
                        "", "", "", "",
                        "", "", 0, 0,
                        0, "");
            }
            vCargaPIE = true;
        } catch (Exception ignored) {
        }
        return vCargaPIE;
    }

    /**
     * 40-column footer with the same single total row. createReceiptData prints its own total and
     * does not read "T" rows, so this row is used only by the PDF.
     */
    private boolean CargaPIEEpson() {
        String pcLIN;

        boolean vCargaPIE = false;

        try {
            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");
            }

            vCargaPIE = true;

        } catch (Exception ignored) {
        }

        return vCargaPIE;
    }

    /**
     * Reads the agent's print texts from TextosImp, matching the agent number written as three
     * digits (5 becomes 005) and fcTxtDos '0'. Columns 2 to 6 are the five header texts and column
     * 7 the first footer text. With several rows, the last one wins.
     */
    private void CargaParamCAB() {
        try {
            String pcSql = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d",
                    oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
            Cursor cr = db.rawQuery(pcSql, null);
            if (cr.moveToFirst()) {
                do {
                    pcTXTCAB1 = cr.getString(2);
                    pcTXTCAB2 = cr.getString(3);
                    pcTXTCAB3 = cr.getString(4);
                    pcTXTCAB4 = cr.getString(5);
                    pcTXTCAB5 = cr.getString(6);

                    pcTXTPIE1 = cr.getString(7);
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the agent's print layout from fixed positions. VAR characters 37-38 give the code
     * width. LIN characters give widths (3-4 description, 6 quantity, 7 type, 9 price, 10
     * discount, 12 amount, 13 lot, 14 grouping, 22 grouping type) and "1"/"0" flags (2, 8, 11,
     * 15-21, 23). The flags are only ever switched on here. A LIN shorter than 24 characters
     * throws part way: the toast shows the message, and fields not yet reached keep their earlier
     * values.
     */
    private void CargaParamUSU() {
        try {
            // StringToInteger turns a blank or non-numeric slice into 0; " 7" gives 7 and "ab"
            // gives 0, which makes the width 0.
            piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());
            if (oAgente.getLIN().substring(2, 3).equals("1")) plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            @SuppressWarnings("unused") boolean plUSUDes = oAgente.getLIN().substring(5, 6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            if (oAgente.getLIN().substring(11, 12).equals("0")) plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            int piUSUTipPrec = StringToInteger(oAgente.getLIN().substring(17, 19));
            if (oAgente.getLIN().substring(15, 16).equals("1")) plUSUSepDes = true;
            if (oAgente.getLIN().substring(16, 17).equals("1")) plUSUSepLog = true;
            if (oAgente.getLIN().substring(17, 18).equals("1")) plUSUSepCan = true;
            if (oAgente.getLIN().substring(18, 19).equals("1")) plUSUSepPre = true;
            if (oAgente.getLIN().substring(19, 20).equals("1")) plUSUSepDto = true;
            if (oAgente.getLIN().substring(20, 21).equals("1")) plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) plUSULotSub = true;
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds pcWTITU from the LIN layout. Each labelled piece of pcWL is cut to its column width,
     * plus one character for the decimal point and the decimals where there are any, with optional
     * spaces from pcWL[11..16] in between. Code width 6 with a separator and description width 20
     * take the first 27 characters of "ARTICULO" plus spaces. Quantity width 5 with 2 decimals
     * takes 9 characters, " Cantidad". A width beyond a label's padded length throws; the error is
     * shown as a toast, and pcWTITU keeps what was built so far.
     */
    private void CargaParamLIN() {     //  SEPARADOR + LIN
        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);

            pcWL[1] = " ";          // Caracter de separación
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
            // Grouping label: "U.C" for grouping type 3, "U.S" for 1, otherwise "U.L". The "PJL"
            // licence uses "Und" and an existence heading instead.
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[12] = "";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";                    // Caracter de separación
            pcWL[7] = "      " + MdShared.Repite(" ", 50);   // 05 + 1 + deciPre
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50); // 05 + 1 + deciDto
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            // Here piWLIN follows the LIN layout, not the CargaCABEBT* layout: 0 code, 1
            // separator, 2 description, 3 grouping, 4 quantity, 5 type, 6 type separator, 7 price,
            // 8 discount, 9 amount, 10 lot. With plUSUImpPress the code width grows by 4 even when
            // it is 0.
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }

            if (plUSUSepCod) {
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;

            if (plUSUSepTip) {
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;          // Lote

            if (plUSUSepDes) {
                pcWL[11] = " ";
            }

            if (plUSUSepLog) {
                pcWL[12] = " ";
            }
            if (plUSUSepCan) {          // Cantidad
                pcWL[13] = " ";
            }
            if (plUSUSepPre) {          // Precio
                pcWL[14] = " ";
            }

            if (plUSUSepDto) {          // Descuento
                pcWL[15] = " ";
            }
            if (plUSUSepImp) {          // Importe
                pcWL[16] = " ";
            }

            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];

            if (plUSUDto) pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];

            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the rows in TmpImp and splits the body over pages. Rows are read sorted by type, so
     * all "L" rows, whose fdImpo is summed, come before the footer types N to X, which count only
     * once that sum is non-zero. Example: 60 lines per page, 3 header rows, 1 footer row and 120
     * body lines. The last page holds 60-3-1-6 = 50, too few, and a full page holds 60-3-6-3 = 48.
     * So 121/48 gives 2 full pages of 48, and 121 % 48 = 25 lines go on the last. Exceptions are
     * swallowed.
     */
    private void TestOcupa() {
        String pcCOND;
        float pdTOT = 0;
        int piPAG;

        try {
            String pcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor cr = db.rawQuery(pcSql, null);
            if (cr.moveToFirst()) {
                do {
                    pcCOND = cr.getString(0);

                    // Header rows are types C, D and F. The CargaCABE loaders write two "C" rows
                    // and one "F" row, so a normal listing counts 3.
                    if (((pcCOND.trim().equals("C")) || (pcCOND.trim().equals("D")) || (pcCOND.trim().equals("F")))) {
                        piXXCab += 1;
                    }

                    // Every "L" row, lot rows included, counts as a body line and adds its amount.
                    if ((pcCOND.trim().equals("L"))) {
                        pdTOT += cr.getFloat(4);
                        piXXLin += 1;

                    }
                    if ((pdTOT != 0) && ((pcCOND.trim().equals("N")) ||
                            (pcCOND.trim().equals("P")) ||
                            ((pcCOND.trim().equals("Q")) ||
                                    ((pcCOND.trim().equals("R")) ||
                                            ((pcCOND.trim().equals("S")) ||
                                                    ((pcCOND.trim().equals("T")) ||
                                                            ((pcCOND.trim().equals("U")) ||
                                                                    ((pcCOND.trim().equals("V")) ||
                                                                            ((pcCOND.trim().equals("X"))))))))))) {
                        piXXPie += 1;
                    }
                } while (cr.moveToNext());
            }
            cr.close();

            // The cut takes 6 lines and one line is kept free. These fixed values enter every page
            // calculation below and the page break of ImprimiendoBT.
            piXXCorte = 6;
            piXXLibre = 1;

            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

            if (piHuecoP > (piXXLin + 1)) {
                piLinporPag[0] = piXXLin + 1;
            } else {
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;

                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG -= 2;
                }

                piPAG = (piXXLin + piXXLibre) / piHuecoG;
                // When the lines do not fill even one full page (piPAG 0), the body is split
                // between a first page of piHuecoP lines and a second page with the rest.
                if (piPAG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;

                } else {
                    for (int X = 0; X < piPAG; X++) {
                        piLinporPag[X] = piHuecoG;
                    }

                    // Líneas para última página
                    int XER = (piXXLin + piXXLibre) % piHuecoG;
                    // If the leftover would not fit on a page that also holds the footer, it is
                    // split into a page of piHuecoP lines and a final page with the rest.
                    if (XER > piHuecoP) {
                        piLinporPag[piPAG] = piHuecoP;
                        piLinporPag[piPAG + 1] = XER - piHuecoP;

                    } else {
                        piLinporPag[piPAG] = XER;
                    }
                }
            }
        } catch (Exception ignored){
        }
    }

    /**
     * All four managers share the db opened by AbrirBD, so they must be created after it. A
     * failure is shown as a short toast, and the managers not yet created stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the app database for writing through GestorBD and keeps it in db for the whole
     * activity; Salida closes both. The printing and PDF tasks open their own handles with new
     * GestorBD instances.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads the general settings. A null result counts as failure, and onCreate then shows "Error
     * generales".
     */
    private boolean CargaGenerales() {
        boolean vCargaGenerales;

        try {
            oGeneral = gestorGEN.leeGeneral();
            vCargaGenerales = oGeneral != null;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            vCargaGenerales = false;
        }
        return vCargaGenerales;
    }


    /**
     * Loads the agent named in the general settings and stores its lines per page in piXXPapel. A
     * missing agent or an exception returns false.
     */
    private boolean CargaAgente() {
        boolean vCargaAgente = true;

        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                piXXPapel = oAgente.getLinImp();
            } else {
                vCargaAgente = false;
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            vCargaAgente = false;
        }
        return vCargaAgente;
    }

    /**
     * Reads sender, licence and storage choice from the "parametros" preferences, defaulting to
     * empty strings and false. The licence code drives many layout branches, such as "HIE", "CES",
     * "DSG", "PJL" and "COR".
     */
    public void leeParametros() {
        SharedPreferences preferencias = getSharedPreferences("parametros", MODE_PRIVATE);

        pcShEmisor = preferencias.getString("emisor", "");
        // Comprobamos si tenemos licencia
        pcShLicencia = preferencias.getString("licencia", "");

        plSD = preferencias.getBoolean("sdBD", false);
    }

    /**
     * Releases the printer connections, closes the database and finishes the activity. The port,
     * streams and socket are closed in that order. The first exception stops the remaining closes
     * and is shown as a toast, but the database is still closed because that code is outside the
     * try.
     */
    private void Salida() {

        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }

            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }

            if (mmInputStream != null) {
                mmInputStream.close();
            }

            if (mmSocket != null) {
                mmSocket.close();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }


        if (db != null) {
            db.close();
        }

        myBDAdapter.close();
        this.finish();
    }

    /**
     * Counts the rows of the query and keeps the trimmed length of the first column of the last
     * row. A single row whose value is longer than five characters counts as 2 unless the licence
     * is "CES"; a lone lot "L123456" gives 2 and "L12" gives 1. Returns -1 if reading throws.
     */
    public int ExecuteScalar(String pcSql) {
        int vExecute;
        int piXX = 0;
        int piLONG = 0;
        Cursor cr = db.rawQuery(pcSql, null);
        try {
            if (cr.moveToFirst()) {
                do {
                    piLONG = cr.getString(0).trim().length();
                    piXX += 1;
                } while (cr.moveToNext());
            }
            cr.close();
            if ((piXX == 1) && (piLONG > 5) && (!pcShLicencia.trim().equals("CES"))) {
                piXX += 1;
            }
            vExecute = piXX;
        } catch (Exception ignored) {
            cr.close();
            vExecute = -1;
        }
        return vExecute;
    }
    /**
     * Epson SDK printer object held in a static field. initializeObject creates it, and the Epson
     * paths build, send and disconnect through it.
     */
    public static Printer mPrinter = null;

    //Bases de datos globales SQLite
    private SQLiteDatabase db;
                                            //[3]Espacio intermedio,[4]Longitud existencias,[5]Espacio intermedio
                                            //[6]Longitud a granel,[7]Espacio intermedio,[8]Longitud resultados
                                            //[9]Espacios intermedios,[10]Longitud tarifa,[11]Espacios intermedios
                                            //[12]Longitud importe,[13]Espacios intermedios,
                                            //[14]Longitud unidades,[15]Espacios intermedios finales


    public void AvisoSale(String tcWTit, String tcWMs1, String tcWMs2) {
        // CargaDatos runs on Hilo's worker thread, which has no Looper: from there the dialog is
        // posted to the UI thread and the caller goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoSale(tcWTit, tcWMs1, tcWMs2);
                }
            });
            return;
        }
        // The dialog cannot be cancelled, so Accept is its only way out, and Accept ends the
        // activity through Salida. lyBtYN is hidden because this notice has a single button.
        customDialog=new Dialog(FrmImpriRecarga.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        customDialog.setCancelable (false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcWTit);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcWMs1);
        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcWMs2);
        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(tcWMs1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        } );

        customDialog.show();
        try {
            // Runs a nested message loop on the UI thread so AvisoSale does not return while the
            // dialog is up. The loop ends only when a RuntimeException escapes a dispatched
            // message, such as the one thrown by the handler of DialogoAviso, and that exception
            // is swallowed here.
            Looper.loop();
        } catch (RuntimeException e) {}
    }

    /**
     * Commas become dots before parsing, but Integer.parseInt accepts no decimal point, so "1,5"
     * still gives 0. Any unparsable text, including an empty string, gives 0; a null argument is
     * not caught.
     */
    private int StringToInteger(String tcTex) {
        try {
            tcTex=tcTex.trim().replace(",",".");
            return Integer.parseInt(tcTex);
        } catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Formats an amount as an integer field of tiLon characters, a comma and tiDec decimal digits,
     * with "-" after the decimals for a negative value; with tiDec 0 only the integer field is
     * returned. The integer field comes from the first tiLon characters of a seven-wide rendering.
     * The decimals come from a five-place rendering of the fraction with its first two characters
     * dropped, so a fraction of 0.25 gives "25" for two decimals.
     */
    private String fFormataImp(Float tnImp,int tiLon,int tiDec) {
        int liNeg=0;
        String lcImp="",lcImpT="",lcLin="";

        if (tnImp<0) {
            tnImp=0-tnImp;
            liNeg=1;
        }
        lcImp=String.format(Locale.getDefault(), "%7d",tnImp.intValue());
        lcImp=MdShared.RPAD(lcImp,7);
        lcImp=lcImp.substring(0,tiLon);
        lcImp=lcImp.trim();			//quitamos posibles espacios
        lcImp=MdShared.LPAD(lcImp,tiLon);
        lcLin=lcImp;					//Almacenamos la parte entera

        int liAux=tnImp.intValue();
        tnImp=(tnImp-liAux);
        lcImp=String.format(Locale.getDefault(), "%.5f",tnImp);
        lcImpT=MdShared.RPAD(lcImp.substring(2,lcImp.length()),5);		//Quitamos el 0. una vez formateado
        lcImpT=lcImpT.substring(0,tiDec);							//Eliminando el final si es necesario
        if (liNeg==1) {
            lcImpT=lcImpT.trim()+"-";								//Negativo en "-"
        }

        if (tiDec==0) {
            //Sin decimales no se muestra la parte decimal
            lcLin=lcLin;

        } else {
            lcLin=lcLin+","+lcImpT;								//Parte decimal
        }
        return lcLin;
    }
    /**
     * Shows an "ERROR" alert with the given text and one "Aceptar" button. Unlike AvisoSale, it
     * neither blocks nor closes the activity. CreandoPDF posts it to the UI thread when the
     * document fails.
     */
    public void Aviso(String vcTit){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("ERROR");
        alerta.setMessage(vcTit);
        alerta.setCancelable(false);
        alerta.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        alerta.create().show();
    }

    /**
     * Current time and date in the device locale, as HH:mm:ss and dd/MM/yyyy. The header rows and
     * the PDF title use them.
     */
    public static String getHoraActual() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return ft.format(dNow);
    }

    public static String getFechaActual() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Shows the shared dialog with either Yes/No or a single Accept button. Yes closes it and runs
     * ImpresionBT when pcAccion is "BT", otherwise Salida. No sends a message to handler, whose
     * callback throws to end the nested loop. Accept closes it and calls Salida when lSalida is
     * true. With tlEsp the method runs Looper.loop and returns only after such a throw.
     */
    public void DialogoAviso(String tcWTit,String tcWMs1,String tcWMs2, boolean tlBtSN, boolean tlEsp, final boolean lSalida) {
        if (tlBtSN) {
            // The handler is created only with Yes/No buttons, the one case where the No button
            // that uses it is visible.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog=new Dialog(FrmImpriRecarga.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        customDialog.setCancelable (false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcWTit);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcWMs1);
        TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcWMs2);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(tcWMs1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        if (!tlBtSN){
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
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);


        btNo.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {

                // The message is sent before the dialog closes; when it is handled, its exception
                // ends the nested loop of DialogoAviso, and control returns to the code after that
                // call.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        } );

        btSi.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                // Yes closes the dialog without ending the nested loop. The activity then closes
                // through Salida, or printing starts again when pcAccion is "BT".
                if (pcAccion.trim().trim().equals("BT")){
                    ImpresionBT();
                } else {
                    Salida();

                }
            }
        } );
        btAceptar.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        } );
        customDialog.show();


        if (tlEsp) {
            try {
                Looper.loop();
            } catch(RuntimeException e2) {}
        }
    }

    //Leer VEHICULO
    private String LeerDatosVehiculo(String tcCodVeh) {
        String lcWDatosVehi="",lcWSql="";
        // Looks up the first vehicle whose driver field equals the agent code, which is
        // concatenated into the SQL as a number. Returns "VEHICULO : <column 1> - MATRÍCULA
        // <column 2>" with leading spaces, or an empty string when no row matches.
        lcWSql="SELECT * FROM VEHICU WHERE fCVehCondu = ";
        lcWSql =lcWSql+tcCodVeh;
        Cursor c = db.rawQuery(lcWSql, null);
        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            lcWDatosVehi="       VEHICULO : "+ c.getString(1).trim()+" -  MATRÍCULA "+c.getString(2);
        }
        c.close();
        return lcWDatosVehi;
    }


    //region Recursos Impresión
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // Epson SDK callback once sendData finishes. On the UI thread it passes the status to
        // dispPrinterWarnings, which has an empty body, then disconnects on a new thread so the
        // sleeps and retries of disconnectPrinter stay off the UI thread. disconnectPrinter ends
        // with Salida, so an Epson print closes the activity by itself.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    private boolean initializeObject() {
        try {
            // Creates the Epson printer object. A failure returns false and leaves mPrinter null,
            // which makes createReceiptData and printData return false. This activity is
            // registered next as the listener that receives onPtrReceive.
            mPrinter = new Printer(6,0,this);
        }
        catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    //Rutina de impresión
    private boolean runPrintReceiptSequence() {
        // Builds the receipt in the printer's command buffer, then connects and sends it. The
        // print result arrives later through onPtrReceive.
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

    //Crear data para impresora
    private boolean createReceiptData() {
        // If logo.jpg is missing or cannot be decoded, decodeFile returns null and the receipt is
        // built without it.
        Bitmap logoData = null;
        StringBuilder textData = new StringBuilder();


        //region Carga los datos del logo
        String lcWSql="";
        String lcWPathLogo="";

        String lcWLogo="logo.jpg";
        lcWPathLogo=MdShared.FormaPathLOGO(this.getApplicationContext());
        File imgFile =new File(lcWPathLogo, lcWLogo);
        BitmapFactory.Options option = new BitmapFactory.Options();
        logoData = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),option);
        //endregion

        if (mPrinter == null) {
            return false;
        }

        try {
            // Commands are only queued here; nothing reaches the printer until printData calls
            // sendData. The logo is centred and the text after it is left-aligned.
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // The logo is added at its full bitmap size, in one colour with halftone dithering.
            if (logoData != null) mPrinter.addImage(logoData, 0, 0,logoData.getWidth(),logoData.getHeight(),Printer.COLOR_1,Printer.MODE_MONO,Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT,Printer.COMPRESS_AUTO);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addFeedLine(1);
            // Rebuilds piWLIN and pcWTITU for 40 columns and reads the listing's date and time,
            // which the header lines below print.
            CargaCABEBTePSON();
            int liLinA=0;
            float lnIm=0;
            boolean lFinal=false;
            int lIntPrimera=1;
            String lcWCad="";
            String lcWCad1="";
            String lcWRecon="";		//Prefijo de la línea tras una reconexión
            // Lot rows have type "L" and condition "TZ", so ordering by type and line number keeps
            // each lot under its article.
            lcWSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                    "FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                    "ORDER BY fcImpTip, fiImpLin";

            Cursor c = db.rawQuery(lcWSql, null);
            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    lFinal=false;
                    // The header block is built once, before the first row: listing, agent and
                    // sender left-padded to 40, the TRASCAB date and time, a rule, the title and
                    // another rule.
                    if (lIntPrimera==1) {
                        lcWCad="RECARGA(";
                        lcWCad=lcWCad+String.format(Locale.getDefault(), "%03d",piRecarga)+")";
                        lcWCad=lcWCad+ MdShared.Repite( " ",2);
                        lcWCad=lcWCad+"Agente("+String.format(Locale.getDefault(), "%03d",piAge)+")";
                        lcWCad=lcWCad+ MdShared.Repite( " ",2);
                        lcWCad=lcWCad+"Emisor(" + pcShEmisor +") ";
                        lcWCad=MdShared.LPAD(lcWCad,40);
                        textData.append(lcWCad + "\n");
                        lcWCad ="Fecha :"+ pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
                        lcWCad=MdShared.LPAD(lcWCad,40)+" ";
                        textData.append(lcWCad + "\n");
                        lcWCad =" "+MdShared.Repite( "-",38)+" ";
                        textData.append(lcWCad + "\n");
                        lcWCad =pcWTITU;
                        textData.append(lcWCad + "\n");
                        lcWCad =" "+MdShared.Repite( "-",38)+" ";
                        textData.append(lcWCad + "\n");
                        lIntPrimera=0;

                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    lcWCad="";
                    // Lot rows leave the code column blank and put "LOTE:" with the non-empty
                    // expiry, consumption, packing and manufacturing dates in the description
                    // column, cut or padded to piWLIN[2]. Other rows print the code and, when
                    // enabled, the description.
                    if (c.getString(2).trim().equals("TZ")) {
                        if (piWLIN[0]!=0) {
                            lcWCad=MdShared.Repite( " ",piWLIN[0]);
                        }
                        if (piWLIN[1]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                        lcWCad1="LOTE:"+c.getString(3).trim();
                        if (!c.getString(4).trim().equals("")) {
                            lcWCad1=lcWCad1+" Cad:"+c.getString(4).trim();
                        }
                        if (!c.getString(5).trim().equals("")) {
                            lcWCad1=lcWCad1+" Con:"+c.getString(5).trim();
                        }
                        if (!c.getString(10).trim().equals("")) {
                            lcWCad1=lcWCad1+" Env:"+c.getString(10).trim();
                        }
                        if (!c.getString(11).trim().equals("")) {
                            lcWCad1=lcWCad1+" Fab:"+c.getString(11).trim();
                        }
                        if (lcWCad1.length()>piWLIN[2]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[2]);
                        } else {
                            lcWCad1=MdShared.RPAD(lcWCad1, piWLIN[2]);
                        }
                        lcWCad=lcWCad+lcWCad1;
                        if (piWLIN[3]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                    } else {
                        if (piWLIN[0]!=0) {
                            lcWCad1=c.getString(4).trim();		//Descripción
                            if (lcWCad1.length()>piWLIN[0]) {	//Descripción
                                lcWCad=lcWCad1.substring(0,piWLIN[0]);
                            } else {
                                lcWCad=MdShared.RPAD(lcWCad1, piWLIN[0]);
                            }
                        }
                        if (piWLIN[1]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                        if (pcIDes.trim().equals("1")) {			//DESCRIPCION DEL LOTE
                            lcWCad1=c.getString(5).trim();			//IDENTIFICADOR del lote
                            if (lcWCad1.length()>piWLIN[2]) {		//IDENTIFICADOR del lote
                                lcWCad1=lcWCad1.substring(0,piWLIN[2]);
                            } else {
                                lcWCad1=MdShared.RPAD(lcWCad1, piWLIN[2]);
                            }
                            lcWCad=lcWCad+lcWCad1;
                            if (piWLIN[3]!=0) {
                                lcWCad=lcWCad+" ";
                            }
                        }
                    }

                    // Each optional column follows the same steps: the value is trimmed, cut to
                    // its width if longer or padded with MdShared.LPAD if shorter, and followed by
                    // a space when its separator slot is 1.
                    if (pcIExi.trim().equals("1")) {				//	Existencias
                        lcWCad1=c.getString(6).trim();
                        if (lcWCad1.length()>piWLIN[4]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[4]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[4]);
                        }
                        if (piWLIN[5]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;


                    if (pcIAgr.trim().equals("1")) {				// A Granel
                        lcWCad1=c.getString(8).trim();
                        if (lcWCad1.length()>piWLIN[6]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[6]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[6]);
                        }
                        if (piWLIN[7]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIRes.trim().equals("1")) {				// Resultados
                        lcWCad1=c.getString(9).trim();
                        if (lcWCad1.length()>piWLIN[8]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[8]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[8]);
                        }
                        if (piWLIN[9]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcITar.trim().equals("1")) {				//	Tarifa
                        lcWCad1=c.getString(10).trim();
                        if (lcWCad1.length()>piWLIN[10]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[10]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[10]);
                        }
                        if (piWLIN[11]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIImp.trim().equals("1")) {				//	Importe
                        lcWCad1=c.getString(11).trim();
                        if (lcWCad1.length()>piWLIN[12]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[12]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[12]);
                        }
                        if (piWLIN[13]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIUnd.trim().equals("1")) {				// Unidades
                        lcWCad1=c.getString(7).trim();
                        if (lcWCad1.length()>piWLIN[14]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[14]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[14]);
                        }
                        if (piWLIN[15]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    // lcWRecon puts "Reconnect" in front of the first line built after a recovery.
                    // The next successful addText clears it.
                    lcWCad=lcWRecon+lcWCad;

                    // Every line is forced to 40 characters, the line width of this Epson layout.
                    if (lcWCad.length()>40) {
                        lcWCad=lcWCad.substring(0,40);
                    } else {
                        lcWCad=MdShared.RPAD(lcWCad, 40);
                    }

                    try {
                        if (c.getString(2).trim().equals("TZ")) {		//Las líneas TZ se imprimen con otra fuente
                            // Lot rows use text font 4; other rows use Printer.FONT_B.
                            mPrinter.addTextFont(4);
                        } else {
                            mPrinter.addTextFont(Printer.FONT_B);
                        }
                        textData.append(lcWCad+ "\n");
                        liLinA=c.getInt(1);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        lcWRecon="";

                    } catch (Exception ex23) {
                        // Recovery after a failed addText: the query runs again and is scanned to
                        // the row numbered three below the last one added, and the outer loop
                        // continues from there. Example: rows up to 10 were added and 11 fails.
                        // The scan stops on 7 and moves to 8, the outer moveToNext lands on 9, so
                        // rows 9, 10 and 11 are built again, the first prefixed with "Reconnect".
                        mmSocket.connect();
                        c.close();
                        //Reconectamos y volvemos a buscar la línea desde la que seguir
                        lcWSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                                "ORDER BY fcImpTip, fiImpLin";
                        c = db.rawQuery(lcWSql, null);
                        //Nos aseguramos de que existe al menos un registro

                        if (c.moveToFirst()) {
                            lFinal=false;
                            do {
                                if (c.getInt(1)==liLinA-3) {
                                    lFinal=true;
                                }
                            } while(c.moveToNext() && !lFinal);
                        }
                        lcWRecon="Reconnect";
                    }


                    // A row's amount is added, and the per-line delay applied, only when no
                    // recovery happened on it.
                    if (!lFinal){
                        lnIm=lnIm+c.getFloat(12);
                        if (piRetardoBTli!=0) {		//Retardo Bluetooth
                            Retardo(piRetardoBTli);
                        }
                    }
                } while(c.moveToNext());
            }
            c.close();

            // The total line is printed only when the rows' amounts add up to a non-zero value,
            // formatted with piUSUImp integer places.
            if (lnIm!=0) {
                mPrinter.addTextFont(Printer.FONT_B);
                lcWCad=MdShared.LPAD(" TOTAL RECARGA "+fFormataImp(lnIm,piUSUImp,2),38)+" ";
                textData.append(lcWCad+ "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            // CUT_FEED feeds the paper and cuts after the last line. On any exception the queued
            // commands are discarded and false is returned.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    //endregion

	private ProgressDialog progress;													// Para las barras de progreso
	private ProgressDialog progress2;													// Para las barras de progreso
	private Integer piERROR_CODE = 0; 													// Código error tratado con las excepciones, para imprimir
	private String pcERROR_MENS = ""; 													// Mensaje error tratado con las excepciones, para imprimir
	private boolean plFind = false; 													// Si ha encontrado el dispositivo
	private boolean plOpen = false; 													// SI se ha podido abrir conexión con el dispositivo
	private boolean plBT = false;														// Si se debe imprimir el bluetooth
	private boolean plPDF = false;														// Si se debe imprimir PDF
	private int piRetardoBT;															// Milisegundos de retardo para evitar problemas con la conexion BT
	private Agente oAgente;																// El agente
	private Font arialSmall;															// Letra para el detalle del pdf
	private Font arial; 																// Letra para el detalle
	private Font arial15; 																// Letra para el cabezero
	private Font arial20;																// Letra para el nombre de empresa
	private String pcNomFac;															// Nombre del pdf
	private String pcNomLogo;															// Path del logo

	/**
	 * Background step shared by both outputs, started by the Bluetooth and PDF buttons after
	 * CargaParametros. For Bluetooth it finds the device, opens it (findBT has already connected
	 * type 3) and loads TmpImp; for PDF it only loads TmpImp. onPostExecute then reports any error
	 * through AvisoSale or starts ImpresionBT or CreandoPDF, and clears plBT and plPDF only on
	 * success.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// progress2 covers the device search and the table load and cannot be cancelled;
			// onPostExecute dismisses it.
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}//onPreExecute() ------------------------------------------------------
		@Override
		protected Integer doInBackground(String... datos) {
			//Si se va a imprimir por bluetooth
			if (plBT) {
				// 7. BUSCA DISPOSITIVO BLUETOOTH
				plFind = findBT();

				//No se ha encontrado ningún dispositivo
				if (!plFind) {
					// Error 4 overwrites the code and message that findBT set.
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
					return null;
				}//if (!plFind)

				//9. ABRE LA CONEXION CON EL BLUETOOTH
				//Con la impresora de tipo 3 no se abre la conexión a mano
				if (oAgente.getImpresora() != 3) {
					plOpen = openBT();
				}   else {
					plOpen= true;
				}

				//No se ha podido establecer conexion con el dispositivo bluetooht
				if (!plOpen) {
					piERROR_CODE = 3;
					pcERROR_MENS="No se ha podido establecer conexion";
					return null;
				}//Error abriendo el dispositivo bluetooth
				// CargaDatos runs here on the worker thread; its messages reach the UI thread
				// through AvisoSale and runOnUiThread.
				CargaDatos();
			} else if (plPDF) CargaDatos();

			return null;
		}//doInBackground() ----------------------------------------------------
		@Override
		protected void onPostExecute(Integer pnValor) {
			progress2.dismiss();
			// piRetardoBT is slept on the UI thread before the result is shown.
			Retardo(piRetardoBT);

			String lcMensajeExtra = "";
			String lcMensaje = pcERROR_MENS;
			//Si hay error de impresion
			switch (piERROR_CODE) {
			// Maps the error code to the step shown in brackets. Any non-empty pcERROR_MENS counts
			// as a failure, even with code 0.
			case 3:
				lcMensajeExtra = "(Error en la conexion bluetooth)";
				break;
			case 4:
				lcMensajeExtra = "(Buscando dispositivo)";
				break;
			case 5:
			case 6:
				lcMensajeExtra = "(Abriendo dispositivo)";
				break;
			case 7:
			case 8:
				lcMensajeExtra = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				lcMensajeExtra = "(Cerrando dispositivo)";
				break;
			default:
				lcMensajeExtra = "";
				break;
			}//switch (piERROR_CODE)

			//Si hay error de impresion
			if (!lcMensaje.trim().equals(""))AvisoSale("ERROR IMPRESION", lcMensajeExtra, lcMensaje);
			//SI NO HAY ERROR IMPRIMO
			else {
				//Imprimir Bluetooth
				if(plBT) ImpresionBT();
				//Imprimir Pdf
				else if(plPDF) {
					// CreandoPDF runs only after CargaDatos has filled TmpImp, and opens pcNomFac
					// in a viewer when it finishes.
					new CreandoPDF().execute();
				}
				plPDF = false;
				plBT = false;
			}//SI NO HAY ERROR IMPRIMO
		}
	}//private class Hilo extends AsyncTask<String, Integer, Integer> -----------------------------------------------------------------

	/**
	 * Writes the PDF from TmpImp on a worker thread with its own database handle. It uses US
	 * Letter pages with 36-point margins and a logo scaled to 540 by 75 points (612 - 2 × 36) when
	 * logo.jpg exists. Each page gets a header from CABPDF, each "L" row becomes one LINEAPDF row,
	 * a new page starts after every 41 rows, and the "T" row 1 texts close the document. Returns 0
	 * on success, or null after reporting an error with Aviso.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			// progress stays up while the PDF is written; onPostExecute dismisses it.
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}//onPreExecute() ------------------------------------------------------

		@Override
		protected Integer doInBackground(String... datos) {

			String[] lcCampos = new String[9];
			String lcCodigo, lcDescripcion, lcUnidad, lcCampo1, lcCampo2, lcCampo3, lcCampo4, lcCampo5, lcSql;
			int lnLinea, lnCont, lnCabecera;
			Element oPrrafo = null;
			Cursor oCursor = null;

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase(); //Abro la base de dados para escribir


			try {
				// The fonts are fields because CABPDF, LINEAPDF, TituLin and TipoDocu read them,
				// so they must be set before the first of those calls.
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

				// 4. Creo el documento pdf

				Document oDocumento = new Document(PageSize.LETTER);

				oDocumento.setMargins(36, 36, 36, 36);

				// 5. Genero el pdf
				PdfWriter.getInstance(oDocumento, new FileOutputStream(pcNomFac));

				// 6. Abro el documento creado
				oDocumento.open();

				// 7. Especifico una nueva pagina en el PDF
				oDocumento.newPage();

				// 8. Cargo el logo
				Image oLogo;
				try {
					// Only FileNotFoundException is caught here. Other exceptions from loading the
					// logo reach the outer catch and stop the PDF.
					oLogo = Image.getInstance(pcNomLogo);

					// 9. Fijo el tamaño
					oLogo.scaleAbsolute(540, 75);

					// 10. Inserto el Iogo
					oDocumento.add(oLogo);
				} catch (FileNotFoundException ofe) {
					//No se encuentra el archivo
				}
				// 12. Introducir información
				oDocumento.add(new Paragraph("     "));

				// 99. Lectura de datos
				lcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
						" FROM TmpImp " +
						" WHERE TmpImp.fcImpTip = 'L'  OR TmpImp.fcImpTip = 'M' " +
						" ORDER BY fcImpTip, fiImpLin";
				// The PDF reads the same rows as the printers, ordered so lot rows follow their
				// article; lot rows are recognised by their "TZ" condition.
				oCursor = dbb.rawQuery(lcSql,null);    

				// 15. Monto lineas
				if (oCursor.moveToFirst()) {
					// lnCabecera asks for a page header before the next row, lnCont is the page
					// number and lnLinea counts the rows on the current page.
					lnCabecera = 1;
					lnCont = 0;
					lnLinea = 0;
					do {
						//3. Mirar si meto la cabecera
						if (lnCabecera == 1) {
							lnCont++;
							// 21. Cabezera
							Element oCabe = CABPDF(lnCont);
							oDocumento.add(oCabe);
							lnCabecera = 0;
						}// Cabecera

						// 35. Me guardo los valores especificos a campo que necesite
						if (oCursor.getString(2).trim().equals("TZ")){
							// Lot rows leave the first cell empty, put "LOTE:" plus the non-empty
							// dates in the second and the row's quantity text in the third. Of the
							// optional columns, only grouping, remainder and units are filled.
							lcCodigo = "LOTE:" + oCursor.getString(3).trim();

							if (!oCursor.getString(4).trim().equals("")) {
								lcCampo1 = oCursor.getString(4).trim();
								lcCodigo = lcCodigo + " Cad:" + lcCampo1;
							}
							if (!oCursor.getString(5).trim().equals("")) {
								lcCampo1 = oCursor.getString(5).trim();
								lcCodigo = lcCodigo + " Con:" + lcCampo1;
							}
							if (!oCursor.getString(10).trim().equals("")) {
								lcCampo1 = oCursor.getString(10).trim();
								lcCodigo = lcCodigo + " Env:" + lcCampo1;
							}
							if (!oCursor.getString(11).trim().equals("")) {
								lcCampo1 = oCursor.getString(11).trim();
								lcCodigo = lcCodigo + " Fab:" + lcCampo1;
							}
							//4. Descripcion
							lcDescripcion = oCursor.getString(6).trim();

							lcCampos[1] = "";
							lcCampos[2] = lcCodigo;
							lcCampos[3] = lcDescripcion;
							lcCampos[4] = "";
							lcCampos[5] = "";
							lcCampos[6] = "";
							lcCampos[7] = "";
							lcCampos[8] = "";

							// Optional PDF columns are matched by their header label, so each
							// value lands under its own title whatever columns are enabled; labels
							// not handled here stay empty.
							for (int lnI=4; lnI<=piNumCamposMinimo; lnI++) {
								if (!listaCampos[lnI].equals("")) {
									if (listaCampos[lnI].equals(" Agrupación")) lcCampos[lnI] = oCursor.getString(8).trim();          
									if (listaCampos[lnI].equals(" Resto")) lcCampos[lnI] = oCursor.getString(9).trim();          
									if (listaCampos[lnI].equals(" Unid.")) lcCampos[lnI] = oCursor.getString(7).trim();          
								}//Campos que pueden estar vacios
							} //for (int lnI=4; lnI<=piNumCamposMinimo; lnI++

							lcCampo3 = lcCampos[4].trim();
							lcCampo4 = lcCampos[5].trim();
							lcCampo5 = lcCampos[6].trim();
							lcUnidad = lcCampos[7].trim();
							lcCampo1 = lcCampos[8].trim();


							oPrrafo = LINEAPDF("", lcCodigo, lcDescripcion, lcCampo3, lcCampo4, lcCampo5, lcUnidad, lcCampo1);
						}else{
							//1. Datos codigo y descripccion
							lcCodigo = oCursor.getString(4).trim();
							// Article rows: code and presentation, description and the quantity
							// (fcImpT4) fill the three fixed columns. Grouping, remainder, tariff,
							// amount and units come from fcImpT6, T7, T8, T9 and T5.
							lcDescripcion = oCursor.getString(5).trim();
							lcUnidad = oCursor.getString(6).trim();

							lcCampos[1] = lcCodigo;
							lcCampos[2] = lcDescripcion;
							lcCampos[3] = lcUnidad;
							lcCampos[4] = "";
							lcCampos[5] = "";
							lcCampos[6] = "";
							lcCampos[7] = "";
							lcCampos[8] = "";


							for (int lnI=4; lnI<=piNumCamposMinimo; lnI++) {
								if (!listaCampos[lnI].equals("")) {
									if (listaCampos[lnI].equals(" Agrupación")) lcCampos[lnI] = oCursor.getString(8).trim();          
									if (listaCampos[lnI].equals(" Resto")) lcCampos[lnI] = oCursor.getString(9).trim();          
									if (listaCampos[lnI].equals(" Valor")) lcCampos[lnI] = oCursor.getString(10).trim();          
									if (listaCampos[lnI].equals(" Importe")) lcCampos[lnI] = oCursor.getString(11).trim();          
									if (listaCampos[lnI].equals(" Unid.")) lcCampos[lnI] = oCursor.getString(7).trim();          
								}//Campos que pueden estar vacios
							} //for (int lnI=4; lnI<=piNumCamposMinimo; lnI++

							lcCampo3 = lcCampos[4].trim();
							lcCampo4 = lcCampos[5].trim();
							lcCampo5 = lcCampos[6].trim();
							lcCampo2 = lcCampos[7].trim();
							lcCampo1 = lcCampos[8].trim();


							oPrrafo = LINEAPDF(lcCodigo, lcDescripcion, lcUnidad, lcCampo3, lcCampo4, lcCampo5, lcCampo2, lcCampo1);
						}

						oDocumento.add(oPrrafo);
						lnLinea++;

						// 70. Siguiente pagina
						if (lnLinea > 40) {
							// After 41 rows a new page starts with the logo again, when the file
							// exists, and a header with the next page number.
							lnCont++;
							oDocumento.newPage();
							Image oLogo1;
							try {
								oLogo1 = Image.getInstance(pcNomLogo);
								// 75. Fijo el tamaño
								oLogo1.scaleAbsolute(540, 75);
								// 74. Inserto el Iogo
								oDocumento.add(oLogo1);
							} catch (FileNotFoundException ofe) {
								//Do nothing
							}
							Element oCabe = CABPDF(lnCont);
							oDocumento.add(oCabe);
							lnLinea = 0;
						}// Cambio pagina
					} while(oCursor.moveToNext());
				}//oCursor.moveToFirst()
				oCursor.close();
				//fcImpTip = T Pie
				lcSql="SELECT  fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T'  AND TmpImp.fiImpLin = 1 ";

				// Only "T" rows numbered 1 are printed as footer: the TOTAL RECARGA row, plus the
				// parcels row for "CES". Each is a right-aligned paragraph after a blank line.
				oCursor = dbb.rawQuery(lcSql,null);

				// 45. Monto pie
				if (oCursor.moveToFirst()) {
					do {
						oDocumento.add(new Paragraph(" "));
						lcCampo1 = oCursor.getString(0).trim();
						oPrrafo = PIEPDF(lcCampo1,"","","","","","","");
						oDocumento.add(oPrrafo);
					} while(oCursor.moveToNext());
				}//oCursor.moveToFirst()

				//4. Cerrar cursor
				oCursor.close();

				//7. Cierro el documento
				oDocumento.close();
				// Returning 0 tells onPostExecute that the document was closed and can be opened.
				return 0;
			} catch (FileNotFoundException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Aviso(e.getMessage());
					}
				});
			} catch (DocumentException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Aviso(e.getMessage());
					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Aviso(e.getMessage());
					}
				});
			}

			return null;
		}//doInBackground() ----------------------------------------------------
		@Override
		protected void onPostExecute(Integer pnValor) {
			progress.dismiss();
			// The database opened in doInBackground is closed here, after the document is
			// finished. The PDF is opened only when doInBackground closed it (result 0).
			dbb.close();
			if (pnValor != null) AbrirPDF();
		}
	}//PRIVATE CLASS CreandoPDF -------------------------------------------------------------------------------------------------------------


	// 59. TRUNCA UN NUMERO
	public float Trunca(int n, float num) {
		int p;
		float x;

		// With n = 0 the int cast cuts the float toward zero, so 2.9 gives 2 and -2.9 gives -2.
		// Otherwise it keeps n decimals the same way, so n = 2 turns 3.14159 into 3.14. Values
		// beyond the int range are clamped by the cast.
		if (n == 0) return (int)num;

		p = 1;
		for (int i = 0; i < n; i++)	p = p * 10;

		x=(int)(num * p) / (float)p;
		return (x);
	}//Trunca() ------------------------------------------------------------

	// 27.01 TRATAMIENTO IMPRESION
	private boolean printData() {

		//SI NO TENGO OBJETO IMPRESORA
		if (mPrinter == null) return false;

		//SI NO CONECTO
		if (!connectPrinter()) {
			// printData needs mPrinter and a connection to pcDirEpson; if connecting fails, the
			// queued receipt is dropped. sendData only starts the job, and onPtrReceive later
			// disconnects and closes the activity. On a send error the buffer is cleared and the
			// printer disconnected here.
			mPrinter.clearCommandBuffer();
			return false;
		}//SI NO CONECTO

		//MANDO A IMPRIMIR
		try {
			mPrinter.sendData(Printer.PARAM_DEFAULT);
			return true;

			//ERROR
		} catch (Exception e) {
			mPrinter.clearCommandBuffer();
			try {
				mPrinter.disconnect();
				return false;
			} catch (Exception er) {
				return false;
			}
		}
	}// PRIVATE BOOLEAN PRINTDATA() -------------------------------------------------------------------------------------------------------------------------------------------------------------------- 

	// 27.01.02 TRATAMIENTO CONEXION IMPRESORA
	private boolean connectPrinter() {
		//BOOLEAN PARA SABER SI TODO HA ID BIEN
		boolean plCorrecto = true;

		//SI NO TENGO IMPRESORA
		if (mPrinter == null)return false;

		//SI NO ME PUEDO CONECTAR
		try {
			// pcDirEpson must already hold "BT:" plus the address set by findBT. Any exception
			// from connect makes the method return false.
			mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			plCorrecto = false;
		}
		return plCorrecto;
	}//PRIVATE BOOLEAN CONNECTPRINTER ------------------------------------------------------------------------------------------------------------------------------------------------------------------ 

	// 27.01.02.01 BUCLE DESCONEXIÓN + CONTROL IMPRESORA
	private void disconnectPrinter() {
		//OBJETO IMPRESORA SIN CONFIGURAR
		if (mPrinter == null)return;

		//BUCLE HASTA QUE ME PERMITA DESCONECTAR
		while (true) {
			//SI ESTÁ PROCESANDO, PAUSA DE MEDIO SEGUNDO Y REINTENTO
			try {
				// disconnect is retried every DISCONNECT_INTERVAL milliseconds while the printer
				// reports ERR_PROCESSING; any other error ends the loop with a runnable that has
				// an empty body. Afterwards the command buffer is cleared and Salida closes the
				// activity, here on the thread started by onPtrReceive.
				mPrinter.disconnect();
				//CIERRO CUANDO YA ME HA DICHO QUE ME DEJA
				break;
			} catch (final Exception e) {
				if (e instanceof Epos2Exception) {
					//REINTENTA
					if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
						try {
							Thread.sleep(DISCONNECT_INTERVAL);
						} catch (Exception ex) {
							//Do nothing
						}
						continue;
					}//ERROR PROCESANDO ESPERO
					runOnUiThread(new Runnable() {
						@Override
						public synchronized void run() {
							//DE MOMENTO NADA
						}
					});
					break;
				}//SI ERROR ES INSTANCIA DE EPSON
				//OTRO ERROR
				runOnUiThread(new Runnable() {
					@Override
					public synchronized void run() {
						//DE MOMENTO NADA
					}
				});
				break;
			}//TRY
		}//WHILE

		//LIMPIAR BUFFER IMPRESORA
		mPrinter.clearCommandBuffer();

		Salida();        
	}//PRIVATE VOID DISCONNECTPRINTER() --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------- 

	// 27.01.03 AVISOS DE LA IMPRESORA (DE MOMENTO NO HACE NADA)
	private void dispPrinterWarnings(PrinterStatusInfo status) {
	}//PRIVATE VOID DISPPRINTERWARNINGS
	
	//ENVIO DEL ESTADO DE LA IMPRESORA (SIN IMPLEMENTAR)
	protected void SendEmail() {
	}// protected void SendEmail() --------------------------------------------------------------------------------------------------
// ************************************************************************************************
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
		
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		
		@Override
            protected void onPreExecute() {
				progress.setTitle("Imprimiendo relación de carga...."); 
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);
				progress.setIndeterminate(true);
				progress.show();            
            }

        @Override
        protected Integer doInBackground(String... values) {
          	// Prints the 60-column listing for a large type-3 printer through escposPrinter,
          	// prefixing each line with six spaces. It prints a header once, one line per TmpImp
          	// row, the total of the rows' amounts, then four line feeds and a cut. It opens its
          	// own database handle and returns at once when an earlier step left an error message;
          	// failures are reported as error 7 or 8.
          	myBBTAdapter = new GestorBD(getApplicationContext());
      		dbT = myBBTAdapter.getWritableDatabase();
      		escposPrinter = new ESCPOSPrinter();
    		String pcIImpTx1 = "";
    		String pcIImpT1;
    		String pcIImpcampo;
    		String pcILinea;
    		int cabe = 0;
    		boolean termina = false;
    		int ultima = 0;
    		
        	try {
        			if (!pcERROR_MENS.trim().equals("")) {
        	           return null;
        	        }
 
					// Waits piRetardoBT. CargaCABEBT2 then sets the widths and reads the TRASCAB
					// date and time used in the header.
					Retardo(piRetardoBT);
                    													
		            /****************************/
		            /*CARGA CABECERA*/
					CargaCABEBT2();  
					
					/*Seleccionamos registros del resto de la impresion*/
					Cursor Crgt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " + 
							 "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
							 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);													
					
					Float WTOTI = 0F;
					if (Crgt.moveToFirst()) {  
						do {
					    /********************************************************************************/
					    /* Impresion                                                                    */
					    /********************************************************************************/
						if (cabe == 0){    // Cabecera del listado (solo la primera vez)
							// Header printed before the first row only: listing number, agent and
							// sender left-padded to 60, the TRASCAB date and time, a rule, the
							// title and a second rule.
							pcILinea = "LISTADO RECARGA("+String.format(Locale.getDefault(),"%03d",piRecarga)+")";
							pcILinea = pcILinea + MdShared.Repite(" ",3);
							pcILinea = pcILinea + "Agente("+String.format(Locale.getDefault(), "%03d", piAge)+")";
							
							pcILinea = pcILinea + MdShared.Repite(" ",2);
							pcILinea = pcILinea + "Emisor("+pcShEmisor+") ";
							pcILinea = MdShared.LPAD(pcILinea,60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.LPAD("Fecha :"+ pcFechaRecarga.trim() + "  " +pcHoraRecarga.trim(),59);
							pcILinea = pcILinea + " ";
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.Repite("-",60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = pcWTITU;
							escposPrinter.printNormal("      " + pcILinea + "\n");
							pcILinea = MdShared.Repite("-",60);
							escposPrinter.printNormal("      " + pcILinea + "\n");
							if (piRetardoBTli != 0){
								Retardo(piRetardoBTli);
							}
							cabe =1;
						}
					
							// Lot rows (condition "TZ") blank the code column and print "LOTE:"
							// with the non-empty dates in the description width; other rows print
							// the code and the optional description. pcIImpTx1 builds up across
							// these steps and is reset only after a successful print.
							pcIImpT1 = Crgt.getString(2).trim();
							
							if (pcIImpT1.equals("TZ")) {
								if (piWLIN[0] != 0) {
									pcIImpcampo = MdShared.Repite(" ",piWLIN[0]);
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo;
								}
								if (piWLIN[1] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
								pcIImpT1 = "LOTE:"+Crgt.getString(3).trim();
								if (!Crgt.getString(4).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Cad:"+Crgt.getString(4).trim();
								}
								if (!Crgt.getString(5).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Con:"+Crgt.getString(5).trim();
								}
								if (!Crgt.getString(10).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Env:"+Crgt.getString(10).trim();
								}
								if (!Crgt.getString(11).trim().equals("")){
									pcIImpT1 = pcIImpT1 + " Fab:"+Crgt.getString(11).trim();
								}
								if (pcIImpT1.length() > piWLIN[2]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpT1.substring(0,piWLIN[2]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpT1,piWLIN[2]);
								}
								if (piWLIN[3] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							else {
								/*Columna 1*/
								if (piWLIN[0] != 0){
									pcIImpcampo = Crgt.getString(4).trim();
									if (pcIImpcampo.length() > piWLIN[0]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[0]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpcampo,piWLIN[0]);
									}
								}
								if (piWLIN[1] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							
								/*Columna 2*/
								if (pcIDes.trim().equals("1")) {
									pcIImpcampo = Crgt.getString(5).trim();
									if (pcIImpcampo.length() > piWLIN[2]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[2]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.RPAD(pcIImpcampo,piWLIN[2]);
									}
									if (piWLIN[3] != 0){
										pcIImpTx1 = pcIImpTx1 + " ";
									}
								}
							}
						
					    /*Columna 3*/
							if (pcIExi.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(6).trim();
								if (pcIImpcampo.length() > piWLIN[4]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[4]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[4]);
								}
								if (piWLIN[5] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
						/*Columna 4*/
							if (pcIAgr.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(8).trim();
								if (pcIImpcampo.length() > piWLIN[6]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[6]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[6]);
								}
								if (piWLIN[7] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
							
						/*Columna 5*/
							if (pcIRes.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(9).trim();
									if (pcIImpcampo.length() > piWLIN[8]) {
										pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[8]);
									}
									else {
										pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[8]);
									}
									if (piWLIN[9] != 0){
										pcIImpTx1 = pcIImpTx1 + " ";
									}
							}
						
						/*Columna 6*/
							if (pcITar.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(10).trim();
								if (pcIImpcampo.length() > piWLIN[10]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[10]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[10]);
								}
								if (piWLIN[11] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
							
						/*Columna 7*/
							if (pcIImp.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(11).trim();
								if (pcIImpcampo.length() > piWLIN[12]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[12]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[12]);
								}
								if (piWLIN[13] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}
					
							/*Columna 8*/
							if (pcIUnd.trim().equals("1")) {
								pcIImpcampo = Crgt.getString(7).trim();
								if (pcIImpcampo.length() > piWLIN[14]) {
									pcIImpTx1 = pcIImpTx1 + pcIImpcampo.substring(0,piWLIN[14]);
								}
								else {
									pcIImpTx1 = pcIImpTx1 + MdShared.LPAD(pcIImpcampo,piWLIN[14]);
								}
								if (piWLIN[15] != 0){
									pcIImpTx1 = pcIImpTx1 + " ";
								}
							}								
			
							// Forced to 60 characters before the six-space prefix, which gives 66
							// per line.
							if (pcIImpTx1.length() > 60) {
								pcIImpTx1 = pcIImpTx1.substring(0,60);
							}
							else {
								pcIImpTx1 = MdShared.RPAD(pcIImpTx1,60);
							}
							
							try {
								escposPrinter.printNormal("      " + pcIImpTx1 + "\n");
								ultima = Crgt.getInt(1);
								pcIImpTx1 = "";
								termina = false;
							}
			                catch (Exception e) {
			                	
			            		/***************************************************************/
								/*****REABRO CONEXION BLUETOOTH Y RECOLOCO EL CURSOR***********/
								/***************************************************************/
								mmSocket.connect(); // Abro la conexion bluetooth
								// Recovery: the cursor is reopened and moved to the row numbered
								// three below the last one printed. The outer loop then resumes
								// two rows before the failed one, and the next line starts with
								// "Reconnect". The failed row's amount is not added at this point.
								Crgt.close();	
								/*ABRO EL CURSOR DE IMPRESION*/
								Crgt = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " + 
										 "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
										 "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);													
								termina = false;
								if (Crgt.moveToFirst()) {  
									do {
										if (Crgt.getInt(1) == ultima - 3){
											termina = true;
										}
									} while (Crgt.moveToNext() && !termina);
				    			}
								pcIImpTx1 = "Reconnect";
							}
							if (!termina){
								// WTOTI sums the fdImpo of every row; lot rows add 0.
								WTOTI = WTOTI + Crgt.getFloat(12);
								if (piRetardoBTli != 0){
									Retardo(piRetardoBTli);
								}
							}
						} while (Crgt.moveToNext());		    	
					}
				    Crgt.close();								
					// The total line is skipped when the amounts add up to zero. Otherwise it is
					// right-aligned in 59 characters plus a space, after the same six-space
					// prefix.
					if (WTOTI != 0){
		    			pcIImpTx1 = " TOTAL RECARGA " + fFormataImp(WTOTI,piUSUImp,2);
						pcIImpTx1 = MdShared.LPAD(pcIImpTx1,59);
						pcIImpTx1 = pcIImpTx1 + " ";
						escposPrinter.printNormal("      " + pcIImpTx1 + "\n");
					}	
					Retardo(piRetardoBT);
					// Four line feeds and a cut end the ticket. plImprimiendo makes a later exit
					// ask for confirmation.
					escposPrinter.lineFeed(4); 
					escposPrinter.cutPaper();
					plImprimiendo = true;
        	}
        	catch(NullPointerException e) {
        		piERROR_CODE = 7;
           	 	pcERROR_MENS = "Imprimiendo "+e.getMessage();
            }	
        	catch(Exception e) {
        		piERROR_CODE = 8;
           	 	pcERROR_MENS = "Imprimiendo "+e.getMessage();	
            }
            return null;
     	}
     	
     	@Override
            protected void onPostExecute(Integer result) {
     	 		
     	 		String pcTITU;
     	 		String pcMensuti;
     	 		// On error, the message and the step are shown with AvisoSale, whose button closes
     	 		// the activity. Otherwise the user is asked to confirm that printing finished, and
     	 		// Yes closes the activity because pcAccion is "Salir".
     	 		Retardo(piRetardoBT);
     	 		progress.dismiss(); 

        	 	pcTITU = pcERROR_MENS;
				switch (piERROR_CODE){
					case 3: case 4:	// Buscando		
						pcMensuti = "(Buscando dispositivo)";
						break;
					
					case 5: case 6:	// Abriendo
						pcMensuti = "(Abriendo dispositivo)";
						break;

					case 7: case 8:	// Imprimiendo
						pcMensuti = "(Imprimiendo en dispositivo)";
						break;
					
					case 9:	// Cerrando
						pcMensuti = "(Cerrando dispositivo)";
						break;
					
					default:
						pcMensuti = "";	
				}	 
				
				if (!pcTITU.trim().equals("")){
					AvisoSale("ERROR IMPRESION",pcMensuti,pcTITU);	          	    
				}
				else {
	       			 pcAccion = "Salir";
			         DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
     	 }
	}
    /**
     * One-character flags sliced from pcCampos in onCreate; each is "1" when its column is
     * printed.
     */
    private String pcIImp ; private String pcITar ; private String pcIUnd ;
    private String pcIAgr ; private String pcIRes ;private String pcIExi ;private String pcIDes ;
    /**
     * Date and time of the listing from TRASCAB, read by the CargaCABEBT* methods and printed in
     * the Bluetooth headers. When no TRASCAB row matches, they stay null; the trim() in the
     * raw-stream and type-3 headers then throws NullPointerException, reported as error 7.
     */
    private String pcFechaRecarga ; private String pcHoraRecarga ;
            /**
             * Prints the 48-column listing through escposPrinter for type-3 printers whose name
             * lacks "SW_". It follows ImprimiendoBT3_1 without the six-space prefix: a header
             * once, one line per TmpImp row with recovery after a failed write, the total, four
             * 48-space strings, four line feeds and a cut.
             */
            private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int iLast = 0; String pcFil = "";
            int piEstado = 0;
            float pfTotal = 0;
            // Prefijo que se antepone a la linea siguiente tras una reconexion
            String pcReconexion = "";
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();

            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null ;
                } else {
                    Retardo(piRetardoBT);

                    CargaCABEBT2();
                    String pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                            "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                            "ORDER BY fcImpTip, fiImpLin";
                    Cursor myRS = dbT.rawQuery(pcSQL, null);
                    if (myRS.moveToFirst()) {
                        String wTITLP;
                        piEstado = 1;
                        do {
                            if (piEstado == 1) {
                                // Cabecera del listado
                                String pcLINE ="LISTADO RECARGA(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")";
                                pcLINE = pcLINE + MdShared.Repite(" ", 3);
                                pcLINE = pcLINE + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")";
                                pcLINE = pcLINE + MdShared.Repite(" ", 2);
                                pcLINE = pcLINE + "Emisor(" + pcShEmisor + ") ";
                                // Header lines: the title block is left-padded to 48, the date and
                                // time to 47 plus a space, and the rules are 46 dashes with a
                                // space on each side, so every line is 48 wide.
                                pcLINE = MdShared.LPAD(pcLINE, 48);
                                escposPrinter.printNormal(pcLINE + "\n");
                                // ---------------------- Cargar segunda linea de cabecera -----------------------------
                                pcLINE = "";
                                pcLINE = pcLINE + "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
                                pcLINE = MdShared.LPAD(pcLINE, 47) + " ";
                                escposPrinter.printNormal(pcLINE + "\n");
                                pcLINE = "";
                                pcLINE = MdShared.Repite("-", 46);
                                pcLINE = " " + pcLINE + " ";
                                escposPrinter.printNormal(pcLINE+"\n");
                                wTITLP = pcWTITU;
                                escposPrinter.printNormal(wTITLP+"\n");
                                pcLINE = "";
                                pcLINE = MdShared.Repite("-", 46);
                                pcLINE = " " + pcLINE + " ";
                                escposPrinter.printNormal(pcLINE+"\n");
                                if (piRetardoBTli!=0) { Retardo(piRetardoBTli) ; }

                                piEstado = 0;
                            }
                            pcFil = "";
                            String pcFil1 = "";
                            // Lot rows blank the code column and put "LOTE:" with the non-empty
                            // dates in the description width; other rows print the code and, when
                            // enabled, the description.
                            if (myRS.getString(2).trim().equals("TZ"))
                                    {
                                pcFil = "" ;
                                if (piWLIN[0]!=0) {  pcFil =  pcFil + MdShared.Repite(" ",piWLIN[0]); }
                                if (piWLIN[1]!=0) {  pcFil =  pcFil + " "; }
                                pcFil1 = "";
                                pcFil1 = pcFil1 + "LOTE:" + myRS.getString(3).trim();
                                if (!myRS.getString(4).trim().equals(""))  pcFil1 = pcFil1 + " " + "Cad:" + myRS.getString(4).trim();
                                if (!myRS.getString(5).trim().equals(""))  pcFil1 = pcFil1 + " " + "Con:" + myRS.getString(5).trim();
                                if (!myRS.getString(10).trim().equals("")) pcFil1 = pcFil1 + " " + "Env:" + myRS.getString(10).trim();
                                if (!myRS.getString(11).trim().equals("")) pcFil1 = pcFil1 + " " + "Fab:" + myRS.getString(11).trim();
                                if (pcFil1.length()>piWLIN[2]) { pcFil1 = pcFil1.substring(0,piWLIN[2]) ;} else { pcFil1 = MdShared.RPAD(pcFil1,piWLIN[2]) ; }
                                if (piWLIN[3]!=0) {  pcFil1 =  pcFil1 + " "; }
                            }  else  {
                                    pcFil = "";
                                    if (piWLIN[0]!=0) {
                                        pcFil = myRS.getString(4).trim();
                                        if (pcFil.length() > piWLIN[0]) { pcFil = pcFil.substring(0,piWLIN[0]); } else { pcFil = MdShared.RPAD(pcFil,piWLIN[0]) ; }
                                    }
                                    if (piWLIN[1]!=0) { pcFil = pcFil + " "; }
                                    if (pcIDes.trim().equals("1")) {
                                        pcFil1 = myRS.getString(5).trim();
                                        if (pcFil1.length()>piWLIN[2]) { pcFil1 = pcFil1.substring(0,piWLIN[2]); } else { pcFil1 = MdShared.RPAD(pcFil1,piWLIN[2]); }
                                        if (piWLIN[3]!=0) { pcFil1 =  pcFil1 + " "; }
                                    } else {
                                        pcFil1 = "";
                                    }
                            }
                            String fcFil2 = "" ;
                            if (pcIExi.trim().equals("1")) {
                                fcFil2 = myRS.getString(6).trim();
                                if (fcFil2.length()>piWLIN[4]) { fcFil2 = fcFil2.substring(0,piWLIN[4]); } else { fcFil2 = MdShared.LPAD(fcFil2,piWLIN[4]); }
                                if (piWLIN[5]!=0) { fcFil2 = fcFil2 + " "; }
                            } else { fcFil2 = ""; }
                            fcFil2 = fcFil2 + "";
                            String pcFil3 = "" ;
                            if (pcIAgr.trim().equals("1")) {
                                pcFil3 = myRS.getString(8).trim();
                                if (pcFil3.length()>piWLIN[6]) { pcFil3 = pcFil3.substring(0,piWLIN[6]); } else { pcFil3 = MdShared.LPAD(pcFil3,piWLIN[6]); }
                                if (piWLIN[7]!=0) { pcFil3 = pcFil3 + " "; }
                            } else { pcFil3 = ""; }
                            pcFil3 = pcFil3 + "";
                            String fcFil4 = "" ;
                            if (pcIRes.trim().equals("1")) {
                                fcFil4 = myRS.getString(9).trim();
                                if (fcFil4.length()>piWLIN[8]) { fcFil4 = fcFil4.substring(0,piWLIN[8]); } else { fcFil4 = MdShared.LPAD(fcFil4,piWLIN[8]); }
                                if (piWLIN[9]!=0) { fcFil4 = fcFil4 + " "; }
                            } else  { fcFil4 = ""; }
                            fcFil4 = fcFil4 + "";
                            String fcFil5 = "" ;
                            if (pcITar.trim().equals("1")) {
                                fcFil5 = myRS.getString(10).trim();
                                if (fcFil5.length()>piWLIN[10]) { fcFil5 = fcFil5.substring(0,piWLIN[10]) ; } else { fcFil5 =  MdShared.LPAD(fcFil5,piWLIN[10]); }
                                if (piWLIN[11]!=0) { fcFil5 =  fcFil5 + " "; }
                            } else { fcFil5 = ""; }
                            fcFil5 = fcFil5 + "";
                            String fcFil6 = "" ;
                            if (pcIImp.trim().equals("1")) {
                                fcFil6 = myRS.getString(11).trim();
                                if (fcFil6.length()>piWLIN[12]) { fcFil6 = fcFil6.substring(0,piWLIN[12]); } else { fcFil6 =  MdShared.LPAD(fcFil6,piWLIN[12]); }
                                if (piWLIN[13]!=0) { fcFil6 =  fcFil6 + " "; }
                            } else { fcFil6 = ""; }
                            fcFil6 = fcFil6 + "";
                            String fcFil7 = "" ;
                            if (pcIUnd.trim().equals("1")) {
                                fcFil7 = myRS.getString(7).trim();
                                if (fcFil7.length()>piWLIN[14]) { fcFil7 =  fcFil7.substring(0,piWLIN[14]) ;} else { fcFil7 =  MdShared.LPAD(fcFil7,piWLIN[14]); }
                                if (piWLIN[15]!=0) { fcFil7 =  fcFil7 + " ";}
                            } else  { fcFil7 = "";}
                            fcFil7 =  fcFil7  + "";
                            // pcReconexion is prefixed only to the first line after a recovery;
                            // the joined line is then forced to 48 characters.
                            pcFil = pcReconexion + pcFil + pcFil1 + fcFil2 + pcFil3 + fcFil4 + fcFil5 + fcFil6 + fcFil7 ;
                            if (pcFil.length()>48) { pcFil = pcFil.substring(0,48) ; } else {pcFil = MdShared.RPAD(pcFil,48);}
                            boolean plIgual = false;
                            try {
                                escposPrinter.printNormal(pcFil+"\n");
                                iLast = myRS.getInt(1);
                                pcReconexion = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a situarse tres lineas antes de la ultima impresa
                                mmSocket.connect();
                                // Same recovery as ImprimiendoBT3_1: reopen the cursor, scan to
                                // the row three below the last one printed, and resume from there
                                // with a "Reconnect" prefix.
                                myRS.close();
                                pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                        "FROM TmpImp " +
                                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                                        "ORDER BY fcImpTip, fiImpLin";
                                myRS = dbT.rawQuery(pcSQL, null);
                                if (myRS.moveToFirst()) {
                                    do {
                                        if (myRS.getInt(1) == iLast - 3) {
                                            plIgual = true;
                                        }
                                    } while (myRS.moveToNext() && (!plIgual));
                                }
                                pcReconexion = "Reconnect";
                            }
                            if (!plIgual) {
                                pfTotal = pfTotal + myRS.getFloat(12);
                                if (piRetardoBTli!=0) { Retardo(piRetardoBTli) ;}
                            }
                            pcFil = "";
                        } while ( myRS.moveToNext());


                    } // IF DEL CURSOR
                    myRS.close();
                    // TOTAL RECARGA
                    if (pfTotal!=0) {
                        pcFil = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(pfTotal,piUSUImp,2),47) ;
                        pcFil = pcFil + " ";
                        escposPrinter.printNormal(pcFil+"\n");
                        pcFil = "";

                    }
                    Retardo(piRetardoBT);
                    // TOCAMOS EL AVANCE DE LINEA
                    pcFil = MdShared.Repite(" ",48);
                    // Four 48-space strings without a newline, then four line feeds and the cut.
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    plImprimiendo = true;
                } // IF de ERROR Null
            } catch (NullPointerException e1) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e1) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            String pcErrorTitu = "";
            Retardo(piRetardoBT);
            progress.dismiss();
            String pcErrorMens = pcERROR_MENS;
            // Only codes 3 to 9 get a step label; other codes leave it empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcErrorTitu = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcErrorTitu = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcErrorTitu = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcErrorTitu = "(Cerrando dispositivo)";
                    break;
            }
            if (!pcErrorMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcErrorTitu, pcErrorMens);
            } else {
                pcAccion = "Salir";
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }  // LLAVE CIERRE DE LA CLASE ASINCRONICA DE IMPRESION

    /**
     * Type-2 printing over the raw RFCOMM stream in 48 columns. No line terminator is written:
     * every header and body line is cut or padded to exactly 48 characters, so records sit in
     * fixed 48-character slots. After the total and four 48-space blank records it sets plEmpieza;
     * the listener thread started by ImpresionBT then flushes the stream and closes the progress
     * dialog.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD        myBBTAdapter;                // clase de BBDD
        private SQLiteDatabase  dbT;                         // BBDD

        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float   lfAcu;
            String  sql;
            int     li;
            int     lVez;
            int     lPos2;
            int     lLin ;
            int     CLEN;
            String CADMAND;
            String lsGes;
            String lsCad1;
            String lsCad2;
            String lsCad4;
            String lsCad5;
            String lsCad6;
            String lsCad7;
            String lsCad8;
            String lsCad9;

            lPos2 = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                // Nothing is printed when an earlier step left a message; the task then only
                // reports it.
                if (pcERROR_MENS.trim().equals("")) // No hubo errores
                {
                    Retardo(piRetardoBT);
                    CargaCABEBT2 (); // Carga cabeceras impresión
                    // Vamos acumulando todo el contenido del listado
                    sql = "SELECT fcImpTip, fiImpLin, "+
                            "fcImpCond, fcImpTx, "+
                            "fcImpT1, fcImpT2, "+
                            "fcImpT4, fcImpT5, "+
                            "fcImpT6, fcImpT7, "+
                            "fcImpT8, fcImpT9, "+
                            "fdImpo "+
                            "FROM TmpImp "+
                            "WHERE ";
                    sql+="TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";

                    sql+="ORDER BY fcImpTip, fiImpLin";
                    Cursor cursor = dbT.rawQuery(sql, null);

                    lfAcu=0;
                    if (cursor.moveToFirst())
                    {
                        lVez   = 1;
                        // From here on, sql is reused as the prefix for the next line: empty
                        // normally, "Reconnect" right after a recovery.
                        sql="";
                        do
                        {
                            if(lVez==1)
                            {
                                // Cabecera
                                lsGes=pcWTITU;
                                lsCad1    = "LISTADO RECARGA("+String.format(Locale.getDefault(), "%03d", piRecarga)+")";
                                lsCad2    = lsCad1 + MdShared.Repite(" ",3)+
                                        "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
                                lsCad4    = lsCad2 + MdShared.Repite(" ",2)+
                                        "Emisor("+pcShEmisor+") ";
                                CLEN      = 48;
                                CADMAND   = MdShared.LPAD(lsCad4,CLEN);

                                // Each header record is 48 wide: the title block left-padded to
                                // 48, the date left-padded to 47 plus a space, and rules of 46
                                // dashes with a space on each side.
                                mmOutputStream.write(CADMAND.getBytes());

                                lsCad6="Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
                                CLEN      = 47;
                                CADMAND   = MdShared.LPAD(lsCad6,CLEN)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                CADMAND   = " "+MdShared.Repite("-",46)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                mmOutputStream.write(lsGes.getBytes());

                                CADMAND   = " "+MdShared.Repite("-",46)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                if(piRetardoBTli!=0)
                                    Retardo(piRetardoBTli);

                                lVez      = 0;
                            }
                            // The condition column holds "TZ" for a lot row written by the body
                            // loaders.
                            lsGes=cursor.getString(2).trim(); // Condición (TZ->lotes)
                            if(lsGes.equals("TZ"))
                            {
                                if (piWLIN[0]!=0)
                                {
                                    lsCad1 = MdShared.Repite(" ",piWLIN[0]);
                                }
                                else
                                {
                                    lsCad1 = "";
                                }
                                if (piWLIN[1]!=0)
                                {
                                    lsCad1 = lsCad1 + " ";
                                }
                                lsCad2="LOTE:"+cursor.getString(3).trim();
                                if(!cursor.getString(4).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Cad:"+cursor.getString(4).trim();
                                }
                                if(!cursor.getString(5).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Con:"+cursor.getString(5).trim();
                                }
                                if(!cursor.getString(10).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Env:"+cursor.getString(10).trim();
                                }
                                if(!cursor.getString(11).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Fab:"+cursor.getString(11).trim();
                                }
                                if (lsCad2.length() > piWLIN[2])
                                {
                                    lsCad2 = lsCad2.substring(0, piWLIN[2]);
                                }
                                else
                                {
                                    lsCad2 = MdShared.RPAD(lsCad2,piWLIN[2]);
                                }
                                if (piWLIN[3]!=0)
                                {
                                    lsCad2 = lsCad2 + " ";
                                }
                            }
                            else
                            {
                                if (piWLIN[0]!=0)
                                {
                                    lsCad1 = cursor.getString(4).trim();
                                    if (lsCad1.length() > piWLIN[0])
                                    {
                                        lsCad1 = lsCad1.substring(0, piWLIN[0]);
                                    }
                                    else
                                    {
                                        lsCad1 = MdShared.RPAD(lsCad1,piWLIN[0]);
                                    }
                                }
                                else
                                {
                                    lsCad1 = "";
                                }
                                if (piWLIN[1]!=0)
                                {
                                    lsCad1 = lsCad1 + " ";
                                }
                                if (pcIDes.trim().equals("1"))
                                {
                                    lsCad2 = cursor.getString(5).trim();
                                    if (lsCad2.length() > piWLIN[2])
                                    {
                                        lsCad2 = lsCad2.substring(0, piWLIN[2]);
                                    }
                                    else
                                    {
                                        lsCad2 = MdShared.RPAD(lsCad2,piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0)
                                    {
                                        lsCad2 = lsCad2 + " ";
                                    }
                                }
                                else
                                {
                                    lsCad2 = "";
                                }
                            }
                            if (pcIExi.trim().equals("1"))
                            {
                                lsCad4 = cursor.getString(6).trim();
                                if (lsCad4.length() > piWLIN[4])
                                {
                                    lsCad4 = lsCad4.substring(0, piWLIN[4]);
                                }
                                else
                                {
                                    lsCad4 = MdShared.LPAD(lsCad4,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0)
                                {
                                    lsCad4 = lsCad4 + " ";
                                }
                            }
                            else
                            {
                                lsCad4 = "";
                            }
                            if (pcIAgr.trim().equals("1"))
                            {
                                lsCad5 = cursor.getString(8).trim();
                                if (lsCad5.length() > piWLIN[6])
                                {
                                    lsCad5 = lsCad5.substring(0, piWLIN[6]);
                                }
                                else
                                {
                                    lsCad5 = MdShared.LPAD(lsCad5,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0)
                                {
                                    lsCad5 = lsCad5 + " ";
                                }
                            }
                            else
                            {
                                lsCad5 = "";
                            }
                            if (pcIRes.trim().equals("1"))
                            {
                                lsCad6 = cursor.getString(9).trim();
                                if (lsCad6.length() > piWLIN[8])
                                {
                                    lsCad6 = lsCad6.substring(0, piWLIN[8]);
                                }
                                else
                                {
                                    lsCad6 = MdShared.LPAD(lsCad6,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0)
                                {
                                    lsCad6 = lsCad6 + " ";
                                }
                            }
                            else
                            {
                                lsCad6 = "";
                            }
                            if (pcITar.trim().equals("1"))
                            {
                                lsCad7 = cursor.getString(10).trim();
                                if (lsCad7.length() > piWLIN[10])
                                {
                                    lsCad7 = lsCad7.substring(0, piWLIN[10]);
                                }
                                else
                                {
                                    lsCad7 = MdShared.LPAD(lsCad7,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0)
                                {
                                    lsCad7 = lsCad7 + " ";
                                }
                            }
                            else
                            {
                                lsCad7 = "";
                            }
                            if (pcIImp.trim().equals("1"))
                            {
                                lsCad8 = cursor.getString(11).trim();
                                if (lsCad8.length() > piWLIN[12])
                                {
                                    lsCad8 = lsCad8.substring(0, piWLIN[12]);
                                }
                                else
                                {
                                    lsCad8 = MdShared.LPAD(lsCad8,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0)
                                {
                                    lsCad8 = lsCad8 + " ";
                                }
                            }
                            else
                            {
                                lsCad8 = "";
                            }
                            if (pcIUnd.trim().equals("1"))
                            {
                                lsCad9 = cursor.getString(7).trim();
                                if (lsCad9.length() > piWLIN[14])
                                {
                                    lsCad9 = lsCad9.substring(0, piWLIN[14]);
                                }
                                else
                                {
                                    lsCad9 = MdShared.LPAD(lsCad9,piWLIN[14]);
                                }
                                if (piWLIN[15]!=0)
                                {
                                    lsCad9 = lsCad9 + " ";
                                }
                            }
                            else
                            {
                                lsCad9 = "";
                            }

                            CADMAND= sql+lsCad1+lsCad2+lsCad4+lsCad5+lsCad6+lsCad7+lsCad8+lsCad9;

                            // Rellena si es necesario hasta 48
                            if(CADMAND.length() > 48)
                                CADMAND = CADMAND.substring(0,48);
                            else
                                CADMAND = MdShared.RPAD(CADMAND,48);
                            // lLin becomes 1 when a recovery finds the row three below the last
                            // one written, which skips this row's amount and delay.
                            lLin    = 0;
                            try
                            {
                                mmOutputStream.write(CADMAND.getBytes());

                                // Último renglón grabado
                                lPos2 = cursor.getInt(1);
                                sql="";
                                lLin = 0;
                            }
                            catch (Exception e)
                            {
                                // After a failed write, the socket is connected again, the cursor
                                // is reopened and scanned to the row numbered lPos2 - 3, and the
                                // loop continues after it.
                                mmSocket.connect();
                                cursor.close();
                                // Ahora reposiciono el cursor al último renglón grabado e intentamos seguir

                                sql = "SELECT fcImpTip, fiImpLin, "+
                                        "fcImpCond, fcImpTx, "+
                                        "fcImpT1, fcImpT2, "+
                                        "fcImpT4, fcImpT5, "+
                                        "fcImpT6, fcImpT7, "+
                                        "fcImpT8, fcImpT9, "+
                                        "fdImpo "+
                                        "FROM TmpImp "+
                                        "WHERE ";
                                sql+="TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";

                                sql +="ORDER BY fcImpTip, fiImpLin";
                                cursor = dbT.rawQuery(sql, null);

                                if (cursor.moveToFirst())
                                {
                                    lLin = 0;
                                    do
                                    {
                                        li=cursor.getInt(1);
                                        if(li == lPos2-3)
                                            lLin = 1;
                                    } while (cursor.moveToNext() && lLin == 0);
                                    sql = "Reconnect";
                                }
                                else
                                {
                                    sql = "Reconnect";
                                    lLin = 0;
                                }
                            }
                            if (lLin == 0)
                            {
                                // Sumo lo acumulado
                                lfAcu += cursor.getFloat(12);
                                // Si tiene retardo , aplico el retardo
                                if(piRetardoBTli!=0)
                                    Retardo(piRetardoBTli);
                            }
                            // The loop ends when the cursor has no next row; this do/while(true)
                            // with a break walks the rows like the other tasks' while
                            // (moveToNext()).
                            if (!cursor.moveToNext())
                            {
                                break;
                            }
                        } while (true);
                    }
                    cursor.close();

                    if (lfAcu!=0)
                    {
                        // Imprimo total importe
                        lsCad4 = " TOTAL RECARGA "+ fFormataImp(lfAcu, piUSUImp, 2);
                        // The total is right-aligned in 47 characters plus a space, with piUSUImp
                        // integer places.
                        lsCad1 = MdShared.LPAD(lsCad4,47);
                        CADMAND   = lsCad1+" ";
                        mmOutputStream.write(CADMAND.getBytes());
                    }
                    Retardo(piRetardoBT);
                    // linea blanco
                    CADMAND = MdShared.Repite(" ",48);
                    mmOutputStream.write(CADMAND.getBytes());
                    // 3 lineas final formulario
                    mmOutputStream.write(CADMAND.getBytes());
                    mmOutputStream.write(CADMAND.getBytes());
                    mmOutputStream.write(CADMAND.getBytes());

                    // plEmpieza hands over to the listener thread, which dismisses the progress
                    // dialog; this task's onPostExecute does not dismiss it.
                    plEmpieza   = true;
                    plImprimiendo = true;
                }
            }
            catch (NullPointerException e)
            {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+ e.getMessage();
            }
            catch (Exception e)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+ e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            String lsMens;
            String lsFase;

            Retardo(piRetardoBT);
            lsMens = pcERROR_MENS;
            // Fase en la que se produjo el error
            switch (piERROR_CODE)
            {
                case 3:
                case 4:
                    lsFase = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lsFase = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lsFase = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lsFase = "(Cerrando dispositivo)";
                    break;
                default:
                    lsFase = "";
                    break;
            }
            if (!lsMens.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lsFase, lsMens);
            }
            else
            {
                pcAccion = "Salir";
                DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "",
                        true, true, true);
            }
        }
    }

	/**
	 * K419 variant of the type-1 print: 60-column lines over the raw stream, each ending with
	 * "\n", using the widths that CargaCABEBT2 sets. It prints a header once and one line per
	 * TmpImp row with the same reconnect-and-rewind recovery, then the total and three blank
	 * lines. Finally plEmpieza lets the listener thread stop.
	 */
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

		// Crea instancia de la base de datos
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {

			progress.setTitle("Imprimiendo relaci\u00f3n de carga....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// lcRes lives outside the loop and is cleared at the end of each pass, so a row does
			// not reuse the previous row's remainder.
			String lcRes="";
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				//Verifica errores de procedimientos anteriores
				if (!pcERROR_MENS.trim().equals("")){
					return null;
				}

				// Obligatorio si se imprime a través de BlueTooth
				Retardo(piRetardoBT);
				// Carga Logotipo. Primero Cabecera
				CargaCABEBT2();

 				Cursor c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
 				float ldTot;
 				if (c.moveToFirst()) {
 					// Prefijo de la línea tras una reconexión
 					String lcPre="";
 					boolean vacio=true;
 					int ilUltLin=0;
 					ldTot=0;
 					// The loop runs through every row once the cursor has one, breaking when
 					// moveToNext fails. vacio is true only on the first pass, where it triggers
 					// the header.
 					while (true) {
 						if (vacio) {
 							// Cabecera
							String linea = "LISTADO RECARGA("+String.format(Locale.getDefault(),"%03d",piRecarga)+")";
							linea += MdShared.Repite(" ", 3);
							linea +="Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
							linea +=MdShared.Repite(" ", 2);
							linea +="Emisor("+pcShEmisor+") ";
							mmOutputStream.write((MdShared.LPAD(linea,60) +"\n").getBytes());

							linea="Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
							linea=MdShared.LPAD(linea,59) + " ";
							mmOutputStream.write((linea+"\n").getBytes());

							linea = MdShared.Repite("-", 60);
							mmOutputStream.write((linea+"\n").getBytes());
// Carga Títulos
							linea=pcWTITU;
							mmOutputStream.write((linea+"\n").getBytes());

							linea= MdShared.Repite("-", 60);
							mmOutputStream.write((linea+"\n").getBytes());

							if (piRetardoBTli!=0) Retardo(piRetardoBTli);
 							vacio=false;
 						}
 						String lcCol1;
 						String lcCol2;
 						if (c.getString(2).trim().equals("TZ")){
 							// Blanco columna 1
 							if (piWLIN[0]!=0){
 								lcCol1=MdShared.Repite(" ",piWLIN[0]);
 							}else{
 								lcCol1="";
 							}
 							// blanco columna 2
 							if (piWLIN[1]!=0) lcCol1=lcCol1+" ";
 							// Lote
 							String lcBlo="LOTE:"+c.getString(3).trim();
 							if (!c.getString(4).trim().equals("")) lcBlo=lcBlo+" Cad:"+c.getString(4).trim();
 							if (!c.getString(5).trim().equals("")) lcBlo=lcBlo+" Con:"+c.getString(5).trim();
 							if (!c.getString(10).trim().equals("")) lcBlo=lcBlo+" Env:"+c.getString(10).trim();
 							if (!c.getString(11).trim().equals("")) lcBlo=lcBlo+" Fab:"+c.getString(11).trim();
 							if (lcBlo.length()>piWLIN[2]){
 								lcCol2=lcBlo.substring(0, piWLIN[2]);
 							}else{
 								lcCol2=MdShared.RPAD(lcBlo, piWLIN[2]);
 							}
 							if (piWLIN[3]!=0) lcCol2=lcCol2+" ";
 						}else{
 							// Código columna 1
 							if (piWLIN[0]!=0){
 								String clFue = c.getString(4).trim();
 								if (clFue.length()>piWLIN[0]){
 									lcCol1 = clFue.substring(0,piWLIN[0]);
 								}else{
 									lcCol1 = MdShared.RPAD(clFue,piWLIN[0]);
 								}
 							}else{
 								lcCol1="";
 							}
 							if (piWLIN[1]!=0) lcCol1=lcCol1+" ";
 							// Si hay que imprimir descripción
 							if (pcIDes.trim().equals("1")){
 								String clFue = c.getString(5).trim();
 								if (clFue.length()>piWLIN[2]){
 									lcCol2 = clFue.substring(0,piWLIN[2]);
 								}else{
 									lcCol2 = MdShared.RPAD(clFue,piWLIN[2]);
 								}
 								// si Col 1 blanco mete espaciado
 								if (piWLIN[3]!=0) lcCol2 = lcCol2+" ";
 							}else{
 								lcCol2="";
 							}
 						}
 						String lcExi;
 						if (pcIExi.trim().equals("1")){
 							String clFue = c.getString(6).trim();
 							if (clFue.length()>piWLIN[4]){
 								lcExi = clFue.substring(0,piWLIN[4]);
 							}else{
 								lcExi = MdShared.LPAD(clFue,piWLIN[4]);
 							}
 							// si Col 2 blanco mete espaciado
 							if (piWLIN[5]!=0) lcExi = lcExi + " ";
 						}else{
 							lcExi="";
 						}
 						String lcAgr;
 						if (pcIAgr.trim().equals("1")){
 							String clFue = c.getString(8).trim();
 							if (clFue.length()>piWLIN[6]){
 								lcAgr = clFue.substring(0,piWLIN[6]);
 							}else{
 								lcAgr = MdShared.LPAD(clFue,piWLIN[6]);
 							}
 							if (piWLIN[7]!=0) lcAgr = lcAgr + " ";
 						}else{
 							lcAgr="";
 						}
 						if (pcIRes.trim().equals("1")){
 							String clFue = c.getString(9).trim();
 							if (clFue.length()>piWLIN[8]){
 								lcRes = clFue.substring(0,piWLIN[8]);
 							}else{
 								lcRes = MdShared.LPAD(clFue,piWLIN[8]);
 							}
 							if (piWLIN[9]!=0) lcRes = lcRes + " ";
 						}
 						String lcTar;
 						if (pcITar.trim().equals("1")){
 							String clFue = c.getString(10).trim();
 							if (clFue.length()>piWLIN[10]){
 								lcTar = clFue.substring(0,piWLIN[10]);
 							}else{
 								lcTar = MdShared.LPAD(clFue,piWLIN[10]);
 							}
 							if (piWLIN[11]!=0) lcTar = lcTar + " ";
 						}else{
 							lcTar="";
 						}
 						String lcImp;
 						if (pcIImp.trim().equals("1")){
 							String clFue = c.getString(11).trim();
 							if (clFue.length()>piWLIN[12]){
 								lcImp = clFue.substring(0,piWLIN[12]);
 							}else{
 								lcImp = MdShared.LPAD(clFue,piWLIN[12]);
 							}
 							if (piWLIN[13]!=0) lcImp = lcImp + " ";
 						}else{
 							lcImp="";
 						}
 						String lcUnd;
 						if (pcIUnd.trim().equals("1")){
 							String clFue = c.getString(7).trim();
 							if (clFue.length()>piWLIN[14]){
 								lcUnd = clFue.substring(0,piWLIN[14]);
 							}else{
 								lcUnd = MdShared.LPAD(clFue,piWLIN[14]);
 							}
 							if (piWLIN[15]!=0) lcUnd = lcUnd + " ";
 						}else{
 							lcUnd="";
 						}
 						String lcLin = lcPre + lcCol1 + lcCol2 + lcExi + lcAgr + lcRes + lcTar + lcImp + lcUnd;
 						// Recorta la Linea a ancho papel
 						String MClin = lcLin.length()>60 ? lcLin.substring(0,60) : MdShared.RPAD(lcLin,60);
 						boolean llSalta;
 						// Para sacar la linea
 						try{
 							mmOutputStream.write((MClin+"\n").getBytes());
 							ilUltLin=c.getInt(1);
 							lcPre="";
 							llSalta=false;
 						}catch (Exception e){
 							// Reconecta y vuelve a situarse tres líneas antes de la última impresa
 							mmSocket.connect();
 							// Recovery: reconnect, reopen the cursor and scan to the row three
 							// below the last one written. lcPre marks the next line with
 							// "Reconnect" whether or not that row was found.
 							c.close();
 							c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
 							if (c.moveToFirst()){
 								llSalta=false;
 								do {
 									if (c.getInt(1)==ilUltLin-3) llSalta=true;
 								} while (c.moveToNext() && !llSalta);
 								lcPre="Reconnect";
 							}else{
 								lcPre="Reconnect";
 								llSalta=false;
 							}
 						}
 						if (!llSalta){
 							ldTot += c.getFloat(12);
 							if (piRetardoBTli!=0) Retardo(piRetardoBTli);
 						}
 						if (!c.moveToNext()) {
 							break;
 						}
 						lcRes="";
 					}
 				}else{
 					ldTot=0;
 				}
          	c.close();
          	// The total is right-aligned in 59 characters plus a space, uses piUSUImp integer
          	// places, and is skipped when the sum is zero.
          	if (ldTot!=0){
          		String lcLin = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(ldTot, piUSUImp, 2),59)+" ";
          		mmOutputStream.write((lcLin+"\n").getBytes());
          	}
          	Retardo(piRetardoBT);
  			//Imprime 3 blancos
  			String lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
         	lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
         	lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
            // plEmpieza lets the listener thread end once input runs dry; plImprimiendo makes exit
            // ask for confirmation.
            plEmpieza = true;
        	plImprimiendo =true;

			} catch (NullPointerException e) {
         		piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Integer result) {

		 	String lcAux="";
	   		Retardo(piRetardoBT);
			// Unlike the other raw-stream tasks, this one dismisses the progress dialog itself;
			// the listener's later dismiss has no further effect.
			progress.dismiss();
	   		String lcMens=pcERROR_MENS;
			switch (piERROR_CODE) {
	        case 3:
	        case 4:
	            lcAux = "(Buscando dispositivo)";
	            break;
	        case 5:
	        case 6:
	            lcAux = "(Abriendo dispositivo)";
	            break;
	        case 7:
	        case 8:
	            lcAux = "(Imprimiendo en dispositivo)";
	            break;
	        case 9:
	            lcAux = "(Cerrando dispositivo)";
	            break;
	    }
	    if (!lcMens.trim().equals("")){
	    	AvisoSale("ERROR IMPRESION", lcAux, lcMens);
	    }else{
	    	pcAccion="Salir";
			DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
	    }

		}

	}

    /**
     * Default type-1 print over the raw stream in 60-character records with no line terminator,
     * footer "T" rows included. Whenever the counted lines exceed the page capacity it prints a
     * "Suma y Sigue" subtotal, feeds paper and repeats the page header. It sums parcels for the
     * Logistica grouping. It ends with totals (except for the "CES" licence, whose totals come
     * from the "ces" rows) and a feed to the end of the page.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        @Override
        protected Integer doInBackground(String... strings) {

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            Cursor dbC;
            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT();
                    String lcComm="";
                    String lcTexto="";
                    int liCont=0;
                    int liSalta=0;
                    float liImpLi =0;
                    int liBultos=0;
                    // Unlike the other Bluetooth print queries, this one includes footer type "T";
                    // ordering by type puts those rows after all "L" rows.
                    dbC =  dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                            "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'" +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if(dbC.moveToFirst()){
                        int liLiActu=0;
                        // numero de la ultima linea enviada, para retomar tras reconectar
                        int liUltLin = 0;
                        boolean plCabeza=true;
                        do{
                            if (plCabeza){
                                // liLiActu is the page number printed as PAG; liCont counts the
                                // lines on the current page, header lines included.
                                liLiActu++;
                                // Licences "CDM", "ETT", "CGM" and "BRR" start each page with two
                                // blank 60-space records; "DSG" prints its non-blank TextosImp
                                // header lines instead.
                                if (pcShLicencia.trim().equals("CDM")||
                                        pcShLicencia.trim().equals("ETT") ||
                                        pcShLicencia.trim().equals("CGM") ||
                                        pcShLicencia.trim().equals("BRR")){
                                    lcTexto=MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto=MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    liCont += 2;
                                }
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (! pcTXTCAB1.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB1,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB2.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB2,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB3.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB3,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB4.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB4,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB5.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB5,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                }

                                // Title record: listing, agent and sender separated by nine
                                // spaces, left-padded to 60. The date record leaves out the time
                                // for the "COR" licence and adds the page number.
                                lcTexto="LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d", piRecarga) + ")";
                                lcTexto = lcTexto + MdShared.Repite(" ", 9 );
                                lcTexto = lcTexto + "Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")";
                                lcTexto = lcTexto + MdShared.Repite(" ", 9 );
                                lcTexto = lcTexto + "Emisor(" + pcShEmisor + ")";
                                lcTexto= MdShared.LPAD(lcTexto, 60);
                                mmOutputStream.write(lcTexto.getBytes());
                                liCont++;
                                lcTexto = "Fecha :" + pcFechaRecarga.trim() + "  ";
                                if (!pcShLicencia.trim().equals("COR"))
                                    lcTexto=lcTexto + pcHoraRecarga.trim();
                                lcTexto = lcTexto + "  PAG :" + String.format(Locale.getDefault(),"%3d", liLiActu);
                                lcTexto=MdShared.LPAD(lcTexto, 60);
                                // The date and title records are each written between pSUBRASI and
                                // pSUBRANO.
                                pSUBRASI();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSUBRANO();
                                liCont++;
                                lcTexto = pcWTITU;
                                if (lcTexto.length() > 60)
                                    lcTexto = lcTexto.substring(0, 60);
                                else
                                    lcTexto = MdShared.RPAD(lcTexto, 60);
                                pSUBRASI();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSUBRANO();
                                liCont++;
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                                plCabeza = false;
                            }
                            String lcDescri;
                            // Lot rows blank the code column and put the non-empty dates in the
                            // description column; the lot code itself comes last on the line, from
                            // fcImpTx. "ces" rows are written here between pDOBLESI and pDOBLENO,
                            // 30 characters wide, row 2 right-aligned and the others left-aligned,
                            // and get no further columns.
                            if (dbC.getString(2).trim().equals("TZ") ) {
                                lcTexto="";
                                if (piWLIN[0] != 0)
                                    lcTexto = MdShared.Repite(" ",piWLIN[0]);
                                if (piWLIN[1] != 0)
                                    lcTexto = lcTexto + " ";

                                String lcLiTz = "";
                                if (!dbC.getString(4).trim().equals(""))
                                    lcLiTz = lcLiTz + " Cad:" + dbC.getString(4).trim();
                                if (!dbC.getString(5).trim().equals(""))
                                    lcLiTz = lcLiTz + " Con:" + dbC.getString(5).trim();
                                if (!dbC.getString(10).trim().equals(""))
                                    lcLiTz = lcLiTz + " Env:" + dbC.getString(10).trim();
                                if (!dbC.getString(11).trim().equals(""))
                                    lcLiTz = lcLiTz + " Fab:" + dbC.getString(11).trim();
                                if (lcLiTz.length() > piWLIN[2])
                                    lcDescri = lcLiTz.substring(0, piWLIN[2]);
                                else
                                    lcDescri = MdShared.RPAD(lcLiTz, piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    lcDescri = lcDescri + " ";
                            }else
                                if (dbC.getString(2).trim().equals("ces")) {
                                    if (dbC.getInt(1) != 2) {
                                        pDOBLESI();
                                        lcTexto = MdShared.RPAD(dbC.getString(3), 30);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        pDOBLESI();
                                        lcTexto = MdShared.LPAD(dbC.getString(3), 30);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    }
                                    lcDescri="";
                                }
                                else {
                                    lcTexto = "";
                                    if (piWLIN[0] != 0) {
                                        String cTexto = dbC.getString(4).trim();
                                        if (cTexto.length() > piWLIN[0])
                                            lcTexto = lcTexto + cTexto.substring(0, piWLIN[0]);
                                        else
                                            lcTexto = lcTexto + MdShared.RPAD(cTexto, piWLIN[0]);
                                    }
                                    if (piWLIN[1] != 0)
                                        lcTexto = lcTexto + " ";

                                    lcDescri = "";
                                    if (pcIDes.trim().equals("1")) {

                                        String cTexto=dbC.getString(5).trim();
                                        if (cTexto.length() > piWLIN[2])
                                            lcDescri = cTexto.substring(0, piWLIN[2]);
                                        else
                                            lcDescri = MdShared.RPAD(cTexto, piWLIN[2]);
                                        if (piWLIN[3] != 0)
                                            lcDescri = lcDescri + " ";
                                    }
                                }

                            if ( ! dbC.getString(2).trim().equals("ces")) {
                                String lcLinea;
                                String lcExi = "";
                                String lcAgr = "";
                                String lcRes = "";
                                String lcTar = "";
                                String lcImp = "";
                                String lcUnd = "";
                                // For "CES" the grouping value goes before existence on the line,
                                // matching the CES title of CargaCABEBT, and fcImpTx is appended
                                // after two spaces.
                                if (pcShLicencia.trim().equals("CES")) {
                                    if (pcIExi.trim().equals("1")) {
                                        String cTexto = dbC.getString(6).trim();

                                        if (cTexto.length() > piWLIN[4])
                                            lcExi = cTexto.substring(0, piWLIN[4]);
                                        else
                                            lcExi = MdShared.LPAD(cTexto, piWLIN[4]);
                                        if (piWLIN[5] != 0)
                                            lcExi = lcExi + " ";
                                    }
                                    if (pcIAgr.trim().equals("1")) {
                                        String cTexto = dbC.getString(8).trim();
                                        if (cTexto.length() > piWLIN[6])
                                            lcAgr = cTexto.substring(0, piWLIN[6]);
                                        else
                                            lcAgr = MdShared.LPAD(cTexto, piWLIN[6]);
                                        if (piWLIN[7] != 0)
                                            lcAgr = lcAgr + " ";
                                        // Parcels: under Logistica, non-lot rows add the integer
                                        // in their grouping column. Text that is not a plain
                                        // integer makes parseInt throw, which ends the print as
                                        // error 8.
                                        if (! lcAgr.trim().equals("") &&
                                                pcAgru.trim().equals("Logistica") &&
                                                ! dbC.getString(2).trim().equals("TZ"))
                                            liBultos = liBultos + Integer.parseInt(lcAgr.trim());
                                    }
                                    if (pcIRes.trim().equals("1")) {

                                        String cTexto = dbC.getString(9).trim();
                                        if (cTexto.length() > piWLIN[8])
                                            lcRes = cTexto.substring(0, piWLIN[8]);
                                        else
                                            lcRes = MdShared.LPAD(cTexto, piWLIN[8]);
                                        if (piWLIN[9] != 0)
                                            lcRes = lcRes + " ";
                                    }

                                    if (pcITar.trim().equals("1")) {

                                        String cTexto = dbC.getString(10).trim();
                                        if (cTexto.length() > piWLIN[10])
                                            lcTar = cTexto.substring(0, piWLIN[10]);
                                        else
                                            lcTar = MdShared.LPAD(cTexto, piWLIN[10]);
                                        if (piWLIN[11] != 0)
                                            lcTar = lcTar + " ";
                                    }

                                    if (pcIImp.trim().equals("1")) {
                                        String cTexto = dbC.getString(11).trim();
                                        if (cTexto.length() > piWLIN[12])
                                            lcImp = cTexto.substring(0, piWLIN[12]);
                                        else
                                            lcImp = MdShared.LPAD(cTexto, piWLIN[12]);
                                        if (piWLIN[13] != 0)
                                            lcImp = lcImp + " ";
                                    }

                                    if (pcIUnd.trim().equals("1")) {
                                        String cTexto=dbC.getString(7).trim();

                                        if (cTexto.length() > piWLIN[14])
                                            lcUnd = cTexto.substring(0, piWLIN[14]);
                                        else
                                            lcUnd = MdShared.LPAD(cTexto,piWLIN[14]);
                                        if (piWLIN[15] != 0)
                                            lcUnd = lcUnd + " ";
                                    }

                                    // en CES los bultos van antes que las existencias
                                    lcLinea = lcComm + lcTexto + lcDescri + lcAgr + lcExi + lcRes + lcTar + lcImp + lcUnd +
                                            (dbC.getString(3).trim().equals("") ? "": "  " + dbC.getString(3).trim());

                                    if (lcLinea.length() > 60)
                                        lcLinea = lcLinea.substring(0, 60);
                                } else {

                                    if (pcIExi.trim().equals("1")) {

                                        String cTexto=dbC.getString(6).trim();

                                        if (cTexto.length() > piWLIN[4])
                                            lcExi = cTexto.substring(0, piWLIN[4]);
                                        else
                                            lcExi = MdShared.LPAD(cTexto, piWLIN[4]);
                                        if (piWLIN[5] != 0)
                                            lcExi = lcExi + " ";
                                    }
                                    if (pcIAgr.trim().equals("1")) {
                                        String cTexto = dbC.getString(8).trim();
                                        if (cTexto.length() > piWLIN[6])
                                            lcAgr = cTexto.substring(0, piWLIN[6]);
                                        else
                                            lcAgr = MdShared.LPAD(cTexto, piWLIN[6]);
                                        if (piWLIN[7] != 0)
                                            lcAgr = lcAgr + " ";

                                        if (! lcAgr.trim().equals("") &&
                                                pcAgru.trim().equals("Logistica") &&
                                                ! dbC.getString(2).trim().equals("TZ"))
                                            liBultos = liBultos + Integer.parseInt(lcAgr.trim());
                                    }

                                    if (pcIRes.trim().equals("1")) {
                                        String cTexto=dbC.getString(9).trim();
                                        if (cTexto.length() > piWLIN[8])
                                            lcRes = cTexto.substring(0, piWLIN[8]);
                                        else
                                            lcRes = MdShared.LPAD(cTexto,piWLIN[8]);
                                        if (piWLIN[9] != 0)
                                            lcRes = lcRes + " ";
                                    }

                                    if (pcITar.trim().equals("1")) {
                                        String cTexto = dbC.getString(10).trim();
                                        if (cTexto.length() > piWLIN[10])
                                            lcTar = cTexto.substring(0, piWLIN[10]);
                                        else
                                            lcTar = MdShared.LPAD(cTexto, piWLIN[10]);
                                        if (piWLIN[11] != 0)
                                            lcTar = lcTar + " ";
                                    }

                                    if (pcIImp.trim().equals("1")) {
                                        String cTexto = dbC.getString(11).trim();
                                        if (cTexto.length() > piWLIN[12])
                                            lcImp = cTexto.substring(0, piWLIN[12]);
                                        else
                                            lcImp = MdShared.LPAD(cTexto, piWLIN[12]);
                                        if (piWLIN[13] != 0)
                                            lcImp = lcImp + " ";
                                    }
                                    if (pcIUnd.trim().equals("1")) {
                                        String cTexto = dbC.getString(7).trim();
                                        if (cTexto.length() > piWLIN[14])
                                            lcUnd = cTexto.substring(0, piWLIN[14]);
                                        else
                                            lcUnd = MdShared.LPAD(cTexto, piWLIN[14]);
                                        if (piWLIN[15] != 0)
                                            lcUnd = lcUnd + " ";
                                    }

                                    lcLinea = lcComm + lcTexto + lcDescri + lcExi + lcAgr + lcRes + lcTar + lcImp + lcUnd +
                                            (dbC.getString(3).trim().equals("") ? "": dbC.getString(3).trim());
                                }
                                // Both branches bring the record to exactly 60 characters; longer
                                // lines are cut.
                                if (lcLinea.length() > 60)
                                    lcLinea = lcLinea.substring(0, 60);
                                else
                                    if (lcDescri.trim().equals("")) {
                                        lcLinea = lcLinea + MdShared.Repite(" ", 60 - lcLinea.length());
                                    }
                                    else{
                                        lcLinea = MdShared.RPAD(lcLinea, 60);
                                    }

                                // On success the row number is kept for recovery and the reconnect
                                // prefix is cleared. On failure the socket reconnects, the cursor
                                // is reopened and scanned to the row three below the last one
                                // written, and liSalta becomes 1 when that row is found, so this
                                // row is not counted.
                                try {
                                    mmOutputStream.write(lcLinea.getBytes());
                                    liUltLin = dbC.getInt(1);
                                    lcComm="";
                                    liSalta=0;
                                }catch (Exception e){
                                    // se reconecta y se busca la linea desde la que continuar
                                    lcComm="Reconnect";
                                    mmSocket.connect();
                                    dbC.close();
                                    dbC =  dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                                                "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                                "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'" +
                                            "ORDER BY fcImpTip, fiImpLin", null);
                                    liSalta=0;
                                    if (dbC.moveToFirst()){
                                        do {
                                            if (dbC.getInt(1) == liUltLin-3)
                                                liSalta=1;
                                        } while (dbC.moveToNext() && liSalta==0);
                                    }
                                }
                            }
                            else
                                liSalta=0;
                            // Only counted rows add to liCont and to the running total liImpLi.
                            // "ces" rows are counted too, with an amount of 0.
                            if (liSalta==0) {
                                liCont++;
                                liImpLi=liImpLi+dbC.getFloat(12);
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                                // A page break comes when the lines on this page exceed piXXPapel
                                // - piXXCorte - 3, or two fewer for "DSG". With 66 lines per page
                                // and a cut of 6, the break comes when liCont reaches 58.
                                if (liCont > (piXXPapel - piXXCorte - 3) - (pcShLicencia.trim().equals("DSG") ? 2 : 0)) {
                                    liLiActu++;
                                    // With a running total, a "Suma y Sigue" subtotal with 5
                                    // integer places is printed and pSALTA feeds piXXCorte + 2 (+
                                    // 4 for DSG). Without one, pSALTA feeds one line more: + 3 (+
                                    // 5 for DSG).
                                    if (liImpLi != 0){
                                        if (!dbC.getString(2).trim().equals("ces")) {
                                            lcTexto = " Suma y Sigue " + fFormataImp(liImpLi, 5, 2);
                                            lcTexto = MdShared.LPAD(lcTexto, 60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }
                                        if (pcShLicencia.trim().equals("DSG"))
                                            pSALTA(piXXCorte  + 4);
                                        else
                                            pSALTA(piXXCorte + 2);
                                    }
                                    else
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 5);
                                    else
                                        pSALTA(piXXCorte + 3);
                                    liCont=0;

                                    if (pcShLicencia.trim().equals("CDM")||
                                            pcShLicencia.trim().equals("ETT") ||
                                            pcShLicencia.trim().equals("CGM") ||
                                            pcShLicencia.trim().equals("BRR")){
                                        lcTexto=MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        lcTexto=MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont += 2;
                                    }
                                    if (pcShLicencia.trim().equals("DSG")) {
                                        if (! pcTXTCAB1.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB1,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB2.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB2,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB3.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB3,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB4.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB4,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB5.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB5,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                    }
                                    // Follow-on page header: the listing title with 20 spaces on
                                    // each side, then the date, time and page number record and
                                    // the title record, both between pSUBRASI and pSUBRANO. Three
                                    // lines are added to liCont.
                                    lcTexto = MdShared.Repite(" ", 20);
                                    lcTexto = lcTexto + "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d", piRecarga) + ")"+
                                            MdShared.Repite(" ", 20);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim() +"  PAG :" + String.format(Locale.getDefault(),"%3d", liLiActu);
                                    lcTexto=MdShared.LPAD(lcTexto, 60);
                                    pSUBRASI();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    pSUBRANO();
                                    lcTexto = pcWTITU;
                                    pSUBRASI();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    pSUBRANO();
                                    liCont++;
                                    liCont++;
                                    liCont++;
                                    if (piRetardoBTli != 0)
                                        Retardo(piRetardoBTli);
                                }
                            }
                        }while (dbC.moveToNext());
                    }
                    dbC.close();
                    // Totals are printed only when the amounts add up to a non-zero value and the
                    // licence is not "CES": TOTAL BULTOS under Logistica, then TOTAL RECARGA with
                    // 5 integer places.
                    if (liImpLi != 0 && ! pcShLicencia.trim().equals("CES")){
                        if (pcAgru.trim().equals("Logistica")) {
                            lcTexto="TOTAL BULTOS   " + liBultos;
                            lcTexto=MdShared.RPAD(lcTexto, 60);
                            mmOutputStream.write(lcTexto.getBytes());

                            liCont++;
                        }
                        lcTexto = " TOTAL RECARGA " + fFormataImp(liImpLi, 5, 2);
                        lcTexto = MdShared.LPAD(lcTexto, 60);
                        mmOutputStream.write(lcTexto.getBytes());

                        liCont++;
                    }
                    Retardo(piRetardoBT);
                    // Feeds what is left of the page, piXXPapel minus the lines counted, then
                    // writes 60 spaces. plEmpieza then lets the listener thread stop and dismiss
                    // the progress dialog.
                    pSALTAFINAL(piXXPapel - liCont);
                    plEmpieza=true;
                    plImprimiendo=true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }catch (Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Like ImprimiendoBT2, it leaves the progress dialog to the listener thread. A failure
            // shows AvisoSale; success asks for confirmation with pcAccion "Salir".
            Retardo(piRetardoBT);
            String lcMens = "";
            lcMens = pcERROR_MENS;
            String pcWMSG = "";
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcWMSG="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcWMSG="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcWMSG="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcWMSG="(Cerrando dispositivo)";
            }
            if (! lcMens.trim().equals("") )
                AvisoSale("ERROR IMPRESION", pcWMSG, lcMens);
            else {
                pcAccion="Salir";
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?"
                        , "", true, true, true);
            }
        }

		// Crea instancia de la base de datos
		private GestorBD myBBTAdapter;

		/**
		 * Shown before doInBackground runs. It is declared after onPostExecute but belongs to the
		 * same task.
		 */
		@Override
		protected void onPreExecute() {

			progress.setTitle("Imprimiendo relaci\u00f3n de carga....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}
    }
}
