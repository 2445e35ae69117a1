/*
 * Shows a searchable list of clients from the local SQLite CLIENTES table and returns the one the
 * user taps to the calling activity. At start it reads saved preferences to preset the match mode
 * and sort field, opens the database and then fills the list in one of two ways. If the caller
 * passed a client code, it runs a direct query on the UI thread. Otherwise it starts the
 * background task Hilo, which loads every client through CargarClientes, after which ActuAdapter
 * binds the list. The spinners, radio group and search box all rebuild the shared Lista_cliente or
 * its adapter, and a tap on a row finishes with RESULT_OK and the code, DE and both names as
 * extras.
 */
package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.ClientesListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorEntrega;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;

/**
 * Owns the database handle for the whole screen: AbrirBD opens it in onCreate and Salida closes it
 * before finishing.
 */
public class FrmConsuCli extends Activity {

    private RadioButton rbEmpieza , rbContiene;
    private RadioGroup RG;
    private GestorBD myBDAdapter;
    private GestorEntrega gestorENT;
    private SQLiteDatabase db;
    /**
     * Result of the last consultaContiene or consultaEmpieza query, read row by row to rebuild
     * Lista_cliente.
     */
    private Cursor cursorCli;
    private ListView lvCliente;
    ClientesListAdapter adapter;
    private EditText etbusqueda;
    private Cliente oClientes;
    private Entrega oEntrega;
    private Spinner spBuscaCli;
    private Spinner spEstadoCli;
    /**
     * lspinner and lspinnerEs start false so that the first selection event each spinner delivers
     * after setup is skipped instead of starting a reload; the pl* flags hold the saved
     * preferences read by leerShared.
     */
    private Boolean lspinner,lspinnerEs,
            plShComienza,plShNomF,plShNomC,plShCod,plShDirecc;
    /**
     * pcCodCliDE is the code received in the "Cliente" extra; consultaContiene clears it after its
     * first run, so only that first query is limited to the code.
     */
    private String cQuery,pcCodCliDE;
    private Button btnbuscar,btncancelar,btnVer;
    /**
     * While false, consultaContiene and consultaEmpieza collapse the search panel through
     * Oculta(true); the buttons and spinners set it to false before reloading.
     */
    private Boolean plEditText = false;
    private LinearLayout lyBus;
    /**
     * Shared backing list: CargarClientes and both consulta methods clear and refill it, and each
     * new ClientesListAdapter is built over it.
     */
    private ArrayList<Cliente> Lista_cliente = new ArrayList<Cliente>();
    private ArrayAdapter<String> OrdenAdapter ;
    /**
     * The leading space in " Nombre Fiscal" matters: getPosition lookups use the exact string,
     * while the query code trims the selected item and compares against "Nombre Fiscal".
     */
    private String[] Orden = {" Nombre Fiscal", "Codigo", "Nombre Comercial","Direccion"};
    private ArrayList<String> ArrOrden = new ArrayList<String>();
    private ArrayAdapter<String> EstadoAdapter ;
    private String[] Estado = {"Todos", "Activos", "Inactivos"};
    private ArrayList<String> ArrEstado = new ArrayList<String>();
    private ProgressDialog progress2;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_consucli);
        setTitle("Buscar Cliente");

        // The launching Intent must carry extras with a "Cliente" string; a null value would fail
        // at the trim check further down, while a blank one means "load everything".
        pcCodCliDE = getIntent().getExtras().getString("Cliente");

        lyBus = (LinearLayout) findViewById(R.id.lyBus);

        etbusqueda = (EditText) findViewById (R.id.etbusqueda);
        // Stays disabled until Hilo.onPostExecute or the Ver button enables it, so typing cannot
        // reach the TextWatcher before an adapter exists to filter.
        etbusqueda.setEnabled(false);

        spBuscaCli = (Spinner) findViewById(R.id.spBuscarCliente);
        spEstadoCli = (Spinner) findViewById(R.id.spEstado);


        lvCliente = (ListView) findViewById(R.id.lvBusquedaCli);
        lvCliente.setTextFilterEnabled(true);

        rbEmpieza = (RadioButton) findViewById(R.id.rbEmpieza);
        rbContiene = (RadioButton) findViewById(R.id.rbContiene);


        btnbuscar = (Button) findViewById(R.id.btnbuscar);
        btncancelar = (Button) findViewById(R.id.btnCancelar);
        btnVer = (Button) findViewById(R.id.btnVer);
        // Hidden until Oculta(true) collapses the search panel; it is then the way back to the
        // panel.
        btnVer.setVisibility(View.GONE);

        RG = (RadioGroup) findViewById(R.id.radioGroup1);
        progress2 = new ProgressDialog(FrmConsuCli.this);

            // Must run before the checks below, because the Boolean preference fields are null
            // until leerShared assigns them and unboxing null would throw.
            leerShared();

        // With no saved preference, clicomienza defaults to false, so "contains" matching is the
        // default.
        if (plShComienza)
            rbEmpieza.setChecked(true);
        else
            rbContiene.setChecked(true);

            ArrOrden.addAll(Arrays.asList(Orden));
            OrdenAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa,ArrOrden);
            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spBuscaCli.setAdapter(OrdenAdapter);

          ArrEstado.addAll(Arrays.asList(Estado));
          EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa,ArrEstado);
          EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spEstadoCli.setAdapter(EstadoAdapter);

          int PosicionNomFiscal = OrdenAdapter.getPosition(" Nombre Fiscal");

         // The first true flag wins, in the order fiscal name, code, address, trade name; if none
         // is set the spinner keeps position 0, " Nombre Fiscal". The listener is not attached
         // yet, and its first delivered selection is absorbed by the lspinner guard.
         if (plShNomF)
         {
            int Posicion = OrdenAdapter.getPosition(" Nombre Fiscal");
            spBuscaCli.setSelection(Posicion);
          }
         else if (plShCod)
          {
            int Posicion = OrdenAdapter.getPosition("Codigo");
            spBuscaCli.setSelection(Posicion);
          }
        else  if (plShDirecc)
          {
            int Posicion = OrdenAdapter.getPosition("Direccion");
            spBuscaCli.setSelection(Posicion);
          }
         else  if (plShNomC)
        {
            int Posicion = OrdenAdapter.getPosition("Nombre Comercial");
            spBuscaCli.setSelection(Posicion);
        }

        // Search reloads the full list in the background (CargarClientes then ActuAdapter) and
        // hides the keyboard straight away, without waiting for the task.
        btnbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plEditText=false;
                // A new Hilo is created on each click because an AsyncTask instance can only be
                // executed once.
                Hilo  mTarea = new Hilo();
                mTarea.execute();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
            }
        });

        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cancelar();
            }
        });

       // Reopens the collapsed search panel and focuses the field, which in turn asks for the soft
       // keyboard through the focus listener.
       btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Oculta(false);
                etbusqueda.setEnabled(true);
                etbusqueda.requestFocus();
            }
        });

        // Spinners report their initial selection once after layout; leaving these false makes
        // that first callback only arm the flag.
        lspinner = false;
        lspinnerEs = false;

        // Listeners are wired before any load. CargaGestores depends on db, so it only runs when
        // AbrirBD succeeded.
        eventosEDIT();
        if ( AbrirBD() == true )
            CargaGestores();

        // With a code, the list is filled synchronously on the UI thread. consultaContiene
        // restricts to that code, while consultaEmpieza does not read pcCodCliDE and lists every
        // client that passes the state filter. Without a code, the full load runs in Hilo.
        if ( !pcCodCliDE.trim().equals("")){
            if ( rbContiene.isChecked() ) {
                plEditText = false;
                consultaContiene("");
            }
            else  if ( rbEmpieza.isChecked() ){
                consultaEmpieza("");
            }
        } else{
                Hilo  mTarea = new Hilo();
                mTarea.execute();
            }



    }

    /**
     * Builds the delivery-address helper over the open database. The consulta methods call
     * gestorENT.lee for every row, so a failure here, reported only as a toast, leaves it null.
     */
    private void CargaGestores() {
        try {
            gestorENT = new GestorEntrega(db);

        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Closes the raw handle and then its helper before finishing. No result is set on this path,
     * so the caller receives RESULT_CANCELED.
     */
    private void Salida() {
        if (db != null)
            db.close();

        myBDAdapter.close();
        finish();
    }

    public void eventosEDIT(){

        etbusqueda.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Posting defers the keyboard request until the focus change has been processed.
                // It runs on both gaining and losing focus.
                etbusqueda.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        etbusqueda.setOnKeyListener(new View.OnKeyListener() {

            // Every key event, down and up, rebuilds the adapter through ActuAdapter. Returning
            // false lets the EditText still handle the key itself.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                ActuAdapter(); return false;} });



        etbusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Filters whatever adapter is current; ActuAdapter and the consulta methods
                // replace it, so the filter applies to the most recently built one.
                adapter.getFilter().filter(s);

            }
        });




        spBuscaCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                plEditText = false;

                // Skips the initial callback, then reloads the whole list on every later change of
                // sort field, since CargarClientes uses it in ORDER BY.
                if (lspinner){


                    Hilo  mTarea = new Hilo();
                    mTarea.execute();


                }

                lspinner = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spEstadoCli.setOnItemSelectedListener(new
          AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                plEditText = false;

                // Same guard for the state spinner: its first callback only arms lspinnerEs, and
                // later changes reload with the new fcCliSitu condition.
                if (lspinnerEs){


                    Hilo  mTarea = new Hilo();
                    mTarea.execute();


                }

                lspinnerEs = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Switching between "begins with" and "contains" only rebuilds the adapter over the
        // current Lista_cliente with the new flag; it does not query the database again.
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                          @Override
                                          public void onCheckedChanged(RadioGroup group, int checkedId) {

                                              ActuAdapter();
                                          }
                                      }
        );


    }


    /**
     * Returns false with a toast if the helper cannot be created or cannot give a writable
     * database, and true otherwise. Callers gate CargaGestores on the result.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Runs inside Hilo.doInBackground. It builds one LEFT OUTER JOIN so each client row carries
     * its ENTREGA address columns, or nulls when there is no match. For example, "Activos" with
     * "Codigo" ends the query in " WHERE fcCliSitu = '1' order by CLIENTES.fcCliCod
     * ,CLIENTES.fiCliDE". Errors are shown as a toast and leave whatever rows were already added.
     */
    public void  CargarClientes()
    {
        Lista_cliente.clear();
        try{

            String cEstado = spEstadoCli.getSelectedItem().toString().trim();

            String cEstadoCli = "";

            if ( !cEstado.trim().equals("Todos") ){

                    if ( cEstado.trim().equals("Activos")){
                        cEstadoCli= " WHERE fcCliSitu = '1' ";
                    }
                else  if ( cEstado.trim().equals("Inactivos")){
                        cEstadoCli= " WHERE fcCliSitu = '0' ";
                    }
            }

        //Seleneto el item del Si pido nombre , codigo , comercial o direccion
        String cSpBusca = spBuscaCli.getSelectedItem().toString().trim();

        //Creo Una vaina para que se ordene primero por una de estas asociadas a estas preguntas.
        String cStringsBusca ="";

        // The selected label was trimmed above, so " Nombre Fiscal" matches here. A label that
        // matches none of these leaves the query without ORDER BY.
        if (cSpBusca.equals("Nombre Fiscal"))
            cStringsBusca = " order by CLIENTES.fcCliNomFis";

        if (cSpBusca.equals("Codigo"))
            cStringsBusca = " order by CLIENTES.fcCliCod"+" ,CLIENTES.fiCliDE";

        if (cSpBusca.equals("Nombre Comercial"))
            cStringsBusca = " order by CLIENTES.fcCliNomCom";

        if (cSpBusca.equals("Direccion"))
            cStringsBusca = "order by CLIENTES.fcCliDom";

        String sQuery1 = "SELECT  CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE ,  CLIENTES.fcCliNomFis , CLIENTES.fcCliNomCom , CLIENTES.fcCliPers , CLIENTES.fcCliCif,"
                    + "  CLIENTES.fcCliSig , CLIENTES.fcCliNum , CLIENTES.fcCliDom, ENTREGA.fcETSig, ENTREGA.fcETDom, ENTREGA.fcETNum "
                    + " FROM CLIENTES LEFT OUTER JOIN ENTREGA ON CLIENTES.fcCliCod= ENTREGA.fcETCod AND CLIENTES.fiCliDE= ENTREGA.fiETDE "
                    + " "+ cEstadoCli + cStringsBusca;

        Cursor cursor = db.rawQuery(sQuery1, null);


        if (cursor.moveToFirst()) {
                do {
                    String cDom ="";
                    cDom = cursor.getString(cursor.getColumnIndex("fcETDom"));
                    String cSigla = cursor.getString(cursor.getColumnIndex("fcETSig"));
                    String cNum = cursor.getString(cursor.getColumnIndex("fcETNum"));

                    if ( cDom == null || cDom.trim().equals("")  ){
                        // A blank or missing delivery address (no ENTREGA row) gives the client's
                        // own. These indexes follow the select list: 7 is fcCliSig, 8 is fcCliNum
                        // and 9 is fcCliDom.
                        cSigla = cursor.getString(7);
                        cDom = cursor.getString(9);
                        cNum = cursor.getString(8);
                    }


                    // Only the code is trimmed before it goes into Cliente; the other values are
                    // passed as read.
                    oClientes = new Cliente(  cursor.getInt(0), cursor.getString(1).trim(),
                            cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(6) , cSigla , cNum , cDom  );
                    Lista_cliente.add(oClientes);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }catch (Exception  e)
        {
          Toast.makeText(this,"rer"+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list adapter from the current Lista_cliente without touching the database. The
     * sort label becomes nTipoBus (fiscal name 1, trade name 2, code 3, address 4) and, with the
     * begins-with flag, is passed to ClientesListAdapter.
     */
    private void ActuAdapter() {
        String cSpBusca = spBuscaCli.getSelectedItem().toString().trim();
        int nTipoBus = 1;

        if (cSpBusca.equals("Nombre Fiscal"))
            nTipoBus = 1;
        else if (cSpBusca.equals("Codigo"))
            nTipoBus = 3;
        else if (cSpBusca.equals("Nombre Comercial"))
            nTipoBus = 2;
        else if (cSpBusca.equals("Direccion"))
            nTipoBus = 4;


        boolean plempieza = rbEmpieza.isChecked();

        adapter = new ClientesListAdapter(this, Lista_cliente,plempieza,nTipoBus);
        lvCliente.setAdapter(adapter);

        // The listener reads the row through the adapter attached to the list at click time, so
        // the position refers to the rows that adapter currently shows.
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                ClientesListAdapter adapter = (ClientesListAdapter)parent.getAdapter();
                String codigo = adapter.getCodigo(position);
                int DE = adapter.getDE(position);
                String nombrefis = adapter.getNombreFis(position);
                String nombrecom = adapter.getNombreCom(position);

                Intent intent = new Intent();
                intent.putExtra("codigo", codigo);
                intent.putExtra("DE", DE);
                intent.putExtra("nombrefis", nombrefis);
                intent.putExtra("nombrecom", nombrecom);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // Writing back the trimmed text fires onTextChanged, which re-applies the current search
        // to the newly built adapter. setSelection then puts the cursor back at the end.
        String CadenaExacta = etbusqueda.getText().toString().trim();
        etbusqueda.setText(CadenaExacta);
        etbusqueda.setSelection(etbusqueda.getText().length());
    }

    /**
     * Synchronous "contains" search on the UI thread, using LIKE '%text%'. A row matches if the
     * lowercased column contains the lowercased text or the uppercased column contains the
     * uppercased text. Each row's address comes from gestorENT.lee, falling back to the row's own
     * columns 7, 9 and 8 when lee returns null.
     */
    public void consultaContiene(String Cad)
    {

        if(!plEditText)
        Oculta(true);

        String cEstado = spEstadoCli.getSelectedItem().toString().trim();
        String cSpBusca = spBuscaCli.getSelectedItem().toString().trim();

    String cEstadoCli = "";
    String cCodigoCli = "";

    // A pending caller code becomes the WHERE clause, using the code passed through MdShared.LPAD
    // with width 10. The state condition is then appended with And instead of its own WHERE.
    if ( !pcCodCliDE.trim().equals("") ){
        cCodigoCli=  " WHERE fcCliCod = '"+ MdShared.LPAD(pcCodCliDE,10).replace("'", "''") +"' ";
        if ( !cEstado.trim().equals("Todos") ){

            if ( cEstado.trim().equals("Activos")){
                cEstadoCli=" And fcCliSitu = '1'";
            }
           else if ( cEstado.trim().equals("Inactivos")){
                cEstadoCli=" And fcCliSitu = '0'";
                }
        }
    }
    else {
        if ( !cEstado.trim().equals("Todos") ){

            if ( cEstado.trim().equals("Activos")){
                cEstadoCli=" WHERE fcCliSitu = '1' ";
            }
            else if ( cEstado.trim().equals("Inactivos")){
                cEstadoCli=" WHERE fcCliSitu = '0' ";
                }
            }
    }

    // Escape quotes so the search text cannot break out of the SQL literal
    Cad = Cad.replace("'", "''");

    // Queries with search text open their own WHERE, so the state condition must start with And.
    // The code restriction in cCodigoCli is only used by the empty-text queries. For example, "ab"
    // with "Activos" under "Codigo" gives "where ( (LOWER(fcCliCod) like '%ab%') or
    // (UPPER(fcCliCod) like '%AB%') )  And fcCliSitu = '1'  ORDER BY fcCliCod ASC".
    if ( !Cad.equals("") )
    {
        if ( cEstado.trim().equals("Todos") )
            cEstadoCli = "";
        else if ( cEstado.trim().equals("Activos") )
            cEstadoCli = " And fcCliSitu = '1'";
        else if ( cEstado.trim().equals("Inactivos") )
            cEstadoCli= " And fcCliSitu = '0'";
    }

if (cSpBusca.equals("Nombre Fiscal"))
    {
        if ( Cad.equals("") ) {
            cQuery = "Select * From CLIENTES "+ cCodigoCli + cEstadoCli +" ORDER BY fcCliNomFis ASC";
            cursorCli = db.rawQuery(cQuery, null);
        }  else {
            cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomFis) like '%"+  Cad.toLowerCase(Locale.getDefault())+ "%') or (UPPER(fcCliNomFis) like '%"+ Cad.toUpperCase(Locale.getDefault())+ "%') ) "+ cEstadoCli +" ORDER BY fcCliNomFis ASC";
            cursorCli = db.rawQuery(cQuery, null);
            }
    }
    else if(cSpBusca.equals("Codigo"))
    {
       if(Cad.equals("")) {
           cQuery = "Select * From CLIENTES "+ cCodigoCli + cEstadoCli + " ORDER BY fcCliCod ASC";
           cursorCli = db.rawQuery(cQuery, null);
       } else {
           cQuery = "Select * From CLIENTES where ( (LOWER(fcCliCod) like '%"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(fcCliCod) like '%"+Cad.toUpperCase(Locale.getDefault())+"%') ) "+cEstadoCli+"  ORDER BY fcCliCod ASC";
            cursorCli = db.rawQuery(cQuery, null);
        }
    }
    else if (cSpBusca.equals("Nombre Comercial"))
    {
        if(Cad.equals("")) {
            cQuery = "Select * From CLIENTES "+ cCodigoCli + cEstadoCli + " ORDER BY fcCliNomCom ASC";
            cursorCli = db.rawQuery(cQuery, null);
        } else {
            cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomCom) like '%"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(fcCliNomCom) like '%"+Cad.toUpperCase(Locale.getDefault())+"%') ) "+cEstadoCli+"  ORDER BY fcCliNomCom ASC";
            cursorCli = db.rawQuery(cQuery, null);
        }
    }
    else if (cSpBusca.equals("Direccion"))
    {
        if(Cad.equals("")) {
            cQuery = "Select * From CLIENTES "+ cCodigoCli + cEstadoCli + " ORDER BY fcCliDom ASC";
            cursorCli = db.rawQuery(cQuery, null);
        } else {
            // Address search uses an inner join on code only, so clients without an ENTREGA row
            // cannot match. SELECT * over "CLIENTES, ENTREGA" puts the CLIENTES columns first, so
            // the indexes used below still point at client fields.
            cQuery = "Select * From CLIENTES  , ENTREGA where ( (LOWER(ENTREGA.fcETDom) like '%"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(ENTREGA.fcETDom) like '%"+Cad.toUpperCase(Locale.getDefault())+"%') )  AND CLIENTES.fcCliCod = ENTREGA.fcETCod "+cEstadoCli+"  ORDER BY ENTREGA.fcETDom ASC";
            cursorCli = db.rawQuery(cQuery, null);
        }
    }

        // Cleared after the first query so that later searches are not limited to the code the
        // caller passed.
        pcCodCliDE = "";
        Lista_cliente.clear();
        if (cursorCli.moveToFirst()) {

            do {
                // One extra lookup per client row, keyed by the code and by DE converted to a
                // string.
                oEntrega= gestorENT.lee(cursorCli.getString(1),String.valueOf(cursorCli.getInt(2)));
                String cSigla;
                String cDomicilio;
                String cNumero;

                if ( oEntrega != null ){
                    cSigla=oEntrega.getSigla();
                    cDomicilio=oEntrega.getDomicilio();
                    cNumero=oEntrega.getNumero();
                }
                else {
                    cSigla = cursorCli.getString(7);
                    cDomicilio = cursorCli.getString(9);
                    cNumero = cursorCli.getString(8);
                 }

            // Only the first ten arguments carry data; the remaining constructor slots are filled
            // with nulls and zeros.
            oClientes = new Cliente( cursorCli.getInt(0), cursorCli.getString(1) , cursorCli.getInt(2),
                     cursorCli.getString(3) , cursorCli.getString(4),  cursorCli.getString(5), cursorCli.getString(6),
                     cSigla , cNumero , cDomicilio , null, null, null, null, 0, 0, 0, 0, 0, null,
                     0, 0, 0.0F, 0.0F, null, null, 0, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0,
                     0.0F, 0, null, null, null, null, 0, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                     0.0F, 0.0F, 0.0F, 0.0F, 0.0F );
             Lista_cliente.add(oClientes);
            } while (cursorCli.moveToNext());
        }
        // Uses the two-argument adapter constructor, so no match mode or search type is passed,
        // unlike ActuAdapter.
        adapter = new ClientesListAdapter(this, Lista_cliente);
        lvCliente.setAdapter(adapter);


        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                ClientesListAdapter adapter = (ClientesListAdapter)parent.getAdapter();
                String codigo = adapter.getCodigo(position);
                int DE = adapter.getDE(position);
                String nombrefis =adapter.getNombreFis(position);
                String nombrecom  = adapter.getNombreCom(position);

                Intent intent = new Intent();
                intent.putExtra("codigo", codigo);
                intent.putExtra("DE", DE);
                intent.putExtra("nombrefis", nombrefis);
                intent.putExtra("nombrecom", nombrecom);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    /**
     * Synchronous "begins with" search on the UI thread, using LIKE 'text%'. It builds addresses
     * and Cliente objects in the same way as consultaContiene, but it never restricts to
     * pcCodCliDE and does not clear it.
     */
    public void consultaEmpieza(String Cad)
    {
        String cSpBusca = spBuscaCli.getSelectedItem().toString().trim();

        if ( !plEditText )
          Oculta(true);

        String cEstado = spEstadoCli.getSelectedItem().toString().trim();
        String cEstadoCli = "";

        // Escape quotes so the search text cannot break out of the SQL literal
        Cad = Cad.replace("'", "''");

        // With empty text the state condition is the only clause, so it needs its own WHERE; with
        // text it follows the search condition and starts with And.
        if ( Cad.equals("") ){
            if ( !cEstado.trim().equals("Todos") ){

                if ( cEstado.trim().equals("Activos")){
                    cEstadoCli=" WHERE fcCliSitu = '1' ";
                }
                else  if ( cEstado.trim().equals("Inactivos")){
                    cEstadoCli=" WHERE fcCliSitu = '0' ";
                 }
            }

        }
        else{

            if ( !cEstado.trim().equals("Todos") ){

                if ( cEstado.trim().equals("Activos")){
                    cEstadoCli=" And fcCliSitu = '1'";
                }
                else  if ( cEstado.trim().equals("Inactivos")){
                    cEstadoCli=" And fcCliSitu = '0'";
                }
            }
        }


        if (cSpBusca.equals("Nombre Fiscal"))
        {
            if(Cad.equals("")) {
                cQuery = "Select * From CLIENTES "+ cEstadoCli +" ORDER BY fcCliNomFis ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomFis) like '"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(fcCliNomFis) like '"+Cad.toUpperCase(Locale.getDefault())+"%') ) "+cEstadoCli+" ORDER BY fcCliNomFis ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
        }
        else if (cSpBusca.equals("Codigo"))
        {
            if(Cad.equals("")) {
                cQuery = "Select * From CLIENTES "+ cEstadoCli + " ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
            else
            {
                // TRIM on the stored code means surrounding spaces do not block a prefix match.
                // For example, a stored "   A12" trims to "A12" and matches the input "a1" through
                // the LOWER comparison.
                cQuery = "Select * From CLIENTES where ( (LOWER(TRIM(fcCliCod)) like '"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(TRIM(fcCliCod)) like '"+Cad.toUpperCase(Locale.getDefault())+"%') ) "+cEstadoCli+" ORDER BY fcCliCod ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
        }
        else if (cSpBusca.equals("Nombre Comercial"))
        {
            if(Cad.equals("")) {
                cQuery = "Select * From CLIENTES "+ cEstadoCli + " ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
            else
            {
                cQuery = "Select * From CLIENTES where ( (LOWER(fcCliNomCom) like '"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(fcCliNomCom) like '"+Cad.toUpperCase(Locale.getDefault())+"%') ) "+cEstadoCli+" ORDER BY fcCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
        }
        else if (cSpBusca.equals("Direccion"))
        {
            if(Cad.equals("")) {
                cQuery = "Select * From CLIENTES "+ cEstadoCli + " ORDER BY fcCliDom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
            else
            {
                // Like the contains variant, this joins ENTREGA on code only and finds only
                // clients that have a delivery row whose address starts with the text.
                cQuery = "Select * From CLIENTES, ENTREGA where ( (LOWER(ENTREGA.fcETDom) like '"+Cad.toLowerCase(Locale.getDefault())+"%') or (UPPER(ENTREGA.fcETDom) like '"+Cad.toUpperCase(Locale.getDefault())+"%') )  AND CLIENTES.fcCliCod = ENTREGA.fcETCod "+cEstadoCli+" ORDER BY ENTREGA.fcETDom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            }
        }

        Lista_cliente.clear();
        if (cursorCli.moveToFirst()) {


            do {

                oEntrega= gestorENT.lee(cursorCli.getString(1),String.valueOf(cursorCli.getInt(2)));
                String cSigla;
                String cDomicilio;
                String cNumero;

                if ( oEntrega != null ){
                    cSigla=oEntrega.getSigla();
                    cDomicilio=oEntrega.getDomicilio();
                    cNumero=oEntrega.getNumero();
                }
                else {
                    cSigla = cursorCli.getString(7);
                    cDomicilio = cursorCli.getString(9);
                    cNumero = cursorCli.getString(8);
                }

                oClientes = new Cliente( cursorCli.getInt(0), cursorCli.getString(1) , cursorCli.getInt(2),
                        cursorCli.getString(3) , cursorCli.getString(4),  cursorCli.getString(5), cursorCli.getString(6),
                        cSigla , cNumero , cDomicilio , null, null, null, null, 0, 0, 0, 0, 0, null,
                        0, 0, 0.0F, 0.0F, null, null, 0, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0,
                        0.0F, 0, null, null, null, null, 0, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F );

                Lista_cliente.add(oClientes);
            } while (cursorCli.moveToNext());
        }
        adapter = new ClientesListAdapter(this, Lista_cliente);
        lvCliente.setAdapter(adapter);


        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ClientesListAdapter adapter = (ClientesListAdapter)parent.getAdapter();
                String codigo = adapter.getCodigo(position);
                int DE = adapter.getDE(position);
                String nombrefis = adapter.getNombreFis(position);
                String nombrecom = adapter.getNombreCom(position);
                Intent intent = new Intent();
                intent.putExtra("codigo", codigo);
                intent.putExtra("DE", DE);
                intent.putExtra("nombrefis", nombrefis);
                intent.putExtra("nombrecom", nombrecom);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * An empty field, or a collapsed panel (Ver visible), leaves the screen. Otherwise the text is
     * cleared, which runs the filter with an empty string, and the shared list is emptied.
     */
    private void Cancelar(){

        if ( etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE )
            Salida();
         else {
            etbusqueda.setText("");
            Lista_cliente.clear();
        }
    }



    /**
     * true collapses the search panel, shows the Ver button and hides the keyboard; false shows
     * the panel again and hides Ver.
     */
    private void Oculta(boolean lOcul) {
        if (lOcul) {
            btnVer.setVisibility(View.VISIBLE);
            lyBus.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        } else {
            lyBus.setVisibility(View.VISIBLE);
            btnVer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "parametros" preferences. Any missing key defaults to false, which results in
     * "contains" matching and sorting by fiscal name.
     */
    public void leerShared(){


        SharedPreferences sh = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plShComienza  = sh.getBoolean("clicomienza", false);
        plShNomF = sh.getBoolean("nomf", false);
        plShNomC = sh.getBoolean("nomc", false);
        plShCod = sh.getBoolean("clicod", false);
        plShDirecc = sh.getBoolean("clidir", false);
    }

    /**
     * Background loader for the full list. onPreExecute and onPostExecute run on the UI thread,
     * and doInBackground runs CargarClientes off it. Exceptions in both phases are swallowed, so a
     * failed load simply leaves the list as it was.
     */
    private class Hilo extends AsyncTask< String, Integer, Integer> {
        String cEstadosp;
        String cEstadoCli = "";

        @Override
        protected void onPreExecute() {
            // Reads the state spinner on the UI thread before the background phase starts.
            cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

            if ( cEstadosp.trim().equals("Todos") )
                cEstadoCli = "";
            else if ( cEstadosp.trim().equals("Activos") )
                cEstadoCli = " WHERE fcCliSitu = '1' ";
            else if ( cEstadosp.trim().equals("Inactivos") )
                cEstadoCli= " WHERE fcCliSitu = '0' ";
        }


        @Override
        protected Integer doInBackground(String... params) {

          try{
            // Always returns null; the result is not used, because onPostExecute works only from
            // the shared Lista_cliente.
            CargarClientes();
          }catch (Exception E){
          }

        return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            try{
               // Binds the freshly loaded list and only then enables the search field, so typing
               // starts once an adapter exists.
               ActuAdapter();
               etbusqueda.setEnabled(true);
            } catch (Exception e) {
            }
        }
    }


}
