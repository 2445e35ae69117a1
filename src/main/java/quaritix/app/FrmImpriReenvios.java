/*
 * Builds a PDF that lists the agent's documents and collections, then hands it to an email app.
 * onCreate opens the database and loads the general settings and the agent, and CargaDatos fills
 * the TmpImp print table from TmpReenvio with header, line and footer rows; TestOcupa then counts
 * those rows. Pressing the send button checks the address, builds the file paths and starts
 * CreandoPDF. CreandoPDF reads the 'L' and 'M' rows of TmpImp on a background thread and lays them
 * out about forty per page. On success, onPostExecute calls SendEmail. The activity fields (line
 * counters, file paths, fonts) are written during setup and later read by the background task.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpReenvios;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Most fields are filled by onCreate and its helpers on the UI thread, then read by CreandoPDF on
 * a worker thread, so the setup must finish before the send button starts the task.
 */
public class FrmImpriReenvios extends Activity {

	//Variables globales
	Context context;
	private Dialog customDialog = null;
	/**
	 * Licence code from the "parametros" preferences; in the code shown, only the value "CML"
	 * changes the output, by adding two blank header rows.
	 */
	private String pcShLicencia;
	private boolean plSD;
	private TextView tvNomfich, tvTitu;
	private EditText etReceptor, etAsunto, etMensaje;
	private ImageButton imgPDF;
	private ProgressDialog progress;
	private Button btnEmail, btnSalir;

	//IMPRESORA
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;
    private GestorGeneral gestorGEN;
    private GestorTmpReenvios gesTmpReenvio;
	private Agente oAgente;
	private General oGeneral;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

	/**
	 * Stream that CreandoPDF opens on pcNomFac and hands to PdfWriter; it is not used anywhere
	 * else here.
	 */
	FileOutputStream ficheroPdf;
	/**
	 * Hour and minute are cut from the "Hora" extra, which must hold at least four characters in
	 * HHmm order.
	 */
	private String pcHora, pchora, pcminutos;
	/**
	 * Year, month and day are cut from the "Fecha" extra, which must hold at least eight
	 * characters in yyyyMMdd order.
	 */
	private String pcFecha, pcaño, pcmes, pcdia;
	private String pcTitulo, pcWTITU="";
    /**
     * Running total of the cobrado column; CargaCUERPO1 resets it to 0 before each pass over
     * TmpReenvio.
     */
    private float pdSuma;
    private int piAge;

    //PDF FORMAT
    private String pcNomFac, pcNomLogo, pcNomFichero;
    /**
     * These fonts are created only inside doInBackground, and the table builders read them, so
     * LINEAPDF, TituLin, TituLin2 and Agente may only run after that assignment.
     */
    private Font arial, arialSmall, arial15, arial20;
  
    /**
     * TestOcupa sets these: piHuecoP is the line room on the first page after header, footer and
     * cut; piHuecoG is the room on later pages after header, cut and three reserved lines.
     */
    private int piHuecoP=0, piHuecoG=0;
    /**
     * Lines planned for each page, as TestOcupa computes them; index 0 is the first page, and
     * there are 50 slots.
     */
    private final int[] piLinporPag = new int[50];

    //PARAMETROS USUARIO
    private int piUSUAgru, piUSUCod, piUSUCan, piUSUDes, piUSUPre, piUSUImp, piUSUTip, piUSULot, piUSUTipAgru, piUSUDto;
    private boolean plUSUSepCod, plUSUSepCan, plUSUSepDes, plUSUSepPre, plUSUSepImp, plUSUSepTip, plUSUDto, plUSUImpPress;
	private boolean plUSUSepDto, plUSUSepLog;

	//PARAMETROS IMPRESORA
	private int piXXLin, piXXCab, piXXPie, piLinYaImp, piXXCorte, piXXLibre,
			piXXPapel;

