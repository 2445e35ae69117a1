/*
 * Shows a list of promotional groupings and, when one is picked, opens its lines screen and passes
 * the result back to the caller. The "btninfo" extra chooses the mode. Selection mode reads
 * client, channel, date and other values from the extras, keeps only the groupings whose date
 * window and 'C' inclusion lines fit that client, and removes any that match an exclusion row.
 * Info mode lists the lines of one grouping and line type, each with a readable description.
 * onCreate opens the database, loads the general data and then fills the list. Salida and
 * onDestroy close the shared database handle.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.AdaptadorAgruProm;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorFamilia;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.AgruPromLin;
import quaritix.beans.AgruPromocional;
import quaritix.beans.General;
import quaritix.beans.VinClases;

public class FrmAgruProm extends Activity {

	private ListView 			lvAgruProm;
	private Button 				btnCancelar;
	private TextView			tvTitulo;
	

    private GestorBD  	              myBDAdapter;
    private SQLiteDatabase            db;

	private GestorGeneral 	          gestorGEN;
	private General  			      oGeneral;
	private GestorAgente 	          gestorAGE;
	private Agente					  oAgente;
	private GestorCliente		      gestorCLI;
	private GestorArt                 gestorArt;
	private GestorFamilia             gestorFam;
	

	private AgruPromocional           oAgPromo;
	/**
	 * Filled only by CargarAgPromos, in cursor order, so an index here equals the list position
	 * the adapter shows.
	 */
	private ArrayList<AgruPromocional> Lista_AgProm = new ArrayList<AgruPromocional>();
	private AdaptadorAgruProm         adapAgProm;

	private AgruPromLin               oAgPromoLin;
	/**
	 * Filled only by CargarAgPromos2 in info mode.
	 */
	private ArrayList<AgruPromLin>    Lista_AgPromL = new ArrayList<AgruPromLin>();
	private AdaptadorAgruProm         adapAgPromLin;
	private ArrayList<VinClases>      arrVC;



	// Variables de entrada
	private String    pcTipoDoc;
	private String    pcDocdoc;
	private String    pcCli;
	
	private int       piDE;
	private int       piTabNego;
	private int       piZona;
	private int       piCanal;
	private int       piEstab;
	private int       piRutRep;
	private int       piRutMov;
	private int       piAgencia;
	private int       piVend;
	private String    pcTipolog;
	private int       piFide;
	private String    pcFecha;
	private int       piProceso;
	private String    pcAgProm;
	

	private String    pcClasCli;

	/**
	 * Request code for FrmAgruPromLin; onActivityResult reacts only to this value.
	 */
	private final int piResulAgLin = 1;

	// Parametros para mostrar la Informacion de Agrupaciones Promocionales
	private boolean   plInfo = false;
	private String    pcAgru;
	private String    pcTipo;
	
	/**
	 * Index in Lista_AgProm of the grouping whose code equals pcAgProm; it stays -1 when there is
	 * no such grouping or in info mode.
	 */
	private int       piPosiSelec = -1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_agruprom);
		
		lvAgruProm = (ListView)findViewById(R.id.listView1);
		btnCancelar = (Button) findViewById(R.id.btnSalir);
		tvTitulo = (TextView) findViewById(R.id.textView26);
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getBoolean returns false when the key is missing, so selection mode is the
		// default.
		plInfo = bundle.getBoolean("btninfo");

		if (plInfo == false) {
			pcTipoDoc = bundle.getString("TipoDoc");
			pcDocdoc = bundle.getString("Docdoc");
			pcCli = bundle.getString("Cliente");
			
			piDE = bundle.getInt("DE");
			piTabNego = bundle.getInt("tabnego");
			piZona = bundle.getInt("Zona");
			piCanal = bundle.getInt("Canal");
			piEstab = bundle.getInt("Estab");
			piRutRep = bundle.getInt("RutaRep");	
			piRutMov = bundle.getInt("RutaMov");
			piAgencia = bundle.getInt("Agencia");
			piVend = bundle.getInt("Vendedor");
			pcTipolog = bundle.getString("Tipologia");
			piFide = bundle.getInt("Fide");
			pcClasCli = bundle.getString("ClasesCli");
			pcFecha = bundle.getString("Fecha");
			piProceso = bundle.getInt("iProceso");

			// This code is trimmed in CargarAgPromos, so a null value stops loading there with a
			// toast.
			pcAgProm = bundle.getString("cAgprom");
		}
		else {
			pcAgru = bundle.getString("Agru");
			pcTipo = bundle.getString("tipo");
		}
	

		// The order matters: AbrirBD creates the managers that CargaGenerales and both loaders
		// use.
		if (AbrirBD()) {
			// Carga la informcion General
			if ( CargaGenerales() ) {
				if (plInfo == false) {
					CargarAgPromos();					
				}
				else {
					CargarAgPromos2(pcAgru, pcTipo);
	
					// Only "V" and "O" change the title; any other type keeps the title from the
					// layout.
					if (pcTipo.trim().equals("V"))
						tvTitulo.setText("Agrupacion Promocional VENTAS");
					if (pcTipo.trim().equals("O"))
						tvTitulo.setText("Agrupacion Promocional REGALOS");
				}
			}
			else {
				Toast.makeText(this, "Error Cargando Generales (FrmAgruProm)", Toast.LENGTH_SHORT).show();
			}
		} 
		else {
			Toast.makeText(this,"Error Abrir BD (FrmAgruProm)", Toast.LENGTH_SHORT).show();
		}
		
		
		// Listeners are attached even if loading failed, so the exit button always works.
		Eventos(); 
		
		// A preselected grouping is clicked in code, which runs EnlaceLineas at once and can open
		// the lines screen without user action. For example, if pcAgProm matches the third
		// accepted grouping, piPosiSelec is 2.
		if ( piPosiSelec > -1 ) {
			lvAgruProm.performItemClick(
					lvAgruProm.getAdapter().getView(piPosiSelec, null, null), 
			        piPosiSelec,
			        lvAgruProm.getAdapter().getItemId(piPosiSelec));
		}

				
	}
					
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the lines screen's own result Intent is returned with iProceso added. Otherwise
        // the result is cancelled. In both cases this screen finishes, so the user goes straight
        // back to the caller.
        if (requestCode == piResulAgLin) {
        	if (resultCode == RESULT_OK) {
                data.putExtra("iProceso",piProceso);
    			FrmAgruProm.this.setResult(Activity.RESULT_OK, data);
    			
        	} else {
        		setResult(Activity.RESULT_CANCELED); 
        	}
        	finish();
        }
    }	
	
	
	
	@Override
	protected void onDestroy() {
		// Salida closes the handle before finish(), so the isOpen check skips a second close here.
		if (db != null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}


	private void Eventos() {
        btnCancelar.setOnClickListener(new View.OnClickListener() {
       	 @Override
            public void onClick(View v) {
       			Salida();
            }
        });		
        
        lvAgruProm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id ) {
				// Code and name are read from whichever adapter is set at the clicked position.
				AdaptadorAgruProm adapter = (AdaptadorAgruProm) listView.getAdapter();
				EnlaceLineas(adapter.getAgrupacion(position) ,  adapter.getNombre(position));
			}					
		});					
	}
	

	/**
	 * Builds Lista_AgProm from every AGPROMOS row that passes three checks in turn: the optional
	 * date window, at least one matching 'C' inclusion line, and no exclusion hit. Accepted rows
	 * go into the adapter in the order the query returns them.
	 */
	private void CargarAgPromos(){
		try
		{
			String sSql = "SELECT * FROM AGPROMOS";
			Cursor cur = db.rawQuery(sSql, null);
			Cursor cl = null;
			try {
			
			// Counts accepted groupings only, so after each increment it holds that grouping's
			// position in the list.
			int iNum = -1;
			
			if (cur.moveToFirst()) {
				do { 
					// Validación de Fechas
					int iOK = 1;
					
					// Reorders a DD/MM/AAAA string into AAAAMMDD, so plain string comparison
					// follows date order. It assumes pcFecha has at least ten characters.
					String sm = pcFecha.substring(6,10) + pcFecha.substring(3,5) + pcFecha.substring(0,2);
					// Solo si la promocion tiene control de fechas
					if (cur.getString(3).trim().equals("1")) {
						// Cuidado con comparar las fechas (converir a Formato AAAAMMDD)
						String sFI = cur.getString(4);
						String sFF = cur.getString(5);
	
						// Column 3 equal to "1" turns the date check on. The row is kept only when
						// start <= date <= end, with both ends inclusive, so columns 4 and 5 must
						// also be AAAAMMDD.
						if (!(sm.compareTo(sFI) > 0 || sm.compareTo(sFI) == 0) || 
						   !(sm.compareTo(sFF) < 0 || sm.compareTo(sFF) == 0) ) {
							iOK = 0;
						}
					}
					
					if ( iOK == 1) {
						// Validación de Exclusión de Territorios, Clases, FiDelización, Establecimientos, Canal, ...
						sSql = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? "  +
							   " AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";

						cl =  db.rawQuery(sSql, new String[] { cur.getString(1).trim() });
						// lbOK is shared by all 'C' lines of the grouping. A later line that does
						// not match leaves it at 1, and only an exclusion hit sets it back to 0.
						// If the grouping has no 'C' lines, the value stays 0 and the grouping is
						// hidden.
						int lbOK = 0;
						
						if (cl.moveToFirst()) {
							do { 
							    
								// Column 5 holds the line type. An unknown type leaves -1, no case
								// below matches, and the line has no effect.
								int incremental  = -1;
							
								switch (cl.getString(5).trim()) {
								   		case "TOD": incremental = 0;
							   		    break;
							   		case "CLI": incremental = 1;
							   		    break;
							   		case "CLA": incremental = 2;
		 				   		        break;
							   		case "CAN": incremental = 3;
							   		    break;
							   		case "EST": incremental = 4;
							   		    break;
							   		case "FID": incremental = 5;
							   		    break;
							   		case "TIG": incremental = 6;
						   		        break;
								
								}

								switch (incremental) {
								   		case 0:
								   			lbOK = 1;
							   		    break;
							   		case 1: 
							   			// Por cliente (hay que tener en cuenta el DE)
							   			// Inclusión
							   			if ( cl.getString(6).trim().equals(pcCli.trim()) && cl.getInt(7) == piDE ) {
							   				lbOK = 1;
							   			}
							   		    break;
							   		case 2: 
								   		// The client's classes are read again for every CLA line.
								   		arrVC = gestorCLI.ClasesCliente(pcCli, piDE);
								   		for(VinClases oVC : arrVC) {
								   			if ( cl.getString(6).trim().equals(oVC.getcVClaClase().trim()) ) {
								   				lbOK = 1;
									   		}
								   		}
							   		    break;
							   		case 3: 
							   			// StringToInteger turns text that is not a number into 0,
							   			// so such a value matches a client whose channel is 0. The
							   			// same holds for the establishment, loyalty and type
							   			// cases.
							   			if (piCanal == StringToInteger(cl.getString(6).trim()) ) {
							   				lbOK = 1;
								   		} 
							   		    break;
							   		case 4: 
							   			if (piEstab == StringToInteger(cl.getString(6).trim()) ) {
							   				lbOK = 1;
								   		} 
							   		    break;
							   		case 5: 
							   			if (piFide == StringToInteger(cl.getString(6).trim()) ) {
							   				lbOK = 1;
								   		} 
						   		        break;
							   		case 6: 
							   			if ( StringToInteger(pcTipolog) == StringToInteger(cl.getString(6).trim()) ) {
							   				lbOK = 1;
							   			} 
						   		    break;
								}

								if (lbOK == 1) {
									// Exclusión
									int iA = ExecuteScalar("SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) = ?" +
													       "  AND TRIM(fcAgExcTipoLinea) = 'C' AND "  +
														   " fiAgExcLinea = " + String.format(Locale.getDefault(), "%3d", cl.getInt(3)) + " AND "   +
														   "TRIM(fcAgExcCodigo) = ? AND fiAgExcMas = " + String.format(Locale.getDefault(), "%3d", piDE),
														   new String[] { cur.getString(1).trim(), pcCli.trim() });
									if (iA != 0) {
										lbOK = 0;
									}
								}									
								
							} while(cl.moveToNext());
						}
						
						cl.close();
						
						if (lbOK == 1) {
							iNum += 1;
							if (cur.getString(1).trim().equals(pcAgProm.trim())) {
								piPosiSelec = iNum;
							}
							// Columns 0 to 8 of AGPROMOS are passed in table order, with 6 to 8
							// read as floats.
							oAgPromo = new AgruPromocional(
									cur.getInt(0),		
									cur.getString(1),
									cur.getString(2),
									cur.getString(3),
									cur.getString(4),
									cur.getString(5),
									cur.getFloat(6),
									cur.getFloat(7),
									cur.getFloat(8) );
							// añadir valores a la lista
							Lista_AgProm.add(oAgPromo);
						}
					}
				} while(cur.moveToNext());
			}
			
			} finally {
				if (cl != null && !cl.isClosed()) {
					cl.close();
				}
				cur.close();
			}
			// The adapter is set even when no grouping passed, which shows an empty list.
			adapAgProm = new AdaptadorAgruProm(this, Lista_AgProm);
			lvAgruProm.setAdapter(adapAgProm);							

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();							
		}									
	}

	/**
	 * Opens the lines screen unless the grouping's client limit is reached. The limit is
	 * fdAgPCantidadCli from the first matching AGPROMOS row, and 0 means no limit. The used amount
	 * is fdAgAPAplicado from the first AGPROMOSAPLI row, or 0 if there is none. For example, with
	 * a limit of 3 and 2 used, 3 > 3 is false and the screen opens; with 3 used, 4 > 3 blocks it.
	 */
	private void EnlaceLineas(String sAgrupacion, String sNombre) {

		
		try {
			int liQuePo = 1;
			
			// Verifica el numero maximo de promociones del cliente

			String sSql = "SELECT fdAgPCantidadCli FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ? ";

			Cursor cl =  db.rawQuery(sSql, new String[] { sAgrupacion.trim() });

			float lnCantPro = 0;
			if (cl.moveToFirst()) { 
				lnCantPro = cl.getFloat(0);
			}
			cl.close();

			if (lnCantPro != 0) {
	
				sSql = "SELECT fdAgAPAplicado FROM AGPROMOSAPLI WHERE TRIM(fcAgApAgrupacion) = ? ";

				cl =  db.rawQuery(sSql, new String[] { sAgrupacion.trim() });

				float lnCantAux1 = 0;
				if (cl.moveToFirst()) { 
					lnCantAux1 = cl.getFloat(0);
				}

				cl.close();

	
				if ( lnCantAux1+1 > lnCantPro ) {
					liQuePo = 0;
				}
			}
				
			
			if (liQuePo == 1) {
				Intent intent;
				intent = new Intent(FrmAgruProm.this, FrmAgruPromLin.class);
				// Only these five values go to the lines screen. Its reply arrives in
				// onActivityResult under piResulAgLin.
				intent.putExtra("AgCod" , sAgrupacion);
				intent.putExtra("tabnego", piTabNego);
				intent.putExtra("AgNom", sNombre);
				intent.putExtra("TipoDoc", pcTipoDoc);
				intent.putExtra("Docdoc", pcDocdoc);
				
	            startActivityForResult(intent, piResulAgLin);				
			}
			else {
				Aviso("", "Exceso promociones cliente");
			}
		}
		catch (Exception ex) {
			Toast.makeText(this, "EnlaceLineas() " + ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Closes the handle and its helper before finishing; onDestroy then finds db closed.
	 */
	private void Salida() {
		// Cierra la BD
		if (db!=null) {
			db.close();
		}
		// Cerrar el acceso a Datos de la BD
		myBDAdapter.close();

		finish();
	}


    /**
     * Needs AbrirBD first. It reads the general record, then the agent whose code that record
     * holds. Any exception shows a toast and returns false.
     */
    private boolean CargaGenerales(){
		try {
			oGeneral = gestorGEN.leeGeneral();
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			
			return(true);
	    
    	}
    	catch (Exception ex) {
    		Toast.makeText(this, "CargaGenerales() " + ex.getMessage(),Toast.LENGTH_LONG).show();
    		return false;
    	}
    }	

    
	/**
	 * All managers share the one writable handle opened here. If opening fails, they stay null and
	 * false is returned.
	 */
	public boolean AbrirBD() {
		try
		{
			// Abrir la base de datos en modo escritura
			myBDAdapter = new GestorBD(this);
	        db = myBDAdapter.getWritableDatabase();

			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		    gestorCLI = new GestorCliente(db);
		    gestorArt = new GestorArt(db);
		    gestorFam = new GestorFamilia(db);
			

			return true;
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();							
			
			return false;
		}
	}


    /**
     * Commas become dots before parsing, but parseInt rejects dots. So "12" gives 12, while "3,5"
     * becomes "3.5" and gives 0. Only NumberFormatException is caught.
     */
    private int StringToInteger(String cVar) {
    	try {
    		// si no es número lanza NumberFormatException
    		return Integer.parseInt(cVar.trim().replace(",", "."));
    	}
    	catch (NumberFormatException nfe){
    		// Si no es número hay que captura la excepcion 
    		return 0;
    	}
    }	

	
    /**
     * A blank title is replaced by the fixed application title. The dialog cannot be cancelled, so
     * the ACEPTAR button is the only way to close it.
     */
    public void Aviso(String t, String m) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (t.trim().equals("") ) {
        	builder.setTitle("Teradroid (Empresa Ejemplo)");
        }
        else {
        	builder.setTitle(t);
        }
        builder.setMessage(m);
        // El usuario no puede cancelar el dialogo
        builder.setCancelable(false);
        // Boton
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.cancel();
				dialog.dismiss();
			}});
        // Crea y muestra el cuadro de aviso
            AlertDialog alert = builder.create();
            alert.show();
    }

    
    
	/**
	 * Info mode: lists every line of one grouping with the given line type. Each line gets a type
	 * label and a description taken from the matching master table.
	 */
	private void CargarAgPromos2(String sAgru, String sTipo){
		try
		{
			String sDes = "";
			
			String sSql = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? "  +
						   " AND TRIM(FCAGPLSTIPOLINEA) = ? ";
			Cursor cur = db.rawQuery(sSql, new String[] { sAgru.trim(), sTipo.trim() });
			try {
			if (cur.moveToFirst()) {
				// Declared outside the loop, so a row whose type is not in the list below keeps
				// the previous row's label, or "" on the first row.
				String Vis = "";
				do { 
					// Any parse or lookup error in Descripcion ends the whole load in the catch
					// below with a toast.
					sDes = Descripcion(cur.getString(5).trim(), cur.getString(6), cur.getInt(7));
	
					if ( cur.getString(5).trim().equals("ART") ) {
						Vis = "ARTICULO";
					}
					if ( cur.getString(5).trim().equals("CLA") ) {
						Vis = "CLASE";
					}
					if ( cur.getString(5).trim().equals("FAM") ) {
						Vis = "FAMILIA";
					}				
					if ( cur.getString(5).trim().equals("GRU") ) {
						Vis = "GRUPO";
					}				
					if ( cur.getString(5).trim().equals("SEC") ) {
						Vis = "SECCION";
					}				
					if ( cur.getString(5).trim().equals("FAB") ) {
						Vis = "FABRICANTE";
					}				
					if ( cur.getString(5).trim().equals("MAR") ) {
						Vis = "MARCA";
					}				

	
					
					oAgPromoLin = new AgruPromLin(
							cur.getInt(0),		
							cur.getString(1),
							cur.getString(2),
							cur.getInt(3),
							cur.getInt(4),
							Vis,
							cur.getString(6),
							cur.getInt(7),
							cur.getString(8),
							cur.getFloat(9),
							cur.getFloat(10), sDes, "");
					// añadir valores a la lista
					Lista_AgPromL.add(oAgPromoLin);					
				} while(cur.moveToNext());
			}

			
			} finally {
				cur.close();
			}
			// The flag true puts the shared adapter into line mode.
			adapAgPromLin = new AdaptadorAgruProm(this, Lista_AgPromL, true, "", "");
			lvAgruProm.setAdapter(adapAgPromLin);							
	
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();							
		}
	}



	
	/**
	 * Returns the number of rows the query yields, not a column value, by stepping through every
	 * row. It returns -1 if stepping throws. An error inside rawQuery itself is outside the try
	 * and reaches the caller.
	 */
	private int ExecuteScalar(String SQL, String[] args) {
		// Cursor 
		Cursor c = db.rawQuery(SQL, args);

		try
		{
			int contador = 0;
			// Cuenta los registros devueltos
			if ( c.moveToFirst() ) {
			      do {
			    	  contador += 1;
			      } while( c.moveToNext() );
	   		} 
			
			c.close();
			    
			return(contador);
		}
		catch(Exception e) {
			c.close();
			return(-1);
		}
	}  

	
	/**
	 * Looks up a description by type code. ART asks the article manager with both codes, CLA
	 * returns the code itself, and FAM asks the family manager. GRU, SEC, FAB and MAR take column
	 * 1 of the first matching master row. An unknown type or a missing row gives "". Codes for
	 * every type except ART and CLA must be numeric, because Integer.parseInt throws on any other
	 * text.
	 */
	private String Descripcion(String pcTipo, String pcCodigo, int piCodigo) {
		String sDes = "";
		String SQL = "";
		Cursor c;
		
		if ( pcTipo.trim().equals("ART") ) {
			sDes = gestorArt.leeDescripcion(pcCodigo, piCodigo);
		}
		if ( pcTipo.trim().equals("CLA") ) {
			sDes = pcCodigo.trim();
		}
		if ( pcTipo.trim().equals("FAM") ) {
			// The family returned by leeFam1 is used directly, so a missing family throws and ends
			// loading.
			sDes = gestorFam.leeFam1(Integer.parseInt(pcCodigo.trim())).getFcFamNom();
		}				
		if ( pcTipo.trim().equals("GRU") ) {
			SQL = "SELECT * FROM GRUPOS WHERE fiGruCodigo = " + Integer.parseInt(pcCodigo.trim());
			c = db.rawQuery(SQL, null);
			if ( c.moveToFirst() ) {
				sDes = c.getString(1);
			}
			c.close();
		}				
		if ( pcTipo.trim().equals("SEC") ) {
			SQL = "SELECT * FROM SECCIONES WHERE fiSecCodigo = " + Integer.parseInt(pcCodigo.trim());
			c = db.rawQuery(SQL, null);
			if ( c.moveToFirst() ) {
				sDes = c.getString(1);
			}			
			c.close();
		}				
		if ( pcTipo.trim().equals("FAB") ) {
			SQL = "SELECT * FROM FABRICANTES WHERE fiFabCodigo = " + Integer.parseInt(pcCodigo.trim());
			c = db.rawQuery(SQL, null);
			if ( c.moveToFirst() ) {
				sDes = c.getString(1);
			}
			c.close();
		}				
		if ( pcTipo.trim().equals("MAR") ) {
			SQL = "SELECT * FROM MARCAS WHERE fiMarCodigo = " + Integer.parseInt(pcCodigo.trim());
			c = db.rawQuery(SQL, null);
			if ( c.moveToFirst() ) {
				sDes = c.getString(1);
			}
			c.close();
		}				
				
		return(sDes);
	} 
	
}
