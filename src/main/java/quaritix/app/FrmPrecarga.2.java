package quaritix.app;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Precarga;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,
              DialogoBarras.onSubmitListener{
 
    private EditText etArticulo;
    private EditText etPrese;
    private TextView tvDescripcion, tvRes, tvTacto;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorTmpONE gestorONE;
    private String pcCodArt;               // Código articulo seleccionado
    private String pcPrese;                     // presentación seleccionada
    private Articulo oArticulo;
    private boolean plHayImg, plCalMaxUV, plCerrado=false, plYaArti, plShCatalogo, plPulsaOK=false,
            plTesteandoEAN;
    private General oGeneral;
    private Agente oAgente;
    private int icodResp=1;
    private int piFoco;
    DialogoEAN EANDialogo;
    private boolean  plBarras;
    private String pcAgruBarras;


    PintarListener mCallback;


    public void eventosEDIT(){
        // pierde el foco etArticulo
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Loads the article only when focus leaves a non-empty code field and plYaArti is
                // still false. PintaArticulo sets plYaArti, so a second focus loss does not reload
                // the article or reopen the line dialog.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {   //Pierde el foco y todavía no se ha cargado el artículo
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();        // va a presentación
                        } else {
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","",0);
                            } else
                                Limpia();
                        }
                    } else {        // Artículo inexistente
                        // If the lookup failed with the default presentation "000" but the article
                        // has presentations, focus is routed to etPrese and no warning is shown.
                        // The user then chooses the presentation there.
                        if (etPrese.getText().toString().equals("000")) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                                return;
                            }
                        }
                        // plTesteandoEAN is set in DialogoEAN and cleared when that dialog
                        // submits. Losing focus while the EAN dialog is open must not clear the
                        // field under it.
                        if (!plTesteandoEAN ) {   // No se avisa mientras se prueba un código EAN
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    }
                } else {
                    if (!plCerrado) {
                        // piFoco records the field that last gained focus: 1 for the code and 2
                        // for the presentation. consultaArticulos reads it.
                        piFoco = 1;                    // Controlar el foco para que no entre 2 veces
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                // getPlus() must be at least 7 characters long, or substring(6, 7)
                                // throws. A "0" in the seventh character selects the 12-key
                                // numeric layout.
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard open only when the code field is empty and
                            // ready for a new entry.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        }
                    }
                }
            }
        });


        // Intro en etArticulo
        etArticulo.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();        // va a presentación
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK = false;
                                if (TestArticulo()) {
                                    PintaArticulo();
                                    DialogoLin("", "", 0);
                                } else
                                    Limpia();
                            }
                        } else {    // Artículo inexistente
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);
                                    etPrese.setFocusable(true);
                                    etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return true;
                                }
                            }
                            // On Enter, an unknown code longer than 7 characters is handed to
                            // LeidoScan as a possible EAN. Shorter codes are rejected at once. The
                            // focus-loss path never does this.
                            if (etArticulo.getText().toString().trim().length() > 7) {
                                LeidoScan(etArticulo.getText().toString().trim());   // Puede ser un código EAN
                            } else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                        // Returning true consumes Enter so the default focus move does not run
                        // after the article has been handled.
                        return true;
                    } else
                        return false;  //siempre devolver false para que siga con los demás Listeners
                } else
                    return false;  //siempre devolver false para que siga con los demás Listeners

            }

        });

        // pierde el foco la etPrese
      etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posted so the keyboard request runs after the focus change has been
                    // processed, in both directions.
                    etPrese.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {   // Pierde el foco y todavia no se ha cargado el artículo
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else
                                Limpia();
                        } else {  //Artículo inexistente
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    } else {
                        // Also runs when etPrese gains focus. plYaArti is reset so the next focus
                        // loss loads the article again.
                        piFoco = 2;    ////Controlar el foco para que no entre 2 veces
                        plYaArti = false;
                    }
                }
            });


        // Intro en etPrese
      etPrese.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else
                                Limpia();      // ERROR
                        } else {    // Artículo inexistente
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                        return true;
                    } else
                        return false;    // Siempre devolver false para que siga con los demás Listeners
                } else
                    return false;     // Siempre devolver false para que siga con los demás Listeners
            }

        });

    }



    /**
     * Callers must set pcCodArt and pcPrese first, because both are written back into the edit
     * fields here. Returns false only when the image check throws, after showing the message.
     */
    public boolean TestArticulo() {      // si tiene imagen en la parte superior
        try {
            plHayImg = false;
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);
            if(gestorART.TieneIMG(pcCodArt, pcPrese))
                plHayImg=true;
            return true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    private void PintaArticulo(){
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        // Marks the article as loaded so the focus-loss listeners skip it.
        plYaArti=true;
    }


    /////////////////////////////
    //  PARA ABRIR EL CATALOGO //
    /////////////////////////////
    public void consultaCatalogo(){
        try {
            // The catalog flags are reset before the catalog opens. commit() writes synchronously,
            // so the values are stored before the activity starts.
            SharedPreferences settings=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=settings.edit();
            editor.putBoolean("siCata",false);
            editor.putBoolean("filtros", false);
            editor.commit();

            Intent i = new Intent(getActivity(), FrmGridViewCata.class);
            Bundle bundle=new Bundle();
            bundle.putInt("CODIGO",1);
            bundle.putInt("filtro",1);
            i.putExtras(bundle);
            // The catalog and the article search share request code icodResp (1). A RESULT_OK is
            // read as a picked article; other results fall to the catalog branch in
            // onActivityResult.
            startActivityForResult(i, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }



    /////////////////////////////////////
    //   PARA ABRIR LA BUSQUEDA POR DESCRIPCION DEL MATERIAL  //
    /////////////////////////////////////

    public void consultaArticulos() {
        try {


            String provee="";
            String presenta="";

            // The code is passed as "presentaciones" only when focus last entered etPrese and the
            // article has presentations. Otherwise an empty string is sent.
            if(piFoco==2){
                if(!etArticulo.getText().toString().trim().equals("")){
                    if(TienePrese(etArticulo.getText().toString()))
                        presenta=etArticulo.getText().toString();
                }
            }

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor",provee );     // Puede no haber
            i.putExtra("agevar",oAgente.getVAR() );
            i.putExtra("tipo","" );
            i.putExtra("decican", oGeneral.getDeciCan() );
            i.putExtra("presentaciones", presenta);
            startActivityForResult(i, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /*
     * Resultado de las actividades abiertas desde la precarga
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The database may have been closed while the other activity ran. It is reopened before
        // any branch uses db.
        if(!db.isOpen())
            AbrirBD();

        // Request code 3 is handled whatever the result code is, so it must stay ahead of the
        // abandon check.
        if(requestCode==3){
            mCallback.PintamosLinea(111, db) ;
        }

        else if(resultCode==2){             // Se pulsó abandonar
            ;
        }

        else if(requestCode==5 && resultCode==8){ // Caso especial en el que se procede a fin de documentación
            // Requires extras with "codigo". Codes other than "FIN" or "CONTINUA" do nothing for
            // this result.
            pcCodArt = (data.getExtras().get("codigo")).toString();
            if(pcCodArt.trim().equals("FIN")) {
                FinDOCU();
                return;
            }
            else if(pcCodArt.trim().equals("CONTINUA")){
                Limpia();
                return;
            }
        }

        else if((requestCode==4 || requestCode==5) && resultCode==-1){ // Se ha leido bien desde el EAN
            pcCodArt=(data.getExtras().get("codigo")).toString();
            pcPrese=(data.getExtras().get("prese")).toString();

            if(leeArt(pcCodArt, pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                }
                else Limpia();             // ERROR
            }
            else{         // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }

        else if(requestCode==icodResp && resultCode==-1){     // Se ha pulsado un artículo en el consultaArticulos
            pcCodArt = (data.getExtras().get("codigo")).toString();
            pcPrese = (data.getExtras().get("prese")).toString();

            if(leeArt(pcCodArt,pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                } else
                    Limpia();             // ERROR
            }else{    // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }
        else{                             // Puede ser el Catálogo
            // Any result not matched above is taken as a possible catalog return, and the
            // selection is read from shared preferences.
            pulsadoCatalogo();
            if(plShCatalogo){
                if(leeArt(pcCodArt,pcPrese)){
                    if(TestArticulo()){
                        PintaArticulo();
                        DialogoLin("","",0);
                    } else
                        Limpia();             // ERROR
                }
                else Limpia();             // ERROR
            }
        }
    }


    public void pulsadoCatalogo(){
        SharedPreferences settings=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        // A missing key yields "", so the lookup that follows fails and the form is cleared.
        pcCodArt=settings.getString("codigoArt","");
        pcPrese=settings.getString("presentacion","");
        plShCatalogo=settings.getBoolean("catalogo",true);
        // The selection is removed once read so a later result cannot reuse it. "catalogo" is left
        // in place.
        settings.edit()
                .remove("codigoArt")
                .remove("presentacion")
                .commit();
    }



    public void Limpia(){
        gestorONE.Acerado();
        etArticulo.setText("");
        // "000" is the default presentation that the lookups fall back to.
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();           // Sitúo el foco en código de artículo
    }





    /**
     * Stores the result in oArticulo. Returns false both when nothing is found and when the lookup
     * throws.
     */
    private boolean leeArt(String pcCodArt, String pcPrese){
        try{
            oArticulo = gestorART.leeArt(pcCodArt, pcPrese,plCalMaxUV);
            return oArticulo != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    private boolean TienePrese(String pcCodArt){
        // The code is left-padded to 10 characters before the presentation check.
        String lcCodArt = MdShared.LPAD(pcCodArt,10);
        return gestorART.TienePrese(lcCodArt);
    }


    // ExecuteScalar
    public int ExecuteScalar(String sql){
        Cursor cs;
        try {
            cs=db.rawQuery(sql,null);
            int liCon=0;
            if (cs.moveToFirst()) {
                do {
                    liCon++;
                } while (cs.moveToNext());
            }
            cs.close();
            return liCon;
        }
        catch (Exception ex){
            return -1;
        }
    }




    /******************
     CUANDO PULSA EN OK
     ******************/
    private void PulsaOK(){
        if(leeArt(etArticulo.getText().toString(), etPrese.getText().toString() )){

            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            plPulsaOK=true;

            if(TestArticulo()) {
                PintaArticulo();
                DialogoLin("","",0);
            } else
                Limpia();
        } else {    // Artículo inexistente
            // Same EAN rule as Enter: more than 7 characters goes to LeidoScan, anything shorter
            // is rejected.
            if(etArticulo.getText().toString().trim().length() >7){     // puede ser leído código EAN
                LeidoScan(etArticulo.getText().toString().trim());
            } else{
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
    }


/***********************
 *** CONTROLAR BARRAS *
***********************/
    @Override
    public void setOnSubmitListener(String accion, TmpONE oTmpOne, int piReg) {
        // Cleared for every dialog outcome, so focus-loss warnings resume.
        plTesteandoEAN=false;
        if(accion.trim().equals("LeeBarras")){
            pcCodArt=oTmpOne.getCodArt();
            // The presentation number is formatted to three digits, for example 5 becomes "005",
            // to match the field format.
            pcPrese=String.format(Locale.getDefault(),"%03d",oTmpOne.getPress());
            pcAgruBarras=oTmpOne.getAgru();
            plBarras=true;

            if(leeArt(pcCodArt,pcPrese)){
                if(TestArticulo()){
                    PintaArticulo();
                    DialogoLin("","",0);
                }
                else Limpia();             // error
            } else{      // Artículo inexistente
                DialogoAviso("","Artículo inexistente","",false);
                Limpia();
            }
        }

        else if (accion.trim().equals("Maximo")){
            Limpia();
        }

        else if (accion.trim().equals("Cancelar")){
            Limpia();
        }
        // Dismissed for every action, including ones not listed above.
        EANDialogo.dismiss();
    }


    private void DialogoEAN(String pcLeido){
        plTesteandoEAN=true;
        EANDialogo=new DialogoEAN();
        EANDialogo.mListener=this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido=pcLeido;
        EANDialogo.pcYaArticulo="";
        EANDialogo.piYaPress=0;
        EANDialogo.db=db;
        EANDialogo.pcGenTRZObli=oGeneral.getTrzObli();
        EANDialogo.piDeciCan=oGeneral.getDeciCan();
        EANDialogo.gestorONE=gestorONE;
        EANDialogo.oGeneral=oGeneral;
        EANDialogo.pcLoteAnt="0";
        EANDialogo.show(getFragmentManager(), "");
    }

 /***************************************************************************************************************************
  *********************   ACABA DE SALIR DE LA GRABACION DE LA LINEA                 *****************************************
 ***************************************************************************************************************************/
    @Override
    public void setOnSubmitListener(String accion, Precarga oPrecarga) {

        if(accion.trim().equals("Grabar") || accion.trim().equals("ReGrabar")) {
            String lcArti=oPrecarga.getcArti();
            int liPre=oPrecarga.getiPress();
            // Single quotes in the article code are doubled so they stay inside the SQL literal.
            // The presentation goes in as a number, so "005" still matches 5.
            int liCon=ExecuteScalar("SELECT fcPreTipArt " +
                                             "FROM Precarga " +
                                              "WHERE Precarga.fcPreArti = '" + String.valueOf(lcArti).replace("'", "''") + "' " +
                                              "AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",liPre));

            // Zero rows means a new line. A failed count (-1) takes the re-save branch.
            if (liCon == 0) {    // Está insertando porque no lo encuentra
                if (NuevaLinea(oPrecarga)) {
                    mCallback.PintamosLinea(88, db);
                } else
                    Aviso("", "Error grabando linea");
            } else {    // Está regrabando
                if (RegrabaLinea(oPrecarga)) {
                    mCallback.PintamosLinea(999, db);
                } else
                    Aviso("", "Error grabando linea");
            }
        }
        // Runs for every action, not only saves. After ReGrabar the caller moves on, and otherwise
        // focus returns to the code field.
        Cancelar();
        if(accion.trim().equals("ReGrabar"))
            mCallback.MoveraSRCD();
        else{
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }



}
