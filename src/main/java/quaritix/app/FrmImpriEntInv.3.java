package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;
import quaritix.beans.TmpImp;

/**
 * Activity that prints the inventory entry listing. It builds the header, the detail rows and
 * the footer of the temporary print table.
 */
public class FrmImpriEntInv extends Activity {

    private GestorInventaTRZ gestorINVENTATRZ = null;
    private GestorTmpImpInv gestorIMP = null;
    private SQLiteDatabase db;
    private Agente oAgente;

    private String pcCampos;
    private String pcVal;
    private String pcTipoTRZ;
    private String pcVerTRZ;

    private int piDeciCan;
    private int piDeciPre;

    /**
     * This field is static, so its value is shared by all instances of this activity.
     */
    private static String pcIImp;
    private boolean plExcell =false;
    private String pcWTITU="";
    private float pdTOTALINVEN=0;

    ArrayList<TmpImp> arrTmp= new ArrayList<TmpImp>();
    TmpImp oTmpImp;

    private String pcAgru;
    private float pdTOTAL;
    private float pdTOTLI;
    private String pcOrd;

    /**
     * Writes the header rows of the temporary print table. If a write fails, it shows the error
     * and returns false.
     */
    private boolean CargaCABE2() {
        boolean salir = false;
        String cWRel;

        try {

            // Header rows are keyed by type and number: "C" 1 for the title, "C" 6 for the date
            // line and "F" 8 for pcWTITU.
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "","", "", "", "","",  "", "", 0,  0, 0, "");

            cWRel = MdShared.LPAD("Fecha :" + getFechaActual() + " "+ getHoraActual() , 47) +" ";
            gestorIMP.GrabaTmp("C", 6, "s",cWRel ,"", "", "","","", "", "", "", "", "","",  "", "",0,  0, 0, "");

            // The title is forced to exactly 48 characters, either cut or right-padded, matching
            // the 47-character date line plus its trailing space.
            if (pcWTITU.length()>48){
                pcWTITU=pcWTITU.substring(0,48);
            }else{
                pcWTITU=MdShared.RPAD(pcWTITU,48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "","", "", "", "", "","","",0,   0, 0, "");
            salir = true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            salir = false;
        }
        return salir;
    }


