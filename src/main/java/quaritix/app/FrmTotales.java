package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.itextpdf.text.Font;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLogi;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.NEClientes;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;
import quaritix.beans.Residuos;
import quaritix.beans.Series;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpCalOfe;
import quaritix.beans.TmpCalProm;
import quaritix.beans.TmpIvas;
import quaritix.beans.TmpNewArt;
import quaritix.beans.TmpSelAs;
import android.database.Cursor;
import java.util.Locale;
import quaritix.beans.MdShared;
import static quaritix.beans.MdShared.RPAD;
import static quaritix.beans.MdShared.Redondea;
import static quaritix.beans.MdShared.bDivisionD;
import static quaritix.beans.MdShared.bMultiplica;
import static quaritix.beans.MdShared.bPorcen;
import static quaritix.beans.MdShared.bResta;
import static quaritix.beans.MdShared.bSuma;
import static quaritix.beans.MdShared.fFormataVer;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.widget.LinearLayout;
import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * This activity shows the totals screen for a single document and launches the offers,
 * current-document and PDF actions from it. All of its state lives in the fields below and is
 * filled during onCreate.
 */
@SuppressWarnings("Duplicates")
public class FrmTotales extends Activity {
	// Propiedades
    private GestorGeneral gestorGEN;
	private String pcShDocDoc;
	
	// BBDD
	private GestorBD myBDAdapter;
	
	// Gestores
	private GestorAgente gestorAGE;
	private GestorPromExt gestorPROMEXT;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorResiduos gestorTR;
	private GestorLogi gestorTABLOGI;
	private GestorGesFac gestorGESFAC;
	private PedidosLin oPedidosLin;
	private TmpNewArt oTmpNewArt;
	private PromExt oPromExt;
	private Ofertas oOferta;
	private Residuos oResiduos;
	private TmpIvas oTmpIvas;
	private TabGesFac oTabGesFac;
	private TabLogi oTabLogi;
	private TmpCalProm oTmpCalProm;
	private TmpCalOfe oTmpCalOfe;
	
	private ProgressDialog progress;
    private String pcNEPed;		// Pedido del art No editado  1/0
    private String pcNEAlb;		// Albaran del art No editado 1/0
	private float pdCIVAFin;	// Cuota total total
	private float pdCREQFin;	// Cuota total total
	private float pdFinan;
	private float pdFia;
	private boolean plCanceFin;
	private boolean plYesFin;
	private float pdPivaFin;
	private float pdPreqFin;
	/**
	 * This starts at zero and is not reset within the methods shown, so it keeps whatever
	 * accumulated value it reaches during the lifetime of this instance.
	 */
	private float pdTOTALREGA = 0 ;
	private float	pdPieEfe;
	private float	pdPiePag;
	private int piUSUTipAgru;	// Agrupacion de codigos
	private float pdCan07 = 0;  // cantidad equivalente con kilos de articulos con codigo tara
	private float pdAdi07 = 0;   // Adicional de peso
	private boolean plPropios;
	private int piPress;

	private int iImpresora = 0;
	
	private int piTivCli;  // tipo de cliente emisor

	private float pdPieFianza = 0;
	private float pdPieLogPes = 0; // desglose para todas las mo
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;
	private String [] arrReq = new String[4];
	private String [] arrCReq = new String[4];
	private float pdBas0 = 0;
	private float pdBas1 = 0;
	private float pdBas2 = 0;
	private float pdBas3 = 0;
	private String pcNomFac = ""; /// variable con los datos del .ini relativos a la cabecera
	private String pcNomLogo = "";
	
	private String pcDocuCAB = "";  // VBLE PARA QUE SE PUEDA EDITAR DOC/ALBA EN EL TITULO CUANDO ES simple -ALBA-SIMPLE
	private String pcTipoDoc = "";  // VBLE PARA QUE SE PUEDA EDITAR DOC/ALBA EN EL TITULO CUANDO ES simple
	private String pcTXTPIE2 = "";
	private String pcTXTPIE3 = "";
	private String pcTXTPIE4 = "";
	private String pcTXTPIE5 = "";
	private final int[] piWLIN = new int[50];
	private boolean plResul = false;
	private final int[] piLinporPag = new int[50];
	
	private Dialog customDialog = null;
	
	// Lectura de impresora
	int counter;
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * The flag is volatile so that a change written by one thread is seen by a reader loop running
	 * on another thread.
	 */
	volatile boolean stopWorker;
	
	// Propiedades de la Pantalla
	private Button btnAtipicos;
	private Button btnSalir;
	private Button btninfo;
	private ImageButton imPDF;
	private TextView tvIva;
	private TextView tvCuotaIva;
	
	private float pdPre10 = 0; // adicional de precio por articulo en tipo 10
	
	private int piSigTramo = 0; // I/S/ si hay mñs tramos		1/0
	private int piOkTramo = 0; // I/S hay uno preparado		1/0
	private int piNumArtOkTramo = 0; // nñmero de artñculos trazables en el tramo
	private int piFactura = 1; // indicador de si imprime factura
	private String pcPolCla;    // Polizas de clase cliente
	private String pcCodArt; // Codigo estandar parñametro desde float-......
	private String pcClaTramo; // CLASE DE TRAMO
	
	private boolean plRecEqu;
	
	private String pcNomSerie;
	private int piTOTBultos; 	// Total de bultos

	private boolean plSD;
	
	private boolean plEntryCan; // Pedido inmediato tipo iniciado desde Cancelados
	
	/**
	 * The callback only delegates to super. When it is received, the activity was not recreated,
	 * so the loaded document and fields stay as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
	
	 /**
	  * The screen shows the totals of one document, identified by order, year, series, centre,
	  * emisor and number. It also builds the header, body and footer used for printing and for the
	  * PDF.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.pantalla_totales);
	        
	        setTitle("Total documento");
	        
	        // Recibir parámetros que enviamos a la actividad
	        Bundle parametros = this.getIntent().getExtras();
	        
	        pcShPedido = parametros.getString("pedido");
	        piShEjer = parametros.getInt("ejercicio");
	        pcShSerie = parametros.getString("serie");
	        piShCentro = parametros.getInt("centro");
	        pcShEmisor = parametros.getString("emisor");
	        // The receiving key names are lowercase, while the "Atipicos" launcher below sends
	        // capitalised ones; each target activity must be given the exact spelling it reads.
	        pdShNumero = parametros.getFloat("numero");
	        pcShDocDoc = parametros.getString("tipo");
	        
	        pcDocReco = parametros.getString("SWDocReco");
	        
	        progress = new ProgressDialog(this);
	        
	        btnAtipicos = (Button)findViewById(R.id.btnAtipicos);
	        // The listener reads pcCli, piDE and pcProvNota when the button is clicked, not when
	        // it is registered. It therefore sends whatever values the loading chain below left in
	        // them.
	        btnAtipicos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),FrmLinOfe.class);
					Bundle b = new Bundle();
					b.putString("Pedido", pcShPedido);
					b.putInt("Ejercicio", piShEjer);
					b.putString("Serie", pcShSerie);
					b.putInt("Centro", piShCentro);
					// The emisor is passed under the key "Terminal", and the document type under
					// "TipoDocu".
					b.putString("Terminal", pcShEmisor);
					b.putFloat("Numero", pdShNumero);
					b.putString("TipoDocu", pcShDocDoc);
					b.putString("Cliente", pcCli);
					b.putInt("DE", piDE);
					b.putString("proveedor", pcProvNota);
					// TOTALES=true lets the offers screen know it was opened from this totals
					// screen.
					b.putBoolean("TOTALES", true);
					
					i.putExtras(b);
					startActivity(i);
				}
			});
	        
	        btnSalir = (Button)findViewById(R.id.btnSalir);
	        btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Salida();
				}
			});
	        
	        tvTip = (TextView)findViewById(R.id.tvTip);
	        tvDoc = (TextView)findViewById(R.id.tvDoc);
	        
	        tvTip11 = (TextView)findViewById(R.id.textView6);
	        tvTip12 = (TextView)findViewById(R.id.textView11);
	        tvTip13 = (TextView)findViewById(R.id.textView16);
	        tvTip14 = (TextView)findViewById(R.id.textView21);
	        
	        tvSub1 = (TextView)findViewById(R.id.textView7);
	        tvSub2 = (TextView)findViewById(R.id.textView12);
	        tvSub3 = (TextView)findViewById(R.id.textView17);
	        tvSub4 = (TextView)findViewById(R.id.textView22);
	        
	        tvDto1 = (TextView)findViewById(R.id.textView8);
	        tvDto2 = (TextView)findViewById(R.id.textView13);
	        tvDto3 = (TextView)findViewById(R.id.textView18);
	        tvDto4 = (TextView)findViewById(R.id.textView23);
	        
	        tvBas1 = (TextView)findViewById(R.id.textView9);
	        tvBas2 = (TextView)findViewById(R.id.textView14);
	        tvBas3 = (TextView)findViewById(R.id.textView19);
	        tvBas4 = (TextView)findViewById(R.id.textView24);
	        
	        tvTip21 = (TextView)findViewById(R.id.textView32);
	        tvTip22 = (TextView)findViewById(R.id.textView37);
	        tvTip23 = (TextView)findViewById(R.id.textView42);
	        tvTip24 = (TextView)findViewById(R.id.textView47);
	        
	        tvIva1 = (TextView)findViewById(R.id.textView33);
	        tvIva2 = (TextView)findViewById(R.id.textView38);
	        tvIva3 = (TextView)findViewById(R.id.textView43);
	        tvIva4 = (TextView)findViewById(R.id.textView48);
	        
	        tvcIva1 = (TextView)findViewById(R.id.textView34);
	        tvcIva2 = (TextView)findViewById(R.id.textView39);
	        tvcIva3 = (TextView)findViewById(R.id.textView44);
	        tvcIva4 = (TextView)findViewById(R.id.textView49);
	        
	        tvReq1 = (TextView)findViewById(R.id.textView35);
	        tvReq2 = (TextView)findViewById(R.id.textView40);
	        tvReq3 = (TextView)findViewById(R.id.textView45);
	        tvReq4 = (TextView)findViewById(R.id.textView50);
	        
	        tvcReq1 = (TextView)findViewById(R.id.textView36);
	        tvcReq2 = (TextView)findViewById(R.id.textView41);
	        tvcReq3 = (TextView)findViewById(R.id.textView46);
	        tvcReq4 = (TextView)findViewById(R.id.textView51);
	        
	        
	        tvPV = (TextView)findViewById(R.id.textView10);
	        tvTR = (TextView)findViewById(R.id.textView56);
	        tvFinan1 = (TextView)findViewById(R.id.textView60);
	        tvGesFac = (TextView)findViewById(R.id.textView20);
	        tvLog = (TextView)findViewById(R.id.textView58);
	        tvTOT = (TextView)findViewById(R.id.textView62);
	        tvPAG = (TextView)findViewById(R.id.textView64);
	        tvEFE = (TextView)findViewById(R.id.textView66);
	        lblPAG = (TextView)findViewById(R.id.textView63);
	        lblEFE = (TextView)findViewById(R.id.textView65);
	        
	        btninfo	= (Button) findViewById(R.id.btninfo); 
	        imPDF	= (ImageButton) findViewById(R.id.impdf);
	        tvIva = (TextView)findViewById(R.id.textView28);
	        tvCuotaIva = (TextView)findViewById(R.id.textView29);
	        
	        // Each stage runs only if the one before it succeeded: database, then parameters and
	        // managers, then generals, agent, document and client. The first failure shows its
	        // message and the remaining stages are skipped.
	        if (AbrirBD()){
	        	// Parameters are read before the managers are created and before the generals are
	        	// loaded, and that order is kept here.
	        	leeParametros();
		        CargaGestores();
		        if (CargaGenerales()){
		        	if (CargaAgente()){
		        		 // The "emisor" extra must hold a decimal integer string, because
		        		 // Integer.parseInt throws NumberFormatException on anything else and that
		        		 // exception is not caught here.
		        		 if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)){		        			 
		        			 
			            	// With an empty order code the PDF button is hidden, so no PDF can be
			            	// started for this document.
			            	if (pcShPedido.trim().equals("")){
	            				 imPDF.setVisibility(View.GONE);
			            	}			        			 
				        	pcCli = oPedidosCab.getCliente();
				        	piDE = oPedidosCab.getDE();
				        	
				        	
					        // The placeholder client code "NUEVO CLIE" sets plSWFR; any other
					        // code, including one with surrounding spaces, is compared after trim.
					        if (pcCli.trim().equals("NUEVO CLIE")) {
					        	plSWFR = true;
					        }
					        
					        if (CargaCliente()){
					        	
					        	
					        	// A document with a non-empty supplier also needs its NE client
					        	// record. If that record is missing, the screen stops with an
					        	// error before any totals are built.
					        	if (!oPedidosCab.getProveedor().trim().equals("")){
						        	if (!CargaCliNE()){
						        		AvisoSale("No existe Cliente NE","","");
						        	}					        	
						        	else {
						        		// This sequence must keep the same order as the branch
						        		// without a supplier. Totals are computed and shown first,
						        		// then the header, body and footer are loaded in turn, and
						        		// TestOcupa runs only when all three loaded.
						        		CargaDatos();	// Proceso antes de entrar en la pantalla para construir el formulario
						        		CalcularPie();
								        Pantalla();
								        CargaParametros();
								        // If header, body or footer fails to load, TestOcupa is
								        // skipped, although the totals were already put on screen
								        // by Pantalla.
								        if (CargaCABE1()){
								        	if (CargaCUERPO1()){
								        		if (CargaPIE1()) {
								        			TestOcupa();
								        		}
								        		else{
								        			AvisoSale("Error cargando Pie","","");
								        		}		
								        	}			        			
								        	else{
								        		AvisoSale("Error cargando Cuerpo","","");
								        	}			        			
								        }			        		
								        else{
								        	AvisoSale("Error cargando Cabecera","","");
								        }
					        		}
					        	}
					        	else{
					        		// This is the same build sequence as the supplier branch, with
					        		// no NE client check.
					        		CargaDatos();	// Proceso antes de entrar en la pantalla para construir el formulario
					        		CalcularPie();
							        Pantalla();
							        CargaParametros();
							        if (CargaCABE1()){
							        	if (CargaCUERPO1()){
							        		if (CargaPIE1()) {
							        			TestOcupa();
							        		}
							        		else{
							        			AvisoSale("Error cargando Pie","","");
							        		}		
							        	}			        			
							        	else{
							        		AvisoSale("Error cargando Cuerpo","","");
							        	}			        			
							        }			        		
							        else{
							        	AvisoSale("Error cargando Cabecera","","");
							        }
						        }
					        } // Cliente
					        else {
					        	AvisoSale("No existe Cliente","","");
				        	}
		        	 } // Existe Pedido
		        	 else {
		        		 Aviso("No existe Documento");
		        	 }
		        } // Agente
		        	else {
		        		Aviso("Agente erróneo");
		        	}
		        } //Generales
		        else {
		        	Aviso("Error leyendo generales");     	
		        }
	        }
	        else {
	        	Aviso("No existe Base de Datos");
	        }
	        
	  
	        // This listener and the PDF listener are registered after the loading chain has
	        // finished, whether or not it succeeded.
	        btninfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),FrmDocActual.class);
					Bundle b = new Bundle();
					b.putString("pedido", pcShPedido);
					b.putInt("ejercicio", piShEjer);
					b.putString("serie", pcShSerie);
					b.putInt("centro", piShCentro);
					b.putString("emisor", pcShEmisor);
					b.putFloat("numero", pdShNumero);
					// The agent's COB and CAM values are read at click time from oAgente, which is
					// set by CargaAgente.
					b.putString("ageCOB",oAgente.getCOB());
					b.putString("AgeCAM",oAgente.getCAM());
					// "tota"=1 marks the call as coming from the totals screen.
					b.putInt("tota", 1);
					
					
					i.putExtras(b);
					startActivity(i);
					
				}
			});
	        
	        imPDF.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CargaPath is called before the PDF task is created, so every PDF run first
					// reloads the path.
					CargaPath();
					new CreandoPDF().execute();
				}
			});

	        
	        // Under the "GDT" licence only the column captions change to IGIC. The figures shown
	        // in them are the same ones used for IVA.
	        if (pcShLicencia.trim().equals("GDT")) {
	        	tvIva.setText("%IGIC");
	        	tvCuotaIva.setText("Cuotas IGIC ");
			}
		 
	 }
    private int piDeciCan, piDeciDto, piDeciPre, piDeciLin;
    private String pcDocReco, pcTipoTRZ, pcProvNota, pcDos;
    private TextView tvTip, tvDoc, tvTip11, tvSub1;
    private TextView tvDto1, tvBas1, tvIva1, tvcIva1;
    private TextView tvReq1, tvcReq1, tvFinan1;
    private TextView tvTip12, tvSub2, tvDto2, tvBas2;
    private TextView tvIva2, tvcIva2, tvReq2, tvcReq2;
    private TextView tvTip13, tvSub3, tvDto3, tvBas3;
    private TextView tvIva3, tvcIva3, tvReq3, tvcReq3;
    private TextView tvTip14, tvSub4, tvDto4, tvBas4;
    private TextView tvIva4, tvcIva4, tvReq4, tvcReq4;
    private TextView tvTip21, tvTip22, tvTip23, tvTip24;
    private TextView tvPV, tvTR;
    private TextView tvGesFac, tvLog, tvTOT, tvPAG, tvEFE;
    private TextView lblPAG, lblEFE;
    private float pdPV, pdTR, pdFinan1;
    private float pdGesFac, pdLog;
    private float pdTOT, pdPAG, pdEFE;

    //-----------------------------------------------------------
//    Rutinas de Tratamiento
//    -----------------------------------------------------------
    private void Pantalla() {
        tvTip.setText(pcShDocDoc);
        tvDoc.setText(pcShPedido);
        // Each of the four VAT slots is filled only when its base is non-zero; otherwise its views
        // keep their layout text.
        if (pdBas0 != 0) {
            tvTip11.setText(arrTip[0]);
            tvSub1.setText(arrSub[0]);
            tvDto1.setText(arrDto[0]);
            tvBas1.setText(arrBas[0]);

            tvTip21.setText(arrTip[0]);
            tvIva1.setText(arrIva[0]);
            tvcIva1.setText(arrCIva[0]);
            tvReq1.setText(arrReq[0]);
            tvcReq1.setText(arrCReq[0]);
        }

        if (pdBas1 != 0) {
            tvTip12.setText(arrTip[1]);
            tvSub2.setText(arrSub[1]);
            tvDto2.setText(arrDto[1]);
            tvBas2.setText(arrBas[1]);

            tvTip22.setText(arrTip[1]);
            tvIva2.setText(arrIva[1]);
            tvcIva2.setText(arrCIva[1]);
            tvReq2.setText(arrReq[1]);
            tvcReq2.setText(arrCReq[1]);
        }

        if (pdBas2 != 0) {
            tvTip13.setText(arrTip[2]);
            tvSub3.setText(arrSub[2]);
            tvDto3.setText(arrDto[2]);
            tvBas3.setText(arrBas[2]);

            tvTip23.setText(arrTip[2]);
            tvIva3.setText(arrIva[2]);
            tvcIva3.setText(arrCIva[2]);
            tvReq3.setText(arrReq[2]);
            tvcReq3.setText(arrCReq[2]);
        }

        if (pdBas3 != 0) {
            tvTip14.setText(arrTip[3]);
            tvSub4.setText(arrSub[3]);
            tvDto4.setText(arrDto[3]);
            tvBas4.setText(arrBas[3]);

            tvTip24.setText(arrTip[3]);
            tvIva4.setText(arrIva[3]);
            tvcIva4.setText(arrCIva[3]);
            tvReq4.setText(arrReq[3]);
            tvcReq4.setText(arrCReq[3]);
        }

        // Zero amounts leave their field untouched; the total below is always written.
        if (pdPV != 0) tvPV.setText(MdShared.fFormataVer(pdPV, 2));

        if (pdTR != 0) tvTR.setText(MdShared.fFormataVer(pdTR, 2));

        if (pdFinan1 != 0) tvFinan1.setText(MdShared.fFormataVer(pdFinan1, 2));

        if (pdGesFac != 0) tvGesFac.setText(MdShared.fFormataVer(pdGesFac, 2));

        if (pdLog != 0) tvLog.setText(MdShared.fFormataVer(pdLog, 2));

        tvTOT.setText(MdShared.fFormataVer(pdTOT, 2));
        
        // Orders hide the paid and cash fields and their labels; other documents show both
        // amounts.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            tvPAG.setVisibility(View.GONE);
            tvEFE.setVisibility(View.GONE);
            lblPAG.setVisibility(View.GONE);
            lblEFE.setVisibility(View.GONE);
        } else {
            tvPAG.setText(MdShared.fFormataVer(pdPAG, 2));
            tvEFE.setText(MdShared.fFormataVer(pdEFE, 2));
        }
    }


//    -----------------------------------------------------------
//    Rutinas de Finalizacion
//    -----------------------------------------------------------

    private void Salida() {
        // When pcDocReco is not "1", sublines are removed through BorraSubLineas with 99999;
        // traceability sublines are removed only when pcTipoTRZ is not "0".
        if (!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    StringToInteger(pcShEmisor), pdShNumero, 99999);

            if (!pcTipoTRZ.trim().equals("0")) {
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, 99999);
            }
        }
        // The database is closed before finish() ends the activity.
        if (db != null) db.close();
        finish();
    }

//    -----------------------------------------------------------
//    Rutinas de Inicializacion
//    -----------------------------------------------------------

    private void CargaDatos() {
        piDeciCan = oGeneral.getDeciCan();
        piDeciDto = oGeneral.getDeciDto();
        piDeciPre = oGeneral.getDeciPre();
        // Takes the 31st character of Varios, so Varios must be at least 31 characters long or
        // substring throws.
        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
        // Line amounts are never rounded to fewer than 2 decimals.
        if (piDeciLin < 2) piDeciLin = 2;
        plSWFR = false;
        // oTabLogi is only read when FacLog is "1" and stays null otherwise.
        if (oPedidosCab.getFacLog().trim().equals("1")) {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }
        // The GesFac table is never read for "Pedido" documents.
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            if (oPedidosCab.getGesFac().trim().equals("1")) {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }
        // plSWFR makes CalcularPie skip fxCOfe, fxCPrE and fxPxE for this client.
        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) {
            plSWFR = true;
        }
        pcProvNota = oPedidosCab.getProveedor();
        pcDos = oPedidosCab.getDos();
    }

    /**
     * fxOrdena must run before fxOrdenaT; the optional steps before them are skipped when
     * pcDocReco is "1".
     */
    private void CalcularPie() {
        if (!pcDocReco.trim().equals("1")) {
            // Seventh character of Fun; fxCOfe also needs an empty pcProvNota.
            if (oGeneral.getFun().substring(6, 7).equals("1")) {
                if (pcProvNota.trim().equals("") && !plSWFR) {
                    fxCOfe();
                }
            }

            // Eighth character of Plus.
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && !plSWFR) {
                fxCPrE();
                fxPxE();
            }
        }

