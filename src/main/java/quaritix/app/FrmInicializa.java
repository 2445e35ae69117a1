/*
 * Lets the user wipe the app's local data after typing an unlock key. onCreate loads the GENERAL
 * record when the database file exists, then derives a fallback key from today's date. A text
 * watcher enables the action button only while the typed text matches the key. Pressing it shows a
 * blocking yes/no dialog; on "yes", Acciona deletes the database file, its backup copies and
 * marker files, and, if ticked, clears the "parametros" preferences. Either button then closes the
 * activity with RESULT_OK.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmInicializa extends Activity {
	CheckBox chkBD, chkShared;
	Button btAccion, btnCancelar;
	/**
	 * Answer of the last yes/no dialog: true for "Si", false for "No"; Acciona reads it right
	 * after DialogoAviso returns.
	 */
	boolean plResul;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private General oGeneral;
	private GestorGeneral gestorGEN;
	private Dialog customDialog = null;
    /**
     * Created only for yes/no dialogs; its callback throws to break out of the nested Looper.loop
     * in DialogoAviso.
     */
    private Handler handler = null;
    /**
     * True while a dialog built by DialogoAviso is open, cleared by any of its buttons.
     */
    boolean plYaDialog = false;
    /**
     * pcPASS holds the date-derived fallback key set by ClaveFecha; pcResp is cleared by the
     * dialog's accept button.
     */
    String pcPASS, pcResp;
    EditText etClave;
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    } 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_inicializa);

		chkBD = (CheckBox) findViewById(R.id.checkBox1);
		chkShared = (CheckBox) findViewById(R.id.checkBox2);
		btAccion=(Button) findViewById(R.id.button1);
		btnCancelar=(Button) findViewById(R.id.btnCancelar);
        etClave = (EditText) findViewById(R.id.etClave);

        // Rechecks the key on every edit, so the action button tracks the current text exactly.
        etClave.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
                String pcVar = etClave.getText().toString();
                // Clave esperada: la de GENERAL (max. 5 caracteres) o, si no hay, la de la fecha
                String pcClave;
                // oGeneral stays null when the database file is missing or could not be opened or
                // read, leaving only the date key.
                if (oGeneral==null){
                    pcClave=pcPASS;
                }else {
                    pcClave=oGeneral.getcVar2();
                    if (pcClave==null)
                        pcClave=pcPASS;
                    // Only the first five characters of the stored key count, e.g. "ABCDEFG"
                    // becomes "ABCDE".
                    if(pcClave.length()> 5)
                        pcClave=pcClave.substring(0,5);
                    if (pcClave.trim().equals(""))
                        pcClave=pcPASS;
                }

                // The typed text is trimmed before comparing, so surrounding spaces do not block a
                // match.
                if (!pcVar.trim().equals(pcClave)) {
                    btAccion.setEnabled(false);
                } else {
                    btAccion.setEnabled(true);
                }
            }

        });
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Salida();
			}
		});
		// Acciona returns only after the confirmation dialog is answered; the activity then closes
		// whether or not anything was deleted.
		btAccion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Acciona();
				Salida();
			}
		});
		// GENERAL must be loaded and pcPASS set before the user types, since the watcher reads
		// both; Inicio runs last so the button starts disabled.
		if (ExisteBD()){
			if (AbrirBD())
			   CargaGenerales();
		}    
		ClaveFecha();	
		Inicio();
	}		

	/**
	 * The database checkbox is forced on and locked, so a confirmed run always takes the
	 * database-deletion branch; only the preferences checkbox is the user's choice.
	 */
	private void Inicio() {
		chkBD.setChecked(true);
		chkShared.setChecked(false);
		chkBD.setEnabled(false);
        btAccion.setEnabled(false);
        
	}
	
	/**
	 * Looks for the database file under the external files directory, in the "MiBaseDeDatos"
	 * folder, using the name built from FrmStart's licence, issuer, company and branch values.
	 */
	private boolean ExisteBD (){
		
		String db_nombre = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        File direct ;
		direct = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
		File file = new File (direct, db_nombre);
		return file.exists();
	}
	
	
	
	/**
	 * Performs the wipe only after an explicit "Si"; each deletion block swallows its own
	 * exceptions, so a failure in one does not stop the next.
	 */
	private void Acciona (){
		
		// Blocks here in a nested message loop until a button is pressed, with plResul set by that
		// button.
		DialogoAviso("Inicializar Dispositivo","¿Confirma realizar el proceso?","",true,true,false);
		
		if (plResul){
			
			//Borrado BD
			if (chkBD.isChecked()){
				try{
					String db_nombre = MdShared.NombreBDTotal(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, FrmInicializa.this);
		            File f1 = new File(db_nombre);
		            if (f1.exists()){
		            	// The open database is closed before its file is deleted; the
		            	// usbyawork.txt marker is removed only when the database file existed.
		            	if (myBDAdapter != null)
		            		myBDAdapter.close();
		            	f1.delete();
		            	BorraUSBworkTXT();
		            }	
				}catch (Exception e){	
				}
                try{
                    File f1;
                    // Backup copies live beside the database, either in external storage or in the
                    // app's internal databases folder, as chosen by FrmStart.lshSdBD.
                    if (FrmStart.lshSdBD){
                        f1 = new File (getExternalFilesDir(null)+"/MiBaseDeDatos/Copias/");
                        if (f1.exists()){
                            String[] children = f1.list();
                            for (int i = 0; i < children.length; i++) {
                                File filec = new File(f1, children[i]);
                                filec.delete();
                            }
                        }
                    }else{
                        f1 = new File (getFilesDir().getParentFile().getPath()+ "/databases/Copias/");
                        if (f1.exists()){
                            String[] children = f1.list();
                            for (int i = 0; i < children.length; i++) {
                                File filec = new File(f1, children[i]);
                                filec.delete();
                            }
                        }
                    }
                }catch (Exception e){
                }
			}

			//Borrado Sharedpreference
            try{
                // Clearing "parametros" also drops usbemi.txt, tying that file to the preferences
                // rather than to the database.
                if (chkShared.isChecked()){
                    SharedPreferences sharepreferences = getApplicationContext().getSharedPreferences("parametros", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharepreferences.edit();
                    editor.clear();
                    editor.commit();

                    BorraUSBEmiTXT();
                }
            }catch (Exception e){
            }
				
		} 
	}
	
	/**
	 * Deletes usbemi.txt from the database folder, external or internal according to
	 * FrmStart.lshSdBD; errors are shown as a toast.
	 */
	private void BorraUSBEmiTXT(){
		String cRuta="";
        try{
            if (FrmStart.lshSdBD){
                File direct = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
                cRuta = direct.getAbsolutePath();
            } else cRuta = getFilesDir().getParentFile().getPath()+"/databases/";

            cRuta += "/usbemi.txt";

            File file = new File (cRuta);
            if (file.exists())
                file.delete();

        }catch (Exception e) {
            Toast.makeText(FrmInicializa.this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
	}

    /**
     * Unlike usbemi.txt, this file is always looked for in the external "MiBaseDeDatos" folder,
     * whatever lshSdBD says.
     */
    private void BorraUSBworkTXT(){
        String cRuta="";
        try{
            File direct = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
            cRuta = direct.getAbsolutePath();
            cRuta += "/usbyawork.txt";

            File file = new File (cRuta);
            if (file.exists())
                file.delete();

        }catch (Exception e) {
            Toast.makeText(FrmInicializa.this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Builds a five-character key from today's date formatted as dd/MM/yyyy, which is
	 * D1D2/M1M2/Y1Y2Y3Y4: the result is D2 D1 M1 Y3 M2.
	 */
	private void ClaveFecha(){
        String CurrentDate;
        Date date = new Date();
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy");
        CurrentDate = DateFormat.format(date);
        pcPASS = CurrentDate.substring(1,2)+CurrentDate.substring(0,1)+CurrentDate.substring(3,4)+CurrentDate.substring(8,9)+CurrentDate.substring(4,5);
    }


    /**
     * Signals RESULT_OK to the caller in every case, including cancel.
     */
    private void Salida(){
        setResult(RESULT_OK);
        this.finish();
	}

	@Override
	protected void onDestroy() {
		if (myBDAdapter != null)
			myBDAdapter.close();
		super.onDestroy();
	}
	
	
	/**
	 * Shows a custom red dialog. lSiNo picks yes/no buttons over a single accept button, and
	 * lMessage makes the call block until the dialog's handler fires.
	 */
	public void DialogoAviso(String titu, String msj1, String msj2, boolean lSiNo, boolean lMessage, boolean lSalida) {
    	
    	plYaDialog = true;
    	
        // Only yes/no dialogs get a handler, and only the yes/no buttons post to it.
        if(lSiNo) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                	throw new RuntimeException();
                }
            });
        }
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(titu);
        
		TextView viarea1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		viarea1.setText(msj1);
		
		TextView viarea2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		viarea2.setText(msj2);	
		
        LinearLayout lySiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyAceptar = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        
		viarea1.setText(msj1);
		
		Button btnNo  = (Button) customDialog.findViewById(R.id.btNo);
		Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btnAcep = (Button) customDialog.findViewById(R.id.btAceptar);
		btnNo.setBackgroundResource(R.drawable.degradado_rojoboton);
		btnSi.setBackgroundResource(R.drawable.degradado_rojoboton);
		btnAcep.setBackgroundResource(R.drawable.degradado_rojoboton);
		LinearLayout lyFondo = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		lyFondo.setBackgroundResource(R.drawable.degradado_rojo);
		 
		if(!lSiNo)	{
			lySiNo.setVisibility(View.GONE);
			lyAceptar.setVisibility(View.VISIBLE);	
		}
        else {
        	lySiNo.setVisibility(View.VISIBLE);
        	lyAceptar.setVisibility(View.GONE);
        }

		// Each yes/no button records the answer before posting the message that ends the wait, so
		// plResul is set when DialogoAviso returns.
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = false;
				plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
			}
		});
		btnSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = true;
				plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
			}
		});
		
		btnAcep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                
				pcResp = "";
				plYaDialog = false;
		        customDialog.dismiss();
			}
		});
		
		customDialog.show();
		
        // Espera modal: el Handler lanza una excepcion para salir del bucle
        if(lMessage) {
        	try{ 
        		Looper.loop();
        	}catch(RuntimeException e2){}
        }
	}
	
	/**
	 * Opens the database through GestorBD for writing; on failure it shows the error and returns
	 * false, and GENERAL is not loaded.
	 */
	public boolean AbrirBD(){
		try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
			Toast.makeText(FrmInicializa.this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
		
	/**
	 * Reads the GENERAL record into oGeneral for the key check; on error oGeneral stays null and
	 * the date key is used.
	 */
	private boolean CargaGenerales(){
		try{
			gestorGEN = new GestorGeneral(db);
			oGeneral = gestorGEN.leeGeneral();
			return true;
		}catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
}
