/*
 * Screen that writes, edits or deletes either a note tied to a customer or an internal notice
 * addressed to a user. The mode comes from whether the incoming Cliente extra is blank and from
 * the cbAviso checkbox. onCreate opens the SQLite database, builds the data managers on that one
 * connection, and reads the company and branch preferences, the general settings, the agent's user
 * and the user list; it then loads an existing record when piNumAviso is non-zero. Saving or
 * deleting goes through GrabarNota, which writes to both the web-notice and local-notice managers
 * and then adds an audit row, and Salida closes the database and finishes with a result.
 * Confirmations use DialogoAviso, which holds the caller in a nested message loop until a button
 * is pressed.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorAvisos;
import quaritix.bbdd.GestorAvisosWeb;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.AvisosWeb;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.uti.DatePickerFragment;
import quaritix.uti.ServicioGPS;

public class FrmNotas extends Activity {
	private Button btOk, btCancelar,btnBorrar, btnfechahoy, btnfecha;
	private CheckBox cbAviso;
	private EditText etTextoAviso, etFecha;
	private TextView lblClienteCod, lblClienteDE, lblClienteNomFis, lblClienteNomCom, lbTextoAviso;
	private LinearLayout lyCliente, lyAvisos, lyUsuario, lyFecha;
	private Spinner spUsuario;
	private TextView tvtitu;
	
	private String pcTextoAviso;
	private String pcCli;
	private Agente oAgente;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorAvisos gestorAvi;
	private GestorAvisosWeb gestorAviWeb;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	public ServicioGPS ServGPS;
	/**
	 * piNumAviso is the record being edited, with 0 meaning a new one; piTeraRegistro stays 0 for
	 * new records and takes the loaded record's registro value in CargarDatosAviso.
	 */
	private int piDE, piNumAviso, piTeraRegistro;
	/**
	 * Only pcUsuarioOrigen gets an initial empty string, which lets CargaAgente and
	 * CargaSpUsuarios call trim on it before any query has filled it.
	 */
	private String pcUsuarioDest, pcNomCli, pcNomCliCom, pcEmpresa, pcDelegacion, pcUsuarioOrigen= "";
	private String pcFecha;
	private Combo oComboUsu;
	private final ArrayList<Combo> arrUsuarios = new ArrayList<Combo>();
	private IncilinAdapter adapUsuarios;

	private General oGeneral;

	private Dialog customDialog = null;
	private Handler handler = null;

	boolean plYaDialog = false;
	boolean plINI = true;
	boolean plBorrar = false;
	
	/**
	 * Both the ServicioGPS built in onCreate and the GPS audit path in GrabarNota depend on this
	 * flag.
	 */
	boolean plshServicioGPS = false;

	/**
	 * plAviso and plNota together pick the record kind: aviso alone is an internal notice saved
	 * with type "1", both together are a notice on a note saved with "2", and nota alone is a
	 * plain note saved with "0".
	 */
	boolean plAviso = false;
	boolean plNota = false;
	/**
	 * plResul holds the last Si/No answer from DialogoAviso; plSwFR decides whether Salida returns
	 * RESULT_OK.
	 */
	boolean plResul;
	private boolean plSwFR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_notas);

		// Cliente must be non-null because it is trimmed below; a missing piNumAvi reads as 0,
		// which is the new-record case.
		Bundle extras = getIntent().getExtras();
		pcCli = extras.getString("Cliente");
		piDE = extras.getInt("DE");
		pcNomCli = extras.getString("nomf");
		pcNomCliCom = extras.getString("nomc");
		piNumAviso = extras.getInt("piNumAvi");

		tvtitu = (TextView)findViewById(R.id.tvtitu);
		lblClienteCod = (TextView)findViewById(R.id.textView1);
		lblClienteDE =(TextView)findViewById(R.id.textView4);
		lblClienteNomFis = (TextView)findViewById(R.id.textView5);
		lblClienteNomCom = (TextView)findViewById(R.id.textView6);

		lblClienteCod.setText(pcCli);				
		// The DE value is zero-padded to three digits, so 7 shows as 007.
		lblClienteDE.setText(String.format(Locale.getDefault(),"%03d",piDE));				
		lblClienteNomFis.setText(pcNomCli);				
		lblClienteNomCom.setText(pcNomCliCom);
		
		etTextoAviso = (EditText)findViewById(R.id.etTextoAviso);
		etFecha = (EditText)findViewById(R.id.etFecha);
		etFecha.addTextChangedListener(twFecha);
		lbTextoAviso = (TextView)findViewById(R.id.lbTextoAviso);
		lyCliente = (LinearLayout)findViewById(R.id.lyCliente);
		lyAvisos = (LinearLayout)findViewById(R.id.lyAvisos);
		lyUsuario = (LinearLayout)findViewById(R.id.lyUsuario);
		lyFecha = (LinearLayout)findViewById(R.id.lyFecha);
		spUsuario = (Spinner)findViewById(R.id.spUsuario);
		
		// A blank customer code leaves no customer to attach a note to, so the screen starts as an
		// internal notice with user and date fields; otherwise it starts as a plain note with the
		// customer block and the cbAviso option.
		if (pcCli.trim().equals("")) {
			plAviso = true;
			plNota = false;
			this.setTitle("Avisos internos");
			tvtitu.setText("Escribir aviso");
			lbTextoAviso.setText("Texto del aviso");
		} else {
			plAviso = false;
			plNota = true;
			this.setTitle("Notas internas");
			tvtitu.setText("Escribir nota");
			lbTextoAviso.setText("Texto de la nota");
		}


		if (plAviso == true) {
			lyCliente.setVisibility(View.GONE);
			lyUsuario.setVisibility(View.VISIBLE);
			lyFecha.setVisibility(View.VISIBLE);
			lyAvisos.setVisibility(View.GONE);
		}
		if (plNota == true) {
			lyUsuario.setVisibility(View.GONE);
			lyFecha.setVisibility(View.GONE);
			lyCliente.setVisibility(View.VISIBLE);
			lyAvisos.setVisibility(View.VISIBLE);
		}
		cbAviso = (CheckBox) findViewById(R.id.cbAviso);
		cbAviso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// Checking the box turns the record into a notice on a note, showing customer,
				// user and date together; unchecking restores the starting mode, again decided by
				// whether the customer code is blank.
				if (cb.isChecked()) {
					plAviso = true;
					plNota = true;
					lyCliente.setVisibility(View.VISIBLE);
					lyUsuario.setVisibility(View.VISIBLE);
					lyFecha.setVisibility(View.VISIBLE);
					tvtitu.setText("Escribir aviso de nota");
					lbTextoAviso.setText("Texto del aviso de nota");
				} else {
					if (pcCli.trim().equals("")) {
						
						plAviso = true;
						plNota = false;
						lyCliente.setVisibility(View.GONE);
						lyUsuario.setVisibility(View.VISIBLE);
						lyFecha.setVisibility(View.VISIBLE);
						lbTextoAviso.setText("Texto del aviso");
					}else {
						
						plAviso = false;
						plNota = true;						
						lyCliente.setVisibility(View.VISIBLE);
						lyUsuario.setVisibility(View.GONE);
						lyFecha.setVisibility(View.GONE);
						lbTextoAviso.setText("Texto de la nota");
					}
				}
			}
		});

		btCancelar = (Button) findViewById(R.id.btncancelar);
		btCancelar.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Avisar();

			}
		});
		
		//metemos la fecha de hoy en el textbox de fecha
		btnfechahoy = (Button) findViewById(R.id.btnfechahoy);
		btnfechahoy.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				//fecha de hoy
				SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				String currentdate= sdf.format(new Date());
				
				etFecha.setText(currentdate);
			}
		});
		
		btnfecha = (Button) findViewById(R.id.btnfecha);
		btnfecha.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		btOk = (Button) findViewById(R.id.btnaceptar);
		btOk.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Grabar();

			}
		});

		btnBorrar = (Button) findViewById(R.id.btnBorrar);
		// Deleting needs an existing record, so the button is hidden while piNumAviso is 0.
		if (piNumAviso== 0) {
			btnBorrar.setVisibility(View.GONE);
		}
		btnBorrar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With plEspera true, DialogoAviso does not return until Si or No is pressed, so
				// plResul is already set when the next line reads it.
				DialogoAviso("Atencion", "¿Confirma eliminar datos?", "", true, true, false);
				if (plResul) {
					// Setting plBorrar before GrabarNota sends each branch there to its delete
					// calls instead of its new or modify calls.
					plSwFR = true;
					plBorrar = true;
					GrabarNota();
					Salida();
				}
			}
		});
		
		// The order matters: the managers need the open db, CargaAgente needs oGeneral from
		// CargaGenerales, and CargaSpUsuarios needs pcUsuarioOrigen from CargaAgente to preselect
		// the current user. If opening the database or reading the general settings fails, nothing
		// further is loaded.
		if (AbrirBD()) {
			CargaGestores();
			leeParametros();
			if (CargaGenerales()) {
				CargaAgente();
				CargaSpUsuarios();
				try {
					// Loading after the spinner and mode setup lets a stored type "2" switch the
					// screen into note-notice mode.
					if (piNumAviso != 0) {
						CargarDatosAviso();
					}
				} catch (Exception e) {
					Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
				}
				ServGPS = null;
				if (plshServicioGPS) {
					ServGPS = new ServicioGPS(FrmNotas.this);
				}
			}
		}

	}

	private void CargarDatosAviso() {
		AvisosWeb oAviso = gestorAvi.LeeAviso(piNumAviso);
		if (oAviso != null) {
			piTeraRegistro = oAviso.getFiAviRegistro();
			etTextoAviso.setText(oAviso.getTexto().trim());
			String lcFecha = oAviso.getFecha();
			
			//para formatear la fecha de yyyyMMdd a dd/MM/yyyy
			if (!lcFecha.trim().equals("")) {
				// The stored date is yyyyMMdd: characters 6–8 give the day, 4–6 the month and 0–4
				// the year, rebuilt as dd/MM/yyyy. An empty date stays empty, and a non-empty
				// value shorter than 8 characters makes substring throw, which onCreate's try
				// block shows as a toast.
				String lcFechaUS = lcFecha.substring(6,8) + "/" + lcFecha.substring(4,6) + "/" + lcFecha.substring(0,4);
				lcFecha = lcFechaUS;
			}
			// Setting the field fires twFecha, which reformats the text the same way it reformats
			// typed digits.
			etFecha.setText(lcFecha);
			// Only type "2" changes the layout; types "0" and "1" keep the mode chosen from the
			// customer code.
			if (oAviso.getSiAviso().trim().equals("2")) {
				//es un aviso de nota
				cbAviso.setChecked(true);
				plAviso = true;
				plNota = true;
				lyFecha.setVisibility(View.VISIBLE);
				lyCliente.setVisibility(View.VISIBLE);
				lyUsuario.setVisibility(View.VISIBLE);
				tvtitu.setText("Escribir aviso de nota");
				lbTextoAviso.setText("Texto del aviso de nota");
			} 
		}

	}
	
	private void Grabar() {
		// The date is required only while its row is shown, as in notice modes; plain notes skip
		// this check. The pattern accepts days 01–31 and months 01–12 with a four-digit year, so
		// the DD/MM/YYYY placeholder and 00/00/0000 both fail; it does not compare the day with
		// the month's length.
		if (lyFecha.getVisibility() == View.VISIBLE) {
			pcFecha = etFecha.getText().toString();
			if (pcFecha.trim().equals("") || pcFecha.trim().equals("00/00/0000") || pcFecha.trim().equals("DD/MM/YYYY")
					|| !pcFecha.trim().matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[0-2])/\\d{4}")){
				// Aviso does not block, so the method ends here without saving and the screen
				// stays open for correction.
				Aviso("La fecha no es correcta.");
			} else {
				GrabarNota();
				Salida();
			}
		} else {
			GrabarNota();
			Salida();
		}
	}
	
	private void GrabarNota() {
		// Filtro runs before the text reaches either manager, so the stored text has accents and
		// the other listed characters replaced.
		pcTextoAviso = etTextoAviso.getText().toString();
		pcTextoAviso = Filtro(pcTextoAviso);
		oComboUsu = (Combo) spUsuario.getSelectedItem();
		pcUsuarioDest = oComboUsu.getCod();
		// currentdate and currenthora are the creation date and time passed to the web manager,
		// and the same currenthora is also passed as a later time argument.
		SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String currentdate= sdf.format(new Date());
		// solo si hay fecha la hago bien
		if (lyFecha.getVisibility() == View.VISIBLE) {
			pcFecha = etFecha.getText().toString();
		}else {
			// When the date row is hidden, as for a plain note, an empty date is stored.
			pcFecha = "";
		}		
		SimpleDateFormat sdfh= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String currenthora= sdfh.format(new Date());

		

		// Every branch writes the web record first and then the matching local record, with the
		// type string taken from plAviso and plNota. On delete the web manager gets "1" in the
		// last string argument, where new and modify pass "0". pcEmpresa and pcDelegacion must
		// hold integers, or parseInt throws NumberFormatException.
		if (plAviso) {			
			if (plNota) {
				//es un aviso de nota
				if (piNumAviso == 0 ) {
					//es un aviso nuevo
				gestorAviWeb.GrabaNuevo(Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
						currentdate, currenthora, pcTextoAviso, 
						pcCli, piDE, "", pcUsuarioDest, 
						pcFecha, currenthora, "2", "","0","0",piTeraRegistro);							
				gestorAvi.GrabaNuevo(pcUsuarioDest, pcCli, piDE, pcFecha,	"2", pcTextoAviso);
				} else {
					//toca editar el aviso nota
					if (plBorrar) {
						//lo borramos
						gestorAviWeb.Borrar(piNumAviso, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
								currentdate, currenthora, pcTextoAviso, 
								pcCli, piDE, "", pcUsuarioDest, 
								pcFecha, currenthora, "2", "","0","1",piTeraRegistro);
						gestorAvi.Borrar(piNumAviso);
						
					} else {
						//modificamos
						gestorAviWeb.GrabaModificacion(piNumAviso, pcTextoAviso, 
								pcCli, piDE, "", pcUsuarioDest, 
								pcFecha, currenthora, "2", "","0","0",piTeraRegistro);
						gestorAvi.GrabaModificacion(piNumAviso,	pcUsuarioDest, pcCli, piDE, pcFecha, "2", pcTextoAviso);						
					}
				}
			} else {
				//es un aviso interno				
				if (piNumAviso == 0 ) {
					//es un aviso nuevo
					gestorAviWeb.GrabaNuevo(Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
							currentdate, currenthora, pcTextoAviso, 
							pcCli, piDE, "", pcUsuarioDest, 
							pcFecha, currenthora, "1", "","0","0",piTeraRegistro);
					// An internal notice is saved locally with an empty customer and DE 0, while
					// the web call still receives pcCli and piDE.
					gestorAvi.GrabaNuevo(pcUsuarioDest, "", 0, pcFecha, "1", pcTextoAviso);
				} else {
					//toca editar el aviso interno
					if (plBorrar) {
						//lo borramos
						gestorAviWeb.Borrar(piNumAviso, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
								currentdate, currenthora, pcTextoAviso, 
								pcCli, piDE, "", pcUsuarioDest, 
								pcFecha, currenthora, "1", "","0","1",piTeraRegistro);
						gestorAvi.Borrar(piNumAviso);
						
					} else {
						//modificamos
						gestorAviWeb.GrabaModificacion(piNumAviso, pcTextoAviso, pcCli, piDE, "", pcUsuarioDest, 
								pcFecha, currenthora, "1", "","0","0",piTeraRegistro);
						gestorAvi.GrabaModificacion(piNumAviso,
								pcUsuarioDest, "", 0, pcFecha, "1",pcTextoAviso);						
					}
				}
				

			}
		} else {
			
			// In its new and modify calls a plain note is addressed to the originating user rather
			// than to the spinner selection.
			if (plNota) {
				// ES UNA NOTA NORMAL 
				if (piNumAviso == 0 ) {
					//es un aviso nuevo
					gestorAviWeb.GrabaNuevo(Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
							currentdate, currenthora, pcTextoAviso, 
							pcCli, piDE, "", pcUsuarioOrigen, 
							pcFecha, currenthora, "0", "","0","0",piTeraRegistro);						
					gestorAvi.GrabaNuevo(this.pcUsuarioOrigen, pcCli, piDE,	pcFecha, "0", pcTextoAviso);						
				} else {
					//toca editar el aviso nota
					if (plBorrar) {
						//lo borramos
						gestorAviWeb.Borrar(piNumAviso, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion), this.pcUsuarioOrigen,
								currentdate, currenthora, pcTextoAviso, 
								pcCli, piDE, "", pcUsuarioDest, 
								pcFecha, currenthora, "0", "","0","1",piTeraRegistro);
						gestorAvi.Borrar(piNumAviso);
						
					} else {
						//modificamos
						gestorAviWeb.GrabaModificacion(piNumAviso, pcTextoAviso, pcCli, piDE, "", pcUsuarioOrigen, 
								pcFecha, currenthora, "0", "","0","0",piTeraRegistro);
						gestorAvi.GrabaModificacion(piNumAviso,	this.pcUsuarioOrigen, pcCli, piDE, pcFecha, "0", pcTextoAviso);						
					}
				}				
			}
		}

		//pongo solo 40 para que quepa en la auditoria
		if (pcTextoAviso.trim().length() > 40) {
			// The cut happens after saving, so only the audit row gets the shorter text; a
			// 55-character text, for example, keeps its first 40 characters after trimming.
			pcTextoAviso = pcTextoAviso.trim().substring(0, 40);
		}
		
		
		// A new ServicioGPS is built for each save. When it can give a location, the audit goes
		// through the GPS manager with latitude and longitude; otherwise it goes through the plain
		// audit manager. Both use code 974 and the agent from oGeneral.
		ServGPS = null;
		if (plshServicioGPS) {
			ServGPS = new ServicioGPS(FrmNotas.this);
		}
		
		if (ServGPS != null && ServGPS.canGetLocation()) {
			gestorAUDIGPS.Graba(974,
					pcCli,
					piDE,
					0,
					0,
					"",
					"",
					0,
					0,
					0,
					oGeneral.getAge(),
					0,
					pcTextoAviso,
					ServGPS.getLatitude(),ServGPS.getLongitude());
		} else {
			gestorAUDI.Graba(974,
					pcCli, 
					piDE, 
					0, 
					0, 
					"", 
					"", 
					0, 
					0, 
					0, 
					oGeneral.getAge(), 
					0,
					pcTextoAviso);
		}			
		// cerrar el servicio GPS
		if (ServGPS != null) {
			// This releases the service created above, whichever audit path was taken.
			ServGPS.stopUsingGPS();
		}
	}

	/**
	 * Closes the connection that every manager shares, so no manager may be used after this call.
	 * The result is RESULT_OK only when plSwFR is true, which in this class is set by the delete
	 * handler; Avisar sets it to false.
	 */
	private void Salida() {
		if (db != null) {
			db.close();
		}
		myBDAdapter.close();		
		Intent callingActivityIntent = new Intent();
		if (plSwFR) {
			setResult(Activity.RESULT_OK, callingActivityIntent);		
		}else {
			setResult(Activity.RESULT_CANCELED, callingActivityIntent);			
		}
		finish();
	}

	
