/*
 * Lists the sales documents stored in the local PEDIDOSCAB table. From that list the user can
 * reopen a document for editing, print it, cancel it or change its paid and cash amounts. docReco
 * rebuilds Lista_pedcab from the database and binds it to lvDoc. A tap runs the permission checks
 * and opens FrmVPArtVenta; a long tap copies the document keys into static fields and opens
 * DialogoOpcion, whose choice OpcionDialogo sends to Impresion, ConfirmaAnulacion/Anulacion or
 * CambioPagadoDialog. Sent orders first go through a WSMarcaMod call, whose answer comes back
 * through FinalCorrecto or FinalError, and the payment breakdown passes between screens through
 * the "parametros" shared preferences.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSMarcaMod;
import quaritix.adapters.DocRecoAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorForPago;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.ForPago;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpByRef;
import quaritix.uti.ServicioGPS;

/**
 * Acts as the WSMarcaMod.AsyncResponse target, so the web-service outcome started from a list tap
 * arrives in FinalCorrecto or FinalError on this same instance.
 */
public class FrmDocRecogidos extends Activity implements WSMarcaMod.AsyncResponse{
	
	/**
	 * Helper opened in AbrirBD; db below is its writable database. Every Gestor built in
	 * CargaGestores uses that same connection, and the edit paths close both before finishing the
	 * screen.
	 */
	private GestorBD myBDAdapter=null;
	private SQLiteDatabase db;
	private ListView lvDoc;
	private PedidosCab oPedCab;
	/**
	 * Rows shown in lvDoc. List positions index straight into this list, so it must be rebuilt
	 * together with a new adapter, as docReco does each time it runs.
	 */
	private ArrayList<PedidosCab> Lista_pedcab = new ArrayList<PedidosCab>();
	private Agente oAgente;
	private General oGeneral;
	private Cliente oCliente;
	private Articulo oArticulo;
	private Entrega oEntrega;
	private TmpByRef oByRef;
	private Dialog customDialog =null;
	private Button btnSalir,btnCommOnli;
	private SharedPreferences prefe;
	private String cQuery, pcShURL;
	private Cursor crPedCab;
	private GestorPedCAB gesPedCAB;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorPedLIN gesPedLIN;
	private GestorPedLinTRZ gesPEDLINTRZ;
	private GestorPedIVA gesPedIVA;
	private GestorCliente gestorCLI;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorEntrega gestorENT;
    private GestorArt gestorART;
    private GestorForPago gestorFORPAGO;

	
	private String pcOpci;
	/**
	 * Result of the last confirmation dialog. The button handlers in DialogoAviso and AvisoYN set
	 * it, and the caller reads it after the nested loop returns.
	 */
	private boolean plResul=false;
	/**
	 * Handler whose callback throws on purpose; DialogoAviso uses it to leave the nested
	 * Looper.loop once a button has been pressed.
	 */
	private Handler handler=null;
	/**
	 * Keys of the document picked by a long tap. These fields are static, so every instance of
	 * this screen shares them and they keep their values between visits. Impresion,
	 * ConfirmaAnulacion, Anulacion, AcumDifeTRZ and the payment dialog all read them instead of
	 * taking parameters.
	 */
	private static String pcPedido,pcEmisor, pcSerie, pcTipoDoc="";
	private static int piEjer, piCentro;
	/**
	 * pdRieAcum holds the client's stored accumulated risk and pdTOTAL the rounded document total;
	 * Anulacion combines the two into the new risk value.
	 */
	private static float pdNumero,pdRieAcum,pdTOTAL;
	/**
	 * Loaded from the "DocAbi" preference in CargaShared; when true, onCreate shows the
	 * open-documents filter row and renames its check box.
	 */
	private boolean plDocAbierto = false;
	/**
	 * True when the current document's client code is "NUEVO CLIE". In that case docReco takes the
	 * address from the document row and Anulacion neither updates a client's risk nor audits the
	 * real code.
	 */
	private boolean plSWFR=false;
	/**
	 * Copy of the "sdGPS" preference; when true, the audits first try to get a location and store
	 * latitude and longitude with the record.
	 */
	private boolean plshServicioGPS = false;
	/**
	 * Set on a long tap when the agent flag and the document type allow the paid-amount option;
	 * DialogoOpcion shows rb3 only when it is true.
	 */
	private boolean plCambPagado = false;
	/**
	 * Set by TestPagado when the DRT rule rejects the amount, so the specific message is chosen;
	 * it is cleared right after the message.
	 */
	private boolean plMnsjDRT = false;
    public ServicioGPS ServGPS;

	TextView lblPedido, lblAlbaran,lblTotal,lblPagado,lblEfectivo,lblPregunta;
    TextView lblDesc, lblDesc2;
	EditText etPedido,etAlbaran,etTotal,etPagado,etEfectivo;
	CheckBox  chkCash, chkEntregado;
	Button btnYES,btnNO,btnCancelar,btnMenos,btnAtipico,btnSigTramo,btnCandado,btnDesglose;

	private RadioButton rb1,rb2,rb3,rb4;
	String pcResp="";
    String pcAgeMaxEfe;
    /**
     * Decimal counts for quantity, sale price, price and discount, read from the general record in
     * CargaGenerales and forwarded unchanged to the editor.
     */
    private int piDeciCan,piDeciPV,piDeciPre,piDeciDto;
    /**
     * pdPiePag and pdPieEfe are the paid and cash amounts being edited in the payment dialog;
     * pdEfectivo is the cash value read while TestPagado runs.
     */
    float pdPiePag, pdEfectivo, pdPieEfe;
    float pdMaxEfec;
    String pcMasPagado;
    /**
     * pdPAgadoAnt and pdEfecAnt keep the amounts from before editing, for the audit text.
     * pdTotalSel is the rounded document total, and its sign decides whether the sale rules
     * (positive) or the return rules apply.
     */
    float pdPAgadoAnt,pdEfecAnt,pdTotalSel;
    /**
     * Becomes true once the Efectivo field changes; from then on TestPagado no longer copies
     * Pagado into it.
     */
    boolean plModEfe;
    private LinearLayout lySoloVen;
    private CheckBox chkAbiertas;

    /**
     * Character 12 of the general Fun string. "0" hides the open-documents filter and makes
     * Anulacion skip every traceability table; "1" turns on the incomplete-trace check before
     * printing.
     */
    private String pcTipoTRZ = "";
    private static String pcPenTRZ="";
    /**
     * Request code for FrmDesglosePago. piResuEnvPedOnline is the code for FrmCommOnline, while 1
     * and 2 are the codes for the article lists and the editor.
     */
    private static final int piResuDesglo = 3;

    String  pcPagareNUM="",pcPagareVto="";
    /**
     * Payment breakdown by method for the selected document. GrabarShares writes it to the
     * "parametros" preferences and CargarDatosDesglose reads it back after FrmDesglosePago.
     */
    float pdAppsMovil=0,pdTarjeta=0,pdTalon=0,pdPagare=0,pdTransferencia=0,pdPicos=0,pdOtros=0;
    String pcCliente="";
    int piDeCli=0;

    private static final int piResuEnvPedOnline = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Listeners are attached first. The database, general record, agent and preferences are
		// loaded afterwards, and only then is the list filled by docReco.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);	
		setTitle("Documentos Recogidos");
		
		lvDoc = (ListView)findViewById(R.id.listView1);
		btnSalir = (Button)findViewById(R.id.btnSalir);
		btnCommOnli = (Button)findViewById(R.id.btnCommOnli);
		lySoloVen = (LinearLayout)findViewById(R.id.lysoloventas);
		chkAbiertas = (CheckBox)findViewById(R.id.chkventas);

