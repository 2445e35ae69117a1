/*
 * Shows a dialog listing the clients that have an email address and hands the chosen address back
 * to the caller through the Acotaciones callback. onCreate builds the view, hides the accept
 * button, makes cancel report an empty string with false, then loads the list. Tapping a row
 * reports that row's email with true and dismisses the dialog. The shared database handle is
 * opened while loading, closed in onStop and reopened in onStart only if an earlier handle was
 * closed.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.CliEmailAdapter;
import quaritix.app.R;
import quaritix.bbdd.GestorBD;
import quaritix.beans.ClienteEmail;

public class DialogoEmailCli  extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public SQLiteDatabase db;
    private Cursor cursorCli;
    private ListView lvCliente;
    private Button btnOK, btnCancelar;
    private GestorBD myBDAdapter;
    public DialogoEmailCli.Acotaciones myListener;
    private ClienteEmail oClientes;
    private String pcEmail = "";
    private ArrayList<ClienteEmail> Lista_cliente = new ArrayList<ClienteEmail>();

    /**
     * Receives the result: texto is the picked email, or an empty string on cancel, and fbAceptado
     * tells the two cases apart.
     */
    public interface Acotaciones {
        void finDialogoCC(String texto, boolean fbAceptado);
    }

    public DialogoEmailCli( Activity a, Acotaciones myResWork) {
        super(a);
        this.c = a;
        myListener = myResWork;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_buscacliemail);

        lvCliente = (ListView) findViewById(R.id.lvCliente);
        btnOK = (Button) findViewById(R.id.btnaceptar);
        // Picking a row already confirms the choice, so no accept button is shown.
        btnOK.setVisibility(View.GONE);
        btnCancelar = (Button) findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v) {
                myListener.finDialogoCC("", false);
                dismiss();
            }

        });
        CargaClientes();
        Eventos();

    }

    public void CargaClientes(){

        AbrirBD();
        // The inner join keeps only clients with a CLIMAIL row matching both the code and fiCliDE,
        // so a client with two emails is listed twice; the column order here must match the
        // indexes read below.
        cursorCli = db.rawQuery("SELECT CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE, CLIENTES.fcCliNomFis,  CLIENTES.fcCliNomCom, CLIENTES.fcCliPers, CLIENTES.fcCliCif, CLIMAIL.fcEMmail FROM CLIMAIL inner join CLIENTES on (CLIMAIL.fcEMCod = CLIENTES.fcCliCod and CLIMAIL.fiEMDE = CLIENTES.fiCliDE)",null);

        // Clearing first keeps a repeated call from appending the same clients again.
        Lista_cliente.clear();
        if(cursorCli.moveToFirst()){
            do{
                oClientes = new ClienteEmail(cursorCli.getInt(0),
                        cursorCli.getString(1),
                        cursorCli.getInt(2),
                        cursorCli.getString(3),
                        cursorCli.getString(4),
                        cursorCli.getString(5),
                        cursorCli.getString(6),
                        cursorCli.getString(7)
                );

                Lista_cliente.add(oClientes);

            }while(cursorCli.moveToNext());
        }
        else{
            // Entrada de aviso cuando no hay clientes con email
            oClientes = new ClienteEmail(-1, "", 0,"No hay clientes con email", "", "", "","");
            Lista_cliente.add(oClientes);
        }
        cursorCli.close();
        CliEmailAdapter adapter = new CliEmailAdapter(c, Lista_cliente);
        lvCliente.setAdapter(adapter);

        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> arg0, View view, int position, long id) {

                // The email comes from the adapter at the tapped position, so it follows the order
                // in which Lista_cliente was filled.
                CliEmailAdapter lv = (CliEmailAdapter) arg0.getAdapter();
                pcEmail = lv.getEmailCli(position);
                myListener.finDialogoCC(pcEmail, true);
                dismiss();
            }
        });
    }

    /**
     * On failure, the exception message is shown as a long toast and false is returned;
     * CargaClientes does not check this result.
     */
    public boolean AbrirBD(){
        try{
            myBDAdapter=new GestorBD(this.getContext());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e){
            Toast.makeText(this.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void Eventos(){
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check skips a start before any handle exists, so only a handle closed by onStop
        // is reopened.
        if (db != null && !db.isOpen()) {
            AbrirBD();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    @Override
    public void onClick( View arg0) {

    }
}
