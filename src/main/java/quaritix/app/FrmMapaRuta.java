/*
 * Shows a route of client addresses as numbered markers on a Google map and lets the user pick a
 * stop or open it in Google Maps. Four parallel string lists (addresses, names, latitudes,
 * longitudes) come from the intent extras or the saved state and share one index. Once getMapAsync
 * delivers the map, onMapReady turns each entry into a position, geocoding the address when its
 * latitude is 0. It then adds one marker per stop, fills the spinner with the names, attaches its
 * listener and moves the camera to the first stop. Tapping a marker's info window asks for
 * confirmation in a dialog that blocks until it is answered.
 */
package quaritix.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.beans.Combo;
import quaritix.zoom.PopupAdapterMapa;

public class FrmMapaRuta extends FragmentActivity implements OnMapReadyCallback {

    //=========CLASES==============
    private Combo oCombo;
    //============================

    //==========DIALOGO===========
    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * Answer from the last DialogoAviso: true for Si, false for No. The caller reads it right
     * after DialogoAviso returns.
     */
    private boolean plResul;
    Spinner spDirecciones;
    /**
     * Stays true until onMapReady has filled the spinner and attached its listener; while it is
     * true, selections do not move the camera.
     */
    boolean plINI = true;
    //============================

    //Servicio de GPS
    private ArrayList<String> CoordClientes; //Direcciones con GPS
    private ArrayList<String> NombresClientes; //Nombres de clientes de las direcciones
    /**
     * Latitude and longitude are kept as text and parsed in ObtenerLatLng; a latitude of "0" means
     * the stop has no stored coordinates.
     */
    private ArrayList<String> gpsClientesLat; //gps latitud
    private ArrayList<String> gpsClientesLon; //gps longitud

    //=========VARIABLES GPS======
    private double iLatIni = 0;
    private double iLongIni = 0;
    /**
     * Number of stops, set from CoordClientes.size() in onMapReady before any marker is added;
     * NuevoMarcador compares against it to pick the destination icon.
     */
    private int NumElem = 0;
    /**
     * Null until onMapReady runs; every method that draws markers or moves the camera needs it to
     * be set.
     */
    GoogleMap mapa;
    //tListado de puntos
    ArrayList<LatLng> markerPoints;
    //============================

    //=========VARIABLES ZOOM MENU===============
    private int vista = 0; //0-NORMAL, 1-HIBRIDO, 2-SATELITE, 3-TERRENO
    //===========================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.pantalla_maparuta);

            Bundle extras = this.getIntent().getExtras();
            CoordClientes = extras.getStringArrayList("LocGPS");

            NombresClientes = extras.getStringArrayList("NomClien");

            gpsClientesLat = extras.getStringArrayList("GPSLatitud");
            gpsClientesLon = extras.getStringArrayList("GPSLongitud");

            spDirecciones = (Spinner) findViewById(R.id.spinner1);

            // When a saved state holds the lists, its four lists replace the ones taken from the
            // intent extras.
            if (savedInstanceState != null && savedInstanceState.containsKey("LocGPS")) {
                CoordClientes = savedInstanceState.getStringArrayList("LocGPS");
                NombresClientes = savedInstanceState.getStringArrayList("NomClien");
                gpsClientesLat = savedInstanceState.getStringArrayList("GPSLatitud");
                gpsClientesLon = savedInstanceState.getStringArrayList("GPSLongitud");
            }

