/*
 * Lets the user pick a promotional lot from TMPLOTPROM and returns it to the caller as an activity
 * result, after checking stock and sale limits. onCreate reads the document context from the
 * extras, opens the database with AbrirBD (which also builds the Gestor helpers), loads the
 * general and agent records, and fills the list. If the lot passed as iLotProm is listed, its row
 * is clicked programmatically. A click sells one unit after an optional confirmation, and a long
 * click asks for a quantity first; both go through ControlExistencias for component stock and
 * TestExceCli for total and per-client limits before setResult. DialogoAviso can block in a nested
 * message loop until Si/No is pressed, leaving the answer in the plResul field.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LotPromAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.AlmaWW;
import quaritix.beans.Almacen;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpLotProm;

public class FrmLotProm extends Activity {

    /**
     * Rows shown by LotPromAdapter, rebuilt by Listado.
     */
    private ArrayList<TmpLotProm> Lista_lot = new ArrayList<TmpLotProm>();

    private GestorBD myBDAdapter;

    private TmpLotProm oTmpLotProm;
    private General oGeneral;
    private Agente oAgente;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorArt gestorArt;

    private Almacen oAlmacen;
    private AlmaWW oAlmaWW;
    private Articulo oArticulo;

    private SQLiteDatabase db;
    private String cQuery;


    /**
     * Shared by DialogoCan and DialogoAviso; a new DialogoAviso dismisses whatever dialog is still
     * held here before replacing it.
     */
    private Dialog customDialog = null;
    /**
     * Created only for confirmation dialogs; its callback throws to end the nested Looper.loop()
     * in DialogoAviso.
     */
    private Handler handler = null;

    /**
     * Quantity dialog state, set in DialogoCan and read by Valida after Si is pressed, once
     * DialogoCan has already returned.
     */
    private EditText etCan;
    private String pcDes;
    private String pcExt;
    private int piNum;

    private Button btnSalir;

    private ListView lv;
    /**
     * Index in Lista_lot of the lot equal to piLotePROM, or -1 when it is not listed.
     */
    private int piPosiSelec = -1;
    private Cursor crLotProm;

    /**
     * Document context from the extras. pcTipoDoc "V" adds quantities to the applied totals and
     * other values subtract them. pcDocDoc "Pedido" skips the stock check. pcCliente and piDE
     * scope the per-client limit.
     */
    private String pcTipoDoc;
    private String pcCliente;
    private int piDE;
    private String pcDocDoc;

    /**
     * pcMensaErr holds the reason for the last TestExceCli refusal. plResul holds the last Si/No
     * answer of DialogoAviso; TestExceCli and ControlExistencias declare locals of the same name.
     */
    private String pcMensaErr;
    private boolean plResul;
    /**
     * piProceso is passed back unchanged in the result. piLotePROM is a preselected lot, and a
     * positive value also skips the sale confirmation on click.
     */
    private int piProceso;
    private int piLotePROM;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmLotProm newInstance(){

        return new FrmLotProm();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle transferido = this.getIntent().getExtras();

        pcTipoDoc = transferido.getString("TipoDoc");
        pcCliente = transferido.getString("Cliente");
        piDE = transferido.getInt("DE");
        pcDocDoc = transferido.getString("Docdoc");
        piProceso = transferido.getInt("iProceso");
        piLotePROM = transferido.getInt("iLotProm");

        setContentView(R.layout.pantalla_lotprom);
        this.setTitle("Lotes Promocionales");

        lv = (ListView)findViewById(R.id.listView1);

        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        // The Gestor helpers and oAgente are used by the click handlers, so the database is opened
        // and the general records loaded before Listado installs them. The simulated click goes
        // through the same listener as a user tap.
        if (AbrirBD()) {
            CargaGenerales();
            Listado();

            // For example, if TMPLOTPROM holds lots 5, 8 and 12 and iLotProm is 8, piPosiSelec
            // becomes 1 and row 1 is clicked.
            if (piPosiSelec > -1) {
                lv.performItemClick(
                        lv.getAdapter().getView(piPosiSelec, null, null),
                        piPosiSelec,
                        lv.getAdapter().getItemId(piPosiSelec));
            }
        }
    }

    /**
     * Loads every TMPLOTPROM row into Lista_lot and records the position of the preselected lot.
     * It then installs the adapter and both click listeners.
     */
    public void Listado(){

        cQuery = "SELECT * FROM TMPLOTPROM";
        crLotProm = db.rawQuery(cQuery, null);

        Lista_lot.clear();

        // Starts at -1 so the first row gets index 0, matching ListView positions; with duplicate
        // lot numbers the last match wins.
        int i = -1;
        if (crLotProm.moveToFirst())
        {
            do
            {
                i++;
                if (crLotProm.getInt(0)==piLotePROM){
                    piPosiSelec = i;
                }

                oTmpLotProm = new TmpLotProm(
                        crLotProm.getInt(0),
                        crLotProm.getString(1),
                        crLotProm.getString(2),
                        crLotProm.getString(3),
                        crLotProm.getString(4),
                        crLotProm.getFloat(5),
                        crLotProm.getFloat(6),
                        crLotProm.getFloat(7),
                        crLotProm.getFloat(8),
                        crLotProm.getString(9),
                        crLotProm.getString(10)
                );

                Lista_lot.add(oTmpLotProm);
            }while(crLotProm.moveToNext());
        }

        crLotProm.close();

        lv.setTextFilterEnabled(true);
        LotPromAdapter adapter = new LotPromAdapter(this,Lista_lot);
        lv.setAdapter(adapter);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // With no preselected lot, DialogoAviso blocks until Si or No is pressed and
                // leaves the answer in plResul; with one, the question is skipped.
                if (piLotePROM > 0){
                    plResul = true;
                }else {
                    DialogoAviso("", "¿Venta lote promocional?", "", true);
                }
                if (plResul){
                    LotPromAdapter adapter = (LotPromAdapter) parent.getAdapter();

                    Integer Numero = adapter.getNumero(position);
                    String Des = adapter.getDes(position);
                    String Ext = adapter.getExt(position);

                    // ControlExistencias shows its own message when it refuses, so nothing more is
                    // shown here.
                    if (ControlExistencias(Numero)) {

                        if (TestExceCli(Numero, 1)) {
                            Intent i = new Intent();
                            i.putExtra("codigo", Numero);
                            i.putExtra("descripcion", Des);
                            i.putExtra("ext", Ext);
                            // A plain click always sells quantity 1, passed as text like the typed
                            // quantity of a long click.
                            i.putExtra("cantidad", "1");
                            i.putExtra("iProceso", piProceso);

                            setResult(RESULT_OK, i);
                            finish();
                        } else {

                            DialogoAviso("", pcMensaErr, "", false);
                        }
                    }
                }
            }

        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

                LotPromAdapter adapter = (LotPromAdapter) parent.getAdapter();

                Integer Numero = adapter.getNumero(position);
                String Des = adapter.getDes(position);
                String Ext = adapter.getExt(position);

                // A long click skips the sale confirmation but still checks stock before asking
                // for a quantity. Returning true consumes the event, so no normal click follows.
                if (ControlExistencias(Numero)) {
                    DialogoCan(Numero, Des, Ext);
                }
                return true;
            }
        });



    }

    private boolean TestExceCli(int iNum, int iCan){

        int iPedido= 0;
        float mNumero;
        float mAplicado;
        float mNumCli;
        float mAplicadoCli = 0;

        boolean plResul = false;
        pcMensaErr = "";

        String cSql = "SELECT * FROM LotesProm WHERE LotesProm.fiLPNum = " + iNum;
        Cursor crLote = db.rawQuery(cSql, null);

        plResul = crLote.moveToFirst();
        if (plResul){

            // Column 5 is the overall maximum, column 9 the quantity already applied and column 6
            // the per-client maximum. Pending order lines counted by LoteAplicado are added to the
            // applied amount.
            mNumero = crLote.getFloat(5);
            mAplicado = crLote.getFloat(9);

            mAplicado = mAplicado + LoteAplicado(iNum);

            mNumCli = crLote.getFloat(6);

            if (pcTipoDoc.trim().equals("V")) {
                mAplicado = mAplicado + iCan;
            }else{
                mAplicado = mAplicado - iCan;
            }

            plResul = true;

            if (mNumero != 0) {
                if (mAplicado > mNumero) {
                    pcMensaErr = "Cantidad Maxima excedida";
                    plResul = false;
                }
            }

            if (mNumCli != 0) {
                if (plResul) {
                    //Miramos en la tabla específica por cliente

                    cSql = "SELECT fdLPPAplicado FROM LotesCliAp "
                            + "WHERE LotesCliAp.fiLPPNum = " + String.format(Locale.getDefault(), "%d", iNum)
                            + " AND LotesCliAp.fcLPPCli = ?"
                            + " AND LotesCliAp.fiLPPDE = " + String.format(Locale.getDefault(), "%03d", piDE);

                    Cursor crAplicadoCli = db.rawQuery(cSql, new String[]{pcCliente});
                    // With no LotesCliAp row the client has applied nothing so far, and
                    // mAplicadoCli stays 0.
                    if (crAplicadoCli.moveToFirst()) {
                        mAplicadoCli = crAplicadoCli.getFloat(0);
                    }

                    iPedido = LoteAplicadoCli(pcCliente, piDE, iNum);
                    if (iPedido > 0) {
                        mAplicadoCli = mAplicadoCli + iPedido;
                    }

                    crAplicadoCli.close();


                    if (pcTipoDoc.trim().equals("V")) {
                        mAplicadoCli = mAplicadoCli + iCan;
                    }else{
                        mAplicadoCli = mAplicadoCli - iCan;
                    }

                    // The per-client limit is enforced only for "V" documents.
                    if (pcTipoDoc.trim().equals("V")) {
                        if (mAplicadoCli > mNumCli) {
                            pcMensaErr = "Cantidad Maxima cliente excedida.";
                            plResul = false;
                        }
                    }
                }
            }
        }else{
            // Lote no definido: sin limites
            plResul = true;
        }

        crLote.close();

        return plResul;
    }

    /**
     * Sums the quantities of lot iLote in the lot lines of every order of client cCliente with DE
     * iDE. Lot lines are PEDIDOSLIN rows with article '***', a non-blank fcClaveLP and fcTeleventa
     * '0'. The trimmed key holds the lot number at characters 2 to 7 and the quantity at 11 to 13.
     * Example: "000042" at 2 to 7 and "003" at 11 to 13 add 3 when iLote is 42. A shorter key or
     * non-digits there make the parse throw.
     */
    public int LoteAplicadoCli(String cCliente,int iDE,int iLote){
        int i = 0;
        Cursor cr;
        Cursor cr2;
        String cSql;

        cSql = "SELECT fcPedido FROM PEDIDOSCAB "
                +" WHERE fcCliente = ? AND fiDE = "+iDE;
        cr = db.rawQuery(cSql, new String[]{MdShared.LPAD(cCliente,10)});
        // On a fresh cursor moveToNext lands on the first row, like moveToFirst; an order with no
        // lot lines adds nothing.
        if (cr.moveToNext())
        {
            do
            {
                cSql = "SELECT fcClaveLP FROM PEDIDOSLIN "
                        +" WHERE TRIM(fcPed) = ?"
                        +" AND TRIM(fcClaveLP) <> ''"
                        +" AND TRIM(fcTeleventa) = '0'"
                        +" AND fcArticulo = '***'";

                // The order number is trimmed on both sides of the comparison, so padding in
                // either table does not affect the match.
                cr2 = db.rawQuery(cSql, new String[]{cr.getString(0).trim()});
                if (cr2.moveToFirst())
                {
                    do
                    {
                        int iNumLote = Integer.parseInt(cr2.getString(0).trim().substring(2, 8));
                        int iCanLote = Integer.parseInt(cr2.getString(0).trim().substring(11, 14));
                        if (iNumLote==iLote){
                            i = i + iCanLote;
                        }
                    }while(cr2.moveToNext());
                }
                cr2.close();

            }while(cr.moveToNext());
        }
        cr.close();

        return i;
    }

    /**
     * Uses the same key parsing as LoteAplicadoCli, but over every pending lot line regardless of
     * client, giving the units of lot iLote already in orders.
     */
    public int LoteAplicado(int iLote){
        int i = 0;
        Cursor cr;

        cr = db.rawQuery("SELECT fcClaveLP FROM PEDIDOSLIN "
                +" WHERE TRIM(fcClaveLP) <> ''"
                +" AND TRIM(fcTeleventa) = '0'"
                +" AND fcArticulo = '***'", null);
        if (cr.moveToFirst())
        {
            do
            {
                int iNumLote = Integer.parseInt(cr.getString(0).trim().substring(2, 8));
                int iCanLote = Integer.parseInt(cr.getString(0).trim().substring(11, 14));
                if (iNumLote==iLote){
                    i = i + iCanLote;
                }
            }while(cr.moveToNext());
        }
        cr.close();

        return i;
    }



    /**
     * Shows a quantity dialog prefilled with 1 for the long-clicked lot. No just closes it, and Si
     * parses the text and hands it to Valida. The lot data go into fields because Valida runs
     * after this method has returned.
     */
    public void DialogoCan(int i, String cDes, String cExt){


        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_cantidad);

        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = (TextView)customDialog.findViewById(R.id.tvTitu2);
        etCan = (EditText)customDialog.findViewById(R.id.editText1);

        tvTitu.setText(cDes);
        tvTitu2.setText("Cantidad");
        // fFormataVer(1, 0) gives "1".
        etCan.setText(fFormataVer((float) 1,0));

        piNum = i;
        pcDes = cDes;
        pcExt = cExt;
        // AVISO
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                customDialog.dismiss();
            }
        });
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                customDialog.dismiss();
                // Empty or non-integer text is ignored. The dialog is already
                // closed, so after a rejection the user must long-click again.
                int iCan;
                try {
                    iCan = Integer.parseInt(etCan.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Valida(iCan);
            }
        });
        customDialog.show();
    }


    /**
     * Rechecks the limits with the typed quantity. On success the result carries the edit text as
     * entered, so "05" is passed back as "05".
     */
    private void Valida(int iCan){

        if (TestExceCli(piNum, iCan)==false) {
            DialogoAviso("", pcMensaErr, "", false);
        }else {

            Intent i = new Intent();
            i.putExtra("codigo", piNum);
            i.putExtra("descripcion", pcDes);
            i.putExtra("ext", pcExt);
            i.putExtra("cantidad", etCan.getText().toString());
            i.putExtra("iProceso", piProceso);

            setResult(RESULT_OK, i);
            finish();
        }

    }

    /**
     * Checks stock for each component of lot iLote in LOTESPROMA (column 1 article, column 2
     * variant, column 6 quantity needed); orders ("Pedido") skip the check. It stops at the first
     * component that is unknown or whose stock minus needed quantity is below zero. Components
     * without inventory management pass. Example: stock 4 and needed 5 gives -1, so the lot fails.
     */
    private boolean ControlExistencias(int iLote){

        boolean plResul = true;
        float mExisten;

        if (!pcDocDoc.trim().equals("Pedido")) {
            String cSql = "SELECT * FROM LOTESPROMA WHERE fiLPANum = "+iLote;
            Cursor crLote = db.rawQuery(cSql, null);
            if (crLote.moveToFirst())
            {
                do{

                    if (gestorArt.Existe(crLote.getString(1), String.valueOf(crLote.getInt(2)))) {
                        if (gestorArt.TieneGestInventario(crLote.getString(1), crLote.getInt(2))) {
                            mExisten = ExiArticulo(crLote.getString(1), crLote.getInt(2));

                            if (mExisten - crLote.getFloat(6) < 0) {
                                plResul = false;
                            } else {
                                plResul = true;
                            }
                        } else {
                            plResul = true;
                        }
                    }else{
                        plResul = false;
                    }

                } while (crLote.moveToNext() && plResul);

            } else{
                plResul = true;
            }
            crLote.close();
        }else{
            plResul = true;
        }


        // On a shortage, the first character of the agent's ExiControl decides: "3" refuses with a
        // notice, "2" asks and follows the Si/No answer, and any other value lets the sale go on.
        if (plResul==false){
            if (oAgente.getExiControl().substring(0,1).trim().equals("3")){
                DialogoAviso("Control Existencias", "Existencias insuficientes", "", false);
                return false;
            }else if (oAgente.getExiControl().substring(0,1).trim().equals("2")){

                DialogoAviso("Control Existencias", "Existencias insuficientes", "¿Desea continuar?",true);
                // this.plResul is the field set by the Si/No buttons, not the local declared
                // above.
                if (!this.plResul) {
                    return false;
                }
            }
        }else{
            return true;
        }

        return true;
    }


    /**
     * Adds the quantities from the two Almacen records (flags "0" and "1") and the two AlmaWW
     * records of the article and variant. A missing record adds nothing, and any exception makes
     * the total 0 after a toast.
     */
    private float ExiArticulo(String cCodigo, int iNumVar){

        float mI=0;

        try{
            oAlmacen = null;
            oAlmacen = gestorALMA.leeAlmacen(cCodigo,iNumVar,"0");
            if (oAlmacen != null){
                mI=oAlmacen.getdCan();
                oAlmacen.getdUnd();
            }

            oAlmacen = null;
            oAlmacen = gestorALMA.leeAlmacen(cCodigo,iNumVar,"1");
            if (oAlmacen != null){
                mI+=oAlmacen.getdCan();
                oAlmacen.getdUnd();
            }

            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo,iNumVar,"0");
            if (oAlmaWW != null){
                mI+=oAlmaWW.getdCan();
                oAlmaWW.getdUnd();
            }

            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo,iNumVar,"1");
            if (oAlmaWW != null){
                mI+=oAlmaWW.getdCan();
                oAlmaWW.getdUnd();
            }

        }catch (Exception ex) {
            mI = 0;
            Toast msg = Toast.makeText(this, "ExiArticulo() " + ex.getMessage(), Toast.LENGTH_LONG);
            msg.show();
        }
        return mI;
    }


    /**
     * Leaves without a selection: closes the database and helper and returns RESULT_CANCELED to
     * the caller.
     */
    private void Salida(){

        if (db!=null) {
            db.close();
        }

        myBDAdapter.close();

        this.setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onDestroy() {
        // isOpen avoids closing the handle a second time after Salida has already closed it.
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Reads the general record and then the agent it names; oAgente is needed later by
     * ControlExistencias. A failure shows a toast and returns false.
     */
    private boolean CargaGenerales(){

        try{

            oGeneral = gestorGEN.leeGeneral();
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            return true;

        }catch (Exception ex) {
            Toast msg = Toast.makeText(this, "CargaGenerales() " + ex.getMessage(), Toast.LENGTH_LONG);
            msg.show();
            return false;
        }

    }

    /**
     * Opens the writable database and builds every Gestor helper on the same handle. On failure it
     * shows the exception message and returns false, and onCreate then leaves the list empty.
     */
    public boolean AbrirBD(){
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorArt = new GestorArt(db);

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
     * Formats a number with iDecimal digits after the decimal point for values 0 to 6; any other
     * value formats as an integer. DecimalFormat uses the default locale's symbols, so 2.5 with 2
     * decimals shows as 2.50 or 2,50.
     */
    private static String fFormataVer(float cCadena,int iDecimal){

        String cRetorno;

        switch (iDecimal){
            case 0:
                cRetorno = new DecimalFormat("#####0").format(cCadena);
                break;

            case 1:
                cRetorno = new DecimalFormat("#####0.0").format(cCadena);
                break;

            case 2:
                cRetorno = new DecimalFormat("#####0.00").format(cCadena);
                break;

            case 3:
                cRetorno = new DecimalFormat("#####0.000").format(cCadena);
                break;

            case 4:
                cRetorno = new DecimalFormat("#####0.0000").format(cCadena);
                break;

            case 5:
                cRetorno = new DecimalFormat("#####0.00000").format(cCadena);
                break;

            case 6:
                cRetorno = new DecimalFormat("#####0.000000").format(cCadena);
                break;

            default:
                cRetorno = new DecimalFormat("#####0").format(cCadena);
                break;

        }

        return cRetorno;
    }

    /**
     * Shows the common dialog either as a notice with Aceptar or, when plConfirmacion is true, as
     * a Si/No question. In question mode it runs Looper.loop() on the calling thread, so the call
     * does not return until a button is pressed. The button stores its answer in plResul and posts
     * a message, and the exception thrown by the handler is caught below.
     */
    public void DialogoAviso(String cTitulo,String cMSj1,String cMSj2,boolean plConfirmacion){

        // El handler corta el bucle modal de Looper.loop() al pulsar Si/No
        if (plConfirmacion){
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        if (customDialog!=null) {
            customDialog.dismiss();
        }

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(cTitulo);

        TextView tvMsj1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(cMSj1);
        TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(cMSj2);
        LinearLayout lyBtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(cMSj1);

        // Notice mode hides the Si/No row, whose listeners rely on the handler created only in
        // question mode.
        if (!plConfirmacion){
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        }else {
            lyBtYN.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);
        }

        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                plResul = false;
                // The answer is stored before the message is sent, so it is already set when
                // DialogoAviso returns to its caller.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                customDialog.dismiss();
            }
        });

        customDialog.show();

        // The RuntimeException from the handler is caught and discarded here; that is how the
        // nested loop is left.
        if (plConfirmacion){
            try {
                Looper.loop();
            }catch(RuntimeException e2){}
        }
    }



}
