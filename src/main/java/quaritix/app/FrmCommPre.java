/*
 * Runs the screen that turns locally stored preload data into a text file and uploads it to a
 * server over FTP. onCreate copies connection settings from FrmStart, and Primero checks and opens
 * the database, loads parameters and the general record, and lets TestAccion pick the next step.
 * That step is kept in piAccion and run by Acciona when either action button is pressed. Step 8
 * writes the fixed-width file through ConvertirBDTXT, and step 4 uploads it through EnviaFichero.
 * After a successful upload the server file is renamed, the local file is copied and deleted, and
 * the rows are marked as sent. Messages go through AvisoVOLVER, which runs a nested message loop
 * so that its caller waits until Aceptar is pressed; the follow-up action comes from its cAccion
 * code.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPrecarga;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * The file reference fEnvio is shared by every step: ExisteFicheroPDA sets it, and ConvertirBDTXT,
 * EnviaFichero, BorraFichPDA and COPIAEnviadoII all read it, so none of them can run before
 * TestAccion.
 */
public class FrmCommPre extends Activity {

	/**
	 * Two status lines: the first names the pending step and the second gives its reason in
	 * brackets.
	 */
	TextView lblAccion,lblMensa;
	/**
	 * When checked, the upload uses the external address and port (pcHttpEX, pcPuertoExt) instead
	 * of the local ones.
	 */
	CheckBox chkIP;
	/**
	 * Progress dialog shown by EnviaFichero; it is created once in onCreate and reused for every
	 * upload.
	 */
	ProgressDialog dialog;

	/**
	 * btAccion and btnOK both call Acciona; btnFotoCli is hidden in onCreate and has no listener
	 * here.
	 */
	Button btAccion, btnFotoCli,btnCancelar, btnOK;

	// *****************VARIABLES GLOBALES***************//
	private Dialog customDialog = null;
	/**
	 * Only DialogoAviso sets this handler, and only when lYN is true; its Si and No buttons send
	 * through it to end the nested loop.
	 */
	private Handler handler = null;
	/**
	 * plResul holds the last Yes/No answer; plSD selects external storage over the app's internal
	 * databases folder; plERROR is set when file generation fails, so BorraFichPDA then deletes
	 * without copying or marking rows.
	 */
	private boolean plResul, plSD=false, plERROR;
	/**
	 * piAccion codes: 0 nothing to do, 1 no database, 2 general table error, 4 file ready to send,
	 * 8 data ready to be written to file. piERROR_CODE is the upload result read by onPostExecute.
	 */
	private Integer piAccion, piERROR_CODE=0;
	/**
	 * pcFichEnvioPDA (TLXREC prefix) names both the local file and the name first stored on the
	 * server; pcFichActuPC (ACXREC prefix) is the name the server file is renamed to after upload.
	 */
	private String pcNombreBD, pcFichEnvioPDA, pcFichActuPC, pcUser, pcPass, pcPuerto,
			pcPuertoExt, pcHttp, pcHttpEX, pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion;
	/**
	 * Set only by the upload: true when the server rename succeeded, which is what onPostExecute
	 * uses to decide success.
	 */
	private Boolean plOkEnviado=false;
	private File fEnvio;
	// *****************FIN VARIABLES GLOBALES***************//

	private SQLiteDatabase db;
	/**
	 * Both helpers are built on the same open db in CargaGestores, so they are only valid after
	 * AbrirBD succeeds.
	 */
	private GestorGeneral gestorGEN;
	private GestorPrecarga gestorPrecarga;
	public Context mContext;
	private GestorBD myBDAdapter;
	private General oGeneral;

	//region Eventos
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply every view id looked up below; a missing id gives null and the
		// later setVisibility calls would throw.
		setContentView(R.layout.pantalla_comm);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setTitle("Comunicaciones");

		dialog = new ProgressDialog(this);

		chkIP = (CheckBox) findViewById(R.id.checkBox1);

		lblAccion = (TextView) findViewById(R.id.textView1);
		lblMensa = (TextView) findViewById(R.id.textView2);

		btAccion = (Button) findViewById(R.id.button1);
		btnFotoCli = (Button) findViewById(R.id.button2);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnOK = (Button) findViewById(R.id.btnOK);

		// The application context is kept for MdShared.BorrarFicheroSemaforoVentas, called after a
		// successful upload.
		mContext = getApplicationContext();