            //CARGAR MAPA
            markerPoints = new ArrayList<LatLng>();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // Map setup goes on asynchronously in onMapReady; nothing in onCreate touches mapa.
            mapFragment.getMapAsync(this);


        } catch (Exception e) {
            // Any failure while building the screen, such as a missing map fragment, ends here
            // with only a toast.
            Toast.makeText(getApplicationContext(), "DEBE ACTUALIZAR las aplicaciones externas de Google: Google Maps, Google Play, etc. " +
                    e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the spinner listener. It is called from onMapReady after CargaSpin, so markerPoints
     * already holds one position for each spinner row, in the same order.
     */
    private void Eventos()
    {
        spDirecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if (!plINI) {
                    ComboAdapter oCA = (ComboAdapter) arg0.getAdapter();
                    String vcCod = oCA.getCodigo(arg2).trim();
                    // Codes built in CargaSpin run from "1" to NumElem and are never empty, so
                    // every row passes this check; spinner row arg2 maps to markerPoints entry
                    // arg2.
                    if (!vcCod.equals("")) {
                        //Mover marcador hasta marcador seleccionado
                        LatLng nuevoPunto = markerPoints.get(arg2);

                        //Colocar nueva vista
                        Menu3D(nuevoPunto.latitude, nuevoPunto.longitude);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Appends the position to markerPoints and adds a marker whose icon is a copy of a drawable
     * with the stop number drawn on it. The icon depends on the count after appending: 1 gives the
     * origin icon, NumElem gives the destination icon, and any other count gives the plain one.
     * With three stops the icons are origin, plain, destination; with a single stop the first test
     * wins and it gets the origin icon.
     */
    private void NuevoMarcador(int iNum, double radLat, double radLon, String Tipo, String Coordenadas) {
        Resources res = getApplicationContext().getResources();
        float scale = res.getDisplayMetrics().density;
        Bitmap markerBitmap;
        LatLng myPosition = new LatLng(radLat, radLon);
        String iNumRuta = String.valueOf(iNum);
        markerPoints.add(myPosition);

        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bitmap;
        if (markerPoints.size() == 1) {
            bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.marcador_mapa_origen);
        }
        else{
            if (markerPoints.size() == NumElem){
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.marcador_mapa_destino);
            }
            else{
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.marcador_mapa);
            }
        }

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so the marker is drawn on a new mutable one
        markerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);

        Canvas canvas = new Canvas(markerBitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Text height scales with screen density: at a density of 2.0 the size is 20 pixels.
        paint.setTextSize((int) (10 * scale));

        // text shadow
        paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
        // draw text to the Canvas center
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paint.getTextBounds(iNumRuta, 0, iNumRuta.length(), bounds);
        // Centres the number horizontally and puts its baseline in the upper part: for a 60x90
        // bitmap and 12x14 text bounds, x = (60-12)/2 = 24 and y = (90+14)/3 = 34.
        int x = (markerBitmap.getWidth() - bounds.width()) / 2;
        int y = (markerBitmap.getHeight() + bounds.height()) / 3;
        canvas.drawText(iNumRuta, x, y, paint);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

        // The title carries "(n) name" and the snippet carries the address text; the info window
        // click later passes this snippet to lanzarGoogleMaps.
        markerOptions.position(myPosition)
                .title(Tipo)
                .snippet(Coordenadas)
                .visible(true);

        mapa.addMarker(markerOptions);
    }

    /*Mueve la camara en vista 3D hasta el punto indicado*/
    private void Menu3D(double dlat, double dlon) {
        //tilt (0-90) grados de inclinacion de la camara
        //bearing (0-360) rotacion a la vista horaria.

        //3D
        final LatLng camara = new LatLng(dlat, dlon);
        // Zoom 19, a 45-degree rotation and a 70-degree tilt give a close, angled view of the
        // point; the move is animated rather than instant.
        CameraPosition camPos = new CameraPosition.Builder().target(camara).zoom(19).bearing(45).tilt(70).build();
        CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);

        mapa.animateCamera(camUpd3);
    }

    /**
     * Opens the address outside the app through an ACTION_VIEW intent on a maps place URL. Spaces
     * become plus signs, so "Calle Mayor 5" gives .../maps/place/Calle+Mayor+5; a null or blank
     * address only shows a toast.
     */
    public void lanzarGoogleMaps(String Atencion) {
        String cCoordenadas = "";

        if (Atencion != null)
        {
            Atencion = Atencion.replace(" ", "+");
        }
        else
        {
            Atencion = "";
        }
        cCoordenadas = Atencion;
        if (!cCoordenadas.trim().equals("")) {

            Intent ILV = new Intent(Intent.ACTION_VIEW);
            String url = "https://www.google.es/maps/place/" + cCoordenadas;
            ILV.setData(Uri.parse(url));

            startActivity(ILV);

        } else {
            Toast.makeText(FrmMapaRuta.this, "El cliente no tiene direcci\u00F3n", Toast.LENGTH_LONG).show();
        }
    }

    //OBTENER POSICION DE LAS COORDS
    private LatLng ObtenerLatLng(String Coordenadas, String Latitud, String Longitud) {
        // Starts at (0, 0), which is also the result when geocoding finds nothing or throws an
        // IOException.
        LatLng myLatLon = new LatLng(0.0, 0.0);

        boolean plConvert = false;

        // The values are parsed as float and widened to double by LatLng, so they keep float
        // precision.
        float dLatitud = Float.valueOf(Latitud);
        float dLongitud = Float.valueOf(Longitud);

        // Only the latitude is tested: a stored latitude of 0 sends the stop to the geocoder even
        // when its longitude is set, so "0" with "-3.7" is geocoded from the address.
        if (dLatitud == 0.0) { //Si no existen las coordenadas
            plConvert = true;
        } else {
            myLatLon = new LatLng(dLatitud, dLongitud);
        }

        //Cogedor de coordenadas
        if (plConvert == true) {
            //Convertir direccion completa del cliente en coordenadas geográficas
            Geocoder coder = new Geocoder(this, Locale.getDefault());
            List<Address> adressess;
            //tListado de direcciones devuelto
            try {
                // Asks for at most one match and uses that match's coordinates.
                adressess = coder.getFromLocationName(Coordenadas, 1);
                if (adressess != null && adressess.size() > 0) {
                    Address directionAdress = adressess.get(0);
                    myLatLon = new LatLng(directionAdress.getLatitude(), directionAdress.getLongitude());

                } else {
                    myLatLon = new LatLng(0.0, 0.0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return myLatLon;
    }

    //Combo
    private void CargaSpin() {

        try {
            ArrayList<Combo> data = new ArrayList<Combo>();

            String vcCodigo = "";
            String vcDescripcion = "";

            // Row ix gets code ix+1 and the name at index ix, so spinner positions line up with
            // the marker numbers.
            for (int ix = 0; ix < NumElem; ix++) {
                vcCodigo = String.valueOf(ix + 1);
                vcDescripcion = NombresClientes.get(ix);
                oCombo = new Combo(vcCodigo, vcDescripcion);
                data.add(oCombo);
            }
            ComboAdapter ofp = new ComboAdapter(this, data);
            spDirecciones.setAdapter(ofp);
            spDirecciones.setSelection(0);
        } catch (Exception ErrCar) {
            // Errors go through DialogoAviso with waiting turned on, so this call blocks until Si
            // or No is pressed.
            DialogoAviso("Cargar de direcciones GPS","Error cargando direcciones GPS", ErrCar.getMessage(), true);
        }
    }

    //MENU ALTERNAR VISTA
    private void alternarVista(){
        // Cycles from 0 to 3 and back again; vista starts at 0, so the first press shows hybrid
        // and the fourth returns to normal.
        vista = (vista + 1) % 4;
        switch (vista) {
            case 0:
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                break;
        }
    }

    //DIALOGO CON AVISO (CUSTOM DIALOG)
    public void DialogoAviso(String cTit, String cMen1, String cMen2, boolean lResul){

        //Handler o escuchador para cuando se cierra el dialogo: esperar resultado
        if (lResul)
        {
            // The handler's callback throws a RuntimeException. When a button posts a message,
            // that exception unwinds the nested Looper.loop below and is swallowed there, which is
            // how this method returns only after an answer.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        //customDialog
        customDialog = new Dialog(FrmMapaRuta.this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot close it; only Si or No, which both post to the
        // handler, end it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        titulo.setText(cTit);
        TextView mensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
        mensaje.setText(cMen1);
        TextView mensaje2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        mensaje2.setText(cMen2);

        LinearLayout lySiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        mensaje.setText(cMen1);

        // Only the Si/No row is shown; the single Aceptar row stays hidden.
        lySiNo.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);

        //CON DOS OPCIONES: SI O NO
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = false;
                //RETORNA VALOR FALSE y dialog OCULTO
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btSI = (Button) customDialog.findViewById(R.id.btSi);
        btSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                //RETORNA VALOR TRUE y dialog OCULTO
                handler.sendMessage(handler.obtainMessage());

                customDialog.dismiss(); // cerrar el dialogo
            }
        });

        customDialog.show();//mostrar dialogo

        if (lResul) {
            try {
                // Runs a nested message loop on the UI thread, so the screen keeps handling events
                // while this call waits; the caller reads plResul once it returns.
                Looper.loop(); //Se espera resultado
            } catch (RuntimeException e2) {
            }
        }
    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frm_mapa_google, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_alternarVista){
            alternarVista();
        }

        // The parent still receives every item, including the one handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Order matters here: NumElem is set before markers are added so the last marker gets the
        // destination icon, and plINI is cleared only after the spinner is filled and its listener
        // attached.
        if (map != null) {
            mapa = map;

            //Pide al usuario activar el servicio de ubicación.
            this.mapa.setMyLocationEnabled(true);

            //Se cofigura el adaptador
            this.mapa.setInfoWindowAdapter(new PopupAdapterMapa(this.getLayoutInflater()));

            /* Se define que existe un manejador de evento al hacer clic sobre el popup de información*/
            this.mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker arg0) {
                    DialogoAviso("Mapa de la Ruta", "Se dispone a abrir Google Maps para establecer la ruta al cliente seleccionado",
                            "¿Desea abrir Google Maps?", true);
                    // plResul already holds the answer here because DialogoAviso blocks until Si
                    // or No is pressed.
                    if (plResul)
                    {
                        lanzarGoogleMaps(arg0.getSnippet());
                    }
                }
            });
            //PUNTOS A MOSTRAR
            NumElem = CoordClientes.size();

            for (int ix = 0; ix < NumElem; ix++) {
                LatLng Lat = ObtenerLatLng(CoordClientes.get(ix), gpsClientesLat.get(ix), gpsClientesLon.get(ix));

                // The first stop, whether its position was stored or geocoded, becomes the initial
                // camera target.
                if (ix==0){
                    iLatIni = Lat.latitude;
                    iLongIni = Lat.longitude;
                }
                Log.i("PUNTOS", "Punto: lat = " + String.valueOf(Lat.latitude) + " y: " + String.valueOf(Lat.longitude) + " " + CoordClientes.get(ix));
                NuevoMarcador((ix + 1), Lat.latitude, Lat.longitude, "(" + String.valueOf(ix + 1) + ") " + NombresClientes.get(ix), CoordClientes.get(ix));
            }
            //CARGAR COMBO
            CargaSpin();
            //EVENTOS
            Eventos();
            plINI=false;
            //MOSTRAR POSICION MAPA
            Menu3D(iLatIni, iLongIni);
        }
    }
}
