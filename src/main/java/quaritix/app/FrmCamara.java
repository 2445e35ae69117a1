/*
 * Captures a photo through the device camera app, tags it with a reason code picked from the
 * MOTIVOS table, and saves it as a JPEG in an album folder. onCreate reads intent extras and the
 * "parametros" preferences, opens the database, fills the reason spinner and wires the buttons.
 * The capture button creates the target file and stores its path in mCurrentPhotoPath. On return,
 * handleBigCameraPhoto re-encodes that file through setImagen and, for clients, copies it to a
 * second album. mCurrentPhotoPath is the state that links capture, processing, email and the final
 * rename on OK, and it is kept across activity recreation.
 */
package quaritix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.zoom.AlbumStorageDirFactory;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;

public class FrmCamara extends Activity {

	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult; it is also
	 * the only case handled in dispatchTakePictureIntent's switch.
	 */
	private final static int ACTION_TAKE_PHOTO_B = 1;

	/**
	 * File name prefix used when lVerCliente is true; the prefix on the next line is used
	 * otherwise.
	 */
	private static final String JPEG_FILE_PREFIX_CLI = "NEWCLI";
	private static final String JPEG_FILE_PREFIX_ART = "NEWART";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * Keys for the Bundle written in onSaveInstanceState and read back in onRestoreInstanceState;
	 * the two methods must use the same keys.
	 */
	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
	private static final String CURRENT_DIRECTORY = "currentdirectory";

	
	/**
	 * Chosen in onCreate by SDK level, and used by getAlbumDir and getAlbumDirCli to turn an album
	 * name into a directory.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * Read from SharedPreferences in leeParametros, with "" as the default, and joined into the
	 * photo file name; pcLicencia also switches the compression and resizing rules in setImagen.
	 */
	private String pcEmisor, pcLicencia;
	private String pcCodigo;
	/**
	 * Intent extra "DE"; written into the file name padded to three digits, so 5 becomes "005".
	 */
	private int piDE;
	/**
	 * Copied from the General record when it loads; otherwise it stays 0 and the name carries
	 * "_AG_000".
	 */
	private int piAge;
	/**
	 * Longest allowed side for the DES/GRE licences, from the preference "imgmax", default 3000.
	 */
	private int piImgMax;

	/**
	 * Code of the selected reason, always three characters when it comes from the spinner; "000"
	 * is the "Sin motivo" entry.
	 */
	private String pcInci = "000";
	private String pcInciNom = "";

	/**
	 * Chooses the client history album and the NEWCLI prefix when true, and the article album and
	 * the NEWART prefix when false; when true, a copy of the photo is also kept in the client
	 * album.
	 */
	private boolean lVerCliente = true;
	/**
	 * When true, cargaSPMotivos loads only code 999, selects it and locks the spinner.
	 */
	private boolean plObjeti = false;

	/**
	 * True when the selected reason is flagged "S" in MOTIVOS; it shows the text field and makes
	 * setImagen draw that text onto the photo.
	 */
	private boolean plSemi;

	private TextView tvCaracteres;
	private EditText etTexto;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;
	private Combo oCombo;

    /**
     * Request code for the CAMERA permission. It has the same value as ACTION_TAKE_PHOTO_B, but it
     * comes back through onRequestPermissionsResult, not onActivityResult.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;

	Spinner spInci;
	/**
	 * Backing list for the spinner. cargaSPMotivos always puts the "000" entry first and appends
	 * the table rows after it.
	 */
	private final ArrayList<Combo> arrInci = new ArrayList<>();
	private IncilinAdapter adapInc;

	Button btnEmail;

	private String pcEmpresa;
	private String pcDelegacion;

    /**
     * Last processed bitmap shown in mImageView; it is put in the saved-state Bundle so it
     * survives recreation.
     */
    private Bitmap mImageBitmap;
    private ImageView mImageView;

    Button picBtn;

