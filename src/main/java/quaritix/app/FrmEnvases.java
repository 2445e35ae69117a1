/*
 * Builds, adjusts and edits a temporary TmpEnvase table for one order or one reload, and shows its
 * rows in a list. onCreate reads the document keys from the intent extras, opens the database,
 * creates the Gestor helpers and loads the general settings and the agent. When the action is
 * "Venta" it runs fxOrdena then fxOrdenaT against PedidosLin; otherwise it runs fxOrdenaRC then
 * fxOrdenaTRC against TrasLin. In each pair the first pass recomputes the entries (fdEnvEnt) per
 * code and presentation, and the second spreads any unassigned quantity and recomputes the amount.
 * Tapping a row opens DialogoEnvase, whose submit goes through myListener to FinDialogEnvases,
 * which writes the edited values back and calls Listado to reload the list.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinTmpEnvAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpEnv;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpEnvase;
import quaritix.uti.DialogoEnvase;

/**
 * Activity whose state is shared between its methods through fields: the open db, the current
 * oTmpEnv row, the loaded oGeneral and oAgente, the decimal counts and the piEnvNum result of
 * fxEnvaPeso.
 */
public class FrmEnvases extends Activity {

    /**
     * Row currently being worked on. The item click sets it before opening the dialog, and
     * Listado, the import passes and FinDialogEnvases all overwrite it, so it holds only the
     * latest row.
     */
    private TmpEnvase   oTmpEnv;
    private Agente      oAgente;
    private Articulo   oArticulo;
    private General     oGeneral;

    private GestorBD myBDAdapter;
    private GestorArt gestorART;
    private GestorGeneral gestorGEN;
    private GestorTmpEnv gestorTMPENV;
    private GestorAgente gestorAGE;

    private Button btnTitu,btnSalir,btnPlus,btninfo;

    private SQLiteDatabase db;
    private Cursor crLin;
    private String cQuery;

    /**
     * Decimal counts taken from the general settings: quantity, price and line amount (piDeciLin
     * is at least 2). piEnvNum is where fxEnvaPeso leaves its result. piCliGesEnvases is the
     * client's management type, where 0 means the general setting applies.
     */
    private int piDeciCan,piDeciPre,piDeciLin,piEnvNum,piCliGesEnvases;

    /**
     * Assigned at the end of onCreate. It only has to be set before the first row tap, which
     * cannot happen while onCreate is still running.
     */
    public DialogoEnvase.setOnSubmitListener myListener;
    DialogoEnvase Env;


    /**
     * Static, so these document keys are shared by every instance of this activity and kept after
     * it finishes; each onCreate overwrites them from the new intent.
     */
    private static String   pcShPedido, pcShSerie, pcShEmisor, pcAccion;
    private static int      piShEjer,   piShCentro, piShTarifa, piShRecarga;
    private static float    pdShNumero;

