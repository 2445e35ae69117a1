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

/**
 * This activity shows the totals screen for a single document and launches the offers,
 * current-document and PDF actions from it. All of its state lives in the fields below and is
 * filled during onCreate.
 */
public class FrmTotales extends Activity {
	// Propiedades
    private GestorGeneral gestorGEN;
    private General oGeneral;		// Variable con Generales
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	/**
	 * The document number travels as a float, so values above 2^24 lose precision: 16777217
	 * arrives as 16777216, and a lookup by this number would then match a different document.
	 */
	private float pdShNumero;
	private String pcShDocDoc;
	private String pcShLicencia;
	
	private String pcDocReco;
	private String pcProvNota;
	private int piUSUDes;
	private TextView tvPAG; // N-pagares
	
	// BBDD
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	// Gestores
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorNECli gestorNECLI;
	private GestorEntrega gestorENT;
    private GestorCliente gestorCLI;
	private GestorOfertas gestorOFERTA;
	private GestorPromExt gestorPROMEXT;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorTmpSel gestorTmpSel;
	private GestorTmpNew gestorTmpNew;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorResiduos gestorTR;
	private GestorLogi gestorTABLOGI;
	private GestorTmpCalProm gestorTMPROM;
	private GestorGesFac gestorGESFAC;
	private GestorTmpImp gestorIMP;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorSerie gestorSERIE;
	
	// Objetos
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Articulo oArticulo;
	private Cliente oCliente;
	private NEClientes oNECli;
	private Entrega oEntrega;
	private TmpSelAs oTmpSelAs;
	private TmpNewArt oTmpNewArt;
	private PromExt oPromExt;
	private Ofertas oOferta;
	private Articulo oArtEnv;
	private Residuos oResiduos;
	private TmpIvas oTmpIvas;
	private TabGesFac oTabGesFac;
	private TabLogi oTabLogi;
	private Series oSerie;
	private TmpCalProm oTmpCalProm;
	private TmpCalOfe oTmpCalOfe;
	
	// Fuentes del PDF
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	
	private ProgressDialog progress;
	
	// variables
	private String pcCli;
	private String pcDos;
	private int	 piDE;
    private String pcNEPed;		// Pedido del art No editado  1/0
    private String pcNEAlb;		// Albaran del art No editado 1/0
	private float pdTOT;
	private float pdTR;
	private float pdGesFac;
	private float pdLog;
	private float pdPV;
	private float pdPAG;
	private float pdEFE;
	private float pdTOTAL;
	private float pdCIVAFin;	// Cuota total total
	private float pdCREQFin;	// Cuota total total
	private float pdFinan1;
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
	
	
	//parametros
	private int piPieGesTiva;
	private int piPieLogTiva;
	private float	pdPieEfe;
	private float	pdPiePag;
	private float	pdPieGesFac;
	private float	pdPieLogi;
	private int piLinYaImp;	// Numero de lineas del parñametro
	private int piUSUPre;	// Tipo de impresion estandar
	private int piUSUDto;	// Decimales en %dto
	private int piUSUTip;
	private int piUSUTipAgru;	// Agrupacion de codigos
	private boolean plUSUDto;
	private int piComaCan;
	private float pdCan07 = 0;  // cantidad equivalente con kilos de articulos con codigo tara
	private int piUSUCan;	// Formato cantidad
	private float pdAdi07 = 0;   // Adicional de peso
	private int piComaPre;
	private int piUSUImp;
	private boolean plPropios;
	private boolean plUSUImpPress;
	private int piPress;
	private int piUSUCod;   // TIPO DE LISTADO
	private int piUSULot;
	private boolean plUSULotSub;
    private boolean plUSUResum;	// Resumen al final

    // control de ceros
	private int piComaDto;
	private int piDeciPre;
	private int piDeciDto;
	private int piDeciCan;
	private int piDeciLin;

	private int iImpresora = 0;
	
	private int piXXCab; /// variable con el numero de lineas totales de cabecera
	private int piXXLin; /// variable con el numero de lineas para las líneas iniciales de articulos que caben en caseta
	private int piXXPie; /// namero de lineas del pimm
	private int piXXLibre; /// lñeas libres para los datos de la empresa a cuyo lado se m,eterñan los iniciales
	private int piXXCorte;  // Numero de pñginas sin corte
	private int piXXPapel;  // Tipo de papel A4 o pEQUEÑO
	private int piUSUAgru;  // SWAGRU  IMPRESIO POR PEDIDOS AGRUPADOS
	
