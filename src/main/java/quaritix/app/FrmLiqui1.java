package quaritix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;

/**
 * Options screen built on pantalla_liqui1: output destination, breakdown checkboxes and date. On
 * creation it opens the database and loads the general and agent data before the initial screen is
 * set.
 */
public class FrmLiqui1 extends Fragment {

    //region Variables
    private Dialog customDialog = null;
    private Handler handler = null;

    private CheckBox chkF, chkA, chkP, chkN, chkNombre, chkDesgloBas, chkDesgloDoc, chkDesgloCob, chkDesgloRela,
            chknovista, chkNE, chkResumen, chkDesgloGas, chkListExis;
    private TextView lblPI;
    private Button btnSalir, btnOK, btnParam, btnfecha;
    private EditText etFecha;
    private RadioGroup rg1, rg2, rg3;
    private RadioButton rbPantalla, rbImpresora, rbOnLine, rbResum, rbDesglo, rbArtVen, rbArtCad,
            rbTodos, rbActivos, rbUCsm, rbUCom, rbULog, rbUAlm;
    private LinearLayout lyP, lyAgru, lyInforme, lyTipo, lyTipoArt, lyNovisi, lyTipDoc, lyFecha;
    private boolean plYaCargaDoc, plSoloLee, plFac, plAlb, plPed, plCob, plADev, plPDev, plFDev, plResul, plNE;
    private boolean plchkF, plchkA, plchkP, plchkN, plchknovista, plchkNombre, plchkDesgloBas, plchkDesgloDoc,
            plchkDesgloCob, plchkDesgloRela, plchkNE, plchkResumen, plchkDesgloGas;

    private int piXXLin, piXXCorte, piXXPie, piXXCab, piXXPapel, piXXPieTinta, piDeciCan;
    private String pcTipoArt, pcCliEnvio, pcConsumo, pcShEmisor, pcShEmpresa, pcShDelegacion, pcShLicencia, pcUsu, pcShHttp, pcShHttpEX;
    private float pdAReq, pdAReq1, pdAReq2, pdAReq3, pdABas, pdABas0, pdABas1, pdABas2, pdABas3, pdAIva, pdAIva1,
            pdAIva2, pdAIva3, pdAImp, pdACob, pdAEfec, pdADev, pdFReq, pdFReq1, pdFReq2, pdFReq3, pdFBasR1, pdFBasR2,
            pdFBasR3, pdFBas, pdFBas0, pdFIva, pdFIva1, pdFIva2, pdFIva3, pdFImp, pdFCob, pdFEfec, pdFDev, pdFBasI1,
            pdFBasI2, pdFBasI3, pdPReq, pdPReq1, pdPReq2, pdPReq3, pdPBas, pdPBas0, pdPBas1, pdPBas2, pdPBas3, pdPIva,
            pdPIva1, pdPIva2, pdPIva3, pdPImp, pdPCob, pdPDev, pdTOTVentas, pdTOTCargas, pdTOTImporte, pdTOTStock,
            pdNBas, pdNImp, pdGCob, pdGEfec, pdCCob, pdCEfec, pdPorI1, pdPorI2, pdPorI3, pdPorR1, pdPorR2, pdPorR3;
    private int piHueco = 0;
    private int[] piLinporPag = new int[50];
    private int piANum, piFNum, piPNum, piCNum, piNNum, piTOTArt;
    private int piGNum = 0;
    private int piInd, piDiaSem;
    private float pdSUMPAG = 0.0F, pdSUMEFE = 0.0F, pdSUMDOC = 0.0F, pdSUMCOB = 0.0F, pdSUMGAS = 0.0F;

    //Bluetooth
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * volatile so that a change made on one thread is seen by workerThread without extra locking.
     */
    volatile boolean stopWorker;

    //BD
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    public GestorAuditoria gestorAUDI;
    private GestorTmpImp gestorIMP;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorCliente gestorCliente;
    private GestorGeneral gestorGEN;
    private GestorTmpW gestorTMPW;

    private Agente oAgente;
    private General oGeneral;
    private Cliente oCliente;
    private final static int piMenGastos = 1;
    private int x, y;
    private float oldval;
    public static final int REQUEST_CODE = 100;

    private boolean plListadoExi, plGas;

    //Para no lanzar 2 veces seguidas Gastos
    private boolean plYaDedo = false;
    private boolean plCliNoVisActivos = false;
    private int longpressCount;

    //endregion

