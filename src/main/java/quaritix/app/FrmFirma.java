/*
 * Captures a handwritten signature for an order, together with the signer's NIF and name, and
 * stores it as a JPEG tagged with EXIF data. onCreate reads the order keys from the intent extras,
 * builds the file name from them, reads the GPS preference and, when allowed, starts ServicioGPS2.
 * Each edit of the name field snapshots the current coordinates and runs Hilo, which fetches a
 * reverse-geocoding reply; getCityAddress then writes the locality into tvPoblacion. The NIF field
 * is normalised by fxCif when focus leaves it or Enter is pressed, and fxEmpresaCIF handles
 * company codes. OK calls save(), which writes the file, a gallery copy and the EXIF fields taken
 * from the screen, then returns result code 7.
 */
package quaritix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quaritix.adapters.CaptureBitmapView;
import quaritix.beans.MdShared;
import quaritix.uti.ServicioGPS2;

public class FrmFirma extends Activity  {


    //Variables pasadas entre formularios
    private static String pcPedido ;
    /**
     * These order keys are static, like pcPedido above, so each onCreate overwrites them and every
     * instance shares them. piEjer, pcSerie, piCentro, pcEmisor and pdNumero also make up the file
     * name pcNomFirma.
     */
    private static int piEjer ;
    private static String pcSerie ;
    private static int piCentro ;
    private static String pcEmisor ;
    private static float pdNumero ;


    /**
     * Holds the reply of the last reverse-geocoding request. Hilo.doInBackground writes it on a
     * worker thread and onPostExecute reads it on the UI thread. When the request or parse fails,
     * it stays an empty object.
     */
    JSONObject jsonObject ;
    /**
     * ObtenerDireccion snapshots these coordinates before each lookup. They go into the request
     * URL and into the EXIF fields in save(). Both stay 0.0 until GPS gives a location.
     */
    private double pdLatitudNEW   ;
    private double pdLongitudNEW  ;

    // Objeto que controla el GPS
    public ServicioGPS2 ServGPS ;

    /**
     * Drawing surface added to signLayout in onCreate. save() takes its bitmap and btnBorrar
     * clears it.
     */
    private CaptureBitmapView mSig;
    /**
     * Fetched from mSig on the first save() and reused by every later save of this instance.
     */
    private Bitmap mBitmap;
    /**
     * Target JPEG. save() and leerFirma() both rebuild it as directory plus pcNomFirma plus
     * ".jpg".
     */
    File mypath;

    File directory;
    /**
     * Built once in onCreate from: the company as %03d, the year as %04d, the serie, the centro as
     * %02d, the emisor as %02d, and pdNumero as %f with any comma turned into a dot. For example,
     * company "5", year 7, serie "A", centro 3, emisor "12" and number 45 give
     * 0050007A031245.000000. Integer.parseInt throws if the company or emisor text is not a
     * number.
     */
    private String pcNomFirma ;
    /**
     * True once fxCif has accepted the current NIF, so a later focus loss or Enter does not
     * recompute it. It is reset when the field gains focus, is edited or is empty; setText with
     * the accepted value resets it too, so the callers set it again after that.
     */
    private boolean lYaCalculado ;
    /**
     * Filled by leeParametros from the sdGPS preference, so onCreate must call leeParametros
     * before testing it.
     */
    private boolean plshServicioGPS = false ;
    /**
     * Set on the first no-GPS warning and never cleared, so ObtenerDireccion warns at most once
     * per activity instance.
     */
    private boolean lAvisoGPS ;