		btnSalir.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Removes the article-selection keys that other screens leave in the preferences,
				// so the next visit to those screens starts clean.
				prefe.edit().remove("OpcArt").remove("posUlt").remove( "pcCodigo").remove( "piPrese").remove( "pcDescripcion").remove( "pcTipArt").remove( "pcMed").remove( "piAgAlm").remove( "piAgBas").remove( "piagLog").remove( "piAgCom").remove( "piAgCsm").remove( "pdSumTam").remove( "pdMult").remove( "pdUndCsm").remove( "pdUndAlm").remove( "pdUndCom").remove( "pdUndLog").commit();
				finish();
			}
		});

        btnCommOnli.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens FrmCommOnline; its request code makes onActivityResult reload the whole
                // list when it returns.
                EnvioPedOnline();
            }
        });

        btnCommOnli.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Shows a hint on long press; returning false lets the normal long-click handling
                // go on.
                MdShared.showCheatSheet(v ,"Envio Online de todos los pedidos pendientes de enviar");
                return false;
            }
        });
		
		lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(
		AdapterView<?> parent,
		View v,
		int position,
		long id) {
	 
		try
		{
			// position maps directly into Lista_pedcab, because DocRecoAdapter is built from that
			// same list.
			PedidosCab f = Lista_pedcab.get(position);
		
			boolean plPermitido = false;
			boolean plFront=true;
            boolean plReurn=false;

			// An order already sent (iEnviado 1) can only be reopened through the web service. The
			// list is disabled until FinalCorrecto or FinalError turns it back on, so a second tap
			// cannot start another call meanwhile.
			if(f.getDocDoc().trim().equals("Pedido") && f.getiEnviado() == 1)
			{
                lvDoc.setEnabled(false);
                //Llamar al servicio para que nos marque como modificado
                int i=f.getAge();
                leeAgente(i);
                // Character 16 of the agent's cVarWS enables the call. When it is not 1, plReurn
                // stays false and the outer else shows "Modificación no permitida".
                if (Integer.parseInt(oAgente.getcVarWS().substring(16,17))==1) {
                    LlamadaMarcaMod(Integer.parseInt(FrmStart.cshEmpresa),Integer.parseInt(FrmStart.cshDelegacion),f.getEje(),f.getCentro(),f.getTermi(),f.getSerie(),f.getNumero(),f);
                    plReurn=true;
                }
                plFront=false;
			}
            // Invoices and delivery notes can be edited only while unsent. Every other type,
            // including cancelled documents and delivery-note slips, keeps plFront true and
            // reaches the checks below.
            if(f.getDocDoc().trim().equals("Factura") || f.getDocDoc().trim().equals("Albaran"))
            {
                plFront=f.getiEnviado() != 1;
            }

	    	if(plFront) //El documento solo se puede modificar si no se a enviado a central
	    	{	
	    		if(f.getDocDoc().trim().equals("Anulado"))
	    		{
	    			AvisoChulo("Documento ya Anulado", "Imposible modificación", "");	
	    		}
	    		else
	    		{
	    			int i = f.getAge();

	    			boolean plPermitidoComu=true;
	    			boolean plAlbCir=true;

	    			// Editing starts as allowed. For each type, character 2 of the agent's FAC,
	    			// PED or NE string denies it when "0". If the agent cannot be read, none of
	    			// these checks runs and editing stays allowed.
	    			if(leeAgente(i))
		    		{
	    				if(f.getDocDoc().trim().equals("Factura") || f.getDocDoc().trim().equals("Albaran"))
	    	    		{
                            if(oAgente.getFAC().substring(2, 3).trim().equals("0"))
                            {
                                plPermitidoComu = false;
                            }
                            else {
                                // When character 17 of the general Fun is "1", permission follows
                                // the open state of the circulation note whose code is the
                                // document's HR value, and plAlbCir keeps that state for the
                                // denial message.
                                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                                    String lc = f.getHR();
                                    plAlbCir = AlbCirAbierto(lc);
                                    plPermitidoComu = plAlbCir;
                                }
                            }
	    	    		}
	    				if(f.getDocDoc().trim().equals("Pedido"))
	    	    		{
                            if(oAgente.getPED().substring(2, 3).trim().equals("0"))
                            {
                                plPermitidoComu = false;
                            }
                            else {
                                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                                    String lc = f.getHR();
                                    plAlbCir = AlbCirAbierto(lc);
                                    plPermitidoComu = plAlbCir;
                                }
                            }

	    	    		}
	    				if(f.getDocDoc().trim().equals("Nota Entrega"))
	    	    		{
                            if(oAgente.getNE().substring(2, 3).trim().equals("0"))
                            {
                                plPermitidoComu = false;
                            }
                            else {
                                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                                    String lc = f.getHR();
                                    plAlbCir = AlbCirAbierto(lc);
                                    plPermitidoComu = plAlbCir;
                                }
                            }

	    	    		}
		    		} 
	    			
	    			// A document with pending traceability ("1") can always be edited, whatever
	    			// the flags above decided.
	    			if(f.getPenTRZ().trim().equals("1"))
	    			{
	    				plPermitidoComu=true;
	    			}
	    			
	    			if(plPermitidoComu==false)
	    			{
	    				// COMUN no es igual no podemos modificarlo
	    				if(testSumaLineas(f.getPedido(), f.getEje(),f.getSerie(), f.getCentro(),f.getTermi(), f.getNumero()))
	    				{
	    					plPermitidoComu=true;
	    				}
	    			}

	    			if((f.getDocDoc().trim().equals("Pedido") && f.getiEnviado() == 1))
            		{
	    				if(Integer.parseInt(oAgente.getcVarWS().substring(16,17))==1) {
                            plPermitido=true;
                        }
            		}
					else
					{
						if(plPermitidoComu)
		    			{
		    				plPermitido = true;
		    			}
					}

		    		if(plPermitido)
		    		{
		    			// Opens the line editor in modify mode with the document keys. The
		    			// terminal goes as text. For a new client, CodCli, NomFis and DE 0 replace
		    			// the client code and address number.
		    			Intent i2 = new Intent(v.getContext(), FrmVPArtVenta.class); 
		        		i2.putExtra("Pedido", f.getPedido());
		        		i2.putExtra("Ejercicio", f.getEje());
		        		i2.putExtra("Serie", f.getSerie());
		        		i2.putExtra("Centro", f.getCentro());
		        		i2.putExtra("Terminal", String.format(Locale.getDefault(),"%d",f.getTermi()));
		        		i2.putExtra("Numero", f.getNumero());
		        		i2.putExtra("Tipo", f.getTipoDoc());
						i2.putExtra("DocDoc", f.getDocDoc());
		        		i2.putExtra("SRCD", "0");
		            	i2.putExtra("DeciCan", piDeciCan);
		            	i2.putExtra("DeciPre", piDeciPre);
		            	i2.putExtra("DeciDto", piDeciDto);
		            	i2.putExtra("DeciPv", piDeciPV);
		            	i2.putExtra("Modifica", "1");
		            	i2.putExtra("Dos", f.getDos());
		        		i2.putExtra("Linea", 0);
		        		i2.putExtra("SubLinea", 0);
		        		i2.putExtra("CodCli", f.getCliente());
		        		i2.putExtra("DE", f.getDE());
		        		if(f.getCliente().trim().equals("NUEVO CLIE"))
		        		{
		        			i2.putExtra("CodCli", "NUEVO CLIE");
		        			i2.putExtra("NomFis", f.getNomFis());
		        			i2.putExtra("DE", 0);	        			
		        		}
		        		startActivity(i2); 
		        		// The database is closed and this screen finished because the editor takes
		        		// over; a later visit builds a new instance that reloads everything.
		        		if(null!=db) db.close();
		    	    	myBDAdapter.close();
		        		finish();
		    		}
		    		else
		    		{

						// The denial message tells a closed circulation note apart from a missing
						// permission only when the Fun flag at index 17 is on; otherwise it always
						// reports a missing permission.
						prefe.edit().remove("OpcArt").remove("posUlt").remove( "pcCodigo").remove( "piPrese").remove( "pcDescripcion").remove( "pcTipArt").remove( "pcMed").remove( "piAgAlm").remove( "piAgBas").remove( "piagLog").remove( "piAgCom").remove( "piAgCsm").remove( "pdSumTam").remove( "pdMult").remove( "pdUndCsm").remove( "pdUndAlm").remove( "pdUndCom").remove( "pdUndLog").commit();
		    			if(oGeneral.getFun().substring(17, 18).trim().equals("1"))
		    			{
		    				if(plAlbCir==false)
		    				{
		    					AvisoChulo("Aviso", "Albarán de circulación cerrado", "");
		    				}
		    				else
		    				{
		    					AvisoChulo("Aviso", "Modificación no parametrada", "");
		    				}
		    			}
		    			else
		    			{
		    				AvisoChulo("Aviso", "Modificación no parametrada", "");
		    			}
		    		}
		    		
	    		}
	    		lvDoc.setEnabled(true);
	    	}
	    	else
	    	{
                // plReurn true means the web-service call is running and its callback will report
                // the outcome. So no message is shown here, and the list stays disabled until
                // then.
                if(plReurn==false) { //Este si es que estamos en el caso de peidos envidos a central ya gestionado l otro caso
                    lvDoc.setEnabled(true);
                    AvisoChulo("Aviso", "Modificación no permitida", "");
                }
	    	}
     	}
     	catch(Exception ex)
     	{
     		// Any exception turns the list back on and shows its message as a toast, so a failed
     		// tap never leaves the list disabled.
     		lvDoc.setEnabled(true);
     		Toast.makeText(v.getContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
     	}
		}
		});		
		
		lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	        	// The paid option is reset on every long tap, so it appears only when the document
	        	// just pressed qualifies.
	        	plCambPagado = false;
	        	PedidosCab f = Lista_pedcab.get(position);
	        	oPedCab = f;
	    		if(f.getDocDoc().trim().equals("Anulado"))
	    		{
	    			AvisoChulo("Aviso", "Documento ya Anulado", "");	
	    		}
	    		else
	    		{
		        	// These static fields hold the chosen document for every later step of the
		        	// option dialog. The terminal is kept as text, e.g. 3 becomes "3".
		        	pcPedido = f.getPedido();
		        	pcSerie = f.getSerie(); 
		        	pcEmisor = String.format(Locale.getDefault(),"%d",f.getTermi());
		        	piEjer = f.getEje();
		        	piCentro = f.getCentro();
		        	pdNumero = f.getNumero();
		        	pcPenTRZ = f.getPenTRZ();
		        	pcTipoDoc = f.getDocDoc();
		        	pdPiePag = f.getPagado();
		        	pdPieEfe = f.getEfec();
		        	pdPAgadoAnt = pdPiePag;
		        	pdEfecAnt = pdPieEfe;

                    pcPagareNUM=f.getcPagareNum();
                    pcPagareVto=f.getcPagaeVto();
                    pdAppsMovil=f.getdAppsMovil();
                    pdTarjeta=f.getdTarjeta();
                    pdTalon=f.getdTalon();
                    pdPagare=f.getdPagare();
                    pdTransferencia=f.getdTransferencia();
                    pdPicos=f.getdPicos();
                    pdOtros=f.getdOtros();
                    // Loads this document's agent, whose VAR flags gate the paid option here and
                    // the cash limit in OpcionDialogo.
                    leeAgente(f.getAge());
                    pcCliente = f.getCliente();
                    piDeCli=f.getDE();

                    // Writes this document's breakdown into the preferences, so FrmDesglosePago
                    // and CargarDatosDesglose start from the stored values.
                    GrabarShares(pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);

		        	// Character 29 of the agent's VAR set to "1" lets invoices and delivery notes
		        	// change their paid amount; the total is computed now for the payment dialog.
		        	if(oAgente.getVAR().trim().substring(29,30).equals("1") && (pcTipoDoc.trim().equals("Factura") || pcTipoDoc.trim().equals("Albaran")))
		        	{
		        		pdTotalSel = Totaliza(f);
		        		plCambPagado = true;
		        	}
		        	
		        	DialogoOpcion(pcPedido,"");
	    		}
	        	return true;
	        }
		});
		
		chkAbiertas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked shows only documents with pending traceability; unchecked lists every
				// document.
				if(chkAbiertas.isChecked())
				{
					docReco("1");
				}
				else
				{
					docReco("0");
				}
			}
		});

		if(AbrirBD())
		{
			CargaGestores();
			// CargaGenerales fails when there is no general record or when it cannot be read; the
			// screen then shows the error and closes.
			if(CargaGenerales())
			{					
				if(pcTipoTRZ.trim().equals("0"))
				{
					lySoloVen.setVisibility(View.GONE);
				}
				leeAgente(oGeneral.getAge());
                // Character 14 of the general agent's cVarWS makes the online-send button visible.
                if(oAgente.getcVarWS().substring(14,15).equals("1")) {
                    btnCommOnli.setVisibility(View.VISIBLE);
                }
				CargaShared();
				// The first load is unfiltered. When "DocAbi" is on, the filter row is shown even
				// if the trace type hid it above.
				docReco("0");
				if(plDocAbierto)
				{
					lySoloVen.setVisibility(View.VISIBLE);
					chkAbiertas.setText("Solo Abiertas");
				}
			}
			else
			{
				Aviso("Error cargando general","");
				finish();
			}
		}
		else
		{
			Aviso("No existe Base de Datos", "");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database only if it is still open, because the edit paths already close it
		// before finish.
		if(null!=db && db.isOpen()) db.close();
		if(null!=myBDAdapter) myBDAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones onOptionsItemSelected matches.
		menu.add(Menu.NONE, 0,Menu.NONE,"Articulos Vendidos"); 
    	menu.add(Menu.NONE,1, Menu.NONE, "Articulos Devueltos"); 

    	menu.getItem(0).setEnabled(true);
    	menu.getItem(1).setEnabled(true);
    	
	    // Siempre debe llamarse a la superclase para chequear las opciones
	    // del sistema
	    return (super.onCreateOptionsMenu(menu));
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Cogemos el identificador del item y lo opcional
		
		switch (item.getItemId()) {
			case 0: {
				LanzarArticulos();
				return true;
			}
			case 1: {
				LanzarArtDevueltos();
				return true;
			}
	    }
	    return super.onOptionsItemSelected(item);
	}

	private void LanzarArticulos() {
		Intent i = new Intent(this, FrmArtVendidos.class); 
		// Request code 1 makes onActivityResult read the chosen document from the returned extras.
		startActivityForResult(i, 1); 
	}
	
	private void LanzarArtDevueltos() {
		Intent i = new Intent(this, FrmArtDevueltos.class); 
		startActivityForResult(i, 1); 
	}
	
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from a list with a document, it is read again by its keys and opened in the
		// editor. Only each type's flag at index 2 is checked here; the list tap also checks
		// circulation notes, pending traceability and line sums.
		if (requestCode == 1)
		{
            if(null!=data)
            {
                String documento = data.getExtras().getString("documento");
                int ejercicio = data.getExtras().getInt("Ejercicio");
                String serie = data.getExtras().getString("Serie");
                int centro = data.getExtras().getInt("Centro");
                int terminal = data.getExtras().getInt("Terminal");
                float numero = data.getExtras().getFloat("Numero");

                try {
                    PedidosCab f = gesPedCAB.leePedido(documento, ejercicio, serie, centro, terminal, numero);
                    if (f.getDocDoc().trim().equals("Anulado"))
                    {
                        AvisoChulo("Documento ya Anulado", "Imposible modificación", "");
                    }
                    else
                    {
                        int i = f.getAge();
                        boolean plPermitidoComu = true;
                        if (leeAgente(i)) {
                            if (f.getDocDoc().trim().equals("Factura") || f.getDocDoc().trim().equals("Albaran")) {
                                if (oAgente.getFAC().substring(2, 3).trim().equals("0")) {
                                    plPermitidoComu = false;
                                }
                            }
                            if (f.getDocDoc().trim().equals("Pedido")) {
                                if (oAgente.getPED().substring(2, 3).trim().equals("0")) {
                                    plPermitidoComu = false;
                                }
                            }
                            if (f.getDocDoc().trim().equals("Nota Entrega")) {
                                if (oAgente.getNE().substring(2, 3).trim().equals("0")) {
                                    plPermitidoComu = false;
                                }
                            }
                        }
                        if (plPermitidoComu) {

                            Intent i2 = new Intent(this, FrmVPArtVenta.class);
                            i2.putExtra("Pedido", f.getPedido());
                            i2.putExtra("Ejercicio", f.getEje());
                            i2.putExtra("Serie", f.getSerie());
                            i2.putExtra("Centro", f.getCentro());
                            i2.putExtra("Terminal", String.format(Locale.getDefault(), "%d", f.getTermi()));
                            i2.putExtra("Numero", f.getNumero());
                            i2.putExtra("Tipo", f.getTipoDoc());
                            i2.putExtra("DocDoc", f.getDocDoc());
                            i2.putExtra("SRCD", "0");
                            i2.putExtra("DeciCan", piDeciCan);
                            i2.putExtra("DeciPre", piDeciPre);
                            i2.putExtra("DeciDto", piDeciDto);
                            i2.putExtra("DeciPv", piDeciPV);
                            i2.putExtra("Modifica", "1");
                            i2.putExtra("Dos", f.getDos());
                            i2.putExtra("Linea", 0);
                            i2.putExtra("SubLinea", 0);
                            i2.putExtra("CodCli", f.getCliente());
                            i2.putExtra("DE", f.getDE());
                            if (f.getCliente().trim().equals("NUEVO CLIE")) {
                                i2.putExtra("CodCli", "NUEVO CLIE");
                                i2.putExtra("NomFis", f.getNomFis());
                                i2.putExtra("DE", 0);
                            }
                            // Request code 2 brings control back here when the editor closes, so
                            // the list the user came from can be reopened.
                            startActivityForResult(i2, 2);
                        } else {
                            AvisoChulo("Aviso", "Modificación no parametrada", "");
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
		}

		else if (requestCode == 2)
		{
			// After the editor, the "OpcArt" preference says which list to reopen: "Ven" for sold
			// articles, "Dev" for returned ones. Any other value just stays on this screen.
			CargaShared();
			String OpcArt = prefe.getString("OpcArt", "");
			if(OpcArt.trim().equals("Ven"))
			{
				LanzarArticulos();
			}
			else if(OpcArt.trim().equals("Dev"))
			{
				LanzarArtDevueltos();
			}
		}

        // The breakdown saved by the piResuDesglo screen is reloaded.
        if (requestCode == piResuDesglo)
        {
            CargarDatosDesglose();
        }

        if (requestCode == piResuEnvPedOnline)
        {
            // Documents may have changed state after the online send, so the whole unfiltered list
            // is reloaded.
            docReco("0");
        }
		
	}

	public void CargaShared()
	{
		// prefe is first assigned here; the handlers that remove the article keys use it.
		prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plshServicioGPS = prefe.getBoolean("sdGPS", false);
		plDocAbierto = prefe.getBoolean("DocAbi", false);
        // Builds the web-service URL from the "externa" host and "puertoWS" port preferences; a
        // missing preference leaves its part empty.
        pcShURL="http://"+prefe.getString("externa","")+":"+prefe.getString("puertoWS","")+"/wsa/wsa1";
	}	
	
	private void CargaGestores()
	{
		
		try
		{
			// All managers share the one database opened in AbrirBD, so this must run only after
			// AbrirBD succeeds.
			gesPedCAB = new GestorPedCAB(db);
			gestorAGE = new GestorAgente(db);
			gestorGEN = new GestorGeneral(db);
			gesPedLIN = new GestorPedLIN(db);
			gesPEDLINTRZ = new GestorPedLinTRZ(db);
			gesPedIVA = new GestorPedIVA(db);
			gestorCLI = new GestorCliente(db);
			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMATRZ = new GestorAlmacenTRZ(db);
			gestorENT = new GestorEntrega(db);
			gestorART = new GestorArt(db);
            gestorFORPAGO= new GestorForPago(db);

        }
		catch(Exception e)
		{	
			Toast.makeText(getApplicationContext() ,""+ e, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * CARGAMOS LOS GENERALES
	 */
	private boolean CargaGenerales()
	{
		try
		{
			oGeneral = gestorGEN.leeGeneral();
			if(null!=oGeneral)
			{
				piDeciCan = oGeneral.getDeciCan();
		    	piDeciPre = oGeneral.getDeciPre();
		    	piDeciDto = oGeneral.getDeciDto();
		    	piDeciPV  = oGeneral.getDeciPV();
		    	// Takes a single character of Fun; a Fun shorter than 13 characters throws, which
		    	// the catch turns into a false result.
		    	pcTipoTRZ = oGeneral.getFun().substring(12, 13);	    	
			}
			else
			{
				return false;
			}

		}
		catch(Exception e)
		{
			Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;			
	}
	
	private boolean LeeCliente(String c, int de)
	{
		try
		{
			// The address number is passed as text without padding, e.g. 7 becomes "7".
			oCliente = gestorCLI.leeCliente(c, String.format(Locale.getDefault(),"%d",de));
		}
		catch(Exception e)
		{
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if(null!=oCliente)
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	/**
	 * "1" restricts the list to documents with fcFacPenTRZ '1'; any other value lists every row.
	 */
	public void docReco(String cOpcWh)
	{
		Lista_pedcab.clear();
		
		if(cOpcWh.equals("1"))
		{
			cQuery = "SELECT * FROM PEDIDOSCAB where fcFacPenTRZ = '1' ";	
		}
		else
		{	
			cQuery = "SELECT * FROM PEDIDOSCAB";	
		}
		    
	    // Columns are read by position, so the constructor call below depends on the table's
	    // column order.
	    crPedCab = db.rawQuery(cQuery, null);
		if (crPedCab.moveToFirst()) {

			// Los datos de direccion se conservan de un documento a otro si no se encuentran
			String sigla = "";
			String numero = "";
			String pobla = " ";
			String domicilio = "";
			
		    do {

		    	// Column 10 is the client code and column 11 its address number; both decide where
		    	// the shown address comes from.
		    	if (crPedCab.getString(10).trim().equals("NUEVO CLIE")) {
		    		plSWFR = true;
		    	}
		    	else
		    	{
		    		plSWFR = false;
		    	}
		    	
		    	if(plSWFR)
		    	{
		    		// A new client has no client record, so the address is read from columns 58,
		    		// 59, 60 and 62 of the document itself.
		    		sigla = crPedCab.getString(58);
		    		domicilio = crPedCab.getString(59);
		    		numero = crPedCab.getString(60);
		    		pobla = crPedCab.getString(62);
		    	}
		    	else
		    	{
		    		// For a known client the delivery address is tried first and the client's own
		    		// address second; if neither exists, the previous row's values stay.
		    		oEntrega = gestorENT.lee(crPedCab.getString(10), String.valueOf(crPedCab.getInt(11)));
		    		if(null!=oEntrega)
		    		{
		    			sigla = oEntrega.getSigla();
		    			domicilio = oEntrega.getDomicilio();
		    			numero = oEntrega.getNumero();
		    			pobla = oEntrega.getPobla();
		    		}
		    		else
		    		{
		    			oCliente = gestorCLI.leeCliente(crPedCab.getString(10), String.valueOf(crPedCab.getInt(11)));
		    			if(null!=oCliente)
		    			{
			    			sigla = oCliente.getSigla();
			    			domicilio = oCliente.getDomicilio();
			    			numero = oCliente.getNumero();
			    			pobla = oCliente.getPoblacion();
		    			}
		    		}
		    	}

		    	// Example: sigla "C", domicilio "Mayor", numero "5" and pobla "Soria" give
		    	// "C/Mayor,5 ,Soria".
		    	String lcDireccion = sigla+"/"+domicilio+","+numero+" ,"+pobla;

                // A null column 95 becomes "0" before it is passed to the constructor.
                String lcSFP = crPedCab.getString(95) == null ? "0" : crPedCab.getString(95);

		    	// Columns 92, 93 and 96 to 102 are not passed. The built address, lcSFP and a
		    	// blank string take their places in the argument list.
		    	oPedCab = new PedidosCab(
						crPedCab.getInt(0), crPedCab.getString(1), crPedCab.getInt(2),
						crPedCab.getString(3), crPedCab.getInt(4), crPedCab.getInt(5),
						crPedCab.getFloat(6), crPedCab.getString(7),
						crPedCab.getString(8), crPedCab.getString(9), crPedCab.getString(10),
						crPedCab.getInt(11), crPedCab.getString(12), crPedCab.getString(13),
						crPedCab.getString(14), crPedCab.getString(15),
						crPedCab.getString(16), crPedCab.getString(17),
						crPedCab.getFloat(18), crPedCab.getFloat(19), crPedCab.getFloat(20),
						crPedCab.getString(21), crPedCab.getFloat(22),
						crPedCab.getFloat(23), crPedCab.getFloat(24), crPedCab.getFloat(25),
						crPedCab.getInt(26), crPedCab.getFloat(27), crPedCab.getFloat(28),
						crPedCab.getInt(29), crPedCab.getFloat(30), crPedCab.getFloat(31),
						crPedCab.getFloat(32), crPedCab.getFloat(33), crPedCab.getFloat(34),
						crPedCab.getFloat(35), crPedCab.getInt(36), crPedCab.getInt(37),
						crPedCab.getInt(38), crPedCab.getInt(39), crPedCab.getInt(40),
						crPedCab.getInt(41), crPedCab.getInt(42), crPedCab.getString(43),
						crPedCab.getInt(44), crPedCab.getInt(45), crPedCab.getString(46),
						crPedCab.getFloat(47), crPedCab.getInt(48), crPedCab.getInt(49),
						crPedCab.getInt(50), crPedCab.getFloat(51),
						crPedCab.getString(52), crPedCab.getString(53), crPedCab.getInt(54),
						crPedCab.getInt(55), crPedCab.getInt(56), crPedCab.getInt(57),
						crPedCab.getString(58), crPedCab.getString(59),
						crPedCab.getString(60), crPedCab.getString(61), crPedCab.getString(62),
						crPedCab.getString(63), crPedCab.getString(64),
						crPedCab.getInt(65), crPedCab.getInt(66),
						crPedCab.getFloat(67), crPedCab.getFloat(68),
						crPedCab.getString(69), crPedCab.getFloat(70),crPedCab.getInt(71)
						,crPedCab.getInt(72),crPedCab.getInt(73),crPedCab.getInt(74)
						,crPedCab.getFloat(75),crPedCab.getFloat(76),crPedCab.getString(77)
						,crPedCab.getString(78),crPedCab.getString(79),crPedCab.getString(80),crPedCab.getString(81)
						,crPedCab.getString(82),crPedCab.getFloat(83), crPedCab.getFloat(84)
						,crPedCab.getString(85),crPedCab.getString(86),crPedCab.getString(87)
						,crPedCab.getString(88),crPedCab.getString(89),crPedCab.getString(90), crPedCab.getString(91)
						,crPedCab.getString(94),lcDireccion, lcSFP," " , crPedCab.getFloat(103)
                        ,crPedCab.getString(104)
                        ,crPedCab.getFloat(105),crPedCab.getFloat(106),crPedCab.getFloat(107),crPedCab.getFloat(108)
                        ,crPedCab.getFloat(109),crPedCab.getFloat(110),crPedCab.getFloat(111)
                        ,crPedCab.getString(112),crPedCab.getString(113)
						,crPedCab.getInt(114)
						,crPedCab.getString(115));

		    			    	
			 // Añadimos el documento a la lista
		    Lista_pedcab.add(oPedCab);
		 
		    } while (crPedCab.moveToNext());		    
		}		
		 
		// The cursor is closed once every value has gone into PedidosCab objects, which the
		// adapter uses from then on.
		crPedCab.close();

		lvDoc.setTextFilterEnabled(true);
		// A new adapter replaces the old one each time, so list positions match the rebuilt
		// Lista_pedcab.
		DocRecoAdapter adapter = new DocRecoAdapter(this, Lista_pedcab);
		
		lvDoc.setAdapter(adapter);
		
		OcultaTeclado();
	}
	
	public void OcultaTeclado() {
	    // Hides the soft keyboard both through the window input mode and through the view that has
	    // focus, if any.
	    getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        InputMethodManager imm = (InputMethodManager) getSystemService(
	                INPUT_METHOD_SERVICE);
	        View v = getCurrentFocus();
	        if (v != null) {
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }        
	}

	private void Impresion()
	{
		// Passes the stored static keys; pcEmisor is the terminal number as text.
		Intent i2 = new Intent(getApplicationContext(), FrmImpri.class); 
	    i2.putExtra("Pedido", pcPedido);
	    i2.putExtra("Ejercicio", piEjer);
	    i2.putExtra("Serie", pcSerie);
	    i2.putExtra("Centro", piCentro);
	    i2.putExtra("Terminal", pcEmisor);
	    i2.putExtra("Numero", pdNumero);
	    startActivity(i2);
	}
	
	
	private void ConfirmaAnulacion()
	{
		try
		{
			// Reads the document again so oPedCab holds current data before the permission check
			// and the cancellation.
			if(leePedido(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero))
			{
				plSWFR = false;
				if(oPedCab.getCliente().trim().equals("NUEVO CLIE")) {
                    plSWFR = true;
                }
				// Cancel permission is character 3 of the agent's FAC, PED or NE string; "0"
				// denies. Types outside these three stay allowed.
				if(leeAgente(oPedCab.getAge())) 
				{
					boolean plPermitido = true;
					
					if(oPedCab.getDocDoc().trim().equals("Factura") || oPedCab.getDocDoc().trim().equals("Albaran"))
		    		{
						if(oAgente.getFAC().substring(3, 4).trim().equals("0")) {
                            plPermitido = false;
                        }
		    		}
					if(oPedCab.getDocDoc().trim().equals("Pedido"))
		    		{
						if(oAgente.getPED().substring(3, 4).trim().equals("0")) {
                            plPermitido = false;
                        }
		    		}
					if(oPedCab.getDocDoc().trim().equals("Nota Entrega"))
		    		{
						if(oAgente.getNE().substring(3, 4).trim().equals("0")) {
                            plPermitido = false;
                        }
		    		}
					if(plPermitido)
					{
						String lcDocDoc = oPedCab.getDocDoc();
						// Example: a "Factura" with TipoDoc "V" gets the title "Factura Venta";
						// any other TipoDoc adds " Devolucion".
						if(oPedCab.getTipoDoc().trim().equals("V"))
					    {
							lcDocDoc = lcDocDoc + " Venta" ;
					    }
					    else
					    {
					    	lcDocDoc = lcDocDoc+ " Devolucion" ;
					    }
						
						// If the client is not found, e.g. for a new client, pdRieAcum keeps its
						// earlier value.
						if(LeeCliente(oPedCab.getCliente(), oPedCab.getDE()))
						{
							pdRieAcum = oCliente.getRiesAcum();
						}
						// The total comes from the tax table plus the financing and deposit
						// amounts, rounded to two decimals for both the message and the risk
						// update.
						pdTOTAL = gesPedIVA.TOTALIZA(
								pcPedido, piEjer, pcSerie, piCentro, 
								Integer.parseInt(pcEmisor), pdNumero,
								oPedCab.getdFinImp(),oPedCab.getFinCiva(),oPedCab.getFinCreq(),oPedCab.getFianza());
						pdTOTAL = MdShared.Redondea(pdTOTAL, 2);
						// With prOption true this call blocks in a nested loop until Sí or No sets
						// plResul.
						DialogoAviso(lcDocDoc, "Importe "+fFormataImp(pdTOTAL, 7, 2), "¿Confirma ANULACION?", true, false);
						if(plResul)
						{
							// After the cancellation the list is reloaded, so the row disappears
							// or shows as cancelled.
							Anulacion();
							docReco("0");
						}
					}
					else
					{
						Aviso("Imposible anulación","Anulación no parametrada.");
					}	
				}
				else
				{
					Aviso("ERROR","No encuentra agente");
				}
			}
			else
			{
				Aviso("ERROR","No encuentra documento");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
private void Anulacion()
{
	
	try {

		// Orders have no stock effect, so only the other types return stock and delete warehouse
		// movements.
		if (oPedCab.getDocDoc().trim().equals("Pedido"))
		{
			// Es la linea de un pedido por lo tanto no actualizamos nada
		}
		else
		{
			// SubLineas with "-" reverses the stock of each line before the movements themselves
			// are deleted.
			gestorALMA.SubLineas(pcPedido,piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero,"-",oPedCab.getTipoDoc(),oPedCab.getDos(),piDeciCan);
			gestorALMA.BorraLineas(pcPedido,piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero,oPedCab.getTipoDoc(),oPedCab.getDos(),piDeciCan);

			if(!pcTipoTRZ.trim().equals("0"))
			{
				gestorALMATRZ.BorraTodo(pcPedido, piEjer, pcSerie, piCentro,
						   Integer.parseInt(pcEmisor), pdNumero, oPedCab.getTipoDoc(), piDeciCan);
			}

			// Actualizamos el ENVASE
			String lcQuery = "SELECT fcLevArt, fiLevPres, fdLevDepo, fdLevVenta "
					+ "from EnvaseLin "
					+ " WHERE  EnvaseLin.fcLevPedido = ?  "
					+ "AND  EnvaseLin.fiLevEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" "
					+ "AND  EnvaseLin.fcLevSerie = ? "
					+ "AND  EnvaseLin.fiLevCentro = "+String.format(Locale.getDefault(),"%d",piCentro)+" "
					+ "AND EnvaseLin.fiLevTermi = "+String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+" "
					+ "AND EnvaseLin.fdLevNumero = "+java.lang.String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");
			// Keys are formatted into the SQL: exercise with four digits, terminal with two, and
			// number with "%f" and its comma turned into a point. Example: exercise 24, terminal
			// 3, number 15 give 0024, 03 and 15.000000.
			Cursor tcEnv = db.rawQuery(lcQuery, new String[]{pcPedido, pcSerie});
			if (tcEnv.moveToFirst()) {
				do {

					float ldDepos = tcEnv.getFloat(2);
					float ldVenta = tcEnv.getFloat(3);
					// The deposit and sale quantities of each container line go back to stock
					// separately, each with movement type "R"; zero quantities are skipped.
					if(ldDepos!=0)
					{
						ActuExistencias(tcEnv.getString(0), tcEnv.getInt(1), 0, 0, "R", ldDepos, 0, "R");
					}
					if(ldVenta!=0)
					{
						ActuExistencias(tcEnv.getString(0), tcEnv.getInt(1), 0, 0, "R", ldVenta, 0, "R");
					}

				} while (tcEnv.moveToNext());
			}
			tcEnv.close();
		}

		String lcQuery = "DELETE FROM EnvaseLin WHERE "
				+ " EnvaseLin.fcLevPedido = ? "
				+ "AND  EnvaseLin.fiLevEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" "
				+ "AND  EnvaseLin.fcLevSerie = ? "
				+ "AND  EnvaseLin.fiLevCentro = "+String.format(Locale.getDefault(),"%d",piCentro)+" "
				+ "AND EnvaseLin.fiLevTermi = "+String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+" "
				+ "AND EnvaseLin.fdLevNumero = "+java.lang.String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");

		// Container lines are deleted for every document type, orders included, once any stock has
		// been returned.
		db.execSQL(lcQuery, new Object[]{pcPedido, pcSerie});

		// The tax rows are passed to Acera and the lines deleted first; the header is handled
		// last.
		gesPedIVA.Acera(
				pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero);
		gesPedLIN.BorraLineas(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor),
				pdNumero);

		// Borrar tambien si usan trazabilidad.
		if(!pcTipoTRZ.trim().equals("0"))
		{
			gesPEDLINTRZ.BorraLineas(pcPedido, piEjer, pcSerie, piCentro,
									 Integer.parseInt(pcEmisor), pdNumero);
			gesPEDLINTRZ.BorraIMPLineas(pcPedido, piEjer, pcSerie, piCentro,
										Integer.parseInt(pcEmisor), pdNumero);
		}

		// En devolucion el importe queda con su signo, en venta se resta del riesgo
		if(oPedCab.getTipoDoc().trim().equals("D"))
	    {
	    	// Example: a sale with pdTOTAL 120.50 and risk 300 ends at -120.50 and stores 179.50.
	    	// For "D" the two negations cancel, so the total is added with its own sign.
	    	pdTOTAL = 0-pdTOTAL;
	    }
    	pdTOTAL = 0-pdTOTAL;
		

		if(!plSWFR)
		{
			// Actualizamos cliente
			try
			{

				// The new risk is written with two decimals and a point, e.g. 179.5 becomes
				// "179.50"; the address number is padded to three digits, e.g. 1 becomes "001".
				lcQuery = "UPDATE CLIENTES SET fdCliRiesAcum = "
                        + String.format(Locale.getDefault(), "%.2f",(pdRieAcum + pdTOTAL)).replace(",", ".")
						+ " WHERE  fcCliCod = ?"
						+ " and fiCliDE = "+ String.format(Locale.getDefault(),"%03d",oPedCab.getDE());

				// A failure here is only printed, and the cancellation goes on with the header and
				// the audit.
				db.execSQL(lcQuery, new Object[]{oPedCab.getCliente()});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}

		// Invoices stay stored and are only marked as cancelled; every other type loses its header
		// and its lines.
		if(oPedCab.getDocDoc().trim().equals("Factura"))
		{
			gesPedCAB.MarcaAnulada(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero);
		}
		else
		{
			gesPedCAB.BorraPedidosCab(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero);
			gesPedCAB.BorraLineas(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero);
		}

		String lcCliGraba = oPedCab.getCliente();
		if(plSWFR)
		{
			lcCliGraba = "NUEVO CLIE";
		}

		// AUDITORIA
        ServGPS=null;
        // A GPS service is made only when the preference allows it. When there is no service or no
        // location, the plain audit without coordinates is written.
        if(plshServicioGPS){ServGPS = new ServicioGPS(this);}

		if(null!=ServGPS && ServGPS.canGetLocation()) {
			// Delivery notes record code 982 and other types 997. A second record, 981 or 980,
			// carries the paid amount when it is not zero.
			if (oPedCab.getDocDoc().trim().equals("Albaran")) {
				gestorAUDIGPS.Graba(982, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), 0, "",ServGPS.getLatitude(),ServGPS.getLongitude());
				if (oPedCab.getPagado() != 0) {
					gestorAUDIGPS.Graba(981, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), oPedCab.getPagado(), "",ServGPS.getLatitude(),ServGPS.getLongitude());
				}
			} else {
				gestorAUDIGPS.Graba(997, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), 0, "",ServGPS.getLatitude(),ServGPS.getLongitude());
				if (oPedCab.getPagado() != 0) {
					gestorAUDIGPS.Graba(980, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), oPedCab.getPagado(), "",ServGPS.getLatitude(),ServGPS.getLongitude());
				}
			}
		}else
		{
			if (oPedCab.getDocDoc().trim().equals("Albaran")) {
				gestorAUDI.Graba(982, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), 0, "");
				if (oPedCab.getPagado() != 0) {
					gestorAUDI.Graba(981, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), oPedCab.getPagado(), "");
				}
			}
			else
			{
				gestorAUDI.Graba(997, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), 0, "");
				if (oPedCab.getPagado() != 0) {
					gestorAUDI.Graba(980, lcCliGraba, oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), oPedCab.getPagado(), "");
				}
			}

		}

    if(null!=ServGPS)
    {
        // Stops location updates once the audits are written.
        ServGPS.stopUsingGPS();
    }
} catch (Exception e) {
		// Any exception in the steps above ends the cancellation with this one message.
		Aviso("Error borrando documento", "");
	}
	
}

private void ActuExistencias(String lcArticulo, int liAgAlm, float ldCanAnt, int liAgCom, String lcTipOPeAnt, float ldCanNueva, float ldPrecio, String tpDoMOpe)
{
    // Skips the "***" article and does nothing when no document is selected. Stock moves use the
    // document's Dos and type and the general quantity decimals.
    if(!lcArticulo.trim().equals("***"))
	{
    	if(!pcPedido.trim().equals(""))
    	{
    		gestorALMA.ActuAlmacen(lcArticulo, liAgAlm, oPedCab.getDos(), ldCanAnt, liAgCom, lcTipOPeAnt,ldCanNueva, ldPrecio, oPedCab.getTipoDoc(), tpDoMOpe,oGeneral.getDeciCan());
    	}
    }
}

private boolean leePedido(String cLcPedido, int piEje,String pcSer,int piCen, int piTer, float pdNum)
{
	try
	{
		// oPedCab becomes null when the document is not found, and the caller gets false.
		oPedCab = gesPedCAB.leePedido(cLcPedido, piEje, pcSer, piCen, piTer, pdNum);
	}
	catch(Exception e)
	{
		Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_LONG).show();
		return false;
	}
	if(null!=oPedCab)
	{
		return true;
	}
	else
	{
		return false;
	}		
}

private boolean leeAgente(int liAgente)
{
	try
	{
		// Replaces the shared oAgente that every later flag check reads, so the most recent call
		// decides whose flags apply.
		oAgente = gestorAGE.leeAgente(liAgente);
	}
	catch(Exception e)
	{
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		return false;
	}
	if(null!=oAgente)
	{
		return true;
	}
	else
	{
		return false;
	}		
}

	
	public boolean AbrirBD()
	{
		try 
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();		
			// gesPedCAB is made here already, so it exists even if CargaGestores fails later.
			gesPedCAB = new GestorPedCAB(db);
			return true;
		} 
		catch (Exception e) 
		{
			android.widget.Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;	
		}
	}
	
	public void Aviso(String lcTitulo, String lcMensaje)
	{
	 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
		
		// A blank title is replaced with the fixed application title.
		if(lcTitulo.trim().equals(""))
		{
			builder.setTitle("Teradroid (Ejemplosoft)"); 
		}
		else
		{
			builder.setTitle(lcTitulo); 
		}

		
		builder.setMessage(lcMensaje);
	 
			builder.setCancelable(false);
			builder.setNeutralButton("Aceptar",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int id) {
					dialog.cancel();
					dialog.dismiss();
					// With no database open, the screen closes once the message is accepted.
					if (db == null) finish();
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void AvisoChulo(String pcTitulo, String pcMsj1, String pcMsj2)
	{
		// Dismisses any earlier dialog first, because customDialog holds only one at a time.
		if (customDialog != null)
		{
			customDialog.dismiss();
		}
		
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
		
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);          
        customDialog.setContentView(R.layout.dialogo_comun);
        
        TextView tvTitulo = ((TextView)customDialog.findViewById(R.id.tvTitulo));
        tvTitulo.setText(pcTitulo);
        
        TextView tvMsj1 = ((TextView)customDialog.findViewById(R.id.tvMsj1));
        tvMsj1.setText(pcMsj1);
        
        TextView tvMsj2 = ((TextView)customDialog.findViewById(R.id.tvMsj2));
        tvMsj2.setText(pcMsj2);
        
        LinearLayout lyBtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);        
        
        tvMsj1.setText(pcMsj1);
        
        // Only the Aceptar row is shown, and it just closes the dialog without touching plResul.
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	customDialog.dismiss();
            }
        });

        customDialog.show();
	}
	
	private int StringToInteger(String NumStringDecimal)
	{
		try
		{
			NumStringDecimal = NumStringDecimal.trim();
			// Pads to 80 characters and trims again, then turns commas into points. So "3,5"
			// becomes "3.5", fails to parse and gives 0, while " 03 " gives 3.
			NumStringDecimal = java.lang.String.format(Locale.getDefault(),"%-80s", NumStringDecimal);
			NumStringDecimal = NumStringDecimal.replace(",", ".");				
			return Integer.parseInt(NumStringDecimal.trim());
		}
		catch(NumberFormatException nfe)
		{
			return 0;
		}			
	}	
	
	private void OpcionDialogo()
	{
		// Option "1" prints. A document whose pending-traceability mark is anything but "0" is
		// refused as open.
		if(pcOpci.trim().equals("1"))
		{
			if(pcPenTRZ.trim().equals("0"))
			{
				// With an empty document code, a single-button notice is shown first and then the
				// editor is reopened for that key.
				if(pcPedido.trim().equals(""))
				{
					DialogoAviso("Documento incompleto", "Finalizamos documento", "", true, true);
					try
					{
						if(leePedido(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero))
						{
							Intent i2 = new Intent(this, FrmVPArtVenta.class); 
					        i2.putExtra("Pedido", oPedCab.getPedido());
					        i2.putExtra("Ejercicio", oPedCab.getEje());
					        i2.putExtra("Serie", oPedCab.getSerie());
					        i2.putExtra("Centro", oPedCab.getCentro());
					        i2.putExtra("Terminal", String.format(Locale.getDefault(),"%d",oPedCab.getTermi()));
					        i2.putExtra("Numero", oPedCab.getNumero());
					        i2.putExtra("Tipo", oPedCab.getTipoDoc());
							i2.putExtra("DocDoc", oPedCab.getDocDoc());
						i2.putExtra("SRCD", "0");
					    i2.putExtra("DeciCan", piDeciCan);
					    i2.putExtra("DeciPre", piDeciPre);
					    i2.putExtra("DeciDto", piDeciDto);
					    i2.putExtra("DeciPv", piDeciPV);
					    i2.putExtra("Modifica", "1");
					    i2.putExtra("Dos", oPedCab.getDos());
					    i2.putExtra("Linea", 0);
					    i2.putExtra("SubLinea", 0);
					    i2.putExtra("CodCli", oPedCab.getCliente());
					    	i2.putExtra("DE", oPedCab.getDE());
		        		if(oPedCab.getCliente().trim().equals("NUEVO CLIE"))
	        			{
	        				i2.putExtra("CodCli", "NUEVO CLIE");
	        				i2.putExtra("NomFis", oPedCab.getNomFis());
	        				i2.putExtra("DE", 0);	        			
			        	}
					    startActivity(i2); 
					    if(null!=db) db.close();
			        	myBDAdapter.close();
					    finish();
					}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					// With trace type "1", non-order documents whose traced lines are incomplete
					// go back to the editor instead of being printed.
					if(pcTipoTRZ.trim().equals("1") && !pcTipoDoc.trim().equals("Pedido"))
					{
						// AcumDifeTRZ also reads oPedCab again through leePedido, and the intent
						// below uses that data.
						if(AcumDifeTRZ(false))
						{
							try
							{
								DialogoAviso("Diferencias trazabilidad", "Trazabilidad incompleta", "Procederemos a su modificación", true, true);
								Intent i2 = new Intent(this, FrmVPArtVenta.class); 
						        i2.putExtra("Pedido", oPedCab.getPedido());
						        i2.putExtra("Ejercicio", oPedCab.getEje());
						        i2.putExtra("Serie", oPedCab.getSerie());
						        i2.putExtra("Centro", oPedCab.getCentro());
						        i2.putExtra("Terminal", String.format(Locale.getDefault(),"%d",oPedCab.getTermi()));
						        i2.putExtra("Numero", oPedCab.getNumero());
						        i2.putExtra("Tipo", oPedCab.getTipoDoc());
								i2.putExtra("DocDoc", oPedCab.getDocDoc());
						        i2.putExtra("SRCD", "0");
							    i2.putExtra("DeciCan", piDeciCan);
							    i2.putExtra("DeciPre", piDeciPre);
							    i2.putExtra("DeciDto", piDeciDto);
							    i2.putExtra("DeciPv", piDeciPV);
							    i2.putExtra("Modifica", "1");
							    i2.putExtra("Dos", oPedCab.getDos());
							    i2.putExtra("Linea", 0);
							    i2.putExtra("SubLinea", 0);
							    i2.putExtra("CodCli", oPedCab.getCliente());
							    i2.putExtra("DE", oPedCab.getDE());
			        		if(oPedCab.getCliente().trim().equals("NUEVO CLIE"))
		        			{
		        				i2.putExtra("CodCli", "NUEVO CLIE");
		        				i2.putExtra("NomFis", oPedCab.getNomFis());
		        				i2.putExtra("DE", 0);	        			
				        	}
							    startActivity(i2); 
							    if(null!=db) db.close();
					        	myBDAdapter.close();
							    finish();
								}
					    catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						else
						{
                            // When character 40 of the general cVar2 is "1", printing needs a
                            // stored QR for the document; a blank ExisteQR result blocks it.
                            if(oGeneral.getcVar2().substring(40,41).equals("1")) {
                                if (gesPedCAB.ExisteQR(oPedCab.getEje(), oPedCab.getSerie(), oPedCab.getCentro(), oPedCab.getTermi(), oPedCab.getNumero(), this).trim().equals("")) {
                                    Aviso("Imposible impresión", "Documento Sin firmar para QR");
                                } else {
                                    Impresion();
                                }
                            }else{
						    Impresion();}
						}
					}
					else
					{
                        if(oGeneral.getcVar2().substring(40,41).equals("1")) {
                            if (gesPedCAB.ExisteQR(oPedCab.getEje(), oPedCab.getSerie(), oPedCab.getCentro(), oPedCab.getTermi(), oPedCab.getNumero(), this).trim().equals("")) {
                                Aviso("Imposible impresión", "Documento Sin firmar para QR");
                            } else {
                                Impresion();
                            }
                        }else {
                            Impresion();
                        }
					}					
				}
			}
			else
			{
				Aviso("Imposible impresión", "Documento ABIERTO");
			}
		}
		else if(pcOpci.trim().equals("2"))
		{
			ConfirmaAnulacion();
		}
		else if(pcOpci.trim().equals("3"))
		{
			// Loads the legal cash limit and character 5 of the agent's VAR, which TestEfectivo
			// uses to accept, ask about or refuse cash above that limit.
			pdMaxEfec = oGeneral.getMaxEfe();
			pcAgeMaxEfe = oAgente.getVAR().substring(5, 6);
			CambioPagadoDialog();
		}
		else
		{
			// Salir, or any choice other than 1 to 3, clears the article keys and closes the whole
			// screen, not only the dialog.
			prefe.edit().remove("OpcArt").remove("posUlt").remove( "pcCodigo").remove( "piPrese").remove( "pcDescripcion").remove( "pcTipArt").remove( "pcMed").remove( "piAgAlm").remove( "piAgBas").remove( "piagLog").remove( "piAgCom").remove( "piAgCsm").remove( "pdSumTam").remove( "pdMult").remove( "pdUndCsm").remove( "pdUndAlm").remove( "pdUndCom").remove( "pdUndLog").commit();
			finish();
		}
	}
		
	/******************************************
     * Dialogo Opcion                         *
     ******************************************/
    public void DialogoOpcion(String pcTitulo, String pcMsj1)
    { 
    	customDialog = new Dialog(FrmDocRecogidos.this,R.style.Theme_Dialog_Translucent);
		
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);          
        customDialog.setContentView(R.layout.dialogo_opcion);
        
        TextView tvTitulo = ((TextView)customDialog.findViewById(R.id.tvTitulo));
        tvTitulo.setText(pcTitulo);
        
        rb1 = (RadioButton)customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton)customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton)customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton)customDialog.findViewById(R.id.rb4);
        
        rb1.setText("IMPRESION documento");
        rb2.setText("ANULACION documento");
        rb3.setText("PAGADO documento");
        rb4.setText("");

        // rb3 and rb4 start hidden; nothing here shows rb4 again.
        rb3.setVisibility(View.GONE);
        rb4.setVisibility(View.GONE);

        if(plCambPagado)
        {
        	if(oPedCab.getDocDoc().trim().equals("Factura") || oPedCab.getDocDoc().equals("Albaran"))
        	{
        		// Example: with character 8 of Plus set to "0", an Albaran gets no paid option
        		// while a Factura still does.
        		if(oGeneral.getPlus().substring(8,9).equals("0") && oPedCab.getDocDoc().equals("Albaran"))
        		{
				// En caso que no este parametrado que los Albaranes se puedan cobrar esta opcion
				// no estará disponible
				rb3.setVisibility(View.GONE);
        		}
        		else
        		{
        			rb3.setVisibility(View.VISIBLE);
        		}
        	}
        }

        // Radio buttons are enabled by default, so rb1 is normally the one preselected.
        if(rb1.isEnabled())
        {
        	rb1.setChecked(true);
        }
        else if(rb2.isEnabled())
        {
        	rb2.setChecked(true);
        }
        
        LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);
        
        Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The checks run in order, so the last checked button wins; with none checked,
            	// pcOpci keeps its previous value.
            	if(rb1.isChecked())
            	{
            		pcOpci = "1";
            	}
            	if(rb2.isChecked())
            	{
            		pcOpci = "2";
            	}
            	if(rb3.isChecked())
            	{
            		pcOpci = "3";
            	}
            	if(rb4.isChecked())
            	{
            		pcOpci = "4";
            	}
            	
            	customDialog.dismiss();
            	OpcionDialogo();
            }
        });
		
        Button btnSalir = (Button) customDialog.findViewById(R.id.btSalir);
		btnSalir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	pcOpci = "0";     
            	customDialog.dismiss();
            	OpcionDialogo();
            }
        });

        customDialog.show();
    }
	
	public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean prOption, boolean prUnaOpcion)
    { 
    	// Closes the current dialog first, since this one reuses customDialog.
    	if (customDialog != null)
		{
			customDialog.dismiss();
		}
    	
    	if(prOption)
    	{
    		// The callback throws on purpose to break out of Looper.loop below; the catch swallows
    		// it and the method returns. With prOption false no handler is made here, and the
    		// method returns right after showing the dialog.
    		handler = new Handler(new Handler.Callback() 
			{

			public boolean handleMessage(Message msg) 
			{
			throw new RuntimeException();

			}
			});
    	}
    	
    	customDialog = new Dialog(FrmDocRecogidos.this,R.style.Theme_Dialog_Translucent);
		
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);          
        customDialog.setContentView(R.layout.dialogo_comun);
        
        TextView tvTitulo = ((TextView)customDialog.findViewById(R.id.tvTitulo));
        tvTitulo.setText(pcTitulo);
        
        TextView tvMsj1 = ((TextView)customDialog.findViewById(R.id.tvMsj1));
        tvMsj1.setText(pcMsj1);
        
        TextView tvMsj2 = ((TextView)customDialog.findViewById(R.id.tvMsj2));
        tvMsj2.setText(pcMsj2);
        
        LinearLayout lyBtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);        
        
        tvMsj1.setText(pcMsj1);
        
        lyBtYN.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);
        
        // prUnaOpcion true shows only Aceptar, which also sets plResul true; false shows the Sí
        // and No row.
        if(prUnaOpcion)
        {
        	 lyBtYN.setVisibility(View.GONE);
             lyBtAcep.setVisibility(View.VISIBLE);
        }
        else
        {
        	lyBtYN.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE); 	
        }
                
        Button btnNO = (Button) customDialog.findViewById(R.id.btNo);
		btnNO.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0)
            {
            	// Each button sets plResul before posting the message that ends the nested loop,
            	// so the caller reads the right answer.
            	plResul = false;
            	handler.sendMessage(handler.obtainMessage());
            	customDialog.dismiss();   	
            }
        });
		
		Button btnSI = (Button) customDialog.findViewById(R.id.btSi);
		btnSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
            	plResul=true;
            	handler.sendMessage(handler.obtainMessage());
            	customDialog.dismiss();     	
            }
        });
		
		Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
            	plResul=true;
            	handler.sendMessage(handler.obtainMessage());
            	customDialog.dismiss();     	
            }
        });

        customDialog.show();
        
        // Blocks the caller until a button is pressed, while the nested loop keeps handling UI
        // events.
        if(prOption)
        {
    		try
    		{
    			Looper.loop();
    		}
    		catch(RuntimeException e2)
    	    {
    			
    	    }
        }
    }

	private String fFormataImp(Float pdImporte, int piEnteros, int piDecimales)
	{
		String lcRetorno = "";
		String lcImporteEnt = "",lcImporteDec = "";
		String lcDecimales = "";
		int liImporte=0;
		boolean plNegativo = false;
		
		// Works on the absolute value; a minus sign is added after the decimals.
		if(pdImporte < 0 )
		{
			plNegativo = true;
			pdImporte = 0 - pdImporte;
		}
		
		// Example: 1234.5 with 7 integer digits and 2 decimals gives integer text "1234", padded
		// by MdShared.LPAD to 7, decimals "50" and result "1234,50" after that padding. -1234.5
		// gives decimals "50-".
		liImporte = pdImporte.intValue();
		
		lcImporteEnt = MdShared.RPAD(java.lang.String.format(Locale.getDefault(),"%7d",liImporte),7).substring(0, piEnteros).trim();
		lcImporteEnt = MdShared.LPAD(lcImporteEnt, piEnteros);
		
		// substring(2) drops the leading "0" and the separator of the fraction, whichever the
		// locale uses, e.g. "0,50000" becomes "50000".
		lcImporteDec = java.lang.String.format(Locale.getDefault(),"%.5f",pdImporte-liImporte);
		lcDecimales = MdShared.RPAD(lcImporteDec.substring(2,lcImporteDec.length() ), 5).substring(0, piDecimales);
		
		if(plNegativo)
		{
			lcDecimales = lcDecimales.trim()+"-";
		}
		
		if(piDecimales != 0) 
		{
			lcRetorno = lcImporteEnt+","+lcDecimales;
		}
		else
		{
			lcRetorno = lcImporteEnt;
		}

		return lcRetorno;
	}
	
	private boolean AcumDifeTRZ(boolean prAviso)
	{
		boolean plRet=false;
		try
		{
			// Returns true when at least one checked line is incomplete. An exception shows a
			// message and returns the value found up to that point.
			if(leePedido(pcPedido, piEjer, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero))
			{
			
				// Reads the selected document's lines in line and sub-line order, with the keys
				// formatted as in Anulacion.
				String lcQuery = "SELECT fcArticulo, fiPress, fcRecu, fcTeleventa, fdCan, fiUnd, fiLinea, fiSubLinea, fdCANCsm, "+
							     "fcCOE, fiCoETip, fcOfe, fiOfeTip, fcPrE, fiPrETipo, fcClaveLP, fcSiUnd FROM PedidosLin " +
					             "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" "+
					             " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",piCentro)+" " +
					             " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",StringToInteger(pcEmisor))+" "+
					             " AND PedidosLin.fdNum = "+java.lang.String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".")+" ORDER BY PedidosLin.fiLinea , PedidosLin.fiSublinea"
					             ;
				Cursor crTemp = db.rawQuery(lcQuery, new String[]{pcPedido, pcSerie});
				if (crTemp.moveToFirst()) {
			 
				    do {
				    	
				    	// The presentation code is padded to three digits for the article lookup,
				    	// e.g. 2 becomes "002".
				    	if(leeArt(crTemp.getString(0), String.format(Locale.getDefault(),"%03d",crTemp.getInt(1))))
				    	{
				    		
				    		float ldCantidad = crTemp.getFloat(4);
				    		int liUnidades = crTemp.getInt(5);
				    		int liSubLin = crTemp.getInt(7);
				    		float ldCanCsm = MdShared.Redondea(ldCantidad, piDeciCan);
				    		
				    		// Only traced articles whose line has fcRecu "R" and fcTeleventa "0"
				    		// are checked.
				    		if(oArticulo.getTrz().trim().equals("1") && crTemp.getString(2).trim().equals("R") && crTemp.getString(3).trim().equals("0"))
				    		{
				    			
				    			// Vamos a controlar que si es oferta o similar si no tiene diferencias que pasemos
				    			// leyendo la siguiente linea para que no nos inicialice linea
				    			int 	liOfeTip = crTemp.getInt(12);
				    			int 	ipretip = crTemp.getInt(14);
				    			String 	lcclavlp  = crTemp.getString(15);
    			
				    			boolean plGrabar = false;
				    			
				    			// In an order, only return lines with a positive quantity and sale
				    			// lines with a negative quantity are checked; in other types every
				    			// line is.
				    			if(oPedCab.getDocDoc().trim().equals("Pedido"))
				    			{
				    				if(oPedCab.getTipoDoc().trim().equals("D") && ldCanCsm>0)
				    				{
				    					plGrabar = true;
				    				}
				    				if(oPedCab.getTipoDoc().trim().equals("V") && ldCanCsm<0)
				    				{
				    					plGrabar = true;
				    				}
				    			}
				    			else
				    			{
				    				plGrabar = true;
				    			}
				    			if(plGrabar)
				    			{
				    				if(liSubLin==0 || (liOfeTip==3 || liOfeTip==7 || ipretip==3 || ipretip==7 || ipretip==12 || !lcclavlp.trim().equals("")))
				    				{
				    					
				    				}
				    				else
				    				{
				    					plGrabar = false;
				    				}
				    			}
				    			
				    			if(plGrabar)
				    			{
				    				// A false islValor1 from LineaTRZCompleta marks this line as
				    				// incomplete and makes the method return true.
				    				oByRef = gesPEDLINTRZ.LineaTRZCompleta(
				    						pcPedido, piEjer, pcSerie, piCentro, StringToInteger(pcEmisor), 
				    						pdNumero, crTemp.getInt(6), crTemp.getInt(7), ldCanCsm, liUnidades, 
				    						crTemp.getFloat(8), oArticulo.getTipArt(), oArticulo.getMult(), crTemp.getString(16));
				    			
				    				if(oByRef.islValor1()==false)
				    				{
				    					plRet = true;
				    				}	
				    			}
				    			
				    		}
				    	}
				    } while (crTemp.moveToNext());			    
				}
				 
				crTemp.close();
			}
		}
		catch(Exception ex)
		{
			Aviso("ERROR (TEST-TRZ)", ex.getMessage());
		}
		
		return plRet;
	}
	
	private boolean leeArt(String lcArticulo, String lcPres)
	{
		try
		{
			oArticulo = gestorART.leeArt(lcArticulo, lcPres, true);
		}
		catch(Exception e)
		{
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if(null!=oArticulo)
		{
			return true;
		}
		else
		{
			return false;
		}		
    }
	
    /******************************************
     * Cambio del Pagado desde nueva pestaña  * 
     ******************************************/
    public Dialog CambioPagadoDialog()
    {

        final Dialog dialog = new Dialog(this);
        // A full-screen, title-less dialog reusing dialogo_fin, with the fields not needed here
        // hidden and the keyboard shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_fin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));   
        dialog.show();

        lblAlbaran = (TextView)dialog.findViewById(R.id.textView1);
        lblAlbaran.setVisibility(View.GONE);
        
        lblPedido = (TextView)dialog.findViewById(R.id.textView2);
        lblPedido.setVisibility(View.GONE);
        
        lblTotal = (TextView)dialog.findViewById(R.id.textView3);
        
        lblPagado = (TextView)dialog.findViewById(R.id.textView4);
        
        lblEfectivo = (TextView)dialog.findViewById(R.id.textView5);
        
        lblPregunta = (TextView)dialog.findViewById(R.id.textView6);

        lblDesc = (TextView)dialog.findViewById(R.id.tv1);
        lblDesc.setText("Factura Venta");

        lblDesc2 = (TextView)dialog.findViewById(R.id.tvRes);
        lblDesc2.setText(pcPedido);

        etAlbaran = (EditText)dialog.findViewById(R.id.editText1);
        etAlbaran.setVisibility(View.GONE);
        
        etPedido = (EditText)dialog.findViewById(R.id.editText2);
        etPedido.setVisibility(View.GONE);

        etTotal = (EditText)dialog.findViewById(R.id.editText3);
        // The total is fixed; only Pagado and Efectivo can be edited.
        etTotal.setText(String.valueOf(pdTotalSel));
        etTotal.setEnabled(false);
        
        etPagado = (EditText)dialog.findViewById(R.id.editText4);
        etPagado.setText(String.valueOf(MdShared.Redondea(pdPiePag, 2)));
        etPagado.requestFocus();
        
        etEfectivo = (EditText)dialog.findViewById(R.id.editText5);
        etEfectivo.setText(String.valueOf(MdShared.Redondea(pdPieEfe, 2)));

        chkCash = (CheckBox)dialog.findViewById(R.id.chkCash);
        chkCash.setVisibility(View.GONE);
        
        chkEntregado = (CheckBox)dialog.findViewById(R.id.chkEntregado);
        chkEntregado.setVisibility(View.GONE);
        
        btnYES = (Button)dialog.findViewById(R.id.btSi);

        btnCancelar = (Button)dialog.findViewById(R.id.btCancelar);
        btnCancelar.setVisibility(View.GONE);
        
        btnNO = (Button)dialog.findViewById(R.id.btNo);
        
        btnMenos = (Button)dialog.findViewById(R.id.btnMenos);

        btnCandado = (Button)dialog.findViewById(R.id.button1);
        btnCandado.setVisibility(View.GONE);
        
        btnAtipico = (Button)dialog.findViewById(R.id.button2);
        btnAtipico.setVisibility(View.GONE);
        
        btnSigTramo = (Button)dialog.findViewById(R.id.button3);
        btnSigTramo.setVisibility(View.GONE);
        
        // Listeners are attached after the starting values, so filling Efectivo above does not set
        // plModEfe.
        this.eventosEDIT();
        
        btnDesglose  = (Button)dialog.findViewById(R.id.btnDesglose);
        
    	boolean plSoloRiegZero=false;
        
    	// Verificar si cuando se a utilizado este cliente y su for de pago es RIESGO ZERO O CONTRA RECIBO para cuando marcara COBRADO, este igual al TOTAL
    	if(LeeCliente(oPedCab.getCliente(),oPedCab.getDE()))
    	{
    		ForPago ltForReci = gestorFORPAGO.LeeForPago(oPedCab.getForPago());
    		String lcRigu="0";
    		if(null!=ltForReci)
    		{
    			lcRigu = ltForReci.getRigu();
    		}
    		// && binds tighter than ||. A zero-risk client locks Pagado on its own; otherwise the
    		// general Varios flag at index 4 and the payment method's Rigu must both be "1".
    		if(oCliente.getRieCero().trim().equals("1") || oGeneral.getVarios().substring(4,5).trim().equals("1") && lcRigu.trim().equals("1"))
    		{
    			plSoloRiegZero = true;
    		}
    	}
    	
    	
    	
    	if(plSoloRiegZero)
    	{
    		// Pagado then keeps its loaded value, and only the cash amount can change.
    		etPagado.setEnabled(false);
    		etEfectivo.requestFocus();
    	}
    	
        btnNO.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {   
            	dialog.dismiss();
            }
        });
        
        btnYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {  

            	// Checks run in order: paid amount, cash, then breakdown. Each shows its own
            	// message, and any failure stops the save.
            	if(TestPagado()==true)
            	{
				if(TestEfectivo()==true)
				{
                    if(TestDesglosePag()==true)
                    {

                        float ldPagado = MdShared.StringToFloat(etPagado.getText().toString().trim());
                        float ldEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString().trim());;

                         // Example audit text: previous paid 50.0 and cash 50.0 changed to 80.0
                         // and 30.0 give "P:(50.0)-80.0 E:(50.0)-30.0".
                         String lcAccion = "P:("+pdPAgadoAnt+")-"+ldPagado+" "+
                                           "E:("+pdEfecAnt+")-"+ldEfectivo;

                        // Stores both amounts together with the breakdown fields, which
                        // CargarDatosDesglose refreshes after FrmDesglosePago.
                        gesPedCAB.GrabaCabePagado(
                                pcPedido,piEjer,pcSerie,piCentro,Integer.parseInt(pcEmisor),pdNumero,
                                ldPagado,ldEfectivo,
                                pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);

                        ServGPS=null;
                        if(plshServicioGPS){ServGPS = new ServicioGPS(arg0.getContext());}

                        if(null!=ServGPS && ServGPS.canGetLocation()) {

                        // Audit code 963 records the new paid amount and the change text, with
                        // coordinates when a location is available.
                        gestorAUDIGPS.Graba(963, oPedCab.getCliente(), oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), ldPagado, lcAccion,ServGPS.getLatitude(),ServGPS.getLongitude());
                        }
                        else
                        {
                        gestorAUDI.Graba(963, oPedCab.getCliente(), oPedCab.getDE(), oPedCab.getRutMov(), 0, pcPedido, pcSerie, piCentro, Integer.parseInt(pcEmisor), pdNumero, oAgente.getCodigo(), ldPagado, lcAccion);
                        }

                        if(null!=ServGPS)
                        {
                            ServGPS.stopUsingGPS();
                        }

                        /** Refrescamos la cabecera **/
                        docReco("0");

                        dialog.dismiss();
                    }
				}
            	}
            }
        });   
        
        btnDesglose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                    // Opens the breakdown only when Pagado is numeric, non-zero, not above the
                    // total and different from Efectivo; an all-cash payment needs no breakdown.
                    if(MdShared.isNumerico(etPagado.getText().toString().trim(),2)){
                        if(MdShared.StringToFloat(etPagado.getText().toString().trim())!=0)
                        {

                        if(MdShared.StringToFloat(etPagado.getText().toString().trim())<= MdShared.StringToFloat(etTotal.getText().toString().trim()))
                        {
                        if(MdShared.StringToFloat(etEfectivo.getText().toString().trim())!=MdShared.StringToFloat(etPagado.getText().toString().trim())) {
                            // An empty breakdown is reloaded from the preferences before the
                            // screen opens.
                            if(pdAppsMovil==0 && pdTarjeta==0 && pdTalon ==0 && pdPagare==0 && pdTransferencia==0 && pdPicos==0 && pdOtros==0)
                            {
                                CargarDatosDesglose();
                            }

                            // FrmDesglosePago returns through piResuDesglo, and onActivityResult
                            // then reads the saved amounts back.
                            Intent i = new Intent(arg0.getContext(), FrmDesglosePago.class);
                            i.putExtra("pantCobro", false);
                            i.putExtra("btnPagare", true);
                            i.putExtra("multiple", false);
                            i.putExtra("pdPagado", MdShared.StringToFloat(etPagado.getText().toString()));
                            i.putExtra("pdEfectivo", MdShared.StringToFloat(etEfectivo.getText().toString()));
                            i.putExtra("pdAppsMovil", pdAppsMovil);
                            i.putExtra("pdTarjeta", pdTarjeta);
                            i.putExtra("pdTalon", pdTalon);
                            i.putExtra("pdPagare", pdPagare);
                            i.putExtra("pdTransferencia", pdTransferencia);
                            i.putExtra("pdPicos", pdPicos);
                            i.putExtra("pdOtros", pdOtros);
                            i.putExtra("pcPagareNUM", pcPagareNUM);
                            i.putExtra("pcPagareVto", pcPagareVto);
                            i.putExtra("pcCliente", pcCliente);
                            i.putExtra("piDeCli", piDeCli);
                            startActivityForResult(i, piResuDesglo);
                        }
                        else
                        {
                            Aviso("Efectivo igual al PAGADO");
                        }
                        }
                        else
                        {
                            Aviso("Cobrado mayor que TOTAL");
                        }
                        }
                        else
                        {
                            Aviso("PAGADO ERRONEO");
                        }
                    }
                    else
                    {
                        Aviso("PAGADO ERRONEO");
                    }

            }
        });
           
        
        btnMenos.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				float ldNum=0;
				
				// Negates whichever of the two fields has focus, e.g. 12.5 becomes -12.5 formatted
				// with two decimals by MdShared.fFormataVer.
				if(etPagado.isFocused())
				{
					if(MdShared.isNumerico(etPagado.getText().toString().trim(), 2))
					{
						ldNum = MdShared.StringToFloat(etPagado.getText().toString());   			
	    				etPagado.setText(MdShared.fFormataVer((0-ldNum),2));
					}
				}
				if(etEfectivo.isFocused())
				{
					if(MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
					{
						ldNum = MdShared.StringToFloat(etEfectivo.getText().toString());   			
	    				etEfectivo.setText(MdShared.fFormataVer((0-ldNum),2));
					}
				}
			}
		});
        
        return dialog;
    }
	
	public void eventosEDIT()
	{
		try
		{
			this.etPagado.setOnKeyListener(new View.OnKeyListener() {
		        public boolean onKey(View view, int keyCode, KeyEvent event) {                   
		            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                    (keyCode == KeyEvent.KEYCODE_ENTER)) {        
		            	// Enter on an empty field is left to the system. Otherwise the field is
		            	// checked and its text copied to Efectivo, whatever the check returned.
		            	if(etPagado.getText().toString().trim().equals(""))
		            	{
		            		//let it go!
		            		return false;
		            	}
		            	else
		            	{
		            		TestPagado();
		            		etEfectivo.setText(etPagado.getText().toString());
		            		return true;
		            	}                  
		            }
		            else
		            {
		            	return false;
		            }
		        }
			});
			
			this.etPagado.addTextChangedListener(new TextWatcher() {
		           public void afterTextChanged(Editable s) {
		        	   if(etPagado.getText().toString().trim().length()>0)
			            {
			                // A trailing '#' becomes '.', e.g. "12#" turns into "12."; the change
			                // this causes ends in '.', so it does not repeat.
			                if (etPagado.getText().toString().charAt(s.length()-1) == '#')
			                {
			                    String lcMuestra = s.toString().substring(0, s.length()-1)+".";
			                    etPagado.setText(lcMuestra);
			                    etPagado.setSelection(etPagado.length());
			                }
			            }
		           }

		           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		           }

		           public void onTextChanged(CharSequence s, int start, int before, int count) {
		           }

		          });	
			
			this.etEfectivo.setOnKeyListener(new View.OnKeyListener() {
		        public boolean onKey(View view, int keyCode, KeyEvent event) {                   
		            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                    (keyCode == KeyEvent.KEYCODE_ENTER)) {        
		            	if(etEfectivo.getText().toString().trim().equals(""))
		            	{
		            		//let it go!
		            		return false;
		            	}
		            	else
		            	{
		            		TestEfectivo();
		            		return true;
		            	}                  
		            }
		            else
		            {
		            	return false;
		            }
		        }
			});
			
			this.etEfectivo.addTextChangedListener(new TextWatcher() {
		           public void afterTextChanged(Editable s) {
		        	   if(etEfectivo.getText().toString().trim().length()>0)
			            {
		        		   if (etEfectivo.getText().toString().charAt(s.length()-1) == '#')
		        		   {
		        			   String lcMuestra = s.toString().substring(0, s.length()-1)+".";
		        			   etEfectivo.setText(lcMuestra);
		        			   etEfectivo.setSelection(etEfectivo.length());
		        		   }
		        		   
		        		   // Any change marks cash as edited, including text set by code such as
		        		   // TestPagado's auto-fill.
		        		   plModEfe=true;
								
			            }
		           }

		           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		           }

		           public void onTextChanged(CharSequence s, int start, int before, int count) {
		           }

		          });	
		}
		catch(Exception e)
		{
			Toast.makeText(this, "eventosEDIT() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/*******************************************************************
	 * TESTEAMOS LA VERACIDAD DEL PAGADO INTRODUCIDO                   *
	 *******************************************************************/
	private boolean TestPagado()
	{
		
		// MasPag "0" forbids paying more than the total in a sale.
		pcMasPagado = oGeneral.getMasPag();
		boolean plRet = false;
		
		try
		{
			String lcPagado = etPagado.getText().toString().trim();
			
			// When a comma is present, dots count as thousands separators and are removed, e.g.
			// "1.234,56" becomes "1234,56".
			if(lcPagado.indexOf(",")!=-1)
			{
				lcPagado = lcPagado.replace(".", "");
				etPagado.setText(lcPagado);
			}
			
    		if(MdShared.isNumerico(etPagado.getText().toString().trim(), 2))
			{
    			pdPiePag = MdShared.StringToFloat(etPagado.getText().toString());    			
    			
    			// Example: total 100 with MasPag "0": paid 120 or -5 fails, 80 passes. Total -40,
    			// a return: paid -50 fails, -40 or -20 passes.
    			if(pdTotalSel>0)
       			{
    				// VENTA
       				if(pdPiePag>pdTotalSel && pcMasPagado.trim().equals("0"))
       				{
       					plRet = false;
       				}
       				else 
       				{
       					plRet = true;
       				}   				
       				
       				if(pdPiePag< 0 )
       				{
       					plRet = false;
       				}
       				
       			}
       			else
       			{
       				// DEVOLUCION
       				if(pdPiePag<pdTotalSel)
       				{
       					plRet = false;
       				}
       				else
       				{
       					plRet = true;
       				}
       			}

    			// Con la licencia DRT el pagado debe ser completo o cero
    			if(FrmStart.cshLicencia.trim().equals("DRT"))
    			{
    				// Example: with the DRT licence and total 100, only 100 or 0 passes; 60 fails.
    				if(pdPiePag!=pdTotalSel && pdPiePag!=0)
    				{
    					plRet = false;
    					plMnsjDRT=true;
    				}
    			}
			}
    		else
    		{
    			plRet = false;
    		}
    		
    		if(plRet)
    		{
    			etPagado.setText(MdShared.fFormataVer(pdPiePag,2));
    			
    			if(MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
    			{
    				pdEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
    				
    				// Cash is filled from Pagado only while it is zero and has not been touched.
    				if(pdEfectivo==0 && plModEfe==false)
    				{
    					etEfectivo.setText(MdShared.fFormataVer(pdPiePag,2));
    				}
    				
    			}
    		}
    		else
    		{
    			if(plMnsjDRT)
    			{
    				// AvisoVOLVER blocks until accepted and then puts the focus back on Pagado.
    				AvisoVOLVER("", "Importe PAGADO debe ser completo  o cero", "", "etPagado");
    			}
    			else
    			{
    				AvisoVOLVER("", "Importe PAGADO erróneo", "", "etPagado");
    			}
    			plMnsjDRT=false;
    		}
			
		}
		catch(Exception e)
		{
			Toast.makeText(this, "TestPagado() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}		
		
		return plRet;
	}
	
	/*******************************************************************
	 * TESTEAMOS LA VERACIDAD DEL EFECTIVO INTRODUCIDO                 *
	 *******************************************************************/
	private boolean TestEfectivo()
	{
		boolean plRet = false;
		
		try
		{
			String lcEfectivo = etEfectivo.getText().toString().trim();
			
			if(lcEfectivo.indexOf(",")!=-1)
			{
				lcEfectivo = lcEfectivo.replace(".", "");
				etEfectivo.setText(lcEfectivo);
			}
			
    		if(MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
			{
    			pdPieEfe = MdShared.StringToFloat(etEfectivo.getText().toString());
    			
    			// Pagado is read again from its field here instead of using pdPiePag from the last
    			// TestPagado.
    			lcEfectivo = etPagado.getText().toString().trim();
    			if(lcEfectivo.indexOf(",")!=-1) lcEfectivo = lcEfectivo.replace(".", "");
    			
    			if(MdShared.isNumerico(lcEfectivo, 2))
    			{
    				pdPiePag = MdShared.StringToFloat(lcEfectivo);
    			}
    			else
    			{
    				pdPiePag = 0;
    			}
    			
    			// In a sale, Efectivo must be between 0 and Pagado. It may exceed the total only
    			// when MasPag is not "0". Pagado is re-read from the field, its dots removed when it
    			// has a comma, and a non-numeric Pagado counts as 0.
    			if(pdTotalSel>0)
       			{
       				
       				if(pdPieEfe > pdTotalSel &&  pcMasPagado.trim().equals("0"))
       				{
       					plRet = false;
       				}
       				else 
       				{
       					plRet = true;
       				}   				
       				
       				if(pdPieEfe< 0 )
       				{
       					plRet = false;
       				}
       				
       				if(pdPieEfe> pdPiePag )
       				{
       					plRet = false;
       				}
       				
       			}
       			else
       			{

       				// For a return, cash must equal Pagado and not be below the total. Example:
       				// total -50 and paid -50: cash -50 passes, -20 fails because it exceeds
       				// Pagado.
       				if(pdPieEfe< pdPiePag )
       				{
       					plRet = false;
       				}
       				else
       				{
       					plRet = true;
       				}
       				
       				if(pdPieEfe<pdTotalSel)
       				{
       					plRet = false;
       				}
       				
       				if(pdPieEfe> pdPiePag)
       				{
       					plRet = false;
       				}

       			}
    			
    			if(plRet)
    			{
    				// The limit applies only when the agent's character is not "0": "1" asks and a
    				// No refuses, any other value refuses outright.
    				if(pdPieEfe> pdMaxEfec && pcAgeMaxEfe.trim().equals("0")==false)
	    			{
    					if(pcAgeMaxEfe.trim().equals("1"))
	    				{
    						// AvisoYN blocks until Yes or No and reports the answer through
    						// plResul.
    						AvisoYN("Aviso superior al legal permitido. Max("+MdShared.fFormataVer(pdMaxEfec, 2), "¿Desea continuar?", this);
			    			if(plResul==false)
			    			{
			    				plRet = false;
			    			}
	    				}
    					else
    					{
    						this.Aviso("Efectivo superior al legal permitido");
    						plRet = false;
    					}
	    			}
    			}
    			
			}
    		else
    		{
    			plRet = false;
    		}
    		
    		if(plRet)
			{
    			etEfectivo.setText(MdShared.fFormataVer(pdPieEfe,2));
			}
    		else
    		{
    			AvisoVOLVER("", "Importe EFECTIVO erróneo", "", "etEfectivo");
    		}
			
		}
		catch(Exception e)
		{
			Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
		}		
		
		
		return plRet;
	}
	
	/*******************************************************************
     * AVISO                                                           *
     * Abre un dialogo con un mensaje                                  *
     *******************************************************************/ 
    public void Aviso(String pcMensaje)
    {
    	// Does not block: it returns at once while the dialog stays open.
    	pcResp="";
    	
		AlertDialog.Builder        builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Ejemplosoft)"); 
		builder.setMessage(pcMensaje);
		builder.setCancelable(false);
			builder.setNeutralButton("Aceptar",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					pcResp="";
					dialog.cancel();
					dialog.dismiss();

				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();

	}
    
    /*******************************************************************
     * AVISO                                                           *
     * Abre un dialogo con un mensaje S/N                              *
     *******************************************************************/ 
    public boolean AvisoYN(String pcTitulo, String pcMensaje, Context context)
    {
		// The throwing callback ends the nested Looper.loop below; the exception is caught and
		// plResul returned.
		Handler handler = new Handler(new Handler.Callback() 
		{
			
			public boolean handleMessage(Message msg) 
			{
				throw new RuntimeException();
				
			}
			
		});
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
       builder.setTitle(pcTitulo);
       builder.setMessage(pcMensaje);
              
       	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
       	{
       		public void onClick(DialogInterface dialog, int id) 
       		{
       			
               plResul = true;
               handler.sendMessage(handler.obtainMessage());

       		}
	
       	});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				plResul = false;
                handler.sendMessage(handler.obtainMessage());
			}
		});
       
		// Looper.loop runs the current thread's queue again, so the caller waits until a button
		// posts its message.
		builder.show(); 
		try
		{
			Looper.loop();
		}
		catch(RuntimeException e2)
	    {
			
	    }
		
		return plResul;
	}

	public void AvisoVOLVER(String pcTitulo, String pcMsj1, String pcMsj2, final String cAccion)
	{
		// Blocks like AvisoYN. After Aceptar, the field named by cAccion ("etPagado" or
		// "etEfectivo") gets the focus back.
		final Handler hVolver = new Handler(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				throw new RuntimeException();
			}
		});
		customDialog = new Dialog(FrmDocRecogidos.this,R.style.Theme_Dialog_Translucent);
		
       customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       customDialog.setCancelable(false);          
       customDialog.setContentView(R.layout.dialogo_comun);
       
       Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
       TextView tvTitulo = ((TextView)customDialog.findViewById(R.id.tvTitulo));
       TextView tvMsj1 = ((TextView)customDialog.findViewById(R.id.tvMsj1));
       TextView tvMsj2 = ((TextView)customDialog.findViewById(R.id.tvMsj2));
       LinearLayout lyBtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
       LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);        
       
       tvTitulo.setText(pcTitulo);       
       tvMsj1.setText(pcMsj1);
       tvMsj2.setText(pcMsj2);
       tvMsj1.setText(pcMsj1);
       lyBtYN.setVisibility(View.GONE);
       lyBtAcep.setVisibility(View.VISIBLE);
       
       btnAceptar.setOnClickListener(new View.OnClickListener() 
       {
           @Override
           public void onClick(View v) 
           {
           	customDialog.dismiss();
           	
       		hVolver.sendMessage(hVolver.obtainMessage());
       		if(cAccion.trim().equals("etPagado"))
       		{
       			etPagado.requestFocus();
       		}
       		else if(cAccion.trim().equals("etEfectivo"))
       		{
       			etEfectivo.requestFocus();
       		}
           }
       });

       customDialog.show();
       
       try
       {
       	Looper.loop();
       }
       catch(RuntimeException e2)
       {
           
       }
	}
	
	private float Totaliza(PedidosCab p)
	{
		// The keys come from p except the exercise, which comes from oPedCab; after a long tap
		// both point to the same row.
		float ldValor = gesPedIVA.TOTALIZA(
				p.getPedido(), oPedCab.getEje(), p.getSerie(), p.getCentro(), 
				p.getTermi(), p.getNumero(),
				p.getdFinImp(),p.getFinCiva(),p.getFinCreq(),p.getFianza());
		ldValor = MdShared.Redondea(ldValor, 2);
		
		return ldValor;
	}

	/*****************************************************************************
	 * testSumaLineas()                                                          *
	 * Verificamos si son iguales la suma de lineas y el total de los impuestos  *
	 *****************************************************************************/
	private boolean testSumaLineas(String lcPedido, int liEje, String lcSerie, int liCentro, int liTermi, double ldNumero)
	{
		// Returns true when the line sum and the tax subtotals differ by more than 0.1; the list
		// tap then allows editing.
		boolean plRet=false;
		float ldImporteLin=0,ldTotIva=0.0f,ldTotLin=0.0f;
		float ldDifDeci=0.0f,ldDescu=0.0f;
		
		String lcLineas = " SELECT fdCan, fdPrecio, fdDto, fcTDto "+
						  " FROM  PedidosLin "+
						  "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",liEje)+" "+
						  " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",liCentro)+" "+
						  " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",liTermi)+" "+
						  " AND PedidosLin.fdNum = "+java.lang.String.format(Locale.getDefault(),"%f",ldNumero).replace(",","." )+" "+
						  " AND PedidosLin.fcTeleventa <> '1' ORDER BY fiLinea, fiSublinea ";
		Cursor crTemp = db.rawQuery(lcLineas, new String[]{lcPedido, lcSerie});
		
		if (crTemp.moveToFirst()) 
		{
			do 
			{
				// CalCulo de la linea
				ldImporteLin = crTemp.getFloat(0)*crTemp.getFloat(1);
				
				// Line amount is quantity times price. "%" discounts take a percentage of it, any
				// other mark is per unit. Example: 2 × 10.00 at 10 % gives 18.00; 3 × 5.00 with
				// 0.50 per unit gives 13.50.
				if(crTemp.getString(3).trim().equals("%"))
				{
					ldDescu = (ldImporteLin*crTemp.getFloat(2))/100; 
				}
				else
				{
					ldDescu = crTemp.getFloat(0)*crTemp.getFloat(2); 
				}
				
				// Each line is rounded to two decimals before it is added; lines with fcTeleventa
				// '1' are left out by the query.
				ldTotLin = ldTotLin+MdShared.Redondea((ldImporteLin-ldDescu), 2);
				
				
			}while(crTemp.moveToNext());
			
		}
		crTemp.close();
		
		lcLineas = "SELECT fdIvSub FROM PedidosIVA " +
				   "WHERE PedidosIVA.fcIvPed = ? "+
				   "AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(),"%04d",liEje)+" "+
				   "AND PedidosIVA.fcIvSer = ? AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(),"%d",liCentro)+" "+
				   "AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(),"%02d",liTermi)+" AND PedidosIVA.fdIvNum = "+java.lang.String.format(Locale.getDefault(),"%f",ldNumero).replace(",",".")+" "+
				   "AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0)  ORDER BY PedidosIVA.fiIvTip";
		
		// Only tax rows with a non-zero base, subtotal or tax amount are summed.
		ldTotIva=0;
		Cursor crTemp2= db.rawQuery(lcLineas, new String[]{lcPedido, lcSerie});
		if (crTemp2.moveToFirst()) 
		{
			do 
			{
				ldTotIva = ldTotIva+crTemp2.getFloat(0);
			}while(crTemp2.moveToNext());
		}
		
		crTemp2.close();
		
		// Vamos a realizar chequeo por diferencia de centimo ya que se nos puede producir por redondeo
		if(ldTotIva!=ldTotLin)
		{
			ldDifDeci = ldTotIva-ldTotLin; 

			if(ldDifDeci>0.1 || ldDifDeci<-0.1)
			{
				plRet = true;	
			}
			
		}					
		
		
		return plRet;
	}
	

	/**********************************************************************
	 * AlbCirAbierto()                                                    *
	 * Testeamos si es abierto el albaran de Ciruclacion devuelve         *
	 * .T. cuando esta abierto  .F. cuando esta cerrado                   *
	 **********************************************************************/
	private boolean AlbCirAbierto(String lcAlbCir)
	{
		boolean plRet=false;
		try
		{
			
			String lcLinea = "SELECT AlbCirCab.fcAbcAbierta, AlbCirCab.fcAbcFecha, AlbCirCab.fdAbcNumero ";
			lcLinea = lcLinea+ "FROM AlbCirCab ";
			lcLinea = lcLinea+ "WHERE AlbCirCab.fcAbcCod = ?";
			
			Cursor crTem = db.rawQuery(lcLinea, new String[]{lcAlbCir});
			if (crTem.moveToFirst()) {
				// True only when the note exists and fcAbcAbierta is "1"; a missing note or an
				// error gives false.
				if(crTem.getString(0).trim().equals("1"))
				{
					plRet = true;
				}
			}

			crTem.close();
		}
		catch(Exception e)
		{
			Toast.makeText(this, "AlbCirAbierto()"+e.getMessage(), Toast.LENGTH_LONG).show();
		}		
		
		return plRet;
	}

    private void CargarDatosDesglose()
    {
        // Reads the keys written by GrabarShares or by FrmDesglosePago; missing keys give 0 or "".
        SharedPreferences sharedPreferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pdAppsMovil = sharedPreferences.getFloat("pdAppsMovil", 0);
        pdTarjeta = sharedPreferences.getFloat("pdTarjeta", 0);
        pdTalon = sharedPreferences.getFloat("pdTalon", 0);
        pdPagare = sharedPreferences.getFloat("pdPagare", 0);
        pdTransferencia = sharedPreferences.getFloat("pdTransferencia", 0);
        pdPicos = sharedPreferences.getFloat("pdPicos", 0);
        pdOtros = sharedPreferences.getFloat("pdOtros", 0);
        pcPagareNUM = sharedPreferences.getString("pcPagareNUM", "");
        pcPagareVto = sharedPreferences.getString("pcPagareVto", "");
    }

    /**
     * Writes zero amounts and empty pagaré data under the same keys that GrabarShares uses.
     */
    private void GrabarSharesCero()
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);

        sharedPreferences.edit().putFloat("pdAppsMovil", 0).putFloat("pdTarjeta", 0).putFloat("pdTalon", 0)
                .putFloat("pdPagare", 0)
                .putFloat("pdTransferencia", 0)
                .putFloat("pdPicos", 0)
                .putFloat("pdOtros", 0)
                .putString("pcPagareNUM","")
                .putString("pcPagareVto","")
                .commit();
    }

    /**
     * The parameters hide the fields of the same name, so the values passed in are the ones
     * stored.
     */
    private void GrabarShares(float pdAppsMovil, float pdTarjeta,float pdTalon ,float pdPagare,float pdTransferencia,float pdPicos,float pdOtros,String pcPagareNUM,String pcPagareVto)
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);

        sharedPreferences.edit().putFloat("pdAppsMovil", pdAppsMovil).putFloat("pdTarjeta", pdTarjeta).putFloat("pdTalon", pdTalon)
                .putFloat("pdPagare", pdPagare)
                .putFloat("pdTransferencia", pdTransferencia)
                .putFloat("pdPicos", pdPicos)
                .putFloat("pdOtros", pdOtros)
                .putString("pcPagareNUM",pcPagareNUM)
                .putString("pcPagareVto",pcPagareVto)
                .commit();
    }

    public boolean TestDesglosePag()
    {
        boolean plRet=false;
        try {

            // A zero Pagado needs no breakdown and passes.
            if (MdShared.StringToFloat(etPagado.getText().toString()) != 0) {
                float ldEfectivo2 = MdShared.StringToFloat(etEfectivo.getText().toString());
                // When nothing has been allocated, the user may put the whole amount in cash;
                // answering No refuses the save.
                if (ldEfectivo2 == 0 && pdTarjeta == 0 && pdAppsMovil == 0 && pdTalon == 0 && pdPagare == 0 && pdTransferencia == 0 && pdPicos == 0 && pdOtros == 0) {
                    AvisoYN("Aviso", "El desglose de pagos es 0\n\n¿Desea ponerlo en efectivo?", this);
                    if (plResul) {
                        etEfectivo.setText(etPagado.getText().toString());
                        plRet = true;
                    } else {
                        plRet = false;
                    }

                } else {
                    // Otherwise the methods must add up exactly to Pagado after rounding. Example:
                    // Pagado 100 with cash 60 and card 40 passes; 60 and 30 fails.
                    float ldImporte = ControlCobrado(ldEfectivo2);
                    if (ldImporte < MdShared.StringToFloat(etPagado.getText().toString())) {
                        Aviso("El total de los metodos de pago debe ser igual al del Pagado");
                        plRet = false;
                    } else if (ldImporte > MdShared.StringToFloat(etPagado.getText().toString())) {
                        Aviso("El total de los metodos de pago debe ser igual al del Pagado");
                        plRet = false;
                    } else {
                        plRet = true;
                    }
                }
            } else {
                plRet = true;
            }
			}
        catch(Exception e)
	    {
			Toast.makeText(this, "TestDesglosePag()  "+e.getMessage(),Toast.LENGTH_SHORT).show();
			// An exception lets the save go ahead.
			plRet = true;
	    }
        return plRet;
    }

    /**
     * Adds cash and each breakdown amount two at a time through MdShared.bSuma and rounds once at
     * the end, e.g. 60 + 25.5 + 14.5 gives 100.00.
     */
    private float ControlCobrado(float pdEfectivo2)
    {
        // Suma de todos los metodos de pago, redondeada al final
        return MdShared.Redondea(
                MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(
                        pdEfectivo2, pdTarjeta), pdTalon), pdPagare), pdTransferencia), pdPicos), pdOtros), pdAppsMovil),
                2);
    }

    /**
     * Setting respuestaWS to this sends the outcome to FinalCorrecto or FinalError; execute starts
     * the call with no string arguments.
     */
    private void LlamadaMarcaMod(int piEmp,int piDel,int ejercicio, int centro, int terminal, String serie, float numero,PedidosCab pPedidosCab)
    {
        WSMarcaMod wsMarcaMod = new WSMarcaMod(pcShURL,this, piEmp,piDel,ejercicio, centro, terminal,serie,numero,pPedidosCab);
        wsMarcaMod.respuestaWS = this;
        wsMarcaMod.execute(new String[0]);
    }

    @Override
    public void FinalCorrecto(PedidosCab cPedido) {
        // Turns the list back on, since the tap disabled it, and repeats the tap's permission
        // checks on the returned document.
        lvDoc.setEnabled(true);
        if(cPedido.getDocDoc().trim().equals("Anulado"))
        {
            AvisoChulo("Documento ya Anulado", "Imposible modificación", "");
        }
        else
        {
            int i = cPedido.getAge();
            boolean plPermitidoComu=true;
            boolean plAlbCir=true;

            if(leeAgente(i))
            {
                if(cPedido.getDocDoc().trim().equals("Factura") || cPedido.getDocDoc().trim().equals("Albaran"))
                {
                    if(oAgente.getFAC().substring(2, 3).trim().equals("0"))
                    {
                        plPermitidoComu = false;
                    }
                    else {
                        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                            String lc = cPedido.getHR();
                            plAlbCir = AlbCirAbierto(lc);
                            plPermitidoComu = plAlbCir;
                        }
                    }
                }
                if(cPedido.getDocDoc().trim().equals("Pedido"))
                {
                    if(oAgente.getPED().substring(2, 3).trim().equals("0"))
                    {
                        plPermitidoComu = false;
                    }
                    else {
                        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                            String lc = cPedido.getHR();
                            plAlbCir = AlbCirAbierto(lc);
                            plPermitidoComu = plAlbCir;
                        }
                    }

                }
                if(cPedido.getDocDoc().trim().equals("Nota Entrega"))
                {
                    if(oAgente.getNE().substring(2, 3).trim().equals("0"))
                    {
                        plPermitidoComu = false;
                    }
                    else {
                        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                            String lc = cPedido.getHR();
                            plAlbCir = AlbCirAbierto(lc);
                            plPermitidoComu = plAlbCir;
                        }
                    }

                }
            }

            if(cPedido.getPenTRZ().trim().equals("1"))
            {
                plPermitidoComu=true;
            }

            if(plPermitidoComu==false)
            {
                // COMUN no es igual no podemos modificarlo
                if(testSumaLineas(cPedido.getPedido(), cPedido.getEje(),cPedido.getSerie(), cPedido.getCentro(),cPedido.getTermi(), cPedido.getNumero()))
                {
                    plPermitidoComu=true;
                }
            }

            // For a sent order, the cVarWS flag at index 16 overrides every check above, in either
            // direction.
            if((cPedido.getDocDoc().trim().equals("Pedido") && cPedido.getiEnviado() == 1))
            {
                if(Integer.parseInt(oAgente.getcVarWS().substring(16,17))==1) {
                    plPermitidoComu = true;
                }else {
                    plPermitidoComu = false;
                }
            }

            if(plPermitidoComu)
            {
                Intent i2 = new Intent(this, FrmVPArtVenta.class);
                i2.putExtra("Pedido", cPedido.getPedido());
                i2.putExtra("Ejercicio", cPedido.getEje());
                i2.putExtra("Serie", cPedido.getSerie());
                i2.putExtra("Centro", cPedido.getCentro());
                i2.putExtra("Terminal", String.format(Locale.getDefault(),"%d",cPedido.getTermi()));
                i2.putExtra("Numero", cPedido.getNumero());
                i2.putExtra("Tipo", cPedido.getTipoDoc());
                i2.putExtra("DocDoc", cPedido.getDocDoc());
                i2.putExtra("SRCD", "0");
                i2.putExtra("DeciCan", piDeciCan);
                i2.putExtra("DeciPre", piDeciPre);
                i2.putExtra("DeciDto", piDeciDto);
                i2.putExtra("DeciPv", piDeciPV);
                i2.putExtra("Modifica", "1");
                i2.putExtra("Dos", cPedido.getDos());
                i2.putExtra("Linea", 0);
                i2.putExtra("SubLinea", 0);
                i2.putExtra("CodCli", cPedido.getCliente());
                i2.putExtra("DE", cPedido.getDE());
                if(cPedido.getCliente().trim().equals("NUEVO CLIE"))
                {
                    i2.putExtra("CodCli", "NUEVO CLIE");
                    i2.putExtra("NomFis", cPedido.getNomFis());
                    i2.putExtra("DE", 0);
                }
                startActivity(i2);
                // As in the tap, the database and this screen are closed once the editor starts.
                if(null!=db) {db.close();}
                myBDAdapter.close();
                finish();
            }
            else
            {

                prefe.edit().remove("OpcArt").remove("posUlt").remove( "pcCodigo").remove( "piPrese").remove( "pcDescripcion").remove( "pcTipArt").remove( "pcMed").remove( "piAgAlm").remove( "piAgBas").remove( "piagLog").remove( "piAgCom").remove( "piAgCsm").remove( "pdSumTam").remove( "pdMult").remove( "pdUndCsm").remove( "pdUndAlm").remove( "pdUndCom").remove( "pdUndLog").commit();
                if(oGeneral.getFun().substring(17, 18).trim().equals("1"))
                {
                    if(plAlbCir==false)
                    {
                        AvisoChulo("Aviso", "Albarán de circulación cerrado", "");
                    }
                    else
                    {
                        AvisoChulo("Aviso", "Modificación no parametrada", "");
                    }
                }
                else
                {
                    AvisoChulo("Aviso", "Modificación no parametrada", "");
                }
            }

        }
    }

    @Override
    public void FinalError(String cError) {
        // Turns the list back on and shows the error text the service returned.
        lvDoc.setEnabled(true);
        AvisoChulo("Aviso",cError,"");
    }

    private void EnvioPedOnline()
    {
        // No single document is named: keys are empty and numbers zero, matching the button's hint
        // about sending all pending orders.
        Intent i = new Intent(this, FrmCommOnline.class);

            i.putExtra("pcShURL", pcShURL);
            i.putExtra("pcPantalla","FrmDocRecogidos");
            i.putExtra("pcPedido","");
            i.putExtra("pcSer", "");
            i.putExtra("piEje", 0);
            i.putExtra("piCen", 0);
            i.putExtra("piTer", 0);
            i.putExtra("pdNum", 0);
            i.putExtra("plModifi", false);
            i.putExtra("pcNuevo", "");
            i.putExtra("pcDocDoc", "");

        startActivityForResult(i,piResuEnvPedOnline);
    }
}