	private boolean plUSUSepTip;
	private boolean plUSUSepCod;
	private boolean plUSUSepCan;
	private boolean plUSUSepDto;
	private boolean plUSUSepPre;
	private boolean plUSUSepDes;
	private boolean plUSUSepLot;
	private boolean plUSUSepLog;
	
	private int piTivCli;  // tipo de cliente emisor

	private float pdPieFianza = 0;
	private float pdPieLogPes = 0; // desglose para todas las mo
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;
	/**
	 * These are four slots, matching the four rows of text views in each tax column of the screen.
	 */
	private String [] arrTip = new String[4];
	private String [] arrSub = new String[4];
	private String [] arrDto = new String[4];
	private String [] arrBas = new String[4];
	private String [] arrIva = new String[4];
	private String [] arrCIva = new String[4];
	private String [] arrReq = new String[4];
	private String [] arrCReq = new String[4];
	private float pdBas0 = 0;
	private float pdBas1 = 0;
	private float pdBas2 = 0;
	private float pdBas3 = 0;
	
	private float pdTOTALBases;	// Comprobacion
	private String pcNomFac = ""; /// variable con los datos del .ini relativos a la cabecera
	private String pcNomLogo = "";
	private String pcFValorada = "1";
	private String	pcWTITU = "";
	
	private String pcDocuCAB = "";  // VBLE PARA QUE SE PUEDA EDITAR DOC/ALBA EN EL TITULO CUANDO ES simple -ALBA-SIMPLE
	private String pcTipoDoc = "";  // VBLE PARA QUE SE PUEDA EDITAR DOC/ALBA EN EL TITULO CUANDO ES simple
	
	// Textos de cabecera y pie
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
	 * These are fixed arrays of 50 entries, and any index above 49 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final String[] pcWL = new String[50];
	private final int[] piWLIN = new int[50];
	private boolean plResul = false;
	private final int[] piLinporPag = new int[50];
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	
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
	
	private TextView tvDoc;
	private TextView tvTip;
	
	private TextView tvTip21;
	private TextView tvTip22;
	private TextView tvTip23;
	private TextView tvTip24;
	private TextView tvIva1;
	private TextView tvIva2;
	private TextView tvIva3;
	private TextView tvIva4;
	private TextView tvcIva1;
	private TextView tvcIva2;
	private TextView tvcIva3;
	private TextView tvcIva4;
	private TextView tvReq1;
	private TextView tvReq2;
	private TextView tvReq3;
	private TextView tvReq4;
	private TextView tvcReq1;
	private TextView tvcReq2;
	private TextView tvcReq3;
	private TextView tvcReq4;
	private TextView tvSub1;
	private TextView tvSub2;
	private TextView tvSub3;
	private TextView tvSub4;
	private TextView tvBas1;
	private TextView tvBas2;
	private TextView tvBas3;
	private TextView tvBas4;
	private TextView tvTR;
	private TextView tvLog;
	private TextView tvDto1;
	private TextView tvDto2;
	private TextView tvDto3;
	private TextView tvDto4;
	
	private TextView tvTip11;
	private TextView tvTip12;
	private TextView tvTip13;
	private TextView tvTip14;
	private TextView tvGesFac;
	private TextView tvFinan1;
	private TextView tvPV;
	private TextView tvTOT;
	private TextView tvEFE;
	private TextView lblEFE;
	private TextView lblPAG;
	private TextView tvIva;
	private TextView tvCuotaIva;
	
	private float pdPre10 = 0; // adicional de precio por articulo en tipo 10
	
	private int piSigTramo = 0; // I/S/ si hay mñs tramos		1/0
	private int piOkTramo = 0; // I/S hay uno preparado		1/0
	private int piNumArtOkTramo = 0; // nñmero de artñculos trazables en el tramo
	private String pcTipoTRZ; // tipo de documento de trazabilidad
	private int piFactura = 1; // indicador de si imprime factura
	private String pcPolCla;    // Polizas de clase cliente
	private int piPolTip;    // Polizas de tipo cliente
	private String pcCodArt; // Codigo estandar parñametro desde float-......
	private String pcClaTramo; // CLASE DE TRAMO
	
	private int piApl10 = 0;
	
	private boolean plRecEqu;
	
	private String pcNomSerie;
	
	private float pdTamC;	// Tamaño caras
	private float pdTamU;
	
	private boolean plSWFR;	// Hayfin de repartoTEMP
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
	 

}
