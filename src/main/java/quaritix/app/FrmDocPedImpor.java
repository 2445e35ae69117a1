/*
 * Lists every row of PEDIMPCAB in a list and, when one is tapped, returns that order's keys to the
 * calling screen as a result and closes. onCreate opens the database, builds the three managers,
 * wires the exit button, then reads the general settings. Only if those load does it read
 * preferences and fill the list; otherwise it shows a dialog that closes the screen. For each row
 * the delivery address is looked up first, falling back to the customer record, and joined into
 * one string stored in the bean. The options menu opens the sold or returned articles screens,
 * both flagged with PedImp.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.DocPedImpAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.PedImpCAB;
import quaritix.beans.PedidosCab;

public class FrmDocPedImpor extends Activity {

    private GestorBD	      myBDAdapter;
    private SQLiteDatabase db;
    private PedidosCab  oPedCab;
    private Cliente  oCliente;
    private Entrega   oEntrega;
    private GestorEntrega    gestorENT;
    private GestorCliente    gestorCLI;
    private TextView tvTitulo;
    private Button btnSalir;
    private ListView lvDoc;
    private GestorGeneral gestorGEN;
    private General       oGeneral;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciPV;

    private int   piDeciDto;
    /**
     * Menu item ids; onCreateOptionsMenu registers items with these ids and onOptionsItemSelected
     * switches on the same values, so the two must stay in step.
     */
    private static final int Ventas=0;
    private static final int Devolucion=1;
    private PedImpCAB oPedIm;
    SharedPreferences prefe;
    private boolean plshServicioGPS = false;

    /**
     * Cleared and refilled by CargaDocumentro; list positions in the view index straight into this
     * list in the click handler.
     */
    private ArrayList<PedImpCAB>Lista_PedImp	= new ArrayList<PedImpCAB>();
    private ArrayList<PedidosCab> Lista_pedcab	= new ArrayList<PedidosCab>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docrecogidos);
        tvTitulo=(TextView)findViewById(R.id.textView26);
        tvTitulo.setText("Pedidos Televenta");
        lvDoc=(ListView)findViewById(R.id.listView1);
        btnSalir=(Button)findViewById(R.id.btnSalir);
        // Order matters: the managers need db, and CargaGenerales needs gestorGEN. If
        // CargaGestores failed, gestorGEN is null, the call inside CargaGenerales throws, that is
        // caught, and the screen shows the general-settings error.
        if (AbrirBD()) {
            CargaGestores();
            Eventos();
            if (CargaGenerales()) {
                CargaShared();
                CargaDocumentro();
            }else{
                Aviso("Error cargando general","");
            } }
        else{
            Aviso("No existe Base de Datos","");
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Ventas, Menu.NONE, "Articulos a Vender");
        menu.add(Menu.NONE, Devolucion, Menu.NONE, "Articulos a Devolver");
        // getItem uses insertion order, so 0 and 1 are the sale and return items just added.
        menu.getItem(0).setEnabled(true);
        menu.getItem(1).setEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId())
        {
            case Ventas:
                LanzarArticulos();
                return true;

            case Devolucion:
                LanzarArtDevueltos();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void LanzarArticulos() {
        Intent i = new Intent(FrmDocPedImpor.this, FrmArtVendidos.class);
        i.putExtra("PedImp",true);
        // Started for a result with request code 1; the extra tells the articles screen it was
        // opened from this order-import list.
        startActivityForResult(i,1);
    }

    private void LanzarArtDevueltos() {
        Intent i = new Intent(FrmDocPedImpor.this, FrmArtDevueltos.class);
        i.putExtra("PedImp",true);
        startActivityForResult(i,1);

    }

    private void CargaDocumentro() {
        Lista_PedImp.clear();
        String lcSQL="";
        String lcSigla="";
        String lcNumero="";
        String lcDmto=" ";
        String lcDireccion="";
        String lcDirCompleta="";

        // Columns are read by position (0 to 48), so the PedImpCAB constructor call below depends
        // on the table's exact column order.
        lcSQL = "SELECT * FROM PEDIMPCAB";
        Cursor cr = db.rawQuery(lcSQL, null);
        try {
        if (cr.moveToFirst()) {
            do {
                // Reset for each row so a row with no delivery or customer match does not inherit
                // the previous row's address.
                lcSigla="";
                lcDireccion="";
                lcNumero="";
                lcDmto=" ";

                // Columns 9 and 10 form the lookup key; column 10 is read as an int and turned
                // into a string. A missing delivery record falls back to the customer with the
                // same key.
                oEntrega=gestorENT.lee(cr.getString(9), String.valueOf(cr.getInt(10)));

                if (oEntrega!=null){
                    lcSigla=oEntrega.getSigla();
                    lcDireccion=oEntrega.getDomicilio();
                    lcNumero=oEntrega.getNumero();
                    lcDmto=oEntrega.getPobla();
                }else {
                    oCliente = gestorCLI.leeCliente(cr.getString(9), String.valueOf(cr.getInt(10)));
                    if (oCliente != null) {
                        lcSigla=oCliente.getSigla() ;
                        lcDireccion=oCliente.getDomicilio();
                        lcNumero=oCliente.getNumero();
                        lcDmto=oCliente.getPoblacion();
                    }

                }

                // Example: sigla "C", domicilio "Mayor", numero "5", poblacion "Madrid" gives
                // "C/Mayor,5 ,Madrid". With neither record found the result is "/, , ".
                lcDirCompleta=lcSigla+"/"+lcDireccion+","+lcNumero+" ,"+lcDmto;
                // The built address is passed between column 47 and column 48, not in column
                // order.
                oPedIm=new PedImpCAB(cr.getInt(0),cr.getString(1),cr.getInt(2),cr.getString(3)
                        ,cr.getInt(4),cr.getInt(5),cr.getFloat(6),cr.getString(7)
                        ,cr.getString(8),cr.getString(9),cr.getInt(10),cr.getString(11)
                        ,cr.getString(12),cr.getString(13),cr.getString(14),cr.getString(15)
                        ,cr.getString(16),cr.getInt(17),cr.getFloat(18),cr.getInt(19)
                        ,cr.getInt(20),cr.getInt(21),cr.getInt(22),cr.getInt(23),cr.getString(24)
                        ,cr.getInt(25),cr.getInt(26),cr.getString(27),cr.getFloat(28)
                        ,cr.getInt(29),cr.getInt(30),cr.getFloat(31),cr.getString(32)
                        ,cr.getString(33),cr.getInt(34),cr.getString(35),cr.getString(36)
                        ,cr.getString(37),cr.getString(38),cr.getString(39),cr.getString(40)
                        ,cr.getString(41),cr.getInt(42),cr.getInt(43),cr.getString(44)
                        ,cr.getString(45),cr.getString(46),cr.getInt(47),lcDirCompleta,cr.getFloat(48));

                Lista_PedImp.add(oPedIm);
            }
            while (cr.moveToNext());
        }
        } finally {
            // The finally block closes the cursor even if a lookup or the bean construction throws
            // midway through the rows.
            cr.close();
        }
        DocPedImpAdapter adapter = new DocPedImpAdapter(this, Lista_PedImp);
        lvDoc.setAdapter(adapter);
        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Position i is valid because the adapter was built from this same list.
                PedImpCAB PPimp = Lista_PedImp.get(i);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("TVPedido", PPimp.getcPedido());
                returnIntent.putExtra("TVEjer", PPimp.getiEje());
                returnIntent.putExtra("TVSerie", PPimp.getcSerie());
                returnIntent.putExtra("TVCentro", PPimp.getiCentro());
                returnIntent.putExtra("TVTerminal", PPimp.getiTermi());
                returnIntent.putExtra("TVNumero", PPimp.getdNumero());
                returnIntent.putExtra("TVCli",PPimp.getcCliente());
                returnIntent.putExtra("TVCliDE",PPimp.getiDE());
                // The caller receives RESULT_OK with the order keys as extras, and finish returns
                // control to it.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void Eventos(){
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * On failure the error is toasted, db stays null and false is returned, which stops onCreate
     * from using the database.
     */
    public boolean AbrirBD(){
        boolean lbRetorno=true;
        try
        {
            myBDAdapter=new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
            lbRetorno=false;
        }
        return lbRetorno;
    }

    /**
     * Errors are only toasted; execution continues with whichever managers were created.
     */
    private void  CargaGestores(){
        try
        {
            gestorENT=new GestorEntrega(this.db);
            gestorGEN=new GestorGeneral(this.db);
            gestorCLI = new GestorCliente(this.db);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when a general record exists, after copying its four decimal counts into
     * the fields.
     */
    private boolean CargaGenerales(){
        boolean lbReturn=false;

        try
        {
            oGeneral=gestorGEN.leeGeneral();
            if (oGeneral!=null){
                piDeciCan=oGeneral.getDeciCan();
                piDeciPre=oGeneral.getDeciPre();
                piDeciDto=oGeneral.getDeciDto();
                piDeciPV=oGeneral.getDeciPV();
                lbReturn=true;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbReturn;

    }

    public void CargaShared(){
        // *************************************
        // ** Carga los datos del Shared.
        // ******************************
        prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        // Absent key defaults to false.
        plshServicioGPS=prefe.getBoolean("sdGPS", false);

        return;
    }

    /**
     * A blank title falls back to the application title. psAviso must not be null because trim is
     * called on it. The dialog cannot be cancelled, so only Aceptar closes it, and the screen with it.
     */
    public void Aviso(String psAviso,String pcValor)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmDocPedImpor.this);
        if (psAviso.trim().equals(""))
            builder.setTitle("Teradroid (Vendora)");
        else
            builder.setTitle(psAviso);
        builder.setMessage(pcValor);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
