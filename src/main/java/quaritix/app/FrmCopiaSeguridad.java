/*
 * An Android screen that copies the app's database file, or its "parametros" preferences file, to
 * backup folders and restores that preferences file, each copy running in an AsyncTask that shows
 * a shared horizontal progress dialog. The database task keeps up to nine rotating copies suffixed
 * .bak1 to .bak9 and, when asked, then attaches the copy to a mail chooser. Tasks report through
 * activity fields reset in onPreExecute: piERROR_CODE, plOkCopiado and pcBak, plus plSiCorreo,
 * which the mail button sets. Started with the "auto" extra, onCreate runs a database copy at once
 * and closes the screen or opens FrmComm when it ends.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import quaritix.beans.MdShared;

public class FrmCopiaSeguridad extends Activity {

	private Button btSalir, btnCrearCopia, btnCorreo, btnshared, btnshared2;
	public Context mContext;
	/**
	 * Single progress dialog reused by all three tasks; each onPreExecute reconfigures it and each
	 * onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	private Dialog customDialog = null;
	public EditText etCarpeta;
	/**
	 * pcBak holds the .bakN suffix chosen by the last database copy; CargaPath appends it to build
	 * the mail attachment path, so SendEmail must run after a copy has set it.
	 */
	private String pcCarpetaDest, pcRutaEmail = "", pcBak = ".bak", pcLicencia,
			pcEmisor, pcEmpresa, pcDelegacion;
	/**
	 * plSiCorreo is set only by the mail button and cleared after SendEmail; plCopDG and
	 * plAutomatica decide what a successful automatic copy does next.
	 */
	private boolean plCopDG, plSiCorreo = false, plSdBD, plAutomatica;
	RadioButton rbExterna, rbInterna;
	/**
	 * Error code written by the background tasks: 0 none, 1 source not opened, 2 destination not
	 * opened, 3 read or write failure, 4 and 5 failures closing the input or output stream.
	 */
	private Integer piERROR_CODE = 0;
	private Boolean plOkCopiado = false, plCopiaParam = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_backup);

		Bundle extras = getIntent().getExtras();
		// True when the caller asked for an unattended backup; drives the block at the end of
		// onCreate and the post-copy branches.
		plAutomatica = extras.getBoolean("auto");

		mContext = getApplicationContext();
		btSalir = (Button) findViewById(R.id.btnSalir);

		btSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});

		// progress dialog
		dialog = new ProgressDialog(this);

		rbInterna = (RadioButton) findViewById(R.id.rbInterna);
		rbExterna = (RadioButton) findViewById(R.id.rbExterna);
		btnCrearCopia = (Button) findViewById(R.id.btnIniciar);
		btnCorreo = (Button) findViewById(R.id.btnCorreo);
		btnshared = (Button) findViewById(R.id.btnShared);
		btnshared2 = (Button) findViewById(R.id.btnShared2);

		// La copia de seguridad va en la memoria interna por defecto
		rbInterna.setChecked(true);

		// Must run before any task starts, because the tasks build the database name from the
		// licence, issuer, company and branch values loaded here.
		leeParametros();

		btnCrearCopia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Internal option writes under the database path in a "Copias" folder; the
				// external option uses the folder returned by MdShared.FormaPathIMG.
				if (rbInterna.isChecked()) {
					// ir a buscar la RUTA a la copia de seguridad
					pcCarpetaDest = MdShared.RutaBD(mContext) + "Copias/";
					File mByFile = new File(pcCarpetaDest);
					if (!mByFile.exists()) {
						mByFile.mkdirs();
					}
				} else {
					String cPathIMG = MdShared.FormaPathIMG(getApplicationContext());
					pcCarpetaDest = cPathIMG;
					File mByFile = new File(pcCarpetaDest);
					if (!mByFile.exists()) {
						mByFile.mkdir();
					}
					mByFile.exists();
				}
				if (pcCarpetaDest != null) {
					btnCrearCopia.setEnabled(false);
					new CrearCopiaSeguridad(pcCarpetaDest).execute();
					btnCrearCopia.setEnabled(true);

				}
			}
		});

		btnCorreo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the mail-copies folder first when FrmStart.lshSdBD is set, so older mail
				// copies do not pile up there.
				BorrarCopias();

				// ir a buscar la RUTA a la copia de seguridad
				pcCarpetaDest = MdShared.RutaBD(mContext) + "CopiasCorreo/";
				File mByFile = new File(pcCarpetaDest);
				if (!mByFile.exists()) {
					mByFile.mkdirs();
				}

				if (pcCarpetaDest != null) {
					btnCorreo.setEnabled(false);
					// Tells the finished task to open the mail chooser; the flag is cleared once
					// SendEmail has been called.
					plSiCorreo = true;
					new CrearCopiaSeguridad(pcCarpetaDest).execute();
					btnCorreo.setEnabled(true);
				}
			}
		});

		btnshared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ir a buscar la RUTA a la copia de seguridad
				pcCarpetaDest = MdShared.RutaCopiaPatametros(true, mContext) + "CopiasParam/";
				File mByFile = new File(pcCarpetaDest);
				if (!mByFile.exists()) {
					mByFile.mkdirs();
				}

				if (pcCarpetaDest != null) {
					btnshared.setEnabled(false);
					new CrearCopiaShared().execute();
					btnshared.setEnabled(true);

				}
			}
		});

		btnshared2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ir a buscar la RUTA a la copia de seguridad
				pcCarpetaDest = "/data/data/terandroid.app/shared_prefs/parametros";
				File mByFile = new File(pcCarpetaDest);
				if (!mByFile.exists()) {
					mByFile.mkdirs();
				}

				if (pcCarpetaDest != null) {
					btnshared2.setEnabled(false);
					// Restores the preferences file from the backup copy; the path given is used
					// only in the error message of that task.
					new CrearCopiaShared2(pcCarpetaDest).execute();
					btnshared2.setEnabled(true);

				}
			}
		});

		// Unattended run: writes to a "CopiasParam" folder under the database path when external
		// storage is writable, otherwise to the FormaPathIMG folder, then starts the same database
		// copy as the manual button.
		if (plAutomatica) {
			// Copia de Seguridad
			if (isExternalStorageAvailable()) {
				pcCarpetaDest = MdShared.RutaBD(mContext) + "CopiasParam/";
				File mByFile = new File(pcCarpetaDest);
				if (!mByFile.exists()) {
					mByFile.mkdirs();
				}
			} else {
				String cPathIMG = MdShared.FormaPathIMG(getApplicationContext());
				pcCarpetaDest = cPathIMG;
				File mByFile = new File(pcCarpetaDest);
				if (!mByFile.exists()) {
					mByFile.mkdir();
				}
				mByFile.exists();
			}
			if (pcCarpetaDest != null) {
				btnCrearCopia.setEnabled(false);
				new CrearCopiaSeguridad(pcCarpetaDest).execute();
				btnCrearCopia.setEnabled(true);
			}
		}

	}

	// Revisa si el almacenamiento externo existe y es escribible
	private boolean isExternalStorageAvailable() {
		// Only MEDIA_MOUNTED gives true; a read-only mount counts as unavailable because both
		// flags must be true.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Puede leer y escribir
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Solo lectura
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// No puede leer ni escribir
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

	// SALIDA
	protected void Salida() {
		// RESULT_OK marks a normal close; the restore task finishes with code 25 instead.
		setResult(RESULT_OK);
		finish();
	}

	// Lee lo parametros
	public void leeParametros() {
		// Defaults: empty strings for the name parts and true for GoogleDrive, so an unset
		// preference still sends automatic copies on to FrmComm.
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcLicencia = prefe.getString("licencia", "");
		pcEmisor = prefe.getString("emisor", "");
		pcEmpresa = prefe.getString("empresa", "");
		pcDelegacion = prefe.getString("delegacion", "");
		plSdBD = prefe.getBoolean("sdBD", false);
		plCopDG = prefe.getBoolean("GoogleDrive", true);
	}

	// Avisos
	public void AvisoChulo(String vTitulo, String vMsj1, String vMsj2) {

		// Modal notice: not cancelable, shows only the Accept row and closes when Accept is
		// pressed.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun_rojo);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);

		tvTitulo.setText(vTitulo);
		tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(vMsj1);
		tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(vMsj2);

		LinearLayout lyBtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(vMsj1);

		lyBtYN.setVisibility(LinearLayout.GONE);
		lyBtAcep.setVisibility(LinearLayout.VISIBLE);

		Button button = (Button) customDialog.findViewById(R.id.btAceptar);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}

		});

		customDialog.show();
	}

	// Enviar en email
	protected void SendEmail() {

		// Sets pcRutaEmail; its boolean result is ignored, so a failure leaves the previous path
		// (empty at first).
		CargaPath();

		String[] TO = { "soporte@correo.example" };
		Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		// Lets the chosen mail app read the content URI produced by FileProvider below.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Base de Datos");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");

		// The file is shared as a content URI under the "quaritix.app.provider" authority, not as
		// a raw file path.
		emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcRutaEmail)));

		try {
			startActivity(Intent.createChooser(emailIntent,
					"Seleccione gestor email ..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No hay ningun gestor email instalado.",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Carga path.
	 * 
	 * @return true, if successful
	 */
	private boolean CargaPath() {

		boolean plPathCargado = false;

		try {
			// Path is built under the app's external files dir as MiBaseDeDatos/CopiasCorreo/ plus
			// the database name from MdShared.FormaNombreBD and the pcBak suffix.
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if (!dir.exists()) {
				System.out.println("creando directorio: MiBaseDeDatos");
				dir.mkdirs();
			}

			String cNombreBD = MdShared.FormaNombreBD(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion);
			pcRutaEmail = dir.getAbsolutePath() + "/CopiasCorreo/" + cNombreBD + pcBak;
			plPathCargado = true;

		} catch (Exception e) {
		}

		return plPathCargado;
	}

	private void BorrarCopias() {

		// Runs only when FrmStart.lshSdBD is true; each file listed in the folder is deleted, and
		// subfolders are not recursed.
		if (FrmStart.lshSdBD) {

			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasCorreo/");
			if (dir.exists()) {

				String[] copias_correo = dir.list();

				for (int i = 0; i < copias_correo.length; i++) {
					new File(dir, copias_correo[i]).delete();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 88 is the FrmComm launch after an automatic copy; whatever it returns, this
		// screen closes.
		if (requestCode == 88) {
			finish();
		}
	}

	/**
	 * Copia de seguridad.
	 */
	private class CrearCopiaSeguridad extends
			AsyncTask<String, Integer, Integer> {
		/** The c carpeta dest. */
		private String cCarpetaDest = "";
		/** The c origen. */
		String cOrigen = "";
		/** The c destino. */
		String cDestino = "";
		/** The j. */
		int i = 0, j = 0;
		/** The progress. */
		int progress = 0;
		/** The salir. */
		boolean salir = false;
		/** The todosocupados. */
		boolean todosocupados = false;

		/**
		 * Instancia un nuevo crear copia seguridad.
		 * 
		 * @param cCarpetaDest
		 *            El c carpeta dest.
		 */
		public CrearCopiaSeguridad(String cCarpetaDest) {
			// Destination folder, expected to end with a slash because file names are appended
			// directly.
			this.cCarpetaDest = cCarpetaDest;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Copiando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgressDrawable(getResources().getDrawable(
					R.drawable.barraprogreso));
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0;
			plOkCopiado = false;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// Full path of the current database from MdShared.NombreBDTotal; its file name becomes
			// the base of every .bakN name.
			cOrigen = MdShared.NombreBDTotal(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion, mContext);
			File file = new File(cOrigen);
			// Obtenemos el nombre del Fichero
			String nombreFichero = file.getName().toString();
			// Sacamos el TAMAÑO TOTAL del Fichero
			long tamaf = file.length();

			// recorremos buscando los .bak
			do {
				// Slots are tried from .bak1 upward and the first name that does not exist is
				// used. Reaching i = 9 with .bak9 also taken marks every slot as taken and goes
				// to the rotation below.
				i++;
				if (i >= 9) {
					salir = true;
					todosocupados = true;
				}
				cDestino = cCarpetaDest + nombreFichero + ".bak" + String.valueOf(i);
				pcBak = ".bak" + String.valueOf(i);
				File destino = new File(cDestino);
				// Si el fichero NO existe entonces se puede utilizar
				if (!destino.exists()) {
					salir = true;
					todosocupados = false;
				}
			} while (i < 9 && salir == false);

			// Si estan todos ocupados, se libera un hueco y se puede utilizar
			if (todosocupados == true) {
				// Rotation example: with .bak1 to .bak9 present, .bak1 is deleted, .bak2 to .bak9
				// are renamed one lower, and the new copy goes to the freed .bak9.
				cDestino = cCarpetaDest + nombreFichero + ".bak1";
				pcBak = ".bak1";
				File destino = new File(cDestino);
				// Si el fichero existe se BORRA siempre
				if (destino.exists()) {
					destino.delete();
				}
				// Starts at 2 because each existing .bakN is moved to .bak(N-1); the loop stops
				// after .bak9 is moved to .bak8.
				i = 2;
				// se RENOMBRAN de 1 a 8
				while (i < 10) {
					cDestino = cCarpetaDest + nombreFichero + ".bak"
							+ String.valueOf(i);
					pcBak = ".bak" + String.valueOf(i);
					File destino1 = new File(cDestino);
					if (destino1.exists()) {
						cDestino = cCarpetaDest + nombreFichero + ".bak"
								+ String.valueOf(i - 1);
						pcBak = ".bak" + String.valueOf(i - 1);
						File destino2 = new File(cDestino);
						destino1.renameTo(destino2);
					}
					i++;
				}
				// pcBak must end as .bak9 here, since the rename loop left it on the last suffix
				// it looked at.
				cDestino = cCarpetaDest + nombreFichero + ".bak9";
				pcBak = ".bak9";
			}

			InputStream entrada = null;
			OutputStream salida = null;
			boolean seguir = true;

			// Abrimos el fichero de ORIGEN
			try {
				entrada = new FileInputStream(cOrigen);
			} catch (FileNotFoundException e) {
				piERROR_CODE = 1;
				e.printStackTrace();
				seguir = false;
			}
			// Abrimos el fichero de DESTINO
			try {
				// The destination is opened even when the source failed; a failure here replaces
				// error code 1 with 2.
				salida = new FileOutputStream(cDestino);
			} catch (FileNotFoundException e) {
				piERROR_CODE = 2;
				e.printStackTrace();
				seguir = false;
				if (entrada != null) {
					try {
						entrada.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			if (seguir == true) {
				try {
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = entrada.read(buf)) > 0) {
							j += len;
							// Float math keeps j*100 from overflowing int; for a 4096-byte file,
							// after the first 1024 bytes progress is (1024*100)/4096 = 25.
							progress = (int) (((float) j * 100) / tamaf);
							publishProgress(progress);
							salida.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						seguir = false;
						e.printStackTrace();
					}
				} finally {
					try {
						// A close failure sets code 4 or 5 but leaves seguir true, so the copy
						// still counts as done if the file exists and the code is not shown.
						entrada.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}
					try {
						salida.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					// COMPROBAR si EXISTE
					File comprobar = new File(cDestino);
					// Success needs both an error-free read/write loop and the destination file
					// present on disk.
					if (seguir && comprobar.exists()) {
						plOkCopiado = true;
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String cError = "";

			switch (piERROR_CODE) {
			case 1:
				cError = "Fichero de ORIGEN no encontrado!";
				break;
			case 2:
				cError = "No se puede grabar en " + cCarpetaDest;
				break;
			case 3:
				cError = "Error de escritura!";
				break;
			case 4:
				cError = "Error al cerrar InputStream!";
				break;
			case 5:
				cError = "Error al cerrar OutputStream!";
				break;
			case 0:
				cError = "";
				break;
			}

			// Automatic runs close silently or hand over to FrmComm; manual runs show a notice
			// and, for the mail button, open the mail chooser right away.
			if (plOkCopiado) {

				if (plAutomatica) {
					if (plCopDG) {
						// The copiaGD extra and request code 88 tie this launch to
						// onActivityResult, which closes the screen when FrmComm returns.
						Intent correo = new Intent(getApplicationContext(), FrmComm.class);
						Bundle extras = new Bundle();
						extras.putBoolean("copiaGD", true);
						correo.putExtras(extras);
						startActivityForResult(correo, 88);
					} else {
						Salida();
					}

				} else {
					AvisoChulo("Copia de Seguridad",
							"Copia de Seguridad FINALIZADA", "");

					if (plSiCorreo) {
						SendEmail();
						plSiCorreo = false;
					}
				}

			} else {
				// cError stays empty if the copy failed without setting a code, for example when
				// the destination file is missing after the copy.
				AvisoChulo("Error en la copia", cError, "");
			}
		}
	}

	/**
	 * Crear copia shared.
	 */
	public class CrearCopiaShared extends AsyncTask<String, Integer, Integer> {
		/** The c carpeta dest. */
		private String cCarpetaDest = "";
		/** The c origen. */
		String cOrigen = "";
		/** The c destino. */
		String cDestino = "";
		/** The j. */
		int i = 0, j = 0;
		/** The progress. */
		int progress = 0;
		/** The salir. */
		boolean salir = false;
		/** The todosocupados. */
		boolean todosocupados = false;

		/**
		 * Unlike the other tasks this one takes no constructor argument; it builds cCarpetaDest
		 * itself in doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Copiando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgressDrawable(getResources().getDrawable(
					R.drawable.barraprogreso));
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0;
			plOkCopiado = false;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Source is the app's own preferences XML named "parametros", read straight from its
			// data directory.
			cOrigen = "/data/data/" + getApplicationContext().getPackageName()
					+ "/shared_prefs/parametros.xml";
			File file = new File(cOrigen);
			// Obtenemos el nombre del Fichero
			String nombreFichero = file.getName().toString();
			// Sacamos el TAMAÑO TOTAL del Fichero
			long tamaf = file.length();

			String cPrinPath = MdShared.RutaCopiaPatametros(true, mContext);
			String cCopSeg = cPrinPath + "CopiasParam/";
			cCarpetaDest = cCopSeg;

			// The backup is stored without the .xml extension, as the single file "parametros",
			// which CrearCopiaShared2 reads back.
			cDestino = cCopSeg + "parametros";
			File fichAborrar = new File(cDestino);
			File fichDestino = new File(cCopSeg);
			// Si el fichero existe y el origen se puede leer se BORRA
			if (fichAborrar.exists() && file.canRead()) {
				fichAborrar.delete();
			} else {
				if (!fichDestino.exists()) {
					fichDestino.mkdirs();
				}
			}

			InputStream entrada = null;
			OutputStream salida = null;
			boolean seguir = true;

			// Abrimos el fichero de ORIGEN
			try {
				entrada = new FileInputStream(cOrigen);
			} catch (FileNotFoundException e) {
				piERROR_CODE = 1;
				e.printStackTrace();
				seguir = false;
			}
			// Abrimos el fichero de DESTINO
			if (seguir) {
				try {
					salida = new FileOutputStream(cDestino);
				} catch (FileNotFoundException e) {
					piERROR_CODE = 2;
					e.printStackTrace();
					seguir = false;
					try {
						entrada.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			if (seguir == true) {
				try {
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = entrada.read(buf)) > 0) {

							j += len;
							// Same percent formula as the database copy: for a 2000-byte file,
							// after 1024 bytes progress is 102400/2000 = 51.
							progress = (int) (((float) (j * 100)) / tamaf);
							publishProgress(progress);
							salida.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						seguir = false;
						e.printStackTrace();
					}
				} finally {
					try {
						entrada.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}
					try {
						salida.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					// COMPROBAR si EXISTE
					File comprobar = new File(cDestino);
					if (seguir && comprobar.exists()) {
						plOkCopiado = true;
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String cError = "";

			switch (piERROR_CODE) {
			case 1:
				cError = "Fichero de ORIGEN no encontrado!";
				break;
			case 2:
				cError = "No se puede grabar en " + cCarpetaDest;
				break;
			case 3:
				cError = "Error de escritura!";
				break;
			case 4:
				cError = "Error al cerrar InputStream!";
				break;
			case 5:
				cError = "Error al cerrar OutputStream!";
				break;
			case 0:
				cError = "";
				break;
			}

			if (plOkCopiado) {

				// In automatic mode a successful parameter copy closes the screen with RESULT_OK;
				// manual mode shows a notice.
				if (plAutomatica) {
					Salida();

				} else {
					AvisoChulo("Copia de parametros",
							"Copia de Parametros Finalizada", "");

					if (plSiCorreo) {
						SendEmail();
						plSiCorreo = false;
					}
				}

			} else {
				AvisoChulo("Error en la copia", cError, "");
			}

		}
	}

	/**
	 * Copia de parametros Shared.
	 */
	private class CrearCopiaShared2 extends AsyncTask<String, Integer, Integer> {
		/** The c carpeta dest. */
		private String cCarpetaDest = "";
		/** The origen. */
		String origen = "";
		/** The destino. */
		String destino = "";
		/** The j. */
		int i = 0, j = 0;
		/** The progress. */
		int progress = 0;
		/** The salir. */
		boolean salir = false;
		/** The todosocupados. */
		boolean todosocupados = false;

		/**
		 * Instancia un nuevo crear copia shared2.
		 * 
		 * @param cCarpetaDest
		 *            El c carpeta dest.
		 */
		public CrearCopiaShared2(String cCarpetaDest) {
			this.cCarpetaDest = cCarpetaDest;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Copiando....");
			dialog.setTitle("Progreso");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setProgressDrawable(getResources().getDrawable(
					R.drawable.barraprogreso));
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
			piERROR_CODE = 0;
			plOkCopiado = false;
		}

		@Override
		protected Integer doInBackground(String... params) {
			Context context = getApplicationContext();
			// Reads the backup written by CrearCopiaShared, the extensionless "parametros" file in
			// the CopiasParam folder.
			origen = MdShared.RutaCopiaPatametros(true, mContext) + "CopiasParam/parametros";
			File file = new File(origen);
			// Obtenemos el nombre del Fichero
			String nombreFichero = file.getName().toString();
			// Sacamos el TAMAÑO TOTAL del Fichero
			long tamaf = file.length();

			destino = "/data/data/" + context.getPackageName()
					+ "/shared_prefs/parametros.xml";
			File fichDestino = new File(destino);
			// The live preferences file is deleted only when the backup can be read, so a missing
			// backup leaves current settings untouched.
			if (fichDestino.exists() && file.canRead()) {
				fichDestino.delete();
			}

			InputStream entrada = null;
			OutputStream salida = null;
			boolean seguir = true;

			// Abrimos el fichero de ORIGEN
			try {
				entrada = new FileInputStream(origen);
			} catch (FileNotFoundException e) {
				piERROR_CODE = 1;
				e.printStackTrace();
				seguir = false;
			}
			// Abrimos el fichero de DESTINO
			if (seguir) {
				try {
					salida = new FileOutputStream(destino);
				} catch (FileNotFoundException e) {
					piERROR_CODE = 2;
					e.printStackTrace();
					seguir = false;
					try {
						entrada.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			if (seguir == true) {
				try {
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = entrada.read(buf)) > 0) {

							j += len;
							// Progress for the restore follows the same rule: bytes copied times
							// 100 over the backup's size, for example 512 of 1024 bytes gives 50.
							progress = (int) (((float) (j * 100)) / tamaf);
							publishProgress(progress);
							salida.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						seguir = false;
						e.printStackTrace();
					}
				} finally {
					try {
						entrada.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}
					try {
						salida.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					// COMPROBAR si EXISTE
					File comprobar = new File(destino);
					if (seguir && comprobar.exists()) {
						plOkCopiado = true;
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			String cError = "";

			switch (piERROR_CODE) {
			case 1:
				cError = "Fichero de ORIGEN no encontrado!";
				break;
			case 2:
				cError = "No se puede grabar en " + cCarpetaDest;
				break;
			case 3:
				cError = "Error de escritura!";
				break;
			case 4:
				cError = "Error al cerrar InputStream!";
				break;
			case 5:
				cError = "Error al cerrar OutputStream!";
				break;
			case 0:
				cError = "";
				break;
			}

			if (plOkCopiado) {
				// Result code 25 tells the caller that preferences were restored, as opposed to
				// RESULT_OK from a plain exit; the screen closes without a notice.
				setResult(25);
				finish();
			} else {
				AvisoChulo("Error en la copia", cError, "");
			}
		}
	}
}
