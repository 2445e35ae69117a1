/*
 * Shows a read-only list screen: two title labels come from the launching intent's extras, and
 * when the text extra cValor1 is "1" the list is filled from TmpPagCob rows whose fiTPCApunte
 * equals the integer extra iValor1. onCreate opens the database through AbrirBD before any query.
 * ListadoPagares then turns each row into a numbered ListadoSimple for SimpleAdapter, and Aviso
 * reports a failed open. The database handle opened in onCreate is shared by the query and
 * released in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.SimpleAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.ListadoSimple;
import quaritix.beans.MdShared;

public class FrmListadoSimple extends Activity
{
    /**
     * Backing list for the ListView adapter; it is cleared before each fill so a repeated call
     * does not duplicate rows.
     */
    private ArrayList<ListadoSimple> Lista_simple = new ArrayList<ListadoSimple>();

    private ListadoSimple oListadoSimple;
    private ListView lv;

    private String cQuery;
    private SQLiteDatabase db;
    private Cursor rdr;
    private GestorBD myBDAdapter;

    private TextView tv1;
    private TextView tv2;
    private Button btnSalir;

    /**
     * Parameters read from the intent extras; piVal1 selects the rows and pcVal1 decides whether
     * anything is listed at all.
     */
    private int piVal1;
    private int piVal2;
    private int piVal3;

    private String pcTitu1;
    private String pcTitu2;
    private String pcVal1;
    private String pcVal2;
    private String pcVal3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_medios);

        tv1 = (TextView)findViewById(R.id.textView26);
        tv2 = (TextView)findViewById(R.id.textView27);
        lv = (ListView)findViewById(R.id.listView1);

        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // getExtras() is read without a null check, so this screen expects to be started with
        // these extras present.
        Bundle transferido = this.getIntent().getExtras();
        pcTitu1 = transferido.getString("cTitulo1");
        pcTitu2 = transferido.getString("cTitulo2");
        pcVal1 = transferido.getString("cValor1");
        pcVal2 = transferido.getString("cValor2");
        pcVal3 = transferido.getString("cValor3");

        piVal1 = transferido.getInt("iValor1");
        piVal2 = transferido.getInt("iValor2");
        piVal3 = transferido.getInt("iValor3");

        tv1.setText(pcTitu1);
        tv2.setText(pcTitu2);

        // Any cValor1 other than "1" after trimming leaves the list empty. A failed open skips the
        // query and shows the notice, whose button then closes the screen because db stays null.
        if (AbrirBD()){
            if (pcVal1.trim().equals("1")) {
                ListadoPagares();
            }
        }else{
            Aviso("No existe Base de Datos","");
        }
    }

    @Override
    protected void onDestroy()
    {
        // db is null when opening failed, so it is closed only if it was obtained.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    private void ListadoPagares(){
        // The apunte number is concatenated into the SQL as an integer, e.g. piVal1 = 12 gives
        // WHERE TmpPagCob.fiTPCApunte = 12.
        cQuery = "SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = "+piVal1;
        rdr = db.rawQuery(cQuery,null);

        String pcLinea;
        int i;

        Lista_simple.clear();

        // The counter starts at 0 and is incremented before use, so the first row gets number 1.
        // An empty result leaves the list empty but still installs the adapter.
        i=0;
        if (rdr.moveToFirst())
        {
            do
            {
                i++;
                // Columns 2 and 3 are shown as text and column 4 is formatted by
                // MdShared.fFormataVer with 2 decimals, each value in parentheses.
                pcLinea = "("+rdr.getString(2)+")   ("+rdr.getString(3)+")    ("+ MdShared.fFormataVer(rdr.getFloat(4),2)+")";

                oListadoSimple = new ListadoSimple(i,pcLinea);
                Lista_simple.add(oListadoSimple);
            }while(rdr.moveToNext());
        }

        // The cursor is closed once the rows are copied; the adapter works from Lista_simple only.
        rdr.close();

        lv.setTextFilterEnabled(true);
        SimpleAdapter adapter = new SimpleAdapter(this,Lista_simple);
        lv.setAdapter(adapter);
    }

    public boolean AbrirBD(){
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception ex){
            Toast msg;
            msg = Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG);
            msg.show();
            return false;
        }
    }

    /**
     * Shows a non-cancelable alert with a single Aceptar button; a blank or whitespace-only title
     * is replaced by a fixed default title.
     */
    public void Aviso(String titulo,String Mjs)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        if (titulo.trim().equals("")){
            alertDialogBuilder.setTitle("Teradroid (Demo Software)");
        }else{
            alertDialogBuilder.setTitle(titulo);
        }

        // Setting Dialog Message
        alertDialogBuilder.setMessage(Mjs);

        // Setting Cancelable
        alertDialogBuilder.setCancelable(false);

        // Setting Neutral Button
        alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // Closes the screen only when no database was opened, so a notice from a failed
                // AbrirBD ends the activity once it is acknowledged.
                if (db == null) finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

}