		// Obtiene datos del formulario anterior y los recoge de variables Globales
		this.pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia,FrmStart.cshEmisor,FrmStart.cshEmpresa,FrmStart.cshDelegacion);
		this.pcUser = FrmStart.cshUsuario.trim();
		this.pcPass = FrmStart.cshPassword.trim();
		this.pcPuerto = FrmStart.cshPuerto.trim();
		this.pcPuertoExt = FrmStart.cshPuertoExt.trim();
		this.pcHttp = FrmStart.cshHttp.trim();
		this.pcHttpEX = FrmStart.cshExterna.trim();

		this.plSD = FrmStart.lshSdBD;

		// Each required setting is checked in turn; the first empty one shows a toast and finishes
		// the activity, and the return stops the listeners and Primero from running.
		if (this.pcUser.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Usuario",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (this.pcPass.trim().equals("")) {
			Toast.makeText(this, "Debe introducir clave acceso",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (this.pcHttp.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Direccion IP",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (this.pcHttpEX.trim().equals("")) {
			Toast.makeText(this, "Debe introducir Direccion IP Externa",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Acciona();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Salida();
			}
		});

		btAccion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Acciona();
			}
		});

		// Primero runs last so that every view and listener is ready before TestAccion changes
		// their visibility.
		btnFotoCli.setVisibility(View.GONE);

		Primero();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled; it goes through Salida so that the database is
		// closed and RESULT_OK is set before finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Salida();
			// deshabilitada la capacidad de volver
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//endregion

	//region Prioridades
	private void Primero(){
		boolean lSigue;
		// piAccion is reset and the checkbox unticked on every entry, so the external address is
		// never kept from an earlier run.
		this.piAccion = 0;
		this.chkIP.setVisibility(View.VISIBLE);
		this.chkIP.setChecked(false);

		// The checks run in a chain and each one needs the one before: the file must exist before
		// it is opened, the database must be open before the helpers are built, and the general
		// record must load before the file names can be formed.
		lSigue = this.ExisteBD();
		if (lSigue==true){
			lSigue = this.AbrirBD();
			if (lSigue==true){
				this.leeParametros();
				this.CargaGestores();
				lSigue = this.CargaGenerales();
				if (lSigue==true){
					// Both names use the same suffix from the four SharedPreferences values, so
					// they differ only in prefix; for example suffix X gives TLXRECX locally and
					// ACXRECX after the server rename.
					this.pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(this.pcShLicencia, this.pcShEmisor, this.pcShEmpresa, this.pcShDelegacion);
					this.pcFichActuPC    = "ACXREC" + MdShared.FormaNomFICH(this.pcShLicencia, this.pcShEmisor, this.pcShEmpresa, this.pcShDelegacion);
					this.TestAccion();
				}else{
					this.chkIP.setVisibility(View.VISIBLE);
					lblAccion.setText("RECIBIR BD");
					lblMensa.setText("(ERROR en tabla GENERALES)");
					this.piAccion = 2;
				}
			}else{
				this.chkIP.setVisibility(View.VISIBLE);
				lblAccion.setText("RECIBIR BD");
				lblMensa.setText("(No existe BD)");
				this.piAccion = 1;
			}
		}else{
			this.chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("RECIBIR BD");
			lblMensa.setText("(No existe BD)");
			this.piAccion = 1;
		}
	}

	//Ejecuta la accion pendiente segun piAccion
	private void Acciona(){
		// Codes 1 and 2 only show a message and leave the screen; code 0 does nothing, so pressing
		// a button after "no data" has no effect.
		if (piAccion==1){
			AvisoVOLVER("No existe BD","","","EXIT");
		}else if(piAccion==2){
			AvisoVOLVER("Error tabla generales","","","EXIT");
		}else if(piAccion==8){
			ConvertirBDTXT();
		}else if(piAccion==4){
			new EnviaFichero().execute();
		}

	}

	//Si existe fichero pdtEnviar piAccion=4 sino presentua para convertir a TXT
	private void TestAccion(){
		int lnRespu;

		// ExisteFicheroPDA returns 0, 1 or 2. Only 1 (file already exists) selects sending; 0 and
		// 2 both fall through to the data check.
		lnRespu = this.ExisteFicheroPDA();
		this.btAccion.setVisibility(View.VISIBLE);
		this.btnOK.setVisibility(View.VISIBLE);
		if (lnRespu==1){
			this.chkIP.setVisibility(View.VISIBLE);
			lblAccion.setText("ENVIAR FICHERO A PC");
			lblMensa.setText("(Fichero generado pendiente de envio)");
			this.piAccion = 4;
		}else{
			// If there are no rows, both action buttons are hidden, because Acciona would do
			// nothing with piAccion 0.
			if (this.DatosEnviar(1)){
				// The checkbox is hidden during generation because the address only matters for
				// the upload; the GENERADO follow-up in AvisoVOLVER shows it again.
				this.chkIP.setVisibility(View.INVISIBLE);
				this.chkIP.setChecked(false);
				lblAccion.setText("GENERAR FICHERO A ENVIAR");
				lblMensa.setText("(Precarga recogida)");
				this.piAccion = 8;
			}else{
				this.chkIP.setVisibility(View.INVISIBLE);
				this.chkIP.setChecked(false);
				lblAccion.setText("");
				lblMensa.setText("(No existen datos a enviar)");
				this.btnOK.setVisibility(View.GONE);
				this.btAccion.setVisibility(View.GONE);
				this.piAccion = 0;
			}
		}
	}
	//endregion

	//region Funcionalidades Ficheros
	private boolean ExisteBD() {
		int lnRespu;

		// The connection settings are read again from FrmStart, the same values onCreate already
		// loaded.
		this.pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia,FrmStart.cshEmisor,FrmStart.cshEmpresa,FrmStart.cshDelegacion);
		this.pcUser = FrmStart.cshUsuario.trim();
		this.pcPass = FrmStart.cshPassword.trim();
		this.pcPuerto = FrmStart.cshPuerto.trim();
		this.pcPuertoExt = FrmStart.cshPuertoExt.trim();
		this.pcHttp = FrmStart.cshHttp.trim();
		this.pcHttpEX = FrmStart.cshExterna.trim();

		this.plSD = FrmStart.lshSdBD;

		// Comprueba Existe BD
		String pcFichero = pcNombreBD;

		// This always looks in the external files directory, whatever plSD says, while
		// ExisteFicheroPDA uses the internal databases folder when plSD is false.
		File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

		file = new File(file, pcFichero);
		if(file.exists()) {
			lnRespu = 1;
		}else{
			lnRespu = 0;
		}
		return (lnRespu==1);
	}

	//Convertir BD a TXT
	private void ConvertirBDTXT(){
		boolean fileCreated = true;
		boolean lSigue = true;

        try {
            // createNewFile returns false when the file already exists. TestAccion only picks this
            // step when ExisteFicheroPDA found no file, so false here means something else created
            // the file in the meantime.
            fileCreated = fEnvio.createNewFile();
        }catch (IOException e) {
            AvisoVOLVER("Generar fichero a enviar", e.getMessage(), "", "EXIT");
            lSigue = false;
        }

		// Two separate failure paths both stop the work: an I/O exception, or a file that was not
		// newly created.
		if (lSigue==true && fileCreated == false) {
			AvisoVOLVER("Generar fichero a enviar","No ha creado fichero "+fEnvio.getPath(),"", "EXIT");
			lSigue=false;
		}

        if (lSigue){
        	try {
				FileWriter fileWriter = new FileWriter(fEnvio);
				BufferedWriter output = new BufferedWriter(fileWriter);

				PrintWriter printWriter = new PrintWriter(output);

				String ahora ="";

				// The file has a fixed layout: a header line, one general line, a preload header,
				// one line per row, and a closing marker. Every line ends in CRLF.
				printWriter.write("***Generales" + "\r\n");

				//Generales
				ahora =MdShared.LPAD(oGeneral.getSelCli(),1) +
					String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) +
					String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
				printWriter.write(ahora + "\r\n");

				printWriter.write("****Precarga" + "\r\n");
				// Only rows with a nonzero fdPreCan are written. Columns are read by position from
				// SELECT *, starting at index 1, so adding or reordering Precarga columns shifts
				// every field in the output line.
				Cursor cur = db.rawQuery("SELECT * FROM Precarga WHERE Precarga.fdPreCan <> 0", null);
				if (cur.moveToFirst()) {
					do{
						// Each field is fixed-width and the fields are joined with no separator,
						// so the receiver must split lines by position. Integer fields use %03d;
						// for example an int of 7 becomes "007".
						ahora =MdShared.LPAD(cur.getString(1),15)+
							String.format(Locale.getDefault(), "%03d",  cur.getInt(2));
					    ahora +=MdShared.LPAD(cur.getString(3),1);
						ahora +=MdShared.DASENV(cur.getFloat(4), 5);
						ahora +=MdShared.DASENV(cur.getFloat(5), 5);
						ahora +=String.format(Locale.getDefault(), "%03d",  cur.getInt(6));
						ahora +=MdShared.DASENV(cur.getFloat(7), 5);
						ahora +=MdShared.DASENV(cur.getFloat(8), 5);
						ahora +=MdShared.DASENV(cur.getFloat(9), 3);
						ahora +=MdShared.DASENV(cur.getFloat(10), 3);
						ahora +=MdShared.DASENV(cur.getFloat(11), 3);
						ahora +=MdShared.DASENV(cur.getFloat(12), 3);
						ahora +=MdShared.DASENV(cur.getFloat(13), 3);
						ahora +=MdShared.DASENV(cur.getFloat (14), 3);
						ahora +=MdShared.DASENV(cur.getFloat (15), 0);
						ahora +=MdShared.DASENV(cur.getFloat (16), 0);
						ahora +=MdShared.DASENV(cur.getFloat (17), 0);
						ahora +=MdShared.DASENV(cur.getFloat (18), 0);
						ahora +=MdShared.DASENV(cur.getFloat (19), 0);
						ahora +=MdShared.DASENV(cur.getFloat (20), 0);
						// This is the only field whose precision comes from the general record
						// (getDeciCan) and not from a constant.
						ahora +=MdShared.DASENV(cur.getFloat (21), this.oGeneral.getDeciCan());
						ahora +=MdShared.DASENV(cur.getFloat (22), 3);
						ahora +=MdShared.LPAD(cur.getString (23),1);
						ahora +=MdShared.LPAD(cur.getString (24),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (25));
						ahora +=MdShared.DASENV(cur.getFloat (26), 3);
						ahora +=MdShared.LPAD(cur.getString (27),1);
						ahora +=MdShared.DASENV(cur.getFloat (28), 3);
						ahora +=MdShared.LPAD(cur.getString (29),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (30));
						ahora +=MdShared.DASENV(cur.getFloat (31), 3);
						ahora +=MdShared.LPAD(cur.getString (32),1);
						ahora +=MdShared.DASENV(cur.getFloat (33), 3);
						ahora +=MdShared.LPAD(cur.getString (34),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (35));
						ahora +=MdShared.DASENV(cur.getFloat (36), 3);
						ahora +=MdShared.LPAD(cur.getString (37),1);
						ahora +=MdShared.DASENV(cur.getFloat (38), 3);
						ahora +=MdShared.LPAD(cur.getString (39),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (40));
						ahora +=MdShared.DASENV(cur.getFloat (41), 3);
						ahora +=MdShared.LPAD(cur.getString (42),1);
						ahora +=MdShared.DASENV(cur.getFloat (43), 3);
						ahora +=MdShared.LPAD(cur.getString (44),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (45));
						ahora +=MdShared.DASENV(cur.getFloat (46), 3);
						ahora +=MdShared.LPAD(cur.getString (47),1);
						ahora +=MdShared.DASENV(cur.getFloat (48), 3);
						ahora +=MdShared.LPAD(cur.getString (49),15);
						ahora +=String.format(Locale.getDefault(), "%03d", cur.getInt (50));
						ahora +=MdShared.DASENV(cur.getFloat (51), 3);
						ahora +=MdShared.LPAD(cur.getString (52),1);
						ahora +=MdShared.DASENV(cur.getFloat (53), 3);
						ahora +=MdShared.LPAD(cur.getString (54),1);
						ahora +=MdShared.DASENV(cur.getFloat (55), 3);
						ahora +=MdShared.DASENV(cur.getFloat (56), 3);
						printWriter.write(ahora + "\r\n");

					}while (cur.moveToNext());
				}
				cur.close();

				printWriter.write("***Final" + "\r\n");

				printWriter.close();
				output.close();

				// The GENERADO follow-up marks the rows as generated and moves piAccion to 4, so
				// the next button press uploads.
				AvisoVOLVER("","Fichero generado CORRECTAMENTE","", "GENERADO");

			}catch (Exception e) {
				// plERROR makes the 1** follow-up delete the partial file without copying it or
				// marking the rows as sent.
				plERROR=true;
				AvisoVOLVER("ERROR al generar fichero",e.getMessage(), "", "1**");
				e.printStackTrace();
			}
        }
	}

	//Valida SD/Dispositivo, asigna fichero de envio (TLXREC...)
	//Retorna estado del fichero (existe o no)
	private int ExisteFicheroPDA(){

		// Returns 1 if fEnvio exists, 0 if it does not, and 2 if an exception occurred. fEnvio is
		// assigned in both storage branches before the existence check.
		int lReturn=0;

        try {
            if (this.plSD) {

                File file = new File(this.getExternalFilesDir(null)+"/MiBaseDeDatos/");

                if (!file.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    // mkdirs creates any missing parent folders; the internal branch below uses
                    // mkdir, which creates only the last folder.
                    file.mkdirs();
                }

                fEnvio = new File(file, pcFichEnvioPDA);

                if (fEnvio.exists()) {
                    lReturn = 1;
                } else {
                    lReturn = 0;
                }

            } else {//INTERNA
                // The internal folder is the databases directory beside the app's files directory,
                // found through the parent of getFilesDir.
                File file = new File(getFilesDir().getParentFile().getPath()+ "/databases/");

                if (!file.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    file.mkdir();
                }

                fEnvio = new File(file, pcFichEnvioPDA);

                if (fEnvio.exists()) {
                    lReturn = 1;
                } else {
                    lReturn = 0;
                }

            }
        } catch( Exception e) {lReturn=2;
        	AvisoVOLVER("Test fichero.","ERROR: No puedo crear fichero.","", "EXIT");
        }

        return lReturn;
    }

    private void BorraFichPDA(){
    	// The copy is taken before the delete, since the delete removes its source. Rows are
    	// marked as sent only when the delete succeeds and no generation error was recorded.
    	if (! plERROR) COPIAEnviadoI();
    	 if (this.fEnvio.delete()){

    		if (! plERROR) {
    			gestorPrecarga.MarcaEnviado();
    		}

    		// The BORRADO follow-up then removes the PDF files and leaves the screen; when the
    		// delete fails the empty action code only closes the dialog.
    		AvisoVOLVER("", plERROR ? "El fichero con errores ha sido borrado" : "El fichero ha sido enviado satisfactoriamente","", "BORRADO");
    	 } else {
    		 AvisoVOLVER("","El fichero no puede ser borrado","","");
    	}
    }

    private void BorraFichPDF() {
		String pcFichero = "";
		File ficheros = null;
		String ubicacion = getExternalFilesDir(null) + "/MiBaseDeDatos/";
		File file = new File(ubicacion);

		ficheros = file;
		// listFiles returns null if the folder is missing or unreadable.
		File[] listaFich = ficheros.listFiles();

		for (int i=0; i<listaFich.length; i++) {
			pcFichero = listaFich[i].getAbsolutePath();

			// The match is on the end of the full path, so any name ending in "pdf" is deleted,
			// whatever its case or dot.
			if (pcFichero.endsWith("pdf")) {
				(new File(pcFichero)).delete();
			}
		}
    }

    private void COPIAEnviadoI(){
        try {
        	// Copies always go in the Copias subfolder of the external directory, even when the
        	// file being sent is in internal storage.
        	File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            if(!file.exists()) {
                file.mkdirs();
            }

            COPIAEnviadoII(file);

        } catch( Exception e) {
        	AvisoVOLVER("","ERROR: No puedo crear Copia.","", "");
        }
    }

	//Guarda copia del fichero enviado; con 10 copias borra la mas antigua
    public void COPIAEnviadoII(File fCopia) throws IOException {
    	 // Names are sorted in descending order, so the last one visited is the smallest, which
    	 // with yyyyMMddHHmm names is the oldest. For example, with ten copies from 202301010900
    	 // upward, 202301010900 is removed before the new copy is added.
    	 List<String> alFicheros = Arrays.asList(fCopia.list());
         Collections.sort(alFicheros, Collections.reverseOrder());
         Iterator i = alFicheros.iterator();
         int lnFicheros=0;
         String fichero="";
         while (i.hasNext()){
        	 fichero = i.next().toString();
        	 lnFicheros++;
         }
         // Only a count of exactly 10 triggers the delete, and only one file is removed per call.
         if(lnFicheros==10) {
        	 File f = new File(fCopia, fichero);
        	 f.delete();
         }

    	//-->Copia
        String ahora = new SimpleDateFormat("yyyyMMddHHmm", new Locale("es_ES")).format(new Date());
        ahora += ".TXT";
        File f = new File(fCopia, ahora);
        Copy(fEnvio, f);
    }

    /**
     * Streams src into dst in 1 KB blocks and stops at the end of the stream, when read returns -1
     * and the > 0 test fails.
     */
    public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    //endregion

	//region Objetos
	private boolean AbrirBD(){
		boolean lOk=true;
		//region Abrir BD
		try {
			// getWritableDatabase opens or creates the database through GestorBD; any failure is
			// shown as a toast and returns false, and Primero then shows "No existe BD".
			this.myBDAdapter = new GestorBD(this);
			db = this.myBDAdapter.getWritableDatabase();
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			lOk = false;
		}
		return lOk;
		//endregion
	}

	private void Salida(){
		// db is non-null only after AbrirBD succeeded, so the adapter is closed only when it was
		// created.
		if (db!=null){
			db.close();
			this.myBDAdapter.close();
		}
		FrmCommPre.this.setResult(RESULT_OK);
		finish();
	}
	//endregion

	//region Gestores
	public void leeParametros() {
        // The four values default to empty strings when missing; they feed the file-name suffix
        // and the title in Aviso.
        SharedPreferences p = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        this.pcShLicencia = p.getString("licencia", "");
        this.pcShEmisor = p.getString("emisor", "");
        this.pcShEmpresa = p.getString("empresa", "");
        this.pcShDelegacion = p.getString("delegacion", "");
    }

	private void CargaGestores(){
		gestorGEN    = new GestorGeneral(this.db);
		gestorPrecarga  = new GestorPrecarga(this.db);
	}

	private boolean CargaGenerales(){
		boolean lSigue = true;
		//region Cargar Generales
		try {
			// Any exception while reading the general record, whatever its cause, is reported as a
			// false result, and Primero shows the general-table error.
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			lSigue = false;
		}
		return lSigue;
		//endregion
	}

	/**
	 * Only type 1 is handled: true when Precarga has any rows at all, counting rows whose fdPreCan
	 * is 0 as well as those ConvertirBDTXT writes. Any other type returns false.
	 */
	private boolean DatosEnviar(int lnTipo){
		int lnInten=0;
		boolean lSigue=false;

		if (lnTipo==1){
			lnInten = ExecuteScalar("SELECT * FROM Precarga");
			if (lnInten>0)
				lSigue = true;
		}

		return lSigue;
	}
	//endregion

	//region Sobrecarga
	public int ExecuteScalar(String sql){

		// Returns the number of rows the query yields, counted by walking the cursor: 0 when there
		// are none, and -1 if reading the cursor throws.
		Cursor oD = db.rawQuery(sql,null);
		int resul=0;

		try {
			if (oD.moveToFirst()) {
				do {
					resul++;
				} while(oD.moveToNext());
			}else{
				resul = 0;
			}
			oD.close();
		} catch(Exception e) {
			oD.close();
			resul=-1;
		}

		return resul;
	}
	//endregion

	//region Clases de Validacion
	private class EnviaFichero extends AsyncTask<String, Float, Integer> {
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user cannot interact until onPostExecute
			// dismisses it. piERROR_CODE is cleared so that a code left by an earlier upload is
			// not reported.
			dialog.setMessage("Enviando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();

			piERROR_CODE = 0;
		}
		protected Integer doInBackground(String... args) {
			FTPClient ftp = new FTPClient();
			try {
				InputStream entrada;
				OutputStream salida;

				// The checkbox picks external or local address and port. An unparsable port
				// becomes 0 through StringToInteger.
				if (chkIP.isChecked()){
					int lnPuerto = StringToInteger(pcPuertoExt.trim());
					ftp.connect (InetAddress.getByName(pcHttpEX.trim()), lnPuerto );
				}else{
					int lnPuerto = StringToInteger(pcPuerto.trim());
					ftp.connect (InetAddress.getByName(pcHttp.trim()), lnPuerto );
				}

				ftp.login (pcUser, pcPass);
				// The file type is set before the reply check, so the "200" looked for in the
				// reply string is the one from setFileType.
				ftp.changeWorkingDirectory("");
				ftp.setFileType (FTP.BINARY_FILE_TYPE);

				int reply = ftp.getReplyCode();
				if(FTPReply.isPositiveCompletion(reply) && ftp.getReplyString().contains("200")) {
					// Both flags start true, so with internal storage (plSD false) the storage
					// check below always passes.
					boolean mExternalStorageAvailable = true;
					boolean mExternalStorageWriteable = true;

					if(plSD) {
						String state = Environment.getExternalStorageState();

						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// We can read and write the media
							mExternalStorageAvailable =true;
				            mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
							// We can only read the media
							mExternalStorageAvailable = true;
							mExternalStorageWriteable = false;
						} else {
							mExternalStorageAvailable = mExternalStorageWriteable = false;
						}
					}

					if(mExternalStorageAvailable & mExternalStorageWriteable) {

						// Passive mode is turned on just before the data transfer.
						ftp.enterLocalPassiveMode();
						ftp.setFileType (FTP.BINARY_FILE_TYPE);

						if(plSD) {
							File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
							File[] fxs = file.listFiles();
							int lnOcho = 0, lnSort =0;
							// Searches the external folder for the entry whose absolute path
							// matches fEnvio and keeps its index in lnSort, with lnOcho as the
							// found flag.
							for (int i = 0; i < fxs.length; i++){
								String filename = fxs[i].getAbsolutePath();

								String lcFichAEnviar = fEnvio.getAbsolutePath();
								if (filename.trim().equals(lcFichAEnviar.trim())){
									lnSort = i;
									lnOcho = 1;
								}
							}

							if (lnOcho==1 && fxs[lnSort].isFile() ) {
								try {
									// If the server already lists a file with the renamed (ACXREC)
									// name, the previous upload has not been handled there yet, so
									// nothing is sent and code 999 is returned.
									FTPFile [] fcheros = ftp.listFiles();
									int lnNOk = 0;
									for (FTPFile ficheroftp : fcheros) {
										if( ficheroftp.getName().trim().equals(pcFichActuPC.trim())){
											lnNOk++;
										}
									}
									if (lnNOk==0){
										String rutaYnombreficheroAEnviar =  pcFichEnvioPDA;
										entrada = new FileInputStream(fxs[lnSort]);
										// The file is stored under the TLXREC name and renamed
										// only after the transfer completes.
										salida = ftp.storeFileStream(rutaYnombreficheroAEnviar);
										try {
											//============================================
											byte[] buffer = new byte[4096];
											int longitud;
											long total = 0;

											while ((longitud = entrada.read(buffer)) != -1) {
												total += longitud;
												// Progress is a percentage of the local file length;
												// for example after 8192 of 10000 bytes it is 81.92,
												// sent as 81.
												float percentage = (float) (total * 100) / (float) fxs[lnSort].length();
												publishProgress((int) percentage);
												salida.write(buffer, 0, longitud);
											}
											//============================================
										} finally {
											entrada.close();
											salida.close();
										}
										// completePendingCommand reads the server's final reply to
										// the streamed store and must come before any other
										// command such as rename. If it returns false, plOkEnviado
										// stays unchanged.
										if (ftp.completePendingCommand()){
											if (ftp.getReplyCode()==550){
												plOkEnviado=false;
											}
											//Renombro fichero si es OK
											String lcFicAct = "TLXREC"   + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
											String lcFicNew = "ACXREC"   + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
											// The rename result alone decides plOkEnviado. On
											// success, a server file with the database's name is
											// also deleted.
											plOkEnviado = ftp.rename(lcFicAct, lcFicNew);
											if (plOkEnviado) {
												ftp.deleteFile(pcNombreBD);
											}

										}
									}else{
										plOkEnviado=false;
										piERROR_CODE = 999;
									}
								} catch (FileNotFoundException e) {
									piERROR_CODE = 8;
									// The exception is thrown again so that the outer
									// FileNotFoundException handler records code 8 and skips
									// logout.
									throw new FileNotFoundException();
								}

							}else{
								piERROR_CODE = 2;
							}

						}else{ //NO SD
							// Internal-storage branch: the same check, store, rename and delete
							// sequence as above, reading fEnvio directly with no folder search.
							if(fEnvio.exists()){

								try {
									FTPFile [] fcheros = ftp.listFiles();
									int lnNOk = 0;
									for (FTPFile ficheroftp : fcheros) {
										if( ficheroftp.getName().trim().equals(pcFichActuPC.trim())){
											lnNOk++;
										}
									}
									if (lnNOk==0){
										String rutaYnombreficheroAEnviar =  pcFichEnvioPDA;
										entrada = new FileInputStream(fEnvio);
										salida = ftp.storeFileStream(rutaYnombreficheroAEnviar);

										try {
											//============================================
											byte[] buffer = new byte[4096];
											int longitud;
											long total = 0;

											while ((longitud = entrada.read(buffer)) != -1) {
												total += longitud;
												float percentage = (float) (total * 100) / (float) fEnvio.length();
												publishProgress((int) percentage);
												salida.write(buffer, 0, longitud);
											}
											//============================================
										} finally {
											entrada.close();
											salida.close();
										}


										if (ftp.completePendingCommand()){
											if (ftp.getReplyCode()==550){
												plOkEnviado=false;
											}
											//Renombro fichero si es OK
											String lcFicAct = "TLXREC"   + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
											String lcFicNew = "ACXREC"   + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
											plOkEnviado = ftp.rename(lcFicAct, lcFicNew);
											if (plOkEnviado) {
												ftp.deleteFile(pcNombreBD);
											}

										}
									}else{
										plOkEnviado=false;
										piERROR_CODE = 999;
									}
								} catch (FileNotFoundException e) {
									piERROR_CODE = 8;
									throw new FileNotFoundException();
								}

							}else{
								piERROR_CODE = 2;
							}
						}
					} else {
						piERROR_CODE = 3;
					}

					// Logout and disconnect run only on the path where the first reply was
					// positive; every exit also passes through the finally block below.
					ftp.logout();
					ftp.disconnect();

				} else {
					piERROR_CODE = 1;
				}
			} catch (SocketException e) {
				// Each exception type maps to its own code (4 socket, 5 unknown host, 8 file
				// missing, 6 other I/O, 7 anything else), which onPostExecute turns into a
				// message.
				Log.e ("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 4;
			} catch (UnknownHostException e) {
				Log.e ("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 5;
			} catch (FileNotFoundException e) {
				piERROR_CODE = 8;
			} catch (IOException e) {
				Log.e ("Citizen Cam FTP", e.getStackTrace().toString());
				piERROR_CODE = 6;
			}  catch(Exception e) {
				e.printStackTrace();
				piERROR_CODE = 7;
			} finally {
				// Disconnects on any path where the connection is still open, including after an
				// exception.
				if (ftp.isConnected()) {
					try {
						ftp.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The task's result value is not used; the outcome travels in piERROR_CODE and
			// plOkEnviado.
			return null;
		}

		/**
		 * This private method only sets the dialog's bar; it does not go through AsyncTask's
		 * progress callbacks.
		 */
		private void publishProgress(int progreso) {
			dialog.setProgress(progreso);
		}

		protected void onPostExecute(Integer result) {
			dialog.dismiss();

			String lcMensaError="";
			// Codes 0 and 8 leave the message empty, so the outcome is then decided by plOkEnviado
			// below.
			switch (piERROR_CODE) {
				case 1:{
					lcMensaError = "FTP no contesta!";
					break;
				}
				case 2:{
					lcMensaError = "Fichero no existe en dispositivo!";
					break;
				}
				case 3:{
					lcMensaError = "SD no disponible!";
					break;
				}
				case 4:{
					lcMensaError = "Socket Exception!";
					break;
				}
				case 5:{
					lcMensaError = "UnknownHostException!";
					break;
				}
				case 6:{
					lcMensaError = "IO Exception!";
					break;
				}
				case 7:{
					lcMensaError = "Trace Exception!";
					break;
				}
				case 8:{
					lcMensaError = "";
					break;
				}
				case 999:{
					lcMensaError = "Actualizacion pendiente en servidor";
					break;
				}

			}

			if (lcMensaError.trim()=="") {
				if (plOkEnviado==false) {
					lcMensaError = "Archivo no enviado. ERROR comunicacion";
				} else {
					// On success the local file is copied and deleted and the rows are marked as
					// sent, then the PDF files and the sales semaphore file are removed.
					BorraFichPDA();
					BorraFichPDF();
					MdShared.BorrarFicheroSemaforoVentas(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa,
							FrmStart.cshDelegacion, mContext);
					lcMensaError = "Archivo enviado CORRECTAMENTE";
				}
			}
			// The 2** follow-up runs TestAccion again after Aceptar, so the screen shows the state
			// after the upload.
			AvisoVOLVER("Envio de fichero.",lcMensaError, "", "2**");
		}
	}
	// Envio de fichero
	//endregion

	//region Avisos
	public void Aviso(final String lcMens){
		// A plain non-cancellable alert with a single button and the licence in its title. Unlike
		// AvisoVOLVER, it does not wait for the user.
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

		alert.setTitle("Teradroid (Ejemplosoft-"+pcShLicencia+")");
		alert.setMessage(lcMens);
		alert.setCancelable(false);

		alert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		android.app.AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	public boolean AvisoYN(String title, String message,final Context cAviso){
		// This handler ends the nested loop: Looper.loop runs until a message reaches it, and the
		// exception it throws unwinds out of loop() into the catch below.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message mesg) {
				throw new RuntimeException();

			}
		});

		AlertDialog.Builder alert = new AlertDialog.Builder(cAviso);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// plResul is set before the message is sent, so the value is ready when AvisoYN
				// returns.
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});

		alert.show();

		// Loop here, until user answers Yes or No
		try {
			Looper.loop();
		} catch (RuntimeException re) {
			// el handler lanza la excepcion para salir del bucle
		}
		return plResul;
	}
	
	
	/**
	 * Shows the shared dialog layout with either Si/No (lYN true) or Aceptar (lYN false). When
	 * lEsperar is true it waits in a nested loop until a Si/No press sends to the handler.
	 */
	public void DialogoAviso(String lcTitulo , String lcMsj1, String lcMsj2 , boolean lYN , boolean lEsperar, final boolean lSalida){

		if (lYN){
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
		tvTitulo.setText(lcTitulo);
		
		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsj1);
		
		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsj2);
		
		//Elementos para estilo
		LinearLayout lyYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyAc = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsj1);

		Button btNo        = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi        = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar   = (Button) customDialog.findViewById(R.id.btAceptar);
		
		btNo.setBackgroundResource(R.drawable.degradado_azulboton);
		btSi.setBackgroundResource(R.drawable.degradado_azulboton);
		btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);

		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);

		linearLayout2.setBackgroundResource(R.drawable.degradado_azul);

		
		
		if(lYN==false){
			lyYN.setVisibility(View.GONE);
			lyAc.setVisibility(View.VISIBLE);
		}else{
			lyYN.setVisibility(View.VISIBLE);
			lyAc.setVisibility(View.GONE);
		}
		
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		// Aceptar only closes the dialog and, if lSalida is set, leaves the screen; it sends no
		// message to the handler.
		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				customDialog.dismiss();
				if (lSalida)
					Salida();
			}
		});
		
		
		customDialog.show();

		if (lEsperar) {
			try {
				Looper.loop();
			} catch (RuntimeException re) {
				// el handler lanza la excepcion para salir del bucle
			}
		}

	}	

	//cAccion--> EXIT: Salida. 1**: Borrado de ficheros. 2**: Compruebo fichero creado (TestAccion)
	//cAccion--> GENERADO: Cambio Generado. BORRADO: Borrado pdf y Salida. BORRCLI: Salida
	public void AvisoVOLVER(String Titulo, String Mensaje1, String Mensaje2, final String cAccion){

		// customDialog is a field, so each call replaces the dialog reference any earlier call
		// left there.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);		
	    
	    TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
	    TextView tvMsj1   = (TextView) customDialog.findViewById(R.id.tvMsj1);
	    TextView tvMsj2   = (TextView) customDialog.findViewById(R.id.tvMsj2);
	    LinearLayout ly2  = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
	    
	    LinearLayout lyBtYN   = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		ly2.setBackgroundResource(R.drawable.degradado_azul);
		btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);

	    tvTitulo.setText(Titulo);
	    tvMsj1.setText(Mensaje1);
	    tvMsj2.setText(Mensaje2);
		tvMsj1.setText(Mensaje1);
		lyBtYN.setVisibility(View.GONE);
	    lyBtAcep.setVisibility(View.VISIBLE);

		// A new handler is made for each call, so each nested loop ends only through its own
		// Aceptar press.
		final Handler hSalida = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {

				customDialog.dismiss();

				// The follow-up action runs while still inside this call's nested loop, so any
				// dialog it opens starts another loop nested inside this one.
				if (cAccion.trim().equals("EXIT")) {
					Salida();
				} else if (cAccion.trim().equals("1**")) {
					//Borrado de ficheros, si OK
					BorraFichPDA();
					BorraFichPDF();
				} else if (cAccion.trim().equals("2**")) {
					TestAccion();
				} else if (cAccion.trim().equals("GENERADO")) {
					lblAccion.setText("ENVIAR FICHERO A PC");
					lblMensa.setText("(Fichero generado pendiente de envio)");
					chkIP.setVisibility(View.VISIBLE);
					gestorPrecarga.MarcaGenerado();
					piAccion = 4;
				}else if (cAccion.trim().equals("BORRADO")) {
					BorraFichPDF();
					Salida();
				}else if (cAccion.trim().equals("BORRCLI")) {
					Salida();
				}
				// The message is sent after the action, so the loop below, and with it the
				// original caller, resumes only once the chosen follow-up has run.
				hSalida.sendMessage(hSalida.obtainMessage());
			}
		});
		
		
		customDialog.show();

		try{
			// The caller waits here, with the screen still handling events, until Aceptar is
			// pressed and hSalida throws to end the loop.
			Looper.loop();        // start the message loop.
		}
		catch(RuntimeException e2){
		 	// since we are recv'ing a Runtime exception it means we can exit the message loop
		}

	}

	//endregion

	private int StringToInteger(String lcValorChar)  {

	    // Returns the parsed integer or 0 when the text is not a whole number; for example "21"
	    // gives 21 and "abc" gives 0.
	    int lnValor=0;

	    try{
	    	lnValor = Integer.parseInt(lcValorChar.trim().replace(",", "."));
        }catch(NumberFormatException e){
            lnValor=0;
        }

        return lnValor;
	}

}
