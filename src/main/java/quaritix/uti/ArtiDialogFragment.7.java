package quaritix.uti;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Dialog that edits one line with quantities in several unit levels (Alm, Bas, Log, Com, Und) and
 * a final quantity Can. It also holds the price, a lot field with its button, and a reason
 * spinner.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener {

    private TextView lblCan;
    private EditText etPrec;
    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan;
    private TextView lblNomLote;
    private EditText etLote;
    Spinner spmotivo;
    /**
     * pcTipoDocu is compared with "D" and "V", pcDocDoc with "Pedido", and pcTipoTRZ with "1".
     */
    public String pcTipoTRZ,pcTipoDocu,pcDocDoc;
    private ArrayAdapter<String> MotivoAdapter;
    /**
     * Snapshot of the field texts taken at the end of each successful fxCan run.
     */
    private String pcYaAlm,pcYaBas,pcYaCan,pcYaCom,pcYaLog,pcYaUnd;
    private boolean plPeso,plUComFija;
    private float pdTamC;
    private Button btnTRZ;
    /**
     * Single characters of these strings are read by position: index 3 of pcGenFun and index 32 of
     * pcUsuVAR. pcModi is compared with "1".
     */
    public String pcGenFun,pcUsuVAR,pcModi;
    /**
     * Number of decimals used to format Can and Und and to round weighed quantities.
     */
    public int piDeciCan;
    public Articulo oArticulo;
    public General oGeneral;

    // Interfaz
    // ===========================
    public interface onSubmitListener {
        /**
         * Callback with a code, the edited line and two flags for closing and refreshing.
         */
        public void setOnSubmitListener(String pcCodigo, PedidosLin oPedido, boolean plCerrar,boolean plRefresh);

    }

    // Recalcula las cantidades desde la unidad mas alta informada hacia las inferiores.
    // plRellena indica si se escriben en los campos los valores calculados.
    private void fxCan(boolean plRellena){

        float pdCan,pdUnd,pdAlm,pdBas,pdLog,pdCom,pdCan1;
        String pcCan2;
        int piUnd;

        try {

            // pdCan starts at 0 so that paths which write no quantity leave it at 0. These are
            // weight articles not counted in units, or with no approximate weight. A zero pdCan
            // blanks the size label below.
            pdCan = 0;

            // Articles of type "2" always get fxCanA on Can first, before any other field.
            if(oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            fxCanA("Bas");
            fxCanA("Log");

            // When the purchase unit is fixed, Com is cleared and its typed value is never used as
            // a source below. Only the Alm, Bas and Log paths still write a computed value into
            // it.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            }
            else{
                fxCanA("Und");
                fxCanI("Com");
                if(plRellena){
                    etCom.setText("0");
                }
            }

            //PASAR TODO A Unidades de CANTIDAD
            //---------------------------------------------------------------------------------
            if(etAlm.getVisibility()==View.VISIBLE){
                pdAlm=0;
                if(MdShared.isNumerico(etAlm.getText().toString().trim(),0)){pdAlm=StringTofloat(etAlm.getText().toString()) ;}
                if(pdAlm!=0){
                    // This value is used only when Bas is hidden. If Bas is visible, pdLog is
                    // computed again from Bas. Example: Alm 2, AlmBase 3, LogBase 4 gives Bas 6
                    // and Log 24. Then UndLog 5 gives Com 120, UndCom 2 gives Und 240, and Mult
                    // 0.5 gives Can 120.
                    pdLog=pdAlm * oArticulo.getUndAlm();
                    //---------------------------------------------------
                    if(etBas.getVisibility()==View.VISIBLE){
                        pdBas=pdAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if(plRellena){
                            etBas.setText(fFormataVer(pdBas,0));
                        }
                        // The Bas path replaces the Log value taken straight from Alm. AlmBase and
                        // LogBase then decide the result, not UndAlm.
                        pdLog=pdBas * oArticulo.getLogBase();
                    }
                    //---------------------------------------------------------------
                    //Log
                    //---------------------------------------------------------------
                    if(plRellena){
                        etLog.setText(fFormataVer(pdLog,0));
                    }
                    fxCanI("Log");
                    pdCan1 = pdLog * oArticulo.getUndLog();

                    //Com
                    //---------------------------------------------------------------
                    if(plRellena){
                        etCom.setText(fFormataVer(pdCan1,0));
                    }
                    fxCanI("Com");
                    pdCan1 = pdCan1 * oArticulo.getUndCom();
                    //------------------------------------------------------------------
                    //Und
                    //------------------------------------------------------------------
                    if(plPeso){
                        // Weight articles get a computed quantity only when they are counted in
                        // units (GEsUnd "1"). Otherwise Und and Can are left as typed.
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            // Units are forced to a whole count before weighing. For example, 8
                            // units at PesAprox 0.25 give Can 2.0, rounded to piDeciCan decimals.
                            piUnd = (int) Redondear((float) pdCan1, 0);
                            if(plRellena){
                                etUnd.setText(fFormataVer((float)piUnd,0));
                            }

                            // With PesAprox 0 the Can field keeps whatever was typed, and pdCan
                            // stays 0.
                            if (oArticulo.getPesAprox() != 0) {
                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                }
                            }
                        }
                    }
                    else{
                        if(plRellena){
                            etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                        }
                        fxCanI("Und");
                        //PASA A CANTIDAD
                        pdCan=pdCan1 * oArticulo.getMult();

                        if(plRellena){
                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                            // Can gets fxCanI here only when Mult is not 1 and character 3 of
                            // pcGenFun is "1". pcGenFun must then be at least 4 characters long,
                            // or substring throws and the method ends in the toast.
                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                }
                else {
                    //
                    if(etBas.getVisibility()==View.VISIBLE){
                        // Here Alm is visible but zero, so Bas is the next candidate source.
                        fxCanA("Bas");

                        pdBas=0;
                        if(MdShared.isNumerico(etBas.getText().toString().trim(),0)){pdBas= StringTofloat(etBas.getText().toString()) ;}

                        if(pdBas == 0){
                            fxCanA("Log");

                            pdLog=0;
                            if(MdShared.isNumerico(etLog.getText().toString().trim(),0)){pdLog= StringTofloat(etLog.getText().toString().trim()) ;}

                            if(pdLog == 0){
                                if (!plUComFija) {
                                    fxCanA("Com");
                                }
                                else{
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                pdCom=0;
                                if(MdShared.isNumerico(etCom.getText().toString().trim(),0)){pdCom= StringTofloat(etCom.getText().toString().trim()) ;}
                                // A typed Com is a source only when the purchase unit is not
                                // fixed. Otherwise the code falls through to the units typed in
                                // Und.
                                if(pdCom!=0 && !plUComFija){
                                    pdCan1=pdCom * oArticulo.getUndCom();
                                    if(plPeso){
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            piUnd = (int) Redondear((float) pdCan1, 0);
                                            if(plRellena){
                                                etUnd.setText(fFormataVer((float)piUnd,0));
                                            }
                                            if (oArticulo.getPesAprox() != 0) {
                                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                                pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                                if(plRellena){
                                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        if(plRellena){
                                            etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                        }
                                        fxCanI("Und");
                                        //PASA A CANTIDAD
                                        pdCan=pdCan1 * oArticulo.getMult();

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                                // A zero result gets fxCanA on Can, and a nonzero
                                                // one gets fxCanI. Paths starting from Alm, from a
                                                // nonzero Log, or from a visible Com never take the
                                                // fxCanA branch.
                                                if(pdCan1==0){
                                                    fxCanA("Can");
                                                }
                                                else{
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                }
                                else{
                                    // For weight articles, Can is derived from Und only when units
                                    // are counted and PesAprox is nonzero. In every other case Can
                                    // is not touched.
                                    if(plPeso){
                                        if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                            piUnd=0;
                                            // parseInt accepts only whole numbers. Any other text
                                            // that passes the check throws and ends in the toast
                                            // at the end of the method.
                                            if(MdShared.isNumerico(etUnd.getText().toString().trim(),0)){piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;}

                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                    else{
                                        fxCanA("Und");
                                        pdUnd=0;
                                        // Und is checked with piDeciCan decimals, while Alm, Bas,
                                        // Log and Com are checked with 0 decimals.
                                        if(MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)){pdUnd=StringTofloat(etUnd.getText().toString().trim()) ;}
                                        //PASA A CANTIDAD
                                        pdCan=pdUnd * oArticulo.getMult();

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                                if(pdUnd==0){
                                                    fxCanA("Can");
                                                }
                                                else{
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                // A nonzero Log drives Com, Und and Can, and whatever was typed in
                                // those fields is overwritten.
                                pdCan1=pdLog * oArticulo.getUndLog();

                                //Com
                                //---------------------------------------------------------------
                                if(plRellena){
                                    etCom.setText(fFormataVer(pdCan1,0));
                                }
                                fxCanI("Com");

                                pdCan1=pdCan1 * oArticulo.getUndCom();

                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        piUnd = (int) Redondear((float) pdCan1, 0);
                                        if(plRellena){
                                            etUnd.setText(fFormataVer((float)piUnd,0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                }
                                else {
                                    if(plRellena){
                                        etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                    }
                                    fxCanI("Und");
                                    //PASA A CANTIDAD
                                    pdCan=pdCan1 * oArticulo.getMult();

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdCan1==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            // A nonzero Bas drives Log, Com, Und and Can in turn.
                            pdCan1=pdBas * oArticulo.getLogBase();

                            //Log
                            //---------------------------------------------------------------
                            if(plRellena){
                                etLog.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Log");
                            pdCan1=pdCan1 * oArticulo.getUndLog();

                            //Com
                            //---------------------------------------------------------------
                            if(plRellena){
                                etCom.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Com");
                            pdCan1=pdCan1 * oArticulo.getUndCom();

                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear((float) pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else {
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //---------------------------------------------------
                    else{
                        fxCanA("Log");
                        pdLog=0;
                        if(MdShared.isNumerico(etLog.getText().toString().trim(), 0)){pdLog = StringTofloat(etLog.getText().toString().trim()) ;}

                        if(pdLog == 0){
                            if (!plUComFija) {
                                fxCanA("Com");
                            }
                            else{
                                fxCanA("Und");
                                fxCanI("Com");
                            }
                            pdCom=0;
                            if(MdShared.isNumerico(etCom.getText().toString().trim(), 0)){pdCom = StringTofloat(etCom.getText().toString().trim()) ;}

                            if(pdCom!=0 && !plUComFija){
                                pdCan1=pdCom * oArticulo.getUndCom();
                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        piUnd = (int) Redondear((float) pdCan1, 0);
                                        if(plRellena){
                                            etUnd.setText(fFormataVer((float)piUnd,0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            pdCan = (float) piUnd * oArticulo.getPesAprox();
                                            pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                            if(plRellena){
                                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                            }
                                        }
                                    }
                                }
                                else {
                                    if(plRellena){
                                        etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                    }
                                    fxCanI("Und");
                                    //PASA A CANTIDAD
                                    pdCan=pdCan1 * oArticulo.getMult();

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdCan1==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                if(plPeso){
                                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                        piUnd=0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                            piUnd = Integer.parseInt(etUnd.getText().toString().trim());}

                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                                else{
                                    fxCanA("Und");
                                    pdUnd=0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                        pdUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                    }
                                    //PASA A CANTIDAD
                                    pdCan=pdUnd * oArticulo.getMult();
                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                            if(pdUnd==0){
                                                fxCanA("Can");
                                            }
                                            else{
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            pdCan1=pdLog * oArticulo.getUndLog();

                            //Com
                            //---------------------------------------------------------------
                            if(plRellena){
                                etCom.setText(fFormataVer(pdCan1,0));
                            }
                            fxCanI("Com");
                            pdCan1=pdCan1 * oArticulo.getUndCom();
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear((float) pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else {
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //---------------------------------------------------------------------------------
            else{

                //LOG
                //---------------------------------------------------
                if(etLog.getVisibility()==View.VISIBLE){

                    pdLog=0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        pdLog=StringTofloat(etLog.getText().toString().trim()) ;
                    }

                    // With Alm hidden, a nonzero Log is the top source.
                    if(pdLog != 0){
                        pdCan1=pdLog * oArticulo.getUndLog();

                        //Com
                        //---------------------------------------------------------------
                        if(plRellena){
                            etCom.setText(fFormataVer(pdCan1,0));
                        }
                        fxCanI("Com");
                        pdCan1=pdCan1 * oArticulo.getUndCom();

                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                piUnd = (int) Redondear((float) pdCan1, 0);
                                if(plRellena){
                                    etUnd.setText(fFormataVer((float)piUnd,0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    }
                                }
                            }
                        }
                        else {
                            if(plRellena){
                                etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                            }
                            fxCanI("Und");
                            //PASA A CANTIDAD
                            pdCan=pdCan1 * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                    else{
                        if (!plUComFija) {
                            fxCanA("Com");
                        }
                        else{
                            fxCanA("Und");
                            fxCanI("Com");
                        }
                        pdCom=0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            pdCom = StringTofloat(etCom.getText().toString().trim());
                        }

                        // As in the Alm paths, a fixed purchase unit makes the typed Com
                        // irrelevant.
                        if(pdCom!=0 && !plUComFija){
                            pdCan1=pdCom * oArticulo.getUndCom();
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    piUnd = (int) Redondear((float) pdCan1, 0);
                                    if(plRellena){
                                        etUnd.setText(fFormataVer((float)piUnd,0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        pdCan = (float) piUnd * oArticulo.getPesAprox();
                                        pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                        if(plRellena){
                                            etCan.setText(fFormataVer(pdCan,piDeciCan));
                                        }
                                    }
                                }
                            }
                            else{
                                if(plRellena){
                                    etUnd.setText(fFormataVer(pdCan1,piDeciCan));
                                }
                                fxCanI("Und");
                                //PASA A CANTIDAD
                                pdCan=pdCan1 * oArticulo.getMult();

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdCan1==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            //Calculamos cantidad a partir de las unidades
                            //----------------------------------------------------------------
                            if(plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    piUnd=0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                        piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;}

                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                    if(plRellena){
                                        etCan.setText(fFormataVer(pdCan,piDeciCan));
                                    }
                                }
                            }
                            else{
                                fxCanA("Und");
                                pdUnd=0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                    pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;}
                                //PASA A CANTIDAD
                                pdCan=pdUnd * oArticulo.getMult();

                                if(plRellena) {
                                    etCan.setText(fFormataVer(pdCan, piDeciCan));
                                    if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                        if(pdUnd==0){
                                            fxCanA("Can");
                                        }
                                        else{
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //UND
                //------------------------------------------------------
                else if (etCom.getVisibility() != View.VISIBLE) {
                    // With Alm and Log hidden and Com hidden as well, Und is the only source.
                    fxCanA("Und");

                    pdUnd=0;
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan) && plRellena){
                        pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;}

                    //PASA A CANTIDAD
                    pdCan= pdUnd * oArticulo.getMult();
                    // Weight articles keep the Can the user typed, because here it is not derived
                    // from units.
                    if(plRellena && !plPeso) {
                        etCan.setText(fFormataVer(pdCan, piDeciCan));
                    }
                }
                //COM
                //------------------------------------------------------
                else {
                    pdCom=0;
                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                        pdCom=StringTofloat(etCom.getText().toString().trim());
                    }
                    if (pdCom != 0) {
                        pdCan1 = pdCom * oArticulo.getUndCom();

                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                piUnd = (int) Redondear((float) pdCan1, 0);
                                if(plRellena){
                                    etUnd.setText(fFormataVer((float)piUnd,0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    pdCan = (float) piUnd * oArticulo.getPesAprox();
                                    pdCan = MdShared.Redondea(pdCan, piDeciCan);
                                    if(plRellena) {
                                        etCan.setText(fFormataVer(pdCan, piDeciCan));
                                    }
                                }
                            }
                        }else{
                            if(plRellena) {
                                etUnd.setText(fFormataVer(pdCan1, piDeciCan));
                            }
                            fxCanI("Und");
                            //PASA A CANTIDAD
                            pdCan=pdCan1 * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                    else{
                        if(plPeso){
                            if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                piUnd=0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
                                    piUnd=Integer.parseInt(etUnd.getText().toString().trim()) ;
                                }
                                pdCan = (float) piUnd * oArticulo.getPesAprox();
                                pdCan = MdShared.Redondea(pdCan, piDeciCan);

                                if(plRellena){
                                    etCan.setText(fFormataVer(pdCan,piDeciCan));
                                }
                            }
                        }
                        else{
                            fxCanA("Und");
                            pdUnd=0;
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
                                pdUnd = StringTofloat(etUnd.getText().toString().trim()) ;
                            }
                            //PASA A CANTIDAD
                            pdCan=pdUnd * oArticulo.getMult();

                            if(plRellena){
                                etCan.setText(fFormataVer(pdCan,piDeciCan));
                                if ((oArticulo.getMult() != 1) && pcGenFun.substring(3, 4).equals("1")) {
                                    if(pdUnd==0){
                                        fxCanA("Can");
                                    }
                                    else{
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //Aqui verificar si calculamos tamanyo para mostrarlo
            //------------------------------------------------------------------------
            fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            // pdTamC is read right after fxTamC, which is called with the article's type, size,
            // multiplier and consumption unit. A factor of 1 or a zero quantity leaves the label
            // empty.
            if( (pdTamC==1) || (pdCan==0) )
            {pcCan2="";}
            else{
                // Example: pdCan 12 and pdTamC 0.5 show 6 followed by the measure label of the
                // article.
                pcCan2=fFormataVer(pdCan * pdTamC,piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(),true);}

            lblCan.setText(pcCan2);

            //motivo de la devolucion
            //---------------------------------
            pdCan1=fxDiCan();
            //Segun el tipo de documento y el signo de la cantidad se muestra el motivo
            //-------------------------------------------------------------------------
            if(  ((pcTipoDocu.trim().equals("D")) && (pdCan1 >= 0)) ||
                    ((pcTipoDocu.trim().equals("V")) && (pdCan1 < 0))
                    ){
                // Defaults are applied only when the spinner goes from hidden to visible. Later
                // recalculations therefore keep the reason the user picked.
                if(spmotivo.getVisibility()==View.GONE){
                    spmotivo.setVisibility(View.VISIBLE);

                    //Si tenemos permiso para cambiar Precio
                    //--------------------------------------
                    if(pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }
                    if(oGeneral.getVarios()!=null){
                        // Character 2 of Varios picks the default reason. Letters other than R, C,
                        // D, O and S leave the selection unchanged. The labels must match the
                        // adapter entries exactly for getPosition to find them.
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("R")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("C")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("D")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("O")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if(oGeneral.getVarios().substring(2, 3).trim().equals("S")){
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    }
                    else{
                        // With no Varios string, the default reason is "Recuperable".
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            }
            else{
                // A hidden spinner is always reset to "Recuperable", so it never carries another
                // reason.
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));

                // On an order the lot widgets are hidden together with the reason. The block below
                // may show them again.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }
            //Aqui debemos ver si hay que informar del LOTE
                //Si articulo tiene TRAZABILIDAD
                //y configurado para referencias
                //y pedido
                //segun el tipo de documento y el signo de la cantidad
            //--------------------------------------------------------------
            if ( (pcTipoTRZ.trim().equals("1"))
                    && (oArticulo.getTrz().trim().equals("1"))
                    && (pcDocDoc.trim().equals("Pedido"))
                    ){
                // Unlike the reason rule, a zero quantity on a "D" document does not show the lot.
                // Only a strictly positive one does.
                if (((pcTipoDocu.trim().equals("D")) && (pdCan1>0)) ||
                        ((pcTipoDocu.trim().equals("V")) && (pdCan1<0)) ){
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // Without pcModi "1" the lot field stays visible, but the lot button is
                    // disabled and hidden.
                    if(!pcModi.trim().equals("1")){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }

                }
                else{
                        if (pcDocDoc.trim().equals("Pedido")) {
                            lblNomLote.setVisibility(View.GONE);
                            etLote.setVisibility(View.GONE);
                            btnTRZ.setVisibility(View.GONE);
                        }
                }
            }

            // Guardamos los valores actuales de los campos
            pcYaAlm=etAlm.getText().toString();
            pcYaBas=etBas.getText().toString();
            pcYaLog=etLog.getText().toString();
            pcYaCom=etCom.getText().toString();
            pcYaUnd=etUnd.getText().toString();
            pcYaCan=etCan.getText().toString();

        }
        catch (Exception e){
            // Every failure lands here, including a flag string too short for its substring or a
            // unit text that parseInt rejects. Fields already written keep their new text.
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();}


    }

}
