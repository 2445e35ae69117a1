/*
 * Shows a survey of up to three chained questions for one customer and saves the chosen answers
 * through the response manager. onCreate reads the survey, route and customer codes from the
 * intent extras, opens the database and builds the managers in LoadFrm, then loads the question
 * record and fills the question-1 spinners. Each question has five spinner slots whose listeners
 * record the chosen text in a matching pctexto field, clear a slot that repeats a sibling's
 * answer, and call TestItemSpinner, which reloads and reveals question 2 or 3 only when its linked
 * answer is picked. OK runs TestEncuesta, then GrabaEncuesta and Salida; Cancel may ask for
 * confirmation through a dialog that blocks in a nested message loop until a button sets plResul.
 */
package quaritix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ComboAdapterSimple;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEncuestaPreg;
import quaritix.bbdd.GestorEncuestaResp;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.EncuestasPreg;
import quaritix.beans.General;
import quaritix.uti.PendCobroDialog;

/**
 * Launched with the extras Encuesta, Nombre, Ruta, Cliente, DE, NomF and NomC. State lives in
 * instance fields shared by the listeners, so the methods below depend on onCreate having run
 * LoadFrm and leeEncuesta first.
 */
@SuppressLint("Registered")
public class FrmEncuesta extends Activity {
	//-----------------------------------------------------------
	// Variables globales
	//-----------------------------------------------------------
	private SQLiteDatabase db;
	public PendCobroDialog.myOnClickListener myListener;
	/**
	 * Last dialog built by DialogoAviso; its button listeners dismiss it through this field.
	 */
	private Dialog customDialog = null;

	/**
	 * Owns the database helper; db is obtained from it in AbrirBD and handed to every manager in
	 * CargaGestores.
	 */
	private GestorBD myBDAdapter;

	//-----------------------------------------------------------
	// GESTORES
	//-----------------------------------------------------------
	private GestorEncuestaPreg gestorENCPreg;
	private GestorEncuestaResp gestorENCResp;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;

	//-----------------------------------------------------------
	// OBJETOS
	//-----------------------------------------------------------
	private Activity Actividad; 
	/**
	 * Filled by CargaGenerales; its agent code drives CargaAgente and the agent error text.
	 */
	private General oGeneral;
	private Agente oAgente;
	/**
	 * Customer record found by CargaCliente, or null when none matched; its names replace NomF and
	 * NomC from the extras.
	 */
	private Cliente oCliente;
	/**
	 * Scratch holder reused by cargaSpP1, cargaSpP2 and cargaSpP3 for each combo entry as it is
	 * built.
	 */
	private Combo oCombo;

	/**
	 * Question record loaded by leeEncuesta; texts, answer counts, answer types and link answer
	 * numbers for all three questions come from it, so it must be set before cargaPantalla or any
	 * listener reaches TestItemSpinner.
	 */
	private EncuestasPreg oEncuestaPreg;

	//-----------------------------------------------------------
	// ENTORNO
	//-----------------------------------------------------------
	private String pcMensaERR;
	/**
	 * License from SharedPreferences, shown only inside the Aviso title; empty when not stored.
	 */
	private String pcShLicencia;

	//-----------------------------------------------------------
	// PARAMETROS
	//-----------------------------------------------------------
	private int piCodigo;
	/**
	 * Survey name shown in the title after "Encuesta: ".
	 */
	private String pcNombre;
	/**
	 * Route number, saved with the answers as a decimal string.
	 */
	private int piRutaMov;
	/**
	 * Customer code, used for the lookup and the save, and trimmed for display.
	 */
	private String pcCodCli;
	/**
	 * Shown padded to three digits on screen but passed unpadded to the customer lookup and the
	 * save.
	 */
	private int piDE;
	private String pcNomC;
	private String pcNomF;

	//-----------------------------------------------------------
	// Botones
	//-----------------------------------------------------------

	private Button btnOK;
	private Button btnCancelar;

	//-----------------------------------------------------------
	// TextViews
	//-----------------------------------------------------------

	private TextView tvTitulo;
	/**
	 * textView1, textView4, textView5 and textView6 hold code, DE, fiscal name and commercial name
	 * in the customer header.
	 */
	private TextView txtCod;
	private TextView txtNomF;
	private TextView txtNomC;
	private TextView txtDE;

	/**
	 * Question texts, all three set at once by cargaPantalla regardless of which panels are
	 * visible.
	 */
	private TextView tvPregunta1;
	private TextView tvPregunta2;
	private TextView tvPregunta3;

	//-----------------------------------------------------------
	// Spinner
	//-----------------------------------------------------------

	private Spinner sp1r1;
	/**
	 * Spinner names read spQrS: question Q (1 to 3), answer slot S (1 to 5); slots past the answer
	 * count, or all but slot 1 in single-answer questions, are hidden by cargaSpP1..3.
	 */
	private Spinner sp1r2;
	private Spinner sp1r3;
	private Spinner sp1r4;
	private Spinner sp1r5;
	private Spinner sp2r1;
	private Spinner sp2r2;
	private Spinner sp2r3;
	private Spinner sp2r4;
	private Spinner sp2r5;
	private Spinner sp3r1;
	private Spinner sp3r2;
	private Spinner sp3r3;
	private Spinner sp3r4;
	private Spinner sp3r5;

	//-----------------------------------------------------------
	// LinearLayout
	//-----------------------------------------------------------

	private LinearLayout lyCliente;
	/**
	 * Visibility of the question 2 and 3 panels is read by TestEncuesta and GrabaEncuesta, so it
	 * is survey state, not only display.
	 */
	private LinearLayout lyPreg2;
	private LinearLayout lyPreg3;

	/**
	 * Text currently chosen in each spinner slot, "" until a selection arrives; read by the Cancel
	 * check, TestItemSpinner, TestEncuesta and GrabaEncuesta, and rewritten in place by
	 * GrabaEncuesta.
	 */
	private String pctexto_sp1r1="";
	private String pctexto_sp1r2="";
	private String pctexto_sp1r3="";
	private String pctexto_sp1r4="";
	private String pctexto_sp1r5="";
	private String pctexto_sp2r1="";
	private String pctexto_sp2r2="";
	private String pctexto_sp2r3="";
	private String pctexto_sp2r4="";
	private String pctexto_sp2r5="";
	private String pctexto_sp3r1="";
	private String pctexto_sp3r2="";
	private String pctexto_sp3r3="";
	private String pctexto_sp3r4="";
	private String pctexto_sp3r5="";

	//-----------------------------------------------------------
	//INDICADORES
	//-----------------------------------------------------------
	private boolean plResul;

	//-----------------------------------------------------------
	// GESTION DIALOGOS
	//-----------------------------------------------------------

	private Handler handler = null;

	//-----------------------------------------------------------
	// INICIO
	//-----------------------------------------------------------

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below and before LoadFrm
		// writes into the views.
		setContentView(R.layout.pantalla_encuesta);

		// Missing int keys read as 0 and missing string keys as null from the Bundle.
		Bundle extras = getIntent().getExtras();

		// Kept as the context for the ComboAdapterSimple instances built in cargaSpP1..3.
		Actividad = this;
		
		// Survey code used by leeEncuesta to find the questions and saved with the answers.
		piCodigo = extras.getInt("Encuesta");
		pcNombre = extras.getString("Nombre");
		piRutaMov = extras.getInt("Ruta");
		pcCodCli = extras.getString("Cliente");
		piDE = extras.getInt("DE");
		// NomF and NomC from the extras are overwritten by LoadFrm when the customer record is
		// found.
		pcNomF = extras.getString("NomF");
		pcNomC = extras.getString("NomC");
		
