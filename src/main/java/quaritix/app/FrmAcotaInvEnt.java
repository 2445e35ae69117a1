/*
 * Collects the options for an inventory entry listing and hands them to either a screen list or a
 * printer activity. onCreate binds the views, opens the database, reads the general and agent
 * records, fills both spinners and then calls InicioPantalla. InicioPantalla sets defaults and,
 * when saved preferences exist, restores the last layout with its controls locked. Pressing OK
 * runs EntInvLis, which encodes order, valuation, grouping, traceability and an eight-character
 * column mask as string extras. It then asks for confirmation through DialogoAviso, which blocks
 * yes/no questions with a nested Looper loop, and on yes saves the choices to the entinv
 * preferences before starting FrmImpriEntInv or FrmListaEntInv. Any setup failure shows a notice
 * whose Aceptar closes the screen through Salida, while PulsaCheck keeps piCuerpo as a running
 * total that follows the column boxes.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * Consulta acotada entrada listado inventario
 */
public class FrmAcotaInvEnt extends Activity {

    /**
     * Helper opened in AbrirBD; it is closed together with db in Salida or onDestroy, whichever
     * runs first.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;

    /**
     * Filled by CargaGenerales; its getAge selects the agent and the 13th character of its getFun
     * gives pcTipoTRZ.
     */
    private General oGeneral;
    private Agente oAgente;

    private TextView lblTitulo;
    private LinearLayout lyTrz;
    private TextView lblPI;
    private Button btnParam;
    private Button btnSalir;
    private Button btnOK;
    private RadioButton rbPan;
    private RadioButton rbImp;
    private RadioGroup rgPI;
    private RadioButton rbCod;
    private RadioButton rbDes;
    private RadioButton rbFam;
    private RadioButton rbEnt;
    private CheckBox chkICod;
    private CheckBox chkIDes;
    private CheckBox chkIExi;
    private CheckBox chkIAgru;
    private CheckBox chkIResto;
    private CheckBox chkITar;
    private CheckBox chkIImp;
    private CheckBox chkIUnd;
    private CheckBox chkVal;
    /**
     * Assigned only in CargaSpinnerVal, so the chkVal listener, Filtros and EntInvLis all need
     * that call to have run first; the same holds for spAgru and CargaSpinnerAgru.
     */
    Spinner spVal;
    private CheckBox chkAgru;
    Spinner spAgru;
    private CheckBox chkTrz;

    /**
     * Single character from the general record; "0" hides the traceability row lyTrz. The radio
     * group listener reads it, so it must be set before InicioPantalla checks rbPan.
     */
    private String pcTipoTRZ;
    private int piAge;
    /**
     * Number parsed from the first two characters of the agent's getLIN; it is 0 when they are not
     * an integer.
     */
    private int piUSUCod;
    /**
     * Running total kept by PulsaCheck: each column box adds its amount when checked and subtracts
     * it when cleared, and InicioPantalla seeds it for the code column.
     */
    private int piCuerpo;
    /**
     * Set when the 21st character of getLIN is "1"; it switches the code column amount from
     * piUSUCod + 1 to piUSUCod + 5.
     */
    private boolean plUSUImpPress = false;
    /**
     * This and the following pl/piSS fields hold the values read back by LeeParamShared from the
     * entinv preferences and applied in InicioPantalla.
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
    private boolean plSSTrz;
    private int piSSpVal;
    private int piSSpAgru;

    private Dialog customDialog = null;
    /**
     * Answer of the last yes/no dialog, written by the Si and No buttons and read by EntInvLis
     * after DialogoAviso returns.
     */
    private boolean plResul;
    /**
     * Created for each yes/no dialog; the message posted to it is what ends the nested loop in
     * DialogoAviso.
     */
    private Handler handler = null;

    //******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_acotainvent);
        OcultaTeclado();