    /**
     * Absolute path of the file the camera writes to. It is null until a capture starts, and
     * onCreate's OK handler renames the file at this path.
     */
    private String mCurrentPhotoPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.pantalla_camara);

		try {
			// If the intent has no extras, getExtras returns null and the resulting exception
			// jumps to the outer catch, so the rest of the setup in this block is skipped.
			Bundle extras = getIntent().getExtras();
			lVerCliente = extras.getBoolean("EsCliente");
			pcCodigo = extras.getString("Codigo");
			piDE = extras.getInt("DE");
			plObjeti = extras.getBoolean("obje");

			// Must run before any capture, because createImageFile and setImagen read these
			// preference values.
			leeParametros();

			// db must be open before cargaSPMotivos and InciSemi run their queries; if opening
			// fails, the managers and piAge are left unset.
			if (AbrirBD()) {
				CargaGestores();

				if (CargaGenerales()) {
					piAge = oGeneral.getAge();
				}
			}

			// Asks for CAMERA; the answer enables or disables picBtn in
			// onRequestPermissionsResult.
			showPhoneStatePermission();

            mImageView = (ImageView) findViewById(R.id.imageView1);
            mImageBitmap = null;

            picBtn = (Button) findViewById(R.id.btnIntend);
            // The capture listener is attached only if some activity resolves
            // ACTION_IMAGE_CAPTURE; otherwise the button is relabelled and made unclickable.
            setBtnListenerOrDisable(
                    picBtn,
                    mTakePicOnClickListener,
                    MediaStore.ACTION_IMAGE_CAPTURE
            );

			tvCaracteres = (TextView) findViewById(R.id.tvCaracteres);
			etTexto = (EditText) findViewById(R.id.editText1);
			// The note field starts empty and hidden; the spinner listener shows it only for
			// reasons that need text.
			etTexto.setText("");
			etTexto.setVisibility(View.GONE);
			tvCaracteres.setVisibility(View.GONE);

			// Updates the counter after each edit, for example "12 de 40 caracteres" after twelve
			// characters.
			etTexto.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					int iCaracteres = s.toString().length();
					tvCaracteres.setText(Integer.toString(iCaracteres) + " de 40 caracteres");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			// Shows the soft keyboard when the note field gains focus and hides it when focus
			// leaves.
			etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
					} else {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});

			btnEmail = (Button) findViewById(R.id.btnEmail);
			btnEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EnviarEmail();
				}
			});
			// Stays hidden until onActivityResult confirms a successful capture, so EnviarEmail is
			// only reachable once a photo file exists.
			btnEmail.setVisibility(View.GONE);

			Button btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the current selection again so the rename below uses the reason
					// showing on screen, even if the listener never ran.
					oCombo = (Combo) spInci.getSelectedItem();
					if (oCombo == null) {
						pcInci = "000";
						pcInciNom = "";
					} else {
						pcInci = oCombo.getCod();
						pcInciNom = oCombo.getNom();
					}

					if (mCurrentPhotoPath != null) {
						String cFoto = mCurrentPhotoPath;
						// Drops the underscore between MOTI and the code when the code in the name
						// matches the current selection; for example "..._MOTI_005_AG_..." becomes
						// "..._MOTI005_AG_...". If the text is not found, the target path is the
						// same as the source.
						String cFoto2 = cFoto.replace("MOTI" + "_" + pcInci, "MOTI" + pcInci);
						File from = new File(mCurrentPhotoPath);
						File to = new File(cFoto2);

						// The client copy and the gallery scan are done only when the main rename
						// succeeds.
						if (from.renameTo(to)) {
							if (lVerCliente) {
								// The client copy was written by handleBigCameraPhoto to the same
								// path with IMGCLIHIST replaced by IMGCLI, so the same replacement
								// finds it here and it gets the same rename.
								File from2 = new File(cFoto.replace("IMGCLIHIST", "IMGCLI"));
								String cFotoCli = cFoto.replace("IMGCLIHIST", "IMGCLI");
								String cFotoCli2 = cFotoCli.replace("MOTI" + "_" + pcInci, "MOTI" + pcInci);
								File to2 = new File(cFotoCli2);
								from2.renameTo(to2);
							}
							// Updated before galleryAddPic so the media scan points at the renamed
							// file.
							mCurrentPhotoPath = cFoto2;
							galleryAddPic();
						}
					}
					// The activity closes whether or not a photo was taken or renamed.
					Salida();
				}
			});

			Button btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Salida();
				}
			});

			// FROYO and later get FroyoAlbumDirFactory; older releases get the base factory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
			} else {
				mAlbumStorageDirFactory = new BaseAlbumDirFactory();
			}

			spInci = (Spinner) findViewById(R.id.spInci);
			// Loads the spinner before the listener is attached, so the list exists when the first
			// selection arrives.
			cargaSPMotivos();

			spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					oCombo = (Combo) spInci.getSelectedItem();
					if (oCombo == null) {
						pcInci = "000";
						pcInciNom = "";
					} else {
						pcInci = oCombo.getCod();
						pcInciNom = oCombo.getNom();
					}
					// A missing code or "000" never needs text; any other code is looked up in
					// MOTIVOS by InciSemi.
					if (pcInci == null) {
						plSemi = false;
					} else if (pcInci.trim().equals("000")) {
						plSemi = false;
					} else {
						plSemi = InciSemi(pcInci);

					}

					// Showing the field and moving focus to it also opens the keyboard through the
					// focus listener; hiding it clears the text, so setImagen never draws a
					// leftover note.
					if (plSemi) {
						etTexto.setVisibility(View.VISIBLE);
						tvCaracteres.setVisibility(View.VISIBLE);

						etTexto.requestFocus();

					} else {
						etTexto.setText("");
						etTexto.setVisibility(View.GONE);
						tvCaracteres.setVisibility(View.GONE);

						spInci.requestFocus();
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
					spInci.requestFocus();
				}
			});
			
		} catch (Exception e) {
			Toast.makeText(this, "14", Toast.LENGTH_SHORT).show();		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// The bitmap, the path and plSemi are saved so that an activity recreated while the
			// camera app was in front still knows which file to process on return.
			outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
			outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null));
			outState.putBoolean("plSemi", plSemi);
			outState.putString(CURRENT_DIRECTORY, mCurrentPhotoPath);
			super.onSaveInstanceState(outState);		
		} catch (Exception e) {
			Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		
			// Runs after onCreate, so these values replace the nulls and defaults that onCreate
			// set. The image view is made visible even when no bitmap was saved.
			Bitmap bm = mImageBitmap = (Bitmap) savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
			mImageView.setImageBitmap(bm);
			mImageView.setVisibility(View.VISIBLE);
			plSemi = savedInstanceState.getBoolean("plSemi", false);
			mCurrentPhotoPath = savedInstanceState.getString(CURRENT_DIRECTORY);
		} catch (Exception e) {
			Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only a completed capture with request code 1 is processed; a cancelled capture leaves
		// the view and the email button unchanged.
		if (requestCode == FrmCamara.ACTION_TAKE_PHOTO_B && resultCode == Activity.RESULT_OK) {
            try {
                handleBigCameraPhoto();
                // The email button appears only after the photo has been processed.
                btnEmail.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
            }
		}
	}

    private void showPhoneStatePermission() {
        try {
            // Requests the permission only if it is not already granted; both branches make the
            // request directly without showing a rationale first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_PHONE_STATE);
                } else {
                    requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_PHONE_STATE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            try {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial and disables the capture button.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                    picBtn.setEnabled(true);
                } else {
                    picBtn.setEnabled(false);
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a dialog whose OK button goes on to requestPermission with the given permission and
     * request code.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            requestPermission(permission, permissionRequestCode);
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a single permission in an array for ActivityCompat; the result arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission(String permission, int permissionRequestCode) {
        try {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
        } catch (Exception e) {
            Toast.makeText(this, "18", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Passes the current photo path to FrmEnvioEmail as the "Imagen" extra; the path is null if no
	 * capture has started.
	 */
	private void EnviarEmail() {
		try {
			Intent intent = new Intent();
			intent.setClass(FrmCamara.this, FrmEnvioEmail.class);
			intent.putExtra("Imagen", mCurrentPhotoPath);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "17", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * true selects the client history album name and false the article album name, both from
	 * string resources.
	 */
	private String getAlbumName(boolean True) {
		try {
			if (True) {
				return getString(R.string.album_cli_hist);
			} else {
				return getString(R.string.album_art);
			}
		} catch (Exception e) {
			Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
			return null;
		}
	}	
	/**
	 * Resolves the album directory for lVerCliente and creates it if needed. mkdirs returns false
	 * when the folder already exists, so exists() tells "already there" apart from "could not
	 * create". Returns null on failure, and also when storage is not mounted.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName(lVerCliente));
				if (storageDir != null) {
					if (!storageDir.mkdirs()) {
						if (!storageDir.exists()) {
							Log.d("Camara", "No se pudo crear la carpeta " + storageDir.getName());
							return null;
						}
					}
				}
			} else {
				Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
			}
			return storageDir;
		} catch (Exception e) {
			Toast.makeText(this, "2", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	
	/**
	 * Same steps as getAlbumDir, but always for the client album; createImageFile calls it only so
	 * that folder exists before handleBigCameraPhoto copies into it.
	 */
	private File getAlbumDirCli() {
		File storageDir = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli));
				if (storageDir != null) {
					if (!storageDir.mkdirs()) {
						if (!storageDir.exists()) {
							Log.d("Camara", "No se pudo crear la carpeta " + storageDir.getName());
							return null;
						}
					}
				}
			} else {
				Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
			}
			return storageDir;
		} catch (Exception e) {
			Toast.makeText(this, "3", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Builds the photo file in the album folder. The name is the prefix, the trimmed code, the
	 * padded DE, empresa, delegacion, licencia, a yyyyMMdd_HHmmss timestamp, "_MOTI_" plus the
	 * current reason code, "_AG_" plus the padded agent, and "_EM_" plus the emisor.
	 * File.createTempFile adds unique digits before ".jpg" and creates the empty file. If
	 * getAlbumDir returns null, createTempFile uses the system temp directory instead.
	 */
	private File createImageFile() throws IOException {
		try {
		    String cNombre = "";
		    
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			if (lVerCliente){
		        cNombre = JPEG_FILE_PREFIX_CLI;
		        // makes sure the client album folder exists
		        this.getAlbumDirCli();
			}else{
		        cNombre = JPEG_FILE_PREFIX_ART;
			}

		    return File.createTempFile(
		    	cNombre +
		    	pcCodigo.trim() +
		    	String.format(Locale.getDefault(), "%03d", piDE) +
		    	pcEmpresa +
		    	pcDelegacion +
		    	pcLicencia +
		        timeStamp +
		        "_MOTI_" + pcInci +
		        "_AG_" + String.format(Locale.getDefault(), "%03d", piAge) +
		        "_EM_" + pcEmisor + "_",
		        JPEG_FILE_SUFFIX,
		        this.getAlbumDir()
		    );		    
		} catch (Exception e) {
			Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Records the new file's path in mCurrentPhotoPath. If createImageFile returns null, the call
	 * on it throws, the catch returns null, and the caller fails on the null in turn.
	 */
	private File setUpFoto() throws IOException {
		try {
		    File f = createImageFile();
		    mCurrentPhotoPath = f.getAbsolutePath();
	
		    return f;
		} catch (Exception e) {
			Toast.makeText(this, "4", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	/**
	 * Re-encodes the captured file in place: it decodes a downsampled copy, draws the note text
	 * onto it when plSemi is set, writes it back as JPEG, adds EXIF tags, and shows the result.
	 */
	private void setImagen() {
		try {
			int targetW = 0;
			int targetH = 0;
			
		    // The screen size is turned into dp, so a 1080x1920 px screen at density 3 gives
		    // targetW 360 and targetH 640.
		    DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		    
		    float scaleFactor = getApplicationContext().getResources().getDisplayMetrics().density;
		    float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		    
		    	targetW = (int) (displayMetrics.widthPixels / displayMetrics.density);
		    	targetH = (int) dpHeight;
		    
		    
		    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		    
		    // The first decode reads only the size of the image, without allocating pixels.
		    bmOptions.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		    int PhotoW = bmOptions.outWidth;
		    int PhotoH = bmOptions.outHeight;
		    
		    int inSampleSize = 1;
		    int iCompresion = 80;
		    
			// DES/GRE licences skip downsampling and use JPEG quality 30; redimensionarMaximo caps
			// their size later. Other licences keep quality 80.
			if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")){
				iCompresion = 30;
			}else{
			    // Photos under 800 px on both sides decode at full size. With the 360x640 target,
			    // a 1200x900 photo gives max(3, 1) = 3; an 800x600 photo gives max(2, 0) = 2; any
			    // value under 2 is raised to 4.
			    if (PhotoW >= 800 || PhotoH >= 800){
			    	if (targetW > 0 || targetH > 0) {
			    		inSampleSize = Math.max(PhotoW/targetW, PhotoH/targetH);
			    		if (inSampleSize<2){
			    			inSampleSize = 4;
			    		}
			    	}
			    	// Above 3000 px, a factor under 5 becomes 8. A 4000x3000 photo already gives
			    	// max(11, 4) = 11 and keeps it. The decoder may round the factor down to a
			    	// power of two.
			    	if (PhotoW > 3000 || PhotoH > 3000){
			    		if (inSampleSize<5){
			    			inSampleSize = 8;
			    		}
			    	} 
			    }
			}
		    
		    bmOptions.inJustDecodeBounds = false;
		    bmOptions.inSampleSize = inSampleSize;
		    bmOptions.inPurgeable = true;   
		    
		    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		    
			// The note text is only drawn when plSemi is set; DES/GRE licences resize instead of
			// drawing it.
			if (plSemi){
			    String texto = etTexto.getText().toString();
			    
			    if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")){
				    bitmap = redimensionarMaximo(bitmap,piImgMax);
			    }else{
				    // Some bitmaps report a null config, so ARGB_8888 is used as the fallback for
				    // the mutable copy that the text is drawn on.
				    Config bitmapConfig = bitmap.getConfig();   
				    
			        
				    if(bitmapConfig == null) {
				
				    	bitmapConfig = Bitmap.Config.ARGB_8888;
				    }
				    
				 
				    // A decoded bitmap is not always mutable, so the photo is drawn onto a new
				    // bitmap of the same size and the text is painted there.
				    Bitmap bitmapTexto = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);   
				 
				   	    
				    Canvas canvas = new Canvas(bitmapTexto);   
				    
				    canvas.drawBitmap(bitmap, 0, 0, null);   
				   
				    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);   
				    paint.setColor(Color.WHITE);   
				    paint.setStyle(Style.FILL);
				    // Text size depends on screen density: below 1 it is 30 times the density,
				    // below 2 it is 15, below 3 it is 20, otherwise 30. A density of 2.75
				    // therefore gives 20.
				    if (scaleFactor < 1) {
				    	paint.setTextSize((int) (30 * scaleFactor));
					} else {
						if (scaleFactor < 2) {
						    paint.setTextSize(15);
						}else{
							if (scaleFactor < 3) {
							    paint.setTextSize(20);
							}else{
							    paint.setTextSize(30);
							}
						}
					}
	
				    paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
					paint.setTextAlign(Align.LEFT);
					int height = bitmapTexto.getHeight();
					int width = bitmapTexto.getWidth();
					Rect bounds = new Rect();
					paint.getTextBounds(texto, 0, texto.length(), bounds);
					// x centres the text horizontally. y is the image height minus the text
					// height, so the baseline sits one text height above the bottom edge; for a
					// 1000 px tall image and 40 px text it is 960.
					int x = (width - bounds.width()) / 2;
					int y = (height - bounds.height()) / 1;
					canvas.drawText(texto, x, y, paint);

					bitmap = bitmapTexto;
			    }
			
			    File f3 = new File(mCurrentPhotoPath);
			    FileOutputStream fo;
				try {
					// Overwrites the camera's file with the re-encoded JPEG. Bitmap.compress
					// writes no EXIF, so the tags set below are added to the new file.
					fo = new FileOutputStream(f3);
					bitmap.compress(CompressFormat.JPEG, iCompresion, fo );
					
			        ExifInterface exif = null;
					try {
						exif = new ExifInterface(mCurrentPhotoPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
			
			        // Make holds the reason name; Model holds the note, and only when the note is
			        // not blank.
			        exif.setAttribute(ExifInterface.TAG_MAKE, pcInciNom.trim());
			        if (texto.trim().equals("")){
			        }else{
				        exif.setAttribute(ExifInterface.TAG_MODEL, texto.trim());
			        }
			        try {
						exif.saveAttributes();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}   
			} else {
			    // Without a note, only DES/GRE licences are resized and given the Make tag; other
			    // licences are just re-encoded at quality 80.
			    if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")){
				    bitmap = redimensionarMaximo(bitmap,piImgMax);
			    }
			
		    
			    File f3 = new File(mCurrentPhotoPath);
			    FileOutputStream fo;
				try {
					fo = new FileOutputStream(f3);
					bitmap.compress(CompressFormat.JPEG, iCompresion, fo );
					if (pcLicencia.trim().equals("DES") || pcLicencia.trim().equals("GRE")){
				        ExifInterface exif = null;
						try {
							exif = new ExifInterface(mCurrentPhotoPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
				
				        exif.setAttribute(ExifInterface.TAG_MAKE, pcInciNom.trim());
				        try {
							exif.saveAttributes();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}   
			}	    
	
		    // The processed bitmap is kept so onSaveInstanceState can store it.
		    mImageBitmap = bitmap;
		    mImageView.setImageBitmap(mImageBitmap);
		    mImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(this, "5", Toast.LENGTH_SHORT).show();		
		}
	}
	/**
	 * Fits the longer side to maximo and keeps the aspect ratio; an image that already fits is
	 * copied at its own size. For 4000x3000 with maximo 3000, newAncho = 3000*3000/4000 = 2250 and
	 * newAlto = 3000. These are passed as width 3000 and height 2250, which is why the arguments
	 * below appear in that order.
	 */
	public Bitmap redimensionarMaximo(Bitmap Img, int maximo){ 
		try {
			int ancho = Img.getWidth();  
		    int alto = Img.getHeight();  
	
		    if(ancho<=maximo && alto<=maximo){
		        return Bitmap.createScaledBitmap(Img, ancho, alto, false);
		    }
	
		 
		    int newAncho=0;
		    int newAlto=0;
		 
		    if(ancho>alto){  
		        newAncho=alto*maximo/ancho;
		        newAlto=maximo;
		    }else{
		        newAlto=ancho*maximo/alto;
		        newAncho=maximo;
		    }
		 
		    return Bitmap.createScaledBitmap(Img, newAlto, newAncho, false);
		  
		} catch (Exception e) {
			Toast.makeText(this, "6", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	public Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float maximo){
		try {	
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			float scaleWidth = width;
			float scaleHeight = height;
			Matrix matrix = new Matrix();
			if (scaleWidth > maximo){
				matrix.postScale(maximo / scaleWidth, scaleHeight);
				return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);					
			}else{
				if (scaleHeight > maximo){
					matrix.postScale(scaleWidth, maximo / scaleHeight);
					return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);					
				}else{
					matrix.postScale(scaleWidth, scaleHeight);
					return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);	
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "7", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	
	/**
	 * Asks the media scanner to index the file. KitKat and older get a file Uri. Newer releases
	 * get a content Uri from FileProvider, whose authority must match the provider declared for
	 * the app; a path outside its configured roots throws and ends in the catch.
	 */
	private void galleryAddPic() {
		try {
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    
		    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				File f = new File(mCurrentPhotoPath);
			    Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
			    this.sendBroadcast(mediaScanIntent);			
			} else {
			    mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			    
				Uri fileUri = null;
				
		        fileUri = FileProvider.getUriForFile(this,
		          "quaritix.app.provider", new File(mCurrentPhotoPath));				
				
		        mediaScanIntent.setData(fileUri);
			    this.sendBroadcast(mediaScanIntent);				
			}
		} catch (Exception e) {
			Toast.makeText(this, "8", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Creates the output file before launching the camera and sets mCurrentPhotoPath, because the
	 * camera writes the full-size image to EXTRA_OUTPUT and onActivityResult only receives the
	 * status. The read/write flags let the camera app use the content Uri.
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		try {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
		    switch(actionCode) {
		        case ACTION_TAKE_PHOTO_B:
				    // Up to KitKat a plain file Uri is passed; later releases need the
				    // FileProvider Uri, because exposing file Uris to other apps is rejected from
				    // Android 7.
				    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						File f = null;
					    f = setUpFoto();
		    	        mCurrentPhotoPath = f.getAbsolutePath();
		    	        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));				
				    } else {
				    	File photoFile = null;
				        try {
				        	photoFile = setUpFoto();
				            mCurrentPhotoPath = photoFile.getAbsolutePath();
				            
					        Uri photoURI = FileProvider.getUriForFile(this,
					          "quaritix.app.provider", photoFile);
				
					          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					    } catch (IOException ex) {
		    	        ex.printStackTrace();
		    	        mCurrentPhotoPath = null;
					    }
				    }
		            break;				
		        default:			
		            break;
		    }		
		    // The camera is launched even when the file could not be prepared in the newer branch;
		    // in that case mCurrentPhotoPath is null and handleBigCameraPhoto skips processing.
		    startActivityForResult(takePictureIntent, actionCode);
		} catch (Exception e) {
			Toast.makeText(this, "9", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Runs only when a path was recorded. The client copy is taken after setImagen, so it includes
	 * the drawn text and the EXIF tags.
	 */
	private void handleBigCameraPhoto() {
		try {
			if (mCurrentPhotoPath != null) {
				setImagen();
				if (lVerCliente) {
					
					File origen = new File(mCurrentPhotoPath);
					File destino = new File(mCurrentPhotoPath.replace("IMGCLIHIST", "IMGCLI"));
					
					try {
						copiarFicheroCli(origen, destino);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "10", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Copies the file in 1 KB chunks until read returns -1 at end of file. Errors are caught and
	 * shown as a toast here, so the declared IOException does not reach the caller from this body.
	 */
	public void copiarFicheroCli(File origen, File destino) throws IOException {
		try {
			InputStream in = new FileInputStream(origen);
	        OutputStream out = new FileOutputStream(destino);
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	        	out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	    } catch (Exception e) {
			Toast.makeText(this, "11", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * getWritableDatabase creates or upgrades the database as needed; any failure message is shown
	 * and false is returned, which skips loading the managers.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this.getApplicationContext());

			db = myBDAdapter.getWritableDatabase();

			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Returns true only when a General record was read. Exceptions are swallowed, so a failure
	 * looks the same as a missing record.
	 */
	private boolean CargaGenerales() {
		boolean resul = false;
		
		try{
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null) {
				resul = true;
			}
		} catch (Exception e) {
		}
		
		return resul;
	}
		
	/**
	 * Empty strings are the defaults for the text values, so missing preferences add nothing to
	 * the file name.
	 */
	private void leeParametros() {
		SharedPreferences preferencias = getSharedPreferences(
				"parametros", Context.MODE_PRIVATE);
		pcEmisor = preferencias.getString("emisor", "");
		pcLicencia = preferencias.getString("licencia", "");
		pcEmpresa = preferencias.getString("empresa", "");
		pcDelegacion = preferencias.getString("delegacion", "");
		piImgMax = preferencias.getInt("imgmax", 3000);
	}

	protected void Salida() {
		finish();
	}

    /**
     * True when at least one activity can handle the action with the default category; any failure
     * counts as not available.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        boolean lresult = false;

        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(action);
            List<ResolveInfo> list =
              packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
            	lresult =  true;
            }else{
            	lresult =  false;
            }
		} catch (Exception e) {
			lresult =  false;
		}
        return lresult;
    }	
	
    /**
     * When no activity handles the intent, the button keeps its label with the noSePuede text in
     * front and stops accepting clicks.
     */
    private void setBtnListenerOrDisable( 
            Button btn, 
            View.OnClickListener onClickListener,
            String intentName
    ) {
		try {
			if (isIntentAvailable(this, intentName)) {
	            btn.setOnClickListener(onClickListener);        	
	        } else {
	        	btn.setText( 
		            getText(R.string.noSePuede).toString() + " " + btn.getText());
	        	btn.setClickable(false);
	        }			
		} catch (Exception e) {
			Toast.makeText(this, "12", Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * Each MOTIVOS row becomes a Combo whose code is column 0 padded to three digits (7 becomes
	 * "007") and whose name is column 1. The SELECT * means this depends on the table's column
	 * order. When plObjeti is set, the 999 entry is selected and the spinner is disabled; errors
	 * leave the list as far as it got.
	 */
	private void cargaSPMotivos() {

		String query = "";
		
		try {
			if (plObjeti) {
				query = "SELECT * FROM MOTIVOS WHERE fiMotCod = 999 ORDER BY fiMotCod";
			} else {
				query = "SELECT * FROM MOTIVOS WHERE fiMotCod < 951 ORDER BY fiMotCod";
			}

			oCombo = new Combo("000", "Sin motivo");
			arrInci.add(oCombo);

			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					oCombo = new Combo(String.format(Locale.getDefault(),
							"%03d", c.getInt(0)), c.getString(1));
					arrInci.add(oCombo);
				} while (c.moveToNext());
			}
			c.close();

			adapInc = new IncilinAdapter(this, arrInci);
			spInci.setAdapter(adapInc);
			spInci.setSelection(0);

			if (plObjeti) {
				for (int i = 0; i < adapInc.getCount(); i++) {
					if (adapInc.getCodigo(i).toString().trim().equals("999")) {
						spInci.setSelection(i);
					}
				}
				spInci.setEnabled(false);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The code is placed straight into the SQL, where "005" reads as the number 5 against
	 * fiMotCod. Returns true if any matching row has "S" in column 2.
	 */
	private boolean InciSemi(String cInci) {
		boolean lSemi = false;
		String query = "";

		query = "SELECT * FROM MOTIVOS WHERE fiMotCod = " + cInci;
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
				if (c.getString(2).trim().equals("S")) {
					lSemi = true;
				}
			} while (c.moveToNext());
		}
		c.close();
		return lSemi;
	}

	/**
	 * Both managers share the single open db handle, so AbrirBD must run first.
	 */
	private boolean CargaGestores() {
		boolean resul = false;
		
		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);

			resul = true;
		} catch (Exception e) {
		}

		return resul;
	}
	
	/**
	 * Clears the old path before each capture, so a failed dispatch does not leave the previous
	 * file to be processed or renamed. The field is initialised before onCreate, so it is ready
	 * when setBtnListenerOrDisable attaches it.
	 */
	View.OnClickListener mTakePicOnClickListener = 
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try {
            mCurrentPhotoPath = null;
            dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
        	} catch (Exception e) {
				Toast.makeText(v.getContext(), "11", Toast.LENGTH_SHORT).show();
			}
        }
    };
}