	//WORK
	private final String[] pcWL = new String[50]; 
	private final int[] piWLIN = new int[50];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_pendcobro);

		progress = new ProgressDialog(this);

		// A missing extra gives null here and a short one makes substring throw, so the caller
		// must always pass both values in the fixed formats.
		pcHora   = this.getIntent().getStringExtra("Hora");
		pcFecha  = this.getIntent().getStringExtra("Fecha");

		pcaño = pcFecha.substring(0,4);
		pcmes = pcFecha.substring(4,6);
		pcdia = pcFecha.substring(6,8);
		pchora = pcHora.substring(0,2);
		pcminutos = pcHora.substring(2,4);

		pcNomFichero = "Envios";
		// The title has the shape "Envios  yyyy/MM/dd HH:mm". It heads every PDF page and is shown
		// in tvNomfich.
		pcTitulo     = "Envios  "+ pcaño +"/"+pcmes+"/"+pcdia +" "+ pchora+":"+pcminutos;

		LinearLayout lytitu  = findViewById(R.id.lytitu);
		LinearLayout lytitu2 = findViewById(R.id.lytitu2);
        LinearLayout lytitu3 = findViewById(R.id.lytitu3);
        LinearLayout lytitu4 = findViewById(R.id.lytitu4);
		LinearLayout lyEmail = findViewById(R.id.lyEmail);
		Button btAceptar = findViewById(R.id.btAceptar);

		lytitu.setBackground(getResources().getDrawable(R.drawable.degradado_azul));
		lytitu2.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
        lytitu3.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
        // The third title bar is styled but hidden, so it never appears on this screen.
        lytitu3.setVisibility(View.GONE);
		lyEmail.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
        lytitu4.setBackground(getResources().getDrawable(R.drawable.degradado_azul));
		btAceptar.setBackground(getResources().getDrawable(R.drawable.degradado_azul));

		tvNomfich= findViewById(R.id.tvpedido);
		tvNomfich.setText(pcTitulo);

        tvTitu= findViewById(R.id.tvTitu);
        tvTitu.setText("Envios");

		etReceptor=findViewById(R.id.etreceptor);
		etAsunto=findViewById(R.id.etasunto);
		etMensaje=findViewById(R.id.etMensaje);

		//BOTON FORMAR PDF Y EMAIL
		btnEmail =  findViewById(R.id.btAceptar);
		// The send button runs the whole export: it checks the address, resolves the paths, then
		// starts CreandoPDF, which emails the file when it finishes.
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isEmailValid(etReceptor.getText().toString())){
					if (CargaPath()){
						// The button is disabled before the task starts, so a second tap cannot
						// start another CreandoPDF on the same output file.
						btnEmail.setEnabled(false);
						new CreandoPDF().execute();
					} else {
	                     AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
	                }
				} else {
					Aviso("Email incorrecto");
				}
			}
		});

		//BOTON SALIR
		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The order of steps matters: the preferences give the licence, the database must be open
		// before the managers are built on db, the general settings give the agent code, and only
		// a loaded agent lets CargaDatos fill TmpImp.
		leeParametros();
        if (AbrirBD()) {
		   CargaGestores();
           if( CargaGenerales()) {
               piAge= oGeneral.getAge();
   	           // An agent code of 0 stops the setup with no message, so TmpImp is not loaded and
   	           // piXXLin stays 0.
   	           if (piAge!=0) {
                   if ( CargaAgente() ) {
                       CargaParametros();
                       CargaDatos();
                   }
   	           }
           }else{
              AvisoSale("Inicio ReciboCobro", "Error generales", "");
           }
        }else{
    		// AvisoSale blocks here until Aceptar is pressed, and its Salida already calls finish,
    		// so the finish after it runs on an activity that is already finishing.
    		AvisoSale("Inicio ReciboCobro", "No existe Base de Datos", "");
    		finish();       
        }
	}

    //PDF CABECERA 
	private Element CABPDF(int Pp ){
		//Table 1
		PdfPTable table = new PdfPTable(2);
		// A two-column table with one cell spanning both columns, so the agent banner from Agente
		// fills the whole width; Pp is the page number printed in it.
		table.setWidthPercentage(100f);
		table.getDefaultCell().setBorderWidth(0.5f);
		Element mydatos= Agente(Pp);
		PdfPCell celdap1 = createCell(2,1);
		celdap1.addElement(mydatos);
		table.addCell(celdap1);
		return table;
	}


    //CREA LINEAS FACTURAS
	private Element LINEAPDF(String TXLIN,String PR,String WPR, String WEF, String WPP ){
		//Table
    	PdfPTable table = new PdfPTable(new float[]{35f,12f,12f,12f,12f});
        // Five borderless columns in relative widths 35:12:12:12:12, matching TituLin and TituLin2
        // so values sit under their headings. WEF goes in the fourth cell and WPP in the fifth,
        // following the header order Importe, Cobrado, Efectivo, Pendiente, even though callers
        // read WPP from the cursor before WEF.
        table.setWidthPercentage(100f);
        PdfPCell c1 = new PdfPCell(new Paragraph(TXLIN, arial));
        c1.setBorderWidth(0.0f);
        c1.setBorderWidthLeft(0.0f);
        c1.setBorderWidthRight(0.0f);
        c1.setBorderWidthTop(0.0f);
        c1.setBorderWidthBottom(0.0f);
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(c1);
          
        PdfPCell c2 = new PdfPCell(new Paragraph(PR, arial));
        c2.setBorderWidth(0.0f);
        c2.setBorderWidthLeft(0.0f);
        c2.setBorderWidthRight(0.0f);
        c2.setBorderWidthTop(0.0f);
        c2.setBorderWidthBottom(0.0f);
        c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(c2);
      
        PdfPCell c4 = new PdfPCell(new Paragraph(WPR, arial));
        c4.setBorderWidth(0.0f);
        c4.setBorderWidthLeft(0.0f);
        c4.setBorderWidthRight(0.0f);
        c4.setBorderWidthTop(0.0f);
        c4.setBorderWidthBottom(0.0f);
        c4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(c4);

        PdfPCell c6 = new PdfPCell(new Paragraph(WEF, arial));
        c6.setBorderWidth(0.0f);
        c6.setBorderWidthLeft(0.0f);
        c6.setBorderWidthRight(0.0f);
        c6.setBorderWidthTop(0.0f);
        c6.setBorderWidthBottom(0.0f);
        c6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(c6);

        PdfPCell c8 = new PdfPCell(new Paragraph(WPP, arial));
        c8.setBorderWidth(0.0f);
        c8.setBorderWidthLeft(0.0f);
        c8.setBorderWidthRight(0.0f);
        c8.setBorderWidthTop(0.0f);
        c8.setBorderWidthBottom(0.0f);
        c8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(c8);

        return table;
	}

	/**
	 * Builds the one-line page banner. The agent code takes three places ("%3d", so code 7 gives "
	 * 7 - " plus the name), RPAD to 193 characters pushes the label "Página:   2" toward the
	 * right, and the cell is fixed at 16pt with a 9pt leading.
	 */
	private Element Agente(int Pp ){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		PdfPCell  c1 = new PdfPCell();
		c1.setPadding(2.0f);
		c1.setBorderWidth(0.0f);
		c1.setFixedHeight(16f);

		String tx1=String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+ " - "+oAgente.getNom();
		tx1= MdShared.RPAD(tx1,193);
		String tx2="Página: "+String.format(Locale.getDefault(),"%3d",Pp);

		Paragraph parrafo= new Paragraph(tx1+tx2, arial);
		parrafo.setLeading(9);
		c1.addElement(parrafo);
		table.addCell(c1);

		return table;
	}

	/**
	 * Grey heading row (fill 0.85, 6pt bold) for the documents block; it differs from TituLin2
	 * only in the first label.
	 */
	private Element TituLin(){
		PdfPTable table = new PdfPTable(new float[]{35f,12f,12f,12f,12f});

		table.setWidthPercentage(100f);
		PdfPCell c1 = new PdfPCell(new Paragraph(" Documento", arialSmall));
		c1.setPadding(2.0f);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(c1);
	        
		PdfPCell c2 = new PdfPCell(new Paragraph(" Importe", arialSmall));
		c2.setPadding(2.0f);
		c2.setBorderWidth(0.3f);
		c2.setGrayFill(0.85f);
		c2.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c2);

		PdfPCell c4 = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
		c4.setPadding(2.0f);
		c4.setBorderWidth(0.3f);
		c4.setGrayFill(0.85f);
		c4.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c4.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c4);

		PdfPCell c6 = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
		c6.setPadding(2.0f);
		c6.setBorderWidth(0.3f);
		c6.setGrayFill(0.85f);
		c6.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c6.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c6);

		PdfPCell c8 = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
		c8.setPadding(2.0f);
		c8.setBorderWidth(0.3f);
		c8.setGrayFill(0.85f);
		c8.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c8.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c8);

		return table;
	}

	/**
	 * Heading row for the collections block; the column widths and styling are the same as
	 * TituLin.
	 */
	private Element TituLin2(){
		PdfPTable table = new PdfPTable(new float[]{35f,12f,12f,12f,12f});

		table.setWidthPercentage(100f);
		PdfPCell c1 = new PdfPCell(new Paragraph(" Cobros", arialSmall));
		c1.setPadding(2.0f);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(c1);

		PdfPCell c2 = new PdfPCell(new Paragraph(" Importe", arialSmall));
		c2.setPadding(2.0f);
		c2.setBorderWidth(0.3f);
		c2.setGrayFill(0.85f);
		c2.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c2);

		PdfPCell c4 = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
		c4.setPadding(2.0f);
		c4.setBorderWidth(0.3f);
		c4.setGrayFill(0.85f);
		c4.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c4.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c4);

		PdfPCell c6 = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
		c6.setPadding(2.0f);
		c6.setBorderWidth(0.3f);
		c6.setGrayFill(0.85f);
		c6.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c6.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c6);

		PdfPCell c8 = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
		c8.setPadding(2.0f);
		c8.setBorderWidth(0.3f);
		c8.setGrayFill(0.85f);
		c8.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c8.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(c8);

		return table;
	}
	
	/**
	 * An empty cell with no padding and a 0.3pt border; its span settings let the caller merge
	 * columns or rows.
	 */
	private PdfPCell createCell(int colspan, int rowspan) {
		PdfPCell c1 = new PdfPCell();
		  c1.setPadding(0.0f);
		  c1.setBorderWidth(0.3f);
		  c1.setColspan(colspan);
		  c1.setRowspan(rowspan);	
		return c1; 
	}

    /**
     * The file name is "Envios-yyyy_MM_dd.pdf" inside a MiBaseDeDatos folder of the app's external
     * files directory, so two runs on the same day write to the same path. If the date cannot be
     * formatted, the name has no date suffix. It returns false only when building the paths
     * throws.
     */
    private boolean CargaPath(){
    	boolean plOK = true;
    	
     //NOMBRE FICHERO
       String pdf;
       try {
       	  SimpleDateFormat timF = new SimpleDateFormat("yyyy_MM_dd");
       	  Date date = new Date();
       	  pdf = pcNomFichero.trim() + "-" + timF.format(date);
	   } catch (Exception e) {
		  pdf = pcNomFichero.trim();
	   }
       
	  try {
    		File	pdfFolder =  new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
         	if (!pdfFolder.exists()) {
         		System.out.println("creando directorio: MiBaseDeDatos");
                 pdfFolder.mkdirs();
             }
         	 
         	pcNomFac=   pdfFolder.getAbsolutePath() + "/" + pdf+".pdf";
         	pcNomLogo= pdfFolder.getAbsolutePath() + "/logo.jpg";
	  } catch (Exception e) {
		  plOK = false;
	  }
	    return plOK;
    }


	/**
	 * Writes the header rows of TmpImp: the date/time line as C6, the centred title as C7 and the
	 * column captions as F7. The "CML" licence adds two blank 60-space rows, C1 and C2, which
	 * gives 5 header rows instead of 3 for TestOcupa to count. Any exception makes it return
	 * false.
	 */
	private boolean CargaCABE1(){
		boolean plOK=false;
		try{
            if (pcShLicencia.trim().equals("CML")) {
                gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
                gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
            }

				//CABECERA FECHA HORA
				String TX = MdShared.LPAD("Fecha :" + getFechaActual()+" "+getHoraActual(),60);
				gestorIMP.GrabaTmp("C",6,"s",TX,"","","","","","","","","",0);
				TX=MdShared.Repite(" ",22)+"Documentos Recogidos"+ MdShared.Repite(" ",23);	
				gestorIMP.GrabaTmp("C",7,"s",TX,"","","","","","","","","",0);
				gestorIMP.GrabaTmp("F",7,"s","        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ","","","","","","","","","",0);
				plOK = true;
		} catch (Exception e) {
	          plOK=false;		
		}	
		return plOK;
	}
	
	/**
	 * Copies each TmpReenvio row into TmpImp as an "L" row, numbered 1, 2, 3 and so on, with the
	 * text, each amount as a 10-wide, 2-decimal string and the raw cobrado value. It then adds
	 * three blank L rows, so piXXLin later counts n+3 for n records. Formatting uses the device
	 * locale, so the decimal separator follows it.
	 */
	private boolean CargaCUERPO1(){
	boolean plOK=false;
	int Pos = 0;
	
	try{ 
		  Cursor c = db.rawQuery("SELECT * FROM TmpReenvio", null);
	      String pdVcobrado, pdVpendiente, pdVimporte, pdVefectivo, pdMarca;
		  String HLIN, TX, TXLIN;
	      float  pdCobrado=0, pdImporte=0;
	
	      //Recorremos datos TMP Impresora
		  pdSuma=0;
          if (c.moveToFirst()) {
	          do {
                  // Cursor columns used: 0 name, 1 importe, 2 cobrado, 3 efectivo, 4 the mark,
                  // which is passed on as the third GrabaTmp argument.
                  pdVefectivo= String.format(Locale.getDefault(),"%10.2f",c.getFloat(3));
                  //MARCA
                  pdMarca=c.getString(4);

	              TX=c.getString(0);
	              //Nombre ajustado a 27 caracteres
                  TXLIN= MdShared.RPAD(TX,40);
                  TXLIN=TXLIN.substring(0,27);

                  // Registro
                  pdImporte = c.getFloat(1);
                  pdVimporte = String.format(Locale.getDefault(),"%10.2f",pdImporte );

	              //Cobrado
                  pdCobrado = c.getFloat(2);
                  pdVcobrado = String.format(Locale.getDefault(),"%10.2f",pdCobrado );

	              //Pendiente
		          float pdPendiente= pdImporte-pdCobrado;
                  pdVpendiente = String.format(Locale.getDefault(),"%10.2f",pdPendiente );

                  pdSuma=pdSuma + pdCobrado;
		          Pos = Pos + 1;
                  // The combined print line is 27 + 10 + 10 + 10 = 57 characters; efectivo is not
                  // part of it.
                  HLIN = TXLIN + pdVimporte + pdVcobrado + pdVpendiente  ;

			      gestorIMP.GrabaTmp("L",Pos,pdMarca,HLIN,TXLIN,pdVimporte,pdVcobrado,pdVpendiente,pdVefectivo,"","","","",pdCobrado);

	          } while (c.moveToNext());
          }
	        c.close();
	        
	       //Lineas en blanco
	       Pos=Pos+1;
			// Three blank L rows close the body; they are counted in piXXLin like real lines.
			gestorIMP.GrabaTmp("L",Pos,"","","","","","","","","","","",0);
			      
		   Pos=Pos+1;
		   gestorIMP.GrabaTmp("L",Pos,"","","","","","","","","","","",0);
		  
            Pos=Pos+1;
            gestorIMP.GrabaTmp("L",Pos,"","","","","","","","","","","",0);

            plOK = true;
		
	} catch (Exception e) {
		plOK=false;		
	}
	return plOK;		
}

