/*
 * Lets the user pick a saved copy of a sent file and, after typing an access key, copy it back
 * into place as the pending outgoing file. onCreate opens the database and loads the general
 * record, and builds the date-based key. It then reads company, delegation, issuer and licence
 * from the "parametros" preferences. Next it either stops with a notice if an outgoing file
 * already exists, or fills the spinner with the copies in MiBaseDeDatos/Copias that belong to that
 * company and delegation. A spinner label is turned back into the copy's file name, both for the
 * viewer screen and for the copy. Every notice shown here waits until it is accepted and then
 * closes the activity.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmReenvio extends Activity {

	TextView txtListado;
	LinearLayout lyPass;
	LinearLayout lyTxt;
	Button btnverReenvio;
	Button btnCancelar;
	Button btnOK;
	
	EditText etClave;
	Spinner spEmp;

	private String pcFichEnvioPDA;
	private String pcShEmpresa;
	private String pcShDelegacion;
	private String pcShEmisor;
	private String pcShLicencia;
	
	private String pcPASS;
	private SQLiteDatabase db;
	private boolean plSD;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	/**
	 * Stays null when the database could not be opened or the general record failed to load; the
	 * key check then uses the date key.
	 */
	private General oGeneral;
	private Combo oCombo;
	
	// Dialog
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * Answer of the last Yes/No dialog, true for Yes, set by the dialog buttons.
	 */
	boolean plResul;
	/**
	 * True from the moment a dialog is built until one of its buttons is pressed.
	 */
	boolean plYaDialog = false;
	boolean plINI = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}
	
	/**
	 * Views and listeners are wired first. Then the general record is loaded, but only if the
	 * database opened, the date key is built, and Inicio lists the copies, so the key check has
	 * its inputs before anything is typed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_reenvio);
        
		//	Objetos de Pantalla
		lyPass = (LinearLayout) findViewById(R.id.lypass);
		lyTxt = (LinearLayout) findViewById(R.id.lytxt);
		txtListado = (TextView) findViewById(R.id.txtlistado);
		btnCancelar = (Button) findViewById(R.id.btncancel);
		btnOK = (Button) findViewById(R.id.btnok);
        btnverReenvio = (Button) findViewById(R.id.btverreenvio);
		spEmp = (Spinner) findViewById(R.id.spinner1);

        // OK stays hidden until the key matches, and the text panel stays hidden until a file is
        // shown.
        btnOK.setVisibility(View.GONE);
		lyTxt.setVisibility(View.GONE);
		
		// Clave de acceso
		etClave = (EditText) findViewById(R.id.etClave);
		etClave.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	boolean plOK = false;
		    	
		    	String pcVER = etClave.getText().toString();
		    	String pcCLAVE;
		    	if(oGeneral == null) {
		    		pcCLAVE = pcPASS;
		    	}
		    	else {
					// A stored key from the general record wins, cut to its first five characters;
					// a blank one falls back to the date key.
					pcCLAVE = oGeneral.getcVar2();
				    if(pcCLAVE.length() > 5) pcCLAVE = pcCLAVE.substring(0, 5);
				    if(pcCLAVE.trim().equals("")) pcCLAVE = pcPASS;
		    	}
				// Only the typed text is trimmed before comparing. A match shows OK and hides the
				// key panel; any other text hides OK again.
				if(pcVER.trim().equals(pcCLAVE)) plOK = true;

				if(!plOK) {
					btnOK.setVisibility(View.GONE);
				}
				else {
					btnOK.setVisibility(View.VISIBLE);
					lyPass.setVisibility(View.GONE);
				}
		    }
        });
		
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	COPIAFichero();
            }
        });
        btnverReenvio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                lanzarVerReenvio();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Cancel first closes the text panel when it is showing; only a press while it is
            	// hidden leaves the screen.
            	if(lyTxt.getVisibility() == View.VISIBLE) {
            		txtListado.setText("");
                    lyTxt.setVisibility(View.GONE);
            	}
            	else Salida();
            }
        });
        
        // Carga Generales
        if(AbrirBD()) CargaGenerales();

        // PASS
        ClaveFecha();
        
        // Inicio
        Inicio();
	}
    public void lanzarVerReenvio(){
        oCombo = (Combo) (spEmp.getSelectedItem());
        String nombre = oCombo.getNom();
        // Expects the label in the HH:MM(DD/MM/YYYY) form that CargaSpEMP builds and reorders it
        // into year, month, day, hour and minute. For example, "10:30(15/03/2024)" with company
        // "001" and delegation "01" gives "00101202403151030.TXT".
        nombre = pcShEmpresa + pcShDelegacion + nombre.substring(12, 16) + nombre.substring(9, 11) + nombre.substring(6, 8) + nombre.substring(0, 2) + nombre.substring(3, 5) + ".TXT";

        Intent reenvio = new Intent(this, FrmVerReenvio.class);
        reenvio.putExtra("nombreFichero", nombre);
        // Only the file name is passed to FrmVerReenvio, started with request code 0.
        startActivityForResult(reenvio, 0);
    }

	
	//	INICIO
	private void Inicio() {
		// Parametros
		plSD = FrmStart.lshSdBD;
		// Preferences must be read before the file name is built and before CargaSpEMP filters by
		// company and delegation.
		leeParametros();
		
		// Nombre fichero envio PDA
		pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
		
		// Si existe fichero a enviar no se puede ver copias
		if(ExisteFicheroPDA() == 1) {
			// Only a result of 1 blocks. A result of 2, meaning the check itself failed, lets the
			// copies load as if nothing were pending.
			DialogoAviso("Reenviar fichero","Existe envio pendiente","",false,true,true);
		}
		else {
        	CargaSpEMP();
		}
	}
	
	// Clave
	private void ClaveFecha() {
		String fecha = "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		fecha = sdf.format(new Date());
		// The key takes, in order, the second digit of the day, the first digit of the day, the
		// first digit of the month, the third digit of the year and the second digit of the month.
		pcPASS = fecha.substring(1, 2) + fecha.substring(0, 1) + fecha.substring(3, 4) + fecha.substring(8, 9) + fecha.substring(4, 5);
	}

	
	
	// Leer Fichero
	private void TEXTOFichero() {
		String nombre;
		
        try {
        	oCombo = (Combo) (spEmp.getSelectedItem());
        	nombre = oCombo.getNom();
        	nombre = pcShEmpresa + pcShDelegacion + nombre.substring(12, 16) + nombre.substring(9, 11) + nombre.substring(6, 8) + nombre.substring(0, 2) + nombre.substring(3, 5) + ".TXT";
        	File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
        	File dirBD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
        	if(!dir.exists()) { dir.mkdirs(); }
			
			TEXTOII(dir, dirBD, nombre);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void TEXTOII(File dir, File dirBD, String nombreFichero) throws IOException {
		File file;
		StringBuilder sb;
		BufferedReader br = null;
		String line;

		try {
			// The panel is shown before reading, so on failure it stays open while the notice
			// closes the activity.
			lyTxt.setVisibility(View.VISIBLE);
			
			file = new File(dir, nombreFichero);		
			sb= new StringBuilder();		
        	br = new BufferedReader(new FileReader(file));
        	while ((line = br.readLine()) != null) {
        		sb.append(line);
        		sb.append('\n');
        	}
			// Each line is appended with a newline, so the panel shows the file's lines as they
			// are stored.
			txtListado.setText(sb);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			DialogoAviso("Lectura fichero","(ERROR leyendo fichero)","",false,true,true);
		} finally {
			if(br != null) {
				try { br.close(); } catch (IOException e) {}
			}
		}
	}
	
	
	
	
	// Existe Fichero
	private int ExisteFicheroPDA() {
		// Returns 0 when no pending file exists, 1 when it does and 2 when the check threw. It
		// reads pcFichEnvioPDA, so Inicio must set that first.
		int piExiste = 0;
		String nombreBDFICH;
		
		try {
			File dirBD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if(!dirBD.exists()) {
				System.out.println("creando directorio: " + "MiBaseDeDatos");
				// Creates MiBaseDeDatos when it is absent, so a later copy into it has a folder.
				dirBD.mkdirs();
			}
			nombreBDFICH = pcFichEnvioPDA;
			File fileBD = new File(dirBD, nombreBDFICH);
			if(fileBD.exists())
				piExiste = 1;
		} catch (Exception e) {
			piExiste = 2;
		}

		return piExiste;
	}
	
	
	
	// Copiar Fichero
	private void COPIAFichero() {
		String nombre;
		
        try {
        	oCombo = (Combo) (spEmp.getSelectedItem());
        	nombre = oCombo.getNom();
        	nombre = pcShEmpresa + pcShDelegacion + nombre.substring(12, 16) + nombre.substring(9, 11) + nombre.substring(6, 8) + nombre.substring(0, 2) + nombre.substring(3, 5) + ".TXT";
        	File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
        	File dirBD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
        	if(!dir.exists()) { dir.mkdirs(); }
			
			COPIAEnviadoII(dir, dirBD, nombre);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void COPIAEnviadoII(File dir, File dirBD, String nombreFichero) throws IOException {
		File fileORG;
		File fileDES;
		String nombreBDENTRA;

		// Built the same way as pcFichEnvioPDA in Inicio, so the copy lands exactly where
		// ExisteFicheroPDA looks for a pending file.
		nombreBDENTRA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
		try {
			fileORG = new File(dir, nombreFichero);
			fileDES = new File(dirBD, nombreBDENTRA);
			// FileOutputStream truncates any file already at the destination name.
			Copy(fileORG, fileDES);
			setResult(RESULT_OK);
			// Success reports RESULT_OK to the caller, and the notice then closes the activity.
			DialogoAviso("Reenviar fichero", "Fichero generado CORRECTAMENTE", "", false, true, true);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			DialogoAviso("Reenviar fichero","(ERROR generando fichero)","",false,true,true);
		}
	}

	/**
	 * Streams src into dst in 1024-byte blocks until read returns -1 at end of file. The nested
	 * finally blocks close the output and then the input even when a read or write throws, and the
	 * exception still reaches the caller.
	 */
	public void Copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	    OutputStream out = new FileOutputStream(dst);
	    try {

	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	      out.write(buf, 0, len);
	    }
	    } finally {
	    out.close();
	    }
	    } finally {
	    in.close();
	    }
	}
	
	
	
	
	// CARGA Spinner EMP
	private void CargaSpEMP() {
		String nombre;
		String empresa;
		String delegacion;
		
		int i = 0;
		int piINDICE = 0;

		try {
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
			boolean plFichero = true;
			if(!dir.exists()) {
				plFichero = false;
			}
			if(plFichero) {
				// Carga Spinner con las copias de la empresa y delegacion
				ArrayList<Combo> listCombo = new ArrayList<Combo>();
				// Sorting by name puts one company and delegation's copies in date and time order,
				// because the stamp follows a fixed prefix.
				List<String> list = Arrays.asList(dir.list());
				Collections.sort(list);
				Iterator<String> iter = list.iterator();
				while(iter.hasNext()) {
					nombre = iter.next();
					// Names are read as three characters of company, two of delegation, then year,
					// month, day, hour and minute at fixed positions.
					empresa = nombre.substring(0,3);
					delegacion = nombre.substring(3,5);
					if(empresa.trim().equals(pcShEmpresa) && delegacion.trim().equals(pcShDelegacion)) {
						i++;
						String num = String.format(Locale.getDefault(), "%02d",i);
						// For example, "00101202403151030.TXT" gives the label
						// "10:30(15/03/2024)".
						String info = nombre.substring(13,15) + ":" + nombre.substring(15,17)+ "(" + nombre.substring(11,13) + "/" + nombre.substring(9,11) + "/" + nombre.substring(5,9) + ")";
						oCombo = new Combo(num,info);
						listCombo.add(oCombo);
						// Keeps the index of the last match, so the spinner starts on the newest
						// copy.
						piINDICE = i - 1;					
					}				
				}
				// i counts the matching copies; with none, the notice closes the activity.
				if(i != 0) {
					ComboAdapter adapterPueblo = new ComboAdapter(this, listCombo);
					spEmp.setAdapter(adapterPueblo);
					spEmp.setSelection(piINDICE);		
				}
				else {
					DialogoAviso("Reenviar fichero","No hay ninguna copia a enviar","",false,true,true);
				}
			}
			else {
				DialogoAviso("Reenviar fichero","No hay ninguna copia a enviar","",false,true,true);
			}
		} catch (Exception e) {
			// Reached when the folder cannot be listed, a name is shorter than five characters, or
			// a matching name is shorter than seventeen.
			DialogoAviso("Reenviar fichero","Error cargando Spinner","",false,true,true);
		}
	}
	
	
	
	// Funciones Adicionales
	private void Salida() {
		finish();
	}
	
	public void leeParametros() {
		SharedPreferences prefs =  getSharedPreferences("parametros" ,Context.MODE_PRIVATE);
		// Each value defaults to an empty string when its key is absent.
		pcShEmisor = prefs.getString("emisor", "");
		pcShEmpresa = prefs.getString("empresa", "");
		pcShDelegacion = prefs.getString("delegacion", "");		
		pcShLicencia = prefs.getString("licencia", "");
	}
	
	
	
	// DIALOG
	public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plSiNo,final boolean plEspera,final boolean plFinPrograma) {
		// poner a true si se muestra el dialog
		plYaDialog = true;
		// Handler para esperar respuesta dialog del usuario
		if(plSiNo || plEspera) {
			// The callback throws on purpose. The exception unwinds the nested Looper.loop started
			// below, which is how this method returns only after the user answers.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message mesg) {
					throw new RuntimeException();
				}
			});
		}
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(pcTitulo);
		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(pcMsj1);
		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(pcMsj2);
	
		// Layout botones
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);

		// Eco mensajes
		tvMsj1.setText(pcMsj1);
		
		// Crear y oir eventos botones
	 	Button btNo = (Button)customDialog.findViewById(R.id.btNo);
		Button btSi = (Button)customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_azulboton);
        btSi.setBackgroundResource(R.drawable.degradado_azulboton);
      	btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);
      	
      	// LinearLayout
		LinearLayout lyDialog = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
      	lyDialog.setBackgroundResource(R.drawable.degradado_azul);
	
		// Mostrar los botones segun el tipo de dialogo
	  	if(!plSiNo) {
			lyBtYN.setVisibility(LinearLayout.GONE);
			lyBtAcep.setVisibility(LinearLayout.VISIBLE);
		}
		else {
			lyBtYN.setVisibility(LinearLayout.VISIBLE);
			lyBtAcep.setVisibility(LinearLayout.GONE);
		}
	    
	    // Botones NO y SI 
        btNo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				plResul = false;
				plYaDialog = false;
				// Sends the message that ends the wait. The handler exists here because the Yes/No
				// buttons are only shown when plSiNo is true.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
        btSi.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				plResul = true;
				plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
        // Boton Aceptar
		btAceptar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				plYaDialog = false;
				customDialog.dismiss();
				// finish only requests the close. The message sent next still ends the nested
				// loop, so the method returns to its caller.
				if(plFinPrograma) finish();
				if(plEspera) handler.sendMessage(handler.obtainMessage());
			}
		});
	    
	    // Mostrar dialog
	    customDialog.show();
	    
	    // esperar respuesta
	    if(plEspera) {
	    	// Runs a nested message loop on the main thread, so events keep being handled while
	    	// the caller waits. The RuntimeException from the handler is swallowed here.
	    	try { Looper.loop(); } catch(RuntimeException e2) {}
	    }
	}
	
	
	
	// BBDD
	public boolean AbrirBD() {
		boolean plOK = false;
		
		try {
			// Base de datos
			myBDAdapter = new GestorBD(this);			
			// The database stays open in db for CargaGenerales. On failure the error is shown in a
			// toast and false is returned, which skips the general record.
			db = myBDAdapter.getWritableDatabase();
			
			plOK = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return plOK;
	}
	
	// Carga GENERALES
	private boolean CargaGenerales() {
		boolean piOK = false;
		
		try {
			gestorGEN = new GestorGeneral(db);
			// oGeneral supplies the stored access key that the text watcher checks.
			oGeneral = gestorGEN.leeGeneral();
			
			piOK = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return piOK;
	}
	
}