        fxOrdena();
        fxOrdenaT();
    }

    private void fxOrdena() {
        String lcFecha = "";
        float tArt, tPes, tVol, tValor, tImp, tImpNeto;
        // Reset on every run so a repeated call does not add the same lines twice.
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        try {
            gestorTMPIVAS.Acerado();
            lcFecha = oPedidosCab.getFecha();
            piTivCli = gestorTMPIVAS.IniIVAS(lcFecha, oPedidosCab.getRegFis());
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(1))");
        }
        // Analizando las lineas, una por una
        // ----------------------------------------------------
        try {
            String cSql = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, " +
                    "fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                    "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
                    "fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, " +  //15-19
                    "fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " + //20-24
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " + //25-27
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " + //28-31
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " + //32-34
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " + //35-37
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " + //38-41
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, " + //42-45
                    "fcPelTipoIva, fcArticulo " + //46-47
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";

            // Pedido and serie are bound as parameters; the numeric keys are written into the SQL
            // text above.
            Cursor c1 = db.rawQuery(cSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            if (c1.moveToFirst()) {
                do {
                    // The WHERE clause already keeps only fcTeleventa '0'; this check repeats it,
                    // and lines whose fcArticulo is "***" add nothing to any total, pledge or
                    // logistics sum.
                    if (c1.getString(0).trim().equals("0") && !c1.getString(47).trim().equals("***")) { // fcTeleventa
                        tArt = c1.getFloat(1); // CANTIDAD fdCan
                        tImp = MdShared.bMultiplica(tArt, (c1.getFloat(2)));  //PRECIO

                        // A "%" type takes the discount through bPorcen on the gross amount; any
                        // other type is an amount per unit, e.g. 10 units with discount 0.5
                        // subtract 5.
                        if (c1.getFloat(3) != 0) { // DESCUENTO
                            if (c1.getString(4).trim().equals("%")) { //fcTDto
                                tValor = MdShared.bPorcen(tImp, c1.getFloat(3));
                                tImpNeto = MdShared.bResta(tImp, tValor);
                            } else {
                                tValor = MdShared.bMultiplica(tArt, (c1.getFloat(3)));
                                tImpNeto = MdShared.bResta(tImp, tValor);
                            }
                            tImp = tImpNeto;
                        }

                        // The line amount is rounded to piDeciLin decimals (at least 2) once, so
                        // the pledge sum, the VAT breakdown and the logistics import all use the
                        // same figure.
                        tImp = MdShared.Redondea(tImp, piDeciLin);
                        boolean plSwFianza;
                        if (c1.getString(8).trim().equals("0")) {
                            plSwFianza = false;
                        } else {
                            // Pledge lines are summed here and are still passed on to
                            // fxOrdenaDiva, flagged true.
                            pdPieFianza = pdPieFianza + tImp; //acumula las fianzas     fcFia
                            plSwFianza = true;
                        }

                        fxOrdenaDiva(plSwFianza, tImp, c1.getString(46), c1.getString(6), tArt, c1.getFloat(7), c1.getString(6), c1.getString(8), c1.getInt(9), c1.getFloat(10), c1.getFloat(2), c1.getFloat(11));

                        // Cargas logisticas
                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            if (c1.getString(12).trim().equals("2")) { //simple fcTipArt
                                // Simple articles use the line quantity fdCan times the
                                // consumption weight and volume.
                                pdPieLogPes = pdPieLogPes + tArt * c1.getFloat(13); //fdPesCsm
                                pdPieLogVol = pdPieLogVol + tArt * c1.getFloat(14); //fdVolCsm
                                pdPieLogImp = pdPieLogImp + tImp;
                            } else {
                                //Operativa de los PES
                                if (c1.getFloat(15) != 0) { //fdCANAlm
                                    tPes = c1.getFloat(15) * c1.getFloat(16);
                                    tVol = c1.getFloat(15) * c1.getFloat(17);
                                } else { //fdCANLog
                                    if (c1.getFloat(18) != 0) {
                                        tPes = c1.getFloat(18) * c1.getFloat(19);
                                        tVol = c1.getFloat(18) * c1.getFloat(20);
                                    } else { //fdCANCom
                                        if (c1.getFloat(21) != 0) {
                                            tPes = c1.getFloat(21) * c1.getFloat(22);
                                            tVol = c1.getFloat(21) * c1.getFloat(23);
                                        } else { //fdCANCsm
                                            tPes = c1.getFloat(24) * c1.getFloat(13); //fdPesCsm
                                            tVol = c1.getFloat(24) * c1.getFloat(14); //fdVolCsm
                                        }
                                    }
                                }
                                pdPieLogPes = pdPieLogPes + tPes;
                                pdPieLogVol = pdPieLogVol + tVol;
                                pdPieLogImp = pdPieLogImp + tImp;
                            }
                        }
                    }
                } while (c1.moveToNext());
            }
            c1.close();
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(2))");
        }
    }
    /**
     * Display strings for at most four IVA types, filled by fxOrdenaT.
     */
    private String arrTip[] = new String[4], arrSub[] = new String[4], arrDto[] = new String[4];
    private String arrBas[] = new String[4], arrIva[] = new String[4], arrCIva[] = new String[4];

    /**
     * Works out the document totals from TmpIvas in two passes. The first pass turns each type's
     * sub-base into a final base. The Logi and GesFac charges are then added to their IVA types.
     * The second pass re-reads the table so that the tax of each type includes those charges.
     */
    @SuppressWarnings("ConstantConditions")
    private void fxOrdenaT() {
        try {
            // Calculamos Totales y subBases
            float dTotal = 0, dBase, dSuma, dTOT = 0;
            float dBasProm, dIvaProm, dEquival, dIvaReq, dReq, dIvaTot, dIvaRes, dBaseRes;
            float dReqProm, dReqRes, dReqBaseRes;

            // Bases por tipo de IVA
            String pcSQL = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            // Ordering by type keeps the display arrays in ascending IVA type.
            Cursor cTMP = db.rawQuery(pcSQL, null);
            if (cTMP.moveToFirst()) {
                do {
                    dBase = Redondea(cTMP.getFloat(1), 2);
                    // calculamos dto. piedepág
                    if (oPedidosCab.getDtoQto() != 0) {
                        dSuma = bPorcen(cTMP.getFloat(2), oPedidosCab.getDtoQto());
                        dSuma = Redondea(dSuma, 2);
                        dBase = bSuma(dBase, dSuma);
                    } else {
                        dSuma = 0;
                    }
                    if (oGeneral.getVerde().trim().equals("1")
                            || oGeneral.getVerde().trim().equals("2")) {
                        dBase = bSuma(dBase, cTMP.getFloat(3));
                    }
                    // También los residuos
                    dBase = bSuma(dBase, cTMP.getFloat(4));

                    // Sumamos al total
                    dTotal = bSuma(dTotal, dBase);
                    gestorTMPIVAS.AcumulaI(cTMP.getInt(0), dSuma, dBase);
                } while (cTMP.moveToNext());
            }
            cTMP.close();

            // -------------------------------------------------------------
            // Calculamos Cargo tipo LOGI, y acumulamos a Salida
            // -------------------------------------------------------------
            // SI calcula y hay Logi y estamos en factura y bases calculadas cálculo
            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // Skips the Logi charge when the fourth character of getPlus() is "0" and there
                // are no bases, and zeroes it in that case.
                if (!(oGeneral.getPlus().substring(3, 4).trim().equals("0") && dTotal == 0)) {
                    if (oTabLogi != null) {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        // Comprobar si tenemos IVA desde Proveedor
                        if (piTivCli != -1) {
                            piPieLogTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1")) {
                            // Habrá que discriminar el IVA si no hay otra condición DUPLA
                            if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                piPieLogTiva = 0;
                            }
                        }
                        // Comprobar si tiene régimen en BBDD ( adaptado a nueva tabla de tmpIVAS)
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        // Adds to the base read just above. Calling AcumulaBas without that read
                        // would lose the existing base of the type.
                        dBase = bSuma(oTmpIvas.getBas(), pdPieLogi);
                        // Muy importante hemos LEIDO previamente
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBase);
                        // Incluimos Cargo Logi al total
                        dTotal = bSuma(dTotal, pdPieLogi);
                    }
                } else {
                    // Sin bases no hay cargo Logi
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                }
            }

            // Si no es pedido calcular Cargo del tipo Gest. Factura
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        // Runs after the Logi step because dTotal already includes the Logi
                        // charge, and the fee band depends on it.
                        pdPieGesFac = CalGes(dTotal);
                        piPieGesTiva = oGeneral.getTivaGF();
                        // Comprobar si tenemos IVA desde Proveedor
                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }
                        // Discriminación DOS
                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }
                        // Comprobar si tiene régimen en BBDD ( adaptado a nueva tabla de tmpIVAS)
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBase = bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        // Muy importante hemos LEIDO previamente
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBase);
                        dBase = bSuma(dTotal, pdPieGesFac);
                    }
                }
            }

            // Ahora ya calculamos porcentajes
            // ---------------------------------------------------------------------
            pdTOTALBases = 0;
            pcSQL = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto"
                    + " FROM TmpIvas ORDER BY fiTmpTip";

            cTMP = db.rawQuery(pcSQL, null);

            if (cTMP.moveToFirst()) {
                int i = 0;
                dIvaReq = 0;
                dIvaRes = 0;
                dReq = 0;
                dIvaTot = 0;
                dBaseRes = 0;
                dIvaProm = 0;
                dReqProm = 0;
                dReqRes = 0;
                dReqBaseRes = 0;
                do {

                    // No considerar tipo IVA a 0
                    if (cTMP.getInt(0) != 0) {
                        dSuma = cTMP.getFloat(7); // DTM Hijo
                        dSuma = Redondea(dSuma, 2);
                        dBase = cTMP.getFloat(1);
                        dBase = Redondea(dBase, 2);
                        dBasProm = cTMP.getFloat(3);
                        dBasProm = Redondea(dBasProm, 2);
                        dEquival = cTMP.getFloat(2);
                        dEquival = Redondea(dEquival, 2);

                        dIvaTot = bPorcen(dBase, dEquival);
                        dIvaTot = Redondea(dIvaTot, 2);
                        dIvaProm = 0;
                        dReqProm = 0;

                        // TivaProm 2 adds the promotional tax into the type's IVA. TivaProm 1
                        // keeps it apart in dIvaProm.
                        if (dBasProm != 0) {
                            if (oGeneral.getTivaProm() == 2) {
                                // Otro IVA + Prom
                                dIvaTot = bSuma(dIvaTot, Redondea(bPorcen(dBasProm, dEquival), 2));
                            }
                            if (oGeneral.getTivaProm() == 1) {
                                // Doble IVA
                                dIvaProm = bPorcen(dBasProm, dEquival);
                                dIvaProm = Redondea(dIvaProm, 2);
                            }
                        }

                        // Calculo IVA del PV
                        dIvaRes = bPorcen(cTMP.getFloat(4), cTMP.getFloat(2));
                        dIvaRes = Redondea(dIvaRes, 2);

                        // Calculo Residuos
                        dBaseRes = bPorcen(cTMP.getFloat(5), cTMP.getFloat(2));
                        dBaseRes = Redondea(dBaseRes, 2);

                        // Acumulamos PV y TR para imprimir
                        pdPV = bSuma(pdPV, cTMP.getFloat(4));
                        pdTR = bSuma(pdTR, cTMP.getFloat(5));

                        // Hay que encontrar PORCENTAJE Equivalencia
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dReq = cTMP.getFloat(6);
                            dIvaReq = bPorcen(cTMP.getFloat(1), dReq);
                            dIvaReq = Redondea(dIvaReq, 2);
                            if (cTMP.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dIvaReq = bSuma(dIvaReq,
                                            Redondea(bPorcen(cTMP.getFloat(3), cTMP.getFloat(6)), 2));
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    // Doble IVA
                                    dReqProm = Redondea(bPorcen(cTMP.getFloat(3), cTMP.getFloat(6)), 2);
                                }
                            }
                            // Calcular EquiVal del PV
                            dReqRes = Redondea(bPorcen(cTMP.getFloat(4), cTMP.getFloat(6)), 2);

                            // EquiVal de Residuos
                            dReqBaseRes = Redondea(bPorcen(cTMP.getFloat(5), cTMP.getFloat(6)), 2);
                        }
                        gestorTMPIVAS.AcumulaIVAS(cTMP.getInt(0), dIvaTot, dIvaProm, dIvaRes,
                                dBaseRes, dIvaReq, dReqProm, dReqRes, dReqBaseRes);

                        // The subtotal shown is the base minus the footer discount that the first
                        // pass added from fdTmpDto.
                        arrSub[i] = fFormataVer((dBase - dSuma), 2);
                        arrDto[i] = fFormataVer(dSuma, 2);
                        arrTip[i] = String.format(Locale.getDefault(), "%d", cTMP.getInt(0));

                        arrBas[i] = fFormataVer(dBase, 2);
                        arrIva[i] = fFormataVer(dEquival, 2);
                        arrCIva[i] = fFormataVer(dIvaTot, 2);

                        arrReq[i] = fFormataVer(dReq, 2);
                        arrCReq[i] = fFormataVer(dIvaReq, 2);

                        if (i == 0) {
                            pdBas0 = dBase;
                        }
                        if (i == 1) {
                            pdBas1 = dBase;
                        }
                        if (i == 2) {
                            pdBas2 = dBase;
                        }
                        if (i == 3) {
                            pdBas3 = dBase;
                        }

                        // Como máximo 4 tipos
                        i++;
                        // Only four display slots exist. A fifth or later non-zero type overwrites
                        // slot 3.
                        if (i > 3) {
                            i = 3;
                        }
                    }

                    // Acumulamos Totales
                    // Tipoded IVA+REQ+PR
                    dTOT = dTOT + cTMP.getFloat(1) + dIvaTot + dIvaReq;
                    // Total Bases
                    pdTOTALBases = bSuma(pdTOTALBases, cTMP.getFloat(1));

                } while (cTMP.moveToNext());
            }
            cTMP.close();

            // Si financiación aplicamos porcentaje a bases calculadas
            // .............................................................
            if (oPedidosCab.getFinPorce() != 0) {
                // Financing is a percentage of dTOT, which already includes IVA and REQ, not of
                // the bases alone.
                pdFinan = bPorcen(dTOT, oPedidosCab.getFinPorce());
                pdFinan = Redondea(pdFinan, 2);
            }
            // A negative financing amount is dropped.
            if (pdFinan < 0)
                pdFinan = 0;

            if (pdFinan != 0) {
                // Una vez aplicado el porcentaje calculamos el IVA
                // Tomamos el IVA de financiación y solo se podrá aplicar 1 iva
                // los reg. C.Equi aplicamos su porcentaje
                // .........................................................................
                if (oPedidosCab.getFinIVA() != 0) {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    // Guardamos datos de IVA para imprimir
                    pdPivaFin = oTmpIvas.getIVA();

                    pdCIVAFin = Redondea(bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0) {
                            pdCREQFin = Redondea(bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                        }
                    }
                }
            }

            // TOTAL = TotalBasesconIVAREQ + BasesFinanciación+Ivas de financiación
            pdTOTAL = Redondea(dTOT + pdFinan + pdCIVAFin + pdCREQFin, 2);

            // TOTALBASES = BASES + Financiación
            // ............................................................
            pdTOTALBases = bSuma(pdTOTALBases, pdFinan);

            // Fianza
            pdFia = pdPieFianza;
            pdFinan1 = pdFinan;
            // With a blank pcShPedido the charges just calculated are used. Otherwise the amounts
            // stored in the order header are used.
            if (pcShPedido.trim().equals("")) {
                pdLog = pdPieLogi;
                pdGesFac = pdPieGesFac;
            } else {
                pdLog = oPedidosCab.getLogImporte();
                pdGesFac = oPedidosCab.getGesFacImp();
            }
            pdTOT = pdTOTAL;
            pdPAG = oPedidosCab.getPagado();
            pdEFE = oPedidosCab.getEfec();

        } catch (Exception Ex) {
            // On any failure the totals keep whatever was reached so far, and only a message is
            // shown.
            Aviso("ERROR (fxOrdenaT)");
        }
    }


    /**
     * Spreads one line's base over up to five IVA types and adds the result into TmpIvas. Each
     * 8-character slot of the distribution string is a 2-digit IVA type followed by a 6-digit
     * percentage in thousandths.
     */
    private void fxOrdenaDiva(boolean AnaliArt, float dBase, String pcDist,
                              String pcDto, float dSubTo, float dPorIVAConam, String pcVerde,
                              String pcDosLin, int for_reg, float dPorcTR, float pdPorcREQ,
                              float dIvaProm) {
        try {
            int i;
            String cDist = "";
            float dFinal;
            int x;
            float dSub, dSubAcum, dImpPV, dImpTR;
            // Se conservan de un tramo al siguiente
            float dBaD = 0, dBasPV = 0, dBasTR = 0, dBasProm = 0;

            // Si tenemos varios repartos nos quedamos con el indicado
            if (AnaliArt) {
                // A partir del pos 49
                i = StringToInteger(oGeneral.getVarios().substring(48, 50));
                if (i >= 0) {
                    // Builds a single slot of the chosen type at 100.000%, padded to 40 characters
                    // (five slots of 8), so the whole base goes to one type.
                    cDist = "" + String.format(Locale.getDefault(), "%02d", i) + "100000";
                    cDist = RPAD(cDist, 40);
                } else {
                    cDist = pcDist;
                }

            } else {
                cDist = pcDist;
            }
            dFinal = 0;
            for (i = 0; i <= 4; i++) {
                // Leer distribución IVA por línea y pCalcular importe base diIva
                x = i * 8;
                String strPos = cDist.substring(x, (x + 2));
                x += 2;
                String strPos2 = cDist.substring(x, (x + 6));
                int diva = StringToInteger(strPos);
                // The six digits are thousandths of a percent, so "100000" becomes 100.000% and
                // "033333" becomes 33.333%.
                float dIva = bDivisionD(StringTofloat(strPos2), 1000, 3);
                dSub = Redondea(bPorcen(dBase, dIva), piDeciLin);
                if (dSub != 0) {
                    dFinal = bSuma(dFinal, dSub);
                    // Asignar resto en último registro
                    x = (i + 1) * 8;
                    // The rounding remainder goes to the slot whose following slot is blank. For
                    // example, three slots of 33.333% on a base of 1.00 give 0.33 each, 0.99 in
                    // total, so the third slot gets 0.34.
                    if (i == 4 || cDist.substring(x, (x + 8)).trim().equals("")) {
                        if (dFinal != dBase) {
                            dSub = bSuma(dSub, bResta(dBase, dFinal));
                        }
                    }

                    // .............................................................
                    // Es posible que no discriminemos el IVA por un tema de dos
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            diva = 0;
                        }
                    }

                    // Buscar el tipo IVA correspondiente
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(diva);
                    // An unknown type is stored under type 0, and the base fields are read from
                    // type 0's row.
                    if (oTmpIvas == null) {
                        // Forzamos Tipo a 0
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                        diva = 0;
                    }
                    dBaD = oTmpIvas.getBaD();
                    dBasPV = oTmpIvas.getBasPV();
                    dBasTR = oTmpIvas.getBasTR();
                    dBasProm = oTmpIvas.getBasProm();
                    // Acumulamos al SubBase
                    dSubAcum = Redondea(bSuma(oTmpIvas.getSub(), dSub), piDeciLin);
                    // BaD grows only when pcDto is "1" and pcDosLin is "0". Otherwise the stored
                    // BaD read above is written back unchanged.
                    if (pcDto.trim().equals("1")) {
                        if (pcDosLin.trim().equals("0")) {
                            dBaD = Redondea(bSuma(oTmpIvas.getBaD(), dSub), piDeciLin);
                        }
                    }
                    // .........................................................................
                    // Cálculo Base a PV en Color si Retorno de Env. Vacíos
                    // .........................................................................
                    if (!oGeneral.getVerde().trim().equals("0")) {
                        if (oPedidosCab.getPV().trim().equals("1")) {
                            // Importe PV repartido según el % de este IVA
                            dImpPV = bMultiplica(dSubTo, dPorIVAConam);
                            dImpPV = Redondea(dImpPV, 2);
                            dImpPV = bPorcen(dImpPV, dIva);
                            dImpPV = Redondea(dImpPV, piDeciLin);
                            dBasPV = bSuma(oTmpIvas.getBasPV(), dImpPV);
                            dBasPV = Redondea(dBasPV, piDeciLin);
                            // Only mode "2" subtracts PV from the sub-base. Other non-"0" modes
                            // just keep it in BasPV.
                            if (oGeneral.getVerde().trim().equals("2")) {
                                // Restamos si NO estamos simulando
                                dSubAcum = bResta(dSubAcum, dImpPV);
                                dSubAcum = Redondea(dSubAcum, piDeciLin);
                                if (pcVerde.trim().equals("1")) {
                                    if (pcDosLin.trim().equals("0")) {
                                        dBaD = bResta(dBaD, dImpPV);
                                        dBaD = Redondea(dBaD, piDeciLin);
                                    }

                                }
                            }
                        }
                    }

                    // .........................................................................
                    // Cálculo Bases residuos los restamos a las bases imponibles a cada línea
                    if ((!(oGeneral.getResiduos().trim().equals("0"))) & (for_reg != 0)) {
                        if (oPedidosCab.getTR().trim().equals("1")) {
                            // Se restará a cada línea su %Residuo, donde el %Residuo
                            // depende del % asociado al
                            // artículo o proveedor
                            // o para_reg<>0 y se aplicará el % asignado en dPorcTR

                            // 1.- Se restará el % del artículo o proveedor a la línea
                            if (for_reg == 1) {
                                // In mode "1" the residue is taken as a straight percentage of the
                                // line. In the other mode the line already contains it, so it is
                                // backed out. For example, a base of 110 with 10% gives 110 / 1.10
                                // = 100, so the residue is 10.
                                if (oGeneral.getResiduos().trim().equals("1")) {
                                    // Se restará directamente
                                    dImpTR = Redondea(bPorcen(dBase, dPorcTR), piDeciLin);
                                } else {
                                    // Se incluye en la línea y debemos obtener el monto
                                    // original
                                    dImpTR = bDivisionD(bSuma(100, dPorcTR), 100, piDeciLin);
                                    dImpTR = bDivisionD(dBase, dImpTR, piDeciLin);
                                    dImpTR = bResta(dBase, dImpTR);
                                }
                            } else {
                                // 2.- Se resta el % de Residuos de forma independiente sobre la base
                                dImpTR = bMultiplica(dSubTo, dPorcTR);
                                dImpTR = Redondea(dImpTR, piDeciLin);
                                // Sin base no aplicamos residuos
                                if (dBase == 0)
                                    dImpTR = 0;
                            }

                            // Ahora le aplicamos su porcentaje en función de su IVA
                            dImpTR = bPorcen(dImpTR, dIva);
                            dImpTR = Redondea(dImpTR, piDeciLin);
                            // Acumulamos la base de residuos de TMPIVAS
                            dBasTR = Redondea(bSuma(oTmpIvas.getBasTR(), dImpTR), piDeciLin);
                            // Residuos restaramos
                            if (oGeneral.getResiduos().trim().equals("2")) {
                                // Le restamos los residuos al subtotal
                                dSubAcum = bResta(dSubAcum, dImpTR);
                                dSubAcum = Redondea(dSubAcum, piDeciLin);
                                if (pcVerde.trim().equals("1")) {
                                    if (pcDosLin.trim().equals("0")) {
                                        dBaD = bResta(dBaD, dImpTR);
                                        dBaD = Redondea(dBaD, piDeciLin);
                                    }
                                }
                            }
                        }
                    }

                    // ............................................................................
                    // Cálculo Bases IVA Promocional
                    if (oPedidosCab.getIvaProm() != 0) {
                        // The promotional base is only recalculated when the line has no REQ
                        // percentage. Otherwise the stored value is written back as read.
                        if (pdPorcREQ == 0) {
                            dBasProm = Redondea(bMultiplica(dSubTo, dIvaProm), piDeciLin);
                            dBasProm = bPorcen(dBasProm, dIva);
                            dBasProm = Redondea(dBasProm, piDeciLin);
                            dBasProm = bSuma(oTmpIvas.getBasProm(), dBasProm);
                        }
                    }

                    // Acumulamos en TMPIVAS
                    gestorTMPIVAS.Acumula(diva, dSubAcum, dBaD, dBasPV, dBasTR, dBasProm);
                } // Si dSub<>0 y %<>0
            }
        } catch (Exception ex) {
            Aviso("ERROR (fxOrdenaDiva)");
        }
    }

    /**
     * Looks up the fee for an amount in up to ten bands. The first band whose limit is at least
     * the absolute amount, or whose limit is 0 (no upper limit), wins. The sign of the amount is
     * restored on the fee. For example, -50 with Hasta1 = 100 gives -Valor1. If no band matches,
     * the fee is 0.
     */
    private float CalGes(float dBase) {
        boolean bNegativo = false;
        // Comprobar si tiene valor
        float fdLo = dBase;
        if (fdLo < 0) {
            fdLo = 0 - fdLo;
            bNegativo = true;
        }
        // Comprobar el límite
        float temp = 0;
        // No haremos iteración la hacemos a saco

        if (fdLo <= oTabGesFac.getHasta1() | oTabGesFac.getHasta1() == 0)
            temp = oTabGesFac.getValor1();
        else if (fdLo <= oTabGesFac.getHasta2() | oTabGesFac.getHasta2() == 0)
            temp = oTabGesFac.getValor2();
        else if (fdLo <= oTabGesFac.getHasta3() | oTabGesFac.getHasta3() == 0)
            temp = oTabGesFac.getValor3();
        else if (fdLo <= oTabGesFac.getHasta4() | oTabGesFac.getHasta4() == 0)
            temp = oTabGesFac.getValor4();
        else if (fdLo <= oTabGesFac.getHasta5() | oTabGesFac.getHasta5() == 0)
            temp = oTabGesFac.getValor5();
        else if (fdLo <= oTabGesFac.getHasta6() | oTabGesFac.getHasta6() == 0)
            temp = oTabGesFac.getValor6();
        else if (fdLo <= oTabGesFac.getHasta7() | oTabGesFac.getHasta7() == 0)
            temp = oTabGesFac.getValor7();
        else if (fdLo <= oTabGesFac.getHasta8() | oTabGesFac.getHasta8() == 0)
            temp = oTabGesFac.getValor8();
        else if (fdLo <= oTabGesFac.getHasta9() | oTabGesFac.getHasta9() == 0)
            temp = oTabGesFac.getValor9();
        else if (fdLo <= oTabGesFac.getHasta10() | oTabGesFac.getHasta10() == 0)
            temp = oTabGesFac.getValor10();

        // Para acabar si negativo
        if (bNegativo == true)
            temp = 0 - temp;

        return temp;

    }

    /**
     * Logi charge. Acum picks the measure: "1" uses pdPieLogPes, "2" pdPieLogVol and "3"
     * pdPieLogImp. The bands are then matched in the same way as in CalGes.
     */
    private float CalcuLogi() {
        boolean bNegativo = false;
        float fdLo;

        // Comprobar si tiene valor
        if (pdPieLogPes < 0) {
            // Hacer positivo
            pdPieLogPes = 0 - pdPieLogPes;
            // Preparar para negativo
            bNegativo = true;
        }
        // Identificar sobre que valor tenemos que trabajar
        fdLo = 0;
        if (oTabLogi.getAcum().trim().equals("1")) {
            fdLo = pdPieLogPes;
        }
        if (oTabLogi.getAcum().trim().equals("2")) {
            fdLo = pdPieLogVol;
        }
        if (oTabLogi.getAcum().trim().equals("3")) {
            fdLo = pdPieLogImp;
        }// Comprobamos si hay que cobrar gasto s/D-F

        boolean bAplicaPL = true;

        // Documents of type "D" pay no charge when the table's Devol flag is "0".
        if (oPedidosCab.getTipoDoc().trim().equals("D")) {
            if (oTabLogi.getDevol().trim().equals("0")) {
                bAplicaPL = false;
            }
        }

        // Comprobar el límite
        float fdValor = 0;
        String fcTipo = "";

        if (bAplicaPL == true) {
            if (fdLo <= oTabLogi.getHasta1() | oTabLogi.getHasta1() == 0) {
                fcTipo = oTabLogi.getTipo1();
                fdValor = oTabLogi.getValor1();
            } else if (fdLo <= oTabLogi.getHasta2() | oTabLogi.getHasta2() == 0) {
                fcTipo = oTabLogi.getTipo2();
                fdValor = oTabLogi.getValor2();
            } else if (fdLo <= oTabLogi.getHasta3() | oTabLogi.getHasta3() == 0) {
                fcTipo = oTabLogi.getTipo3();
                fdValor = oTabLogi.getValor3();
            } else if (fdLo <= oTabLogi.getHasta4() | oTabLogi.getHasta4() == 0) {
                fcTipo = oTabLogi.getTipo4();
                fdValor = oTabLogi.getValor4();
            } else if (fdLo <= oTabLogi.getHasta5() | oTabLogi.getHasta5() == 0) {
                fcTipo = oTabLogi.getTipo5();
                fdValor = oTabLogi.getValor5();
            } else if (fdLo <= oTabLogi.getHasta6() | oTabLogi.getHasta6() == 0) {
                fcTipo = oTabLogi.getTipo6();
                fdValor = oTabLogi.getValor6();
            } else if (fdLo <= oTabLogi.getHasta7() | oTabLogi.getHasta7() == 0) {
                fcTipo = oTabLogi.getTipo7();
                fdValor = oTabLogi.getValor7();
            } else if (fdLo <= oTabLogi.getHasta8() | oTabLogi.getHasta8() == 0) {
                fcTipo = oTabLogi.getTipo8();
                fdValor = oTabLogi.getValor8();
            } else if (fdLo <= oTabLogi.getHasta9() | oTabLogi.getHasta9() == 0) {
                fcTipo = oTabLogi.getTipo9();
                fdValor = oTabLogi.getValor9();
            } else if (fdLo <= oTabLogi.getHasta10() | oTabLogi.getHasta10() == 0) {
                fcTipo = oTabLogi.getTipo10();
                fdValor = oTabLogi.getValor10();
            }
        }
        // Tipo "P": el valor se aplica por unidad acumulada
        if (!fcTipo.trim().equals("")) {
            // Type "P" multiplies the value by the measure, so 0.05 with a measure of 200 gives
            // 10.00. A blank type, or no matching band, gives no charge.
            if (fcTipo.trim().equals("P")) {
                fdValor = fdValor * fdLo;
            }
        } else {
            fdValor = 0;
        }
        // valor de salida
        fdLo = Redondea(fdValor, piDeciLin);
        if (bNegativo == true)
            fdLo = 0 - fdLo;

        return fdLo;
    }
    private Articulo oArticulo, oArtEnv;
    private String pcShEmisor, pcShSerie;
    /**
     * Written by fxTamC and stored as fdTamU and fdTamC.
     */
    private float pdTamU, pdTamC;

    /** AGRUPA LAS OFERTAS DEL DOCUMENTO POR CLASE Y GRABA SUS SUBLINEAS **/
    private void fxCOfe() {
        int piCentrOFE, piTiendaOFE, piReferOFE, piClaveOFE, piEjerOFE, piSerieOFE, piVto1, piVto2, piVto3;

        float pdCant, pdBase;
        float pdSumTam = 0, pdUndCsm = 0;
        float pdImpAnt = 0, pdPvArt;
        float pdUndCom = 0, pdUndLog = 0;
        float pdCantidad = 0, pdCantCsm = 0, pdCantCom = 0, pdCantLog = 0;
        float pdTaraTot;
        float pdTaraAlm = 0, pdTaraBas = 0, pdTaraLog = 0, pdTaraCom = 0, pdTaraCsm = 0, pdTaraPes = 0;

        String sVArAlm = "0", sVArBas = "0", sVArLog = "0", sVArCom = "0", sVArCsm = "0", sVArPes = "";
        String sTrz = "0", sRecu;
        int iTR, iTipoTR, piUComMedi;
        float pdImpResiduo;
        String sPtePrese, sClasesART;

        String sWhere;
        String sSelect;
        Cursor c;

        String sCabecera, sSQL, sTabla, sValores, sTipoCalc;

        try {

            // TmpCalOfe is emptied first because the first pass adds onto any row it finds.
            // Without this, totals from an earlier call would be counted twice.
            db.execSQL("DELETE FROM TmpCalOfe");

            //GENERA LAS OFERTAS DEL DOCUMENTO
            sTabla = "FROM PedidosLin";
            // Only offer lines outside televenta with a class and a type in 2, 3, 5, 7, 9 or 11
            // are read. The number is formatted with the default locale and its comma is swapped
            // for a dot, so that 12 written as "12,000000" reaches SQL as 12.000000.
            sWhere = sTabla + " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcOfe = '1'" +
                    " AND PedidosLin.fcOfeCla <> ''" +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " AND (PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7" +
                    " OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11)";

            // Sorting by line and subline keeps each line's own row, subline 0, ahead of its
            // sublines. It also makes the line number and price handed to ReGrabaTmp on the last
            // call of a group those of its highest line.
            sSelect = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    sWhere + " ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            c = db.rawQuery(sSelect, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            if (c.moveToFirst()) {

                do {

                    int iNumeroLin = c.getInt(0);     //fiLinea
                    int iSubLin = c.getInt(1);        //fiSublinea

                    // Subline 0 is the line the customer ordered and is added into TmpCalOfe. Any
                    // other subline was generated by an earlier call and is deleted here so that
                    // it can be rebuilt below.
                    if (iSubLin == 0) {

                        // "0" groups a line with the sales of its class. "1" puts it in a separate
                        // group for returns. The sixth character of cVar2 chooses the rule, so
                        // cVar2 needs at least 6 characters.
                        sTipoCalc = "0";

                        //AGRUPADAS
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && c.getFloat(2) < 0) {
                            sTipoCalc = "1";
                        }
                        //DIFERENTES DEVOLUCIONES
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && c.getFloat(2) < 0 &&
                                !c.getString(9).trim().equals("R")) {
                            sTipoCalc = "1";
                        }

                        //BUSCA SI EXISTE LA OFERTA
                        oTmpCalOfe = gestorTMPOF.lee(sTipoCalc, pcDos, c.getString(4));    //fcOfeCla
                        if (oTmpCalOfe == null) {

                            // A new group starts at zero quantity and amount, so the additions
                            // below work the same for the first line and for later ones.
                            int iSiguienteID = gestorTMPOF.siguienteID();

                            gestorTMPOF.GrabaTmp(iSiguienteID, pcDos, c.getString(4), c.getInt(5), 0, 0, 0, 0, sTipoCalc, "");
                            oTmpCalOfe = gestorTMPOF.lee(sTipoCalc, pcDos, c.getString(4));

                        }

                        // Quantities add up and amounts add rounded line by line. For example, 3 ×
                        // 1.25 plus 2 × 1.25 with 2 decimals gives quantity 5 and base 6.25.
                        pdCant = oTmpCalOfe.getCantidad() + c.getFloat(2);
                        pdBase = oTmpCalOfe.getImporte() + MdShared.Redondea((c.getFloat(2) * c.getFloat(3)), piDeciLin);

                        // Once any line of the group has fcRecu "R", the group keeps "R".
                        sRecu = oTmpCalOfe.getcRecu();
                        if (c.getString(9).trim().equals("R")) {
                            sRecu = "R";
                        }

                        gestorTMPOF.ReGrabaTmp(pcDos, c.getString(4), c.getInt(5), pdCant, pdBase, iNumeroLin, c.getFloat(3), sTipoCalc, sRecu);

                    } else {
                        //BORRA LAS SUBLINEAS
                        if (c.getInt(5) == 3 || c.getInt(5) == 7) { //OBSEQUIO y PROMOCION
                            if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            }
                        }

                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                                pdShNumero, iNumeroLin, iSubLin);
                    }

                } while (c.moveToNext());
            }
            c.close();

            //GRABA LAS SUBLINEAS DE OFERTA EN PedidosLin
            sTabla = "SELECT * FROM TmpCalOfe";

            // Columns are read by position: 2 is the key string, 4 the quantity, 5 the amount, 6
            // the line number, 7 the price and 9 fcRecu. The TmpCalOfe column order must not
            // change.
            c = db.rawQuery(sTabla, null);

            if (c.moveToFirst()) {

                do {

                    // sRegTmp is a fixed-width key read by position up to character 91, so it
                    // needs at least 91 characters.
                    String sRegTmp = c.getString(2);

                    //CAMPOS DE TEXTO DE LA CLAVE: EN BLANCO SE RELLENAN, SI NO EMPIEZAN POR BLANCO SE RECORTAN
                    String sCodArt = sRegTmp.substring(0, 15);
                    // An all-blank field becomes exactly 15 spaces. A field starting with a
                    // non-blank is trimmed, so "AB" plus 13 spaces becomes "AB". A field with
                    // leading spaces and text is kept as it is. The same rule is applied to the
                    // card and multiple fields.
                    if (sCodArt.trim().equals("")) {
                        sCodArt = "               ";
                    } else if (!sCodArt.substring(0, 1).trim().equals("")) {
                        sCodArt = sCodArt.trim();
                    }

                    String sTarjetaTmp = sRegTmp.substring(41, 51);
                    if (sTarjetaTmp.trim().equals("")) {
                        sTarjetaTmp = "          ";
                    } else if (!sTarjetaTmp.substring(0, 1).trim().equals("")) {
                        sTarjetaTmp = sTarjetaTmp.trim();
                    }

                    String sCodMult = sRegTmp.substring(76, 79);
                    if (sCodMult.trim().equals("")) {
                        sCodMult = "   ";
                    } else if (!sCodMult.substring(0, 1).trim().equals("")) {
                        sCodMult = sCodMult.trim();
                    }

                    //BUSCA OFERTA
                    piCentrOFE = StringToInteger(sRegTmp.substring(85, 91));
                    piTiendaOFE = StringToInteger(sRegTmp.substring(15, 19));
                    piEjerOFE = StringToInteger(sRegTmp.substring(19, 22));
                    piSerieOFE = StringToInteger(sRegTmp.substring(22, 26));
                    piReferOFE = StringToInteger(sRegTmp.substring(26, 29));
                    piClaveOFE = StringToInteger(sRegTmp.substring(29, 32));
                    piVto1 = StringToInteger(sRegTmp.substring(32, 35));
                    piVto2 = StringToInteger(sRegTmp.substring(35, 38));
                    piVto3 = StringToInteger(sRegTmp.substring(38, 41));

                    // With no offer found, the type stays 0 and the row writes nothing.
                    oOferta = gestorOFERTA.LeeOferta(piCentrOFE, sCodArt, piTiendaOFE, piEjerOFE,
                            piSerieOFE, piReferOFE, piClaveOFE, piVto1, piVto2, piVto3, sTarjetaTmp,
                            StringToInteger(sRegTmp.substring(51, 55)),
                            StringToInteger(sRegTmp.substring(55, 58)),
                            StringToInteger(sRegTmp.substring(58, 61)),
                            StringToInteger(sRegTmp.substring(61, 64)),
                            StringToInteger(sRegTmp.substring(64, 67)),
                            StringToInteger(sRegTmp.substring(67, 70)),
                            StringToInteger(sRegTmp.substring(70, 73)),
                            StringToInteger(sRegTmp.substring(73, 76)), sCodMult,
                            StringToInteger(sRegTmp.substring(79, 82)),
                            StringToInteger(sRegTmp.substring(82, 85)));

                    int iTipoOfe = 0, iApliOfe = 0, iPressOfe = 0;
                    float pdCanOfe = 0, pdAdiOfe = 0;
                    String sArtOfe = "";

                    if (oOferta != null) {

                        iTipoOfe = oOferta.getTipo();

                        // This switch only loads the parameters; the one below computes the
                        // discount. Type 7 takes its values from pLeeCanProOfe07, and for type 9
                        // pdAdiOfe holds the table read from getTari.
                        switch (iTipoOfe) {

                            case 2:
                                //ATIPICO
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                break;

                            case 3:
                                //REGALO
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                sArtOfe = oOferta.getObs();
                                iPressOfe = oOferta.getObsPres();
                                break;

                            case 5:
                                //PRECIO especial, X UNIDADES
                                pdCanOfe = oOferta.getCan();
                                pdAdiOfe = oOferta.getAdi();
                                break;

                            case 9:
                                //TABLA PRECIOS
                                pdAdiOfe = oOferta.getTari();
                                break;

                            case 11:
                                //SEGUNDA A DETERMINADO %DE DTO
                                pdCanOfe = oOferta.getDto1();
                                break;

                        }
                        iApliOfe = oOferta.getApli();
                    }

                    float pdCantOfe = c.getFloat(4);
                    float pdImpLin = MdShared.Redondea(c.getFloat(5), piDeciLin);
                    int iNumeroLinOfe = c.getInt(6);
                    float pdImportOfe = 0;

                    //APLICA LA OFERTA
                    switch (iTipoOfe) {

                        case 2:
                            //ATIPICO

                            pdCanOfe = oOferta.getCan();
                            pdAdiOfe = oOferta.getAdi();

                            // Guards the division below. Cases 2, 3, 5 and 11 can only be reached
                            // with a found offer, because the type is 0 otherwise.
                            if (pdCanOfe == 0) break;

                            // The cast keeps only whole blocks. With 7 units in a 3 × 2 offer, 2
                            // blocks give 2 × (3 − 2) = 2 free units. The result is a quantity,
                            // rounded with the quantity decimals.
                            pdCant = (int) (pdCantOfe / pdCanOfe);

                            pdImportOfe = MdShared.Redondea((pdCant * (pdCanOfe - pdAdiOfe)), oGeneral.getDeciCan());

                            break;

                        case 3:
                            //REGALO
                            if (sArtOfe.trim().equals("")) break;
                            if (pdCanOfe == 0) break;

                            pdCant = (int) (pdCantOfe / pdCanOfe);
                            pdImportOfe = MdShared.Redondea((pdCant * pdAdiOfe), oGeneral.getDeciCan());

                            break;

                        case 5:
                            //PRECIO especial, X UNIDADES

                            if (pdCanOfe == 0) break;

                            pdCant = (int) (pdCantOfe / pdCanOfe);

                            // The discount is the normal price of the full blocks minus the
                            // special price. With price 1.50, can 3, adi 4.00 and 7 units: 2 × 3 ×
                            // 1.50 = 9.00, minus 2 × 4.00, gives 1.00.
                            pdImportOfe = c.getFloat(7) * pdCant * pdCanOfe;  //fdPrecio
                            if (pdImportOfe != 0) {
                                pdImportOfe = MdShared.Redondea((pdImportOfe - (pdCant * pdAdiOfe)), oGeneral.getDeciPre());
                            }

                            break;

                        case 7:
                            //REGALO PROMOCION
                            pdCan07 = 0;
                            pdAdi07 = 0;

                            pLeeCanProOfe07("O", sRegTmp, pdCantOfe);

                            if (pdCan07 == 0) break;
                            if (pdAdi07 == 0) break;

                            pdCant = pdCantOfe / pdCan07;
                            pdCant = (int) (pdCant);

                            pdImportOfe = pdCant * pdAdi07;
                            pdImportOfe = MdShared.Redondea(pdImportOfe, oGeneral.getDeciCan());

                            break;

                        case 9:
                            //TABLA PRECIOS
                            piApl10 = 0;
                            pdPre10 = 0;
                            pLeeCanPreOfe10(pdAdiOfe, pdCantOfe);

                            if (pdPre10 == 0) break;

                            // 1 is a percentage of the line amount: 5 % of 200.00 gives 10.00. 2
                            // is an amount per unit. 3 is a new unit price: an amount of 20.00 for
                            // 10 units at 1.80 gives 2.00.
                            if (piApl10 == 1) {
                                pdImportOfe = MdShared.Redondea(((pdPre10 * pdImpLin) / 100), oGeneral.getDeciPre());
                            }
                            if (piApl10 == 2) {
                                pdImportOfe = MdShared.Redondea((pdPre10 * pdCantOfe), oGeneral.getDeciPre());
                            }
                            if (piApl10 == 3) {
                                pdImportOfe = MdShared.Redondea((pdImpLin - (pdPre10 * pdCantOfe)), oGeneral.getDeciPre());
                            }

                            break;

                        case 11:
                            // Every second unit is discounted, so 5 units give 2.
                            pdCant = (int) (pdCantOfe / 2); //UNIDADES A LAS QUE SE APLICA

                            pdImportOfe = pdCant * c.getFloat(7);  //fdPrecio

                            if (pdImportOfe != 0) {

                                // 1 is a percentage: 2 × 3.00 at 50 gives 3.00. 2 is a price for
                                // the second unit: 6.00 − 2 × 1.00 gives 4.00. 3 is an amount per
                                // unit: 2 × pdCanOfe.
                                if (iApliOfe == 1) pdImportOfe = MdShared.Redondea(((pdImportOfe * pdCanOfe / 100)), oGeneral.getDeciPre());
                                if (iApliOfe == 2) pdImportOfe = MdShared.Redondea(pdImportOfe - (pdCant * pdCanOfe), oGeneral.getDeciPre());
                                if (iApliOfe == 3) pdImportOfe = MdShared.Redondea(pdCant * pdCanOfe, oGeneral.getDeciPre());
                            }

                            break;
                    }

                    //BUSCA LA LINEA ORIGINAL
                    if (pdImportOfe == 0) continue;
                    if (iNumeroLinOfe == 0) continue;
                    if (iNumeroLinOfe == 999999) continue;

                    // The subline copies the group's last line, read as subline 0. Rows whose line
                    // no longer exists are skipped.
                    oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                            pdShNumero, iNumeroLinOfe, 0);
                    if (oPedidosLin == null) continue;

                    String sArtOfeTmp = oPedidosLin.getArticulo();
                    int piPresOfe = oPedidosLin.getPress();
                    String sVarios = oPedidosLin.getDesc();
                    String sDosOfe = oPedidosLin.getTipArt();
                    float pdPrecio = oPedidosLin.getPrecio();
                    int piIvaOfe = oPedidosLin.getTIVA();
                    String sTipoIvaArt = oPedidosLin.getcTipoIVa();

                    int piSecc = oPedidosLin.getSecc();
                    int piDiv = oPedidosLin.getDiv();
                    int piFam = oPedidosLin.getFam();
                    int piSf = oPedidosLin.getSf();
                    int piGru = oPedidosLin.getGru();
                    int piFab = oPedidosLin.getFab();
                    int piMar = oPedidosLin.getMar();
                    float pdMultiOfe = oPedidosLin.getMulti();
                    float pdUComLin = oPedidosLin.getUCom();
                    float pdULogLin = oPedidosLin.getULog();

                    // The line's own fcRecu is kept unless the group was marked "R".
                    sRecu = oPedidosLin.getRecu();
                    if (c.getString(9).trim().equals("R")) {
                        sRecu = "R";
                    }

                    String sCodEnvAlm = oPedidosLin.getEnvAlmCod();
                    int piCodEnvAlm = oPedidosLin.getEnvAlmPrs();
                    float pdCantEnvAlm = oPedidosLin.getEnvAlmCan();

                    String sCodEnvBas = oPedidosLin.getEnvBasCod();
                    int piCodEnvBas = oPedidosLin.getEnvBasPrs();
                    float pdCantEnvBas = oPedidosLin.getEnvBasCan();

                    String sCodEnvLog = oPedidosLin.getEnvLogCod();
                    int piCodEnvLog = oPedidosLin.getEnvLogPrs();
                    float pdCantEnvLog = oPedidosLin.getEnvLogCan();

                    String sCodEnvCom = oPedidosLin.getEnvComCod();
                    int piCodEnvCom = oPedidosLin.getEnvComPrs();
                    float pdCantEnvCom = oPedidosLin.getEnvComCan();

                    String sCodEnvCsm = oPedidosLin.getEnvCsmCod();
                    int piCodEnvCsm = oPedidosLin.getEnvCsmPrs();
                    float pdCantEnvCsm = oPedidosLin.getEnvCsmCan();

                    String sCodEnvPes = oPedidosLin.getEnvPesCod();
                    int piCodEnvPes = oPedidosLin.getEnvPesPrs();
                    float pdCantEnvPes = oPedidosLin.getEnvPesCan();

                    //ARTICULO DE LA LINEA ORIGINAL
                    oArticulo = gestorART.leeArt(sArtOfeTmp, String.format(Locale.getDefault(), "%03d", piPresOfe), true);
                    if (oArticulo != null) {
                        pdSumTam = oArticulo.getSumTam();
                        pdUndCsm = oArticulo.getUndCsm();
                        sTrz = oArticulo.getTrz();
                        pdUndCom = oArticulo.getUndCom();
                        pdUndLog = oArticulo.getUndLog();
                    }

                    // The new subline goes after the ones that still exist for that line.
                    int iSubli = gestorPEDLIN.NumSubLineas(iNumeroLinOfe, pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero) + 1;

                    if (iTipoOfe == 2) {

                        sVarios = oOferta.getDesc();    //cDesc
                        if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                            sVarios = "(-ATIPICO: " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdAdiOfe, oGeneral.getDeciCan()).trim() + ")-";
                        }
                        // The quantity is minus the free units and the price is the line's own
                        // price. For example, −2 × price.
                        pdCantidad = 0 - pdImportOfe;
                        sTrz = "0";
                        pdImportOfe = pdPrecio;

                    } else if (iTipoOfe == 5) {

                        sVarios = oOferta.getDesc();    //cDesc
                        if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                            sVarios = "(-ATIPICO: " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdAdiOfe, oGeneral.getDeciPre()).trim();
                        }

                        // The line total is always minus the discount. A positive discount gives
                        // −1 × discount. A negative one, when the special price is above normal,
                        // gives +1 × its absolute value.
                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 9) {

                        if (piApl10 == 1) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " " +
                                        MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                            }
                        }
                        if (piApl10 == 2) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " " +
                                        MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                            }
                        }
                        if (piApl10 == 3) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: TABLA " + MdShared.fFormataVer(pdAdiOfe, 0).trim() + " PVP a" +
                                        MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                            }
                        }

                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 11) {

                        if (iApliOfe == 1) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCanOfe, 2).trim() + " % DTO)-";
                            }
                        }

                        if (iApliOfe == 2) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciPre()).trim() + "-)";
                            }
                        }

                        if (iApliOfe == 3) {
                            sVarios = oOferta.getDesc();    //cDesc
                            if (oOferta.getDesc() == null || (oOferta.getDesc().trim().equals(""))) {
                                sVarios = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(pdCanOfe, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                            }
                        }

                        if (pdImportOfe > 0) {
                            pdCantidad = -1;
                        } else {
                            pdImportOfe = 0 - pdImportOfe;
                            pdCantidad = 1;
                        }

                        sTrz = "0";

                    } else if (iTipoOfe == 3 || iTipoOfe == 7) {

                        // Type 7 gives the ordered article by default. For types 3 and 7, an
                        // article stored in TmpNewArt for this key takes its place, and errors
                        // reading it keep the default.
                        if (iTipoOfe == 7) {
                            sArtOfe = sArtOfeTmp;
                            iPressOfe = piPresOfe;
                        }

                        //ARTICULO A REGALAR GUARDADO EN TEMPORAL, LOS FALLOS SE IGNORAN
                        try {
                            oTmpNewArt = gestorTmpNew.lee(iTipoOfe, "O", sRegTmp);
                            if (oTmpNewArt != null) {
                                sArtOfe = oTmpNewArt.getcArt();
                                iPressOfe = oTmpNewArt.getiPres();
                            }
                        } catch (Exception e) {
                        }

                        oArticulo = gestorART.leeArt(sArtOfe, String.format(Locale.getDefault(), "%03d", iPressOfe), true);
                        // When the gift article is missing, the amount left by the previous
                        // TmpCalOfe row is used. That amount is 0 on the first row and after a
                        // gift row.
                        if (oArticulo == null) {
                            pdImportOfe = pdImpAnt;
                        } else {
                            String sDesArt = oArticulo.getDes();
                            sDosOfe = oArticulo.getTipArt();
                            piIvaOfe = oArticulo.getTiva();
                            sTipoIvaArt = oArticulo.getcTipoIva();
                            piSecc = oArticulo.getSecc();
                            piDiv = oArticulo.getDiv();
                            piFam = oArticulo.getfam();
                            piSf = oArticulo.getSubf();
                            piGru = oArticulo.getGru();
                            piFab = oArticulo.getFab();
                            piMar = oArticulo.getMar();
                            pdMultiOfe = oArticulo.getMult();
                            pdSumTam = oArticulo.getSumTam();
                            pdUndCsm = oArticulo.getUndCsm();
                            sTrz = oArticulo.getTrz();
                            sCodEnvAlm = oArticulo.getEAlm();
                            piCodEnvAlm = oArticulo.getPreEAlm();
                            pdCantEnvAlm = oArticulo.getCanEAlm();
                            sCodEnvBas = oArticulo.getEBas();
                            piCodEnvBas = oArticulo.getPreEBas();
                            pdCantEnvBas = oArticulo.getCanEBas();
                            sCodEnvLog = oArticulo.getELog();
                            piCodEnvLog = oArticulo.getPreELog();
                            pdCantEnvLog = oArticulo.getCanELog();
                            sCodEnvCom = oArticulo.getECom();
                            piCodEnvCom = oArticulo.getPreECom();
                            pdCantEnvCom = oArticulo.getCanECom();
                            sCodEnvCsm = oArticulo.getECsm();
                            piCodEnvCsm = oArticulo.getPreECsm();
                            pdCantEnvCsm = oArticulo.getCanECSm();
                            sCodEnvPes = oArticulo.getEPes();
                            piCodEnvPes = oArticulo.getPreEPes();
                            pdCantEnvPes = oArticulo.getCanEPes();
                            pdUndCom = oArticulo.getUndCom();
                            pdUndLog = oArticulo.getUndLog();

                            String sDesOfe;
                            if (iTipoOfe == 3) {
                                // The prefix marks gift and promotion lines. Short texts are
                                // padded to 50 so that substring(0, 50) never runs past the end,
                                // and longer ones are cut to 50.
                                sDesOfe = "(A-OBSQ)" + sDesArt.trim();
                            } else {
                                sDesOfe = "(A-PROM)" + sDesArt.trim();
                            }
                            if (sDesOfe.length() <= 50) {
                                sDesOfe = MdShared.RPAD(sDesOfe.trim(), 50);
                            }
                            sVarios = sDesOfe.substring(0, 50);

                            // Here pdImportOfe is the gift quantity. Unless the article type is
                            // "2" or the multiple is 1, it is divided into consumption units: 12
                            // with a multiple of 6 gives 2.
                            if (sDosOfe.trim().equals("2") || pdMultiOfe == 1) {
                                pdCantCsm = pdImportOfe;
                            } else {
                                pdCantCsm = MdShared.Redondea(pdImportOfe / pdMultiOfe, oGeneral.getDeciCan());
                            }

                            pdCantidad = pdImportOfe;

                            //REPARTE EN CAJAS Y PALETS SI LA CANTIDAD ES EXACTA
                            if (pdUComLin > 1) {
                                float pdCajas = pdCantCsm / pdUComLin;
                                if (pdCajas == MdShared.Redondea(pdCajas, 0)) {
                                    pdUndCom = pdUComLin;
                                    pdCantCom = pdCajas;
                                    if (pdULogLin > 1) {
                                        float pdPalets = pdUComLin / pdULogLin;
                                        if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                            pdCantLog = pdPalets;
                                            pdUndLog = pdULogLin;
                                        }
                                    }
                                }
                            } else if (pdULogLin > 1) {
                                float pdPalets = pdCantCsm / pdULogLin;
                                if (pdPalets == MdShared.Redondea(pdPalets, 0)) {
                                    pdCantLog = pdPalets;
                                    pdCantCom = pdCantCsm;
                                    pdUndCom = pdUComLin;
                                    pdUndLog = pdULogLin;
                                }
                            }

                            // The subline carries the gift article at price 0, its quantity
                            // already being in pdCantidad.
                            sArtOfeTmp = sArtOfe;
                            piPresOfe = iPressOfe;
                            pdImportOfe = 0;
                        }

                    } else {
                        pdImportOfe = pdImpAnt;
                    }

                    if (iTipoOfe == 3 || iTipoOfe == 7) {

                        // Container tares are only read when the document is not "Pedido" and
                        // Envases is not "0". A code that is blank or "-1" means no container.
                        boolean bDocDoc = oPedidosCab.getDocDoc().trim().equals("Pedido");

                        if (!bDocDoc) {
                            if (!oGeneral.getEnvases().trim().equals("0")) {

                                if (!sCodEnvAlm.trim().equals("") && !sCodEnvAlm.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvAlm, String.format(Locale.getDefault(), "%03d", piCodEnvAlm))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraAlm = pdTaraTot;
                                        sVArAlm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvBas.trim().equals("") && !sCodEnvBas.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvBas, String.format(Locale.getDefault(), "%03d", piCodEnvBas))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraBas = pdTaraTot;
                                        sVArBas = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvLog.trim().equals("") && !sCodEnvLog.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvLog, String.format(Locale.getDefault(), "%03d", piCodEnvLog))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraLog = pdTaraTot;
                                        sVArLog = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvCom.trim().equals("") && !sCodEnvCom.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvCom, String.format(Locale.getDefault(), "%03d", piCodEnvCom))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraCom = pdTaraTot;
                                        sVArCom = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvCsm.trim().equals("") && !sCodEnvCsm.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvCsm, String.format(Locale.getDefault(), "%03d", piCodEnvCsm))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraCsm = pdTaraTot;
                                        sVArCsm = oArtEnv.getVArTara();
                                    }
                                }

                                if (!sCodEnvPes.trim().equals("") && !sCodEnvPes.trim().equals("-1")) {
                                    if (leeArtEnv(sCodEnvPes, String.format(Locale.getDefault(), "%03d", piCodEnvPes))) {
                                        pdTaraTot = oArtEnv.getTara();
                                        pdTaraPes = pdTaraTot;
                                        sVArPes = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }
                    }

                    // Every container quantity is at least 1.
                    if (pdCantEnvAlm <= 0) pdCantEnvAlm = 1;
                    if (pdCantEnvBas <= 0) pdCantEnvBas = 1;
                    if (pdCantEnvLog <= 0) pdCantEnvLog = 1;
                    if (pdCantEnvCom <= 0) pdCantEnvCom = 1;
                    if (pdCantEnvCsm <= 0) pdCantEnvCsm = 1;
                    if (pdCantEnvPes <= 0) pdCantEnvPes = 1;

                    //MIRA SI YA EXISTE OTRO ELEMENTO
                    if (oArticulo != null && !gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                            pdShNumero, iNumeroLinOfe, iSubli)) {

                        if (!MdShared.isNumerico(oArticulo.getMed(), 0)) {
                            piUComMedi = 6;
                        } else {
                            piUComMedi = StringToInteger(oArticulo.getMed());
                        }

                        sPtePrese = "0";

                        if (TienePrese(sArtOfeTmp)) {
                            sPtePrese = "1";
                        }

                        pdPvArt = oArticulo.getPV();
                        // CAM needs at least 10 characters. Position 9 at "0" writes the sale
                        // price as 0.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) { //PV
                            pdPvArt = 0;
                        }

                        iTR = 0;
                        iTipoTR = 0;
                        pdImpResiduo = 0;

                        // The residue group is looked up when CAM position 8 is "0", or when the
                        // header's TipoTR and TR are both not "0".
                        if (oAgente.getCAM().substring(8, 9).trim().equals("0") ||
                                (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                            iTR = oArticulo.getTR(); //GTR
                            oResiduos = gestorTR.leeGrupoTR(iTR);

                            if (oResiduos != null) {
                                iTipoTR = StringToInteger(oResiduos.getTipo());
                                pdImpResiduo = oResiduos.getImporte();
                            }
                        }

                        //BUSCA FORMATOS
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                            piUComMedi = Integer.parseInt(oArticulo.getMed().trim());
                        } else {
                            piUComMedi = 6;
                        }

                        // fxTamC writes pdTamU and pdTamC, which are cleared first so that values
                        // from the previous row are not kept.
                        pdTamC = 0;
                        pdTamU = 0;
                        fxTamC(sDosOfe, pdSumTam, pdMultiOfe, pdUndCsm);

                        sClasesART = gestorART.ClasesArtString(gestorART.ClasesART(sArtOfeTmp, piPresOfe));
                        int iSiguienteID = gestorPEDLIN.siguienteID();

                        sCabecera = String.format(Locale.getDefault(), "%d", iSiguienteID) + "," +
                                "?,"
                                + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                                "?,"
                                + String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                pcShEmisor + ","
                                + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", iNumeroLinOfe) + "," +
                                String.format(Locale.getDefault(), "%d", iSubli) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%03d", piPresOfe) + "," +
                                "?," +
                                "?," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piIvaOfe) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piSecc) + "," +
                                String.format(Locale.getDefault(), "%d", piDiv) + "," +
                                String.format(Locale.getDefault(), "%d", piFam) + "," +
                                String.format(Locale.getDefault(), "%d", piSf) + "," +
                                String.format(Locale.getDefault(), "%d", piGru) + "," +
                                String.format(Locale.getDefault(), "%d", piFab) + "," +
                                String.format(Locale.getDefault(), "%d", piMar) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piUComMedi) + "," +
                                MdShared.FloatToString(pdMultiOfe, 2) + "," +
                                MdShared.FloatToString(pdUndCom, 0) + "," +
                                MdShared.FloatToString(pdUndLog, 0) + "," +
                                MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                String.format(Locale.getDefault(), "%d", 0) + ",";

                        sValores = MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(pdCantLog, 2) + "," +
                                MdShared.FloatToString(pdCantCom, 2) + "," +
                                MdShared.FloatToString(pdCantCsm, 2) + "," +
                                MdShared.FloatToString(pdCantidad, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvAlm) + "," +
                                MdShared.FloatToString(pdTaraAlm, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvAlm, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvBas) + "," +
                                MdShared.FloatToString(pdTaraBas, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvBas, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvLog) + "," +
                                MdShared.FloatToString(pdTaraLog, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvLog, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvCom) + "," +
                                MdShared.FloatToString(pdTaraCom, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvCom, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvCsm) + "," +
                                MdShared.FloatToString(pdTaraCsm, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvCsm, piDeciCan) + "," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", piCodEnvPes) + "," +
                                MdShared.FloatToString(pdTaraPes, 2) + "," +
                                "?," +
                                MdShared.FloatToString(pdCantEnvPes, piDeciCan) + "," +
                                MdShared.FloatToString(0f, piDeciCan) + "," +
                                MdShared.FloatToString(pdImportOfe, piDeciPre) + "," +
                                "'%',"
                                + MdShared.FloatToString(0f, piDeciDto) + "," +
                                "?," +
                                MdShared.FloatToString(pdPvArt, 6) + "," +
                                String.format(Locale.getDefault(), "%d", iTR) + "," +
                                String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                MdShared.FloatToString(pdImpResiduo, 6) + "," +
                                "'0','0','0'," +
                                MdShared.FloatToString(0f, 2) + "," +
                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                String.format(Locale.getDefault(), "%d", 0) +
                                ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','" + "1" + "'," +
                                "?," +
                                String.format(Locale.getDefault(), "%d", iTipoOfe) + "," +
                                MdShared.FloatToString(pdCanOfe, piDeciPre) + "," +
                                MdShared.FloatToString(pdAdiOfe, piDeciPre) + "," +
                                String.format(Locale.getDefault(), "%d", iApliOfe) +
                                ",0,'',0,'','','',0,0,0,?,?,'',";

                        // BuscaTarifa fills both fdPrTarifa and fdPrAju.
                        sValores = sValores + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
                                "''," +
                                "''," +
                                MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                MdShared.FloatToString(pdTamU, 6) + "," +
                                MdShared.FloatToString(pdTamC, 6) + "," +
                                MdShared.FloatToString(BuscaTarifa(), piDeciPre)
                                + ",'0'" + ",'','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0," +
                                "'',"
                                + "?,?, '";
                        sValores = sValores + "" + "', " + MdShared.floatToString(0f, 5) + ", " + "'" + "" + "'," + 0 + ")";

                        // The row is written with fcOfe '1', fcOfeCla filled, fcTeleventa '0', an
                        // fiOfeTip from the listed set and an fiSubLinea above 0. The first pass
                        // of the next call therefore picks it up as a subline, deletes it and
                        // builds it again from the new totals. Any of these values left empty or
                        // changed would make the subline outlive a recalculation.
                        sSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , " +
                                "fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , " +
                                "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , " +
                                "fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
                                " fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , " +
                                "fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , " +
                                "fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , " +
                                "fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , " +
                                "fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, " +
                                "fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva) VALUES (";

                        // VALUES is sCabecera followed by sValores. Numbers are written inline,
                        // and every text column is a "?" bound from aValores in order of
                        // appearance, 26 in all. Adding or moving a column means changing the
                        // column list, the literal and aValores together.
                        sSQL += sCabecera + sValores;

                        // The order must follow the "?" marks. fcOfeCla receives sRegTmp, the
                        // whole TmpCalOfe key, and the last four go to fcTrz, fcRecu, fcPelTipoIva
                        // and fcClasesART.
                        Object[] aValores = new Object[]{
                                String.valueOf(pcShPedido),
                                String.valueOf(pcShSerie),
                                String.valueOf(sArtOfeTmp),
                                String.valueOf(sPtePrese),
                                String.valueOf(oArticulo.getDOS()),
                                String.valueOf(sVarios),
                                String.valueOf(sDosOfe),
                                String.valueOf(oArticulo.getGEsUnd()),
                                String.valueOf(sCodEnvAlm),
                                String.valueOf(sVArAlm),
                                String.valueOf(sCodEnvBas),
                                String.valueOf(sVArBas),
                                String.valueOf(sCodEnvLog),
                                String.valueOf(sVArLog),
                                String.valueOf(sCodEnvCom),
                                String.valueOf(sVArCom),
                                String.valueOf(sCodEnvCsm),
                                String.valueOf(sVArCsm),
                                String.valueOf(sCodEnvPes),
                                String.valueOf(sVArPes),
                                String.valueOf(oArticulo.getDtopp()),
                                String.valueOf(sRegTmp),
                                String.valueOf(sTrz),
                                String.valueOf(sRecu),
                                String.valueOf(sTipoIvaArt),
                                String.valueOf(sClasesART)
                        };

                        db.execSQL(sSQL, aValores);
                    }

                    // The final amount of this row is what the next row falls back on when its
                    // gift article is missing.
                    pdImpAnt = pdImportOfe;

                } while (c.moveToNext());
            }

            c.close();

        } catch (Exception e) {
            // Any error stops the rest of both passes. Rows already deleted or inserted stay as
            // they are.
            AvisoSale("ERROR (fxCOfe)", e.getMessage(), "");
        }
    }

    /**
     * Picks a price per row from OfertasTab for offer pdOfe and quantity pdCan. When the quantity
     * is zero, piApl10 and pdPre10 are left untouched. Otherwise both are overwritten, with 0 when
     * no row is found.
     */
    private void pLeeCanPreOfe10(float pdOfe, float pdCan) {
        float pdPre = 0;
        int piAux = 0;

        // The sign is dropped so that a negative quantity uses the same tiers as its positive
        // value.
        if (pdCan < 0)
            pdCan = 0 - pdCan;

        if (pdCan!=0) {
            // The offer number is truncated to int and zero padded to three digits, so 7.9 looks
            // up "007".
            String lsSql = "SELECT * FROM OfertasTab" +
                    " WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) pdOfe);
            Cursor oCurOfe10 = db.rawQuery(lsSql, null);
            if (oCurOfe10.moveToFirst()) {
                do {
                    // Every row overwrites piAux, so after the loop it holds column 1 of the last
                    // row. A row whose quantity passes all ten nonzero thresholds assigns no price
                    // and keeps the price from the row before.
                    piAux = oCurOfe10.getInt(1);
                    // Price of the first tier whose quantity threshold is not reached (or is empty)
                    if (pdCan < oCurOfe10.getFloat(2) || oCurOfe10.getFloat(2) == 0) pdPre = oCurOfe10.getFloat(12);
                    else if (pdCan < oCurOfe10.getFloat(3) || oCurOfe10.getFloat(3) == 0) pdPre = oCurOfe10.getFloat(13);
                    else if (pdCan < oCurOfe10.getFloat(4) || oCurOfe10.getFloat(4) == 0) pdPre = oCurOfe10.getFloat(14);
                    else if (pdCan < oCurOfe10.getFloat(5) || oCurOfe10.getFloat(5) == 0) pdPre = oCurOfe10.getFloat(15);
                    else if (pdCan < oCurOfe10.getFloat(6) || oCurOfe10.getFloat(6) == 0) pdPre = oCurOfe10.getFloat(16);
                    else if (pdCan < oCurOfe10.getFloat(7) || oCurOfe10.getFloat(7) == 0) pdPre = oCurOfe10.getFloat(17);
                    else if (pdCan < oCurOfe10.getFloat(8) || oCurOfe10.getFloat(8) == 0) pdPre = oCurOfe10.getFloat(18);
                    else if (pdCan < oCurOfe10.getFloat(9) || oCurOfe10.getFloat(9) == 0) pdPre = oCurOfe10.getFloat(19);
                    else if (pdCan < oCurOfe10.getFloat(10) || oCurOfe10.getFloat(10) == 0) pdPre = oCurOfe10.getFloat(20);
                    else if (pdCan < oCurOfe10.getFloat(11) || oCurOfe10.getFloat(11) == 0) pdPre = oCurOfe10.getFloat(21);
                } while (oCurOfe10.moveToNext());
            }
            oCurOfe10.close();
            // With no rows, both fields get 0.
            piApl10 = piAux;
            pdPre10 = pdPre;
        }
    }

    /**
     * Sets pdCan07 and pdAdi07 from the quantity tiers of key psCve. Type "O" reads OfeTabProCan
     * and type "P" reads PrxTabProCan. Any other type, or a zero quantity, writes 0 to both
     * fields.
     */
    private void pLeeCanProOfe07(String psTipo, String psCve, float pdCan) {
        String lsSql;
        float pdPre = 0;
        float pdAdi = 0;

        if (pdCan < 0)
            pdCan = 0 - pdCan;

        // psCve must have at least 85 characters and getPlus() at least 7, or substring throws.
        if (psTipo.trim().equals("O") && pdCan!=0) {
            // When the seventh character of getPlus() is "1", the first 15 characters pass through
            // MdShared.RPAD before the key is cut to 85.
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
                psCve = MdShared.RPAD(psCve.substring(0, 15), 15) + psCve.substring(15, psCve.length());
            lsSql = "SELECT * FROM OfeTabProCan" +
                    " WHERE OfeTabProCan.fcOfeTClave = ?";
            // The key is bound as a parameter: its first 85 characters plus Repite(" ", 35). The
            // "P" branch builds the same shape with 120 - length.
            Cursor oCurOfe = db.rawQuery(lsSql, new String[]{psCve.substring(0, 85) + MdShared.Repite(" ", 35)});
            if (oCurOfe.moveToFirst()) {
                do {
                    // Tiers are nested. Tier k counts only if every lower tier was reached and its
                    // threshold and amount are both nonzero, so the first zero or unreached tier
                    // stops the climb. pdPre receives the threshold itself, not an amount.
                    // Example: thresholds 10, 20, 0 with amounts 1, 2. Quantity 25 gives 20 and 2,
                    // while quantity 5 keeps the earlier values. A later row overwrites only when
                    // its first tier is reached.
                    if (pdCan >= oCurOfe.getFloat(2) && oCurOfe.getFloat(2) != 0 && oCurOfe.getFloat(12) != 0) {
                        pdPre = oCurOfe.getFloat(2);
                        pdAdi = oCurOfe.getFloat(12);
                        if (pdCan >= oCurOfe.getFloat(3) && oCurOfe.getFloat(3) != 0 && oCurOfe.getFloat(13) != 0) {
                            pdPre = oCurOfe.getFloat(3);
                            pdAdi = oCurOfe.getFloat(13);
                            if (pdCan >= oCurOfe.getFloat(4) && oCurOfe.getFloat(4) != 0 && oCurOfe.getFloat(14) != 0) {
                                pdPre = oCurOfe.getFloat(4);
                                pdAdi = oCurOfe.getFloat(14);
                                if (pdCan >= oCurOfe.getFloat(5) && oCurOfe.getFloat(5) != 0 && oCurOfe.getFloat(15) != 0) {
                                    pdPre = oCurOfe.getFloat(5);
                                    pdAdi = oCurOfe.getFloat(15);
                                    if (pdCan >= oCurOfe.getFloat(6) && oCurOfe.getFloat(6) != 0 && oCurOfe.getFloat(16) != 0) {
                                        pdPre = oCurOfe.getFloat(6);
                                        pdAdi = oCurOfe.getFloat(16);
                                        if (pdCan >= oCurOfe.getFloat(7) && oCurOfe.getFloat(7) != 0 && oCurOfe.getFloat(17) != 0) {
                                            pdPre = oCurOfe.getFloat(7);
                                            pdAdi = oCurOfe.getFloat(17);
                                            if (pdCan >= oCurOfe.getFloat(8) && oCurOfe.getFloat(8) != 0 && oCurOfe.getFloat(18) != 0) {
                                                pdPre = oCurOfe.getFloat(8);
                                                pdAdi = oCurOfe.getFloat(18);
                                                if (pdCan >= oCurOfe.getFloat(9) && oCurOfe.getFloat(9) != 0 && oCurOfe.getFloat(19) != 0) {
                                                    pdPre = oCurOfe.getFloat(9);
                                                    pdAdi = oCurOfe.getFloat(19);
                                                    if (pdCan >= oCurOfe.getFloat(10) && oCurOfe.getFloat(10) != 0 && oCurOfe.getFloat(20) != 0) {
                                                        pdPre = oCurOfe.getFloat(10);
                                                        pdAdi = oCurOfe.getFloat(20);
                                                        if (pdCan >= oCurOfe.getFloat(11) && oCurOfe.getFloat(11) != 0 && oCurOfe.getFloat(21) != 0) {
                                                            pdPre = oCurOfe.getFloat(11);
                                                            pdAdi = oCurOfe.getFloat(21);
                                                        }//if..((pdCan>=oCurOfe.getFloat(11)&&oCurOfe.getFloat(11)!=0)
                                                    }//if..((pdCan>=oCurOfe.getFloat(10)&&oCurOfe.getFloat(10)!=0)
                                                }//if..((pdCan>=oCurOfe.getFloat(9)&&oCurOfe.getFloat(9)!=0)
                                            }//if..((pdCan>=oCurOfe.getFloat(8)&&oCurOfe.getFloat(8)!=0)
                                        }//if..((pdCan>=oCurOfe.getFloat(7)&&oCurOfe.getFloat(7)!=0)
                                    }//if..((pdCan>=oCurOfe.getFloat(6)&&oCurOfe.getFloat(6)!=0)
                                }//if..((pdCan>=oCurOfe.getFloat(5)&&oCurOfe.getFloat(5)!=0)
                            }//if..((pdCan>=oCurOfe.getFloat(4)&&oCurOfe.getFloat(4)!=0)
                        }//if..((pdCan>=oCurOfe.getFloat(3)&&oCurOfe.getFloat(3)!=0)
                    }//IF
                } while (oCurOfe.moveToNext());
            }
            else{
                pdPre = 0;
                pdAdi = 0;
            }
            oCurOfe.close();
        }//IF
        else{
            // For type "P" this branch is what zeroes pdPre and pdAdi before the second lookup.
            // Without it, a key with no rows would write stale values.
            pdPre = 0;
            pdAdi = 0;
        }
        if (psTipo.trim().equals("P") &&  pdCan!=0) {
            // Here the key is cut and padded before the Plus adjustment, the reverse of the order
            // in the "O" branch.
            psCve = psCve.substring(0, 85);
            psCve += MdShared.Repite(" ", 120 - psCve.length());
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
                psCve = MdShared.RPAD(psCve.substring(0, 15), 15) + psCve.substring(15, psCve.length());
            lsSql = "SELECT * FROM PrxTabProCan" +
                    " WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor oCurOfe = db.rawQuery(lsSql, new String[]{psCve});
            if (oCurOfe.moveToFirst()) {
                do {
                    if (pdCan >= oCurOfe.getFloat(2) && oCurOfe.getFloat(2) != 0 && oCurOfe.getFloat(12) != 0) {
                        pdPre = oCurOfe.getFloat(2);
                        pdAdi = oCurOfe.getFloat(12);
                        if (pdCan >= oCurOfe.getFloat(3) && oCurOfe.getFloat(3) != 0 && oCurOfe.getFloat(13) != 0) {
                            pdPre = oCurOfe.getFloat(3);
                            pdAdi = oCurOfe.getFloat(13);
                            if (pdCan >= oCurOfe.getFloat(4) && oCurOfe.getFloat(4) != 0 && oCurOfe.getFloat(14) != 0) {
                                pdPre = oCurOfe.getFloat(4);
                                pdAdi = oCurOfe.getFloat(14);
                                if (pdCan >= oCurOfe.getFloat(5) && oCurOfe.getFloat(5) != 0 && oCurOfe.getFloat(15) != 0) {
                                    pdPre = oCurOfe.getFloat(5);
                                    pdAdi = oCurOfe.getFloat(15);
                                    if (pdCan >= oCurOfe.getFloat(6) && oCurOfe.getFloat(6) != 0 && oCurOfe.getFloat(16) != 0) {
                                        pdPre = oCurOfe.getFloat(6);
                                        pdAdi = oCurOfe.getFloat(16);
                                        if (pdCan >= oCurOfe.getFloat(7) && oCurOfe.getFloat(7) != 0 && oCurOfe.getFloat(17) != 0) {
                                            pdPre = oCurOfe.getFloat(7);
                                            pdAdi = oCurOfe.getFloat(17);
                                            if (pdCan >= oCurOfe.getFloat(8) && oCurOfe.getFloat(8) != 0 && oCurOfe.getFloat(18) != 0) {
                                                pdPre = oCurOfe.getFloat(8);
                                                pdAdi = oCurOfe.getFloat(18);
                                                if (pdCan >= oCurOfe.getFloat(9) && oCurOfe.getFloat(9) != 0 && oCurOfe.getFloat(19) != 0) {
                                                    pdPre = oCurOfe.getFloat(9);
                                                    pdAdi = oCurOfe.getFloat(19);
                                                    if (pdCan >= oCurOfe.getFloat(10) && oCurOfe.getFloat(10) != 0 && oCurOfe.getFloat(20) != 0) {
                                                        pdPre = oCurOfe.getFloat(10);
                                                        pdAdi = oCurOfe.getFloat(20);
                                                        if (pdCan >= oCurOfe.getFloat(11) && oCurOfe.getFloat(11) != 0 && oCurOfe.getFloat(21) != 0) {
                                                            pdPre = oCurOfe.getFloat(11);
                                                            pdAdi = oCurOfe.getFloat(21);
                                                        }//if..((pdCan>=oCurOfe.getFloat(11)&&oCurOfe.getFloat(11)!=0)
                                                    }//if..((pdCan>=oCurOfe.getFloat(10)&&oCurOfe.getFloat(10)!=0)
                                                }//if..((pdCan>=oCurOfe.getFloat(9)&&oCurOfe.getFloat(9)!=0)
                                            }//if..((pdCan>=oCurOfe.getFloat(8)&&oCurOfe.getFloat(8)!=0)
                                        }//if..((pdCan>=oCurOfe.getFloat(7)&&oCurOfe.getFloat(7)!=0)
                                    }//if..((pdCan>=oCurOfe.getFloat(6)&&oCurOfe.getFloat(6)!=0)
                                }//if..((pdCan>=oCurOfe.getFloat(5)&&oCurOfe.getFloat(5)!=0)
                            }//if..((pdCan>=oCurOfe.getFloat(4)&&oCurOfe.getFloat(4)!=0)
                        }//if..((pdCan>=oCurOfe.getFloat(3)&&oCurOfe.getFloat(3)!=0)
                    }//if..((pdCan>=oCurOfe.getFloat(2)&&oCurOfe.getFloat(2)!=0)
                } while (oCurOfe.moveToNext());
            } //IF
            oCurOfe.close();
        }//IF

        // Both fields are written on every call, unlike pLeeCanPreOfe10, which skips zero
        // quantities.
        pdCan07 = pdPre;
        pdAdi07 =  pdAdi;
    }

		private Agente oAgente;			//---Clase de Agentes

	

		////////////////////////////
		//CONEXION BASE DE DATOS 

		private GestorArt        		gestorART       ; // Gestor de Articulos
		/**
		 * These six fields form the order key used by every PedidosLin read, delete and insert in
		 * fxCPrE. pcShEmisor is text and goes through StringToInteger for fiTer.
		 */
		private String          pcShPedido   ;

		/**
		 * pLeeCanPreOfe10 and pLeeCanProOfe07 leave their results here; fxCPrE resets them before
		 * each call and reads them right after.
		 */
		private int             piApl10  = 0 ;


    /**
     * Rebuilds the promotion sublines of the order held in the pcSh/piSh/pdSh fields. The first
     * two queries take the main lines with fcPrE '1', a non-empty fcPrECla, fcTeleventa '0' and
     * fcPrEApliFra '1'. They total them in TmpCalProm per pcDos, fcPrECla and sign group, and
     * delete every subline those queries meet. The third query works out each group's result by
     * promotion type and inserts it as a new subline under the group's line.
     */
    private void fxCPrE() {

			try {

                // Empties the whole table, not only the rows for pcDos, so totals start from zero.
                // Without it a repeated call would add this order's quantities on top of the
                // previous run's.
                db.execSQL("DELETE FROM TmpCalProm");

                // The first query handles type 10 lines only. The second takes every other type
                // except 10 and 12, so type 12 lines are never accumulated. fdNum is formatted
                // with %f, which gives six decimals, and with a comma in a locale that uses a
                // decimal comma. The replace turns "1234,000000" into "1234.000000" so the
                // comparison stays one numeric literal.
                Cursor cursor = db.rawQuery("SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu FROM PedidosLin " +
                        "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND " + 
                        "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + " AND PedidosLin.fcPrE = '1' AND PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' " +
                        "AND PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'" +
                        "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea", new String[]{pcShPedido, pcShSerie});
                if (cursor.moveToFirst()){
                	do{

                		int fiLinea = cursor.getInt(0);
                		int fiSublinea = cursor.getInt(1);

                		// Only main lines (sublinea 0) feed the totals. Any subline met here is
                		// deleted, including the ones this method inserts, so the third query
                		// never adds a second copy next to an old one.
                		if (fiSublinea == 0 ) {

                            // The 6th character of cVar2 decides whether negative quantities form
                            // their own group. "2" flags every negative line with "1". "1" flags
                            // them only when fcRecu is not "R". Any other value puts every line in
                            // group "0". cVar2 needs at least 6 characters and fcRecu must not be
                            // NULL, or the exception ends the run in the catch.
                            String LobSig="0";

                            if ((oGeneral.getcVar2().substring(5,6).trim().equals("2")) && (cursor.getFloat(2) < 0) ){
                              LobSig="1";
                            }
                            if ((oGeneral.getcVar2().substring(5,6).trim().equals("1")) && (cursor.getFloat(2) < 0) ){
                                if ((!cursor.getString(6).trim().equals("R"))) LobSig="1";
                            }

                            //Busco si existe el registro de la promoción, sino estaba lo inserto
                            oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);

                            // A missing group is created with zero totals and read back with the
                            // same key, so the accumulation below works on a stored row.
                            if( oTmpCalProm == null) {
                                int iID = gestorTMPROM.siguienteID();

                                gestorTMPROM.GrabaTmp(iID, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, LobSig, "");

                                oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);
                            }

                            // Each line's amount is rounded to piDeciLin decimals before it is
                            // added. Example: a group holding 2 units and 3.00, plus a line of 3
                            // units at tarifa 1.50, becomes 5 units and 7.50.
                            float pdCantAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                            float pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);

                            // Once any line of the group has fcRecu "R" the group keeps "R",
                            // because for every other line the stored value is carried forward.
                            String lcRecu;
                            if (cursor.getString(6).trim().equals("R")) {
                                lcRecu = "R";
                            } else {
                                lcRecu = oTmpCalProm.getcRecu();
                            }


                            gestorTMPROM.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), pdCantAcu, pdImpAcu,
                                    fiLinea, cursor.getFloat(3), LobSig, lcRecu);

                        }else {
                			gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),
                                    pdShNumero,fiLinea,fiSublinea);
                        }

                    } while(cursor.moveToNext());
                }

                cursor.close();


                    // Same accumulation as the first query, but three extra columns are selected.
                    // fcRecu is therefore column 9 here instead of 6, and the indices must follow
                    // any change to the column list.
                    cursor = db.rawQuery("SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu FROM PedidosLin " +
                            "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND " +
                            "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " AND PedidosLin.fcPrE = '1' AND PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' " +
                            "AND PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'" +
                            "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea", new String[]{pcShPedido, pcShSerie});
                    if (cursor.moveToFirst()) {

                        do {

                            int fiLinea = cursor.getInt(0);
                            int fiSublinea = cursor.getInt(1);

                            if (fiSublinea == 0) {
                                String LobSig = "0";

                                if ((oGeneral.getcVar2().substring(5, 6).trim().equals("2")) && (cursor.getFloat(2) < 0)) {
                                    LobSig = "1";
                                }
                                if ((oGeneral.getcVar2().substring(5, 6).trim().equals("1")) && (cursor.getFloat(2) < 0)) {
                                    if (!cursor.getString(9).trim().equals("R")) LobSig = "1";
                                }

                                //Busco si existe el registro de la promoción, sino estaba lo inserto
                                oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);

                                if (oTmpCalProm == null) {


                                    int iID = gestorTMPROM.siguienteID();

                                    gestorTMPROM.GrabaTmp(iID, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, LobSig, "");

                                    oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);
                                }

                                float pdCantAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                                float pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);

                                String lcRecu;
                                if (cursor.getString(9).trim().equals("R")) {
                                    lcRecu = "R";
                                } else {
                                    lcRecu = oTmpCalProm.getcRecu();
                                }


                                gestorTMPROM.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), pdCantAcu, pdImpAcu,
                                        fiLinea, cursor.getFloat(3), LobSig, lcRecu);

                            } else {

                                if ((cursor.getInt(5) == 3) || (cursor.getInt(5) == 7) || (cursor.getInt(5) == 12)) {
                                    if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    } else {
                                    }
                                }

                                gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                                        pdShNumero, fiLinea, fiSublinea);
                            }


                        } while (cursor.moveToNext());

                    }
                    cursor.close();

                    // Third query: one record per accumulated group. With SELECT * the indices
                    // used below follow TmpCalProm's column order. Index 2 is the key string, 3
                    // the type, 4 the accumulated quantity, 5 the accumulated amount, 6 the line
                    // that receives the subline and 9 the recu flag.
                    cursor = db.rawQuery("SELECT * FROM TmpCalProm", null);
                    if (cursor.moveToFirst()){

                        // Valores que se conservan de un registro al siguiente
                        String cTrz = "0";
                        String vArEAlm = "0";
                        String vArEBas = "0";
                        String vArELog = "0";
                        String vArECom = "0";
                        String vArECsm = "0";
                        String vArEPes = "";
                        // The tara and vAr values are only set in the packaging lookups for types
                        // 3 and 7. A record that doesn't reach those lookups inserts what an
                        // earlier record left.
                        float pdTara1 = 0;
                        float pdTara2 = 0;
                        float pdTara3 = 0;
                        float pdTara4 = 0;
                        float pdTara5 = 0;
                        float pdTara6 = 0;
                        float pdSumTam = 0;
                        float pdUndCsm = 0;
                        float pdUCom = 0;   //fdUCom
                        float pdULog = 0;   //fdULog
                        float pdCanLog = 0; //fdCANLog
                        float pdCanCom = 0; //fdCANCom
                        float pdCamC1 = 0;  //fdCANCsm
                        float pdCanC = 0;   //fdCan
                        float pdPre = 0;    //fdPrecio

                        do {

                            // s is a fixed-width key. It holds 15 characters of article code,
                            // eight integer fields from 15 to 41, and a 10-character presentation
                            // code from 41 to 51. Then come eight integer fields up to 76, a
                            // 3-character field at 76-79 passed on as text, and two integer fields
                            // up to 85. A key shorter than 85 characters throws and ends the run
                            // in the catch.
                            String s = cursor.getString(2);

                            // A blank code becomes exactly 15 spaces. A code starting with a
                            // non-blank is trimmed, so "AB12" followed by 11 spaces becomes
                            // "AB12". A code starting with a blank keeps all its spaces.
                            String lcArticuloProm = s.substring(0,15);

                            if (lcArticuloProm.trim().equals("")) {
                                lcArticuloProm = "               ";
                            } else {
                                    if (!lcArticuloProm.substring(0,1).equals(" ")) {
                                        lcArticuloProm = lcArticuloProm.trim();
                                    }
                                }
                            // Same rule as the article code, with a width of 10.
                            String lcArtPromPres = s.substring(41,51);

                            if (lcArtPromPres.trim().equals("")) {
                                lcArtPromPres = "          ";
                            } else {
                                //---si el código no empieza por blanco se quitan los blancos
                                if (!lcArtPromPres.substring(0,1).equals(" ")) {
                                    lcArtPromPres = lcArtPromPres.trim();
                                }
                            }

                            String cArProm = "";
                            float pdCan = 0;
                            float pdAdi = 0;
                            int piP2 = 0;
                            int tip = 0;

                            oPromExt = gestorPROMEXT.LeePromExt(lcArticuloProm, StringToInteger(s.substring(15,19)),
                                    StringToInteger(s.substring(19,22)), StringToInteger(s.substring(22,26)),
                                    StringToInteger(s.substring(26,29)), StringToInteger(s.substring(29,32)),
                                    StringToInteger(s.substring(32,35)), StringToInteger(s.substring(35,38)),
                                    StringToInteger(s.substring(38,41)), lcArtPromPres, StringToInteger(s.substring(51,55)),
                                    StringToInteger(s.substring(55,58)), StringToInteger(s.substring(58,61)),
                                    StringToInteger(s.substring(61,64)), StringToInteger(s.substring(64,67)),
                                    StringToInteger(s.substring(67,70)), StringToInteger(s.substring(70,73)),
                                    StringToInteger(s.substring(73,76)), MdShared.LPAD(s.substring(76,79),3),
                                    StringToInteger(s.substring(79,82)), StringToInteger(s.substring(82,85)),0);


                            // tip stays 0 when no PromExt row is found, which makes impo 0 and
                            // skips the insert. Since tip is only non-zero when a row was found,
                            // oPromExt is set whenever the later switch reads getDesc().
                            if (oPromExt != null) {
                                tip = oPromExt.getTipo();
                                if(tip == 2){
                                    pdCan = oPromExt.getCan1();
                                    pdAdi = oPromExt.getCan2();
                                }else if(tip == 3){
                                    pdCan = oPromExt.getCan1();
                                    pdAdi = oPromExt.getCan2();
                                    cArProm = oPromExt.getObs();
                                    piP2 = oPromExt.getObsPres();
                                }else if(tip == 4){
                                    // The type 4 value is rounded to DeciDto decimals before it is
                                    // used as a percentage.
                                    pdCan = MdShared.Redondea(oPromExt.getVal(),oGeneral.getDeciDto());
                                }else if(tip == 8){
                                    pdCan = oPromExt.getVal();
                                }else if(tip == 9){
                                    pdAdi = oPromExt.getVal();
                                }
                            }

                            int l = cursor.getInt(6);
                            float pdCantidad = cursor.getFloat(4);
                            float pdImporte = MdShared.Redondea(cursor.getFloat(5), piDeciLin);

                            // Both switches treat 9 and 10 alike, so this change only alters the
                            // fiPrETipo written into the new subline.
                            if ((tip == 9) && (cursor.getInt(3) == 10)) {
                                tip = 10;
                            }

                            float impo;

                            switch(tip) {
                                case 2:  //P-A x B
                                    if (pdCan != 0) {
                                        // The cast drops the fraction, so only complete groups
                                        // count. Example: 7 units with A 3 and B 2 give (int)(7/3)
                                        // = 2 groups × (3 - 2) = 2 units.
                                        impo = MdShared.Redondea((int) (pdCantidad / pdCan) * (pdCan - pdAdi),oGeneral.getDeciCan());
                                    } else {
                                        impo = 0;
                                    }

                                    break;
                                case 7: //P-PROM

                                    // pLeeCanProOfe07 returns its result in these fields. They are
                                    // reset first so a call that sets nothing gives impo 0 instead
                                    // of an earlier record's values.
                                    pdCan07 = 0;
                                    pdAdi07 = 0;

                                    pLeeCanProOfe07("P",s,pdCantidad);

                                    if (pdCan07 == 0 || pdAdi07 == 0) {
                                        impo = 0;
                                    } else {
                                        impo = MdShared.Redondea(TruncaENT(pdCantidad / pdCan07) * pdAdi07,oGeneral.getDeciCan());
                                    }

                                    break;
                                case 3:  //P-OBSQ
                                    if (!(cArProm.trim().equals(""))) {
                                        // Example: 10 units with pdCan 4 and pdAdi 1 give
                                        // (int)(10/4) = 2 × 1 = 2 units.
                                        impo = MdShared.Redondea((int) (pdCantidad / pdCan) * pdAdi,oGeneral.getDeciCan());
                                    } else {
                                        impo = 0;
                                    }

                                    break;
                                case 4: //P-DTO en porcentaje sobre el importe
                                    // Example: an amount of 80.00 with pdCan 5 gives 4.00.
                                    impo = MdShared.Redondea(pdImporte * pdCan / 100, oGeneral.getDeciPre());

                                    break;
                                case 8: //P-DTO por unidad
                                    // Example: 12 units with pdCan 0.25 give 3.00.
                                    impo = MdShared.Redondea(pdCantidad * pdCan, oGeneral.getDeciPre());
                                    break;
                                case 9:  //TABLA DE DTO
                                case 10:
                                    // pLeeCanPreOfe10 returns its result in these fields. They are
                                    // reset first so a record with no table entry gets impo 0.
                                    piApl10 = 0;
                                    pdPre10 = 0;

                                    pLeeCanPreOfe10(pdAdi,pdCantidad);

                                    if (pdPre10 != 0) {
                                        // Examples with 30 units worth 60.00. Mode 1 with pdPre10
                                        // 10 gives 6.00. Mode 2 with pdPre10 0.20 gives 6.00. Mode
                                        // 3 with pdPre10 1.80 gives 60.00 - 54.00 = 6.00. A
                                        // piApl10 other than 1, 2 or 3 leaves impo at 0.
                                        impo = 0;
                                        if (piApl10 == 1) {  //--- 1- Bajada del PVP En Porcentaje
                                            impo = MdShared.Redondea(((pdPre10 * pdImporte) / 100), oGeneral.getDeciPre());
                                        }
                                        if (piApl10 == 2) {  //--- 2- Bajada del PVP En Importe
                                            impo = MdShared.Redondea((pdPre10 * pdCantidad), oGeneral.getDeciPre());
                                        }
                                        if (piApl10 == 3) {  //--- 3- Poner el PVP a Importe
                                            impo = MdShared.Redondea((pdImporte - (pdCantidad * pdPre10)), oGeneral.getDeciPre());
                                        }
                                    } else {
                                        impo = 0;
                                    }
                                    break;
                                default:
                                    impo = 0;
                            }

                            // A subline is only added for a non-zero result and a line other than
                            // 0 and 999999.
                            if ((impo != 0) && (l != 0) && (l != 999999)) {

                                // The parent is the main line (sublinea 0) of line l; if it is
                                // missing nothing is inserted for this group. Its values are the
                                // defaults for the new subline, and types 3 and 7 replace most of
                                // them with those of the cArProm article.
                                oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                        StringToInteger(pcShEmisor), pdShNumero, l, 0);

                                if (oPedidosLin!= null){
                                    String cArt = oPedidosLin.getArticulo();
                                    int iPres = oPedidosLin.getPress();
                                    String Descri = oPedidosLin.getDesc();
                                    String tip_Art=oPedidosLin.getTipArt();
                                    String recu = oPedidosLin.getRecu();
                                    // A group marked "R" in TmpCalProm forces "R" on the subline
                                    // even when the parent line has another value.
                                    if (cursor.getString(9).trim().equals("R")) {
                                        recu = "R";
                                    }
                                    int iva = oPedidosLin.getTIVA();
                                    String ctipo_IVA=oPedidosLin.getcTipoIVa();
                                    int Seccion = oPedidosLin.getSecc();
                                    int Division = oPedidosLin.getDiv();
                                    int Familia= oPedidosLin.getFam();
                                    int Subfamilia= oPedidosLin.getSf();
                                    int Grupo = oPedidosLin.getGru();
                                    int Fab = oPedidosLin.getFab();
                                    int Marca= oPedidosLin.getMar();
                                    float Multi= oPedidosLin.getMulti();
                                    float UCom = oPedidosLin.getUCom();
                                    float ULog = oPedidosLin.getULog();

                                    String EAlm = oPedidosLin.getEnvAlmCod();
                                    int EAlmPres = oPedidosLin.getEnvAlmPrs();
                                    float CANEAl = oPedidosLin.getEnvAlmCan();

                                    String ebas = oPedidosLin.getEnvBasCod();
                                    int ebaspres = oPedidosLin.getEnvBasPrs();
                                    float cantbas = oPedidosLin.getEnvBasCan();

                                    String elog = oPedidosLin.getEnvLogCod();
                                    int elogpres = oPedidosLin.getEnvLogPrs();
                                    float cantlog = oPedidosLin.getEnvLogCan();

                                    String ECo = oPedidosLin.getEnvComCod();
                                    int ECoPre = oPedidosLin.getEnvComPrs();
                                    float CANECo = oPedidosLin.getEnvComCan();

                                    String ecsm = oPedidosLin.getEnvCsmCod();
                                    int ecsmpres = oPedidosLin.getEnvCsmPrs();
                                    float EsmCant = oPedidosLin.getEnvCsmCan();

                                    String epes = oPedidosLin.getEnvPesCod();
                                    int epespres = oPedidosLin.getEnvPesPrs();
                                    float cantpes = oPedidosLin.getEnvPesCan();

                                    // From here on oArticulo is used without a null check when the
                                    // subline is built. For types 3 and 7 it is replaced by the
                                    // cArProm article. Whichever applies must exist, or the
                                    // exception ends the run in the catch.
                                    oArticulo = gestorART.leeArt(cArt, String.format(Locale.getDefault(), "%03d", iPres), true);

                                    if (oArticulo != null) {

                                        pdSumTam = oArticulo.getSumTam();
                                        pdUndCsm = oArticulo.getUndCsm();
                                        cTrz = oArticulo.getTrz();

                                    }




                                    //calcula la siguiente sublinea
                                    int SUB = gestorPEDLIN.NumSubLineas(l, pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                                    // The new subline number is one more than NumSubLineas
                                    // returns. YaExisteLi below skips the insert if that number is
                                    // already taken.
                                    SUB++;


                                    switch(tip) {
                                        case 2:  //P-A x B

                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "AxB " + MdShared.fFormataVer(pdCan,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdAdi,oGeneral.getDeciCan()).trim() + " % )";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            // Type 2 is written as a negative quantity of the
                                            // parent article at the parent's net price. Example:
                                            // price 2.00 with a 10 % discount gives 1.80, and with
                                            // TDto "I" and Dto 0.30 gives 1.70. impo 2 then gives
                                            // -2 × 1.80 = -3.60. A discount larger than the price
                                            // gives 0, never a negative price.
                                            pdCanC = 0 - impo;
                                            pdPre = oPedidosLin.getPrecio();

                                            if (oPedidosLin.getDto() != 0) {
                                                if (oPedidosLin.getTDto().trim().equals("I")) {
                                                    pdPre = MdShared.Redondea((pdPre - oPedidosLin.getDto()), oGeneral.getDeciPre());
                                                } else {  //--- Dto. Porcentual
                                                    pdPre = MdShared.Redondea((pdPre - ((oPedidosLin.getDto() * pdPre) / 100)), oGeneral.getDeciPre());
                                                }
                                            }

                                            if (pdPre < 0) pdPre = 0;

                                            // Type 2 sublines always carry cTrz "0", whatever the
                                            // parent article had.
                                            cTrz = "0";
                                            break;
                                        case 3:
                                        case 7:

                                                // For type 7 the article defaults to the parent's;
                                                // for type 3 it comes from PromExt. A TmpNewArt row
                                                // for this type and key replaces either, and a
                                                // failed lookup keeps the default.
                                                if (tip == 7){
                                                    cArProm = cArt;
                                                    piP2 = iPres;
                                                }

                                                try {
                                                    oTmpNewArt = gestorTmpNew.lee(tip, "P", s);

                                                    if (oTmpNewArt != null) {
                                                        cArProm = oTmpNewArt.getcArt();
                                                        piP2 = oTmpNewArt.getiPres();
                                                    }
                                                } catch (Exception e) {
                                                    // si falla se sigue con el artículo de la promoción
                                                }

                                            // Descriptive, tax, hierarchy and packaging values are
                                            // all taken from this article. If it isn't found, none
                                            // of them are set, and neither are pdCanC and pdPre.
                                            oArticulo = gestorART.leeArt(cArProm, String.format(Locale.getDefault(), "%03d", piP2), true);

                                            if(oArticulo != null) {
                                                String pDES = oArticulo.getDes();
                                                tip_Art = oArticulo.getTipArt();
                                                iva = oArticulo.getTiva();
                                                ctipo_IVA = oArticulo.getcTipoIva();
                                                Seccion = oArticulo.getSecc();
                                                Division = oArticulo.getDiv();
                                                Familia = oArticulo.getfam();
                                                Subfamilia = oArticulo.getSubf();
                                                Grupo = oArticulo.getGru();
                                                Fab = oArticulo.getFab();
                                                Marca = oArticulo.getMar();
                                                Multi = oArticulo.getMult();
                                                pdSumTam = oArticulo.getSumTam();
                                                pdUndCsm = oArticulo.getUndCsm();
                                                cTrz = oArticulo.getTrz();

                                                EAlm = oArticulo.getEAlm();
                                                EAlmPres = oArticulo.getPreEAlm();
                                                CANEAl = oArticulo.getCanEAlm();

                                                ebas = oArticulo.getEBas();
                                                ebaspres = oArticulo.getPreEBas();
                                                cantbas = oArticulo.getCanEBas();

                                                elog = oArticulo.getELog();
                                                elogpres = oArticulo.getPreELog();
                                                cantlog = oArticulo.getCanELog();

                                                ECo = oArticulo.getECom();
                                                ECoPre = oArticulo.getPreECom();
                                                CANECo = oArticulo.getCanECom();

                                                ecsm = oArticulo.getECsm();
                                                ecsmpres = oArticulo.getPreECsm();
                                                EsmCant = oArticulo.getCanECSm();

                                                epes = oArticulo.getEPes();
                                                epespres = oArticulo.getPreEPes();
                                                cantpes = oArticulo.getCanEPes();


                                                if (tip == 3) {
                                                    Descri = "(P-OBSQ)" + pDES.trim();
                                                } else {
                                                    Descri = "(P-PROM)" + pDES.trim();
                                                }

                                                // The description is padded to 50 and cut to 50, so
                                                // it is always exactly 50 characters. Example:
                                                // "(P-OBSQ)" plus a 45-character description is 53
                                                // long and loses its last 3.
                                                if (Descri.length() <= 50) {
                                                    Descri = MdShared.RPAD(Descri.trim(), 50);
                                                }
                                                Descri = Descri.substring(0, 50);

                                                // Example: impo 12 with Multi 6 gives 2 for
                                                // fdCANCsm. With tip_Art "2" or Multi 1, impo is
                                                // copied as is.
                                                if (tip_Art.trim().equals("2") || (Multi == 1)) {
                                                    pdCamC1 = impo;
                                                } else {
                                                    pdCamC1 = MdShared.Redondea((impo / Multi), oGeneral.getDeciCan());
                                                }

                                                // Types 3 and 7 are written as a positive quantity
                                                // at price 0.
                                                pdCanC = impo;
                                                pdPre = 0;
                                                cArt = cArProm;
                                                iPres = piP2;

                                                // Commercial and logistic units are only filled when
                                                // the split is exact. Example: pdCamC1 24 and UCom
                                                // 12 give pdCanCom 2, and with ULog 4, UCom / ULog =
                                                // 3 goes to pdCanLog. When only ULog is above 1,
                                                // pdCamC1 10 and ULog 5 give pdCanCom 10 and
                                                // pdCanLog 2. An inexact split leaves these values
                                                // as an earlier record set them.
                                                if (UCom > 1) {
                                                    if ((pdCamC1 / UCom) == MdShared.Redondea((pdCamC1 / UCom), 0)) {
                                                        pdUCom = UCom;
                                                        pdCanCom = pdCamC1 / UCom;

                                                        if (ULog > 1) {
                                                            if ((UCom / ULog) == MdShared.Redondea((UCom / ULog), 0)) {
                                                                pdCanLog = UCom / ULog;
                                                                pdULog = ULog;
                                                            }
                                                        }

                                                    }

                                                } else {
                                                    if (ULog > 1) {
                                                        if ((pdCamC1 / ULog) == MdShared.Redondea((pdCamC1 / ULog), 0)) {
                                                            pdUCom = UCom;
                                                            pdCanCom = pdCamC1;
                                                            pdCanLog = pdCamC1 / ULog;
                                                            pdULog = ULog;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "DTO" + MdShared.fFormataVer(pdCan,oGeneral.getDeciDto()).trim() + " % )-";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            // The discount is written as one unit with a
                                            // non-negative price, so the line value is always
                                            // -impo. Example: impo 4.00 gives -1 × 4.00, and impo
                                            // -4.00 gives 1 × 4.00.
                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        case 8:
                                            if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "DTO" + MdShared.fFormataVer(pdCan,oGeneral.getDeciDto()).trim() + " % )-";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        case 9:
                                        case 10:

                                            // impo is non-zero here, so piApl10 is 1, 2 or 3, and
                                            // one of these three descriptions applies when PromExt
                                            // has none.
                                            if(piApl10 == 1) {
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA " + MdShared.fFormataVer(pdAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10,2) + " % DTO.)-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if(piApl10 == 2){
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA " + MdShared.fFormataVer(pdAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if(piApl10 == 3){
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA "+ MdShared.fFormataVer(pdAdi,0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + ")-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        default:
                                            break;
                                    }


                                    // Tara lookups run only for types 3 and 7, and only when the
                                    // document is not "Pedido" and getEnvases is not "0". Codes
                                    // that are blank or "-1" are skipped. oArtEnv is read right
                                    // after leeArtEnv returns true.
                                    if ((tip == 3) || (tip == 7)) {
                                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                            if ((!EAlm.trim().equals("") && !EAlm.trim().equals("-1")) && (leeArtEnv(EAlm, String.format(Locale.getDefault(), "%03d", EAlmPres)))) {
                                                pdTara1 = oArtEnv.getTara();
                                                vArEAlm = oArtEnv.getVArTara();
                                            }

                                            if ((!ebas.trim().equals("") && !ebas.trim().equals("-1")) && (leeArtEnv(ebas, String.format(Locale.getDefault(), "%03d", ebaspres)))) {
                                                pdTara2 = oArtEnv.getTara();
                                                vArEBas = oArtEnv.getVArTara();
                                            }

                                            if ((!elog.trim().equals("") && !elog.trim().equals("-1")) && (leeArtEnv(elog, String.format(Locale.getDefault(), "%03d", elogpres)))) {
                                                pdTara3 = oArtEnv.getTara();
                                                vArELog = oArtEnv.getVArTara();
                                            }

                                            if ((!ECo.trim().equals("") && !ECo.trim().equals("-1")) && (leeArtEnv(ECo, String.format(Locale.getDefault(), "%03d", ECoPre)))) {
                                                pdTara4 = oArtEnv.getTara();
                                                vArECom = oArtEnv.getVArTara();
                                            }

                                            if ((!ecsm.trim().equals("") && !ecsm.trim().equals("-1")) && (leeArtEnv(ecsm, String.format(Locale.getDefault(), "%03d", ecsmpres)))) {
                                                pdTara5 = oArtEnv.getTara();
                                                vArECsm = oArtEnv.getVArTara();
                                            }

                                            if ((!epes.trim().equals("") && !epes.trim().equals("-1")) && (leeArtEnv(epes, String.format(Locale.getDefault(), "%03d", epespres)))) {
                                                pdTara6 = oArtEnv.getTara();
                                                vArEPes = oArtEnv.getVArTara();
                                            }
                                        }
                                    }

                                    // Each packaging quantity is written as at least 1.
                                    if (CANEAl <= 0) {
                                        CANEAl = 1;
                                    }
                                    if (cantbas <= 0) {
                                        cantbas = 1;
                                    }
                                    if (cantlog <= 0) {
                                        cantlog = 1;
                                    }
                                    if (CANECo <= 0) {
                                        CANECo = 1;
                                    }
                                    if (EsmCant <= 0) {
                                        EsmCant = 1;
                                    }
                                    if (cantpes <= 0) {
                                        cantpes = 1;
                                    }

                                    // Skips the insert when line l already has subline SUB, so the
                                    // key is never written twice.
                                    if (oArticulo != null && !gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                            StringToInteger(pcShEmisor), pdShNumero, l, SUB)) {

                                        if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                            StringToInteger(oArticulo.getMed());
                                        }

                                        String lcClasesArt;
                                        String lcClavePrestigio;


                                        //---Si el artículo tiene #PRESE se marca con "1"
                                        if (TienePrese(cArt)) {
                                            lcClavePrestigio = "1";
                                        } else {
                                            lcClavePrestigio = "0";
                                        }

                                        float pvp;
                                        // CAM needs at least 10 characters. A "0" in the 10th
                                        // writes a PVP of 0; anything else writes the article's
                                        // PV.
                                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                            pvp = 0;
                                        } else {
                                            pvp = oArticulo.getPV();
                                        }

                                        int piGTR = 0;
                                        int piTR = 0;
                                        float pdRImp = 0;

                                        // Residues are skipped only when the 9th character of CAM
                                        // is not "0" and the header's TipoTR or TR is "0".
                                        // Otherwise the article's group is looked up, and a
                                        // missing group leaves type and amount at 0.
                                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                            piGTR = 0;
                                        } else {

                                            piGTR = oArticulo.getTR();

                                            oResiduos = gestorTR.leeGrupoTR(piGTR);

                                            if (oResiduos != null) {
                                                piTR = StringToInteger(oResiduos.getTipo());
                                                pdRImp = oResiduos.getImporte();
                                            }
                                        }

                                        // A non-numeric Med is written as 6.
                                        int iMedida = (MdShared.isNumerico(oArticulo.getMed().trim(), 0) ? Integer.parseInt(oArticulo.getMed().trim()) : 6);

                                        // fxTamC returns its result in pdTamC and pdTamU. They are
                                        // reset first so a call that sets nothing writes 0.
                                        pdTamC = 0;
                                        pdTamU = 0;

                                        fxTamC(tip_Art,pdSumTam,Multi,pdUndCsm);

                                        lcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(cArt, iPres));

                                        // Next value for fiPedLin_Ind; fiLinea and fiSubLinea take
                                        // l and SUB.
                                        int piLinea = gestorPEDLIN.siguienteID();

                                        // Numbers and fixed flags go straight into the SQL text,
                                        // and every string value goes through a ? placeholder. The
                                        // 25 placeholders are filled in order from the array
                                        // passed to execSQL below. A column added or moved here
                                        // needs its ? and its array entry at the same position, or
                                        // every later string lands in the wrong column.
                                        String sentencia = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , " +
                                                "fiEje , " +
                                                "fcSer , " +
                                                "fiCen , " +
                                                "fiTer , " +
                                                "fdNum , " +
                                                "fiLinea , " +
                                                "fiSubLinea , " +
                                                "fcArticulo , " +
                                                "fiPress , " +
                                                "fcSiPress , " +
                                                "fcSiDOS , " +
                                                "fcDesc , " +
                                                "fiTIVA , " +
                                                "fcTipArt , " +
                                                "fiSecc , " +
                                                "fiDiv , " +
                                                "fiFam , " +
                                                "fiSf , " +
                                                "fiGru , " +
                                                "fiFab , " +
                                                "fiMar , " +
                                                "fcSiUnd , " +
                                                "fiMedi , " +
                                                "fdMulti , " +
                                                "fdUCom , " +
                                                "fdULog , " +
                                                "fdULoB , " +
                                                "fdCalB , " +
                                                "fdUAlm , " +
                                                "fiUnd , " +
                                                "fdCANAlm , " +
                                                "fdCANBas , " +
                                                "fdCANLog , " +
                                                "fdCANCom , " +
                                                "fdCANCsm , " +
                                                "fdCan , " +
                                                "fcEnvAlmCod , " +
                                                "fiEnvAlmPrs , " +
                                                "fdEnvAlmTar , " +
                                                "fcEnvAlmTaV , " +
                                                "fdEnvAlmCan , " +
                                                "fcEnvBasCod , " +
                                                "fiEnvBasPrs , " +
                                                "fdEnvBasTar , " +
                                                "fcEnvBasTaV , " +
                                                "fdEnvBasCan , " +
                                                "fcEnvLogCod , " +
                                                "fiEnvLogPrs , " +
                                                "fdEnvLogTar , " +
                                                "fcEnvLogTaV , " +
                                                "fdEnvLogCan , " +
                                                "fcEnvComCod , " +
                                                "fiEnvComPrs , " +
                                                "fdEnvComTar , " +
                                                "fcEnvComTaV , " +
                                                "fdEnvComCan , " +
                                                "fcEnvCsmCod , " +
                                                "fiEnvCsmPrs , " +
                                                "fdEnvCsmTar , " +
                                                "fcEnvCsmTaV , " +
                                                "fdEnvCsmCan , " +
                                                "fcEnvPesCod , " +
                                                "fiEnvPesPrs , " +
                                                "fdEnvPesTar , " +
                                                "fcEnvPesTaV , " +
                                                "fdEnvPesCan , " +
                                                "fdTara , " +
                                                "fdPrecio , " +
                                                "fcTDto , " +
                                                "fdDto , " +
                                                "fcDtoPP , " +
                                                "fdIPV , " +
                                                "fiGTR , " +
                                                "fiTR , " +
                                                "fdITR , " +
                                                "fcEsEnv , " +
                                                "fcDep , " +
                                                "fcFia , " +
                                                "fdFia , " +
                                                "fdPesAlm , " +
                                                "fdPesLog , " +
                                                "fdPesCom , " +
                                                "fdPesCsm , " +
                                                "fdVolAlm , " +
                                                "fdVolLog , " +
                                                "fdVolCom , " +
                                                "fdVolCsm , " +
                                                "fiProm , " +
                                                "fcRet , " +
                                                "fcCoE , " +
                                                "fcCoECla , " +
                                                "fiCoETip , " +
                                                "fdCoEVal , " +
                                                "fiCoEApli , " +
                                                "fdCoEPreRES , " +
                                                "fcCoETipRES , " +
                                                "fdCoEDtoRES , " +
                                                "fdCoEPreAJU , " +
                                                "fcCoELab , " +
                                                "fcOfe , " +
                                                "fcOfeCla , " +
                                                "fiOfeTip , " +
                                                "fdOfeValor , " +
                                                "fdOfeAdi , " +
                                                "fiOfeApli , " +
                                                "fdOfePreRES , " +
                                                "fcOfeTipRES , " +
                                                "fdOfeDtoRES , " +
                                                "fcOfeLabel , " +
                                                "fcPrE , " +
                                                "fcPrECla , " +
                                                "fiPrETipo , " +
                                                "fdPrEVal , " +
                                                "fdPrEAdi , " +
                                                "fcTrz , " +
                                                "fcRecu , " +
                                                "fcForNum , " +
                                                "fdPrTarifa , " +
                                                "fcInci , " +
                                                "fcUltVta , " +
                                                "fdUndCan , " +
                                                "fdUndTol , " +
                                                "fdTamU , " +
                                                "fdTamC ," +
                                                "fdPrAju , " +
                                                "fcTeleventa , " +
                                                "fcClaveLP , " +
                                                "fcQuinL, " +
                                                "fcHRL, " +
                                                "fcSubv , " +
                                                "fcGesAC , " +
                                                "fdImpu1 , " +
                                                "fdImpu2 , " +
                                                "fdImpu3 , " +
                                                "fdImpu4 , " +
                                                "fdImpu5 ," +
                                                "fdImpu6, " +
                                                "fcDesc1, " +
                                                "fcPrEApliFra, " +
                                                "fcPelTipoIva , " +
                                                "fcClasesART, " +
                                                "fcClaveAP," +
                                                "fdPrEExterna," +
                                                "fcPrERefeEsta," +
                                                "fiReserva)" +
                                                " VALUES (" +
                                                String.format(Locale.getDefault(), "%d", piLinea) + ",?," +
                                                String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                                String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                                String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                                String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                                String.format(Locale.getDefault(), "%03d", l) + "," +
                                                String.format(Locale.getDefault(), "%d", SUB) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%03d", iPres) + ",'" +
                                                lcClavePrestigio + "',?,?," +
                                                String.format(Locale.getDefault(), "%d", iva) + ",?," +
                                                String.format(Locale.getDefault(), "%d", Seccion) + "," +
                                                String.format(Locale.getDefault(), "%d", Division) + "," +
                                                String.format(Locale.getDefault(), "%d", Familia) + "," +
                                                String.format(Locale.getDefault(), "%d", Subfamilia) + "," +
                                                String.format(Locale.getDefault(), "%d", Grupo) + "," +
                                                String.format(Locale.getDefault(), "%d", Fab) + "," +
                                                String.format(Locale.getDefault(), "%d", Marca) + ",?," +
                                                String.format(Locale.getDefault(), "%d", iMedida) + "," +
                                                MdShared.FloatToString(Multi, 2) + "," +    //fdMulti
                                                MdShared.FloatToString(pdUCom, 0) + "," +   //fdUCom
                                                MdShared.FloatToString(pdULog, 0) + "," +   //fdULog
                                                MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +   //fdULoB
                                                MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +   //fdCalB
                                                MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +    //fdUAlm
                                                String.format(Locale.getDefault(), "%d", 0) + "," +  //fiUnd
                                                MdShared.FloatToString(0, 2) + "," +  //fdCANAlm
                                                MdShared.FloatToString(0, 2) + "," +  //fdCANBas
                                                MdShared.FloatToString(pdCanLog, 2) + "," +  //fdCANLog
                                                MdShared.FloatToString(pdCanCom, 2) + "," +  //fdCANCom
                                                MdShared.FloatToString(pdCamC1, 2) + "," +  //fdCANCsm
                                                MdShared.FloatToString(pdCanC, piDeciCan) + "," +  //fdCan
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", EAlmPres) + "," +
                                                MdShared.FloatToString(pdTara1, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(CANEAl, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ebaspres) + "," +
                                                MdShared.FloatToString(pdTara2, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantbas, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", elogpres) + "," +
                                                MdShared.FloatToString(pdTara3, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantlog, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ECoPre) + "," +
                                                MdShared.FloatToString(pdTara4, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(CANECo, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ecsmpres) + "," +
                                                MdShared.FloatToString(pdTara5, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(EsmCant, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", epespres) + "," +
                                                MdShared.FloatToString(pdTara6, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantpes, piDeciCan) + "," +
                                                MdShared.FloatToString(0, piDeciCan) + "," +   //fdTara
                                                MdShared.FloatToString(pdPre, piDeciPre) + "," +   //fdPrecio
                                                "'" + "%" + "'," +
                                                MdShared.FloatToString(0, piDeciDto) + "," +
                                                "?," +
                                                MdShared.FloatToString(pvp, 6) + "," +
                                                String.format(Locale.getDefault(), "%d", piGTR) + "," +
                                                String.format(Locale.getDefault(), "%d", piTR) + "," +
                                                MdShared.FloatToString(pdRImp, 6) + "," +
                                                "'0'" + "," +
                                                "'0'" + "," +
                                                "'0'" + "," +
                                                MdShared.FloatToString(0, 2) + "," +   //fdFia
                                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +   //fdPesAlm
                                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                                "" + String.format(Locale.getDefault(), "%d", 0) + "," +   //fiProm
                                                "'0'" + "," +   //fcRet
                                                "'0'" + "," +   //fcCoE
                                                "'" + "" + "'," +   //fcCoECla
                                                0 + "," +   //fiCoETip
                                                0 + "," +   //fdCoEVal
                                                0 + "," +   //fiCoEApli
                                                0 + "," +   //fdCoEPreRES
                                                "'" + "" + "'," +   //fcCoETipRES
                                                0 + "," +   //fdCoEDtoRES
                                                0 + "," +   //fdCoEPreAJU
                                                "'" + "" + "'," + //fcCoELab
                                                "'0'" + "," +   //fcOfe
                                                "'" + "" + "'," +   //fcOfeCla
                                                0 + "," +   //fiOfeTip
                                                0 + "," +   //fdOfeValor
                                                0 + "," +   //fdOfeAdi
                                                0 + "," +   //fiOfeApli
                                                0 + "," +   //fdOfePreRES
                                                "'" + "" + "'," +   //fcOfeTipRES
                                                0 + "," + //fdOfeDtoRES
                                                "'" + "" + "'," +     //fcOfeLabel
                                                "'" + "1" + "'," +  //fcPrE
                                                "?," +    //fcPrECla
                                                String.format(Locale.getDefault(), "%d", tip) + "," +   //fiPrETipo
                                                MdShared.FloatToString(pdCan, piDeciPre) + "," +   //fdPrEVal
                                                MdShared.FloatToString(pdAdi, piDeciPre) + "," +   //fdPrEAdi
                                                "?," +
                                                "?," +
                                                "'" + "" + "'," +   //fcForNum
                                                MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +    //fdPrTarifa
                                                "'" + "" + "'," +
                                                "'" + "" + "'," +
                                                MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +   //fdUndCan
                                                MdShared.FloatToString(oArticulo.getTol(), 4) + "," +  //fdUndTol
                                                MdShared.FloatToString(pdTamU, 6) + "," +   //fdTamU
                                                MdShared.FloatToString(pdTamC, 6) + "," +   //fdTamC
                                                MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +   //fdPrAju
                                                "'0'," +    //fcTeleventa
                                                "'" + "" + "'," +   //fcClaveLP
                                                "'" + "" + "', " +   //fcQuinL
                                                "'" + "" + "', " +   //fcHRL
                                                "'" + "" + "', " +   //fcSubv
                                                "'" + "" + "', " +   //fcGesAC
                                                "0.0, " +   //fdImpu1
                                                "0.0, " +   //fdImpu2
                                                "0.0, " +   //fdImpu3
                                                "0.0, " +   //fdImpu4
                                                "0.0, " +   //fdImpu5
                                                "0.0," +   //fdImpu6
                                                "' ','1',?,?, '" + "" +  "', " +
                                                MdShared.FloatToString(0, 5) + ", '" + "" + "',0)";

                                        // The subline is written with fcPrE '1', fcPrECla set to
                                        // the key string s, fcTeleventa '0' and fcPrEApliFra '1'.
                                        // The next run of this method therefore matches it again
                                        // in its first or second query and deletes it as a subline
                                        // before inserting a fresh one. Sublines with fiPrETipo 10
                                        // are caught by the first query; types 2, 3, 4, 7, 8 and 9
                                        // are caught by the second.
                                        db.execSQL(sentencia, new Object[]{
                                                pcShPedido, pcShSerie, cArt, oArticulo.getDOS(), Descri, tip_Art,
                                                oArticulo.getGEsUnd(),
                                                EAlm, vArEAlm, ebas, vArEBas, elog, vArELog,
                                                ECo, vArECom, ecsm, vArECsm, epes, vArEPes,
                                                oArticulo.getDtopp(), s, cTrz, recu, ctipo_IVA, lcClasesArt});
                                    }
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception ex) {
                    // Any exception is reported with the method name and stops the run. No
                    // transaction is opened here, so rows deleted or inserted before the failure
                    // stay.
                    AvisoSale("ERROR (fxCPrE)", ex.getMessage(), "");
                    return;
                }
	}

			
	private TmpSelAs          oTmpSelAs          = null;	
	private GestorTmpNew      gestorTmpNew       = null;	
	private GestorTmpSel      gestorTmpSel       = null;	
	private GestorPedLIN      gestorPEDLIN       = null;	
		
	private SQLiteDatabase    db 				 	 = null;
	private Cliente oCliente	                 = null;
	private General oGeneral                     = null;

	private int piShEjer                         = 0;
	private int    piShCentro                    = 0;
	/**
	 * The document number travels as a float, so values above 2^24 lose precision: 16777217
	 * arrives as 16777216, and a lookup by this number would then match a different document.
	 */
	private float  pdShNumero                    = 0;

	private float pdTOTALBases                   = 0;
	private float pdPieLogi                      = 0;
	private float pdPieGesFac                    = 0;

	private int   piPieLogTiva                   = 0;
	private int   piPieGesTiva                   = 0;

	private int    piPolTip                    = 0;


	/**
	 * Rebuilds the totals, then, if the gift rules apply, picks the highest bracket reached by the
	 * total, stores that bracket's articles through gestorTmpSel and records the current and next
	 * bracket.
	 */
	private void fxPxE() {

		BaseTOTAL();
		BaseTOTALT();

	    pdPieLogi       = 0;
	    piPieLogTiva    = 0;
	    pdPieGesFac     = 0;
	    piPieGesTiva    = 0;

	    pdTOTALBases    = 0;

		float ldTOTALREGA = pdTOTALREGA;

		
		// The flag at position 7 of getPlus() and position 21 of getCliSW() must both be "1". The
		// strings must be at least 8 and 22 characters long, or substring throws before the other
		// checks run.
		if(oGeneral.getPlus().substring(7,8).trim().equals("1") &&
		   pcProvNota.trim().equals("") &&
		   ldTOTALREGA > 0 &&
		   oCliente.getCliSW().substring(21,22).trim().equals("1")) {
			
			piPolTip = 0;
			pcPolCla = "";				
			gestorTmpSel.Acerado();	
			LeeCondicionesPREX();		
			// Only a non-blank key with type 12 goes on to the bracket table.
			if (!pcPolCla.trim().equals("") && piPolTip == 12) {
				try {						
					// The key is cut to its first 85 characters. A shorter key makes substring
					// throw, and the catch below then leaves all bracket fields unchanged.
					String lcWheT = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85)+"'";    
					int liLin10I = 0;
					int lipMatTra = 0;
					int liNumArt = 0;
					Cursor row = db.rawQuery(lcWheT, null);			    	    	
					if (row.moveToFirst()) {
						do{
							// Columns 2..6 hold the bracket thresholds; the highest one reached
							// by the total selects which articles are stored as gifts.
							if (row.getFloat(2) != 0 && ldTOTALREGA >= row.getFloat(2)) {
								if (row.getFloat(3) != 0 && ldTOTALREGA >= row.getFloat(3)) {
									if (row.getFloat(4) != 0 && ldTOTALREGA >= row.getFloat(4)) {
										if (row.getFloat(5) != 0 && ldTOTALREGA >= row.getFloat(5)) {
											if (row.getFloat(6) != 0 && ldTOTALREGA >= row.getFloat(6)) {
												liNumArt = row.getInt(71);
												if (!row.getString(23).trim().equals("") && row.getFloat(63) != 0) {
													// An article slot is stored only when its code is
													// non-blank and its quantity is non-zero. liLin10I
													// keeps counting across rows, so the stored line
													// numbers run on with no gaps.
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(23),row.getInt(43), row.getFloat(63));																			
												}
												if (!row.getString(24).trim().equals("") && row.getFloat(64) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(24),row.getInt(44), row.getFloat(64));
												}
												if (!row.getString(25).trim().equals("") && row.getFloat(65) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(25),row.getInt(45), row.getFloat(65));
												}
												if (!row.getString(26).trim().equals("") && row.getFloat(66) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(26),row.getInt(46), row.getFloat(66));
												}
												lipMatTra = 5;
											} 												
											else {
												liNumArt = row.getInt(70);
												if (!row.getString(19).trim().equals("") && row.getFloat(59) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(19),row.getInt(39), row.getFloat(59));		
												}
												if (!row.getString(20).trim().equals("") && row.getFloat(60) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(20),row.getInt(40), row.getFloat(60));
												}
												if (!row.getString(21).trim().equals("") && row.getFloat(61) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(21),row.getInt(41), row.getFloat(61));
												}
												if (!row.getString(22).trim().equals("") && row.getFloat(62) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(22),row.getInt(42), row.getFloat(62));
												}
												lipMatTra = 4;
											}									
										} 												
										else {
											liNumArt = row.getInt(69);
											if (!row.getString(15).trim().equals("") && row.getFloat(55) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(15),row.getInt(35), row.getFloat(55));							
											}
											if (!row.getString(16).trim().equals("") && row.getFloat(56) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(16),row.getInt(36), row.getFloat(56));						
											}
											if (!row.getString(17).trim().equals("") && row.getFloat(57) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(17),row.getInt(37), row.getFloat(57));
											}
											if (!row.getString(18).trim().equals("") && row.getFloat(58) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(18),row.getInt(38), row.getFloat(58));					
											}
											lipMatTra = 3;
										}									
									}
									else {
										liNumArt = row.getInt(68);
										if (!row.getString(11).trim().equals("") && row.getFloat(51) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(11),row.getInt(31), row.getFloat(51));							
										}
										if (!row.getString(12).trim().equals("") && row.getFloat(52) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(12),row.getInt(32), row.getFloat(52));						
										}
										if (!row.getString(13).trim().equals("") && row.getFloat(53) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(13),row.getInt(33), row.getFloat(53));
										}
										if (!row.getString(14).trim().equals("") && row.getFloat(54) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(14),row.getInt(34), row.getFloat(54));
										}
										lipMatTra = 2;
									}
								}		
								else {
									liNumArt = row.getInt(67);
									if (!row.getString(7).trim().equals("") && row.getFloat(47) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(7),row.getInt(27), row.getFloat(47));							
									}
									if (!row.getString(8).trim().equals("") && row.getFloat(48) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(8),row.getInt(28), row.getFloat(48));						
									}
									if (!row.getString(9).trim().equals("") && row.getFloat(49) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(9),row.getInt(29), row.getFloat(49));
									}
									if (!row.getString(10).trim().equals("") && row.getFloat(50) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(10),row.getInt(30), row.getFloat(50));
									}	
									lipMatTra = 1;
								}																																																																											
							}

						} while (row.moveToNext());
					}
					// A row below its first threshold stores nothing and keeps the bracket and
					// count taken from an earlier row.
					row.close();       

					// This holds the full query text, not the key. NexTramo runs it again.
					pcClaTramo = lcWheT;

					// The bracket is recorded and lines are added only when at least one article
					// was stored.
					if (liLin10I != 0) { 						
						piOkTramo = lipMatTra;
						piNumArtOkTramo = liNumArt;
						piSigTramo = NexTramo(lcWheT, ldTOTALREGA, lipMatTra);
						NuevaPrEX();
					}
					else { 
						// With nothing stored, bracket 1 is the next one to reach.
						piSigTramo = 1;
						piNumArtOkTramo = 0;
						piOkTramo = 0;
					}					
				}   
				catch (Exception e) {}   
			}   
		}  

	}

	/**
	 * Returns piMatTra+1 when that bracket's threshold on the first row is non-zero. It returns 0
	 * for bracket 5, for a zero next threshold, for no rows, or for any exception.
	 */
	private int NexTramo(String lcClaTramo, float ldTOTAL, int piMatTra) {
		int liSi = 0;
		try {	
		    
			String lcWheT = lcClaTramo;    
			Cursor row = db.rawQuery(lcWheT, null);			    	    	

			if (row.moveToFirst()) {      							                   
				liSi = 0;                                                            
				if (piMatTra == 1 && row.getFloat(3) != 0) {
					liSi = 2;                                                        
				}                                                                    
				if (piMatTra == 2 && row.getFloat(4) != 0) {
 					liSi = 3;                                                        
				}                                                                    
				if (piMatTra == 3 && row.getFloat(5) != 0) {
 					liSi = 4;                                                        
				}                                                                    
				if (piMatTra == 4 && row.getFloat(6) != 0) {
 					liSi = 5;                                                        
				}                                                                    
			}
		}   
		catch (Exception e) {}   	
		
		return liSi;	
	}

	private void NuevaPrEX() {
		// When lee12(12) returns 0, the articles come from gestorTmpSel. Otherwise they come from
		// the TmpNewArt rows of type 12 'P'.
		if (gestorTmpNew.lee12(12) == 0) {
			String lcCod = "";
			float  ldCan = 0;
			int liSL = 0;
			int liPre = 0;
			
			int i = 0;
			
			// This runs at least once even when piNumArtOkTramo is 0. Indexes are 1-based, and an
			// index that reads null or throws is skipped while i still advances.
			do {				
				// The last line and its sub-line count are read again on every pass. Each article
				// goes in as the next sub-line of the newest line, one past its current count.
				int liP = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);				
				liSL = gestorPEDLIN.NumSubLineas(liP,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);					
				liSL = liSL + 1;
				i = i + 1;	
	
				boolean llAr = false;			
				try {	
					oTmpSelAs = gestorTmpSel.lee(i);
					if (oTmpSelAs != null) {
						lcCod = oTmpSelAs.getCod();		
						liPre = oTmpSelAs.getPres();
						ldCan = oTmpSelAs.getCan();
						llAr = true;
					}
					else  llAr = false; 
				}   
				catch (Exception e) {llAr = false;}  

				if ( llAr == true) LineaPREX( liP, liSL, lcCod, liPre, ldCan);				
			} while (i < piNumArtOkTramo);
		}
		else {			
		    String lcWheT = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12 "; 
		    lcWheT = lcWheT + " AND TmpNewArt.fcTmpTip = 'P'";
			Cursor row = db.rawQuery(lcWheT, null);			    	    	
			if (row.moveToFirst()) {   							        	  
				do{					
					int liP = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);			

					int liSL = gestorPEDLIN.NumSubLineas(liP,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);	 
					liSL = liSL + 1;

					// Column 5 is passed as the code, column 6 as the int and column 9 as the
					// quantity, in the same order as the gestorTmpSel branch.
					LineaPREX( liP, liSL, row.getString(5), row.getInt(6), row.getFloat(9));				
				} while (row.moveToNext());			
			}
			row.close();
		}
	}

    /**
     * Builds one order line for an article and inserts it into PedidosLin under the current order
     * header. It reads the article, prefixes the description with "(P-PPRM)", fills the six
     * packaging levels and sets price and residue data from the agent and header flags. An article
     * that is not found inserts nothing.
     */
    private void LineaPREX(int piLin, int piSubLin,String pcArticulo, int piArticulo,float pdCantidad)
    {
        String pcDESC, pcTipArt, pcTrz, pcPELOTIPOIVA, SqlRed;
        String eAlm, eBas, eLog, eCom,ePes, eCsm, pcVArTaraEAlm, pcVArTaraEBas, pcVArTaraELog, pcVArTaraECom, pcVArTaraEPes, pcVArTaraECsm;
        String pcClasesART, pcTienePres;
        int piTiva,piSecc,piDiv,piFam,piSubF,piGru,piFab,piMar,piMedi,piTR,piTipoTR,piSiguiente_ID;
        float pdMult, pdSumTam, pdUndCsm, pdPvp, pdCantidadU, pdImporteTR;
        float  pdTaraEAlm, pdTaraEBas, pdTaraELog, pdTaraECom, pdTaraECsm, pdTaraEPes;
        float  pdCanEAlm, pdCanEBas, pdCanELog, pdCanECom, pdCanECSm, pdCanEPes;
        int piTarEAlm, piTarEBas, piTarELog, piTarECom, piTarECsm, piTarEPes;

        try
        {

            // The article's numeric part is padded to three digits, e.g. 7 -> "007".
            oArticulo = gestorART.leeArt(pcArticulo, String.format(Locale.getDefault(),"%03d", piArticulo), true);
            if (oArticulo != null)
            {

                pcDESC = oArticulo.getDes();
                piTiva = oArticulo.getTiva();
                pcTipArt = oArticulo.getTipArt();
                pcPELOTIPOIVA = oArticulo.getcTipoIva();
                piSecc = oArticulo.getSecc();
                piDiv = oArticulo.getDiv();
                piFam = oArticulo.getfam();
                piSubF = oArticulo.getSubf();
                piGru = oArticulo.getGru();
                piFab = oArticulo.getFab();
                piMar = oArticulo.getMar();
                pdMult = oArticulo.getMult();
                pdSumTam = oArticulo.getSumTam();
                pdUndCsm = oArticulo.getUndCsm();
                pcTrz = oArticulo.getTrz();
                eAlm = oArticulo.getEAlm();
                piTarEAlm = oArticulo.getPreEAlm();
                pdCanEAlm = oArticulo.getCanEAlm();
                eBas = oArticulo.getEBas();
                piTarEBas = oArticulo.getPreEBas();
                pdCanEBas = oArticulo.getCanEBas();
                eLog = oArticulo.getELog();
                piTarELog = oArticulo.getPreELog();
                pdCanELog = oArticulo.getCanELog();
                eCom = oArticulo.getECom();
                piTarECom = oArticulo.getPreECom();
                pdCanECom = oArticulo.getCanECom();
                eCsm = oArticulo.getECsm();
                piTarECsm = oArticulo.getPreECsm();
                pdCanECSm = oArticulo.getCanECSm();
                ePes = oArticulo.getEPes();
                piTarEPes = oArticulo.getPreEPes();
                pdCanEPes = oArticulo.getCanEPes();

                //  Preparo la descripcion
                pcDESC = "(P-PPRM)" + pcDESC.trim();
                if (pcDESC.length() > 50) {
                    pcDESC = pcDESC.trim().substring(0, 50);
                } else {
                    pcDESC = MdShared.RPAD(pcDESC, 50);
                }

                // The final cut keeps the description at exactly 50 characters, whether it was
                // truncated or padded above.
                pcDESC = pcDESC.substring(0, 50);
                pcTienePres = "0";

                // Articles of type "2" keep the quantity as given. For others, a multiplier other
                // than 1 divides the quantity, rounded to the general quantity decimals, e.g. 24
                // with multiplier 12 -> 2.
                if (pcTipArt.trim().equals("2")) {
                    pdCantidadU = pdCantidad;
                } else {
                    if (pdMult != 1) {
                        pdCantidadU = MdShared.Redondea(pdCantidad / pdMult, oGeneral.getDeciCan());
                    } else {
                        pdCantidadU = pdCantidad;
                    }
                }

                // The defaults cover three cases: packaging switched off in the general settings,
                // no packaging code, or a failed lookup. In each case the insert still gets a tare
                // of 0 and "0". The weight level alone defaults to an empty string.
                pdTaraEBas = 0;
                pdTaraEAlm = 0;
                pdTaraELog = 0;
                pdTaraECom = 0;
                pdTaraECsm = 0;
                pdTaraEPes = 0;
                pcVArTaraEAlm = "0";
                pcVArTaraEBas = "0";
                pcVArTaraELog = "0";
                pcVArTaraECom = "0";
                pcVArTaraECsm = "0";
                pcVArTaraEPes = "";

                //  Solo cojo los envases si en las generales esta seleccionado
                if (!oGeneral.getEnvases().trim().equals("0"))
                {
                    // An empty code or "-1" means the article has no packaging at this level. The
                    // tariff is padded to three digits, e.g. 5 -> "005". leeArtEnv fills the
                    // shared oArtEnv field, so its tare is copied right away, before the next
                    // level overwrites it.
                    if ( !eAlm.trim().equals("") && !eAlm.trim().equals("-1"))
                    {
                        if (leeArtEnv(eAlm, String.format(Locale.getDefault(),"%03d", piTarEAlm)))
                        {
                            pdTaraEAlm = oArtEnv.getTara();
                            pcVArTaraEAlm = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eBas.trim().equals("") && !eBas.trim().equals("-1"))
                    {
                        if (leeArtEnv(eBas, String.format(Locale.getDefault(),"%03d", piTarEBas)))
                        {
                            pdTaraEBas = oArtEnv.getTara();
                            pcVArTaraEBas = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eLog.trim().equals("") && !eLog.trim().equals("-1"))
                    {
                        if (leeArtEnv(eLog, String.format(Locale.getDefault(),"%03d", piTarELog)))
                        {
                            pdTaraELog = oArtEnv.getTara();
                            pcVArTaraELog = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eCom.trim().equals("") && !eCom.trim().equals("-1"))
                    {
                        if (leeArtEnv(eCom, String.format(Locale.getDefault(),"%03d", piTarECom)))
                        {
                            pdTaraECom = oArtEnv.getTara();
                            pcVArTaraECom = oArtEnv.getVArTara();
                        }
                    }
                    if ( !eCsm.trim().equals("") && !eCsm.trim().equals("-1"))
                    {
                        if (leeArtEnv(eCsm, String.format(Locale.getDefault(),"%03d", piTarECsm)))
                        {
                            pdTaraECsm = oArtEnv.getTara();
                            pcVArTaraECsm = oArtEnv.getVArTara();
                        }
                    }
                    if ( !ePes.trim().equals("") && !ePes.trim().equals("-1"))
                    {
                        if (leeArtEnv(ePes, String.format(Locale.getDefault(),"%03d", piTarEPes)))
                        {
                            pdTaraEPes = oArtEnv.getTara();
                            pcVArTaraEPes = oArtEnv.getVArTara();
                        }
                    }

                }

                // A pack quantity of 0 or below is stored as 1, so every level records at least
                // one unit per pack, e.g. -2 -> 1.
                if (pdCanEAlm <= 0) {
                    pdCanEAlm = 1;
                }
                if (pdCanEBas <= 0) {
                    pdCanEBas = 1;
                }
                if (pdCanELog <= 0) {
                    pdCanELog = 1;
                }
                if (pdCanECom <= 0) {
                    pdCanECom = 1;
                }
                if (pdCanECSm <= 0) {
                    pdCanECSm = 1;
                }
                if (pdCanEPes <= 0) {
                    pdCanEPes = 1;
                }

                // Nothing is inserted when a line with this order key, line and subline already
                // exists. A repeated call therefore adds no duplicate row.
                if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, piLin, piSubLin))
                {
                    if (MdShared.isNumerico(oArticulo.getMed(), 0))
                    {
                        StringToInteger(oArticulo.getMed());
                    }

                    if (TienePrese(pcArticulo))
                    {
                        pcTienePres = "1";
                    }

                    // The character at index 9 of the agent's CAM string decides the price: "0"
                    // stores a price of 0, anything else stores the article's PV. CAM must be at
                    // least 10 characters long, or substring throws and the catch below shows the
                    // message.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                    {
                        pdPvp = 0;
                    }
                    else
                    {
                        pdPvp = oArticulo.getPV();
                    }

                    //  En funcion del campo de entidad de si cobra o nn residuos, cojo el importe y demas de el
                    if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && ( oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")) )
                    {
                        // The line carries no residue charge when the agent's character at index 8
                        // is not "0" and the order header has TipoTR or TR set to "0". Group, type
                        // and amount are then all 0.
                        piTR = 0;
                        piTipoTR = 0;
                        pdImporteTR = 0;
                    }
                    else
                    {
                        piTR = oArticulo.getTR();
                        oResiduos = gestorTR.leeGrupoTR(piTR);
                        // When the article's residue group is not found, type and amount fall back
                        // to 0, but the group code itself is still stored.
                        if (oResiduos != null)
                        {
                            piTipoTR = StringToInteger(oResiduos.getTipo());
                            pdImporteTR = oResiduos.getImporte();

                        }
                        else
                        {
                            piTipoTR = 0;
                            pdImporteTR = 0;
                        }
                    }

                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                    {
                        piMedi = Integer.parseInt(oArticulo.getMed().trim());
                    }
                    else
                    {
                        // A measure that is not numeric is stored as 6.
                        piMedi = 6;
                    }

                    // The insert reads pdTamU and pdTamC from fields, so they are zeroed here,
                    // before fxTamC runs for this line.
                    pdTamC = 0;
                    pdTamU = 0;
                    fxTamC(pcTipArt, pdSumTam, pdMult, pdUndCsm);

                    pcClasesART = gestorART.ClasesArtString(gestorART.ClasesART(pcArticulo, piArticulo));

                    // The new ID is taken right before the insert and written as the first column.
                    piSiguiente_ID = gestorPEDLIN.siguienteID();


                    // Los textos van como parametros (?) en el mismo orden que el array de execSQL
                    SqlRed = "INSERT INTO PedidosLin(" +
" fiPedLin_Ind, fcPed " +
", fiEje " +
", fcSer " +
", fiCen " +
", fiTer " +
", fdNum " +
", fiLinea " +
", fiSubLinea " +
", fcArticulo " +
", fiPress " +
", fcSiPress " +
", fcSiDOS " +
", fcDesc " +
", fiTIVA " +
", fcTipArt " +

", fiSecc " +
", fiDiv " +
", fiFam " +
", fiSf " +
", fiGru " +
", fiFab " +
", fiMar " +
", fcSiUnd " +

", fiMedi " +
", fdMulti " +
", fdUCom " +
", fdULog " +
", fdULoB " +
", fdCalB " +
", fdUAlm " +
", fiUnd " +

", fdCANAlm " +
", fdCANBas " +
", fdCANLog " +
", fdCANCom " +
", fdCANCsm " +
", fdCan " +

", fcEnvAlmCod " +
", fiEnvAlmPrs " +
", fdEnvAlmTar " +
", fcEnvAlmTaV " +
", fdEnvAlmCan " +

", fcEnvBasCod " +
", fiEnvBasPrs " +
", fdEnvBasTar " +
", fcEnvBasTaV " +
", fdEnvBasCan " +

", fcEnvLogCod " +
", fiEnvLogPrs " +
", fdEnvLogTar " +
", fcEnvLogTaV " +
", fdEnvLogCan " +

", fcEnvComCod " +
", fiEnvComPrs " +
", fdEnvComTar " +
", fcEnvComTaV " +
", fdEnvComCan " +

", fcEnvCsmCod " +
", fiEnvCsmPrs " +
", fdEnvCsmTar " +
", fcEnvCsmTaV " +
", fdEnvCsmCan " +

", fcEnvPesCod " +
", fiEnvPesPrs " +
", fdEnvPesTar " +
", fcEnvPesTaV " +
", fdEnvPesCan " +

", fdTara " +
", fdPrecio " +
", fcTDto " +
", fdDto " +
", fcDtoPP " +
", fdIPV " +
", fiGTR " +

", fiTR " +
", fdITR " +
", fcEsEnv " +
", fcDep " +
", fcFia " +
", fdFia " +
", fdPesAlm " +

", fdPesLog " +
", fdPesCom " +
", fdPesCsm " +
", fdVolAlm " +
", fdVolLog " +
", fdVolCom " +
", fdVolCsm " +

", fiProm " +
", fcRet " +
", fcCoE " +
", fcCoECla " +
", fiCoETip " +
", fdCoEVal " +
", fiCoEApli " +

", fdCoEPreRES " +
", fcCoETipRES " +
", fdCoEDtoRES " +
", fdCoEPreAJU " +
", fcCoELab " +
", fcOfe " +

", fcOfeCla " +
", fiOfeTip " +
", fdOfeValor " +
", fdOfeAdi " +
", fiOfeApli " +
", fdOfePreRES " +

", fcOfeTipRES " +
", fdOfeDtoRES " +
", fcOfeLabel " +
", fcPrE " +
", fcPrECla " +
", fiPrETipo " +

", fdPrEVal " +
", fdPrEAdi " +
", fcTrz " +
", fcRecu " +
", fcForNum " +
", fdPrTarifa " +
", fcInci " +
", fcUltVta " +
", fdUndCan " +
", fdUndTol " +
", fdTamU " +
", fdTamC " +
", fdPrAju " +
", fcTeleventa " +
", fcClaveLP " +

", fcQuinL" +
", fcHRL" +
", fcSubv " +

", fcGesAC " +
", fdImpu1 " +
", fdImpu2 " +
", fdImpu3 " +
", fdImpu4 " +
", fdImpu5, " +

" fdImpu6, " +
" fcDesc1, " +
" fcPrEApliFra, " +
" fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva)" +
" VALUES (" + String.format(Locale.getDefault(),"%d", piSiguiente_ID) + "," +
"?," +
""  + String.format(Locale.getDefault(),"%04d", piShEjer) + "," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piShCentro) + "," +
"" + pcShEmisor + "," +
"" + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + "," +
"" + String.format(Locale.getDefault(),"%03d", piLin) + "," +
"" + String.format(Locale.getDefault(),"%d", piSubLin) + "," +
"?," +
""  + String.format(Locale.getDefault(),"%03d", piArticulo) + "," +
"'" + pcTienePres + "'," +
"?," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piTiva) + "," +
"?," +
"" +  String.format(Locale.getDefault(),"%d", piSecc) + "," +
"" +  String.format(Locale.getDefault(),"%d", piDiv) + "," +
"" +  String.format(Locale.getDefault(),"%d", piFam) + "," +
"" +  String.format(Locale.getDefault(),"%d", piSubF) + "," +
"" +  String.format(Locale.getDefault(),"%d", piGru) + "," +
"" + String.format(Locale.getDefault(),"%d", piFab) + "," +
"" + String.format(Locale.getDefault(),"%d", piMar) + "," +
"?," +
"" + String.format(Locale.getDefault(),"%d", piMedi) + "," +
"" + MdShared.FloatToString(pdMult, 2) + "," +
"" + MdShared.FloatToString(0.0F, 0) + "," +
"" + MdShared.FloatToString(0.0F, 0) + "," +
"" + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
"" + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
"" + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
"" + String.format(Locale.getDefault(),"%d", 0) +"," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(0.0F, 2) + "," +
"" + MdShared.FloatToString(pdCantidadU, 2) + "," +
"" + MdShared.FloatToString(pdCantidad, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEAlm) + "," +
"" + MdShared.FloatToString(pdTaraEAlm, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEAlm, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEBas) + "," +
"" + MdShared.FloatToString(pdTaraEBas, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEBas, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarELog) + "," +
"" + MdShared.FloatToString(pdTaraELog, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanELog, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarECom) + "," +
"" + MdShared.FloatToString(pdTaraECom, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanECom, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarECsm) + "," +
"" + MdShared.FloatToString(pdTaraECsm, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanECSm, piDeciCan) + "," +
"?,"+
"" + String.format(Locale.getDefault(),"%d", piTarEPes) + "," +
"" + MdShared.FloatToString(pdTaraEPes, 2) + "," +
"?," +
"" + MdShared.FloatToString(pdCanEPes, piDeciCan) + "," +
""  + MdShared.FloatToString(0.0F, piDeciCan) + "," +
""  + MdShared.FloatToString(0.0F, piDeciPre) + "," +
"'%',"+
""  + MdShared.FloatToString(0.0F, piDeciDto) + "," +
"?,"+
""  + MdShared.FloatToString(pdPvp, 6) + "," +
""  + String.format(Locale.getDefault(),"%d", piTR) + "," +
""  + String.format(Locale.getDefault(),"%d", piTipoTR) + "," +
""  + MdShared.FloatToString(pdImporteTR, 6) + "," +
"'0',"+ "'0',"+ "'0'," +
""  + MdShared.FloatToString(0.0F, 2) + "," +
""  + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
""  + MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
""  + String.format(Locale.getDefault(),"%d", 0) + "," +
"'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','1',?,"+
""  + String.format(Locale.getDefault(),"%d", piPolTip) + "," +
""  + MdShared.FloatToString(pdCantidad, piDeciPre) + "," +
""  + MdShared.FloatToString(0.0F, piDeciPre) + "," +
"?,'R','',"+
""  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
"'',''," +
""  + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
""  + MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
""  + MdShared.FloatToString(pdTamU, 6) + "," +
""  + MdShared.FloatToString(pdTamC, 6) + "," +
""  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +
"'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,'', " + MdShared.FloatToString(0.0F, 5) + ", '',0)";

                    // Values bind to the '?' placeholders strictly by position, and there are 24
                    // of them. A new column that uses '?' needs its value placed at the matching
                    // position in this array, or every later value shifts one column. Numbers, by
                    // contrast, are written straight into the SQL text.
                    db.execSQL(SqlRed, new Object[] {
                            String.valueOf(pcShPedido),
                            String.valueOf(pcShSerie),
                            String.valueOf(pcArticulo),
                            String.valueOf(oArticulo.getDOS()),
                            pcDESC,
                            pcTipArt,
                            String.valueOf(oArticulo.getGEsUnd()),
                            eAlm,
                            String.valueOf(pcVArTaraEAlm),
                            eBas,
                            String.valueOf(pcVArTaraEBas),
                            eLog,
                            String.valueOf(pcVArTaraELog),
                            eCom,
                            String.valueOf(pcVArTaraECom),
                            eCsm,
                            String.valueOf(pcVArTaraECsm),
                            ePes,
                            String.valueOf(pcVArTaraEPes),
                            String.valueOf(oArticulo.getDtopp()),
                            String.valueOf(pcPolCla),
                            String.valueOf(pcTrz),
                            String.valueOf(pcPELOTIPOIVA),
                            String.valueOf(pcClasesART)
                    });

                }
            }
        }
        catch (Exception E)
        {
            // Any exception, from the article lookup, the CAM substrings or the insert, ends the
            // method and shows only its message. Nothing is inserted when the failure happens
            // before execSQL.
            Toast.makeText(this, E.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the single order-12 extended promotion that applies to the current order header and
     * customer. On a match it sets piPolTip and pcPolCla; otherwise both keep their earlier
     * values.
     */
    private void LeeCondicionesPREX() {
        String pccliente = "";
        int piCliDe = 0;
        int piClizon = 0;
        int piClican = 0;
        int piClies = 0;
        int piClirtp = 0;
        int piClimov = 0;
        int piAgencia = 0;
        String pcCliTip = "";
        int piFide = 0;
        int piClivto = 0;
        int piArfc1 = 0;
        int piArfc2 = 0;
        String pcFecha = "";

        pccliente = oPedidosCab.getCliente();
        piCliDe = oPedidosCab.getDE();
        piClizon = oCliente.getZona();
        piClican = oPedidosCab.getCanal();
        piClies = oPedidosCab.getEstab();
        piClirtp = oPedidosCab.getRutRepa();
        piClimov = oPedidosCab.getRutMov();
        piAgencia = oPedidosCab.getAgencia();
        pcCliTip = oPedidosCab.getFacTipologia();
        pcCliTip = MdShared.LPAD(pcCliTip, 3);
        piFide = oPedidosCab.getFide();
        pcCodArt = "";
        piClivto = oPedidosCab.getVen();

        piPress = 0;

        // dd/mm/aaaa -> aaaammdd
        pcFecha = oPedidosCab.getFecha();
        // Precondition: the date is at least 10 characters in dd/mm/yyyy form, and this line runs
        // outside the try. For example "dd/mm/yyyy" becomes "yyyymmdd". That order lets the text
        // comparisons against ffPromFechaIni and ffPromFechaFin compare dates correctly.
        pcFecha = pcFecha.substring(6, 10) + pcFecha.substring(3, 5) + pcFecha.substring(0, 2);

        try {

            String strSql = "SELECT * FROM PromExt ";

            // In every condition a zero or blank column acts as a wildcard, and a filled column
            // must equal the order's value. For the article and delivery address, 1000 in the
            // prese or address column means any.
            String strWhere = "WHERE ";
            strWhere = strWhere + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' ";
            strWhere = strWhere + "AND PromExt.ffPromFechaIni <= '" + pcFecha + "' ";
            strWhere = strWhere + "                       AND PromExt.ffPromFechaFin >= '" + pcFecha + "')) AND ";
            strWhere = strWhere + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            strWhere = strWhere + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", piArfc1) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", piArfc1) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", piArfc2) + ") ) AND ";
            strWhere = strWhere + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ")  AND ";
            strWhere = strWhere + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + pccliente + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + pccliente + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", piCliDe) + " ) )  AND ";
            strWhere = strWhere + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", piClizon) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", piClican) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", piClies) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", piClirtp) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", piClimov) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", piAgencia) + ") AND ";
            strWhere = strWhere + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + pcCliTip + "') AND ";
            strWhere = strWhere + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", piFide) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", piClivto) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", piArfc1) + ") AND ";
            strWhere = strWhere + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", piArfc1) + ") AND (PromExt.fiPromOrden = 12)";

            strSql = strSql + strWhere;

            String pcPolPromo = "";
            int piExc = 0;
            String pcPolUnico = "";
            int piRegalosMin = 999999;
            int piPolCtipro = 0;

            String pcClave = "";
            String[] pacClaPol = new String[2];
            String lcPmu = "";

            Cursor promext = db.rawQuery(strSql, null);
            boolean piRegs = promext.moveToFirst();
            if (piRegs) {
                do {
                    lcPmu = MdShared.LPAD(promext.getString(1), 15);
                    // Builds the 85-character promotion key from fixed-width fields. This part is
                    // 41 characters: 15 for the article, then 4+3+4+3+3+3+3+3. Any value wider
                    // than its format shifts every later field and breaks the substring offsets
                    // used below.
                    pacClaPol[0] = lcPmu + String.format(Locale.getDefault(), "%04d", promext.getInt(2)) + String.format(Locale.getDefault(), "%03d", promext.getInt(3)) + String.format(Locale.getDefault(), "%04d", promext.getInt(4)) + String.format(Locale.getDefault(), "%03d", promext.getInt(5)) + String.format(Locale.getDefault(), "%03d", promext.getInt(6)) + String.format(Locale.getDefault(), "%03d", promext.getInt(7)) + String.format(Locale.getDefault(), "%03d", promext.getInt(8)) + String.format(Locale.getDefault(), "%03d", promext.getInt(9));


                    lcPmu = MdShared.LPAD(promext.getString(10), 10);
                    // Adds 35 more characters, ending at offset 76: a 10-character customer, then
                    // 4 and 3 times 7. Columns 14 and 13 and the trailing 30, 31, 27, 28 appear in
                    // this order on purpose, because the key layout depends on it.
                    pacClaPol[0] = pacClaPol[0] + lcPmu + String.format(Locale.getDefault(), "%04d", promext.getInt(11)) + String.format(Locale.getDefault(), "%03d", promext.getInt(12)) + String.format(Locale.getDefault(), "%03d", promext.getInt(14)) + String.format(Locale.getDefault(), "%03d", promext.getInt(13)) + String.format(Locale.getDefault(), "%03d", promext.getInt(30)) + String.format(Locale.getDefault(), "%03d", promext.getInt(31)) + String.format(Locale.getDefault(), "%03d", promext.getInt(27)) + String.format(Locale.getDefault(), "%03d", promext.getInt(28));


                    lcPmu = MdShared.LPAD(promext.getString(32), 3);
                    // Tipologia at offsets 76-79, then two 3-digit fields, giving a total of 85.
                    pacClaPol[0] = pacClaPol[0] + lcPmu + String.format(Locale.getDefault(), "%03d", promext.getInt(33)) + String.format(Locale.getDefault(), "%03d", promext.getInt(34));

                    // Exclusiones de la promoción por cliente ('C') y por artículo ('A')
                    pcClave = "C" + pacClaPol[0] + "";

                    strSql = "SELECT * FROM PromocionesExc ";
                    strWhere = "WHERE ";
                    strWhere = strWhere + "PromocionesExc.fcPromExcClave = '" + pcClave + "' ";
                    strWhere = strWhere + "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pccliente, 15) + "' ";
                    strWhere = strWhere + "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", piCliDe) + "";


                    strSql = strSql + strWhere;
                    int piPolExcCli = ExecuteScalar(strSql);

                    int piPolExcArt = 0;
                    // The article exclusion is only looked up when no customer exclusion was
                    // found.
                    if (piPolExcCli == 0) {
                        strSql = "SELECT fcPromExcClave FROM PromocionesExc ";
                        strWhere = "WHERE ";
                        strWhere = strWhere + "PromocionesExc.fcPromExcClave = 'A" + pacClaPol[0] + "' ";
                        strWhere = strWhere + "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "' ";
                        strWhere = strWhere + "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress) + "";

                        strSql = strSql + strWhere;
                        piPolExcArt = ExecuteScalar(strSql);
                    }

                    if ((piPolExcArt != 0) || (piPolExcCli != 0)) {
                        piExc = 1;
                    } else {
                        piExc = 0;
                    }

                    // Among the rows that are not excluded, keep the one with the lowest column
                    // 23. A tie keeps the earlier row because the comparison is strict. A row
                    // whose value is 999999 or more is never chosen.
                    if (piExc == 0 && promext.getInt(23) < piRegalosMin) {
                        piRegalosMin = promext.getInt(23);

                        // Appending 6 digits makes pcPolPromo 91 characters long. Only the first
                        // 85 are split back out below.
                        pcPolPromo = pacClaPol[0] + String.format(Locale.getDefault(), "%06d", piArfc1);

                        pcPolUnico = promext.getString(24);
                        piPolCtipro = promext.getInt(18);

                    }
                } while (promext.moveToNext());
            }
            promext.close();

            // For billing modes 1 and 2 a promotion is dropped when its unico flag conflicts with
            // the mode: "0" is dropped under 1, and "1" is dropped under 2. Promotions of type 7
            // or 12 are kept regardless.
            if (!pcPolPromo.trim().equals("")) {
                if (piFactura != 0) {
                    if (piPolCtipro != 7) {
                        if (piPolCtipro != 12) {
                            if (piFactura == 1) {
                                if (pcPolUnico.trim().equals("0")) {
                                    pcPolPromo = "";
                                }
                            }
                            if (piFactura == 2) {
                                if (pcPolUnico.trim().equals("1")) {
                                    pcPolPromo = "";
                                }
                            }
                        }
                    }
                }
            }

            if (!pcPolPromo.trim().equals("")) {
                String pcArtRe = pcPolPromo.substring(0, 15);

                // A blank article stays as 15 spaces so it still matches the blank column value. A
                // code that starts with a space keeps its padding, and any other code is trimmed.
                if (pcArtRe.trim().equals("")) {
                    pcArtRe = "               ";
                } else {
                    if (!pcArtRe.substring(0, 1).trim().equals("")) {
                        pcArtRe = pcArtRe.trim();
                    }
                }

                // Customer field at offsets 41-51. It gets the same blank, padded or trimmed
                // handling as the article.
                String pccliDe4 = pcPolPromo.substring(41, 51);

                if (pccliDe4.trim().equals("")) {
                    pccliDe4 = "          ";
                } else {
                    if (!pccliDe4.substring(0, 1).trim().equals("")) {
                        pccliDe4 = pccliDe4.trim();
                    }
                }

                String pcPolCliTip = MdShared.LPAD(pcPolPromo.substring(76, 79), 3);

                if (pcPolCliTip.trim().equals("")) {
                    pcPolCliTip = "   ";
                } else {
                    if (!pcPolCliTip.substring(0, 1).trim().equals("")) {
                        pcPolCliTip = pcPolCliTip.trim();
                    }
                }

                // These offsets mirror the key layout built above. The final 12 matches the
                // fiPromOrden filter used in the query.
                oPromExt = gestorPROMEXT.LeePromExt(pcArtRe,
                        StringToInteger(pcPolPromo.substring(15, 19)),
                        StringToInteger(pcPolPromo.substring(19, 22)),
                        StringToInteger(pcPolPromo.substring(22, 26)),
                        StringToInteger(pcPolPromo.substring(26, 29)),
                        StringToInteger(pcPolPromo.substring(29, 32)),
                        StringToInteger(pcPolPromo.substring(32, 35)),
                        StringToInteger(pcPolPromo.substring(35, 38)),
                        StringToInteger(pcPolPromo.substring(38, 41)),
                        pccliDe4,
                        StringToInteger(pcPolPromo.substring(51, 55)),
                        StringToInteger(pcPolPromo.substring(55, 58)),
                        StringToInteger(pcPolPromo.substring(58, 61)),
                        StringToInteger(pcPolPromo.substring(61, 64)),
                        StringToInteger(pcPolPromo.substring(64, 67)),
                        StringToInteger(pcPolPromo.substring(67, 70)),
                        StringToInteger(pcPolPromo.substring(70, 73)),
                        StringToInteger(pcPolPromo.substring(73, 76)),
                        pcPolCliTip,
                        StringToInteger(pcPolPromo.substring(79, 82)),
                        StringToInteger(pcPolPromo.substring(82, 85)),
                        12);

                if (oPromExt != null) {
                    piPolTip = oPromExt.getTipo();
                    pcPolCla = pcPolPromo;

                    // pcPolCla is always 91 + 15 characters. The article code is appended only for
                    // promotions flagged unico "1", and spaces fill the slot otherwise.
                    if (oPromExt.getUnico().trim().equals("1")) {
                        pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                    } else {
                        pcPolCla = pcPolCla + "               ";
                    }
                }
            }
        } catch (Exception error) {
            // Any failure in the queries or the key parsing ends up here, and the promotion fields
            // are left as they were.
            AvisoSale("ERROR (LeeCondionesPRE)", error.getMessage(), "");
        }
    }

    private GestorOfertas gestorOFERTA;private GestorTmpCalOfe gestorTMPOF;private GestorTmpCalProm gestorTMPROM;

    // Returns the number of rows of the query, or -1 on error
    public int ExecuteScalar(String sq){
        int iNumReg = 0;
        Cursor recordScalar = db.rawQuery(sq, null);
        try
        {
            // Rows are counted by walking the cursor, so cost grows with the result size.
            if (recordScalar.moveToFirst()) {
                do {
                    iNumReg = iNumReg + 1;
                } while (recordScalar.moveToNext()) ;
            }
            recordScalar.close();
        }
        catch (Exception ex){
            recordScalar.close();
            return -1;
        }

        return iNumReg;
    }
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorSERIE = new GestorSerie(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
        } catch (Exception err) {
            // A failed constructor leaves it and every later gestor null.
            Toast.makeText(getApplicationContext(), "" + err, Toast.LENGTH_SHORT).show();
        }
    }
    public boolean AbrirBD()
    {
        try{
            // Must run before CargaGestores, since every gestor is built on db.
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return  true;
        }
        catch(Exception e){
            Toast.makeText(FrmTotales.this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            // getFun must be at least 13 characters; a shorter value throws, and this method
            // returns false.
            pcTipoTRZ = oGeneral.getFun().substring(12,13);
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null)return true; else return false;
    }

    private boolean leePedido(String pcPedido, int piEjer, String pcSerie, int piCentro, int piTer, float pdNumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(pcPedido, piEjer, pcSerie, piCentro, piTer, pdNumero);
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oPedidosCab != null)return true; else return false;
    }

    private void fxTamC(String tSerie, float tTamU, float tTamC, float tTamR) {
        pdTamU = tTamU;
        if (pdTamU <= 0) pdTamU = 1;

        // A zero divisor, or serie "2", is replaced by 1 to avoid dividing by zero; e.g. 12 / 4
        // gives pdTamC 3.
        if (tTamC == 0 || tSerie.trim().equals("2")) tTamC = 1;
        pdTamC = pdTamU / tTamC;
        if (pdTamC <= 0) pdTamC = 1;

        // Serie "2" always ends with both sizes at 1.
        if (tSerie.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    private void BaseTOTAL() {

        int iTipoIVA;
        float pdTmpSubBA;
        float pdTmpBaDBA;float pdTmpVerVA;
        float pdTmpTERVA;float pdTmpTERBA;

        // piTivCli = -1 means no customer-specific VAT type; it stays -1 if the block below fails
        // before IniIVAS returns.
        pdPieFianza=0;pdPieLogPes=0;pdPieLogVol = 0;pdPieLogImp = 0;piTivCli=-1;
        try {
            String pSQL = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0f, 0) +
                    " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(pSQL);

            gestorTMPIVAS.Acerado();
            piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),oPedidosCab.getRegFis());
        }
        catch (Exception err) {
            // Errors here are reported but the line scan still runs.
            AvisoSale("ERROR (BaseTOTAL(1))",err.getMessage(),"");
        }
        try{
            // The column order here fixes every record.getX index below, e.g. 46 is fcArticulo and
            // 47 is fiPress.
            String pSQL = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, " +
                    "fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, " +
                    "fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress" +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";

            Cursor record = db.rawQuery(pSQL, null);
            if (record.moveToFirst()) {
                do {
                    if (record.getString(0).trim().equals("0")) {
                        // Only articles with fcArtGrefu = "1" are totalled. A failed lookup
                        // returns -1, which passes this test like a match.
                        if (ExecuteScalar("SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(record.getString(46),15) + "' AND Articulos.fiArtPrese = " + record.getInt(47) + " AND Articulos.fcArtGrefu = '1'") != 0) {


                            float pdImpArt1 = 0;
                            // Example: 3 units at 2.50 give 7.50; a "%" discount of 10 takes 0.75,
                            // while any other fcTDto takes a per-unit amount, so 0.50 × 3 takes
                            // 1.50.
                            float pdImpArt = record.getFloat(1) * record.getFloat(2);
                            float pdBase = MdShared.Redondea(pdImpArt, piDeciLin);

                            if (record.getFloat(3) != 0) {
                                if (record.getString(4).trim().equals("%")) {
                                    pdImpArt1 = pdBase * record.getFloat(3) / 100;
                                } else {
                                    pdImpArt1 = record.getFloat(3) * record.getFloat(1);
                                }
                            }

                            pdBase = MdShared.Redondea(pdBase - pdImpArt1, piDeciLin);



                            int iTiv = record.getInt(5);
                            // When pcDos is "1" and the second GesDOS character is "0", the line
                            // goes to VAT type 0 whatever fiTIVA holds.
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                iTiv = 0;
                            }

                            // With no TmpIvas row for this type, the line is booked under type 0
                            // and row 0 is re-read; if that read also returns null, the next line
                            // throws and the remaining order lines are not accumulated.
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTiv);
                            if (oTmpIvas != null) {
                                iTipoIVA = iTiv;
                                pdTmpSubBA = oTmpIvas.getSub();
                                pdTmpBaDBA = oTmpIvas.getBaD();
                                pdTmpTERBA = oTmpIvas.getBasPV();
                                pdTmpVerVA = oTmpIvas.getBasTR();
                                pdTmpTERVA = oTmpIvas.getBasProm();

                            } else {
                                iTipoIVA = 0;
                                pdTmpTERVA = 0;
                                pdTmpVerVA = 0;
                                pdTmpBaDBA = 0;
                                pdTmpTERBA = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                            }
                            // Every value sent to Acumula is the stored total plus this line's
                            // share, so each TmpIvas row carries a running sum.
                            pdTmpSubBA = oTmpIvas.getSub()+pdBase;

                            if (record.getString(6).trim().equals("1"))
                                pdTmpBaDBA = oTmpIvas.getBaD()+pdBase;

                            // fdIPV × quantity (0.10 × 3 = 0.30) goes into BasPV. With Verde "2"
                            // it is also taken back out of Sub, and out of BaD for non-fcFia
                            // lines.
                            if (!oGeneral.getVerde().trim().equals("0")) {
                                if (oPedidosCab.getPV().trim().equals("1")) {
                                    float FreVer = MdShared.Redondea(record.getFloat(7) * record.getFloat(1), piDeciLin);
                                    pdTmpTERBA = oTmpIvas.getBasPV()+FreVer;
                                    if (oGeneral.getVerde().trim().equals("2")) {
                                        pdTmpSubBA = pdTmpSubBA-FreVer;
                                        if (record.getString(6).trim().equals("1") && record.getString(8).trim().equals("0"))
                                            pdTmpBaDBA = pdTmpBaDBA-FreVer;
                                    }
                                }
                            }
                            if (!oGeneral.getResiduos().trim().equals("0")) {
                                if (record.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) {
                                    float pdBasTERService = 0;
                                    if (record.getInt(9) == 1) {
                                        if (oGeneral.getResiduos().trim().equals("1"))
                                            pdBasTERService = MdShared.Redondea(pdBase * record.getFloat(10) / 100, 2);
                                        else
                                            pdBasTERService = MdShared.Redondea(pdBase - (pdBase / ((100 + record.getFloat(10)) / 100)),2);

                                    } else {
                                        // Any fiTR other than 1 is a per-unit amount (fdITR ×
                                        // quantity), rounded to piDeciLin rather than 2 decimals.
                                        pdBasTERService = MdShared.Redondea(record.getFloat(10) * record.getFloat(1),piDeciLin);
                                    }

                                    pdTmpVerVA = oTmpIvas.getBasTR()+pdBasTERService;

                                    if (oGeneral.getResiduos().trim().equals("2") ) {
                                        pdTmpSubBA = pdTmpSubBA-pdBasTERService;

                                        if (record.getString(6).trim().equals("1") && record.getString(8).trim().equals("0"))
                                            pdTmpBaDBA = pdTmpBaDBA-pdBasTERService;

                                    }
                                }
                            }

                            // Only zero-priced lines add tariff price × quantity to BasProm.
                            if (oPedidosCab.getIvaProm() != 0) {
                                if (record.getFloat(2) == 0)
                                    pdTmpTERVA = oTmpIvas.getBasProm()+MdShared.Redondea(record.getFloat(11) * record.getFloat(1),2);
                            }


                            // fcFia lines stay in Sub and are also summed here, so pdPieFianza
                            // later adds to the financing base and the grand total.
                            if (record.getString(8).trim().equals("1"))
                                pdPieFianza = pdPieFianza+pdBase;

                            if (oPedidosCab.getFacLog().trim().equals("1")) {
                                // Article type "2" uses the consumption weight and volume per
                                // unit; other lines use the first non-zero of the alm, log and com
                                // quantities with that level's weight and volume, then fdCANCsm.
                                if (record.getString(12).trim().equals("2")) {
                                    pdPieLogPes = pdPieLogPes+(record.getFloat(13) * record.getFloat(1));
                                    pdPieLogVol = pdPieLogVol+(record.getFloat(14) * record.getFloat(1));
                                    pdPieLogImp = pdPieLogImp+pdBase;
                                } else {
                                    if (record.getFloat(15) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(15) * record.getFloat(16);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(15) * record.getFloat(17);
                                    } else if (record.getFloat(18) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(18) * record.getFloat(19);
                                        pdPieLogVol = pdPieLogVol +record.getFloat(18) * record.getFloat(20);
                                    } else if (record.getFloat(21) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(21) * record.getFloat(22);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(21) * record.getFloat(23);
                                    } else {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(24) * record.getFloat(13);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(24) * record.getFloat(14);
                                    }
                                    pdPieLogImp = pdPieLogImp+pdBase;
                                }
                            }
                            gestorTMPIVAS.Acumula(iTipoIVA, pdTmpSubBA,pdTmpBaDBA,pdTmpTERBA,pdTmpVerVA,pdTmpTERVA);
                        }
                    }
                } while (record.moveToNext());
            }
            record.close();
        }catch (Exception ex){AvisoSale("ERROR (BaseTOTAL(2))",ex.getMessage(),"");  }
    }

    private void BaseTOTALT() {
        float pdBaseTmpIva = 0;
        float pdTmpSubVA;float pdTmpFreVA = 0;
        float pdTmpBaDVA;
        float pdTmpReqVA;
        float pdTmpValorI;float pdSubTmpIva;

        try{
            String pSQLcur ;
            Cursor cursorTiva;
            pSQLcur = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            cursorTiva = db.rawQuery(pSQLcur, null);

            float pdTTOFin = 0,pdBaseF=0;
            if (cursorTiva.moveToFirst()) {
                do {
                    pdSubTmpIva=cursorTiva.getFloat(1);
                    pdTmpValorI=0;
                    // Adds DtoQto percent of BaD to Sub: BaD 200 with DtoQto 5 adds 10.00.
                    if (oPedidosCab.getDtoQto() != 0) {
                        pdTmpValorI = MdShared.Redondea(cursorTiva.getFloat(2) * oPedidosCab.getDtoQto() / 100,2);
                        pdSubTmpIva = cursorTiva.getFloat(1)+pdTmpValorI;
                    }

                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                        pdSubTmpIva = pdSubTmpIva+cursorTiva.getFloat(3);

                    // BasTR is always added, while BasPV is added only when Verde is "1" or "2".
                    pdSubTmpIva = pdSubTmpIva+cursorTiva.getFloat(4);

                    pdTTOFin = pdTTOFin+pdSubTmpIva;

                    gestorTMPIVAS.AcumulaI(cursorTiva.getInt(0), pdTmpValorI, pdSubTmpIva);

                }while (cursorTiva.moveToNext());
            }
            else
                pdTTOFin = 0;

            cursorTiva.close();

            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // With the fourth Plus character "0" and no goods total, no logistics charge is
                // made; with oTabLogi null the previous pdPieLogi is kept.
                if (oGeneral.getPlus().substring(3,4).trim().equals("0") && pdTTOFin== 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi != null ) {
                        pdPieLogi = CalcuLogi();

                        piPieLogTiva = oGeneral.getTivaLog();

                        // The customer VAT type overrides the general one, and the DOS rule below
                        // runs last, so type 0 wins over both.
                        if (piTivCli != -1) piPieLogTiva = piTivCli;

                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
                            piPieLogTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        pdBaseTmpIva= oTmpIvas.getBas()+pdPieLogi;

                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, pdBaseTmpIva);

                        // Logistics is added before CalGes so the management fee is computed on
                        // goods plus logistics.
                        pdTTOFin = pdTTOFin+pdPieLogi;

                    }
                }
            }
            // Documents whose DocDoc is "Pedido" never carry the management fee.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")){
                if (oPedidosCab.getGesFac().trim().equals("1")){
                    if (oTabGesFac != null){
                        pdPieGesFac = CalGes(pdTTOFin);
                        piPieGesTiva = oGeneral.getTivaGF();

                        if (piTivCli != -1) piPieGesTiva = piTivCli;

                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2,3).equals("0"))
                            piPieGesTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        pdBaseTmpIva= oTmpIvas.getBas()+pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, pdBaseTmpIva);
                    }
                }
            }
            pdTOTALBases = 0;
            pSQLcur = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
            cursorTiva = db.rawQuery(pSQLcur, null);
            if (cursorTiva.moveToFirst()) {
                float pdTmpBAR = 0,pdTmpEBAR = 0,pdTmpSIVA = 0,pdSI_REQ = 0;
                float pdTmpIVAR = 0,pdOV = 0,pdS_OV = 0;
                do {
                    // Type 0 rows get no VAT figures but still add their base to both totals.
                    if (cursorTiva.getInt(0) != 0) {
                        pdTmpBaDVA = MdShared.Redondea(cursorTiva.getFloat(1), 2);
                        pdTmpReqVA = MdShared.Redondea(cursorTiva.getFloat(3), 2);
                        pdTmpSubVA = MdShared.Redondea(cursorTiva.getFloat(2), 2);
                        // Despite the variable names, this is the row's base (fdTmpBas) times its
                        // VAT rate (fdTmpIva): base 100.00 at 21 gives 21.00.
                        pdTmpFreVA = MdShared.Redondea((pdTmpBaDVA * pdTmpSubVA / 100), 2);
                        pdTmpSIVA = 0;
                        pdOV = 0;

                        if (pdTmpReqVA != 0) {
                            // With TivaProm 2 the VAT on fdTmpBasProm joins the row's VAT; with 1
                            // it is kept apart in pdTmpSIVA and never reaches pdBaseF.
                            if (oGeneral.getTivaProm() == 2) {
                                pdTmpFreVA = pdTmpFreVA + MdShared.Redondea((pdTmpReqVA * pdTmpSubVA / 100), 2);
                            }
                            if (oGeneral.getTivaProm() == 1) {
                                pdTmpSIVA = MdShared.Redondea((pdTmpReqVA * pdTmpSubVA / 100), 2);
                            }
                        }

                        pdTmpBAR = MdShared.Redondea(cursorTiva.getFloat(4) * cursorTiva.getFloat(2) / 100, 2);
                        pdTmpEBAR = MdShared.Redondea(cursorTiva.getFloat(5) * cursorTiva.getFloat(2) / 100, 2);

                        // The surcharge (fdTmpReq) is computed only when RegFisReq is "1".
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            pdTmpIVAR = MdShared.Redondea(cursorTiva.getFloat(1) * cursorTiva.getFloat(6) / 100, 2);

                            if (cursorTiva.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    pdTmpIVAR = pdTmpIVAR + MdShared.Redondea(cursorTiva.getFloat(3) * cursorTiva.getFloat(6) / 100, 2);
                                }

                                if (oGeneral.getTivaProm() == 1)
                                    pdOV = MdShared.Redondea(cursorTiva.getFloat(3) * cursorTiva.getFloat(6) / 100, 2);
                            }
                            pdS_OV = MdShared.Redondea(cursorTiva.getFloat(4) * cursorTiva.getFloat(6) / 100, 2);
                            pdSI_REQ = MdShared.Redondea(cursorTiva.getFloat(5) * cursorTiva.getFloat(6) / 100, 2);
                        }

                        gestorTMPIVAS.AcumulaIVAS(cursorTiva.getInt(0), pdTmpFreVA, pdTmpSIVA, pdTmpBAR, pdTmpEBAR, pdTmpIVAR, pdOV, pdS_OV, pdSI_REQ);
                    }
                    // pdBaseF holds bases plus VAT plus surcharge, while pdTOTALBases holds bases
                    // only.
                    pdBaseF = pdBaseF+cursorTiva.getFloat(1)+pdTmpFreVA+pdTmpIVAR;
                    pdTOTALBases = pdTOTALBases+cursorTiva.getFloat(1);

                }while (cursorTiva.moveToNext());
            }
            cursorTiva.close();

            float pdBaseF1 = pdBaseF+pdPieFianza;

            // Example: 121.00 plus 10.00 fianza at FinPorce 2 gives 2.62. When FinPorce is 0,
            // pdFinan keeps the value it already held.
            if (oPedidosCab.getFinPorce() != 0)
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * (pdBaseF+pdPieFianza) / 100, 2);

            if (pdFinan < 0) pdFinan = 0;

            if (pdFinan != 0) {
                if (oPedidosCab.getFinIVA() != 0) {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    // The VAT rate comes from the FinIVA type's row: 2.62 at 21 gives 0.55.
                    pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0)
                            pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2);
                    }
                }

            }

            // Grand total: bases, their VAT and surcharge, fianza, financing and the financing's
            // VAT and surcharge, rounded to 2 decimals.
            pdTOTALREGA = MdShared.Redondea(pdBaseF1 + pdFinan + pdCIVAFin + pdCREQFin, 2);

        }catch (Exception ex){ AvisoSale("ERROR (fxOrdenaT)",ex.getMessage(),"");  }
    }

    /**
     * Relative widths for the eight line columns. A width of zero hides its column; any non-zero
     * width gets 4 extra units in LINEAPDF and TituLin.
     */
    private int piUSUCod= 0;
    private int piUSUDes= 0;
    private int piUSUCan= 0;
    private int piUSUPre= 0;
    private int piUSUDto= 0;
    private int piUSUImp= 0;
    private int piUSULot= 0;
    private int piUSUAgru= 0;

    /**
     * Commas are turned into dots, so a decimal such as "1,5" fails integer parsing and returns 0.
     * Only NumberFormatException is caught.
     */
    private int StringToInteger(String cadena) {
        int result;
        try{
            cadena = cadena.trim().replace(",",".");
            result = Integer.parseInt(cadena);
        }catch(NumberFormatException nfe){ result = 0; }
        return result;
    }

    /**
     * Accepts either a comma or a dot as the decimal mark, so "1,5" gives 1.5. Text that does not
     * parse after that returns 0.
     */
    private float StringTofloat(String cadena) {
        float result;
        try{
            cadena = cadena.trim().replace(",",".");
            result = Float.parseFloat(cadena);
        }catch(NumberFormatException nfe){ result = 0; }
        return result;
    }

    /**
     * %f always gives six decimals, and the replace keeps a dot as separator in every locale, so
     * 3.5f gives "3.500000". The longi argument does not affect the result.
     */
    private String FloatToString(float realValue,int longi) {
        String result="";
        result = String.format(Locale.getDefault(), "%f", realValue).replace(",", ".");
        return result;
    }

    public void Aviso(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo Soft)");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks the article price for the order's tariff 1 to 6; any other tariff value returns 0.
     */
    private float BuscaTarifa() {
        float nResultado = 0;
        switch (oPedidosCab.getTari()){
            case 1:
                nResultado = oArticulo.getTar1();
                break;
            case 2:
                nResultado = oArticulo.getTar2();
                break;
            case 3:
                nResultado = oArticulo.getTar3();
                break;
            case 4:
                nResultado = oArticulo.getTar4();
                break;
            case 5:
                nResultado = oArticulo.getTar5();
                break;
            case 6:
                nResultado = oArticulo.getTar6();
                break;
        }
        return nResultado;
    }

    private boolean TienePrese(String cCodigo) {
        boolean lResultado = false;
        // The code passes through MdShared.LPAD with width 10 before the lookup, so the lookup
        // receives that form, not the raw code.
        cCodigo=MdShared.LPAD(cCodigo,10);
        lResultado= gestorART.TienePrese(cCodigo);
        return lResultado;
    }

    /**
     * Returns false when the lookup throws (shown as a toast) or finds nothing. After an exception
     * oArtEnv keeps its previous value.
     */
    private boolean leeArtEnv(String cod,String cNom) {
        boolean lResultado = true;

        try{
            oArtEnv= gestorART.leeArtEnva(cod, cNom);
        }catch (Exception e ){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArtEnv == null){
            lResultado = false;
        }
        return lResultado;
    }

    /**
     * Two-column header: document type and client data side by side, then the agent/page row and
     * the column titles each spanning both columns.
     */
    private Element CABPDF(int piPag) {

        Element cPdfTemp;
        PdfPCell cell;

        PdfPTable pdfTable21 = new PdfPTable(2);  // Encabezado de tipo documento y datos cliente y direccion de envio,y linea de titulos
        pdfTable21.setWidthPercentage(100);
        pdfTable21.getDefaultCell().setBorderWidth(0.5f);
        //
        cPdfTemp=TipoDocu();
        cell = createCell(1,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=DatosCli();
        cell = createCell(1,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=Agente(piPag);
        cell = createCell(2,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=TituLin();
        // The cast requires TituLin to return a PdfPTable; anything else throws
        // ClassCastException.
        cell = new PdfPCell((PdfPTable)cPdfTemp);cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        pdfTable21.addCell(cell);
        return pdfTable21;
    }

    private Element LINEAPDF(String pcCodigo, String pcDescri1, String pcCant, String pcDescri2, String pcPrecio, String pcDto, String pcImporte, String pcLote) {

        float wCod=0.0f,wDes=0.0f,wLot=0.0f,wAgr=0.0f,wCan=0.0f,wImp=0.0f,wPre=0.0f,wPor=0.0f;

        // Widths are relative, not points. For example, piUSUCod = 10 gives 14, while piUSUCod = 0
        // stays 0.
        wCod= (float) piUSUCod+ (piUSUCod!=0 ? 4f : 0);
        wDes= (float) piUSUDes+ (piUSUDes!=0 ? 4f : 0);
        wCan= (float) piUSUCan+ (piUSUCan!=0 ? 4f : 0);
        wPre= (float) piUSUPre+ (piUSUPre!=0 ? 4f : 0);
        wPor= (float) piUSUDto+ (piUSUImp!=0 ? 4f : 0);
        wImp= (float) piUSUImp+ (piUSUImp!=0 ? 4f : 0);
        wLot= (float) piUSULot+ (piUSULot!=0 ? 4f : 0);
        wAgr= (float) piUSUAgru+ (piUSUAgru!=0 ? 4f : 0);

        // The cell order below must follow this width order: code, description 1, lot, description
        // 2, quantity, price, discount, amount. It is not the parameter order, so pcCant lands in
        // the fifth column and pcDescri2 in the fourth.
        float[] wColumnArticu1 ={wCod, wDes, wLot, wAgr, wCan, wPre, wPor, wImp};    //Cod,Des,Lot,Agr,Can,Pre,Dto,Importe

        PdfPTable pdfTable = new PdfPTable(wColumnArticu1);
        pdfTable.setWidthPercentage(100);
        //
        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(pcCodigo, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDescri1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcLote, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDescri2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcCant, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcPrecio, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDto, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcImporte, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        return pdfTable;
    }

    private Element TITUPIEPDF() {

        Element cPdfTemp;
        PdfPCell cell;

        PdfPTable pdfTable21 = new PdfPTable(2);  // Totales //TituPie
        pdfTable21.setWidthPercentage(100);
        pdfTable21.getDefaultCell().setBorderWidth(0.5f);
        //
        cPdfTemp=TituPie();
        // The cast requires TituPie to return a PdfPTable; anything else throws
        // ClassCastException.
        cell = new PdfPCell((PdfPTable)cPdfTemp);cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        pdfTable21.addCell(cell);
        return pdfTable21;
    }

    private Element TipoDocu() {
        Paragraph p7;

        PdfPTable pdfTable1 = new PdfPTable(1);  // Encabezado
        pdfTable1.setWidthPercentage(100);
        //
        //Cabecera
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        // The cell height is fixed, so text beyond 72 points does not enlarge the cell.
        cell.setFixedHeight(72);
        //
        String cDocDoc, cSerie, cNumero, cFecha, cFechaSum ;
        cDocDoc = oPedidosCab.getDocDoc();
        cSerie  = "Serie:    "+pcNomSerie;
        cNumero = "Numero:   "+ oPedidosCab.getPedido();
        cFecha  = "Fecha:    "+ oPedidosCab.getFecha();
        // The supply date is appended only when the trimmed document type is exactly "Pedido". The
        // comparison is case-sensitive.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")){
            cFechaSum= "     Fecha suministro: "+ oPedidosCab.getFechaSum();
            cFecha = cFecha + cFechaSum;
        }
        //
        Paragraph p6 = new Paragraph();
        p6.add(new Phrase(cDocDoc+"\n", arial20));
        p6.add(new Phrase(cSerie+"\n", arial));
        p6.add(new Phrase(cNumero+"\n", arial));
        p6.add(new Phrase(cFecha+"\n", arial));
        cell.addElement(p6);
        pdfTable1.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph("Dirección de envio", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(55);
        //
        //Entrega
        String cIf_Sigla,cIf_Domici,cIf_Numero,cIf_CodPos,cIf_Region;
        // The delivery-address number is zero-padded to three digits, so piDE = 7 looks up "007".
        oEntrega = gestorENT.lee(pcCli,String.format(Locale.getDefault(),"%03d",piDE));
        cIf_Sigla=" "; cIf_Domici=" ";cIf_Numero=" ";cIf_CodPos=" ";cIf_Region=" ";
        if (oEntrega != null){
            cIf_Sigla=oEntrega.getSigla().trim();
            // The slash is added only when there is a sigla and the comma only when there is a
            // number. For example, "C", "Mayor", "12" gives "C/Mayor,12", and an empty sigla gives
            // "Mayor,12".
            cIf_Domici=(!cIf_Sigla.trim().equals("") ? cIf_Sigla+"/" : "")+oEntrega.getDomicilio().trim();
            cIf_Numero=oEntrega.getNumero();cIf_Domici=(!cIf_Numero.trim().equals("") ? cIf_Domici+","+cIf_Numero : cIf_Domici);
            cIf_CodPos= oEntrega.getCodPos().trim()+" "+oEntrega.getPobla().trim();
            cIf_Region=oEntrega.getProvincia().trim();
            //
            p7 = new Paragraph();
            p7.add(new Phrase(cIf_Domici+"\n", arial));
            p7.add(new Phrase(cIf_CodPos+"\n", arial));
            p7.add(new Phrase(cIf_Region+"\n", arial));
            cell.addElement(p7);
        }else{
            // With no delivery record, three single-space lines are still written so the cell
            // keeps its layout.
            p7 = new Paragraph();
            cIf_Domici=" ";
            p7.add(new Phrase(cIf_Domici+"\n", arial));
            p7.add(new Phrase(cIf_CodPos+"\n", arial));
            p7.add(new Phrase(cIf_Region+"\n", arial));
            cell.addElement(p7);
        }
        pdfTable1.addCell(cell);
        return pdfTable1;
    }

    private Element DatosCli() {
        PdfPTable pdfTable1 = new PdfPTable(1);
        pdfTable1.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137);
        //
        String cNomFis, cNomCom, cDirFis, cPob, cProv, cNIF, cTlf;
        //
        //Si es Ventas de Contado entonces mostrar la razon social del registro.
        if (!plSWFR && oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")){
            // This flag is a field, so once a type-9 client under licence "GRE" sets it, it stays
            // true for every later call on this instance.
            plSWFR= true;
        }
        if (!plSWFR){
            cNomFis = oPedidosCab.getNomFis();
            cNomCom = oPedidosCab.getNomCom();
            cDirFis = oCliente.getSigla().trim()+" "+oCliente.getDomicilio().trim()+","+oCliente.getNumero();
            cTlf    = oCliente.getTelefono1();
            cPob    = oCliente.getCodPos()+" "+oCliente.getPoblacion()+"   Tlf:"+cTlf ;
            cProv   = oCliente.getProvincia();
            // NIF seguido del codigo de cliente y su direccion de entrega
            cNIF    = oCliente.getCif()+"          "+oCliente.getCodigo().trim()+"/"+String.format(Locale.getDefault(),"%3d",oCliente.getDE());
        }else{
            // Cash sales under "GRE" print a fixed name and leave the other five lines empty.
            // Other licences take the billing data from the order header instead of the client
            // record.
            if (pcShLicencia.trim().equals("GRE")){
                cNomFis = "VENTAS CONTADO";
                cNomCom=""; cDirFis=""; cPob="";cProv=""; cNIF="";
            }else{
                cNomFis = oPedidosCab.getNomFis();
                cNomCom = oPedidosCab.getNomCom();
                cDirFis = oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim()+","+oPedidosCab.getFNum();
                cPob    = oPedidosCab.getFCodPo().trim()+" "+oPedidosCab.getFPob()+"   Tlf:"+oPedidosCab.getPedidoNE();
                cNIF    = oPedidosCab.getNIF()+"          ";
                cProv   = oPedidosCab.getFProv();
            }
        }
        //
        Paragraph p6 = new Paragraph();
        p6.add(new Phrase(cNomFis+"\n", arial20));
        p6.add(new Phrase(cNomCom+"\n", arial));
        p6.add(new Phrase(cDirFis+"\n", arial));
        p6.add(new Phrase(cPob+"\n", arial));
        p6.add(new Phrase(cProv+"\n", arial));
        p6.add(new Phrase(cNIF+"\n", arial));
        cell.addElement(p6);
        pdfTable1.addCell(cell);
        return pdfTable1;

    }

    private Element Agente(int piPag) {
        PdfPTable pdfTable6 = new PdfPTable(1);pdfTable6.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();cell.setPadding(2);
        cell.setBorderWidth(0.0f);cell.setFixedHeight(16);

        //
        String cPag="";
        Paragraph p1 = null;
        //
        String msg=String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+" - "+oAgente.getNom();
        // Right-padding the agent text to 195 characters pushes the page label toward the right
        // edge of the single-line cell.
        msg=MdShared.RPAD(msg,195);
        // Page numbers are space-padded to three characters, for example "Página:   5".
        cPag= "Página: " + String.format(Locale.getDefault(), "%3d", piPag);
        p1 = new Paragraph(msg+cPag,arial);p1.setLeading(9f);
        cell.addElement(p1);
        pdfTable6.addCell(cell);
        //
        return pdfTable6;
    }

    private Element TituLin() {

        float wCod=0.0f,wDes=0.0f,wLot=0.0f,wAgr=0.0f,wCan=0.0f,wPre=0.0f,wDto=0.0f,wImp=0.0f;
        // These widths must match the ones in LINEAPDF, or the line cells will not sit under their
        // titles.
        wCod= (float) piUSUCod+ (piUSUCod!=0 ? 4f : 0);
        wDes= (float) piUSUDes+ (piUSUDes!=0 ? 4f : 0);
        wCan= (float) piUSUCan+ (piUSUCan!=0 ? 4f : 0);
        wPre= (float) piUSUPre+ (piUSUPre!=0 ? 4f : 0);
        wDto= (float) piUSUDto+ (piUSUImp!=0 ? 4f : 0);
        wImp= (float) piUSUImp+ (piUSUImp!=0 ? 4f : 0);
        wLot= (float) piUSULot+ (piUSULot!=0 ? 4f : 0);
        wAgr= (float) piUSUAgru+ (piUSUAgru!=0 ? 4f : 0);

        float[] wColumnArticu ={wCod, wDes, wLot, wAgr, wCan, wPre, wDto, wImp};    //Cod,Des,Lot,Agr,Can,Pre,Dto,Importe

        PdfPTable pdfTable4 = new PdfPTable(wColumnArticu);                                                                 //Titulos columna importes
        pdfTable4.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph(" Articulo", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Descripción", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Lote", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Cantidad", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Precio", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Dto.", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Importe", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        return pdfTable4;
    }
	/**
	 * Delivery point number. When it is not 0 it is appended to the client code, and it is always
	 * used, zero-padded, to look up the delivery address.
	 */
	private	int			piDE = 0	;

	/**
	 * Column header row for the totals footer. The eight widths must match PIEPDF so the headers
	 * sit over their values, and both tax branches add exactly two cells to keep the row at eight.
	 */
	private Element TituPie() {
		PdfPTable tablaPIE = new PdfPTable(new float[] { 9,7,9,6,9,6 ,9,14});
		tablaPIE.setWidthPercentage(100);
		
		PdfPCell c1 = new PdfPCell(new Paragraph(" Subtotales",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Dto./Qto.",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Bases",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		// Licence "GDT" labels the tax columns IGIC instead of IVA. The layout is otherwise
		// identical.
		if ( pcShLicencia.trim().equals("GDT") ){

			c1 = new PdfPCell(new Paragraph(" % IGIC",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

			c1 = new PdfPCell(new Paragraph(" Imp.IGIC",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

		}else{
			c1 = new PdfPCell(new Paragraph(" % IVA",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

			c1 = new PdfPCell(new Paragraph(" Imp.IVA",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);
		}

		c1 = new PdfPCell(new Paragraph(" % RE",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Impte.RE",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		// The total label carries the document type from the order header.
		c1 = new PdfPCell(new Paragraph(" TOTAL " + oPedidosCab.getDocDoc() ,arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		return tablaPIE;
	}
	/**
	 * Value row matching TituPie column for column. The eighth value (the total) uses the larger
	 * arial15 font. All borders are zeroed, so only the header row is boxed.
	 */
	private Element PIEPDF(String pcLienea1,String pcLienea2,String pcLienea3,String pcLienea4,String pcLienea5
			                  ,String pcLienea6,String pcLienea7,String pcLienea8) {
		PdfPTable tablapie = new PdfPTable(new float[] { 9,7,9,6,9,6 ,9,14});
		tablapie.setWidthPercentage(100);

		PdfPCell c1 = new PdfPCell(new Paragraph(pcLienea1,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea2,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea3,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea4,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea5,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea6,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea7,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea8,arial15));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		return tablapie;
	}
	/**
	 * Empty boxed cell spanning pint columns and prow rows, with no padding.
	 */
	private PdfPCell createCell(int pint,int prow) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(0.3f);
		cell.setColspan(pint);
		cell.setRowspan(prow);
		return cell;
	}

	/**
	 * Sets the PDF and logo paths under the app's external files directory, creating it if absent.
	 * Returns true once the paths are set; the result of mkdirs is not checked, so only an
	 * exception yields false.
	 */
	private boolean CargaPath(){
		boolean lRetorno = false;
		try{
			File fICO = null;
			fICO = new File(getExternalFilesDir(null) + "/" + "MiBaseDeDatos" + "/");
			if (!fICO.exists()) {
				System.out.println("creando directorio: " + "MiBaseDeDatos" );
				fICO.mkdirs();
			}
			pcNomFac = fICO.getAbsolutePath() + "/infoDocu.pdf";
			pcNomLogo = fICO.getAbsolutePath() + "/logo.jpg";
			lRetorno = true;
		} catch (Exception ex) {
		}
		return lRetorno;
	}

	/**
	 * Must run before TituPie or CargaCABE1, which call trim() on pcShLicencia. The "" default
	 * matches none of the licence checks.
	 */
	public void leeParametros(){
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia	=	preferences.getString("licencia", "");
		plSD	=	preferences.getBoolean("sdBD", false);
	}
	/**
	 * Writes header ("C"), client ("D") and title ("F") records through GrabaTmp. Returns false on
	 * any exception, and records already written before it are left in place.
	 */
	private	boolean	CargaCABE1(){
		boolean lRetorno = true;
		String pcLin = ""	;
		try {
			if ( !pcTXTCAB1.trim().equals("")){
				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB2.trim().equals("")){
				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB3.trim().equals("")){
				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB4.trim().equals("")){
				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB5.trim().equals("")){
				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
			}
			// These licences add 60-space spacer records that reuse number 5, giving duplicate
			// "C",5 entries.
			if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")){
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
			}
			if ( pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")){
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
			}
			pcLin = "Fecha :" + oPedidosCab.getFecha() + " " + oPedidosCab.getHoraMov();
			pcLin = MdShared.LPAD(pcLin,60);
			gestorIMP.GrabaTmp("C",6,"s",pcLin,"","","","","","","","","",0);
			pcLin = pcNomSerie + " " + oPedidosCab.getPedido().trim() ;
			pcLin = MdShared.RPAD(pcLin,60);
			gestorIMP.GrabaTmp("C",7,"s",this.Filtro(pcLin),"","","","","","","","","",0);
			pcLin = MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ;
			gestorIMP.GrabaTmp("C",8,"s",pcLin,"","","","","","","","","",0);

			// plSWFR only ever turns on here, and it stays set on the field for later calls. A
			// type 9 client under licence GRE is printed from the order header instead of the
			// client record.
			if (!plSWFR){
				if ( oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
					plSWFR = true;
				}
			}
			if (!plSWFR) {
				pcLin = this.Filtro(oCliente.getNomFis());
				if (pcDos.trim().equals("1")) {
					pcLin = this.Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";
				}
				gestorIMP.GrabaTmp("D", 1, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
				if (pcDos.trim().equals("0")) {
					pcLin = oCliente.getSigla().trim() + " " + this.Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
					gestorIMP.GrabaTmp("D", 2, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
					pcLin = oCliente.getCodPos() + " " + this.Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
					gestorIMP.GrabaTmp("D", 3, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
					pcLin = "     " + oCliente.getCodigo();
					// For example, piDE 7 gives "/007".
					if (piDE != 0) {
						pcLin += "/" + String.format(Locale.getDefault(), "%03d", piDE);
					}
					// A non-blank supplier replaces the whole code, including any delivery suffix,
					// with the origin code.
					if (!oPedidosCab.getProveedor().trim().equals("")) {
						pcLin = oNECli.getCodOrigen();
					}
					pcLin = this.Filtro(oCliente.getProvincia()) + " Cod:" + pcLin.trim() + "  CIF:" + oCliente.getCif();
					gestorIMP.GrabaTmp("D", 4, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
				}
				pcLin = MdShared.RPAD(this.Filtro(oCliente.getNomCom()),40);
				// piDE is formatted as three digits for the lookup key, so 0 becomes "000".
				oEntrega = gestorENT.lee(pcCli,String.format(Locale.getDefault(), "%03d", piDE));
				if ( oEntrega != null){
					// La direccion de entrega se imprime solo si difiere de la del cliente
					boolean llEntrega = false ;
					// Any single differing field marks the delivery address as distinct. Domicile
					// is compared both raw and after Filtro.
					if  ( oCliente.getSigla().trim().equals(oEntrega.getSigla().trim())){
					}else{
						llEntrega = true;
					}
					if  ( oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( oCliente.getNumero().trim().equals(oEntrega.getNumero().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim()))){
					}else{
						llEntrega  = true ;
					}
					if  ( Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim()))){
					}else{
						llEntrega  = true ;
					}
					if ( llEntrega ){
						// "Entrega" plus 13 spaces is 20 characters, the same as the 20-space
						// indent in the other branches, so the trade name lines up in every case.
						pcLin = "Entrega" +  MdShared.Repite(" ",13) + pcLin ;
						pcLin = this.Filtro(pcLin) ;
						if ( pcLin.length() > 60 ){
							pcLin = pcLin.substring(0,60);
						}
						gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
						pcLin = oEntrega.getSigla().trim() + " " + this.Filtro(oEntrega.getDomicilio().trim());
						if ( !pcLin.trim().equals("") ){
							pcLin = pcLin + ",";
						}
						pcLin = pcLin + this.Filtro(oEntrega.getNumero());
						if ( !pcLin.trim().equals("") ){
							gestorIMP.GrabaTmp("D",6,"",pcLin,"","","","","","","","","",0);
						}
						pcLin = oEntrega.getCodPos().trim() + " " + this.Filtro(oEntrega.getPobla().trim());
						if (!oEntrega.getTlf1().trim().equals("")){
							pcLin += " Tlf:" + this.Filtro(oEntrega.getTlf1().trim());
						}
						if ( !pcLin.trim().equals("") ){
							pcLin = MdShared.RPAD(pcLin,60);
							gestorIMP.GrabaTmp("D",7,"s",pcLin,"","","","","","","","","",0);
						}
					}else{
						pcLin = MdShared.Repite(" ",20) + pcLin ;
						gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
					}
				}else{
					pcLin = MdShared.Repite(" ",20) + pcLin ;
					gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
				}
			}else{
					pcLin = this.Filtro(oPedidosCab.getNomFis());
					if (pcDos.trim().equals("1")) {
						// This text is not passed through Filtro, unlike the single-name case.
						pcLin = oPedidosCab.getNomFis() + "(Nueva Alta)" ;
					}
					// GRE replaces any name with a fixed cash-sale label, whatever pcDos is.
					if (pcShLicencia.trim().equals("GRE")) {
						pcLin = "VENTAS CONTADO";
					}
					gestorIMP.GrabaTmp("D",1,"",pcLin,"","","","","","","","","",0);
					if (pcDos.trim().equals("0")) {
						pcLin = "";
						if  (!oPedidosCab.getFDom().trim().equals("")) {
							pcLin = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim();
							if ((!pcLin.trim().equals("") && oPedidosCab.getFNum().trim().equals(""))) {
								pcLin += ",";
							}
							pcLin += oPedidosCab.getFNum();
							// Address lines are cut to 60 characters, the print line width used
							// throughout.
							if (pcLin.length() > 60) {
								pcLin = pcLin.substring(0, 60);
							}
						}
						gestorIMP.GrabaTmp("D", 2, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
						pcLin = oPedidosCab.getFCodPo() + " " + oPedidosCab.getFPob();
						if (!oPedidosCab.getPedidoNE().trim().equals("")) {
							pcLin += "   Tlf:" + oPedidosCab.getPedidoNE() ;
						}
						if (pcLin.length() > 60) {
							pcLin = pcLin.substring(0, 60);
						}
						gestorIMP.GrabaTmp("D", 3, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
						pcLin = this.Filtro(oPedidosCab.getFProv());
						// CIF is omitted for GRE.
						if (!pcShLicencia.trim().equals("GRE")) {
							pcLin = pcLin + "  CIF:" + oPedidosCab.getNIF();
						}
						gestorIMP.GrabaTmp("D",4,"",pcLin,"","","","","","","","","",0);
					}
					pcLin = MdShared.RPAD(this.Filtro(oPedidosCab.getNomCom()),40);
					pcLin = MdShared.Repite(" ",20) + pcLin ;
					gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
			}
			// Forces the title to exactly 60 characters, and the field itself keeps the adjusted
			// value.
			if ( pcWTITU.length() > 60 ){
				pcWTITU = pcWTITU.substring(0,60);
			}else{
				pcWTITU = MdShared.RPAD(pcWTITU,60);
			}
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","",0);
		}catch (Exception ex) {
			lRetorno = false ;
		}
		return lRetorno  ;
	}
    /**
     * "0" marks an unvalued document. Prices, discounts and amounts are then not filled in.
     */
    private String pcFValorada = "1";
    /**
     * Column slots for an article line: 0 code, 1 separator, 2 description, 11 separator, 3
     * grouped quantity, 12 separator, 4 quantity, 13, 5 type mark, 6 separator, 7 price, 14
     * separator, 8 discount, 15 separator, 9 amount, 16 separator, 10 lot. The container section
     * reuses slots 0 to 4 for its own columns.
     */
    private final String[] pcWL = new String[50];

    /**
     * Writes the order's print body into the temporary print table: article, lot and kit lines,
     * containers, then a totals line. Returns false if any step throws.
     */
    private boolean CargaCUERPO1()
    {
        String pcSQL;
        Cursor crsPedidosLin;
        String pcCodigoLP, pcPize;
        int piLinea = 0;
        int piSubLin = 0;
        int piCont = 0;
        int piLong;
        float pnCalIva, pnCalIvaTra;
        float lnCantidad = 0;
        float lnImpTot = 0;
        String pcDato = "";
        String pcLinea;
        String pcTotalFinal = "";
        try {
            // The order and series are bound as parameters and the other keys are written into the
            // SQL. %f under the default locale can produce a comma decimal, so the comma is
            // replaced with a dot to keep the SQL number valid. For example, 12,000000 becomes
            // 12.000000.
            pcSQL =
                    "SELECT fiLinea, fiSubLinea" +
                            " FROM PedidosLin" +
                            " WHERE PedidosLin.fcPed = ?" +
                            " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                            " AND PedidosLin.fcSer = ?" +
                            " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                            " AND PedidosLin.fiTer = " + oPedidosCab.getTermi() +
                            " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".")  +
                            " ORDER BY fiLinea, fiSubLinea ";

            crsPedidosLin = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            if (crsPedidosLin.moveToFirst()) {
                do {
                    piLinea = crsPedidosLin.getInt(0);
                    piSubLin = crsPedidosLin.getInt(1);
                    oPedidosLin = gestorPEDLIN.leePedidoLin(oPedidosCab.getPedido(),
                            oPedidosCab.getEje(),oPedidosCab.getSerie(),oPedidosCab.getCentro(),oPedidosCab.getTermi(),
                            oPedidosCab.getNumero(),piLinea,piSubLin);
                    // A line that cannot be read is skipped without using a line number.
                    if (oPedidosLin == null) {
                        continue;
                    }
                    AceraWL();
                    // A line without a ClaveLP, or any sub-line, prints as an article line.
                    // Otherwise the line is only a header for its ClaveLP group.
                    if (oPedidosLin.getClaveLP().trim().equals("") || piSubLin != 0) {
                        String pcRecu = "";
                        String pcCodigo = "";
                        String pcCodigo1 = "";
                        // Client's own code and name for this article and presentation. If several
                        // rows match, the last one read is kept.
                        if (plPropios) {
                            pcSQL =
                                    "SELECT fcPropCod, fcPropNom" +
                                            " FROM Propios" +
                                            " WHERE Propios.fcPropCli = ?" +
                                            " AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                                            " AND Propios.fcProArt = ?" +
                                            " AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());

                            Cursor crsPropios = db.rawQuery(pcSQL, new String[]{String.valueOf(pcCli),
                                    String.valueOf(oPedidosLin.getArticulo())});
                            if (crsPropios.moveToFirst()) {
                                do {
                                    pcCodigo = crsPropios.getString(0);
                                    pcCodigo1 = crsPropios.getString(1);
                                } while (crsPropios.moveToNext());
                            }
                            crsPropios.close();
                        }

                        if (!oPedidosLin.getArticulo().trim().equals("")) {
                            if (!pcCodigo.trim().equals("")) {

                                //Codigo
                                if (!plUSUImpPress) {
                                    pcWL[0] = MdShared.Repite(" ", piUSUCod);
                                } else {
                                    // With presentation printing, the code column is 4 wider to
                                    // hold "/" plus a 3-digit presentation, for example "ABC/007".
                                    pcWL[0] = MdShared.Repite(" ", piUSUCod + 4);
                                }

                                //Separador
                                if (plUSUSepCod) {
                                    pcWL[1] = " ";
                                }

                                //Descripcion
                                pcWL[2] = MdShared.Repite(" ", piUSUDes);
                                //Separador
                                if (plUSUSepDes) {
                                    pcWL[11] = " ";
                                }
                                // length() is read on slots 1 and 11 even when their separator
                                // flags are off, so those slots must already hold a string here.
                                // Otherwise this throws and the whole method returns false.
                                piLong = (pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length());
                                pcRecu = MdShared.Repite(" ", piLong);
                                pcRecu = pcCodigo.trim() + " " + pcCodigo1.trim();

                                // The own code and name replace code, separator, description and
                                // separator, and must fill the same total width. For example, with
                                // code 6, separator 1, description 20 and separator 1, the text is
                                // cut or padded to 28 characters.
                                if (pcRecu.length() > piLong) {
                                    pcRecu = pcRecu.substring(0, piLong);
                                } else {
                                    pcRecu = MdShared.RPAD(pcRecu, piLong);
                                }
                            } else {

                                //Codigo
                                if (!plUSUImpPress) {
                                    pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim(), piUSUCod);
                                    pcWL[0] = pcWL[0].substring(0, piUSUCod);
                                } else {
                                    pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), piUSUCod + 4);
                                    pcWL[0] = pcWL[0].substring(0, piUSUCod + 4);
                                }

                                //Separador
                                if (plUSUSepCod) {
                                    pcWL[1] = " ";
                                }

                                //Descripcion
                                if (piSubLin != 0) {
                                    // Licence BRR: an offer or PrE sub-line takes the article
                                    // description with a "(O)" or "(P)" prefix. The offer check
                                    // wins when both flags are set.
                                    if (pcShLicencia.trim().equals("BRR")) {
                                        if (oPedidosLin.getOfe().equals("1") || oPedidosLin.getPrE().equals("1")) {
                                            pcPize = gestorART.leeDescripcion(oPedidosLin.getArticulo(), oPedidosLin.getPress());
                                            if (oPedidosLin.getOfe().equals("1")) {
                                                // Padding to 50 before the cut lets short
                                                // descriptions reach piUSUDes, as long as piUSUDes
                                                // is at most 50.
                                                pcDato = MdShared.RPAD(Filtro("(O)" + pcPize), 50);
                                                pcWL[2] = pcDato.substring(0, piUSUDes);
                                            } else {
                                                pcDato = MdShared.RPAD(Filtro("(P)" + pcPize), 50);
                                                pcWL[2] = pcDato.substring(0, piUSUDes);
                                            }
                                        } else {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    } else {
                                        pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                        pcWL[2] = pcDato.substring(0, piUSUDes);
                                    }
                                } else {
                                    // Summary mode with name setting "2" takes the short name
                                    // (fcArtRes) from Articulos. Without summary mode, setting "2"
                                    // keeps the line description and any other setting takes
                                    // fcArtDes.
                                    if (plUSUResum) {
                                        if (!oAgente.getNomArt().trim().equals("2")) {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        } else {
                                            pcSQL =
                                                    "SELECT fcArtRes" +
                                                            " FROM Articulos" +
                                                            " WHERE Articulos.fcArtCodigo = ?" +
                                                            " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());
                                            Cursor crsArticulo = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                            if (crsArticulo.moveToFirst()) {
                                                do {
                                                    pcDato = Filtro(crsArticulo.getString(0));
                                                } while (crsArticulo.moveToNext());
                                            }
                                            crsArticulo.close();
                                            pcDato = MdShared.RPAD(pcDato, 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    } else {
                                        if (oAgente.getNomArt().trim().equals("2")) {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        } else {
                                            pcSQL =
                                                    "SELECT fcArtDes" +
                                                            " FROM Articulos" +
                                                            " WHERE Articulos.fcArtCodigo = ?" +
                                                            " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());
                                            Cursor crsArticulo = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                            if (crsArticulo.moveToFirst()) {
                                                do {
                                                    pcDato = Filtro(crsArticulo.getString(0));
                                                } while (crsArticulo.moveToNext());
                                            }
                                            crsArticulo.close();
                                            pcDato = MdShared.RPAD(pcDato, 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    }
                                }
                                if (plUSUSepDes) {
                                    pcWL[11] = " ";
                                }
                                // Emptied so the code and description slots are joined into it
                                // further down.
                                pcRecu = "";
                            }
                            //Cantidad
                            pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANCsm());
                            pcWL[3] = fFormataImp(oPedidosLin.getCANCsm(), piUSUAgru, 0);
                            if (oPedidosLin.getCANCsm() == 0) {
                                pcWL[3] = "     ";
                            }
                            // The grouped quantity is the consumption quantity by default. Type 2
                            // uses the logistic quantity and type 3 the commercial quantity. A
                            // zero shows as blanks.
                            if (piUSUTipAgru == 2) {
                                pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANLog());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANLog(), piUSUAgru, 0);
                                if (oPedidosLin.getCANLog() == 0) {
                                    pcWL[3] = "     ";
                                }
                            }
                            if (piUSUTipAgru == 3) {
                                pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANCom());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANCom(), piUSUAgru, 0);
                                if (oPedidosLin.getCANCom() == 0) {
                                    pcWL[3] = "     ";
                                }
                            }
                            pcWL[3] = MdShared.RPAD(pcWL[3], 5);
                            // The grouped quantity is padded to 5 and cut to piUSUAgru + 1
                            // characters, so piUSUAgru may be at most 4. For example, piUSUAgru 3
                            // gives a 4-character column.
                            pcWL[3] = pcWL[3].substring(0, piUSUAgru + 1);
                            //Separador
                            if (plUSUSepLog) {
                                pcWL[12] = " ";
                            }
                            // Character 8 of the agent's IMP string switches on package counting,
                            // so getIMP() must be at least 8 characters long.
                            if (oAgente.getIMP().substring(7, 7 + 1).equals("1")) {
                                float lnCanLin = oPedidosLin.getCan();
                                piTOTBultos = piTOTBultos + Agrupacion(lnCanLin, oPedidosLin.getMulti(), oPedidosLin.getUCom(), oPedidosLin.getULog());
                            }
                            //Cantidad y Unidad Comercial
                            pcWL[4] = fFormataImp(oPedidosLin.getCan(), piUSUCan, oGeneral.getDeciCan());
                            // This unit total is used only in the packages part of the total line.
                            lnCantidad = lnCantidad + oPedidosLin.getCan();
                            pcWL[5] = " ";
                            // Recu values C, D and O all mark the type column with "N".
                            if (oPedidosLin.getRecu().trim().equals("C")) {
                                pcWL[5] = "N";
                            }
                            if (oPedidosLin.getRecu().trim().equals("D")) {
                                pcWL[5] = "N";
                            }
                            if (oPedidosLin.getRecu().trim().equals("O")) {
                                pcWL[5] = "N";
                            }
                            //Separador
                            if (plUSUSepTip) {
                                pcWL[6] = " ";
                            }
                            //Precio
                            if (oPedidosLin.getPrecio() == 0) {
                                pcWL[7] = fFormataPre(oPedidosLin.getPrecio(), piUSUPre, oGeneral.getDeciPre());
                                piLong = pcWL[7].length();
                                if (oPedidosLin.getProm() == 1) {
                                    pcWL[7] = "P.INTERN           ";
                                }
                                if (oPedidosLin.getProm() == 2) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (oPedidosLin.getProm() == 3) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (oPedidosLin.getProm() == 4) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (pcWL[7].length() > piLong) {
                                    pcWL[7] = pcWL[7].substring(0, piLong);
                                }
                                pcWL[7] = MdShared.LPAD(pcWL[7], piLong);
                            } else {
                                // When the document is not valued (pcFValorada "0"), non-zero
                                // prices, discounts and amounts are not filled in.
                                if (!pcFValorada.trim().equals("0")) {
                                    pcWL[7] = fFormataPre(oPedidosLin.getPrecio(), piUSUPre, oGeneral.getDeciPre());
                                }
                            }
                            if (!pcFValorada.trim().equals("0")) {
                                //Separador
                                if (plUSUSepPre) {
                                    pcWL[14] = " ";
                                }
                                if (plUSUDto) {
                                    //%Dto
                                    if (oPedidosLin.getTDto().trim().equals("%")) {
                                        pcWL[8] = fFormataImp(oPedidosLin.getDto(), piUSUDto, oGeneral.getDeciDto()) + oPedidosLin.getTDto();
                                    } else {
                                        pcWL[8] = fFormataImp(oPedidosLin.getDto(), piUSUDto,
                                                oGeneral.getDeciPre()) + oPedidosLin.getTDto();
                                    }
                                    // A zero discount is blanked but keeps its formatted width so
                                    // later columns do not shift.
                                    if (oPedidosLin.getDto() == 0) {
                                        pcWL[8] = MdShared.Repite(" ", pcWL[8].length());
                                    }
                                }
                                //Separador
                                if (plUSUSepDto) {
                                    pcWL[15] = " ";
                                }
                                //Importe
                                lnImpTot = oPedidosLin.getCan() * oPedidosLin.getPrecio();
                                if (oPedidosLin.getTDto().trim().equals("%")) {
                                    lnImpTot = lnImpTot - ((lnImpTot * oPedidosLin.getDto()) / 100);
                                } else {
                                    lnImpTot = lnImpTot - (oPedidosLin.getCan() * oPedidosLin.getDto());
                                }
                                lnImpTot = MdShared.Redondea(lnImpTot, piDeciLin);
                                pcWL[9] = fFormataImp(lnImpTot, piUSUImp, 2);
                                //Separador
                                if (plUSUSepLot) {
                                    pcWL[16] = " ";
                                }
                            }
                            //Lote
                            String pcLote;
                            int piPrin = 0;
                            // Lots are read only when traceability is on and the lot column has
                            // width. piPrin counts the lot rows, and only the first lot is kept.
                            if (!pcTipoTRZ.trim().equals("0") && piUSULot != 0) {
                                pcLote = "";
                                pcSQL =
                                        "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab " +
                                                "  FROM PedLinTRZ  " +
                                                " WHERE PedLinTRZ.fcTRZPedido = ?" +
                                                " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                                                "  AND PedLinTRZ.fcTRZSerie = ?" +
                                                " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                                                "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() +
                                                "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".") +
                                                "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", piLinea) +
                                                "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLin);
                                Cursor crsPedlinTRZ = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                        String.valueOf(oPedidosCab.getSerie())});
                                piPrin = 0;
                                if (crsPedlinTRZ.moveToFirst()) {
                                    do {

                                        if (piPrin == 0) {
                                            pcLote = MdShared.LPAD(crsPedlinTRZ.getString(0), piUSULot);
                                            pcLote = pcLote.substring(0, piUSULot);
                                        }
                                        piPrin++;
                                    } while (crsPedlinTRZ.moveToNext());
                                }
                                crsPedlinTRZ.close();
                                // With more than one lot, the column stays blank and each lot is
                                // listed on its own line below.
                                if (piPrin > 1) {
                                    pcLote = "";
                                }
                            } else {
                                pcLote = "";
                            }
                            pcWL[10] = MdShared.LPAD(pcLote.trim(), piUSULot);
                            pcWL[10] = pcWL[10].substring(0, piUSULot);
                            if ((plUSULotSub || piPrin > 1)) {
                                pcWL[10] = MdShared.Repite(" ", piUSULot);
                            }
                            //Recuperado
                            if (pcRecu.trim().equals("")) {
                                pcRecu = "".concat(pcWL[0]) + pcWL[1] + pcWL[2] + pcWL[11];
                            }
                            piCont++;
                            // Licences GRE and SDM print the lot right after the description; all
                            // others print it last.
                            if (!pcShLicencia.trim().equals("GRE") && !pcShLicencia.trim().equals("SDM")) {
                                pcLinea = pcRecu + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9] + pcWL[16] + pcWL[10];
                            } else {
                                pcLinea = pcRecu + pcWL[10] + pcWL[16] + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9];
                            }
                            // piCont is the running order of the printed lines; every write
                            // advances it first.
                            gestorIMP.GrabaTmp("L", piCont, "", pcLinea, pcWL[0], pcWL[2], pcWL[3], pcWL[4], pcWL[7], pcWL[8], pcWL[9], pcWL[10], "", lnImpTot);
                            //Rellena Lotes si Subdivide Lote
                            if (!pcTipoTRZ.trim().equals("0")) {
                                if (plUSULotSub || piPrin > 1) {
                                    pcSQL =
                                            "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan " +
                                            "  FROM PedLinTRZ  " +
                                            " WHERE PedLinTRZ.fcTRZPedido = ?" +
                                            " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                                            "  AND PedLinTRZ.fcTRZSerie = ?" +
                                            " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() +
                                            "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", piLinea) +
                                            "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLin) +
                                            " ORDER BY fiTRZLin, fiTRZSub";
                                    Cursor crsPedlinTRZ2 = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                            String.valueOf(oPedidosCab.getSerie())});
                                    if (crsPedlinTRZ2.moveToFirst()) {
                                        do {
                                            pcWL[10] = crsPedlinTRZ2.getString(0).trim();
                                            pcLinea = "     Lote: " + pcWL[10].trim() +
                                                    "  Cantidad : " +
                                                    fFormataImp(crsPedlinTRZ2.getFloat(5), piUSUCan, oGeneral.getDeciCan());
                                            piCont++;
                                            if (pcLinea.length() > 60) {
                                                pcLinea = pcLinea.substring(0, 60);
                                            }
                                            gestorIMP.GrabaTmp("L", piCont, "",
                                                    pcLinea, "", pcWL[10].trim(), "",
                                                    fFormataImp(crsPedlinTRZ2.getFloat(5), piUSUCan, oGeneral.getDeciCan()),
                                                    "", "", "", pcWL[10].trim(), "", 0);
                                        } while (crsPedlinTRZ2.moveToNext());
                                    }
                                    crsPedlinTRZ2.close();
                                }
                            }
                            //SI ES KIT
                            if (oPedidosLin.getTipArt().trim().equals("6")){
                                // A kit line (article type "6") is followed by one line for each
                                // component in KITS. Column 3 is the component code, 4 its
                                // presentation, 8 the quantity per kit and 9 an optional note.
                                float lnCanKit = oPedidosLin.getCan();
                                String pcSql = "SELECT * FROM KITS " +
                                               " WHERE fcKtsArticulo = ? "+
                                                 " AND fiKtsPresentacion = "+oPedidosLin.getPress();
                                Cursor crsKITs = db.rawQuery(pcSql, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                if (crsKITs.moveToFirst()){
                                    do{
                                        String pcKitCod="K "+MdShared.RPAD(crsKITs.getString(3).trim(),piUSUCod).substring(0,piUSUCod);
                                        if (pcKitCod.length() > 8) {
                                            pcKitCod=pcKitCod.substring(0,8);
                                        }
                                        pcKitCod=MdShared.RPAD(pcKitCod,8);
                                        String pcKitDes=gestorART.leeDescripcion(crsKITs.getString(3),crsKITs.getInt(4)).trim();
                                        if (pcKitDes.length() > 22) {
                                            pcKitDes=pcKitDes.substring(0,22);
                                        }
                                        pcKitDes=MdShared.RPAD(pcKitDes,22);
                                        String pcKitObs;
                                        if (crsKITs.getString(9)!=null&&!crsKITs.getString(9).trim().equals("")){
                                            pcKitObs="("+crsKITs.getString(9)+")";
                                        }else{pcKitObs="";}
                                        if (pcKitObs.length() > 22) {
                                            pcKitObs=pcKitObs.substring(0,22);
                                        }
                                        pcKitObs=MdShared.RPAD(pcKitObs,22);
                                        // Component quantity is the quantity per kit times the
                                        // kits ordered. For example, 2 per kit with 3 kits gives
                                        // 6, right-aligned in 6 characters.
                                        String pcKitCan=fFormataImp(crsKITs.getFloat(8)*lnCanKit,piUSUCan,oGeneral.getDeciCan());
                                        if (pcKitCan.length() > 6) {
                                            pcKitCan=pcKitCan.substring(0,6);
                                        }
                                        pcKitCan=MdShared.LPAD(pcKitCan,6);
                                        // Kit component line layout is 8 code + 1 + 22 description
                                        // + 22 note + 1 + 6 quantity = 60 characters. The
                                        // 60-character cut below therefore only trims lines that
                                        // are already longer.
                                        pcLinea=pcKitCod+" "+pcKitDes+pcKitObs+" "+pcKitCan;
                                        piCont++;
                                        if (pcLinea.length() > 60) {
                                            pcLinea = pcLinea.substring(0, 60);
                                        }
                                        gestorIMP.GrabaTmp("L", piCont, "", pcLinea,
                                                pcKitCod, pcKitDes + pcKitObs,"", pcKitCan, "", "","", "", "",0);
                                    }while (crsKITs.moveToNext());
                                }
                                crsKITs.close();
                            }
                        }
                    } else {
                        // Cabecera de la clave LP
                        pcCodigoLP = oPedidosLin.getClaveLP().substring(2, 8);
                        pcWL[0] = MdShared.RPAD(pcCodigoLP, piUSUCod);
                        String pcDesc = oPedidosLin.getDesc();
                        if (pcDesc.length() > piUSUDes) {
                            pcDesc = pcDesc.substring(0, piUSUDes);
                        }
                        pcWL[1] = pcDesc;
                        piCont++;
                        gestorIMP.GrabaTmp("L", piCont, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "", 0);
                    }
                } while (crsPedidosLin.moveToNext());
            } else {
                lnCantidad = 0;
                lnImpTot = 0;
                piCont = 0;
            }
            crsPedidosLin.close();

            // Carga Lineas Envases
            pcSQL =
                    "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ?" +
                    " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                    "  AND EnvaseLin.fcLevSerie = ?" +
                    " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                    "  AND EnvaseLin.fiLevTermi = " + oPedidosCab.getTermi() +
                    "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".");
            Cursor crsEnvasesLin = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // The container header is written once, only if the order has container rows. Rows
            // with a blank code are left out.
            if (crsEnvasesLin.moveToFirst()) {
                piCont++;
                //Codigo
                if (!plUSUImpPress){
                    pcWL[0] = MdShared.RPAD("Envase", piUSUCod);
                    pcWL[0] = pcWL[0].substring(0, piUSUCod);
                }else{
                    pcWL[0] = MdShared.RPAD("Envase", piUSUCod+ 4);
                    pcWL[0] = pcWL[0].substring(0, piUSUCod+ 4);
                }
                //Descripcion
                pcDato = MdShared.RPAD("Descripcion", 50);
                pcWL[1] = pcDato.substring(0, piUSUDes);
                //Cantidad Depo
                pcDato = MdShared.RPAD("Deposito", 50);
                // Quantity columns take integer digits, the decimal point and the quantity
                // decimals. For example, 5 + 1 + 2 = 8.
                pcWL[2] = pcDato.substring(0, piUSUCan + oGeneral.getDeciCan() + 1);
                //Cantidad Vendida
                pcDato = MdShared.RPAD("Venta", 50);
                pcWL[3] = pcDato.substring(0, piUSUCan + oGeneral.getDeciCan() + 1);
                //Importe
                pcDato = MdShared.RPAD("Importe", 50);
                // The amount column is piUSUImp + 3 wide: the point plus 2 decimals.
                pcWL[4] = pcDato.substring(0, piUSUImp + 3);
                //Ponemos Encabezado
                pcLinea = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                gestorIMP.GrabaTmp("L", piCont, "",
                        pcLinea, pcWL[0], pcWL[1], pcWL[2], pcWL[3]
                        , "", pcWL[4], "", "", "", lnImpTot);
                do {
                    if (!crsEnvasesLin.getString(9).trim().equals("")){
                        //Codigo
                        if (!plUSUImpPress){
                            pcWL[0] = MdShared.RPAD(crsEnvasesLin.getString(9).trim(), piUSUCod);
                            pcWL[0] = pcWL[0].substring(0, piUSUCod);
                        }else{
                            pcWL[0] = MdShared.RPAD(crsEnvasesLin.getString(9).trim() + "/" + String.format(Locale.getDefault(), "%03d", crsEnvasesLin.getInt(10)), piUSUCod + 4);
                            pcWL[0] = pcWL[0].substring(0, piUSUCod + 4);
                        }
                        //Descripcion
                        pcDato = MdShared.RPAD(crsEnvasesLin.getString(12), 50);
                        pcWL[1] = pcDato.substring(0, piUSUDes);
                        //Cantidad en Deposito
                        pcWL[2] = fFormataImp(crsEnvasesLin.getFloat(18), piUSUCan, oGeneral.getDeciCan());
                        //Cantidad de Envases
                        pcWL[3] = fFormataImp(crsEnvasesLin.getFloat(19), piUSUCan, oGeneral.getDeciCan());
                        // An unvalued document prints a zero amount for containers.
                        if (!pcFValorada.trim().equals("0")) {
                            lnImpTot = MdShared.Redondea(crsEnvasesLin.getFloat(24), piDeciLin);
                            pcWL[4] = fFormataImp(lnImpTot, piUSUImp, 2);
                        }else{
                            pcWL[4] = fFormataImp(0.0f, piUSUImp, 2);
                        }
                        piCont++;
                        //Linea Detalle
                        pcLinea = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                        gestorIMP.GrabaTmp("L", piCont, "",
                                pcLinea, pcWL[0], pcWL[1], pcWL[2], pcWL[3]
                                , "", pcWL[4], "", "", "", lnImpTot);
                    }
                }while (crsEnvasesLin.moveToNext());
            }
            crsEnvasesLin.close();

            //SI PROCEDE IMPRIMIR TOTALES
            pcSQL =
                    "SELECT fdIvBasPV, fdIvBasTR" +
                            " FROM PedidosIVA" +
                            " WHERE PedidosIVA.fcIvPed = ?" +
                            " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                            " AND PedidosIVA.fcIvSer = ?" +
                            " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                            " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", oPedidosCab.getTermi()) +
                            " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".");
            Cursor crsPedidosIVA = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // Bases are summed over every VAT row of the order.
            pnCalIva = 0;
            pnCalIvaTra = 0;
            if (crsPedidosIVA.moveToFirst()) {
                do {
                    pnCalIva = pnCalIva + crsPedidosIVA.getFloat(0);
                    pnCalIvaTra = pnCalIvaTra + crsPedidosIVA.getFloat(1);
                } while (crsPedidosIVA.moveToNext());
            }
            crsPedidosIVA.close();
            // Because && binds tighter than ||, this reads as: bases at retail price, or bases at
            // the other rate, or (package flag on and a non-zero package count). Any one of the
            // three writes the total line.
            if (pnCalIva != 0 || (pnCalIvaTra != 0||oAgente.getIMP().substring(7, 7 + 1).trim().equals("1")&& piTOTBultos!=0)) {

                if (pnCalIvaTra != 0) {
                    // Both totals use the default locale, so the decimal mark may be a comma.
                    pcTotalFinal = "T.R " + String.format(Locale.getDefault(), "%.2f",pnCalIvaTra);
                }
                if (pnCalIva != 0) {
                    pcTotalFinal += "P.V " + String.format(Locale.getDefault(), "%.2f",pnCalIva);
                }
                if (oAgente.getIMP().substring(7, 7 + 1).trim().equals("1")&&piTOTBultos!=0)
                    pcTotalFinal += "(Bultos " + String.format(Locale.getDefault(), "%d",piTOTBultos) +"  Unidades "+fFormataImp(lnCantidad,6,oGeneral.getDeciCan())+")";
                piCont++;

                pcLinea = pcTotalFinal;
                // The totals line is written with type "M" instead of "L".
                gestorIMP.GrabaTmp("M", piCont, "",
                        pcLinea, "", "", "", ""
                        , "", "", "", "", "", 0);
            }
            return true;
        }catch(Exception ex){
            return false;
        }
    }
	private GestorTmpImp gestorIMP=null; 	
    
    private String pcTXTCAB1="",pcTXTCAB2="",pcTXTCAB3="",pcTXTCAB4="",pcTXTCAB5="", pcTXTPIE1="";
    
    private int piXXPapel; 					//// Para fijar el alto del papel
    private int piXXLibre=0, piXXCab=0, piXXLin=0, piXXPie=0, piXXCorte=0;
    private int piHuecoP=0, piHuecoG=0;
    private float pdTOTAL=0;
    

	////  Saca del cursor de PedidosCab los datos necesarios para realizar la impresion  
	private boolean CargaPIE1() {
	
		String lcAux="";
		int Mcont=0;
		try { 
			// A non-valued document only writes footer rows U1 to U6 and returns. No tax table or
			// totals are produced.
			if (pcFValorada.trim().equals("0")!=false) {	/// Es el caso de un pedido no imprime factura lo implícito
				if (!oPedidosCab.getProveedor().trim().equals("")) { /// Proviene de un proveedor
					lcAux="";
					if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
						lcAux=lcAux+"Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim() + 
							MdShared.Repite(" ", (15-oPedidosCab.getAlbaranNE().trim().length()));
					}
					if (!oPedidosCab.getPedidoNE().trim().equals("")) {
						lcAux=lcAux+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +
							MdShared.Repite(" ", (15-oPedidosCab.getPedidoNE().trim().length()));
					}
				}
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60); 
				} else {
					lcAux=MdShared.RPAD(lcAux, 60);
				}
				if (!lcAux.trim().equals("")) {
					gestorIMP.GrabaTmp("U", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado	
				} else {
					gestorIMP.GrabaTmp("U", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado	
				}
				lcAux=MdShared.Repite(" ", 9)+"Conforme Cliente"+ 
						MdShared.Repite(" ", 9) + "Conforme Vendedor"  + MdShared.Repite(" ", 9); 
				gestorIMP.GrabaTmp("U", 2, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado
				gestorIMP.GrabaTmp("U", 3, "", " ", "", "", "", "", "", "", "", "", "", 0);  
				gestorIMP.GrabaTmp("U", 4, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				gestorIMP.GrabaTmp("U", 5, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				gestorIMP.GrabaTmp("U", 6, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				return true;
				
			} else {
				lcAux=""; Mcont=0;
				// getIMP() must be at least 11 characters long. Positions 8, 9 and 10 switch the
				// financial, logistics and management amounts. A shorter string throws, and
				// CargaPIE1 then returns false.
				if (oAgente.getIMP().substring(8, 11).trim().equals("000")==false) {
					//// La fila de los Finanieros solo aparece si existe alguno
					if ((oAgente.getIMP().substring(8, 9).trim().equals("1")) && oPedidosCab.getdFinImp()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getdFinImp())+" Fin.)";
					}
					if ((oAgente.getIMP().substring(9, 10).trim().equals("1")) && oPedidosCab.getLogImporte()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getLogImporte())+" Log.)";
					}
					if ((oAgente.getIMP().substring(10, 11).trim().equals("1")) && oPedidosCab.getGesFacImp()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getGesFacImp())+" Gest.)";
					}
				}
				if (oPedidosCab.getFianza()!=0) {
					lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getFianza())+" Fza.)";
				}
				// The financial row is always exactly 60 characters: shorter text is padded and
				// longer text is cut.
				if (lcAux.trim().length()<=60) {
					lcAux=lcAux.trim()+MdShared.Repite(" ", (60-lcAux.trim().length()));
				}
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60); 
				}
				
				//// FILA TOTALES FINANCIEROS
				if (pcDos.trim().equals("0")!=false) {
					gestorIMP.GrabaTmp("N", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);
				} else {
					gestorIMP.GrabaTmp("N", 1, "", lcAux, "", "", "", "", "", "", "", "", "", 0);
				}
	
				boolean lFinan=false, lFilaOk=false,lExento=false;
				float fBaseEx=0, fDtoEx=0, fImpEx=0;
				if (pcDos.trim().equals("0")!=false) {
					if (oPedidosCab.getdFinImp()!=0 && oPedidosCab.getFinIVA()!=0 ) {
						lFinan=true;
					}
					//// Cabecera del cuadro de totales por tipo de IVA
					gestorIMP.GrabaTmp("P", 2, "s", " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ", 
							"", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado		

					/// Filas de IVA de PedidosIVA ordenadas por tipo
  					String CadSQL="SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, " +
							"fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, " +
							"fdIvCivaTR, fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC " +
							" FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND " +
									"PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(), "%04d",oPedidosCab.getEje())+" AND "+
									"PedidosIVA.fcIvSer = ? AND "+
									"PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())+" AND "+
									"PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())+" AND "+
									"PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".")+" AND "+
									"( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0 ) " +
									" ORDER BY PedidosIVA.fiIvTip";
					// Reads below are by position: 6 fiIvTip, 7 fdIvIva, 8 fdIvReq, 9 fdIvSub, 11
					// fdIvDto, 12 fdIvBas, 15 fdIvCiva, 18 fdIvCreq. Reordering the SELECT list
					// changes what gets printed.
					Cursor lcMI=db.rawQuery(CadSQL, new String[] {String.valueOf(oPedidosCab.getPedido()),
							String.valueOf(oPedidosCab.getSerie())});
					// The query sorts by fiIvTip. Type 0 rows therefore come before positive
					// types, and lExento is already set when the row limit is checked for them.
					if (lcMI.moveToFirst()!=false){
						do {
							pcWL[0]="";
							
							/////  TOTAL VALORADA   
							if (lcMI.getInt(6)==0) {  //// Si es cero 
								fBaseEx=lcMI.getFloat(9);
								fDtoEx=lcMI.getFloat(11);
								fImpEx=lcMI.getFloat(12);
								lExento=true;
							} else  {   //// Sin son distintos de 0
								
								/////////// Si tiene aplicado Dtos. financieros sobre el tipo de IVA correspondiente
								/////////// se suman a la fila de ese tipo
								float lFI=0.00f,lPI=0.00f,lFR=0.00f;
								// The financial discount amounts are merged into the tax row whose
								// type matches getFinIVA(). lFilaOk records that such a row
								// existed, so the separate R row is skipped.
								if (lcMI.getInt(6)==oPedidosCab.getFinIVA() && lFinan ) {
									lFI=oPedidosCab.getdFinImp();
									lPI=oPedidosCab.getFinCiva();
									lFR=oPedidosCab.getFinCreq();
									lFilaOk=true;
								}			
								String lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6;
								lcW0=fFormataImp(lcMI.getFloat(9), 6, 2);		//// Importe - 6 caracteres
								lcW1=fFormataImp(lcMI.getFloat(11), 4, oGeneral.getDeciDto());	//// Importe - 4 caracteres
								lcW2=fFormataImp(lcMI.getFloat(12)+lFI, 5, 2);	//// Importe - 5 caracteres
								lcW3=fFormataAImp(lcMI.getFloat(7), 2, 2);		//// Importe - 2 caracteres
								lcW4=fFormataImp(lcMI.getFloat(15)+lPI, 5, 2);	//// Importe - 5 caracteres
								
								//// VEMOS SI LA BASE DEL REQ ES 0 Y SI LO ES NO IMPRIMIMOS EL REQ
								if (lcMI.getFloat(18)==0) {
									lcW5=MdShared.Repite(" ", 5);  //// Importe - 5 caracteres
									lcW6=MdShared.Repite(" ", 8); //// Importe - 8 caracteres
								} else {
									lcW5=fFormataAImp(lcMI.getFloat(8), 2, 2);		//// Importe - 2 caracteres
									lcW6=fFormataImp(lcMI.getFloat(18)+lFR, 5, 2);	//// Importe - 5 caracteres
								}
								pcWL[0]=lcW0+" "+lcW1+" "+lcW2+" "+lcW3+" "+lcW4+" "+lcW5+" "+lcW6;
								if (pcWL[0].length()>60) {
									pcWL[0]=pcWL[0].substring(0, 60);
								}
								Mcont=Mcont+1;
								//// Solo se pintan 4 filas, si hay exentos, dejamos una para esa fila, sino 
								//// se pueden pintar 5 filas
								if (lExento==false) {
									// Mcont counts every taxed row, including ones not written.
									// Rows Q1 to Q4 are written, or only Q1 to Q3 when an exempt
									// row needs a slot.
									if (Mcont<5) {
										gestorIMP.GrabaTmp("Q", Mcont, "", pcWL[0],lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6, "", "", 0);
									}
								} else {
									if (Mcont<4) {
										gestorIMP.GrabaTmp("Q", Mcont, "", pcWL[0],lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6, "", "", 0);
									}
								}
							}			
						} while (lcMI.moveToNext());
					}
					lcMI.close();
					//// Si hubo Financieros y no hubo fila para ese IVA lo pintamos a parte
					//// con espacios en Base, Dto y %Impto
					if (lFinan && lFilaOk==false) {
						lcAux=MdShared.Repite(" ", 9)+" "+MdShared.Repite(" ", 8)+" "+
								fFormataImp(oPedidosCab.getdFinImp(), 5, 2)+" "+ 
								fFormataAImp(oPedidosCab.getFinPorIva(), 2, 2)+" "+ 
								fFormataImp(oPedidosCab.getFinCiva(), 5, 2)+" ";
						String lcW5="";
						String lcW6="";
						if (oPedidosCab.getFinCreq()==0) {
							lcW5=MdShared.Repite(" ", 5);
							lcW6=MdShared.Repite(" ", 8);
						} else {
							lcW5=fFormataAImp(oPedidosCab.getFinPorReq(), 2, 2);
							lcW6=fFormataImp(oPedidosCab.getFinCreq(), 5, 2);
						}
						pcWL[0]=lcAux+lcW5+" " + lcW6;
						if (pcWL[0].length()>60) {
							pcWL[0]=pcWL[0].substring(0, 60);
						}
						// The standalone financial row goes in the slot after the last taxed row,
						// with the same 4-row or 3-row limit.
						int lcVQ=Mcont+1;
						//// Solo se pintan 4 filas, si hay exentos, dejamos una para esa fila, sino 
						//// se pueden pintar 5 filas
						if (lExento==false) {
							if (lcVQ<5) {
								gestorIMP.GrabaTmp("R", lcVQ, "", pcWL[0],"", "", "",
										"", "", "", "", "", "", 0);
							}
						} else {
							if (lcVQ<4) {
								gestorIMP.GrabaTmp("R", lcVQ, "", pcWL[0],"", "", "",
										"", "", "", "", "", "", 0);							
							}
						}
					}
					
					/// Existía valorada
					if (lExento==true) {
						pcWL[0]=fFormataImp(fBaseEx, 6, 2)+" "+
								fFormataImp(fDtoEx,4, oGeneral.getDeciDto())+" "+
								fFormataImp(fImpEx, 5, 2)+"  Exto.";
						gestorIMP.GrabaTmp("S", 0, "", pcWL[0],"", "", "","", "", "", "", "", "", 0);
					}
				}
				
				////// PIE con el Total y lo PAGADO
				String lcPag="";
				// A "Pedido" has no paid amount, so 11 spaces hold that column's place.
				if (oPedidosCab.getDocDoc().trim().equals("Pedido")!=false) {
					lcPag=MdShared.Repite(" ", 11);
				} else {
					lcPag=fFormataImp(MdShared.Redondea(oPedidosCab.getPagado(),2), 7, 2);
				}
				
				if (pcDos.trim().equals("1")!=false) {
					gestorIMP.GrabaTmp("T", 0, "", MdShared.Repite(" ", 60), "", "", "","", "", "", "", "", "", 0);
				}

				if (oPedidosCab.getDocDoc().trim().equals("Pedido")!=false) {
					lcAux="TOTAL "+pcDocuCAB+"   ";
				} else {
					if (pcDos.trim().equals("1")) {
						lcAux="TOTAL           ENTREGADO";
					} else {
						if (oPedidosCab.getTipoDoc().trim().equals("D")!=false && pcShLicencia.trim().equals("SDM")) { //// Si es una R pone DEVOL.
							lcAux="   TOTAL DEVOL.      ENTREGADO";
						} else {
							lcAux="   TOTAL          PAGADO";
						}
					}
				}
					
				gestorIMP.GrabaTmp("T", 0, "d", lcAux,"", "", "","", "", "", "", "", "", 0);//// 30 Caracteres Izquierda
				
				lcAux=" "+fFormataImp(pdTOTAL, 7, 2)+MdShared.Repite(" ", 5)+lcPag+MdShared.Repite(" ", 4);
				// The totals line is kept to 30 characters, matching the "d" rows.
				if (lcAux.length()>30) {
					lcAux=lcAux.substring(0, 30);
				}
				gestorIMP.GrabaTmp("T", 1, "d", lcAux,fFormataImp(pdTOTAL, 7, 2), lcPag,"","", "", "", "", "", "", 0);//// 30 Caracteres Izquierda
				if (pcDos.trim().equals("1")==false) {
					lcAux=MdShared.Repite(" ", 9)+"Conforme Cliente"+ MdShared.Repite(" ", 9) + "Conforme Vendedor"  + MdShared.Repite(" ", 9); 
					gestorIMP.GrabaTmp("U", 0, "s", lcAux,"", "", "","", "", "", "", "", "", 0);
				}
				lcAux=MdShared.Repite(" ", 60);
				gestorIMP.GrabaTmp("V", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				lcAux=MdShared.Repite(" ", 60);
				gestorIMP.GrabaTmp("V", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				//// Datos del proveedor o forma de pago
				if (!oPedidosCab.getProveedor().trim().equals("")) { /// Proviene de un proveedor
					lcAux="";
					if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
						lcAux=lcAux+"Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim() +
						MdShared.Repite(" ", (15-oPedidosCab.getAlbaranNE().trim().length()));
					}
					if (!oPedidosCab.getPedidoNE().trim().equals("")) {
						lcAux=lcAux+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +
						MdShared.Repite(" ", (15-oPedidosCab.getPedidoNE().trim().length()));
					}
				} else {
					/// Si el documento es una FACTURA
					if (oPedidosCab.getDocDoc().trim().equals("Factura")!=false) {
						if (pcDos.trim().equals("1")!=false) {	///  En la 2ª vuelta no interesa imprimir la forma de pago		
							lcAux="";
					    } else { /// Es la primera vuelta, necesitamos la forma de pago
							lcAux="";
							String lcSQL="SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = "
								+ String.format(Locale.getDefault(), "%d",oPedidosCab.getForPago());
							Cursor lcPP=db.rawQuery(lcSQL, null);
							// If several payment methods share the code, the last one read wins.
							if (lcPP.moveToFirst()!=false) {
								do {
									lcAux=lcPP.getString(0);
								} while (lcPP.moveToNext());	
							}
							lcPP.close();
						}
					} else {
						lcAux="";
					}
				}
				
				//// Si la descripción es mayor de 60 la truncamos y si no la completamos con espacios
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60);
				} else {
					lcAux=MdShared.RPAD(lcAux, 60);
				}
				gestorIMP.GrabaTmp("X", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				
				//// Si TXTPIE1 no está vacío se añade en otra fila
				if (pcTXTPIE1.trim().equals("")==false) {
					gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE1,"", "", "","", "", "", "", "", "", 0);
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}	
	}
	
	///// Rutina que totaliza las cantidades con el objeto y cursor correspondientes.
	////  Necesaria para conocer al principio cuantas hojas de papel utilizaremos y las líneas
	private void TestOcupa() {
		try {
			String lcSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
			Cursor pTestokGestor=db.rawQuery(lcSql, null);
			if (pTestokGestor.moveToFirst()!=false) {
				do {
					String tTIPO=pTestokGestor.getString(0);
					if (tTIPO.trim().equals("C")!=false || tTIPO.trim().equals("D")!=false || tTIPO.trim().equals("F")!=false) {
						// The counters are added to and never reset, so a second call on the same
						// instance adds to the earlier totals.
						piXXCab=piXXCab+1;
					}
					if (tTIPO.trim().equals("L")!=false || tTIPO.trim().equals("M")!=false ) {
						piXXLin=piXXLin+1;
					}
					if (tTIPO.trim().equals("N")!=false || tTIPO.trim().equals("P")!=false ||
						tTIPO.trim().equals("Q")!=false || tTIPO.trim().equals("R")!=false ||
						tTIPO.trim().equals("S")!=false || tTIPO.trim().equals("T")!=false ||
						tTIPO.trim().equals("U")!=false || tTIPO.trim().equals("V")!=false ||
						tTIPO.trim().equals("X")!=false ) {
						piXXPie=piXXPie+1;
					}
				} while (pTestokGestor.moveToNext()) ;
			}	
			pTestokGestor.close();
			piXXCorte=6;
			//// Si la factura está valorada, el PIE1 se encuadra en una sola línea
			//// de 60 caracteres si no vale 0 y sino 1.
			if (pcFValorada.trim().equals("0")!=false) {
				piXXLibre=0;
			} else {
				piXXLibre=1;
			}
			piHuecoP=piXXPapel-piXXCab-piXXPie-piXXCorte;		/// Lineas disponibles en 1ª Página
			// Worked example: with piXXPapel=60, 8 header rows, 12 footer rows and piXXCorte=6,
			// piHuecoP is 34. With 100 detail lines, piHuecoG is (60-8-6)-3=43 and Minuto_Secret
			// is 100/43=2. Sheets 0 and 1 get 43 lines each, and lcHUN=100%43=14. That fits under
			// 34, so piLinporPag[2]=14.
			if ((piXXPapel-piXXCab-piXXPie-piXXCorte)>(piXXLin+piXXLibre)) {  /////// Todo cabe en una hoja
				piLinporPag[0]=piXXLin+piXXLibre;
			} else {
				int j=0;
				piHuecoG=(piXXPapel-piXXCab-piXXCorte)-3;
				// If piHuecoG is 0 this division throws, and the empty catch leaves piLinporPag
				// with whatever it held before.
				int Minuto_Secret=(piXXLin+piXXLibre)/piHuecoG;
				if (Minuto_Secret>=1) {	//// La cantidad de lineas es >= que una hoja o superior
					// Detail that equals piHuecoG, or exceeds it by one, is split into two sheets,
					// the first taking piHuecoP lines.
					if ((piXXLin+piXXLibre)==piHuecoG || (piXXLin+piXXLibre)==piHuecoG+1) {
						piHuecoP=(piXXPapel-piXXCab-piXXPie-piXXCorte);		/// Lineas disponibles en 1ª Página
						piLinporPag[0]=piHuecoP;
						piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //// Toda la diferencia para la 2ª hoja
					} else {	//// Caso Factura larga con varias hojas	
						for (int i = 0; i < Minuto_Secret; i++) {
							// piLinporPag has 50 entries, so j+1 must stay below 50. Otherwise the
							// write throws and the empty catch swallows it.
							piLinporPag[i]=piHuecoG;
							j=j+1;
						}
						int lcHUN=(piXXLin+piXXLibre)%piHuecoG;
						//// Como la ultima hoja se llena como maximo hasta la altura del huecoP
						//// habría que partir la salida
						if (lcHUN>piHuecoP) {
							piLinporPag[j]=piHuecoP; 		//// Las lineas que caben en la primera parte de la última hoja
							piLinporPag[j+1]=lcHUN-piHuecoP; //// Las líneas restantes para la segunda parte de la hoja
						} else {
							piLinporPag[j]=lcHUN; 	//// Como no llega a la segunda zona pone todo
						}
					}
				} else {	
					piLinporPag[0]=piHuecoP;
					piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //// Toda la diferencia para la 2ª hoja
				}
			}
			
		} catch (Exception e) {
		}
	}



	//   Carga los textos de cabecera y pie según el documento: de TextosImp
	//   o, si viene de un proveedor, de Neproveedores
	private void CargaParamCAB() {
		try {
			pcTipoDoc=oPedidosCab.getDocDoc();
			if (oPedidosCab.getProveedor().trim().equals("")!=false) {
				// The agent code is zero-padded to 3 digits. When several rows match, the last one
				// read fills the texts.
				String ccSql="SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "+String.format(Locale.getDefault(), "%03d", oGeneral.getAge())+
				 " AND TextosImp.fcTxtDos = ?";
				// Columns are read by position from SELECT *, so they depend on the column order
				// of TextosImp.
				Cursor ldocCAB=db.rawQuery(ccSql, new String[] {String.valueOf(pcDos)});
				if (ldocCAB.moveToFirst()) {
					do {
						pcTXTCAB1=ldocCAB.getString(2);
						pcTXTCAB2=ldocCAB.getString(3);
						pcTXTCAB3=ldocCAB.getString(4);
						pcTXTCAB4=ldocCAB.getString(5);
						pcTXTCAB5=ldocCAB.getString(6);
						pcTXTPIE1=ldocCAB.getString(7);
					} while (ldocCAB.moveToNext()) ;
				}
				ldocCAB.close();
			} else {
				String ccSql="SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
				// Columns are read by position from SELECT *, so they depend on the column order
				// of Neproveedores.
				Cursor ldocCAB=db.rawQuery(ccSql, new String[] {oPedidosCab.getProveedor()});
				if (ldocCAB.moveToFirst()) {
					do {
						pcTXTCAB1=ldocCAB.getString(5);
						pcTXTCAB2=ldocCAB.getString(6);
						pcTXTCAB3=ldocCAB.getString(7);
						pcTXTCAB4=ldocCAB.getString(8);
						pcTXTCAB5=ldocCAB.getString(9);
						pcTXTPIE1=ldocCAB.getString(7);
					} while (ldocCAB.moveToNext()) ;
				}
				ldocCAB.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
		}	
	}

    private GestorCliente gestorCLI = null;
    private GestorEntrega gestorENT = null;
    private GestorNECli gestorNECLI = null;
    private GestorSerie gestorSERIE = null;
    private Entrega oEntrega = null;
    private NEClientes oNECli = null;

    private PedidosCab oPedidosCab = null;

    private Series oSerie = null;

    //_____________________________________________________________________
    //VARIABLES CABECERA
    private String pcCli;
    //___________________PARAMETROS__________

    private int piComaCan = 0;
    private int piComaDto = 0;
    private int piComaPre = 0;
    private boolean plUSUSepCod = false;
    private boolean plUSUResum = false;
    private int piUSUTip = 0;
    private boolean plUSUSepTip = false;
    private boolean plUSUDto = false;
    private boolean plUSUSepDes = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepCan = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUSepDto = false;
    private boolean plUSUSepLot = false;
    private boolean plUSUImpPress = false;
    private boolean plUSULotSub = false;

    //_____________________________________________________________________
    //VARIABLES LIN
    private String pcShLicencia;
    private boolean plSWFR = false;

    //______________________________________________________________
    //VARIABLES LINEAS
    private String pcWTITU = "";
    //--------------------------------------------------------------
    //  AREA PARA METODOS

    //-------------------------------------------
    //PROC CARGAUSUARI
    //-------------------------------------------
    private void CargaParamUSU() {

        // The LIN string is read by fixed position and must hold at least 24 characters. A shorter
        // string throws at the first out-of-range substring, shows a toast and leaves the later
        // fields unchanged. Flags are only ever set to true here, so a second call never clears
        // one.
        try {

            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            if (oAgente.getLIN().substring(5, 6).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // Inverted compared with the other flags: a "0" at this position enables the discount
            // column.
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }
            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }
            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }
            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }
            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }
            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 22).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) {
                plUSULotSub = true;
            }


        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //-------------------------------------------
    //PROC DEFECTOS DE LINEA DE PEDIDO
    //-------------------------------------------
    private void CargaParamLIN() {
        // Must run after CargaParamUSU, since every column width comes from the piUSU values.
        // Header texts are padded with 50 spaces so the substrings below stay in range for widths
        // up to about 50.
        try {

            //LE CORRESPONDE UN ANCHURA DE POSICION --> POR LINEA
            //CALCULAMOS EL TOTAL DE CARACTERES QUE UTILIZAN LAS COLUMNAS QUE HAN DE APARECER EN PANTALLA
            //LINEA POR DEFECTO
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            // Only five characters and no padding, so an agrupation width above 4 makes the title
            // substring throw.
            pcWL[3] = "Ag." + "  ";
            //---------------------------------------------------------
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C" + "  ";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S" + "  ";
            }
            //---------------------------------------------------------
            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            // Two characters, so the type width piUSUTip must not exceed 2.
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            } else {
                // Blank headers with the same lengths as the priced ones keep the columns aligned
                // when the document carries no prices.
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);
            }

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und" + "  ";
                pcWL[4] = " Cant." + "   " + MdShared.Repite(" ", 50);
            }

            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID." + " " + MdShared.Repite(" ", 50);
            }

//________________________________________________________________
/*                  CREA LINEAS TITULOS                           */

            //ANCHURAS DE LAS COLUMNAS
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

            piWLIN[10] = piUSULot;
            // Separators 11 to 16 stay empty unless their flag is set, so by default they add no
            // width.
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
            if (plUSUSepLot) {
                pcWL[16] = " ";
            }
            //DECIMALES CANTIDAD
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;

            // Reserves one extra character for the decimal comma, and only when the field has
            // decimals.
            if (oGeneral.getDeciCan() != 0) {
                piComaCan = 1;
            }
            if (oGeneral.getDeciDto() != 0) {
                piComaDto = 1;
            }
            if (oGeneral.getDeciPre() != 0) {
                piComaPre = 1;
            }
            // GRE and SDM put the lot column right after the description and always reserve the
            // comma position, even with no decimals.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU += pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU += pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU += pcWL[6];
                pcWTITU += pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                // piUSUImp plus comma, two decimals and a sign position, the same width
                // fFormataImp returns with two decimals.
                pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            } else {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                // Width is digits, comma, decimals and one trailing position. For piUSUCan 6 and
                // two decimals this takes 10 characters: " CANTIDAD ".
                pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU += pcWL[6];
                pcWTITU += pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU += pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            }
            //CALCULAR NOMBRE SERIE
            oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(), oPedidosCab.getSerie());
            if (oSerie != null) {
                if (pcDos.trim().equals("1")) {
                    pcNomSerie = oSerie.getNom2();
                } else {
                    pcNomSerie = oSerie.getNom();
                }
            } else {
                // If the series is missing and the type is neither V nor D, pcNomSerie keeps its
                // previous value.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " VENTA";
                }
                if (oPedidosCab.getTipoDoc().trim().equals("D")) {
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " DEVOLUCION";
                }
            }
