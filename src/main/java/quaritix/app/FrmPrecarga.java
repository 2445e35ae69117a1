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
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import java.util.Locale;
import quaritix.beans.MdShared;
import android.database.DatabaseUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.Spinner;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import quaritix.adapters.ComboAdapter;

/**
 * Each of PrecaDialogFragment, DialogoEAN and DialogoBarras is given this fragment as its
 * mListener before it is shown, and answers through the setOnSubmitListener and setDevolver
 * overloads below; the password dialog answers through myListener instead.
 */
public class FrmPrecarga extends Fragment
                         implements PrecaDialogFragment.onSubmitListener,
                         DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener
						,DialogoBarras.onSubmitListener
{
	/**
	 * CargaGestores creates all the Gestor* managers on the single db handle opened by AbrirBD, so
	 * none of them can be used before onCreateView has run that chain.
	 */
	private GestorPrecarga gestorPRE;
	private GestorGeneral gestorGEN;
	private GestorArt gestorART;
	private GestorAgente gestorAGE;
	private GestorAlmacen gestorALMA;
	private GestorTmpONE gestorONE;
	/**
	 * Article loaded by the last leeArt or Modifica call. DialogoLin, NuevaLinea and RegrabaLinea
	 * all read it, so it has to be the article the line dialog was opened for.
	 */
	private Articulo oArticulo;
	private Agente oAgente;
	/**
	 * Scratch entry for DialogoActu: it holds each warehouse while the spinner is filled, then the
	 * selected one, whose code becomes piAlmaActu.
	 */
	private Combo oCombo;
	/**
	 * Row 1 of the temporary table, as DialogoLin hands it to the line dialog; Cancelar sets it
	 * back to null.
	 */
	private TmpONE oTmpONE;

	private GestorAuditoria gestorAUDI;
	private GestorTrasCAB gestorTRASCAB;
	private GestorTrasLIN gestorTRASLIN;
	/**
	 * Presentation field. It holds "000" by default and stays unfocusable until the typed article
	 * turns out to have presentations, so focus normally goes from the article field straight to
	 * the line dialog.
	 */
	private EditText etPrese;
	private Button btnOK;
	private Button btnCancelar;
	private Button btnCatalogo;
	private Button btnOKPantalla;
	private Button btnOkDialogo;
	private ImageButton ImgBlupa;
    /**
     * True when the current article came from a barcode through LeeBarras, LocalizadoArt or the
     * EAN dialog; it goes to the line dialog together with pcAgruBarras, and Cancelar resets both.
     */
    private boolean plBarras;
	private String pcAgruBarras;
	/**
	 * Request code shared by the catalogue screen and the article search screen; onActivityResult
	 * compares requestCode with it.
	 */
	private int  icodResp=1;
	/**
	 * Assigned only by DialogoAviso in yes/no mode; the Si and No buttons post a message to it to
	 * end the nested message loop.
	 */
	private Handler handler = null;
	/**
	 * One field shared by DialogoAviso, DialogAnu, DialogoGenera and DialogoActu. Each call
	 * replaces it, so its buttons act on whichever of these dialogs was built last.
	 */
	private Dialog customDialog = null;
	
	/**
	 * Rejects a host that does not implement PintarListener with a RuntimeException. The
	 * instanceof test runs first, so the ClassCastException handler is reached only if the cast
	 * itself fails.
	 */
	@Override public void onAttach(Context activity) {
		super.onAttach(activity);

		try 
        {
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
	 * Callbacks into the host activity. PintamosLinea gets a numeric code and the open db after a
	 * line is saved, or when request 3 returns; MoveraSRCD is called after the line dialog answers
	 * "ReGrabar".
	 */
	public interface PintarListener
    {
        void PintamosLinea(int piFoco, SQLiteDatabase db);
        void MoveraSRCD();
    }
     
    /**
     * Set in onAttach, before any view or dialog of this fragment exists.
     */
    PintarListener mCallback;
    /**
     * Warehouse chosen in DialogoActu and written into the TrasCab header by PrssActu; a code that
     * parses to 0 is refused before the task starts.
     */
    private int piAlmaActu;
	/**
	 * Warehouse parsed in onCreateView from characters 7 to 9 of the agent's VAR string.
	 * DialogoActu uses it only to preselect the matching spinner entry.
	 */
	private int piParAlmacen;
	/**
	 * "0" or "1", taken from the LinNoTRZRec preference and written as fcTralPreparada on every
	 * TrasLin line that PrssActu creates.
	 */
	private String pcPreparaLin;
	/**
	 * True when PatronTer has rows. Otherwise DialogoGenera disables the pattern option, and the
	 * generate button reads the pattern number only while this is true.
	 */
	private boolean plPatron;
	DialogoClaveActi cdd;
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;
	/**
	 * Row of pattern-number radios in the generate dialog; it is visible only while rb3 is
	 * checked.
	 */
	private LinearLayout lyPatron;
	private RadioGroup rdgGrupo1;

	/**
	 * Progress dialog created once in onCreateView and reused by all four AsyncTasks. Each
	 * onPreExecute sets message, style, progress and maximum again before showing it.
	 */
	ProgressDialog dialogCC ;

    /**
     * Only delegates to the superclass; onCreateView has already locked the screen to portrait.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Attaches args only when they are not null, so a fragment created with null has no arguments
	 * Bundle.
	 */
	public static FrmPrecarga newInstance(Bundle args, int tipo) {
		FrmPrecarga f = new FrmPrecarga();
		if (args!=null)
			f.setArguments(args);
        return f;
    }

	/**
	 * Host hook for the back key. Cancelar clears the current entry, or asks whether to finish
	 * when the article field is already empty, and then the saved catalogue positions are removed.
	 * Unlike the Cancel button, it leaves plCerrado unchanged.
	 */
	public void backButtonWasPressed () {
		
		Cancelar();
		DeleteCataPosi();
	}
	/**
	 * Built in onCreateView and handed to DialogoClaveActi by TestClave. On a correct password it
	 * opens the send screen, and the dialog is cancelled whatever the answer.
	 */
	public DialogoClaveActi.ClaveListener myListener;
	
	/**
	 * Builds the screen in a fixed order: views and listeners first, then database, managers,
	 * general record and agent, each step depending on the one before it. Any failure shows a
	 * message and finishes the activity through CerrarActivity. The view is returned in every
	 * case.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate (R.layout.pantalla_recarga, container,false);

			Activity activity = getActivity();
			// Portrait is forced as soon as the view exists, before any listener can fire.
			if (activity != null) {activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

			// Keeps the soft keyboard shown whenever this window has focus, because entry starts
			// in the article field.
			getActivity().getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			// Created here once so that every AsyncTask reuses the same instance.
			dialogCC = new ProgressDialog(getActivity()); 

			
	        // Without this call onCreateOptionsMenu is not invoked, and the generate, update, send
	        // and cancel entries never appear.
	        setHasOptionsMenu(true);
			
	        //########################################################################################
			//############# CONTROLES (cajas de texto,labels formulario)			 			   ###
			//########################################################################################							
			
		    etArticulo = (EditText) view.findViewById(R.id.etCodigArt);		    
		    etPrese = (EditText) view.findViewById(R.id.etPrese);
		    // The presentation field stays locked until the article listeners find presentations
		    // for the typed code.
		    etPrese.setFocusable (false);
		    
		    ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
		    
		    tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);		    
		    tvRes = (TextView) view.findViewById(R.id.tvRes);
		    tvTacto = (TextView) view.findViewById(R.id.tvtacto);
		    		    
		    btnOK = (Button) view.findViewById(R.id.btnOK);
			btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
			
			btnCatalogo = (Button) view.findViewById(R.id.btCata);	
			
			 // The catalogue button is in the layout for every user; only FrmStart.lshCatalogo
			 // decides whether it is shown.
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
					// Same lookup as pressing Enter, but the entry is marked as confirmed with the
					// button (plPulsaOK).
					PulsaOK();										
				}
			});	        	               	        
	        	        	        
			//Botón Cancelar
	        btnCancelar.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Set before Cancelar so that the focus-gain branch of the article listener,
					// which runs only while plCerrado is false, stops resetting focus state and
					// reopening the keyboard. Only ArrasTrado sets it back.
					plCerrado=true;
					Cancelar();
					// Removes the saved catalogue and search positions from the shared
					// preferences.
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
						// LanzarEnvio runs only on a correct password. Any exception it throws is
						// swallowed so the dialog is still cancelled below.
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
	      
		     // Each step runs only if the one before it succeeded. A missing database, general
		     // record or agent each closes the screen with its own message.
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
			    		 // Reads oGeneral, so it has to come after CargaGenerales.
			    		 LeeParametros();
			    		 // Parses characters 7 to 9 of the agent's VAR string. StringToInteger
			    		 // turns non-numeric text into 0, and substring throws if VAR has fewer
			    		 // than 10 characters.
			    		 piParAlmacen= StringToInteger(oAgente.getVAR().substring(7, 10));
			    	         getActivity().setTitle("Precarga");
			    		 // Leaves the screen ready for the first article.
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
		// Clears the three article labels and puts the cursor in the article field, the state
		// expected before each new entry.
		tvDescripcion.setText("");
    	tvRes.setText("");
    	tvTacto.setText("");
    	etArticulo.requestFocus();   
    	
	}

	/**
	 * Chooses the article keyboard: numeric only when FrmStart.lshEan is false and the character
	 * at index 6 of the general Plus string is "0", text otherwise, so EAN entry always gets a
	 * text field. It also loads the two preferences used later.
	 */
	private void LeeParametros() 
	{
		// piDeciCan is passed as the decimal count for quantity values when SQL values are built.
		piDeciCan= oGeneral.getDeciCan();
	
		if (!FrmStart.lshEan)
			{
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
		// The mapping is inverted: with LinNoTRZRec on, lines are written with "0"; with it off,
		// the default, they get "1".
		if (prefs.getBoolean("LinNoTRZRec", false))
			{
			pcPreparaLin = "0";
			}
			else
				{
				pcPreparaLin = "1";
				}
		// Passed to every gestorART.leeArt call; it is true when the preference was never saved.
		plCalMaxUV = prefs.getBoolean("MaxUV", true);
		
	}
		
	/**
	 * Sets piMax, the progress maximum for PrssAutoCero, to the highest fiArt_Ind plus one. On an
	 * empty Articulos table MAX still returns one NULL row, which getInt reads as 0, giving 1.
	 * Example: a highest index of 250 gives 251.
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
	 * Ids of the five menu entries; onCreateOptionsMenu adds them and onOptionsItemSelected
	 * matches them.
	 */
	private static final int piMAuto = 1;
	private static final int piMImpReca = 2;
	private static final int piMActu = 3;
	private static final int piMEnvio = 4;
	private static final int piMAnula = 5;
		
	/**
	 * Inflates the shared menu and then appends the five precarga entries in id order.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
	     getActivity().setTitle("Precarga");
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
		// Each known id is handled here and returns true; any other item goes to the superclass.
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
				// With the DRT licence value, a precarga already marked as sent needs the password
				// dialog before the send screen opens. An unsent precarga, or any other licence,
				// opens the send screen directly.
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
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}	
    private TextView tvDescripcion, tvRes, tvTacto;
    /**
     * Flow flags. PintaArticulo sets plYaArti so the focus listeners do not reload the same
     * article. plPulsaOK reaches the line dialog as plValidadoBoton. plTesteandoEAN stays true
     * while the EAN dialog or barcode chooser is open and hides the not-found warning in the focus
     * listener. The Cancel button sets plCerrado.
     */
    private boolean plHayImg, plCalMaxUV, plCerrado=false, plYaArti, plShCatalogo, plPulsaOK=false,
            plTesteandoEAN;


    /**
     * Attaches focus and Enter listeners to both fields. Every path ends in the same sequence:
     * leeArt, TienePrese to decide whether a presentation is needed, TestArticulo, PintaArticulo
     * and DialogoLin, or Limpia on failure.
     */
    public void eventosEDIT(){
        // pierde el foco etArticulo
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus leaves a non-empty article field whose article has not been
                // shown yet; the else branch handles focus arriving.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {   //Pierde el foco y todavía no se ha cargado el artículo
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        // An article with presentations sends the user to the presentation field
                        // instead of opening the line dialog.
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();        // va a presentación
                        } else {
                            etPrese.setFocusable(false);
                            // Without presentations, the presentation is forced to "000" before
                            // the lookup values are captured.
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            // Marks the entry as typed, not confirmed with the OK button.
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","",0);
                            } else
                                Limpia();
                        }
                    } else {        // Artículo inexistente
                        // A code not found with presentation "000" may still exist under another
                        // presentation. In that case focus is routed to the presentation field and
                        // no warning is shown.
                        if (etPrese.getText().toString().equals("000")) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                                return;
                            }
                        }
                        // While a barcode dialog is testing the reading, an unknown code is
                        // neither warned about nor cleared.
                        if (!plTesteandoEAN ) {   // No se avisa mientras se prueba un código EAN
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    }
                } else {
                    // Focus has arrived. Focus state is reset unless the Cancel button has already
                    // set plCerrado.
                    if (!plCerrado) {
                        piFoco = 1;                    // Controlar el foco para que no entre 2 veces
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            // With the field empty, the temporary table is reset through
                            // gestorONE.Acerado, the same call Limpia and Cancelar make. Then the
                            // keyboard type is chosen again and the keyboard is forced open.
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                // Same choice as LeeParametros. In addition, setRawInputType is
                                // given Configuration.KEYBOARD_12KEY whenever the Plus character
                                // is "0".
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        }
                    }
                }
            }
        });


        // Intro en etArticulo
        etArticulo.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled. Every other key, and the key-up, returns
                // false so the field keeps normal editing.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();        // va a presentación
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK = false;
                                if (TestArticulo()) {
                                    PintaArticulo();
                                    DialogoLin("", "", 0);
                                } else
                                    Limpia();
                            }
                        } else {    // Artículo inexistente
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);
                                    etPrese.setFocusable(true);
                                    etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return true;
                                }
                            }
                            // A code longer than 7 characters that is not an article is tried as a
                            // scanned reading. For example, 13 characters go on to LeeBarras,
                            // while a 7-character code gets the not-found warning at once.
                            if (etArticulo.getText().toString().trim().length() > 7) {
                                LeidoScan(etArticulo.getText().toString().trim());   // Puede ser un código EAN
                            } else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                        // Enter is consumed so it does not also move focus.
                        return true;
                    } else
                        return false;  //siempre devolver false para que siga con los demás Listeners
                } else
                    return false;  //siempre devolver false para que siga con los demás Listeners

            }

        });

        // pierde el foco la etPrese
      etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posted so the keyboard request runs after the focus change has been applied;
                    // it runs on focus gain and on focus loss.
                    etPrese.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    // When focus leaves with a typed article not yet shown, the article is looked
                    // up with the typed presentation and the line dialog opens directly, because
                    // this is the last field.
                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {   // Pierde el foco y todavia no se ha cargado el artículo
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else
                                Limpia();
                        } else {  //Artículo inexistente
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    } else {
                        // Focus is on the presentation field. piFoco 2 lets PonerFoco come back
                        // here after a warning and lets consultaArticulos pass the presentations
                        // filter.
                        piFoco = 2;    ////Controlar el foco para que no entre 2 veces
                        plYaArti = false;
                    }
                }
            });


        // Intro en etPrese
      etPrese.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            // pcPrese was captured before this line and keeps the text as typed;
                            // only the field is rewritten, for example "7" as "007", and text that
                            // does not parse as "000".
                            etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else
                                Limpia();      // ERROR
                        } else {    // Artículo inexistente
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                        return true;
                    } else
                        return false;    // Siempre devolver false para que siga con los demás Listeners
                } else
                    return false;     // Siempre devolver false para que siga con los demás Listeners
            }

        });

    }



    /**
     * Copies pcCodArt and pcPrese back into the two fields and records in plHayImg whether the
     * article has an image, for the line dialog. It returns false only when the image check
     * throws, after showing the message.
     */
    public boolean TestArticulo() {      // si tiene imagen en la parte superior
        try {
            plHayImg = false;
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);
            if(gestorART.TieneIMG(pcCodArt, pcPrese))
                plHayImg=true;
            return true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Shows the description and short text, clears the third label and sets plYaArti so the focus
     * listeners leave the loaded article alone.
     */
    private void PintaArticulo(){
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti=true;
    }


    /////////////////////////////
    //  PARA ABRIR EL CATALOGO //
    /////////////////////////////
    public void consultaCatalogo(){
        // Clears the siCata and filtros preferences, then opens the catalogue grid under icodResp.
        // The chosen article is picked up in onActivityResult, either from extras or, in its last
        // branch, from the preferences that pulsadoCatalogo reads.
        try {
            SharedPreferences settings=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=settings.edit();
            editor.putBoolean("siCata",false);
            editor.putBoolean("filtros", false);
            editor.commit();

            Intent i = new Intent(getActivity(), FrmGridViewCata.class);
            Bundle bundle=new Bundle();
            bundle.putInt("CODIGO",1);
            bundle.putInt("filtro",1);
            i.putExtras(bundle);
            startActivityForResult(i, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }



    /////////////////////////////////////
    //   PARA ABRIR LA BUSQUEDA POR DESCRIPCION DEL MATERIAL  //
    /////////////////////////////////////

    public void consultaArticulos() {
        // The presentations extra carries the article code only when focus was on the presentation
        // field and the typed article has presentations. Otherwise it is empty, as the supplier
        // extra always is.
        try {


            String provee="";
            String presenta="";

            if(piFoco==2){
                if(!etArticulo.getText().toString().trim().equals("")){
                    if(TienePrese(etArticulo.getText().toString()))
                        presenta=etArticulo.getText().toString();
                }
            }

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor",provee );     // Puede no haber
            i.putExtra("agevar",oAgente.getVAR() );
            i.putExtra("tipo","" );
            i.putExtra("decican", oGeneral.getDeciCan() );
            i.putExtra("presentaciones", presenta);
            startActivityForResult(i, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /*
     * Resultado de las actividades abiertas desde la precarga
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reopens the database if it was closed, because any branch below may query through db.
        if(!db.isOpen())
            AbrirBD();

        // Request code 3 only asks the host to repaint, passing 111, whatever the result code.
        if(requestCode==3){
            mCallback.PintamosLinea(111, db) ;
        }

        else if(resultCode==2){             // Se pulsó abandonar
            // For any other request, result code 2 is ignored.
            ;
        }

        else if(requestCode==5 && resultCode==8){ // Caso especial en el que se procede a fin de documentación
            // Request 5 with result 8: "FIN" ends the precarga through FinDOCU, "CONTINUA" clears
            // the entry, and any other code does nothing.
            pcCodArt = (data.getExtras().get("codigo")).toString();
            if(pcCodArt.trim().equals("FIN")) {
                FinDOCU();
                return;
            }
            else if(pcCodArt.trim().equals("CONTINUA")){
                Limpia();
                return;
            }
        }

        else if((requestCode==4 || requestCode==5) && resultCode==Activity.RESULT_OK){ // Se ha leido bien desde el EAN
            // Requests 4 and 5 with RESULT_OK carry the article code and the presentation as
            // extras; both extras are required before toString is called.
            pcCodArt=(data.getExtras().get("codigo")).toString();
            pcPrese=(data.getExtras().get("prese")).toString();

            if(leeArt(pcCodArt, pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                }
                else Limpia();             // ERROR
            }
            else{         // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }

        else if(requestCode==icodResp && resultCode==Activity.RESULT_OK){     // Se ha pulsado un artículo en el consultaArticulos
            // A pick from the article search, or a catalogue result returned as extras, under
            // request code icodResp.
            pcCodArt = (data.getExtras().get("codigo")).toString();
            pcPrese = (data.getExtras().get("prese")).toString();

            if(leeArt(pcCodArt,pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                } else
                    Limpia();             // ERROR
            }else{    // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }
        else{                             // Puede ser el Catálogo
            // Any other combination is treated as a catalogue return. The article comes from the
            // preferences, and plShCatalogo false means nothing is loaded.
            pulsadoCatalogo();
            if(plShCatalogo){
                if(leeArt(pcCodArt,pcPrese)){
                    if(TestArticulo()){
                        PintaArticulo();
                        DialogoLin("","",0);
                    } else
                        Limpia();             // ERROR
                }
                else Limpia();             // ERROR
            }
        }
    }


    /**
     * Reads the article that the catalogue left in the preferences, with code and presentation
     * defaulting to empty and the catalogo flag to true. It then removes code and presentation so
     * a later result cannot pick them up again; the catalogo flag stays.
     */
    public void pulsadoCatalogo(){
        SharedPreferences settings=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        pcCodArt=settings.getString("codigoArt","");
        pcPrese=settings.getString("presentacion","");
        plShCatalogo=settings.getBoolean("catalogo",true);
        settings.edit()
                .remove("codigoArt")
                .remove("presentacion")
                .commit();
    }



    /**
     * Resets the entry after an error or a closed dialog: temporary table, both fields
     * (presentation back to "000"), two labels, keyboard visible and focus on the article field.
     * Unlike Cancelar, it leaves plYaArti, piFoco and the barcode fields as they are.
     */
    public void Limpia(){
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();           // Sitúo el foco en código de artículo
    }





    /**
     * Loads oArticulo through gestorART using plCalMaxUV; a null result from the manager means not
     * found. On an exception oArticulo keeps its previous value and the method returns false after
     * a toast.
     */
    private boolean leeArt(String pcCodArt, String pcPrese){
        try{
            oArticulo = gestorART.leeArt(pcCodArt, pcPrese,plCalMaxUV);
            return oArticulo != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * The code goes through MdShared.LPAD with width 10 before gestorART.TienePrese receives it,
     * while leeArt gets the code unpadded.
     */
    private boolean TienePrese(String pcCodArt){
        String lcCodArt = MdShared.LPAD(pcCodArt,10);
        return gestorART.TienePrese(lcCodArt);
    }


    // ExecuteScalar
    public int ExecuteScalar(String sql){
        // Returns the number of rows the query yields, not a column value: 3 matching rows give 3,
        // none give 0, and any exception gives -1. Callers test either for 0 or for a positive
        // count, so -1 falls on the not-zero side in one case and on the not-positive side in the
        // other.
        Cursor cs;
        try {
            cs=db.rawQuery(sql,null);
            int liCon=0;
            if (cs.moveToFirst()) {
                do {
                    liCon++;
                } while (cs.moveToNext());
            }
            cs.close();
            return liCon;
        }
        catch (Exception ex){
            return -1;
        }
    }




    /******************
     CUANDO PULSA EN OK
     ******************/
    private void PulsaOK(){
        // Looks up code and presentation exactly as typed, without the presentations check that
        // the focus path makes, and marks the entry as confirmed with the button. Unknown codes
        // longer than 7 characters go on to LeidoScan.
        if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString() )){

            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            plPulsaOK=true;

            if(TestArticulo()) {
                PintaArticulo();
                DialogoLin("","",0);
            } else
                Limpia();
        } else {    // Artículo inexistente
            if(etArticulo.getText().toString().trim().length() >7){     // puede ser leído código EAN
                LeidoScan(etArticulo.getText().toString().trim());
            } else{
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
    }


/***********************
 *** CONTROLAR BARRAS *
***********************/
    @Override
    public void setOnSubmitListener(String accion, TmpONE oTmpOne, int piReg) {
        // Answer from DialogoEAN. plTesteandoEAN is cleared first so the not-found warning works
        // again. "LeeBarras" loads the article the dialog resolved, with its presentation padded
        // to three digits (4 becomes "004") and its grouping code; "Maximo" and "Cancelar" just
        // clear the entry.
        plTesteandoEAN=false;
        if(accion.trim().equals("LeeBarras")){
            pcCodArt=oTmpOne.getCodArt();
            pcPrese=String.format(Locale.getDefault(),"%03d",oTmpOne.getPress());
            pcAgruBarras=oTmpOne.getAgru();
            plBarras=true;

            if(leeArt(pcCodArt,pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                }
                else Limpia();             // error
            } else{      // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }

        else if (accion.trim().equals("Maximo")){
            Limpia();
        }

        else if (accion.trim().equals("Cancelar")){
            Limpia();
        }
        // The EAN dialog is dismissed whatever the action was.
        EANDialogo.dismiss();
    }


    /**
     * Opens the EAN dialog for readings longer than 15 characters and gives it the db, the
     * temporary-table manager and the general record. plTesteandoEAN stays true until the dialog
     * answers, so the focus listener does not warn in the meantime.
     */
    private void DialogoEAN(String pcLeido){
        plTesteandoEAN=true;
        EANDialogo=new DialogoEAN();
        EANDialogo.mListener=this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido=pcLeido;
        EANDialogo.pcYaArticulo="";
        EANDialogo.piYaPress=0;
        EANDialogo.db=db;
        EANDialogo.pcGenTRZObli=oGeneral.getTrzObli();
        EANDialogo.piDeciCan=oGeneral.getDeciCan();
        EANDialogo.gestorONE=gestorONE;
        EANDialogo.oGeneral=oGeneral;
        EANDialogo.pcLoteAnt="0";
        EANDialogo.show(getFragmentManager(), "");
    }

 /***************************************************************************************************************************
  *********************   ACABA DE SALIR DE LA GRABACION DE LA LINEA                 *****************************************
 ***************************************************************************************************************************/
    @Override
    public void setOnSubmitListener(String accion, Precarga oPrecarga) {

        // Answer from the line dialog. For "Grabar" or "ReGrabar", the Precarga table decides the
        // path: no row for that article and presentation means NuevaLinea and host code 88; an
        // existing row means RegrabaLinea and code 999. A count of -1 from an error also takes the
        // rewrite path.
        if(accion.trim().equals("Grabar") || accion.trim().equals("ReGrabar")) {
            String lcArti=oPrecarga.getcArti();
            int liPre=oPrecarga.getiPress();
            // The presentation is written as a three-digit literal, so 7 appears as 007, which
            // SQLite reads as the number 7.
            int liCon=ExecuteScalar("SELECT fcPreTipArt " +
                                             "FROM Precarga " +
                                              "WHERE Precarga.fcPreArti = '" + String.valueOf(lcArti).replace("'", "''") + "' " +
                                              "AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",liPre));

            if (liCon == 0) {    // Está insertando porque no lo encuentra
                if (NuevaLinea(oPrecarga)) {
                    mCallback.PintamosLinea(88, db);
                } else
                    Aviso("", "Error grabando linea");
            } else {    // Está regrabando
                if (RegrabaLinea(oPrecarga)) {
                    mCallback.PintamosLinea(999, db);
                } else
                    Aviso("", "Error grabando linea");
            }
        }
        // Runs for every action, including a cancel from the dialog. The article field still holds
        // the code that TestArticulo wrote, so Cancelar clears it instead of asking to finish.
        Cancelar();
        // After a rewrite the host moves its list through MoveraSRCD; otherwise focus returns to
        // the article field with the keyboard visible.
        if(accion.trim().equals("ReGrabar"))
            mCallback.MoveraSRCD();
        else{
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    /**
     * Line loaded by Modifica. DialogoLin hands it to the dialog and, in mode "1", reads its
     * article, presentation and previous quantities.
     */
    private Precarga oPre = null;


    /** Abre el diálogo de línea de precarga, para modificarla o crearla */
    private void DialogoLin(String pcSRCD, String pcModo, int piIndex) {
        // pcModo "1" edits an existing line and anything else creates one; pcSRCD "1" sets
        // plSRCDLin in edit mode. The dialog gets the managers, the article, the general and agent
        // settings and the totals already in Precarga, and answers through setOnSubmitListener.
        float pdUnidades = 0;
        float pdCantidad = 0;
        boolean liLocal = true;
        String SQL = "";
        try {
            Cursor cArt;
            // Inactive article: AvisoYN blocks until it is answered, and No sets liLocal false so
            // Cancelar runs instead of the dialog.
            if (oArticulo.getSituacion() == 0) {
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                if (!plResul) liLocal = false;
            }
            // With the DRT licence value, no line can be added once the precarga has been sent or
            // generated.
            if (FrmStart.cshLicencia.equals("DRT"))
                if (gestorPRE.PreEnviada() || gestorPRE.PreGenerado()) {
                    DialogoAviso("", "Precarga ya enviada", "debe actualizar la precarga y realizar una nueva", false);
                    liLocal = false;
                }
            if (liLocal) {
                // Adds up units and quantity over every Precarga row for this article and
                // presentation, so rows with 2 and 3 units give pdUnidades 5. Here the
                // presentation is written without padding.
                SQL = "SELECT fdPreUnd, fdPreCan FROM Precarga" + " WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(String.valueOf(oArticulo.getCodigo())) + " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                cArt = db.rawQuery(SQL, null);
                if (cArt.moveToFirst()) {
                    do {
                        pdUnidades += cArt.getFloat(0);
                        pdCantidad += cArt.getFloat(1);
                    } while (cArt.moveToNext());
                }
                cArt.close();
                PrecaDialogFragment editNameDialogFragment = new PrecaDialogFragment();
                editNameDialogFragment.mListener = this;
                editNameDialogFragment.setCancelable(false);

                editNameDialogFragment.db = db;
                editNameDialogFragment.gestorPRE = gestorPRE;
                editNameDialogFragment.gestorONE = gestorONE;
                editNameDialogFragment.gestorALMA = gestorALMA;

                editNameDialogFragment.oArticulo = oArticulo;
                editNameDialogFragment.oGeneral = oGeneral;
                editNameDialogFragment.oPre = oPre;
                // leeInd(1) reads the temporary row passed to the dialog; the same object stays in
                // oTmpONE until Cancelar.
                editNameDialogFragment.oTmpONE = gestorONE.leeInd(1);
                oTmpONE = editNameDialogFragment.oTmpONE;

                editNameDialogFragment.pcAgruDef = oAgente.getAgruDef();
                editNameDialogFragment.pcCodArt = oArticulo.getCodigo();
                editNameDialogFragment.piPress = oArticulo.getPrese();
                editNameDialogFragment.pcDes = tvDescripcion.getText().toString();
                editNameDialogFragment.pcResum = tvRes.getText().toString();
                editNameDialogFragment.plBarras = plBarras;
                editNameDialogFragment.pcAgruBarras = pcAgruBarras;

                editNameDialogFragment.piDeciCan = oGeneral.getDeciCan();
                editNameDialogFragment.piDeciDto = oGeneral.getDeciDto();
                editNameDialogFragment.piDeciPre = oGeneral.getDeciPre();
                editNameDialogFragment.piDeciPV = oGeneral.getDeciPV();

                editNameDialogFragment.pcGenFun = oGeneral.getFun();
                editNameDialogFragment.pcUsuFUN = oAgente.getFUN();
                editNameDialogFragment.pcUsuREC = oAgente.getREC();
                editNameDialogFragment.pcUsuVAR = oAgente.getVAR();
                editNameDialogFragment.pcUsuNomArt = oAgente.getNomArt();

                editNameDialogFragment.pcDos = "0";
                editNameDialogFragment.pcGenEnvases = oGeneral.getEnvases();
                editNameDialogFragment.plHayImg = plHayImg;

                editNameDialogFragment.pdSumCan = pdCantidad;
                editNameDialogFragment.pdSumUnd = pdUnidades;

                // Tells the dialog whether the entry was confirmed with the OK button rather than
                // by a focus change.
                editNameDialogFragment.plValidadoBoton = plPulsaOK;

                // Mode "1" comes from Modifica, which only uses it after loading oPre. The fields
                // are refilled from the line so that Cancelar has text to clear afterwards.
                if (pcModo.trim().equals("1")) {
                    editNameDialogFragment.pcModi = "1";
                    editNameDialogFragment.plYaGrabada = true;
                    pcCodArt = oPre.getcArti();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oPre.getiPress());
                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);
                    if (pcSRCD.trim().equals("1")) {
                        editNameDialogFragment.plSRCDLin = true;
                    } else {
                        editNameDialogFragment.plSRCDLin = false;
                    }
                    if (oPre != null) {
                        editNameDialogFragment.oPre = oPre;
                        editNameDialogFragment.pdUndAntes = oPre.getdUnidades();
                        editNameDialogFragment.pdCanAntes = oPre.getdCantidad();
                    }
                } else {
                    editNameDialogFragment.pcModi = "0";
                    editNameDialogFragment.plYaGrabada = false;
                    editNameDialogFragment.plSRCDLin = false;
                    editNameDialogFragment.pdUndAntes = 0;
                    editNameDialogFragment.pdCanAntes = 0;
                }
                editNameDialogFragment.show(getFragmentManager(), "");
            } else {
                // Refused by the inactive-article question or by the sent-precarga check.
                Cancelar();
            }
        } catch (Exception ex) {
            // Errors are shown through the blocking AvisoYN, so the fragment waits for SI or NO
            // before it continues.
            AvisoYN("ERROR (Enlace dialogo)", ex.getMessage(),getActivity());
        }
    }

    /** Registra una nueva línea de precarga en la BBDD */
    private boolean NuevaLinea(Precarga rPrecarga) {
        // Fills the six envase tare pairs of the line, then inserts it with the next id from
        // gestorPRE. A level's tare is looked up only when the general envases setting is not "0"
        // and the level's envase code is neither blank nor "-1"; other levels keep tare 0 and code
        // "0". fdPreCanPat and fdPreExiCam are written as 0. On an error it returns false after
        // showing the message.
        String vArTaraAlm = "0";
        String vArTaraBas = "0";
        String vArTaraLog = "0";
        String vArTaraCom = "0";
        String vArTaraCsm = "0";
        String vArTaraPes = "0";
        float pdTaraAlm = 0;
        float pdTaraBas = 0;
        float pdTaraLog = 0;
        float pdTaraCom = 0;
        float pdTaraCsm = 0;
        float pdTaraPes = 0;
        int liPre;
        String lcValores;
        String lcValoresA;
        String lcValoresB;
        try {
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // leeArtEnv reads the envase into oArtEnv and is false when it is missing.
                    // oArtEnv is overwritten by each envase and keeps the last one read.
                    if (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        if (oArtEnv != null) {
                            pdTaraAlm = oArtEnv.getTara();
                            vArTaraAlm = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        if (oArtEnv != null) {
                            pdTaraBas = oArtEnv.getTara();
                            vArTaraBas = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        if (oArtEnv != null) {
                            pdTaraLog = oArtEnv.getTara();
                            vArTaraLog = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        if (oArtEnv != null) {
                            pdTaraCom = oArtEnv.getTara();
                            vArTaraCom = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        if (oArtEnv != null) {
                            pdTaraCsm = oArtEnv.getTara();
                            vArTaraCsm = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        if (oArtEnv != null) {
                            pdTaraPes = oArtEnv.getTara();
                            vArTaraPes = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // The tares looked up above replace whatever the dialog put in these fields.
            rPrecarga.setdEnvAlmTar(pdTaraAlm);
            rPrecarga.setdEnvBasTar(pdTaraBas);
            rPrecarga.setdEnvLogTar(pdTaraLog);
            rPrecarga.setdEnvComTar(pdTaraCom);
            rPrecarga.setdEnvCsmTar(pdTaraCsm);
            rPrecarga.setdEnvPesTar(pdTaraPes);
            rPrecarga.setcEnvAlmTav(vArTaraAlm);
            rPrecarga.setcEnvBasTav(vArTaraBas);
            rPrecarga.setcEnvLogTav(vArTaraLog);
            rPrecarga.setcEnvComTav(vArTaraCom);
            rPrecarga.setcEnvCsmTav(vArTaraCsm);
            rPrecarga.setcEnvPesTav(vArTaraPes);
            // Next free value for fiPre_Ind, taken from gestorPRE.
            liPre = gestorPRE.siguienteID();
            // Los textos se escapan para que una comilla no rompa la sentencia
            lcValoresA = "" + String.format(Locale.getDefault(), "%d", liPre) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcArti())) + "," + rPrecarga.getiPress() + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcSiUnid())) + ","
                    + FloatToString(rPrecarga.getdUndCan(), 4) + ","
                    + FloatToString(rPrecarga.getdUndTol(), 4) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiMedida()) + ","
                    + FloatToString(rPrecarga.getdTamU(), 6) + ","
                    + FloatToString(rPrecarga.getdTamC(), 6) + ","
                    + FloatToString(rPrecarga.getdMulti(), 2) + ","
                    + FloatToString(rPrecarga.getdUCom(), 0) + ","
                    + FloatToString(rPrecarga.getdULog(), 0) + ","
                    + FloatToString(rPrecarga.getdULoB(), 0) + ","
                    + FloatToString(rPrecarga.getdCalB(), 0) + ","
                    + FloatToString(rPrecarga.getdUAlm(), 2) + ","
                    + FloatToString(rPrecarga.getdUnidades(), 0) + ",";
            // Values continue in the order of the column list below: per-level quantities, then
            // quantity and tara with piDeciCan, then for each envase level its code, presentation,
            // tare, tare code and quantity, then the article type and two zeros.
            lcValoresB = FloatToString(rPrecarga.getdCANAlm(), 2) + ","
                    + FloatToString(rPrecarga.getdCANBas(), 2) + ","
                    + FloatToString(rPrecarga.getdCANLog(), 2) + ","
                    + FloatToString(rPrecarga.getdCANCom(), 2) + ","
                    + FloatToString(rPrecarga.getdCANCsm(), 2) + ","
                    + FloatToString(rPrecarga.getdCantidad(), piDeciCan) + ","
                    + FloatToString(rPrecarga.getdTara(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcSiEnv())) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvAlmCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvAlmPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvAlmTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvAlmTav())) + ","
                    + FloatToString(rPrecarga.getdEnvAlmCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvBasCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvBasPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvBasTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvBasTav())) + ","
                    + FloatToString(rPrecarga.getdEnvBasCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvLogCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvLogPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvLogTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvLogTav())) + ","
                    + FloatToString(rPrecarga.getdEnvLogCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvComCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvComPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvComTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvComTav())) + ","
                    + FloatToString(rPrecarga.getdEnvComCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvCsmCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvCsmPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvCsmTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvCsmTav())) + ","
                    + FloatToString(rPrecarga.getdEnvCsmCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvPesCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvPesPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvPesTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvPesTav())) + ","
                    + FloatToString(rPrecarga.getdEnvPesCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcTipoArt())) + ","
                    + FloatToString(0, 2) + ","
                    + FloatToString(0, 2) + ")";
            // The column list and the two value strings have to stay in the same order; a new
            // column needs a value at the matching position.
            lcValores = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam ) VALUES ("
                    + lcValoresA + lcValoresB;
            db.execSQL(lcValores);
            return true;
        } catch (Exception ex) {
            AvisoYN("ERROR (NuevaLinea)", ex.getMessage(),getActivity());
            return false;
        }
    }
    /**
     * Answer of the last blocking yes/no dialog (AvisoYN, or DialogoAviso with plYN), read right
     * after the call returns.
     */
    private boolean plResul;


    /**
     * Refreshes the envase tares of the edited line the same way NuevaLinea does, or sets them all
     * to zero when envases are off. It then updates the quantity and envase columns of the row
     * with the same article and presentation. If no such row exists nothing is written, and the
     * method still returns true.
     */
    private boolean RegrabaLinea(Precarga oPrecarga) {
    	String pcArti;
    	String pcPreEnv;
    	int piPress;
    	String pcSQL;
    	String pcSQLTay;
    	String pcCodEnv;
    	float pcImpEnv;
    	try
        {
            if (!oGeneral.getEnvases().trim().equals("0")){
                // Envase sin codigo o no encontrado: tara 0 y tara variable "0"
                pcCodEnv = "0";
                // Starting values for the first level.
                pcImpEnv = 0;
                if (!(oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1")) ){
                    pcArti = oArticulo.getEAlm();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm());
                    // leeArtEnv loads the packaging article into oArtEnv. If the packaging
                    // article is missing, the level keeps tare 0 and code "0".
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }

                oPrecarga.setdEnvAlmTar(pcImpEnv);
                oPrecarga.setcEnvAlmTav(pcCodEnv);

                // Each level starts again from tare 0 and code "0", so a value found for the
                // previous level is not carried over.
                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1")) ){
                    pcArti = oArticulo.getEBas();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas());
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvBasTar(pcImpEnv);
                oPrecarga.setcEnvBasTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1")) ){
                    pcArti = oArticulo.getELog();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog());
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvLogTar(pcImpEnv);
                oPrecarga.setcEnvLogTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1")) ){
                    pcArti = oArticulo.getECom();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom());
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvComTar(pcImpEnv);
                oPrecarga.setcEnvComTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1")) ){
                    pcArti = oArticulo.getECsm();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm());
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvCsmTar(pcImpEnv);
                oPrecarga.setcEnvCsmTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1")) ){
                    pcArti = oArticulo.getEPes();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes());
                    if (leeArtEnv(pcArti, pcPreEnv)){
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvPesTar(pcImpEnv);
                oPrecarga.setcEnvPesTav(pcCodEnv);
            }else{
                // Envases are off: every tare is 0 and every tare code "0".
                oPrecarga.setdEnvAlmTar(0);
                oPrecarga.setcEnvAlmTav("0");
                oPrecarga.setdEnvBasTar(0);
                oPrecarga.setcEnvBasTav("0");
                oPrecarga.setdEnvLogTar(0);
                oPrecarga.setcEnvLogTav("0");
                oPrecarga.setdEnvComTar(0);
                oPrecarga.setcEnvComTav("0");
                oPrecarga.setdEnvCsmTar(0);
                oPrecarga.setcEnvCsmTav("0");
                oPrecarga.setdEnvPesTar(0);
                oPrecarga.setcEnvPesTav("0");
            }


            // The row is matched by the line's own article and presentation, not by oArticulo.
            pcArti = oPrecarga.getcArti();
            piPress = oPrecarga.getiPress();

            pcSQL = "SELECT fcPreTipArt FROM Precarga " +
                    "WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(pcArti) + " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",piPress);
            if (ExecuteScalar(pcSQL) > 0) {
                pcSQLTay = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPrecarga.getdUnidades(), 0)
                        + ", fdPreCANAlm = " + FloatToString(oPrecarga.getdCANAlm(), 2)
                        + ", fdPreCANBas = " + FloatToString(oPrecarga.getdCANBas(), 2)
                        + ", fdPreCANLog = " + FloatToString(oPrecarga.getdCANLog(), 2)
                        + ", fdPreCANCom = " + FloatToString(oPrecarga.getdCANCom(), 2)
                        + ", fdPreCANCsm = " + FloatToString(oPrecarga.getdCANCsm(), 2)
                        + ", fdPreCan = " + FloatToString(oPrecarga.getdCantidad(), piDeciCan)
                        + ", fdPreTara = " + FloatToString(oPrecarga.getdTara(), piDeciCan);

                // Text columns are bound as ? parameters, while numbers are formatted into the
                // string. The fourteen placeholders are filled in order by the array below: envase
                // flag, then a code and a tare code for each of the six levels, then the article
                // in the WHERE clause.
                pcSQL = pcSQLTay + ", fcPreSiEnv = ?, fcPreEnvAlmCod = ?, fiPreEnvAlmPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvAlmPrs())
                        + ", fdPreEnvAlmTar = " + FloatToString(oPrecarga.getdEnvAlmTar(), 2) + ", fcPreEnvAlmTaV = ?"
                        + ", fdPreEnvAlmCan = " + FloatToString(oPrecarga.getdEnvAlmCan(), piDeciCan)
                        + ", fcPreEnvBasCod = ?, fiPreEnvBasPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvBasPrs())
                        + ", fdPreEnvBasTar = " + FloatToString(oPrecarga.getdEnvBasTar(), 2) + ", fcPreEnvBasTaV = ?"
                        + ", fdPreEnvBasCan = " + FloatToString(oPrecarga.getdEnvBasCan(), piDeciCan);

                pcSQLTay = pcSQL;
                pcSQL = pcSQLTay + ", fcPreEnvLogCod = ?, fiPreEnvLogPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvLogPrs())
                        + ", fdPreEnvLogTar = " + FloatToString(oPrecarga.getdEnvLogTar(), 2) + ", fcPreEnvLogTaV = ?"
                        + ", fdPreEnvLogCan = " + FloatToString(oPrecarga.getdEnvLogCan(), piDeciCan)
                        + ", fcPreEnvComCod = ?, fiPreEnvComPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvComPrs())
                        + ", fdPreEnvComTar = " + FloatToString(oPrecarga.getdEnvComTar(), 2) + ", fcPreEnvComTaV = ?"
                        + ", fdPreEnvComCan = " + FloatToString(oPrecarga.getdEnvComCan(), piDeciCan)
                        + ", fcPreEnvCsmCod = ?, fiPreEnvCsmPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvCsmPrs())
                        + ", fdPreEnvCsmTar = " + FloatToString(oPrecarga.getdEnvCsmTar(), 2) + ", fcPreEnvCsmTaV = ?"
                        + ", fdPreEnvCsmCan = " + FloatToString(oPrecarga.getdEnvCsmCan(), piDeciCan)
                        + ", fcPreEnvPesCod = ?, fiPreEnvPesPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvPesPrs())
                        + ", fdPreEnvPesTar = " + FloatToString(oPrecarga.getdEnvPesTar(), 2) + ", fcPreEnvPesTaV = ?"
                        + ", fdPreEnvPesCan = " + FloatToString(oPrecarga.getdEnvPesCan(), piDeciCan);

                pcSQL = pcSQL + "  WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",piPress);
                db.execSQL(pcSQL, new Object[]{
                        String.valueOf(oPrecarga.getcSiEnv()),
                        String.valueOf(oPrecarga.getcEnvAlmCod()), String.valueOf(oPrecarga.getcEnvAlmTav()),
                        String.valueOf(oPrecarga.getcEnvBasCod()), String.valueOf(oPrecarga.getcEnvBasTav()),
                        String.valueOf(oPrecarga.getcEnvLogCod()), String.valueOf(oPrecarga.getcEnvLogTav()),
                        String.valueOf(oPrecarga.getcEnvComCod()), String.valueOf(oPrecarga.getcEnvComTav()),
                        String.valueOf(oPrecarga.getcEnvCsmCod()), String.valueOf(oPrecarga.getcEnvCsmTav()),
                        String.valueOf(oPrecarga.getcEnvPesCod()), String.valueOf(oPrecarga.getcEnvPesTav()),
                        String.valueOf(pcArti)});
            }

        } catch (Exception e) {
    		// This handler's error title also reads NuevaLinea.
    		AvisoYN("ERROR (NuevaLinea)", e.getMessage() , getActivity());
    				return false;
    	}
    	return true;
    }


    /**
     * With an empty article field this is taken as a request to leave and goes through FinDOCU.
     * Otherwise it resets the whole entry state, including focus step, barcode flags and the
     * temporary row, and returns focus through PonerFoco.
     */
    private void Cancelar() {
        if ( etArticulo.getText().toString().trim().equals("") ){
            FinDOCU();
        }else{
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }	

    /**
     * Chooses by length. More than 15 characters opens the EAN dialog; exactly 8, 12, 13 or 14 are
     * looked up in CODBARR; any other length, such as 10, just clears the field without a message.
     */
    private void LeidoScan(String pcLeido) {
        int nLon = pcLeido.length();
    	if  (nLon > 15){ 
    		DialogoEAN(pcLeido);
    	}else{
    		if ((nLon == 13) || (nLon == 8) || (nLon ==14) || (nLon ==12) ){
    			LeeBarras(pcLeido);
    		}else{
    	        etArticulo.setText("");
    	        etArticulo.requestFocus();
    		}
    	}
    }	


    /**
     * Looks the reading up in CODBARR after LPAD to width 15. Each match overwrites code,
     * presentation and grouping, so with one match those are its values. No match gives the
     * not-found warning, and more than one opens the chooser with the padded code.
     */
    private void LeeBarras(String pcLeido) {
        String SqlBarr;
        Cursor oMarsor;
    	String pcBarra;
        String pcCodArt;
        int piPress;
        int nArti;
    	
    	try
        {
    		pcCodArt = "";
    		pcAgruBarras = "";
    		piPress = 0;
    		pcBarra = MdShared.LPAD(pcLeido,15);
    		SqlBarr="SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
    	 	// The query is bound with the padded code. Columns 2, 3 and 4 are then read by
    	 	// position as article code, presentation and grouping.
    	 	oMarsor=db.rawQuery(SqlBarr,new String[]{pcBarra});
    	 	nArti = 0;
    	 	if (oMarsor.moveToFirst()) {
    	     		do {
    	     			pcCodArt = oMarsor.getString(2);        		     		
    	     			piPress = oMarsor.getInt(3);        		     		
    	     			pcAgruBarras = oMarsor.getString(4);        		     		
		    			nArti += 1;
    	     		} while(oMarsor.moveToNext());
    	     	}
    	     	oMarsor.close();
    	     	if ( nArti == 0 ) {
                    DialogoAviso("", "Artículo inexistente", "", false);
    	     		Limpia();
    	     	}else{
    	     		if (nArti > 1 ){
    	     			EligeDialogoBarras(pcBarra);
    	     		}else{
    	     			// Single match: the presentation is padded to three digits, so 5 becomes
    	     			// "005".
    	     			LocalizadoArt(pcCodArt, String.format(Locale.getDefault(),"%03d",piPress));
    	     		}
    	     	}
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    
    /**
     * Opens the chooser used when several articles share one barcode. plTesteandoEAN stays true
     * until setDevolver answers.
     */
    private void EligeDialogoBarras(String pcBarras) {
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false) ;
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = pcBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }	

    /**
     * Answer from the barcode chooser. "Y" with a code loads that article; "Y" with an empty code,
     * or any other answer, clears the entry. The chooser is dismissed in every case.
     */
    @Override
    public void setDevolver (String pcYN, String pcCodArti, String pcPresentac) { 
        plTesteandoEAN = false;
    	if (pcYN.trim().equals("Y")) {
     			if (pcCodArti.trim().equals(""))  {
    	    	    Limpia();
    			}else{
    			    LocalizadoArt(pcCodArti, pcPresentac);
    			}
    	}else{
    	    Limpia();
    	}
    	BarrDialogo.dismiss();
    }	
    
    /**
     * Loads an article found by barcode: it stores code and presentation, marks the entry as a
     * barcode entry and follows the usual show-and-open-dialog path. pcAgruBarras keeps the value
     * LeeBarras set.
     */
    private void LocalizadoArt(String pcCodArt, String pcPrese) {
        try
        {
        	this.pcCodArt =  pcCodArt;
        	this.pcPrese = pcPrese;
        	plBarras = true;
        	
        	if  (leeArt( pcCodArt, pcPrese)) {
            	if (TestArticulo()) {
            		PintaArticulo();
            		DialogoLin("","",0);
            		
            	}else{
            	    Limpia();
            	}
        	}else{
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
        	 Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }	



    /**
     * Every manager gets the same db. Called once, from onCreateView, right after AbrirBD.
     */
    private void CargaGestores() {

    	gestorGEN = new GestorGeneral(db);
    	gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);


    	
    	gestorART = new GestorArt(db);
    	
    	gestorONE =  new GestorTmpONE(db);

    	gestorALMA = new GestorAlmacen(db);
    	gestorTRASCAB = new GestorTrasCAB(db);
    	gestorTRASLIN = new GestorTrasLIN(db);
    	gestorAUDI = new GestorAuditoria(db);
    	
    }
    
    /**
     * Only an exception counts as a failure; the record read is kept in oGeneral.
     */
    private boolean CargaGenerales()
    {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Uses the agent code from the general record, so it has to follow CargaGenerales. A missing
     * agent returns false, and onCreateView then closes the screen.
     */
    private boolean CargaAgente() {
        try
        {
        	oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
        }
    	return (oAgente != null);
    }

    /**
     * Removes the saved division, family, subfamily, filter and position keys of the search and
     * catalogue screens in one commit.
     */
    public void DeleteCataPosi () {
        SharedPreferences preferencias=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	preferencias.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
		.remove("SubFiltro").remove("posiArt")
		.remove("divCata").remove("famCata").remove("subfCata")
		.remove("posiCata").commit();
    }




    /**
     * Shows the shared message dialog. With plYN false it returns at once, and Aceptar only closes
     * the dialog and restores focus. With plYN true it blocks the caller in a nested Looper.loop
     * until Si or No stores plResul and posts to handler; the handler's callback throws to leave
     * the loop, and the catch then closes the dialog.
     */
    public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plYN) {
        try {

            if (plYN) {
                // El handler rompe el Looper.loop() de abajo al pulsar Si/No
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // This exception is the signal that ends Looper.loop() further down.
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitulo.setText(pcTitulo);
            TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMsj1.setText(pcMsj1);
            TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMsj2.setText(pcMsj2);

            LinearLayout llYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout llAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(pcMsj1);

            // Only one row of buttons is visible: Aceptar for plain messages, Si and No for
            // questions.
            if (!plYN){
                llYN.setVisibility(View.GONE);
                llAcep.setVisibility(View.VISIBLE);
            }else{
                llYN.setVisibility(View.VISIBLE);
                llAcep.setVisibility(View.GONE);

            }

            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    // The message is posted before dismiss, so the nested loop ends on the next
                    // message it handles.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;

                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });

            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
        // Blocks only in yes/no mode; plain messages return while still on screen.
        if (plYN) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();
            }
        }
        }catch(Exception e)
        {
            // Any other failure while building the dialog or waiting also closes it.
            customDialog.dismiss();
        }

    }	

    /**
     * Non-blocking: it shows the dialog and returns at once, so code after the call keeps running.
     * An empty title is replaced by a fixed one, and ACEPTAR closes the dialog and restores focus.
     */
    public void Aviso (String pcTitulo, String pcMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
    	if (pcTitulo.trim().equals("")){
    		builder.setTitle("Teradroid (Empresa Ejemplo)");
    	}else{
    		builder.setTitle(pcTitulo);
    	}
        builder.setMessage(pcMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,  int id) { 
            	dialog.cancel(); dialog.dismiss();
            	PonerFoco();
        }});
        AlertDialog alert = builder.create();
        alert.show();
    }
    // controles pantalla FrmPrecarga
    private EditText etArticulo;

    //Base de datos
    private GestorBD myBDAdapter;

    /**
     * pcRege is the generation mode picked in DialogoGenera ("1" runs PrssAutoCero, "2"
     * PrssAutoVentas, "3" PrssAutoPatron). pcRegeDia is the pattern number, "1" to "7", or empty.
     * pcCodArt and pcPrese hold the article being entered.
     */
    private String pcRege, pcCodArt, pcPrese, pcRegeDia;

    /**
     * piFoco is 1 for the article field and 2 for presentation, read by PonerFoco and
     * consultaArticulos. piMax is the progress maximum that each task's counting helper sets in
     * onPreExecute.
     */
    private int piFoco, piMax;

    /**
     * Blocking yes/no on an AlertDialog. SI or NO sets plResul and posts to a local handler whose
     * handleMessage throws, which ends the nested Looper.loop; the exception is swallowed and
     * plResul returned. It has to run on the main thread, where the loop can receive the button
     * clicks.
     */
    public boolean AvisoYN(String Titulo, String Mensaje, final Context ctx) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(Titulo);
        alert.setMessage(Mensaje);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        try {
            Looper.loop();
        } catch(RuntimeException e) {
        }
        return plResul;
    }

    /**
     * The message is shown with the non-blocking Aviso, and the activity is finished straight
     * after.
     */
    private void CerrarActivity(String cshMens) {
        Aviso("", cshMens);
        getActivity().finish();
    }

    /**
     * Returns focus to the field recorded in piFoco; any value other than 2 means the article
     * field.
     */
    private void PonerFoco() {
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
        }
    }
    // Devuelve true si puede abrir la base de datos, false en caso contrario
    public boolean AbrirBD() {
        // Builds a new GestorBD on every call and replaces db with its writable database;
        // onActivityResult calls it again when db has been closed.
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            // En caso de error informamos mediante un mensaje Toast y devolvemos false
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Lets the host set plCerrado, the same flag the Cancel button sets, which turns off the
     * focus-gain branch of the article listener.
     */
    public void ArrasTrado(boolean PlCerrado) {
        this.plCerrado = PlCerrado;
    }

    /**
     * Hides the keyboard in two ways: the window mode for future focus, and an explicit hide for
     * the view that has focus now, if there is one. Used before the generate and update dialogs
     * open.
     */
    public void OcultaTeclado() {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Trims the text and replaces commas with dots before Integer.parseInt, so any text containing
     * a comma or a dot fails, and every failure gives 0. Examples: " 12 " gives 12, "007" gives 7,
     * "3,0" gives 0.
     */
    private int StringToInteger (String Valo)  {
        int iReg;
        Valo = Valo.trim();
        try {
            iReg = Integer.parseInt(Valo.replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }
        return iReg;
    }
    /**
     * Formats with %f, which gives six decimals in the default locale, then turns a decimal comma
     * into a dot so the text is a valid SQL number. Example: 2.5 under a Spanish locale gives
     * "2,500000", then "2.500000".
     */
    private String FloatToString(float Valo, int Dec) {
        String cshReg ;
        cshReg = String.format(Locale.getDefault(), "%f", Valo);
        cshReg = cshReg.replace(",", ".");
        return cshReg;
    }

    /**
     * Entry point for the host to edit an existing line. It reads the line into oPre, loads its
     * article with the presentation padded to three digits, and opens the line dialog in mode "1"
     * with pcSRCD "0". Each failed step shows its own message and cancels; an exception only shows
     * its message.
     */
    public void Modifica(String ArtEne, int Prse) {
        try {
            oPre = gestorPRE.leeLin(ArtEne, Prse);
            if (oPre != null) {
                oArticulo = gestorART.leeArt(oPre.getcArti(), String.format(Locale.getDefault(), "%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    } else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }
                } else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            } else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    /**
     * Asks through the blocking DialogoAviso. Si closes the database and the activity; No leaves
     * everything as it was.
     */
    private void FinDOCU() {
            DialogoAviso("Abandona precarga","", "¿Confirma finalizar precarga?", true);
            if (plResul) {
                Salida();
            }
    }

    /**
     * Closes db and then the helper before finishing, so nothing may use db after this point.
     */
    private void Salida() {
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().finish();
    }
    /**
     * Radio buttons of the generate dialog: rb1 to rb3 choose the mode, and rbp1 to rbp7 the
     * pattern number for mode 3.
     */
    private RadioButton  rb1 , rb2 , rb3 , rbp1 , rbp2 , rbp3 ,rbp4 ,rbp5 ,rbp6 ,rbp7 ;

    /**
     * Confirmation for deleting the whole precarga. Si empties the Precarga table and shows a
     * notice; No only closes the dialog.
     */
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView text = customDialog.findViewById(R.id.textView6);
        text.setText("¿Anulamos Precarga?");

        Button dialogCancelar = customDialog.findViewById(R.id.btNo);
        dialogCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Button dialogOK = customDialog.findViewById(R.id.btSi);
        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }

    private void BorraPrecarga() {
        try {
            // Deletes every Precarga row; an error appears only as a toast.
            db.execSQL("DELETE FROM Precarga");
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the previous choice and hides the keyboard before opening the generate dialog; both
     * branches open it the same way.
     */
    private void GenerarPreca() {
        pcRege = "";
        pcRegeDia = "";
        this.OcultaTeclado();
        if (customDialog == null) {
            DialogoGenera("Generar PRECARGA", "");
        } else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    }

    /**
     * Builds the generate dialog with the first mode preselected and the pattern row hidden;
     * pattern mode is disabled when PatronTer is empty. The generate button turns the checked
     * radios into pcRege and pcRegeDia, closes the dialog and starts the matching AsyncTask.
     * Cancel clears both values.
     */
    public void DialogoGenera(String titulo, String cshTitu) {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_patron);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);

        tvTitulo.setText(titulo);

        rdgGrupo1 = customDialog.findViewById(R.id.radioGroup1);

        // The listener is attached before lyPatron is looked up. This works because it only runs
        // once the dialog is shown.
        rdgGrupo1.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId es el radio button seleccionado
                        if (checkedId == R.id.rb1) {
                            lyPatron.setVisibility(View.GONE);
                        } else if (checkedId == R.id.rb2) {
                            lyPatron.setVisibility(View.GONE);
                        } else if (checkedId == R.id.rb3) {
                            lyPatron.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        lyPatron = customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);

        rb1 = customDialog.findViewById(R.id.rb1);
        rb2 = customDialog.findViewById(R.id.rb2);
        rb3 = customDialog.findViewById(R.id.rb3);
        rbp1 = customDialog.findViewById(R.id.rbp1);
        rbp2 = customDialog.findViewById(R.id.rbp2);
        rbp3 = customDialog.findViewById(R.id.rbp3);
        rbp4 = customDialog.findViewById(R.id.rbp4);
        rbp5 = customDialog.findViewById(R.id.rbp5);
        rbp6 = customDialog.findViewById(R.id.rbp6);
        rbp7 = customDialog.findViewById(R.id.rbp7);

        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);

        plPatron = false;

        String lcSql;
         lcSql =  "SELECT * FROM PatronTer" ;
        // Any row in PatronTer enables the pattern option; an error count of -1 is treated like an
        // empty table.
        if (ExecuteScalar(lcSql) > 0) {
            plPatron = true;
        }else {
            plPatron = false ;
            rb3.setEnabled(false);
            rb3.setTextColor(getResources().getColor(R.color.gray));
        }

        btnOkDialogo = customDialog.findViewById(R.id.btnGenera);
       btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pcRege = "";
               pcRegeDia = "";
               if (rb1.isChecked()) {
                   pcRege = "1";
               }
               if (rb2.isChecked()) {
                   pcRege = "2";
               }
               if (rb3.isChecked()) {
                   pcRege = "3";
               }
               // Pattern numbers are read only in pattern mode. With none checked, pcRegeDia stays
               // empty, and StringToInteger later turns that into 0.
               if (plPatron && pcRege.trim().equals("3")) {
                   if (rbp1.isChecked()) {
                       pcRegeDia = "1";
                   }
                   if (rbp2.isChecked()) {
                       pcRegeDia = "2";
                   }
                   if (rbp3.isChecked()) {
                       pcRegeDia = "3";
                   }
                   if (rbp4.isChecked()) {
                       pcRegeDia = "4";
                   }
                   if (rbp5.isChecked()) {
                       pcRegeDia = "5";
                   }
                   if (rbp6.isChecked()) {
                       pcRegeDia = "6";
                   }
                   if (rbp7.isChecked()) {
                       pcRegeDia = "7";
                   }
               }
               // customDialog is cleared before the task starts, so later dialogs build a fresh
               // one.
               customDialog.dismiss();
               customDialog = null;
               if (rb1.isChecked()) {
                   PrssAutoCero ra = new PrssAutoCero();
                   ra.execute();
               } else if (rb2.isChecked()) {
                   PrssAutoVentas rv = new PrssAutoVentas();
                   rv.execute();
               } else if (rb3.isChecked()) {
                   PrssAutoPatron rv = new PrssAutoPatron();
                   rv.execute();
               }
           }
            });
       Button dialogButton = customDialog.findViewById(R.id.btncancelar);
       dialogButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               pcRege = "";
               pcRegeDia = "";
               customDialog.dismiss();
               customDialog = null;
           }
       });

        // This layout's third button is hidden for this dialog.
        btnOKPantalla = customDialog.findViewById(R.id.btnaceptar);
        btnOKPantalla.setVisibility(View.GONE);

        customDialog.show();
    }


    /**
     * Sets pdTamU and pdTamC. pdTamU is pdTamUn, or 1 when that is not positive. pdTamC is pdTamU
     * divided by pdSumaCM (by 1 when pdSumaCM is 0), and 1 if the result is not positive. Type "2"
     * forces both to 1. Example: 12 and 4 give 12 and 3; 0 and 0 give 1 and 1.
     */
    private void fxTamC(String pcTipo , float pdTamUn ,float pdSumaCM , float pdAlmBas) {
        float pdSuma ;
        pdTamU = pdTamUn;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        pdSuma = pdSumaCM;
        if (pdSuma == 0) {
            pdSuma = 1;
        }
        if (pcTipo.trim().equals("2")) {
            pdSuma = 1;
        }
        pdTamC = pdTamU / pdSuma;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (pcTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Reads an envase article into the shared oArtEnv and returns whether one was found. On an
     * exception it shows a toast and returns false, leaving oArtEnv as it was; callers read
     * oArtEnv only after a true result.
     */
    private boolean leeArtEnv(String Arti, String Prese) {
        boolean plResul;
        try {
            oArtEnv = gestorART.leeArtEnva(Arti, Prese);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArtEnv != null) {
            plResul = true;
        } else {
            plResul = false;
        }
        return plResul;
    }

    /**
     * Progress maximum for PrssAutoVentas. It counts every line, joined with its article, of every
     * order header not marked "Anulado   ", without the document-type and recovery filters that
     * the task applies.
     */
    private void NumeroLin() {
        piMax = 0;
        Cursor cLinPed;
        String pcPed, pcSer;
        int piEje, piCen, piTer;
        float pdNum;
        String sSQL = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                "fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        Cursor cCabPed = db.rawQuery(sSQL,null);
        if (cCabPed.moveToFirst()) {
            do {
                pcPed = cCabPed.getString(0);
                piEje = cCabPed.getInt(1);
                pcSer = cCabPed.getString(2);
                piCen = cCabPed.getInt(3);
                piTer = cCabPed.getInt(4);
                pdNum = cCabPed.getFloat(5);
                sSQL = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, " +
                        "PedidosLin.fiUnd, PedidosLin.fdCANAlm, " +
                        "PedidosLin.fdCANBas, PedidosLin.fdCANLog, " +
                        "PedidosLin.fdCANCom, PedidosLin.fdCANCsm, " +
                        "PedidosLin.fdCan, PedidosLin.fcRecu, " +
                        "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, " +
                        "Articulos.fdArtTol, Articulos.fcArtMed, " +
                        "Articulos.fcArtTipArt, Articulos.fdArtSumTam, " +
                        "Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                        "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, " +
                        "Articulos.fdArtUndAlm, Articulos.fcArtEAlm, " +
                        "Articulos.fiArtPreEAlm, Articulos.fcArtEBas, " +
                        "Articulos.fiArtPreEBas, Articulos.fcArtELog, " +
                        "Articulos.fiArtPreELog, Articulos.fcArtECom, " +
                        "Articulos.fiArtPreECom, Articulos.fcArtECsm, " +
                        "Articulos.fiArtPreECsm, Articulos.fcArtEPes, " +
                        "Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, " +
                        "Articulos.fdArtCanEBas , Articulos.fdArtCanELog , " +
                        "Articulos.fdArtCanECom , Articulos.fdArtCanECsm , " +
                        "Articulos.fdArtCanEPes " +
                        "FROM PedidosLin, Articulos " +
                        "WHERE PedidosLin.fcPed = '" + pcPed + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " " +
                        "AND PedidosLin.fcSer = '" + pcSer + "'  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", piCen) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", piTer) + " " +
                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".") + " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo " +
                        "AND PedidosLin.fiPress = Articulos.fiArtPrese";
                cLinPed = db.rawQuery(sSQL, null);
                if (cLinPed.moveToFirst()) {
                    do {
                        piMax++;
                    } while (cLinPed.moveToNext());
                }
                cLinPed.close();
            } while (cCabPed.moveToNext());
        }
        cCabPed.close();
    }

    private void NumeroLinPat() {
        piMax = 0;
        Cursor cLinPat;
        int piDia ;
        piDia = StringToInteger(pcRegeDia);
        String sSQL = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", piDia) + " AND PatronTer.fcPattArt = '999999999999999'";
        cLinPat = db.rawQuery(sSQL,null);
        // Solo cuenta si existe algún registro; el resto se recorre sin contar
        if (cLinPat.moveToFirst()) {
            piMax++;
        }
        while (cLinPat.moveToNext()) {
        }
        cLinPat.close();
    }

    /**
     * With the DRT licence value, the update is offered only after the precarga has been sent;
     * otherwise a warning says one is pending. Any other licence opens the update dialog directly.
     */
    private void GenerarActu() {
        boolean blHay = false;

        if (FrmStart.cshLicencia.equals("DRT")) {
            blHay = gestorPRE.PreEnviada();
            if (blHay) {
                this.OcultaTeclado();
                if (customDialog == null) {
                    DialogoActu("Actualiza PRECARGA", "");
                } else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            } else {
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
            }
        } else {
            this.OcultaTeclado();
            if (customDialog == null) {
                DialogoActu("Actualiza PRECARGA", "");
            } else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    }


    /**
     * Update dialog with a spinner of every NOMALMACENES warehouse, ordered by number, shown with
     * a three-digit code and preselected on piParAlmacen (the first entry when none matches). Both
     * action buttons take the selected warehouse, refuse code 0 and an empty precarga, and
     * otherwise start PrssActu.
     */
    public void DialogoActu(String cTitulo, String cMensaje) {


        this.customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_actupre);

        TextView tvTitulo = this.customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(cTitulo);

        final Spinner spAlma = this.customDialog.findViewById(R.id.spAlma);
        try {

            final ArrayList<Combo> entries = new ArrayList<>();
            Cursor oCursor;
            int iCont = 0;
            int iIndice = 0;
            oCursor = db.rawQuery("SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen" , null);

            if (oCursor.moveToFirst()) {
                do {

                    // iCont is the position this row will take in entries, so a match on the third
                    // row selects index 2.
                    if (piParAlmacen == oCursor.getInt(0))
                        iIndice = iCont;

                    String numero = String.format(Locale.getDefault(), "%03d", oCursor.getInt(0));
                    oCombo = new Combo(numero, oCursor.getString(1));
                    entries.add(oCombo);
                    iCont = iCont + 1;

                } while (oCursor.moveToNext());
            }
            oCursor.close();

            ComboAdapter entradaArray = new ComboAdapter(getActivity(), entries);
            spAlma.setAdapter(entradaArray);
            spAlma.setSelection(iIndice);


        } catch (Exception ignored) {
        }

        btnOkDialogo = this.customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                oCombo = (Combo) spAlma.getSelectedItem();
                // The code "007" parses to 7; a code that does not parse gives 0, which is refused
                // below.
                piAlmaActu = StringToInteger(oCombo.getCod());

                customDialog.dismiss();
                customDialog = null;

                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    // Vacia is true when no line has a nonzero quantity, so a precarga whose lines
                    // are all zero is refused too.
                    if (!Vacia())
                        new PrssActu().execute();
                    else
                        DialogoAviso("", "Precarga Vacia", "", false);
                }
            }
        });

        // Cancel only closes the dialog; no warehouse is stored.
        Button btncancelar = this.customDialog.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                customDialog.dismiss();
                customDialog = null;

            }
        });

        // Does exactly what the generate button above does.
        Button btnaceptar = this.customDialog.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                oCombo = (Combo) spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());

                customDialog.dismiss();
                customDialog = null;

                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!Vacia())
                        new PrssActu().execute();
                    else
                        DialogoAviso("", "Precarga Vacia", "", false);
                }
            }
        });

        this.customDialog.show();

    }

    /**
     * Progress maximum for PrssActu. piMax becomes 1 when Precarga has any row and stays 0 when it
     * is empty; the loop only moves the cursor to its end.
     */
    private void NumeroLinPre() {

        Cursor oCursor = null;

        piMax = 0;

        oCursor = db.rawQuery("SELECT fcPreTipArt FROM Precarga", null);
        if (oCursor.moveToFirst()) {
            piMax = piMax + 1;
        }
        while (oCursor.moveToNext()) {
        }

        oCursor.close();
    }


    /**
     * Current time as "HH:mm:ss", for example "14:05:09", written as fcTrasHora of the transfer
     * header.
     */
    public static String getHoraActual() {

        Date date = new Date();
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }


    // true when no precarga line has a quantity
    private boolean Vacia() {
        // Walks every row whose fdPreCan is not 0. Any such row sets the result to false; for
        // example, one line of 3 among lines of 0 is enough.
        boolean lVacia = true;

        Cursor oCursor = db.rawQuery("SELECT * FROM Precarga WHERE fdPreCan <> 0", null);
        if (oCursor.moveToFirst()) {
            do {
                lVacia = false;
            } while (oCursor.moveToNext());
        }
        oCursor.close();

        return lVacia;
    }


    /**
     * Opens the password dialog on a transparent background; its answer arrives in
     * myListener.finDialogoKK.
     */
    private void TestClave() {
        cdd = new DialogoClaveActi(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cdd.show();
    }


    private void LanzarEnvio() {
        startActivity(new Intent(getContext(), FrmCommPre.class));
    }


    public static void onBackPressed() {
    }


    /**
     * Truncates toward zero to the given number of decimals by multiplying by ten to that power
     * and casting to int. Example: 3 decimals on 2.71828 gives 2718 / 1000 = 2.718, and 0 decimals
     * on -2.7 gives -2. A scaled value beyond the int range does not survive the cast.
     */
    public float Trunca(int Decimales, float Valor) {
        int Pot;

        if (Decimales == 0)
            return (int) Valor;

        Pot = 1;
        for (int Pasada = 1; Pasada <= Decimales; Pasada++)
            Pot *= 10;
        return ((int) (Valor * Pot)) / (float) Pot;

    }

    @Override
    public void setOnFINSubmitListener(boolean hecho) {
    }


    /**
     * Copies every Precarga row with a nonzero fdPreCan into a new TrasCab header and its TrasLin
     * lines, updates warehouse stock per line, and removes the copied lines from Precarga once at
     * least one line was written.
     */
    private class PrssActu extends AsyncTask<String, Integer, Integer> {

        /**
         * fiPre_Ind of each row copied into TrasLin. They are collected on the background thread
         * and deleted from Precarga in onPostExecute.
         */
        private final ArrayList<Integer> aTraspasados = new ArrayList<>();

        public PrssActu() {
        }

        /**
         * Resets plHecho and the error code and shows the shared progress dialog, with piMax from
         * NumeroLinPre.
         */
        @Override
        protected void onPreExecute() {

            plHecho = false;
            NumeroLinPre();

            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;
        }


        /**
         * Writes one TrasCab header with the next transfer number, today's date as dd/MM/yyyy, the
         * chosen warehouse, the agent and the time. It then writes one TrasLin line for each
         * Precarga row with a nonzero quantity, in fiPre_Ind order, and updates warehouse stock
         * for each. The result travels through plHecho and piERROR_CODE; the return value is null.
         */
        @Override
        protected Integer doInBackground(String... aeTitulos) {
            Cursor oCursorPre;
            int iTralNum;
            int iContRC;
            boolean lSigue;

            try {

                iTralNum = gestorTRASCAB.siguienteID();
                String cFecha = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES")).format(new Date());
                String sSQL2 = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (" +
                        String.format(Locale.getDefault(), "%d", iTralNum) + "," +
                        "'" + cFecha + "'," +
                        String.format(Locale.getDefault(), "%d", piAlmaActu) + "," +
                        String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," +
                        "'" + getHoraActual() + "')";
                db.execSQL(sSQL2);

                oCursorPre = db.rawQuery("SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind", null);
                if (oCursorPre.moveToFirst()) {

                    do {

                        // LineaNEXT gives the next line number for this transfer, and it is
                        // checked against 999 before any insert.
                        iContRC = gestorTRASLIN.LineaNEXT(iTralNum);
                        lSigue = true;

                        // Line numbers are written as three digits, so numbers above 999 are
                        // rejected. The copy stops there, warned once, and the rows not copied
                        // stay in Precarga.
                        if (iContRC > 999) {
                            lSigue = false;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Aviso("", "Máximo numero de lineas ya grabadas");
                                }
                            });
                            break;
                        }

                        if (lSigue) {

                            //LÍNEAS
                            String sLin = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," +
                                    String.format(Locale.getDefault(), "%d", iTralNum) + "," +
                                    String.format(Locale.getDefault(), "%03d", iContRC) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(1))) + "," +
                                    oCursorPre.getInt(2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(3))) + "," +
                                    FloatToString(oCursorPre.getFloat(4), 4) + "," +
                                    FloatToString(oCursorPre.getFloat(5), 4) + "," +
                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(6)) + "," +
                                    FloatToString(oCursorPre.getFloat(7), 6) + "," +
                                    FloatToString(oCursorPre.getFloat(8), 6) + "," +
                                    FloatToString(oCursorPre.getFloat(9), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(10), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(11), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(12), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(13), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(14), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(15), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(16), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(17), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(18), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(19), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(20), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(21), piDeciCan) + "," +
                                    FloatToString(oCursorPre.getFloat(22), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(23))) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(24))) + "," +
                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(25)) + "," +
                                    FloatToString(oCursorPre.getFloat(26), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(27))) + "," +
                                    FloatToString(oCursorPre.getFloat(28), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(29))) + "," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(30)) + "," +
                                    FloatToString(oCursorPre.getFloat(31), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(32))) + "," +
                                    FloatToString(oCursorPre.getFloat(33), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(34))) + "," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(35)) + "," +
                                    FloatToString(oCursorPre.getFloat(36), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(37))) + "," +
                                    FloatToString(oCursorPre.getFloat(38), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(39))) + "," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(40)) + "," +
                                    FloatToString(oCursorPre.getFloat(41), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(42))) + "," +
                                    FloatToString(oCursorPre.getFloat(43), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(44))) + "," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(45)) + "," +
                                    FloatToString(oCursorPre.getFloat(46), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(47))) + "," +
                                    FloatToString(oCursorPre.getFloat(48), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(49))) + "," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(50)) + "," +
                                    FloatToString(oCursorPre.getFloat(51), 2) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(52))) + "," +
                                    FloatToString(oCursorPre.getFloat(53), piDeciCan) + "," +
                                    DatabaseUtils.sqlEscapeString(String.valueOf(oCursorPre.getString(54))) + "," +
                                    "'" + pcPreparaLin + "' )";

                            // Columns come from SELECT * by position and follow the column list of
                            // this class's Precarga INSERTs: 1 is the article, 2 the presentation,
                            // 15 the units and 21 the quantity. The last value is pcPreparaLin.
                            String sSQL = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, " +
                                    "fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas," +
                                    "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, " +
                                    "fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, " +
                                    "fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, " +
                                    "fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, " +
                                    "fcTralPreparada ) VALUES (" + sLin;

                            db.execSQL(sSQL);
                            
                            // Stock is updated right after each line insert, using the row's
                            // quantity (column 21) and units (column 15), so an error later in the
                            // loop leaves earlier stock changes in place.
                            gestorALMA.ActuAlmacen(oCursorPre.getString(1), oCursorPre.getInt(2), "0", 0, 0, "R", oCursorPre.getFloat(21), oCursorPre.getFloat(15),
                                    "V", "R", piDeciCan);
                            aTraspasados.add(oCursorPre.getInt(oCursorPre.getColumnIndexOrThrow("fiPre_Ind")));
                            
                            plHecho = true;
                        }

                    } while (oCursorPre.moveToNext());
                    
                }

                oCursorPre.close();


                // An audit record is written only when at least one line was copied, tagged with
                // the transfer number.
                if (plHecho)
                    gestorAUDI.Graba(990, "", 0, iTralNum, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0,
                            "Recarga " + String.format(Locale.getDefault(), "%d", iTralNum));


            } catch (Exception oEx) {
                // An exception ends the whole run. Lines inserted before it stay, and plHecho
                // keeps its value, so onPostExecute may remove the copied lines and also report the error.
                piERROR_CODE = 1;
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {

            int progreso = values[0];

            dialogCC.setProgress(progreso);

            super.onProgressUpdate(values);
        }


        /**
         * Closes the progress dialog. An error message, if there is one, goes to CerrarActivity,
         * which also finishes the activity.
         */
        @Override
        protected void onPostExecute(Integer result) {
            String cMsg = "";

            dialogCC.dismiss();

            if (piERROR_CODE == 1)
                cMsg = "Error generando precarga";

            // Copied lines are removed from Precarga, and it is emptied only when no pending line
            // is left. This runs on the UI thread after the background work has ended.
            if (plHecho) {
                // Deletes one row per copied index, with the index bound as a parameter.
                for (Integer liInd : aTraspasados)
                    db.execSQL("DELETE FROM Precarga WHERE fiPre_Ind = ?", new Object[]{liInd});
                // Here Vacia true means only zero-quantity lines remain, and those are removed as
                // well.
                if (Vacia())
                    db.execSQL("DELETE FROM Precarga");
                DialogoAviso("", "Recarga actualizada", "", false);
            }

            if (!cMsg.trim().equals(""))
                CerrarActivity(cMsg);

        }

    }

    /**
     * Rebuilds Precarga from the pattern number in pcRegeDia. It empties the table and reads the
     * pattern's percentage; then, for each pattern article joined with Articulos, it compares the
     * pattern quantity with current stock and writes a line only when the shortfall, rounded to
     * whole packs, is not zero.
     */
    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
		int progress = 0;

		@Override
		protected Integer doInBackground(String... params) {
			try	{
				// The table is emptied first, so an error later leaves only the lines written up
				// to that point.
				db.execSQL( "DELETE FROM Precarga" );
				int iNumPatron = StringToInteger( pcRegeDia ); 
				// The percentage is fdPattCan of the pattern row with the fixed article code used
				// in this query. With several such rows the last one read is kept; with none it
				// stays 0.
				Cursor odbPatron = db.rawQuery("SELECT fdPattCan FROM " +
					"PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(),"%d", iNumPatron) + " AND " + 
					"PatronTer.fcPattArt = '999999999999999'" , null );
				float pdPorcentaje;
				pdPorcentaje = 0;
				if (odbPatron.moveToFirst()) {
					do {
						pdPorcentaje = odbPatron.getFloat(0);
					} while( odbPatron.moveToNext() );
				}
				odbPatron.close();				
				// Column positions used below: 2 pattern units, 3 to 7 pattern quantity per level,
				// 8 pattern quantity, 10 unit management, 13 measure, 14 article type, 16
				// multiplier, 18 to 22 the per-level unit counts and bases, 23 to 34 envase codes
				// and presentations, 35 to 40 envase quantities.
				Cursor odbArticulos = db.rawQuery("SELECT PatronTer.fcPattArt, PatronTer.fiPattPre, " + 
						"PatronTer.fiPattUni, PatronTer.fdPattAlm, PatronTer.fdPattBas, PatronTer.fdPattLog, " +
						"PatronTer.fdPattCom, PatronTer.fdPattCsm, PatronTer.fdPattCan, PatronTer.fdPattTar, " +
						"Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, " +
						"Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
						"Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
						"Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
						"Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, " +
						"Articulos.fiArtPreEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, " +
						"Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, " +
						"Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, " + 
						"Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , " + 
						"Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +  
						"FROM PatronTer, Articulos WHERE " + 
						"PatronTer.fiPattNum = " + String.format(Locale.getDefault(),"%d", iNumPatron) + " AND " + 
						"PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese", null );
				
				
				if (odbArticulos.moveToFirst()) {
					String lcEsCompuesto = "0";
					int Indicador = 0;
					int liGrabados = 0;
					int iPresentacion;
					do {
						String cCodArti = odbArticulos.getString(0);
						iPresentacion = odbArticulos.getInt(1);
						// Current stock for this article and presentation, summed over every
						// Almacen row: quantities go into pdStockAct, units into pdStockUnd.
						Cursor rscANTALM = db.rawQuery("SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE " + 
								"Almacen.fcAlmCod = '" + cCodArti + "' AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(),"%d", iPresentacion)   , null );
						float pdTemp;
						float pdStockAct = 0;
						float pdStockUnd = 0;
						if ( rscANTALM.moveToFirst() ) {
							do {
								pdTemp = rscANTALM.getFloat(0);
								pdStockAct = pdStockAct + pdTemp;
								pdTemp = rscANTALM.getFloat(1);
								pdStockUnd = pdStockUnd + pdTemp;
							} while( rscANTALM.moveToNext());
						}
						rscANTALM.close();
						// The measure is 6 unless the article's measure text is numeric.
						int iiDeci6 = 6;
						if (MdShared.isNumerico( odbArticulos.getString(13) , 0 ) ) {
							iiDeci6 = Integer.parseInt( odbArticulos.getString(13).trim() );
						}
						pdTamU = 0; 
						pdTamC = 0;
						// Sets pdTamU and pdTamC for this line from the article type and columns
						// 15, 16 and 17.
						fxTamC( odbArticulos.getString(14) , odbArticulos.getFloat(15) , odbArticulos.getFloat(16) , odbArticulos.getFloat(17));
						if (odbArticulos.getString(14).trim().equals("4")) {
							lcEsCompuesto = "1";
						}
						// pdTara ends with the tare of the last envase level found, while each
						// level also keeps its own tare and tare code.
						float pdTara;
						pdTara = 0;
						// Clears the envase fields left by the previous article before the lookups
						// below.
						LimpiaTarasEnv();
						if ( !oGeneral.getEnvases().trim().equals("0")) {
							if ( !odbArticulos.getString(23).trim().equals("") && !odbArticulos.getString(23).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(23) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(24)) ) ) {
								pdTara = oArtEnv.getTara() ;
								ldzzEnvAlmTar = oArtEnv.getTara(); 
								lczzEnvAlmTav = oArtEnv.getVArTara();
							}
							if ( !odbArticulos.getString(25).trim().equals("") && !odbArticulos.getString(25).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(25) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(26)) ) )	{
								pdTara = oArtEnv.getTara() ;
								ldzzEnvBasTar = oArtEnv.getTara();
								lczzEnvBasTav = oArtEnv.getVArTara();
							}
							if ( !odbArticulos.getString(27).trim().equals("") && !odbArticulos.getString(27).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(27) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(28)) ) )	{
								pdTara = oArtEnv.getTara() ;
								ldzzEnvLogTar = oArtEnv.getTara(); 
								lczzEnvLogTav = oArtEnv.getVArTara(); 
							}
							if ( !odbArticulos.getString(29).trim().equals("") && !odbArticulos.getString(29).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(29) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(30)) ) ) {
								pdTara = oArtEnv.getTara() ;
								ldzzEnvComTar = oArtEnv.getTara(); 
								lczzEnvComTav = oArtEnv.getVArTara();
							}
							if ( !odbArticulos.getString(31).trim().equals("") && !odbArticulos.getString(31).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(31) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(32)) ) ) {
								pdTara = oArtEnv.getTara() ;
								ldzzEnvCsmTar = oArtEnv.getTara() ;
								lczzEnvCsmTav = oArtEnv.getVArTara(); 
							}
							if ( !odbArticulos.getString(33).trim().equals("") && !odbArticulos.getString(33).trim().equals("-1") 
									&& leeArtEnv( odbArticulos.getString(33) , String.format(Locale.getDefault(),"%03d", odbArticulos.getInt(34)) ) ) {
								pdTara = oArtEnv.getTara() ;
								ldzzEnvPesTar = oArtEnv.getTara() ;
								lczzEnvPesTav = oArtEnv.getVArTara(); 
							}
						}
						ldzzEnvAlmCan = odbArticulos.getFloat(35);  
						ldzzEnvBasCan = odbArticulos.getFloat(36);  
						ldzzEnvLogCan = odbArticulos.getFloat(37);  
						ldzzEnvComCan = odbArticulos.getFloat(38);  
						ldzzEnvCsmCan = odbArticulos.getFloat(39);  
						ldzzEnvPesCan = odbArticulos.getFloat(40);
						// Envase quantities that are 0 or negative count as 1.
						if (ldzzEnvAlmCan <= 0) {
							ldzzEnvAlmCan = 1;
						}
						if (ldzzEnvBasCan <= 0) {
							ldzzEnvBasCan = 1;
						}
						if (ldzzEnvLogCan <= 0) {
							ldzzEnvLogCan = 1;
						}
						if (ldzzEnvComCan <= 0) {
							ldzzEnvComCan = 1;
						}
						if (ldzzEnvCsmCan <= 0) {
							ldzzEnvCsmCan = 1;
						}
						if (ldzzEnvPesCan <= 0) {
							ldzzEnvPesCan = 1;
						}
						float pdPatAlm = odbArticulos.getFloat(3);
						float pdPatBas = odbArticulos.getFloat(4);
						float pdPatLog = odbArticulos.getFloat(5);
						float pdPatCom = odbArticulos.getFloat(6);
						float pdPatCsm = odbArticulos.getFloat(7);
						float pdPatCan = odbArticulos.getFloat(8);
						// Incremento porcentual del patron sobre la primera unidad informada
						if (pdPorcentaje != 0) {
							if (pdPatAlm != 0) {
								// Only the first nonzero level is raised; for example, 10 with a
								// 20 percent pattern becomes 10 plus Redondea(2, 0).
								pdPatAlm = pdPatAlm + MdShared.Redondea(pdPatAlm * pdPorcentaje / 100, 0);
							} else if (pdPatBas != 0) {
								pdPatBas = pdPatBas + MdShared.Redondea(pdPatBas * pdPorcentaje / 100, 0);
							} else if (pdPatLog != 0) {
								pdPatLog = pdPatLog + MdShared.Redondea(pdPatLog * pdPorcentaje / 100, 0);
							} else if (pdPatCom != 0) {
								pdPatCom = pdPatCom + MdShared.Redondea(pdPatCom * pdPorcentaje / 100, 0);
							} else if (pdPatCsm != 0) {
								pdPatCsm = pdPatCsm + MdShared.Redondea(pdPatCsm * pdPorcentaje / 100, 0);
							}
						}
						// Except for type "2", the pattern quantity is recomputed from the first
						// nonzero level times the unit chain below it. Example: 2 at the first
						// level, with column 22 = 4, 19 = 5, 18 = 6 and multiplier 1, gives 240. A
						// row with every level at 0 keeps column 8.
						if ( !odbArticulos.getString(14).trim().equals("2") ) {
							if (pdPatAlm != 0) {
								pdPatCan = pdPatAlm * odbArticulos.getFloat(22) * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
							} else if (pdPatBas != 0) {
								pdPatCan = pdPatBas * odbArticulos.getFloat(20) * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
							} else if (pdPatLog != 0) {
								pdPatCan = pdPatLog * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
							} else if (pdPatCom != 0) {
								pdPatCan = pdPatCom * odbArticulos.getFloat(18);
								pdPatCan = pdPatCan * odbArticulos.getFloat(16);
							} else if (pdPatCsm != 0) {
								pdPatCan = pdPatCsm * odbArticulos.getFloat(16);
							}
						}
						// Shortfall against stock, never negative: 240 wanted with 100 in stock
						// leaves 140.
						pdTemp = pdPatCan - pdStockAct;
						
						if (pdTemp < 0) {
							pdTemp = 0;
						}
						float pdNumAlm;
						float pdNumLog;
						float pdNumCom;
						float pdNumCsm;
						float pdFAlm;
						float pdFLog;
						float pdFCom;
						float pdFCsm;
						pdFAlm = 0;
						pdFLog = 0;
						pdFCom = 0;
						pdFCsm = 0;
						float pdDifUnd = 0;
						// A zero shortfall writes no line.
						if (pdTemp != 0) {
							float pdOrgAlm = odbArticulos.getFloat(3);
							float pdOrgBas = odbArticulos.getFloat(4);
							float pdOrgLog = odbArticulos.getFloat(5);
							float pdOrgCom = odbArticulos.getFloat(6);
							float pdOrgCsm = odbArticulos.getFloat(7);
							String lcTipArt = odbArticulos.getString(14).trim();
							// Type "2" gets no pack counts. When unit management is "1", the units
							// written are pattern units minus stock units, floored at 0.
							if (lcTipArt.equals("2")) {
								pdNumAlm = 0;
								pdNumLog = 0;
								pdNumCom = 0;
								pdNumCsm = 0;
								if ( odbArticulos.getString(10).trim().equals("1")) {
									pdDifUnd = odbArticulos.getInt(2) - pdStockUnd;
									if (pdDifUnd < 0) {
										pdDifUnd = 0;
									}
								} 
							} else {
								// Reparto de la cantidad pendiente en bultos, redondeando al mas cercano
								pdNumAlm = 0;
								// Whole packs at the first level: the shortfall divided by the
								// pack size is truncated, and one is added when the remainder is
								// at least half a pack. Example: 140 with a 120 pack gives 1 with
								// remainder 20, below 60, so 1 pack.
								if (pdOrgAlm != 0) {
									if ( odbArticulos.getFloat(22) != 0) {
										pdFAlm = odbArticulos.getFloat(22) * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
										if (pdFAlm != 0) {
											if (pdTemp < 0) {
												pdTemp = 0 - pdTemp;
												Indicador = 1;
											}
											pdNumAlm = Trunca(0, pdTemp / pdFAlm);
											float pdResto = pdTemp - pdNumAlm * pdFAlm;
											if (pdResto != 0) {
												if ( pdResto >= pdFAlm / 2) {
													pdNumAlm = pdNumAlm + 1;
												}
											}
										} 
									}
								} 
								pdNumLog = 0;
								// The second level is used only when no first-level pack was
								// counted and columns 20 and 21 multiply to exactly column 22.
								if (pdOrgBas != 0) {
									if (odbArticulos.getFloat(20) != 0) {
										if (odbArticulos.getFloat(21) != 0) {
											if ( (odbArticulos.getFloat(20) * odbArticulos.getFloat(21)) == odbArticulos.getFloat(22)) {
												if (pdNumAlm == 0 ) {
													pdFLog = odbArticulos.getFloat(20) * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
													if (pdFLog != 0) {
														if (pdTemp < 0) {
															pdTemp = 0 - pdTemp;
															Indicador = 1;
														}
														pdNumLog = Trunca(0, pdTemp / pdFLog);
														float pdResto = pdTemp - pdNumLog * pdFLog;
														if (pdResto != 0) {
															if ( pdResto >= pdFLog / 2) {
																pdNumLog = pdNumLog + 1;
															}
														}
													} 
												} 
											}
										}
									}
								} 
								pdNumCom = 0;
								// Third level, used only when neither earlier level produced
								// packs, with pack size columns 19 × 18 × 16.
								if (pdOrgLog != 0) {
									if (odbArticulos.getFloat(19) != 0) {
										if (pdNumAlm == 0 && pdNumLog == 0 ) {
											pdFCom = odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
											if (pdFCom != 0) {
												if (pdTemp < 0) {
													pdTemp = 0 - pdTemp;
													Indicador = 1;
												}
												pdNumCom = Trunca(0, pdTemp / pdFCom);
												float pdResto = pdTemp - pdNumCom * pdFCom;
												if (pdResto != 0) {
													if ( pdResto >= pdFCom / 2) {
														pdNumCom = pdNumCom + 1;
													}
												}
											} 
										} 
									}
								} 
								pdNumCsm = 0;
								// Fourth level: column 18 must be neither 0 nor 1, and no earlier
								// level may have produced packs.
								if (pdOrgCom != 0) {
									if ( odbArticulos.getFloat(18) != 0) {
										if ( odbArticulos.getFloat(18) != 1) {
											if (pdNumAlm == 0 && pdNumLog == 0 && pdNumCom == 0 ) {
												pdFCsm = odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
												if (pdFCsm != 0) {
													if (pdTemp < 0) {
														pdTemp = 0 - pdTemp;
														Indicador = 1;
													}
													pdNumCsm = Trunca(0, pdTemp / pdFCsm);
													float pdResto = pdTemp - pdNumCsm * pdFCsm;
													if (pdResto != 0) {
														if ( pdResto >= pdFCsm / 2) {
															pdNumCsm = pdNumCsm + 1;
														}
													}
												} 
											}
										} 
									}
								}
								// The quantity written becomes the packs counted times their size,
								// so the single pack above writes 120, not 140.
								if (pdNumAlm != 0) {
									pdTemp = odbArticulos.getFloat(22) * pdNumAlm * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
								} else if (pdNumLog != 0) {
									pdTemp = odbArticulos.getFloat(20) * pdNumLog * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
								} else if (pdNumCom != 0) {
									pdTemp = odbArticulos.getFloat(19) * pdNumCom * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
								} else if (pdNumCsm != 0) {
									pdTemp = odbArticulos.getFloat(18) * pdNumCsm * odbArticulos.getFloat(16);
								} else {
									// Sin bultos completos: se toma uno si se supera la mitad
									if (pdTemp != 0) {
										// The threshold is half the pack size, truncated. Example:
										// a 7-unit pack gives a threshold of 3, so a shortfall of
										// 3 writes 7 and a shortfall of 2 writes nothing. The
										// branch for the last level keeps the raw shortfall.
										if (pdOrgCom != 0 && odbArticulos.getFloat(18) != 0 && odbArticulos.getFloat(18) != 1) {
											pdFCsm = odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
											if (pdFCsm != 0) {
												if (pdTemp < 0 && Indicador == 0) {
													pdTemp = 0 - pdTemp;
													Indicador = 1;
												}
												if (pdTemp >= Trunca(0, pdFCsm / 2)) {
													pdNumCsm = 1;
													pdTemp = pdNumCsm * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
												} else {
													pdTemp = 0;
												}
											} else {
												pdTemp = 0;
											}
										} else if (pdOrgLog != 0 && odbArticulos.getFloat(19) != 0) {
											pdFCom = odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
											if (pdFCom != 0) {
												if (pdTemp < 0 && Indicador == 0) {
													pdTemp = 0 - pdTemp;
													Indicador = 1;
												}
												if ( pdTemp >= Trunca(0, pdFCom / 2) ) {
													pdNumCom = 1;
													pdTemp = pdNumCom * odbArticulos.getFloat(19) * odbArticulos.getFloat(18) * odbArticulos.getFloat(16);
												} else {
													pdTemp = 0;
												}
											} else {
												pdTemp = 0;
											}
										} else if (pdOrgCsm != 0 && odbArticulos.getFloat(16) != 0) {
											if (pdTemp < 0 && Indicador == 0) {
												pdTemp = 0 - pdTemp;
												Indicador = 1;
											}
										} else {
											pdTemp = 0;
										}
									} else {
										pdTemp = 0;
									}
								}
							}
							if (pdTemp != 0) {
								// Each written line gets the next id from gestorPRE.
								int iID_Ind = gestorPRE.siguienteID();
								String lcID_Ind = String.format(Locale.getDefault(),"%d", iID_Ind);
								String lcSiUnd = odbArticulos.getString(10);
								String lcPesAp = FloatToString(odbArticulos.getFloat(11), 4);
								String lcTolerancia = FloatToString(odbArticulos.getFloat(12), 4);
								String lcMedi = String.format(Locale.getDefault(),"%d", iiDeci6);
								String lcTamU = FloatToString(pdTamU, 6);
								String lcTamC = FloatToString(pdTamC, 6);
								String lcMulti = FloatToString(odbArticulos.getFloat(16), 2);
								String lcUCom = FloatToString(odbArticulos.getFloat(18), 0);
								String lcULog = FloatToString(odbArticulos.getFloat(19), 0);
								String lcULoB = FloatToString(odbArticulos.getFloat(20), 0);
								String lcCalB = FloatToString(odbArticulos.getFloat(21), 0);
								String lcUAlm = FloatToString(odbArticulos.getFloat(22), 2);
								String lcUnd = FloatToString(pdDifUnd, 2);
								// The four pack counts go into the first four level columns in
								// order, the first level into CANAlm, and CANCsm is written as 0.
								String lcCANAlm = FloatToString(pdNumAlm, 2);
								String lcCANBas = FloatToString(pdNumLog, 2);
								String lcCANLog = FloatToString(pdNumCom, 2);
								String lcCANCom = FloatToString(pdNumCsm, 2);
								String lcCANCsm = FloatToString(0, 2);
								String lcCan = FloatToString(pdTemp,piDeciCan);
								String lcTara = FloatToString(pdTara,piDeciCan);
								String lcArti = cCodArti;
								String lcPress = String.valueOf(iPresentacion);
								String lcEnvAlmCod = odbArticulos.getString(23);
								String lcEnvAlmPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(24));
								String lcEnvAlmTar = FloatToString(ldzzEnvAlmTar,2);
								String lcEnvAlmTav = lczzEnvAlmTav;
								String lcEnvAlmCan = FloatToString(ldzzEnvAlmCan,piDeciCan);
								String lcEnvBasCod = odbArticulos.getString(25);
								String lcEnvBasPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(26));
								String lcEnvBasTar = FloatToString(ldzzEnvBasTar,2);
								String lcEnvBasTav = lczzEnvBasTav;
								String lcEnvBasCan = FloatToString(ldzzEnvBasCan,piDeciCan);
								String lcEnvLogCod = odbArticulos.getString(27);
								String lcEnvLogPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(28));
								String lcEnvLogTar = FloatToString(ldzzEnvLogTar,2);
								String lcEnvLogTav = lczzEnvLogTav;
								String lcEnvLogCan = FloatToString(ldzzEnvLogCan,piDeciCan);
								String lcEnvComCod = odbArticulos.getString(29);
								String lcEnvComPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(30));
								String lcEnvComTar = FloatToString(ldzzEnvComTar,2);
								String lcEnvComTav = lczzEnvComTav;
								String lcEnvComCan = FloatToString(ldzzEnvComCan,piDeciCan);
								String lcEnvCsmCod = odbArticulos.getString(31);
								String lcEnvCsmPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(32));
								String lcEnvCsmTar = FloatToString(ldzzEnvCsmTar,2);
								String lcEnvCsmTav = lczzEnvCsmTav;
								String lcEnvCsmCan = FloatToString(ldzzEnvCsmCan,piDeciCan);
								String lcEnvPesCod = odbArticulos.getString(33);
								String lcEnvPesPrs = String.format(Locale.getDefault(),"%d", odbArticulos.getInt(34));
								String lcEnvPesTar = FloatToString(ldzzEnvPesTar,2);
								String lcEnvPesTav = lczzEnvPesTav;
								String lcEnvPesCan = FloatToString(ldzzEnvPesCan,piDeciCan);
								lcTipArt = odbArticulos.getString(14);
								// The pattern quantity and the stock found are kept in fdPreCanPat
								// and fdPreExiCam.
								String lcCanPat = FloatToString(pdPatCan,2);
								String lcExiCam = FloatToString(pdStockAct,2);

								// Text values are quoted directly in this statement; the values
								// have to follow the column list in the same order.
								String lcSenSql = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, " +
										"fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, " +
										"fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, " +
										"fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, " +
										"fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, " +
										"fdPreTara, " +
										"fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, " +
										"fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, " +
										"fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, " +
										"fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, " +
										"fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, " +
										"fdPreEnvCsmCan, " +
										"fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, " +
										"fdPreEnvPesCan, " +
										"fcPreTipArt, " +
										"fdPreCanPat, " +
										"fdPreExiCam" +
										") VALUES (" +
										lcID_Ind + ",'" + lcArti + "'," + lcPress +  "," +
										"'" + lcSiUnd + "'," +
										lcPesAp + "," +
										lcTolerancia + "," + lcMedi + "," +
										lcTamU + "," + lcTamC + "," +
										lcMulti + "," + lcUCom + "," + lcULog + "," + lcULoB + "," +
										lcCalB + "," + lcUAlm + "," + lcUnd + "," +
										lcCANAlm + "," + lcCANBas + "," + lcCANLog + "," +
										lcCANCom + "," +
										lcCANCsm + "," +
										lcCan + "," +
										lcTara + ",'" +
										lcEsCompuesto  + "','" + lcEnvAlmCod + "'," + lcEnvAlmPrs + "," + lcEnvAlmTar + ",'" +
										lcEnvAlmTav + "'," + lcEnvAlmCan + ",'" +
										lcEnvBasCod + "'," + lcEnvBasPrs + "," + lcEnvBasTar + ",'" +
										lcEnvBasTav + "',"+ lcEnvBasCan + ",'" +
										lcEnvLogCod + "'," + lcEnvLogPrs + "," + lcEnvLogTar + ",'" +
										lcEnvLogTav + "',"+ lcEnvLogCan + ",'" +
										lcEnvComCod + "'," + lcEnvComPrs + "," + lcEnvComTar + ",'" +
										lcEnvComTav + "',"+ lcEnvComCan + ",'" +
										lcEnvCsmCod + "'," + lcEnvCsmPrs + "," + lcEnvCsmTar + ",'" +
										lcEnvCsmTav + "',"+ lcEnvCsmCan + "," +
										"'" + lcEnvPesCod + "'," + lcEnvPesPrs + "," + lcEnvPesTar + ",'" +
										lcEnvPesTav + "',"+ lcEnvPesCan + "," +
										"'" + lcTipArt + "'," +
										lcCanPat + "," +
										lcExiCam + ")";
								db.execSQL(lcSenSql);
								liGrabados = liGrabados + 1;
								progress = liGrabados;
								// Progress counts written lines and is published to
								// onProgressUpdate on the UI thread.
								publishProgress(liGrabados);
								plHecho = true;
							}
						}
					} while( odbArticulos.moveToNext() );
				}
				odbArticulos.close();
			} catch (Exception e) {
				piERROR_CODE = 1;
			}
			return null;
		}
			
		@Override
		protected void onProgressUpdate(Integer... values) {
          int progreso = values[0].intValue();
          dialogCC.setProgress(progreso);
          super.onProgressUpdate(values);
      }
		/**
		 * Ends like the other generating tasks: a success message when a line was written, then,
		 * on an error, CerrarActivity closes the screen.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			dialogCC.dismiss();
			String lcError = "";
			switch (piERROR_CODE) {
			case 1:
				lcError = "Error generando precarga" ;
				break;
			}
			if ( plHecho ) 
				DialogoAviso( "" , "Precarga generada" , "" , false ) ;
			if ( !lcError.trim().equals("") ) {
				CerrarActivity( lcError ) ;
			}
		}

        public PrssAutoPatron() {
        }

        /**
         * piMax comes from NumeroLinPat.
         */
        @Override
        protected void onPreExecute() {

            plHecho = false;
            NumeroLinPat();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;

        }
	}

    // General Var.
    private General oGeneral;
    private int piDeciCan;
    /**
     * 0 or 1. Reset in each task's onPreExecute, set to 1 when doInBackground throws, and read in
     * onPostExecute.
     */
    private Integer piERROR_CODE = 0;


    /**
     * Rebuilds Precarga from order documents. It empties the table, then, for each header not
     * marked "Anulado   " whose fcDocDoc is "Factura", "Albaran" or "Nota Entrega", adds each
     * line's units and quantities to the row for its article and presentation, inserting that row
     * the first time it is met. Documents of type "V" add, and every other type subtracts.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer> {

        int progress = 0;
        /**
         * VACIA Y RELLENA LA TABLA PRECARGA.
         */
        protected Integer doInBackground(String... values) {
            Cursor mCursor = null;
            Cursor oCursorLIN = null;
            try{
                // Emptied first, so every total below comes only from this run's documents.
                db.execSQL("DELETE FROM Precarga");

                String lcSQL = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                        " FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";

                mCursor = db.rawQuery(lcSQL, null);
                if (mCursor.moveToFirst()) {
                    do {
                        //  Leo la cabecera del pedido.
                        String lcPedido = mCursor.getString(0);
                        int liEje = mCursor.getInt(1);
                        String lcSerie = mCursor.getString(2);
                        int liCentro = mCursor.getInt(3);
                        int liTermi = mCursor.getInt(4);
                        float ldNum = mCursor.getFloat(5);
                        String lcDocDoc = mCursor.getString(7);
                        String lcTipoDoc = mCursor.getString(8);
                        if (lcDocDoc.trim().equals("Factura")
                            ||  lcDocDoc.trim().equals("Albaran")
                            ||  lcDocDoc.trim().equals("Nota Entrega")) {
                            //  Leo todas las lineas.
                            lcSQL = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, " +
                                    "PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu, " +
                                    "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, " +
                                    "Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult " +
                                    ",Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm " +
                                    ",Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas " +
                                    ",Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom " +
                                    ",Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes " +
                                    ",Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas " +
                                    ", Articulos.fdArtCanELog " +
                                    ", Articulos.fdArtCanECom " +
                                    ", Articulos.fdArtCanECsm " +
                                    ", Articulos.fdArtCanEPes " +
                                    " FROM PedidosLin, Articulos " +
                                    " WHERE PedidosLin.fcPed = ?" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", liEje) +
                                    " AND PedidosLin.fcSer = ? " +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", liCentro) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", liTermi) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", ldNum).replace(",", ".") +
                                    " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo" +
                                    " AND PedidosLin.fiPress = Articulos.fiArtPrese ";
                            // Order and series are bound as parameters; the numeric parts of the
                            // key are formatted into the text.
                            oCursorLIN = db.rawQuery(lcSQL, new String[]{lcPedido, lcSerie});
                            if (oCursorLIN.moveToFirst()) {
                                //  La tara se conserva entre las lineas del mismo documento.
                                float ldTaraDeci = 0;
                                do {
                                    String lcCodArt = oCursorLIN.getString(0);
                                    int liPresen = oCursorLIN.getInt(1);
                                    float ldPreUnd, ldPreCAN, ldPreCanAlm, ldPreCanBas, ldPreCanLog, ldPreCanCom, ldPreCanCsm;
                                    String lcRecu;
                                    String lcEnvCodAlm;
                                    int liEnvPresAlm;
                                    String lcTavAlm;
                                    String lcEnvCodBas;
                                    int liEnvPresBas;
                                    String lcTavBas;
                                    String lcEnvCodLog;
                                    int liEnvPresLog;
                                    String lcTavLog;
                                    String lcEnvCodCom; int liEnvPresCom; String lcTavCom;
                                    String lcEnvCodCsm;
                                    int liEnvPresCsm;
                                    String lcTavCsm;
                                    String lcEnvCodPes; int liEnvPresPes; String lcTavPes;
                                    float ldPeso;
                                    float ldTolpeso;
                                    int liMed;
                                    //  Las lineas con recuperacion C, D u O no entran en la precarga.
                                    lcRecu = oCursorLIN.getString(9);
                                    // Inside the do-while, continue jumps to moveToNext, so an
                                    // excluded line simply moves on to the next one.
                                    if (lcRecu.trim().equals("C")
                                            || lcRecu.trim().equals("D")
                                            || lcRecu.trim().equals("O")) continue;
                                    //  Peso aproximado y tolerancia del articulo.
                                    ldPeso = oCursorLIN.getFloat(11);
                                    ldTolpeso = oCursorLIN.getFloat(12);
                                    //  Medida del articulo, 6 si no es numerica.
                                    liMed = 6;
                                    if (MdShared.isNumerico(oCursorLIN.getString(13).trim(), 0)) liMed = Integer.parseInt(oCursorLIN.getString(13).trim());
                                    //  Recupero   mercancia.
                                    fxTamC(oCursorLIN.getString(14), oCursorLIN.getFloat(15), oCursorLIN.getFloat(16), oCursorLIN.getFloat(17));
                                    String lcSiEnv="0";
                                    // Type "4" sets the line's envase flag to "1".
                                    if (oCursorLIN.getString(14).trim().equals("4")) lcSiEnv = "1";
                                    LimpiaTarasEnv();
                                    // Envase tares are looked up only when the general envases
                                    // setting is not "0". Otherwise the envase tare fields stay at
                                    // the 0 and "0" set just above.
                                    if (!oGeneral.getEnvases().trim().equals("0")) {
                                        //  Busco la tara de cada envase del articulo.
                                        //  Almacén.
                                        if (!oCursorLIN.getString(23).trim().equals("")
                                                && !oCursorLIN.getString(23).trim().equals("-1")) {
                                            // Each envase found also sets ldTaraDeci, so the
                                            // line's tare is that of the last level found.
                                            if (leeArtEnv(oCursorLIN.getString(23), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(24)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lcTavAlm = oArtEnv.getVArTara();
                                                lczzEnvAlmTav = lcTavAlm;
                                            }
                                        }
                                        //  Base.
                                        if (!oCursorLIN.getString(25).trim().equals("")
                                                && !oCursorLIN.getString(25).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(25), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(26)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lcTavBas = oArtEnv.getVArTara();
                                                lczzEnvBasTav = lcTavBas;
                                            }
                                        }
                                        //  Logistica.
                                        if (!oCursorLIN.getString(27).trim().equals("")
                                                && !oCursorLIN.getString(27).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(27), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(28)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lcTavLog = oArtEnv.getVArTara();
                                                lczzEnvLogTav = lcTavLog;
                                            }
                                        }
                                        //  Compras.
                                        if (!oCursorLIN.getString(29).trim().equals("")
                                                && !oCursorLIN.getString(29).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(29), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(30)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lcTavCom = oArtEnv.getVArTara();
                                                lczzEnvComTav = lcTavCom;
                                            }
                                        }
                                        //  Consumo.
                                        if (!oCursorLIN.getString(31).trim().equals("")
                                                && !oCursorLIN.getString(31).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(31), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(32)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lcTavCsm = oArtEnv.getVArTara();
                                                lczzEnvCsmTav = lcTavCsm;
                                            }
                                        }
                                        //  Peso.
                                        if (!oCursorLIN.getString(33).trim().equals("")
                                                && !oCursorLIN.getString(33).trim().equals("-1")) {
                                            if (leeArtEnv(oCursorLIN.getString(33), String.format(Locale.getDefault(), "%03d", oCursorLIN.getInt(34)))) {
                                                ldTaraDeci = oArtEnv.getTara();
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lcTavPes = oArtEnv.getVArTara();
                                                lczzEnvPesTav = lcTavPes;
                                            }
                                        }
                                    }
                                    //  Asigno la cantidad de cada envase, 1 si no es positiva.
                                    ldzzEnvAlmCan = oCursorLIN.getFloat(35);
                                    ldzzEnvBasCan = oCursorLIN.getFloat(36);
                                    ldzzEnvLogCan = oCursorLIN.getFloat(37);
                                    ldzzEnvComCan = oCursorLIN.getFloat(38);
                                    ldzzEnvCsmCan = oCursorLIN.getFloat(39);
                                    ldzzEnvPesCan = oCursorLIN.getFloat(40);
                                    if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                                    if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                                    if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                                    if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                                    if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                                    if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                                    //  Precarga.
                                    ldPreUnd = 0; ldPreCAN=0; ldPreCanAlm=0; ldPreCanBas=0; ldPreCanLog=0; ldPreCanCom=0; ldPreCanCsm=0;
                                    // Current totals for this article and presentation in
                                    // Precarga, all zero when there is no row yet.
                                    lcSQL = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan" +
                                            " FROM Precarga WHERE Precarga.fcPreArti = ?" +
                                            " AND Precarga.fiPrePress = " +
                                            String.format(Locale.getDefault(), "%03d", liPresen);
                                    // The article is bound as a parameter; the presentation goes
                                    // in as a three-digit literal.
                                    Cursor oCursorPre = db.rawQuery(lcSQL, new String[]{lcCodArt});
                                    int liExiste = 0;
                                    if (oCursorPre.moveToFirst()) {
                                        do {
                                            // Se ha encontrado
                                            ldPreUnd = oCursorPre.getFloat(0);
                                            ldPreCanAlm = oCursorPre.getFloat(1);
                                            ldPreCanBas = oCursorPre.getFloat(2);
                                            ldPreCanLog = oCursorPre.getFloat(3);
                                            ldPreCanCom = oCursorPre.getFloat(4);
                                            ldPreCanCsm = oCursorPre.getFloat(5);
                                            ldPreCAN = oCursorPre.getFloat(6);
                                            liExiste = 1;
                                        } while (oCursorPre.moveToNext());
                                    }
                                    oCursorPre.close();
                                    //  Y aqui meto las unidades y las caja o cantida.
                                    if (lcTipoDoc.trim().equals("V")) {
                                        // Example: 10 units already stored plus a "V" line of 4
                                        // gives 14; any other type with 4 gives 6.
                                        ldPreUnd = ldPreUnd + oCursorLIN.getInt(2);
                                        ldPreCanAlm = ldPreCanAlm + oCursorLIN.getFloat(3);
                                        ldPreCanBas = ldPreCanBas + oCursorLIN.getFloat(4);
                                        ldPreCanLog = ldPreCanLog + oCursorLIN.getFloat(5);
                                        ldPreCanCom = ldPreCanCom + oCursorLIN.getFloat(6);
                                        ldPreCanCsm = ldPreCanCsm + oCursorLIN.getFloat(7);
                                        ldPreCAN = ldPreCAN + oCursorLIN.getFloat(8);
                                    } else {
                                        ldPreUnd = ldPreUnd - oCursorLIN.getInt(2);
                                        ldPreCanAlm = ldPreCanAlm - oCursorLIN.getFloat(3);
                                        ldPreCanBas = ldPreCanBas - oCursorLIN.getFloat(4);
                                        ldPreCanLog = ldPreCanLog - oCursorLIN.getFloat(5);
                                        ldPreCanCom = ldPreCanCom - oCursorLIN.getFloat(6);
                                        ldPreCanCsm = ldPreCanCsm - oCursorLIN.getFloat(7);
                                        ldPreCAN = ldPreCAN - oCursorLIN.getFloat(8);
                                    }
                                    // First line of this article and presentation in the run, so a
                                    // row is inserted.
                                    if (liExiste == 0) {
                                        //  Lo meto.
                                        int liID = gestorPRE.siguienteID();
                                        // The values mix formatted numbers with sixteen ?
                                        // placeholders, filled by the execSQL array: article, unit
                                        // management, envase flag, a code and a tare code for each
                                        // envase level, and article type.
                                        String lcSQLF = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, " +
                                                "fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, " +
                                                "fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, " +
                                                "fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, " +
                                                "fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar," +
                                                " fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan," +
                                                " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt" +
                                                ", fdPreCanPat, fdPreExiCam " +
                                                ") VALUES (" +
                                                "" + String.format(Locale.getDefault(), "%d", liID) + "," +
                                                "?," + String.valueOf(liPresen) + "," +
                                                "?," + FloatToString(ldPeso, 4) + "," + FloatToString(ldTolpeso, 4) + "," +
                                                String.format(Locale.getDefault(), "%d", liMed) + "," + FloatToString(pdTamU, 6) + ","	+
                                                FloatToString(pdTamC, 6) + "," + FloatToString(oCursorLIN.getFloat(16), 2) + "," +
                                                FloatToString(oCursorLIN.getFloat(18), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(19), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(20), 0) + "," + FloatToString(oCursorLIN.getFloat(21), 0) + "," +
                                                FloatToString(oCursorLIN.getFloat(22), 2) + "," + FloatToString(ldPreUnd, 2) + ",";

                                        //  Meto el almacen.
                                        lcEnvCodAlm = oCursorLIN.getString(23);
                                        liEnvPresAlm = oCursorLIN.getInt(24);

                                        lcSQLF = lcSQLF + FloatToString(ldPreCanAlm, 2) + "," + FloatToString(ldPreCanBas, 2) + ","
                                                + FloatToString(ldPreCanLog, 2) + "," + FloatToString(ldPreCanCom, 2) +
                                                "," + FloatToString(ldPreCanCsm, 2) + "," + FloatToString(ldPreCAN, piDeciCan) + "," +
                                                FloatToString(ldTaraDeci, piDeciCan) + ",?," +
                                                "?," + String.format(Locale.getDefault(), "%d", liEnvPresAlm) + "," + FloatToString(ldzzEnvAlmTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";

                                        //  Meto la base.
                                        lcEnvCodBas = oCursorLIN.getString(25);
                                        liEnvPresBas = oCursorLIN.getInt(26);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresBas) + "," +
                                                FloatToString(ldzzEnvBasTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

                                        //  Meto la logistica.
                                        lcEnvCodLog = oCursorLIN.getString(27);
                                        liEnvPresLog = oCursorLIN.getInt(28);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresLog) + "," +
                                                FloatToString(ldzzEnvLogTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvLogCan, piDeciCan) + ",";

                                        //  Meto la compra.
                                        lcEnvCodCom = oCursorLIN.getString(29);
                                        liEnvPresCom = oCursorLIN.getInt(30);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresCom) + "," +
                                                FloatToString(ldzzEnvComTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvComCan, piDeciCan) + ",";

                                        //  Meto el consumo.
                                        lcEnvCodCsm = oCursorLIN.getString(31);
                                        liEnvPresCsm = oCursorLIN.getInt(32);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresCsm) + "," +
                                                FloatToString(ldzzEnvCsmTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";

                                        //  Meto el peso.
                                        lcEnvCodPes = oCursorLIN.getString(33);
                                        liEnvPresPes = oCursorLIN.getInt(34);

                                        lcSQLF = lcSQLF + "?," + String.format(Locale.getDefault(), "%d", liEnvPresPes) + "," +
                                                FloatToString(ldzzEnvPesTar, 2) + "," +
                                                "?," + FloatToString(ldzzEnvPesCan, piDeciCan) + ",";

                                        //  y el tipo de articulo.
                                        lcSQLF = lcSQLF + "?," + FloatToString(0,2) + "," + FloatToString(0,2) + ")";
                                        db.execSQL(lcSQLF, new Object[]{
                                                lcCodArt, oCursorLIN.getString(10), lcSiEnv,
                                                lcEnvCodAlm, lczzEnvAlmTav,
                                                lcEnvCodBas, lczzEnvBasTav,
                                                lcEnvCodLog, lczzEnvLogTav,
                                                lcEnvCodCom, lczzEnvComTav,
                                                lcEnvCodCsm, lczzEnvCsmTav,
                                                lcEnvCodPes, lczzEnvPesTav,
                                                oCursorLIN.getString(14)});
                                        //  Y muestro.
                                        progress++;
                                        publishProgress(progress);
                                        plHecho=true;
                                    } else {
                                        //  Lo actualizo.
                                        String lcSQLF = "UPDATE Precarga SET fdPreUnd = " + FloatToString(ldPreUnd, 0) + ","
                                                + " fdPreCANAlm = " + FloatToString(ldPreCanAlm, 2) + ", "
                                                + " fdPreCANBas = " + FloatToString(ldPreCanBas, 2) + ", "
                                                + " fdPreCANLog = " + FloatToString(ldPreCanLog, 2) + ", "
                                                + " fdPreCANCom = " + FloatToString(ldPreCanCom, 2) + ", "
                                                + " fdPreCANCsm = " + FloatToString(ldPreCanCsm, 2) + ", "
                                                + " fdPreCan = " + FloatToString(ldPreCAN, piDeciCan) +
                                                ", fdPreTara = " + FloatToString(ldTaraDeci, piDeciCan);
                                        // Existing row: only units, per-level quantities, quantity
                                        // and tare change; envase codes and tares stay as first
                                        // inserted.
                                        lcSQLF = lcSQLF + "  WHERE Precarga.fcPreArti = ?" +
                                                " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", liPresen);
                                        db.execSQL(lcSQLF, new Object[]{lcCodArt});
                                        //  Y muestro.
                                        progress++;
                                        // Progress counts inserts and updates alike.
                                        publishProgress(progress);
                                        // plHecho is set whenever a row is inserted or updated.
                                        plHecho=true;
                                    }

                                } while (oCursorLIN.moveToNext());

                            }
                            oCursorLIN.close();
                        }


                    } while (mCursor.moveToNext());
                }
                mCursor.close();

            } catch (Exception e) {
                piERROR_CODE = 1;
                // Cursors still open when an error breaks the loops are closed here.
                if (oCursorLIN != null && !oCursorLIN.isClosed()) oCursorLIN.close();
                if (mCursor != null && !mCursor.isClosed()) mCursor.close();
            }
            return null;
        }
			public PrssAutoVentas() {
				
			}
			/**
			 * piMax comes from NumeroLin.
			 */
			@Override
			protected void onPreExecute() {
				plHecho = false;
				NumeroLin();
				dialogCC.setMessage("Generando precarga....");
				dialogCC.setTitle("Progreso");
				dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialogCC.setCancelable(false);
				dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
				dialogCC.setProgress(0);
				dialogCC.setMax(piMax);
                dialogCC.show();
                piERROR_CODE = 0;
			}
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0];
            dialogCC.setProgress(progreso);
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer result){
            dialogCC.dismiss();
            String lcError = "";
            if (piERROR_CODE == 1)   lcError = "Error generando precarga";
            if (plHecho)            DialogoAviso("","Precarga generada", "", false);
            if (!lcError.trim().equals("")) CerrarActivity(lcError);
        }
    }
    //region VARIABLES_GLOBALES
    float
            ldzzEnvAlmTar = 0, ldzzEnvBasTar  = 0, ldzzEnvLogTar  = 0, ldzzEnvComTar  = 0, ldzzEnvCsmTar  = 0, ldzzEnvPesTar  = 0,
            ldzzEnvAlmCan = 0, ldzzEnvBasCan  = 0, ldzzEnvLogCan  = 0, ldzzEnvComCan  = 0, ldzzEnvCsmCan  = 0, ldzzEnvPesCan  = 0;
    /**
     * Shared by the three generating tasks on their background threads. The float fields just
     * above hold each envase level's tare and quantity for the current article, and these strings
     * hold the tare codes; LimpiaTarasEnv resets them before each article.
     */
    String
            lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";

    /** Puts the envase tare fields back at their start values, 0 and "0", before each article. */
    private void LimpiaTarasEnv() {
        // Called before each article's envase lookups, so levels without an envase get tare 0 and
        // code "0" instead of the previous article's values.
        ldzzEnvAlmTar = 0; ldzzEnvBasTar = 0; ldzzEnvLogTar = 0; ldzzEnvComTar = 0; ldzzEnvCsmTar = 0; ldzzEnvPesTar = 0;
        lczzEnvAlmTav = "0"; lczzEnvBasTav = "0"; lczzEnvLogTav = "0"; lczzEnvComTav = "0"; lczzEnvCsmTav = "0"; lczzEnvPesTav = "0";
    }

    //region VARIABLES_Frawork_Y_BD
    private SQLiteDatabase db;
    /**
     * Set by the tasks when at least one row was written; onPostExecute reads it to decide whether
     * to show the success message.
     */
    private boolean plHecho;
    /**
     * Outputs of fxTamC, read right after each call.
     */
    private float pdTamU, pdTamC;
    /**
     * Envase article last read by leeArtEnv; its tare and tare code are copied right after a true
     * result.
     */
    private Articulo oArtEnv;
    //endregion

    //region FUNCIONES_AUXILIAR
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer>{
        /**
         * PrssAutoCero rebuilds Precarga with one line for every Almacen row whose fcAlmDOS is
         * '0', joined with its article. Each line carries article data and envase tares, while
         * every unit and quantity column is 0.
         */
        int progress = 0;

        public PrssAutoCero() {}

        /**
         * piMax comes from NumeroArticulos.
         */
        @Override
        protected void onPreExecute()
        {
            plHecho = false;
            NumeroArticulos();
            dialogCC.setMessage ("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            piERROR_CODE = 0;
        }
        @Override
        protected Integer doInBackground(String... params){

            try{
                // Emptied first, so the table ends up holding only the lines this run writes.
                db.execSQL("DELETE FROM Precarga");
                int         liID_Almacen;
                String      lcAlmSDO = "0";
                String      lczzActArtCod;
                int         lizzActArtPrs, liArtMedida;
                int         liProgreso = 0;
                // Column positions used below: 0 code, 1 presentation, 2 unit management, 5
                // measure, 6 type, 7 to 9 for fxTamC, 10 to 14 unit counts, 15 to 26 envase codes
                // and presentations, 27 to 32 envase quantities.
                Cursor cursorART = db.rawQuery( "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, " +
                                                "Articulos.fcArtGesUnd, Articulos.fdArtPesAp ,Articulos.fdArtTol, Articulos.fcArtMed, " +
                                                              "Articulos.fcArtTipArt, " +
                                                              "Articulos.fdArtSumTam, Articulos.fdArtMult, " +
                                                              "Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                                                              "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                                                              "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, " +
                                                              "Articulos.fcArtEBas, Articulos.fiArtPreEBas, " +
                                                              "Articulos.fcArtELog, Articulos.fiArtPreELog, " +
                                                              "Articulos.fcArtECom, Articulos.fiArtPreECom, " +
                                                              "Articulos.fcArtECsm, Articulos.fiArtPreECsm, " +
                                                              "Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                                                              "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , " +
                                                              "Articulos.fdArtCanELog, Articulos.fdArtCanECom, " +
                                                              "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                                                "FROM Almacen, Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                                                "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                                                "AND Almacen.fcAlmDOS = '0' ORDER BY Almacen.fcAlmCod ", null);
                if(cursorART.moveToFirst()){
                    do{
                        lczzActArtCod = cursorART.getString(0);
                        lizzActArtPrs = cursorART.getInt(1);
                        // The measure is 6 unless the article's measure text is numeric.
                        liArtMedida    = (MdShared.isNumerico(cursorART.getString(5), 0) == true ? Integer.parseInt(cursorART.getString(5).trim()) : 6);
                        pdTamU = 0;
                        pdTamC = 0;

                        fxTamC(cursorART.getString(6), cursorART.getFloat(7), cursorART.getFloat(8), cursorART.getFloat(9));

                        // Set for every row: "1" for type "4", "0" otherwise.
                        if(cursorART.getString(6).trim().equals("4")) lcAlmSDO = "1"; else lcAlmSDO = "0";
                        LimpiaTarasEnv();

                        if (!oGeneral.getEnvases().trim().equals("0")) {        //- ENVASES(S/N) GENERAL -//
                            if (!cursorART.getString(15).trim().equals("") && !cursorART.getString(15).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(15), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(16)))) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(17).trim().equals("") && !cursorART.getString(17).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(17), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(18)))) {
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(19).trim().equals("") && !cursorART.getString(19).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(19), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(20)))) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(21).trim().equals("") && !cursorART.getString(21).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(21), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(22)))) {
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(23).trim().equals("") && !cursorART.getString(23).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(23), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(24)))) {
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(25).trim().equals("") && !cursorART.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(25), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(26)))) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }
                        ldzzEnvAlmCan = cursorART.getFloat(27);
                        ldzzEnvBasCan = cursorART.getFloat(28);
                        ldzzEnvLogCan = cursorART.getFloat(29);
                        ldzzEnvComCan = cursorART.getFloat(30);
                        ldzzEnvCsmCan = cursorART.getFloat(31);
                        ldzzEnvPesCan = cursorART.getFloat(32);

                        // Envase quantities default to 1 when not set
                        if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                        // Each inserted line gets the next id from gestorPRE.
                        liID_Almacen= gestorPRE.siguienteID();

                        // Article type, written to fcPreTipArt.
                        String dataMonitoredCod = cursorART.getString(6);
                        String lczzSQL = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, " +
                                                                "fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                                                "fdPreTamC, fdPreMulti, " +
                                                                "fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, " +
                                                                "fdPreUAlm, fdPreUnd, " +
                                                                "fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, " +
                                                                "fdPreCan, fdPreTara, " +
                                                                "fcPreSiEnv, " +
                                                                "fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                                                "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                                                "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                                                "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                                                "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                                                "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                                                "fcPreTipArt, fdPreCanPat, fdPreExiCam ) VALUES (" +
                                                            "" + String.format(Locale.getDefault() ,"%d",liID_Almacen) + "," +
                                                       "'" + lczzActArtCod                                  + "'," +
                                                            "" + lizzActArtPrs                                  + "," +
                                                       "'" + cursorART.getString(2)                         + "'," +
                                                            "" + FloatToString(cursorART.getFloat(3), 4)    + "," +
                                                            "" + FloatToString(cursorART.getFloat(4), 4)    + "," +
                                                            "" + String.format(Locale.getDefault() ,"%d",liArtMedida)                   + "," +
                                                            "" + FloatToString(pdTamU, 6)                   + "," +
                                                            "" + FloatToString(pdTamC, 6)                   + "," +
                                                            "" + FloatToString(cursorART.getFloat(8), 2)    + "," +
                                                            "" + FloatToString(cursorART.getFloat(10), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(11), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(12), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(13), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(14), 2)   + "," +
                                                            "" + FloatToString(0, 0)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, piDeciCan)                + "," +
                                                            "" + FloatToString(0, piDeciCan)                + "," +
                                                            "'" + lcAlmSDO                                    + "'," +
                                                            "'" + cursorART.getString(15)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(16))          + "," +
                                                            "" + FloatToString(ldzzEnvAlmTar, 2)            + "," +
                                                            "'" + lczzEnvAlmTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvAlmCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(17)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(18))          + "," +
                                                            "" + FloatToString(ldzzEnvBasTar, 2)            + "," +
                                                            "'" + lczzEnvBasTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvBasCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(19)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(20))          + "," +
                                                            "" + FloatToString(ldzzEnvLogTar, 2)            + "," +
                                                            "'" + lczzEnvLogTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvLogCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(21)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(22))          + "," +
                                                            "" + FloatToString(ldzzEnvComTar, 2)            + "," +
                                                            "'" + lczzEnvComTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvComCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(23)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(24))          + "," +
                                                            "" + FloatToString(ldzzEnvCsmTar, 2)            + "," +
                                                            "'" + lczzEnvCsmTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvCsmCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(25)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(26))          + "," +
                                                            "" + FloatToString(ldzzEnvPesTar, 2)            + "," +
                                                            "'" + lczzEnvPesTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvPesCan, piDeciCan)    + "," +
                                                            "'" + dataMonitoredCod                          + "'," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                              + ")";

                        // Each inserted row advances the progress count by one.
                        db.execSQL(lczzSQL);
                        liProgreso++;
                        progress = liProgreso;
                        publishProgress(liProgreso);
                        plHecho = true;
                    }while(cursorART.moveToNext());
                }
                cursorART.close();
            }catch (Exception e){
                piERROR_CODE = 1;
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0].intValue();
            dialogCC.setProgress(progreso);
            super.onProgressUpdate(values);
        }
        /**
         * Same ending as the other generating tasks: a success message when a line was written,
         * and CerrarActivity when an error was flagged.
         */
        @Override
        protected void onPostExecute(Integer result){
            dialogCC.dismiss();
            String lcError = "";
            if (piERROR_CODE == 1)   lcError = "Error generando precarga";
            if (plHecho)            DialogoAviso("","Precarga generada", "", false);
            if (!lcError.trim().equals("")) CerrarActivity(lcError);
        }
    }
    //endregion
}
