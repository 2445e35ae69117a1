package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPrecarga;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.Precarga;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoClaveActi;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

/**
 * Precarga entry screen. It receives results from the precarga, EAN, key and barcode dialogs
 * through their submit listeners.
 */
public class FrmPrecarga extends Fragment
                         implements PrecaDialogFragment.onSubmitListener,
                         DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener
						,DialogoBarras.onSubmitListener
{

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorPrecarga gestorPRE;
	private GestorGeneral gestorGEN;
	private GestorArt gestorART;
	private GestorAgente gestorAGE;
	private GestorAlmacen gestorALMA;
	private GestorTmpONE gestorONE;
	private General oGeneral;
	private Articulo oArticulo;
	private Agente oAgente;
	private Precarga oPre;
	private Combo oCombo;
	private Articulo oArtEnv;
	private TmpONE oTmpONE;

	private GestorAuditoria gestorAUDI;
	private GestorTrasCAB gestorTRASCAB;
	private GestorTrasLIN gestorTRASLIN;

	private TextView tvDescripcion;
	private TextView tvRes;
	private TextView tvTacto;
	private EditText etArticulo;
	private EditText etPrese;
	private Button btnOK;
	private Button btnCancelar;
	private Button btnCatalogo;
	private Button btnOKPantalla;
	private Button btnOkDialogo;
	private ImageButton ImgBlupa;

	private boolean plCerrado=false;
	private boolean plPulsaOK=false;
    private boolean plBarras;
    private boolean plShCatalogo;
    private boolean plCalMaxUV;
	private String pcAgruBarras;
	private int  icodResp=1;
	private int piFoco;  
	private float pdTamC;
	private float pdTamU;
	float ldzzEnvAlmTar=0;
	float ldzzEnvBasTar=0;
	float ldzzEnvLogTar=0;
	float ldzzEnvComTar=0;
	float ldzzEnvCsmTar=0;
	float ldzzEnvPesTar=0;
	float ldzzEnvAlmCan=0;
	float ldzzEnvBasCan=0;
	float ldzzEnvLogCan=0;
	float ldzzEnvComCan=0;
	float ldzzEnvCsmCan=0;
	float ldzzEnvPesCan=0;
	String lczzEnvAlmTav="0";	
	String lczzEnvBasTav="0";	
	String lczzEnvLogTav="0";	
	String lczzEnvComTav="0";	
	String lczzEnvCsmTav="0";
	String lczzEnvPesTav="0";
	private Integer piERROR_CODE =0;
	private Handler handler = null;
	private Dialog customDialog = null;
	
	@Override public void onAttach(Context activity) {
		super.onAttach(activity);

		try 
        {
            // The host activity must implement PintarListener; attaching to any other activity
            // fails with a RuntimeException.
            if (!(activity instanceof PintarListener))
            {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        } 
        catch (final ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
	}
	
	/**
	 * Callbacks into the host activity: PintamosLinea receives the focus index and the open
	 * database, and MoveraSRCD takes no arguments.
	 */
	public interface PintarListener
    {
        void PintamosLinea(int piFoco, SQLiteDatabase db);
        void MoveraSRCD();
    }
     
    PintarListener mCallback;
    private int piAlmaActu;
    private int piMax;
	private int piParAlmacen;
    private int piDeciCan;
	private boolean plHayImg;
	private RadioButton rb1,rb2,rb3;
	private String pcRege;
	private String pcRegeDia;
	private String pcPreparaLin;
	private boolean plPatron;
	private boolean plTesteandoEAN;
	private boolean plYaArti;
	private boolean plResul;
	DialogoClaveActi cdd;
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;
	private RadioButton rbp1,rbp2,rbp3,rbp4,rbp5,rbp6,rbp7;
	private LinearLayout lyPatron;
	private RadioGroup rdgGrupo1;
	private String pcCodArt;
	private String pcPrese;
	private boolean plHecho;

	ProgressDialog dialogCC ;

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static FrmPrecarga newInstance(Bundle args, int tipo) {
		FrmPrecarga f = new FrmPrecarga();
		// Arguments are set only when given, so getArguments() stays null otherwise.
		if (args!=null)
			f.setArguments(args);
        return f;
    }

	/**
	 * Same cleanup as the Cancel button, except that plCerrado is left unchanged here.
	 */
	public void backButtonWasPressed () {
		
		Cancelar();
		DeleteCataPosi();
	}
	public DialogoClaveActi.ClaveListener myListener;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate (R.layout.pantalla_recarga, container,false);

			Activity activity = getActivity();
			if (activity != null) {activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

			// Keeps the soft keyboard open so codes can be typed as soon as the screen appears.
			getActivity().getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			dialogCC = new ProgressDialog(getActivity()); 

			
	        setHasOptionsMenu(true);
			
	        //########################################################################################
			//############# CONTROLES (cajas de texto,labels formulario)			 			   ###
			//########################################################################################							
			
		    etArticulo = (EditText) view.findViewById(R.id.etCodigArt);		    
		    etPrese = (EditText) view.findViewById(R.id.etPrese);
		    // The presentation field cannot take focus and is filled by code.
		    etPrese.setFocusable (false);
		    
		    ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
		    
		    tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);		    
		    tvRes = (TextView) view.findViewById(R.id.tvRes);
		    tvTacto = (TextView) view.findViewById(R.id.tvtacto);
		    		    
		    btnOK = (Button) view.findViewById(R.id.btnOK);
			btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
			
			btnCatalogo = (Button) view.findViewById(R.id.btCata);	
			
			 // The catalogue button is shown only when FrmStart.lshCatalogo is set.
			 if (!FrmStart.lshCatalogo)
							 {	
	        	         btnCatalogo.setVisibility(View.GONE);	        	         
						}
						else
						{
							btnCatalogo.setVisibility(View.VISIBLE);
						}
			
		    //########################################################################################
		  	//############# EVENTOS DE BOTON 	 																   ###								
		  	//########################################################################################
	        	        
			//Botón OK
	        btnOK.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					PulsaOK();										
				}
			});	        	               	        
	        	        	        
			//Botón Cancelar
	        btnCancelar.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The closed flag is raised before Cancelar so that the cancellation sees the
					// screen as closing.
					plCerrado=true;
					Cancelar();
					DeleteCataPosi();
				}
			});
	        	        	        
	      	      
	        		//Botón CATALOGO
		        btnCatalogo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						consultaCatalogo();
					}
				});
	        
	        		//Botón Blupa (consulta de artículos)
		        ImgBlupa.setOnClickListener (new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						consultaArticulos();						
					}
				});
		        
		        //########################################################################################
			  	//############# EVENTOS EDIT					 			   ###								
			  	//########################################################################################
		        eventosEDIT();
		        
		        //########################################################################################
			  	//############# CUADROS DE DIALOGO		 			   ###									
			  	//########################################################################################		        
		        myListener = new DialogoClaveActi.ClaveListener() {
  		        	
					@Override
					public void finDialogoKK(boolean resultOK) {
						// Sending is launched only when the key dialog reports success. Any
						// exception from LanzarEnvio is swallowed, and the dialog is cancelled in
						// both cases.
						if (resultOK)
						{
							try 
							{
								LanzarEnvio();
							}
							catch ( Exception e){}
						}						
						cdd.cancel();
					}
				};		        
	      
		     // Setup runs in a fixed order: open the database, load the managers, read GENERALES,
		     // then read the agent. Each later step relies on the earlier ones. Any failure closes
		     // the screen with a message, and Inicio runs only when every step succeeds.
		     if (AbrirBD())
		     {
			     //########################################################################################
			  	//############## Carga de GESTORES	   ###				    
			  	//########################################################################################
			     CargaGestores();
			     //########################################################################################
			  	//############## CARGA DE GENERALES 													   ###				    
			  	//########################################################################################
			     if (CargaGenerales())
			     {
			    	 if (CargaAgente())
			    	 {
			    		 LeeParametros();
			    		 // Takes the three characters at indexes 7 to 9 of the agent's VAR string
			    		 // as the parameter warehouse. VAR must have at least 10 characters or
			    		 // substring throws. For example, if those characters are "012",
			    		 // StringToInteger receives "012".
			    		 piParAlmacen= StringToInteger(oAgente.getVAR().substring(7, 10));
			    	         getActivity().setTitle("Precarga");
			    		 Inicio();		    		 
			    	 }
			    	 else
			    	 {
			    		 	CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
			    	 }
			     }
			     else
			     {
			    	 CerrarActivity("ERROR en tabla GENERALES");
			     }		    
		     }
		     else
		     {
		    	 CerrarActivity("No existe BD");
		     }
		     
        return view;
	}	

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void Inicio() 
	{
		tvDescripcion.setText("");
    	tvRes.setText("");
    	tvTacto.setText("");
    	etArticulo.requestFocus();   
    	
	}

	private void LeeParametros() 
	{
		piDeciCan= oGeneral.getDeciCan();
	
		if (!FrmStart.lshEan)
			{
				// The article field is numeric only when EAN is off and character 6 of Plus is
				// "0". Plus must have at least 7 characters.
				if (oGeneral.getPlus().substring(6,7).equals("0"))
					{
					etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
					}				
				else 
					etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		else
			etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
	// PARAMETRO LinNoTRZRec: ACTIVO -> pcPreparaLin = "0", INACTIVO -> pcPreparaLin = "1"
		SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);	
		if (prefs.getBoolean("LinNoTRZRec", false))
			{
			pcPreparaLin = "0";
			}
			else
				{
				pcPreparaLin = "1";
				}
		// MaxUV defaults to true when the preference has never been stored.
		plCalMaxUV = prefs.getBoolean("MaxUV", true);
		
	}
		
	/**
	 * Sets piMax to one past the highest fiArt_Ind, e.g. a maximum of 57 gives 58. On an empty
	 * table MAX yields a single NULL row, which getInt reads as 0, so piMax becomes 1.
	 */
	private void NumeroArticulos()
	{
		int liMax=0;
		Cursor c = db.rawQuery("SELECT MAX(fiArt_Ind) FROM Articulos",null);
		if (c.moveToFirst())//Nos aseguramos de que existe al menos un registro
    	{
    		liMax=c.getInt(0);
    		c.close();
    	}
		liMax=liMax+1;
		piMax=liMax;
	}
	
	
	
	/**
	 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected. They must
	 * stay distinct from each other.
	 */
	private static final int piMAuto = 1;
	private static final int piMImpReca = 2;
	private static final int piMActu = 3;
	private static final int piMEnvio = 4;
	private static final int piMAnula = 5;
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
	     getActivity().setTitle("Precarga");
		 // The frm_start menu is inflated first, and the precarga options are appended after its
		 // items.
		 getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);	     

		 menu.add(0, piMAuto, 0, "Genera Automáticamente").getIntent();	     
	     menu.add(0, piMImpReca, 0, "Consulta Precarga").getIntent();
		 menu.add(0, piMActu, 0, "Actualiza Precarga").getIntent();
	     menu.add(0,piMEnvio, 0, "Envia Precarga").getIntent();
	     menu.add(0,piMAnula, 0, "Anula Precarga").getIntent();
             		 
	     super.onCreateOptionsMenu(menu, inflater);
		 
	}

	
	//Selector Opción Menú
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		switch (id) 
		{
			case piMAuto:
				GenerarPreca();
				break;
			case piMImpReca:
				startActivity(new Intent(getActivity(), FrmAcotaPrecarga.class));
				break;
			case piMActu:
				GenerarActu();
				break;
			case piMEnvio:
				// With licence "DRT", an already sent precarga (PreEnviada true) goes through
				// TestClave instead of opening the send screen. Every other licence, and an unsent
				// precarga, opens FrmCommPre directly.
				if (FrmStart.cshLicencia.equals("DRT"))
				{
					if (gestorPRE.PreEnviada())
						{
						TestClave();
						}
				else
				    	{
						startActivity(new Intent(getActivity(), FrmCommPre.class));	
						}	
				}
				else
					{
					startActivity(new Intent(getActivity(), FrmCommPre.class));
					}				
				break;
			case piMAnula:
				DialogAnu();
				break;
							
			default:
				// Items not added by this fragment are passed to the default handling.
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}	
}
