/*
 * Builds an inventory listing screen. It reads the filter options from the launching intent and
 * opens the local SQLite database, then loads the general settings and the configured agent.
 * Listado runs one joined query over stock and articles and walks it row by row: it adds warehouse
 * "1" stock, filters on the existence option, splits the quantity into bultos and resto, picks a
 * price by tariff and packs formatted strings into TmpINV items for LinInvAdapter. The listing
 * only runs once the database has opened and both the general and agent records have loaded.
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

import quaritix.adapters.LinInvAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Almacen;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpINV;

public class FrmListaInven extends Activity {
    private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
    private GestorAlmacen gestorALM; private GestorAlmacenTRZ gestorALMTRZ;
    private GestorArt gestorArt; private GestorAgente gestorAGE; private GestorGeneral gestorGEN; private TmpINV oTmpINV;
    private General oGeneral; private Agente oAgente; private Almacen oAlmacen;
    private SQLiteDatabase db; private GestorBD myBDAdapter;
    /**
     * Option strings taken from the intent extras; Listado compares them with literals such as
     * "Positivas" or "Tarifa-2", so any other value matches none of the branches.
     */
    private String pcOrd, pcVal, pcExi, pcAgru, pcVerTRZ, pcCampos;
    private int piDeciCan, piAge, piDeciPre; private String pcIImp, pcTipoTRZ;
    /**
     * Running totals for the listing; they start at zero as fields and grow once per shown row.
     */
    private float pdTOTLI, pdTOTAL;
    private Button btnSalir; private ListView lv; private TextView tvTotal, tvTitu;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listainven);
        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord"); pcVal = bundle.getString("Val");
        pcExi = bundle.getString("Exi"); pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ"); pcCampos = bundle.getString("Camp");
        // The seventh character of the "Camp" string decides whether the inventory total is shown,
        // so that string must have at least seven characters or onCreate throws.
        pcIImp = pcCampos.substring(6,7);
        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        if (pcVerTRZ.trim().equals("1")) { tvTitu.setText("Inventario (Desglose lotes)"); }
        tvTotal = (TextView) findViewById(R.id.tvTotal); tvTotal.setVisibility(View.GONE);
        lv = (ListView) findViewById(R.id.listView1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { finish();} });
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                piDeciCan = oGeneral.getDeciCan(); piDeciPre = oGeneral.getDeciPre();
                // The thirteenth character of the general function string; "0" turns off the lot
                // check in Listado even when "TRZ" is "1".
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                piAge = oGeneral.getAge();
                // With agent 0, or an agent that fails to load, nothing is listed and no warning
                // is shown.
                if (piAge != 0) { if (CargaAgente()) { Listado(); } }
            } else { Aviso("Inicio inventario","Error generales"); }
        } else { Aviso("No existe Base de Datos",""); }
    }

    @Override protected void onDestroy() {
        if (db != null) { db.close(); }
        super.onDestroy();
    }

    /**
     * Sort order by option: "2" sorts by short or long description depending on the agent's NomArt
     * flag, "3" by family and subfamily, and anything else by code; code and presentation always
     * come last to break ties.
     */
    private void Listado() {
        String lcOrd = "";
        if (pcOrd.trim().equals("2")) {
            if(oAgente.getNomArt().trim().equals("1")) { lcOrd = "Articulos.fcArtRes, "; } else { lcOrd = "Articulos.fcArtDes, "; }
            lcOrd = lcOrd + "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        } else {
            if (pcOrd.trim().equals("3")) {
                lcOrd = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                lcOrd = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        Cursor c = null;
        try {
            // Joins stock to articles on code plus presentation and keeps only rows whose fcAlmDOS
            // is '0'; column indexes 0 to 18 below depend on this select order.
            String lcsql = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " +
                    "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, " +
                    "Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, " +
                    "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, " +
                    "Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                    "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS " +
                    "FROM Almacen, Articulos " +
                    "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                    "AND Almacen.fcAlmDOS = '0' " +
                    "ORDER BY " + lcOrd;

            c = db.rawQuery(lcsql, null);
            String lcCodigo, lcDescrip, lcDescriRes , lcTipArt, lcNegati, lcMuestra, lcStrLot;
            int liRegis = 0, liNumNeg;
            int liPresen;
            float ldMult, ldUndCom, ldUndLog, ldUndAlm;
            float ldTar1, ldTar2, ldTar3, ldTar4, ldTar5, ldTar6, ldImpor, ldBul, ldCalc, ldRes, ldStkCan, ldStkUni, ldTarTmp;
            float ldFactor;
            Lista_inv.clear();
            if (c.moveToFirst()) {
                do {
                    lcCodigo = c.getString(0); liPresen = c.getInt(1); lcDescrip = c.getString(2); lcDescriRes = c.getString(3); ldMult = c.getFloat(4);
                    ldUndCom = c.getFloat(6); ldUndLog = c.getFloat(7); ldUndAlm = c.getFloat(8); lcTipArt = c.getString(9);
                    ldTar1 = c.getFloat(10); ldTar2 = c.getFloat(11); ldTar3 = c.getFloat(12); ldTar4 = c.getFloat(13); ldTar5 = c.getFloat(14); ldTar6 = c.getFloat(15);
                    ldStkCan = c.getFloat(16); ldStkUni = c.getFloat(17);
                    // The multiplier is the base unit for bultos; 0 or article type "2" falls back
                    // to 1.
                    ldFactor = ldMult;
                    if (ldFactor == 0 || lcTipArt.trim().equals("2")) { ldFactor = 1;}
                    // Stock from warehouse "1" is added on top of the joined row's quantity and
                    // units before any filtering, so filters see the combined figure.
                    if (leeAlmacen(lcCodigo, liPresen, "1")) {
                        ldStkCan = ldStkCan + oAlmacen.getdCan();
                        ldStkUni = ldStkUni + oAlmacen.getdUnd();
                    }
                    lcMuestra = "1";
                    // Hides a row when its combined quantity fails the chosen existence option;
                    // for example, "No a cero" hides only exact zeros.
                    if (pcExi.trim().equals("Positivas") && (ldStkCan <= 0)) { lcMuestra = "0"; }
                    if (pcExi.trim().equals("Negativas") && (ldStkCan >= 0)) { lcMuestra = "0";}
                    if (pcExi.trim().equals("No a cero") && (ldStkCan == 0)) { lcMuestra = "0"; }
                    if (pcExi.trim().equals("Sin existencias") && (ldStkCan != 0)) { lcMuestra = "0"; }
                    if (lcMuestra.trim().equals("1")) {
                        liNumNeg = 0;
                        if (!lcTipArt.trim().equals("2") ) {
                            ldTarTmp = 0;
                            // The package size grows with each grouping level, e.g. factor 1, 12
                            // per commercial unit and 10 per logistic unit gives 120 for
                            // "Logistica"; an unknown grouping leaves 0 and skips the split.
                            if (pcAgru.trim().equals("Consumo")) { ldTarTmp = ldFactor; }
                            if (pcAgru.trim().equals("Comercial")) { ldTarTmp = ldFactor * ldUndCom; }
                            if (pcAgru.trim().equals("Logistica")) { ldTarTmp = ldFactor * ldUndCom * ldUndLog; }
                            if (pcAgru.trim().equals("Almacenaje")) { ldTarTmp = ldFactor * ldUndCom * ldUndLog * ldUndAlm; }
                            if (ldTarTmp != 0) {
                                // Bultos and resto are computed on the absolute quantity and signed afterwards
                                ldCalc = ldStkCan;
                                ldRes = 0;
                                // Negates the value (x - 2x = -x). Example: stock -25 with size 12
                                // gives ldCalc 25, bultos 2, resto 1, then -2 and -1.
                                if (ldCalc < 0) { liNumNeg = 1; ldCalc = (ldCalc - (2 * ldCalc)); }
                                ldBul = Trunca(0, (ldCalc / ldTarTmp));
                                ldRes = ldCalc % ldTarTmp;
                                if (liNumNeg == 1) { ldBul = 0 - ldBul; ldRes = 0 - ldRes; }
                            } else {
                                ldBul = 0; ldRes = 0; liNumNeg = 0;
                            }
                        } else { ldBul = 0; ldRes = 0; liNumNeg = 0; }

                        // Chain that leaves the chosen tariff in ldTar6: for "Tarifa-2", Tar1
                        // becomes Tar2, Tar3 copies it and Tar6 copies Tar3. For "Tarifa-4", Tar1
                        // and then Tar3 start at 0 and Tar3 becomes Tar4. Any unlisted value ends
                        // with a price of 0.
                        if (!pcVal.trim().equals("Tarifa-1")) { ldTar1 = 0; }
                        if (pcVal.trim().equals("Tarifa-2")) { ldTar1 = ldTar2; }
                        if (!pcVal.trim().equals("Tarifa-3")) { ldTar3 = ldTar1; }
                        if (pcVal.trim().equals("Tarifa-4")) { ldTar3 = ldTar4; }
                        if (pcVal.trim().equals("Tarifa-5")) { ldTar3 = ldTar5; }
                        if (!pcVal.trim().equals("Tarifa-6")) { ldTar6 = ldTar3; }
                        // Line amount is combined quantity times chosen price, rounded to 2
                        // decimals before it is added to the total.
                        ldImpor = MdShared.Redondea( (ldStkCan*ldTar6),2);
                        pdTOTAL = pdTOTAL + ldImpor;
                        pdTOTLI = pdTOTLI + 1;
                        lcStrLot = "0";
                        // The row is marked with lots only when lot display is asked for, lot
                        // tracking is enabled, the article is traced and lot stock exists.
                        if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                            if (gestorArt.HayArtTRZ(lcCodigo, liPresen)) {
                                if (gestorALMTRZ.HayTRZ(lcCodigo,liPresen)) {
                                    lcStrLot = "1";
                                }
                            }
                        }

                        String lcCantidad = MdShared.fFormataVer(ldStkCan,piDeciCan);
                        String lcUnidades = MdShared.fFormataVer(ldStkUni,0);
                        String lcBulto = MdShared.fFormataVer(ldBul,0);
                        // A quantity below one package shows no resto either, e.g. 5 units with
                        // size 12 give bultos 0 and resto 0. The zeroed value is also the one
                        // passed to TmpINV.
                        if (ldBul == 0) { ldRes = 0; }
                        String lcResto = MdShared.fFormataVer(ldRes,piDeciCan);
                        String lcPrecio = MdShared.fFormataVer(ldTar6,piDeciPre);
                        String lcImporte = MdShared.fFormataVer(ldImpor,2);
                        String lcDescrMostrar;
                        lcDescrMostrar = lcDescrip;
                        // The short description replaces the long one only when the agent asks for
                        // it and the short text is not blank.
                        if(oAgente.getNomArt().trim().equals("1") && !lcDescriRes.trim().equals("")) {
                            lcDescrMostrar = lcDescriRes;
                        }
                        lcNegati = "0";
                        if (liNumNeg == 1) { lcNegati = "1"; }


                        oTmpINV = new TmpINV(lcCodigo, liPresen, lcDescrMostrar, lcDescriRes, lcCantidad,lcUnidades, lcBulto, lcResto, lcPrecio,
                                lcImporte, lcStrLot, pcCampos,lcTipArt,lcNegati,ldRes,(int) ldBul,piDeciCan, pcAgru, 0, 0);
                        liRegis = liRegis + 1;
                        Lista_inv.add(oTmpINV);
                    }
                } while (c.moveToNext());
            }
            c.close();
            lv.setTextFilterEnabled(true);
            LinInvAdapter adap = new LinInvAdapter(this, Lista_inv);
            lv.setAdapter(adap);
            // liRegis counts only rows that passed the existence filter, so an empty result after
            // filtering also triggers this warning.
            if (liRegis == 0) { Aviso("Listado inventario", "No existen datos en las acotaciones"); }
            // The total covers only the shown rows and uses 2 decimals whatever the price decimals
            // are.
            if (pcIImp.trim().equals("1")) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Total inventario "+ MdShared.fFormataVer(pdTOTAL,2) );
            }
        } catch (Exception e) {if (c != null) { c.close(); } Toast.makeText(this, e.getMessage (), Toast.LENGTH_LONG).show();}
    }

    public boolean AbrirBD() {
        boolean lExiste = false;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            lExiste = true;
        } catch (Exception e) {Toast.makeText(this, e.getMessage (), Toast.LENGTH_LONG).show();}
        return lExiste;
    }

    private boolean CargaGestores() {
        boolean loCarga = false;
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorALM = new GestorAlmacen(db);
            gestorALMTRZ =  new GestorAlmacenTRZ(db);
            gestorArt = new GestorArt(db);
            loCarga = true;
        } catch (Exception e) {}
        return loCarga;
    }

    private boolean CargaGenerales() {
        boolean loCarga = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) { loCarga = true; }
        } catch (Exception e) {}
        return loCarga;
    }

    private boolean CargaAgente() {
        boolean loCarga = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) { loCarga = true; }
        } catch (Exception e) {}
        return loCarga;
    }

    public void Aviso(String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank title falls back to the fixed application title.
        if (titulo.trim().equals("")) {
            builder.setTitle("Teradroid (Example Soft)");
        } else {
            builder.setTitle(titulo);
        }
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // db stays null only when AbrirBD failed, so only the missing-database warning
                // closes the screen on accept.
                if (db == null) finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean leeAlmacen(String pcCodigo, int liPresen, String pcAlmacen) {
        boolean lRecibido = false;
        try {
            oAlmacen = gestorALM.leeAlmacen(pcCodigo, liPresen, pcAlmacen);
            if (oAlmacen != null) { lRecibido = true;  }
        } catch (Exception e) {lRecibido = false;}
        return lRecibido;
    }

    /**
     * Truncates toward zero through an int cast rather than rounding: 2.7 gives 2, and with 2
     * decimals 3.14159 becomes 314 / 100 = 3.14.
     */
    public float  Trunca(int Decimales,float valor){
        float resultado;
        int multiplicador = 1;
        if (Decimales == 0) { resultado = ( (int)valor);} else {
            for(int i = 0;i < Decimales;i++){ multiplicador *=10; }
            resultado = ( (int)(valor*multiplicador) ) / (float)multiplicador;}
        return resultado;
    }

}