        try {
            lblTitulo = (TextView) findViewById(R.id.tvTip);
            lyTrz = (LinearLayout) findViewById(R.id.lytrz);
            lblPI = (TextView) findViewById(R.id.lblPI);
            rbPan = (RadioButton) findViewById(R.id.rbPantalla);
            rbImp = (RadioButton) findViewById(R.id.rbImpresora);
            rgPI = (RadioGroup) findViewById(R.id.radioGroup1);
            rbCod = (RadioButton) findViewById(R.id.rbCod);
            rbDes = (RadioButton) findViewById(R.id.rbDes);
            rbFam = (RadioButton) findViewById(R.id.rbFam);
            rbEnt = (RadioButton) findViewById(R.id.rbEnt);

            chkICod = (CheckBox) findViewById(R.id.chkICod);
            // Each column box gets a PulsaCheck, so piCuerpo follows every state change, whether
            // made by a tap or by setChecked.
            chkICod.setOnCheckedChangeListener(new PulsaCheck());
            chkIDes = (CheckBox) findViewById(R.id.chkIDes);
            chkIDes.setOnCheckedChangeListener(new PulsaCheck());
            chkIExi = (CheckBox) findViewById(R.id.chkIExi);
            chkIExi.setOnCheckedChangeListener(new PulsaCheck());
            chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
            chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
            chkIResto = (CheckBox) findViewById(R.id.chkIResto);
            chkIResto.setOnCheckedChangeListener(new PulsaCheck());
            chkITar = (CheckBox) findViewById(R.id.chkITar);
            chkITar.setOnCheckedChangeListener(new PulsaCheck());
            chkIImp = (CheckBox) findViewById(R.id.chkIImp);
            chkIImp.setOnCheckedChangeListener(new PulsaCheck());
            chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
            chkIUnd.setOnCheckedChangeListener(new PulsaCheck());

            chkTrz = (CheckBox) findViewById(R.id.chkTrz);

            chkVal = (CheckBox) findViewById(R.id.chkVal);
            // An OnClickListener runs only for taps, not for setChecked, so when InicioPantalla
            // restores chkVal the dependent boxes get their enabled state from Filtros instead.
            // Checking fires PulsaCheck on chkITar and chkIImp, adding 7 and 8; on uncheck they
            // are cleared before being disabled, so the total drops again.
            chkVal.setOnClickListener(new View.OnClickListener() {
                @Override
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

            chkAgru = (CheckBox) findViewById(R.id.chkAgru);
            // Same pattern as chkVal, here for the grouping spinner and the chkIAgru and chkIResto
            // boxes, whose PulsaCheck amounts are 4 and 7.
            chkAgru.setOnClickListener(new View.OnClickListener() {
                @Override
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
                public void onClick(View arg0) {
                    Salida(); //Sale sin realizar ninguna acción
                }
            });

            btnOK = (Button) findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    EntInvLis();
                }
            });