    /**
     * Builds one "L" row per inventoried article, followed by its lot rows when lot display is on.
     * It also fills the Excel list when plExcell is set, and returns false on any exception.
     */
    private boolean CargaCUERPO1() {
        boolean salir= false;
        float nCant;
        float lnTar;
        float lnImporte;
        float WNTARIFA;
        String lcWTrz;
        boolean lTrz;
        float lnCan;
        float lnBul;
        float lnResto;
        float lnUnidades;
        int tcNeg;
        String cWrk1="";
        String cWrk2="";
        String cWrk3="";
        String cWrk4="";
        String cWrk5="";
        String cWRel="";
        float nWrk1=0;
        int pos=0;

        String order="";

        // Ordering codes: "2" sorts by description or summary, "3" by family and subfamily, "4" by
        // fiInv_Ind, and anything else by code. Code and presentation break ties.
        if (this.pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                order=" ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }else{
                order=" ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }else if (this.pcOrd.trim().equals("3")){
            order =" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }else if(this.pcOrd.trim().equals("4")){
            // Unlike the other branches this clause has no leading space. It still works because
            // the query text ends with a space after "fcArtImgPredet=1", so keep that trailing
            // space if the join is edited.
            order ="ORDER BY fiInv_Ind";
        }else{
            order="ORDER BY A.fcArtCodigo, A.fiArtPrese";
        }

        try {

            // The cursor is read by position below (0 description, 1 summary, 3 type, 4 code, 5
            // presentation, 6 units, 7 quantity, 8 multiplier, 10-12 unit counts, 18-23 price
            // tiers). Inserting or reordering columns in this list shifts every getter.
            String cConsulta = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM"
                    + " (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress)"
                    + " LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    +order;

            Cursor mCursor = db.rawQuery(cConsulta, null);

            String scWRef;
            int iCodPresen;
            String scDescri;
            String scResumen;
            float lnMul;
            float lnUndCom;
            float lnUndLog;
            float lnUndAlm;
            String lcTipo;
            float lnTarifa1;
            float lnTarifa2;
            float lnTarifa3;
            float lnTarifa4;
            float lnTarifa5;
            float lnTarifa6;

            if (mCursor.moveToFirst()) {
                do {
                    scWRef = mCursor.getString(4);
                    iCodPresen = mCursor.getInt(5);
                    scDescri = mCursor.getString(0);
                    scResumen = mCursor.getString(1);
                    lnMul = mCursor.getFloat(8);
                    lnUndCom = mCursor.getFloat(10);
                    lnUndLog = mCursor.getFloat(11);
                    lnUndAlm = mCursor.getFloat(12);
                    lcTipo = mCursor.getString(3);
                    lnTarifa1 = mCursor.getFloat(18);
                    lnTarifa2 = mCursor.getFloat(19);
                    lnTarifa3 = mCursor.getFloat(20);
                    lnTarifa4 = mCursor.getFloat(21);
                    lnTarifa5 = mCursor.getFloat(22);
                    lnTarifa6 = mCursor.getFloat(23);
                    nCant = mCursor.getFloat(7);
                    lnUnidades = mCursor.getFloat(6);

                    // A zero multiplier is treated as 1 so it cannot force the package size to
                    // zero. Type "2" articles always use 1 and skip the package split, leaving
                    // packages and remainder at 0.
                    if (lnMul == 0) {
                        lnMul = 1;
                    }
                    if (lcTipo.trim().equals("2")) {
                        lnMul = 1;
                    }


                    tcNeg=0;
                    lnBul=0;
                    lnResto=0;

                    // Split the quantity into whole packages of the chosen grouping and the remainder
                    if (!lcTipo.trim().equals("2")) {
                        lnCan = 0;
                        if (pcAgru.trim().equals("Consumo")) {
                            lnCan = lnMul;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            lnCan = lnMul * lnUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            lnCan = lnMul * lnUndCom * lnUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                        }
                        // lnCan stays 0 when pcAgru matches none of the four grouping names or a
                        // unit count is 0. The split is then skipped, so there is no division by
                        // zero.
                        if (lnCan != 0) {
                            lnBul = 0;
                            lnResto = 0;
                            // The split works on the magnitude, and the sign is put back on
                            // quantity, packages and remainder afterwards. A negative entry
                            // therefore prints as negative packages plus a negative remainder, and
                            // the flag also sets cWNeg.
                            if (nCant < 0) {
                                nCant = 0 - nCant;
                                tcNeg = 1;
                            }
                            lnBul = Trunca(0, nCant / lnCan);
                            // With packages of 12 and a quantity of 25, the remainder is 25 % 12 =
                            // 1.
                            lnResto = nCant % lnCan;

                            if (tcNeg==1) {
                                nCant = 0 - nCant;
                                lnBul = 0 - lnBul;
                                lnResto = 0 - lnResto;
                            }
                        }
                    }

                    lnTar = 0;
                    if (pcVal.trim().equals("Tarifa-1")) {
                        lnTar = lnTarifa1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        lnTar = lnTarifa2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        lnTar = lnTarifa3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        lnTar = lnTarifa4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        lnTar = lnTarifa5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        lnTar = lnTarifa6;
                    }


                    // The amount is rounded to 2 decimals before it is added, so the footer total
                    // equals the sum of the printed amounts. An unrecognised pcVal leaves the
                    // price and the amount at 0.
                    lnImporte = MdShared.Redondea((lnTar)*nCant,2);
                    // pdTOTAL and pdTOTLI are never reset in this class, so they accumulate over
                    // every call. Only article lines are counted, not lot rows.
                    this.pdTOTAL = this.pdTOTAL+ lnImporte;
                    this.pdTOTLI =this.pdTOTLI +1;
                    WNTARIFA = lnTar;

                    lcWTrz = "0";
                    // The lot flag is looked up only when lot display is on (pcVerTRZ "1") and the
                    // lot type is not "0". The same condition gates the lot rows below.
                    if (this.pcVerTRZ.trim().equals("1")) {
                        if (!this.pcTipoTRZ .trim().equals("0")){
                            lTrz = gestorINVENTATRZ.HayTRZ(scWRef, iCodPresen);
                            if (lTrz) {
                                lcWTrz = "1";
                            }
                        }
                    }

                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                    // The remainder is printed only when there is at least one whole package.
                    // Otherwise it shows 0 and the quantity column alone carries the amount.
                    cWrk4 = MdShared.fFormataVer(lnBul == 0 ? 0 : lnResto, piDeciCan);
                    cWrk5=MdShared.fFormataVer(WNTARIFA, piDeciPre);
                    cWRel=MdShared.fFormataVer(lnImporte, 2) ;

                    // When the agent's NomArt is "1", a non-blank summary replaces the
                    // description. Ordering "2" sorts by the same summary column in that case.
                    if (oAgente.getNomArt().trim().equals("1") &&!scResumen.trim().equals("")){
                        scDescri = scResumen;
                    }
                    String cWNeg ="0";
                    if (tcNeg==1) {
                        cWNeg ="1";
                    }


                    // One counter numbers both article lines and their lot rows, so lot rows
                    // follow their article in the temporary table.
                    pos=pos+1;
                    // The reference is the code, a "/", and the presentation padded to three
                    // digits. For example, presentation 7 of code A10 gives "A10/007".
                    gestorIMP.GrabaTmp("L", pos, "", "", scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen) , scDescri, scResumen,
                            cWrk1,  cWrk2, cWrk3, cWrk4, cWrk5, cWRel, lcWTrz, this.pcCampos, lcTipo, cWNeg, lnImporte, (int) lnBul, piDeciCan, this.pcAgru);

                    // The Excel list is filled only in this method. CargaCUERPO2 writes the same
                    // rows to the temporary table without it.
                    if (plExcell){
                        oTmpImp = new TmpImp(0,"L",pos,"","",scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen),scDescri,scResumen
                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWrk5,cWRel,lnImporte,BuscarEAN(scWRef,iCodPresen));
                        arrTmp.add(oTmpImp);

                    }


                    if (this.pcVerTRZ.trim().equals("1")) {
                        if (!this.pcTipoTRZ.trim().equals("0")) {


                            // InvTRZ columns are read by position (4 units, 6 quantity, 7-11
                            // printed texts), so this depends on the table's column order. The
                            // code is bound as a parameter, and the presentation, an int, is
                            // concatenated.
                            cConsulta = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iCodPresen;
                            Cursor mCursor2 = db.rawQuery(cConsulta, new String[]{scWRef});
                            if (mCursor2.moveToFirst()) {
                                do {
                                    pos=pos+1;
                                    nWrk1 = mCursor2.getFloat(6);
                                    lnUnidades = mCursor2.getFloat(4);
                                    lnCan = 0;
                                    lnBul=0;
                                    lnResto=0;
                                    tcNeg=0;
                                    if (!lcTipo.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            lnCan = lnMul;
                                        }
                                        if (pcAgru.trim().equals("Comercial")) {
                                            lnCan = lnMul * lnUndCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                                        }
                                        if (lnCan != 0) {

                                            if (nWrk1 < 0) {
                                                nWrk1 = 0 - nWrk1;
                                                tcNeg = 1;
                                            }

                                            lnBul = Trunca(0, nWrk1 / lnCan);
                                            lnResto = nWrk1 % lnCan;
                                            if (tcNeg==1) {
                                                nWrk1 = 0 - nWrk1;
                                                lnBul = 0 - lnBul;
                                                lnResto = 0 - lnResto;
                                            }
                                        }
                                    }

                                    cWrk1=MdShared.fFormataVer(nWrk1, piDeciCan);
                                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                                    // The remainder is zeroed before formatting so the stored
                                    // value matches the printed one.
                                    if (lnBul == 0) {
                                        lnResto = 0;
                                    }
                                    cWrk4=MdShared.fFormataVer(lnResto, piDeciCan);

                                    // From here the article's reference, description, summary,
                                    // amount text and lot flag are overwritten with the lot row's
                                    // values. The outer loop reads fresh values for the next
                                    // article.
                                    scWRef = mCursor2.getString(7);
                                    scDescri = mCursor2.getString(8);
                                    scResumen = mCursor2.getString(9);
                                    cWRel = mCursor2.getString(10);
                                    lcWTrz = mCursor2.getString(11);

                                    // Lot rows carry the parent article's cWNeg, and the numeric
                                    // column holds the remainder rather than an amount.
                                    gestorIMP.GrabaTmp("L", pos, "TZ",scWRef,scDescri,scResumen,"",
                                            cWrk1, cWrk2, cWrk3, cWrk4,cWRel,lcWTrz,"",this.pcCampos, lcTipo ,cWNeg, lnResto,  (int) lnBul, piDeciCan,this.pcAgru);

                                    if (plExcell){
                                        // Lot entries go to the Excel list with a zero amount and
                                        // an empty EAN.
                                        oTmpImp = new TmpImp(0,"L",pos,"TZ",scWRef,scDescri,scResumen,""
                                                ,cWrk1,cWrk2,cWrk3,cWrk4,cWRel,lcWTrz,(float)0,"");
                                        arrTmp.add(oTmpImp);
                                    }

                                } while (mCursor2.moveToNext());
                            }
                            mCursor2.close();
                        }
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            // No rows written means the filters matched nothing. A notice is shown, but the method
            // still returns true.
            if (pos==0){
                AvisoSale("Listado entrada inventario","No existen datos en las acotaciones","");
            }
            salir = true;

        } catch (Exception ex) {
            // Any exception shows its message and returns false. Rows already written stay in the
            // temporary table.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            salir = false;
        }
        return salir;
    }

