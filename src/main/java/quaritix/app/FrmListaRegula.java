/*
 * Lists the lines of one stock regularization with a box breakdown and valuation for each line.
 * onCreate reads the screen options from the intent extras and opens the database, then builds the
 * gestores and loads the general settings and the agent. Listado runs only when all of these
 * succeed and the general agent code is non-zero. Listado queries the regularization lines joined
 * to Articulos and turns each row into a TmpINV for LinInvAdapter. It also adds each line's
 * rounded amount to a total that is shown when the options ask for it.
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
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorReguLinTRZ;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpINV;

public class FrmListaRegula extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private Button btnSalir;
    private TextView tvTitu, tvTotal;
    private ListView lv;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private General oGeneral;
    private Agente oAgente;

    private String pcOrd, pcVal, pcAgru, pcCampos;
    /**
     * Single-character flags cut out of pcCampos in onCreate: pcIAgr switches the box breakdown on
     * and pcIImp shows the total, each when it equals "1".
     */
    private String pcIImp, pcIAgr;
    /**
     * pcVerTRZ comes from the extras and pcTipoTRZ from the general settings, and both must allow
     * it before a line is checked for lot rows.
     */
    private String pcVerTRZ, pcTipoTRZ;

    private int piAge, piDeciCan, piDeciPre, piRegularizacion;
    /**
     * pdTOTAL is a field, so it keeps adding across the whole loop in Listado, which onCreate
     * calls once.
     */
    private float pdTOTAL;
    private float pdTOTLI;

    /**
     * Listado clears and refills this list, then hands it to the list adapter.
     */
    private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
    private TmpINV oTmpINV;

    private GestorReguLinTRZ gestorREGULINTRZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listaregula);

        Bundle bundle = this.getIntent().getExtras();
        piRegularizacion = bundle.getInt("Regularizacion");
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");

        pcCampos = bundle.getString("Camp");
        // substring(3, 4) takes the fourth character and substring(6, 7) the seventh, so pcCampos
        // must be at least seven characters long or this throws.
        pcIAgr = pcCampos.substring(3, 4);
        pcIImp = pcCampos.substring(6, 7);

        tvTitu = findViewById(R.id.tvTitulo);
        // A TRZ value of "1" means lot lines are wanted, which the title reflects.
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Regularización (Desglose lotes)");
        } else {
            tvTitu.setText("Regularización");
        }

        tvTotal = findViewById(R.id.tvTotal);
        // The total stays hidden unless Listado finds the pcIImp flag set.
        tvTotal.setVisibility(View.GONE);

        lv = findViewById(R.id.listView1);

        btnSalir = findViewById(R.id.btnSalir);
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
                // The thirteenth character of the function string gives the traceability type, and
                // "0" turns off the lot check in Listado.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                piAge = oGeneral.getAge();
                // With no agent code nothing is listed and no message is shown.
                if (piAge != 0) {
                    if (CargaAgente()) {
                        Listado();
                    }
                }
            } else {
                // db is open at this point, so closing this dialog leaves the activity open but
                // empty.
                Aviso("Inicio listado regularización", "Error generales");
            }
        } else {
            Aviso("No existe Base de Datos", "");
        }

    }

    private void Listado() {

        float lfPrecio, lfImporte, lfCanLog, lfCaja, lfResto, lfCan;
        float lfMUtil, lfUndCom, lfUndLog, lfUndAlm;

        String lcCodArt, lcDesArt, lcResArt, lcTipArt, lcConTRZ, lcNomVer;
        String lcCan, lcPrecio, lcCaja, lcResto, lcTarifa, lcImporte, lcNeg;
        String lcOrd = "";

        TmpINV poINV;

        float lfTar1, lfTar2, lfTar3, lfTar4, lfTar5, lfTar6;
        float lfTarifa;

        int liPress;
        int liCont;
        int liNeg;

        // Sort option "2" sorts by description, or by short name when the agent shows short names,
        // "3" by family and subfamily, and "4" by the B.fiTralLin column, with any other value
        // falling back to article code and presentation.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                lcOrd = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                lcOrd = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            lcOrd = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            lcOrd = "B.fiTralLin";
        } else {
            lcOrd = "A.fcArtCodigo, A.fiArtPrese";
        }

        try {
            // Column positions matter below: 4 is the line number, 5 and 6 are code and
            // presentation, 9 is the quantity, 10 is read as the price, 11 and 13–15 are the unit
            // factors, 21 is the article type and 22–27 are the six tariffs.
            String lcQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress,B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + lcOrd;

            Cursor c = db.rawQuery(lcQuery, null);
            try {
            // The finally block closes the cursor even if building a row throws, and the outer
            // catch then shows the error as a toast.
            Lista_inv.clear();
            if (c.moveToFirst()) {
                liCont = 0;
                do {

                    lcCodArt = c.getString(5);
                    liPress = c.getInt(6);
                    lcDesArt = c.getString(0);
                    lcResArt = c.getString(1);

                    lfMUtil = c.getFloat(11);
                    lfUndCom = c.getFloat(13);
                    lfUndLog = c.getFloat(14);
                    lfUndAlm = c.getFloat(15);

                    lcTipArt = c.getString(21);

                    lfTar1 = c.getFloat(22);
                    lfTar2 = c.getFloat(23);
                    lfTar3 = c.getFloat(24);
                    lfTar4 = c.getFloat(25);
                    lfTar5 = c.getFloat(26);
                    lfTar6 = c.getFloat(27);

                    lfCan = c.getFloat(9);
                    lfPrecio = c.getFloat(10);

                    // A zero multiplier, or article type "2", counts as 1, so the products below
                    // never start from zero for these cases.
                    if (lfMUtil == 0 || lcTipArt.trim().equals("2")) {
                        lfMUtil = 1;
                    }

                    lfCaja = 0;
                    lfResto = 0;
                    liNeg = 0;

                    // Type "2" articles and lists without the grouping flag keep zero boxes and
                    // remainder.
                    if (!lcTipArt.trim().equals("2")) {
                        if (pcIAgr.trim().equals("1")) {

                            lfCanLog = 0;

                            // Each grouping level multiplies in one more unit factor, and an
                            // unknown name leaves lfCanLog at 0 so no breakdown is done.
                            if (pcAgru.trim().equals("Consumo")) {
                                lfCanLog = lfMUtil;
                            }
                            if (pcAgru.trim().equals("Comercial")) {
                                lfCanLog = lfMUtil * lfUndCom;
                            }
                            if (pcAgru.trim().equals("Logistica")) {
                                lfCanLog = lfMUtil * lfUndCom * lfUndLog;
                            }
                            if (pcAgru.trim().equals("Almacenaje")) {
                                lfCanLog = lfMUtil * lfUndCom * lfUndLog * lfUndAlm;
                            }

                            // The division runs on the absolute quantity and the signs are put
                            // back afterwards. For example, with Comercial, multiplier 1 and 12
                            // units and a quantity of -30, you get 30/12 = 2.5, truncated to 2,
                            // with remainder 6, which is then restored as quantity -30, boxes -2
                            // and remainder -6.
                            if (lfCanLog != 0) {
                                if (lfCan < 0) {
                                    lfCan = 0 - lfCan;
                                    liNeg = 1;
                                }
                                lfCaja = lfCan / lfCanLog;
                                lfResto = lfCan % lfCanLog;

                                lfCaja = Trunca(0, lfCaja);

                                if (liNeg == 1) {
                                    lfCan = 0 - lfCan;
                                    lfCaja = 0 - lfCaja;
                                    lfResto = 0 - lfResto;
                                }
                            }
                        }
                    }

                    // Only "Tarifa-1" to "Tarifa-6" pick a price, and any other pcVal values the
                    // line at 0, so the amount and total are 0.
                    lfTarifa = 0;
                    if (pcVal.trim().equals("Tarifa-1")) {
                        lfTarifa = lfTar1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        lfTarifa = lfTar2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        lfTarifa = lfTar3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        lfTarifa = lfTar4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        lfTarifa = lfTar5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        lfTarifa = lfTar6;
                    }

                    // The amount is rounded to 2 decimals before it is summed, so the total equals
                    // the sum of the amounts shown.
                    lfImporte = MdShared.Redondea((lfCan * lfTarifa), 2);
                    pdTOTAL = pdTOTAL + lfImporte;
                    pdTOTLI += 1;

                    lcConTRZ = "0";
                    if (pcVerTRZ.trim().equals("1")) {
                        if (!pcTipoTRZ.trim().equals("0")) {
                            // The lot check uses the regularization line number from column 4.
                            if (gestorREGULINTRZ.HayTRZ(c.getInt(4))) {
                                lcConTRZ = "1";
                            }
                        }
                    }

                    lcCan = MdShared.fFormataVer(lfCan, piDeciCan);
                    lcPrecio = MdShared.fFormataVer(lfPrecio, 0);
                    lcCaja = MdShared.fFormataVer(lfCaja, 0);
                    // lcCaja has already been formatted, so this only blanks the remainder. For
                    // example, a quantity of 5 with 12 units per box shows 0 boxes and 0
                    // remainder, and the TmpINV gets 0 too.
                    if (lfCaja == 0) {
                        lfResto = 0;
                    }
                    lcResto = MdShared.fFormataVer(lfResto, piDeciCan);
                    lcTarifa = MdShared.fFormataVer(lfTarifa, piDeciPre);
                    lcImporte = MdShared.fFormataVer(lfImporte, 2);

                    lcNomVer = lcDesArt;
                    // The short name replaces the description only when the agent asks for it and
                    // the short name is not blank.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (!lcResArt.trim().equals("")) {
                            lcNomVer = lcResArt;
                        }
                    }

                    lcNeg = "0";
                    if (liNeg == 1) {
                        lcNeg = "1"; //MOVIMIENTO NEGATIVO
                    }

                    // The last argument is the regularization line number, which the row keeps for
                    // its lot lookup.
                    poINV = oTmpINV = new TmpINV(lcCodArt, liPress, lcNomVer, lcResArt, lcCan, lcPrecio, lcCaja, lcResto, lcTarifa, lcImporte, lcConTRZ, pcCampos, lcTipArt, lcNeg, lfResto, (int) lfCaja, piDeciCan, pcAgru, 99, c.getInt(4));
                    liCont++;

                    Lista_inv.add(poINV);

                } while (c.moveToNext());
            } else {
                liCont = 0;
            }
            } finally {
                c.close();
            }

            lv.setTextFilterEnabled(true);

            LinInvAdapter adaptador = new LinInvAdapter(this, Lista_inv);
            lv.setAdapter(adaptador);

            // liCont counts the rows added, and 0 means the filters matched nothing.
            if (liCont == 0) {
                Aviso("Listado regularización", "No existen datos en las acotaciones");
            }

            if (pcIImp.trim().equals("1")) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Total regularización " + MdShared.fFormataVer(pdTOTAL, 2));
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Closing here releases the connection that AbrirBD opened for the life of the screen.
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * Opens the shared database through GestorBD and returns false, after a toast, if that throws,
     * so callers skip all loading.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Creates the three gestores on the open db, so AbrirBD must succeed first.
     */
    private boolean CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorREGULINTRZ = new GestorReguLinTRZ(db);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true only for a non-null settings object, and any exception counts as failure
     * without a message.
     */
    private boolean CargaGenerales() {

        boolean blnRes = false;

        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                blnRes = true;
            }

        } catch (Exception ex) {

        }

        return blnRes;
    }

    /**
     * Looks up the agent whose code is in the general settings, so CargaGenerales must run first,
     * and null or an exception gives false.
     */
    private boolean CargaAgente() {

        boolean blnRes = false;

        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                blnRes = true;
            }
        } catch (Exception ex) {

        }

        return blnRes;

    }

    /**
     * Shows a modal message with one button, using a fixed default title when pcTitu is blank.
     * Closing it finishes the activity only when db is null.
     */
    public void Aviso(String pcTitu, String pcTexto) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(
                FrmListaRegula.this);

        if (pcTitu.trim().equals("")) {
            builder2.setTitle("Teradroid (Example Soft)");
        } else {
            builder2.setTitle(pcTitu);
        }
        builder2.setMessage(pcTexto);
        builder2.setCancelable(false);
        builder2.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        if (db == null) finish();
                    }
                });
        AlertDialog alert2 = builder2.create();
        alert2.show();
    }

    /**
     * Cuts off decimals without rounding. With 0 decimals the int cast truncates toward zero (2.7
     * gives 2, -2.7 gives -2), and with 2 decimals 3.14159 becomes 314 / 100 = 3.14.
     */
    public float Trunca(int pcNDeci, float pfNum) {
        float lcrValue;

        lcrValue = 0;
        if (pcNDeci == 0) {
            lcrValue = (int) pfNum;
        } else {
            int liNum = 1;
            for (int liPos = 0; liPos < pcNDeci; liPos++) {
                liNum = liNum * 10;
            }
            lcrValue = (int) (pfNum * liNum) / (float) liNum;
        }

        return lcrValue;
    }


}
