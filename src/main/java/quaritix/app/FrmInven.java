/*
 * Builds the options screen for an inventory listing and hands the chosen options to either an
 * on-screen list activity or a print activity. At startup it opens the database, reads the general
 * record and its agent, fills three fixed spinners and sets default control states. If options
 * were saved earlier, it restores them and locks them until the user asks to edit. The OK button
 * asks for confirmation, saves the current choices and starts the next activity with string
 * extras. DialogoAviso shows messages and questions, and blocks the caller when it is modal.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;

public class FrmInven extends Activity {
    private Button btnOK,btnSalir,btnParam;
    private CheckBox chkAgru,chkIUnd,chkTrz,chkConso,chkVal,chkICod,chkIDes,chkIExi,chkIAgru,chkIResto,chkITar,chkIImp;
    private LinearLayout lyTrz,lyConso;
    private TextView lblPI;
    private RadioButton rbPan,rbImp,rbCod,rbDes,rbFam;
    private RadioGroup rgPI;
    /**
     * piCuerpo is a running width total for the printed body, changed by PulsaCheck as print boxes
     * toggle; piUSUCod is the code width read from the agent record; the piSSp* fields hold
     * restored spinner positions.
     */
    private int piCuerpo,piUSUCod,piSSpVal,piSSpExi,piSSpAgru;
    private String pcSSOrden,pcTipoTRZ;
    /**
     * plResul holds the answer to the last Yes/No dialog; the plSS* flags mirror the saved
     * preferences; plUSUImpPress changes how much width the code column adds.
     */
    private boolean plResul,plSSICod,plSSIDes,plSSIExi,plSSIAgru,plSSIResto,plSSITar,plSSIImp,plSSIUnd,plSSVal,plSSAgru,plSSTrz,plSSConso,plUSUImpPress;
    private int piAge;
    //BASE DATOS
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    //GESTORES Y BEANS
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;

    private General oGeneral;
    private Agente oAgente;
    //DIALOGO PERSONALIZADO
    private Dialog customDialog = null;
    /**
     * Created by DialogoAviso for modal or question dialogs and shared with its button listeners,
     * which post to it to end the modal wait.
     */
    private Handler handler = null;
    //SPINNERS
    Spinner spVal,spExi,spAgru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_inventario);

        try {

            lyTrz=(LinearLayout)findViewById (R.id.lytrz);
            lyConso=(LinearLayout)findViewById (R.id.lyconso);

            lblPI=(TextView)findViewById(R.id.lblPI);
            rbPan=(RadioButton)findViewById (R.id.rbPantalla);
            rbImp=(RadioButton)findViewById (R.id.rbImpresora);
            rgPI=(RadioGroup)findViewById (R.id.radioGroup1);
            rbCod=(RadioButton)findViewById (R.id.rbCod);
            rbDes=(RadioButton)findViewById (R.id.rbDes);
            rbFam=(RadioButton)findViewById (R.id.rbFam);

            //Campos impresion
            chkICod=(CheckBox)findViewById (R.id.chkICod);
            // These listeners are attached before InicioPantalla runs, so each setChecked call
            // there that changes a box's state also updates piCuerpo.
            chkICod.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIDes=(CheckBox)findViewById (R.id.chkIDes);
            chkIDes.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIExi=(CheckBox)findViewById (R.id.chkIExi);
            chkIExi.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIAgru=(CheckBox)findViewById (R.id.chkIAgru);
            chkIAgru.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIResto=(CheckBox)findViewById (R.id.chkIResto);
            chkIResto.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkITar=(CheckBox)findViewById (R.id.chkITar);
            chkITar.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIImp=(CheckBox)findViewById (R.id.chkIImp);
            chkIImp.setOnCheckedChangeListener(new FrmInven.PulsaCheck());
            chkIUnd=(CheckBox)findViewById (R.id.chkIUnd);
            chkIUnd.setOnCheckedChangeListener(new FrmInven.PulsaCheck());

            chkTrz=(CheckBox)findViewById (R.id.chkTrz);
            chkConso=(CheckBox)findViewById (R.id.chkConso);
            //SOLO VALORADOS
            chkVal=(CheckBox)findViewById (R.id.chkVal);
            // An OnClickListener runs only when the user taps the box; setChecked calls made in
            // code, such as the restore in InicioPantalla, do not run it.
            chkVal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked())
                    {
                        // Turning on "valued only" enables the tariff spinner and the tariff and
                        // amount print boxes and checks them; turning it off unchecks them before
                        // disabling them.
                        spVal.setEnabled(true);
                        chkITar.setEnabled(true);
                        chkIImp.setEnabled(true);
                        chkITar.setChecked(true);
                        chkIImp.setChecked(true);

                    }else
                    {
                        spVal.setEnabled(false);
                        chkITar.setChecked(false);
                        chkIImp.setChecked(false);
                        chkITar.setEnabled(false);
                        chkIImp.setEnabled(false);

                    }//fcheckbox
                }//fonclick
            });//flistener

            //AGRUPAR POR
            chkAgru=(CheckBox)findViewById (R.id.chkAgru);
            chkAgru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked())
                    {
                        // Works the same way as the valued box, but for the grouping spinner and
                        // the two grouping print boxes.
                        spAgru.setEnabled(true);
                        chkIAgru.setEnabled(true);
                        chkIResto.setEnabled(true);
                        chkIAgru.setChecked(true);
                        chkIResto.setChecked(true);

                    }else
                    {
                        spAgru.setEnabled(false);
                        chkIAgru.setChecked(false);
                        chkIResto.setChecked(false);
                        chkIAgru.setEnabled(false);
                        chkIResto.setEnabled(false);

                    }//fcheckbox
                }//fonclick
            });//flistener

            //BOTONES
            btnSalir=(Button)findViewById(R.id.btnSalir);
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Salida();
                }//fonclick
            });//fboton
            btnOK=(Button)findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Inventario();
                }//fonclick
            });//fboton
            //EVENTOS
            EnventosCheck();
            // Lets the user unlock every filter control after saved options have locked them.
            btnParam=(Button)findViewById(R.id.btnParam);
            btnParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Filtros(true);
                }//fonclick
            });//fboton

            //CARGA CAMPOS
            if (AbrirBD()) {
                CargaGestores();
                if (CargaGenerales()) {
                    piAge=oGeneral.getAge();
                    // With agent 0 the spinners, pcTipoTRZ and the start values are never loaded,
                    // so a message is shown and the screen closes.
                    if (piAge!=0) {
                        if (CargaAgente()) {
                            // The spinners must exist before InicioPantalla, because it and
                            // Filtros call methods on spVal, spExi and spAgru.
                            CargaSpinnerVal();
                            CargaSpinnerExi();
                            CargaSpinnerAgru();
                            // Takes the single character at index 12 of the general Fun string; a
                            // shorter string throws, and the outer catch then shows an error and
                            // closes the screen.
                            pcTipoTRZ=oGeneral.getFun().substring(12,13);
                            //APLICA VALORES DE INICIO A LA PANTALLA
                            InicioPantalla();
                        } else {
                            // Each startup error is shown as a modal informative dialog with
                            // isFinish set, so pressing Aceptar runs Salida and closes the screen.
                            DialogoAviso("Inicio Inventario", "Error leyendo agente", "", false ,true,true);
                        }//fcaragente
                    } else {
                        DialogoAviso("Inicio Inventario", "Agente no asignado", "", false ,true,true);
                    }//fpiage
                } else {
                    DialogoAviso("Inicio Inventario", "Error leyendo generales", "", false ,true,true);
                }//fcaragener
            }else{
                DialogoAviso("Inicio Inventario", "No existe Base de Datos", "", false,true ,true);
            }//fbd

        }catch (Exception e)
        {
            // Any exception during setup is reported with its message, and the screen closes when
            // the user accepts.
            DialogoAviso("Inicio Inventario", "Error cargando agentes",e.getMessage() , false, true,true);
        }//ftry

    }//fcreate

    @Override
    protected void onDestroy() {
        // The database is closed only if it is still open; after Salida it is already closed, so
        // this does nothing.
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }


    //APLICA VALORES DE INICIO A LA PANTALLA
    private void InicioPantalla() {
        // Sets the defaults first: screen output, order by code, no grouping, not valued, and the
        // code print box disabled until the agent allows it.
        rbPan.setChecked(true);
        chkTrz.setChecked(false);
        rbCod.setChecked(true);
        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);
        chkICod.setEnabled(false);
        //CAJPINEHMDGED
        piCuerpo=0;//CAJP PANTALLA,//INEH INFORME CODIGO,//MDGED MARG IZQ
        // Character 12 of the agent IMP string equal to "1" enables the code column; its width is
        // the number in the first two characters of LIN.
        if (oAgente.getIMP().substring(12,13).trim().equals("1")) {
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(20, 21).equals("1"))
                plUSUImpPress=true ;
            // For example, LIN starting with "12" and a "0" at index 20 gives piCuerpo 13; a "1"
            // at index 20 sets plUSUImpPress and gives 12 + 1 + 4 = 17.
            if (!plUSUImpPress)
                piCuerpo = piUSUCod + 1;////INEH
            else
                piCuerpo = piUSUCod + 1 + 4;//INEH,MDGE
            chkICod.setEnabled(true);
            // This setChecked, and those for description and stock below, run PulsaCheck whenever
            // they change a box's state.
            chkICod.setChecked(true);
        }
        else {
            chkICod.setChecked(false);
        }
        chkIDes.setChecked(true);
        chkIExi.setChecked(true);
        // A traceability type of "0" hides the traceability option.
        if(pcTipoTRZ.trim().equals("0"))
            lyTrz.setVisibility(View.GONE);
        chkConso.setChecked(false);
        lyConso.setVisibility(View.GONE);
        chkITar.setEnabled(false);
        chkIImp.setEnabled(false);
        chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);
        //SI EXISTE ARCHIVO SHARED SE RECUPERAN SUS VALORES DEL INVENTARIO
        if ( LeeParamShared()) {
            // Saved order codes are 1 = code, 2 = description, 3 = family; any other value falls
            // back to code.
            if (pcSSOrden.trim().equals("1")) { //POR CODIGO
                rbCod.setChecked(true);
            }
            else {
                if (pcSSOrden.trim().equals("2")) {//POR DESCRIP
                    rbDes.setChecked(true);
                    rbCod.setChecked(false);
                }
                else {
                    if (pcSSOrden.trim().equals("3")) {//POR FAMILIA
                        rbFam.setChecked(true);
                        rbCod.setChecked(false);
                    }else{
                        rbCod.setChecked(true);
                    }//fsipcssorden=3
                }//fsipcssorden=2
            }//fsipcssorden=1
            //CHECKS IMPRESION
            chkICod.setChecked(plSSICod);
            chkIDes.setChecked(plSSIDes);
            chkIExi.setChecked(plSSIExi);
            chkIAgru.setChecked(plSSIAgru);
            chkIResto.setChecked(plSSIResto);
            chkITar.setChecked(plSSITar);
            chkIImp.setChecked(plSSIImp);
            chkIUnd.setChecked(plSSIUnd);
            //CHECKS OTROS
            chkVal.setChecked(plSSVal);
            // The tariff spinner position is restored only when the valued box is restored as
            // checked; the stock spinner position is always restored.
            if(chkVal.isChecked())
                spVal.setSelection(piSSpVal);
            spExi.setSelection(piSSpExi);
            chkAgru.setChecked(plSSAgru);
            if(chkAgru.isChecked())
                spAgru.setSelection(piSSpAgru);
            chkTrz.setChecked(plSSTrz);
            chkConso.setChecked(plSSConso);
            // Restored options start locked, so a saved setup is reused as is unless the user
            // presses the parameters button; with no saved options everything is left editable.
            Filtros(false);
        } else {
            Filtros(true);
        }

    }//finiciopantalla

    /**
     * Sets the label text to show whether the listing goes to the screen or to the printer.
     */
    private void Pantalla(boolean tipo) {
        //true: es pantalla
        if (tipo)
            lblPI.setText("Pantalla");
        else
            lblPI.setText("Impresora");
    }//ffrmpantalla

    //EVENTOS
    private void EnventosCheck()
    {

        //RADIOGRUP PANT/IMPRESORA
        rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Runs on every change of the screen/printer choice; it updates the label and hides
            // the traceability row again when the type is "0".
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //SI ES PANTALLA O IMPRESORA
                if (rbPan.isChecked()) {
                    Pantalla(true);
                    if (pcTipoTRZ.trim().equals("0"))
                        lyTrz.setVisibility(View.GONE);

                }
                else if (rbImp.isChecked()){
                    Pantalla(false);
                    if (pcTipoTRZ.trim().equals("0"))
                        lyTrz.setVisibility(View.GONE);

                }

            }//fonchanged
        });//fradio

    }//fentCheck

    /**
     * Turns the control states into strings, asks for confirmation, saves the choices and starts
     * the list or print activity; nothing happens if the user answers No.
     */
    private void Inventario()
    {
        /////////////////////////////ORDENAR POR///////////////////////////////////
        String pcOrden="0";
        // Order is "1", "2" or "3" by radio button, and stays "0" if none is checked.
        if (rbCod.isChecked()) {//POR CODIGO
            pcOrden="1";
        }
        else {
            if (rbDes.isChecked()) {//POR DESC
                pcOrden="2";
            }
            else {
                if (rbFam.isChecked()) {//POR FAMILIA
                    pcOrden="3";
                }
            }
        }

        /////////////////////////////SOLO VALORADOS///////////////////////////////////
        String pcVal="0";
        // Sends the selected spinner text, for example "Tarifa-3", when valued is on; otherwise it
        // sends "0".
        if (chkVal.isChecked())
            pcVal=spVal.getSelectedItem().toString().trim();
        /////////////////////////////EXISTENCIAS////////////////////////////////
        String pcExi=spExi.getSelectedItem().toString().trim();
        /////////////////////////////AGRUPAR POR///////////////////////////////////
        String pcAgru=spAgru.getSelectedItem().toString().trim();
        /////////////////////////////SI TRAZABILIDAD///////////////////////////////////
        String pcTrz="0";
        if (chkTrz.isChecked())
            pcTrz="1";
        /////////////////////////////CAMPOS IMPRESORA///////////////////////////////////
        //SE construye el cuerpo de la impresora
        String pcICod="0";//campo codigo
        if (chkICod.isChecked())
            pcICod="1";
        // Camp is eight '0'/'1' flags in this order: code, description, stock, group, group text,
        // tariff, amount, unit; for example, only code and description checked gives "11000000".
        pcICod +=((chkIDes.isChecked())?"1":"0");//campo descripcion
        pcICod +=((chkIExi.isChecked())?"1":"0");//campo existencias
        pcICod +=((chkIAgru.isChecked())?"1":"0");//campo agrupar
        pcICod +=((chkIResto.isChecked())?"1":"0");//campo texto agrupar
        pcICod +=((chkITar.isChecked())?"1":"0");//campo tarifa
        pcICod +=((chkIImp.isChecked())?"1":"0");//campo importe
        pcICod +=((chkIUnd.isChecked())?"1":"0");//campo unidad medida

        if (rbImp.isChecked()) {//IMPRESORA
            // This is a modal question, so the call blocks in a nested loop until Si or No is
            // pressed, and plResul holds the answer when it returns.
            DialogoAviso("Inventario IMPRESORA", "","¿Confirma listado?",true,true,false);
            if (plResul) {
                //GRABA CAMPOS SELECCIONADOS EN SHARED
                GrabaParamShared();
                //PASAMOS PARAMETROS A LA SIGUIENTE PANTALLA
                Intent intent = null;
                // The print path starts FrmImpriInven with the same six extras that the screen
                // path sends to FrmListaInven.
                intent = new Intent(FrmInven.this, quaritix.app.FrmImpriInven.class);

                Bundle bundle = new Bundle();
                //NOS LLEVAMOS ALGUNOS DATOS DEL OTRO FORM
                bundle.putString("Ord",pcOrden);// ORDENAR POR
                bundle.putString("Val",pcVal);//SOLO VALORADOS
                bundle.putString("Exi",pcExi);//EXISTENCIAS
                bundle.putString("Agru",pcAgru);//AGRUPAR POR
                bundle.putString("TRZ",pcTrz);//TRAZABILIDAD
                bundle.putString("Camp",pcICod);//CAMPOS A IMPRIMIR

                intent.putExtras(bundle);

                startActivity(intent);
            }
        } else {//PANTALLA
            DialogoAviso("Inventario PANTALLA", "","¿Confirma listado?",true,true,false);
            if (plResul) {
                //GRABA CAMPOS SELECCIONADOS EN SHARED
                GrabaParamShared();
                //PASAMOS PARAMETROS A LA SIGUIENTE PANTALLA
                Intent intent = null;
                intent = new Intent(FrmInven.this, quaritix.app.FrmListaInven.class);
                Bundle bundle = new Bundle();

                //NOS LLEVAMOS ALGUNOS DATOS DEL OTRO FORM
                bundle.putString("Ord",pcOrden);// ORDENAR POR
                bundle.putString("Val",pcVal);//SOLO VALORADOS
                bundle.putString("Exi",pcExi);//EXISTENCIAS
                bundle.putString("Agru",pcAgru);//AGRUPAR POR
                bundle.putString("TRZ",pcTrz);//TRAZABILIDAD
                bundle.putString("Camp",pcICod);//CAMPOS A IMPRIMIR

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }//finventario

    /**
     * The six tariff entries are fixed; preferences store the selected position and Inventario
     * sends the entry text.
     */
    private void CargaSpinnerVal()
    {
        try
        {
            spVal= (Spinner) findViewById(R.id.spval);

            List<String> list = new ArrayList<String>();
            list.add("Tarifa-1");
            list.add("Tarifa-2");
            list.add("Tarifa-3");
            list.add("Tarifa-4");
            list.add("Tarifa-5");
            list.add("Tarifa-6");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Drop down layout style - list view with radio button
            // attaching data adapter to spinner

            spVal.setAdapter(dataAdapter);
        }catch (Exception e)
        {
            // A failure here is reported and, through isFinish, closes the screen.
            DialogoAviso("Inicio Inventario", "Error cargando spinnerVal",e.getMessage() , false, true,true);
        }
    }

    private void CargaSpinnerExi()
    {
        try
        {
            spExi= (Spinner) findViewById(R.id.spexi);
            List<String> list = new ArrayList<String>();
            list.add("Todos");
            list.add("Positivas");
            list.add("Negativas");
            list.add("No a cero");
            list.add("Inicial");
            list.add("Sin existencias");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Drop down layout style - list view with radio button
            // attaching data adapter to spinner
            spExi.setAdapter(dataAdapter);
        }catch (Exception e)
        {
            DialogoAviso("Inicio Inventario", "Error cargando spinnerExi",e.getMessage() , false, true,true);
        }
    }

    private void CargaSpinnerAgru()
    {
        try
        {
            spAgru= (Spinner) findViewById(R.id.spagru);
            List<String> list = new ArrayList<String>();
            list.add("Consumo");
            list.add("Comercial");
            list.add("Logistica");
            list.add("Almacenaje");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Drop down layout style - list view with radio button
            // attaching data adapter to spinner
            spAgru.setAdapter(dataAdapter);
        }catch (Exception e)
        {
            DialogoAviso("Inicio Inventario", "Error cargando spinnerAgru",e.getMessage() , false, true,true);
        }
    }

    //BBDDD
    public boolean AbrirBD() {
        //CARGA LA BBDD
        try {

            myBDAdapter = new GestorBD(this);
            // getWritableDatabase opens or creates the database through the GestorBD helper; any
            // exception makes AbrirBD return false, and onCreate then reports that no database
            // exists.
            db = myBDAdapter.getWritableDatabase();

            return true;
        } catch (Exception e ) {
            return false;
        }

    }//fabrirbd

    //CREA LOS GESTORES A PARTIR DE LA BD ABIERTA
    private boolean CargaGestores()
    {
        try {
            // Both managers work on the db opened by AbrirBD, so this must run after AbrirBD
            // succeeds.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            return true;
        } catch ( Exception e ) {
            return false;
        }

    }//fcagestores

    //CARGA LOS DATOS GENERALES
    private boolean CargaGenerales()
    {
        // Returns false both when no general record is found and when reading it throws, because
        // the exception is swallowed.
        boolean blResul = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if(oGeneral!=null) {
                blResul=true;
            }else{
                blResul =false;
            }//fogeneral

        } catch ( Exception e ) {

        }

        //RETORNO
        return blResul;
    }//cargageneral

    //CARGA LOS DATOS DEL AGENTE
    private boolean CargaAgente()
    {
        boolean blResul = false;
        try {
            // The agent is looked up by the agent number stored in the general record; a null
            // result or an exception gives false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente!=null) {
                blResul=true;
            }else{
                blResul = false;
            }//foagente

        } catch ( Exception e ) {

        }

        //RETORNO
        return blResul;
    }//CargaAgente

    //BOTONES SALIDA
    private void Salida() {
        // The database is closed here so that onDestroy finds it not open and does not close it
        // again.
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }

        //CIERRA LA PANTALLA
        setResult((-1));
        // setResult(-1) uses the value of Activity.RESULT_OK before finishing.
        finish();
    }

    private int StringToInteger (String str) {
        try {
            // Commas become dots before parsing, so " 12" gives 12, while "1,5" becomes "1.5",
            // fails Integer.parseInt and gives 0, as does any text that is not a number.
            str = str.trim().replace(",", ".");
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }

    }

    //DIALOGO DE AVISO O PREGUNTA AL USUARIO
    public void DialogoAviso(String tit, String msj1 , String msj2, boolean isQuestion , boolean isModal, boolean isFinish) {

        // isQuestion shows Yes/No instead of Aceptar, isModal makes the call block until a button
        // posts to the handler, and isFinish makes Aceptar also close the screen.
        if (isQuestion || isModal) {
            // Yes and No post to this handler, and so does Aceptar when isModal is set; its
            // callback throws, which unwinds the nested Looper.loop() into the catch below and
            // ends the modal wait.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled with the back key, so a button press is the only way to
        // close it and end the modal wait.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tit);

        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(msj1);
        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(msj2);

        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(msj1);

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        //COLOR DE BOTONES
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        //costumizando el layout segun el tipo de dialogo (pregunta o informa)
        LinearLayout linearLayout2=(LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // An informative dialog shows only Aceptar; a question shows only Si and No.
        if (!isQuestion) {//INFORMA
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);

        } else {//PREGUNTA
            lyBtYN.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);
        }

        //SI SE PULSA EL BOTON NO
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plResul is set before the message is posted, so the caller sees the answer once
                // the nested loop unwinds.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        //SI SE PULSA EL BOTON SI
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        //FLISTENER  del BOTON ACEPTAR
        btAceptar.setOnClickListener(new Button.OnClickListener() {
                                         public void onClick(View v) {
                                             // The message posted here is handled only after this
                                             // click returns, so Salida runs first and the modal
                                             // wait ends afterwards.
                                             customDialog.dismiss();
                                             if (isModal)
                                                 handler.sendMessage(handler.obtainMessage());
                                             //SI SE HA INCLUIDO SALIDA
                                             if (isFinish) {
                                                 Salida();
                                             }

                                         }//fonclick
                                     }//flistener
        );//fbutton

        customDialog.show();

        // When isModal is false the method returns right after show, and any code that follows
        // runs while the dialog is still open.
        if (isModal) {
            try {
                // Runs the main thread's message loop inside this call; the handler's exception
                // ends it, and the empty catch lets the method return normally.
                Looper.loop();//PARA EJECUTAR DIALOGO MODAL

            } catch (RuntimeException e2) {
            }
        }//fismodal

    }//fdialogoaviso

    //DESACTIVA LOS FILTROS O LOS ACTIVA
    private void Filtros(boolean modo)//true:activa
    {
        //DESACTIVA CAMPO ORDENAR POR
        this.rbDes.setEnabled(modo);
        // Filtros gives every order radio button, print box, option box and spinner the same
        // enabled state, with no regard to whether valued or grouping is on.
        this.rbCod.setEnabled(modo);
        this.rbFam.setEnabled(modo);

        //DESACTIVA CAMPOS IMPRESORA
        this.chkICod.setEnabled(modo);
        this.chkIDes.setEnabled(modo);
        this.chkIExi.setEnabled(modo);
        this.chkIAgru.setEnabled(modo);
        this.chkIResto.setEnabled(modo);
        this.chkITar.setEnabled(modo);
        this.chkIImp.setEnabled(modo);
        this.chkIUnd.setEnabled(modo);
        //CHK ACTIVADOS
        this.chkVal.setEnabled(modo);
        this.chkAgru.setEnabled(modo);
        this.chkTrz.setEnabled(modo);
        this.chkConso.setEnabled(modo);
        //DESACT SPINNERS
        this.spVal.setEnabled(modo);
        // The stock spinner is also switched by Filtros, although no listener in this class ever
        // changes its enabled state.
        this.spExi.setEnabled(modo);
        this.spAgru.setEnabled(modo);

    }//fFiltros
    //LEE LOS VALORES DEL FICHERO DE PREFERENCIAS SHARED (inventario)
    private boolean LeeParamShared()
    {
        // Loads every saved flag, spinner position and order into the plSS*, piSS* and pcSSOrden
        // fields, whatever the return value.
        boolean blRetorno=false;
        try {
            SharedPreferences prefe = getSharedPreferences("inventa",Context.MODE_PRIVATE);
            plSSICod = prefe.getBoolean("chkICod",false);
            plSSIDes = prefe.getBoolean("chkIDes",false);
            plSSIExi= prefe.getBoolean("chkIExi",false);
            plSSIAgru=prefe.getBoolean("chkIAgru",false);
            plSSIResto=prefe.getBoolean("chkIResto",false);
            plSSITar=prefe.getBoolean("chkITar",false);
            plSSIImp= prefe.getBoolean("chkIImp",false);
            plSSIUnd= prefe.getBoolean("chkIUnd",false);

            plSSVal=prefe.getBoolean("chkVal",false);
            plSSAgru=prefe.getBoolean("chkAgru",false);
            plSSTrz= prefe.getBoolean("chkTrz",false);
            plSSConso= prefe.getBoolean("chkConso",false);

            // Missing spinner positions default to 1, which is the second entry, and a missing
            // order defaults to "1".
            piSSpVal=prefe.getInt("spVal", 1);
            piSSpExi=prefe.getInt("spExi", 1);
            piSSpAgru=prefe.getInt("spAgru", 1);
            //ORDEN
            pcSSOrden =prefe.getString("orden", "1");

            //EXISTE
            if (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd
                    || plSSVal || plSSAgru || plSSTrz || plSSConso)

                blRetorno=true;
        } catch(Exception e) {

        }
        // Returns true only when at least one saved boolean is true; spinner positions and order
        // alone do not count, and any exception gives false.
        return blRetorno;
    }

    //GRABA LOS CHECKBOX+SPINNER EN EL FICHERO DE PREFERENCIAS SHARED
    private void GrabaParamShared()
    {
        //ORDEN
        String pcOrden="1";
        // Here order defaults to "1" when no radio button is checked, while Inventario sends "0"
        // in that case.
        if (!rbCod.isChecked()) {//ORDENAR POR
            if (rbDes.isChecked()) {//DESC
                pcOrden="2";
            }
            else {
                if (rbFam.isChecked()) {//FAM
                    pcOrden="3";
                }
            }
        }

        try {
            SharedPreferences prefe = getSharedPreferences("inventa",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefe.edit();

            //CHK IMPRESION
            editor.putBoolean("chkICod",chkICod.isChecked());
            editor.putBoolean("chkIDes",chkIDes.isChecked());
            editor.putBoolean("chkIExi",chkIExi.isChecked());
            editor.putBoolean("chkIAgru",chkIAgru.isChecked());
            editor.putBoolean("chkIResto",chkIResto.isChecked());
            editor.putBoolean("chkITar",chkITar.isChecked());
            editor.putBoolean("chkIImp",chkIImp.isChecked());
            editor.putBoolean("chkIUnd",chkIUnd.isChecked());
            //CHK
            editor.putBoolean("chkVal",chkVal.isChecked());
            editor.putBoolean("chkAgru",chkAgru.isChecked());
            editor.putBoolean("chkTrz",chkTrz.isChecked());
            editor.putBoolean("chkConso",chkConso.isChecked());

            //SPINNERS
            editor.putInt("spVal",spVal.getSelectedItemPosition());
            editor.putInt("spExi",spExi.getSelectedItemPosition());
            editor.putInt("spAgru",spAgru.getSelectedItemPosition());
            //ORDEN
            editor.putString("orden",pcOrden);
            // commit writes the values synchronously; exceptions during saving are swallowed, so a
            // failed save does not stop the listing from being started.
            editor.commit();//debe hacerse para que el fichero recoja valores

        } catch(Exception e) {

        }


    }//fgrabaparam
    //EVENTOS DE LOS CHECK
    class PulsaCheck implements CheckBox.OnCheckedChangeListener {
        /**
         * Adds a field's width to piCuerpo when its box becomes checked and subtracts it when
         * unchecked, so the total follows which print fields are on.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //CAJPINEHMDGED
            //CAJP PANTALLA,//INEH INFORME CODIGO,//MDGED MARG IZQ
            if (buttonView == chkICod) {
                // With piUSUCod 12, checking code adds 13, or 17 when plUSUImpPress is set;
                // unchecking subtracts the same amount.
                if (!plUSUImpPress) {//SI NO ES INFORME XPRES
                    if (isChecked)
                        piCuerpo = piCuerpo + piUSUCod + 1;

                    else
                        piCuerpo = piCuerpo - (piUSUCod + 1);
                }else{//SI ES INFORME XPRES
                    if (isChecked)
                        piCuerpo = piCuerpo + piUSUCod + 5;

                    else
                        piCuerpo = piCuerpo - (piUSUCod + 5);

                }//fxpres

            }//fchk
            // Fixed widths: description 21, stock 8, group 4, group text 7, tariff 7, amount 8,
            // unit 4.
            if (buttonView == chkIDes) {
                if (isChecked)
                    piCuerpo = piCuerpo + 21;
                else
                    piCuerpo = piCuerpo - 21;
            }//fchkdesc
            if (buttonView == chkIExi) {
                if (isChecked)
                    piCuerpo = piCuerpo + 8;
                else
                    piCuerpo = piCuerpo - 8;
            }//fchkexi
            if (buttonView == chkIAgru) {
                if (isChecked)
                    piCuerpo = piCuerpo + 4;
                else
                    piCuerpo = piCuerpo - 4;
            }//fchkagru
            if (buttonView == chkIResto) {
                if (isChecked)
                    piCuerpo = piCuerpo + 7;
                else
                    piCuerpo = piCuerpo - 7;
            }//fchkresto
            if (buttonView == chkITar) {
                if (isChecked)
                    piCuerpo = piCuerpo + 7;
                else
                    piCuerpo = piCuerpo - 7;
            }//fchktar
            if (buttonView == chkIImp) {
                if (isChecked)
                    piCuerpo = piCuerpo + 8;
                else
                    piCuerpo = piCuerpo - 8;
            }//fchkimp
            if (buttonView == chkIUnd) {
                if (isChecked)
                    piCuerpo = piCuerpo + 4;
                else
                    piCuerpo = piCuerpo - 4;
            }//fchkUnd

        }

    }//FPULSACHECK

}//fclase
