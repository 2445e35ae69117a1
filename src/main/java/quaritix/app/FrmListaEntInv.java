/*
 * Shows the inventory entry list on screen. onCreate reads the extras: sort code, valuation
 * tariff, grouping level, lot flag and a flag string. It then opens the database, builds the
 * managers and loads the general settings and the agent, and only after all of that runs Listado.
 * Listado joins articles with inventory rows, splits quantities into whole packs plus a remainder
 * where enabled, values each row at the chosen tariff and passes TmpINV rows to LinEntInvAdapter.
 * Listado reads the decimals, trace type and agent that onCreate stores first. onDestroy closes
 * the shared database.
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

import quaritix.adapters.LinEntInvAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpINV;

public class FrmListaEntInv extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorInventaTRZ gestorINVENTATRZ;
    private TmpINV oTmpINV;
    private General oGeneral;
    private Agente oAgente;
    private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
    private ListView lv;
    private TextView tvTitu, tvTotal;
    private Button btnSalir;
    /**
     * Decimal counts for quantities and prices come from the general settings; piAge is the agent
     * id, and 0 means no listing is made.
     */
    private int piAge, piDeciCan, piDeciPre;
    /**
     * pcIAgr and pcIImp are single characters cut from pcCampos. pcTipoTRZ is one character of the
     * general settings' function string.
     */
    private String pcOrd, pcVal, pcCampos, pcAgru, pcIAgr, pcIImp, pcVerTRZ, pcTipoTRZ;
    /**
     * pdTOTAL sums every row's amount and pdTOTLI counts the rows. Both start at zero and are only
     * ever added to.
     */
    private float pdTOTAL, pdTOTLI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_listaentinv);

        Bundle extras = getIntent().getExtras();
        pcOrd = extras.getString("Ord");
        pcVal = extras.getString("Val");
        pcAgru = extras.getString("Agru");
        pcVerTRZ = extras.getString("TRZ");
        pcCampos = extras.getString("Camp");
        // pcCampos must have at least 7 characters or substring throws. Index 3 enables the
        // pack/remainder breakdown and index 6 shows the grand total; for "0001001" both flags are
        // "1".
        pcIAgr = pcCampos.substring(3, 3 + 1);
        pcIImp = pcCampos.substring(6, 6 + 1);

        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Listado Entrada de inventario (Desglose lotes)");
        } else {
            tvTitu.setText("Listado Entrada de inventario");
        }

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);

        lv = (ListView) findViewById(R.id.listView1);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AbrirBD()) {
            CargaGestores();

            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // substring(12, 13) takes the character at index 12. The value "0" turns off the
                // per-article lot lookup in Listado.
                pcTipoTRZ = oGeneral.getFun().substring(11+1, 11+2);
                piAge = oGeneral.getAge();
                // With agent 0 nothing is listed and no message is shown. A failed agent load is
                // also silent.
                if (piAge != 0) {
                    if (CargaAgente()) {
                        Listado();
                    }
                }
            } else {
                Aviso("Inicio listado entrada inventario", "Error generales");
            }
        } else {
            Aviso("No existe Base de Datos", "");
        }
    }

    /**
     * Builds the ORDER BY clause, runs one joined query and turns each row into a TmpINV,
     * accumulating the totals as it goes. It then attaches the adapter and shows the total if
     * flagged. It depends on oAgente, oGeneral-derived fields and gestorINVENTATRZ set up by
     * onCreate.
     */
    private void Listado() {
        String lcSQL1, lcOrd;
        int liCont;
        Cursor c = null;

        lcOrd = "";
        // Sort codes: "2" sorts by short name or description depending on the agent's NomArt
        // setting, "3" by family and subfamily, "4" by fiInv_Ind, and any other value by code and
        // presentation.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                lcOrd = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                lcOrd = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else {
            if (pcOrd.trim().equals("3")) {
                lcOrd = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else {
                if (pcOrd.trim().equals("4")) {
                    lcOrd = "ORDER BY fiInv_Ind";
                } else {
                    lcOrd = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
                }
            }
        }

        try {
            liCont = 0;
            // The column positions read below follow this select list. 0 is the description, 1 the
            // short name, 3 the type, 4 the code, 5 the presentation, 6 the units and 7 the
            // quantity. 8 is the multiplier, 10-12 are the unit counts and 18-23 are the six
            // tariffs. The inner join keeps only inventory rows with a matching article. The left
            // join keeps articles that have no default image.
            lcSQL1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, " +
                    "B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, " +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    lcOrd;
            c = db.rawQuery(lcSQL1, null);
            Lista_inv.clear();

            if (c.moveToFirst()) {
                String lcCampos="";
                String lcCodigo, lcDescripcion, lcReferencia, lcTrz;
                int liPress;
                float lfMult, liUndCom, liUndLog, liUndAlm;
                String lcTipArt;
                float lfVUN_Tarifa1, lfVUN_Tarifa2, lfVUN_Tarifa3, lfVUN_Tarifa4, lfVUN_Tarifa5, lfVUN_Tarifa6;
                float lfCan_ERP, lfUni_ERP,  lfCan_Inv, ldImporte;
                float lfCanBult, lfCanBas;
                float lfUniUCsmConv;
                int liNeG;

                do {
                    liCont += 1;
                    lcCodigo = c.getString(4);
                    liPress = c.getInt(5);
                    lcDescripcion = c.getString(0);
                    lcReferencia = c.getString(1);

                    lcTrz = "0";

                    lfMult = c.getFloat(8);//A.fdArtMult
                    liUndCom = c.getFloat(10);//A.fdArtUndCom
                    liUndLog = c.getFloat(11);//A.fdArtUndLog
                    liUndAlm = c.getFloat(12);//A.fdArtUndAlm
                    lcTipArt = c.getString(3);

                    lfVUN_Tarifa1 = c.getFloat(18);//A.fdArtTar1
                    lfVUN_Tarifa2 = c.getFloat(19);//A.fdArtTar2
                    lfVUN_Tarifa3 = c.getFloat(20);//A.fdArtTar3
                    lfVUN_Tarifa4 = c.getFloat(21);//A.fdArtTar4
                    lfVUN_Tarifa5 = c.getFloat(22);//A.fdArtTar5
                    lfVUN_Tarifa6 = c.getFloat(23);//A.fdArtTar6

                    lfCan_ERP = c.getFloat(7);
                    lfUni_ERP = c.getFloat(6);

                    // A zero multiplier is treated as 1, so it cannot zero the conversion factor.
                    // Type "2" articles always use 1.
                    if (lfMult == 0){
                        lfMult = 1;
                    }
                    if (lcTipArt.trim().equals("2")){
                        lfMult = 1;
                    }

                    lfCanBult = 0;
                    lfCanBas = 0;
                    liNeG = 0;
                    // The breakdown runs only for articles not of type "2" and when flag index 3
                    // is "1". Otherwise packs and remainder stay 0.
                    if ( ((lcTipArt.trim().equals("2"))==false) && (pcIAgr.trim().equals("1"))){
                        lfUniUCsmConv=0;
                        // The factor is the number of base units per pack at the chosen grouping
                        // level. For example, multiplier 1, UndCom 6 and UndLog 10 under
                        // "Logistica" give 60. An unknown grouping name leaves the factor 0 and
                        // skips the split.
                        if (pcAgru.trim().equals("Consumo")){
                            lfUniUCsmConv = lfMult;
                        }
                        if (pcAgru.trim().equals("Comercial")){
                            lfUniUCsmConv = lfMult * liUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")){
                            lfUniUCsmConv = lfMult * liUndCom * liUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            lfUniUCsmConv = lfMult * liUndCom * liUndLog * liUndAlm;
                        }
                        if (lfUniUCsmConv!=0){
                            liNeG = 0;
                            lfCan_Inv = lfCan_ERP;
                            // The sign is removed so truncation and % work on a positive value,
                            // then restored on every part. For example, -130 with factor 60 gives
                            // 2 packs and remainder 10, which become -2 and -10.
                            if (lfCan_Inv<0) {
                                lfCan_Inv =  0 - lfCan_Inv;
                                liNeG = 1;
                            }
                            lfCanBult = Trunca(0,lfCan_Inv/lfUniUCsmConv);
                            lfCanBas = lfCan_Inv % lfUniUCsmConv;
                            if (liNeG==1){
                                lfCan_Inv = 0 - lfCan_Inv;
                                lfCanBult = 0 - lfCanBult;
                                lfCanBas = 0 - lfCanBas;
                            }
                        }
                    }

                    // Each pcVal value picks one of the six tariffs. Any other value leaves the
                    // price at 0, so the amount and its share of the total are 0.
                    float lfVUN = 0;
                    if (pcVal.trim().equals("Tarifa-1")){
                        lfVUN = lfVUN_Tarifa1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")){
                        lfVUN = lfVUN_Tarifa2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")){
                        lfVUN = lfVUN_Tarifa3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")){
                        lfVUN = lfVUN_Tarifa4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")){
                        lfVUN = lfVUN_Tarifa5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")){
                        lfVUN = lfVUN_Tarifa6;
                    }

                    // The amount is quantity times price, rounded to 2 decimals by
                    // MdShared.Redondea. The rounded amount is what goes into pdTOTAL.
                    ldImporte = MdShared.Redondea(lfCan_ERP * lfVUN, 2);
                    pdTOTAL =  pdTOTAL + ldImporte;
                    pdTOTLI = pdTOTLI + 1;


                    // The lot marker becomes "1" only when the lot view was requested, the trace
                    // type is not "0" and HayTRZ finds lots for this code and presentation.
                    if (pcVerTRZ.trim().equals("1") && (pcTipoTRZ.trim().equals("0")==false)) {
                        //Miramos si tiene TRZ
                        if (gestorINVENTATRZ.HayTRZ(lcCodigo, liPress)) {
                            lcTrz = "1";
                        }
                    }

                    String lcCanERP;
                    String lcUniERP;
                    String lcPrecio;
                    String lcTotal;
                    String lcCanBult;
                    String lcCanBas;
                    lcCanERP = MdShared.fFormataVer(lfCan_ERP,piDeciCan);
                    lcUniERP = MdShared.fFormataVer(lfUni_ERP, 0);//Unidades sin decimales
                    lcCanBult = MdShared.fFormataVer(lfCanBult, 0);
                    // With no whole packs the remainder is shown as 0 and passed as 0. For
                    // example, 30 with factor 60 displays 0 packs and 0 remainder.
                    if (lfCanBult==0) {
                        lfCanBas = 0;
                    }
                    lcCanBas = MdShared.fFormataVer(lfCanBas,piDeciCan);
                    lcPrecio = MdShared.fFormataVer(lfVUN,piDeciPre);
                    lcTotal = MdShared.fFormataVer(ldImporte,2);
                    // The agent's NomArt "1" shows the short reference when it is non-blank.
                    // Otherwise the description is shown.
                    if (oAgente.getNomArt().trim().equals("1")){
                        if (lcReferencia.trim().equals("")){
                            lcCampos = lcDescripcion;
                        }else{
                            lcCampos = lcReferencia;
                        }
                    }else{
                        lcCampos = lcDescripcion;
                    }
                    String negativo = "0";
                    if (liNeG==1) {
                        negativo = "1";
                    }
                    // The formatted strings are for display. The raw remainder, the packs cast to
                    // int, the decimals and the grouping name are passed alongside them.
                    oTmpINV = new TmpINV(lcCodigo, liPress, lcCampos, lcReferencia, lcCanERP, lcUniERP, lcCanBult, lcCanBas, lcPrecio, lcTotal, lcTrz, pcCampos,
                            lcTipArt, negativo, lfCanBas, (int)lfCanBult, piDeciCan, pcAgru, 0, 0);
                    Lista_inv.add(oTmpINV);
                } while (c.moveToNext());
            }
            c.close();

            lv.setTextFilterEnabled(true);
            // Creamos el adaptador
            LinEntInvAdapter adapter = new LinEntInvAdapter(this, Lista_inv);
            // Añadimos el adaptador
            lv.setAdapter(adapter);

            // liCont counts the rows read. Zero rows means the filters matched nothing, and a
            // dialog says so.
            if (liCont==0) {
                Aviso("Listado entrada enventario", "No existen datos en las acotaciones");
            }

            if (pcIImp.trim().equals("1")) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Total inventario " + MdShared.fFormataVer(pdTOTAL,2));
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * On failure db stays null and a toast shows the error. Aviso relies on that null to close the
     * screen.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * The result is ignored by onCreate. A failure would leave the managers null.
     */
    private boolean CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorINVENTATRZ = new GestorInventaTRZ(db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false both when the settings row is null and when reading throws.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks up the agent by the id in the general settings. A null result or an exception gives
     * false.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A blank title is replaced by a fixed title. The dialog cannot be cancelled, so only the
     * button closes it. The button ends the activity only when the database never opened.
     */
    public void Aviso(String pcTitu, String pcMens) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (pcTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Softejemplo)");
        } else {
            builder.setTitle(pcTitu);
        }
        builder.setMessage(pcMens);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (db == null) finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Truncates toward zero to piD decimals by scaling, casting to int and scaling back. For
     * example, piD 2 with 3.789 gives 378 / 100 = 3.78, and piD 0 with 2.9 gives 2.
     */
    public float Trunca(int piD, float pfV) {
        float lfTrunca=0;
        if (piD==0) {
            lfTrunca = (int)(pfV);
        } else {
            int lfPot=1;
            for (int x=0; x<piD; x++){
                lfPot = lfPot * 10;
            }
            float itemp = lfPot;
            lfTrunca = (int)(pfV * itemp) / itemp;
        }
        return lfTrunca;
    }

}