		setTitle("Encuestas");
		
		lyCliente = findViewById(R.id.lyCliente);
		lyPreg2 = findViewById(R.id.lyPreg2);
		lyPreg3 = findViewById(R.id.lyPreg3);

		tvPregunta1 = findViewById(R.id.tvPregunta1);
		tvPregunta2 = findViewById(R.id.tvPregunta2);
		tvPregunta3 = findViewById(R.id.tvPregunta3);
		tvTitulo = findViewById(R.id.tvTitulo);

		sp1r1 = findViewById(R.id.sp1r1);
		sp1r2 = findViewById(R.id.sp1r2);
		sp1r3 = findViewById(R.id.sp1r3);
		sp1r4 = findViewById(R.id.sp1r4);
		sp1r5 = findViewById(R.id.sp1r5);
		sp2r1 = findViewById(R.id.sp2r1);
		sp2r2 = findViewById(R.id.sp2r2);
		sp2r3 = findViewById(R.id.sp2r3);
		sp2r4 = findViewById(R.id.sp2r4);
		sp2r5 = findViewById(R.id.sp2r5);
		sp3r1 = findViewById(R.id.sp3r1);
		sp3r2 = findViewById(R.id.sp3r2);
		sp3r3 = findViewById(R.id.sp3r3);
		sp3r4 = findViewById(R.id.sp3r4);
		sp3r5 = findViewById(R.id.sp3r5);
		txtCod =  findViewById(R.id.textView1);
		txtDE =  findViewById(R.id.textView4);
		txtNomF =  findViewById(R.id.textView5);
		txtNomC =  findViewById(R.id.textView6);

		//--------------------------------------------
		// Boton CANCELAR
		// ---------------------------------------------

		btnCancelar = findViewById(R.id.btnCancelar);

		// Ocultar teclado
		this.OcultaTeclado();

		// Cancel checks only question 1 to decide whether leaving needs confirmation.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				boolean blsp1r1;
				boolean blsp1r2;
				boolean blsp1r3;
				boolean blsp1r4;
				boolean blsp1r5;
			
				// A slot counts as unanswered when its text is null, blank or the placeholder;
				// answers in questions 2 and 3 alone never trigger the prompt.
				blsp1r1 = (pctexto_sp1r1 == null || pctexto_sp1r1.trim().equals("") || pctexto_sp1r1.trim().equals("Seleccionar..."));
				blsp1r2 = (pctexto_sp1r2 == null || pctexto_sp1r2.trim().equals("") || pctexto_sp1r2.trim().equals("Seleccionar..."));
				blsp1r3 = (pctexto_sp1r3 == null || pctexto_sp1r3.trim().equals("") || pctexto_sp1r3.trim().equals("Seleccionar..."));
				blsp1r4 = (pctexto_sp1r4 == null || pctexto_sp1r4.trim().equals("") || pctexto_sp1r4.trim().equals("Seleccionar..."));
				blsp1r5 = (pctexto_sp1r5 == null || pctexto_sp1r5.trim().equals("") || pctexto_sp1r5.trim().equals("Seleccionar..."));
				
			
				// If any question-1 slot has a real answer, confirmation is asked; DialogoAviso
				// blocks in its nested loop until Sí or No sets plResul, so the check below sees
				// the user's choice. Example: sp1r2 holds an answer, the user taps No, plResul is
				// false and the screen stays open.
				if (blsp1r1==false || blsp1r2==false || blsp1r3==false || blsp1r4==false || blsp1r5==false){

                    DialogoAviso("Encuestas", "" , "¿Desea salir de la encuesta sin grabar?", true);							
				} else {
					// Nothing answered in question 1, so leave without asking.
					plResul = true;					
				}
				
