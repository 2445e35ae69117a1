package quaritix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;

/**
 * Line-entry dialog for one article. Quantity, price and discount fields are checked, and the
 * offer, coefficient and special price choices are kept consistent with what is typed.
 */
public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,DialogoEAN.onSubmitListener,DialogoTexto.onSubmitListener  {
    private EditText etBas,etAlm,etLog,etCom,etUnd,etCan,etTara,etNeto,etCanTot,etPrec,etDto,etLote;
    private Button btnOfe,btnCoe,btnDto,btnPrE;
    private CheckBox chkOfe,chkCoe,chkPre;
    public String pcUsuFUN,pcDocDoc,pcGenFun,pcGesCAM,pcAgruBarras,pcTipoTRZ,pcShLicencia;
    private int piOfTip,piApl10=0;
    private boolean plModPre,plPeso,plModDto;
    public boolean plBarras,plYabtnTrz=false,plDtoMercancia=false;
    private String pcCECla="",pcCoeTipRES="",pcOfCla="",pcOfTipRES="",pcPreCla="";
    private float pdTamC,pdTamU,pdCoePreAJU,pdCoeDesRES,pdCoePreRES,pdOfDesRES,pdOfPreRES,pdOfPor,pdPre10=0;
    public int piDeciCan, piDeciPre, piDeciDto,piProm=0;
    public SQLiteDatabase db;
    public Articulo oArticulo;
    public General oGeneral;
    public TmpONE oTmpONE;

    /**
     * Receives the article code, the line, and two flags for whether data was entered and whether
     * the line is new.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String fcCodArti,PedidosLin oPedidosLin,boolean plYadato,boolean plIsNuevo);
    }


    /**
     * Enables the field named by the key ("Bas", "Log", "Com", "Und" or "Can") for touch focus.
     * Any other key does nothing. On an exception plYabtnTrz is cleared.
     */
    private void fxCanA(String lcPonFoco){
        try {
            if (lcPonFoco.trim().equals("Bas")){
                etBas.setFocusableInTouchMode(true);
                etBas.setFocusable(true);
                etBas.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Log")){
                etLog.setEnabled(true);
                etLog.setFocusableInTouchMode(true);
                etLog.setFocusable(true);
            }
            if (lcPonFoco.trim().equals("Com")){
                etCom.setFocusableInTouchMode(true);
                etCom.setFocusable(true);
                etCom.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Und")){
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                etUnd.setEnabled(true);
            }
            if (lcPonFoco.trim().equals("Can")){
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxCanA() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    /**
     * The reverse of fxCanA: only an enabled field is changed. "Alm" is not handled by either
     * method.
     */
    private void fxCanI(String lcPonFoco){
        try {
            if (lcPonFoco.trim().equals("Bas")){
                if (etBas.isEnabled()) {
                    etBas.setEnabled(false);
                    etBas.setFocusableInTouchMode(false);
                    etBas.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Log")){
                if (etLog.isEnabled()) {
                    etLog.setEnabled(false);
                    etLog.setFocusableInTouchMode(false);
                    etLog.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Com")){
                if (etCom.isEnabled()) {
                    etCom.setEnabled(false);
                    etCom.setFocusableInTouchMode(false);
                    etCom.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Und")){
                if (etUnd.isEnabled()) {
                    etUnd.setEnabled(false);
                    etUnd.setFocusableInTouchMode(false);
                    etUnd.setFocusable(false);
                }
            }
            if (lcPonFoco.trim().equals("Can")){
                if (etCan.isEnabled()) {
                    etCan.setEnabled(false);
                    etCan.setFocusableInTouchMode(false);
                    etCan.setFocusable(false);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxCanI() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    private String NombreAgru(int piAgru){
        String lcNombre="";
        try {
            Cursor cur;
            String query ="";
            Reabre();
            int liCodigo=0;
            lcNombre="";

            if (piAgru == 3){
                lcNombre="Und.Alm";
                // The article's grouping code takes precedence, and the general one is used only
                // when the article's is 0. If no row matches, the default label stays. With
                // several rows, the last one read wins.
                if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0){
                    liCodigo=oArticulo.getAgAlm();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgAlm();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 4){
                lcNombre="Und.Bas";
                if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0){
                    liCodigo=oArticulo.getAgBas();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgBas();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 5){
                lcNombre="Und.Log";
                if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0){
                    liCodigo=oArticulo.getAgLog();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgLog();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 6){
                lcNombre="Und.Com";
                if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0){
                    liCodigo=oArticulo.getAgCom();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgCom();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            if (piAgru == 7){
                lcNombre="Und.Csm";
                if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0){
                    liCodigo=oArticulo.getAgCsm();
                    if (liCodigo == 0){
                        liCodigo=oGeneral.getAgCsm();
                    }
                    query="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+ liCodigo;
                    cur = db.rawQuery(query, null);
                    if (cur.moveToFirst()) {
                        do {
                            lcNombre = cur.getString(0);
                        } while (cur.moveToNext()) ;
                    }
                    cur.close();
                }
            }

            // Code 8 gives the singular measure label for article type "2", or when pdTamC is 1. A
            // code other than 3 to 8 returns "".
            if (piAgru == 8){
                lcNombre="Cantidad";
                if (oArticulo.getTipArt().trim().equals("2") || pdTamC == 1){
                    lcNombre=fxLabCan(oArticulo.getMed(),false);
                }
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(),"NombreAgru() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            lcNombre="";
        }
        return lcNombre;
    }


    private float fxDiCan(){
        float fCanTek=0;
        try {
            // For weighed goods outside a "Pedido" document, the quantity comes from the net field
            // while etTara is visible (0 is View.VISIBLE), otherwise from the total field. Every
            // other case reads etCan. Non-numeric text leaves the result at 0.
            if (plPeso && !pcDocDoc.trim().equals("Pedido")) {
                if (etTara.getVisibility() == 0) {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                        fCanTek = StringTofloat(etNeto.getText().toString().trim());
                    }
                } else {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        fCanTek = StringTofloat(etCanTot.getText().toString().trim());
                    }
                }
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    fCanTek = StringTofloat(etCan.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxDiCan() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return fCanTek;
    }


    /**
     * Sets pdTamU and pdTamC. Example: pdTamUC 12 with pdFactorConv 4 gives pdTamU 12 and pdTamC
     * 3.
     */
    private void fxTamC(String pcMedida, float pdTamUC, float pdFactorConv, float pdTamUSm){
        try {
            pdTamU=pdTamUC;
            if (pdTamU <= 0){
                pdTamU=1;
            }
            float pdFac=pdFactorConv;
            // A zero factor becomes 1 so the division below cannot fail.
            if (pdFactorConv == 0 || pcMedida.trim().equals("2")){
                pdFac=1;
            }
            pdTamC=pdTamU/pdFac;
            if (pdTamC <= 0){
                pdTamC=1;
            }
            // Measure "2" overrides everything computed above: both sizes are forced to 1.
            if (pcMedida.trim().equals("2")){
                pdTamU=1;
                pdTamC=1;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxTamC() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private String fxLabCan(String lcMed,boolean plPlural){
        String lcLabel="";
        try {
            int liMed =0;
            if (MdShared.isNumerico(lcMed,0)){
                liMed=Integer.parseInt(lcMed.trim());
            }
            lcLabel="Unidades";
            if (plPlural) {
                // Non-numeric measure text counts as 0. Code 0, code 6 and unknown codes get the
                // default label. Placing default before case 11 does not change matching, so 11
                // still gets its own label.
                switch (liMed){
                    case 1:
                        lcLabel="Kgms";
                        break;
                    case 2:
                        lcLabel="Ltrs";
                        break;
                    case 3:
                        lcLabel="Mtrs";
                        break;
                    case 4:
                        lcLabel="Mtrs2";
                        break;
                    case 5:
                        lcLabel="Mtrs3";
                        break;
                    case 7:
                        lcLabel="Docs";
                        break;
                    case 8:
                        lcLabel="U100g";
                        break;
                    case 9:
                        lcLabel="U100ml";
                        break;
                    case 10:
                        lcLabel="Lvds";
                        break;
                    default:
                        lcLabel="Unds";
                        break;
                    case 11:
                        lcLabel="Tnms";
                        break;

                }
            } else {
                switch (liMed){
                    case 1:
                        lcLabel="Kgms";
                        break;
                    case 2:
                        lcLabel="Litrs";
                        break;
                    case 3:
                        lcLabel="Metrs";
                        break;
                    case 4:
                        lcLabel="Metrs2";
                        break;
                    case 5:
                        lcLabel="Metrs3";
                        break;
                    case 7:
                        lcLabel="Docenas";
                        break;
                    case 8:
                        lcLabel="Und.100g";
                        break;
                    case 9:
                        lcLabel="Und.100ml";
                        break;
                    case 10:
                        lcLabel="Lavados";
                        break;
                    default:
                        lcLabel="Unidades";
                        break;
                    case 11:
                        lcLabel="Toneladas";
                        break;

                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxLabCan() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcLabel;
    }


    /**
     * Returns true only if every check passes. Each later check can only clear the flag, never set
     * it again.
     */
    private boolean SiFinLinea(){
        boolean lbFin=false;
        try {
            lbFin=true;
            // pcUsuFUN needs at least 9 characters. A shorter string throws, and the catch returns
            // false.
            if (pcUsuFUN.substring(8,9).trim().equals("1")){
                lbFin=false;
            }
            if (!pcTipoTRZ.trim().equals("1")){ //No Trazabilidad.
                lbFin=false;
            }else{
                // A traced article with an empty lot field cannot end the line yet.
                if (oArticulo.getTrz().trim().equals("1") && etLote.getText().toString().trim().equals("")){ //Solicitar lote
                    lbFin=false;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"SiFinLinea() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            lbFin=false;
        }
        return lbFin;
    }


    private void TestPrecio(){
        try {
            float fPrec=0,fPrec2=0;

            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)){
                fPrec=StringTofloat(etPrec.getText().toString());
                // A negative price, a price above 999999.99, or non-numeric text is reported and
                // replaced by the BuscaTarifa price.
                if (fPrec < 0 || fPrec > 999999.99){
                    Aviso("Precio erroneo");
                    fPrec2=BuscaTarifa();
                    fPrec=fPrec2;
                }
            }else{
                Aviso("Precio erroneo");
                fPrec2=BuscaTarifa();
                fPrec=fPrec2;
            }
            etPrec.setText(fFormataVer(fPrec,piDeciPre));
            // The line is recalculated only after a real edit. The flag is cleared so the next
            // check does not repeat it.
            if (plModPre){
                fxImpLin();
                fxMiraCOP();
                plModPre=false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TestPrecio() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void TestDto(){
        try {
            float fPrec=0;
            if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)){
                fPrec=StringTofloat(etDto.getText().toString());
                // In percentage modes only values above 100 are reset to 0. In amount mode the
                // allowed range is -9999.99 to 9999.99. Non-numeric text always becomes 0.
                if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")){
                    if (fPrec > 100){
                        fPrec=0;
                    }
                }else{
                    if (fPrec < -9999.99 || fPrec > 9999.99){
                        fPrec=0;
                    }
                }
            }else{
                fPrec=0;
            }
            etDto.setText(fFormataVer(fPrec,piDeciDto));
            if (plModDto){
                fxImpLin();
                fxMiraCOP();
                plModDto=false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TestDto() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void fxImpLin(){
        float fCant=0;
        try {
            fCant=fxDiCan();
            // Only offer types 10 and 12 with a nonzero pdOfPor use the quantity-scaled offer
            // price.
            if (piOfTip == 10 || piOfTip == 12) {
                if (pdOfPor != 0){
                    // Runs before the offer result is recomputed, so the fields are compared with
                    // the previous pdOfPreRES and pdOfDesRES.
                    fxMiraCOP();
                    // pLeeCanPreOfe10 reports back through piApl10 and pdPre10, so both are
                    // cleared first. Otherwise a value from an earlier call would survive when
                    // nothing is found.
                    piApl10=0;
                    pdPre10=0;
                    pLeeCanPreOfe10(pdOfPor,fCant);
                    // pdPre10 still 0 means the scaled lookup gave nothing. The line then falls
                    // back to the tariff price with no discount, or to the coefficient result when
                    // a coefficient applies and is checked.
                    if (pdPre10 == 0){
                        pdOfPreRES=BuscaTarifa();
                        pdOfDesRES=0;
                        pcOfTipRES="%";
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()){
                            if (piApl10 != 3){
                                // With "0" at index 8 of pcGenFun, the adjusted coefficient price
                                // pdCoePreAJU replaces the tariff. Mode 3 is excluded because it
                                // supplies its own net price.
                                if (pcGenFun.substring(8,9).equals("0")){
                                    pdOfPreRES=pdCoePreAJU;
                                }
                            }
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES=pcCoeTipRES;
                            pdOfDesRES=pdCoeDesRES;
                        }
                    }else{
                        float fPrec10=BuscaTarifa();
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()){
                            fPrec10=pdCoePreRES;
                            if (piApl10 != 3){
                                if (pcGenFun.substring(8,9).equals("0")){
                                    fPrec10=pdCoePreAJU;
                                }
                            }
                        }
                        // piApl10 1 applies pdPre10 as a percentage discount, 2 as an amount
                        // discount ("I"), and 3 as the net price with no discount. Any other value
                        // leaves the offer result unchanged.
                        if (piApl10 == 1){
                            pdOfPreRES=fPrec10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="%";
                            pdOfDesRES=pdPre10;
                        }
                        if (piApl10 == 2){
                            pdOfPreRES=fPrec10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="I";
                            pdOfDesRES=pdPre10;
                        }
                        if (piApl10 == 3){
                            pdOfPreRES=pdPre10;
                            pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                            pcOfTipRES="%";
                            pdOfDesRES=0;
                        }
                    }
                    // The computed offer only reaches the screen while the offer box is checked.
                    // Otherwise it is kept just for the fxMiraCOP comparison.
                    if (chkOfe.isChecked()){
                        etPrec.setText(fFormataVer(pdOfPreRES,piDeciPre));
                        if (pcOfTipRES.trim().equals("%")){
                            btnDto.setText("Dto(%)");
                        }else{
                            btnDto.setText("Dto(I)");
                        }
                        etDto.setText(fFormataVer(pdOfDesRES,piDeciDto));
                    }
                }
            }
            // CalcImporte runs whenever plDtoMercancia is set, whatever the offer type.
            if (plDtoMercancia){
                CalcImporte();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxImpLin() "  + e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz=false;
        }
    }


    private void fxMiraCOP(){
        try {
            // Any nonzero piProm hides and unchecks all three price sources (price, offer,
            // coefficient).
            if (piProm == 0){
                //Hay precio, coeficiente o descuento comercial?.
                if (pcPreCla.trim().equals("")){
                    chkPre.setChecked(false);
                    chkPre.setVisibility(View.GONE);
                    btnPrE.setVisibility(View.GONE);
                }
                else{
                    chkPre.setVisibility(View.VISIBLE);
                    btnPrE.setVisibility(View.VISIBLE);
                    // chkPre is only ever disabled here, never re-enabled. Enabling it is left to
                    // whatever set it up.
                    if (!pcGesCAM.substring(4,5).trim().equals("1")){
                        chkPre.setEnabled(false);
                    }
                    if (pcShLicencia.trim().equals("MOR")){
                        chkPre.setVisibility(View.GONE);
                        btnPrE.setVisibility(View.GONE);
                    }
                }
                if (pcOfCla.trim().equals("")){
                    chkOfe.setChecked(false);
                    chkOfe.setVisibility(View.GONE);
                    btnOfe.setVisibility(View.GONE);
                }else{
                    if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                    {
                        pdOfPreRES=MdShared.Redondea(pdOfPreRES,piDeciPre);
                        // Exact float comparison after rounding to piDeciPre decimals. Any
                        // difference between the field and the offer result unchecks the offer.
                        if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES)
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                    if (MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto))
                    {
                        pdOfDesRES=MdShared.Redondea(pdOfDesRES,piDeciPre);
                        if (StringTofloat(etDto.getText().toString()) != pdOfDesRES)
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                    if (btnDto.getText().equals("Dto(%)"))
                    {
                        if (!pcOfTipRES.trim().equals("%"))
                        {
                            chkOfe.setChecked(false);
                        }
                    }
                }
                // This runs after the offer block on purpose: it reads chkOfe as that block just
                // left it.
                if (pcCECla.trim().equals(""))
                {
                    chkCoe.setChecked(false);
                    chkCoe.setVisibility(View.GONE);
                    btnCoe.setVisibility(View.GONE);
                }
                else
                {
                    if (!pcOfCla.trim().equals("") && chkOfe.isChecked()){//Hay oferta comercial.
                        // Offer types 1, 6 and 12 always hide the coefficient, and types 4, 8 and
                        // 10 hide it only when pcGenFun has "1" at index 8. The early return skips
                        // the price and discount comparisons below.
                        if (piOfTip == 1 || piOfTip == 6 || piOfTip == 12 || ((piOfTip  == 4 || piOfTip  == 8 || piOfTip  == 10) && pcGenFun.substring(8,9).trim().equals("1"))){
                            chkCoe.setChecked(false);
                            chkCoe.setVisibility(View.GONE);
                            btnCoe.setVisibility(View.GONE);
                            return;
                        }
                    }
                    chkCoe.setVisibility(View.VISIBLE);
                    btnCoe.setVisibility(View.VISIBLE);
                    if (pcOfCla.trim().equals("") || !chkOfe.isChecked() || chkOfe.getVisibility() == 8){
                        //No hay oferta comercial, no está marcada u oculta: se comprueba que coincidan Prec. y Dto.
                        if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                        {
                            if (StringTofloat(etPrec.getText().toString()) != pdCoePreRES)
                            {
                                chkCoe.setChecked(false);
                            }
                        }

                        if (MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto))
                        {
                            if (StringTofloat(etDto.getText().toString()) != pdCoeDesRES)
                            {
                                chkCoe.setChecked(false);
                            }
                        }

                    }

                }
            }
            else{
                chkPre.setChecked(false);
                chkPre.setVisibility(View.GONE);
                btnPrE.setVisibility(View.GONE);
                chkOfe.setChecked(false);
                chkOfe.setVisibility(View.GONE);
                btnOfe.setVisibility(View.GONE);
                chkCoe.setChecked(false);
                chkCoe.setVisibility(View.GONE);
                btnCoe.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"fxMiraCOP() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets the initial focus. After a barcode read, the scanned unit is prefilled into its field.
     */
    private void EnviaOjo(){
        try {
            int liVeAgru=0; //1-Und,2-Com,3-Log,4-Alm.
            boolean plFin=false;
            // For article type "2", the scanned quantity from oTmpONE is used only when it is
            // nonzero. Focus goes to etCan either way.
            if (oArticulo.getTipArt().trim().equals("2")){
                if (plBarras){
                    if (oTmpONE != null){
                        if (oTmpONE.getCan() != 0){
                            etCan.setText(fFormataVer(oTmpONE.getCan(),piDeciCan));
                        }
                    }
                    etCan.requestFocus();
                    plFin=true;
                }

            }else{
                if (plBarras){
                    // The barcode grouping letter picks the field that gets 1: "U", "C", "B" or
                    // "A". The field is filled only if it is visible, so a hidden field leaves
                    // liVeAgru at 0.
                    if (pcAgruBarras.trim().equals("U")){
                        if (etUnd.getVisibility()==0){
                            etUnd.setText(fFormataVer(1,piDeciCan));
                            liVeAgru=1;
                        }
                    }

                    if (pcAgruBarras.trim().equals("C")){
                        if (etCom.getVisibility()==0){
                            etCom.setText(fFormataVer(1,0));
                            liVeAgru=2;
                        }
                    }

                    if (pcAgruBarras.trim().equals("B")){
                        if (etLog.getVisibility()==0){
                            etLog.setText(fFormataVer(1,0));
                            liVeAgru=3;
                        }
                    }

                    if (pcAgruBarras.trim().equals("A")){
                        if (etAlm.getVisibility()==0){
                            etAlm.setText(fFormataVer(1,0));
                            liVeAgru=4;
                        }
                    }

                    fxCan(true);
                }
            }

            if (liVeAgru != 0){
                if (liVeAgru == 1){
                    etUnd.requestFocus();
                }
                if (liVeAgru == 2){
                    etCom.requestFocus();
                }
                if (liVeAgru == 3){
                    etLog.requestFocus();
                }
                if (liVeAgru == 4){
                    etAlm.requestFocus();
                }
                plFin=true;
            }

            // Without a barcode target, focus goes to the first field that is both visible and
            // enabled, in the order Alm, Bas, Log, Com, Und, Can.
            if (!plFin) {
                if (etAlm.getVisibility()==0 && etAlm.isEnabled()){
                    etAlm.requestFocus();
                }else if (etBas.getVisibility()==0 && etBas.isEnabled()){
                    etBas.requestFocus();
                }else if (etLog.getVisibility()==0 && etLog.isEnabled()){
                    etLog.requestFocus();
                }else if (etCom.getVisibility()==0 && etCom.isEnabled()){
                    etCom.requestFocus();
                }else if (etUnd.getVisibility()==0 && etUnd.isEnabled()){
                    etUnd.requestFocus();
                }else if (etCan.getVisibility()==0 && etCan.isEnabled()){
                    etCan.requestFocus();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"EnviaOjo() "  + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


}
