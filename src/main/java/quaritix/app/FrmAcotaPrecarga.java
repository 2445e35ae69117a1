/*
 * Lets the user choose how a preload listing is built and where it goes, then starts the on-screen
 * or the printer listing activity with those choices as string extras. onCreate finds the views,
 * attaches listeners and fills both spinners. It then opens the database through GestorBD and
 * reads the general record and the agent it names. Only when both exist does InicioPantalla set
 * defaults and restore the last confirmed choices from the "precarga" shared preferences. btnOK
 * runs RecargaLis, which encodes the options, waits on a confirmation dialog, saves the options
 * and starts the chosen activity. PulsaCheck keeps piCuerpo as a running total while the column
 * boxes change.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class FrmAcotaPrecarga extends Activity {
    /**
     * Helper that opens the database; Salida and onDestroy close it together with db.
     */
    private GestorBD myBDAdapter;
    /**
     * Database opened by AbrirBD and shared by both gestors; it stays null when opening fails,
     * which Salida and onDestroy check before closing.
     */
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;

    /**
     * General record read in CargaGenerales; its agent number selects the agent that CargaAgente
     * loads.
     */
    private General oGeneral;
    /**
     * Agent whose IMP and LIN strings decide in InicioPantalla whether the code box is offered and
     * how much it adds to piCuerpo.
     */
    private Agente oAgente;
	
	private Button btnSalir;
	private	Button btnOK;
    private Button btnParam;
	
	private TextView lblTitulo;
	private TextView lblPI;
    private LinearLayout lyTrz;
	
	private RadioButton rbPan;
	private RadioButton rbImp;
    private RadioGroup rgPI;


    private RadioButton rbCod;
    private RadioButton rbDes;
    private RadioButton rbFam;
    private RadioButton rbGrup;
    private RadioButton rbEnt;

    private CheckBox chkTrz;
    private CheckBox chkICod;
    private CheckBox chkIDes;
    private CheckBox chkIExi;
    private CheckBox chkIAgru;
    private CheckBox chkIResto;
    private CheckBox chkITar;
    private CheckBox chkIImp;
    private CheckBox chkIUnd;
    private CheckBox chkVal;
    private CheckBox chkAgru;

    /**
     * Running total that PulsaCheck changes each time a column box is checked or cleared;
     * InicioPantalla seeds it from the agent. It is not put in the extras that RecargaLis sends.
     */
    private int piCuerpo;
    /**
     * Number parsed from the first two characters of the agent's LIN; it is 0 when they are not an
     * integer.
     */
    private int piUSUCod;
    /**
     * Set when character index 20 of LIN is "1", so the code box counts piUSUCod + 5 instead of
     * piUSUCod + 1. Only ever set to true here.
     */
    private boolean plUSUImpPress;

    /**
     * Agent number from the general record; 0 skips agent loading and screen setup.
     */
    private int piAge;
    /**
     * Answer of the last two-button dialog: true for Si, false for No. RecargaLis reads it after
     * the waiting DialogoAviso returns. AbrirBD and the loaders use locals with the same name and
     * leave this field alone.
     */
    private boolean plResul;
    /**
     * Set to "0" before InicioPantalla; while it is "0" the trace options layout stays hidden.
     */
    private String pcTipoTRZ;

    /**
     * Filled by LeeParamShared from the precarga preferences; pcSSOrden holds a sort code from "1"
     * to "5" and the two ints hold spinner positions.
     */
    private String pcSSOrden;
    private boolean plSSICod;
    private boolean plSSIDes;
    private boolean plSSIExi;
    private boolean plSSIAgru;
    private boolean plSSIResto;
    private boolean plSSITar;
    private boolean plSSIImp;
    private boolean plSSIUnd;
    private boolean plSSVal;
    private boolean plSSAgru;
    private int piSSpVal;
    private int piSSpAgru;

    /**
     * Assigned only by CargaSpinnerVal and CargaSpinnerAgru; Filtros, InicioPantalla, RecargaLis
     * and GrabaParamShared all dereference them.
     */
    Spinner spVal;
    Spinner spAgru;

	/**
	 * Dialog built by the latest DialogoAviso call; each call replaces it.
	 */
	private Dialog customDialog = null;
    /**
     * Handler the dialog buttons post to; it is set only by two-button or waiting DialogoAviso
     * calls and is null before the first one.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pantalla_acotarecarga);
        // If no view has focus yet, only the always-hidden soft input mode set inside
        // OcultaTeclado takes effect.
        OcultaTeclado();

        try{

            lblTitulo = (TextView) findViewById(R.id.tvTip);
            lyTrz = (LinearLayout) findViewById(R.id.lytrz);
            lblPI = (TextView) findViewById(R.id.lblPI);

            rbPan = (RadioButton) findViewById(R.id.rbPantalla);
            rbImp = (RadioButton) findViewById(R.id.rbImpresora);
            rgPI = (RadioGroup) findViewById(R.id.radioGroup1);

            rbCod = (RadioButton) findViewById(R.id.rbCod);
            rbDes = (RadioButton) findViewById(R.id.rbDes);
            rbFam = (RadioButton) findViewById(R.id.rbFam);
            rbGrup = (RadioButton) findViewById(R.id.rbGrup);
            rbEnt = (RadioButton) findViewById(R.id.rbEnt);

            chkICod = (CheckBox)findViewById(R.id.chkICod);
            // Every column box gets a PulsaCheck, and all of them update the shared piCuerpo, so
            // any setChecked on these boxes also moves the total.
            chkICod.setOnCheckedChangeListener(new PulsaCheck());
            chkIDes = (CheckBox)findViewById(R.id.chkIDes);
            chkIDes.setOnCheckedChangeListener(new PulsaCheck());
            chkIExi = (CheckBox)findViewById(R.id.chkIExi);
            chkIExi.setOnCheckedChangeListener(new PulsaCheck());
            chkIAgru = (CheckBox)findViewById(R.id.chkIAgru);
            chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
            chkIResto = (CheckBox)findViewById(R.id.chkIResto);
            chkIResto.setOnCheckedChangeListener(new PulsaCheck());
            chkITar = (CheckBox)findViewById(R.id.chkITar);
            chkITar.setOnCheckedChangeListener(new PulsaCheck());
            chkIImp = (CheckBox)findViewById(R.id.chkIImp);
            chkIImp.setOnCheckedChangeListener(new PulsaCheck());
            chkIUnd = (CheckBox)findViewById(R.id.chkIUnd);
            chkIUnd.setOnCheckedChangeListener(new PulsaCheck());

            // chkTrz has no listener; RecargaLis only reads its state.
            chkTrz = (CheckBox)findViewById(R.id.chkTrz);

            chkVal = (CheckBox)findViewById(R.id.chkVal);
            // Checking chkVal enables spVal, chkITar and chkIImp and checks both boxes; unchecking
            // clears the boxes before disabling them. Those state changes go through PulsaCheck,
            // so checking chkVal while both boxes are clear adds 7 + 8 = 15 to piCuerpo.
            chkVal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        spVal.setEnabled(true);
                        chkITar.setEnabled(true);
                        chkIImp.setEnabled(true);
                        chkITar.setChecked(true);
                        chkIImp.setChecked(true);
                    } else {
                        spVal.setEnabled(false);
                        chkITar.setChecked(false);
                        chkIImp.setChecked(false);
                        chkITar.setEnabled(false);
                        chkIImp.setEnabled(false);
                    }
                }
            });

            chkAgru = (CheckBox)findViewById(R.id.chkAgru);
            // Same pattern for grouping: checking chkAgru while chkIAgru and chkIResto are clear
            // adds 4 + 7 = 11 to piCuerpo, and unchecking removes it.
            chkAgru.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        spAgru.setEnabled(true);
                        chkIAgru.setEnabled(true);
                        chkIResto.setEnabled(true);
                        chkIAgru.setChecked(true);
                        chkIResto.setChecked(true);
                    } else {
                        spAgru.setEnabled(false);
                        chkIAgru.setChecked(false);
                        chkIResto.setChecked(false);
                        chkIAgru.setEnabled(false);
                        chkIResto.setEnabled(false);
                    }
                }
            });


            btnSalir = (Button) findViewById(R.id.btnSalir);
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Salida();
                }
            });

            btnOK = (Button) findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RecargaLis blocks in a confirmation dialog before it starts the listing.
                    RecargaLis();
                }
            });

            lblTitulo.setText("Consulta Precarga");
            // Registers the output radio group listener before InicioPantalla, so
            // rbPan.setChecked(true) there runs through it when the selection changes.
            EnventosCheck();

            btnParam = (Button) findViewById(R.id.btnParam);
            btnParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlocks the options that InicioPantalla locked after restoring saved
                    // choices.
                    Filtros(true);
                }
            });
            
            // spVal and spAgru are assigned only in CargaSpinnerVal and CargaSpinnerAgru, so
            // InicioPantalla and Filtros must run after them. When piAge is 0 or no agent record
            // is found, InicioPantalla does not run and no dialog is shown.
            CargaSpinnerVal();
            CargaSpinnerAgru();
            // Each step needs the one before: the gestors need db, and the agent lookup needs
            // oGeneral.
            if (AbrirBD()) {
                CargaGestores();
                if (CargaGenerales()) {
                    piAge = oGeneral.getAge();
                    if (piAge != 0) {
                        if (CargaAgente()) {
                            pcTipoTRZ="0";
                            InicioPantalla();
                        }
                    }
                } else {
                    // These error dialogs wait, and because plRegre is true their Aceptar button
                    // calls Salida and closes the screen.
                    DialogoAviso("Listado recarga", "Error leyendo generales", "", false, true, true);
                }
            } else {
                DialogoAviso("Listado recarga", "No existe Base de Datos", "", false, true, true);
            }

        }catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando agentes", e.getMessage(), false, true, true);
        }
    }


    /**
     * Sets default options from the agent. It then either restores the saved choices and locks the
     * options, or leaves them editable when nothing was saved. Needs oAgente, both spinners and
     * pcTipoTRZ to be set.
     */
    private void InicioPantalla(){

        rbPan.setChecked(true);
        chkTrz.setChecked(false);
        rbCod.setChecked(true);

        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);

        // The code box stays disabled unless the agent check below enables it.
        chkICod.setEnabled(false);
        piCuerpo = 0;

        // Reads character index 12 of IMP. getIMP must be at least 13 characters and getLIN at
        // least 21, otherwise substring throws and the catch in onCreate reports it.
        if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
            // Example: a LIN starting with "12" gives piUSUCod 12; piCuerpo then becomes 13, or 17
            // when character 20 of LIN is "1".
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));

            if ((oAgente.getLIN().substring(20,21)).equals("1")){
                plUSUImpPress=true;
            }

            if (!plUSUImpPress) {
                piCuerpo = piUSUCod + 1;
            } else {
                piCuerpo = piUSUCod + 5;
            }
            chkICod.setEnabled(true);
            chkICod.setChecked(true);
        } else {
            chkICod.setChecked(false);
        }
        // These start checked; like every column box, a change of state here runs PulsaCheck on
        // piCuerpo.
        chkIDes.setChecked(true);
        chkIExi.setChecked(true);

        if (pcTipoTRZ.trim().equals("0")){
            lyTrz.setVisibility(View.GONE);
        }

        // The tariff and grouping boxes start disabled, matching chkVal and chkAgru being
        // unchecked above.
        chkITar.setEnabled(false);
        chkIImp.setEnabled(false);

        chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);

        // LeeParamShared returns true only when at least one saved box is true; a saved order on
        // its own does not count.
        if (LeeParamShared()) {
            // Order codes match those RecargaLis sends: "1" rbCod, "2" rbDes, "3" rbFam, "4"
            // rbEnt, "5" rbGrup; any other value falls back to rbCod.
            if (pcSSOrden.trim().equals("1")) {
                rbCod.setChecked(true);
            } else {
                if (pcSSOrden.trim().equals("2")) {
                    rbDes.setChecked(true);
                    rbCod.setChecked(false);
                } else {
                    if (pcSSOrden.trim().equals("3")) {
                        rbFam.setChecked(true);
                        rbCod.setChecked(false);
                    } else {
                        if (pcSSOrden.trim().equals("4")) {
                            rbEnt.setChecked(true);
                            rbCod.setChecked(false);
                        } else {
                            if (pcSSOrden.trim().equals("5")) {
                                rbGrup.setChecked(true);
                                rbCod.setChecked(false);
                            } else {
                                rbCod.setChecked(true);
                            }
                        }
                    }
                }
            }
            // Restoring the checked states goes through PulsaCheck, so piCuerpo follows each box
            // whose state changes.
            chkICod.setChecked(plSSICod);
            chkIDes.setChecked(plSSIDes);
            chkIExi.setChecked(plSSIExi);
            chkIAgru.setChecked(plSSIAgru);
            chkIResto.setChecked(plSSIResto);
            chkITar.setChecked(plSSITar);
            chkIImp.setChecked(plSSIImp);
            chkIUnd.setChecked(plSSIUnd);
            chkVal.setChecked(plSSVal);
            // Spinner positions are restored only for boxes saved as checked; otherwise the
            // spinners keep their current position.
            if (chkVal.isChecked()){
                spVal.setSelection(piSSpVal);
            }
            chkAgru.setChecked(plSSAgru);
            if (chkAgru.isChecked()){
                spAgru.setSelection(piSSpAgru);
            }
            // Restored choices are shown locked until btnParam calls Filtros(true).
            Filtros(false);
        }else{
            Filtros(true);
            // With nothing saved, the code box stays enabled only if the agent check above checked
            // it.
            chkICod.setEnabled(chkICod.isChecked());
        }

    }

    /**
     * Changes only the label; RecargaLis picks the activity from rbImp.
     */
    private void Pantalla(boolean plPantalla) {
        if (plPantalla) {
            lblPI.setText("Pantalla");
        } else {
            lblPI.setText("Impresora");
        }
    }

    /**
     * Fills spVal with six fixed labels. RecargaLis sends the selected label text as Val, while
     * GrabaParamShared saves its position.
     */
    private void CargaSpinnerVal(){
        try {

            spVal = (Spinner) findViewById(R.id.spval);

            List<String> lst = new ArrayList<String>();

            lst.add("Tarifa-1");
            lst.add("Tarifa-2");
            lst.add("Tarifa-3");
            lst.add("Tarifa-4");
            lst.add("Tarifa-5");
            lst.add("Tarifa-6");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lst);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spVal.setAdapter(adapter);

        }catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando spinnerVal", e.getMessage(), false, true, true);
        }
    }

    /**
     * Fills spAgru with four fixed labels; RecargaLis sends the selected text as Agru whether or
     * not chkAgru is checked.
     */
    private void CargaSpinnerAgru(){
        try {

            spAgru = (Spinner) findViewById(R.id.spagru);

            List<String> lst = new ArrayList<String>();

            lst.add("Consumo");
            lst.add("Comercial");
            lst.add("Logistica");
            lst.add("Almacenaje");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,lst);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAgru.setAdapter(adapter);

        }catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando spinnerAgru", e.getMessage(), false, true, true);
        }
    }

    /**
     * Keeps lblPI in step with the output choice; both branches hide the trace layout while
     * pcTipoTRZ is "0".
     */
    private void EnventosCheck(){
        rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rbPan.isChecked()) {
                    Pantalla(true);
                    if (pcTipoTRZ.trim().equals("0")) {
                        lyTrz.setVisibility(View.GONE);
                    }
                } else {
                    if (rbImp.isChecked()) {
                        Pantalla(false);
                        if (pcTipoTRZ.trim().equals("0")) {
                            lyTrz.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Encodes the choices as strings and asks for confirmation. On Si it saves them and opens
     * FrmImpriPrecarga for printer output or FrmListaPrecarga otherwise, with the same five
     * extras.
     */
    private void RecargaLis() {
        // "0" is sent when no order button, no value or no trace is chosen.
        String pcOrdenClas="0";
        String pcValor="0";
        String pcValorAgru="0";
        String pcTrzInforme="0";
        String pcCampos="0";

        if (rbCod.isChecked()){
            pcOrdenClas = "1";
        }else{
            if (rbDes.isChecked()){
                pcOrdenClas = "2";
            }else {
                if (rbFam.isChecked()){
                    pcOrdenClas = "3";
                }else {
                    if (rbEnt.isChecked()){
                        pcOrdenClas = "4";
                    }else{
                        if (rbGrup.isChecked()) {
                            pcOrdenClas = "5";
                        }
                    }
                }
            }
        }

        if (chkVal.isChecked()){
            // Val carries the spinner text, for example "Tarifa-3", or stays "0" when chkVal is
            // unchecked.
            pcValor = (spVal.getSelectedItem().toString().trim());
        }
        pcValorAgru = (spAgru.getSelectedItem().toString().trim());

        if (chkTrz.isChecked()){
            pcTrzInforme = "1";
        }else{
            pcTrzInforme = "0";
        }


        // Builds Camp as eight '0'/'1' flags in this order: chkICod, chkIDes, chkIExi, chkIAgru,
        // chkIResto, chkITar, chkIImp, chkIUnd. Example: only the first three checked gives
        // "11100000".
        if (chkICod.isChecked()){
            pcCampos="1";
        }else{
            pcCampos="0";
        }
        if (chkIDes.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkIExi.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkIAgru.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkIResto.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkITar.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkIImp.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }
        if (chkIUnd.isChecked()){
            pcCampos=pcCampos+"1";
        }else{
            pcCampos=pcCampos+"0";
        }

        // With plEspero true, DialogoAviso returns only after Si or No is pressed, so plResul is
        // already set on the next line.
        if (rbImp.isChecked()) {
            DialogoAviso("Precarga IMPRESORA", "", "¿Confirma listado?", true, true, false);
            if (plResul){
                // Choices are saved only when confirmed, so pressing No keeps the previous saved
                // set.
                GrabaParamShared();
                Intent pantalla = new Intent(FrmAcotaPrecarga.this, FrmImpriPrecarga.class);
                Bundle bundle = new Bundle();
                bundle.putString("Ord", pcOrdenClas);
                bundle.putString("Val", pcValor);
                bundle.putString("Agru", pcValorAgru);
                bundle.putString("TRZ", pcTrzInforme);
                bundle.putString("Camp", pcCampos);
                pantalla.putExtras(bundle);
                startActivity(pantalla);
            }
        }else{
            DialogoAviso("Precarga PANTALLA", "", "¿Confirma listado?", true, true, false);
            if (plResul){
                GrabaParamShared();
                Intent pantalla = new Intent(FrmAcotaPrecarga.this, FrmListaPrecarga.class);
                Bundle bundle = new Bundle();
                bundle.putString("Ord", pcOrdenClas);
                bundle.putString("Val", pcValor);
                bundle.putString("Agru", pcValorAgru);
                bundle.putString("TRZ", pcTrzInforme);
                bundle.putString("Camp", pcCampos);
                pantalla.putExtras(bundle);
                startActivity(pantalla);
            }
        }
    }

    /**
     * Returns false when GestorBD or getWritableDatabase throws, and db then stays null.
     */
    public boolean AbrirBD() {

        boolean plResul;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            plResul = true;
        } catch (Exception e) {
            plResul = false;
        }

        return plResul;
    }

    /**
     * Both gestors work on the same db opened by AbrirBD.
     */
    private boolean CargaGestores() {
        boolean plResul = false;
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            plResul = true;
        } catch (Exception e) {
        }
        return plResul;
    }

    /**
     * Returns false both when no general record comes back and when reading throws; the exception
     * is swallowed.
     */
    private boolean CargaGenerales() {
        boolean plResul = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                plResul = true;
            }
        } catch (Exception e) {
        }
        return plResul;
    }

    /**
     * Looks up the agent by the general record's agent number; a null result or an exception gives
     * false.
     */
    private boolean CargaAgente() {
        boolean plResul = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                plResul = true;
            }
        } catch (Exception e) {
        }

        return plResul;
    }

    /**
     * Closes the database if it was opened, sets RESULT_OK and finishes the activity.
     */
    private void Salida(){
        if (db!=null){
            db.close();
            myBDAdapter.close();
        }
        finish();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The isOpen check skips closing when Salida has already closed db.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Trims the text and turns commas into dots before parsing; any text Integer.parseInt rejects
     * gives 0, so "07" gives 7 and "ab" gives 0.
     */
    private int StringToInteger(String pcDato) {
        int plInt = 0;
        try {
            plInt = Integer.parseInt(pcDato.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            plInt = 0;
        }
        return plInt;
    }

    /**
     * Shows the shared dialog layout with a title and two message lines. TwoBtn shows Si/No
     * instead of a single Aceptar. plEspero makes the call block until a button posts to the
     * handler. plRegre makes Aceptar close the screen through Salida.
     */
    public void DialogoAviso(String pcTitulo,String pcLin1, String pcLin2,boolean TwoBtn,final boolean plEspero,final boolean plRegre) {

        if (TwoBtn || plEspero) {
            // A new handler is created on each two-button or waiting call and bound to the current
            // thread's looper. When a button posts a message to it, handleMessage throws. That exception
            // unwinds the nested Looper.loop() below and returns control to the caller.
            handler = new Handler(new Handler.Callback()
            {
                public boolean  handleMessage(Message msg)
                {
                    throw new RuntimeException();
                }  });
        }

        // The dialog cannot be cancelled, so Back cannot dismiss it; only a button can, which a
        // waiting caller needs in order to resume.
        customDialog = new Dialog(FrmAcotaPrecarga.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView titulo   = (TextView) customDialog.findViewById(R.id.tvTitulo);
        titulo.setText(pcTitulo);

        TextView mensaje1   = (TextView) customDialog.findViewById(R.id.tvMsj1);
        mensaje1.setText(pcLin1);

        TextView mensaje2   = (TextView) customDialog.findViewById(R.id.tvMsj2);
        mensaje2.setText(pcLin2);

        final LinearLayout btnS_No = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        final LinearLayout btn1  = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        Button btnNo;
        Button btnSi;
        Button btnAceptar;

        mensaje1.setText(pcLin1);
        btnNo = (Button) customDialog.findViewById(R.id.btNo);
        btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btnNo.setBackgroundResource(R.drawable.degradado_verde);
        btnSi.setBackgroundResource(R.drawable.degradado_verde);
        btnAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linear1 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linear1.setBackgroundResource(R.drawable.degradado_verde);


        if (!TwoBtn) {
            btnS_No.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
        } else {
            btnS_No.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.GONE);
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plResul is set before the message is posted, so the caller sees it once the
                // nested loop unwinds.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        // Aceptar sends a message only when the call waits. It dismisses the dialog and optionally
        // leaves the screen.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plEspero) {
                    handler.sendMessage(handler.obtainMessage());
                }
                customDialog.dismiss();
                if (plRegre){
                    Salida();
                }
            }
        });

        customDialog.show();

        // The empty catch is the normal way out of the wait: the call returns only after a button
        // has posted to the handler.
        if (plEspero) {
            try
            {
                Looper.loop();
            }
            catch(RuntimeException e2)
            {
            }
        }
    }

    /**
     * Forces the soft keyboard hidden for this window and, if a view has focus, hides it now.
     */
    private void OcultaTeclado(){
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Enables or disables all listing options together; the spinners and the boxes that follow
     * chkVal or chkAgru are enabled only while that box is checked. The output radio buttons and
     * btnOK are not affected.
     */
    private void Filtros(boolean PMitir){
        rbDes.setEnabled(PMitir);
        rbCod.setEnabled(PMitir);
        rbFam.setEnabled(PMitir);
        rbEnt.setEnabled(PMitir);
        rbGrup.setEnabled(PMitir);

        chkICod.setEnabled(PMitir);
        chkIDes.setEnabled(PMitir);
        chkIExi.setEnabled(PMitir);
        // Example: with PMitir true and chkAgru unchecked, chkIAgru and chkIResto stay disabled.
        chkIAgru.setEnabled(PMitir && chkAgru.isChecked());
        chkIResto.setEnabled(PMitir && chkAgru.isChecked());
        chkITar.setEnabled(PMitir && chkVal.isChecked());
        chkIImp.setEnabled(PMitir && chkVal.isChecked());
        chkIUnd.setEnabled(PMitir);
        chkVal.setEnabled(PMitir);
        chkAgru.setEnabled(PMitir);
        chkTrz.setEnabled(PMitir);

        spVal.setEnabled(PMitir && chkVal.isChecked());
        spAgru.setEnabled(PMitir && chkAgru.isChecked());

    }
    /**
     * Reads the saved choices into the plSS fields. Missing keys give false, position 1 for each
     * spinner and order "1". Returns true only if any of the ten saved boxes is true; an exception
     * gives false.
     */
    private boolean LeeParamShared(){
        SharedPreferences settings;
        boolean nReturn;
        nReturn = false;
        try{
            settings = getSharedPreferences("precarga",Context.MODE_PRIVATE);
            plSSICod  =  settings.getBoolean("chkICod", false);
            plSSIDes  =  settings.getBoolean("chkIDes", false);
            plSSIExi  =  settings.getBoolean("chkIExi", false);
            plSSIAgru =  settings.getBoolean("chkIAgru", false);
            plSSIResto  =  settings.getBoolean("chkIResto", false);
            plSSITar  =  settings.getBoolean("chkITar", false);
            plSSIImp  =  settings.getBoolean("chkIImp", false);
            plSSIUnd  =  settings.getBoolean("chkIUnd", false);
            plSSVal  =  settings.getBoolean("chkVal", false);
            plSSAgru  =  settings.getBoolean("chkAgru", false);
            piSSpVal = settings.getInt("spVal", 1);
            piSSpAgru = settings.getInt("spAgru", 1);
            pcSSOrden = settings.getString("orden","1");
            if (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp ||
                    plSSIUnd || plSSVal || plSSAgru){
                nReturn = true;
            }
        } catch(Exception e){
            nReturn = false;
        }
        return nReturn;
    }

    /**
     * Writes the current choices under the same keys that LeeParamShared reads. commit writes
     * synchronously before RecargaLis starts the next activity; exceptions are ignored.
     */
    private void GrabaParamShared(){

        SharedPreferences settings;
        String pcRb;
        pcRb = "1";

        try{
            settings = getSharedPreferences("precarga",Context.MODE_PRIVATE);
            // The order code stays "1" when rbCod is checked or when no order button is checked.
            if (!rbCod.isChecked()){
                if (rbDes.isChecked()){
                    pcRb = "2";
                }else {
                    if (rbFam.isChecked()){
                        pcRb = "3";
                    }else {
                        if (rbEnt.isChecked()){
                            pcRb = "4";
                        }else{
                            if (rbGrup.isChecked()) {
                                pcRb = "5";
                            }
                        }
                    }
                }

            }
            // Spinners are saved by position, not by label.
            settings.edit()
                    .putBoolean("chkICod", chkICod.isChecked())
                    .putBoolean("chkIDes", chkIDes.isChecked())
                    .putBoolean("chkIExi", chkIExi.isChecked())
                    .putBoolean("chkIAgru", chkIAgru.isChecked())
                    .putBoolean("chkIResto", chkIResto.isChecked())
                    .putBoolean("chkITar", chkITar.isChecked())
                    .putBoolean("chkIImp", chkIImp.isChecked())
                    .putBoolean("chkIUnd", chkIUnd.isChecked())
                    .putBoolean("chkVal", chkVal.isChecked())
                    .putBoolean("chkAgru", chkAgru.isChecked())
                    .putInt("spVal", spVal.getSelectedItemPosition())
                    .putInt("spAgru", spAgru.getSelectedItemPosition())
                    .putString("orden",pcRb)
                    .commit();
        } catch(Exception e){
        }
    }

    /**
     * Adds a fixed amount to piCuerpo when a column box becomes checked and subtracts the same
     * amount when it is cleared. The total stays the sum for the checked boxes because every state
     * change, from the user or from setChecked, passes through here.
     */
    class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton bt,boolean bPulsado){
            // Example: with piUSUCod 12 and plUSUImpPress false, checking adds 13 and clearing
            // removes 13; with plUSUImpPress true the amount is 17.
            if (bt==chkICod) {
                if (!plUSUImpPress) {
                    if (bPulsado) {
                        piCuerpo=piCuerpo+piUSUCod+1;
                    } else {
                        piCuerpo=piCuerpo-(piUSUCod+1);
                    }
                } else {
                    if (bPulsado) {
                        piCuerpo=piCuerpo+piUSUCod+5;
                    } else {
                        piCuerpo=piCuerpo-(piUSUCod+5);
                    }
                }
            }
            // Fixed amounts: chkIDes 21, chkIExi 8, chkIAgru 4, chkIResto 7, chkITar 7, chkIImp 8,
            // chkIUnd 4. Example: checking chkIDes and then chkIExi from 13 gives 13 + 21 + 8 =
            // 42.
            if (bt== chkIDes) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+21;
                } else {
                    piCuerpo=piCuerpo-21;
                }
            }
            if (bt==chkIExi) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+8;
                } else {
                    piCuerpo=piCuerpo-8;
                }
            }
            if (bt==chkIAgru) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+4;
                } else {
                    piCuerpo=piCuerpo-4;
                }
            }
            if (bt==chkIResto) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+7;
                } else {
                    piCuerpo=piCuerpo-7;
                }
            }
            if (bt==chkITar) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+7;
                } else {
                    piCuerpo=piCuerpo-7;
                }
            }
            if (bt==chkIImp) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+8;
                } else {
                    piCuerpo=piCuerpo-8;
                }
            }
            if (bt==chkIUnd) {
                if (bPulsado) {
                    piCuerpo=piCuerpo+4;
                } else {
                    piCuerpo=piCuerpo-4;
                }
            }
        }
    }

}
