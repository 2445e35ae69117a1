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
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import quaritix.beans.MdShared;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import java.io.UnsupportedEncodingException;
import android.content.Context;
import java.util.Calendar;
import quaritix.uti.DatePickerFragment;

/**
 * Options screen built on pantalla_liqui1: output destination, breakdown checkboxes and date. On
 * creation it opens the database and loads the general and agent data before the initial screen is
 * set.
 */
@SuppressWarnings("ALL")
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

    private int piXXLin, piXXCorte, piXXPie, piXXCab, piXXPapel, piXXPieTinta, piDeciCan;
    private String pcTipoArt, pcCliEnvio, pcConsumo, pcShEmisor, pcShEmpresa, pcShDelegacion, pcShLicencia, pcUsu, pcShHttp, pcShHttpEX;
    private float pdAReq, pdAReq1, pdAReq2, pdAReq3, pdABas, pdABas0, pdABas1, pdABas2, pdABas3, pdAIva, pdAIva1,
            pdAIva2, pdAIva3, pdAImp, pdACob, pdAEfec, pdADev, pdFReq, pdFReq1, pdFReq2, pdFReq3, pdFBasR1, pdFBasR2,
            pdFBasR3, pdFBas, pdFBas0, pdFIva, pdFIva1, pdFIva2, pdFIva3, pdFImp, pdFCob, pdFEfec, pdFDev, pdFBasI1,
            pdFBasI2, pdFBasI3, pdPReq, pdPReq1, pdPReq2, pdPReq3, pdPBas, pdPBas0, pdPBas1, pdPBas2, pdPBas3, pdPIva,
            pdPIva1, pdPIva2, pdPIva3, pdPImp, pdPCob, pdPDev, pdTOTVentas, pdTOTCargas, pdTOTImporte, pdTOTStock,
            pdNBas, pdNImp, pdGCob, pdGEfec, pdCCob, pdCEfec, pdPorI1, pdPorI2, pdPorI3, pdPorR1, pdPorR2, pdPorR3;
    private int piHueco = 0;
    private int piDiaSem;
    private float pdSUMDOC = 0.0F, pdSUMCOB = 0.0F;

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
    private GestorBD myBDAdapter;
    public GestorAuditoria gestorAUDI;
    private GestorTmpImp gestorIMP;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorCliente gestorCliente;
    private GestorGeneral gestorGEN;
    private GestorTmpW gestorTMPW;
    private Cliente oCliente;
    private final static int piMenGastos = 1;
    private int x, y;
    private float oldval;
    public static final int REQUEST_CODE = 100;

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

                        piDiaSem = DiaSemana();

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
    private boolean plResul;

    private boolean plchkF, plchkA, plchkP, plchkN, plchkNE, plchkNombre, plchkDesgloBas, plchkDesgloDoc, plchkDesgloCob
            , plchkDesgloGas, plchkDesgloRela, plchkResumen, plchknovista, plListadoExi, plYaCargaDoc;

    private void Pantalla(boolean lpPantalla, boolean lpOnLine) {

        if (lpPantalla || lpOnLine) {
            lblPI.setText("(Pantalla)");
            rbResum.setChecked(true);
            chkNE.setChecked(false);
            chkDesgloDoc.setChecked(false);
            chkDesgloCob.setChecked(false);
            chkDesgloGas.setChecked(false);
            chkDesgloRela.setChecked(false);
            chkResumen.setChecked(false);
            chkListExis.setChecked(false);
            chknovista.setChecked(false);
            rbArtVen.setChecked(true);
            chkResumen.setVisibility(View.GONE);

            chkF.setChecked(false);
            chkA.setChecked(false);
            chkP.setChecked(false);
            chkN.setChecked(false);
            chkNombre.setChecked(false);
            chkDesgloBas.setChecked(false);

            rbDesglo.setEnabled(false);
            chkNE.setEnabled(false);
            chknovista.setEnabled(false);
            chkDesgloDoc.setEnabled(false);
            chkDesgloCob.setEnabled(false);
            chkDesgloGas.setEnabled(false);
            chkDesgloRela.setEnabled(false);

            chkF.setEnabled(false);
            chkA.setEnabled(false);
            chkP.setEnabled(false);
            chkN.setEnabled(false);

            chkNombre.setEnabled(false);
            chkDesgloBas.setEnabled(false);
            rbUCsm.setEnabled(false);
            rbUCom.setEnabled(false);
            rbULog.setEnabled(false);
            rbUAlm.setEnabled(false);
            rbArtCad.setEnabled(false);
            rbArtVen.setEnabled(false);

            rbTodos.setEnabled(false);
            rbActivos.setEnabled(false);

            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);

            //ON-LINE: PIDE FECHA DE LIQUIDACION
            if (lpOnLine) {
                lblPI.setText("(On-Line)");
                lyFecha.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    etFecha.setText(format.format(new Date()));
                    if (etFecha.getVisibility() == View.VISIBLE) etFecha.setText(format.format(new Date()));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {

            lyTipo.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);

            lyInforme.setVisibility(View.VISIBLE);

            lblPI.setText("(Impresora)");
            rbDesglo.setEnabled(true);
            rbDesglo.setChecked(true);

            //LEE PLANTILLA
            if (LeeParamShared()) {
                if (chkNE.getVisibility() == View.VISIBLE) chkNE.setChecked(plchkNE);
                chkDesgloDoc.setChecked(plchkDesgloDoc);
                chkDesgloCob.setChecked(plchkDesgloCob);
                chkDesgloGas.setChecked(plchkDesgloGas);
                chknovista.setChecked(plchknovista);
                chkDesgloRela.setChecked(plchkDesgloRela);
                rbActivos.setChecked(plCliNoVisActivos);

                if(plchkDesgloRela) {
                    lyTipoArt.setVisibility(View.VISIBLE);
                    lyAgru.setVisibility(View.VISIBLE);
                    lyTipDoc.setVisibility(View.VISIBLE);
                    if(pcTipoArt.trim().equals("1")) rbArtVen.setChecked(true); else rbArtCad.setChecked(true);
                    if(pcConsumo.trim().equals("1")) rbUCsm.setChecked(true);
                    else if(pcConsumo.trim().equals("2")) rbUCom.setChecked(true);
                    else if(pcConsumo.trim().equals("3")) rbULog.setChecked(true);
                    else if(pcConsumo.trim().equals("4")) rbUAlm.setChecked(true);
                }
                else {
                    lyTipoArt.setVisibility(View.GONE);
                    lyAgru.setVisibility(View.GONE);
                    lyTipDoc.setVisibility(View.GONE);
                }
                if(plCliNoVisActivos) rbActivos.setChecked(true); else rbTodos.setChecked(true);
                chkF.setChecked(plchkF);
                chkA.setChecked(plchkA);
                chkP.setChecked(plchkP);
                if (chkNE.getVisibility() == View.VISIBLE) chkN.setChecked(plchkN);
                chkNombre.setChecked(plchkNombre);
                chkDesgloBas.setChecked(plchkDesgloBas);
                chkResumen.setVisibility(View.VISIBLE);
                chkResumen.setChecked(plchkResumen);
                chkListExis.setChecked(plListadoExi);

                if (chkNE.getVisibility() == View.VISIBLE) chkNE.setEnabled(false);
                chkDesgloDoc.setEnabled(false);
                chkDesgloCob.setEnabled(false);
                chkDesgloGas.setEnabled(false);
                chknovista.setEnabled(false);
                rbArtCad.setEnabled(false);
                rbArtVen.setEnabled(false);
                chkDesgloRela.setEnabled(false);
                rbUCsm.setEnabled(false);
                rbUCom.setEnabled(false);
                rbULog.setEnabled(false);
                rbUAlm.setEnabled(false);
                chkF.setEnabled(false);
                chkA.setEnabled(false);
                chkP.setEnabled(false);
                chkN.setEnabled(false);
                chkNombre.setEnabled(false);
                chkDesgloBas.setEnabled(false);
                chkResumen.setEnabled(false);
                chkListExis.setEnabled(false);
                rbTodos.setEnabled(false);
                rbActivos.setEnabled(false);
            } else {
                chkNE.setEnabled(true);
                chkDesgloDoc.setEnabled(true);
                chkDesgloDoc.setChecked(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloCob.setChecked(true);
                chkDesgloGas.setEnabled(true);
                chknovista.setEnabled(true);
                chkDesgloGas.setChecked(true);
                chknovista.setChecked(true);
                chkDesgloRela.setEnabled(true);
                chkResumen.setChecked(false);
                chkListExis.setEnabled(true);
                chkResumen.setVisibility(View.VISIBLE);
                lyTipoArt.setVisibility(View.GONE);
                lyAgru.setVisibility(View.GONE);

                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkF.setChecked(true);
                chkA.setChecked(true);
                chkP.setChecked(true);
                chkN.setChecked(true);

                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);
                lyTipDoc.setVisibility(View.GONE);

                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        }
    }

    //MENU OPCIONES GASTOS/////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        MenuItem menuItem1 = menu.add(Menu.NONE, 1, Menu.NONE, "Gastos diarios");
        menuItem1.getIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (1):
                LanzarGastos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void LanzarGastos() {
        Intent intent = new Intent(getActivity(), FrmVPGastos.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void Liquida() {

        if (rbPantalla.isChecked()) {
            gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0,
                    0, 0, oAgente.getCodigo(), 0, "");

            Intent intent = new Intent(getActivity(), FrmLiquiTotales.class);
            startActivity(intent);

        } else if (rbImpresora.isChecked()) {

            //////////PREGUNTA/CONFIRMA IMPRESION///////////////
            DialogoAviso("Impresión liquidación", "", "¿Confirma IMPRESION?", true);
            if (plResul) {
                //GRABA PLANTILLA
                GrabaParamShared();

                //CARGA CONSULTA.
                if (GeneraTMP()) {
                    gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0,
                            0, 0, oAgente.getCodigo(), 0, "");
                }

                Intent intent = new Intent(getActivity(), FrmImpriLiquida.class);
                startActivityForResult(intent, REQUEST_CODE);
            }

        } else {

            boolean lpDatos = false;
            if (ExecuteScalar("SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''") > 0) lpDatos = true;

            if (ExecuteScalar("SELECT fiCob_Ind FROM Cobros") > 0) lpDatos = true;

            if (lpDatos) Aviso("Datos todavia sin enviar");

            LiquiOnLine();
        }
    }

    private void LiquiOnLine() {
        try {

            if (pcUsu == null || pcUsu.trim().equals("")) {
                Toast.makeText(getActivity(), ("Agente sin usuario vinculado"), Toast.LENGTH_LONG).show();
                return;

            } else {

                oGeneral.getVarios().substring(35, 40).trim();

                String cLoginWCF = pcUsu;
                String cUrl = "http://" + FrmStart.cshExterna.trim() + "/teraweb/ConsulCliAndroid.aspx?Usu= " + cLoginWCF +
                        "&Emp=" + FrmStart.cshEmpresa + "&del=" + FrmStart.cshDelegacion + "&usu=" + pcUsu + "&Ejer=" + oGeneral.getEje() + "&Emisor=" + pcShEmisor +
                        "&Agente=" + oGeneral.getAge() + "&cFechaLiq=" + etFecha.getText().toString() + "&cConsul=liqui";

                Intent intent = new Intent(getActivity(), FrmWebView.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("Direccion", cUrl);
                intent.putExtras(mBundle);
                startActivity(intent);
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isOnline() {
        boolean lpReto = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getActivity().getSystemService(getContext().CONNECTIVITY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Sin permiso para consultar la red: se supone conectado
                Boolean lpCorre = true;

                return lpCorre;
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                lpReto = true;
            } else {
                lpReto = false;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "isOnline() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lpReto;
    }

    private boolean GeneraTMP() {
        boolean lpCorre = false;
        try {
            piInd = 0;
            gestorIMP.Acera();

            if (oAgente.getImpresora() == 1)
            {
                if (pcShLicencia.trim().equals("HIE"))
                {
                    if (!CargaCABEEpson()) {
                        Aviso("Error cargando Cabecera");
                        return lpCorre;
                    }
                    if (!CargaCUERPOEpson()) {
                        Aviso("Error cargando Cuerpo");
                        return lpCorre;
                    }
                    if (!CargaPIE1()) {
                        Aviso("Error cargando Pie");
                        return lpCorre;
                    }
                    TestOcupa();
                } else {
                    if (!CargaCABE1()) {
                        Aviso("Error cargando Cabecera");
                        return lpCorre;
                    }
                    if (!CargaCUERPO1()) {
                        Aviso("Error cargando Cuerpo");
                        return lpCorre;
                    }
                    if (!CargaPIE1()) {
                        Aviso("Error cargando Pie");
                        return lpCorre;
                    }
                    TestOcupa();
                }
            } else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3)
            {
                if (!CargaCABE2()) {
                    Aviso("Error cargando Cabecera");
                    return lpCorre;
                }
                if (!CargaCUERPO2()) {
                    Aviso("Error cargando Cuerpo");
                    return lpCorre;
                }
                if (!CargaPIE1()) {
                    Aviso("Error cargando Pie");
                    return lpCorre;
                }
                TestOcupa();

            } else if (oAgente.getImpresora() == 4) //EPSON
            {
                if (!CargaCABEEpson()) {
                    Aviso("Error cargando Cabecera");
                    return lpCorre;
                }
                if (!CargaCUERPOEpson()) {
                    Aviso("Error cargando Cuerpo");
                    return lpCorre;
                }
                if (!CargaPIE1()) {
                    Aviso("Error cargando Pie");
                    return lpCorre;
                }
                TestOcupa();
            }
            lpCorre = true;

        } catch (Exception ex) {
            Aviso("Error cargando Datos");
        }
        return lpCorre;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
//CABECERA
/////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean CargaCABE1() {
        boolean lpCorre = true;
        try {
            String lcTit;
            if (pcShLicencia.trim().equals("CML")) {
                gestorIMP.GrabaTmp("C", 1, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 2, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                gestorIMP.GrabaTmp("C", 1, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 2, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            String lcTmp = "LIQUIDACION EMISOR " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + MdShared.Repite(" ", 13) + "Fecha :" + getFechaActual();
            if (!pcShLicencia.trim().equals("ACU") && !pcShLicencia.trim().equals("COR")) lcTmp += " " + getHoraActual();
            lcTit = MdShared.LPAD(lcTmp, 60);
            gestorIMP.GrabaTmp("C", 3, "", lcTit, "", "", "", "", "", "", "", "", "", 0);
            //agente
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " +
                    ISOESP(oAgente.getNom().trim());
            if (lcTmp.length() > 60) lcTit = lcTmp.substring(0, 60);
            else lcTit = MdShared.RPAD(lcTmp, 60);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    private boolean CargaCABE2() {
        boolean lpCorre = true;
        try {
            String lcTit;
            String lcTmp = MdShared.LPAD("LIQUIDACION EMISOR "
                    + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + " Fecha:" + getFechaActual() + " " + getHoraActual() + " ", 48);
            gestorIMP.GrabaTmp("C", 3, "", lcTmp, "", "", "", "", "", "", "", "", "", 0);
            //agente
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " +
                    ISOESP(oAgente.getNom().trim());

            if (lcTmp.length() > 48) lcTit = lcTmp.substring(0, 48);
            else lcTit = MdShared.RPAD(lcTmp, 48);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    //Cabe_EPSON
    private boolean CargaCABEEpson() {
        boolean lpCorre = true;
        try {
            String lcTit;
            String lcTmp = MdShared.LPAD("LIQUIDACION EMISOR "
                    + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + " Fecha:" + getFechaActual() + " " + getHoraActual() + " ", 40);
            gestorIMP.GrabaTmp("C", 3, "", lcTmp, "", "", "", "", "", "", "", "", "", 0);
            //agente
            int prueba = oAgente.getCodigo();
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", prueba) + " " +
                    ISOESP(oAgente.getNom().trim());

            if (lcTmp.length() > 40) lcTit = lcTmp.substring(0, 40);
            else lcTit = MdShared.RPAD(lcTmp, 40);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
//CUERPO
/////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean CargaCUERPO1() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOC();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOB();
                if (chkDesgloGas.isChecked()) CargaGAS();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaART(); else Caducado();
                }

                if (chkListExis.isChecked()) ListadoExistencias();
                if (chknovista.isChecked()) NoVisitados();
                if (oAgente.getVAR().substring(35, 36).trim().equals("1")) IncidenciasAgente();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOC(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMEN();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    private boolean CargaCUERPO2() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOC2();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOB2();
                if (chkDesgloGas.isChecked()) CargaGAS2();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaART2();
                    else Caducado2();
                }

                if (chknovista.isChecked()) NoVisitados2();
                if (oAgente.getVAR().substring(36, 37).trim().equals("1")) IncidenciasAgente2();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOC2(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMEN2();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    //EPSON
    private boolean CargaCUERPOEpson() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOCEpson();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOBEpson();
                if (chkDesgloGas.isChecked()) CargaGASEpson();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaARTEpson();
                    else CaducadoEpson();
                }

                if (chknovista.isChecked()) NoVisitadosEpson();
                if (oAgente.getVAR().substring(36, 37).trim().equals("1")) IncidenciasAgenteEpson();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOCEpson(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMENEpson();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }
/**
 * CargaDOC only ever sets these type flags to true and never clears them.
 */
private boolean plFac, plAlb, plPed, plNE, plSoloLee = false, plFDev, plADev, plPDev;
/**
 * Lists every document in PedidosCab by movement date and time and builds per-type totals in the
 * fields. Unless plSoloLee is set, it writes print lines through gestorIMP, continuing the
 * numbering from piInd.
 */
private void CargaDOC() {
try {
    Cursor rs;
    Cursor rsIva;
    String pcRegi, pcTipDoc, pcDocDoc, pcMarca, pcNombre, pcCliente, S0, SE, pcTotal, pcLinea;
    float pdImp, pdDis, pdCob, pdEfec, pdBas, pdIva, pdReq, pdBas0, pdBas1, pdIva1, pdBasR1, pdReq1,
            pdBas2, pdIva2, pdBasR2, pdReq2, pdBas3, pdIva3, pdBasR3, pdReq3;
    boolean lNotaEntrega;
    int pnRegi = 0;
    float pdTImp = 0, pdTCob = 0, pdTefe = 0;
    // All accumulators are reset at the start of each run, so a repeated call does not add to
    // previous totals.
    piFNum = 0;
    pdFImp = 0;
    pdFCob = 0;
    pdFEfec = 0;
    pdFBas = 0;
    pdFIva = 0;
    pdFReq = 0;
    pdFBas0 = 0;
    pdFBasI1 = 0;
    pdFBasI2 = 0;
    pdFBasI3 = 0;
    pdFIva1 = 0;
    pdFIva2 = 0;
    pdFIva3 = 0;
    pdFBasR1 = 0;
    pdFBasR2 = 0;
    pdFBasR3 = 0;
    pdFReq1 = 0;
    pdFReq2 = 0;
    pdFReq3 = 0;
    pdFDev = 0;
    piANum = 0;
    pdAImp = 0;
    pdACob = 0;
    pdAEfec = 0;
    pdABas = 0;
    pdAIva = 0;
    pdAReq = 0;
    pdABas0 = 0;
    pdABas1 = 0;
    pdABas2 = 0;
    pdABas3 = 0;
    pdAIva1 = 0;
    pdAIva2 = 0;
    pdAIva3 = 0;
    pdAReq1 = 0;
    pdAReq2 = 0;
    pdAReq3 = 0;
    pdADev = 0;
    piPNum = 0;
    pdPImp = 0;
    pdPCob = 0;
    pdPBas = 0;
    pdPIva = 0;
    pdPReq = 0;
    pdPBas0 = 0;
    pdPBas1 = 0;
    pdPBas2 = 0;
    pdPBas3 = 0;
    pdPIva1 = 0;
    pdPIva2 = 0;
    pdPIva3 = 0;
    pdPReq1 = 0;
    pdPReq2 = 0;
    pdPReq3 = 0;
    pdPDev = 0;
    piNNum = 0;
    pdNImp = 0;
    pdNBas = 0;
    pdSUMPAG = 0;
    pdSUMEFE = 0;
    pdSUMDOC = 0;
    rs = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                    "fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, " +
                    "fdFinCreq, fdFianza, fdPagado, fdEfec FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov"
            , null);
    if (rs.moveToFirst()) {
        do {
            // The line at 369 cuts characters 15 to 40 out of this value, so it relies on the
            // 40-column left padding.
            pcRegi = MdShared.LPAD(rs.getString(0), 40);
            pcTipDoc = rs.getString(8);
            pcDocDoc = rs.getString(7).trim();
            // A document whose fcDos is "1" is marked with a leading asterisk on its line.
            pcMarca = rs.getString(6).trim().equals("1") ? "*" : " ";
            lNotaEntrega = pcDocDoc.trim().equals("Nota Entrega");
            // las notas de entrega solo se listan si se marca chkNE
            if (!(((!chkNE.isChecked()) && lNotaEntrega)))
            {
                // nombre comercial o nombre fiscal segun el agente
                if (oAgente.getNomCli().trim().equals("1"))
                {
                    pcNombre=rs.getString(13);
                }
                else
                {
                    pcNombre=rs.getString(12);
                }
                // When the chosen name is blank, the fiscal name is used instead.
                if ( pcNombre.trim().equals(""))
                {
                    pcNombre = rs.getString(12);
                }
                pcCliente = Filtro(MdShared.RPAD(pcNombre, 50));
                S0 = MdShared.Repite(" ", 11);
                // Cancelled documents show "Anulado" in the paid column with zero amounts. They
                // still count towards pnRegi and pdSUMDOC, because the counters run outside this
                // branch.
                if ((pcDocDoc.trim().equals("Anulado")))
                {
                    S0 = "Anulado";
                    SE = MdShared.Repite(" ",11);
                    pcTotal = MdShared.Repite(" ",11);
                    pdEfec = 0;
                    pdCob = 0;
                    pdImp = 0;
                }
                else
                {
                    pdCob = rs.getFloat(18);
                    // Type D documents are returns. Paid amount, cash, bases, taxes and total are
                    // all negated, so they subtract from every accumulator.
                    if (pcTipDoc.trim().equals("D")) pdCob = 0 - pdCob;
                    if (pdCob != 0) S0 = fFormataImp(pdCob,7,2);
                    pdEfec=rs.getFloat(19);
                    if (pcTipDoc.trim().equals("D"))  pdEfec=0-pdEfec;
                    SE = (pdEfec != 0 ? fFormataImp(pdEfec,7,2) : MdShared.Repite(" ", 11));
                    // Year is sent as four digits and terminal as two. The number goes through %f
                    // and commas become points, so a locale with a decimal comma still yields SQL
                    // like 123.000000 instead of 123,000000. Order number and series go as bound
                    // arguments.
                    rsIva=db.rawQuery("SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                    "FROM PedidosIVA WHERE  PedidosIVA.fcIvPed = ? " +
                                    "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d", rs.getInt(1))+" " +
                                    "AND PedidosIVA.fcIvSer = ? " +
                                    "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", rs.getInt(3))+" " +
                                    "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", rs.getInt(4))+" " +
                                    "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", rs.getFloat(5)).replace(",",".")
                            ,new String[]{String.valueOf(rs.getString(0)), String.valueOf(rs.getString(2))});
                    pdDis = 0;
                    pdBas0 = 0;
                    pdBas1 = 0;
                    pdIva1 = 0;
                    pdBasR1 = 0;
                    pdReq1 = 0;
                    pdBas2 = 0;
                    pdIva2 = 0;
                    pdBasR2 = 0;
                    pdReq2 = 0;
                    pdBas3 = 0;
                    pdIva3 = 0;
                    pdBasR3 = 0;
                    pdReq3 = 0;
                    if (rsIva.moveToFirst())
                    {
                        do
                        {
                            pdBas=rsIva.getFloat(0);
                            pdIva=rsIva.getFloat(1);
                            pdReq=rsIva.getFloat(2);
                            // The sum is taken before the sign flip below, so pdDis is always the
                            // unsigned total of base, IVA and recargo. It is rounded to two
                            // decimals after each row, and the sign is applied once to pdImp.
                            pdDis=MdShared.Redondea(pdDis+pdBas+pdIva+pdReq,2);
                            if ((pcTipDoc.trim().equals("D")))
                            {
                                pdBas=0-pdBas;
                                pdIva=0-pdIva;
                                pdReq=0-pdReq;
                            }
                            // Tier 0 only adds to the exempt base; its IVA and recargo are not
                            // split out. Tiers other than 0 to 3 still count in pdDis but in no
                            // breakdown bucket.
                            if ((rsIva.getInt(3)==0))  pdBas0=pdBas0+pdBas;
                            if ((rsIva.getInt(3)==1))
                            {
                                // The percentage fields are overwritten by every row of the tier,
                                // from any document type. The invoice breakdown therefore prints
                                // the last rate read for the tier, not one tied to the invoice
                                // bases.
                                pdPorI1=rsIva.getFloat(4);
                                pdPorR1=rsIva.getFloat(5);
                                pdBas1=pdBas1+pdBas;
                                pdIva1=pdIva1+pdIva;
                                // A base counts as subject to recargo only when that row carries a
                                // nonzero recargo amount.
                                if (!(pdReq == 0))
                                {
                                    pdBasR1=pdBasR1+pdBas;
                                }
                                pdReq1=pdReq1+pdReq;
                            }
                            if ((rsIva.getInt(3)==2))
                            {
                                pdPorI2=rsIva.getFloat(4);
                                pdPorR2=rsIva.getFloat(5);
                                pdBas2=pdBas2+pdBas;
                                pdIva2=pdIva2+pdIva;
                                if (!(pdReq == 0))
                                {
                                    pdBasR2=pdBasR2+pdBas;
                                }
                                pdReq2=pdReq2+pdReq;
                            }
                            if ((rsIva.getInt(3)==3))
                            {
                                pdPorI3=rsIva.getFloat(4);
                                pdPorR3=rsIva.getFloat(5);
                                pdBas3=pdBas3+pdBas;
                                pdIva3=pdIva3+pdIva;
                                if (!(pdReq == 0))
                                {
                                    pdBasR3=pdBasR3+pdBas;
                                }
                                pdReq3=pdReq3+pdReq;
                            }
                        }
                        while (rsIva.moveToNext());
                    }
                    rsIva.close();
                    // Document total is the tax rows plus fdFinImp, fdFinCiva, fdFinCreq and
                    // fdFianza. Example: rows summing 121.00 and a fianza of 5.00 give 126.00, or
                    // -126.00 for a type D document.
                    pdImp=pdDis+rs.getFloat(14)+rs.getFloat(15)+rs.getFloat(16)+rs.getFloat(17);
                    if (pcTipDoc.trim().equals("D"))
                    {
                        pdImp=0-pdImp;
                    }
                    // Classification is by exact text of fcDocDoc. Each document lands in at most
                    // one group, and any other text feeds only the general totals.
                    if ((pcDocDoc.trim().equals("Factura")))
                    {
                        plFac=true;
                        piFNum=piFNum+1;
                        // The running total is rounded before the new amount is added, so the
                        // stored value may still carry float noise from the last addition.
                        pdFImp=MdShared.Redondea(pdFImp, 2)+pdImp;
                        pdFCob=MdShared.Redondea(pdFCob, 2)+pdCob;
                        pdFEfec=MdShared.Redondea(pdFEfec, 2)+pdEfec;
                        pdFBas=pdFBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdFIva=pdFIva+ pdIva1+pdIva2+pdIva3;
                        pdFReq=pdFReq+ pdReq1+pdReq2+pdReq3;
                        pdFBas0=pdFBas0+ pdBas0;
                        pdFBasI1=pdFBasI1+ pdBas1;
                        pdFBasI2=pdFBasI2+ pdBas2;
                        pdFBasI3=pdFBasI3+ pdBas3;
                        pdFIva1=pdFIva1+ pdIva1;
                        pdFIva2=pdFIva2+ pdIva2;
                        pdFIva3=pdFIva3+ pdIva3;
                        pdFBasR1=pdFBasR1+ pdBasR1;
                        pdFBasR2=pdFBasR2+ pdBasR2;
                        pdFBasR3=pdFBasR3+ pdBasR3;
                        pdFReq1=pdFReq1+ pdReq1;
                        pdFReq2=pdFReq2+ pdReq2;
                        pdFReq3=pdFReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plFDev=true;
                            pdFDev=pdFDev+pdImp;
                        }
                    }
                    if ((pcDocDoc.trim().equals("Albaran")))
                    {
                        plAlb=true;
                        piANum=piANum+1;
                        pdAImp=MdShared.Redondea(pdAImp, 2)+pdImp;
                        pdACob=MdShared.Redondea(pdACob, 2)+pdCob;
                        pdAEfec=MdShared.Redondea(pdAEfec, 2)+pdEfec;
                        pdABas=pdABas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdAIva=pdAIva+ pdIva1+pdIva2+pdIva3;
                        pdAReq=pdAReq+ pdReq1+pdReq2+pdReq3;
                        pdABas0=pdABas0+ pdBas0;
                        pdABas1=pdABas1+ pdBas1;
                        pdABas2=pdABas2+ pdBas2;
                        pdABas3=pdABas3+ pdBas3;
                        pdAIva1=pdAIva1+ pdIva1;
                        pdAIva2=pdAIva2+ pdIva2;
                        pdAIva3=pdAIva3+ pdIva3;
                        pdAReq1=pdAReq1+ pdReq1;
                        pdAReq2=pdAReq2+ pdReq2;
                        pdAReq3=pdAReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plADev=true;
                            pdADev=pdADev+pdImp;
                        }
                    }
                    if ((pcDocDoc.trim().equals("Pedido")))
                    {
                        plPed=true;
                        piPNum=piPNum+1;
                        pdPImp=MdShared.Redondea(pdPImp, 2)+pdImp;
                        pdPCob=MdShared.Redondea(pdPCob, 2)+pdCob;
                        pdPBas=pdPBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                        pdPIva=pdPIva+ pdIva1+pdIva2+pdIva3;
                        pdPReq=pdPReq+ pdReq1+pdReq2+pdReq3;
                        pdPBas0=pdPBas0+ pdBas0;
                        pdPBas1=pdPBas1+ pdBas1;
                        pdPBas2=pdPBas2+ pdBas2;
                        pdPBas3=pdPBas3+ pdBas3;
                        pdPIva1=pdPIva1+ pdIva1;
                        pdPIva2=pdPIva2+ pdIva2;
                        pdPIva3=pdPIva3+ pdIva3;
                        pdPReq1=pdPReq1+ pdReq1;
                        pdPReq2=pdPReq2+ pdReq2;
                        pdPReq3=pdPReq3+ pdReq3;
                        if ((pcTipDoc.trim().equals("D")))
                        {
                            plPDev=true;
                            pdPDev=pdPDev+pdImp;
                        }
                    }
                    // Delivery notes reach this point only when chkNE is checked, because they are
                    // skipped earlier otherwise.
                    if ((pcDocDoc.trim().equals("Nota Entrega")))
                    {
                        plNE=true;
                        piNNum=piNNum+1;
                        pdNImp=MdShared.Redondea(pdNImp, 2)+pdImp;
                        pdNBas=pdNBas+ pdBas0+pdBas1+pdBas2+pdBas3;
                    }
                    pcTotal=MdShared.Repite(" ",11);
                    if (pdImp!=0) pcTotal = fFormataImp(pdImp,7,2);
                }
                if (!plSoloLee)
                {
                    // The column header is written once, just before the first listed document.
                    // The GLG licence uses its own header layout.
                    if (pnRegi==0)
                    {
                        piInd++;
                        if (pcShLicencia.trim().equals("GLG"))
                        {
                            gestorIMP.GrabaTmp("L",piInd,"s","CLIENTE                 DOCUMENTO          TOTAL    PAGADO  ","DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0.0F);
                        }
                        else
                        {
                            gestorIMP.GrabaTmp("L",piInd,"s","         DOCUMENTO              TOTAL     PAGADO   EFECTIVO ","DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0.0F);
                        }
                    }
                    // SDM and BRR use a compact layout with the first 13 characters of the padded
                    // client name. Every other licence except GLG gets the standard layout.
                    if (!(pcShLicencia.trim().equals("SDM")) && !(pcShLicencia.trim().equals("BRR")))
                    {
                        if (pcShLicencia.trim().equals("GLG"))
                        {
                            String pcPed=pcRegi.trim();
                            // GLG columns: client 24 wide, document 15 or 16, total 10, paid 10.
                            // The whole line is cut or padded to 60.
                            String pcPedCol=(pcPed.length() > 15 ? pcPed.trim().substring(0,15) : MdShared.RPAD(pcPed,16));
                            String pcCli=pcCliente.trim();
                            String pcCliCol=(pcCli.length() > 23 ? MdShared.RPAD(pcCli.trim().substring(0,23),24) : MdShared.RPAD(pcCli,24));
                            String pcTot=pcTotal.trim();
                            String pcTotCol=(pcTot.length()>10 ? MdShared.LPAD(pcTot.trim().substring(0,10),10) : MdShared.LPAD(pcTot,10));
                            String pcPag=S0.trim();
                            String pcPagCol=(pcPag.length()>10 ? MdShared.LPAD(pcPag.trim().substring(0,10),10) : MdShared.LPAD(pcPag,10));
                            pcLinea=pcCliCol+pcPedCol+pcTotCol+pcPagCol;
                            pcLinea=(pcLinea.length() > 60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                            piInd++;
                            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcPed.trim()+" "+Filtro(pcCli.trim()),pcTot,pcPag,SE,"","","","","",0.0F);
                        }
                        else
                        {
                            // With chkNombre checked, the client name goes on its own line above
                            // the document line.
                            if (chkNombre.isChecked())
                            {
                                pcLinea=Filtro(pcCliente);
                                pcLinea=( pcLinea.length()>60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                                piInd++;
                                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcLinea,"","","","","","","","",0.0F);
                            }
                            piInd++;
                            pcLinea=pcMarca+pcRegi.substring(15,40)+" "+pcTotal+S0+SE;
                            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcRegi.substring(15,40),pcTotal,S0,SE,"","","","","",0.0F);
                        }
                    }
                    else
                    {
                        pcLinea=pcRegi.trim()+" "+Filtro(pcCliente.substring(0,13))+pcTotal+S0+S0;
                        pcLinea=( pcLinea.length()>60 ? pcLinea.substring(0,60) : MdShared.RPAD(pcLinea,60));
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,pcMarca+pcRegi.trim()+" "+Filtro(pcCliente.substring(0,13)),pcTotal,S0,S0,"","","","","",0.0F);
                    }
                }
                // Counters and totals are updated even when plSoloLee is set, so read-only callers
                // still get the sums without any lines written.
                pnRegi=pnRegi+1;
                pdTImp=MdShared.Redondea(pdTImp+pdImp, 2);
                pdTCob=MdShared.Redondea(pdTCob+pdCob, 2);
                pdTefe=MdShared.Redondea(pdTefe+pdEfec, 2);
                pdSUMPAG=MdShared.Redondea(pdSUMPAG, 2)+pdCob;
                pdSUMEFE=MdShared.Redondea(pdSUMEFE, 2)+pdEfec;
                pdSUMDOC=pdSUMDOC+1;
            }
        }
        while (rs.moveToNext());
    }
    rs.close();
    // linea de totales
    if (!(pnRegi == 0 || plSoloLee == true))
    {
        piInd++;
        pcLinea=MdShared.Repite(" ", 27)+MdShared.Repite("-", 33);
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"","","","","","","","","",0.0F);
        S0=MdShared.Repite(" ", 11);
        SE=MdShared.Repite(" ", 11);
        pcTotal=MdShared.Repite(" ", 11);
        // The same variables are reused here: S0 holds the total amount, SE the paid amount and
        // pcTotal the cash. This keeps the column order total, paid, cash.
        if (pdTImp!=0) S0=fFormataImp(pdTImp,7,2);
        if (pdTCob!=0) SE=fFormataImp(pdTCob,7,2);
        if (pdTefe!=0) pcTotal=fFormataImp(pdTefe,7,2);
        if( pcShLicencia.trim().equals("GLG"))
        {
            // The GLG totals line has no cash column.
            pcLinea=MdShared.RPAD(String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi).trim(),31)+"TOTALES  "+MdShared.LPAD(S0,10)+MdShared.LPAD(SE,10);
        }
        else
        {
            pcLinea=MdShared.RPAD(String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi).trim(),14)+(MdShared.Repite(" ",6))+"TOTALES"+S0+SE+pcTotal;
        }
        piInd++;
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,String.format(Locale.getDefault(),"%s %2d", "Documentos",pnRegi),S0,SE,pcTotal,"","","","","",0.0F);
    }
    // The tax breakdown covers invoices only, and only when chkDesgloBas is checked and lines are
    // being written.
    if (chkDesgloBas.isChecked() && plFac && !plSoloLee)
    {
        piInd++;
        pcLinea=MdShared.Repite("=", 17)+"(DESGLOSE BASES FACTURAS)"+MdShared.Repite("=", 18);
        gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"T","DESGLOSE BASES FACTURAS","","","","","","","",0.0F);
        piInd++;
        // The GDT licence shows IGIC columns and drops the recargo columns.
        if( pcShLicencia.trim().equals("GDT"))
        {
            gestorIMP.GrabaTmp("L",piInd,"s"," TIP   BASE    %IGIC  IMP.IGIC     ","R","TIP","BASE","%IGIC","IMP.IGIC","","","","",0.0F);
        }
        else
        {
            gestorIMP.GrabaTmp("L",piInd,"s"," TIP   BASE    %IVA   IMP.IVA   BASE    %REQ   IMP.REQ","R","TIP","BASE","%IVA","IMP.IVA","BASE","%REQ","REQ","",0.0F);
        }
        // Tiers with a zero accumulated base are left out of the breakdown.
        if (!(pdFBas0==0))
        {
            pcLinea="Exto."+fFormataImp(pdFBas0,4,2);
            piInd++;
            gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"","","","","","","","","",0.0F);
        }
        if (!(pdFBasI1==0))
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (1) "+fFormataImp(pdFBasI1,4,2)+" "+fFormataImp(pdPorI1,2,2)+" "+fFormataImp(pdFIva1,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(1)",fFormataImp(pdFBasI1,4,2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (1) "+fFormataImp(pdFBasI1,4,2)+" "+fFormataImp(pdPorI1,2,2)+" "+fFormataImp(pdFIva1,4,2)+" "+fFormataImp(pdFBasR1,4,2)+" "+fFormataImp(pdPorR1,2,2)+" "+fFormataImp(pdFReq1,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(1)",fFormataImp(pdFBasI1,4,2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1,4,2),fFormataImp(pdFBasR1,4,2),fFormataImp(pdPorR1,2,2),fFormataImp(pdFReq1,4,2),"",0.0F);
            }
        }
        if (pdFBasI2!=0)
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (2) "+fFormataImp(pdFBasI2,4,2)+" "+fFormataImp(pdPorI2,2,2)+" "+fFormataImp(pdFIva2,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(2)",fFormataImp(pdFBasI2,4,2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (2) "+fFormataImp(pdFBasI2,4,2)+" "+fFormataImp(pdPorI2,2,2)+" "+fFormataImp(pdFIva2,4,2)+" "+fFormataImp(pdFBasR2,4,2)+" "+fFormataImp(pdPorR2,2,2)+" "+fFormataImp(pdFReq2,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(2)",fFormataImp(pdFBasI2,4,2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2,4,2),fFormataImp(pdFBasR2,4,2),fFormataImp(pdPorR2,2,2),fFormataImp(pdFReq2,4,2),"",0.0F);
            }
        }
        if (pdFBasI3!=0)
        {
            if( pcShLicencia.trim().equals("GDT"))
            {
                pcLinea=" (3) "+fFormataImp(pdFBasI3,4,2)+" "+fFormataImp(pdPorI3,2,2)+" "+fFormataImp(pdFIva3,4,2)+"   ";
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(3)",fFormataImp(pdFBasI3,4,2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3,4,2),"","","","",0.0F);
            }
            else
            {
                pcLinea=" (3) "+fFormataImp(pdFBasI3,4,2)+" "+fFormataImp(pdPorI3,2,2)+" "+fFormataImp(pdFIva3,4,2)+" "+fFormataImp(pdFBasR3,4,2)+" "+fFormataImp(pdPorR3,2,2)+" "+fFormataImp(pdFReq3,4,2);
                piInd++;
                gestorIMP.GrabaTmp("L",piInd,"",pcLinea,"D","(3)",fFormataImp(pdFBasI3,4,2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3,4,2),fFormataImp(pdFBasR3,4,2),fFormataImp(pdPorR3,2,2),fFormataImp(pdFReq3,4,2),"",0.0F);
            }
        }
    }
}
catch (Exception e) {
    // Any failure is reported with its message, and the lines already written stay in place.
    Aviso(e.getMessage());
}
}


    /**
     * Rebuilds the settlement report from every PedidosCab row, oldest movement first. Each
     * document's total comes from its PedidosIVA lines plus its header charges. The totals are
     * split by document kind (Factura, Albaran, Pedido, Nota Entrega), and the lines go to the
     * temporary print table unless plSoloLee is set. Any exception stops the run at that point and
     * shows its message through Aviso; lines already written stay in the table.
     */
    private void CargaDOC2() {

        try {

            float dTI;
            float dTP;
            float dTE;
            int iDoc;

            // Every accumulator is cleared so a second call does not add to the first. piInd is
            // not cleared, so new print lines are numbered after the ones already in the table.
            piFNum=0;
            pdFImp=0;
            pdFCob=0;
            pdFEfec=0;

            pdFBas=0;
            pdFIva=0;
            pdFReq=0;

            pdFBas0=0;

            pdFBasI1=0;
            pdFBasI2=0;
            pdFBasI3=0;

            pdFIva1=0;
            pdFIva2=0;
            pdFIva3=0;

            pdFBasR1=0;
            pdFBasR2=0;
            pdFBasR3=0;

            pdFReq1=0;
            pdFReq2=0;
            pdFReq3=0;

            pdFDev=0;

            piANum=0;
            pdAImp=0;
            pdACob=0;
            pdAEfec=0;

            pdABas=0;
            pdAIva=0;
            pdAReq=0;

            pdABas0=0;
            pdABas1=0;
            pdABas2=0;
            pdABas3=0;

            pdAIva1=0;
            pdAIva2=0;
            pdAIva3=0;

            pdAReq1=0;
            pdAReq2=0;
            pdAReq3=0;

            pdADev=0;

            piPNum=0;

            pdPImp=0;
            pdPCob=0;

            pdPBas=0;
            pdPIva=0;
            pdPReq=0;

            pdPBas0=0;
            pdPBas1=0;
            pdPBas2=0;
            pdPBas3=0;

            pdPIva1=0;
            pdPIva2=0;
            pdPIva3=0;

            pdPReq1=0;
            pdPReq2=0;
            pdPReq3=0;

            pdPDev=0;

            piNNum=0;
            pdNImp=0;
            pdNBas=0;

            dTI=0;
            dTP=0;
            dTE=0;
            iDoc=0;
            pdSUMPAG=0;
            pdSUMEFE=0;
            pdSUMDOC=0;


            Cursor c = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                                   "fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, " +
                                   "fdFinCreq, fdFianza, fdPagado, fdEfec " +
                                   "FROM PedidosCab " +
                                   "ORDER BY fcFechaMov, fcHoraMov",
                                   null);

            if (c.moveToFirst()) {
                do {
                    boolean plDOKT;
                    String lcTip = c.getString(8);
                    String lcFDoc = "";
                    // fcDos "1" becomes a "*" in the first column. That marker also decides how
                    // many characters of the document code are kept.
                    String lcFOK = c.getString(6).trim();
                    // The cut at the code-column step takes characters 17 or 18 up to 40, so this
                    // value must be at least 40 characters long.
                    String codDoc = MdShared.LPAD(c.getString(0), 40);

                    lcFDoc = c.getString(7).trim();

                    if (lcFOK.trim().equals("1")) {
                        lcFOK = "*";
                    } else {
                        lcFOK = " ";
                    }

                    plDOKT = false;
                    // Delivery notes are skipped before anything is counted when chkNE is off. The
                    // continue goes straight to moveToNext, so iDoc and the sums ignore them.
                    if (lcFDoc.trim().equals("Nota Entrega")) plDOKT = true;
                    if (!chkNE.isChecked() && plDOKT)
                        continue;

                    // document total, paid amount and cash amount
                    float pdImp;
                    float pdCob;
                    float pdEfec;

                    String lcNombre = "";
                    // A value of "1" picks the trade name (fcNomCom), otherwise the fiscal name is
                    // used. A blank choice falls back to the fiscal name.
                    if (oAgente.getNomCli().trim().equals("1")) {
                        lcNombre = c.getString(13);
                    } else {
                        lcNombre = c.getString(12);
                    }
                    if (lcNombre.trim().equals("")) lcNombre = c.getString(12);
                    lcNombre = MdShared.RPAD(lcNombre, 50);
                    lcNombre = Filtro(lcNombre);

                    // total, paid and cash columns
                    String lcT = MdShared.Repite(" ", 11);
                    String lcC = MdShared.Repite(" ", 11);
                    String lcE = MdShared.Repite(" ", 11);

                    // A voided document shows "Anulado" in the paid column. Its VAT lines are
                    // never read and it adds to no per-kind total. It is still counted in iDoc and
                    // pdSUMDOC.
                    if (lcFDoc.trim().equals("Anulado")) {
                        lcC = "Anulado";
                        lcE = MdShared.Repite(" ", 11);
                        lcT = MdShared.Repite(" ", 11);
                        pdCob = 0;
                        pdEfec = 0;
                        pdImp = 0;
                    } else {
                        pdCob = c.getFloat(18);
                        // Type "D" is a return: its amounts are negated so they subtract from
                        // every total.
                        if (lcTip.trim().equals("D")) pdCob = 0 - pdCob;
                        if (pdCob != 0) lcC = fFormataImp(pdCob, 7, 2);

                        lcE = MdShared.Repite(" ", 11);
                        pdEfec = c.getFloat(19);
                        if (lcTip.trim().equals("D")) pdEfec = 0 - pdEfec;
                        if (pdEfec != 0) lcE = fFormataImp(pdEfec, 7, 2);

                        // Text keys are bound as parameters and the numeric keys are formatted
                        // into the SQL. fdNumero uses %f in the default locale, which can give a
                        // decimal comma. For example, 12 becomes "12,000000", and the replace
                        // turns it into "12.000000" so SQLite reads it as a number.
                        String lcQry = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                "FROM PedidosIVA " +
                                "WHERE  PedidosIVA.fcIvPed = ? AND " +
                                "PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND " +
                                "PedidosIVA.fcIvSer = ? AND " +
                                "PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND " +
                                "PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", c.getInt(4)) + " AND " +
                                "PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".");
                        Cursor cI = db.rawQuery(lcQry, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});

                        float dT = 0;

                        float pdBas0=0;

                        float pdBasI1=0;
                        float pdBasI2=0;
                        float pdBasI3=0;

                        float pdIvaI1=0;
                        float pdIvaI2=0;
                        float pdIvaI3=0;

                        float pdReqI1=0;
                        float pdReqI2=0;
                        float pdReqI3=0;

                        float pdBasR1=0;
                        float pdBasR2=0;
                        float pdBasR3=0;

                        if (cI.moveToFirst()) {
                            do {
                                float dBas = cI.getFloat(0);
                                float dIva = cI.getFloat(1);
                                float dReq = cI.getFloat(2);
                                // dT adds the unsigned line amounts, rounded to 2 decimals at each
                                // step. The return sign is applied once to the whole document
                                // total further down.
                                dT = MdShared.Redondea(dT + dBas + dIva + dReq, 2);
                                if (lcTip.trim().equals("D")) {
                                    dBas = 0 - dBas;
                                    dIva = 0 - dIva;
                                    dReq = 0 - dReq;
                                }
                                // fiIvTip 0 is the exempt base and 1 to 3 are the rated slots.
                                // Lines with any other type count toward dT but go into no
                                // breakdown.
                                if (cI.getInt(3) == 0) pdBas0 = pdBas0 + dBas;
                                if (cI.getInt(3) == 1) {
                                    pdPorI1=cI.getFloat(4);
                                    pdPorR1=cI.getFloat(5);
                                    pdBasI1 = pdBasI1 + dBas;
                                    pdIvaI1 = pdIvaI1 + dIva;
                                    // The surcharge base only includes lines that actually carry a
                                    // surcharge amount.
                                    if (dReq != 0) pdBasR1 = pdBasR1 + dBas;
                                    pdReqI1 = pdReqI1 + dReq;
                                }
                                if (cI.getInt(3) == 2) {
                                    pdPorI2=cI.getFloat(4);
                                    pdPorR2=cI.getFloat(5);
                                    pdBasI2 = pdBasI2 + dBas;
                                    pdIvaI2 = pdIvaI2 + dIva;
                                    if (dReq != 0) pdBasR2 = pdBasR2 + dBas;
                                    pdReqI2 = pdReqI2 + dReq;
                                }
                                if (cI.getInt(3) == 3) {
                                    pdPorI3=cI.getFloat(4);
                                    pdPorR3=cI.getFloat(5);
                                    pdBasI3 = pdBasI3 + dBas;
                                    pdIvaI3 = pdIvaI3 + dIva;
                                    if (dReq != 0) pdBasR3 = pdBasR3 + dBas;
                                    pdReqI3 = pdReqI3 + dReq;
                                }
                            } while (cI.moveToNext());
                        }
                        cI.close();

                        // Document total = VAT line totals + fdFinImp + fdFinCiva + fdFinCreq +
                        // fdFianza, then negated for returns.
                        pdImp = dT + c.getFloat(14) + c.getFloat(15) + c.getFloat(16) + c.getFloat(17);
                        if (lcTip.trim().equals("D")) pdImp = 0 - pdImp;

                        // Kinds are matched by the exact trimmed fcDocDoc text. A document whose
                        // text matches none of them still counts in the grand totals below.
                        if (lcFDoc.trim().equals("Factura")) {
                            plFac = true;
                            piFNum++;
                            // The running total is rounded to 2 decimals before each new amount is
                            // added, so the result can carry float error from the last addition
                            // only.
                            pdFImp = MdShared.Redondea(pdFImp, 2) + pdImp;
                            pdFCob = MdShared.Redondea(pdFCob, 2) + pdCob;
                            pdFEfec = MdShared.Redondea(pdFEfec, 2) + pdEfec;

                            pdFBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdFIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdFReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdFBas0 = pdFBas0 + pdBas0;

                            pdFBasI1 = pdFBasI1 + pdBasI1;
                            pdFBasI2 = pdFBasI2 + pdBasI2;
                            pdFBasI3 = pdFBasI3 + pdBasI3;

                            pdFIva1 = pdFIva1 + pdIvaI1;
                            pdFIva2 = pdFIva2 + pdIvaI2;
                            pdFIva3 = pdFIva3 + pdIvaI3;

                            pdFBasR1 = pdFBasR1 + pdBasR1;
                            pdFBasR2 = pdFBasR2 + pdBasR2;
                            pdFBasR3 = pdFBasR3 + pdBasR3;

                            pdFReq1 = pdFReq1 + pdReqI1;
                            pdFReq2 = pdFReq2 + pdReqI2;
                            pdFReq3 = pdFReq3 + pdReqI3;

                            // pdImp is already negated here, so the return totals build up as
                            // negative amounts.
                            if (lcTip.trim().equals("D")) {
                                plFDev = true;
                                pdFDev = pdFDev + pdImp;
                            }
                        }
                        if (lcFDoc.trim().equals("Albaran")) {
                            plAlb = true;
                            piANum++;

                            pdAImp = MdShared.Redondea(pdAImp, 2) + pdImp;
                            pdACob = MdShared.Redondea(pdACob, 2) + pdCob;
                            pdAEfec = MdShared.Redondea(pdAEfec, 2) + pdEfec;

                            pdABas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdAIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdAReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdABas0 = pdABas0 + pdBas0;

                            pdABas1 = pdABas1 + pdBasI1;
                            pdABas2 = pdABas2 + pdBasI2;
                            pdABas3 = pdABas3 + pdBasI3;

                            pdAIva1 = pdAIva1 + pdIvaI1;
                            pdAIva2 = pdAIva2 + pdIvaI2;
                            pdAIva3 = pdAIva3 + pdIvaI3;

                            pdAReq1 = pdAReq1 + pdReqI1;
                            pdAReq2 = pdAReq2 + pdReqI2;
                            pdAReq3 = pdAReq3 + pdReqI3;

                            if (lcTip.trim().equals("D")) {
                                plADev = true;
                                pdADev = pdADev + pdImp;
                            }
                        }
                        // Orders track total, paid amount and bases, but no cash total.
                        if (lcFDoc.trim().equals("Pedido")) {
                            plPed = true;
                            piPNum++;
                            pdPImp = MdShared.Redondea(pdPImp, 2) + pdImp;
                            pdPCob = MdShared.Redondea(pdPCob, 2) + pdCob;

                            pdPBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                            pdPIva += pdIvaI1 + pdIvaI2 + pdIvaI3;
                            pdPReq += pdReqI1 + pdReqI2 + pdReqI3;

                            pdPBas0 = pdPBas0 + pdBas0;

                            pdPBas1 = pdPBas1 + pdBasI1;
                            pdPBas2 = pdPBas2 + pdBasI2;
                            pdPBas3 = pdPBas3 + pdBasI3;

                            pdPIva1 = pdPIva1 + pdIvaI1;
                            pdPIva2 = pdPIva2 + pdIvaI2;
                            pdPIva3 = pdPIva3 + pdIvaI3;

                            pdPReq1 = pdPReq1 + pdReqI1;
                            pdPReq2 = pdPReq2 + pdReqI2;
                            pdPReq3 = pdPReq3 + pdReqI3;

                            if (lcTip.trim().equals("D")) {
                                plPDev = true;
                                pdPDev = pdPDev + pdImp;
                            }
                        }
                        // Delivery notes only track the total and the base.
                        if (lcFDoc.trim().equals("Nota Entrega")) {
                            plNE = true;
                            piNNum++;
                            pdNImp = MdShared.Redondea(pdNImp, 2) + pdImp;
                            pdNBas += pdBas0 + pdBasI1 + pdBasI2 + pdBasI3;
                        }
                        lcT = MdShared.Repite(" ", 11);
                        if (pdImp != 0) lcT = fFormataImp(pdImp, 7, 2);
                    }

                    // In read-only mode the totals are computed but nothing is written to the
                    // print table.
                    if (!plSoloLee) {
                        // The column heading is written once, before the first document line.
                        if (iDoc == 0) {
                            piInd++;
                            String cabecPaquete = "   DOCUMENTO           TOTAL   PAGADO  EFECTIVO ";
                            gestorIMP.GrabaTmp("L", piInd, "s", cabecPaquete, "DOCUMENTO", "TOTAL", "PAGADO", "EFECTIVO", "", "", "", "", "", 0);
                        }

                        if (chkNombre.isChecked()) {
                            lcNombre = Filtro(lcNombre);
                            // The name is cut or padded to 46 characters and wrapped in spaces,
                            // giving a 48-character line.
                            if (lcNombre.length() > 46)
                                lcNombre = " " + lcNombre.substring(0, 46) + " ";
                            else
                                lcNombre = " " + MdShared.RPAD(lcNombre, 46) + " ";

                            piInd++;
                            gestorIMP.GrabaTmp("L", piInd, "", lcNombre, lcNombre, "", "", "", "", "","","", "", 0);
                        }


                        piInd++;
                        // With the marker the code keeps 22 characters, otherwise 23. This gives
                        // 23 or 24 characters before the three amount columns.
                        if (codDoc.length()>23) {
                            if (lcFOK.equals("*")) {
                                codDoc=codDoc.substring(18,40);
                            } else {
                                codDoc=codDoc.substring(17,40);
                            }
                        }
                        // Each amount column is forced to exactly 8 characters, so the 11-space
                        // blanks shrink to 8. The amounts and the code together fill 47 or 48
                        // characters.
                        lcT = MdShared.RPAD(lcT, 8);
                        lcC = MdShared.RPAD(lcC, 8);
                        lcE = MdShared.RPAD(lcE, 8);
                        if (lcT.length()>8) lcT=lcT.substring(0,8);
                        if (lcC.length()>8) lcC=lcC.substring(0,8);
                        if (lcE.length()>8) lcE=lcE.substring(0,8);
                        lcT = MdShared.LPAD(lcT, 8);
                        lcC = MdShared.LPAD(lcC, 8);
                        lcE = MdShared.LPAD(lcE, 8);
                        String lcLinea = lcFOK + codDoc + lcT + lcC + lcE;
                        // Padded to 48, the print width shared by every line in this report.
                        lcLinea = lcLinea + MdShared.Repite(" ",48-lcLinea.length());
                        gestorIMP.GrabaTmp("L", piInd, "", lcLinea, lcFOK + codDoc, lcT, lcC, lcE, "", "", "", "","", 0);
                    }

                    iDoc++;
                    // Grand totals cover every counted document, whatever its kind.
                    dTI = MdShared.Redondea(dTI + pdImp, 2);
                    dTP = MdShared.Redondea(dTP + pdCob, 2);
                    dTE = MdShared.Redondea(dTE + pdEfec, 2);
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + pdCob;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + pdEfec;
                    pdSUMDOC = pdSUMDOC + 1;
                } while (c.moveToNext());
            } else {
                dTI = 0;
                dTP = 0;
                dTE = 0;
                iDoc = 0;
            }

            c.close();

            // The rule and totals lines appear only if at least one document passed the filters.
            if (iDoc != 0 && !plSoloLee) {
                piInd++;
                String linea = MdShared.Repite(" ", 22) + MdShared.Repite("-", 26);
                gestorIMP.GrabaTmp("L", piInd, "", linea, "", "", "", "", "", "",  "", "", "", 0);

                String lcTI = MdShared.Repite(" ", 11);
                String lcTP = MdShared.Repite(" ", 11);
                String lcTE = MdShared.Repite(" ", 11);
                if (dTI != 0) lcTI = fFormataImp(dTI, 7, 2);
                if (dTP != 0) lcTP = fFormataImp(dTP, 7, 2);
                if (dTE != 0) lcTE = fFormataImp(dTE, 7, 2);
                lcTI = MdShared.RPAD(lcTI, 8);
                lcTP = MdShared.RPAD(lcTP, 8);
                lcTE = MdShared.RPAD(lcTE, 8);
                if (lcTI.length()>8) lcTI=lcTI.substring(0,8);
                if (lcTP.length()>8) lcTP=lcTP.substring(0,8);
                if (lcTE.length()>8) lcTE=lcTE.substring(0,8);
                lcTI = MdShared.LPAD(lcTI, 8);
                lcTP = MdShared.LPAD(lcTP, 8);
                lcTE = MdShared.LPAD(lcTE, 8);
                // The count is padded to two digits. For example, 5 documents give "Documentos  5
                // TOTALES " followed by the three 8-character columns.
                String sumaPaquete = String.format(Locale.getDefault(), "%2d", iDoc);
                sumaPaquete = "Documentos " + sumaPaquete;
                sumaPaquete = sumaPaquete.trim() + "  TOTALES " + lcTI + lcTP + lcTE;
                piInd++;
                sumaPaquete = MdShared.RPAD(sumaPaquete, 48);
                gestorIMP.GrabaTmp("L", piInd, "", sumaPaquete, "Documentos " + String.format(Locale.getDefault(), "%2d", iDoc), lcTI, lcTP, lcTE, "", "",  "","","", 0);

            }

            // The invoice base breakdown needs the checkbox and at least one Factura read. It
            // always uses invoice totals only.
            if (chkDesgloBas.isChecked()&&plFac&& !plSoloLee) {
                piInd++;
                String lcTxt = MdShared.Repite("=", 11) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 12);
                gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "T", "DESGLOSE BASES FACTURAS", "", "","", "", "", "", "",  0);

                piInd++;
                lcTxt = " TIP BASE   %IVA  IMP.IVA  BASE   %REQ  IMP.REQ ";
                gestorIMP.GrabaTmp("L", piInd, "s", lcTxt, "R", "TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ", "", 0);

                if (pdFBas0!=0) {
                    // The exempt row is right-aligned to 47 characters plus a trailing space,
                    // giving 48.
                    lcTxt = "Exto." + fFormataImp(pdFBas0, 4, 2);
                    piInd++;
                    lcTxt = MdShared.LPAD(lcTxt, 47) + " ";
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "", "", "", "", "", "", "", "", "", 0);
                }

                if (pdFBasI1!=0) {
                    // Every field is cut to a fixed width: 5 + 7 + 6 + 9 + 7 + 6 + 8 = 48
                    // characters. A slot is printed only when its base is not zero.
                    lcTxt = " (1) " + MdShared.LPAD(fFormataImp(pdFBasI1, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2),  fFormataImp(pdPorR1, 2, 2),fFormataImp(pdFReq1,4, 2), "", 0);
                }
                if (pdFBasI2!=0) {
                    lcTxt = " (2) " + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2),  fFormataImp(pdPorR2, 2, 2),fFormataImp(pdFReq2,4, 2), "", 0);
                }
                if (pdFBasI3!=0) {
                    lcTxt = " (3) " + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 9).substring(0,9) +
                            MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 7).substring(0,7) +
                            MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 6).substring(0,6) +
                            MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 8).substring(0,8);
                    piInd++;
                    gestorIMP.GrabaTmp("L", piInd, "", lcTxt, "D", "(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2),  fFormataImp(pdPorR3, 2, 2),fFormataImp(pdFReq3,4, 2), "", 0);
                }

            }


        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Reads every document in PedidosCab, adds its totals into the per-kind fields (invoice,
     * albaran, order, delivery note) and writes 40-character print lines through gestorIMP. With
     * plSoloLee set, totals are computed but nothing is written.
     */
    private void CargaDOCEpson() {
        Cursor loCursor;
        String lcNombre;
        String lcPedido;
        String lcPagado;
        String lcImporte;
        Float ldImporte;
        String lcEfectivo;
        Float ldEfectivo;
        String lcCompleto;
        String lcFPago;
        Float ldFBase, ldFCuota = 0f, ldFReq = 0f;
        Float ldTotal = 0.00f;
        int llImprime;
        String lcCr;
        String lct;
        Float ldTotPag, ldTotEfe, ldTotDoc;

        try {
            piFNum = 0;
            pdFImp = 0;
            pdFCob = 0;
            pdFEfec = 0;

            pdFBas = 0;
            pdFIva = 0;
            pdFReq = 0;

            pdFBas0 = 0;
            pdFBasI1 = 0;
            pdFBasI2 = 0;
            pdFBasI3 = 0;
            pdFIva1 = 0;
            pdFIva2 = 0;
            pdFIva3 = 0;
            pdFBasR1 = 0;
            pdFBasR2 = 0;
            pdFBasR3 = 0;
            pdFReq1 = 0;
            pdFReq2 = 0;
            pdFReq3 = 0;
            pdFDev = 0;


            piANum = 0;
            pdAImp = 0;
            pdACob = 0;
            pdAEfec = 0;

            pdABas = 0;
            pdAIva = 0;
            pdAReq = 0;

            pdABas0 = 0;
            pdABas1 = 0;
            pdABas2 = 0;
            pdABas3 = 0;
            pdAIva1 = 0;
            pdAIva2 = 0;
            pdAIva3 = 0;
            pdAReq1 = 0;
            pdAReq2 = 0;
            pdAReq3 = 0;
            pdADev = 0;

            piPNum = 0;
            pdPImp = 0;
            pdPCob = 0;

            pdPBas = 0;
            pdPIva = 0;
            pdPReq = 0;

            pdPBas0 = 0;
            pdPBas1 = 0;
            pdPBas2 = 0;
            pdPBas3 = 0;
            pdPIva1 = 0;
            pdPIva2 = 0;
            pdPIva3 = 0;
            pdPReq1 = 0;
            pdPReq2 = 0;
            pdPReq3 = 0;
            pdPDev = 0;

            piNNum = 0;
            pdNImp = 0;
            pdNBas = 0;
            pdSUMPAG = 0;
            pdSUMEFE = 0;
            pdSUMDOC = 0;

            // Documents are listed in the order they were recorded, by movement date and then
            // time.
            String lcSelect = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero,"
                    + " fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva,"
                    + " fdFinCreq, fdFianza, fdPagado, fdEfec"
                    + " FROM PedidosCab"
                    + " ORDER BY fcFechaMov, fcHoraMov";

            loCursor = db.rawQuery(lcSelect, null);

            int liContador = 0;
            if (loCursor.moveToFirst()) {
                ldTotDoc = 0.00f;
                ldTotEfe = 0.00f;
                ldTotPag = 0.00f;
                liContador = 0;
                do {
                    // The cut at 17 or 18 up to 40 further down relies on this 40-character width.
                    lcPedido = MdShared.LPAD(loCursor.getString(0),40);
                    lct = loCursor.getString(8);
                    lct = lct.trim();
                    lcCr = loCursor.getString(6);
                    lcCr = lcCr.trim();
                    // fcDos "1" puts a "*" in front of the document, and that mark changes where
                    // the document text is cut.
                    if (lcCr.equals("1")) {
                        lcCr = "*";
                    } else {
                        lcCr = " ";
                    }
                    llImprime = 1;
                    lcFPago = loCursor.getString(7);
                    lcFPago = lcFPago.trim();

                    // Delivery notes are only listed when their checkbox is on
                    if (lcFPago.trim().equals("Nota Entrega")) {
                        if (chkNE.isChecked() == false) {
                            llImprime = 0;
                        }
                    }
                    if (llImprime == 1) {
                        // getNomCli "1" selects fcNomCom, otherwise fcNomFis is used. An empty
                        // commercial name falls back to fcNomFis.
                        if (oAgente.getNomCli().trim().equals("1")) {
                            lcNombre = loCursor.getString(13);
                        } else {
                            lcNombre = loCursor.getString(12);
                        }
                        if (lcNombre.trim().equals("")) {
                            lcNombre = loCursor.getString(12);
                        }
                        lcNombre = MdShared.RPAD(lcNombre, 50);
                        lcNombre = Filtro(lcNombre);
                        lcImporte = MdShared.Repite(" ", 11);
                        ldImporte = 0f;
                        lcEfectivo = MdShared.Repite(" ", 11);
                        ldEfectivo = 0f;
                        ldTotal = 0f;
                        lcPagado = MdShared.Repite(" ", 11);
                        // Voided documents print the word instead of an amount. Their amounts stay
                        // 0, so they add nothing to the totals, but they are still counted in
                        // liContador and pdSUMDOC.
                        if (lcFPago.trim().equals("Anulado")) {
                            lcImporte = "Anulado";
                        } else {
                            ldImporte = loCursor.getFloat(18);
                            // Type "D" documents are stored positive and shown negative.
                            if (lct.trim().equals("D")) {
                                ldImporte = 0 - ldImporte;
                            }
                            // A zero amount prints as blanks rather than 0.00.
                            if (ldImporte != 0) {
                                lcImporte = fFormataImp(ldImporte, 7, 2);
                            }

                            lcPagado = MdShared.Repite(" ", 11);
                            ldEfectivo = loCursor.getFloat(19);
                            if (lct.trim().equals("D")) {
                                ldEfectivo = 0 - ldEfectivo;
                            }
                            if (ldEfectivo != 0) {
                                lcPagado = fFormataImp(ldEfectivo, 7, 2);
                            }

                            String lcSql = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq"
                                    + " FROM PedidosIVA"
                                    + " WHERE "
                                    + " PedidosIVA.fcIvPed = ?"
                                    + " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", loCursor.getInt(1))
                                    + " AND PedidosIVA.fcIvSer = ?"
                                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", loCursor.getInt(3))
                                    + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", loCursor.getInt(4))
                                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", loCursor.getFloat(5)).replace(",", ".");

                            // fcPedido and fcSerie are bound as parameters, while the numeric keys
                            // are formatted into the SQL text.
                            Cursor loCurIVA = db.rawQuery(lcSql, new String[]{
                                    String.valueOf(loCursor.getString(0)),
                                    String.valueOf(loCursor.getString(2))});
                            float ldFTotBas = 0f;
                            float ldFBas0 = 0f;
                            float ldFBas1 = 0f;
                            float ldFBas2 = 0f;
                            float ldFBas3 = 0f;
                            float ldFBasRE1 = 0f;
                            float ldFBasRE2 = 0f;
                            float ldFBasRE3 = 0f;
                            float ldFCuo1 = 0f;
                            float ldFCuo2 = 0f;
                            float ldFCuo3 = 0f;
                            float ldFReq1 = 0f;
                            float ldFReq2 = 0f;
                            float ldFReq3 = 0f;
                            if (loCurIVA.moveToFirst()) {
                                do {
                                    ldFBase = loCurIVA.getFloat(0);
                                    ldFCuota = loCurIVA.getFloat(1);
                                    ldFReq = loCurIVA.getFloat(2);

                                    // This total is taken before the "D" sign flip below, so it
                                    // stays positive here. The sign is applied once to the whole
                                    // document total after the loop, and flipping it here as well
                                    // would cancel out.
                                    ldFTotBas = MdShared.Redondea(ldFTotBas + ldFBase + ldFCuota + ldFReq, 2);

                                    if (lct.trim().equals("D")) {
                                        ldFBase = 0 - ldFBase;
                                        ldFCuota = 0 - ldFCuota;
                                        ldFReq = 0 - ldFReq;
                                    }
                                    // fiIvTip 0 is the exempt base and 1 to 3 are rate slots. A
                                    // row with any other type still counts in ldFTotBas but not in
                                    // the breakdown.
                                    if (loCurIVA.getInt(3) == 0) {
                                        ldFBas0 = ldFBas0 + ldFBase;
                                    }
                                    if (loCurIVA.getInt(3) == 1) {
                                        ldFBas1 = ldFBas1 + ldFBase;
                                        // The rate fields are overwritten by each row of the same
                                        // slot and are never reset in this method. The breakdown
                                        // therefore prints the last rate seen for each slot.
                                        pdPorI1 = loCurIVA.getFloat(4);
                                        ldFCuo1 += ldFCuota;
                                        pdPorR1 = loCurIVA.getFloat(5);
                                        // The recargo base only grows when the row carries a
                                        // recargo amount, so bases without recargo stay out of it.
                                        if (ldFReq != 0) {
                                            ldFBasRE1 = ldFBasRE1 + ldFBase;
                                        }
                                        ldFReq1 += ldFReq;
                                    }
                                    if (loCurIVA.getInt(3) == 2) {
                                        ldFBas2 = ldFBas2 + ldFBase;
                                        pdPorI2 = loCurIVA.getFloat(4);
                                        ldFCuo2 += ldFCuota;
                                        pdPorR2 = loCurIVA.getFloat(5);
                                        if (ldFReq != 0) {
                                            ldFBasRE2 = ldFBasRE2 + ldFBase;
                                        }
                                        ldFReq2 += ldFReq;
                                    }
                                    if (loCurIVA.getInt(3) == 3) {
                                        ldFBas3 = ldFBas3 + ldFBase;
                                        pdPorI3 = loCurIVA.getFloat(4);
                                        ldFCuo3 += ldFCuota;
                                        pdPorR3 = loCurIVA.getFloat(5);
                                        if (ldFReq != 0) {
                                            ldFBasRE3 = ldFBasRE3 + ldFBase;
                                        }
                                        ldFReq3 += ldFReq;
                                    }

                                } while (loCurIVA.moveToNext());
                            }
                            loCurIVA.close();

                            // The document total is the tax rows plus columns 14 to 17 (fdFinImp,
                            // fdFinCiva, fdFinCreq, fdFianza). For example, rows summing 121.00
                            // plus a fianza of 5.00 give 126.00.
                            ldTotal = ldFTotBas + loCursor.getFloat(14) + loCursor.getFloat(15) + loCursor.getFloat(16) + loCursor.getFloat(17);
                            if (lct.trim().equals("D")) {
                                ldTotal = 0 - ldTotal;
                            }

                            // The kind is chosen by the fcDocDoc text. Each running total is
                            // rounded to 2 decimals before the new amount is added.
                            if (lcFPago.trim().equals("Factura")) {
                                plFac = true;
                                piFNum += 1;
                                pdFImp = MdShared.Redondea(pdFImp, 2) + ldTotal;
                                pdFCob = MdShared.Redondea(pdFCob, 2) + ldImporte;
                                pdFEfec = MdShared.Redondea(pdFEfec, 2) + ldEfectivo;
                                pdFBas = pdFBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;

                                pdFIva = pdFIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdFReq = pdFReq + ldFReq1 + ldFReq2 + ldFReq3;


                                pdFBas0 = pdFBas0 + ldFBas0;
                                pdFBasI1 = pdFBasI1 + ldFBas1;
                                pdFBasI2 = pdFBasI2 + ldFBas2;
                                pdFBasI3 = pdFBasI3 + ldFBas3;
                                pdFIva1 = pdFIva1 + ldFCuo1;
                                pdFIva2 = pdFIva2 + ldFCuo2;
                                pdFIva3 = pdFIva3 + ldFCuo3;
                                pdFBasR1 = pdFBasR1 + ldFBasRE1;
                                pdFBasR2 = pdFBasR2 + ldFBasRE2;
                                pdFBasR3 = pdFBasR3 + ldFBasRE3;
                                pdFReq1 = pdFReq1 + ldFReq1;
                                pdFReq2 = pdFReq2 + ldFReq2;
                                pdFReq3 = pdFReq3 + ldFReq3;
                                // ldTotal is already negative for "D", so pdFDev accumulates a
                                // negative sum.
                                if (lct.trim().equals("D")) {
                                    plFDev = true;
                                    pdFDev = pdFDev + ldTotal;
                                }
                            }
                            if (lcFPago.trim().equals("Albaran")) {
                                plAlb = true;
                                piANum += 1;
                                pdAImp = MdShared.Redondea(pdAImp, 2) + ldTotal;
                                pdACob = MdShared.Redondea(pdACob, 2) + ldImporte;
                                pdAEfec = MdShared.Redondea(pdAEfec, 2) + ldEfectivo;
                                pdABas = pdABas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                                pdAIva = pdAIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdAReq = pdAReq + ldFReq1 + ldFReq2 + ldFReq3;

                                pdABas0 = pdABas0 + ldFBas0;
                                pdABas1 = pdABas1 + ldFBas1;
                                pdABas2 = pdABas2 + ldFBas2;
                                pdABas3 = pdABas3 + ldFBas3;
                                pdAIva1 = pdAIva1 + ldFCuo1;
                                pdAIva2 = pdAIva2 + ldFCuo2;
                                pdAIva3 = pdAIva3 + ldFCuo3;
                                pdAReq1 = pdAReq1 + ldFReq1;
                                pdAReq2 = pdAReq2 + ldFReq2;
                                pdAReq3 = pdAReq3 + ldFReq3;
                                if (lct.trim().equals("D")) {
                                    plADev = true;
                                    pdADev = pdADev + ldTotal;
                                }
                            }
                            if (lcFPago.trim().equals("Pedido")) {
                                plPed = true;
                                piPNum += 1;
                                pdPImp = MdShared.Redondea(pdPImp, 2) + ldTotal;
                                pdPCob = MdShared.Redondea(pdPCob, 2) + ldImporte;
                                pdPBas = pdPBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                                pdPIva = pdPIva + ldFCuo1 + ldFCuo2 + ldFCuo3;
                                pdPReq = pdPReq + ldFReq1 + ldFReq2 + ldFReq3;

                                pdPBas0 = pdPBas0 + ldFBas0;
                                pdPBas1 = pdPBas1 + ldFBas1;
                                pdPBas2 = pdPBas2 + ldFBas2;
                                pdPBas3 = pdPBas3 + ldFBas3;
                                pdPIva1 = pdPIva1 + ldFCuo1;
                                pdPIva2 = pdPIva2 + ldFCuo2;
                                pdPIva3 = pdPIva3 + ldFCuo3;
                                pdPReq1 = pdPReq1 + ldFReq1;
                                pdPReq2 = pdPReq2 + ldFReq2;
                                pdPReq3 = pdPReq3 + ldFReq3;
                                if (lct.trim().equals("D")) {
                                    plPDev = true;
                                    pdPDev = pdPDev + ldTotal;
                                }
                            }
                            // Delivery notes only track count, total and base, with no tax
                            // breakdown.
                            if (lcFPago.trim().equals("Nota Entrega")) {
                                plNE = true;
                                piNNum += 1;
                                pdNImp = MdShared.Redondea(pdNImp, 2) + ldTotal;
                                pdNBas = pdNBas + ldFBas0 + ldFBas1 + ldFBas2 + ldFBas3;
                            }

                            // Despite the names, lcEfectivo carries the document total, lcImporte
                            // the paid amount (fdPagado) and lcPagado the cash amount (fdEfec).
                            // This matches the header order TOTAL PAGADO EFECTIVO.
                            lcEfectivo = MdShared.Repite(" ", 11);
                            if (ldTotal != 0) {
                                lcEfectivo = fFormataImp(ldTotal, 7, 2);
                            }

                        }

                        // The header line is written once, just before the first listed document.
                        if (plSoloLee == false) {
                            if (liContador==0) {
                                piInd += 1;
                                gestorIMP.GrabaTmp("L", piInd, "s", "   DOCUMENTO    TOTAL   PAGADO  EFECTIVO",
                                        "DOCUMENTO", "TOTAL", "PAGADO", "EFECTIVO", "", "", "", "",
                                        "", 0);
                            }

                            if (chkNombre.isChecked() == true) {
                                lcNombre = Filtro(lcNombre);
                                // The name line is one space, 38 characters, then one space,
                                // giving 40.
                                if (lcNombre.length() > 38) {
                                    lcNombre = " " + lcNombre.substring(0, 38) + " ";
                                } else {
                                    lcNombre = " " + MdShared.RPAD(lcNombre, 38) + " ";
                                }
                                piInd += 1;
                                if (lcNombre.length()>40) {
                                    lcNombre = lcNombre.substring(0,40);
                                }
                                gestorIMP.GrabaTmp("L", piInd, "", lcNombre, lcNombre, "", "",
                                        "", "", "", "", "", "", 0);
                            }

                            piInd += 1;
                            // After the 40-wide LPAD, this keeps characters 17 to 39 (23 of them),
                            // or 18 to 39 (22) when the "*" mark is present. That way mark plus
                            // document take the same width either way.
                            if (lcPedido.length() > 23) {
                                if (lcCr.equals("*")) {
                                    lcPedido = lcPedido.substring(18, 40);
                                } else {
                                    lcPedido = lcPedido.substring(17, 40);
                                }
                            }
                            if (lcPedido.length() > 16) {
                                lcPedido = lcPedido.trim();
                                lcPedido = lcPedido.substring(0, 16);
                            }

                            // Each column is padded, cut to its width, then left-padded so amounts
                            // end flush right.
                            lcEfectivo = MdShared.RPAD(lcEfectivo, 8);
                            lcImporte = MdShared.RPAD(lcImporte, 7);
                            lcPagado = MdShared.RPAD(lcPagado, 9);
                            if (lcEfectivo.length()>8)  {
                                lcEfectivo = lcEfectivo.substring(0,8);
                            }
                            if (lcImporte.length()>7)  {
                                lcImporte = lcImporte.substring(0,7);
                            }
                            if (lcPagado.length()>9)  {
                                lcPagado = lcPagado.substring(0,8);
                            }
                            lcEfectivo= MdShared.LPAD(lcEfectivo, 8);
                            lcImporte = MdShared.LPAD(lcImporte, 7);
                            lcPagado = MdShared.LPAD(lcPagado, 8);
                            // The widths add up to the 40-character line: mark 1 + document 16 +
                            // total 8 + paid 7 + cash 8 = 40.
                            lcCompleto = lcCr + lcPedido
                                    + lcEfectivo
                                    + lcImporte
                                    + lcPagado;
                            if (lcCompleto.length()>40) {
                                lcCompleto = lcCompleto.substring(0,40);
                            }
                            // The line is padded to exactly 40 characters.
                            lcCompleto = lcCompleto + MdShared.Repite(" ", 40 - lcCompleto.length());

                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,
                                    lcCr + lcPedido,
                                    lcEfectivo,
                                    lcImporte,
                                    lcPagado,
                                    "", "", "", "", "", 0);

                        }

                        // Only listed documents reach here, so delivery notes hidden by chkNE add
                        // nothing to the footer or the sums. These totals still run when plSoloLee
                        // is set.
                        liContador++;
                        ldTotDoc = MdShared.Redondea(ldTotDoc + ldTotal, 2);
                        ldTotPag = MdShared.Redondea(ldTotPag + ldImporte, 2);
                        ldTotEfe = MdShared.Redondea(ldTotEfe + ldEfectivo, 2);
                        pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + ldImporte;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + ldEfectivo;
                        // pdSUMDOC counts documents, not money.
                        pdSUMDOC = pdSUMDOC + 1;
                    }

                } while (loCursor.moveToNext());
            } else{
                // With no documents at all, the footer below is skipped because liContador stays
                // 0.
                ldTotDoc = 0.00f;
                ldTotEfe = 0.00f;
                ldTotPag = 0.00f;
                liContador = 0;
            }

            loCursor.close();
            // Totals lines are written only when at least one document was listed.
            if (liContador!= 0)  {
                if (plSoloLee == false) {
                    piInd += 1;
                    lcCompleto = MdShared.Repite(" ", 20) + MdShared.Repite("-", 20);
                    gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "", "", "", "", "", "", "", "", "", 0);
                    lcImporte = MdShared.Repite(" ", 11);
                    lcPagado = MdShared.Repite(" ", 11);
                    lcEfectivo= MdShared.Repite(" ", 11);
                    if (ldTotDoc != 0) {
                        lcImporte = fFormataImp(ldTotDoc, 7, 2);
                    }
                    if (ldTotPag != 0) {
                        lcPagado = fFormataImp(ldTotPag, 7, 2);
                    }
                    if (ldTotEfe!= 0) {
                        lcEfectivo= fFormataImp(ldTotEfe, 7, 2);
                    }


                    // "%2d" keeps the count two characters wide, so 5 gives "Doc.  5".
                    String lcCadena = "Doc. " + String.format(Locale.getDefault(), "%2d", liContador);
                    lcImporte = MdShared.RPAD(lcImporte, 8);
                    lcPagado = MdShared.RPAD(lcPagado, 8);
                    lcEfectivo= MdShared.RPAD(lcEfectivo, 8);
                    if (lcImporte.length()>8)  {
                        lcImporte = lcImporte.substring(0,8);
                    }
                    if (lcPagado.length()>8)  {
                        lcPagado = lcPagado.substring(0,8);
                    }
                    if (lcEfectivo.length()>8)  {
                        lcEfectivo= lcEfectivo.substring(0,8);
                    }
                    lcImporte = MdShared.RPAD(lcImporte, 7);
                    lcPagado = MdShared.RPAD(lcPagado, 7);
                    lcEfectivo = MdShared.RPAD(lcEfectivo, 8);
                    // The trimmed amounts are joined with single spaces, then padded or cut to 40
                    // characters.
                    lcCompleto = MdShared.LPAD(lcCadena, 14).trim() + " TOT. " + lcImporte.trim() + " " + lcPagado.trim() + " " + lcEfectivo.trim();
                    piInd += 1;
                    lcCompleto = MdShared.RPAD(lcCompleto, 40);
                    if (lcCompleto.length()>40)  {
                        lcCompleto = lcCompleto.substring(0,40);
                    }
                    gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "Documentos " + String.format(Locale.getDefault(), "%2d", liContador), lcImporte, lcPagado, lcEfectivo, "", "", "", "", "", 0);
                }
            }

            // The breakdown covers invoices only and appears once plFac has been set by at least
            // one invoice.
            if (chkDesgloBas.isChecked() == true) {
                if (plFac == true) {
                    if (plSoloLee == false) {
                        lcCompleto = MdShared.Repite("=", 7) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 8);
                        if (lcCompleto.length()>40) {
                            lcCompleto = lcCompleto.substring(0,40);
                        }
                        piInd =  piInd + 1;
                        gestorIMP.GrabaTmp("L", piInd, "", lcCompleto, "T", "DESGLOSE BASES FACTURAS", "", "", "", "", "","", "", 0);

                        // Row markers sent to GrabaTmp are "T" for the title, "R" for the column
                        // headings and "D" for detail rows.
                        lcCompleto = "TIP BASE  %IVA IMP.IVA BASE %REQ IMP.REQ";
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("L", piInd, "s", lcCompleto,"R", "TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ", "", 0);

                        // Slots with a zero base are not printed.
                        if (pdFBas0 != 0) {
                            lcCompleto = "Exto." + fFormataImp(pdFBas0, 4, 2);
                            piInd = piInd + 1;
                            lcCompleto = MdShared.LPAD(lcCompleto, 39) + " ";
                            if (lcCompleto.length()>40) {
                                lcCompleto = lcCompleto.substring(0,40);
                            }
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"" ,"", "", "", "", "", "", "","", 0);
                        }

                        if (pdFBasI1 != 0) {
                            // The pieces are cut to fixed widths to fill exactly 40 characters: 4
                            // + 5 + 1 + 5 + 7 + 1 + 5 + 5 + 1 + 6 = 40. Changing any width shifts
                            // every later column.
                            lcCompleto = "(1) "
                                    + MdShared.RPAD(fFormataImp(pdFBasI1, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            // Besides the composed line, each value is also passed separately at
                            // its own format width.
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2),  fFormataImp(pdFReq1, 4, 2), "", 0);
                        }

                        if (pdFBasI2 != 0) {
                            lcCompleto = "(2) "
                                    + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2),  fFormataImp(pdFReq2, 4, 2), "", 0);
                        }

                        if (pdFBasI3 != 0) {
                            lcCompleto = "(3) "
                                    + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 6).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 8).substring(0, 7) + " "
                                    + MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 5).substring(0, 5)
                                    + MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 5).substring(0, 5) + " "
                                    + MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 7).substring(0, 6);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("L", piInd, "", lcCompleto,"D" ,"(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2),  fFormataImp(pdFReq3, 4, 2), "", 0);
                        }
                    }
                }
            }
        } catch (Exception loError) {
            // Any exception stops the listing where it is. Lines already written stay in the
            // temporary table, and the message goes to Aviso.
            Aviso(loError.getMessage());
        }

    }

    /**
     * Running row number shared by every section written to the temporary table. Each GrabaTmp
     * call is preceded by an increment, so rows keep consecutive numbers continuing from earlier
     * sections. None of these methods reset it.
     */
    private int piInd = 0;

    /**
     * Set to true as soon as any collection row is written, and never set back to false here.
     */
    private boolean plCob;

    /**
     * 60-column layout. When the collections exist, this is the only variant that also lists the
     * promissory notes.
     */
    private void CargaCOB(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            // The agent code is zero-padded to three digits, so code 7 becomes 007.
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    // The banner and column heading are written only before the first row, so an
                    // agent with no collections gets no section at all.
                    if(piNum==0) {
                        piInd = piInd + 1;
                        // The banner is 20 + 19 + 21 = 60 characters, the full line width.
                        String lsNombre = MdShared.Repite("=", 20) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 21);
                        gestorIMP.GrabaTmp("M", piInd, "", lsNombre, "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "         DOCUMENTO                        PAGADO   EFECTIVO ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    // substring(15,40) below needs lsDocum to be at least 40 characters long. The
                    // padding to 40 is relied on for that.
                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 40);
                    String lsDos;
                    // Rows whose fcCobDos is "1" are marked with "*" in the first column.
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    float pdPagado = MdShared.Redondea(objReg.getFloat(3), 2);
                    // A zero amount prints as 11 blanks instead of a formatted zero.
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = MdShared.Redondea(objReg.getFloat(4), 2);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    // When names are requested, one extra row goes before each document row.
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            // The second column, fcCliNomCom, is used first. fcCliNomFis is the
                            // fallback when it is blank.
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            if (lsCliente.length() > 60)
                                lsCliente = lsCliente.substring(0,60);
                        }
                        objRegCli.close();
                        // The name row is written even when no client matches. In that case the
                        // print line is empty but the field column still holds the code.
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    // 1 mark + 25 document characters + 1 + 11 blanks + 11 paid + 11 cash gives 60
                    // characters when each amount is 11 wide.
                    String lsLinea = lsDos + lsDocum.substring(15,40) + " " + MdShared.Repite(" ", 11) + lsPagado + lsEfectivo;
                    piInd = piInd + 1;
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum.substring(15,40),
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    // Amounts here are rounded to 2 decimals before they are added, so every total
                    // in this method is built from rounded values.
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    pdFPAG = MdShared.Redondea(pdFPAG + pdPagado, 2);
                    pdFEFE = MdShared.Redondea(pdFEFE + pdEfec, 2);
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG + pdPagado,2);
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE + pdEfec,2);
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            // The separator, totals and notes are written only when at least one collection row
            // was printed.
            if (piNum!=0) {
                piInd = piInd + 1;
                // 27 blanks plus 33 dashes make 60 characters. The dashes sit under the amount
                // columns.
                String lsLinea = MdShared.Repite(" ", 27) + MdShared.Repite("-", 33);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG!=0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE!=0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                // "Documentos " plus a 3-wide count is exactly 14 characters, for example
                // "Documentos   5". Counts above 999 widen the line.
                lsLinea = MdShared.RPAD("Documentos " + String.format(Locale.getDefault(), "%3d", piNum), 14) + "      TOTALES" + lsT1 + lsT2;

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);

                // Imprimimos pagares recogidos.
                objReg = db.rawQuery("SELECT * FROM Pagares",null);
                // piNum is reused as a first-row flag for the notes heading. The notes are read
                // only when collections exist, and the query has no agent filter.
                piNum = 0;
                if(objReg.moveToFirst()){
                    do {
                        if (piNum == 0) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "",
                                    "     - PAGARES RECOGIDOS -  ",
                                    "T",
                                    "PAGARES RECOGIDOS",
                                    "", "", "",
                                    "", "", "",
                                    "", "",0);

                            piInd = piInd + 1;
                            lsLinea = MdShared.RPAD("NUMERO", 15)  + " " +
                                    MdShared.RPAD("FECHA", 10) + " " +
                                    MdShared.RPAD("IMPORTE", 10);
                            if(lsLinea.length()>60)
                                lsLinea = lsLinea.substring(0,60);
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    lsLinea,
                                    "NUMERO",
                                    "FECHA",
                                    "IMPORTE",
                                    "","",
                                    "","",
                                    "","",0);
                            piNum = 1;
                        }
                        // pdFPAG is reused for the note amount only after the totals line has
                        // consumed it. Columns 2, 3 and 4 are read by position from SELECT *, so
                        // they depend on the Pagares column order.
                        pdFPAG = objReg.getFloat(4);
                        lsLinea = MdShared.RPAD(objReg.getString(2), 15)  + " " +
                                MdShared.RPAD(objReg.getString(3), 10) + " " + fFormataImp(pdFPAG,7,2);
                        piInd = piInd + 1;
                        // Note lines are 15 + 1 + 10 + 1 + amount, cut to the 60-column width.
                        if(lsLinea.length()>60)
                            lsLinea = lsLinea.substring(0,60);
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsLinea,
                                MdShared.RPAD(objReg.getString(2), 15),
                                MdShared.RPAD(objReg.getString(3), 10),
                                 fFormataImp(pdFPAG,7,2),
                                "", "",
                                "", "",
                                "", "",0);
                    }while(objReg.moveToNext());
                }
                objReg.close();
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }

    /**
     * 48-column layout of the same section. It has no notes list, and amounts are added without
     * rounding first.
     */
    private void CargaCOB2(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    if(piNum==0) {
                        piInd = piInd + 1;
                         // The banner is 1 + 13 + 19 + 14 + 1 = 48 characters.
                         String lsNombre = " " + MdShared.Repite("=", 13) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 14) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsNombre,
                                "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "    DOCUMENTO                 PAGADO   EFECTIVO ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 40);
                    String lsDos;
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    // Unlike CargaCOB, the raw float is used, both for printing and for the
                    // totals.
                    float pdPagado = objReg.getFloat(3);
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = objReg.getFloat(4);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            // The name row is cut and then padded to exactly 48 characters.
                            if (lsCliente.length() > 48)
                                lsCliente = lsCliente.substring(0,48);
                            lsCliente = MdShared.RPAD(lsCliente, 48);
                        }
                        objRegCli.close();
                        // Padding again here also covers the case where no client was found, so
                        // the empty name still yields a 48-blank row.
                        lsCliente = MdShared.RPAD(lsCliente,48);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    // Each amount is padded, cut back to 8, then padded again plus one blank. This
                    // leaves every amount column 9 characters wide.
                    lsPagado    = MdShared.RPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.RPAD(lsEfectivo,8) + " ";
                    // The cut depends on the mark: "*" plus 28 document characters fills the
                    // 29-wide document column.
                    if(lsDocum.length() > 29)
                        if(lsDos.equals("*"))
                            lsDocum = lsDocum.substring(12,40);
                        else
                            lsDocum = lsDocum.substring(11,40);
                    if(lsPagado.length() > 8)
                        lsPagado = lsPagado.substring(0,8);
                    if(lsEfectivo.length() > 8)
                        lsEfectivo = lsEfectivo.substring(0,8);

                    lsPagado = MdShared.LPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.LPAD(lsEfectivo,8) + " ";

                    // 29 document characters + 1 + 9 + 9 gives the 48-column line.
                    String lsLinea = MdShared.LPAD(lsDos + lsDocum,29) + " " + lsPagado + lsEfectivo;

                    piInd = piInd + 1;
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum,
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    // pdFPAG and pdFEFE are plain float sums here. They are not rounded at each
                    // step.
                    pdFPAG += pdPagado;
                    pdFEFE += pdEfec;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + pdPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2)+  pdEfec;
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            if (piNum!=0) {
                piInd = piInd + 1;

                // 28 blanks plus 20 dashes make 48 characters, lining up under the two 9-wide
                // amount columns.
                String lsLinea = MdShared.Repite(" ", 28) + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG != 0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE != 0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                // Totals go through the same pad, cut and pad steps as the row amounts, so they
                // line up in the 9-wide columns.
                lsT1     = MdShared.RPAD(lsT1,8) + " ";
                lsT2     = MdShared.RPAD(lsT2,8) + " ";

                if(lsT1.length() > 8)
                    lsT1 = lsT1.substring(0,8);
                if(lsT2.length() > 8)
                    lsT2 = lsT2.substring(0,8);
                lsT1     = MdShared.LPAD(lsT1,8) + " ";
                lsT2     = MdShared.LPAD(lsT2,8) + " ";

                lsLinea = MdShared.RPAD("Documentos " + String.format(Locale.getDefault(), "%3d", piNum), 14) + "      TOTALES   " + lsT1 + lsT2;

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }

    /**
     * About 40-column layout for the Epson printer. Like CargaCOB2, it has no notes list and no
     * rounding before adding.
     */
    private void CargaCOBEpson(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    if(piNum==0) {
                        piInd = piInd + 1;
                         String lsNombre = " " + MdShared.Repite("=", 10) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 11) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsNombre,
                                "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "    DOCUMENTO       PAGADO   EFECTIVO   ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    // The document is padded to only 20 characters here, unlike the 40 used in the
                    // other layouts.
                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 20);
                    String lsDos;
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    float pdPagado = objReg.getFloat(3);
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = objReg.getFloat(4);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            if (lsCliente.length() > 40)
                                lsCliente = lsCliente.substring(0,40);
                            lsCliente = MdShared.RPAD(lsCliente, 40);
                        }
                        objRegCli.close();
                        lsCliente = MdShared.RPAD(lsCliente,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    lsPagado    = MdShared.RPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.RPAD(lsEfectivo,8) + " ";
                    if(lsDocum.length() > 29)
                        if(lsDos.equals("*"))
                            lsDocum = lsDocum.substring(12,40);
                        else
                            lsDocum = lsDocum.substring(11,40);
                    if(lsPagado.length() > 8)
                        lsPagado = lsPagado.substring(0,8);
                    if(lsEfectivo.length() > 8)
                        lsEfectivo = lsEfectivo.substring(0,8);

                    lsPagado = MdShared.LPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.LPAD(lsEfectivo,8) + " ";

                    // Amounts are trimmed and re-padded to 9 and 11 characters. Together with the
                    // 19-wide document column and one blank, that gives 40.
                    lsPagado = MdShared.LPAD(lsPagado.trim(),9);
                    lsEfectivo  = MdShared.LPAD(lsEfectivo.trim(),11);

                    String lsLinea = MdShared.LPAD(lsDos + lsDocum,19) + " "
                            + lsPagado
                            + lsEfectivo;

                    piInd = piInd + 1;
                    // Any overflow, for example from a long document, is cut at 40 characters.
                    if(lsLinea.length() > 40)
                        lsLinea = lsLinea.substring(0,40);
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum,
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    pdFPAG += pdPagado;
                    pdFEFE += pdEfec;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + pdPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2)+  pdEfec;
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            if (piNum!=0) {
                piInd = piInd + 1;

                // 25 blanks plus 15 dashes make 40 characters.
                String lsLinea = MdShared.Repite(" ", 25) + MdShared.Repite("-", 15);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG != 0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE != 0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                lsT1     = MdShared.RPAD(lsT1,8) + " ";
                lsT2     = MdShared.RPAD(lsT2,8) + " ";

                if(lsT1.length() > 8)
                    lsT1 = lsT1.substring(0,8);
                if(lsT2.length() > 8)
                    lsT2 = lsT2.substring(0,8);
                lsT1     = MdShared.LPAD(lsT1,8) + " ";
                lsT2     = MdShared.LPAD(lsT2,8) + " ";

                // An abbreviated label is used to fit 40 columns: "Doc. " plus a 3-wide count,
                // padded to 14. The field column written below still says "Documentos".
                lsLinea = MdShared.RPAD("Doc. " + String.format(Locale.getDefault(), "%3d", piNum), 14) + " TOT." + lsT1 + lsT2;

                if(lsLinea.length()>40)
                    lsLinea = lsLinea.substring(0,40);

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }
    /**
     * Set once any expense row is printed. Nothing here sets it back to false.
     */
    private boolean plGas;
    /**
     * Sums the expense loaders never reset, so each call adds to what earlier calls left. pdSUMGAS
     * counts expense rows.
     */
    private float pdSUMPAG = 0.00F, pdSUMEFE = 0.00F, pdSUMGAS = 0.00F;

    /**
     * Writes the expense section at 60 columns. The banner is 26 '=' + "(GASTOS)" + 26 '=' = 60
     * characters. An optional column header, one line per IncDay row of the agent, a rule and a
     * totals line follow. With no rows nothing is written.
     */
    private void CargaGAS() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            // The agent code is zero-padded to three digits, so code 7 gives "fiDayAge = 007".
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    // The banner goes out only once a first row exists, so an agent with no
                    // expenses gets no empty section.
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 26);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        // The column header depends on the checkbox. Detail lines are written
                        // either way.
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "         INCIDENCIA                       PAGADO   EFECTIVO ", "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }

                    // Columns are read by position from SELECT *: 2 is the description, 3 the
                    // type, 4 the paid amount and 5 the cash amount. Changing the IncDay column
                    // order breaks this.
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    // A zero amount prints as 11 blanks instead of a formatted zero.
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    // substring(15, 40) keeps the last 25 of the 40 description characters. If
                    // sDesc is shorter than 40 it throws, and the catch ends the section.
                    sCad = " " + sDesc.substring(15, 40) + " " +  MdShared.Repite(" ", 11) + sDev + sExt;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " +  sDesc.substring(15, 40), sDev, sExt, "", "", "", "", "", "", 0f);
                    plGas = true;
                    piGNum++;
                    // The running total is rounded to 2 decimals before each add, so drift is
                    // trimmed per row, but the last add is left unrounded.
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;

                    iInd++;
                    // Local sums for this section's totals line, kept without rounding.
                    fPagado+= fCobradoInc;
                    fEfectivo+= fEfectivoInc;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS= pdSUMGAS + 1 ;
                    if (cursor.moveToNext() == false) {
                        break;
                    }
                }
            }
            cursor.close();

            // The closing rule is 27 blanks + 33 dashes = 60 columns, the banner width.
            if (iInd != 0) {
                piInd++;
                sDev = MdShared.Repite(" ", 27);
                sDev =sDev + MdShared.Repite("-", 33) ;
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                String sIncidenciasTot;
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                sIncidenciasTot = "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd);
                sCad = MdShared.RPAD(sIncidenciasTot , 14) + "     TOTALES" + MdShared.Repite(" ", 11) + sDev + sExt;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", sCad, sIncidenciasTot, sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
    /**
     * Same section at 48 columns. The banner is 20 + 8 + 20, followed by a 29-character
     * description and two amount fields of 8 characters plus a space.
     */
    private void CargaGAS2() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 20);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "   INCIDENCIA                 PAGADO   EFECTIVO ", "INCIDENCIA",  "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    // substring(11, 40) keeps the last 29 of the 40 characters and needs sDesc to
                    // be at least 40 long.
                    if (sDesc.length() > 29) {
                        sDesc = sDesc.substring(11, 40);
                    }
                    // substring(0, 8) keeps the leftmost 8 characters, so an amount longer than 8
                    // loses its rightmost characters. The field is then padded again and a space
                    // added as separator.
                    if (sDev.length() > 8) {
                        sDev = sDev.substring(0, 8);
                    }
                    if (sExt.length() > 8) {
                        sExt = sExt.substring(0, 8);
                    }
                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    sCad = " " + MdShared.RPAD(" " + sDesc, 28) + " ";
                    sCad = sCad + sDev + sExt;
                    piInd++;

                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " + sDesc, sDev, sExt, "", "", "", "", "", "", 0f);

                    plGas = true;
                    piGNum++;
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;

                    iInd++;
                    fPagado += fCobradoInc;
                    fEfectivo += fEfectivoInc;

                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS = pdSUMGAS + 1;
                    if (!cursor.moveToNext()) {
                        break;
                    }

                }
            }
            cursor.close();
            if (iInd != 0) {
                piInd++;
                // The rule is 28 blanks + 20 dashes = 48 columns.
                sDev = MdShared.Repite(" ", 28);
                sDev = sDev + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                // Totals are cut to 8 characters the same way as detail amounts, so a large total
                // loses its rightmost characters.
                sDev = MdShared.RPAD(sDev, 8) + " ";
                sExt = MdShared.RPAD(sExt, 8) + " ";
                if (sDev.length() > 8) {
                    sDev = sDev.substring(0, 8);
                }
                if (sExt.length() > 8) {
                    sExt = sExt.substring(0, 8);
                }
                sDev = MdShared.LPAD(sDev, 8) + " ";
                sExt = MdShared.LPAD(sExt, 8) + " ";
                sCad = " " + MdShared.RPAD("Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), 14) + "   TOTALES    " + sDev + sExt;
                piInd++;
                sCad.length();
                gestorIMP.GrabaTmp("M", piInd, "", sCad,  "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
    /**
     * Variant of CargaGAS2 with a 40-character banner (16 + 8 + 16) and a narrower column header.
     * Detail and totals are built the same way, except that the count label is padded to 13.
     */
    private void CargaGASEpson() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 16);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "  INCIDENCIA          PAGADO   EFECTIVO ", "INCIDENCIA",  "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    if (sDesc.length() > 29) {
                        // Same cut as in CargaGAS2: the last 29 of 40 characters, which needs
                        // sDesc to be at least 40 long.
                        sDesc = sDesc.substring(11, 40);
                    }
                    if (sDev.length() > 8) {
                        sDev = sDev.substring(0, 8);
                    }
                    if (sExt.length() > 8) {
                        sExt = sExt.substring(0, 8);
                    }
                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    sCad = " " + MdShared.RPAD(" " + sDesc, 28) + " ";
                    sCad = sCad + sDev + sExt;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " + sDesc, sDev, sExt, "", "", "", "", "", "", 0f);
                    plGas = true;
                    piGNum++;
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;
                    iInd++;
                    fPagado += fCobradoInc;
                    fEfectivo += fEfectivoInc;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS = pdSUMGAS + 1;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
            if (iInd != 0) {
                piInd++;
                sDev = MdShared.Repite(" ", 28);
                sDev = sDev + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                sDev = MdShared.RPAD(sDev, 8) + " ";
                sExt = MdShared.RPAD(sExt, 8) + " ";
                if (sDev.length() > 8) {
                    sDev = sDev.substring(0, 8);
                }
                if (sExt.length() > 8) {
                    sExt = sExt.substring(0, 8);
                }
                sDev = MdShared.LPAD(sDev, 8) + " ";
                sExt = MdShared.LPAD(sExt, 8) + " ";
                sCad = " " + MdShared.RPAD("Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), 13) + "   TOTALES    " + sDev + sExt;
                piInd++;
                sCad.length();
                gestorIMP.GrabaTmp("M", piInd, "", sCad,  "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    // Report of non-recoverable articles, 48 column layout
    private void Caducado2() {
        try
        {
            String CTO, ArtRest, fcDetalle, fcTipoDoc, CodArt, CodDes, CodArtPrin, CodArtSecu, StrResto, StrTotal;
            int CodArtMult, iLonArt;
            float fdCanVen, QUN, UTC, PIM, UAM, RecuPress;
            int ii, iiUnd;
            gestorTMPW.Acerado();

            Cursor c  = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov", null);
            if (c.moveToFirst()) {
                do {
                    CTO = c.getString(7);
                    // ii starts at 1, so a document whose fcDocDoc is none of the four names is
                    // always taken. Only Pedido, Factura, Albaran and Nota Entrega depend on a
                    // check box.
                    ii = 1;
                    fcTipoDoc = c.getString(8);

                    // Only the document types whose check box is marked are taken
                    if (CTO.trim().equals("Pedido")) {
                        if (chkP.isChecked()) {
                            ii = 1;
                        }
                        else
                        {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Factura")) {
                        if (!chkF.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Albaran")) {
                        if (!chkA.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Nota Entrega")) {
                        if (!chkNE.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (ii == 1) {
                        // fdNum is matched through "%f" with any comma turned into a dot, so a
                        // locale with a decimal comma still yields SQL text such as 123.000000 for
                        // document 123. fiEje is padded to four digits, so 7 becomes 0007.
                        ArtRest = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", c.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
                        Cursor c1 = db.rawQuery(ArtRest, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});
                        if (c1.moveToFirst()) {
                            iiUnd = 0;
                            do {
                                ii = 1;
                                if ((c1.getInt(14) == 2) || (c1.getInt(15) == 2)) {
                                    // Es una oferta por lotes, solo aparecera el articulo que genera la oferta
                                    if (c1.getInt(16) != 0) {
                                        // Es el articulo que la complemente
                                        ii = 0;
                                    }
                                }

                                if (ii == 1) {
                                    // Lines with article code "***" are never taken.
                                    if (!(c1.getString(0).trim().equals("***"))) {
                                        fdCanVen = 0;
                                        fcDetalle = c1.getString(4);
                                        // On documents of type "V" only negative quantities are
                                        // taken, with fiUnd kept as is. On any other type every
                                        // quantity is taken and fiUnd is negated. Lines marked "R"
                                        // in fcRecu keep quantity 0 in both cases.
                                        if (fcTipoDoc.trim().equals("V")) {
                                            if (c1.getFloat(2) < 0) {
                                                if (!fcDetalle.trim().equals("R")) {
                                                    fdCanVen = c1.getFloat(2);
                                                    iiUnd = c1.getInt(3);
                                                }
                                            }
                                        } else {
                                            if (!fcDetalle.trim().equals("R")) {
                                                fdCanVen = c1.getFloat(2);
                                                iiUnd = 0 - c1.getInt(3);
                                            }
                                        }

                                        // Every line that gets here is written to TmpW, even with
                                        // fdCanVen still 0. iiUnd is reset only once per document,
                                        // so such a row carries the units of the last line of this
                                        // document that took a quantity, or 0.
                                        int idx = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(idx, c1.getString(0), c1.getInt(1), c1.getString(5), 0, fdCanVen, c1.getInt(7), c1.getInt(8), c1.getInt(6), c1.getString(9), c1.getFloat(10), iiUnd, c1.getFloat(11), c1.getFloat(12), c1.getFloat(13));
                                    }
                                }


                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                } while (c.moveToNext());
            }
            c.close();

            ArtRest = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            Cursor c1 = db.rawQuery(ArtRest, null);
            // ii counts the printed articles and doubles as the first-row flag. The headers go out
            // once, before the first row. Nothing at all is written, not even the title, when TmpW
            // is empty.
            ii = 0;
            CodArtMult = 0;
            iLonArt = 0;
            PIM = 0;
            if (c1.moveToFirst()) {
                do {
                    // Reset for every row so the whole-unit figure of one article never carries
                    // over to the next.
                    fcDetalle = "    ";
                    // Cabeceras, antes del primer articulo
                    if (ii == 0) {
                        // The last checked of the four unit buttons wins. With none checked the
                        // label is empty and PIM stays 0, so no unit split is made.
                        CTO = "";
                        if (rbUCsm.isChecked()) {
                            CTO = "U.Cs";
                        }
                        if (rbUCom.isChecked()) {
                            CTO = "U.Co";
                        }
                        if (rbULog.isChecked()) {
                            CTO = "U.Lo";
                        }
                        if (rbUAlm.isChecked()) {
                            CTO = "U.Al";
                        }

                        // 15 + 17 + 16 = 48 characters, the title centred in the 48 column layout.
                        ArtRest = MdShared.Repite("=", 15) + "(NO RECUPERABLES)" + MdShared.Repite("=", 16);
                        // Here iiUnd is the report row number, not a unit count. piInd is
                        // pre-incremented for every row written and is not reset in this method,
                        // so rows keep numbering on from earlier output.
                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("N", iiUnd, "", ArtRest, "T", "(NO RECUPERABLES)", "", "", "", "", "","","",0);

                        // Longitud de articulo determinada por Agente.LIN.CODIGO
                        iLonArt = StringToInteger(oAgente.getLIN().substring(0, 2));
                        // Articulos multiples (Secuencia Agente LIN en campo MULART=1)
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1"))
                        {
                            CodArtMult = 1;
                        }
                        // The header label is cut or padded to the code width. The four extra
                        // spaces line up with the four characters of the "/nnn" suffix.
                        CodArt = MdShared.RPAD("ARTICULO", iLonArt).substring(0, iLonArt);
                        if (CodArtMult==1)
                            CodArt = CodArt + "    ";

                        CodDes = "DESCRIPCION" + MdShared.Repite(" ", 13);
                        // 24 + 4 + 14 = 42 characters, padded out to 48. With an empty unit label,
                        // 38 characters are padded.
                        ArtRest = CodDes + CTO + " RESTO   TOTAL";
                        if (ArtRest.length() > 48)
                            ArtRest = ArtRest.substring(0,48);
                        ArtRest = ArtRest + MdShared.Repite(" ", 48 - ArtRest.length());

                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "s", ArtRest,  CodArt + " " + CodDes, CTO, " RESTO ","  TOTAL", "","","","","",0);
                    }

                    // Codes longer than the width are cut and shorter ones padded, so every code
                    // is exactly iLonArt characters before any suffix.
                    CodArt = MdShared.RPAD(c1.getString(0).trim(), iLonArt).substring(0, iLonArt);
                    if (CodArtMult==1)
                        CodArt = CodArt + "/" + String.format(Locale.getDefault(), "%03d", c1.getInt(1));

                    ArtRest = c1.getString(2).trim();
                    // The description always ends up exactly 25 characters: longer text is cut,
                    // shorter is padded with spaces.
                    if (ArtRest.length() > 25) {
                        ArtRest = ArtRest.substring(0, 25);
                    } else {
                        ArtRest = ArtRest.trim() + MdShared.Repite(" ", 25 - ArtRest.length());
                    }

                    QUN = c1.getFloat(3) - c1.getFloat(4);
                    // Articles of type "2" skip the unit split: the remainder comes straight from
                    // fiWUnd and no whole-unit figure is printed.
                    if (!c1.getString(8).trim().equals("2")) {
                        // Por unidades

                        // Ver el des de unidades a mostrar
                        if (rbUCsm.isChecked()) {
                            // PIM is the size of one display unit: fdWMult alone for U.Cs, times
                            // fdWUndCom for U.Co, times fdWUndLog as well for U.Lo, and times
                            // fdWUndAlm as well for U.Al. With multiplier 1 and 12 per commercial
                            // unit, 30 units under U.Co print as 2 whole units and a remainder of
                            // 6.
                            PIM = c1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12) * c1.getFloat(13);
                        }

                        if (PIM != 0) {
                            iiUnd = 0;
                            if (QUN < 0) {
                                iiUnd = 1;
                                QUN = 0 - QUN;
                            }

                            // The split runs on the magnitude and the sign is put back afterwards
                            // on the total, the whole units and the remainder alike. Example: QUN
                            // -30 with PIM 12 gives UTC -2 and UAM -6.
                            UTC = TruncaENT(QUN / PIM);
                            UAM = QUN % PIM;

                            if (iiUnd == 1) {
                                QUN = 0 - QUN;
                                UTC = 0 - UTC;
                                UAM = 0 - UAM;
                            }
                        } else {
                            UTC = 0;  // Unidades textuales
                            UAM = 0;
                        }
                    } else {
                        UAM = c1.getInt(10); //Restos en unidades
                        UTC = 0;  //Unidades textuales
                    }

                    if (UTC != 0) {
                        // RecuPress is a float, so "%4s" prints it with its decimal point: 2 whole
                        // units give " 2.0". Wider values are not cut by the format.
                        RecuPress = MdShared.Redondea(UTC,0);
                        fcDetalle = String.format(Locale.getDefault(), "%4s", RecuPress);
                    }

                    // A zero remainder still takes eight spaces so the total keeps its column. The
                    // remainder always shows two decimals, the total piDeciCan.
                    StrResto = UAM == 0 ? "        " : fFormataImp(Float.valueOf(UAM), 4, 2);
                    StrTotal = fFormataImp(QUN, 4, piDeciCan);

                    CodArtPrin= MdShared.RPAD(ArtRest,23);
                    CodArtSecu= MdShared.RPAD(fcDetalle,8);
                    StrResto= MdShared.RPAD(StrResto,8);
                    StrTotal= MdShared.RPAD(StrTotal,9);
                    // Column widths 23 + 8 + 8 + 9 add up to the 48 columns. The article code is
                    // not in the printed line, only in the field passed next to it.
                    ArtRest = CodArtPrin + CodArtSecu + StrResto + StrTotal;
                    if(ArtRest.length() > 48 )
                        ArtRest= ArtRest.substring(0,48);

                    iiUnd=++piInd;
                    ii = ii + 1;
                    gestorIMP.GrabaTmp("Q", iiUnd, "", ArtRest, CodArt + " " + CodArtPrin, CodArtSecu, StrResto, StrTotal,"","","","","",0);
                } while (c1.moveToNext());
            }
            c1.close();

            // The count line is written only when at least one article row was.
            if (ii != 0) {
                CTO = "Articulos " + String.format(Locale.getDefault(), "%4d", ii);
                iiUnd=++piInd;
                gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, "Articulos", String.format(Locale.getDefault(), "%4d", ii),"","","","","","","",0);
            }

        } catch(Exception e){
            // Any failure, such as a null text column or a short LIN, ends the report with a
            // message. Rows already passed to GrabaTmp stay written.
            Aviso(e.getMessage());
        }
    }

    // Report of non-recoverable articles, 60 column layout
    private void Caducado() {
        try
        {
            String CTO, ArtRest, fcDetalle, fcTipoDoc, CodArt, CodDes, StrResto, StrTotal;
            int CodArtMult, iLonArt;
            float fdCanVen, QUN, UTC, PIM, UAM, RecuPress;
            int ii, iiUnd;
            gestorTMPW.Acerado();

            Cursor c  = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov", null);
            if (c.moveToFirst()) {
                do {
                    CTO = c.getString(7);
                    ii = 1;
                    fcTipoDoc = c.getString(8);

                    // Only the document types whose check box is marked are taken
                    if (CTO.trim().equals("Pedido")) {
                        if (chkP.isChecked()) {
                            ii = 1;
                        }
                        else
                        {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Factura")) {
                        if (!chkF.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Albaran")) {
                        if (!chkA.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Nota Entrega")) {
                        if (!chkNE.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (ii == 1) {
                        // Same document key as in Caducado2: series and order number are bound,
                        // the numeric fields are written into the text.
                        ArtRest = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", c.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
                        Cursor c1 = db.rawQuery(ArtRest, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});
                        if (c1.moveToFirst()) {
                            iiUnd = 0;
                            do {
                                ii = 1;
                                if ((c1.getInt(14) == 2) || (c1.getInt(15) == 2)) {
                                    // Es una oferta por lotes, solo aparecera el articulo que genera la oferta
                                    if (c1.getInt(16) != 0) {
                                        // Es el articulo que la complemente
                                        ii = 0;
                                    }
                                }

                                if (ii == 1) {
                                    if (!(c1.getString(0).trim().equals("***"))) {
                                        fdCanVen = 0;
                                        fcDetalle = c1.getString(4);
                                        if (fcTipoDoc.trim().equals("V")) {
                                            if (c1.getFloat(2) < 0) {
                                                if (!fcDetalle.trim().equals("R")) {
                                                    fdCanVen = c1.getFloat(2);
                                                    iiUnd = c1.getInt(3);
                                                }
                                            }
                                        } else {
                                            if (!fcDetalle.trim().equals("R")) {
                                                fdCanVen = c1.getFloat(2);
                                                iiUnd = 0 - c1.getInt(3);
                                            }
                                        }

                                        // Lines with no taken quantity are left out of TmpW, so
                                        // they never reach the report.
                                        if (fdCanVen != 0) {
                                            int idx = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(idx, c1.getString(0), c1.getInt(1), c1.getString(5), 0, fdCanVen, c1.getInt(7), c1.getInt(8), c1.getInt(6), c1.getString(9), c1.getFloat(10), iiUnd, c1.getFloat(11), c1.getFloat(12), c1.getFloat(13));
                                        }
                                    }
                                }


                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                } while (c.moveToNext());
            }
            c.close();

            ArtRest = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            Cursor c1 = db.rawQuery(ArtRest, null);
            ii = 0;
            CodArtMult = 0;
            iLonArt = 0;
            PIM = 0;
            if (c1.moveToFirst()) {
                do {
                    fcDetalle = "    ";
                    // Cabeceras, antes del primer articulo
                    if (ii == 0) {
                        CTO = "";
                        if (rbUCsm.isChecked()) {
                            CTO = "U.Cs";
                        }
                        if (rbUCom.isChecked()) {
                            CTO = "U.Co";
                        }
                        if (rbULog.isChecked()) {
                            CTO = "U.Lo";
                        }
                        if (rbUAlm.isChecked()) {
                            CTO = "U.Al";
                        }

                        // 22 + 17 + 21 = 60 characters, the title centred in the 60 column layout.
                        ArtRest = MdShared.Repite("=", 22) + "(NO RECUPERABLES)" + MdShared.Repite("=", 21);
                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "", ArtRest, "T", "(NO RECUPERABLES)", "", "", "", "", "","","",0);

                        // Longitud de articulo determinada por Agente.LIN.CODIGO
                        iLonArt = StringToInteger(oAgente.getLIN().substring(0, 2));
                        // Articulos multiples (Secuencia Agente LIN en campo MULART=1)
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1"))
                        {
                            CodArtMult = 1;
                        }
                        CodArt = MdShared.RPAD("ARTICULO", iLonArt).substring(0, iLonArt);
                        if (CodArtMult==1)
                            CodArt = CodArt + "    ";

                        CodDes = "DESCRIPCION" + MdShared.Repite(" ", 14);
                        // With a six-character code and no suffix the header is 6 + 1 + 25 + 1 + 4
                        // + 16 = 53 characters. Anything past 60 is cut.
                        ArtRest = CodArt + " " + CodDes + " " + CTO + "  RESTO    TOTAL";
                        if (ArtRest.length() > 60)
                            ArtRest = ArtRest.substring(0,60);

                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "s", ArtRest,  CodArt + " " + CodDes, CTO, " RESTO ","  TOTAL", "","","","","",0);
                    }

                    CodArt = MdShared.RPAD(c1.getString(0).trim(), iLonArt).substring(0, iLonArt);
                    if (CodArtMult==1)
                        CodArt = CodArt + "/" + String.format(Locale.getDefault(), "%03d", c1.getInt(1));

                    ArtRest = c1.getString(2).trim();
                    if (ArtRest.length() > 25) {
                        ArtRest = ArtRest.substring(0, 25);
                    } else {
                        ArtRest = ArtRest.trim() + MdShared.Repite(" ", 25 - ArtRest.length());
                    }

                    QUN = c1.getFloat(3) - c1.getFloat(4);
                    if (!c1.getString(8).trim().equals("2")) {
                        // Por unidades

                        // Ver el des de unidades a mostrar
                        if (rbUCsm.isChecked()) {
                            PIM = c1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12) * c1.getFloat(13);
                        }

                        if (PIM != 0) {
                            iiUnd = 0;
                            if (QUN < 0) {
                                iiUnd = 1;
                                QUN = 0 - QUN;
                            }

                            // The split runs on the magnitude with the sign restored after, as in
                            // Caducado2.
                            UTC = TruncaENT(QUN / PIM);
                            UAM = QUN % PIM;

                            if (iiUnd == 1) {
                                QUN = 0 - QUN;
                                UAM = 0 - UAM;
                                UTC = 0 - UTC;
                            }
                        } else {
                            UTC = 0;  // Unidades textuales
                            UAM = 0;
                        }
                    } else {
                        UAM = c1.getInt(10); //Restos en unidades
                        UTC = 0;  //Unidades textuales
                    }

                    if (UTC != 0) {
                        RecuPress = MdShared.Redondea(UTC,0);
                        fcDetalle = String.format(Locale.getDefault(), "%4s", RecuPress);
                    }

                    if (UAM == 0) {
                        StrResto = "        ";
                    } else {
                        StrResto = fFormataImp(UAM, 4, 2);
                    }

                    StrTotal = fFormataImp(QUN, 4, piDeciCan);

                    // Fields are joined by single spaces. Only the code and description have fixed
                    // widths, and the line is cut at 60.
                    CTO = CodArt + " " + ArtRest + " " + fcDetalle + " " + StrResto + " " + StrTotal;
                    if(CTO.length() > 60 )
                        CTO= CTO.substring(0,60);

                    iiUnd=++piInd;
                    ii = ii + 1;
                    gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, CodArt + " " + ArtRest, fcDetalle, StrResto, StrTotal,"","","","","",0);
                } while (c1.moveToNext());
            }
            c1.close();

            if (ii != 0) {
                CTO = "Articulos " + String.format(Locale.getDefault(), "%4d", ii);
                iiUnd=++piInd;
                gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, "Articulos", String.format(Locale.getDefault(), "%4d", ii),"","","","","","","",0);
            }

        } catch(Exception e){
            Aviso(e.getMessage());
        }
    }

	// Declaracion de Variables
	private SQLiteDatabase db;

	private void CaducadoEpson() {
		try {
			gestorTMPW.Acerado();

			String lsTMP;
			String lsUnd,lsTxtOfe,lsArt,lsDes,lsUds,lsRest,lsTot;
			int liEje=0,liCen=0,liVal=0,liOfeRebaja=0,liNeg;
			float ldCan,ldCanLinDev,ldD2=0,ldD3,ldD10;
			Cursor RS,TRS;
			// Documents are read in movement date and time order, but the printed list is sorted
			// by family, subfamily and code.
			RS = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc "+
					"FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov",null);

			boolean lbOK;
			if (RS.moveToFirst()) {
				do {
					 // Types other than the four named ones are always included. Each of those
					 // four is included only when its checkbox is ticked. A null fcDocDoc throws
					 // here, and the catch at the end abandons the report.
					 if (RS.getString(7).trim().equals("Pedido")) {
					   	if (chkP.isChecked()) {lbOK = true; } else { lbOK = false;}
					  } else { lbOK = true; }
				 	 if (RS.getString(7).trim().equals("Factura")) {
					   		if (chkF.isChecked()) {lbOK = true; } else { lbOK = false;}
					  }
					 if (RS.getString(7).trim().equals("Albaran")) {
					   		if (chkA.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }
					 if (RS.getString(7).trim().equals("Nota Entrega")) {
					  	  if (chkNE.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }

					 if (lbOK ) {
					  	lsTMP = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom,"+
					  	        " fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea "+
					  				"FROM PedidosLin "+
							  		"WHERE PedidosLin.fcPed = ? "+
							  		"AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",RS.getInt(1))+" "+
							  		"AND PedidosLin.fcSer = ? "+
							  		"AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",RS.getInt(3))+" "+
									"AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",RS.getInt(4))+" "+
							  		"AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",RS.getFloat(5)).replace(",",".")+" "+
									"ORDER BY fiLinea, fiSubLinea ";

								TRS = db.rawQuery(lsTMP,new String[] {String.valueOf(RS.getString(0)),String.valueOf(RS.getString(2))});
								if (TRS.moveToFirst()) {
								// Las unidades se conservan de una linea a otra del mismo documento
								liEje = 0;
								do {
								  	boolean lbPRESTA = false;
									// Lines where fiOfeTip or fiPrETipo is 2 and fiSubLinea is
									// non-zero are left out, as are lines whose article code is
									// "***".
									if ((TRS.getInt(14) == 2 || TRS.getInt(15) == 2) && TRS.getInt(16) != 0 ) { lbPRESTA = true; }

								  	if (!lbPRESTA) {
										if (!TRS.getString(0).trim().equals("***")) {

											// For "V" documents only negative quantities count as
											// returned, with liEje taken from fiUnd. For any other
											// fcTipoDoc every quantity counts, with fiUnd negated.
											// Lines with fcRecu "R" always give 0 returned.
											if (RS.getString(8).trim().equals("V")) {
												if (TRS.getFloat(2) < 0) {
									  		   		if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = 0;
					  		  			        	} else {
								  		  		        ldCanLinDev = TRS.getFloat(2);
								  		  		        liEje       = TRS.getInt(3);
					  		  			           	}
							  			      	} else {
							  			      		ldCanLinDev = 0;
							  			      	}
									      } else {

									  		   	if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = 0;
					  		  			        } else {
								  		  		       ldCanLinDev = TRS.getFloat(2);
												       liEje       = 0-TRS.getInt(3);
					  		  			           }
									      }

									      // Insertamos en la tabla TmpW el articulo
									      int liID = gestorTMPW.siguienteID();
									      // Sold units are always 0 in this report, so ldCan later
									      // equals minus the returned units.
									      gestorTMPW.ActuW(liID,
															TRS.getString(0), // Articulo
															TRS.getInt(1),    // Presentacion
															TRS.getString(5), // Concepto
															0,                // Unidades vendidas
															ldCanLinDev,      // Unidades devueltas
															TRS.getInt(7),    // Familia
															TRS.getInt(8),    // Subfamilia
															TRS.getInt(6),    // Division
															TRS.getString(9), // Tipo articulo
															TRS.getFloat(10), // Multiplicador
															liEje,
									                        TRS.getFloat(11), // UxC
														    TRS.getFloat(12), // UxL
														    TRS.getFloat(13));// UxA
	 						  	    }
							 	  	}
							 	} while (TRS.moveToNext());
								}
					  		TRS.close();
							}
				} while (RS.moveToNext());
			}
			RS.close();

			// Generamos el informe con los articulos de TmpW
			TRS = db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod",null);

	        if (TRS.moveToFirst()) {
				do {
					// Encabezado del listado, antes de la primera linea
					if (liCen == 0) {
				    	lsUnd = "";
				    	if (rbUCsm.isChecked()) { lsUnd = "U.Cs"; }
				    	if (rbUCom.isChecked()) { lsUnd = "U.Co"; }
						if (rbULog.isChecked()) { lsUnd = "U.Lo"; }
	 				    if (rbUAlm.isChecked()) { lsUnd = "U.Al"; }

                       	// Cabecera del listado
                	    lsTxtOfe = MdShared.Repite("=",11)+"(NO RECUPERABLES)"+MdShared.Repite("=",12);
						// piInd is a field that every written line advances first, so this report
						// continues the numbering of whatever was written before it.
						piInd = piInd + 1;
		    		    gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"T","(NO RECUPERABLES)","","","","","","","",0);

			     	    // The first two characters of the agent's LIN give the article column
			     	    // width, and character 22 set to "1" adds the "/NNN" presentation suffix.
			     	    // With "08" a code "AB12" prints as "AB12    " and presentation 5 adds
			     	    // "/005". Codes longer than the width are cut.
			     	    liVal    = StringToInteger(oAgente.getLIN().substring(0, 2));
				        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
				     		 liOfeRebaja = 1;
				     	 }

				        // Encabezado de las columnas del Listado
				        lsArt = MdShared.RPAD("ARTICULO",liVal).substring(0,liVal);
				        if (liOfeRebaja == 1 ) {
				        	   lsArt = lsArt+" ";
				        }

				        // "DESCRIPCION" plus 13 spaces is 24 characters. With the unit label and
				        // the RESTO/TOTAL captions added, the header is then padded or cut to
				        // exactly 40 characters.
				        lsDes = "DESCRIPCION" + MdShared.Repite(" ",13);
		 	         	lsTxtOfe = lsDes+lsUnd+" RESTO   TOTAL";
						if (lsTxtOfe.length()>40)  lsTxtOfe = lsTxtOfe.substring(0,40);
						lsTxtOfe = lsTxtOfe + MdShared.Repite(" ",40-lsTxtOfe.length());

      	 	    		piInd    = piInd + 1;
	    			    if (lsTxtOfe.length()>40) lsTxtOfe = lsTxtOfe.substring(0,40);

						// Imprimimos la cabecera del listado
			    		gestorIMP.GrabaTmp("Q",piInd,"s",lsTxtOfe,
						 		      lsArt+" "+lsDes, 	  // Linea1
					                  lsUnd," RESTO ","  TOTAL","","","","","",0);
		  	    } // Fin encabezado del informe

				// Detalle del listado

	  			lsArt = MdShared.RPAD(TRS.getString(0).trim(),liVal).substring(0,liVal);
	  			if (liOfeRebaja==1) lsArt=lsArt+"/"+String.format(Locale.getDefault(),"%03d",TRS.getInt(1));

	     		lsDes = TRS.getString(2).trim();
	  			// The description is made exactly 25 characters, cut or padded with spaces.
	  			if (lsDes.length() > 25 ) {
	  				lsDes = lsDes.substring(0,25);
	  			} else {
	  				lsDes = lsDes.trim() + MdShared.Repite(" ",25-lsDes.length());
	  			}

				// Calculo de los Retornos
				ldCan  = TRS.getFloat(3)-TRS.getFloat(4);

				// For article type "2", fiWUnd is shown as the remainder with no whole units, and
				// no factor is applied.
				if (TRS.getString(8).trim().equals("2")) {
					ldD3     = TRS.getInt(10);
                    ldD10    = 0;
				} else {

					   // ldD2 is the multiplier scaled up to the chosen unit, each level
					   // multiplying the one below. With multiplier 1, UxC 12 and UxL 10 it is 1
					   // for U.Cs, 12 for U.Co and 120 for U.Lo. If no button is checked it stays
					   // 0 and no breakdown is made.
					   if (rbUCsm.isChecked()) {
							ldD2    = TRS.getFloat(9); // Multiplicador en fraccion de la medida mas pequeña
				       	}
				       if (rbUCom.isChecked()) {
				    	    ldD2    = TRS.getFloat(9)*TRS.getFloat(11); // UxC
			  		    }
			  		   if (rbULog.isChecked()) {
			      		    ldD2    = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12);
			  		    }
			  		   if (rbUAlm.isChecked()) {
				            ldD2    = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12)*TRS.getFloat(13);
				         }
				       // A zero factor would make the division infinite and the remainder NaN, so
				       // such rows show only the total.
				       if (ldD2 != 0) {
					   		if (ldCan < 0) {
					   			ldCan = 0 - ldCan ;
	 		     	   			liNeg = 1;
	 	     	   			} else {
	 	     	   				liNeg = 0;
	 	     	   			}
			  			    // The sign is stripped so the whole-unit count and the remainder are
			  			    // taken on the magnitude, then both get the original sign back. With
			  			    // ldCan -30 and ldD2 12 this gives ldD10 -2 and ldD3 -6, and ldCan
			  			    // stays -30.
			  			    ldD10   = TruncaENT(ldCan/ldD2);
			                ldD3    = ldCan%ldD2;

			   			    if (liNeg==1) {
			    	 	    	 ldCan = 0 - ldCan;
		      		      	     ldD10 = 0 - ldD10;
		      		      	     ldD3  = 0 - ldD3;
 		      	   		    }
		     	        } else {
	 				   		ldD10  = 0;
	 	    		   		ldD3   = 0;
	 	    		    }
				}

		 		// Zero whole units or a zero remainder print as blanks. The total is always
		 		// printed, with piDeciCan decimals.
		 		if (ldD10 == 0) lsUds="    "; else lsUds = String.format(Locale.getDefault(),"%4s",MdShared.Redondea(ldD10,0));
		 		if (ldD3 == 0) lsRest = "        "; else lsRest = fFormataImp(ldD3,4,2);
		 		lsTot  = fFormataImp(ldCan,4,piDeciCan);

		 		lsDes    = MdShared.RPAD(lsDes,23);  // Descripcion
		 		lsUds    = MdShared.RPAD(lsUds,8);   // Unidades
		 		lsRest   = MdShared.RPAD(lsRest,8);  // Resto
		 		lsTot    = MdShared.RPAD(lsTot,9);   // Total
		 		lsTxtOfe = lsDes+lsUds+lsRest+lsTot;

		 		if (lsTxtOfe.length()>48) { lsTxtOfe = lsTxtOfe.substring(0, 48); }
		 		piInd    = piInd + 1;
     			liCen  	 = liCen + 1;
                // Only the first 40 characters go into the single text line; the separate column
                // values are passed in full.
                if (lsTxtOfe.length()>40) { lsTxtOfe = lsTxtOfe.substring(0, 40); }

				// Grabamos linea del listado
	    		gestorIMP.GrabaTmp("Q",piInd,"", lsTxtOfe,
				              lsArt+" "+lsDes, // Linea1
						      lsUds,       // Unidades
				              lsRest,      // Resto
				              lsTot,       // Total
				              "","","","","",0);

				} while (TRS.moveToNext());
			}

			TRS.close();

			if (liCen != 0) {
		 		lsDes    = String.format(Locale.getDefault(),"%4d",liCen);
		  		lsTxtOfe = "Articulos "+lsDes;
		 		piInd    = piInd + 1;
	    	    if (lsTxtOfe.length()>40) { lsTxtOfe = lsTxtOfe.substring(0, 40); }
		 		gestorIMP.GrabaTmp("Q",piInd,"",lsTxtOfe,"Articulos",lsDes,"","","","","","","",0);
		  }
		} catch (Exception e) {
			// Any exception stops the report where it happened, and only its message is shown.
			Aviso(e.getMessage());
	   }
	} // Fin CaducadoEpson

	private void CargaART() {
			try {
			gestorTMPW.Acerado();

			String lsSQL;
			String lsUnd,lsTxtOfe,lsArt,lsDes,lsUds,lsRest,lsTot;
			int liEje=0,liCen=0,liVal=0,liOfeRebaja=0,liNeg;
			float ldCan,ldCanLinVen,ldCanLinDev,ldD2=0,ldD3,ldD10;
			Cursor RS,TRS;
			RS = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc "+
					"FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov",null);

			boolean lbOK;
			if (RS.moveToFirst()) {
				do {
					 if (RS.getString(7).trim().equals("Pedido")) {
					   	if (chkP.isChecked()) {lbOK = true; } else { lbOK = false;}
					  } else { lbOK = true; }
				 	 if (RS.getString(7).trim().equals("Factura")) {
					   		if (chkF.isChecked()) {lbOK = true; } else { lbOK = false;}
					  }
					 if (RS.getString(7).trim().equals("Albaran")) {
					   		if (chkA.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }
					 if (RS.getString(7).trim().equals("Nota Entrega")) {
					  	  if (chkNE.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }

					 if (lbOK ) {
					  	lsSQL = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom,"+
					  	        " fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea "+
					  				"FROM PedidosLin "+
							  		"WHERE PedidosLin.fcPed = ? "+
							  		"AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",RS.getInt(1))+" "+
							  		"AND PedidosLin.fcSer = ? "+
							  		"AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",RS.getInt(3))+" "+
									"AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",RS.getInt(4))+" "+
							  		"AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",RS.getFloat(5)).replace(",",".")+" "+
									"ORDER BY fiLinea, fiSubLinea ";

								TRS = db.rawQuery(lsSQL,new String[] {String.valueOf(RS.getString(0)),String.valueOf(RS.getString(2))});
								if (TRS.moveToFirst()) {
								// Las unidades se conservan de una linea a otra del mismo documento
								liEje = 0;
								do {
								  	boolean lbPRESTA = false;
									if ((TRS.getInt(14) == 2 || TRS.getInt(15) == 2 ) && TRS.getInt(16) != 0 ) { lbPRESTA = true; }

								  	if (!lbPRESTA) {
										if (!TRS.getString(0).trim().equals("***")) {

											// For "V" documents, positive quantities and negative
											// ones marked "R" in fcRecu count as sold, and nothing
											// counts as returned. For other fcTipoDoc only "R"
											// lines count, as returned, with fiUnd negated. Lines
											// with both values at zero are still inserted into
											// TmpW.
											if (RS.getString(8).trim().equals("V")) {
									      	if (TRS.getFloat(2) > 0) { // Cantidad del pedido
							             		ldCanLinVen = TRS.getFloat(2); // Unidades vendidas
								  		  		liEje       = TRS.getInt(3);
							      		    } else if (TRS.getString(4).trim().equals("R")) {
							  		   			ldCanLinVen = TRS.getFloat(2); // Unidades vendidas
									  		    liEje       = TRS.getInt(3);
							  		  	    } else {
						  		  		        ldCanLinVen = 0;
	  		  			  	    	        }
	  		  			  	    	        ldCanLinDev = 0;
									    } else {

									  		   	if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = TRS.getFloat(2);
												    liEje       = 0-TRS.getInt(3);
								  		  		    ldCanLinVen = 0;
					  		  			        } else {
								  		  		       ldCanLinVen = 0;
                                                       ldCanLinDev = 0;
					  		  			           }
									      }

	  			                          // Insertamos en la tabla TmpW el articulo
	  			                          int liID = gestorTMPW.siguienteID();
	  					                  gestorTMPW.ActuW(liID, TRS.getString(0), TRS.getInt(1), TRS.getString(5), ldCanLinVen,ldCanLinDev, TRS.getInt(7),TRS.getInt(8), TRS.getInt(6),TRS.getString(9), TRS.getFloat(10), liEje,TRS.getFloat(11),TRS.getFloat(12),TRS.getFloat(13));
	 						  	    }
							 	  	}
							 	} while (TRS.moveToNext());
								}
					  		TRS.close();
							}
				} while (RS.moveToNext());
			}
			RS.close();

			// Generamos el informe con los articulos vendidos
			TRS = db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod",null);

	        if (TRS.moveToFirst()) {
				do {
					// lsUds is only set further down when whole units are non-zero, so it must be
					// blanked for every row.
					lsUds = "    ";

					// Encabezado del listado, antes de la primera linea
					if (liCen == 0) {
				    	lsUnd = "";
				    	if (rbUCsm.isChecked()) { lsUnd = "U.Cs"; }
				    	if (rbUCom.isChecked()) { lsUnd = "U.Co"; }
						if (rbULog.isChecked()) { lsUnd = "U.Lo"; }
	 				    if (rbUAlm.isChecked()) { lsUnd = "U.Al"; }

                       	// Cabecera del listado
                	    lsTxtOfe = MdShared.Repite("=",20)+"(ARTICULOS VENDIDOS)"+MdShared.Repite("=",20);
						piInd = piInd + 1;
		    		    gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"T","ARTICULOS VENDIDOS","","","","","","","",0);

			     	    liVal   = StringToInteger(oAgente.getLIN().substring(0, 2));
				        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
				     	    liOfeRebaja = 1;
				     	}

				    	lsArt = MdShared.RPAD("ARTICULO",liVal).substring(0,liVal);

						if (liOfeRebaja==1) {
				     	    // Four spaces keep the header as wide as the "/NNN" suffix added to
				     	    // each detail code.
				     	    lsArt = lsArt+"    ";
			     	    }

				        lsDes = "DESCRIPCION" + MdShared.Repite(" ",14);
				        lsTxtOfe = lsArt+" "+                    // Código del articulo
				  		           lsDes+" "+                    // Descripcion y espacios en blanco para agrandar el campo
				                   lsUnd +"  RESTO    TOTAL";    // Restantes datos

				        // Lines of this report are limited to 60 characters instead of 40.
				        if (lsTxtOfe.length()>60)  lsTxtOfe = lsTxtOfe.substring(0, 60);

      	 	    		piInd    = piInd + 1;

						// Imprimimos la cabecera del listado
			    		gestorIMP.GrabaTmp("N",piInd,"s",lsTxtOfe,
						 		      lsArt+" "+lsDes, 	  // Linea1
					                  lsUnd," RESTO ","  TOTAL","","","","","",0);
		  	    } // Fin encabezado del informe

				// Detalle del listado

	  			lsArt = MdShared.RPAD(TRS.getString(0).trim(),liVal).substring(0,liVal);
	  			if (liOfeRebaja==1) { lsArt=lsArt+"/"+String.format(Locale.getDefault(),"%03d",TRS.getInt(1)); }

				lsDes = TRS.getString(2).trim();

       			if (lsDes.length() > 25 ) {
	  				lsDes = lsDes.substring(0,25);
	  			} else {
	  				lsDes = lsDes.trim() + MdShared.Repite(" ",25-lsDes.length());
	  			}

				// Calculo de los Retornos
				ldCan  = TRS.getFloat(3)-TRS.getFloat(4);

				if (TRS.getString(8).trim().equals("2")) {
					ldD3   = TRS.getInt(10);
                    ldD10  = 0;
				} else {

					   if (rbUCsm.isChecked()) {
							ldD2 = TRS.getFloat(9);         // Multiplicador
		   				}
		   			   if (rbUCom.isChecked()) {
				    	    ldD2 = TRS.getFloat(9)*TRS.getFloat(11); // UxC
		    			}
		    		   if (rbULog.isChecked()) {
			              	ldD2 = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12);
		    			}
		    		   if (rbUAlm.isChecked()) {
		 		           	ldD2 = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12)*TRS.getFloat(13);
		 	            }
			  		        if (ldD2 != 0) {
								if (ldCan < 0) {
						        		ldCan = 0 - ldCan ;
	 		     	     			liNeg = 1;
	 	     		   			} else {
	 	     		   				liNeg = 0;
	 	     		   			}
			  			  		ldD10 = TruncaENT(ldCan/ldD2);
			  			  		ldD3  = ldCan%ldD2;

			   				    if (liNeg==1) {
			    	 		    	ldCan = 0 - ldCan;
		      		      	        ldD10 = 0 - ldD10;
		      		      	        ldD3  = 0 - ldD3;
 		      	   			    }
		     	         	} else {
	 				   	        ldD10 = 0;
	 	    		   	        ldD3  = 0;
	 	    		        }
				}

		 		if (ldD10 != 0) lsUds = String.format(Locale.getDefault(),"%4s",MdShared.Redondea(ldD10,0));
		 		if (ldD3 == 0) lsRest = "        "; else lsRest = fFormataImp(ldD3,4,2);
		 		lsTot  = fFormataImp(ldCan,4,piDeciCan);
		 		lsTxtOfe = lsArt+" "+lsDes+" "+lsUds+" "+lsRest+" "+lsTot;
                if (lsTxtOfe.length()>60) { lsTxtOfe = lsTxtOfe.substring(0, 60); }
		 		piInd   = piInd + 1;
     			liCen  	= liCen + 1;

				gestorIMP.GrabaTmp("N",piInd,"", lsTxtOfe,lsArt+" "+lsDes, // Linea1
						lsUds,lsRest,lsTot,"","","","","",0);
				} while (TRS.moveToNext());
			}

			TRS.close();

			if (liCen != 0) {

		 		lsDes   = String.format(Locale.getDefault(),"%4d",liCen);
		  		lsTxtOfe = "Articulos "+lsDes;
		 		piInd   = piInd + 1;
		 		gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"Articulos",lsDes,"","","","","","","",0);
			}
	    } catch (Exception e) {
			Aviso(e.getMessage());
	    }
	} // Fin CargaART


    /**
     * Fills TmpW with the lines of every selected document. It then writes the sold-articles
     * section to the print table at 48 columns: a header, one line per TmpW row and a total count.
     */
    private void CargaART2(){
        int iSalto, iTDocum;
        String sCadImpresion;
        String sArtImp, sDesComers, sTotalImp;
        float fUniVenta, fTotCompra;
        float fTotCompraAux, fdiferencia;

        // Any exception, such as a null column or a short LIN, is shown with Aviso and ends the
        // method. Lines already passed to gestorIMP, and the advanced piInd, stay as they are.
        try {
            gestorTMPW.Acerado();

            String sQuery;
            sQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";


            // Documents are visited in order of movement date and time.
            Cursor oCursor = db.rawQuery(sQuery, null);
            if (oCursor.moveToFirst()) {
                String TipoDoc = "";
                do {
                    TipoDoc = oCursor.getString(7);
                    String sTipoVeCo = oCursor.getString(8);

                    boolean bLeo = true;
                    // Each document type can be excluded with its check box. A type matching none
                    // of the four labels is always read. The comparison uses the trimmed text.
                    if ((TipoDoc.trim().equals("Pedido")) && (!chkP.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Factura")) && (!chkF.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Albaran")) && (!chkA.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Nota Entrega")) && (!chkNE.isChecked())) {
                        bLeo = false;
                    }
                    if (bLeo) {
                        // fcPed and fcSer go in as bound arguments, while the numeric keys are
                        // written into the text. fdNum is formatted with the default locale, which
                        // may use a comma as the decimal separator, so commas become dots: 125.0
                        // gives "125,000000" and then "125.000000". fiEje is zero-padded to four
                        // digits, so 7 becomes 0007.
                        sQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm," +
                                " fiOfeTip, fiPrETipo, fiSubLinea " +
                                " FROM PedidosLin " +
                                " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oCursor.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oCursor.getFloat(5)).replace(",",".") +
                                " ORDER BY fiLinea, fiSubLinea ";

                        Cursor oCursor2 = db.rawQuery(sQuery, new String[]{
                                String.valueOf(oCursor.getString(0)),
                                String.valueOf(oCursor.getString(2))});
                        if (oCursor2.moveToFirst()) {
                            float fdCanCompra = 0;
                            float fdCanDevol = 0;
                            int fiUnd = 0;
                            do {
                                boolean bLeoDos = true;
                                if (oCursor2.getInt(14)==2 || oCursor2.getInt(15)==2) {
                                    if (oCursor2.getInt(16)==0)
                                        bLeoDos = true;
                                    else
                                        bLeoDos = false;
                                }
                                if (bLeoDos) {
                                    // Lines coded "***" are never copied to TmpW.
                                    if (!oCursor2.getString(0).trim().equals("***")) {
                                        // For sale documents (fcTipoDoc "V"), positive quantities
                                        // count as sold. Zero or negative ones count only when
                                        // fcRecu is "R". Nothing is counted as returned.
                                        if (sTipoVeCo.trim().equals("V")){
                                            if (oCursor2.getFloat(2) > 0) {
                                                fdCanCompra = oCursor2.getFloat(2);
                                                fiUnd = oCursor2.getInt(3);
                                            } else {
                                                if (oCursor2.getString(4).trim().equals("R")) {
                                                    fdCanCompra = oCursor2.getFloat(2);
                                                    fiUnd = oCursor2.getInt(3);
                                                } else {
                                                    fdCanCompra = 0;
                                                }
                                            }
                                            fdCanDevol = 0;
                                        } else{
                                            // Any other fcTipoDoc counts only "R" lines, as
                                            // returns with the unit negated. Other lines are still
                                            // written, with both quantities at zero.
                                            if (oCursor2.getString(4).trim().equals("R")) {
                                                fdCanDevol = oCursor2.getFloat(2);
                                                fiUnd =  0 - oCursor2.getInt(3); //CONVERTIR A NEGATIVO LA UNIDAD ;
                                                fdCanCompra = 0;
                                            } else {
                                                 fdCanCompra = 0;
                                                 fdCanDevol = 0;
                                            }
                                        }

                                        // Each order line gets its own new ID in TmpW.
                                        int siguienteID = gestorTMPW.siguienteID();

                                        gestorTMPW.ActuW(siguienteID,
                                                oCursor2.getString(0),      //fcWCod
                                                oCursor2.getInt(1),         //fiWPres
                                                oCursor2.getString(5),      //fcWDes
                                                fdCanCompra,                //fdWCanVen
                                                fdCanDevol,                 //fdWCanDev
                                                oCursor2.getInt(7),         //fiWFam
                                                oCursor2.getInt(8),         //fiWSubf
                                                oCursor2.getInt(6),         //fiWDiv
                                                oCursor2.getString(9),      //fcTipArt
                                                oCursor2.getFloat(10),      //fdMulti
                                                fiUnd,                      //fiWUnd Unidad
                                                oCursor2.getFloat(11),      //fdUCom
                                                oCursor2.getFloat(12),      //fdULog
                                                oCursor2.getFloat(13));     //fdUAlm
                                    }
                                }
                            }while (oCursor2.moveToNext());
                        }
                        // Closed for each document before the next document's line query.
                        oCursor2.close();
                    }
                }while (oCursor.moveToNext());
            }
            oCursor.close();

            //Ordenar por Fam, subfam, articulo.
            iTDocum = 0;
            // Rows are read back sorted by family, subfamily and article code, not in the order of
            // the documents.
            sQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, " +
                    " fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
                    " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            Cursor oCursorImp = db.rawQuery(sQuery, null);
            if (oCursorImp.moveToFirst()) {
                int iContdig = 0;
                boolean bAlta = false;
                String sArticulo, sRestoDecimal, sRestoEntero;
                fTotCompra = 0;

                do {
                    // Headers are written only before the first article row, so an empty TmpW
                    // prints no header, no lines and no total. iContdig and bAlta are set here and
                    // reused for every later row.
                    if (iTDocum==0) {
                        String sLabelIzda = "";

                        if (rbUCsm.isChecked()) {
                            sLabelIzda = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            sLabelIzda = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            sLabelIzda = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            sLabelIzda = "U.Al    ";
                        }


                        // 14 + 20 + 14 characters fill the 48-column line.
                        sCadImpresion = MdShared.Repite("=", 14) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 14);

                        piInd = piInd + 1;
                        iSalto = sCadImpresion.length();

                        gestorIMP.GrabaTmp("N",piInd, "", sCadImpresion, "T",
                                "ARTICULOS VENDIDOS", "", "","", "","", "", "", 0.0f);

                        // The first two characters of the agent's LIN give the width of the
                        // article code. A "1" at index 21 adds the presentation as a "/nnn"
                        // suffix. LIN must be at least 22 characters long, otherwise the exception
                        // ends the listing.
                        iContdig = StringToInteger( oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")){
                            bAlta = true;
                        } else {
                            bAlta = false;
                        }

                        sArtImp = MdShared.RPAD("ARTICULO", iContdig);
                        // Cut to exactly iContdig characters, so a width of 6 gives "ARTICU".
                        sArtImp = sArtImp.substring(0, iContdig);
                        if (bAlta){
                            // Four spaces keep the header aligned with the "/nnn" suffix added to
                            // each code.
                            sArtImp = sArtImp + "    ";
                        }

                        String sDescTitulo = " DESCRIPCION           " + MdShared.Repite(" ", 2);
                        String sCadenaArtTitulo = sDescTitulo + sLabelIzda + "RESTO   TOTAL    ";
                        // The title row is forced to exactly 48 characters, either cut or padded.
                        if (sCadenaArtTitulo.length() > 48) {
                            sCadenaArtTitulo = sCadenaArtTitulo.substring(0, 48);
                        } else {
                            sCadenaArtTitulo = sCadenaArtTitulo + MdShared.Repite(" ", 48-sCadenaArtTitulo.length());
                        }

                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("N", piInd, "s", sCadenaArtTitulo, sArtImp + " " + sDescTitulo, sLabelIzda , "RESTO   ", "TOTAL    ", "", "", "", "", "", 0.0f);
                    }

                    sArticulo = MdShared.RPAD(oCursorImp.getString(0).trim(), iContdig); //Cogemos el Articulo.
                    sArticulo = sArticulo.substring(0, iContdig);

                    if (bAlta) {
                        // The presentation is zero-padded to three digits, so 5 gives "/005".
                        sArticulo = sArticulo + "/" + String.format(Locale.getDefault(), "%03d", oCursorImp.getInt(1));
                    }

                    sDesComers = oCursorImp.getString(2).trim();

                    // Both branches give 25 characters. A longer description is cut to 24 plus a
                    // space, and a shorter one is padded to 25.
                    int iLargoDes = 24;
                    if (sDesComers.length() > iLargoDes) {
                        sDesComers = sDesComers.substring(0, (iLargoDes)) + " ";
                    } else {
                        sDesComers = sDesComers + MdShared.Repite(" ", iLargoDes + 1 - sDesComers.length());
                    }

                    // The net quantity is sold minus returned and can be negative.
                    fTotCompraAux = oCursorImp.getFloat(3) - oCursorImp.getFloat(4);
                    // Articles of type "2" are not split. Their stored unit fiWUnd is printed in
                    // the remainder column and the whole-unit column stays blank.
                    if (!oCursorImp.getString(8).trim().equals("2")) { //Tipo Artículo
                        // The divisor grows with the selected unit. U.Cs uses fdWMult alone, and
                        // each larger unit multiplies in one more pack size. If several radio
                        // buttons were checked, the last one tested would win.
                        if (rbUCsm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * 1;
                        }
                        if (rbUCom.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12) * oCursorImp.getFloat(13);
                        }
                        // A zero divisor, for example a zero multiplier or pack size, leaves both
                        // columns blank instead of dividing by zero.
                        if (fTotCompra!=0) {
                            boolean bRestar = false;
                            // Division and remainder run on the absolute value. The sign is
                            // restored on all three values afterwards.
                            if (fTotCompraAux<0) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                bRestar = true;
                            }
                            // Splits the net quantity into whole units and a remainder. With U.Co,
                            // fdWMult 1 and fdWUndCom 12, a net of 30 gives fUniVenta 2 and
                            // fdiferencia 6. A net of -30 is worked as 30 and comes back as -2 and
                            // -6, so both parts carry the sign of the net quantity.
                            fUniVenta = Float.valueOf(fTotCompraAux / fTotCompra);
                            fUniVenta = TruncaENT(fUniVenta); //Obtiene la parte entera sin los decimales.
                            fdiferencia = fTotCompraAux % fTotCompra;
                            if (bRestar) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                fUniVenta = (0 - fUniVenta);
                                fdiferencia = (0 - fdiferencia);
                            }
                        } else {
                            fUniVenta = 0;
                            fdiferencia = 0;
                        }
                    } else {
                        fdiferencia = oCursorImp.getInt(10);
                        fUniVenta = 0;
                    }

                    if (fUniVenta!=0) {
                        // The whole-unit count is printed through %4s of a float, so 2 prints as "
                        // 2.0".
                        fUniVenta = MdShared.Redondea(fUniVenta, 0);
                        sRestoDecimal = String.format(Locale.getDefault(), "%4s", fUniVenta);
                    } else {
                        sRestoDecimal = "    ";
                    }

                    // A zero remainder prints as eight blanks so the column keeps its width.
                    if (fdiferencia==0) {
                        sRestoEntero = "        ";
                    } else {
                        sRestoEntero = fFormataImp(fdiferencia, 4, 2);
                    }

                    // The total uses piDeciCan decimals, while the remainder column always uses 2.
                    sTotalImp = fFormataImp(fTotCompraAux, 4, piDeciCan);

                    // After the step above this always holds, leaving 22 characters plus a space,
                    // so the description column ends up 23 wide.
                    if (sDesComers.length() > (24-1)) {
                        sDesComers = sDesComers.substring(0, (24-2)) + " ";
                    }
                    if (sRestoDecimal.length() > (8-1)) {
                        sRestoDecimal = sRestoDecimal.substring(0, (8-1)) + " ";
                    }
                    if (sRestoEntero.length() > 8) {
                        sRestoEntero = sRestoEntero.substring(0, (8-1)) + " ";
                    }
                    if (sTotalImp.length() > 9) {
                        sTotalImp = sTotalImp.substring(0, (9-1)) + " ";
                    }
                    // Column widths 23 + 8 + 8 + 9 add up to the 48-column line.
                    sDesComers = MdShared.RPAD(sDesComers, 23);
                    sRestoDecimal = MdShared.RPAD(sRestoDecimal, 8);
                    sRestoEntero = MdShared.RPAD(sRestoEntero, 8);
                    sTotalImp = MdShared.RPAD(sTotalImp, 9);
                    sArtImp =  sDesComers + sRestoDecimal + sRestoEntero + sTotalImp;

                    if (sArtImp.length()>48) {
                        sArtImp = sArtImp.substring(0, 48);
                    }
                    // piInd is incremented before every GrabaTmp, so printed lines get consecutive
                    // indices following those of earlier sections.
                    piInd = (piInd + 1);
                    // iTDocum counts article rows. It gates the header and feeds the footer count.
                    iTDocum = iTDocum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", sArtImp, sArticulo + " " +
                            sDesComers,
                            sRestoDecimal, sRestoEntero, sTotalImp, "", "", "", "", "", 0.0f);
                }while (oCursorImp.moveToNext());
            }
            oCursorImp.close();

            if (iTDocum!=0){
                // One space, 46 padded characters and one more space make 48 columns.
                sArtImp = " " + MdShared.RPAD("Articulos " + String.format(Locale.getDefault(), "%4d", iTDocum),46)+ " ";
                piInd = (piInd + 1);
                gestorIMP.GrabaTmp("N",piInd, "", sArtImp, "Articulos",
                        String.format(Locale.getDefault(), "%4d", iTDocum), "","","", "", "", "", "", 0.0f);
            }
        } catch(Exception e){ Aviso(e.getMessage()); }
    }

    /**
     * Same as CargaART2 but for a 40-column print. The header is 10 + 20 + 10 characters, the
     * description is shorter and the footer is 40 columns wide.
     */
    private void CargaARTEpson(){

        int iSalto, iTDocum;
        String sCadImpresion;
        String sArtImp, sDesComers, sTotalImp;
        float fUniVenta, fTotCompra;
        float fTotCompraAux, fdiferencia;


        try {
            gestorTMPW.Acerado();

            String sQuery;

            sQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            Cursor oCursor = db.rawQuery(sQuery, null);
            if (oCursor.moveToFirst()) {
                String TipoDoc = "";
                do {
                    TipoDoc = oCursor.getString(7);
                    String sTipoVeCo = oCursor.getString(8);

                    boolean bLeo = true;
                    if ((TipoDoc.trim().equals("Pedido")) && (!chkP.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Factura")) && (!chkF.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Albaran")) && (!chkA.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Nota Entrega")) && (!chkNE.isChecked())) {
                        bLeo = false;
                    }
                    if (bLeo) {
                        sQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm," +
                                " fiOfeTip, fiPrETipo, fiSubLinea" +
                                " FROM PedidosLin " +
                                " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oCursor.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oCursor.getFloat(5)).replace(",",".") +
                                " ORDER BY fiLinea, fiSubLinea ";

                        Cursor oCursor2 = db.rawQuery(sQuery, new String[]{
                                String.valueOf(oCursor.getString(0)),
                                String.valueOf(oCursor.getString(2))});
                        if (oCursor2.moveToFirst()) {
                            float fdCanCompra = 0;
                            float fdCanDevol = 0;
                            int fiUnd = 0;
                            do {
                                boolean bLeoDos = true;
                                if (oCursor2.getInt(14)==2 || oCursor2.getInt(15)==2) {
                                    if (oCursor2.getInt(16)==0)
                                        bLeoDos = true;
                                    else
                                        bLeoDos = false;
                                }
                                if (bLeoDos) {
                                    if (!oCursor2.getString(0).trim().equals("***")) {
                                        if (sTipoVeCo.trim().equals("V")){
                                            if (oCursor2.getFloat(2) > 0) {
                                                fdCanCompra = oCursor2.getFloat(2);
                                                fiUnd = oCursor2.getInt(3);
                                            } else {
                                                if (oCursor2.getString(4).trim().equals("R")) {
                                                    fdCanCompra = oCursor2.getFloat(2);
                                                    fiUnd = oCursor2.getInt(3);
                                                } else {
                                                    fdCanCompra = 0;
                                                }
                                            }
                                            fdCanDevol = 0;
                                        } else{
                                            if (oCursor2.getString(4).trim().equals("R")) {
                                                fdCanDevol = oCursor2.getFloat(2);
                                                fiUnd =  0 - oCursor2.getInt(3); //CONVERTIR A NEGATIVO LA UNIDAD ;
                                                fdCanCompra = 0;
                                            } else {
                                                fdCanCompra = 0;
                                                fdCanDevol = 0;
                                            }
                                        }

                                        int siguienteID = gestorTMPW.siguienteID();

                                        gestorTMPW.ActuW(siguienteID,
                                                oCursor2.getString(0),      //fcWCod
                                                oCursor2.getInt(1),         //fiWPres
                                                oCursor2.getString(5),      //fcWDes
                                                fdCanCompra,                //fdWCanVen
                                                fdCanDevol,                 //fdWCanDev
                                                oCursor2.getInt(7),         //fiWFam
                                                oCursor2.getInt(8),         //fiWSubf
                                                oCursor2.getInt(6),         //fiWDiv
                                                oCursor2.getString(9),      //fcTipArt
                                                oCursor2.getFloat(10),      //fdMulti
                                                fiUnd,                      //fiWUnd Unidad
                                                oCursor2.getFloat(11),      //fdUCom
                                                oCursor2.getFloat(12),      //fdULog
                                                oCursor2.getFloat(13));     //fdUAlm
                                    }
                                }
                            }while (oCursor2.moveToNext());
                        }
                        oCursor2.close();
                    }
                }while (oCursor.moveToNext());
            }
            oCursor.close();


            //Ordenar por Fam, subfam, articulo.
            iTDocum = 0;
            sQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                    " fdWUndCom, fdWUndLog, fdWUndAlm" +
                    " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            Cursor oCursorImp = db.rawQuery(sQuery, null);
            if (oCursorImp.moveToFirst()) {
                int iContdig = 0;
                boolean bAlta = false;
                String sArticulo, sRestoDecimal, sRestoEntero;
                fTotCompra = 0;

                do {
                    if (iTDocum==0) {
                        String sLabelIzda = "";

                        if (rbUCsm.isChecked()) {
                            sLabelIzda = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            sLabelIzda = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            sLabelIzda = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            sLabelIzda = "U.Al    ";
                        }


                        // 10 + 20 + 10 characters fill the 40-column line.
                        sCadImpresion = MdShared.Repite("=", 10) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 10);

                        piInd = piInd + 1;
                        iSalto = sCadImpresion.length();

                        gestorIMP.GrabaTmp("N", piInd, "", sCadImpresion, "T",
                                "ARTICULOS VENDIDOS", "", "","", "","", "", "", 0.0f);

                        iContdig = StringToInteger( oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")){
                            bAlta = true;
                        } else {
                            bAlta = false;
                        }
                        sArtImp = MdShared.RPAD("ART.", iContdig);
                        sArtImp = sArtImp.substring(0, iContdig);

                        String sDescTitulo = " DESCRIPCION        " + MdShared.Repite(" ", 0);
                        String sCadenaArtTitulo = sDescTitulo + sLabelIzda + "RESTO   TOTAL   ";
                        if (sCadenaArtTitulo.length() > 40) {
                            sCadenaArtTitulo = sCadenaArtTitulo.substring(0, 40);
                        } else {
                            sCadenaArtTitulo = sCadenaArtTitulo + MdShared.Repite(" ", 40-sCadenaArtTitulo.length());
                        }

                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("N", piInd, "s", sCadenaArtTitulo, sArtImp + " " + sDescTitulo,
                                sLabelIzda , "RESTO   ", "TOTAL   ", "", "", "", "", "", 0.0f);
                    }

                    sArticulo = MdShared.RPAD(oCursorImp.getString(0).trim(), iContdig); //Cogemos el Articulo.
                    sArticulo = sArticulo.substring(0, iContdig);

                    if (bAlta) {
                        sArticulo = sArticulo + "/" + String.format(Locale.getDefault(), "%03d", oCursorImp.getInt(1));
                    }


                    sDesComers = oCursorImp.getString(2).trim();

                    // A longer description is cut to 19 plus a space, giving 20 characters. A
                    // shorter one is padded to 25.
                    int iLargoDes = 19;
                    if (sDesComers.length() > iLargoDes) {
                        sDesComers = sDesComers.substring(0, (iLargoDes)) + " ";
                    } else {
                        sDesComers = sDesComers + MdShared.Repite(" ", iLargoDes + 6 - sDesComers.length());
                    }

                    fTotCompraAux = oCursorImp.getFloat(3) - oCursorImp.getFloat(4);
                    if (!oCursorImp.getString(8).trim().equals("2")) {
                        if (rbUCsm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * 1;
                        }
                        if (rbUCom.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12) * oCursorImp.getFloat(13);
                        }
                        if (fTotCompra!=0) {
                            boolean bRestar = false;
                            if (fTotCompraAux<0) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                bRestar = true;
                            }
                            fUniVenta = Float.valueOf(fTotCompraAux / fTotCompra);
                            fUniVenta = TruncaENT(fUniVenta); //Obtiene la parte entera sin los decimales.
                            fdiferencia = fTotCompraAux % fTotCompra;
                            if (bRestar) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                fUniVenta = (0 - fUniVenta);
                                fdiferencia = (0 - fdiferencia);
                            }
                        } else {
                            fUniVenta = 0;
                            fdiferencia = 0;
                        }
                    } else {
                        fdiferencia = oCursorImp.getInt(10);
                        fUniVenta = 0;
                    }

                    // Same output rule as in CargaART2, with the test written the other way round.
                    if (fUniVenta==0) {
                        sRestoDecimal = "    ";
                    } else {
                        fUniVenta = MdShared.Redondea(fUniVenta, 0);
                        sRestoDecimal = String.format(Locale.getDefault(), "%4s", fUniVenta);
                    }

                    if (fdiferencia==0) {
                        sRestoEntero = "        ";
                    } else {
                        sRestoEntero = fFormataImp(fdiferencia, 4, 2);
                    }

                    sTotalImp = fFormataImp(fTotCompraAux, 4, piDeciCan);

                    if (sDesComers.length() > (24-1)) {
                        sDesComers = sDesComers.substring(0, (24-2)) + " ";
                    }

                    if (sRestoDecimal.length() > (8-1)) {
                        sRestoDecimal = sRestoDecimal.substring(0, (8-1)) + " ";
                    }

                    if (sRestoEntero.length() > 8) {
                        sRestoEntero = sRestoEntero.substring(0, (8-1)) + " ";
                    }

                    if (sTotalImp.length() > 9) {
                        sTotalImp = sTotalImp.substring(0, (9-1)) + " ";
                    }

                    // El resto en unidades va sin rellenar
                    sDesComers = MdShared.RPAD(sDesComers, 20);
                    sRestoEntero = MdShared.RPAD(sRestoEntero, 8);
                    sTotalImp = MdShared.RPAD(sTotalImp, 8);
                    sArtImp =  sDesComers + sRestoDecimal + sRestoEntero + sTotalImp;

                    if (sArtImp.length()>4) {
                        sArtImp = sArtImp.substring(0, 40);
                    }
                    piInd = (piInd + 1);
                    iTDocum = iTDocum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", sArtImp, sArticulo + " " +
                            sDesComers,
                            sRestoDecimal, sRestoEntero, sTotalImp, "", "", "", "", "", 0.0f);
                }while (oCursorImp.moveToNext());
            }
            oCursorImp.close();

            if (iTDocum!=0){

                // One space, 38 padded characters and one more space make 40 columns.
                sArtImp = " " + MdShared.RPAD("Articulos " + String.format(Locale.getDefault(), "%4d", iTDocum),38)+ " ";
                piInd = (piInd + 1);
                gestorIMP.GrabaTmp("N",piInd, "", sArtImp, "Articulos",
                        String.format(Locale.getDefault(), "%4d", iTDocum), "","","", "", "", "", "", 0.0f);
            }
        } catch(Exception e){ Aviso(e.getMessage()); }
    }

    /**
     * Writes the 60-column variant: a banner, a column header row flagged "s", then one row per
     * audit entry or per unvisited client. Any exception stops the section and is shown through
     * Aviso, and rows already written stay.
     */
    private void NoVisitados() {
        try {
            String lcINC;
            piInd++;
            String texto =
                    MdShared.Repite("=", 19)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 19);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = MdShared.RPAD("CODIGO  CLIENTE                               INCIDENCIA  ",60);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);

            // Day filtering applies only when the fourth character of getSelCli is "3" and the
            // third character of getFun is "1". getFun shorter than 3 characters throws and ends
            // the section.
            pcCliEnvio = oGeneral.getSelCli();

            // Grouping by client and fiOrdDE lists each client and address pair once, even if it
            // appears on several ORDRUT rows.
            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                // piDiaSem is written as plain digits and compared as text against fcOrdDiaSem.
                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    // Only rows whose fcOrdSwVis starts with "00" are reported. The third
                    // character then picks between listing audit entries ("1") and reporting the
                    // client as not visited. A value shorter than 3 characters throws.
                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            // One index per client, so every audit row written for that client
                            // shares it.
                            piInd++;

                            // Audit codes of 950 and above are left out of this section.
                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    // BuscarNombre is looked up again for every audit row of the
                                    // same client.
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }
                                    DAT_PRIN3.close();

                                    // Example: client "123" takes 3 characters, plus a space, 40
                                    // for the name and a space. That is 45, so only 15 are left
                                    // for the incidence before the cut to 60.
                                    String lcSentencia2 = DAT_RUT.getString(1).trim()+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 40))+" "+lcINC;


                                    if (lcSentencia2.length() > 60) {
                                        texto = lcSentencia2.substring(0, 60);
                                    } else {
                                        texto = MdShared.RPAD(lcSentencia2, 60);
                                    }
                                    gestorIMP.GrabaTmp("O", piInd,"",
                                            texto,
                                            DAT_RUT.getString(1),
                                            Filtro(oCliente.getNomCom()), lcINC,
                                            "", "", "", "","","",0f);

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {
                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            String lcSentencia2 = DAT_RUT.getString(1).trim()+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 40))+" No visitado";

                            if (lcSentencia2.length() > 60) {
                                texto = lcSentencia2.substring(0, 60);
                            } else {
                                texto = MdShared.RPAD(lcSentencia2, 60);
                            }

                            // With rbActivos checked, unvisited clients are listed only when
                            // getSiTu is "1". piInd advances only when a row is actually written.
                            if (rbActivos.isChecked()) {
                                if (oCliente.getSiTu().trim().equals("1")) {
                                    piInd++;
                                    gestorIMP.GrabaTmp("O" ,piInd,"",
                                            texto,
                                            DAT_RUT.getString(1),
                                            Filtro(oCliente.getNomCom()),
                                            "No visitado",
                                            "", "", "", "","","",0f);
                                }
                            } else {
                                piInd++;
                                gestorIMP.GrabaTmp("O" , piInd,"",
                                        texto,
                                        DAT_RUT.getString(1),
                                        Filtro(oCliente.getNomCom()),
                                        "No visitado",
                                        "", "", "", "","","",0f);
                            }

                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }


    /**
     * Writes the 48-column variant. Unlike the 60-column one, the rbActivos filter applies to
     * audit rows, and unvisited clients are always listed.
     */
    private void NoVisitados2() {
        try {
            String lcINC;
            piInd++;
            // The 21-character title between runs of 13 and 14 gives the 48-column width.
            String texto =
                    MdShared.Repite("=", 13)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 14);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = " "+ MdShared.RPAD(" CODIGO  CLIENTE                    INCIDENCIA  ",47);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);

            pcCliEnvio = oGeneral.getSelCli();
            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            piInd++;

                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }
                                    DAT_PRIN3.close();
                                    // Fixed columns: 8 for the code, a space, 26 for the name, a
                                    // space and 11 for the incidence. That is exactly 47
                                    // characters.
                                    texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26)+" "+
                                            MdShared.RPAD(lcINC, 11).substring(0,11);

                                    // A 47-character line gets a leading space and becomes 48, in
                                    // line with the header row that also starts with a space.
                                    if (texto.length() > 48) {
                                        texto = texto.substring(0, 48);
                                    } else if (texto.length() < 48) {
                                        texto =  " "+MdShared.RPAD(texto, 47);
                                    }

                                    // The index was already taken for this client, so an inactive
                                    // client leaves a gap in the sequence when rbActivos is
                                    // checked.
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd,"",
                                                    texto,
                                                    DAT_RUT.getString(1),
                                                    Filtro(oCliente.getNomCom()), lcINC,
                                                    "", "", "", "","","",0f);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O" , piInd,"",
                                                texto,
                                                DAT_RUT.getString(1),
                                                Filtro(oCliente.getNomCom()), lcINC,
                                                "", "", "", "","","",0f);
                                    }

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {

                            // Here piInd advances for every unvisited client, because no activity
                            // filter applies in this variant.
                            piInd++;

                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            // Same 8/26/11 layout as the audit rows, with "No Visitado" (11
                            // characters) filling the incidence column exactly.
                            texto = MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26)+" "+
                                    MdShared.RPAD("No Visitado", 11).substring(0,11);

                            if (texto.length() > 48) {
                                texto = texto.substring(0, 48);
                            } else if (texto.length() < 48) {
                                texto =  " "+MdShared.RPAD(texto, 47);
                            }

                            gestorIMP.GrabaTmp("O" , piInd,"",
                                    texto,
                                    DAT_RUT.getString(1),
                                    Filtro(oCliente.getNomCom()),
                                    "No visitado",
                                    "", "", "", "","","",0f);
                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }


    /**
     * Writes the 40-column variant. Its flow matches the 48-column one: the rbActivos filter on
     * audit rows only, and unvisited clients always listed.
     */
    private void NoVisitadosEpson() {

        try {
            String lcINC;
            piInd++;
            // The 21-character title between runs of 9 and 10 gives the 40-column width.
            String texto =
                    MdShared.Repite("=", 9)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 10);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = MdShared.RPAD(" CODIGO  CLIENTE              INCIDENCIA",40);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);
            pcCliEnvio = oGeneral.getSelCli();

            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            piInd++;

                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }
                                    DAT_PRIN3.close();


                                    // Fixed columns: 8 for the code, a space, 21 for the name, a
                                    // space and 10 for the incidence. That is 41 characters, so
                                    // the cut below keeps only the first 9 characters of the
                                    // incidence.
                                    texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21)+" "+
                                            MdShared.RPAD(lcINC, 10).substring(0,10);

                                    // The fixed columns always produce 41 characters, so only the
                                    // truncating branch runs here.
                                    if (texto.length() > 40) {
                                        texto = texto.substring(0, 40);
                                    } else if (texto.length() < 40) {
                                        texto = MdShared.RPAD(texto, 40);
                                    }

                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd,"",
                                                    texto,
                                                    DAT_RUT.getString(1),
                                                    Filtro(oCliente.getNomCom()), lcINC,
                                                    "", "", "", "","","",0f);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd,"",
                                                texto,
                                                DAT_RUT.getString(1),
                                                Filtro(oCliente.getNomCom()), lcINC,
                                                "", "", "", "","","",0f);
                                    }

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {
                            piInd++;

                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            // "No Visitado" is 11 characters: the 10-column slice keeps "No
                            // Visitad", and the cut to 40 then leaves "No Visita".
                            texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21)+" "+
                                    MdShared.RPAD("No Visitado", 10).substring(0,10);

                            if (texto.length() > 40) {
                                texto = texto.substring(0, 40);
                            } else if (texto.length() < 40) {
                                texto = MdShared.RPAD(texto, 40);
                            }

                            gestorIMP.GrabaTmp("O" , piInd,"",
                                    texto,
                                    DAT_RUT.getString(1),
                                    Filtro(oCliente.getNomCom()),
                                    "No visitado",
                                    "", "", "", "","","",0f);

                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            // An exception leaves the section partly written, and piInd stays at the last index
            // used.
            Aviso(e.getMessage());
        }
    }

    // Writes the daily settlement summary lines into the temporary print table
    private void CargaRESUMEN() {
        // Every row gets a fresh piInd, incremented just before its GrabaTmp call. This keeps rows
        // in print order and continues after any rows that already used piInd. pcShLicencia and
        // gestorIMP must be set before this runs; a null licence throws on trim().
        piInd++;
        // The banner is 16 + 28 + 16 = 60 characters wide, the same width as the column headings
        // and the "=" separator lines.
        String ccad = (MdShared.Repite("=", 16)) + "(RESUMEN LIQUIDACION DIARIA)" +
                (MdShared.Repite("=", 16));
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);

        piInd++;
        // The "GDT" licence labels the tax IGIC and has no REQ column; every other licence prints
        // IVA and REQ. The same split repeats in each row and in the totals.
        if (pcShLicencia.trim().equals("GDT")) {
            // Padded to 60 characters so the heading lines up with the detail rows.
            ccad = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IGIC          ";
            gestorIMP.GrabaTmp("R", piInd, "s", ccad, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IGIC", "", "", "", 0.0F);
        } else {
            ccad = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IVA       REQ ";
            gestorIMP.GrabaTmp("R", piInd, "s", ccad, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        }

        // Each row is stored twice: once as the full printable line in ccad and once as separate
        // column values. If one is changed without the other, the two disagree.
        if (plFac) {        // plFac
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                // RESTO is importe minus cobrado, e.g. 120.50 - 100.00 gives 20.50. %3d
                // right-aligns counts up to 999; larger counts widen the line and shift the
                // columns.
                ccad = String.format(Locale.getDefault(),"%3d", piFNum) + " FAC " + fFormataImp(pdFImp, 4, 2) + " " +
                        fFormataImp(pdFCob, 4, 2) + " " + fFormataImp(pdFImp - pdFCob, 4, 2) + " " +
                        fFormataImp(pdFBas, 4, 2) + " " + fFormataImp(pdFIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(),"%3d", piFNum) + " FAC ",
                        fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2),
                        fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(),"%3d", piFNum) + " FAC " + fFormataImp(pdFImp, 4, 2) + " " +
                        fFormataImp(pdFCob, 4, 2) + " " + fFormataImp(pdFImp - pdFCob, 4, 2) + " " +
                        fFormataImp(pdFBas, 4, 2) + " " + fFormataImp(pdFIva, 4, 2) + " " + fFormataImp(pdFReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ",
                        fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2),
                        fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
            }
        }                   // plFac

        if (plAlb) {        // plAlb
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(pdAImp, 4, 2) + " " +
                        fFormataImp(pdACob, 4, 2) + " " + fFormataImp(pdAImp - pdACob, 4, 2) + " " +
                        fFormataImp(pdABas, 4, 2) + " " + fFormataImp(pdAIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ",
                        fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2),
                        fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), "", "", "", 0.0F);
            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(pdAImp, 4, 2) + " " +
                        fFormataImp(pdACob, 4, 2) + " " + fFormataImp(pdAImp - pdACob, 4, 2) + " " +
                        fFormataImp(pdABas, 4, 2) + " " + fFormataImp(pdAIva, 4, 2) + " " + fFormataImp(pdAReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ",
                        fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2),
                        fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
            }
        }                   // plAlb
        if (plPed) {        // plPed
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad= String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(pdPImp, 4, 2) + " " +
                        fFormataImp(pdPCob, 4, 2) + " " + fFormataImp(pdPImp - pdPCob, 4, 2) + " " +
                        fFormataImp(pdPBas, 4, 2) + " " + fFormataImp(pdPIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ",
                        fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2),
                        fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), "", "", "", 0.0F);
            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(pdPImp, 4, 2) + " " +
                        fFormataImp(pdPCob, 4, 2) + " " + fFormataImp(pdPImp - pdPCob, 4, 2) + " " + fFormataImp(pdPBas, 4, 2) +
                        " " + fFormataImp(pdPIva, 4, 2) + " " + fFormataImp(pdPReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ",
                        fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2),
                        fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
            }
        }                   // plPed
        // N.E rows carry no collection or tax: cobrado, IVA/IGIC and REQ print as zero, and RESTO
        // equals the whole importe.
        if (plNE) {        // plNE
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad =  String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(pdNImp, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(pdNImp, 4, 2) +
                        " " + fFormataImp(pdNBas, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ",
                        fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2),
                        fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);
            } else {
                ccad =  String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(pdNImp, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(pdNImp, 4, 2) +
                        " " + fFormataImp(pdNBas, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ",
                        fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2),
                        fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plNE
        // COB and GAS rows only fill the cobrado column; every other amount prints as zero.
        if (plCob) {        // plCob
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdCCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdCCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plCob
        if (plGas) {        // plGas
            piInd++;
            if (pcShLicencia.trim().equals("GDT")) {
                ccad = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdGCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "", 0.0F);

            } else {
                ccad = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(pdGCob, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " +
                        fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", ccad, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ",
                        fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),
                        fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
            }
        }                   // plGas

        // The totals below are printed regardless of the row flags. They add up the amounts even
        // for document types whose row was skipped.
        piInd++;
        String cLin = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cLin, "", "", "", "", "", "", "", "", "", 0.0F);


        piInd++;
        // Ventas and Bases include N.E; the tax totals below leave it out, as the N.E row carries
        // no tax.
        ccad = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Ventas", fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);


        piInd++;
        ccad = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);

        piInd++;
        if (pcShLicencia.trim().equals("GDT")) {
            ccad = "TOTAL IGIC     " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL IGIC", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        } else {
            ccad = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);

            // The recargo total exists only outside GDT, so only this branch uses an extra index.
            piInd++;
            ccad = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }

        // The returns line appears only when at least one of facturas, albaranes or pedidos had
        // returns.
        if (plFDev || plADev || plPDev) {
            piInd++;
            ccad = "Devoluciones   " + fFormataImp((pdFDev + pdADev + pdPDev), 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "", ccad, "Devoluciones", fFormataImp((pdFDev + pdADev + pdPDev), 4, 2), "", "", "", "", "", "", "", 0.0F);
        }

        piInd++;
        cLin = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cLin, "", "", "", "", "", "", "", "", "", 0.0F);


        piInd++;
        // Pedido collections (pdPCob) appear in the PED row but are not part of this sum. COB and
        // GAS collections are included.
        ccad = "TOTAL COBRADO  " + fFormataImp((pdFCob + pdACob + pdCCob + pdGCob), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL COBRADO", fFormataImp((pdFCob + pdACob + pdCCob + pdGCob), 4, 2), "", "", "", "", "", "", "", 0.0F);

        piInd++;
        // Cash sums the efectivo amounts of the same four types as TOTAL COBRADO: facturas,
        // albaranes, cobros and gastos.
        ccad = "TOTAL EFECTIVO " + fFormataImp((pdFEfec + pdAEfec + pdCEfec + pdGEfec), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", ccad, "TOTAL EFECTIVO", fFormataImp((pdFEfec + pdAEfec + pdCEfec + pdGEfec), 4, 2), "", "", "", "", "", "", "", 0.0F);
    }

    /**
     * Document counts per row type, matched by the label each is printed with: F is FAC, A is ALB,
     * P is PED, N is N.E, C is COB and G is GAS. They are printed with %3d, so a count of 1000 or
     * more widens its row.
     */
    private int piFNum, piANum, piPNum, piNNum, piGNum = 0, piCNum;

    // Resumen de la liquidacion en lineas de 48 columnas
    private void CargaRESUMEN2() {
        // Every row is stored twice: ls_imp as fixed-width text, and the same values split into
        // label, importe, cobrado, resto, base, IVA and REQ fields. A change to one must be
        // matched in the other.
        String ls_imp;
// RESUMEN DE VENTAS
        piInd++;
        // 1 + 9 + 28 + 9 + 1 gives 48 characters.
        ls_imp = " " + MdShared.Repite("=", 9) + "(RESUMEN LIQUIDACION DIARIA)" + MdShared.Repite("=", 9) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // The header text is 25 characters plus 23 spaces, 48 in all. The remaining fields name
        // the columns that the split values of later rows fill.
        gestorIMP.GrabaTmp("R", piInd, "s", " NUM TIP IMPORTE  COBRADO                       ", "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        if (plFac) {
            piInd++;
            // Count 3, label 5, two amounts padded to 8 with one space between, then 23 spaces: 48
            // characters.
            ls_imp = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + MdShared.LPAD(fFormataImp(pdFImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdFCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            // Resto is importe minus cobrado, so 120.00 invoiced and 80.00 collected gives 40.00.
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2), fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
        }
        if (plAlb) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + MdShared.LPAD(fFormataImp(pdAImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdACob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2), fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
        }
        if (plPed) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + MdShared.LPAD(fFormataImp(pdPImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdPCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2), fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
        }
        if (plNE) {
            piInd++;
            // N.E rows carry no cobrado, IVA or recargo, so their resto is the full importe.
            ls_imp = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + MdShared.LPAD(fFormataImp(pdNImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2), fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plCob) {
            piInd++;
            // COB and GAS rows only contribute cobrado. Their importe, resto, base and tax columns
            // are always zero.
            ls_imp = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdCCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plGas) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdGCob, 4, 2), 8) + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // Ventas and Bases include N.E, while IVA and Recargo add only FAC, ALB and PED, since N.E
        // rows carry no tax.
        ls_imp = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        // Every label is 15 characters wide, so all amounts start in the same column. Cutting the
        // line at 48 stops an oversized amount from lengthening it.
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Ventas",
                fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp,
                "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        // This row appears only when at least one of FAC, ALB or PED had returns. Its amount is
        // shown on its own and does not enter the totals above.
        if (plFDev || plADev || plPDev) {
            piInd++;
            ls_imp = "Devoluciones   " + fFormataImp(pdFDev + pdADev + pdPDev, 4, 2);
            if (ls_imp.length() > 48)
                ls_imp = ls_imp.substring(0, 48);
            ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "Devoluciones", fFormataImp(pdFDev + pdADev + pdPDev, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        // Adds the same four groups as TOTAL EFECTIVO: FAC, ALB, COB and GAS.
        ls_imp = "TOTAL COBRADO  " + fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL COBRADO", fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL EFECTIVO " + fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2);
        if (ls_imp.length() > 48)
            ls_imp = ls_imp.substring(0, 48);
        ls_imp = " " + MdShared.RPAD(ls_imp, 46) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL EFECTIVO", fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2), "", "", "", "", "", "", "", 0.0F);
    }

    // Resumen de la liquidacion en lineas mas estrechas para impresora Epson
    private void CargaRESUMENEpson() {
        // Same rows and split values as CargaRESUMEN2. Only the padding of the text column
        // differs, so a value change must be made in both methods.
        String ls_imp;
// RESUMEN DE VENTAS
        piInd++;
        // 1 + 6 + 28 + 6 + 1 gives 42 characters.
        ls_imp = " " + MdShared.Repite("=", 6) + "(RESUMEN LIQUIDACION DIARIA)" + MdShared.Repite("=", 6) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        gestorIMP.GrabaTmp("R", piInd, "s", " NUM TIP IMPORTE  COBRADO               ", "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "", 0.0F);
        if (plFac) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + MdShared.LPAD(fFormataImp(pdFImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdFCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(pdFImp, 4, 2), fFormataImp(pdFCob, 4, 2), fFormataImp(pdFImp - pdFCob, 4, 2), fFormataImp(pdFBas, 4, 2), fFormataImp(pdFIva, 4, 2), fFormataImp(pdFReq, 3, 2), "", "", 0.0F);
        }
        if (plAlb) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + MdShared.LPAD(fFormataImp(pdAImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdACob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(pdAImp, 4, 2), fFormataImp(pdACob, 4, 2), fFormataImp(pdAImp - pdACob, 4, 2), fFormataImp(pdABas, 4, 2), fFormataImp(pdAIva, 4, 2), fFormataImp(pdAReq, 3, 2), "", "", 0.0F);
        }
        if (plPed) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + MdShared.LPAD(fFormataImp(pdPImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdPCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(pdPImp, 4, 2), fFormataImp(pdPCob, 4, 2), fFormataImp(pdPImp - pdPCob, 4, 2), fFormataImp(pdPBas, 4, 2), fFormataImp(pdPIva, 4, 2), fFormataImp(pdPReq, 3, 2), "", "", 0.0F);
        }
        if (plNE) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + MdShared.LPAD(fFormataImp(pdNImp, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(pdNImp, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(pdNImp, 4, 2), fFormataImp(pdNBas, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plCob) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdCCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2), fFormataImp(pdCCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        if (plGas) {
            piInd++;
            ls_imp = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + MdShared.LPAD(fFormataImp(0.0F, 4, 2), 8) + " " + MdShared.LPAD(fFormataImp(pdGCob, 4, 2), 8) + MdShared.Repite(" ", 18);
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2), fFormataImp(pdGCob, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "", 0.0F);
        }
        piInd++;
        // 1 + 38 + 1 gives 40 characters.
        ls_imp = " " + MdShared.Repite("=", 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Ventas   " + fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2);
        // Total lines here are cut at 40 characters instead of 48.
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 40) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Ventas",
                fFormataImp(pdFImp + pdAImp + pdPImp + pdNImp, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Bases    " + fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp,
                "TOTAL Bases", fFormataImp(pdFBas + pdABas + pdPBas + pdNBas, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Iva      " + fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Iva", fFormataImp(pdFIva + pdAIva + pdPIva, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL Recargo  " + fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL Recargo", fFormataImp(pdFReq + pdAReq + pdPReq, 4, 2), "", "", "", "", "", "", "", 0.0F);
        if (plFDev || plADev || plPDev) {
            piInd++;
            ls_imp = "Devoluciones   " + fFormataImp(pdFDev + pdADev + pdPDev, 4, 2);
            if (ls_imp.length() > 40)
                ls_imp = ls_imp.substring(0, 40);
            ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
            gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "Devoluciones", fFormataImp(pdFDev + pdADev + pdPDev, 4, 2), "", "", "", "", "", "", "", 0.0F);
        }
        piInd++;
        ls_imp = " " + MdShared.Repite("=", 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "", "", "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL COBRADO  " + fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL COBRADO", fFormataImp(pdFCob + pdACob + pdCCob + pdGCob, 4, 2), "", "", "", "", "", "", "", 0.0F);
        piInd++;
        ls_imp = "TOTAL EFECTIVO " + fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2);
        if (ls_imp.length() > 40)
            ls_imp = ls_imp.substring(0, 40);
        ls_imp = " " + MdShared.RPAD(ls_imp, 38) + " ";
        gestorIMP.GrabaTmp("R", piInd, "", ls_imp, "TOTAL EFECTIVO", fFormataImp(pdFEfec + pdAEfec + pdCEfec + pdGEfec, 4, 2), "", "", "", "", "", "", "", 0.0F);
    }
    // Leido de generales
    private General oGeneral;
    // Leido del agente
    private Agente oAgente;  
    /**
     * Body lines per printed page, filled by TestOcupa; holds at most 50 pages, and a longer split
     * throws inside TestOcupa's silent catch.
     */
    private int[] piLinporPag = new int[50];
    
    
    

    /**
     * Writes the incidents block to TmpImp in the wide layout: a title row, then one row per
     * REGULIN entry with sign E or S, then one row per AUDITORIA entry with code 963 or 962.
     * Nothing is written when both tables have no such rows. piInd goes up by one before each row,
     * continuing the numbering left by earlier rows.
     */
    private void IncidenciasAgente() {
        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL, null);
            llInci = c.moveToFirst();
            // This first query only tests whether any 962/963 row exists; the cursor is closed
            // before the same query is reused for printing.
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.
            // Si no hay incidencias, miramos el regulin
            if (!llInci) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2, null);
                if (c.moveToFirst()) {
                    llInci = true;
                }

                c.close();
            }
            // hay incidencias
            if (llInci) {
                // Metemos una linea de <INCIDENCIAS>
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                String pcLin = MdShared.Repite("=",17) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",17);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //  Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2, null);
                if (c.moveToFirst()) {
                    do {
                        // Columns are read by position from SELECT *, so 57 (concept), 23
                        // (amount), 3 and 4 (article and sub-article) depend on the REGULIN column
                        // order. A REGULIN row whose concept has no CONCEPTOSMOV row is not
                        // printed.
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5, null);
                        if (c2.moveToFirst()) {
                            String fcCovtes = c2.getString(0);
                            float lfImpo = c.getFloat(23);
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            // Full-width form, 30+1+50+1+10 = 92 characters, stored in the second
                            // text column; the printed form below is 30+1+20+1+8 = 60 characters.
                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 20) {
                                lcABQDes  = lcABQDes .trim().substring(0, 20);
                            }
                            String lcLin3 = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,20) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),8);
                            // Third text column left empty on detail rows so only the title row
                            // carries the heading text.
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }
                        c2.close();

                    } while (c.moveToNext());
                }
                c.close();
                // Ahora el detalle de incidencias.
                sSQL = "SELECT " +
                        "fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                        "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
                c = db.rawQuery(sSQL, null);
                if (c.moveToFirst()) {
                    String sMens;
                    do {
                        if (c.getInt(1) == 963) {
                            // 963 rows show the document and 962 rows the client, each padded to
                            // the 60-character printer width.
                            sMens = MdShared.RPAD("IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(),60);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd, pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11, pcLin12, pfImpo);
                        }
                        if (c.getInt(1) == 962) {
                            sMens = MdShared.RPAD("DOCUMENTO DESCARTADO " + c.getString(2),60);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd, pcCli, sMens, "DOCUMENTO DESCARTADO - " + c.getString(2), "", pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11, pcLin12, pfImpo);
                        }
                    } while (c.moveToNext());
                }

                c.close();

            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Narrow-paper layout of the same incidents block: 40-character title, shortened REGULIN rows,
     * and only the 963 audit rows; 962 rows make the block appear but are not listed.
     */
    private void IncidenciasAgente2() {

        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            // Chequeo si hay incidencias
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL,null);
            llInci = c.moveToFirst();
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.

            // The REGULIN check runs only when AUDITORIA has no 962/963 rows; either source is
            // enough to print the block.
            if (!llInci ) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    llInci = true;
                }

                c.close();

            }

            if (llInci) {
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                // 7 '=' + 26-character text + 7 '=' = 40 characters for the narrow printer.
                String pcLin = MdShared.Repite("=",7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",7);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //   Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S') ";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    do {
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5,null);
                        if (c2.moveToFirst() ) {
                            String fcCovtes = c2.getString(0).trim();
                            String lcCovtesCorto = fcCovtes;
                            if (lcCovtesCorto.length() > 17) {
                                lcCovtesCorto = fcCovtes.substring(0,17);
                            }
                            float lfImpo = c.getFloat(23);
                            // Amount text is cut to 6 characters, for example 1234.56 prints as
                            // "1234.5".
                            String  lcImpo = String.valueOf(lfImpo).replace(",",".").trim();
                            if (lcImpo.length() > 6) {
                                lcImpo = lcImpo.substring(0, 6);
                            }
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 17) {
                                lcABQDes  = lcABQDes .trim().substring(0, 17);
                            }
                            // Printed form is 17+1+17+1+6 = 42 characters; the untruncated lcLin
                            // goes in the second text column.
                            String lcLin3 = MdShared.RPAD(lcCovtesCorto,17) + " " +MdShared.RPAD(lcABQDes,17) + " " +
                                    MdShared.RPAD(lcImpo,6);
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }
                        c2.close();

                    } while (c.moveToNext() );
                }
                c.close();
                sSQL = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                c = db.rawQuery(sSQL,null);
                if (c.moveToFirst()  ) {
                    String sMens;
                    do {
                        String lcDoc = c.getString(0).trim();
                        int liLon  = lcDoc.length();
                        // Nos quedamos con los ultimos 18 caracteres
                        if (liLon > 18) {
                            lcDoc = lcDoc.substring(liLon - 18,liLon);
                        }

                        sMens = MdShared.RPAD("IMP.PAGADO ALTERADO - " + lcDoc,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp(pcClave, piInd,pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                    } while (c.moveToNext() );

                }
                c.close();



            }  // INCIDENCIAS

        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same output as IncidenciasAgente2, used for the Epson printer path.
     */
    private void IncidenciasAgenteEpson() {
        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            // Chequeo si hay incidencias
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL,null);
            llInci = c.moveToFirst();
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.

            if (!llInci ) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    llInci = true;
                }

                c.close();

            }

            if (llInci) {
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                String pcLin = MdShared.Repite("=",7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",7);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //   Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S') ";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    do {
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5,null);
                        if (c2.moveToFirst() ) {
                            String fcCovtes = c2.getString(0).trim();
                            String lcCovtesCorto = fcCovtes;
                            if (lcCovtesCorto.length() > 17) {
                                lcCovtesCorto = fcCovtes.substring(0,17);
                            }
                            float lfImpo = c.getFloat(23);
                            String  lcImpo = String.valueOf(lfImpo).replace(",",".").trim();
                            if (lcImpo.length() > 6) {
                                lcImpo = lcImpo.substring(0, 6);
                            }
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 17) {
                                lcABQDes  = lcABQDes .trim().substring(0, 17);
                            }
                            String lcLin3 = MdShared.RPAD(lcCovtesCorto,17) + " " +MdShared.RPAD(lcABQDes,17) + " " +
                                    MdShared.RPAD(lcImpo,6);
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }
                        c2.close();

                    } while (c.moveToNext() );
                }
                c.close();
                sSQL = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                c = db.rawQuery(sSQL,null);
                if (c.moveToFirst()  ) {
                    String sMens;
                    do {
                        String lcDoc = c.getString(0).trim();
                        int liLon  = lcDoc.length();
                        // Nos quedamos con los ultimos 18 caracteres
                        if (liLon > 18) {
                            lcDoc = lcDoc.substring(liLon - 18,liLon);
                        }

                        sMens = MdShared.RPAD("IMP.PAGADO ALTERADO - " + lcDoc,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp(pcClave, piInd,pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                    } while (c.moveToNext() );

                }
                c.close();



            }  // INCIDENCIAS

        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }  // IncidenciasAgenteEpson()

    /**
     * Splits the TmpImp rows across printed pages. The counters add to whatever the fields already
     * hold, so they must start at zero. pcShLicencia must be loaded by leeParametros and oAgente
     * by CargaAgente first, or the exception is swallowed and nothing is computed.
     */
    private void TestOcupa() {

        try {
            // Ponemos valores fijos a los pies e informacion delimitadora
            piXXPapel = oAgente.getLinImp();                                        // Ocupa mi hoja

            // Fixed margin of 6 lines kept free at the end of the paper for the cut.
            piXXCorte = 6;                                                           // Dejamos hueco de corte por si acaso
            // Agente CML: necesita el pietinta
            if (pcShLicencia.trim().equals("CML")){
                piXXPieTinta = 3;
            } else {
                piXXPieTinta = 0;
            }

            //
            String sSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip" ;
            Cursor c = db.rawQuery(sSql, null);
            String sLin;
            if (c.moveToFirst() ) {
                do {
                    sLin = c.getString(0);
                    // Row type codes counted here: C and D are header rows, L, M, N, Q and R body
                    // rows, V footer rows; any other type takes no page space.
                    if (sLin.trim().equals("C")  || sLin.trim().equals("D")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (sLin.trim().equals("L")  || sLin.trim().equals("M")
                            || sLin.trim().equals("N")  || sLin.trim().equals("Q")
                            || sLin.trim().equals("R")) {
                        piXXLin = piXXLin + 1;
                    }
                    if (sLin.trim().equals("V")) {
                        piXXPie = piXXPie + 1;
                    }

                } while (c.moveToNext() );
            }
            c.close();

            // Lines left for the body on each page once headers, footers, the extra footer and the
            // cut margin are reserved. Example: getLinImp() 60, 10 header rows, 5 footer rows,
            // licence CML (3) and cut 6 give 60-10-5-3-6 = 36.
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;

            if (piXXLin <= piHueco) {        // TODO CABE EN UNA PAGINA
                piLinporPag[0] = piXXLin;
            } else {

                // Example with piHueco 36 and 80 body lines: 80/36 = 2 full pages, then 80%36 = 8
                // lines go on a third page, so piLinporPag starts 36, 36, 8. If piHueco is 0 this
                // division throws and the empty catch leaves piLinporPag only partly filled.
                int liPaginas = piXXLin / piHueco;        // NUMERO DE PAGINAS

                // Reached only when piHueco is negative, since this branch already means piXXLin >
                // piHueco.
                if ( liPaginas < 1 ) {                    // Algo raro !!!!!!!!
                    piLinporPag[0] = piHueco;
                    piLinporPag[1] = piXXLin - piHueco;
                } else {
                    int liInd = 0;
                    for (int liIndi = 0; liIndi < liPaginas ; liIndi++)  {    // hUECO X NUMERO DE VECES
                        piLinporPag[liIndi] = piHueco;
                        liInd = liInd + 1;
                    }
                    // Entero de los que faltan por imprimir (hueco1 + hueco2)
                    int liXXLinPaginaQueda = piXXLin % piHueco;
                    // 1 sola mas
                    if (liXXLinPaginaQueda > piHueco) {
                        piLinporPag[liInd] = piHueco;
                        piLinporPag[liInd+1] = liXXLinPaginaQueda - piHueco;
                    } else {
                        piLinporPag[liInd] = liXXLinPaginaQueda;
                    }
                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * Encodes to ISO-8859-1, swaps two specific byte values for other single-byte values, then
     * rebuilds the text from those bytes as ISO-8859-1. Characters outside ISO-8859-1 are
     * already replaced during getBytes.
     */
    private String ISOESP(String cadena) throws UnsupportedEncodingException {
        byte[] ListCodes = cadena.getBytes("ISO-8859-1");
        String newstr= "";

        for (int i=0; i < ListCodes.length; i++) {
            if (ListCodes[i] == -47)
            {
                ListCodes[i] = 78;
            }
            if (ListCodes[i] == -15)
            {
                ListCodes[i] = 110;
            }
        }
        newstr=new String(ListCodes, "ISO-8859-1");
        return newstr;
    }

    /**
     * Missing keys come back as empty strings, never null.
     */
    public void leeParametros() {
        SharedPreferences settingss = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia =  settingss.getString("licencia", "");
        pcShEmisor = settingss.getString("emisor", "");
        pcShEmpresa = settingss.getString("empresa", "");
        pcShDelegacion = settingss.getString("delegacion", "");
        pcShHttp = settingss.getString("conexion", "");
        pcShHttpEX = settingss.getString("externa", "");
    }

    /**
     * db and the helper are closed only if the database was opened; the activity is finished
     * either way.
     */
    private void Salida(){

        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        getActivity().finish();
    }

    public boolean AbrirBD () {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return true;

        } catch (Exception es) {

            return false;
        }

    }

    /**
     * Needs db from AbrirBD; each manager gets the same open database.
     */
    private boolean CargaGestores() {

        try {

            gestorGEN = new GestorGeneral (db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorTMPW = new GestorTmpW(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorCliente = new GestorCliente(db);
            gestorART = new GestorArt(db);

            return true;

        } catch (Exception ed) {
            return false;
        }

    }

    private boolean CargaGenerales()
    {
        boolean llOk = false;

        try {

            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                llOk = true;
            }

        } catch (Exception ed)
        {
            llOk = false;
        }


        return llOk;

    }

    private boolean CargaAgente()
    {
        boolean llOk = false;

        try {

            // Needs oGeneral from CargaGenerales; if it is null the exception is caught and false
            // is returned.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                llOk = true;
            }

        } catch (Exception ed)
        {
            llOk = false;
        }


        return llOk;

    }

    /**
     * The loop overwrites pcUsu on every row, so with several users for the agent the last row
     * read wins; with none, pcUsu keeps its previous value.
     */
    private void CargaUsuario() {


        String sSQL = "SELECT fcUsuCod FROM Usuarios " +
                "WHERE Usuarios.fiUsuAgente = " +  oGeneral.getAge();
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if  (c.moveToFirst()) {
                do {
                    pcUsu = c.getString(0);
                } while(c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            c.close();
            Toast.makeText(getActivity(), "CargaUsuario() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Fixed-width amount: integer part right-aligned in liTot, comma, liDec decimals, then a
     * trailing '-' or space for the sign. Example with liTot 7, liDec 2, -12.345 and Redondea
     * giving 0.35: "     12,35-". liDec must not exceed 5, the width the decimal string is padded
     * to.
     */
    private String fFormataImp (Float lfImporte, int  liTot, int liDec) {

        String pcCadImp = "";
        String pcCadImp2 = "";
        String lcAux;
        int llnega = 0;
        if (lfImporte < 0) {
            lfImporte = 0 - lfImporte;
            llnega = 1;
        }
        lfImporte = MdShared.Redondea(lfImporte, liDec);
        int piImpoEntero = lfImporte.intValue();

        // RPAD trims the padding of %7d, so the substring keeps the whole number when it has no
        // more than liTot digits.
        lcAux = String.format(Locale.getDefault(), "%7d", piImpoEntero);
        lcAux = MdShared.RPAD(lcAux, liTot);
        lcAux = lcAux.substring(0, liTot);
        lcAux = lcAux.trim();
        lcAux =MdShared.LPAD(lcAux, liTot);
        pcCadImp = lcAux;
        // Parte decimales
        float piImpoDecima = MdShared.Redondea(lfImporte -  piImpoEntero, liDec);

        String pcCadImpDec;
        pcCadImpDec = String.format(Locale.getDefault(), "%.5f", piImpoDecima);
        // Drops the leading "0." or "0," so only the decimal digits remain, whichever separator
        // the default locale uses.
        pcCadImpDec = pcCadImpDec.substring(2, pcCadImpDec.length());
        pcCadImpDec = MdShared.RPAD(pcCadImpDec,5);
        pcCadImpDec = pcCadImpDec.substring(0, liDec);
        if (llnega == 1) {
            pcCadImpDec = pcCadImpDec.trim() + "-";
        } else {
            pcCadImpDec = pcCadImpDec.trim() + " ";
        }


        // With no decimals the sign marker is not added, so negatives lose their '-'.
        if (liDec != 0) {
            pcCadImp2 = pcCadImp + "," + pcCadImpDec;
        } else {
            pcCadImp2 = pcCadImp;
        }

        return pcCadImp2;
    }

    public void Aviso(String pcMens) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(pcMens);
        builder.setCancelable(false);             // No lo desactiva si se sale

        final Handler loHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                loHandler.sendMessage(loHandler.obtainMessage());
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

        // Nested message loop so Aviso does not return while the dialog is up; it is left when a
        // RuntimeException escapes it, as thrown by the handler the Aceptar button posts to.
        try {
            Looper.loop();
        } catch(RuntimeException e2){}

    }

    public void DialogoAviso(String lcAviAcci, String lcAviMensFijo, String lcAviMens, boolean llResp) {

        // Creamos el manejador de mensajes
        if (llResp) {
            // When a reply is wanted, the Yes/No buttons post a message whose handler throws; that
            // exception ends the nested Looper.loop below, so this method returns only after
            // plResul has been set.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView textTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        textTitulo.setText(lcAviAcci);
        TextView textMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        textMsj1.setText(lcAviMensFijo);
        TextView textMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        textMsj2.setText(lcAviMens);
        LinearLayout liSiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout liAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        textMsj1.setText(lcAviMensFijo);
        liSiNo.setVisibility(View.VISIBLE);
        liAcep.setVisibility(View.GONE);

        Button btnImg1 = (Button) customDialog.findViewById(R.id.btNo);
        btnImg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                plResul = false;//if resposta
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }

        });


        Button btnImg2 = (Button) customDialog.findViewById(R.id.btSi);
        btnImg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                plResul = true;//if resposta
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }

        });

        customDialog.show();
        // The nested loop blocks the caller while the dialog stays live; without it the method
        // would return before the user answers. It runs only when llResp is true.
        if (llResp) {
            try {
                Looper.loop();
            } catch(RuntimeException e2){}

        }

    }




    public static String getHoraActual() {

        String pattern = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();

        return sdf.format(date);
    }

    public static String getFechaActual() {
        return  (new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
    }

    /**
     * Returns 0 when the text is not a whole number; replacing ',' with '.' makes "12,5" become
     * "12.5", which also fails and gives 0. A null argument throws, as it is not caught.
     */
    private  int StringToInteger(String psCadena) {

        int rc = 0;

        try {
            Integer mInt = Integer.parseInt(psCadena.trim().replace(",","."));
            rc = mInt.intValue();
        } catch (NumberFormatException ex) {

        }

        return rc;

    }


    /**
     * piInd is the running row number in the print table, shared by the listing methods.
     */
    private int piTOTArt;




    /**
     * Replaces accented and special characters with plain ASCII ones, one character at a time.
     */
    private String Filtro(String pcCadena){
        String lcS="";
        String lcResultado="";
        int lnL=0;
        int lnP=0;
        String lcLetra="";
        String lcQuitar="";
        for (lnP=0;lnP<pcCadena.length();lnP++){
            // '¥' is turned into 'N' in this first pass, before the per-character mapping.
            if (pcCadena.charAt(lnP) == '¥'){
                lcS=lcS+"N";
            }else {
                lcS=lcS+pcCadena.substring(lnP,lnP+1);
            }
        }
        for (lnP=0;lnP<lcS.length();lnP++){
            lnL=lnP+1;
            lcLetra=lcS.substring(lnP,lnL);
            // Every rule is tested in turn and the last match wins, so 'ñ' ends as "n" and an
            // apostrophe as ".". Characters with no rule are copied unchanged, and an empty input
            // gives "".
            lcQuitar="";
            if (lcLetra.trim().equals("ç") || lcLetra.trim().equals("Ç")){lcQuitar="c";}
            if (lcLetra.trim().equals("'")  || lcLetra.trim().equals("´") ){lcQuitar="-";}
            if (lcLetra.trim().equals("Ñ")  || lcLetra.trim().equals("ñ") ){lcQuitar="N";}
            if (lcLetra.trim().equals("á")  || lcLetra.trim().equals("à") ){lcQuitar="a";}
            if (lcLetra.trim().equals("é")  || lcLetra.trim().equals("è") ){lcQuitar="e";}
            if (lcLetra.trim().equals("í")  || lcLetra.trim().equals("ì") ){lcQuitar="i";}
            if (lcLetra.trim().equals("ó")  || lcLetra.trim().equals("ò") ){lcQuitar="o";}
            if (lcLetra.trim().equals("ú")  || lcLetra.trim().equals("ù") ){lcQuitar="u";}
            if (lcLetra.trim().equals("ñ"))  {lcQuitar="n";}

            if (lcLetra.trim().equals("Á")  || lcLetra.trim().equals("À") ){lcQuitar="A";}
            if (lcLetra.trim().equals("É")  || lcLetra.trim().equals("È") ){lcQuitar="E";}
            if (lcLetra.trim().equals("Í")  || lcLetra.trim().equals("Ì") ){lcQuitar="I";}
            if (lcLetra.trim().equals("Ó")  || lcLetra.trim().equals("Ò") ){lcQuitar="O";}
            if (lcLetra.trim().equals("Ú")  || lcLetra.trim().equals("Ù") ){lcQuitar="U";}
            if (lcLetra.trim().equals("Ñ"))  {lcQuitar="N";}
            if (lcLetra.trim().equals("'"))  {lcQuitar=".";}

            if (lcQuitar.trim().equals("")){
                lcResultado=lcResultado+lcS.substring(lnP,lnL);
            }else {
                lcResultado=lcResultado+lcQuitar;
            }
        }
        return lcResultado;

    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, for the working date read as
     * dd/MM/yyyy. A date not in that form gives 2, Monday.
     */
    private int DiaSemana() {
        int ndevolver=2 ;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fecha;
        try {
            fecha = sdf.parse(oGeneral.getFecWork());
            Calendar c = Calendar.getInstance();
            c.setTime(fecha);
            ndevolver=c.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ndevolver;
    }

    /**
     * Counts the rows the query returns rather than reading a value: 0 when there are none, -1 if
     * reading the cursor throws. An error from rawQuery itself is not caught here.
     */
    private int ExecuteScalar(String pcQuery){
        Cursor curr = db.rawQuery(pcQuery, null);
        int lnSalida=-1;
        try {
            lnSalida=0;
            if (curr.moveToFirst()) {
                do {
                    lnSalida++;
                } while (curr.moveToNext());
            }
            curr.close();
        } catch (Exception e) {
            curr.close();
            return -1;
        }
        return lnSalida;
    }
    /**
     * Loads the saved options from the "liquida" preferences, whose keys must match those written
     * by GrabaParamShared. Returns true only when at least one checkbox option was saved as true,
     * and false when none is or on any exception. Consumo and TipoArt default to "1".
     */
    private boolean LeeParamShared() {
        boolean llDevolver = false;
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            plchkNE = preferences.getBoolean("chkNE", false);
            plchkDesgloDoc = preferences.getBoolean("chkDesgloDoc", false);
            plchkDesgloCob = preferences.getBoolean("chkDesgloCob", false);
            plchkDesgloGas = preferences.getBoolean("chkDesgloGas", false);
            plchkDesgloRela =preferences.getBoolean("chkDesgloRela", false);
            plchknovista = preferences.getBoolean("chknovista", false);
            plCliNoVisActivos =preferences.getBoolean("rbActivos", false);
            pcConsumo= preferences.getString("Consumo","1");
            pcTipoArt = preferences.getString("TipoArt","1");
            plchkF = preferences.getBoolean("chkF", false);
            plchkA = preferences.getBoolean("chkA", false);
            plchkP = preferences.getBoolean("chkP", false);
            plchkN = preferences.getBoolean("chkN", false);
            plchkNombre = preferences.getBoolean("chkNombre", false);
            plchkDesgloBas = preferences.getBoolean("chkDesgloBas", false);
            plchkResumen = preferences.getBoolean("chkResumen", false);
            plListadoExi = preferences.getBoolean("chklistExi", false);

            if (plchkNE==true || plchkDesgloDoc == true || plchkDesgloCob == true || plchkDesgloGas== true ||
                    plchknovista==true || plchkDesgloRela==true || plchkF==true || plchkA==true ||
                        plchkP== true || plchkN==true || plchkNombre==true || plchkDesgloBas== true ||
                            plchkResumen== true || plListadoExi== true ) llDevolver=true;
        } catch (Exception e) {
            llDevolver = false;
        }
        return llDevolver;
    }

    private void GrabaParamShared() {
        SharedPreferences preferences = null;
        try {
            String pcUndConsumo="",pcTipoArt="";
            // With rbUCsm checked the code is "1", otherwise "3". The later buttons override it,
            // so rbUCom gives "2", rbULog "3" and rbUAlm "4", and with no button checked it stays
            // "3".
            if ( rbUCsm.isChecked()) {pcUndConsumo="1";}else {pcUndConsumo="3";}
            if ( rbUCom.isChecked()) pcUndConsumo="2";
            if ( rbULog.isChecked()) pcUndConsumo="3";
            if ( rbUAlm.isChecked()) pcUndConsumo="4";
            // TipoArt is "2" only when rbArtCad is checked, "1" otherwise.
            pcTipoArt="1";
            if ( rbArtVen.isChecked()) pcTipoArt="1";
            if ( rbArtCad.isChecked()) pcTipoArt="2";
            preferences = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            // commit() writes synchronously; an exception before it writes nothing.
            preferences.edit()
                    .putBoolean("chkNE", chkNE.isChecked())
                    .putBoolean("chkDesgloDoc", chkDesgloDoc.isChecked())
                    .putBoolean("chkDesgloCob", chkDesgloCob.isChecked())
                    .putBoolean("chkDesgloGas", chkDesgloGas.isChecked())
                    .putBoolean("chknovista", chknovista.isChecked())
                    .putBoolean("chkDesgloRela", chkDesgloRela.isChecked())
                    .putString("Consumo",pcUndConsumo)
                    .putString("TipoArt", pcTipoArt)
                    .putBoolean("chkF", chkF.isChecked())
                    .putBoolean("chkA", chkA.isChecked())
                    .putBoolean("chkP", chkP.isChecked())
                    .putBoolean("chkN", chkN.isChecked())
                    .putBoolean("chkNombre", chkNombre.isChecked())
                    .putBoolean("chkDesgloBas", chkDesgloBas.isChecked())
                    .putBoolean("chkResumen", chkResumen.isChecked())
                    .putBoolean("rbActivos",rbActivos.isChecked())
                    .putBoolean("chklistExi",chkListExis.isChecked())
                    .commit();
        } catch (Exception e) {
        }
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, with January as 0.
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    private void stringArrayExample() {
        String[] stringArray;
        stringArray = new String[3];
        stringArray[0] = "a";
        stringArray[1] = "b";
        stringArray[2] = "c";
        System.out.println("stringArray output");
        for (int i = 0; i < stringArray.length; i++) {
            System.out.println(stringArray[i]);
        }
    }

    private void ListadoExistencias() {
        float ldcargado=0;
        float ldVenta	=0 ;
        float  ldStock=0 ;
        String lcSql;
        boolean llAplicar=false,llCabe=true;
        String lcCodigo,lcDescripcion;
        int lnpresen;
        float lnImportetotal;

        try   {
            pdTOTCargas=0;
            pdTOTVentas=0;
            pdTOTStock=0;
            pdTOTImporte=0;
            piTOTArt=0;
            gestorTMPW.Acerado();
            // TmpW is filled from the document lines here, before the article pass below, because
            // buscarVenta reads its sold quantity back from TmpW.
            lcSql="SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                    "FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor curr = db.rawQuery(lcSql, null);
            if (curr.moveToFirst()) {
                do {
                    llAplicar=true;
                    String lcDocDoc=curr.getString(7);
                    String lcTipoDoc=curr.getString(8);
                    // Only these four document kinds depend on the on-screen checkboxes, not the
                    // saved options; a document of any other kind is always included.
                    if ((lcDocDoc.trim().equals("Pedido")  && chkP.isChecked()==false) )   llAplicar=false;
                    if ((lcDocDoc.trim().equals("Factura")  && chkF.isChecked()==false) ) llAplicar=false;
                    if ((lcDocDoc.trim().equals("Albaran")  && chkA.isChecked()==false) ) llAplicar=false;
                    if ((lcDocDoc.trim().equals("Nota Entrega")  && chkNE.isChecked()==false) ) llAplicar=false;


                    if (llAplicar)	{
                        //el de detalle
                        lcSql="SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti," +
                                " fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
                                "FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = ? AND " +
                                "PedidosLin.fiEje = "+String.format(Locale.getDefault(), "%04d" ,curr.getInt(1))+" AND " +
                                "PedidosLin.fcSer = ? AND " +
                                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",curr.getInt(3))+" AND " +
                                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",curr.getInt(4))+" AND " +
                                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f" ,curr.getFloat(5)).replace(",",".")+ " " +
                                "ORDER BY fiLinea, fiSubLinea ";
                        Cursor dur = db.rawQuery(lcSql, new String[]{String.valueOf(curr.getString(0)), String.valueOf(curr.getString(2))});
                        if (dur.moveToFirst()) {
                            // units carry over from the previous line of the same document when not set
                            int ldDevolucion=0;
                            do {
                                llAplicar = true;
                                // Lines with fiOfeTip or fiPrETipo equal to 2 and a nonzero
                                // fiSubLinea are left out, as are lines whose code is "***".
                                if ((dur.getInt(14) == 2 || dur.getInt(15)== 2) && dur.getInt(16) != 0)	   {
                                    llAplicar=false;
                                }
                                if ( llAplicar && dur.getString(0).trim().equals("***")) llAplicar=false;
                                if (llAplicar)	 {
                                    ldcargado=0;
                                    ldVenta	 =0;
                                    // For "V" documents a positive quantity, or any quantity on an
                                    // "R" line, counts as loaded. For other kinds only "R" lines
                                    // count, as sold, with their units negated. All other lines
                                    // are still written, with both quantities zero.
                                    if (lcTipoDoc.trim().equals("V")) {
                                        ldcargado=0;
                                        ldVenta	=0;
                                        if (dur.getFloat(2) > 0)    {
                                            ldcargado=dur.getFloat(2);
                                            ldDevolucion = dur.getInt(3);
                                        } else {
                                            if (dur.getString(4).trim().equals("R"))  {
                                                ldcargado =dur.getFloat(2);
                                                ldDevolucion = dur.getInt(3);
                                            }
                                        }
                                    } else {
                                        ldVenta = 0;
                                        ldcargado = 0;
                                        if (dur.getString(4).trim().equals("R")) {
                                            ldVenta = dur.getFloat(2);
                                            ldDevolucion =0-dur.getInt(3);
                                        }
                                    }
                                    int newRowId;
                                    newRowId=gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(newRowId,dur.getString(0),dur.getInt(1),dur.getString(5),ldcargado,ldVenta,dur.getInt(7),dur.getInt(8),
                                            dur.getInt(6),dur.getString(9),dur.getFloat(10),ldDevolucion,dur.getFloat(11),dur.getFloat(12),dur.getFloat(13));
                                }
                            } while (dur.moveToNext());
                        }
                        dur.close();
                    }
                } while (curr.moveToNext());
            }
            curr.close();

            curr = db.rawQuery("Select fcArtCodigo,fiArtPrese FROM ARTICULOS Order by fcArtCodigo", null);
            if (curr.moveToFirst()) {
                llCabe=true;
                do {
                    lcCodigo=curr.getString(0);
                    lnpresen=curr.getInt(1);
                    lcDescripcion=gestorART.leeDescripcion(lcCodigo,lnpresen);
                    // Each figure is rounded to piDeciCan decimals before the zero test below.
                    ldcargado=MdShared.Redondea(buscarCargado(lcCodigo,lnpresen),piDeciCan);
                    ldVenta=MdShared.Redondea(buscarVenta(lcCodigo,lnpresen),piDeciCan);
                    ldStock=MdShared.Redondea(stockActual(lcCodigo,lnpresen),piDeciCan);
                    llAplicar=true;
                    // Articles with no stock, no load and no sale are not printed and do not count
                    // in the totals.
                    if (ldStock==0 && ldcargado==0 && ldVenta==0) llAplicar=false;
                    if (llAplicar) {
                        // The amount is tariff 1 times stock, rounded to 2 decimals; each running
                        // total is also rounded to 2 decimals after every addition.
                        lnImportetotal=MdShared.Redondea(gestorART.leeTarifa(lcCodigo,lnpresen,1)*ldStock, 2);
                        pdTOTCargas=MdShared.Redondea(pdTOTCargas+ldcargado,2);
                        pdTOTVentas=MdShared.Redondea(pdTOTVentas+ldVenta,2);
                        pdTOTStock=MdShared.Redondea(pdTOTStock+ldStock,2);
                        pdTOTImporte=MdShared.Redondea(pdTOTImporte+lnImportetotal,2);
                        piTOTArt++;
                        rellenaDatos(lcCodigo,lnpresen, lcDescripcion, ldcargado, ldVenta, ldStock, lnImportetotal,llCabe);
                        // Clearing the flag after the first printed article makes the header
                        // appear once. When no article is printed there is no header, only the
                        // totals rows.
                        llCabe=false;
                    }//de llaplicar
                } while (curr.moveToNext());
            }
            curr.close();
            // piInd is incremented before every row, so numbering continues from wherever the
            // index stood. A blank row goes before the totals.
            piInd++;
            gestorIMP.GrabaTmp("N",piInd,"", "","","","","","","","","","",0);
            String cTexto="Articulos "+piTOTArt+" TOTALES: "+pdTOTCargas +" "+pdTOTVentas+" "+pdTOTStock+" "+pdTOTImporte;
            // The combined totals text is cut to 60 characters; the separate fields passed next
            // keep the full values.
            if (cTexto.length()>60) cTexto=cTexto.substring(0,60);
            piInd++;
            gestorIMP.GrabaTmp("N",piInd,"",cTexto,"Articulos "+piTOTArt+" TOTALES: ",String.valueOf(pdTOTCargas),String.valueOf(pdTOTVentas),String.valueOf(pdTOTStock),String.valueOf(pdTOTImporte),"","","","",0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ss" , Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Writes one listing row per article, preceded by the title and the column headings when
     * pllCabe is true.
     */
    private void rellenaDatos(String pcCodigo, int pnPresen, String pcDescri, float pnCarga, float pnVenta, float pnStock,float pnImpor, boolean pllCabe ) {
        String lcLinea= "",lcCampo1,lcCampo2;
        if (pllCabe) {
            //titulo
            lcCampo2=MdShared.Repite("=",18)+"(LISTADO DE EXISTENCIAS)"+MdShared.Repite("=",18);
            piInd=piInd+1;
            gestorIMP.GrabaTmp("N",piInd,"", lcCampo2,"T","lISTADO DE EXISTENCIAS","","","","","","","",0);

            lcCampo1=MdShared.RPAD( "CODIGO ",7)+"DESCRIPCION"+MdShared.Repite(" ",8);
            lcCampo1=lcCampo1+"   CARGA   VENTA   STOCK  IMPORTE";
            if(lcCampo1.length()>60) lcCampo1=lcCampo1.substring(0,60);
            piInd=piInd+1;
            gestorIMP.GrabaTmp("N",piInd,"s", lcCampo1,MdShared.RPAD( "CODIGO ",7)+" "+"DESCRIPCION"+MdShared.Repite(" ",8),  "   CARGA","   VENTA","   STOCK","  IMPORTE","","","","",0);
        }
        //articulo
        String lcCampoX = pcCodigo.trim();
        // The code is kept to 6 characters, the description to 18 and each number to 8 characters
        // of its text form, cut rather than rounded, so 1234567.5 prints as "1234567.".
        String lcCampo0 = lcCampoX.length() > 6 ? lcCampoX.substring(0, 6) : lcCampoX;
        String lcCampo1A = MdShared.LPAD(lcCampo0, 6) + " ";
        lcCampoX = pcDescri.trim();
        lcCampo0 = lcCampoX.length() > 18 ? lcCampoX.substring(0, 18) : lcCampoX;
        String lcCampo2C = MdShared.RPAD(lcCampo0, 19);
        lcCampoX = String.valueOf(pnCarga).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo3C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnVenta).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo4C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnStock).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo5C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnImpor).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo6C = MdShared.LPAD(lcCampo0, 8);
        lcLinea = lcCampo1A + lcCampo2C + lcCampo3C + lcCampo4C + lcCampo5C + lcCampo6C;
        // The joined line is cut to 60 characters; the numeric fields passed below keep the full
        // values.
        if (lcLinea.length() > 60) lcLinea = lcLinea.substring(0, 60);
        piInd = piInd + 1;
        gestorIMP.GrabaTmp("N", piInd, "", lcLinea, lcCampo1A + " " + lcCampo2C, String.valueOf(pnCarga), String.valueOf(pnVenta), String.valueOf(pnStock), String.valueOf(pnImpor), "", "", "", "", 0);
    }

    /**
     * Sums every TrasLin quantity for the code and presentation. On an error it shows a toast and
     * returns what was summed before it.
     */
    private float buscarCargado(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        try {
            lcSql="SELECT fdTralCan FROM TrasLin WHERE ";
            lcSql=lcSql+" TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = "+pnPresen;

            Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});
            if (curr.moveToFirst()) {
                do {
                    lnSalida=lnSalida+curr.getFloat(0);
                } while (curr.moveToNext());
            }
            curr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Burcarcargado()", Toast.LENGTH_SHORT).show();
        }
        return lnSalida;
    }
    /**
     * Only the first matching TmpW row is read, and only its fdWCanVen column; with no row the
     * result is 0.
     */
    private float buscarVenta(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        lcSql="SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip," +
                " fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
                "FROM TmpW WHERE fcWCod = ? AND fiWPrese = "+pnPresen;
        Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});
        if (curr.moveToFirst()) {
            lnSalida=curr.getFloat(3);
        }
        curr.close();
        return lnSalida;
    }

    /**
     * Only the first matching Almacen row is read; with no row the result is 0.
     */
    private float stockActual(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        lcSql="SELECT  fdAlmCan FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = "+pnPresen;
        Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});

        if (curr.moveToFirst()) {
            lnSalida=curr.getFloat(0);
        }
        curr.close();
        return lnSalida;
    }
    private boolean CargaPIE1() {

        return true;
    }

    /**
     * Truncates toward zero to pnDecimales decimals: Trunca(2, 3.14159f) gives 3.14 and Trunca(2,
     * -2.719f) gives -2.71. A negative pnDecimales acts like 0. A product beyond the int range is
     * clamped to Integer.MAX_VALUE or MIN_VALUE before dividing.
     */
    public float Trunca(int pnDecimales, float pnValor) {
        float lnSalida;
        if (pnDecimales == 0) {
            lnSalida = (int) pnValor;
        } else {
            int lnFactor = 1;
            for (int lnP = 0; lnP < pnDecimales; lnP++) {
                lnFactor *= 10;
            }
            float lnDivisor = lnFactor;
            lnSalida = (int) (pnValor * lnDivisor) / lnDivisor;
        }
        return lnSalida;
    }

    /**
     * Drops the fraction toward zero, so -2.7 gives -2; values beyond the int range clamp to its
     * limits.
     */
    public float TruncaENT(float pnValor) {
        return (int) pnValor;
    }
}