/**
 * Builds a new string one character at a time. It turns ç/Ç into c, apostrophe and acute accent
 * into -, and ñ/Ñ into N, and it turns acute or grave vowels into the plain vowel in the same
 * case. Other characters are copied unchanged, so Peña's becomes PeNa-s.
 */
private String Filtro(String lcTexto) {
	String lcValor = "";
	for (int i = 0, len = lcTexto.length(); i < len; i++) {
		String lcTextoAuxFil = lcTexto.substring(i, i + 1);
		String lcTextoPro = "";
		if (lcTextoAuxFil.trim().equals("ç") || lcTextoAuxFil.trim().equals("Ç")) {
			lcTextoPro = "c";
		}
		if (lcTextoAuxFil.trim().equals("'") || lcTextoAuxFil.trim().equals("´")) {
			lcTextoPro = "-";
		}
		if (lcTextoAuxFil.trim().equals("Ñ") || lcTextoAuxFil.trim().equals("ñ")) {
			lcTextoPro = "N";
		}
		// áà
		if (lcTextoAuxFil.trim().equals("á") || lcTextoAuxFil.trim().equals("à")) {
			lcTextoPro = "a";
		}
		// éè
		if (lcTextoAuxFil.trim().equals("é") || lcTextoAuxFil.trim().equals("è")) {
			lcTextoPro = "e";
		}
		// íì
		if (lcTextoAuxFil.trim().equals("í") || lcTextoAuxFil.trim().equals("ì")) {
			lcTextoPro = "i";
		}
		// óò
		if (lcTextoAuxFil.trim().equals("ó") || lcTextoAuxFil.trim().equals("ò")) {
			lcTextoPro = "o";
		}
		// úù
		if (lcTextoAuxFil.trim().equals("ú") || lcTextoAuxFil.trim().equals("ù")) {
			lcTextoPro = "u";
		}
		// ÁÀ
		if (lcTextoAuxFil.trim().equals("Á") || lcTextoAuxFil.trim().equals("À")) {
			lcTextoPro = "A";
		}
		// ÉÈ
		if (lcTextoAuxFil.trim().equals("É") || lcTextoAuxFil.trim().equals("È")) {
			lcTextoPro = "E";
		}
		// ÍÌ
		if (lcTextoAuxFil.trim().equals("Í") || lcTextoAuxFil.trim().equals("Ì")) {
			lcTextoPro = "I";
		}
		// ÓÒ
		if (lcTextoAuxFil.trim().equals("Ó") || lcTextoAuxFil.trim().equals("Ò")) {
			lcTextoPro = "O";
		}
		// ÚÙ
		if (lcTextoAuxFil.trim().equals("Ú") || lcTextoAuxFil.trim().equals("Ù")) {
			lcTextoPro = "U";
		}
		// A whitespace character trims to empty and matches nothing, so it reaches the copy branch
		// with its original value.
		if (!lcTextoPro.trim().equals("")) {
			// es un caracter sustituido
			lcValor = lcValor + lcTextoPro;
		} else {
			lcValor = lcValor + lcTexto.substring(i, i + 1);
		}
	}
	return lcValor;
}
	@Override
	protected void onDestroy() {
		// Salida may already have closed db, so the isOpen check keeps the close from repeating.
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Returns false after showing the error, which stops onCreate from loading anything else.
	 */
	public boolean AbrirBD(){
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return(true);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return(false);
		}	
	}
	
	/**
	 * All managers share the one writable db opened by AbrirBD.
	 */
	private void CargaGestores(){
		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorAvi = new GestorAvisos(db);
			gestorAviWeb = new GestorAvisosWeb(db);
			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), ""+ ex, Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean CargaAgente(){
		try{
			// The agent code from the general settings selects the agent, and the user query
			// builds its filter by appending that agent's code.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null){
				String lcSql = "SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + oAgente.getCodigo();
				Cursor Cur = db.rawQuery(lcSql, null);	
				try {	
					if (Cur.moveToFirst()) {
					    // When several users are linked to the agent, the loop leaves the last
					    // row's code in pcUsuarioOrigen.
					    do { 	
					    	pcUsuarioOrigen = Cur.getString(0);
					    	} while(Cur.moveToNext());
					} else {
				    	// With no linked user and no earlier value, the screen warns and calls
				    	// finish, but onCreate still goes on loading after this method returns.
				    	if (pcUsuarioOrigen.trim().equals("")) {
							Toast.makeText(this, "Agente sin usuario vinculado",Toast.LENGTH_LONG).show();
							finish();
				    	}
					}
					Cur.close();
				} catch(Exception ex) {
					Cur.close();
				}
				// Returns true whenever the agent was found, even if the cursor work failed; it
				// returns false when the agent is null or an earlier step throws.
				return(true);
			}
		}catch(Exception ex){
		}
		return(false);
	}
	
	/**
	 * A failure here shows the message and returns false, which makes onCreate skip the agent,
	 * users, record and GPS setup.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
			return(true);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}	
	}

	public void leeParametros() {
		// Both values default to an empty string when the preference is missing.
		SharedPreferences misPreferencias = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcEmpresa = misPreferencias.getString("empresa", "");					
		pcDelegacion = misPreferencias.getString("delegacion", "");
	}
	private void CargaSpUsuarios() {
		try {
			Combo pievoucher;
			int liPosi = 0;
			Cursor cTrabajo;

			
			oComboUsu = new Combo("*", "TODOS");
			arrUsuarios.add(oComboUsu);
			cTrabajo = db.rawQuery("SELECT fcUsuwCod, fcUsuwNom FROM USUWEB ORDER BY fcUsuwCod", null);
			if (cTrabajo.moveToFirst()) {
				int c = 1;
				String lcCod = "";
				String lcNom = "";
				do {																
					lcCod = cTrabajo.getString(0);
					lcNom = cTrabajo.getString(1);
					if (!pcUsuarioOrigen.trim().equals("")) {
						if (pcUsuarioOrigen.equals(lcCod)) {
							liPosi = c;
						}
					}
					pievoucher = new Combo(lcCod,lcNom.trim());							
					arrUsuarios.add(pievoucher);
					c++;
				} while (cTrabajo.moveToNext());
			}
			cTrabajo.close();

			//Spinner
			adapUsuarios = new IncilinAdapter(this,arrUsuarios);
			spUsuario.setAdapter(adapUsuarios);
			if (liPosi != 0){
				spUsuario.setSelection(liPosi);
			}
		} catch(Exception ex) {
			// Errors are shown to the user and printed to standard output, and the spinner keeps
			// whatever had been loaded so far.
			Aviso("Error cargando USUARIOS");	
			System.out.println(ex);
		}
	}
	
	// INICIO
	// METODOS PARA LA FECHA
	
	private TextWatcher twFecha = new TextWatcher(){
		// current holds the last text this watcher wrote, and ddmmyyyy supplies placeholder
		// letters for the digits not yet typed.
		private String current = "";
		private String ddmmyyyy = "DDMMYYYY";
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			// setText below fires this listener again; comparing with current makes that second
			// call do nothing, so the watcher does not loop.
			if (!s.toString().equals(current)) {
	            // Everything except digits and dots is dropped, so slashes vanish and only the
	            // typed digits remain.
	            String clean = s.toString().replaceAll("[^\\d.]", "");
	            String cleanC = current.replaceAll("[^\\d.]", "");
	            
	            int cl = clean.length();
	            // The cursor moves one extra place for each slash already passed: 4 digits give
	            // sel 6, just after 15/03/.
	            int sel = cl;
	            for (int i = 2; i <= cl && i < 6; i += 2) {
	                sel++;
	            }
	            //Fix for pressing delete next to a forward slash
	            if (clean.equals(cleanC)) sel--;

	            // Fewer than 8 digits are padded from the placeholder: typing 1503 gives 1503YYYY
	            // and then 15/03/YYYY.
	            if (clean.length() < 8){
	                clean = clean + ddmmyyyy.substring(clean.length());
	            }else{
	                //This part makes sure that when we finish entering numbers
	                //the date is correct, fixing it otherwise
	                int day  = Integer.parseInt(clean.substring(0,2));
	                int mon  = Integer.parseInt(clean.substring(2,4));
	                int year = Integer.parseInt(clean.substring(4,8));

	                // The month is capped at 12 and the year is kept between 1900 and 2100; year
	                // 1850, for example, becomes 1900.
	                if(mon > 12) mon = 12;
	                if(year<1900){
	                	year = 1900;
	                }else if(year>2100){
	                	year = 2100;
	                }
	                calendario.set(year, mon-1, 1);
	                // The day is limited to the month's length. That length comes from calendario,
	                // set from the typed month and the clamped typed year.
	                day = (day > calendario.getActualMaximum(Calendar.DAY_OF_MONTH))? calendario.getActualMaximum(Calendar.DAY_OF_MONTH):day;

	                // Day and month are padded to two digits; after clamping, the year already has
	                // four.
	                clean = String.format(Locale.getDefault(), "%02d%02d%02d",day, mon, year);
	            }

	            // The eight characters are split as dd/MM/yyyy.
	            clean = String.format(Locale.getDefault(), "%s/%s/%s", clean.substring(0, 2),
	                    clean.substring(2, 4),
	                    clean.substring(4, 8));

	            // After the step back, sel can drop below 0, and it can also pass the text length,
	            // so it is kept within 0 to the length.
	            sel = sel < 0 ? 0 : sel;
	            current = clean;
	            etFecha.setText(current);
	            etFecha.setSelection(sel < current.length() ? sel : current.length());
	        }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		        int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Declared after twFecha, but read only when the watcher runs, after field setup has finished;
	 * it gives the month's length.
	 */
	private final Calendar calendario = Calendar.getInstance();	
	
	private void showDatePicker() {
 		// The picker opens on today's date, passed as year, zero-based month and day arguments.
 		DatePickerFragment date = new DatePickerFragment();
 		/**
 		* Set Up Current Date Into dialog
 		*/
 		Calendar calender = Calendar.getInstance();
 		Bundle args = new Bundle();
 		args.putInt("year", calender.get(Calendar.YEAR));
 		args.putInt("month", calender.get(Calendar.MONTH));
 		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
 		date.setArguments(args);
 		/**
 		* Set Call back to capture selected date
 		*/
 		date.setCallBack(ondate);
 		date.show(getFragmentManager(), "datePicker");
 	}
	// OnDateListener
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
 		public void onDateSet(DatePicker view, int year, int monthOfYear,
 		int dayOfMonth) {
 			// monthOfYear is zero-based, so 0 shows as 01; setting the text runs twFecha, which
 			// leaves an already complete valid date unchanged.
 			String lcDay = String.format(Locale.getDefault(), "%02d", dayOfMonth);
 			String lcMonth = String.format(Locale.getDefault(), "%02d", monthOfYear + 1);
 			etFecha.setText(lcDay + "/" + lcMonth + "/" + String.valueOf(year));
 		}
 	};
	
	// FIN

	public void Aviso(String lcAvi) {
		// Shows a non-cancelable message with one Aceptar button; unlike DialogoAviso, it returns
		// at once.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Teradroid (Ejemplo)");
		alertDialogBuilder.setMessage(lcAvi);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		// Creamos la instancia del Alerta
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Mostramos el Alerta
		alertDialog.show();
	}	
	/**
	 * The title follows the current mode. If the user confirms, Salida closes with RESULT_CANCELED
	 * because plSwFR is set to false; answering No leaves the screen open.
	 */
	private void Avisar() {
		String lcTitu = "";
		if (plAviso && plNota) {
			lcTitu = "Nuevo Aviso de Nota";
		}else {
			if (plAviso) {
				lcTitu = "Nuevo Aviso";
			}
			if (plNota) {
				lcTitu = "Nueva Nota";
			}
		}

		DialogoAviso(lcTitu, "¿Confirma abandonar datos?", "", true, true, false);
		if (plResul) {
			plSwFR = false;
			Salida();
		}
	}
	/**
	 * Shows the shared dialog layout with either Si/No buttons (plSN) or a single Aceptar. With
	 * plEspera, Looper.loop runs a nested message loop on the UI thread, so this call returns only
	 * after a button ends that loop. Si or No stores plResul and posts a message to handler, whose
	 * callback throws a RuntimeException that is caught below to leave the loop. The handler
	 * exists only when plSN is true, which is also the only case where Si/No are visible.
	 */
	public void DialogoAviso(String lcTitu, String lcMsg1, String lcMsg2,
			boolean plSN, boolean plEspera, boolean plSal) {
		if (plSN) {
			// Handler con el metodo handleMessage que me salte una RuntimeException
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(FrmNotas.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		// Diseño
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitu);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsg1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsg2);

		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsg1);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btsi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btsi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		LinearLayout lyFondo = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		lyFondo.setBackgroundResource(R.drawable.degradado_verde);

		if (!plSN) {
			lyBtYN.setVisibility(View.GONE);
			lyBtAcep.setVisibility(View.VISIBLE);
		} else {
			lyBtYN.setVisibility(View.VISIBLE);
			lyBtAcep.setVisibility(View.GONE);
		}
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		// Aceptar sends no message, so it does not end a nested loop; with plSal it also closes
		// the screen through Salida.
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (plSal) {
					Salida();
				}
			}
		});
		customDialog.show();
		// Bloqueamos el segundo plano
		if (plEspera) {
			// The empty catch turns the thrown exception into a normal return to the caller, which
			// can then read plResul.
			try {
				Looper.loop();
			} catch (RuntimeException ex) {
			}
		}
	}
	
}
