package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Activity that prints a recarga: it turns the Traslin lines of piRecarga into rows of the
 * temporary print table through gestorIMP.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

    //region DECLARACIONES
    int piRecarga = 0;

    private int piDeciCan;
    private int piDeciPre;

    private float pdBultos;
    private float pdTOTAL;
    private float pdTOTLI;

    private Agente oAgente;

    // VARIABLES ELEMENTALES
    private String pcAgru;
    private String pcVal;
    private String pcOrd;
    private String pcTipoTRZ;
    private String pcVerTRZ;

    private boolean plSiLote;
    private boolean plUSULotSub;

    private GestorTmpImpInv gestorIMP;

    private GestorAlmacenTRZ gestorALMTRZ;

    private SQLiteDatabase db;

    private String pcCampos;
    //endregion

    //region CARGAS
    private boolean CargaCUERPO1() {
        String lcSql, lcLinCol;
        Cursor CUERPO1 = null;
        pdTOTAL = (float) 0;

        lcLinCol = "";

        // Picks the ORDER BY. "2" sorts by short name or description, following the agent's NomArt
        // setting. "3" sorts by family/subfamily, "4" by Traslin line and "5" by group. Anything
        // else sorts by code and presentation.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                lcLinCol = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                lcLinCol = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            lcLinCol = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            lcLinCol = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            lcLinCol = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        } else {
            lcLinCol = "A.fcArtCodigo, A.fiArtPrese";
        }

        try {
            pdBultos = 0;

            // Columns are read by position below (0, 1, 4-6, 9-11, 13-15, 21-27). Inserting or
            // reordering columns here shifts those indices.
            lcSql = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom," +
                    " A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2," +
                    " A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM " +
                    "(Articulos as A " +
                    "INNER JOIN Traslin as B On " +
                    "A.fcArtCodigo = B.fcTralArti AND " +
                    "A.fiArtPrese = B.fiTralPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcTralArti = C.fcArtImgCod " +
                    "AND B.fiTralPress = C.fiArtImgPrese " +
                    "AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = " + piRecarga +
                    " ORDER BY " + lcLinCol;

            CUERPO1 = db.rawQuery(lcSql, null);

            // Bultos acumulados (solo con agrupacion logistica)
            float ldBultos = 0;

            if (CUERPO1.moveToFirst()) {
                float ldImporte = 0, ldContRx = 0, ldRestoRx = 0,
                        ldMultiU = 0, ldCanLoteRx = 0, ldContLoteRx = 0, ldRestoLoteRx = 0,
                        ldLoteUnRx = 0, ldTarPaso = 0, ldUndsCom = 0, ldUndsLog = 0, ldUndsAlm = 0;

                // Numero de orden de la linea impresa
                int liNumLin = 0;
                int liNegativo = 0;

                String lcDescri = "", lcTraArti = "", lcRef = "", lcTipArti = "";

                float ldPTar1 = 0, ldPTar2 = 0, ldPTar3 = 0, ldPTar4 = 0, ldPTar5 = 0, ldPTar6 = 0;
                String lcNegativo = "", lcLoteColada = "", lcTraza ="",
                lcFechaCad ="", lcFechaCon ="", lcFechaEnv ="", lcFechaFab ="";

                float ldCantidad, ldUnidades;
                int liLinea, liPresen, lNLoteLin ;
                do {
                    liLinea = CUERPO1.getInt(4);
                    lcTraArti = CUERPO1.getString(5);
                    liPresen = CUERPO1.getInt(6);
                    lcDescri = CUERPO1.getString(0);
                    lcRef = CUERPO1.getString(1);
                    ldMultiU = CUERPO1.getFloat(11);
                    ldUndsCom = CUERPO1.getFloat(13);
                    ldUndsLog = CUERPO1.getFloat(14);
                    ldUndsAlm = CUERPO1.getFloat(15);
                    lcTipArti = CUERPO1.getString(21);
                    ldPTar1 = CUERPO1.getFloat(22);
                    ldPTar2 = CUERPO1.getFloat(23);
                    ldPTar3 = CUERPO1.getFloat(24);
                    ldPTar4 = CUERPO1.getFloat(25);
                    ldPTar5 = CUERPO1.getFloat(26);
                    ldPTar6 = CUERPO1.getFloat(27);
                    ldCantidad = CUERPO1.getFloat(9);
                    ldUnidades = CUERPO1.getFloat(10);
                    // A zero multiplier, or article type "2", is treated as 1. With "Consumo"
                    // grouping the divisor is then never 0.
                    if (ldMultiU == 0 || lcTipArti.trim().equals("2")) ldMultiU = 1;

                    liNegativo = 0;
                    if (! lcTipArti.trim().equals("2")) {
                        float ft ;
                        // ft is the number of base units per container of the chosen grouping.
                        // Example: MultiU 1, UndsCom 6, UndsLog 4 gives a "Logistica" ft of 24. An
                        // unrecognised pcAgru leaves ft at 0, so no split is made.
                        if (pcAgru.trim().equals("Consumo")) {
                            ft = ldMultiU;
                        } else {
                            ft = 0;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            ft = ldMultiU * ldUndsCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            ft = ldMultiU * ldUndsCom * ldUndsLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            ft = ldMultiU * ldUndsCom * ldUndsLog * ldUndsAlm;
                        }
                        // Negative quantities are split on their absolute value, then the sign is
                        // restored. Count and remainder therefore share the quantity's sign, e.g.
                        // -50 with ft 24 gives -2 and -2.
                        if (ft != 0) {
                            if (ldCantidad < 0) {
                                ldCantidad = 0 - ldCantidad;
                                liNegativo = 1;
                            } else {
                                liNegativo = 0;
                            }
                            ldContRx = Trunca (0, ldCantidad / ft);
                            ldRestoRx = ldCantidad % ft;
                            if (liNegativo == 1) {
                                ldCantidad = 0 - ldCantidad;
                                ldContRx = 0 - ldContRx;
                                ldRestoRx = 0 - ldRestoRx;
                            }
                        } else {
                            ldContRx = 0;
                            ldRestoRx = 0;
                        }
                    } else {
                        ldContRx = 0;
                        ldRestoRx = 0;
                    }

                    // Order matters: the price is zeroed first unless "Tarifa-1", then replaced
                    // for Tarifa-2..6. Any other pcVal prints price and amount as 0.
                    if (!pcVal.trim().equals("Tarifa-1")) ldPTar1 = 0;
                    if (pcVal.trim().equals("Tarifa-2")) ldPTar1 = ldPTar2;
                    if (pcVal.trim().equals("Tarifa-3")) ldPTar1 = ldPTar3;
                    if (pcVal.trim().equals("Tarifa-4")) ldPTar1 = ldPTar4;
                    if (pcVal.trim().equals("Tarifa-5")) ldPTar1 = ldPTar5;
                    if (pcVal.trim().equals("Tarifa-6")) ldPTar1 = ldPTar6;

                    // Calcula importes y redondea
                    ldCantidad = MdShared.Redondea(ldCantidad, piDeciCan);
                    ldTarPaso = MdShared.Redondea(ldPTar1, piDeciPre);
                    ldImporte = MdShared.Redondea(ldCantidad * ldTarPaso, 2);

                    // Only article lines add to pdTOTAL; the lot sub-lines below carry amount 0.
                    pdTOTAL += ldImporte;
                    pdTOTLI++;

                    // The trace flag is "1" only when traceability is enabled and HayTRZ reports
                    // stock for this article/presentation.
                    if (! pcTipoTRZ.trim().equals("0") && gestorALMTRZ.HayTRZ(lcTraArti, liPresen)) {
                        lcTraza = "1";
                    } else {
                        lcTraza = "0";
                    }
                    // Formatea visualizaciones
                    String lcCan = MdShared.fFormataVer(ldCantidad, piDeciCan);
                    String lcUnd = MdShared.fFormataVer(ldUnidades, 0);
                    String lcCont = MdShared.fFormataVer((float) ldContRx, 0);
                    String lcResto;
                    // The remainder is shown only when there is at least one whole container;
                    // otherwise it prints as zero.
                    if (ldContRx != 0) lcResto = MdShared.fFormataVer(ldRestoRx, piDeciCan);
                    else lcResto = MdShared.fFormataVer((float) 0, piDeciCan);
                    float ldTar = (float) ldTarPaso;
                    String lcPre = MdShared.fFormataVer(ldTar, piDeciPre);
                    String lcImp = MdShared.fFormataVer((float) ldImporte, 2);

                    // With NomArt "1", a non-blank reference replaces the description; the
                    // reference is still passed in its own column.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (!lcRef.trim().equals("")) {
                            lcDescri = lcRef;
                        }
                    }

                    if (liNegativo == 1) {
                        lcNegativo = "1";
                    } else {
                        lcNegativo = "0";
                    }

                    // Numbered before writing. Lot sub-lines also advance liNumLin, so the temp
                    // rows keep article, then its lots, in order.
                    liNumLin ++;

                    // Bultos sums signed container counts, and only for the "Logistica" grouping.
                    if (pcAgru.trim().equals("Logistica")) {
                        ldBultos += ldContRx;
                    }

                    // Lot detail is written only when lot viewing is on and traceability is not
                    // "0".
                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        lcSql = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLinea;

                        lNLoteLin = 0;
                        // With plUSULotSub the count is skipped and lots are always expanded.
                        if (!plUSULotSub) lNLoteLin = ExecuteScalar(lcSql);

                        // With several lots (or plUSULotSub), a header line is written followed by
                        // one line per lot. Otherwise a single article line carries the first lot,
                        // or "" when there is none.
                        if (lNLoteLin > 1 || plUSULotSub) {
                            // Inserta linea de grupo (impresion por lineas)
                            gestorIMP.GrabaTmp("L", liNumLin, "", "", lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);

                            Cursor TMPIMPINV = db.rawQuery(lcSql, null);
                            if (TMPIMPINV.moveToFirst()) {
                                do {
                                    liNumLin ++;
                                    ldCanLoteRx = TMPIMPINV.getFloat(5);
                                    ldLoteUnRx = TMPIMPINV.getFloat(6);

                                    if (!lcTipArti.trim().equals("2")) {
                                        float ft;
                                        if (pcAgru.trim().equals("Consumo")) {
                                            ft = ldMultiU;
                                        } else {
                                            ft = 0;
                                        }

                                        if (pcAgru.trim().equals("Comercial")) {
                                            ft = ldMultiU * ldUndsCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            ft = ldMultiU * ldUndsCom * ldUndsLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            ft = ldMultiU * ldUndsCom * ldUndsLog * ldUndsAlm;
                                        }
                                        if (ft != 0) {
                                            int lngativo;
                                            if (ldCanLoteRx < 0) {
                                                ldCanLoteRx = 0 - ldCanLoteRx;
                                                lngativo = 1;
                                            } else {
                                                lngativo = 0;
                                            }
                                            ldContLoteRx = Trunca(0, (float) (ldCanLoteRx / ft));
                                            ldRestoLoteRx = ldCanLoteRx % ft;

                                            if (lngativo == 1) {
                                                ldCanLoteRx = 0 - ldCanLoteRx;
                                                ldRestoLoteRx = 0 - ldRestoLoteRx;
                                                ldContLoteRx = 0 - ldContLoteRx;
                                            }
                                        } else {
                                            ldContLoteRx = 0;
                                            ldRestoLoteRx = 0;
                                        }
                                    } else {
                                        ldContLoteRx = 0;
                                        ldRestoLoteRx = 0;
                                    }

                                    lcCan = MdShared.fFormataVer((float) ldCanLoteRx, piDeciCan);
                                    lcUnd = MdShared.fFormataVer((float) ldLoteUnRx, 0);
                                    lcCont = MdShared.fFormataVer((float) ldContLoteRx, 0);
                                    if (ldContLoteRx != 0) lcResto = MdShared.fFormataVer(ldRestoLoteRx, piDeciCan);
                                    else lcResto = MdShared.fFormataVer((float) 0, piDeciCan);
                                    // Lot lines have no price, amount or trace flag.
                                    ldImporte = 0;
                                    lcPre = "";
                                    lcImp = "";
                                    lcTraza = "";

                                    // Inserta linea de lote (resto campos vacios)
                                    lcLoteColada = TMPIMPINV.getString(0);
                                    lcFechaCad = TMPIMPINV.getString(1);
                                    lcFechaCon = TMPIMPINV.getString(2);
                                    lcFechaEnv = TMPIMPINV.getString(3);
                                    lcFechaFab = TMPIMPINV.getString(4);

                                    // Lot rows reuse the slots: "TZ" marks them, the dates go
                                    // where description/reference and price/amount go on article
                                    // lines, and the reference column is left empty.
                                    gestorIMP.GrabaTmp("L", liNumLin, "TZ", lcLoteColada, lcFechaCad, lcFechaCon, "", lcCan, lcUnd, lcCont, lcResto, lcFechaEnv, lcFechaFab, lcTraza, pcCampos, lcTipArti, lcNegativo, 0, (int) ldContLoteRx, piDeciCan, pcAgru);
                                } while (TMPIMPINV.moveToNext());
                            }
                            TMPIMPINV.close();
                        } else {
                            // Muestra colada del lote unico
                            lcLoteColada = "";

                            Cursor TMPIMPINV = db.rawQuery(lcSql, null);
                            if (TMPIMPINV.moveToFirst()) {
                                lcLoteColada = TMPIMPINV.getString(0);
                                // Records that at least one article printed with a single lot.
                                plSiLote = true;
                            }
                            TMPIMPINV.close();

                            gestorIMP.GrabaTmp("L", liNumLin, "", lcLoteColada, lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);
                        }
                    } else {
                        gestorIMP.GrabaTmp("L", liNumLin, "", "", lcTraArti + "/" + (String.format(Locale.getDefault(), "%03d", liPresen)), lcDescri, lcRef, lcCan, lcUnd, lcCont, lcResto, lcPre, lcImp, lcTraza, pcCampos, lcTipArti, lcNegativo, ldImporte, (int) ldContRx, piDeciCan, pcAgru);
                    }

                } while (CUERPO1.moveToNext());
            }

            CUERPO1.close();
            // pdBultos is only published after every line is written; on an exception it stays at
            // the 0 set before the query.
            pdBultos = ldBultos;
            return true;
        } catch (Exception ex) {
            // Any failure shows the message and returns false. Rows already written to the temp
            // table stay there.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Sets the heading text 'Lote' on temp print rows of type 'F' whose condition is 's'.
     */
    public void Actualiza() throws SQLException {

        db.execSQL("UPDATE TMPIMP SET  fcImpT1 = 'Lote' WHERE fcImpTip = 'F' And fcImpCond = 's'");
    }

    //endregion
}