/**
 * The footer rows are a signature line as U1 (9 + 16 + 9 + 17 + 9 = 60 characters) and three blank
 * rows, V2 to V4, so TestOcupa counts 4 footer rows. It always returns true.
 */
private boolean CargaPIE1(){
	String TXLIN;
    TXLIN= MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
	gestorIMP.GrabaTmp("U",1,"s",TXLIN,"","","","","","","","","",0);
	gestorIMP.GrabaTmp("V",2,"","","","","","","","","","","",0);
	gestorIMP.GrabaTmp("V",3,"","","","","","","","","","","",0);
	gestorIMP.GrabaTmp("V",4,"","","","","","","","","","","",0);
	return true;
}


	/**
	 * Sends the PDF at pcNomFac as an attachment, with the recipient, subject and body taken from
	 * the form fields.
	 */
	protected void SendEmail() {
		String[] recipients = {etReceptor.getText().toString()};
		String sub = etAsunto.getText().toString();
		String msj = etMensaje.getText().toString();

		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

		// The read-grant flag lets the mail app chosen open the content URI that FileProvider
		// returns.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, sub);
		intent.putExtra(Intent.EXTRA_TEXT, msj);

		// The authority string must match the FileProvider declared for the app, or getUriForFile
		// throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(FrmImpriReenvios.this, "quaritix.app.provider", new File(pcNomFac));
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		try {
			startActivity(Intent.createChooser(intent, "Seleccione gestor email ..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(FrmImpriReenvios.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
		}

		// The activity closes whether or not a mail app was found.
		finish();
	}

	/**
	 * Deletes the file at pcNomFac and reports the outcome only on standard output.
	 */
	private void borrar() {
        File fichero = new File(pcNomFac);
        if (fichero.delete()) {
            System.out.println("El fichero ha sido borrado satisfactoriamente");
        } else {
            System.out.println("El fichero no puede ser borrado");
        }

    }

    public static boolean isEmailValid(String email)
	{
	   boolean isValid = false;
	
	   String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	   CharSequence inputStr = email;
	
	   Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	   Matcher matcher = pattern.matcher(inputStr);
	   if (matcher.matches())
	   {
	         isValid = true;
	   }
	   return isValid;
	}


    /**
     * Counts the TmpImp rows by group and plans how many body lines fit on each page, storing the
     * plan in piLinporPag. Any exception, including division by zero when piHuecoG is 0, is
     * swallowed, and the counts and slots set so far are kept.
     */
    private void TestOcupa() {
           try {
              // Cuenta las lineas de impresion por tipo
              int li;

              piXXPapel = oAgente.getLinImp();

              Cursor c = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
              // Recorremos el cursor hasta que no haya más registros
              if (c.moveToFirst()) {
                  do {
                     String TX =	c.getString(0);
                     // Group letters: C, D and F count as header; L as body; N, P, U and V as
                     // footer. Any other type is not counted.
                     if ( (TX.trim().equals("C")) ||(TX.trim().equals("D")) ||(TX.trim().equals("F")) ){
                         piXXCab = piXXCab + 1;
                     }
                     if(TX.trim().equals("L")){
                         piXXLin = piXXLin + 1;
                     }
                     if ((TX.trim().equals("N")) ||(TX.trim().equals("P")) ||(TX.trim().equals("U")) ||(TX.trim().equals("V")) ) {
                         piXXPie = piXXPie + 1;
                     }
                  } while(c.moveToNext());
             }
             c.close();

             // Cargamos datos por defecto Corte 6 Libre 1
             int TopeP;
             piXXCorte = 6;
             piXXLibre = 1;

             //Primera pagina Cabecera y Pie
             piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

             //Si falta poco por imprimir, da todo en la primera pagina
             if (piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin + 1) {
    		    // Worked case: with a 60-line sheet, 3 header rows, 4 footer rows and a cut of 6,
    		    // the first page holds 47. For 20 body rows, 47 > 21, so a single page carries 21.
    		    piLinporPag[0] = piXXLin + 1;
              } else {
            	 //Paginas siguientes
                 piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;

                 // For the same sheet, later pages hold 60 - 3 - 6 - 3 = 48. For 46 body rows,
                 // 47/48 = 0, so page one gets 47 and page two gets 0.
                 TopeP = (piXXLin + 1) / piHuecoG;
                 if (TopeP < 1) {
                     piLinporPag[0] = piHuecoP; //Primera pagina
                     piLinporPag[1] = piXXLin + 1 - piHuecoP;   //Segunda Pagina
                 } else {
                     //Cargamos paginas completas
                     li = 0;
                     // Each whole later page gets piHuecoG lines; li ends as the index of the
                     // first slot after them.
                     for (int i = 0; i < TopeP; i++) {
                         piLinporPag[i] = piHuecoG;
                         li = li + 1;
                     }

                     //Cargamos ultima pagina
                     TopeP = (piXXLin + piXXLibre) % piHuecoG;
                     if (TopeP > piHuecoP) {
                          piLinporPag[li] = piHuecoP;
                          piLinporPag[li + 1] = TopeP - piHuecoP;
                      } else {
                          piLinporPag[li] = TopeP;
                  }
             }
          }

        } catch (Exception e) {

    	}
      }

	/**
	 * The database and its helper are closed only when db was opened; the activity then finishes.
	 */
	private void Salida() {
		if (db!=null){
			db.close();
			myBDAdapter.close();
		}
		finish();

	}

	/**
	 * A modal message whose only button closes it; it does not block the caller and does not end
	 * the activity.
	 */
	public void Aviso(String msj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Norvalia-)").setMessage(msj).setCancelable(false)
				.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Bundle b = new Bundle();
						dialog.cancel();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The current time as HH:mm:ss; a new formatter is made on each call.
	 */
	public static String getHoraActual() {
		Date date = new Date();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
		return hourFormat.format(date);
	}

	/**
	 * The current date as dd/MM/yyyy; CargaCABE1 joins it with getHoraActual for the header row.
	 */
	public static String getFechaActual() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		return dateFormat.format(date);
	}

	/**
	 * On failure it shows a message and returns false, and onCreate then also shows its own
	 * AvisoSale and finishes.
	 */
	public boolean AbrirBD(){
		try {
			myBDAdapter  = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();	
			return true;
		}catch (Exception e) {
			Aviso("Error apertura. No existe BD");
			return false;
		}
	}
	
	/**
	 * All four managers share the one db handle opened by AbrirBD, so they must not be used after
	 * Salida closes it.
	 */
	private boolean CargaGestores(){
		try {
            gestorIMP = new GestorTmpImp(db);
	   	    gestorGEN = new GestorGeneral(db);
	   	    gestorAGE = new GestorAgente(db);
	   	    gesTmpReenvio = new GestorTmpReenvios(db);
            return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Loads the agent for the code in the general settings; a null result counts as failure, which
	 * skips CargaParametros and CargaDatos.
	 */
	private boolean CargaAgente(){
		try {
	        oAgente = gestorAGE.leeAgente(oGeneral.getAge());
	        return (oAgente != null);
        } catch (Exception e) {
	     return false;
        }	
    }
	
    /**
     * A null record is failure too; onCreate then shows "Error generales" and leaves through
     * AvisoSale.
     */
    private boolean CargaGenerales(){
	    try {
	            oGeneral = gestorGEN.leeGeneral();
	            return (oGeneral != null);
	    } catch (Exception e) {
		     return false;
	    }
	}

    /**
     * Missing keys default to an empty licence and false, so without saved preferences the header
     * has no "CML" rows.
     */
    public void leeParametros(){
	   SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
	   pcShLicencia = prefs.getString("licencia", "");
	   plSD = prefs.getBoolean("sdBD", false);
    }

    /**
     * Acera runs before CargaDatos writes its rows; a failure here ends the activity through
     * AvisoSale.
     */
    private void CargaParametros(){
        try {
        	gestorIMP.Acera();
          
       } catch (Exception e) {
              AvisoSale("Error en CargaParametros", e.getMessage(), "");
       }

   }

    /**
     * A blocking notice: it shows a translucent dialog with only Aceptar visible, then runs a
     * nested message loop, so the calling code does not go on until the user presses Aceptar.
     */
    public void AvisoSale(String titulo, String msj1, String msj2) {
        customDialog = new Dialog(FrmImpriReenvios.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tv = customDialog.findViewById(R.id.tvTitulo);
        tv.setText(titulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(msj1);
        tv = customDialog.findViewById(R.id.tvMsj2);
        tv.setText(msj2);

        LinearLayout    lyBtnYN=customDialog.findViewById(R.id.lyBtYN);
        LinearLayout    lyBtnAcep=customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(msj1);

        lyBtnYN.setVisibility(View.GONE);
        lyBtnAcep.setVisibility(View.VISIBLE);

        Button btAcep= customDialog.findViewById(R.id.btAceptar);
        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
                handler.sendMessage(handler.obtainMessage());
            }
        });
        customDialog.show();

        // Aceptar closes the database and finishes the activity before the throwing message ends
        // the loop, so whatever the caller does after this returns runs against a closed database.
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

	//CARGA LINEAS IMPRESORA DEL AGENTE CONECTADO
	private void CargaDatos() {
		// Each else binds to the nearest unmatched if: a printer value other than 1 loads nothing
		// and shows no message, while a failing step names the section that failed and skips the
		// steps after it.
		try {
	        int piAgeTermCaja;

            piAgeTermCaja = oAgente.getImpresora();
			if (piAgeTermCaja==1)
				if (CargaCABE1())
					if (CargaCUERPO1())
					    if (CargaPIE1())
                            TestOcupa();
					    else
			                AvisoSale("Error cargando Pie","","");
					else
		                AvisoSale("Error cargando Cuerpo","","");
				else
					AvisoSale("Error cargando Cabecera","","");
		} catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
    }

	/**
	 * Runs on a worker thread and opens its own database connection, which onPostExecute closes.
	 * It returns 0 once the PDF is written, or null after posting an error message.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		private SQLiteDatabase dbb;
		private GestorBD myBBDAdapter;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
            // This is a separate connection from db, so the background reads do not depend on the
            // UI thread's handle.
            myBBDAdapter  = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            Cursor c;
			int p=0;

			try {
				arial = FontFactory.getFont("Arial",  8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

			    // A letter-size page with 36pt (half-inch) margins on all sides.
			    Document document = new Document(PageSize.LETTER);
			    document.setMargins(36, 36, 36, 36);
			    ficheroPdf = new FileOutputStream(pcNomFac);
			    PdfWriter.getInstance(document, ficheroPdf);
			    
                document.open();
			    document.newPage();
			    Image imagen = null;

				// A missing logo raises FileNotFoundException, and the PDF goes on without it;
				// other image errors reach the outer catches and stop the export.
				try {
					imagen = Image.getInstance(pcNomLogo);
					imagen.scaleAbsolute( 540f, 75f );
					document.add(imagen);
                } catch (FileNotFoundException fe) {
                    //nada, continuamos sin LOGO
                }

                document.add(new Paragraph("     "));

			    boolean plU=true;
			    int piPagAct=0, piPagTotal, pinLibre=0;
			    // Paging uses 40 lines per page from piXXLin. For 95 lines: 3 pages in all, with
			    // 15 on the last, so the loop writes 2 full pages. For 80 lines: 3 pages and 0
			    // left, so the loop writes 2 pages and no last page is added. For 30 lines the
			    // loop is skipped and only the last-page block runs.
			    piPagTotal= piXXLin/40+1; //40 lineas por pagina
			    pinLibre= piXXLin%40;  //40 lineas por pagina

			    // piLinYaImp is a cursor that persists across pages: rows whose line number is
			    // below it are skipped, so each page resumes after the rows already printed.
			    piLinYaImp=1;
			    if (piPagTotal>1){

			    	// Each page reruns the same query and reprints the title, a spacer and the
			    	// banner numbered piPagAct before the rows.
			    	for(p=0; p<piPagTotal-1; p++){
			    		piPagAct=piPagAct+1;

		                Paragraph pa1 = new Paragraph();
		  	            pa1.add(new Phrase(pcTitulo+"\n", arial20));
		  	            document.add(pa1);
		               
		                document.add(new Paragraph("     "));
		                document.add(CABPDF(piPagAct));

						// Rows come ordered by type and then line number, so every L row is read
						// before any M row.
						c = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                         String TXLIN, PR, WPR, WPP, WEF, TX, MAR;
		    			 int pinLL = 0;

		    			 //Linea de titulo Documentos
		    			 if (plU) {
		    			    // The documents heading is printed only while plU is still true from
		    			    // the page before.
		    			    document.add(TituLin());
							if (c.moveToFirst()) {
								do {
									// Both do-while loops stop once a page reaches 41 rows; the
									// check comes after a row is added, so a page can hold at most
									// 41.
									if (c.getInt(1) >= piLinYaImp) {
										TXLIN = c.getString(4).trim();
										PR = c.getString(5).trim();
										WPR = c.getString(6).trim();
										WPP = c.getString(7).trim();
										WEF = c.getString(8).trim();
										TX = c.getString(3).trim();
										MAR = c.getString(2).trim();
										// A row marked D is printed. Any other mark clears plU,
										// and a later D row sets it again, so plU reflects the
										// last examined row.
										if (MAR.equals("D")) {
											document.add(LINEAPDF(TXLIN, PR, WPR, WEF, WPP));
											piLinYaImp = piLinYaImp + 1;
											plU = true;
											pinLL = pinLL + 1;
										} else {
											plU = false;
										}
									}
								} while (c.moveToNext() && pinLL < 41);
							}
						}

						//Linea de titulo Cobros
						if (!plU) {
							// The collections heading runs on the same cursor from its first row,
							// printing only C-marked rows at or above piLinYaImp, and the 41-row
							// count includes the documents rows already on this page.
							document.add(TituLin2());
							if (c.moveToFirst()) {
								do {
									if (c.getInt(1) >= piLinYaImp) {
										TXLIN = c.getString(4).trim();
										PR = c.getString(5).trim();
										WPR = c.getString(6).trim();
										WPP = c.getString(7).trim();
										WEF = c.getString(8).trim();
										MAR = c.getString(2).trim();
										TX = c.getString(3).trim();
										if (MAR.equals("C")) {
											document.add(LINEAPDF(TXLIN, PR, WPR, WEF, WPP));
											piLinYaImp = piLinYaImp + 1;
											pinLL = pinLL + 1;
										}
									}
								} while (c.moveToNext() && pinLL < 41);
							}
						}

				         c.close();
				 	     // A page break follows every loop page except the final one when there is
				 	     // no remainder page, so the document never ends with an empty page.
				 	     if (pinLibre!=0 || piPagAct!=piPagTotal-1){
				 	    	  document.newPage();
				 	     }
				 	      
				    }
				 }

				 //ULTIMA PAGINA
				 if (pinLibre!=0){
					 
		            // The remainder page prints at most pinLibre + 1 rows and is numbered one past
		            // the last loop page.
		            Paragraph pa1 = new Paragraph();
		  	        pa1.add(new Phrase(pcTitulo+"\n", arial20));
		  	        document.add(pa1);
		  	          
		            document.add(new Paragraph("     "));
		            document.add(CABPDF(piPagAct+1));
		             
					c = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
	                String TXLIN, PR, WPR, WPP, WEF, TX, MAR;
	                int pinLL=0;
	
	                //Linea de titulo Documentos
	                if (plU){
	                      document.add(TituLin());
	                      if (c.moveToFirst()) {
	                          do {
	                              if (c.getInt(1) >= piLinYaImp) {
                                      TXLIN =c.getString(4).trim();
                                      PR =   c.getString(5).trim();
                                      WPR = c.getString(6).trim();
                                      WPP = c.getString(7).trim();
                                      WEF = c.getString(8).trim();
                                      TX = c.getString(3).trim();
                                      MAR = c.getString(2).trim();
                                      // Here only a C mark clears plU; on the loop pages, any mark
                                      // other than D does.
                                      if (MAR.equals("D")) {
                                        document.add(LINEAPDF(TXLIN, PR, WPR, WEF, WPP));
                                        piLinYaImp = piLinYaImp + 1;
                                        plU = true;
                                        pinLL = pinLL + 1;
                                      } else if (MAR.equals("C")) {
                                          plU = false;
                                      }
	                              }
	                          } while (c.moveToNext() && pinLL< pinLibre+1);
	                          
	                     } 
	                     c.close();
	                 }
	                 
	                 //Lineas cobros 
	                if (!plU){
	                	document.add(TituLin2());
	                    // A new cursor is opened because c was closed just above.
	                    Cursor c1 = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
	                    if (c1.moveToFirst()) {
	                         do {
	                            if (c1.getInt(1) >= piLinYaImp) {
                                     TXLIN = c1.getString(4).trim();
                                     PR =   c1.getString(5).trim();
                                     WPR = c1.getString(6).trim();
                                     WPP = c1.getString(7).trim();
                                     WEF = c1.getString(8).trim();
                                     MAR = c1.getString(2).trim();
                                     TX =  c1.getString(3).trim();
                                     if (MAR.equals("C")) {
                                         document.add(LINEAPDF(TXLIN, PR, WPR, WEF, WPP));
                                         piLinYaImp = piLinYaImp + 1;
                                         pinLL = pinLL + 1;
                                     }
	                             }
	                        } while (c1.moveToNext() && pinLL< pinLibre+1);
	                    } 
	                    
	                    c1.close();
	                 }
                     //POR SI FALTA RELLENAR
					 for (int i = 0; i < 40-pinLibre; i++) {
							 // Blank paragraphs fill the page up to the 40-line grid, so a 15-line
							 // remainder gets 25 blank lines.
							 document.add(new Paragraph(" "));

					}
                            
				} 
				   			   
			   // Closing the document completes the PDF in the file; the result 0 is what lets
			   // onPostExecute send it.
			   document.close();
			   return 0;
	      } catch (FileNotFoundException e) {
		      // The error is posted to the UI thread because Aviso builds a dialog; the task then
		      // returns null.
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
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread once doInBackground returns, so SendEmail attaches the file as
		// doInBackground left it; a PDF that failed (result null, its error already posted) is
		// not sent.
		progress.dismiss();
		// The background connection is closed after the task, whether or not the PDF succeeded.
		dbb.close();

		if (result != null) SendEmail();
	}
}


}