            lblTitulo.setText("Entrada de inventario");
            // Registered before InicioPantalla, so its rbPan.setChecked(true) already updates
            // lblPI.
            EnventosCheck();
            btnParam = (Button) findViewById(R.id.btnParam);
            btnParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Unlocks the controls that InicioPantalla locked with Filtros(false) after
                    // restoring saved settings.
                    Filtros(true);
                }
            });

            // Each step needs the previous one: the managers wrap db, the agent is read through
            // the general record's agent code, and InicioPantalla relies on both spinners,
            // pcTipoTRZ and oAgente.
            if (AbrirBD()) { // Abrir  base de datos
                CargaGestores();
                if (CargaGenerales()) {
                    piAge = oGeneral.getAge();
                    // When the agent code is 0 or the agent cannot be read, a notice is shown and
                    // the screen closes.
                    if (piAge != 0) {
                        if (CargaAgente()) {
                            CargaSpinnerVal();
                            CargaSpinnerAgru();
                            // substring(12, 13) takes the 13th character and throws when getFun is
                            // shorter; the catch below then shows its notice.
                            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                            InicioPantalla();
                        } else {
                            DialogoAviso("Listado entrada inventario", "Error leyendo agente", "", false, true, true);
                        }
                    } else {
                        DialogoAviso("Listado entrada inventario", "Agente no definido", "", false, true, true);
                    }
                } else { // Error datos generales
                    DialogoAviso("Listado entrada inventario", "Error leyendo generales", "", false, true, true);
                }
            } else {
                DialogoAviso("Listado entrada inventario", "No existe Base de Datos", "", false, true, true);
            }
        } catch (Exception ex) {
            // Any exception during setup lands here, including a short string in one of the
            // substring calls; the notice's Aceptar then closes the screen.
            DialogoAviso("Listado entrada inventario", "Error cargando agentes", ex.getMessage(), false, true, true);
        }
    }

    //******************************************************************************
    @Override
    protected void onDestroy() {
        // Salida may already have closed db, so the isOpen check keeps the close from running a
        // second time.
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    //******************************************************************************
    private void InicioPantalla() {
        // Checking rbPan fires the radio group listener set in EnventosCheck, which sets lblPI to
        // "Pantalla".
        rbPan.setChecked(true);

        chkTrz.setChecked(false);
        rbCod.setChecked(true);
        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);
        // chkICod starts disabled and is enabled only when the agent's print flag allows the code
        // column.
        chkICod.setEnabled(false);

        piCuerpo = 0;
        // A 13th character of getIMP equal to "1" enables the code column. Example: getLIN
        // starting "10" with a 21st character other than "1" gives piUSUCod 10 and piCuerpo 11;
        // with a 21st character of "1" it gives 15.
        if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUImpPress = true;
            }
            if (!plUSUImpPress) {
                piCuerpo = piUSUCod + 1;
            } else {
                piCuerpo = piUSUCod + 5;
            }

            chkICod.setEnabled(true);
            // Where this changes the box's state, PulsaCheck also runs and adds the code amount on
            // top of the value seeded above.
            chkICod.setChecked(true);
        } else {
            chkICod.setChecked(false);
        }
        // Description and existences are on by default; their PulsaCheck amounts are 21 and 8.
        chkIDes.setChecked(true);
        chkIExi.setChecked(true);

        // With a traceability type of "0" the row is hidden, and nothing in this class shows it
        // again.
        if (pcTipoTRZ.trim().equals("0")) {
            lyTrz.setVisibility(View.GONE);
        }

        // chkITar, chkIImp, chkIAgru and chkIResto stay disabled until chkVal or chkAgru enables
        // them.
        chkITar.setEnabled(false);
        chkIImp.setEnabled(false);

        chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);

        // A saved layout replaces the defaults and is shown locked. Spinner positions are applied
        // only when their box is checked, so a spinner whose box is unchecked keeps its first
        // item.
        if (LeeParamShared()) {
            // Stored order codes 1 to 4 select rbCod, rbDes, rbFam and rbEnt; any other value
            // falls back to rbCod.
            if (pcSSOrden.trim().equals("1")) {
                rbCod.setChecked(true);
            } else if (pcSSOrden.trim().equals("2")) {
                rbDes.setChecked(true);
                rbCod.setChecked(false);
            } else if (pcSSOrden.trim().equals("3")) {
                rbFam.setChecked(true);
                rbCod.setChecked(false);
            } else if (pcSSOrden.trim().equals("4")) {
                rbEnt.setChecked(true);
                rbCod.setChecked(false);
            } else {
                rbCod.setChecked(true);
            }

            chkICod.setChecked(plSSICod);
            chkIDes.setChecked(plSSIDes);
            chkIExi.setChecked(plSSIExi);

            chkIAgru.setChecked(plSSIAgru);
            chkIResto.setChecked(plSSIResto);

            chkITar.setChecked(plSSITar);
            chkIImp.setChecked(plSSIImp);
            chkIUnd.setChecked(plSSIUnd);

            chkVal.setChecked(plSSVal);
            if (chkVal.isChecked()) {
                spVal.setSelection(piSSpVal);
            }
            chkAgru.setChecked(plSSAgru);
            if (chkAgru.isChecked()) {
                spAgru.setSelection(piSSpAgru);
            }
            chkTrz.setChecked(plSSTrz);
            Filtros(false);
        } else {
            // Without saved settings the controls start unlocked, but chkICod is disabled again
            // when the agent flag left it unchecked.
            Filtros(true);
            chkICod.setEnabled(chkICod.isChecked());
        }
    }

    //******************************************************************************
    private void Pantalla(boolean lPantalla) {
        // Only updates the destination label; EntInvLis reads rbImp directly to choose the target
        // activity.
        if (lPantalla) {
            lblPI.setText("Pantalla");
        } else {
            lblPI.setText("Impresora");
        }
    }

    //******************************************************************************
    private void CargaSpinnerVal() {
        try {
            // The item text, such as "Tarifa-3", is what EntInvLis sends as Val, and the item
            // position is what GrabaParamShared stores.
            spVal = (Spinner) findViewById(R.id.spval);
            List<String> lista = new ArrayList<>();
            lista.add("Tarifa-1");
            lista.add("Tarifa-2");
            lista.add("Tarifa-3");
            lista.add("Tarifa-4");
            lista.add("Tarifa-5");
            lista.add("Tarifa-6");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spVal.setAdapter(adapter);
        } catch (Exception e) {
            DialogoAviso("Listado entrada inventario", "Error cargando spinnerVal", e.getMessage(), false, true, true);
        }
    }

    //******************************************************************************
    private void CargaSpinnerAgru() {
        try {
            // The selected text, such as "Comercial", is sent as Agru; its position is stored
            // under spAgru.
            spAgru = (Spinner) findViewById(R.id.spagru);
            List<String> lista = new ArrayList<>();
            lista.add("Consumo");
            lista.add("Comercial");
            lista.add("Logistica");
            lista.add("Almacenaje");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAgru.setAdapter(adapter);
        } catch (Exception e) {
            DialogoAviso("Listado entrada inventario", "Error cargando spinnerAgru", e.getMessage(), false, true, true);
        }
    }

    //******************************************************************************
    private void EnventosCheck() {
        // Both branches hide lyTrz again for type "0"; lblPI follows whichever of rbPan or rbImp
        // is checked.
        rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rbPan.isChecked()) {
                    Pantalla(true);
                    if (pcTipoTRZ.trim().equals("0")) {
                        lyTrz.setVisibility(View.GONE);
                    }
                } else if (rbImp.isChecked()) {
                    Pantalla(false);
                    if (pcTipoTRZ.trim().equals("0")) {
                        lyTrz.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    //******************************************************************************
    private void EntInvLis() {
        // Uses the same codes as GrabaParamShared, except that with no order radio checked this
        // sends "0" while the stored value falls back to "1".
        String lcOrden;
        if (rbCod.isChecked()) {
            lcOrden = "1";
        } else if (rbDes.isChecked()) {
            lcOrden = "2";
        } else if (rbFam.isChecked()) {
            lcOrden = "3";
        } else if (rbEnt.isChecked()) {
            lcOrden = "4";
        } else {
            lcOrden = "0";
        }

        String lcVal;
        if (chkVal.isChecked()) {
            // Sends the tariff item text, for example "Tarifa-2", or "0" when valuation is off.
            lcVal = spVal.getSelectedItem().toString().trim();
        } else {
            lcVal = "0";
        }

        String lcAgru = spAgru.getSelectedItem().toString().trim();

        String lcTrz;
        if (chkTrz.isChecked()) {
            lcTrz = "1";
        } else {
            lcTrz = "0";
        }

        // The mask has one '1' or '0' per box in the order chkICod, chkIDes, chkIExi, chkIAgru,
        // chkIResto, chkITar, chkIImp, chkIUnd. Example: only code, description and existences
        // checked gives "11100000". Adding or reordering a box shifts every later position.
        String lcCampos;
        if (chkICod.isChecked()) {
            lcCampos = "1";
        } else {
            lcCampos = "0";
        }
        if (chkIDes.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkIExi.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkIAgru.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkIResto.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkITar.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkIImp.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }
        if (chkIUnd.isChecked()) {
            lcCampos += "1";
        } else {
            lcCampos += "0";
        }

        if (rbImp.isChecked()) {
            // DialogoAviso blocks here until Si or No is pressed, so plResul already holds the
            // answer on the next line. Preferences are saved only on Si, just before the listing
            // starts.
            DialogoAviso("Entrada inventario IMPRESORA", "", "¿Confirma listado?", true, true, false);
            if (plResul) {
                GrabaParamShared();
                // Both targets receive the same five string extras: Ord, Val, Agru, TRZ and Camp.
                Intent i = new Intent(this, FrmImpriEntInv.class);
                Bundle codigos = new Bundle();
                codigos.putString("Ord", lcOrden);   //Orden
                codigos.putString("Val", lcVal);   //Valoración
                codigos.putString("Agru", lcAgru);   //Agrupado
                codigos.putString("TRZ", lcTrz);   //trazabilidad
                codigos.putString("Camp", lcCampos);   //Campos
                i.putExtras(codigos);
                startActivity(i);
            }
        } else {
            DialogoAviso("Entrada inventario PANTALLA", "", "¿Confirma listado?", true, true, false);
            if (plResul) {
                GrabaParamShared();
                Intent i = new Intent(this, FrmListaEntInv.class);
                Bundle codigos = new Bundle();
                codigos.putString("Ord", lcOrden);   //Orden
                codigos.putString("Val", lcVal);   //Valoración
                codigos.putString("Agru", lcAgru);   //Agrupado
                codigos.putString("TRZ", lcTrz);   //trazabilidad
                codigos.putString("Camp", lcCampos);   //Campos
                i.putExtras(codigos);
                startActivity(i);
            }
        }
    }

    //******************************************************************************

    //******************************************************************************
    public boolean AbrirBD() {
        try {
            // Any exception while creating the helper or opening the writable database returns
            // false, and onCreate then reports that no database exists.
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    //******************************************************************************
    private boolean CargaGestores() {
        try {
            // Both managers share the same db; onCreate ignores this method's result.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    //******************************************************************************
    private boolean CargaGenerales() {
        boolean lbResul = false;
        try {
            // A null record or any exception makes this return false.
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                lbResul = true;
            }
        } catch (Exception e) {
        }
        return lbResul;
    }

    //******************************************************************************
    private boolean CargaAgente() {
        boolean lbResul = false;
        try {
            // Looks up the agent by the general record's agent code; a null result or an exception
            // returns false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                lbResul = true;
            }
        } catch (Exception e) {
        }
        return lbResul;
    }

    //******************************************************************************
    private void Salida() {
        // Closing here lets onDestroy find the database closed and skip its own close.
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        this.finish();
        setResult(RESULT_OK);
        this.finish();
    }

    //******************************************************************************
    private int StringToInteger(String pcValor) {
        // Commas become dots before parsing, so "1,5" turns into "1.5", which parseInt rejects,
        // and the result is 0; " 12" gives 12. Only NumberFormatException is caught, so a null
        // argument throws.
        int liNum = 0;
        try {
            liNum = Integer.parseInt(pcValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            liNum = 0;
        }
        return liNum;
    }

    //******************************************************************************
    public void DialogoAviso(String cTitulo, String cLin1, String cLin2, boolean lVerSiNo, boolean lEsperar, final boolean lSalir) {

        // The handler is bound to this thread's looper. Its callback throws so that, when a Si or
        // No press posts a message, the exception unwinds out of Looper.loop below and is
        // swallowed there, handing control back to the caller.
        if (lVerSiNo) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(FrmAcotaInvEnt.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog ends only through its buttons. A back press would
        // otherwise dismiss it without posting the message, and a blocked caller would stay inside
        // the nested loop.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView lblTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        lblTitulo.setText(cTitulo);

        TextView lblMensaje = (TextView) customDialog.findViewById(R.id.tvMsj1);
        lblMensaje.setText(cLin1);
        TextView lblMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        lblMsj2.setText(cLin2);

        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        LinearLayout lyBtSiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lblMensaje.setText(cLin1);

        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btnAcep = (Button) customDialog.findViewById(R.id.btAceptar);
        btnNo.setBackgroundResource(R.drawable.degradado_verde);
        btnSi.setBackgroundResource(R.drawable.degradado_verde);
        btnAcep.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout llinear2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        llinear2.setBackgroundResource(R.drawable.degradado_verde);

        // Notices show only Aceptar and questions show only Si and No. This is why those two
        // buttons can rely on handler having been created for the current dialog.
        if (!lVerSiNo) {
            lyBtSiNo.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        } else {
            lyBtSiNo.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //"No"
                plResul = false;
                // plResul is set before posting, so the caller reads the new answer once the loop
                // unwinds.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //"Si"
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btnAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //"Aceptar"
                customDialog.dismiss();
                // Error notices pass lSalir true, so Aceptar closes the screen; the confirmation
                // dialogs in this class hide this button.
                if (lSalir) {
                    Salida();
                }
            }
        });

        customDialog.show();

        // With lEsperar on a Si/No dialog, the caller blocks here while this loop keeps dispatching
        // UI events. EntInvLis depends on this to read plResul only after the user has answered.
        if (lEsperar && lVerSiNo)
            try {
                // The loop ends only when the handler callback throws, and the catch absorbs that
                // exception. Without Si/No the method returns right after show(), even with
                // lEsperar true.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
    }

    //******************************************************************************
    private void OcultaTeclado() {
        // Keeps the soft keyboard hidden for this window and also hides it now if a view already
        // has focus. Right after setContentView there may be no focused view, hence the null
        // check.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //******************************************************************************
    private void Filtros(boolean lHabil) {
        // Enables or disables all ordering, column and option controls together; the spinners and
        // the boxes that follow chkVal or chkAgru are enabled only while that box is checked.
        // Passing false locks a restored layout until btnParam re-enables it.
        rbDes.setEnabled(lHabil);
        rbCod.setEnabled(lHabil);
        rbFam.setEnabled(lHabil);
        rbEnt.setEnabled(lHabil);

        chkICod.setEnabled(lHabil);
        chkIDes.setEnabled(lHabil);
        chkIExi.setEnabled(lHabil);
        chkIAgru.setEnabled(lHabil && chkAgru.isChecked());
        chkIResto.setEnabled(lHabil && chkAgru.isChecked());
        chkITar.setEnabled(lHabil && chkVal.isChecked());
        chkIImp.setEnabled(lHabil && chkVal.isChecked());
        chkIUnd.setEnabled(lHabil);
        chkVal.setEnabled(lHabil);
        chkAgru.setEnabled(lHabil);
        chkTrz.setEnabled(lHabil);

        spVal.setEnabled(lHabil && chkVal.isChecked());
        spAgru.setEnabled(lHabil && chkAgru.isChecked());
    }

    //******************************************************************************
    private boolean LeeParamShared() {
        boolean lbResul = false;

        try {
            // Returns true only when at least one stored box value is true. A fresh or all-false
            // store counts as no saved layout, even though order and spinner positions have
            // defaults of "1", 1 and 1.
            SharedPreferences preferences = getSharedPreferences("entinv", MODE_PRIVATE);
            plSSICod = preferences.getBoolean("chkICod", false);
            plSSIDes = preferences.getBoolean("chkIDes", false);
            plSSIExi = preferences.getBoolean("chkIExi", false);
            plSSIAgru = preferences.getBoolean("chkIAgru", false);
            plSSIResto = preferences.getBoolean("chkIResto", false);
            plSSITar = preferences.getBoolean("chkITar", false);
            plSSIImp = preferences.getBoolean("chkIImp", false);
            plSSIUnd = preferences.getBoolean("chkIUnd", false);
            plSSVal = preferences.getBoolean("chkVal", false);
            plSSAgru = preferences.getBoolean("chkAgru", false);
            plSSTrz = preferences.getBoolean("chkTrz", false);

            piSSpVal = preferences.getInt("spVal", 1);
            piSSpAgru = preferences.getInt("spAgru", 1);
            pcSSOrden = preferences.getString("orden", "1");

            if (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd) {
                lbResul = true;
            } else if (plSSVal || plSSAgru || plSSTrz) {
                lbResul = true;
            }
        } catch (Exception e) {
        }
        return lbResul;
    }

    //******************************************************************************
    private void GrabaParamShared() {
        try {
            String lcOrden;
            if (rbCod.isChecked()) {
                lcOrden = "1";
            } else if (rbDes.isChecked()) {
                lcOrden = "2";
            } else if (rbFam.isChecked()) {
                lcOrden = "3";
            } else if (rbEnt.isChecked()) {
                lcOrden = "4";
            } else {
                lcOrden = "1";
            }

            SharedPreferences preferences = getSharedPreferences("entinv", MODE_PRIVATE);
            // Each key is written by its own edit and synchronous commit. Because exceptions are
            // swallowed, a failure partway leaves the earlier keys saved.
            preferences.edit().putBoolean("chkICod", chkICod.isChecked()).commit();
            preferences.edit().putBoolean("chkIDes", chkIDes.isChecked()).commit();
            preferences.edit().putBoolean("chkIExi", chkIExi.isChecked()).commit();
            preferences.edit().putBoolean("chkIAgru", chkIAgru.isChecked()).commit();
            preferences.edit().putBoolean("chkIResto", chkIResto.isChecked()).commit();
            preferences.edit().putBoolean("chkITar", chkITar.isChecked()).commit();
            preferences.edit().putBoolean("chkIImp", chkIImp.isChecked()).commit();
            preferences.edit().putBoolean("chkIUnd", chkIUnd.isChecked()).commit();
            preferences.edit().putBoolean("chkVal", chkVal.isChecked()).commit();
            preferences.edit().putBoolean("chkAgru", chkAgru.isChecked()).commit();
            preferences.edit().putBoolean("chkTrz", chkTrz.isChecked()).commit();

            // Spinner positions are saved even when their box is unchecked; InicioPantalla applies
            // them only when the restored box is checked.
            preferences.edit().putInt("spVal", spVal.getSelectedItemPosition()).commit();
            preferences.edit().putInt("spAgru", spAgru.getSelectedItemPosition()).commit();
            preferences.edit().putString("orden", lcOrden).commit();
        } catch (Exception e) {
        }
    }

    //***************************************************************************************
    class PulsaCheck implements CheckBox.OnCheckedChangeListener {
        /**
         * Shared by every column box. Android calls it only when a box's state actually changes,
         * so each add has a matching subtract.
         */
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Boxes are matched by identity. Amounts are piUSUCod + 1 for code (+ 5 with
            // plUSUImpPress), 21 for description, 8 for existences, 4 for chkIAgru, 7 for
            // chkIResto, 7 for chkITar, 8 for chkIImp and 4 for chkIUnd. Example: with piUSUCod 10
            // and no press flag, checking code and then description raises piCuerpo by 11 + 21 =
            // 32.
            if (view == (chkICod)) {
                if (!plUSUImpPress) {
                    if (isChecked) {
                        piCuerpo += (piUSUCod + 1);
                    } else {
                        piCuerpo -= (piUSUCod + 1);
                    }
                } else {
                    if (isChecked) {
                        piCuerpo += (piUSUCod + 5);
                    } else {
                        piCuerpo -= (piUSUCod + 5);
                    }
                }
            }
            if (view == (chkIDes)) {
                if (isChecked) {
                    piCuerpo += 21;
                } else {
                    piCuerpo -= 21;
                }
            }
            if (view == (chkIExi)) {
                if (isChecked) {
                    piCuerpo += 8;
                } else {
                    piCuerpo -= 8;
                }
            }
            if (view == (chkIAgru)) {
                if (isChecked) {
                    piCuerpo += 4;
                } else {
                    piCuerpo -= 4;
                }
            }
            if (view == (chkIResto)) {
                if (isChecked) {
                    piCuerpo += 7;
                } else {
                    piCuerpo -= 7;
                }
            }
            if (view == (chkITar)) {
                if (isChecked) {
                    piCuerpo += 7;
                } else {
                    piCuerpo -= 7;
                }
            }
            if (view == (chkIImp)) {
                if (isChecked) {
                    piCuerpo += 8;
                } else {
                    piCuerpo -= 8;
                }
            }
            if (view == (chkIUnd)) {
                if (isChecked) {
                    piCuerpo += 4;
                } else {
                    piCuerpo -= 4;
                }
            }

        }
    }
    //***************************************************************************************

}