    /**
     * Passed to requestPermissions in PermisoUbicacion and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * Both entries must be granted. PermisoUbicacion and onRequestPermissionsResult check them by
     * position, index 0 and 1.
     */
    private String[] permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };


    LinearLayout mContent;


    private Button btnOK;
    private Button btnSalir;
    private Button btnBorrar;
    EditText etNif ;
    EditText etNombre ;
    TextView tvFecha ;
    TextView tvPoblacion ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.pantalla_firma);

    setTitle("FIRMA");

    // Datos del pedido recibidos
    Bundle bundle = getIntent().getExtras();
    // Absent int or float extras read as 0 and absent strings as null. A null emisor then makes
    // the file-name parse below throw.
    pcPedido = bundle.getString("Pedido");
    piEjer = bundle.getInt("Ejercicio");
    pcSerie = bundle.getString("Serie");
    piCentro = bundle.getInt("Centro");
    pcEmisor = bundle.getString("Terminal");
    pdNumero = bundle.getFloat("Numero");


        btnOK = (Button) findViewById(R.id.btnOK);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnBorrar = (Button) findViewById(R.id.btnBorrar);

        etNif = (EditText) findViewById(R.id.etnif);
        etNombre = (EditText) findViewById(R.id.etnombre);
        tvFecha = (TextView) findViewById(R.id.tvfecha);
        tvPoblacion = (TextView) findViewById(R.id.tvpoblacion);

        mContent = (LinearLayout) findViewById(R.id.signLayout);

        // Created in code rather than from the layout, and stretched to fill signLayout in both
        // directions.
        mSig = new CaptureBitmapView(this, null);
        mContent.addView(mSig, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) ;

        // Nombre del fichero de firma: empresa, ejercicio, serie, centro, emisor y número
        pcNomFirma = String.format(Locale.getDefault(),"%03d",Integer.parseInt(FrmStart.cshEmpresa)) +
                     String.format(Locale.getDefault(),"%04d",piEjer) + pcSerie +
                     String.format(Locale.getDefault(),"%02d",piCentro) +
                     String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) +
                     String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");


        // Leo los parámetros de la configuración
        leeParametros();

        // Programo los eventos de la pantalla
        eventos() ;


        // GPS starts only if the sdGPS preference is on (default true) and both location
        // permissions are granted, here or later in the permission dialog.
        if (plshServicioGPS) {
            // When permission is missing, PermisoUbicacion fires the runtime request and returns
            // false. The service is then started from onRequestPermissionsResult, not here.
            if (PermisoUbicacion()) {
                // Inicio el servicio del GPS
                ServGPS = new ServicioGPS2(FrmFirma.this);
            }
        }

        // Asigno el formato a la fecha
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Shows the device's current day. It is only displayed; save() does not write it.
        String afecha = sdf.format(new Date());
        tvFecha.setText(afecha);

    }

    private void eventos()
    {
        // Closing without setResult leaves the caller with the default canceled result.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The result code 7 is set only when save() stored the signature.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!save()) {
                    Aviso("No se ha podido grabar la firma");
                    return;
                }
                setResult(7);
                finish();
            }
        });

        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears only the drawing; the NIF and name fields keep their text.
                mSig.ClearCanvas();
            }
        });

        // Control de eventos
        etNombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of the name. Each keystroke starts a new address lookup;
                // without GPS the no-GPS dialog is shown only once.
                ObtenerDireccion();
            }
        });




        etNif.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit marks the value as not yet checked, including the setText calls made by
                // the NIF handlers below.
                lYaCalculado = false;
            }
        });

        // Evento de Cambio del Nif
        etNif.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus, or leaving the field empty, only resets the flag. fxCif runs only
                // when focus leaves a non-empty field that has not been checked yet.
                if(hasFocus || etNif.getText().toString().trim().equals("")){
                    lYaCalculado = false;
                    return;
                }
                if (!lYaCalculado) {
                    String lcNif = fxCif(etNif.getText().toString().trim());
                    // fxCif signals rejection with an empty string, and a result containing a
                    // space is refused too. Aviso returns at once, so the field is cleared before
                    // the user dismisses the dialog.
                    if (lcNif.trim().equals("") || lcNif.trim().contains(" ")){
                        Aviso("Cif erróneo");
                        etNif.setText("");
                    }else {
                        etNif.setText(lcNif);
                        lYaCalculado = true;
                    }
                }
            }
        });

        etNif.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled. With text present, the event is
                // consumed even when the value was already checked. With an empty field it falls
                // through to false, and the default Enter handling runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!etNif.getText().toString().trim().equals("")) {
                                if (!lYaCalculado) {
                                    String lcNif = fxCif(etNif.getText().toString().trim());
                                    if (lcNif.trim().equals("") || lcNif.trim().contains(" ")) {
                                        Aviso("Cif erróneo");
                                        etNif.setText("");
                                    } else {
                                        etNif.setText(lcNif);
                                        lYaCalculado = true;
                                    }
                                }
                                return true;
                            }
                    }
                }
                return false;
            }
        });

    }

    /**
     * The bitmap is taken from the drawing view on the first call and reused after that.
     * Returns true once the file and its EXIF fields are written.
     */
    public boolean save()  {
        if (mBitmap == null)
            mBitmap = mSig.getBitmap();
        Canvas canvas = new Canvas(mBitmap);

        try {
            directory = new File(MdShared.RutaFirmas(getApplicationContext())) ;
            mypath = new File(directory,pcNomFirma+".jpg") ;

            // Grabo la imagen como fichero
            FileOutputStream mFileOutStream = new FileOutputStream(mypath);
            // Writes a JPEG at quality 98, overwriting any earlier file for the same order. The
            // stream is closed before ExifInterface reopens the file by path.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 98, mFileOutStream);
            mFileOutStream.flush();
            mFileOutStream.close();

            // Also inserts a copy into the MediaStore image collection with the title "title"; the
            // returned URI is only logged.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "title", null);
            Log.v("tag_capturafirma","url: " + url);

            ExifInterface exif = new ExifInterface(mypath.getAbsolutePath());
            String f = exif.getAttribute(ExifInterface.TAG_USER_COMMENT) ;

            // Grabo la información en la imagen
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT,etNombre.getText().toString() + " " + etNif.getText().toString().trim() + " ");
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION,tvPoblacion.getText().toString().trim()) ;
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,String.valueOf(pdLatitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF,String.valueOf(pdLatitudNEW));
            exif.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF,String.valueOf(pdLongitudNEW)) ;
            exif.setAttribute(ExifInterface.TAG_ARTIST,etNombre.getText().toString());
            // This second write of TAG_IMAGE_DESCRIPTION replaces the trimmed value set above with
            // the untrimmed text.
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION,tvPoblacion.getText().toString());

            // Los grabo
            exif.saveAttributes();
            // Reached only after saveAttributes has rewritten the file without throwing.
            return true;

        } catch(Exception e) {
            // Any failure in creating, compressing or tagging the file is logged. The caller then
            // stays on the screen without setting the result code.
            Log.v("tag_capturafirma", e.toString());
        }
        return false;
    }

    public void leeParametros(){
        // Reads the private "parametros" preferences; a missing sdGPS key counts as on.
        SharedPreferences sharedPreferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plshServicioGPS  = sharedPreferences.getBoolean("sdGPS", true);
    }

    public void Aviso(String pcCadena) {
        // The dialog is non-cancelable, so only its single Aceptar button closes it. show() does
        // not block, so callers carry on before the user answers.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(FrmFirma.this);
        dialogo1.setTitle("Teradroid (Ejemplo)");
        dialogo1.setMessage(pcCadena);
        dialogo1.setCancelable(false);
        dialogo1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
                dialogo1.dismiss();
            }
        });
        dialogo1.create().show();
    }

    protected void ObtenerDireccion() {
        // Needs both a started service and a usable location. The service stays null when the
        // preference is off or permission was refused.
        if ( ServGPS != null && ServGPS.canGetLocation() ) { // Encendido el GPS

            // The coordinates are copied into fields before the task starts, so doInBackground and
            // save() both see this snapshot.
            pdLatitudNEW = ServGPS.getLatitude();
            pdLongitudNEW = ServGPS.getLongitude();

            // Preparamos la obtención de la de dirección a partir de la ubicación...
            Hilo t = new Hilo();
            t.execute();
        } else { // Sin posicionamiento GPS
            if (!lAvisoGPS) {
                lAvisoGPS = true;
                Aviso("No hay posicionamiento GPS");
            }
        }
    }


    /**
     * Runs the HTTP request off the UI thread. It hands the parsed reply to getCityAddress in
     * onPostExecute, which runs on the UI thread where tvPoblacion may be changed.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Obtenemos la Direcccion
            String _Location = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+
                                pdLatitudNEW+","+pdLongitudNEW+ MdShared.API_GEOLOCALIZA;

            // The query is latlng=latitude,longitude, with MdShared.API_GEOLOCALIZA appended as
            // the rest of the URL.
            HttpGet httpGet = new HttpGet(_Location);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                InputStreamReader isrTemporal = new InputStreamReader(stream, "UTF-8");

                int b;
                // Appends one decoded UTF-8 char at a time until read returns -1 at end of stream.
                while ((b = isrTemporal.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // Runs whether or not the request succeeded, releasing the client's connections.
                client.getConnectionManager().shutdown();
            }
            // On any network error the builder is empty. new JSONObject("") then throws, so
            // jsonObject keeps this empty object; having no results key, getCityAddress ignores
            // it.
            jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            getCityAddress(jsonObject);
        }
    }

    // Obtiene la ciudad a partir de la dirección...
    protected void getCityAddress(JSONObject jsonObject) {
        // Uses only the first entry of results and checks every type of each address component.
        // The city is shown upper-cased, and is blank when that first result has no locality
        // component. save() later writes this text as the image description.
        String acalleN = "" ;
        String acalle = "" ;
        String aciudad = "" ;
        String aprovincia = "" ;
        String acodpostal = "" ;

        if (jsonObject.has("results")) {
            try {
                JSONArray results=jsonObject.getJSONArray("results");
                if(results.length()>0) {
                    JSONObject result = results.getJSONObject(0);
                    JSONArray address_components = result.getJSONArray("address_components");
                    for(int i=0;i<address_components.length();i++){
                        JSONObject component = address_components.getJSONObject(i);
                        JSONArray tipesComponent = component.getJSONArray("types");
                        for(int j=0;j< tipesComponent.length();j++){
                            String tipeString = tipesComponent.getString(j);
                            if(tipeString.equals("street_number")){
                                acalleN = component.getString("long_name");
                            }
                            if(tipeString.equals("route")){
                                acalle = component.getString("long_name");
                            }
                            if(tipeString.equals("locality")){
                                aciudad = component.getString("long_name");
                            }
                            if(tipeString.equals("administrative_area_level_2")){
                                aprovincia = component.getString("long_name");
                            }

                            if(tipeString.equals("postal_code")){
                                acodpostal = component.getString("long_name");
                            }
                        }
                    }

                    String  ll_Ciudad = aciudad;
                    tvPoblacion.setText(ll_Ciudad.toUpperCase()) ;
                }
            } catch (JSONException e) {
                // A malformed reply leaves tvPoblacion unchanged, unless the text was already set
                // before the error.
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true only if both location permissions are already granted. Otherwise it fires the
     * runtime request and returns false, leaving the service start to onRequestPermissionsResult.
     */
    private boolean PermisoUbicacion() {

        boolean listPermissionsNeeded = false;

        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded = true;
        } else {
            ActivityCompat.requestPermissions(this,permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE );
        }
        return listPermissionsNeeded;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // A canceled request arrives with an empty grantResults array; the length check sends it
        // to the toast before any index is read.
        if ( (requestCode == MULTIPLE_PERMISSIONS_REQUEST_CODE) && ((grantResults.length < 2) || (grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults[1] != PackageManager.PERMISSION_GRANTED)) ){
            Toast.makeText(this, " No tienes Permisor ubicacion", Toast.LENGTH_LONG).show();
        } else if ((requestCode == MULTIPLE_PERMISSIONS_REQUEST_CODE) && (ServGPS == null)) {
            ServGPS = new ServicioGPS2(FrmFirma.this);
        }
    }

    /**
     * Returns the NIF with its control character, or "" when rejected. Input that starts with a
     * digit gets lcChars[n % 23] after an 8-digit zero-padded number, and any trailing letter
     * typed is dropped and recomputed. Company letters go to fxEmpresaCIF. L, K, X, Y, M and Z use
     * the seven digits after the letter, with X, Y and Z prefixed by 0, 1 and 2. Any exception
     * gives "". lYaCalculado is set unless llError was raised.
     */
    private String fxCif( String cif){
        String lcValida ;
        String lcVal = "" ;
        String lcCif = "" ;
        double f;
        boolean llError = false ;
        String lcChars = "TRWAGMYFPDXBNJZSQVHLCKE";
        String lcDigito1 = "" ;
        String lcParte ;
        long liCifra ;


        try {

            // For empty input this substring throws, so the empty case ends in the catch and
            // returns "".
            lcValida = cif.trim().substring(0,1) ;

            if (!cif.trim().equals("")) {
                if (MdShared.isNumerico(lcValida, 0)) {

                    if (MdShared.isNumerico(cif.trim(), 0)) {

                        // More than eight digits, or a negative value, sets the error flag.
                        if (cif.trim().length() <= 8 && Double.parseDouble(cif.trim()) >= 0) {
                            if (!cif.trim().equals("")) {
                                cif = cif.trim();
                                f = Double.parseDouble(cif);

                                // A value of 0 raises no error but leaves lcCif empty, so the
                                // caller still treats it as rejected.
                                if ((f > 0) && (f < 100000000)) {
                                    lcParte = String.format(Locale.getDefault(),"%08.0f",f);

                                    // Example: 12345678 % 23 = 14, and index 14 of lcChars is Z,
                                    // giving 12345678Z. Likewise 123 gives 00000123P.
                                    liCifra = ((long) f % (long) 23);
                                    lcCif = lcParte + lcChars.substring((int) liCifra, (int) liCifra + 1);
                                }
                            }
                            // Capturo error si no es numérico
                        } else {
                            llError = true;
                        }
                    } else {

                        // Input with a non-digit tail has its last character cut and the letter
                        // recomputed from the rest, so 12345678A becomes 12345678Z.
                        lcParte = cif.substring(0,cif.trim().length() - 1);
                        if (MdShared.isNumerico(lcParte, 0)) {
                            if (!(Double.parseDouble(lcParte) < 0) && (lcParte.length() <= 8)) {

                                f = Double.parseDouble(lcParte);
                                if ((f > 0) && (f < 100000000)) {

                                    lcParte = String.format(Locale.getDefault(),"%08.0f",f);

                                    liCifra = ((long) f % (long) 23);
                                    lcCif = lcParte + lcChars.substring((int) liCifra, (int) liCifra + 1);
                                }
                            } else {
                                llError = true;
                            }
                        }
                    }
                }else {
                    // Company-code letters. K is not in this list, so it falls to the L/K/X/Y/M/Z
                    // branch below.
                    if (lcValida.equals("A") || lcValida.equals("B") || lcValida.equals("C") || lcValida.equals("D") ||
                       lcValida.equals("E") || lcValida.equals("F") || lcValida.equals("G") || lcValida.equals("H") ||
                       lcValida.equals("J") || lcValida.equals("P") || lcValida.equals("Q") || lcValida.equals("R") ||
                       lcValida.equals("S") || lcValida.equals("U") || lcValida.equals("V") || lcValida.equals("N") || lcValida.equals("W")) { // Compruebo la empresa

                        // The code is accepted when the part between the first and last characters
                        // is numeric, or, failing that, the part before the last two.
                        if (MdShared.isNumerico(cif.trim().substring(1, cif.trim().length() - 1),0)) {

                            cif = cif.trim() ;
                            lcCif = fxEmpresaCIF(cif);

                        } else if (MdShared.isNumerico(cif.trim().substring(1, cif.trim().length() - 2),0)) {

                            cif = cif.trim() ;
                            lcCif = fxEmpresaCIF(cif);
                        }

                    }else {
                        // Compruebo las letras del Nif válidas: L, K, X, Y, M o Z
                        if ((cif.trim().length() < 9 && (lcValida.equals("L") || lcValida.equals("K") ||
                                lcValida.equals("X") || lcValida.equals("Y") || lcValida.equals("M") || lcValida.equals("Z"))) ||
                            ((cif.trim().length() == 9) && (lcValida.equals("L") || lcValida.equals("K") ||
                                 lcValida.equals("X") || lcValida.equals("Y") || lcValida.equals("M") || lcValida.equals("Z")   ))) {
                            lcVal = "" ;

                            // The test above admits lengths up to nine. A ninth character, the
                            // typed control letter, is cut so the letter is recomputed.
                            // substring(1, 8) then needs at least eight characters; shorter input
                            // throws and the catch rejects it.
                            if (cif.trim().length() == 9){
                                cif = cif.trim() ;
                                cif = cif.substring(0,8) ;
                            }

                            lcVal = cif.trim().substring(1, 8);
                            if (lcVal.length() > 7 || lcVal.length() == 0 || !MdShared.isNumerico(lcVal,0)) {
                                llError = true;
                            } else {

                                // X, Y and Z stand for a leading 0, 1 or 2 in the number used for
                                // the check; L, K and M add nothing.
                                if (lcValida.equals("X")){
                                    lcVal = "0" + lcVal ;
                                }

                                if (lcValida.equals("Y")){
                                    lcVal = "1" + lcVal ;
                                }

                                if (lcValida.equals("Z")){
                                    lcVal = "2" + lcVal ;
                                }
                                // Será el código del cif
                                f = Double.parseDouble(lcVal);
                                if ((f > 0) && (f < 100000000)) {
                                    cif = cif.trim() ;
                                    lcVal = cif.substring(1, 8);

                                    // Example: X1234567 gives 01234567, and 1234567 % 23 = 19,
                                    // which is L in lcChars, so the result is X1234567L. The
                                    // output keeps the original letter and the seven digits reread
                                    // just above, not the prefixed number.
                                    liCifra = ((long) f % (long) 23);

                                    lcDigito1 = lcValida + lcVal + lcChars.substring((int) liCifra, (int) liCifra + 1);

                                    lcCif = lcDigito1 ;
                                }
                            }
                        } else {
                            llError = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            llError = true;
        }

        if (!llError){
            lYaCalculado = true ;
        }

        return (lcCif);
    }


    private String fxEmpresaCIF(String pcCif) {
// -------------------------------------------------------------------------------------------------
// Valida el CIF de una empresa y, si falta el carácter de control, lo añade.
//
//           CIF = Letra (1) + Número (7) + Control (1)
//
// El control es un dígito (0-9) o, si el CIF empieza por K, P, Q, R, S o W,
// una letra de la A a la J.
//
// Cálculo:
//   1.- Se suman los dígitos de las posiciones 2, 4 y 6.
//   2.- Los dígitos de las posiciones 1, 3, 5 y 7 se multiplican por 2 y se suman
//       las unidades y decenas de cada resultado.
//   3.- El control es (10 - (suma total % 10)) % 10.
//
// Devuelve el CIF válido (completado si hace falta) o "" si no es correcto.
// -------------------------------------------------------------------------------------------------
        int cont ;
        int p ;
        int i ;
        int pares ;
        String lcData ;
        String lcNcifLetras ;
        double f ;
        String result ;

        String[] calculos1 = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H","I", "J"
        };

        pcCif = pcCif.trim() ;
        result = "" ;

        try {
            // Carácter de control introducido

            lcData = "";
            // Characters after the ninth are ignored. Input shorter than eight characters makes
            // the digit reads below throw, so the result is "".
            if (pcCif.length() > 8) {
                lcData = pcCif.substring(8,9);
            }

            cont = 0;
            pares = 0;

            // x takes 1, 3 and 5. Each pass adds the even-position digit at x+1 to pares, and the
            // digit sum of twice the digit at x to cont. Position 7 is handled after the loop.
            for(int x = 1; x < 6; x+=2){
                pares += MdShared.StringToInteger(pcCif.substring(x + 1,x + 2));
                i = 2 * MdShared.StringToInteger(pcCif.substring(x,x + 1));
                cont += ((i % 10) + (int) MdShared.Trunca(0,(i / 10)));
            }

            i = 2 * MdShared.StringToInteger(pcCif.substring(7,8));

            cont += ((i % 10) + (int) MdShared.Trunca(0,(i / 10)));
            // Example: for B1234567, pares = 2+4+6 = 12. Twice 1, 3, 5 and 7 gives 2, 6, 10 and
            // 14, whose digit sums give cont = 2+6+1+5 = 14. So f = (10 - 26 % 10) % 10 = 4.
            f = ((10 - ((pares + cont) % 10)) % 10);

            if ( (pcCif.substring(0,1).equals("K")) || (pcCif.substring(0,1).equals("P")) ||
                (pcCif.substring(0,1).equals("Q")) || (pcCif.substring(0,1).equals("R")) ||
                (pcCif.substring(0,1).equals("S") || (pcCif.substring(0,1).equals("W")))  ){
                // The letter is calculos1[p - 1], with p taken as 10 when the check value is 0.
                p = (int) f;
                if (p == 0) {
                    p = 10;
                }
                // With check value 4, a P code gets calculos1[3] = D; a value of 0 gives J.
                result = calculos1[p - 1] ;
                lcNcifLetras = calculos1[p - 1] ;

            } else{
                // Codes starting with A, B, E or H, like every other non-letter code, put the bare
                // check digit in result.
                if ( (pcCif.substring(0,1).equals("A")) || (pcCif.substring(0,1).equals("B"))  || (pcCif.substring(0,1).equals("E")) ||
                   (pcCif.substring(0,1).equals("H")) ){
                    result = result + String.valueOf((int) f % 10);
                    lcNcifLetras = String.valueOf((int) f % 10) ;
                }else {
                    result = result + String.valueOf((int) f % 10);
                    lcNcifLetras = String.valueOf((int) f == 0 ? 9 : (int) f) ;
                }
            }

            // A typed control that matches either form returns the input as given. With no control
            // and eight characters the control is appended, so B1234567 becomes B12345674 and
            // P1234567 becomes P1234567D. Any other mismatch returns "".
            if (!(lcData.trim().equals(result) || (lcData.trim().equals(lcNcifLetras)))){
                    if (lcData.trim().equals("") && ((pcCif.length() + result.length()) == 9)){
                        result = pcCif + result ;
                    }else{
                        result = "";
                    }
            }else{
                result = pcCif ;
            }

        } catch(Exception e){
            result = "" ;
        }

        return (result);
    }

    /**
     * Back is ignored, so the screen closes only through Salir, with no result, or through OK
     * after a successful save.
     */
    @Override
    public void onBackPressed()
    {
        // Para que no haga nada
    }


    /**
     * Opens the EXIF data of the file save() writes for this order and rewrites it with
     * saveAttributes. It reads the user comment, and the destination latitude ref where save()
     * stores the latitude. ExifInterface throws IOException if the file cannot be read.
     */
    private void leerFirma() throws IOException {

        directory = new File(MdShared.RutaFirmas(getApplicationContext())) ;
        mypath = new File(directory,pcNomFirma+".jpg") ;

        // Leo los parámetros de la Firma
        ExifInterface exif = new ExifInterface(mypath.getAbsolutePath());
        String lcNombre = exif.getAttribute(ExifInterface.TAG_USER_COMMENT) ;

        exif.saveAttributes() ;

        String admision = exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF) ;
    }

}