//--------------------------------------------------
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //-------------------------------------------
    //PROC CARGA DE PARAMETROS CABECERA, USUARIO Y LINEA
    //-------------------------------------------
    private void CargaParametros() {
        // Order matters: CargaParamLIN reads values set by CargaParamUSU. The inner loaders catch
        // their own errors, so AvisoSale here only sees exceptions that escape them.
        try {
            CargaParamCAB();
            CargaParamUSU();
            CargaParamLIN();
            gestorIMP.Acera();
        } catch (Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }

    /**
     * Clears all 50 slots, including those CargaParamLIN never sets.
     */
    private void AceraWL() {
        for (int i = 0; i < 50; i++) {
            pcWL[i] = "";
        }
    }

    private void AbrirPDF() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the FileProvider declared for the app. The file must lie under
        // one of its configured paths, or getUriForFile throws. The read grant lets the viewer
        // open the content URI.
        Uri uri = FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcNomFac));
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }

    /**
     * Replaces accented vowels with plain ones, the listed N characters with "N" and an apostrophe
     * with a period. Other characters pass through unchanged. For example, "ÁNGEL O'NEIL" becomes
     * "ANGEL O.NEIL".
     */
    private String Filtro(String cCad) {
        char cXCar = ' ';

        String cNew = "";
        for (int j = 0; j < cCad.length(); j++) {
            cXCar = cCad.charAt(j);
            if (cXCar == '\u00A5' || cXCar == '\u00D1') { // Ñ
                cNew += "N";
            } else {
                cNew += cCad.substring(j, j + 1);
            }
        }
        String cCar = "";
        cCad = "";
        String cCar2 = "";
        for (int k = 0; k < cNew.length(); k++) {
            cCar = cNew.substring(k, k + 1);
            cCar2 = "";
            if (cCar.trim().equals("\u00E1") || cCar.trim().equals("\u00E0")) { // á, à
                cCar2 = "a";
            }
            if (cCar.trim().equals("\u00E9") || cCar.trim().equals("\u00E8")) { // é, è
                cCar2 = "e";
            }
            if (cCar.trim().equals("\u00ED") || cCar.trim().equals("\u00EC")) { // í, ì
                cCar2 = "i";
            }
            if (cCar.trim().equals("\u00F3") || cCar.trim().equals("\u00F2")) { // ó, ò
                cCar2 = "o";
            }
            if (cCar.trim().equals("\u00FA") || cCar.trim().equals("\u00F9")) { // ú, ù
                cCar2 = "u";
            }
            if (cCar.trim().equals("\u00C1") || cCar.trim().equals("\u00C0")) { // Á, À
                cCar2 = "A";
            }
            if (cCar.trim().equals("\u00C9") || cCar.trim().equals("\u00C8")) { // É, È
                cCar2 = "E";
            }
            if (cCar.trim().equals("\u00CD") || cCar.trim().equals("\u00CC")) { // Í, Ì
                cCar2 = "I";
            }
            if (cCar.trim().equals("\u00D3") || cCar.trim().equals("\u00D2")) { // Ó, Ò
                cCar2 = "O";
            }
            if (cCar.trim().equals("\u00DA") || cCar.trim().equals("\u00D9")) { // Ú, Ù
                cCar2 = "U";
            }
            if (cCar.trim().equals("'")) { // '
                cCar2 = ".";
            }

            if (!cCar2.trim().equals("")) {
                cCad += cCar2;
            } else {
                cCad += cNew.substring(k, k + 1);
            }
        }
        return cCad;
    }

    /**
     * Shows a non-cancelable dialog whose single accept button calls Salida. Any dialog already
     * open is dismissed first, so customDialog tracks only one.
     */
    public void AvisoSale(String cTitulo, String cMensaje1, String cMensaje2) {

        if (null != customDialog) customDialog.dismiss();
        customDialog = new Dialog(FrmTotales.this,
                R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(cTitulo);
        TextView lblMensaje1 = customDialog.findViewById(
                R.id.tvMsj1);
        lblMensaje1.setText(cMensaje1);
        TextView lblMensaje2 = customDialog.findViewById(
                R.id.tvMsj2);
        lblMensaje2.setText(cMensaje2);

        LinearLayout lyBotones = customDialog.findViewById(
                R.id.lyBtYN);
        LinearLayout lyBotonAcep = customDialog.findViewById(
                R.id.lyBtAcep);
        lblMensaje1.setText(cMensaje1);

        //ocultar linearlayout
        lyBotones.setVisibility(View.GONE);

        //Mostrar linearlayout
        lyBotonAcep.setVisibility(View.VISIBLE);

        Button btnContinua = customDialog.findViewById(
                R.id.btAceptar);
        btnContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cierra el dialogo
                customDialog.dismiss();
                //LLAMADA A DONDE QUIERO SALIR O RE INICIALIZAR
                Salida();
            }
        });
        //show dialog on screen
        customDialog.show();

        //para que salga como si fuera un return
        try {
            // Runs a nested message loop on the calling thread, so AvisoSale does not return while
            // the dialog is showing. It returns only once a RuntimeException escapes the loop, and
            // the empty catch absorbs it.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    /**
     * The fraction is formatted to five digits, so nImpDespues must be at most 5. A negative value
     * ends with "-" after the decimals and is one character longer than a positive one. With
     * nImpDespues 0 the decimals are not appended, so the sign is lost.
     */
    private String fFormataAImp(Float nNumALFormatear, int nImpAntes, int nImpDespues) {
        boolean lNEG = false;
        if (nNumALFormatear < 0) {
            lNEG = true;
            nNumALFormatear = 0 - nNumALFormatear;
        }
        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";
        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        // Drops the leading zero and the decimal separator, whichever character the default locale
        // uses.
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);
        if (lNEG) {
            //SE COLOCA AL FINAL PERO PARA FORMATEAR TIENE QUE LIBERAR UN ESPACIO
            //QUE SE PERDERA EN LA ENTERA NUNCA EN LA DECIMAL
            cNumDec = cNumDec.trim() + "-";
        }
        if (nImpDespues != 0) {
            cNumCanInt = cNumCanInt + "," + cNumDec;
        }
        return cNumCanInt;
    }

    /**
     * Always appends one sign position, "-" or a blank, so positive and negative values share a
     * width. 12.5 with 7 and 2 gives "     12,50 ", and -12.5 gives "     12,50-".
     */
    private String fFormataImp(Float nNumALFormatear, int nImpAntes, int nImpDespues) {
        boolean lNEG = false;
        if (nNumALFormatear < 0) {
            nNumALFormatear = 0 - nNumALFormatear;
            lNEG = true;
        }

        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";

        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);

        if (nImpDespues != 0) {
            cNumCanInt = cNumCanInt + "," + cNumDec;
        }
        if (lNEG) {
            cNumCanInt = cNumCanInt + "-";
        } else {
            cNumCanInt = cNumCanInt + " ";
        }


        return cNumCanInt;
    }

    private String fFormataPre(Float nNumALFormatear, int nImpAntes, int nImpDespues) {

        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";

        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);

        if (nImpDespues == 0) {
            cNumCanInt = cNumCanInt.substring(cNumCanInt.length() - nImpAntes, cNumCanInt.length());
        } else {
            cNumCanInt = cNumCanInt + "," + cNumDec;
            // Keeps only the rightmost nImpAntes + 1 + nImpDespues characters, so the result has a
            // fixed width.
            cNumCanInt = cNumCanInt.substring(cNumCanInt.length() - (nImpAntes + 1 + nImpDespues), cNumCanInt.length());
        }

        return cNumCanInt;

    }

    /**
     * Right-aligns cNombre in nTam characters, keeping only the last nTam when it is longer.
     * ("ABC", 5) gives "  ABC" and ("ABCDEFG", 5) gives "CDEFG". A null name returns an empty
     * string.
     */
    @SuppressWarnings("unused")
    public static String Hacha(String cNombre, int nTam) {//--texto y tamaño de caracteres

        String cNombreSal = "";//NORMALMENTE ERROR APARECE VACIA
        int nEsp = 0;
        String Blancos = "";

        try {
            nEsp = nTam - cNombre.length();
            if (nEsp >= 1) {
                Blancos = "";
                for (int i = 0; i < nEsp; i++) {
                    Blancos += " ";
                }
                cNombre = Blancos + cNombre;
            }

        } catch (Exception e) {
            return cNombreSal;
        }
        int nInd = cNombre.length();


        try {
            cNombreSal = cNombre.substring(nInd - nTam, nInd);//empieza desde el final
        } catch (Exception e) {
            cNombreSal = cNombre;
        }
        return cNombreSal;
    }

    /**
     * Counts whole packs, one pack being nCani * nCanc * nCanb units. The result is rounded to
     * nearest and keeps the sign of the quantity. With a pack of 12, 25 gives 2 and -30 gives -3.
     * Below one pack, or with a zero pack size, it gives 0.
     */
    private int Agrupacion(float nCantidad, float nCani, float nCanc, float nCanb) {
        float wnagrupa = (nCani) * (nCanc) * (nCanb);
        int nAgrupacion = 0;
        boolean lNegativo = false;
        if (nCantidad < 0) {
            nCantidad = 0 - nCantidad;
            lNegativo = true;
        }
        if ((nCantidad >= wnagrupa) && wnagrupa != 0) {
            try {
                nAgrupacion = Math.round(nCantidad / (wnagrupa));
            } catch (Exception e) {
                Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT).show();
                return 0;
            }
        }
        if (lNegativo) {
            nAgrupacion = 0 - nAgrupacion;
        }
        return nAgrupacion;
    }

    private boolean CargaCliente() {
        // With plSWFR set, nothing is loaded and oCliente keeps its previous value.
        if (plSWFR) {
            return true;
        }
        try {
            //BUSCAMOS AL CLIENTE
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            if (oCliente == null) return false;
            oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaCliNE() {
        //SI EL PEDIDO TIENE PROVEEDOR SE BUSCAN SUS CONDICIONES
        if (oPedidosCab.getProveedor().trim().equals("")) {
            return true;
        }

        try {
            oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
                    String.format(Locale.getDefault(), "%d", piDE));
            // A supplier with no conditions row for this client fails the check.
            return oNECli != null;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //Convierte un float en un entero (Trunca)
    public float TruncaENT(float f) {
        // Truncates toward zero: 2.7 gives 2.0 and -2.7 gives -2.0.
        return (int) f;
    }

  //VARIABLES PDFs
  private int piLinYaImp=0 ;

  private Font arial = null , arialSmall = null, arial15 = null, arial20 = null;

  //Crear PDFs
  private class CreandoPDF extends AsyncTask<String, Integer, Integer>
  {
    private GestorBD myBBDAdapter = null;
    private SQLiteDatabase dbb = null;
    @Override
    protected void onPreExecute()
    {
      progress.setTitle("Generando pdf....");
      progress.setMessage("Por favor espere.......");
      // The dialog cannot be cancelled, so the user cannot leave while the file is being written.
      progress.setCancelable(false);
      progress.setIndeterminate(true);
      progress.show();
    }

    @Override
    protected Integer doInBackground(String... params)
    {
      myBBDAdapter = new GestorBD(getApplicationContext());
      dbb = myBBDAdapter.getWritableDatabase();
      try
      {
        int liForIni=0, liForFin=0;
        arial = FontFactory.getFont("Arial", 8);
        arial.setStyle(Font.BOLD);
        arialSmall = FontFactory.getFont("Arial", 6);
        arialSmall.setStyle(Font.BOLD);
        arial15 = FontFactory.getFont("Arial", 15);
        arial15.setStyle(Font.BOLD);
        arial20 = FontFactory.getFont("Arial", 20);
        arial20.setStyle(Font.BOLD);

        Document document = new Document(PageSize.LETTER);
        document.setMargins(36,36,36,36);
        PdfWriter.getInstance(document, new FileOutputStream(pcNomFac) );

        document.open();
        document.newPage();

        // A missing logo file is ignored so the PDF is still produced; other image errors reach
        // the outer handlers.
        try{
          Image imgLogo = com.itextpdf.text.Image.getInstance(pcNomLogo);
          imgLogo.scaleAbsolute(540,75);
          document.add(imgLogo);
        }catch (FileNotFoundException e){}

        document.add(new Paragraph("     "));

        // Pages hold 20 lines: liForIni is the count of full pages plus one, and liForFin is the
        // number of lines on the last, partial page. For 45 lines that gives 3 and 5 (two full
        // pages, then 5 lines). For 40 it gives 3 and 0, so the footer follows the second full
        // page. With 0 lines only the logo is written.
        liForIni = piXXLin / 20 + 1 ;
        int lifac = 0;
        String lcImportePie="";
        liForFin = piXXLin % 20 ;
        // This counts the lines already printed, starting from 1. Each page re-runs the query and
        // skips rows whose fiImpLin is below this mark, so no cursor has to stay open across
        // pages.
        piLinYaImp = 1;
        int NumPag =0;
        if (liForIni > 1){
          for( int i = 0 ; i  < liForIni - 1; i++ )
          {
            NumPag++;
            document.add(CABPDF(NumPag));
            Cursor liSelec = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
            if(liSelec.moveToFirst())
            {
              lifac = 0;
              do
              {
                if(liSelec.getInt(1) >= piLinYaImp )
                {
                  document.add(LINEAPDF(liSelec.getString(4).trim(), liSelec.getString(5).trim(), liSelec.getString(7).trim(), liSelec.getString(6).trim(), liSelec.getString(8).trim(), liSelec.getString(9).trim(), liSelec.getString(10).trim(), liSelec.getString(11).trim()));
                  piLinYaImp++;
                  lifac++;
                }
              }
              while(liSelec.moveToNext() && lifac < 21);
            }
            liSelec.close();
            // With no partial page, the footer closes the last full page instead of a new page
            // being started.
            if ( liForFin == 0 && NumPag == liForIni - 1 )
            {
              // A pcFValorada of "0" leaves out the footer title; the 'Q' footer rows are still
              // printed.
              if(!pcFValorada.trim().equals("0"))
              {
                document.add(new Paragraph(" "));
                document.add(TITUPIEPDF());
              }
              Cursor liSelecPie = dbb.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1", null);
              if(liSelecPie.moveToFirst())
              {
                do
                {
                  lcImportePie = liSelecPie.getString(0).trim();
                }
                while(liSelecPie.moveToNext());
              }
              liSelecPie.close();
              Cursor liSelecTp = dbb.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin", null);
              int lifacTp = 0;
              if(liSelecTp.moveToFirst())
              {
                do
                {
                  document.add(PIEPDF(
                      liSelecTp.getString(1).trim(),
                      liSelecTp.getString(2).trim(),
                      liSelecTp.getString(3).trim(),
                      liSelecTp.getString(4).trim(),
                      liSelecTp.getString(5).trim(),
                      liSelecTp.getString(6).trim(),
                      liSelecTp.getString(7).trim(),
                      lifacTp == 0 ? lcImportePie : ""
                  ));
                  lifacTp++;
                }
                while(liSelecTp.moveToNext());
              }
              liSelecTp.close();
            }
            else
            {
              document.newPage();
            }
          }
        }

        if ( liForFin != 0)
        {
          // The partial page is numbered after the full pages.
          document.add(CABPDF(NumPag + 1));
          Cursor liSelec = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
          if(liSelec.moveToFirst())
          {
            lifac = 0;
            do
            {
              if(liSelec.getInt(1) >= piLinYaImp )
              {
                document.add(LINEAPDF(liSelec.getString(4).trim(), liSelec.getString(5).trim(), liSelec.getString(7).trim(), liSelec.getString(6).trim(), liSelec.getString(8).trim(), liSelec.getString(9).trim(), liSelec.getString(10).trim(), liSelec.getString(11).trim()));
                piLinYaImp++;
                lifac++;
              }
            }
            while(liSelec.moveToNext() && lifac < liForFin + 1);
          }
          liSelec.close();

          // Blank lines pad the last page up to 20 rows, so the footer sits at the same height as
          // after a full page.
          for (int i = 0 ; i < 20 - liForFin; i++)
          {
            document.add(new Paragraph(" "));
          }

          if(!pcFValorada.trim().equals("0"))
          {
            document.add(TITUPIEPDF());
          }
          Cursor liSelecPie = dbb.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1", null);
          if(liSelecPie.moveToFirst())
          {
            do
            {
              lcImportePie = liSelecPie.getString(0).trim();
            }
            while(liSelecPie.moveToNext());
          }
          liSelecPie.close();
          Cursor liSelecTp = dbb.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin", null);
          int lifacTp = 0;
          if(liSelecTp.moveToFirst())
          {
            do
            {
              document.add(PIEPDF(
                  liSelecTp.getString(1).trim(),
                  liSelecTp.getString(2).trim(),
                  liSelecTp.getString(3).trim(),
                  liSelecTp.getString(4).trim(),
                  liSelecTp.getString(5).trim(),
                  liSelecTp.getString(6).trim(),
                  liSelecTp.getString(7).trim(),
                  lifacTp == 0 ? lcImportePie : ""
              ));
              lifacTp++;
            }
            while(liSelecTp.moveToNext());
          }
          liSelecTp.close();
        }
        document.close();
        return 0;
      }

      catch ( final FileNotFoundException e ) { runOnUiThread(new Runnable() { public void run() { Aviso( e.getMessage() ); } }); }
      catch ( final DocumentException e ) { runOnUiThread(new Runnable() { public void run() { Aviso( e.getMessage() ); } }); }
      catch ( final Exception e ) { runOnUiThread(new Runnable() { public void run() { Aviso(e.getMessage()); } }); }
      return null;
    }

    @Override
    protected void onPostExecute(Integer param)
    {
      progress.dismiss();
      // The database opened in doInBackground is closed only here, after the background work ends.
      // This runs even when generation failed, because every exception is caught; null is then
      // returned and AbrirPDF is not called.
      dbb.close();
      //ABRIR PDFs
      if (param != null) AbrirPDF();
    }
  }
}