    // Arrastrar el dedo sobre el panel lanza la pantalla de gastos
    View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking with ACTION_MASK drops the pointer index bits, so DOWN and MOVE match even
            // when a second finger is on the panel.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                x = (int) event.getX();
                y = (int) event.getY();
                oldval = x + y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                int pos = (int) (event.getX() + event.getY());
                // Position is tracked as the sum x + y, so a diagonal move where one axis grows as
                // much as the other falls shrinks does not count. Only a change of more than 1
                // pixel in the sum counts.
                if (Math.abs(oldval - pos) > 1.0F) {
                    longpressCount++;
                    // Every fourth move that passes the threshold counts as one drag. Reaching it
                    // resets the counter and opens the expenses screen.
                    if (longpressCount == 1) {
                        x = x + 1;
                    } else if (longpressCount == 4) {
                        longpressCount = 0;
                        // plYaDedo stays true after the launch, so later drags do nothing until
                        // onActivityResult clears it. Without it, one long drag would open the
                        // screen several times.
                        if (!plYaDedo) {
                            plYaDedo = true;
                            LanzarGastos();
                        }
                    }
                    oldval = event.getX() + event.getY();
                }
            }
            // Returning true consumes ACTION_DOWN. Without it Android stops sending the following
            // MOVE events to this panel and the drag is never detected.
            return true;
        }
    };

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added. For example, day 5 and monthOfYear 2 give
            // "05/03/" followed by the year.
            etFecha.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/"
                    + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "/" + String.valueOf(year));
        }
    };

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay and
     * must not take arguments.
     */
    public FrmLiqui1() {
        // Required empty public constructor
    }

    public static FrmLiqui1 newInstance() {

        return new FrmLiqui1();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host activity that this fragment adds items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This ignores requestCode and resultCode. Any activity that returns here allows the drag
        // gesture to open the expenses screen again.
        plYaDedo = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pantalla_liqui1, container, false);

        lblPI = (TextView) root.findViewById(R.id.lblPI);
        rbPantalla = (RadioButton) root.findViewById(R.id.rbPantalla);
        rbImpresora = (RadioButton) root.findViewById(R.id.rbImpresora);
        rbOnLine = (RadioButton) root.findViewById(R.id.rbOnLine);
        rbResum = (RadioButton) root.findViewById(R.id.rbResum);
        rbDesglo = (RadioButton) root.findViewById(R.id.rbDesglo);
        rbArtVen = (RadioButton) root.findViewById(R.id.rbArtVen);
        rbArtCad = (RadioButton) root.findViewById(R.id.rbArtCad);
        rbTodos = (RadioButton) root.findViewById(R.id.rbTodos);
        rbActivos = (RadioButton) root.findViewById(R.id.rbActivos);
        lyTipo = (LinearLayout) root.findViewById(R.id.lyTipo);
        lyInforme = (LinearLayout) root.findViewById(R.id.lyInforme);
        lyAgru = (LinearLayout) root.findViewById(R.id.lyAgru);
        lyTipoArt = (LinearLayout) root.findViewById(R.id.lyTipoArt);
        lyNovisi = (LinearLayout) root.findViewById(R.id.lyNoVisi);
        lyTipDoc = (LinearLayout) root.findViewById(R.id.lyTipDoc);
        lyP = (LinearLayout) root.findViewById(R.id.lyP);
        lyP.setOnTouchListener(MyOnTouchListener);
        lyFecha = (LinearLayout) root.findViewById(R.id.lyfecha);
        etFecha = (EditText) root.findViewById(R.id.etFecha);
        btnfecha = (Button) root.findViewById(R.id.btnfecha);
        // The date field is read-only. It changes only through the date picker opened by btnfecha,
        // which always writes dd/MM/yyyy.
        etFecha.setEnabled(false);


        chkNE = (CheckBox) root.findViewById(R.id.chkNE);
        chkResumen = (CheckBox) root.findViewById(R.id.chkResumen);
        chkDesgloDoc = (CheckBox) root.findViewById(R.id.chkDesgloDoc);
        chkDesgloCob = (CheckBox) root.findViewById(R.id.chkDesgloCob);
        chkDesgloGas = (CheckBox) root.findViewById(R.id.chkDesgloGas);
        chkListExis = (CheckBox) root.findViewById(R.id.chkListaExi);
        chkDesgloRela = (CheckBox) root.findViewById(R.id.chkDesgloRela);
        // This uses a click listener, unlike chknovista's checked-change listener. Calling
        // setChecked from code does not show or hide the article-type, grouping and document-type
        // panels, so they must be set by hand when the box is changed in code.
        chkDesgloRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    lyTipoArt.setVisibility(View.VISIBLE);
                    lyAgru.setVisibility(View.VISIBLE);
                    lyTipDoc.setVisibility(View.VISIBLE);
                } else {
                    lyTipoArt.setVisibility(View.GONE);
                    lyAgru.setVisibility(View.GONE);
                    lyTipDoc.setVisibility(View.GONE);
                }
            }
        });
        rbUCsm = (RadioButton) root.findViewById(R.id.rbUCsm);
        rbUCom = (RadioButton) root.findViewById(R.id.rbUCom);
        rbULog = (RadioButton) root.findViewById(R.id.rbULog);
        rbUAlm = (RadioButton) root.findViewById(R.id.rbUAlm);
        chkF = (CheckBox) root.findViewById(R.id.chkF);
        chkA = (CheckBox) root.findViewById(R.id.chkA);
        chkP = (CheckBox) root.findViewById(R.id.chkP);
        chkN = (CheckBox) root.findViewById(R.id.chkN);
        chkNombre = (CheckBox) root.findViewById(R.id.chkNombre);
        chkDesgloBas = (CheckBox) root.findViewById(R.id.chkDesgloBas);
        chknovista = (CheckBox) root.findViewById(R.id.chknovista);
        // A checked-change listener also fires on setChecked from code, so the no-visit panel
        // always follows the box state.
        chknovista.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    lyNovisi.setVisibility(View.VISIBLE);
                } else {
                    lyNovisi.setVisibility(View.GONE);
                }
            }
        });

        btnSalir = (Button) root.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        btnOK = (Button) root.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Liquida();
            }
        });
        btnParam = (Button) root.findViewById(R.id.btnParam);
        btnParam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // chkNE is enabled only while visible. PantaINI hides it for agents without NE
                // control, and this keeps it from becoming active in that case.
                if (chkNE.getVisibility() == View.VISIBLE) {
                    chkNE.setEnabled(true);
                }
                chkDesgloDoc.setEnabled(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloGas.setEnabled(true);
                chkDesgloRela.setEnabled(true);
                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);
                chkResumen.setEnabled(true);
                chkListExis.setEnabled(true);
                chknovista.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        });

        rg1 = (RadioGroup) root.findViewById(R.id.radioGroup1);
        // Output choice: screen gives Pantalla(true, false), printer gives Pantalla(false, false),
        // online gives Pantalla(false, true).
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbPantalla.isChecked()) {
                    Pantalla(true, false);
                } else if (rbImpresora.isChecked()) {
                    Pantalla(false, false);
                } else if (rbOnLine.isChecked()) {
                    Pantalla(false, true);
                }
            }
        });

        rg2 = (RadioGroup) root.findViewById(R.id.radioGroup2);
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbResum.isChecked()) {
                } else if (rbDesglo.isChecked()) {
                }
            }
        });

        rg3 = (RadioGroup) root.findViewById(R.id.radioTipoArt);
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbArtVen.isChecked()) {
                } else if (rbArtCad.isChecked()) {
                }
            }
        });

        btnfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        stringArrayExample();

        // Each load step runs only if the one before it succeeded. On any failure only a notice is
        // shown, PantaINI is skipped, and the returned view keeps its controls in their layout
        // state.
        if (AbrirBD()) {
            // The result of leeParametros is not checked, so the later steps run whatever it
            // returns.
            leeParametros();
            if (CargaGestores()) {
                if (CargaGenerales()) {
                    if (CargaAgente()) {
                        CargaUsuario();

                        PantaINI();

                        try {
                            // If DiaSemana throws ParseException, piDiaSem keeps its previous
                            // value, which is 0 on first creation.
                            piDiaSem = DiaSemana();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }

        } else {
            Aviso("No existe BD");
        }
        return root;
    }

    private void PantaINI() {
        //************* Cargamos pantalla inicial **********

        piDeciCan = oGeneral.getDeciCan();
        String pcNE = "";
        // Only the first character of the agent's NE value counts, and the agent has NE control
        // only when that character is "1". An empty NE value makes substring throw here.
        pcNE = oAgente.getNE().substring(0, 1);
        if (!pcNE.trim().equals("1")) {
            //Si no tiene control de NO_CLiente, quitamos de pantalla
            chkNE.setChecked(false);
            chkNE.setVisibility(View.GONE);
            chkN.setChecked(false);
            chkN.setVisibility(View.GONE);
        }
        // If rbPantalla changes state, the radioGroup1 listener calls Pantalla(true, false). If it
        // was already checked, no change event fires, so the explicit call below makes sure the
        // screen is set up in both cases.
        rbPantalla.setChecked(true);
        Pantalla(true, false);
    }


}
