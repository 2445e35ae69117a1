/*
 * Lists the order documents that contain one article code and presentation, both passed in the
 * launching Intent's extras, or, through a checkbox, the sale documents that lack that article.
 * onCreate reads the extras, opens the SQLite database, builds the Gestor helpers and loads the
 * General and Agente records in that order. It then fills the list from PEDIDOSCAB/PEDIDOSLIN, or
 * from PEDIMPCAB/PEDIMPLIN when the "PedImp" extra is true, resolving each row's address from a
 * delivery point, new-client or client record. Long-pressing a row asks for confirmation, stores
 * the article parameters and list position in the "parametros" preferences, and returns the
 * document key with result code 1. Modal waits run a nested Looper.loop() that a thrown
 * RuntimeException ends.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.DesgArtVendAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NuevoCli;
import quaritix.beans.PedidosLin;

public class FrmDesgArtVend extends Activity 
{
	/**
	 * Assigned by leeParametros; the exit button uses it to remove the keys that guardarPosicion
	 * writes.
	 */
	SharedPreferences prefe;
	
	/**
	 * Created in AbrirBD; db is its writable database, shared by every Gestor and by the raw
	 * queries below.
	 */
	private GestorBD myBDAdapter; 
	private SQLiteDatabase db;
	/**
	 * Loaded by CargaGenerales; supplies the agent code to CargaAgente and the decimals and Ag
	 * flags to every adapter built here.
	 */
	private General oGeneral;
	private Agente oAgente;
	/**
	 * oEntrega, oCliente and oPedLin are reused as per-row scratch objects by the three list
	 * builders.
	 */
	private Entrega oEntrega;
	private Cliente oCliente;
	private PedidosLin oPedLin;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorEntrega gestorENT;
	private GestorCliente gestorCLI;
	private GestorNuevoCli gestorNueCli;
	private GestorPedCAB gestorPedCAB;
	
	private TextView tvTitulo;
	private Button btnSalir, btnProm;
	private CheckBox chkSinVenta;
	
	private ListView lvDoc;
	/**
	 * Backing list of the adapter; each builder clears and refills it, so list positions match
	 * adapter positions for the long-click lookup.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();
	/**
	 * Cursor of the current document query; each builder closes it after copying the rows into
	 * Lista_pedlin.
	 */
	private Cursor crPedLin;
	/**
	 * Taken from the "Opcion" extra; when returned documents are shown, "T" drops the fcRecu
	 * filter, and any other value is bound as the fcRecu to match.
	 */
	private String pcRecu = "";
	
	//Params
	private String pcCodigo;
	private int piPrese;
	private String pcDescripcion;
	/**
	 * Selects the query: 0 lists lines with fcRecu 'R', any other value lists returned documents
	 * (header type 'D' or negative quantity); 1 also hides the checkbox.
	 */
	private int piDevueltos=0;
	/**
	 * Saved list position read by leeParametros and applied with setSelection at the end of
	 * onCreate; stays 0 when the database fails to open, because leeParametros is then never
	 * called.
	 */
	private int piUltPosi = 0;
	private String pcTipArt;
	private String pcMed;
	private int piAgAlm; 
	private int piAgBas; 
	private int piagLog; 
	private int piAgCom;
	private int piAgCsm; 
	private float pdSumTam;
	private float pdMult;
	private float pdUndCsm;
	private float pdUndAlm;
	private float pdUndCom;
	private float pdUndLog;
	
	/**
	 * Answer of the last DialogoAviso: true after Sí, false after No; read right after a waiting
	 * DialogoAviso returns.
	 */
	private boolean plResul;
	/**
	 * From the "PedImp" extra; when true the PEDIMP tables are listed and long-press editing is
	 * disabled.
	 */
	private boolean plPedImp = false;
	
	/**
	 * Only one confirmation dialog lives at a time; DialogoAviso dismisses the previous one before
	 * building a new one.
	 */
	private Dialog customDialog = null;
	/**
	 * Built by DialogoAviso when it must wait; its callback throws so the nested Looper.loop()
	 * exits once a button posts a message.
	 */
	private Handler handler=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);
		setTitle("Desglose Articulos");
		
		// PedImp is read with a null check, but extras2 below is not, so the Intent must carry
		// extras, and codigo and descripcion must be present because they are trimmed for the
		// title.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			plPedImp = extras.getBoolean("PedImp");
		}
		
		
		tvTitulo = (TextView)findViewById(R.id.textView26);
		btnSalir = (Button)findViewById(R.id.btnSalir);
		lvDoc = (ListView)findViewById(R.id.listView1);
		
		Bundle extras2 = getIntent().getExtras();
		pcCodigo = extras2.getString("codigo");
		piPrese = extras2.getInt("prese");
		pcDescripcion = extras2.getString("descripcion");
		pcTipArt = extras2.getString("TipArt");
		pcMed = extras2.getString("Med");
		piAgAlm = extras2.getInt("agAlm");
		piAgBas = extras2.getInt("agBas");
		piagLog = extras2.getInt("agLog");
		piAgCom = extras2.getInt("AgCom");
		piAgCsm = extras2.getInt("AgCsm");
		pdSumTam = extras2.getFloat("SumTam");
		pdMult = extras2.getFloat("Mult");
		pdUndCsm = extras2.getFloat("UndCsm");
		pdUndAlm = extras2.getFloat("UndAlm");
		pdUndCom = extras2.getFloat("UndCom");
		pdUndLog = extras2.getFloat("UndLog");
		piDevueltos = extras2.getInt("devueltos");
		pcRecu = extras2.getString("Opcion");
		
		
		//CheckBoox para los pedidos a los cuales no le afecta el articulo
		chkSinVenta = (CheckBox)findViewById(R.id.chkventas);
		chkSinVenta.setText("Doc.Sin Articulo");
		chkSinVenta.setVisibility(View.VISIBLE);
		
		// The checkbox sits inside this layout, so both are made visible together.
		LinearLayout lysoloventas = ((LinearLayout)findViewById(R.id.lysoloventas));
		lysoloventas.setVisibility(View.VISIBLE);
		
		// Example: codigo "ABC  ", prese 5 and descripcion "Tornillo " give the title "ABC/5
		// Tornillo"; the presentation is not zero-padded here as it is in the queries.
		tvTitulo.setText(pcCodigo.trim() + "/" + String.valueOf(piPrese) + " " + pcDescripcion.trim());
		
		// The "documents without article" toggle is hidden when returned documents are listed.
		if (piDevueltos==1)
		{
			chkSinVenta.setVisibility(View.GONE);
		}
		
		// Each step needs the previous one: the Gestores need db, CargaGenerales needs gestorGEN,
		// and CargaAgente needs oGeneral's agent code. On the first failure Aviso shows its
		// message, blocks until accepted, and the list stays empty.
		if (AbrirBD())
		{
			leeParametros();
			if (CargaGestores())
			{
				if (CargaGenerales())
				{
					if (CargaAgente())
					{
						// PedImp mode reads the import tables; the normal mode reads
						// PEDIDOSCAB/PEDIDOSLIN.
						if (!plPedImp)
						{
							this.docReco();
						}
						else
						{
							this.docRecoTeleventa();
						}
					}
					else Aviso("Error Cargando Agente");
				}
				else Aviso("Error Cargando Generales");
			}
			else Aviso("Error Cargando gestores");
		}
		else Aviso("No existe BD");


		
		btnSalir.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				// Removes every key guardarPosicion writes, so leaving through this button keeps
				// no saved position or article parameters; commit writes synchronously before
				// finish.
				prefe.edit()
		         .remove("posUlt")
		         .remove("pcCodigo")
		         .remove("piPrese")
		         .remove("pcDescripcion")
		         .remove("pcTipArt")
		         .remove("pcMed")
		         .remove("piAgAlm")
		         .remove("piAgBas")
		         .remove("piagLog")
		         .remove("piAgCom")
		         .remove("piAgCsm")
		         .remove("pdSumTam")
		         .remove("pdMult")
		         .remove("pdUndCsm")
		         .remove("pdUndAlm")
		         .remove("pdUndCom")
		         .remove("pdUndLog")
		         .commit();
				 
				
				FrmDesgArtVend.this.finish();
			}
		});
		
		lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (!plPedImp)
				{
					// With esperar true this call blocks in a nested message loop until Sí or No
					// is pressed, so plResul already holds the answer on the next line.
					DialogoAviso("Modificacion","Modificar Documento","¿Desea modificar el documento?",true);
					if (plResul)
					{
						// The position indexes Lista_pedlin directly, which is valid because the
						// adapter was built from this same list.
						PedidosLin oPedLin = Lista_pedlin.get(position);
		
						String lcPed = oPedLin.getPed();
						String lcSer = oPedLin.getSer();
						int lcCen = oPedLin.getCen();
						int lcEje = oPedLin.getEje();
						int lcTer = oPedLin.getTer();
						float lcNum = oPedLin.getNum();
						
						// Stores the position and article parameters so the next launch can scroll
						// back to this row through leeParametros.
						guardarPosicion(position,pcCodigo,piPrese,pcDescripcion,pcTipArt,pcMed,piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm,
		    					pdSumTam,pdMult,pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);		
						Intent intento1=new Intent();
						intento1.putExtra("documento",lcPed);
						intento1.putExtra("Ejercicio",lcEje);
						intento1.putExtra("Serie",lcSer);
						intento1.putExtra("Centro",lcCen);
						intento1.putExtra("Terminal",lcTer);
						intento1.putExtra("Numero", lcNum);
						// Result code 1 carries the document key: documento, Ejercicio, Serie,
						// Centro, Terminal and Numero as a float.
						setResult(1,intento1);
						FrmDesgArtVend.this.finish();
					}
				}
				// Returning false leaves the long press unconsumed, whether or not a document was
				// returned.
				return false;
			}
		});
		
		//Si marca el Checkbox si tiene marcado que muestre los documentos en los cuales no esta 
		//el articulo marcado
		//Si desmarca que muestre los articulos marcados.
		chkSinVenta.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
		{		
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						// Checked shows sale documents without the article; unchecked rebuilds the
						// default list through docReco.
						if(buttonView.isChecked())
						{
							FrmDesgArtVend.this.docRecoSinART();
						}
						else
						{
							FrmDesgArtVend.this.docReco();
						}                		

		            }
		});
		
		// piUltPosi is 0 unless a saved position was read, so the list starts at the top by
		// default.
		if (piUltPosi>=0) 
		{
			lvDoc.setSelection(piUltPosi);
		}
	}
	
	/**
	 * Writes every value under a fixed key in the "parametros" preferences with a synchronous
	 * commit; the parameters shadow the fields of the same name, and the keys match those the exit
	 * button removes.
	 */
	public void guardarPosicion(int posUlt,String lc_cod, int piPrese, String pcDescripcion,
			String pcTipArt, String pcMed, int piAgAlm, int piAgBas, int piagLog,
			int piAgCom, int piAgCsm, float pdSumTam, float pdMult, float pdUndCsm,
			float pdUndAlm, float pdUndCom, float pdUndLog) 
	{
    	// ultima posicion por defecto.
    	SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
	    prefs.edit()
	         .putInt("posUlt", posUlt)
	         .putString("pcCodigo", lc_cod)
	         .putInt("piPrese", piPrese)
	         .putString("pcDescripcion", pcDescripcion)
	         .putString("pcTipArt", pcTipArt)
	         .putString("pcMed", pcMed)
	         .putInt("piAgAlm", piAgAlm)
	         .putInt("piAgBas", piAgBas)
	         .putInt("piagLog", piagLog)
	         .putInt("piAgCom", piAgCom)
	         .putInt("piAgCsm", piAgCsm)
	         .putFloat("pdSumTam", pdSumTam)
	         .putFloat("pdMult", pdMult)
	         .putFloat("pdUndCsm", pdUndCsm)
	         .putFloat("pdUndAlm", pdUndAlm)
	         .putFloat("pdUndCom", pdUndCom)
	         .putFloat("pdUndLog", pdUndLog)
	         .commit();
	}
	
	/**
	 * Reads the saved position (0 when absent) and writes 0 back at once, so a saved position
	 * restores the scroll only once.
	 */
	public void leeParametros() 
	{
		prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		piUltPosi=  prefe.getInt("posUlt", 0);
		prefe.edit().
		putInt("posUlt", 0).commit();

	}
	
	
	/**
	 * Picks one of three queries by piDevueltos and pcRecu, copies each row into a PedidosLin with
	 * a resolved address, and rebinds the list. The article code is padded to 15 characters with
	 * MdShared.LPAD and the presentation is formatted with %03d, so 5 becomes 005.
	 */
	public void docReco() 
	{	//Documentos de Recogida, salvo que tenga marcado "documentos con este articulo devueltos"
		Lista_pedlin.clear();
		String SQL;
		String[] args;
		// Default mode: every document line of this article and presentation whose fcRecu is 'R'.
		if (piDevueltos==0)
		{
			// The loop below reads columns by index (0 fcCliente through 19 fiReserva), so the
			// SELECT order must not change.
			SQL = "SELECT PEDIDOSCAB.fcCliente," +
		  			  "PEDIDOSCAB.fiDE," +
		  			  "PEDIDOSCAB.fcNomFis," +
		  			  "PEDIDOSCAB.fcNomCom," +
		  			  " PEDIDOSLIN.fcPed,"+
		  			  "PEDIDOSLIN.fdCan,"+
		  			  " pedidoslin.fiEje ," +
		  			  " pedidoslin.fcSer, "+
		  			  "pedidoslin.fiCen, "+
		  			  "pedidoslin. fiTer, " +
		  			  "pedidoslin.fdNum, " +
		  			  "PedidosLin.fiOfeTip, " +
		  			  "PedidosLin.fiPrETipo, " +
		  			  "PedidosLin.fiSubLinea, " +
		  			  "PedidosLin.fiCoETip, " +
		  			  "PedidosLin.fcClasesART," +
		  			  "PedidosLin.fcClaveAP," +
		  			  "PedidosLin.fdPrEExterna ," +
		  			  "PedidosLin.fcPrERefeEsta, " +
		  			  "PedidosLin.fiReserva  " +
		  			  " FROM PEDIDOSCAB " +
		  			  ",PEDIDOSLIN " +
		  			  "WHERE PEDIDOSCAB.fcPedido  " +
		  			  "= PEDIDOSLIN.fcPed " +
		  			  "AND  PEDIDOSLIN.fcArticulo  = ? " +
		  			  "AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(),"%03d",(piPrese))+ " "+
		  			  "AND PedidosLin.fcRecu = 'R'"; 
			args = new String[] { MdShared.LPAD(pcCodigo,15) };
		}
		else 
		{
			// The "T" option matches every fcRecu value; the test trims pcRecu, but the other
			// branch binds pcRecu untrimmed.
			if (pcRecu.trim().equals("T"))
			{
				SQL = "SELECT PEDIDOSCAB.fcCliente," +
		  			  "PEDIDOSCAB.fiDE," +
		  			  "PEDIDOSCAB.fcNomFis," +
		  			  "PEDIDOSCAB.fcNomCom," +
		  			  " PEDIDOSLIN.fcPed,"+
		  			  "PEDIDOSLIN.fdCan,"+
		  			  " pedidoslin.fiEje ," +
		  			  " pedidoslin.fcSer, "+
		  			  "pedidoslin.fiCen, "+
		  			  "pedidoslin. fiTer, " +
		  			  "pedidoslin.fdNum, " +
		  			  "PedidosLin.fiOfeTip, " +
		  			  "PedidosLin.fiPrETipo, " +
		  			  "PedidosLin.fiSubLinea, " +
		  			  "PedidosLin.fiCoETip, " +
		  			  "PedidosLin.fcClasesART," +
		  			  "PedidosLin.fcClaveAP," +
		  			  "PedidosLin.fdPrEExterna ," +
		  			  "PedidosLin.fcPrERefeEsta, " +
		  			  "PedidosLin.fiReserva  " +
		  			  " FROM PEDIDOSCAB "+
		  			  ",PEDIDOSLIN "+
		  			  "WHERE PEDIDOSCAB.fcPedido  = PEDIDOSLIN.fcPed "+ 
		  			  " AND  PEDIDOSLIN.fcArticulo  = ? " +
		  			  "AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(),"%03d",(piPrese))  +
		  			  " AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D'"+ 
      			      " OR PedidosLin.fdCan < 0)";        //Documentos Devueltos
				args = new String[] { MdShared.LPAD(pcCodigo,15) };
			}
			else
			{
				SQL = "SELECT PEDIDOSCAB.fcCliente," +
		  			  "PEDIDOSCAB.fiDE," +
		  			  "PEDIDOSCAB.fcNomFis," +
		  			  "PEDIDOSCAB.fcNomCom," +
		  			  " PEDIDOSLIN.fcPed,"+
		  			  "PEDIDOSLIN.fdCan,"+
		  			  " pedidoslin.fiEje ," +
		  			  " pedidoslin.fcSer, "+
		  			  "pedidoslin.fiCen, "+
		  			  "pedidoslin. fiTer, " +
		  			  "pedidoslin.fdNum, " +
		  			  "PedidosLin.fiOfeTip, " +
		  			  "PedidosLin.fiPrETipo, " +
		  			  "PedidosLin.fiSubLinea, " +
		  			  "PedidosLin.fiCoETip, " +
		  			  "PedidosLin.fcClasesART," +
		  			  "PedidosLin.fcClaveAP," +
		  			  "PedidosLin.fdPrEExterna ," +
		  			  "PedidosLin.fcPrERefeEsta, " +
		  			  "PedidosLin.fiReserva  " +
		  			  " FROM PEDIDOSCAB "+
		  			  ",PEDIDOSLIN "+
		  			  "WHERE PEDIDOSCAB.fcPedido  = PEDIDOSLIN.fcPed "+ 
		  			  " AND  PEDIDOSLIN.fcArticulo  = ? " +
		  			  "AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(),"%03d",(piPrese)) +
       			      " AND PedidosLin.fcRecu = ? " +
       			      " AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D'"+ 
       			      " OR PedidosLin.fdCan < 0)";        //Documentos Devueltos
				args = new String[] { MdShared.LPAD(pcCodigo,15), pcRecu };

			}
		}

			// Only the article code and, in the last branch, pcRecu are bound as arguments; the
			// presentation is part of the SQL text.
			crPedLin = db.rawQuery(SQL,args);
			if (crPedLin.moveToFirst())
			{
				
				do 
				{
					String lcSigCli = ""; 
					String lcDomici = ""; 
					String lcNumero = ""; 
					String lcPobla = "";
				
					// Address lookup order: the delivery point for client and DE, then the
					// new-client record when the client code is "NUEVO CLIE", otherwise the client
					// record; when none is found every part stays empty.
					oEntrega = gestorENT.lee(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
					if (oEntrega != null)
					{
						lcSigCli = oEntrega.getSigla();
						lcDomici = oEntrega.getDomicilio();
						lcNumero = oEntrega.getNumero();
						lcPobla = oEntrega.getPobla();
					}
					else
					{
						if (crPedLin.getString(0).trim().equals("NUEVO CLIE"))
						{
							NuevoCli oNuevoCli = gestorNueCli.LeeCliente(crPedLin.getInt(1));	
						  	if (oNuevoCli != null)
						  	{
						  		lcSigCli = oNuevoCli.getcNCliSig();
						  		lcDomici = oNuevoCli.getcNCliDom();
						  		lcNumero = oNuevoCli.getcNCliNum();
						  		lcPobla = oNuevoCli.getcNCliPob();
						  	}
						}
						else
						{
							oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
						  	if (oCliente != null)
						  	{
						  		lcSigCli = oCliente.getSigla();
						  		lcDomici = oCliente.getDomicilio();
						  		lcNumero = oCliente.getNumero();
						  		lcPobla = oCliente.getPoblacion();
						  	
						  	}	
						}
					}
					
					// Example: sigla "C", domicilio "Mayor", numero "12", pobla "Soria" give
					// "C/Mayor,12 ,Soria"; with nothing found the result is "/, ,".
					String lcDireccion = lcSigCli + "/" + lcDomici + "," + lcNumero + " ," + lcPobla;
					//si tiene lineas de devolucion
					int plLinsDev = 0;
					// Only a row with a non-zero fiSubLinea can be flagged. Example: fiSubLinea 2
					// and fiOfeTip 7 give 1; fiSubLinea 0 gives 0 whatever the type codes are.
					if (crPedLin.getInt(13) != 0)
					{
						if ((crPedLin.getInt(11) == 3)       || (crPedLin.getInt(11) == 7)   ||
						   (crPedLin.getInt(12) == 3)       || (crPedLin.getInt(12) == 7)   || 
						   (crPedLin.getInt(12) == 12))
						{plLinsDev = 1;}
					}
					
					// Arguments follow the PedidosLin constructor, not the SELECT: column 14 is
					// passed before columns 11 and 12.
					oPedLin	= new PedidosLin(
									crPedLin.getString(4),
									crPedLin.getFloat(5), 
									crPedLin.getString(2),
				  				  	crPedLin.getString(3),
				  				  	crPedLin.getString(0),
				  				  	crPedLin.getInt   (1),
				  				  	lcDireccion,
				  				  	crPedLin.getInt(6),
				  					crPedLin.getString(7),
				  					crPedLin.getInt(8),
				  					crPedLin.getInt(9),
				  					crPedLin.getFloat(10),
				  					plLinsDev,
				  					crPedLin.getInt(14),
				  					crPedLin.getInt(11),
				  					crPedLin.getInt(12),
				  					crPedLin.getString(15),
				  					crPedLin.getString(16),
				  					crPedLin.getFloat(17),
				  					crPedLin.getString(18),
				  					crPedLin.getInt(19));
				  				Lista_pedlin.add(oPedLin);
			
			  		} while (crPedLin.moveToNext());
			
			}
			// The cursor can be closed before the adapter is built because every row has already
			// been copied into Lista_pedlin.
			crPedLin.close();
			
	        lvDoc.setTextFilterEnabled(true);
	        
	        // The adapter receives the General Ag flags alongside the article parameters from the
	        // extras, both unchanged.
	        DesgArtVendAdapter adapter =new DesgArtVendAdapter
	        		(this,Lista_pedlin,oGeneral.getDeciCan(), oGeneral.getAgAlm(), 
	        				oGeneral.getAgBas(), oGeneral.getAgLog(),oGeneral.getAgCom(), 
	        				oGeneral.getAgCsm(), pcTipArt, pcMed,piAgAlm,piAgBas,piagLog,
	        				piAgCom,piAgCsm,pdSumTam,pdMult,pdUndCsm,pdUndAlm,
	        				pdUndCom,pdUndLog);
	        lvDoc.setAdapter(adapter);
	        OcultaTeclado();
	    }
	
	
	/**
	 * Same three-way query choice as docReco, but on PEDIMPCAB/PEDIMPLIN with only 11 columns; the
	 * checkbox is hidden because this mode has no without-article view.
	 */
	public void docRecoTeleventa() 
	{	//Documentos de Recogida, salvo que tenga marcado "documentos con este articulo devueltos"
		Lista_pedlin.clear();
		chkSinVenta.setVisibility(View.GONE);
		String SQL;
		String[] args;
		if (piDevueltos==0)
		{
			SQL = "SELECT PEDIMPCAB.fcPicCliente," +
		  			  "PEDIMPCAB.fiPicDE," +
		  			  "PEDIMPCAB.fcPicNomFis," +
		  			  "PEDIMPCAB.fcPicNomCom," +
		  			  " PEDIMPLIN.fcPilPed,"+
		  			  "PEDIMPLIN.fdPilCan,"+
		  			  " PEDIMPLIN.fiPilEje ," +
		  			  " PEDIMPLIN.fcPilSer, "+
		  			  "PEDIMPLIN.fiPilCen, "+
		  			  "PEDIMPLIN. fiPilTer, " +
		  			  "PEDIMPLIN.fdPilNum " +
		  			  " FROM PEDIMPCAB " +
		  			  ",PEDIMPLIN " +
		  			  "WHERE PEDIMPCAB.fcPicPed  " +
		  			  "= PEDIMPLIN.fcPilPed " +
		  			  "AND  PEDIMPLIN.fcPilArticulo  = ? " +
		  			  "AND PEDIMPLIN.fiPilPress =" + String.format(Locale.getDefault(),"%03d",(piPrese))+ " "+
		  			  "AND PEDIMPLIN.fcPilRecu = 'R'"; 
			// The padded article code is the only bound argument; the presentation is formatted
			// into the SQL text.
			args = new String[] { MdShared.LPAD(pcCodigo,15) };
		}
		else 
		{
			if (pcRecu.trim().equals("T"))
			{
				SQL = "SELECT PEDIMPCAB.fcPicCliente," +
		  			  "PEDIMPCAB.fiPicDE," +
		  			  "PEDIMPCAB.fcPicNomFis," +
		  			  "PEDIMPCAB.fcPicNomCom," +
		  			  " PEDIMPLIN.fcPilPed,"+
		  			  "PEDIMPLIN.fdPilCan,"+
		  			  " PEDIMPLIN.fiPilEje ," +
		  			  " PEDIMPLIN.fcPilSer, "+
		  			  "PEDIMPLIN.fiPilCen, "+
		  			  "PEDIMPLIN. fiPilTer, " +
		  			  "PEDIMPLIN.fdPilNum " +
		  			  " FROM PEDIMPCAB "+
		  			  ",PEDIMPLIN "+
		  			  "WHERE PEDIMPCAB.fcPicPed  = PEDIMPLIN.fcPilPed "+ 
		  			  " AND  PEDIMPLIN.fcPilArticulo  = ? " +
		  			  "AND PEDIMPLIN.fiPilPress =" + String.format(Locale.getDefault(),"%03d",(piPrese))  +
		  			  " AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D'"+ 
      			      " OR PEDIMPLIN.fdPilCan < 0)";        //Documentos Devueltos
				args = new String[] { MdShared.LPAD(pcCodigo,15) };
			}
			else
			{
				SQL = "SELECT PEDIMPCAB.fcPicCliente," +
		  			  "PEDIMPCAB.fiPicDE," +
		  			  "PEDIMPCAB.fcPicNomFis," +
		  			  "PEDIMPCAB.fcPicNomCom," +
		  			  " PEDIMPLIN.fcPilPed,"+
		  			  "PEDIMPLIN.fdPilCan,"+
		  			  " PEDIMPLIN.fiPilEje ," +
		  			  " PEDIMPLIN.fcPilSer, "+
		  			  "PEDIMPLIN.fiPilCen, "+
		  			  "PEDIMPLIN. fiPilTer, " +
		  			  "PEDIMPLIN.fdPilNum " +
		  			  " FROM PEDIMPCAB "+
		  			  ",PEDIMPLIN "+
		  			  "WHERE PEDIMPCAB.fcPicPed  = PEDIMPLIN.fcPilPed "+ 
		  			  " AND  PEDIMPLIN.fcPilArticulo  = ? " +
		  			  "AND PEDIMPLIN.fiPilPress =" + String.format(Locale.getDefault(),"%03d",(piPrese)) +
       			      " AND PEDIMPLIN.fcPilRecu = ? " +
       			      " AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D'"+ 
       			      " OR PEDIMPLIN.fdPilCan < 0)";        //Documentos Devueltos
				args = new String[] { MdShared.LPAD(pcCodigo,15), pcRecu };

			}
		}

			// Columns are read by index 0 to 10 below, so the SELECT order must be kept.
			crPedLin = db.rawQuery(SQL,args);
			if (crPedLin.moveToFirst())
			{
				do 
				{
					// Los datos de direccion se reinician en cada fila
					String lcSigCli = ""; 
					String lcDomici = ""; 
					String lcNumero = ""; 
					// Starts as a single space, so a row with no address found gives "/, , " here
					// instead of "/, ,".
					String lcPobla = " ";
					// Unlike docReco there is no "NUEVO CLIE" branch: only the delivery point and
					// then the client record are tried.
					oEntrega = gestorENT.lee(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
					if (oEntrega != null)
					{
						lcSigCli = oEntrega.getSigla();
						lcDomici = oEntrega.getDomicilio();
						lcNumero = oEntrega.getNumero();
						lcPobla = oEntrega.getPobla();
					}
					else
					{
						oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
					  	if (oCliente != null)
					  	{
					  		lcSigCli = oCliente.getSigla();
					  		lcDomici = oCliente.getDomicilio();
					  		lcNumero = oCliente.getNumero();
					  		lcPobla = oCliente.getPoblacion();
					  	
					  	}	
					}
					
					String lcDireccion = lcSigCli + "/" + lcDomici + "," + lcNumero + " ," + lcPobla;
					//si tiene lineas de devolucion
					int plLinsDev = 0;
					
					// The fields these tables do not provide are filled with 0 or "", and the
					// return-line flag is always 0.
					oPedLin	= new PedidosLin(
									crPedLin.getString(4),
									crPedLin.getFloat(5), 
									crPedLin.getString(2),
				  				  	crPedLin.getString(3),
				  				  	crPedLin.getString(0),
				  				  	crPedLin.getInt   (1),
				  				  	lcDireccion,
				  				  	crPedLin.getInt(6),
				  					crPedLin.getString(7),
				  					crPedLin.getInt(8),
				  					crPedLin.getInt(9),
				  					crPedLin.getFloat(10),
				  					plLinsDev,
				  					0,
				  					0,
				  					0,
				  					"",
				  					"",
				  					0,
				  					"",
				  					0);
				  				Lista_pedlin.add(oPedLin);
			
			  		} while (crPedLin.moveToNext());
			
			}
			crPedLin.close();
			
	        lvDoc.setTextFilterEnabled(true);
	        
	        DesgArtVendAdapter adapter =new DesgArtVendAdapter
	        		(this,Lista_pedlin,oGeneral.getDeciCan(), oGeneral.getAgAlm(), 
	        				oGeneral.getAgBas(), oGeneral.getAgLog(),oGeneral.getAgCom(), 
	        				oGeneral.getAgCsm(), pcTipArt, pcMed,piAgAlm,piAgBas,piagLog,
	        				piAgCom,piAgCsm,pdSumTam,pdMult,pdUndCsm,pdUndAlm,
	        				pdUndCom,pdUndLog);
	        lvDoc.setAdapter(adapter);
	        
	    }
	
	
	

	/**
	 * Reads every header whose trimmed fcTipoDoc is 'V', then runs one line query per header to
	 * find a positive-quantity line of this article and presentation; only headers with no such
	 * line are listed. Cost grows with one extra query per sale document.
	 */
	public void docRecoSinART() 
	{	//Documentos en los que NO esta el articulo indicado
		Lista_pedlin.clear();
	  	Cursor crPedCab = db.rawQuery("Select " +  //Filtrado por cabecera
	  				  "fcPedido ," +//0 
                      "fiEje ," +  //1
                      "fcSerie ," +  //2
                      "fiCentro ," +  //3
                      "fiTermi , " +  //4
                      "fdNumero, " +  //5
                      "fcCliente, " + //6 
                      "fiDE, " + //7 
                      " fcNomFis, " + //8 
                      "fcNomCom " + //9
                      "  FROM PEDIDOSCAB " +
                      " WHERE TRIM(fcTipoDoc) = 'V'",null);
	  	
	    if (crPedCab.moveToFirst())
	    {
	    	do
	    	{
	    		// Los datos de direccion se reinician en cada fila
	    		String lcSigCli = ""; 
	    		String lcDomici = ""; 
	    		String lcNumero = ""; 
	    		String lcPobla = " ";
		    	// Numeric key parts are placed in the SQL text; the order code, series and padded
		    	// article code are bound as the three arguments, in that order.
		    	String lcSQL = "SELECT fcPed " + 
	    		" FROM PEDIDOSLIN  WHERE TRIM(PEDIDOSLIN.fcPed) = ?"+
	    		" AND  PEDIDOSLIN.fiEje  =  " + crPedCab.getInt(1)     +
	    		" AND  PEDIDOSLIN.fcSer  = ?"+       
	    		" AND  PEDIDOSLIN.fiCen  =  " + crPedCab.getInt(3)     +
	    		" AND  PEDIDOSLIN.fiTer  =  " + crPedCab.getInt(4)     +
	    		" AND  PEDIDOSLIN.fdNum  =  " + crPedCab.getInt(5)     +
	    		" AND  PEDIDOSLIN.fcArticulo = ?"+
 				" AND  PEDIDOSLIN.fiPress = " + String.format(Locale.getDefault(),"%03d",(piPrese)) + " "+
	    		" AND  PEDIDOSLIN.fdCan  >  0 ";
	             
	    		// Una serie nula se compara como el texto "null"
	    		Cursor crPedLin2 = db.rawQuery(lcSQL,new String[] { crPedCab.getString(0).trim(),
	    				String.valueOf(crPedCab.getString(2)), MdShared.LPAD(pcCodigo,15) });
                
                // No matching line means the document lacks the article, so only then is its
                // address resolved and a row added.
                if (!crPedLin2.moveToFirst())
                {	
    				oEntrega = gestorENT.lee(crPedCab.getString(6),String.valueOf(crPedCab.getInt(7)));
    				if (oEntrega != null)
    				{
    					lcSigCli = oEntrega.getSigla();
    					lcDomici = oEntrega.getDomicilio();
    					lcNumero = oEntrega.getNumero();
    					lcPobla = oEntrega.getPobla();
    				}
    				else
    				{
    					oCliente = gestorCLI.leeCliente(crPedCab.getString(6),String.valueOf(crPedCab.getInt(7)));
    				  	if (oCliente != null)
    				  	{
    				  		lcSigCli = oCliente.getSigla();
    				  		lcDomici = oCliente.getDomicilio();
    				  		lcNumero = oCliente.getNumero();
    				  		lcPobla = oCliente.getPoblacion();
    				  	
    				  	}	
    				}
                
                	// Same address format as the other builders; with nothing found it yields "/,
                	// , " because lcPobla starts as a space.
                	String lcDireccion = lcSigCli + "/" + lcDomici + "," + lcNumero + " ," + lcPobla;
					
					// No line exists, so the quantity is 0; 3 is passed in the slot where the
					// other builders pass the return-line flag, and the line-only fields are 0 or
					// "".
					oPedLin	= new PedidosLin(crPedCab.getString(0),
									0, 
									crPedCab.getString(8),
				  				  	crPedCab.getString(9),
				  				  	crPedCab.getString(6),
				  				  	crPedCab.getInt   (7),
				  				  	lcDireccion,
				  				  	crPedCab.getInt(1),
				  					crPedCab.getString(2),
				  					crPedCab.getInt(3),
				  					crPedCab.getInt(4),
				  					crPedCab.getFloat(5),
				  					3,
				  					0,
				  					0,
				  					0,
				  					"",
				  					"",
				  					0,
				  					"",
				  					0);
				  				Lista_pedlin.add(oPedLin);
                }
                // Closed for every header, whether or not a row was added.
                crPedLin2.close();
	    	} while (crPedCab.moveToNext());			
	    }
	    crPedCab.close();	  	

        lvDoc.setTextFilterEnabled(true);
        
        DesgArtVendAdapter adapter =new DesgArtVendAdapter
        		(this,Lista_pedlin,oGeneral.getDeciCan(), oGeneral.getAgAlm(), 
        				oGeneral.getAgBas(), oGeneral.getAgLog(),oGeneral.getAgCom(), 
        				oGeneral.getAgCsm(), pcTipArt, pcMed,piAgAlm,piAgBas,piagLog,
        				piAgCom,piAgCsm,pdSumTam,pdMult,pdUndCsm,pdUndAlm,
        				pdUndCom,pdUndLog);
        lvDoc.setAdapter(adapter);
        OcultaTeclado();
    }
	
	
	/**
	 * Any exception while creating the helper or opening the writable database makes this return
	 * false, so onCreate shows "No existe BD".
	 */
	public boolean AbrirBD() 
    {       
        try
		{
			this.myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase(); 
		} 
		catch (Exception e) 
		{
			return false;
		}   
        return true;
    }
	/**
	 * Returns false when the gestor is missing, when no General record is read, or when the read
	 * throws; true only with oGeneral set.
	 */
	private boolean CargaGenerales()
	{
        if(gestorGEN != null)
        {
        	try
        	{
	            oGeneral = gestorGEN.leeGeneral();
	            
	            if(oGeneral!=null)
	            {
	            	return true;
	            }
	            else
	            { 
	        		return false; 
	            }
        	}
        	catch (Exception e)
        	{
        		return false;
        	}
        }
        else
        {
    		return false; 
        }
	}
	
	/**
	 * Every Gestor is built on the same db; GestorNuevoCli also receives this Activity as its
	 * context. Any exception returns false.
	 */
	private boolean CargaGestores()
	{
		try
		{
			// Cargamos gestor de General 
			this.gestorGEN = new GestorGeneral(db);
			// Cargamos gestor de Agente 
			this.gestorAGE = new GestorAgente(db);
			// Cargamos gestor de Entregas 
			this.gestorENT = new GestorEntrega(db);
			// Cargamos gestor de Clientes 
			this.gestorCLI = new GestorCliente(db);
			// Cargamos gestor de Nuevo Clientes 
			this.gestorNueCli = new GestorNuevoCli(db,this);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		
	}
	
	/**
	 * Uses the agent code from oGeneral, so it must run after CargaGenerales; a missing agent or
	 * any exception returns false.
	 */
	private boolean CargaAgente()
	{
        if(gestorAGE != null)
        {
        	try
        	{
	            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
	            
	            if(oAgente!=null)
	            {
	            	return true;
	            }
	            else
	            { 
	        		return false; 
	            }
        	}
        	catch (Exception e)
        	{
        		return false;
        	}
        }
        else
        {
    		return false; 
        }
	}
	
	/**
	 * Shows a non-cancelable message and blocks until Aceptar is pressed: the button throws a
	 * RuntimeException that escapes the nested Looper.loop() below and is caught there, so the
	 * method then returns.
	 */
	public void Aviso(String mensaje) 
	{
		//Dialogo de Aviso.
	    AlertDialog.Builder builder = new AlertDialog.Builder(FrmDesgArtVend.this);
	    builder.setTitle("Teradroid (Ejemplo)");
	    builder.setMessage(mensaje);
	    builder.setCancelable(false);

	    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dialog.cancel();
				dialog.dismiss();
				throw new RuntimeException();
	        }
	    });

	    AlertDialog alerta = builder.create();
	    alerta.show();
	    
	    //Esperar a que el usuario pulse el Boton "Aceptar"
	    try
   	 	{
		   	// Runs the main thread's message loop inside this call; it only ends through the
		   	// exception thrown by the Aceptar button.
		   	Looper.loop();
		}
		catch(RuntimeException e2)
		{
		}
	}
	/**
	 * Shows the dialogo_comun layout with the yes/no row visible and the accept row hidden. With
	 * esperar true it blocks until a button is pressed; with esperar false it returns right after
	 * showing, and plResul is set later.
	 */
	public void DialogoAviso(String titulo, String msj1, String msj2,boolean esperar) 
	{
		if(customDialog != null)
		{
			customDialog.dismiss();
		}
		
		if(esperar)
		{
			// A fresh handler each waiting call; any message it receives throws, which is what
			// ends the nested loop.
			handler = new Handler(new Handler.Callback() 
			{
	            public boolean handleMessage(Message msg) 
	            {
	                    throw new RuntimeException();
	            }
			});
		}

		// Non-cancelable, so the dialog can only close through Sí or No, the only buttons that set
		// plResul and post the ending message.
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);              
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        
        TextView txtTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
        txtTitulo.setText(titulo);
        TextView txtMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
        txtMsj1.setText(msj1);
        TextView txtMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        txtMsj2.setText(msj2);
        
        LinearLayout lyYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        
        LinearLayout lyAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        
        txtMsj1.setText(msj1);
        lyYN.setVisibility(View.VISIBLE);
        lyAcep.setVisibility(View.GONE);
                    		
		Button btnNo = (Button)customDialog.findViewById(R.id.btNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				// plResul is set before the message is posted so the answer is ready when the
				// nested loop ends and DialogoAviso returns.
				plResul = false;
				 // Send message through handler so execution will continue.
				 handler.sendMessage(handler.obtainMessage());
				 customDialog.dismiss();
			}
		});
		
		Button btnSi = (Button)customDialog.findViewById(R.id.btSi);
		btnSi.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
	 			// Same sequence as No, with true as the answer.
	 			plResul = true;
	 			 // Send message through handler so execution will continue.
				 handler.sendMessage(handler.obtainMessage());
				 customDialog.dismiss();
			}
		});
		
       customDialog.show();	      
       
	    if(esperar)
	    {
		    try
		    {
			   	// Blocks here until a button's message reaches the handler and its exception
			   	// unwinds out of loop(); the catch swallows it.
			   	Looper.loop();
			}
			catch(RuntimeException e2)
			{
			}
	    }
	}
	
	/**
	 * Sets the window to keep the soft keyboard hidden and, if a view has focus, hides the
	 * keyboard from that view's window token; called after each list rebuild except
	 * docRecoTeleventa.
	 */
	public void OcultaTeclado()
	{
		// Ocultamos el teclado de la ventana:
		// ===================================
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Ocultamos el teclado de un EditText:
		// ====================================
		InputMethodManager imm =
		(InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);

		View v = this.getCurrentFocus();
		
		if ( v != null )
		   imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
	
}
