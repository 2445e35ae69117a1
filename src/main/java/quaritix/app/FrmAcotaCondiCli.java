/*
 * Lets the user narrow a client's commercial conditions by product hierarchy filters and ten
 * condition checkboxes, then opens FrmCondiCli with the chosen codes and flags. When FrmCondiCli
 * returns, the article and presentation it sends back are passed on to this screen's caller.
 * Startup must run in order: open the database, build the three managers on that connection, read
 * the general record (which sets pcCliEnvio), find the client's route if none was passed, then run
 * TestPolitica. TestPolitica splits the route into movement and replenishment values and shows the
 * next-tramo button only when a matching PromExt row of order 12 has type 12. Choosing a division
 * reloads the families list, and choosing a family reloads the subfamilies list.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.adapters.RutasAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPromExt;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PromExt;

public class FrmAcotaCondiCli extends Activity {

    //region DECLARACIONES
    CheckBox cbCond1, cbCond2, cbCond3,cbCond4,cbCond5, cbCond6, cbCond7,cbCond8,cbCond9,cbCond11;
    /**
     * Product filter spinners; each holds a ComboAdapter whose first row is the "all" entry with
     * code "000".
     */
    Spinner spDivisiones, spGrupos, spSecciones, spFabricantes, spMarcas, spFamilias, spSubfamilias;

    /**
     * piFactura starts at 1 and no shown code changes it, so in LeeCondicionesPREX only the
     * piFactura == 1 filter can apply.
     */
    private int piRutaMov, piFactura=1;

    /**
     * pcCliEnvio comes from the general record and drives both the route split and the route
     * lookup; pcPolCla holds the packed key of the chosen promotion and stays empty when none
     * matched.
     */
    private String pcCliEnvio,pcCodCli, pcPolCla="";
    /**
     * Filled by leeCliente and then read by LeeCondicionesPREX for the zone, channel,
     * establishment, agency, typology and loyalty filters.
     */
    private Cliente oCliente;
    private General oGeneral;

    /**
     * SQL text handed to FrmLinTramo as "Clave"; it is only set when the next-tramo button is made
     * visible.
     */
    private String pcClaTramo;
    /**
     * piDE is the delivery-address number taken from the bundle; piXXRuta is the route, where 0
     * makes onCreate look it up with AveriguaRuta.
     */
    private int piDE,piXXRuta;
    /**
     * Set in CargaGenerales; AveriguaRuta reads it to choose between the RUTASWW and RUTAS route
     * tables.
     */
    private boolean plVisDiaria;

    /**
     * piPolTip is the type of the promotion chosen by LeeCondicionesPREX, or 0 when none matched;
     * piRutaRep is the replenishment half of the route split.
     */
    private int piPolTip, piRutaRep;
    /**
     * Each loader reassigns this while building lists, so it only ever holds the last combo
     * created.
     */
    private Combo oCombo;
    private PromExt oPromExt;


    /**
     * Route selector block; it stays hidden unless the client turns out to have more than one
     * route.
     */
    private LinearLayout lyRutas;
    Spinner spRutas;
    private final ArrayList<Combo> arrRuta = new ArrayList<>();
    private RutasAdapter adapRut;
    /**
     * Filter codes from the spinner listeners, sent to FrmCondiCli; the "all" row's code "000"
     * parses to 0.
     */
    private int piDivision,piGrupo,piSeccion,piFabricante,piMarca,piFamilia,piSubfamilia;
    //endregion

    //region Declaraciones Bases de Datos
    private GestorBD myBDAdapter;
    /**
     * Single connection shared by every query in this screen; it is closed in Salida and on return
     * from FrmCondiCli.
     */
    public SQLiteDatabase db;
    /**
     * All three managers wrap db, so CargaGestores has to run after AbrirBD.
     */
    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;
    private GestorPromExt gestorPROMEXT;
    //endregion

    //region variables
    private Button btnOK, btnCancelar, btnSigTramo;
    //endregion

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Quitar título
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before setContentView, because Android rejects window
        // feature requests made after content has been set.
        setContentView(R.layout.pantalla_acotacondicli);

        // Tomo datos pasados por Bundle
        Bundle oBundle = this.getIntent().getExtras();
        // The caller must supply "Cliente", "DE" and "Ruta"; a missing int key reads as 0, which
        // for "Ruta" triggers the route lookup.
        pcCodCli = oBundle.getString("Cliente");
        piDE = oBundle.getInt("DE");
        piXXRuta = oBundle.getInt("Ruta");
        // Reset before CargaGenerales, which can switch it on.
        plVisDiaria = false;

        //region Declaraciones vistas
        btnOK = findViewById(R.id.btnaceptar);
        btnCancelar = findViewById(R.id.btncancelar);
        btnSigTramo = findViewById(R.id.button3);
        // Stays hidden unless TestPolitica finds a type-12 policy.
        btnSigTramo.setVisibility(View.GONE);

        lyRutas = findViewById(R.id.LyRutas);
        // Shown by AveriguaRuta only when more than one route is found.
        lyRutas.setVisibility(View.GONE);
        spRutas = findViewById(R.id.sprutas);

        spDivisiones = findViewById(R.id.spdivisiones);
        spGrupos = findViewById(R.id.spgrupos);
        spSecciones = findViewById(R.id.spsecciones);
        spFabricantes = findViewById(R.id.spfabricantes);
        spMarcas = findViewById(R.id.spmarcas);
        spFamilias = findViewById(R.id.spfamilias);
        spSubfamilias = findViewById(R.id.spsubfamilias);

        cbCond1 = findViewById(R.id.cbCond1);
        cbCond2 = findViewById(R.id.cbCond2);
        cbCond3 = findViewById(R.id.cbCond3);
        cbCond4 = findViewById(R.id.cbCond4);
        cbCond5 = findViewById(R.id.cbCond5);
        cbCond6 = findViewById(R.id.cbCond6);
        cbCond7 = findViewById(R.id.cbCond7);
        cbCond8 = findViewById(R.id.cbCond8);
        cbCond9 = findViewById(R.id.cbCond9);
        cbCond11 = findViewById(R.id.cbCond11);

        // Every condition starts checked, so FrmCondiCli receives true for each flag unless the
        // user unticks it.
        cbCond1.setChecked(true);
        cbCond2.setChecked(true);
        cbCond3.setChecked(true);
        cbCond4.setChecked(true);
        cbCond5.setChecked(true);
        cbCond6.setChecked(true);
        cbCond7.setChecked(true);
        cbCond8.setChecked(true);
        cbCond9.setChecked(true);
        cbCond11.setChecked(true);

        //endregion

        //region Eventos OnClick

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start FrmCondiCli twice; the result handler
                // always finishes this activity, so the button is never re-enabled.
                btnOK.setEnabled(false);

                //ID DE LA PANTALLA
                Intent intent = new Intent(getApplicationContext(), FrmCondiCli.class);
                //DATOS QUE NECESITA QUE SE LE PASEN
                Bundle bundle = new Bundle();
                bundle.putString("Cliente", pcCodCli);
                bundle.putInt("DE", piDE);
                // Filter codes as last stored by the spinner listeners; 0 means the "all" row.
                bundle.putInt("iDivision", piDivision);
                bundle.putInt("iGrupo", piGrupo);
                bundle.putInt("iSeccion",piSeccion);
                bundle.putInt("iFabricante",piFabricante);
                bundle.putInt("iMarca",piMarca);
                bundle.putInt("iFamilia", piFamilia);
                bundle.putInt("iSubfamilia",piSubfamilia);
                bundle.putBoolean("lCondi1",cbCond1.isChecked());
                bundle.putBoolean("lCondi2", cbCond2.isChecked());
                bundle.putBoolean("lCondi3", cbCond3.isChecked());
                bundle.putBoolean("lCondi4",cbCond4.isChecked());
                bundle.putBoolean("lCondi5",cbCond5.isChecked());
                bundle.putBoolean("lCondi6",cbCond6.isChecked());
                bundle.putBoolean("lCondi7", cbCond7.isChecked());
                bundle.putBoolean("lCondi8", cbCond8.isChecked());
                bundle.putBoolean("lCondi9", cbCond9.isChecked());
                bundle.putBoolean("lCondi11", cbCond11.isChecked());
                // Split computed by TestPolitica: for any route, one of these two values is always
                // 0.
                bundle.putInt("RutaMov",piRutaMov);
                bundle.putInt("RutaRep",piRutaRep);

                // The answer comes back in onActivityResult under request code 102.
                intent.putExtras(bundle);
                //REFERENCIA AL NUMERO DE LA ID REQUERIDA PARA RETORNAR DATOS
                startActivityForResult(intent, 102);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the database and returns RESULT_OK with no extras.
                Salida();
            }
        });

        btnSigTramo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ID DE LA PANTALLA
                Intent intent = new Intent(v.getContext(), FrmLinTramo.class);
                // FrmLinTramo gets blank or zero order identifiers; only "Clave" carries data, the
                // SQL built in TestPolitica.
                intent.putExtra("Pedido","");
                intent.putExtra("Ejercicio",0);
                intent.putExtra("Serie","");
                intent.putExtra("Centro",0);
                intent.putExtra("Terminal","");
                intent.putExtra("Numero",0.0);
                intent.putExtra("Tramo",0);
                intent.putExtra("TramoOk",0);
                intent.putExtra("Clave",pcClaTramo);
                intent.putExtra("Acum",0);

                // Request code 57 has no case in onActivityResult, so returning from FrmLinTramo
                // leaves this screen open and unchanged.
                startActivityForResult(intent, 57);  //REFERENCIA AL NUMERO DE LA ID REQUERIDA
            }
        });

        //endregion

        if (!AbrirBD()) {
            return;
        }
        CargaGestores();
        // Has to run before AveriguaRuta and TestPolitica, which both read pcCliEnvio.
        CargaGenerales();
        // A route passed in by the caller skips the lookup, and in that case the spRutas listener
        // is never attached.
        if (piXXRuta == 0) {AveriguaRuta(pcCodCli,piDE);}

        TestPolitica();

        //region Cargar Spinner
        cargaSpDivisiones();
        cargaSpGrupos();
        cargaSpSecciones();
        cargaSpFabricantes();
        cargaSpMarcas();
        cargaSpFamilias();
        cargaSpSubfamilias();
        //endregion
        Eventos();
    }
    //endregion

    // region onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 102 is handled; other request codes fall through and do nothing.
        switch (requestCode) {
            case 102: //ID QUE NOS HAYAMOS ASIGNADO ANTERIORMENTE (startActivityForResult(intent, 102);)

                // With no data back, setResult is not called, so the caller gets Android's default
                // cancelled result. The database is still closed and the screen finishes.
                if (data !=null){
                    //DATOS QUE DEVUELVE
                    String art = data.getExtras().getString("art");
                    int prese = data.getExtras().getInt("prese");

                    Intent resultado = new Intent();
                    resultado.putExtra("art", art);
                    resultado.putExtra("prese",prese);
                    // Relays FrmCondiCli's "art" and "prese" under result code 78.
                    setResult(78, resultado);
                }
                // The database is closed before finish so the connection does not outlive the
                // screen.
                if (db!=null){
                    db.close();
                    myBDAdapter.close();
                }
                finish();
            break;
        }
    }
    //endregion

    private void TestPolitica(){

        // When the general selection value is "2", the route goes to piRutaRep and piRutaMov is 0;
        // otherwise it is the reverse. Example: piXXRuta 5 with "2" gives RutaMov 0 and RutaRep 5;
        // with "3" it gives RutaMov 5 and RutaRep 0.
        if (pcCliEnvio.trim().equals("2")){
            piRutaMov=0;
            piRutaRep = piXXRuta;
        }else{
            piRutaMov=piXXRuta;
            piRutaRep=0;
        }
        // Cleared because TestPolitica runs again on every route change, and a stale key must not
        // keep the button visible.
        pcPolCla = "";
        piPolTip = 0;
        btnSigTramo.setVisibility(View.GONE);
        if(!pcCodCli.trim().equals("")){
            // The policy lookup is enabled only when the eighth character (index 7) of the general
            // plus flags is "1".
            String iFacPrx =oGeneral.getPlus().substring(7,8).trim();

            if(iFacPrx.equals("1")){
                // The delivery address is zero-padded to three digits, so piDE 7 becomes "007".
                if(leeCliente(pcCodCli,String.format(Locale.getDefault(),"%03d",piDE))){
                    LeeCondicionesPREX();
                    // Both conditions must hold: LeeCondicionesPREX found a promotion (non-empty
                    // key) and its type is 12.
                    if(!pcPolCla.trim().equals("") && piPolTip==12){
                        btnSigTramo.setVisibility(View.VISIBLE);
                        // pcPolCla is the 91-character packed key plus a 15-character suffix, 106
                        // characters in all when every field fits its width. Taking the first 85
                        // drops the trailing "000000" and the suffix.
                        pcClaTramo = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85)+"'";
                    }
                }
            }
        }
    }

    //region APERTURA BASE DE DATOS
    public boolean AbrirBD() {
        // Any exception while creating the helper or opening the writable database is reported as
        // false, and onCreate then stops setting up.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e){
            return false;
        }
        return true;
    }
    //endregion

    //region SALIDA
    private void Salida(){
        // CERRAMOS BASE DE DATOS
        if (db!=null){
            // The connection is closed before the helper so nothing is left open when the screen
            // finishes.
            db.close();
            myBDAdapter.close();
        }

        //DEVOLVEMOS RESULTADO SIN ENVIAR ESTABLECIMIENTO Y CERRAMOS PANTALLA
        setResult(RESULT_OK);
        finish();
    }
    //endregion

    //region EVENTOS SPINNER

    private void Eventos() {

        spDivisiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                // A new division rebuilds the families list, filtered by this code, and puts it
                // back on "Todas".
                piDivision = Integer.parseInt(cust.getCodigo(position));
                cargaSpFamilias();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                piGrupo = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                piSeccion = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                piFabricante = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                piMarca = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                // A new family rebuilds the subfamilies list filtered by this code.
                piFamilia = Integer.parseInt(cust.getCodigo(position));
                cargaSpSubfamilias();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

        spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ComboAdapter cust = (ComboAdapter) adapterView.getAdapter();
                piSubfamilia = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

        });

    }
    //endregion

    //region Carga desplegables
    private void cargaSpDivisiones() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            sSQL = "Select fiDivCod, fcInlNom From Divisiones ";
            cur = db.rawQuery(sSQL, null);

            // The sentinel row goes in first so that position 0 always means "no filter".
            items.add(oCombo = new Combo("000","Todas"));

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            // The cursor is closed before the adapter is built; the Combo list already holds
            // copies of the strings.
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spDivisiones.setAdapter(adapter);
            // Selecting position 0 starts the filter at "all".
            spDivisiones.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpGrupos() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            sSQL = "Select fiGruCodigo, fcGruNombre From Grupos ";
            cur = db.rawQuery(sSQL, null);

            items.add(oCombo = new Combo("000","Todos"));

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spGrupos.setAdapter(adapter);
            spGrupos.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpSecciones() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            // Sections use the same sentinel and three-digit code format.
            sSQL = "Select fiSecCodigo, fcSecDescripcion From Secciones ";
            cur = db.rawQuery(sSQL, null);

            items.add(oCombo = new Combo("000","Todas"));

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spSecciones.setAdapter(adapter);
            spSecciones.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpFabricantes() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            sSQL = "Select fiFabCodigo, fcFabNombre From Fabricantes ";
            cur = db.rawQuery(sSQL, null);

            items.add(oCombo = new Combo("000","Todos"));

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spFabricantes.setAdapter(adapter);
            spFabricantes.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpMarcas() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            // Brands use the same pattern with "Todas".
            sSQL = "Select fiMarCodigo, fcMarDescripcion From Marcas ";
            cur = db.rawQuery(sSQL, null);

            items.add(oCombo = new Combo("000","Todas"));

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spMarcas.setAdapter(adapter);
            spMarcas.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpFamilias() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            // Called at startup and on every division change. piDivision 3 gives "WHERE fiFamDiv =
            // 3", while 0 lists every family.
            if (piDivision != 0) {
                sSQL = "Select fiFamCod, fcFamNom From Familias  WHERE fiFamDiv = " + String.valueOf(piDivision);
            }else{
                sSQL = "Select fiFamCod, fcFamNom From Familias ";
            }

            items.add(oCombo = new Combo("000","Todas"));

            cur = db.rawQuery(sSQL, null);

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spFamilias.setAdapter(adapter);
            spFamilias.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpSubfamilias() {
        try {
            Cursor cur;
            String sSQL;
            ArrayList<Combo> items = new ArrayList<>();

            // Called at startup and on every family change. piFamilia 12 restricts to "fiSFamCod =
            // 12", while 0 lists every subfamily.
            if (piFamilia != 0) {
                sSQL = "Select fiSSubfCod, fcSFNom From Subfamilias  WHERE fiSFamCod = " + String.valueOf(piFamilia);
            }else{
                sSQL = "Select fiSSubfCod, fcSFNom From Subfamilias ";
            }

            items.add(oCombo = new Combo("000","Todas"));

            cur = db.rawQuery(sSQL, null);

            if (cur.moveToFirst()) {
                do {
                    items.add(oCombo = new Combo(String.format(Locale.getDefault(),"%03d",cur.getInt(0)),cur.getString(1)));
                } while(cur.moveToNext());
            }
            cur.close();

            ComboAdapter adapter = new ComboAdapter(this, items);
            spSubfamilias.setAdapter(adapter);
            spSubfamilias.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(FrmAcotaCondiCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Carga gestores
    private void CargaGestores() {
        // If any constructor throws, the later managers stay null and only a toast reports it.
        try {
            gestorCLI = new GestorCliente(db);
            gestorGEN = new GestorGeneral(db);
            gestorPROMEXT = new GestorPromExt(db);
        } catch (Exception ex) {
            Toast.makeText(this, "CargaGestores() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Carga Generales
    private boolean CargaGenerales() {
        // Reads the general record. pcCliEnvio comes from getSelCli, and plVisDiaria is set only
        // when the third character of getFun is "1" and pcCliEnvio is "3". Returns false when
        // there is no record or on any exception.
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                pcCliEnvio = oGeneral.getSelCli();
                if (oGeneral.getFun().substring(2,3).trim().equals("1")){
                   if(pcCliEnvio.trim().equals("3")){
                       plVisDiaria = true;
                   }
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "CargaGenerales() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //region Leer cliente
    private boolean leeCliente(String sCliente,String sDE) {
        try {
            // The client is looked up by code plus the three-digit delivery address; the result is
            // kept in oCliente for LeeCondicionesPREX.
            oCliente = gestorCLI.leeCliente(sCliente,sDE);
            return (oCliente != null);
        } catch (Exception ex) {
            Toast.makeText(this, "leeCliente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    //endregion

    //region Ver condiciones Promex
    private void LeeCondicionesPREX(){
        // Gathers the client's zone, channel, establishment, agency, typology and loyalty values,
        // plus the general record's seller and agent, as the criteria for matching PromExt rows.
        String pcCodCli = this.pcCodCli;
        int piDE = this.piDE,piZona = oCliente.getZona();
        int piCanal = oCliente.getCanal(),piEstab=oCliente.getEstab();
        int piAgencia = oCliente.getAgencia(), piVendedor=oGeneral.getVen();
        String pcTipologia= MdShared.LPAD(oCliente.getTipologia(),3);
        int piFide = oCliente.getFideliza();

        String pcFechaHoy = "";

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            Date d = new Date();
            pcFechaHoy = sdf.format(d);
            // The date is reordered from dd/MM/yyyy into yyyyMMdd, so comparing strings against
            // ffPromFechaIni and ffPromFechaFin orders by day.
            pcFechaHoy  = pcFechaHoy.substring(6,10)  + pcFechaHoy.substring(3,5) + pcFechaHoy.substring(0,2) ;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            int piAge = oGeneral.getAge();
            int piRutaRep = this.piRutaRep;

            // WHERE -----------------------------------------
            String SqlWhere = "";
            // Rows with fcPromFecha '0' pass on any day; rows with '1' pass only when today falls
            // between their start and end dates, both ends included.
            SqlWhere = "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + pcFechaHoy
                    + "'                        AND PromExt.ffPromFechaFin >= '" + pcFechaHoy + "')) AND ";

            // Only promotions with a blank 15-character article pass. Formatting 0 with %03d or
            // %3d produces literals such as "000" or "  0", which SQLite reads as the number 0.
            SqlWhere += " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD("", 15) + "' AND PromExt.fiPromPrese = 1000 )" +
                    " OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD("", 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(),"%03d", 0) + " ) ) " +
                    " AND ";

            // Division, family, subfamily, group, brand, section and manufacturer are each
            // compared only with 0, so rows tied to a specific product value never match.
            SqlWhere += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(),"%3d",0) + ") AND ";
            SqlWhere += "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(),"%4d",0) + " AND PromExt.fiPromSubfa = 0 ) " +
                    "OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(),"%4d",0) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(),"%3d",0) + ") ) AND ";
            SqlWhere += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(),"%3d",0) + ")  AND ";
            SqlWhere += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(),"%3d",0) + ") AND ";
            // Both ? take the client code. The delivery address must be 1000 or piDE padded to
            // four digits; for example, 7 gives 0007.
            SqlWhere += "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 )" +
                    " OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(),"%04d", piDE) +
                    " ) )  AND ";
            // From here each dimension matches either its wildcard 0 or this client's value, so
            // one query collects general rows and client-specific rows together.
            SqlWhere += "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(),"%3d",piZona) + ") AND ";
            SqlWhere += "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(),"%3d",piCanal) + ") AND ";
            SqlWhere += "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(),"%3d",piEstab) + ") AND ";
            SqlWhere += "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(),"%3d",piRutaRep) + ") AND ";
            SqlWhere += "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(),"%3d",piAge) + ") AND ";
            SqlWhere += "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(),"%3d",piRutaMov) + ") AND ";
            SqlWhere += "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(),"%3d",piAgencia) + ") AND ";
            // The third ? takes the typology, left-padded to three characters; three blanks are
            // the wildcard.
            SqlWhere += "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
            SqlWhere += "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(),"%3d",piFide) + ") AND ";
            SqlWhere += "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(),"%3d",piVendedor) + ") AND ";
            SqlWhere += "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(),"%03d",0) + ") AND ";
            SqlWhere += "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(),"%03d",0);

            // Only promotions with order 12 are considered.
            SqlWhere += ") AND (PromExt.fiPromOrden = 12)";

            //----------------------------------------------------------------------------------------

            String sql = "SELECT * FROM PromExt WHERE " + SqlWhere;
            // The argument order follows the three placeholders: client, client, typology.
            Cursor c = db.rawQuery(sql, new String[]{pcCodCli, pcCodCli, pcTipologia});

            if (c.moveToFirst()) {
                // liManual starts at 999999, so the first row that survives the exception checks
                // is taken. A later row replaces it only when its column 23 value is strictly
                // lower, so ties keep the earlier row.
                int liManual = 999999;
                String lsPromClaveExc = "", lsFacturable = "",lsPromClaveEsc;
                int liFacturable = 0, liPromMan;
                String lsPromExc = "", lcPromArticulo,lcPromCliente,lcPromTransporte;
                boolean lbValida;
                do {

                    lcPromArticulo = MdShared.LPAD(c.getString(1), 15);
                    lcPromCliente = MdShared.LPAD(c.getString(10), 10);
                    lcPromTransporte = MdShared.LPAD(c.getString(32), 3);
                    // Packs the row's identifying columns into a fixed-width key: 15 article
                    // characters, then numeric fields at widths 4 and 3, a 10-character client
                    // field, a 3-character transport field and two more 3-digit fields.
                    lsPromClaveEsc = lcPromArticulo + String.format(Locale.getDefault(),"%04d", c.getInt(2)) + String.format(Locale.getDefault(),"%03d", c.getInt(3)) +
                            String.format(Locale.getDefault(),"%04d", c.getInt(4)) + String.format(Locale.getDefault(),"%03d", c.getInt(5)) + String.format(Locale.getDefault(),"%03d", c.getInt(6)) +
                            String.format(Locale.getDefault(),"%03d", c.getInt(7)) + String.format(Locale.getDefault(),"%03d", c.getInt(8)) +
                            String.format(Locale.getDefault(),"%03d", c.getInt(9)) + lcPromCliente + String.format(Locale.getDefault(),"%04d", c.getInt(11)) + String.format(Locale.getDefault(),"%03d", c.getInt(12)) +
                            String.format(Locale.getDefault(),"%03d", c.getInt(14)) + String.format(Locale.getDefault(),"%03d", c.getInt(13)) + String.format(Locale.getDefault(),"%03d", c.getInt(30)) +
                            String.format(Locale.getDefault(),"%03d", c.getInt(31)) + String.format(Locale.getDefault(),"%03d", c.getInt(27)) + String.format(Locale.getDefault(),"%03d", c.getInt(28)) +
                            lcPromTransporte + String.format(Locale.getDefault(),"%03d", c.getInt(33)) + String.format(Locale.getDefault(),"%03d", c.getInt(34));

                    // Excepción por cliente
                    lbValida = (ExecuteScalar("SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = ? AND PromocionesExc.fcPromExcCodigo = ? AND PromocionesExc.fiPromExcDirEnvio = " +String.format(Locale.getDefault(),"%3d",piDE),
                            new String[]{"C" + lsPromClaveEsc, MdShared.LPAD(pcCodCli,15)}) != 0);
                    if (!lbValida){
                        // Second check: a general exception under prefix "A", with a blank code
                        // and delivery address 0.
                        lsPromClaveExc = "A" + lsPromClaveEsc;

                        // Excepción general
                        lbValida = (ExecuteScalar("SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = ? AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD("",15) + "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%03d", 0),
                                new String[]{lsPromClaveExc}) != 0);
                        if (!lbValida){
                                if (c.getInt(23) < liManual) {
                                    liPromMan = c.getInt(23);
                                    liManual = liPromMan;
                                    lsPromExc = lcPromArticulo + String.format(Locale.getDefault(),"%04d", c.getInt(2)) + String.format(Locale.getDefault(),"%03d", c.getInt(3)) +
                                            String.format(Locale.getDefault(),"%04d", c.getInt(4)) + String.format(Locale.getDefault(),"%03d", c.getInt(5)) + String.format(Locale.getDefault(),"%03d", c.getInt(6)) +
                                            String.format(Locale.getDefault(),"%03d", c.getInt(7)) + String.format(Locale.getDefault(),"%03d", c.getInt(8)) +
                                            String.format(Locale.getDefault(),"%03d", c.getInt(9)) + lcPromCliente + String.format(Locale.getDefault(),"%04d", c.getInt(11)) + String.format(Locale.getDefault(),"%03d", c.getInt(12)) +
                                            String.format(Locale.getDefault(),"%03d", c.getInt(14)) + String.format(Locale.getDefault(),"%03d", c.getInt(13)) + String.format(Locale.getDefault(),"%03d", c.getInt(30)) +
                                            String.format(Locale.getDefault(),"%03d", c.getInt(31)) + String.format(Locale.getDefault(),"%03d", c.getInt(27)) + String.format(Locale.getDefault(),"%03d", c.getInt(28)) +
                                            lcPromTransporte + "" + String.format(Locale.getDefault(),"%03d", c.getInt(33)) + String.format(Locale.getDefault(),"%03d", c.getInt(34)) +
                                            String.format(Locale.getDefault(),"%06d", 0);
                                    // The facturable flag (column 24) and column 18 are kept from
                                    // the same winning row for the billing filter below.
                                    lsFacturable = c.getString(24);
                                    liFacturable = c.getInt(18);
                                }
                        }
                    }

                } while (c.moveToNext());
                c.close();
                // With piFactura 1, a winner whose flag is "0" is dropped; with 2, one whose flag
                // is "1" is dropped. A column 18 value of 7 skips this filter, so that promotion
                // is kept either way.
                if (!lsPromExc.trim().equals("")) {
                    if (piFactura != 0 && liFacturable != 7) {
                        if (piFactura == 1 && lsFacturable.trim().equals("0")) {lsPromExc = "";}
                        if (piFactura == 2 && lsFacturable.trim().equals("1")) {lsPromExc = "";}
                    }
                }
                if (!lsPromExc.trim().equals("")) {
                    // Unpacks the article: all blanks stay as 15 spaces, a value starting with a
                    // non-blank is trimmed, and one with leading blanks is kept as padded.
                    lcPromArticulo = lsPromExc.substring(0, 15);
                        if (lcPromArticulo.trim().equals("")) {
                            lcPromArticulo ="               ";
                        } else {
                            if (!lcPromArticulo.substring(0, 1).trim().equals("")) {
                                lcPromArticulo = lcPromArticulo.trim();
                            }
                        }
                    // The client slice at 41-51 goes through the same blank, trim or keep rule.
                    lcPromCliente = lsPromExc.substring(41, 51);
                        if (lcPromCliente.trim().equals("")) {
                            lcPromCliente ="          ";
                        } else {
                            if (!lcPromCliente.substring(0, 1).trim().equals("")) {
                                lcPromCliente = lcPromCliente.trim();
                            }
                        }
                    // The transport slice at 76-79 goes through the same rule.
                    lcPromTransporte = MdShared.LPAD(lsPromExc.substring(76, 79), 3);
                    if (lcPromTransporte.trim().equals("")) {
                        lcPromTransporte = "   ";
                    } else {
                        if (!lcPromTransporte.substring(0, 1).trim().equals("")) {
                            lcPromTransporte = lcPromTransporte.trim();
                        }
                    }

                    // Each fixed-width slice is parsed back to an int; any slice that fails to
                    // parse becomes 0. The final 12 is the order value used in the query.
                    oPromExt = gestorPROMEXT.LeePromExt(lcPromArticulo, StringToInteger(lsPromExc.substring(15, 19)),
                            StringToInteger(lsPromExc.substring(19, 22)), StringToInteger(lsPromExc.substring(22, 26)),
                            StringToInteger(lsPromExc.substring(26, 29)), StringToInteger(lsPromExc.substring(29, 32)),
                            StringToInteger(lsPromExc.substring(32, 35)), StringToInteger(lsPromExc.substring(35, 38)),
                            StringToInteger(lsPromExc.substring(38, 41)), lcPromCliente, StringToInteger(lsPromExc.substring(51, 55)),
                            StringToInteger(lsPromExc.substring(55, 58)), StringToInteger(lsPromExc.substring(58, 61)),
                            StringToInteger(lsPromExc.substring(61, 64)), StringToInteger(lsPromExc.substring(64, 67)),
                            StringToInteger(lsPromExc.substring(67, 70)), StringToInteger(lsPromExc.substring(70, 73)),
                            StringToInteger(lsPromExc.substring(73, 76)), lcPromTransporte, StringToInteger(lsPromExc.substring(79, 82)),
                            StringToInteger(lsPromExc.substring(82, 85)), 12);

                    // A promotion is recorded only when the manager finds a full row. piPolTip
                    // then takes its type, and the key gets a 15-character suffix in either
                    // branch.
                    if (oPromExt !=null){
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lsPromExc;
                        if (oPromExt.getUnico().trim().equals("1")) { pcPolCla += MdShared.LPAD("",15);} else {pcPolCla += "               ";}
                    }
                }
            } else {
                // With no candidate rows, pcPolCla and piPolTip keep the values TestPolitica reset
                // them to.
                c.close();
            }
        }catch (Exception e){
            // On failure the policy fields keep whatever they held, so the button stays hidden
            // unless a key and type 12 were already set.
            Toast.makeText(this, "LeeCondicionesPREX" + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Contador
    public int ExecuteScalar(String sql)  {
        // Same as the two-argument form with no bound arguments.
        return ExecuteScalar(sql, null);
    }

    private int ExecuteScalar(String sql, String[] args)  {
        int iResul = 0;
        // Counts result rows by walking the cursor. An error from rawQuery itself is outside the
        // try and reaches the caller, while an error during the walk returns -1.
        Cursor cursor = db.rawQuery(sql, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iResul += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            iResul = -1;
            cursor.close();

        }
        return iResul;
    }
    //endregion

    //region StringToInteger
    private int StringToInteger(String cadena){
        try
        {
            // Trims the text and turns commas into dots before parsing: " 007" gives 7, but "12,5"
            // becomes "12.5", which parseInt rejects, so the result is 0.
            cadena = cadena.trim().replace(",",".");
            return Integer.parseInt(cadena);
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }
    }
    //endregion

    //region AveriguaRuta
    private void AveriguaRuta(String cCodCli, int iNumDE){
        try {
            // The route is looked up only when pcCliEnvio is "2" or "3"; for any other value
            // piXXRuta stays 0.
            piXXRuta = 0;
            String sSQL="";
            Cursor c;
            int iConta = 0;
            if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {
                // With daily visits on and value "3", route names come from RUTASWW; otherwise
                // they come from RUTAS.
                if (plVisDiaria && pcCliEnvio.trim().equals("3")) {
                    sSQL ="SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTASWW.fcRutWNom " +
                            "FROM ORDRUT, RUTASWW " +
                            "WHERE ORDRUT.fiOrdRuta = RUTASWW.fiRutWCod " +
                            " AND ORDRUT.fcOrdCli = ? " +
                            "AND ORDRUT.fiOrdDE = " + iNumDE + " " +
                            "GROUP BY ORDRUT.fiOrdRuta";
                } else {
                    sSQL ="SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTAS.fcRutNom " +
                            "FROM ORDRUT, RUTAS " +
                            "WHERE ORDRUT.fiOrdRuta = RUTAS.fiRutCod " +
                            " AND ORDRUT.fcOrdCli = ? " +
                            "AND ORDRUT.fiOrdDE = " + iNumDE + " " +
                            "GROUP BY ORDRUT.fiOrdRuta";
                }

                // Cleared so that a repeated call does not add routes to the previous list.
                arrRuta.clear();
                // GROUP BY gives one row per route for this client and delivery address; the
                // client code is bound, and the delivery address is inlined as an int.
                c = db.rawQuery(sSQL,new String[]{cCodCli});
                if(c.moveToFirst()){
                    int lRutaPrincipal = 0;
                    do {
                        // The first row returned becomes the main route; every row, including that
                        // one, is added to the selector list.
                        if (lRutaPrincipal==0){
                            piXXRuta = c.getInt(0);
                            lRutaPrincipal = 1;
                        }
                        oCombo = new Combo(String.format(Locale.getDefault(),"%03d",c.getInt(0)),c.getString(2));
                        arrRuta.add(oCombo);
                        iConta ++ ;
                    } while(c.moveToNext());
                }
                c.close();

                // With a single route the selector stays hidden and piXXRuta already holds that
                // route.
                if (iConta > 1){
                    lyRutas.setVisibility(View.VISIBLE);
                    adapRut = new RutasAdapter(this, arrRuta);
                    spRutas.setVisibility(View.VISIBLE);
                    spRutas.setAdapter(adapRut);
                    spRutas.setSelection(0);
                }
            }
        }catch (Exception mEx) {
            Toast.makeText(this, "AveriguaRuta() " + mEx.getMessage(), Toast.LENGTH_LONG).show();
        }
        //region Evento spRutas
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RutasAdapter cust = (RutasAdapter) adapterView.getAdapter();
                if (piXXRuta != Integer.parseInt(cust.getCodigo(position))) {
                    piXXRuta = Integer.parseInt(cust.getCodigo(position));
                    TestPolitica();
                }
                piXXRuta = Integer.parseInt(cust.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        //endregion
    }
    //endregion
}