    /**
     * Builds the same listing as CargaCUERPO1 but without the Excel list, numbering rows with
     * contLI. Lot rows use their own variables, so the article's values are kept.
     */
    private boolean CargaCUERPO2() {
        boolean salir= false;

        float lnTar;
        float WNTARIFA;
        boolean lTrz;
        float lnCan;
        float lnBul ;
        float lnUnidades;
        float lnResto;
        int tcNeg;
        String cWrk1="";
        String cWrk2="";
        String cWrk3="";
        String cWrk4="";
        String cWrk5="";
        String cWRel="";

        int contLI=0;


        String order="";

        if (this.pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                order=" ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }else{
                order=" ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }else if (this.pcOrd.trim().equals("3")){
            order =" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }else if(this.pcOrd.trim().equals("4")){
            order ="ORDER BY fiInv_Ind";
        }else{
            order="ORDER BY A.fcArtCodigo, A.fiArtPrese";
        }

        try {
            String cConsulta = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM"
                    + " (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress)"
                    + " LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    +order;

            Cursor mCursor = db.rawQuery(cConsulta, null);

            float nCant ;
            String scWRef="";
            int iCodPresen;
            String scDescri;
            String scResumen;
            float lnMul;
            float lnUndCom;
            float lnUndLog;
            float lnUndAlm;
            String lcTipo;
            float lnTarifa1;
            float lnTarifa2;
            float lnTarifa3;
            float lnTarifa4;
            float lnTarifa5;
            float lnTarifa6;

            if (mCursor.moveToFirst()) {
                do {

                    scWRef = mCursor.getString(4);
                    iCodPresen = mCursor.getInt(5);
                    scDescri = mCursor.getString(0);
                    scResumen = mCursor.getString(1);
                    lnMul = mCursor.getFloat(8);
                    lnUndCom = mCursor.getFloat(10);
                    lnUndLog = mCursor.getFloat(11);
                    lnUndAlm = mCursor.getFloat(12);
                    lcTipo = mCursor.getString(3);
                    lnTarifa1 = mCursor.getFloat(18);
                    lnTarifa2 = mCursor.getFloat(19);
                    lnTarifa3 = mCursor.getFloat(20);
                    lnTarifa4 = mCursor.getFloat(21);
                    lnTarifa5 = mCursor.getFloat(22);
                    lnTarifa6 = mCursor.getFloat(23);
                    nCant = mCursor.getFloat(7);
                    lnUnidades = mCursor.getFloat(6);



                    if (lnMul == 0) {
                        lnMul = 1;
                    }
                    if (lcTipo.trim().equals("2")) {
                        lnMul = 1;
                    }


                    tcNeg=0;
                    lnBul=0;
                    lnResto=0;

                    // Split the quantity into whole packages of the chosen grouping and the remainder
                    if (!lcTipo.trim().equals("2")) {
                        lnCan = 0;
                        if (pcAgru.trim().equals("Consumo")) {
                            lnCan = lnMul;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            lnCan = lnMul * lnUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            lnCan = lnMul * lnUndCom * lnUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                        }
                        if (lnCan != 0) {
                            lnBul = 0;
                            lnResto = 0;
                            if (nCant < 0) {
                                nCant = 0 - nCant;
                                tcNeg = 1;
                            }
                            lnBul = Trunca(0, nCant / lnCan);
                            lnResto = nCant % lnCan;

                            if (tcNeg==1) {
                                nCant = 0 - nCant;
                                lnBul = 0 - lnBul;
                                lnResto = 0 - lnResto;
                            }
                        }
                    }

                    lnTar = 0;
                    if (pcVal.trim().equals("Tarifa-1")) {
                        lnTar = lnTarifa1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        lnTar = lnTarifa2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        lnTar = lnTarifa3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        lnTar = lnTarifa4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        lnTar = lnTarifa5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        lnTar = lnTarifa6;
                    }


                    float lnImporte = MdShared.Redondea((lnTar)*nCant,2);
                    this.pdTOTAL = this.pdTOTAL+ lnImporte;
                    this.pdTOTLI =this.pdTOTLI +1;
                    WNTARIFA = lnTar;

                    String cWTrz = "0";
                    if (pcVerTRZ.trim().equals("1")) {
                        if (!pcTipoTRZ .trim().equals("0")){
                            lTrz = gestorINVENTATRZ.HayTRZ(scWRef, iCodPresen);
                            if (lTrz) {
                                cWTrz = "1";
                            }
                        }
                    }

                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                    cWrk4 = MdShared.fFormataVer(lnBul == 0 ? 0 : lnResto, piDeciCan);
                    cWrk5=MdShared.fFormataVer(WNTARIFA, piDeciPre);
                    cWRel=MdShared.fFormataVer(lnImporte, 2) ;

                    if (oAgente.getNomArt().trim().equals("1") &&!scResumen.trim().equals("")){
                        scDescri = scResumen;
                    }
                    String cWNeg ="0";
                    if (tcNeg==1) {
                        cWNeg ="1";
                    }


                    contLI=contLI+1;
                    gestorIMP.GrabaTmp("L", contLI, "", "", scWRef+"/"+String.format(Locale.getDefault(), "%03d", iCodPresen) , scDescri, scResumen,
                            cWrk1,  cWrk2, cWrk3, cWrk4, cWrk5, cWRel, cWTrz, this.pcCampos, lcTipo, cWNeg, lnImporte, (int) lnBul, this.piDeciCan, this.pcAgru);


                    if (pcVerTRZ.trim().equals("1")) {
                        if (!pcTipoTRZ.trim().equals("0")) {

                            cConsulta = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iCodPresen;
                            Cursor mCursor2 = db.rawQuery(cConsulta, new String[]{scWRef});
                            if (mCursor2.moveToFirst()) {
                                do {
                                    contLI=contLI+1;
                                    nCant = mCursor2.getFloat(6);
                                    lnUnidades = mCursor2.getFloat(4);
                                    lnCan = 0;
                                    lnBul=0;
                                    lnResto=0;
                                    tcNeg=0;
                                    if (!lcTipo.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            lnCan = lnMul;
                                        }
                                        if (pcAgru.trim().equals("Comercial")) {
                                            lnCan = lnMul * lnUndCom;
                                        }
                                        if (pcAgru.trim().equals("Logistica")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog;
                                        }
                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            lnCan = lnMul * lnUndCom * lnUndLog * lnUndAlm;
                                        }
                                        if (lnCan != 0) {

                                            if (nCant < 0) {
                                                nCant = 0 - nCant;
                                                tcNeg = 1;
                                            }
                                            lnBul = Trunca(0, nCant / lnCan);
                                            lnResto = nCant % lnCan;
                                            if (tcNeg==1) {
                                                nCant = 0 - nCant;
                                                lnBul = 0 - lnBul;
                                                lnResto = 0 - lnResto;
                                            }
                                        }
                                    }

                                    cWrk1=MdShared.fFormataVer(nCant, piDeciCan);
                                    cWrk2=MdShared.fFormataVer(lnUnidades, 0);
                                    cWrk3=MdShared.fFormataVer(lnBul, 0);
                                    if (lnBul == 0) {
                                        lnResto = 0;
                                    }
                                    cWrk4=MdShared.fFormataVer(lnResto, piDeciCan);

                                    // Separate variables keep scWRef and the article fields intact
                                    // for the rest of this article's iteration.
                                    String scWRefTRZ = mCursor2.getString(7);
                                    String scDescriTRZ = mCursor2.getString(8);
                                    String scResumenTRZ = mCursor2.getString(9);
                                    String cWRelTRZ = mCursor2.getString(10);
                                    String lcWTrzTRZ = mCursor2.getString(11);

                                    gestorIMP.GrabaTmp("L", contLI, "TZ",scWRefTRZ,scDescriTRZ,scResumenTRZ,"",
                                            cWrk1, cWrk2, cWrk3, cWrk4,cWRelTRZ,lcWTrzTRZ,"",this.pcCampos, lcTipo ,cWNeg, lnResto,  (int) lnBul, this.piDeciCan,this.pcAgru);

                                } while (mCursor2.moveToNext());
                            }
                            mCursor2.close();
                        }
                    }

                } while (mCursor.moveToNext());
            }
            mCursor.close();
            if (contLI==0){
                AvisoSale("Listado entrada inventario","No existen datos en las acotaciones","");
            }
            salir = true;

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            salir = false;
        }
        return salir;
    }

    /**
     * Writes the total row only when pcIImp is "1", and only then copies the total to
     * pdTOTALINVEN. Failures return false with no message.
     */
    private boolean CargaPIE1() {
        boolean salir= false;

        try {
            String lcPIE1="";

                if (pcIImp.trim().equals("1")) {
                    lcPIE1 = "TOTAL ENTRADA INVENTARIO: " + MdShared.fFormataVer(this.pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", lcPIE1, "", "", "","", "", "","", "", "", "", "", "",  "", 0,  0, 0, "");
                    this.pdTOTALINVEN=this.pdTOTAL;
                }
            salir = true;
        } catch (Exception ex) {

            salir = false;
        }
        return salir;
    }
}