				// Salida closes the database and finishes without saving anything.
				if (plResul){
					Salida();
				}
			}
		});

		//--------------------------------------------
		// Boton ok
		// ---------------------------------------------
		
		btnOK = findViewById(R.id.btnOK);

		// Ocultar teclado
		this.OcultaTeclado();

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving and closing happen only when validation passes; otherwise TestEncuesta
				// has already shown the reason and the screen stays open.
				if (TestEncuesta()){
					GrabaEncuesta();
					
					// Reached even when GrabaEncuesta skipped the save because no response manager
					// exists.
					Salida();
				} 
			}
		});		

		
		// On failure pcMensaERR, set by LoadFrm, becomes the dialog title and the call blocks
		// until a choice; a No answer leaves the activity open without a loaded survey.
		if (!LoadFrm()){
			DialogoAviso(pcMensaERR, "" , "Abandonamos ventana de encuestas", true);							
			if (plResul) {
				Salida();
			}
		} else {
			// Runs only after LoadFrm has built gestorENCPreg and attached the spinner listeners,
			// so the adapters set by cargaPantalla already have listeners.
			try {
				
				// Lee Encuesta.
				if (leeEncuesta()) {
					// When the record is missing, the screen keeps its layout without question
					// texts or options.
					cargaPantalla();
				}
				
			} catch (Exception e){
				// pcMensaERR is only recorded here; the Aviso is the visible report and the
				// activity stays open.
				pcMensaERR = "Error al cargar vista de encuestas" ;	
				Aviso("Error al cargar vista de encuestas");
			}
		}
		
	}
	
	// Graba la encuesta aunque NO se hayan completado todas las respuestas

	@SuppressLint("DefaultLocale")
	protected void GrabaEncuesta() {
		
		// gestorENCResp exists only when LoadFrm reached CargaGestores, that is when the database
		// opened; otherwise nothing is saved.
		if (gestorENCResp != null){
			
			// The placeholder and null are stored as "". Other blank text is passed as it is.
			// Fields of hidden questions are stored as "" too, whatever they still hold.
			if (pctexto_sp1r1 == null || pctexto_sp1r1.trim().equals("Seleccionar...")) {
				pctexto_sp1r1 = "";
			}
			if (pctexto_sp1r2 == null || pctexto_sp1r2.trim().equals("Seleccionar...")) {
				pctexto_sp1r2 = "";
			}
			if (pctexto_sp1r3 == null || pctexto_sp1r3.trim().equals("Seleccionar...")) {
				pctexto_sp1r3 = "";
			}
			if (pctexto_sp1r4 == null || pctexto_sp1r4.trim().equals("Seleccionar...")) {
				pctexto_sp1r4 = "";
			}
			if (pctexto_sp1r5 == null || pctexto_sp1r5.trim().equals("Seleccionar...")) {
				pctexto_sp1r5 = "";
			}

			if (pctexto_sp2r1 == null || pctexto_sp2r1.trim().equals("Seleccionar...")) {
				pctexto_sp2r1 = "";
			}
			if (pctexto_sp2r2 == null || pctexto_sp2r2.trim().equals("Seleccionar...")) {
				pctexto_sp2r2 = "";
			}
			if (pctexto_sp2r3 == null || pctexto_sp2r3.trim().equals("Seleccionar...")) {
				pctexto_sp2r3 = "";
			}
			if (pctexto_sp2r4 == null || pctexto_sp2r4.trim().equals("Seleccionar...")) {
				pctexto_sp2r4 = "";
			}
			if (pctexto_sp2r5 == null || pctexto_sp2r5.trim().equals("Seleccionar...")) {
				pctexto_sp2r5 = "";
			}
			
			if (pctexto_sp3r1 == null || pctexto_sp3r1.trim().equals("Seleccionar...")) {
				pctexto_sp3r1 = "";
			}
			if (pctexto_sp3r2 == null || pctexto_sp3r2.trim().equals("Seleccionar...")) {
				pctexto_sp3r2 = "";
			}
			if (pctexto_sp3r3 == null || pctexto_sp3r3.trim().equals("Seleccionar...")) {
				pctexto_sp3r3 = "";
			}
			if (pctexto_sp3r4 == null || pctexto_sp3r4.trim().equals("Seleccionar...")) {
				pctexto_sp3r4 = "";
			}
			if (pctexto_sp3r5 == null || pctexto_sp3r5.trim().equals("Seleccionar...")) {
				pctexto_sp3r5 = "";
			}
			if (lyPreg2.getVisibility() != View.VISIBLE) {
				pctexto_sp2r1 = "";
				pctexto_sp2r2 = "";
				pctexto_sp2r3 = "";
				pctexto_sp2r4 = "";
				pctexto_sp2r5 = "";
			}
			// Fields are overwritten in place, so afterwards the pctexto fields hold the saved
			// values. The call below passes codes as decimal strings, e.g. piCodigo 12 and piDE 7
			// become "12" and "7", followed by the fifteen answers in question then slot order.
			if (lyPreg3.getVisibility() != View.VISIBLE) {
				pctexto_sp3r1 = "";
				pctexto_sp3r2 = "";
				pctexto_sp3r3 = "";
				pctexto_sp3r4 = "";
				pctexto_sp3r5 = "";
			}
	
			// Generamos una encuesta respondida con lo que tenemos en la pantalla 

			gestorENCResp.graba(String.valueOf(piCodigo)
					, String.valueOf(piRutaMov)
					, pcCodCli
					, String.valueOf(piDE)
					, pctexto_sp1r1
					, pctexto_sp1r2
					, pctexto_sp1r3
					, pctexto_sp1r4
					, pctexto_sp1r5
					, pctexto_sp2r1
					, pctexto_sp2r2
					, pctexto_sp2r3
					, pctexto_sp2r4
					, pctexto_sp2r5
					, pctexto_sp3r1
					, pctexto_sp3r2
					, pctexto_sp3r3
					, pctexto_sp3r4
					, pctexto_sp3r5
					);  	
	
		}
			
	}

	/**
	 * Returns true when every visible question has at least one real answer, otherwise shows an
	 * Aviso naming the first failing question and returns false. Each slot is trimmed and the
	 * placeholder mapped to "", so a slot counts only with other text. Example: question 1
	 * answered, lyPreg2 visible and all question-2 slots on "Seleccionar..." gives "No ha
	 * contestado a la pregunta 2" and false.
	 */
	protected boolean TestEncuesta()  {
		String p1r1;
		String p1r2;
		String p1r3;
		String p1r4;
		String p1r5;
		String p2r1;
		String p2r2;
		String p2r3;
		String p2r4;
		String p2r5;
		String p3r1;
		String p3r2;
		String p3r3;
		String p3r4;
		String p3r5;
			
		// Works on trimmed local copies, so the fields themselves are left unchanged by
		// validation.
		p1r1 = pctexto_sp1r1.trim();
		p1r2 = pctexto_sp1r2.trim();
		p1r3 = pctexto_sp1r3.trim();
		p1r4 = pctexto_sp1r4.trim();
		p1r5 = pctexto_sp1r5.trim();
		if (p1r1.equals("Seleccionar...")) {
			p1r1 = "";
		}
		if (p1r2.equals("Seleccionar...")) {
			p1r2 = "";
		}
		if (p1r3.equals("Seleccionar...")) {
			p1r3 = "";
		}
		if (p1r4.equals("Seleccionar...")) {
			p1r4 = "";
		}
		if (p1r5.equals("Seleccionar...")) {
			p1r5 = "";
		}
	
		p2r1 = pctexto_sp2r1.trim();
		p2r2 = pctexto_sp2r2.trim();
		p2r3 = pctexto_sp2r3.trim();
		p2r4 = pctexto_sp2r4.trim();
		p2r5 = pctexto_sp2r5.trim();
		if (p2r1.equals("Seleccionar...")) {
			p2r1 = "";
		}
		if (p2r2.equals("Seleccionar...")) {
			p2r2 = "";
		}
		if (p2r3.equals("Seleccionar...")) {
			p2r3 = "";
		}
		if (p2r4.equals("Seleccionar...")) {
			p2r4 = "";
		}
		if (p2r5.equals("Seleccionar...")) {
			p2r5 = "";
		}
		
		p3r1 = pctexto_sp3r1.trim();
		p3r2 = pctexto_sp3r2.trim();
		p3r3 = pctexto_sp3r3.trim();
		p3r4 = pctexto_sp3r4.trim();
		p3r5 = pctexto_sp3r5.trim();
		if (p3r1.equals("Seleccionar...")) {
			p3r1 = "";
		}
		if (p3r2.equals("Seleccionar...")) {
			p3r2 = "";
		}
		if (p3r3.equals("Seleccionar...")) {
			p3r3 = "";
		}
		if (p3r4.equals("Seleccionar...")) {
			p3r4 = "";
		}
		if (p3r5.equals("Seleccionar...")) {
			p3r5 = "";
		}
	
		//--------------------------------------------
		//VALIDACIONES
		//--------------------------------------------

		if (p1r1.equals("") && p1r2.equals("") && p1r3.equals("") && p1r4.equals("") && p1r5.equals("")){
			// Nada contestado en la pregunta 1.
			Aviso("No ha contestado a la pregunta 1");
			// Question 1 is always required.
			return false;
		} 
		
		// Question 2 is required only while its panel is showing, which TestItemSpinner decides
		// from the question-1 answers.
		if (lyPreg2.getVisibility() == View.VISIBLE) {
			if (p2r1.equals("") && p2r2.equals("") && p2r3.equals("") && p2r4.equals("") && p2r5.equals("")){
				// Nada contestado en la pregunta 2.
				Aviso("No ha contestado a la pregunta 2");
				return false;
			} else {
				// Nested in the else, so question 3 is checked only after question 2 passed;
				// lyPreg3 can only be shown by a question-2 pick.
				if (lyPreg3.getVisibility() == View.VISIBLE) {
					if (p3r1.equals("") && p3r2.equals("") && p3r3.equals("") && p3r4.equals("") && p3r5.equals("")){
						// Nada contestado en la pregunta 3.
						Aviso("No ha contestado a la pregunta 3");
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Starts with both follow-up panels hidden so only question 1 shows; all three texts are set
	 * now, and the question 2 and 3 spinners are filled on demand by cargaSpP2 and cargaSpP3 from
	 * TestItemSpinner.
	 */
	private void cargaPantalla() {
		
		// Cargar Preguntas de la encuesta
		
		lyPreg2.setVisibility(View.GONE);
		lyPreg3.setVisibility(View.GONE);
		
		tvPregunta1.setText(oEncuestaPreg.getFcEncPPreg1());
		tvPregunta2.setText(oEncuestaPreg.getFcEncPPreg2());
		tvPregunta3.setText(oEncuestaPreg.getFcEncPPreg3());
		
		//----------------------
		// Rellenar el spinner 1
		//----------------------
		
		cargaSpP1();

	}

	/**
	 * Reads the question record for piCodigo through gestorENCPreg; returns false when the lookup
	 * yields null or throws, in which case the exception text is toasted and oEncuestaPreg keeps
	 * its previous value.
	 */
	private boolean leeEncuesta() {
		//--------------------------
		// Procedimiento para la carga de la encuesta para rellenar las opciones
		//--------------------------
		EncuestasPreg oEncuestaP = null;
		
		try {
			oEncuestaP = gestorENCPreg.lee(String.valueOf(piCodigo));
			oEncuestaPreg = oEncuestaP;
			
		} catch(Exception error){
			Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
		}
		
		if (oEncuestaP == null){
			return false;
		}
				
		return true;
	}

	/**
	 * Opens the database, reads preferences, builds the managers, then loads generals, agent and
	 * customer in that order, each depending on the one before. Returns true once the agent is
	 * found, even when the customer is not. Each failure sets pcMensaERR for onCreate's dialog; an
	 * exception while filling the customer views returns false after its own Aviso.
	 */
	private boolean LoadFrm() {
		//--------------------------
		// Procedimiento para la carga inicial del formulario.
		//--------------------------

		boolean resultado = false;
		pcMensaERR = "";
		
		if (AbrirBD()) {	

			// Lectura de la licencia
            leeParametros();
			
			// The managers need db, so this must follow AbrirBD.
			CargaGestores();

			// Preparar clase Generales
			if (CargaGenerales()) {
			
				// Buscar Agente
				if (!CargaAgente()) {			
					// Example: agent code 15 missing gives "Agente 15 no encontrado."
					pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
				} else {

					// Buscar Cliente
					if (CargaCliente()){
						
						try {
							pcNomF = oCliente.getNomFis();
							pcNomC = oCliente.getNomCom();
							
							// Add Click spinner para cargar preguntas
							
							CargaClickSpinner();

							// Valores Cliente
							tvTitulo.setText("Encuesta: " + pcNombre);
							txtCod.setText(pcCodCli.trim());
							// Pads the DE number to three digits: piDE 7 shows "007", while 1234
							// shows "1234" because %03d sets a minimum width and never truncates.
							txtDE.setText(String.format(Locale.getDefault(),"%03d", piDE));
							txtNomF.setText(pcNomF);
							txtNomC.setText(pcNomC);
							
						} catch (Exception e){
							pcMensaERR = "Error al cargar el cliente" ;			
							Aviso("Error al cargar el cliente");			
							return false;
						}
							
					} else {
						// Without a customer record the header is hidden but the survey still
						// loads; listeners are attached in both branches so the spinners work
						// either way.
						lyCliente.setVisibility(View.GONE);
						CargaClickSpinner();
					}
					
					// Todo OK
					resultado = true;
				}
			} else {
				
				// Reached when the general record is null or its read threw.
				pcMensaERR = "ERROR en tabla GENERALES";
			}
		} else {
			// Reached when AbrirBD could not open the database.
			pcMensaERR = "No existe BD";
		}

		return resultado;
	}
	
	/**
	 * Attaches one listener per slot. Each stores the chosen item's text in its pctexto field and,
	 * when the text is not blank, compares it with the four other slots of the same question; a
	 * repeat clears the field, returns the spinner to position 0 and stops. A distinct answer goes
	 * to TestItemSpinner with the question and slot numbers. Example: sp1r1 holds "A" and the user
	 * picks "A" in sp1r2, so pctexto_sp1r2 becomes "" and sp1r2 returns to the placeholder.
	 */
	private void CargaClickSpinner() {
		sp1r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				// The cast requires each spinner here to carry a ComboAdapterSimple, as
				// cargaSpP1..3 set.
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp1r1 = pctexto;
				
				// The placeholder text is not blank, so it also goes through the duplicate check
				// and, when distinct, on to TestItemSpinner.
				if (!pctexto.trim().equals("")) {

					// The field already holds the new text, which is compared with the siblings'
					// current values; setSelection(0) moves only this spinner and the siblings
					// keep theirs.
					if (pctexto_sp1r1.equals(pctexto_sp1r2) || pctexto_sp1r1.equals(pctexto_sp1r3) || pctexto_sp1r1.equals(pctexto_sp1r4) || pctexto_sp1r1.equals(pctexto_sp1r5)) {
						pctexto_sp1r1 = "";
						sp1r1.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						// Passing question 1 makes TestItemSpinner reload question 2 and recompute
						// whether panels 2 and 3 show.
						TestItemSpinner(pctexto,1,1);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With no selection the slot counts as unanswered everywhere the fields are read.
				pctexto_sp1r1 = "";
			}
		});
		
		sp1r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp1r2 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp1r2.equals(pctexto_sp1r1) || pctexto_sp1r2.equals(pctexto_sp1r3) || pctexto_sp1r2.equals(pctexto_sp1r4) || pctexto_sp1r2.equals(pctexto_sp1r5)) {
						pctexto_sp1r2 = "";
						sp1r2.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,1,2);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				pctexto_sp1r2 = "";
			}
		});
		
		sp1r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp1r3 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp1r3.equals(pctexto_sp1r1) || pctexto_sp1r3.equals(pctexto_sp1r2) || pctexto_sp1r3.equals(pctexto_sp1r4) || pctexto_sp1r3.equals(pctexto_sp1r5)) {
						pctexto_sp1r3 = "";
						sp1r3.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,1,3);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp1r3 = "";
			}
		});
		
		sp1r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp1r4 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp1r4.equals(pctexto_sp1r1) || pctexto_sp1r4.equals(pctexto_sp1r2) || pctexto_sp1r4.equals(pctexto_sp1r3) || pctexto_sp1r4.equals(pctexto_sp1r5)) {
						pctexto_sp1r4 = "";
						sp1r4.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,1,4);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp1r4 = "";
			}
		});
		
		sp1r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp1r5 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp1r5.equals(pctexto_sp1r1) || pctexto_sp1r5.equals(pctexto_sp1r2) || pctexto_sp1r5.equals(pctexto_sp1r3) || pctexto_sp1r5.equals(pctexto_sp1r4)) {
						pctexto_sp1r5 = "";
						sp1r5.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,1,5);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp1r5 = "";
			}
		});
		
		/* preg 2 */
		
		sp2r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp2r1 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					// Question 2 slots follow the question 1 pattern; a distinct pick reloads
					// question 3 and decides whether lyPreg3 shows.
					if (pctexto_sp2r1.equals(pctexto_sp2r2) || pctexto_sp2r1.equals(pctexto_sp2r3) || pctexto_sp2r1.equals(pctexto_sp2r4) || pctexto_sp2r1.equals(pctexto_sp2r5)) {
						pctexto_sp2r1 = "";
						sp2r1.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,2,1);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp2r1 = "";
			}
		});
		
		sp2r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp2r2 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp2r2.equals(pctexto_sp2r1) || pctexto_sp2r2.equals(pctexto_sp2r3) || pctexto_sp2r2.equals(pctexto_sp2r4) || pctexto_sp2r2.equals(pctexto_sp2r5)) {
						pctexto_sp2r2 = "";
						sp2r2.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,2,2);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp2r2 = "";
			}
		});
		
		sp2r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp2r3 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp2r3.equals(pctexto_sp2r1) || pctexto_sp2r3.equals(pctexto_sp2r2) || pctexto_sp2r3.equals(pctexto_sp2r4) || pctexto_sp2r3.equals(pctexto_sp2r5)) {
						pctexto_sp2r3 = "";
						sp2r3.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,2,3);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp2r3 = "";
			}
		});
		
		sp2r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp2r4 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp2r4.equals(pctexto_sp2r1) || pctexto_sp2r4.equals(pctexto_sp2r2) || pctexto_sp2r4.equals(pctexto_sp2r3) || pctexto_sp2r4.equals(pctexto_sp2r5)) {
						pctexto_sp2r4 = "";
						sp2r4.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,2,4);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp2r4 = "";
			}
		});
		
		sp2r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp2r5 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp2r5.equals(pctexto_sp2r1) || pctexto_sp2r5.equals(pctexto_sp2r2) || pctexto_sp2r5.equals(pctexto_sp2r3) || pctexto_sp2r5.equals(pctexto_sp2r4)) {
						pctexto_sp2r5 = "";
						sp2r5.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,2,5);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp2r5 = "";
			}
		});
		
		/* preg 3 */
		
		sp3r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp3r1 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					// Question 3 picks reach TestItemSpinner too, but its case 3 does nothing, so
					// only the stored text and the duplicate rule matter here.
					if (pctexto_sp3r1.equals(pctexto_sp3r2) || pctexto_sp3r1.equals(pctexto_sp3r3) || pctexto_sp3r1.equals(pctexto_sp3r4) || pctexto_sp3r1.equals(pctexto_sp3r5)) {
						pctexto_sp3r1 = "";
						sp3r1.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,3,1);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp3r1 = "";
			}
		});
		
		sp3r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp3r2 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp3r2.equals(pctexto_sp3r1) || pctexto_sp3r2.equals(pctexto_sp3r3) || pctexto_sp3r2.equals(pctexto_sp3r4) || pctexto_sp3r2.equals(pctexto_sp3r5)) {
						pctexto_sp3r2 = "";
						sp3r2.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,3,2);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp3r2 = "";
			}
		});
		
		sp3r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp3r3 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp3r3.equals(pctexto_sp3r1) || pctexto_sp3r3.equals(pctexto_sp3r2) || pctexto_sp3r3.equals(pctexto_sp3r4) || pctexto_sp3r3.equals(pctexto_sp3r5)) {
						pctexto_sp3r3 = "";
						sp3r3.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,3,3);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp3r3 = "";
			}
		});
		
		sp3r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp3r4 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp3r4.equals(pctexto_sp3r1) || pctexto_sp3r4.equals(pctexto_sp3r2) || pctexto_sp3r4.equals(pctexto_sp3r3) || pctexto_sp3r4.equals(pctexto_sp3r5)) {
						pctexto_sp3r4 = "";
						sp3r4.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,3,4);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp3r4 = "";
			}
		});
		
		sp3r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				ComboAdapterSimple adapter=(ComboAdapterSimple) parent.getAdapter();

				String pctexto;
				pctexto = adapter.getNombre(position);
				
				pctexto_sp3r5 = pctexto;
				
				if (!pctexto.trim().equals("")) {
					

					if (pctexto_sp3r5.equals(pctexto_sp3r1) || pctexto_sp3r5.equals(pctexto_sp3r2) || pctexto_sp3r5.equals(pctexto_sp3r3) || pctexto_sp3r5.equals(pctexto_sp3r4)) {
						pctexto_sp3r5 = "";
						sp3r5.setSelection(0);
						pctexto = "";
					}
					
					if (!pctexto.trim().equals("")){
						TestItemSpinner(pctexto,3,5);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				pctexto_sp3r5 = "";
			}
		});
	}
	
	//------------------------------------
	// Lógica de desbloqueo de las preguntas
	//------------------------------------
	protected void TestItemSpinner(String pctexto, int pipregunta, int pirespuesta) {
		
		// pipregunta selects which follow-up to re-evaluate; pirespuesta is not read below.
		int rpenlace;
		boolean blVista;
		
		switch (pipregunta ) {
		case 1:

			// Pregunta 1
			
			cargaSpP2();
			
			// Both panels are hidden before deciding, so a question-1 change that no longer
			// matches removes question 2 and any question 3 shown from it.
			lyPreg2.setVisibility(View.GONE);
			lyPreg3.setVisibility(View.GONE);

			// A blank question-2 text means there is no follow-up, forcing link 0 whatever
			// getFiEncPRespEnlace2 holds.
			if (oEncuestaPreg.getFcEncPPreg2().trim().equals("")){
				//No hay pregunta 2.
				rpenlace = 0;
			} else {
				// The link number names which question-1 answer, 1 to 5, unlocks question 2;
				// values outside 0 to 5 match no case and leave the panel hidden.
				rpenlace = oEncuestaPreg.getFiEncPRespEnlace2();
			}
			
			//-- Analizamos como deberemos enlazar con preguntas 2
			
			switch (rpenlace) {

				case 0:
					break;
					
				case 1:
					// Shows question 2 if the linked answer's text equals the picked text or the
					// current text of any question-1 slot. Example: link 1 with answer 1 "Sí":
					// picking "Sí" in any slot shows lyPreg2, and a later distinct pick elsewhere
					// keeps it shown while some slot still holds "Sí".
					if (pctexto.equals(oEncuestaPreg.getFcEncPPreg1Resp1()) || pctexto_sp1r1.equals(oEncuestaPreg.getFcEncPPreg1Resp1()) ||  pctexto_sp1r2.equals(oEncuestaPreg.getFcEncPPreg1Resp1() )||  pctexto_sp1r3.equals(oEncuestaPreg.getFcEncPPreg1Resp1()) ||  pctexto_sp1r4.equals(oEncuestaPreg.getFcEncPPreg1Resp1()) ||  pctexto_sp1r5.equals(oEncuestaPreg.getFcEncPPreg1Resp1()) ) {
						blVista = true;
					} else {
						blVista = false;
					}
					
					if (blVista){
						lyPreg2.setVisibility(View.VISIBLE);
					}
					
					break;
					
				case 2:
					if (pctexto.equals(oEncuestaPreg.getFcEncPPreg1Resp2()) || pctexto_sp1r1.equals(oEncuestaPreg.getFcEncPPreg1Resp2()) ||  pctexto_sp1r2.equals(oEncuestaPreg.getFcEncPPreg1Resp2() )||  pctexto_sp1r3.equals(oEncuestaPreg.getFcEncPPreg1Resp2()) ||  pctexto_sp1r4.equals(oEncuestaPreg.getFcEncPPreg1Resp2()) ||  pctexto_sp1r5.equals(oEncuestaPreg.getFcEncPPreg1Resp2()) ) {
						blVista = true;
					} else {
						blVista = false;
					}
					
					if (blVista){
						lyPreg2.setVisibility(View.VISIBLE);
					}
					break;
					
				case 3:
					if (pctexto.equals(oEncuestaPreg.getFcEncPPreg1Resp3()) || pctexto_sp1r1.equals(oEncuestaPreg.getFcEncPPreg1Resp3()) ||  pctexto_sp1r2.equals(oEncuestaPreg.getFcEncPPreg1Resp3())||  pctexto_sp1r3.equals(oEncuestaPreg.getFcEncPPreg1Resp3()) ||  pctexto_sp1r4.equals(oEncuestaPreg.getFcEncPPreg1Resp3()) ||  pctexto_sp1r5.equals(oEncuestaPreg.getFcEncPPreg1Resp3()) ) {
						blVista = true;
					} else {
						blVista = false;
					}
					
					if (blVista){
						lyPreg2.setVisibility(View.VISIBLE);
					}
					break;
					
				case 4:
					if (pctexto.equals(oEncuestaPreg.getFcEncPPreg1Resp4()) || pctexto_sp1r1.equals(oEncuestaPreg.getFcEncPPreg1Resp4()) ||  pctexto_sp1r2.equals(oEncuestaPreg.getFcEncPPreg1Resp4())||  pctexto_sp1r3.equals(oEncuestaPreg.getFcEncPPreg1Resp4()) ||  pctexto_sp1r4.equals(oEncuestaPreg.getFcEncPPreg1Resp4()) ||  pctexto_sp1r5.equals(oEncuestaPreg.getFcEncPPreg1Resp4()) ) {
						blVista = true;
					} else {
						blVista = false;
					}
					
					if (blVista){
						lyPreg2.setVisibility(View.VISIBLE);
					}
					break;
					
				case 5:
					if (pctexto.equals(oEncuestaPreg.getFcEncPPreg1Resp5()) || pctexto_sp1r1.equals(oEncuestaPreg.getFcEncPPreg1Resp5()) ||  pctexto_sp1r2.equals(oEncuestaPreg.getFcEncPPreg1Resp5())||  pctexto_sp1r3.equals(oEncuestaPreg.getFcEncPPreg1Resp5()) ||  pctexto_sp1r4.equals(oEncuestaPreg.getFcEncPPreg1Resp5()) ||  pctexto_sp1r5.equals(oEncuestaPreg.getFcEncPPreg1Resp5()) ) {
						blVista = true;
					} else {
						blVista = false;
					}
					
					if (blVista){
						lyPreg2.setVisibility(View.VISIBLE);
					}
					break;
			}
				
			break;
			
		case 2:
			
			// Pregunta 2

			cargaSpP3();
			
			// Question 2 picks reload question 3 and hide only its panel, then apply the same link
			// test with getFiEncPRespEnlace3 against the question-2 answers.
			lyPreg3.setVisibility(View.GONE);

			// As for question 2, a blank question-3 text forces link 0, and this switch has no
			// case 0, so the panel simply stays hidden.
			if (oEncuestaPreg.getFcEncPPreg3().trim().equals("")){
				//No hay pregunta 3.
				rpenlace = 0;
			} else {
				rpenlace = oEncuestaPreg.getFiEncPRespEnlace3();
			}

			//-- Analizamos como deberemos enlazar con preguntas 3
			
			switch (rpenlace) {
			case 1:
				if (pctexto.equals(oEncuestaPreg.getFcEncPPreg2Resp1())|| pctexto_sp2r1.equals(oEncuestaPreg.getFcEncPPreg2Resp1()) ||  pctexto_sp2r2.equals(oEncuestaPreg.getFcEncPPreg2Resp1()) ||  pctexto_sp2r3.equals(oEncuestaPreg.getFcEncPPreg2Resp1()) ||  pctexto_sp2r4.equals(oEncuestaPreg.getFcEncPPreg2Resp1()) ||  pctexto_sp2r5.equals(oEncuestaPreg.getFcEncPPreg2Resp1()) ) {
					
					blVista = true;
				} else {
					blVista = false;
				}
				
				if (blVista){
					lyPreg3.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (pctexto.equals(oEncuestaPreg.getFcEncPPreg2Resp2()) || pctexto_sp2r1.equals(oEncuestaPreg.getFcEncPPreg2Resp2()) ||  pctexto_sp2r2.equals(oEncuestaPreg.getFcEncPPreg2Resp2())||  pctexto_sp2r3.equals(oEncuestaPreg.getFcEncPPreg2Resp2()) ||  pctexto_sp2r4.equals(oEncuestaPreg.getFcEncPPreg2Resp2()) ||  pctexto_sp2r5.equals(oEncuestaPreg.getFcEncPPreg2Resp2()) ) {
					
					blVista = true;
				} else {
					blVista = false;
				}
				
				if (blVista){
					lyPreg3.setVisibility(View.VISIBLE);
				}
	
				break;
			case 3:
				if (pctexto.equals(oEncuestaPreg.getFcEncPPreg2Resp3()) || pctexto_sp2r1.equals(oEncuestaPreg.getFcEncPPreg2Resp3()) ||  pctexto_sp2r2.equals(oEncuestaPreg.getFcEncPPreg2Resp3())||  pctexto_sp2r3.equals(oEncuestaPreg.getFcEncPPreg2Resp3()) ||  pctexto_sp2r4.equals(oEncuestaPreg.getFcEncPPreg2Resp3()) ||  pctexto_sp2r5.equals(oEncuestaPreg.getFcEncPPreg2Resp3()) ) {
					blVista = true;
				} else {
					blVista = false;
				}
				
				if (blVista){
					lyPreg3.setVisibility(View.VISIBLE);
				}
				
				break;
			case 4:
				if (pctexto.equals(oEncuestaPreg.getFcEncPPreg2Resp4()) || pctexto_sp2r1.equals(oEncuestaPreg.getFcEncPPreg2Resp4()) ||  pctexto_sp2r2.equals(oEncuestaPreg.getFcEncPPreg2Resp4() )||  pctexto_sp2r3.equals(oEncuestaPreg.getFcEncPPreg2Resp4()) ||  pctexto_sp2r4.equals(oEncuestaPreg.getFcEncPPreg2Resp4()) ||  pctexto_sp2r5.equals(oEncuestaPreg.getFcEncPPreg2Resp4()) ) {
					blVista = true;
				} else {
					blVista = false;
				}
				
				if (blVista){
					lyPreg3.setVisibility(View.VISIBLE);
				}
				
				break;
			case 5:
				if (pctexto.equals(oEncuestaPreg.getFcEncPPreg2Resp5()) || pctexto_sp2r1.equals(oEncuestaPreg.getFcEncPPreg2Resp5()) ||  pctexto_sp2r2.equals(oEncuestaPreg.getFcEncPPreg2Resp5() )||  pctexto_sp2r3.equals(oEncuestaPreg.getFcEncPPreg2Resp5()) ||  pctexto_sp2r4.equals(oEncuestaPreg.getFcEncPPreg2Resp5()) ||  pctexto_sp2r5.equals(oEncuestaPreg.getFcEncPPreg2Resp5()) ) {
					blVista = true;
				} else {
					blVista = false;
				}
				
				if (blVista){
					lyPreg3.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			break;
		// Question 3 has no follow-up, so its picks change nothing here.
		case 3:
			break;
		}
	
		
	}

	/**
	 * Looks up the customer by code and DE, the DE passed as a plain decimal string (7 becomes
	 * "7", unlike the padded display). Returns false on no match or on an exception, whose message
	 * is toasted.
	 */
	private boolean CargaCliente() {
		boolean resultado = false;
		Cliente oCli = null;
	
	
		try {
			oCli = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(),"%d" ,piDE));
			oCliente = oCli;
			
			resultado = (oCli != null);

		} catch(Exception error){
			Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
		}
		
		return resultado;
	}

	/**
	 * Builds the option list for question 1: the placeholder with code "0" first, then answers 1
	 * to fiNum with codes "1" to "5" in order, so list position equals answer number. fiNum
	 * outside 1 to 5 leaves only the placeholder. One adapter is shared by every visible slot of
	 * the question, each set to position 0. Exceptions are toasted.
	 */
	private void cargaSpP1() {
		
		int fiTipoResp;
		try {
			
			int fiNum = oEncuestaPreg.getFiEncPNumResPreg1();
			
			ArrayList<Combo> adapter = new ArrayList<>();
			oCombo = new Combo("0","Seleccionar...");
			adapter.add(oCombo);
			
			fiTipoResp = oEncuestaPreg.getFiEncPTipoResPreg1();
			
			// Answer type 1 allows a single answer, so only slot 1 stays visible.
			if ( fiTipoResp == 1) {
				//-------------------------
				// Una respuesta
				//-------------------------
				sp1r2.setVisibility(View.GONE);
				sp1r3.setVisibility(View.GONE);
				sp1r4.setVisibility(View.GONE);
				sp1r5.setVisibility(View.GONE);

			} 
			
			switch (fiNum) {
			case 1:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				adapter.add(oCombo);
				
				break;
			case 2:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg1Resp2());
				adapter.add(oCombo);
				
				break;
			case 3:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg1Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg1Resp3());
				adapter.add(oCombo);
				
				break;
			case 4:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg1Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg1Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg1Resp4());
				adapter.add(oCombo);

				break;
				
			case 5:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg1Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg1Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg1Resp4());
				adapter.add(oCombo);
				
				oCombo = new Combo("5",oEncuestaPreg.getFcEncPPreg1Resp5());
				adapter.add(oCombo);

				break;
			}
					// Slot 1 always gets the adapter, whatever the type or count.
					ComboAdapterSimple ad = new ComboAdapterSimple(Actividad,adapter);
			
			sp1r1.setAdapter(ad);
			sp1r1.setSelection(0);
		
			// For other types the number of slots given the adapter equals fiNum: type 2 with
			// fiNum 3 gives slots 1 to 3 with four entries each and hides slots 4 and 5. With
			// fiNum 1 none of these blocks runs, so slots 2 to 5 keep their earlier visibility and
			// adapter.
			if (fiTipoResp != 1) {
				//-------------------------
				// Mas de una respuesta
				//-------------------------

				if (fiNum == 2) {
					sp1r2.setAdapter(ad);
					sp1r2.setSelection(0);
					sp1r3.setVisibility(View.GONE);
					sp1r4.setVisibility(View.GONE);
					sp1r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 3) {
					sp1r2.setAdapter(ad);
					sp1r2.setSelection(0);
					sp1r3.setAdapter(ad);
					sp1r3.setSelection(0);
					sp1r4.setVisibility(View.GONE);
					sp1r5.setVisibility(View.GONE);
				}

				if (fiNum == 4) {
					sp1r2.setAdapter(ad);
					sp1r2.setSelection(0);
					sp1r3.setAdapter(ad);
					sp1r3.setSelection(0);
					sp1r4.setAdapter(ad);
					sp1r4.setSelection(0);
					sp1r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 5) {
					sp1r2.setAdapter(ad);
					sp1r2.setSelection(0);
					sp1r3.setAdapter(ad);
					sp1r3.setSelection(0);
					sp1r4.setAdapter(ad);
					sp1r4.setSelection(0);
					sp1r5.setAdapter(ad);
					sp1r5.setSelection(0);
				}
			}
		} catch(Exception error){
			Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
		}	
	}

	/**
	 * Same construction as cargaSpP1 for question 2, using the question-2 count, type and answers.
	 * It runs on each distinct question-1 pick, so each run replaces the adapters and returns the
	 * slots to position 0; the pctexto_sp2 fields change only when their listeners fire.
	 */
	private void cargaSpP2() {
		
		int fiTipoResp;
		try {
			
			int fiNum = oEncuestaPreg.getFiEncPNumResPreg2();
			
			ArrayList<Combo> adapter = new ArrayList<>();
			oCombo = new Combo("0","Seleccionar...");
			adapter.add(oCombo);
			
			fiTipoResp = oEncuestaPreg.getFiEncPTipoResPreg2();
			
			if ( fiTipoResp == 1) {
				//-------------------------
				// Una respuesta
				//-------------------------
				sp2r2.setVisibility(View.GONE);
				sp2r3.setVisibility(View.GONE);
				sp2r4.setVisibility(View.GONE);
				sp2r5.setVisibility(View.GONE);

			} 
			
			switch (fiNum) {
			case 1:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				adapter.add(oCombo);
				
				break;
			case 2:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg2Resp2());
				adapter.add(oCombo);
				
				break;
			case 3:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg2Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg2Resp3());
				adapter.add(oCombo);
				
				break;
			case 4:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg2Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg2Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg2Resp4());
				adapter.add(oCombo);

				break;
				
			case 5:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg2Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg2Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg2Resp4());
				adapter.add(oCombo);
				
				oCombo = new Combo("5",oEncuestaPreg.getFcEncPPreg2Resp5());
				adapter.add(oCombo);

				break;
			}
					// A fresh adapter per run, shared by the question-2 slots set below.
					ComboAdapterSimple ad = new ComboAdapterSimple(Actividad,adapter);
			
			sp2r1.setAdapter(ad);
			sp2r1.setSelection(0);
		
			if (fiTipoResp != 1) {
				//-------------------------
				// Mas de una respuesta
				//-------------------------

				if (fiNum == 2) {
					sp2r2.setAdapter(ad);
					sp2r2.setSelection(0);
					sp2r3.setVisibility(View.GONE);
					sp2r4.setVisibility(View.GONE);
					sp2r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 3) {
					sp2r2.setAdapter(ad);
					sp2r2.setSelection(0);
					sp2r3.setAdapter(ad);
					sp2r3.setSelection(0);
					sp2r4.setVisibility(View.GONE);
					sp2r5.setVisibility(View.GONE);
				}

				if (fiNum == 4) {
					sp2r2.setAdapter(ad);
					sp2r2.setSelection(0);
					sp2r3.setAdapter(ad);
					sp2r3.setSelection(0);
					sp2r4.setAdapter(ad);
					sp2r4.setSelection(0);
					sp2r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 5) {
					sp2r2.setAdapter(ad);
					sp2r2.setSelection(0);
					sp2r3.setAdapter(ad);
					sp2r3.setSelection(0);
					sp2r4.setAdapter(ad);
					sp2r4.setSelection(0);
					sp2r5.setAdapter(ad);
					sp2r5.setSelection(0);
				}
			}
		} catch(Exception error){
			Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
		}	
	}

	/**
	 * Same construction as cargaSpP1 for question 3, run on each distinct question-2 pick with the
	 * question-3 count, type and answers.
	 */
	private void cargaSpP3() {
		
		int fiTipoResp;
		try {
			
			int fiNum = oEncuestaPreg.getFiEncPNumResPreg3();
			
			ArrayList<Combo> adapter = new ArrayList<>();
			oCombo = new Combo("0","Seleccionar...");
			adapter.add(oCombo);
			
			fiTipoResp = oEncuestaPreg.getFiEncPTipoResPreg3();
			
			if ( fiTipoResp == 1) {
				//-------------------------
				// Una respuesta
				//-------------------------
				sp3r2.setVisibility(View.GONE);
				sp3r3.setVisibility(View.GONE);
				sp3r4.setVisibility(View.GONE);
				sp3r5.setVisibility(View.GONE);

			} 
			
			switch (fiNum) {
			case 1:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				adapter.add(oCombo);
				
				break;
			case 2:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg3Resp2());
				adapter.add(oCombo);
				
				break;
			case 3:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg3Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg3Resp3());
				adapter.add(oCombo);
				
				break;
			case 4:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg3Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg3Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg3Resp4());
				adapter.add(oCombo);

				break;
				
			case 5:
				
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				adapter.add(oCombo);

				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg3Resp2());
				adapter.add(oCombo);
				
				oCombo = new Combo("3",oEncuestaPreg.getFcEncPPreg3Resp3());
				adapter.add(oCombo);
				
				oCombo = new Combo("4",oEncuestaPreg.getFcEncPPreg3Resp4());
				adapter.add(oCombo);
				
				oCombo = new Combo("5",oEncuestaPreg.getFcEncPPreg3Resp5());
				adapter.add(oCombo);

				break;
			}
					// A fresh adapter per run, shared by the question-3 slots set below.
					ComboAdapterSimple ad = new ComboAdapterSimple(Actividad,adapter);
			
			sp3r1.setAdapter(ad);
			sp3r1.setSelection(0);
		
			if (fiTipoResp != 1) {
				//-------------------------
				// Mas de una respuesta
				//-------------------------

				if (fiNum == 2) {
					sp3r2.setAdapter(ad);
					sp3r2.setSelection(0);
					sp3r3.setVisibility(View.GONE);
					sp3r4.setVisibility(View.GONE);
					sp3r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 3) {
					sp3r2.setAdapter(ad);
					sp3r2.setSelection(0);
					sp3r3.setAdapter(ad);
					sp3r3.setSelection(0);
					sp3r4.setVisibility(View.GONE);
					sp3r5.setVisibility(View.GONE);
				}

				if (fiNum == 4) {
					sp3r2.setAdapter(ad);
					sp3r2.setSelection(0);
					sp3r3.setAdapter(ad);
					sp3r3.setSelection(0);
					sp3r4.setAdapter(ad);
					sp3r4.setSelection(0);
					sp3r5.setVisibility(View.GONE);
				}
				
				if (fiNum == 5) {
					sp3r2.setAdapter(ad);
					sp3r2.setSelection(0);
					sp3r3.setAdapter(ad);
					sp3r3.setSelection(0);
					sp3r4.setAdapter(ad);
					sp3r4.setSelection(0);
					sp3r5.setAdapter(ad);
					sp3r5.setSelection(0);
				}
			}
		} catch(Exception error){
			Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * All managers share the one db handle opened by AbrirBD; closing it in Salida or onDestroy
	 * ends their use.
	 */
	private void CargaGestores() {
		//--------------------------
		// Inicialización de los gestores
		//--------------------------
				
		gestorGEN= new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorCLI = new GestorCliente(db);
		gestorENCPreg = new GestorEncuestaPreg(db);
		gestorENCResp = new GestorEncuestaResp(db);

	}
	
	/**
	 * Reads the general record; false on null or any exception, true otherwise with oGeneral set.
	 */
	private boolean  CargaGenerales() {
		//--------------------------
		// Carga de los datos generales. 
		//--------------------------

		boolean resultado = false;
		General oGen = null;
		
		try {
			oGen = gestorGEN.leeGeneral();
			if (oGen == null){
				resultado = false;
			} else {
				oGeneral = oGen;
				resultado = true;
			}
		}catch (Exception e){
			resultado = false;
		}
		
		return resultado;
		
	}
	
	/**
	 * Uses the agent code from oGeneral, so it must run after CargaGenerales succeeded; exceptions
	 * count as not found.
	 */
	private boolean  CargaAgente() {
		boolean resultado = false;
	
		Agente oAge = null;
		
		try {
			oAge = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAge == null){
				resultado = false;
			} else {
				oAgente = oAge;
				resultado = true;
			}
		}catch (Exception e){
			resultado = false;
		}
		return resultado;
	}
	
	/**
	 * Opens a writable database through GestorBD; any exception is toasted and reported as false,
	 * leaving db unassigned.
	 */
	public boolean AbrirBD() {
		//--------------------------
		// Inicialización de la BBDD
		//--------------------------
			
		try {
			// Instanciamos nuestro gestor de Base de Datos
			myBDAdapter = new GestorBD(this);
			// Obtenemos una instancia
			db = myBDAdapter.getWritableDatabase();
			return true;
			
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Reads the "licencia" key of the private "parametros" preferences, "" when absent; it only
	 * feeds the Aviso title.
	 */
	@SuppressLint("CommitPrefEdits")
	public void leeParametros() {
		//--------------------------
		// Lectura del fichero de parametros
		//--------------------------

		SharedPreferences fichero=this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
 
		pcShLicencia =fichero.getString("licencia","");
	}

	/**
	 * Closes the shared database before finishing, so nothing may query through the managers
	 * afterwards.
	 */
	private void Salida()
	{	//---------------
		// Salir y cerrar todo
		//---------------
		if (db != null) db.close();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The isOpen check covers the case where Salida already closed db.
		if (db != null && db.isOpen()) db.close();
		super.onDestroy();
	}

	/**
	 * Sets the window to keep the soft keyboard hidden and, when a view has focus, hides it now;
	 * with no focused view only the window mode applies.
	 */
	private void OcultaTeclado() {
		//--------------------------
		// Ocultar el teclado.
		//--------------------------

		this.getWindow().setSoftInputMode (
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);			
		// Ocultar el teclado
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

  //-----------------------------------
  //Dialogo con titulo, mensaje y 2 opciones. Modal si se lo indicamos.
  //-----------------------------------
  
	@SuppressLint("SetTextI18n")
	public void DialogoAviso(String titulo , String textoMsj1 , String textoMsj2, boolean blModal)
	{
		// Modal mode uses a Handler on the current thread's looper whose callback always throws;
		// the buttons post to it, the throw unwinds the nested Looper.loop below, and DialogoAviso
		// returns only after a choice.
		if (blModal) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// The exception is the exit signal for the nested loop and is caught right
					// after Looper.loop.
					throw new RuntimeException();
				}
			});
		}
		
		// Built anew on each call; customDialog then points at this instance for the button
		// listeners.
		customDialog = new Dialog(FrmEncuesta.this,R.style.Theme_Dialog_Translucent);
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		customDialog.setCancelable(false);		//Anula el boton ATRAS (no se cierra el dialogo).
		customDialog.setContentView(R.layout.dialogo_comun);
				
		TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(titulo);

		final TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(textoMsj1);
		
		final TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(textoMsj2);

		LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
		tvMsj1.setText(textoMsj1);

		// Shows the yes/no button row and hides the single-accept row of the shared dialog layout.
		lyBtYN.setVisibility(View.VISIBLE);
		lyBtAcep.setVisibility(View.GONE);
		
		Button btDialogNo = customDialog.findViewById(R.id.btNo);
		btDialogNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// plResul carries the answer back to the caller once the loop ends; No means stay.
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		Button btDialogSi = customDialog.findViewById(R.id.btSi);
		btDialogSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sí sets plResul to true, which the callers in onCreate and the Cancel listener
				// take as permission to call Salida.
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		customDialog.show();
		
		if (blModal) {
			try
			{
				// Runs a nested message loop on this thread so the UI keeps responding while the
				// call waits; the handler's exception ends it.
				Looper.loop();
			}
			catch(RuntimeException e2)
			{}
		}
		
	}
	
	//-----------------------------------
	// Dialogo de aviso al usuario
	//-----------------------------------

	public void Aviso(String pcMensa) {
	
		// The alert returns right after show, so callers continue before the user taps Aceptar; it
		// is not cancelable, so the button is the only way to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The stored license text is appended inside the title, empty when leeParametros found
		// none.
		builder.setTitle("Teradroid (Ejemplo-" + pcShLicencia +  ")");
		builder.setMessage(pcMensa);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		AlertDialog alert1 = builder.create();
		alert1.show();
	}	

	//-----------------------------------
	// Devuelve un valor numérico entero según el SQL pasado como parámetro.
	//-----------------------------------
	
	public int ExecuteScalar(String sql)
	{
		// Counts the rows the query returns rather than reading a column: three rows give 3, none
		// gives 0. An exception while moving the cursor returns -1 after closing it; an exception
		// from rawQuery itself propagates to the caller.
		int iRetorno=0;
				
		Cursor c = db.rawQuery(sql, null);
            
		try {
			if (c.moveToFirst()){            		
				do{
					iRetorno++;
				} while(c.moveToNext());
			}
			c.close();
			return iRetorno;       	
		} catch (Exception e) {
			c.close();
			return -1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the default view state is saved; fields such as the pctexto texts and oEncuestaPreg
		// are not put in the bundle.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
}