    // Declaramos los objetos de la clase
    private ArrayList<TmpEnvase> Lista_pedenv = new ArrayList<TmpEnvase>();
    /**
     * Lista_pedenv backs the adapter, so a ListView position is also an index into that list.
     */
    private ListView lvEnv;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineaspedido);
        setTitle("Gestión de envases");

        // Keys of the source document: the order fields are used by fxOrdena, the reload number by
        // fxOrdenaRC, and "Accion" chooses between the two.
        Bundle extras = getIntent().getExtras();
        pcShPedido   = extras.getString("Pedido");
        piShEjer     = extras.getInt("Ejercicio");
        pcShSerie    = extras.getString("Serie");
        piShCentro   = extras.getInt("Centro");
        pcShEmisor   = extras.getString("Terminal");
        pdShNumero   = extras.getFloat("Numero");
        piShTarifa   = extras.getInt("Tarifa");
        pcAccion     = extras.getString("Accion");
        piShRecarga  = extras.getInt("Recarga");
        piCliGesEnvases  = extras.getInt("ParCliEnvases");

        lvEnv     = (ListView) findViewById(R.id.lvlineasPed);

        btnTitu = (Button) findViewById(R.id.btDocActual);
        btnTitu.setText("Lineas envase");

        // The shared line-list layout has add and info buttons that this screen hides.
        btnPlus = (Button) findViewById(R.id.btnPlus);
        btnPlus.setVisibility(View.GONE);

        btninfo = (Button) findViewById(R.id.btninfo);
        btninfo.setVisibility(View.GONE);

        btnSalir= (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrmEnvases.this.finish();
            }
        });


        // The tapped position indexes Lista_pedenv, which was filled in the same order as the
        // adapter. Any failure while opening the dialog is shown as a toast instead of being
        // raised.
        lvEnv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,long id) {
                try {
                    oTmpEnv = Lista_pedenv.get(i);
                    DialogoEnvase();
                } catch (Exception e) {
                    Toast.makeText(view.getContext(),e.getMessage() ,Toast.LENGTH_LONG).show(); }
            }
        });


        // The order matters: the gestores need db, CargaGenerales needs gestorGEN, and the import
        // passes need oGeneral and the decimal counts that CargaGenerales sets.
        if (AbrirBD()==true){
            CargaGestores();
            if (CargaGenerales()==true){
                CargaAgente();

                // Only the exact trimmed text "Venta" reads order lines; any other action reads
                // the reload lines selected by piShRecarga.
                if (pcAccion.trim().equals("Venta")==true) {
                    fxOrdena();
                    fxOrdenaT();
                }else{
                    fxOrdenaRC();
                    fxOrdenaTRC();
                }
                Listado();
            }else{
                // Missing general settings end the activity right away, while the warning dialog
                // is still being shown.
                Aviso("Error cargando general","");
                finish();
            }
        }else{
            // With db left null, the warning's button finishes the activity (see Aviso).
            Aviso("No existe Base de Datos",""); }

        myListener = new DialogoEnvase.setOnSubmitListener() {
            @Override
            public void finDialogo(String cAccion, String pcCod, int piPres, float pdCantEnt,
                                   float pdCantRec, float pdCantDepo, float pdCantVen,
                                   float pdPre, float pdFia) {

                FinDialogEnvases(cAccion,pcCod,piPres,pdCantEnt,pdCantRec,pdCantDepo,pdCantVen,pdPre,pdFia);
            }
        };

    }

    /**
     * Handles the dialog result. On "Aceptar" it writes the edited quantities, price and deposit
     * back to the row and reloads the list. Any other action changes nothing, and the dialog is
     * dismissed in every case.
     */
    private void FinDialogEnvases(String cAccion, String pcCod, int piPres, float pdCantEnt,
                                  float pdCantRec, float pdCantDepo, float pdCantVen,
                                  float pdPre, float pdFia) {

        String sQ;
        float  pdImp;

        if (cAccion.equals("Cancelar") == true) {

        }else if (cAccion.equals("Aceptar") == true){

            // The row is read again by code and presentation. If it is no longer there, nothing is
            // written, but the dialog is still closed.
            oTmpEnv =  gestorTMPENV.lee(pcCod,piPres);
            if (oTmpEnv != null) {
                // Amount = deposit units × deposit price + sold units × unit price, rounded to
                // piDeciLin. Example: 3 × 1.50 + 2 × 4.00 = 12.50.
                pdImp = MdShared.Redondea(((pdCantDepo*pdFia)+(pdCantVen*pdPre)),piDeciLin);
                // Actualizando registros filtrados...
                try{
                    // Values are written as text with their configured decimals. The presentation
                    // is formatted to three digits and left unquoted, so 7 is written as 007.
                    sQ = "UPDATE TmpEnvase SET " +
                            "  fdEnvEnt = "+MdShared.FloatToString(pdCantEnt,piDeciCan)+
                            ", fdEnvCamb = "+MdShared.FloatToString(pdCantRec,piDeciCan)+
                            ", fdEnvDepo = "+MdShared.FloatToString(pdCantDepo,piDeciCan)+
                            ", fdEnvVenta = "+MdShared.FloatToString(pdCantVen,piDeciCan)+
                            ", fdEnvImpo = "+MdShared.FloatToString(pdImp,piDeciLin)+
                            ", fdEnvPreci = "+MdShared.FloatToString(pdPre,piDeciPre)+
                            ", fdEnvFianza = "+MdShared.FloatToString(pdFia,piDeciPre) +
                            "  WHERE TmpEnvase.fcEnvCod  = ?"+
                            " AND TmpEnvase.fiEnvPres = "+ String.format("%03d",piPres);
                    // Only the code is passed as a bound argument; every other value is already
                    // written into the statement text.
                    db.execSQL(sQ, new Object[]{pcCod});
                    // Reloading rebuilds the list and a new adapter, so the edited row is shown
                    // with its new values.
                    Listado();
                }catch (Exception e) {Aviso("ERROR (fxOrdena(1))",e.getMessage()); }
            }
        }
        // Env is the dialog created by DialogoEnvase(), so this relies on a row having been tapped
        // first.
        Env.dismiss();
    }

    /**
     * Creates a new dialog on every tap and copies the selected row, the agent's CAM value and the
     * decimal counts into its public fields before show(), so the dialog opens with those values.
     */
    private void DialogoEnvase() {
        Env = new DialogoEnvase(this, myListener);
        // A touch outside does not close the dialog, so normally it closes through its submit,
        // which ends in FinDialogEnvases and Env.dismiss().
        Env.setCanceledOnTouchOutside(false);
        Env.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Env.pcArti = oTmpEnv.getcCod();
        Env.piPres = oTmpEnv.getiPres();
        Env.pcDes = oTmpEnv.getcDes();
        Env.pdCanEnt= oTmpEnv.getdCanEnt();
        Env.pdCanDep= oTmpEnv.getdCanDepo();
        Env.pdCanVen= oTmpEnv.getdCanVenta();
        Env.pdCanRec= oTmpEnv.getdCanCamb();
        Env.pdPreVen= oTmpEnv.getdPrecio();
        Env.pdPreFia=oTmpEnv.getdFianza();
        // oAgente is set by CargaAgente in onCreate, before any row can be tapped.
        Env.pcGesCAM=oAgente.getCAM();
        Env.pcSwDepo = oTmpEnv.getcSwDep() ;
        Env.piDeciCan = piDeciCan;
        Env.piDeciPre = piDeciPre;
        Env.show();
    }

    /**
     * Sale import. It first sets every row's entries to zero, then walks the order's lines. For
     * each line it looks at six slots, each holding a code, a presentation, a line quantity and
     * units per item. It creates any missing TmpEnvase row and passes the slot's item count to
     * ActuEntradas.
     */
    private void fxOrdena() {
        String squ, sCodEnv;
        int iPresEnv, iTiva;
        float pdCanLin = 0, pdUndEnv = 0, pdTarifa, pdEntradas, snumde, stipo;
        Cursor cLin = null;

        try{
            // Resets the entries before the lines are read, so the counts passed to ActuEntradas
            // do not start from the values of an earlier run.
            squ = "UPDATE TmpEnvase SET "+
                    "fdEnvEnt = "+MdShared.FloatToString(0,0)+
                    " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(squ);
        }catch (Exception e) {Aviso("ERROR (fxOrdena(1))",e.getMessage()); }

        try{
            // The inline numbers in the comments below are the column indexes used by the getX
            // calls. The fdNum text replaces a comma with a dot because %f follows the default
            // locale. The fiTer value comes from Integer.parseInt on the terminal string, so a
            // non-numeric terminal throws here and is reported by the catch below.
            squ = "SELECT "+
                    "fcTeleventa, fdCan, fdPrecio, fdDto, "+               //0-3
                    "fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, "+      //4-9
                    "fdITR, fdPrTarifa, fcTipArt, "+                       //10-12
                    "fdPesCsm, fdVolCsm, "+                                //13-14
                    "fdCANAlm, fdPesAlm, fdVolAlm, "+                      //15-17
                    "fdCANLog, fdPesLog, fdVolLog, " +                     //18-20
                    "fdCANCom, fdPesCom, fdVolCom, "+                      //21-23
                    "fdCANCsm, "+                                          //24
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, "+             //25-27
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, "+   //28-31
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, "+             //32-34
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, "+             //35-37
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, "+      //38-41
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar  "+//42-45
                    "FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?"+
                    " AND PedidosLin.fiEje = "+String.format("%04d",piShEjer)+
                    " AND PedidosLin.fcSer = ?"+
                    " AND PedidosLin.fiCen = "+String.format("%d",piShCentro)+
                    " AND PedidosLin.fiTer = "+String.format("%02d", Integer.parseInt(pcShEmisor))+
                    " AND PedidosLin.fdNum = "+String.format("%f",pdShNumero).replace(",", ".")+
                    " AND PedidosLin.fcTeleventa = '0' "+
                    " ORDER BY fiLinea, fiSublinea ";
            // Order and series are passed as bound arguments; the year, centre, terminal and
            // number are already formatted into the statement text.
            cLin = db.rawQuery(squ, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            if (cLin.moveToFirst()) {
                do {
                    if (cLin.getString(0).trim().equals("0")==true) {

                        // i picks one of six slot column groups: store, the "Bas" columns,
                        // logistic, commercial, consumption and weight.
                        for (int i=1;i<7;i++) {
                            switch(i){
                                case 1:     // Almacen
                                    pdCanLin = cLin.getFloat(15);  //Unidades
                                    sCodEnv = cLin.getString(25);
                                    iPresEnv = cLin.getInt(26);
                                    pdUndEnv = cLin.getFloat(27);
                                    break;
                                case 2:
                                    pdCanLin = cLin.getFloat(30);
                                    sCodEnv = cLin.getString(28);
                                    iPresEnv = cLin.getInt(29);
                                    pdUndEnv = cLin.getFloat(31);
                                    break;
                                case 3:     // Logistico
                                    pdCanLin = cLin.getFloat(18);
                                    sCodEnv = cLin.getString(32);
                                    iPresEnv = cLin.getInt(33);
                                    pdUndEnv = cLin.getFloat(34);
                                    break;
                                case 4:     // Comercial
                                    pdCanLin = cLin.getFloat(21);
                                    sCodEnv = cLin.getString(35);
                                    iPresEnv = cLin.getInt(36);
                                    pdUndEnv = cLin.getFloat(37);
                                    break;
                                case 5:     // Consumo
                                    // For lines whose fcTipArt is "2", the consumption quantity is
                                    // the whole fiUnd count instead of fdCANCsm.
                                    if (cLin.getString(12).trim().equals("2")==true){
                                        pdCanLin = cLin.getInt(40);
                                    }else{
                                        pdCanLin = cLin.getFloat(24);
                                    }
                                    sCodEnv = cLin.getString(38);
                                    iPresEnv = cLin.getInt(39);
                                    pdUndEnv = cLin.getFloat(41);
                                    break;
                                case 6:     // Peso
                                    pdCanLin = cLin.getFloat(1);
                                    sCodEnv = cLin.getString(42);
                                    iPresEnv = cLin.getInt(43);
                                    pdUndEnv = cLin.getFloat(44);
                                    break;
                                default:
                                    sCodEnv = "";
                                    iPresEnv = 0;
                                    break;
                            }

                            // A slot with an empty code or "-1" is skipped.
                            if (sCodEnv.trim().equals("")==false && sCodEnv.trim().equals("-1")==false){
                                // The article lookup needs the presentation as three digits. If no
                                // article is found, the slot adds nothing.
                                oArticulo = gestorART.leeArt(sCodEnv,String.format("%03d",iPresEnv),true);

                                if (oArticulo!=null){

                                    oTmpEnv =  gestorTMPENV.lee(sCodEnv,iPresEnv);
                                    if (oTmpEnv==null) {    // No existe Insertamos la fila...
                                        //Precio y fianza...
                                        if (piShTarifa==1) {
                                            // Price by tariff number 1 to 6. Any other tariff
                                            // value leaves the price at 0, because only the first
                                            // test sets the 0 default and the later tests only
                                            // overwrite it for 2 to 6.
                                            pdTarifa = oArticulo.getTar1();
                                        }else{pdTarifa=0;}
                                        if (piShTarifa==2){ pdTarifa = oArticulo.getTar2(); }
                                        if (piShTarifa==3){ pdTarifa = oArticulo.getTar3(); }
                                        if (piShTarifa==4){ pdTarifa = oArticulo.getTar4(); }
                                        if (piShTarifa==5){ pdTarifa = oArticulo.getTar5(); }
                                        if (piShTarifa==6){ pdTarifa = oArticulo.getTar6(); }
                                        // The VAT type is written as a space followed by its
                                        // digit, and goes to fcEnvTiV through a bound argument.
                                        iTiva = oArticulo.getTiva();

                                        // A new row starts with zero entries, exchanges, deposits,
                                        // sales and amount. The tariff price and the article's
                                        // deposit price go both into fdEnvPreci/fdEnvFianza and
                                        // into the client copies fdEnvTarCli/fdEnvFianCli.
                                        squ = "INSERT INTO TmpEnvase(" +
                                                "fiEnv_Ind" +
                                                ", fcEnvCod, fiEnvPres, fcEnvDes" +
                                                ", fcEnvTiV, fcEnvDtoPP,fcEnvSwDep" +
                                                ", fdEnvEnt, fdEnvCamb" +
                                                ", fdEnvDepo, fdEnvVenta" +
                                                ", fdEnvPreci, fdEnvFianza" +
                                                ", fdEnvImpo, fdEnvTarCli, fdEnvFianCli" +
                                                ") VALUES ("+
                                                gestorTMPENV.siguienteID()+
                                                ", ?,"+String.format("%03d",iPresEnv)+
                                                " ,?,?,?,?,"+
                                                MdShared.FloatToString(0,0)+"," +
                                                MdShared.FloatToString(0,0)+"," +
                                                MdShared.FloatToString(0,0)+"," +
                                                MdShared.FloatToString(0,0)+"," +
                                                MdShared.FloatToString(pdTarifa,oGeneral.getDeciPre())+" ," +
                                                MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+"," +
                                                MdShared.FloatToString(0,0)+"," +
                                                MdShared.FloatToString(pdTarifa,oGeneral.getDeciPre())+" ," +
                                                MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+")";
                                        db.execSQL(squ, new Object[]{sCodEnv, String.valueOf(oArticulo.getDes()),
                                                " "+String.format("%01d", iTiva), String.valueOf(oArticulo.getDtopp()),
                                                String.valueOf(oArticulo.getSwD())});
                                        // Reading the row back leaves oTmpEnv pointing at the
                                        // inserted row.
                                        oTmpEnv =  gestorTMPENV.lee(sCodEnv,iPresEnv);
                                    }

                                    // A units-per-item value of 0 is treated as 1, so the division
                                    // below never divides by zero.
                                    if (pdUndEnv==0){pdUndEnv=1;}
                                    // The weight slot goes through fxEnvaPeso in mode "N", which
                                    // reads its result back from piEnvNum. In that mode the
                                    // fdEnvPesTar value passed in is not used.
                                    if (i==6){
                                        piEnvNum=0;
                                        fxEnvaPeso("N", cLin.getFloat(45), pdUndEnv, pdCanLin, 0, 0);
                                        pdEntradas=piEnvNum;
                                    }
                                    else{
                                        // Rounds the quotient away from zero. Example: 25 / 12 =
                                        // 2.08 gives 3, and -25 / 12 = -2.08 gives -3. An exact
                                        // quotient such as 24 / 12 stays 2.
                                        snumde = (pdCanLin / pdUndEnv);
                                        stipo = TruncaENT(snumde);
                                        if (snumde != stipo) {
                                            if (snumde > stipo) {
                                                stipo = stipo + 1;
                                            } else {
                                                stipo = stipo - 1;
                                            }
                                        }
                                        pdEntradas = stipo;
                                    }
                                    // Called once per valid slot, so a code found in several slots
                                    // or lines is passed several times.
                                    gestorTMPENV.ActuEntradas(sCodEnv,iPresEnv,pdEntradas,oGeneral.getDeciCan());
                                }
                            }
                        }
                    }
                } while (cLin.moveToNext());
            }
        }catch (Exception e) {Aviso("ERROR (fxOrdena(2))",e.getMessage());
        }finally {
            // The cursor is closed even when the loop fails part-way.
            if (cLin != null) cLin.close();
        }

    }

    /**
     * Second sale pass over every TmpEnvase row. The part of the entries not yet assigned goes to
     * exchange, deposit or sale according to the management type. Rows left with all four
     * quantities at zero are deleted, and the amount is recomputed for the rest.
     */
    private void fxOrdenaT() {
        Cursor cTEmp = null;

        try {
            // Columns are read by position. 1 is the code, 2 the presentation, 6 fcEnvSwDep, 7 to
            // 10 entries, exchange, deposit and sale, 11 the price and 12 the deposit price.
            cTEmp = db.rawQuery("SELECT * from TmpEnvase",null);

            float pdEnt,pdCam,pdDep,pdVen,pdPre,pdFia,pdImp;

            if (cTEmp.moveToFirst()) {
                do {
                    pdImp=0;
                    pdEnt=  cTEmp.getFloat(7);
                    pdCam=  cTEmp.getFloat(8);
                    pdDep =  cTEmp.getFloat(9);
                    pdVen=cTEmp.getFloat(10);
                    pdPre =  cTEmp.getFloat(11);
                    pdFia=cTEmp.getFloat(12);
                    // Unassigned quantity. Example: 10 entries with 2 exchanged and nothing else
                    // give 8.
                    float diferencia = pdEnt - (pdCam+pdDep+pdVen);
                    if (diferencia != 0){
                        String sTipGest = oGeneral.getEnvases();
                        // A non-zero client setting overrides the general one.
                        if (piCliGesEnvases != 0) {
                            sTipGest = String.format("%d", piCliGesEnvases);
                        }
                        // Type "2" puts the difference into deposit, but a row whose fcEnvSwDep is
                        // "0" gets type "3" and the difference goes into sale. Any type other than
                        // 1, 2 or 3 leaves the difference unassigned.
                        if (sTipGest.trim().equals("2") && cTEmp.getString(6).trim().equals("0")){
                            sTipGest ="3";
                        }
                        if (sTipGest.trim().equals("1")){
                            pdCam += diferencia;
                        }
                        if (sTipGest.trim().equals("2")){
                            pdDep += diferencia;
                        }
                        if (sTipGest.trim().equals("3")){
                            pdVen += diferencia;
                        }
                    }

                    boolean bBorra = false;
                    // The check uses the values after the difference has been added, so a row is
                    // deleted only when nothing at all remains.
                    if (pdEnt==0 && pdCam==0 && pdDep==0 && pdVen==0 )  {
                        String sQ = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ?"+
                                "  AND TmpEnvase.fiEnvPres = "+String.format("%03d",cTEmp.getInt(2));
                        db.execSQL(sQ, new Object[]{cTEmp.getString(1)});
                        bBorra = true;
                    }
                    if (bBorra ==false){
                        // A negative exchange is moved into the entries. Example: 5 entries with
                        // -3 exchanged become 8 entries with 0 exchanged.
                        if (pdCam < 0) {
                            pdEnt = pdEnt - pdCam;
                            pdCam = 0;
                        }
                        // The amount stays 0 unless there is a deposit or a sale.
                        if (pdDep != 0 || pdVen != 0) {
                            pdImp = MdShared.Redondea(((pdDep*pdFia)+(pdVen*pdPre)),piDeciLin);
                        }
                    }

                    if (bBorra ==false){
                        // This pass writes every value with two fixed decimals, not with the
                        // configured decimal counts, and turns a locale comma into a dot.
                        String sQ = "UPDATE TmpEnvase SET " +
                                "fdEnvEnt = " + String.format("%.2f", pdEnt).replace(",", ".") +
                                ", fdEnvCamb = " + String.format("%.2f", pdCam).replace(",", ".") +
                                ",fdEnvDepo = " + String.format("%.2f", pdDep).replace(",", ".") +
                                ",fdEnvVenta = " + String.format("%.2f", pdVen).replace(",", ".") +
                                ",fdEnvImpo = " + String.format("%.2f", pdImp).replace(",", ".") +
                                ",fdEnvPreci = " + String.format("%.2f", pdPre).replace(",", ".") +
                                ",fdEnvFianza = " + String.format("%.2f", pdFia).replace(",", ".") +
                                " WHERE  TmpEnvase.fcEnvCod = ?" +
                                " AND TmpEnvase.fiEnvPres = " + String.format("%03d", cTEmp.getInt(2));
                        db.execSQL(sQ, new Object[]{cTEmp.getString(1)});
                    }
                } while (cTEmp.moveToNext());
            }
        }catch (Exception e) {Aviso("ERROR (fxOrdenaT)",e.getMessage());
        }finally {
            if (cTEmp != null) cTEmp.close();
        }

    }

    /**
     * Counts items by weight and leaves the count in the piEnvNum field, because the p_iEnvNum
     * parameter is a copy and nothing is returned. Any mode other than "B" or "N" stores the
     * p_iEnvNum passed in.
     */
    private void fxEnvaPeso(String szatipum, float p_sCANLogUni, float p_sUnid, float p_sCANLin,int p_iEnvNum,float p_rPESOLin){
        float szSum;

        // Mode "B": a line quantity of 0 or less gives 0, and a quantity below p_sCANLogUni gives
        // 1.
        if (szatipum.trim().equals("B")==true) {
            p_iEnvNum=0;
            if (p_sCANLin>0){
                if (p_sCANLin>=p_sCANLogUni)
                {
                    szSum=p_sCANLogUni+p_sUnid;
                    p_iEnvNum=1;
                    do{
                        p_iEnvNum++;
                    }while((p_iEnvNum*szSum)<p_sCANLin);
                }else{
                    p_iEnvNum=1;
                }

            }
        }
        // Mode "N": when p_sUnid is positive, quantity / units is rounded away from zero, as in
        // fxOrdena. Example: 25 / 12 gives 3. When p_sUnid is 0 or less, the p_iEnvNum passed in
        // is kept.
        if (szatipum.trim().equals("N")==true) {
            if (p_sUnid >0){
                szSum = p_sCANLin / (p_sUnid);
                p_iEnvNum= (int) TruncaENT(szSum);
                if (szSum != p_iEnvNum) {
                    if (szSum > p_iEnvNum) {
                        p_iEnvNum++;
                    } else {
                        p_iEnvNum--;
                    }
                }
            }
        }
        // Callers reset piEnvNum before calling and read it right after.
        piEnvNum = p_iEnvNum;
    }

    /**
     * Rebuilds Lista_pedenv from TmpEnvase ordered by code and sets a new adapter on the list. It
     * is run after the import passes and after each accepted edit.
     */
    public void Listado(){

        // The list is cleared first, so rows deleted by the second pass or reloads do not leave
        // stale entries.
        Lista_pedenv.clear();
        cQuery = "SELECT * FROM TmpEnvase ORDER BY fcEnvCod";
        crLin = db.rawQuery(cQuery, null);
        if (crLin.moveToFirst()) {
            do {
                // Columns are passed by position in table order, together with the quantity and
                // price decimals used for display.
                oTmpEnv = new TmpEnvase(crLin.getInt(0),crLin.getString(1),
                        crLin.getInt(2),crLin.getString(3),
                        crLin.getString(4),crLin.getString(5),
                        crLin.getString(6),crLin.getFloat(7),
                        crLin.getFloat(8),crLin.getFloat(9),
                        crLin.getFloat(10),crLin.getFloat(11),
                        crLin.getFloat(12),crLin.getFloat(13),
                        crLin.getFloat(14), crLin.getFloat(15),
                        piDeciCan,piDeciPre);
                Lista_pedenv.add(oTmpEnv);
            } while (crLin.moveToNext());
        }
        crLin.close();

        lvEnv.setTextFilterEnabled(true);
        LinTmpEnvAdapter orders = new LinTmpEnvAdapter(FrmEnvases.this, Lista_pedenv);
        lvEnv.setAdapter(orders);
        // Hides the keyboard after each reload.
        OcultaTeclado();
    }

    /**
     * Blocks the keyboard from showing for this window, and closes it if it is already open for
     * the focused view. With no focused view there is no window token, so only the mode is set.
     */
    public void OcultaTeclado(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View view = FrmEnvases.this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the database for writing through GestorBD. On failure it shows the message as a toast
     * and returns false, leaving db null.
     */
    public boolean AbrirBD(){
        boolean bOK = false;
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            bOK = true;
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            bOK = false; }

        return bOK;
    }

    @Override
    protected void onDestroy() {
        // Closing the helper releases the database used by every gestor and query in this
        // activity.
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    /**
     * All four gestores share the same db handle, so they see each other's changes and the raw SQL
     * run here. An exception is shown as a toast, and the gestores created so far stay set.
     */
    private void CargaGestores() {
        try{
            gestorART  = new GestorArt(db);
            gestorTMPENV = new GestorTmpEnv(db);
            gestorGEN 	= new GestorGeneral(db);
            gestorAGE 	= new GestorAgente(db);
        }catch (Exception e) { Toast.makeText(getApplicationContext(),""+e, Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Loads the general settings and the decimal counts. It returns false if the settings are
     * missing or anything throws, and onCreate then warns and finishes.
     */
    private boolean CargaGenerales() {
        boolean bResultado;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null){
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // Line decimals come from the single character at index 30 of getVarios(). A
                // string shorter than 31 characters throws and is caught below, which makes this
                // method return false.
                piDeciLin = StringToInteger(oGeneral.getVarios().substring(30,31));
                // Anything below 2, including the 0 that StringToInteger returns for a non-digit,
                // is raised to 2.
                if (piDeciLin < 2){piDeciLin =2; }
                bResultado = true;
            }else{
                bResultado = false;
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
            bResultado = false; }
        return bResultado;
    }

    /**
     * Parses an integer and returns 0 for text that cannot be parsed. Example: " 3 " gives 3 and
     * "x" gives 0. Because a comma is replaced with a dot, "3,0" becomes "3.0" and also gives 0.
     */
    private int StringToInteger(String sValue) {
        int iResultado;
        try {
            iResultado = Integer.parseInt(sValue.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iResultado = 0;
        }
        return iResultado;
    }

    /**
     * Drops the fraction toward zero and returns the result as a float. Example: 2.7 gives 2 and
     * -2.7 gives -2. Values outside the int range are clamped to the int limits by the cast.
     */
    public float TruncaENT(float s_val) {
        int iret;
        iret= (int) s_val;
        return iret;
    }

    /**
     * Shows a modal message that cannot be cancelled by back or an outside touch. A blank header
     * uses a fixed default title.
     */
    public void Aviso(String pcCabecera, String pcTexto){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (pcCabecera.trim().equals("")){
            alert.setTitle("Teradroid (Gestiones Norte)");
        }else{
            alert.setTitle(pcCabecera);
        }
        alert.setMessage(pcTexto);
        alert.setCancelable(false);
        alert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // After a failed AbrirBD, db is null, so acknowledging the message closes the
                // activity.
                if (db == null) finish();
            }});
        alert.create();
        alert.show();
    }

    /**
     * Reads the agent whose code is stored in the general settings. oAgente supplies the CAM value
     * passed to the dialog.
     */
    private boolean CargaAgente() {
        boolean bResultado;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null){
                bResultado = true;
            }else{
                bResultado = false;
            }
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            bResultado = false; }

        return bResultado;

    }

    /**
     * Reload import, with the same slot rules as fxOrdena. The lines come from TrasLin for reload
     * number piShRecarga, and new rows get a price of 0, with only the article's deposit price
     * filled in.
     */
    private void fxOrdenaRC() {
        String squ, sCodEnv;
        int iPresEnv, iTiva;
        float pdCanLin = 0, pdUndEnv = 0, pdEntradas, snumde, stipo;
        Cursor cLin = null;

        try{
            // Resets the entries before counting, as in fxOrdena.
            squ = "UPDATE TmpEnvase SET "+
                    "fdEnvEnt = "+MdShared.FloatToString(0,0)+
                    " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(squ);
        }catch (Exception e) {Aviso("ERROR (fxOrdena(1))",e.getMessage()); }

        try{
            // Comments give the column indexes. Here 2 is the line quantity, 3 the unit count, 28
            // the weight tariff and 29 the article type.
            squ = "SELECT "+
                    "fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, "+  //0-4
                    "fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, fdTralEnvAlmCan, "+ //5-8
                    "fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, fdTralEnvBasCan, "+ //9-12
                    "fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, fdTralEnvLogCan, "+ //13-16
                    "fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, fdTralEnvComCan, "+ //17-20
                    "fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, fdTralEnvCsmCan, "+ //21-24
                    "fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar, fcTralTipArt  "+ //25-29
                    "FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format("%d",piShRecarga);

            // No bound arguments: the reload number is already formatted into the statement text.
            cLin = db.rawQuery(squ, null);

            if (cLin.moveToFirst()) {
                do {
                    for (int i=1;i<7;i++) {
                        switch(i){
                            case 1:     // Almacen
                                pdCanLin = cLin.getFloat(7);  //Unidades
                                sCodEnv = cLin.getString(5);
                                iPresEnv = cLin.getInt(6);
                                pdUndEnv = cLin.getFloat(8);
                                break;
                            case 2:
                                pdCanLin = cLin.getFloat(11);
                                sCodEnv = cLin.getString(9);
                                iPresEnv = cLin.getInt(10);
                                pdUndEnv = cLin.getFloat(12);
                                break;
                            case 3:     // Logistico
                                pdCanLin = cLin.getFloat(15);
                                sCodEnv = cLin.getString(13);
                                iPresEnv = cLin.getInt(14);
                                pdUndEnv = cLin.getFloat(16);
                                break;
                            case 4:     // Comercial
                                pdCanLin = cLin.getFloat(19);
                                sCodEnv = cLin.getString(17);
                                iPresEnv = cLin.getInt(18);
                                pdUndEnv = cLin.getFloat(20);
                                break;
                            case 5:     // Consumo
                                // Article type "2" takes the unit count from fdTralUnd (column 3)
                                // instead of fdTralCANCsm.
                                if (cLin.getString(29).trim().equals("2")==true){
                                    pdCanLin = cLin.getInt(3);
                                }else{
                                    pdCanLin = cLin.getFloat(23);
                                }
                                sCodEnv = cLin.getString(21);
                                iPresEnv = cLin.getInt(22);
                                pdUndEnv = cLin.getFloat(24);
                                break;
                            case 6:     // Peso
                                pdCanLin = cLin.getFloat(2);
                                sCodEnv = cLin.getString(25);
                                iPresEnv = cLin.getInt(26);
                                pdUndEnv = cLin.getFloat(27);
                                break;
                            default:
                                sCodEnv = "";
                                iPresEnv = 0;
                                break;
                        }

                        if (sCodEnv.trim().equals("")==false && sCodEnv.trim().equals("-1")==false){
                            oArticulo = gestorART.leeArt(sCodEnv,String.format("%03d",iPresEnv),true);
                            if (oArticulo!=null){

                                oTmpEnv =  gestorTMPENV.lee(sCodEnv,iPresEnv);
                                // Unlike the sale import, no tariff is read, so fdEnvPreci and
                                // fdEnvTarCli start at 0.
                                if (oTmpEnv==null) {    // No existe Insertamos la fila...
                                    iTiva = oArticulo.getTiva();

                                    // Same column list as the sale insert; only the two price
                                    // values differ.
                                    squ = "INSERT INTO TmpEnvase(" +
                                            "fiEnv_Ind" +
                                            ", fcEnvCod, fiEnvPres, fcEnvDes" +
                                            ", fcEnvTiV, fcEnvDtoPP,fcEnvSwDep" +
                                            ", fdEnvEnt, fdEnvCamb" +
                                            ", fdEnvDepo, fdEnvVenta" +
                                            ", fdEnvPreci, fdEnvFianza" +
                                            ", fdEnvImpo, fdEnvTarCli, fdEnvFianCli" +
                                            ") VALUES ("+
                                            gestorTMPENV.siguienteID()+
                                            ", ?,"+String.format("%03d",iPresEnv)+
                                            " ,?,?,?,?,"+
                                            MdShared.FloatToString(0,0)+"," +
                                            MdShared.FloatToString(0,0)+"," +
                                            MdShared.FloatToString(0,0)+"," +
                                            MdShared.FloatToString(0,0)+"," +
                                            MdShared.FloatToString(0,oGeneral.getDeciPre())+" ," +
                                            MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+"," +
                                            MdShared.FloatToString(0,0)+"," +
                                            MdShared.FloatToString(0,oGeneral.getDeciPre())+" ," +
                                            MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+")";
                                    db.execSQL(squ, new Object[]{sCodEnv, String.valueOf(oArticulo.getDes()),
                                            " "+String.format("%01d", iTiva), String.valueOf(oArticulo.getDtopp()),
                                            String.valueOf(oArticulo.getSwD())});
                                    oTmpEnv =  gestorTMPENV.lee(sCodEnv,iPresEnv);
                                }

                                // Units per item of 0 is treated as 1 to avoid dividing by zero.
                                if (pdUndEnv==0){pdUndEnv=1;}
                                // Weight slot counted through fxEnvaPeso in mode "N". The
                                // fdTralEnvPesTar value passed in is not used in that mode.
                                if (i==6){
                                    piEnvNum=0;
                                    fxEnvaPeso("N", cLin.getFloat(28), pdUndEnv, pdCanLin, 0, 0);
                                    pdEntradas=piEnvNum;
                                }
                                else{
                                    snumde = (pdCanLin / pdUndEnv);
                                    stipo = TruncaENT(snumde);
                                    if (snumde != stipo) {
                                        if (snumde > stipo) {
                                            stipo = stipo + 1;
                                        } else {
                                            stipo = stipo - 1;
                                        }
                                    }
                                    pdEntradas = stipo;
                                }
                                gestorTMPENV.ActuEntradas(sCodEnv,iPresEnv,pdEntradas,oGeneral.getDeciCan());
                            }
                        }
                    }

                } while (cLin.moveToNext());
            }
        }catch (Exception e) {Aviso("ERROR (fxOrdena(2))",e.getMessage());
        }finally {
            if (cLin != null) cLin.close();
        }

    }

    /**
     * Second pass for reloads: it distributes the difference, deletes empty rows and recomputes
     * amounts by the same rules and column positions as fxOrdenaT.
     */
    private void fxOrdenaTRC() {
        Cursor cTEmp = null;

        try {
            // Reads every row of TmpEnvase, including rows added by earlier runs, not only those
            // touched by this reload.
            cTEmp = db.rawQuery("SELECT * from TmpEnvase",null);

            float pdEnt,pdCam,pdDep,pdVen,pdPre,pdFia,pdImp;

            if (cTEmp.moveToFirst()) {
                do {
                    pdImp=0;
                    pdEnt=  cTEmp.getFloat(7);
                    pdCam=  cTEmp.getFloat(8);
                    pdDep =  cTEmp.getFloat(9);
                    pdVen=cTEmp.getFloat(10);
                    pdPre =  cTEmp.getFloat(11);
                    pdFia=cTEmp.getFloat(12);
                    // Example: 6 entries, 1 exchanged, no deposit or sale, type "1" → exchange
                    // becomes 6.
                    float diferencia = pdEnt - (pdCam+pdDep+pdVen);
                    if (diferencia != 0){
                        String sTipGest = oGeneral.getEnvases();
                        if (piCliGesEnvases != 0) {
                            sTipGest = String.format("%d", piCliGesEnvases);
                        }
                        if (sTipGest.trim().equals("2") && cTEmp.getString(6).trim().equals("0")){
                            sTipGest ="3";
                        }
                        if (sTipGest.trim().equals("1")){
                            pdCam += diferencia;
                        }
                        if (sTipGest.trim().equals("2")){
                            pdDep += diferencia;
                        }
                        if (sTipGest.trim().equals("3")){
                            pdVen += diferencia;
                        }
                    }

                    boolean bBorra = false;
                    if (pdEnt==0 && pdCam==0 && pdDep==0 && pdVen==0 )  {
                        String sQ = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ?"+
                                "  AND TmpEnvase.fiEnvPres = "+String.format("%03d",cTEmp.getInt(2));
                        db.execSQL(sQ, new Object[]{cTEmp.getString(1)});
                        bBorra = true;
                    }
                    if (bBorra ==false){
                        if (pdCam < 0) {
                            pdEnt = pdEnt - pdCam;
                            pdCam = 0;
                        }
                        if (pdDep != 0 || pdVen != 0) {
                            pdImp = MdShared.Redondea(((pdDep*pdFia)+(pdVen*pdPre)),piDeciLin);
                        }
                    }

                    if (bBorra ==false){
                        String sQ = "UPDATE TmpEnvase SET " +
                                "fdEnvEnt = " + String.format("%.2f", pdEnt).replace(",", ".") +
                                ", fdEnvCamb = " + String.format("%.2f", pdCam).replace(",", ".") +
                                ",fdEnvDepo = " + String.format("%.2f", pdDep).replace(",", ".") +
                                ",fdEnvVenta = " + String.format("%.2f", pdVen).replace(",", ".") +
                                ",fdEnvImpo = " + String.format("%.2f", pdImp).replace(",", ".") +
                                ",fdEnvPreci = " + String.format("%.2f", pdPre).replace(",", ".") +
                                ",fdEnvFianza = " + String.format("%.2f", pdFia).replace(",", ".") +
                                " WHERE  TmpEnvase.fcEnvCod = ?" +
                                " AND TmpEnvase.fiEnvPres = " + String.format("%03d", cTEmp.getInt(2));
                        db.execSQL(sQ, new Object[]{cTEmp.getString(1)});
                    }
                } while (cTEmp.moveToNext());
            }
        }catch (Exception e) {Aviso("ERROR (fxOrdenaT)",e.getMessage());
        }finally {
            if (cTEmp != null) cTEmp.close();
        }

    }

}
