/*
 * A settings screen that reads connection values from shared preferences and opens the local
 * SQLite database. It shows company, agent, file paths and the counters of each document series.
 * When the general record turns on the daily-visit mode, the user can also set and save a working
 * date. onCreateView calls leeParametros, then Pantalla, then OcultaTeclado, because Pantalla
 * prints the preference fields and opens the db field that LeeSerie, Valida and Salida use later.
 * Valida saves the date and, if it changed, moves the route position in GENERAL to the first
 * ORDRUT row for that weekday, then leaves through Salida, which closes the database and finishes
 * the activity.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DatePickerFragment;

public class FrmParam1 extends Fragment {
	
	
	/**
	 * Writable database opened by AbrirBD and shared by LeeSerie, Valida and Salida; closed by
	 * Salida or onDestroy.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;   
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private EditText etFecha;
	private Button btnSalir, btnGrabar, btnFecha;
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * plResul holds the Si/No answer of DialogoAviso, and plYaDialog stays true from the moment a
	 * DialogoAviso opens until one of its buttons is pressed.
	 */
	boolean plResul, plYaDialog = false, plINI = true;
	private TextView tvEmi, tvEmpDel, tvNomEmp, tvNomCom, tvCodAge,tvPathBD, tvPathIMG, tvFtpI, tvFtpE, tvFec, lblVis;
	private TextView tvTS1,tvTS2,tvTS3,tvTS4,tvTS5,tvTS6,tvTS7,tvTS8;
	private TextView tvNS1,tvNS2,tvNS3,tvNS4,tvNS5,tvNS6,tvNS7,tvNS8;
	/**
	 * Output slots of LeeSerie: each call overwrites both, so a caller must read them right after
	 * its own call; they stay 0 when no series row matches.
	 */
	private float pdConta,pdContaB;
	/**
	 * plVisDiaria is set only by Pantalla and gates both the date row and all the work in Valida.
	 */
	private boolean plSdBD, plVisDiaria;
	/**
	 * pcYaFecha is the working date as loaded, filled only in daily-visit mode, which is also the
	 * only mode in which Valida compares against it.
	 */
	private String pcYaFecha, pcLicencia, pcEmisor, pcEmpresa, pcDelegacion, pcConexion, pcPuerto, pcExterna, pcPuertoExt;
	/**
	 * Scratch calendar for the date watcher; year is set before month length is asked, so the
	 * clamp respects leap years.
	 */
	private Calendar calendario = Calendar.getInstance();	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	}
	
	
	@Override
	public void onDestroy() {
		// The null checks cover a screen whose database was never opened, for example when AbrirBD
		// failed.
		if (db != null && db.isOpen()) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
	
	
	/**
	 * Builds the fragment with no arguments; all its data is read in onCreateView.
	 */
	public static  FrmParam1 newInstance() {
		
		return new FrmParam1();
		
	}	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			   
	   // attachToRoot is false because the fragment manager attaches the returned view itself.
	   View v = inflater.inflate(R.layout.pantalla_param1, container, false);
	   
	   tvEmi = (TextView) v.findViewById(R.id.tvEmi);
	   tvEmpDel = (TextView) v.findViewById(R.id.tvEmpDel);
	   tvNomEmp = (TextView) v.findViewById(R.id.tvNomEmp);
	   tvNomCom = (TextView) v.findViewById(R.id.tvNomCom);
	   tvCodAge = (TextView) v.findViewById(R.id.tvCodAge);
	   tvPathBD  = (TextView) v.findViewById(R.id.tvBD);
	   tvPathIMG  = (TextView) v.findViewById(R.id.tvIMG);
	   tvFtpI  = (TextView) v.findViewById(R.id.tvFtpI);
	   tvFtpE  = (TextView) v.findViewById(R.id.tvFtpE);
	   tvFec  = (TextView) v.findViewById(R.id.tvFec);
	   lblVis  = (TextView) v.findViewById(R.id.lblVis);
	   etFecha   = (EditText) v.findViewById(R.id.etFecha);
	   
	   // The watcher rewrites the text as dd/MM/yyyy; the field is disabled, so dates arrive
	   // through the picker, whose setText also passes through this watcher.
	   etFecha.addTextChangedListener(twFecha);
	   etFecha.setEnabled(false);
	   
	   btnFecha = (Button) v.findViewById(R.id.btnfecha);
	   
	   tvTS1  = (TextView) v.findViewById(R.id.tvTituS1);
	   tvTS2  = (TextView) v.findViewById(R.id.tvTituS2);
	   tvTS3  = (TextView) v.findViewById(R.id.tvTituS3);
	   tvTS4  = (TextView) v.findViewById(R.id.tvTituS4);
	   tvTS5  = (TextView) v.findViewById(R.id.tvTituS5);
	   tvTS6  = (TextView) v.findViewById(R.id.tvTituS6);
	   tvTS7  = (TextView) v.findViewById(R.id.tvTituS7);
	   tvTS8  = (TextView) v.findViewById(R.id.tvTituS8);
	   
	   tvNS1  = (TextView) v.findViewById(R.id.tvNomS1);
	   tvNS2  = (TextView) v.findViewById(R.id.tvNomS2);
	   tvNS3  = (TextView) v.findViewById(R.id.tvNomS3);
	   tvNS4  = (TextView) v.findViewById(R.id.tvNomS4);
	   tvNS5  = (TextView) v.findViewById(R.id.tvNomS5);
	   tvNS6  = (TextView) v.findViewById(R.id.tvNomS6);
	   tvNS7  = (TextView) v.findViewById(R.id.tvNomS7);
	   tvNS8  = (TextView) v.findViewById(R.id.tvNomS8);
		   
	   	btnSalir = (Button) v.findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {	
				
					Salida();
					
				}
			});
		
		btnGrabar = (Button) v.findViewById(R.id.btnok);
		btnGrabar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {	
				
					Valida ();
					
				}
			});
		
		btnFecha.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        showDatePicker();
		    }
		});
		
		// Order matters: Pantalla prints the preference fields read here and opens the database
		// the buttons rely on.
		leeParametros ();
		Pantalla();	
		OcultaTeclado();
		
		return v;
		
	}
	
	/**
	 * Fills every label. On a database or general-record failure it shows a dialog whose Aceptar
	 * closes the screen. Each series row pair is shown only when the matching agent flag's first
	 * character is not "0".
	 */
	private void Pantalla() {

		tvEmi.setText("(" + pcEmisor + ")   (" + pcLicencia+ ")");
		tvEmpDel.setText(pcEmpresa+ "/" + pcDelegacion); 
		tvFtpI.setText(pcConexion + "(" + pcPuerto + ")"); 
		tvFtpE.setText(pcExterna + "(" + pcPuertoExt + ")"); 
				
		// Uses the default locale, the same pattern as isValidDate and DiaSemana, so the texts
		// they compare stay consistent.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");

		try {
			
		   tvFec.setText(formatoFecha.format(new Date()));
		   
		} catch (Exception e) {
			
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		
		}

		if (AbrirBD()) {
			
			CargaGestores();
			
			if (CargaGenerales()){
				
	   			// Daily mode needs character 2 of getFun to be "1" and getSelCli to be "3"; getFun
	   			// must hold at least three characters or substring throws.
	   			if (oGeneral.getFun().substring(2,3).trim().equals("1") && oGeneral.getSelCli().trim().equals("3")) {
					
	   				pcYaFecha = oGeneral.getFecWork();
					plVisDiaria = true;
					
				}
				
				tvNomEmp.setText(oGeneral.getNomFiscal());
				tvNomCom.setText(oGeneral.getNomComer());
				
				int liAge = oGeneral.getAge(); 
				
				// An agent code of 0 leaves oAgente null, and each of the three checks below then
				// hides all series rows.
				if (liAge != 0) {
					
					if (CargaAgente()){
						
						// Pads the code to three digits, e.g. 7 becomes "007/" followed by the
						// trimmed agent name.
						tvCodAge.setText(String.format(Locale.getDefault(), "%03d", liAge) + "/" + oAgente.getNom().trim());
						
					}
					
				}
				
				
				tvPathBD.setText(MdShared.NombreBDTotal(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion, getActivity ()));
				tvPathIMG.setText(MdShared.FormaPathIMG(getActivity()));
				
				// Both series of this pair are read for the agent's centro; each LeeSerie must be
				// followed by its own setText, since the next call overwrites pdConta and
				// pdContaB.
				if(oAgente == null || oAgente.getPED().substring(0,1).equals("0")) {
					
					tvTS7.setVisibility(View.GONE);
					tvNS7.setVisibility(View.GONE);
					tvTS8.setVisibility(View.GONE);
					tvNS8.setVisibility(View.GONE);
					
				} else {

					LeeSerie (oGeneral.getSerPV(),oAgente.getCentro());
					tvTS7.setText("(PV)");
					// "%07.0f" rounds the float and pads to seven digits, e.g. counters 42 and 3
					// give " serie-0000042-0000003".
					tvNS7.setText(" " + oGeneral.getSerPV() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerPD(),oAgente.getCentro());
					tvTS8.setText("(PD)");
					tvNS8.setText(" " + oGeneral.getSerPD() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					
				}
				
				if(oAgente == null || oAgente.getNE().substring(0,1).equals("0")) {
					
					tvTS5.setVisibility(View.GONE);
					tvNS5.setVisibility(View.GONE);
					tvTS6.setVisibility(View.GONE);
					tvNS6.setVisibility(View.GONE);
					
				} else {
				
					LeeSerie (oGeneral.getSerNV(),oAgente.getCentro());
					tvTS5.setText("(NV)");
					tvNS5.setText(" " + oGeneral.getSerNV() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerND(),oAgente.getCentro());
					tvTS6.setText("(ND)");
					tvNS6.setText(" " + oGeneral.getSerND() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					
				}
				
				if(oAgente == null || oAgente.getFAC().substring(0,1).equals("0")) {
					
					tvTS1.setVisibility(View.GONE);	
					tvNS1.setVisibility(View.GONE);
					tvTS2.setVisibility(View.GONE);
					tvNS2.setVisibility(View.GONE);
					tvTS3.setVisibility(View.GONE);
					tvNS3.setVisibility(View.GONE);
					tvTS4.setVisibility(View.GONE);
					tvNS4.setVisibility(View.GONE);
					
				} else {
				
					LeeSerie (oGeneral.getSerFV(),oAgente.getCentro());	
					tvTS1.setText("(FV)");
					tvNS1.setText(" " + oGeneral.getSerFV() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerFD(),oAgente.getCentro());
					tvTS2.setText("(FD)");
					tvNS2.setText(" " + oGeneral.getSerFD() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerAV(),oAgente.getCentro());
					tvTS3.setText("(AV)");	
					tvNS3.setText(" " + oGeneral.getSerAV() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerAD(),oAgente.getCentro());
					tvTS4.setText("(AD)");
					tvNS4.setText(" " + oGeneral.getSerAD() + "-" + String.format(Locale.getDefault(), "%07.0f", pdConta) + "-" + String.format(Locale.getDefault(), "%07.0f", pdContaB));
					LeeSerie (oGeneral.getSerNV(),oAgente.getCentro());
					
				}
				
				if (plVisDiaria){
					
					// An empty stored working date falls back to today's date.
					if (oGeneral.getFecWork().trim().equals(""))  etFecha.setText(formatoFecha.format(new Date()));
					else etFecha.setText(oGeneral.getFecWork());
				}	
				else {
					
					// Outside daily mode the date label, field and save button are hidden, so
					// Valida can only be reached in daily mode.
					lblVis.setVisibility(View.GONE);
					etFecha.setVisibility(View.GONE);
					btnGrabar.setVisibility(View.GONE);
							
				}
				
			} else DialogoAviso("Parametros","Error leyendo generales","",false,false,true);
			
		}	else DialogoAviso("Parametros","No existe Base de Datos","",false,false,true);

	}
	
	/**
	 * Returns false and shows the exception text in a toast when the helper or getWritableDatabase
	 * throws; myBDAdapter is assigned before the database is requested.
	 */
	public boolean AbrirBD() {

		try {
			
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			
			return true;
			
		} catch (Exception e) {
			
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
			
		}
		
	}	
	

	/**
	 * The centro is concatenated as an int while the series is bound as a parameter. When several
	 * rows match, the loop leaves the last row's values.
	 */
	private void LeeSerie(String pcLeeSerie, int piLeeCodAge){
		
		pdConta = 0;							
		pdContaB = 0;							

		String lcQuery = "SELECT fdSerConta, fdSerReci "
						+ "FROM Series WHERE Series.fiSerCentro = "+piLeeCodAge+" "
						+ "AND Series.fcSerie = ?"; 	

		Cursor cursor = db.rawQuery(lcQuery, new String[] { String.valueOf(pcLeeSerie) });
		
		if (cursor.moveToFirst()){
			do {
					pdConta = cursor.getFloat(0);
					pdContaB = cursor.getFloat(1);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
	}
	
	/**
	 * Needs db from AbrirBD, since both managers are built on it.
	 */
	private void CargaGestores() {

		try {
			
			gestorGEN   = new GestorGeneral(db);	
			gestorAGE = new GestorAgente(db);
			
		} catch (Exception e) {
			
			Toast.makeText(getActivity(), ""+e, Toast.LENGTH_SHORT).show();
			
		}

	}
	
	/**
	 * Returns false only when leeGeneral throws; any returned value, null included, counts as
	 * success.
	 */
	private boolean CargaGenerales() {
		
		try {
			
			oGeneral = gestorGEN.leeGeneral();
			
		} catch (Exception e) {
			
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
			
		}
		
		return true;
	
	}
	
	/**
	 * Reads the agent whose code is stored in oGeneral, so CargaGenerales must have succeeded
	 * first; a null result or an exception both give false.
	 */
	private boolean CargaAgente() {
		
		try {
			
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			
			if (oAgente == null) {
			
				return false;
			
			}
			
		} catch (Exception e) {
			
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
			
		}
		
		return true;
	
	}
	
	/**
	 * Does nothing outside daily mode. An invalid date keeps the screen open with a warning. A
	 * valid one is written to GENERAL and to the name of route 1, after which the screen always
	 * closes through Salida.
	 */
	private void Valida () {
		
		if (plVisDiaria){
			
			// isValidDate returns 1 for invalid text, not a boolean.
			if (isValidDate (etFecha.getText().toString(),false) == 1){
			
				Aviso ("Fecha err\u00f3nea");
				etFecha.requestFocus();
				
			} else {
			
				try {
					
					String lcQuery = "UPDATE GENERAL SET fcFecWork = ? WHERE fiGenCod = 1";
								
					db.execSQL(lcQuery, new Object[] { etFecha.getText().toString() });
					
					lcQuery = "UPDATE RUTAS SET fcRutNom = ? WHERE fiRutCod = 1";
					
					// The route name becomes "Visita Diaria (" plus the dd/MM/yyyy text plus ")".
					db.execSQL(lcQuery, new Object[] { "Visita Diaria (" +  etFecha.getText().toString()  + ")" });
					
					// The route position is recomputed only when the date differs from the one
					// loaded in Pantalla.
					if (!pcYaFecha.trim().equals(etFecha.getText().toString())){
						
				   		int piDiaSem = DiaSemana(); 
				   		
				   		// The weekday is compared as text and rows are ordered by turno then
				   		// index, so moveToFirst picks the earliest entry of that day.
				   		lcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, "
								+ "ORDRUT.fiOrdOrden, ORDRUT.fcOrdFreq "
								+ "FROM ORDRUT "
								+ "WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' "
								+ "ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";	
				   		
				   		Cursor cursor = db.rawQuery(lcQuery, null);
				   		try {
				   		
				   		if (cursor.moveToFirst()) {
					   		
				   			boolean pbEncontrado = true;		   		   
					   		
					   		// When character 8 of getVarios is "1", characters 9 and 10 set to "0"
					   		// exclude first rows with frequency QP and QI respectively. Only the
					   		// first row is examined, so an excluded row means no update at all.
					   		if (oGeneral.getVarios().substring(8, 9).trim().equals("1")){
					   			
					   			pbEncontrado = true;
					   			
					   			if (oGeneral.getVarios().substring(9, 10).trim().equals("0") && plVisDiaria){
					   				if (cursor.getString(3).trim().equals("QP")) pbEncontrado = false;
					   			}			
					   			if (oGeneral.getVarios().substring(10, 11).trim().equals("0") && plVisDiaria){
					   				if (cursor.getString(3).trim().equals("QI")) pbEncontrado = false;
					   			}
				   		
					   		}
					   			
				   			if (pbEncontrado){
					   		
				   				int piOrdInd = cursor.getInt(0);
				   				int piRutRuta = cursor.getInt(1);
				   				int piOrdOrden = cursor.getInt(2);
					   		
				   				// Resets the three mode flags to '0' and stores ruta, orden,
				   				// weekday and index of the chosen row in general record 1.
				   				lcQuery = "UPDATE GENERAL SET " +
				   						"fcGenRutero = '0', " +
				   						"fcGenManual = '0', " +
				   						"fcGenVisita = '0', " +
				   						"fiPosRuta = " + String.format(Locale.getDefault(), "%d", piRutRuta) + ", " +
				   						"fiPosOrden = " + String.format(Locale.getDefault(), "%d", piOrdOrden) + ", " +
				   						"fiPosDia = " + String.format(Locale.getDefault(), "%d", piDiaSem) + ", " +
				   						"fiPosInd = " + String.format(Locale.getDefault(), "%d", piOrdInd) + " " +
				   						"WHERE fiGenCod = 1";
				   				db.execSQL(lcQuery);
				   			} 
				   		
				   		}
				   		
				   		} finally {
							cursor.close();
				   		}
						
					}
					
				} catch (Exception e) {
					
					// Any SQL or parse failure only shows a toast; Salida below still runs, so the
					// screen closes even when the save was partial.
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					
				}
			
				Salida();
				
			}
		
		}
		
	}				

	
    /**
     * Returns 0 for a valid date and 1 otherwise. Non-lenient parsing rejects day 31 of February
     * or month 13 even at the right length.
     */
    public int isValidDate(String inDate, boolean strict) {
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",new Locale("es_ES"));
        dateFormat.setLenient(false);
            
        // The trimmed text must have exactly 10 characters and parse as dd/MM/yyyy: 0, else 1.
        if (inDate.trim().length() != dateFormat.toPattern().length()){
        	
        	return 1;
        	
        }
        try {
        	dateFormat.parse(inDate.trim());
        } catch (ParseException e) {
        	return 1;
        }
            
        return 0;
        
    }
    
    /**
     * Every key falls back to an empty string or false, so a missing setting prints as empty text,
     * e.g. "()" around the port.
     */
    public void leeParametros() {

		SharedPreferences settings = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		pcLicencia = settings.getString("licencia", "");
		pcEmisor = settings.getString("emisor", "");
		pcEmpresa  = settings.getString("empresa", "");
		pcDelegacion = settings.getString("delegacion", "");
		pcConexion = settings.getString("conexion", "");
		pcPuerto = settings.getString("puerto", "");
		pcPuertoExt = settings.getString("puertoext", "");
		pcExterna = settings.getString("externa", "");
		plSdBD = settings.getBoolean("sdBD", false);
		
	}
    
    /**
     * Expects myBDAdapter to have been created by AbrirBD. It finishes the host activity, not just
     * this fragment.
     */
    private void Salida() {
		
		if (db != null) {
			
			db.close();
			
		}

		myBDAdapter.close();
		getActivity().finish();
		
	}
    
	
	/**
	 * Shows the shared dialog layout. pbYesNo picks the Si/No row or the single Aceptar row. With
	 * pbEspera the call blocks in a nested loop until a Si/No press, so plResul is set when it
	 * returns. With existExitOnAcept, Aceptar closes the screen through Salida.
	 */
	public void DialogoAviso(String pcCap, String pcMsj1, String pcMsj2, boolean pbYesNo, boolean pbEspera, boolean existExitOnAcept ) {

		
			plYaDialog = true;

		if (pbYesNo) {
			// El handler corta el bucle de espera de Looper.loop() al pulsar Si/No
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();

				}
			});

		}

		customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the dialog's own buttons close it.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView text = (TextView) customDialog.findViewById(R.id.tvTitulo);
		text.setText(pcCap);

		TextView text1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		text1.setText(pcMsj1);

		TextView text2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		text2.setText(pcMsj2);

		LinearLayout lyBTNOK = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBTAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		text1.setText(pcMsj1);

		if (pbYesNo == false) {
			
			lyBTNOK.setVisibility(View.GONE);
			lyBTAcep.setVisibility(View.VISIBLE);
			
		} else {
			
			lyBTNOK.setVisibility(View.VISIBLE);
			lyBTAcep.setVisibility(View.GONE);
			
		}

		Button btnnocustom = (Button) customDialog.findViewById(R.id.btNo);
		btnnocustom.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				plResul = false;
				plYaDialog = false;
				// Posting the message makes the handler throw, which ends the nested Looper.loop
				// started at the end of DialogoAviso.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
				
			}
		});

		Button btnsicustom = (Button) customDialog.findViewById(R.id.btSi);
		btnsicustom.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				plResul = true;
				plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();

			}
		});

		Button btnaceptarcustom = (Button) customDialog.findViewById(R.id.btAceptar);
		btnaceptarcustom.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				plYaDialog = false;

				customDialog.dismiss();

				if (existExitOnAcept) Salida();

			}
		});

		customDialog.show();

		if (pbEspera) {
			
			try {

				// The nested loop keeps dispatching UI events, so the dialog buttons still work
				// while this call is blocked.
				Looper.loop();

			} catch (RuntimeException e2) {

			}
			
		}
		
	}
	

	/**
	 * Modal message with a single button; setCancelable false stops the back key from closing it.
	 */
	public void Aviso(String pcMsj) {

		AlertDialog.Builder oDemoBLDialog = new AlertDialog.Builder(getActivity());
		oDemoBLDialog.setTitle("Teradroid (Ejemplo Soft)");
		oDemoBLDialog.setMessage(pcMsj);
		oDemoBLDialog.setCancelable(false);
		oDemoBLDialog.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialogo1, int id) {
					dialogo1.cancel();
					dialogo1.dismiss();
				}
			});
			
			oDemoBLDialog.create().show();

		
		
	}
	
	
	/**
	 * Returns Calendar.DAY_OF_WEEK for the field text, 1 for Sunday through 7 for Saturday; if
	 * parsing fails it logs and returns the default 2.
	 */
	private int DiaSemana () throws ParseException {
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    String lcDate = etFecha.getText().toString();
	    int dayOfWeek = 2;
	    
	    try {
	        Date date = dateFormat.parse(lcDate);

	        // convert date to calendar
	        Calendar c = Calendar.getInstance();
	        c.setTime(date);

	        // get the day of week
	        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    
		return dayOfWeek;
		
	}
	
	// Da formato dd/MM/yyyy al texto de la fecha mientras se escribe
	private TextWatcher twFecha = new TextWatcher() {
	    // Last text written by the watcher; its own setText re-enters onTextChanged, and the
	    // equality check then skips that call.
	    private String current = "";
	    // Filler appended to missing digits, so "123" becomes "123MYYYY" and then "12/3M/YYYY".
	    private String ddmmyyyy = "DDMMYYYY";

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {

	       if (!s.toString().equals(current)) {
	           // Keeps digits and dots only, so the slashes added earlier are removed before
	           // counting.
	           String lcClean = s.toString().replaceAll("[^\\d.]", "");
	           String lcCleanC = current.replaceAll("[^\\d.]", "");

	           int cl = lcClean.length();
	           // Cursor position adds one for each completed pair before the year, e.g. 3 digits
	           // give 4 and 5 digits give 7.
	           int sel = cl;
	           for (int i = 2; i <= cl && i < 6; i += 2) {
	               sel++;
	           }
	           
	           // Unchanged digits mean a slash was deleted, so the cursor steps back one place
	           // instead.
	           if (lcClean.equals(lcCleanC)) sel--;

	           if (lcClean.length() < 8){
	              lcClean = lcClean + ddmmyyyy.substring(lcClean.length());
	              
	           }else{
	              // With eight digits, month is capped at 12, year clamped to 1900..2100 and day
	              // capped at the month's length, e.g. day 31 in month 04 becomes 30.
	              int day  = Integer.parseInt(lcClean.substring(0,2));
	              int mon  = Integer.parseInt(lcClean.substring(2,4));
	              int year = Integer.parseInt(lcClean.substring(4,8));

	              mon = mon > 12 ? 12 : mon;
	              calendario.set(Calendar.MONTH, mon-1);
	              year = (year<1900)?1900:(year>2100)?2100:year;
	              calendario.set(Calendar.YEAR, year);
	              // ^ first set year for the line below to work correctly
	              //with leap years - otherwise, date e.g. 29/02/2012
	              //would be automatically corrected to 28/02/2012

	              day = (day > calendario.getActualMaximum(Calendar.DATE))? calendario.getActualMaximum(Calendar.DATE):day;
	              // The year is at least 1900 here, so its four digits fill positions 4 to 8 read
	              // just below.
	              lcClean = String.format(Locale.getDefault(), "%02d%02d%02d",day, mon, year);
	              
	           }

	           lcClean = String.format(Locale.getDefault(), "%s/%s/%s", lcClean.substring(0, 2),
	           lcClean.substring(2, 4),
	           lcClean.substring(4, 8));

	           current = lcClean;
	           etFecha.setText(current);
	           // The cursor is capped at the formatted length of 10.
	           etFecha.setSelection(sel < current.length() ? sel : current.length());
	           
	       }
	    }

	    public void afterTextChanged(Editable s) {
	    }

	};
	
	/**
	 * monthOfYear is zero-based, hence the +1; the text set here is reformatted by twFecha.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
	     
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	
	    	etFecha.setText(""+String.format(Locale.getDefault(), "%02d", dayOfMonth)+ "/" +String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "/" + String.valueOf(year));

	    }
	};


	/**
	 * The picker starts on today's date, not on the field's date, and returns through ondate;
	 * arguments use the keys year, month and day.
	 */
	private void showDatePicker() {
		DatePickerFragment oDatePickerFragment = new DatePickerFragment();
		
		Calendar lcCalendar = Calendar.getInstance();
	        
	    Bundle lcBundleFecha = new Bundle();
	    lcBundleFecha.putInt("year", lcCalendar.get(Calendar.YEAR));
	    lcBundleFecha.putInt("month", lcCalendar.get(Calendar.MONTH));
	    lcBundleFecha.putInt("day", lcCalendar.get(Calendar.DAY_OF_MONTH));
	    
	    oDatePickerFragment.setArguments(lcBundleFecha);

	    oDatePickerFragment.setCallBack(ondate);
	    oDatePickerFragment.show(getActivity().getFragmentManager(), "datePicker");
	}	
	
	public void OcultaTeclado() {

		// Mantenemos el teclado oculto
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// ocultamos la inicial
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so the hide call is skipped.
		View f = getActivity().getCurrentFocus();
		if (null != f)
			imm.hideSoftInputFromWindow(f.getWindowToken(), 0);

	}    
    
}
