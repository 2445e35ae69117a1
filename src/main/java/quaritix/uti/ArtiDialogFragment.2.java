package quaritix.uti;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import quaritix.adapters.CustomSeekBar;
import quaritix.app.FrmEstadisticas2;
import quaritix.app.FrmGaleria;
import quaritix.app.FrmInfoArt;
import quaritix.app.FrmRenta;
import quaritix.app.FrmStart;
import quaritix.app.R;
import quaritix.bbdd.GestorRenta;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;

/**
 * Dialog for entering or editing one order line for oArticulo. It also receives results from the
 * TRZ, text and EAN dialogs through their onSubmitListener interfaces. Before showing it, the
 * caller must set pcUsuVAR, pcShLicencia, pcShEmpresa, pcModi, pcTipoTRZ, oArticulo, oPedidosCab,
 * oGeneral and gestorRENTA, and oCliente unless plSWFR is set. onCreateDialog uses all of them
 * without null checks. pcUsuVARSW is the only one checked for null.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    ProgressDialog dialogAs;
    private boolean plYaPrecio = false, plConsciente = false;
    private String pcCoeDes = "", pcOfDes = "", pcPreDes = "";
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnmenos;
    private Button btnretro;
    private Button btnsig;
    private Button btncoma;
    private Button btnCancelar;
    private Button btnCoe;
    private Button btnDto;
    private Button btnEstad;
    private Button btnImg;
    private Button btnInfo;
    private Button btnMenos;
    private Button btnOK;
    private Button btnOfe;
    private Button btnPrE;
    private Button btnPrecio;
    private Button btnProm;
    private Button btnResPes;
    private Button btnTRZ;
    private Button btnTexto;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    private EditText etAlm;
    private EditText etBas;
    private EditText etCan;
    private EditText etCanTot;
    private EditText etCom;
    private EditText etDifeDto;
    private EditText etDto;
    private EditText etImporte;
    private EditText etLog;
    private EditText etLote;
    private EditText etNeto;
    private EditText etPrec;
    private EditText etTara;
    private EditText etUnd;
    private TextView lblAlm;
    private TextView lblBas;
    private TextView lblCan;
    private TextView lblCanTot;
    private TextView lblCom;
    private TextView lblDes;
    private TextView lblExi;
    private TextView lblFoco;
    private TextView lblLog;
    private TextView lblNeto;
    private TextView lblNomAlm;
    private TextView lblNomBas;
    private TextView lblNomCan;
    private TextView lblNomCom;
    private TextView lblNomLog;
    private TextView lblNomLote;
    private TextView lblNomUnd;
    private TextView lblRes;
    private TextView lblTara;
    private TextView lblUnd;
    private LinearLayout lyTeclado, lyBorde, lyBorde1;
    public GestorRenta gestorRENTA;
    private LinearLayout lyIni,lyTRZ, lyRenta, lyImporte;
    private LinearLayout lyPeso;
    private LinearLayout lyPrecio;
    private LinearLayout lyPulsa;
    public onSubmitListener mListener;
    public Articulo oArticulo;
    public Cliente oCliente;
    public General oGeneral;
    public PedidosCab oPedidosCab;
    public PedidosLin oPedidosLin;
    public Articulo oReserva;
    public TmpONE oTmpONE;
    public String pcCodArt;
    public String pcModi;
    public String pcPromExt;
    public String pcProvNota;
    public String pcShEmisor;
    public String pcShEmpresa;
    public String pcShLicencia;
    public String pcShPedido;
    public String pcShSerie;
    public String pcTipoTRZ;
    public String pcUsuVAR;
    public String pcUsuVARSW;
    public float pdShNumero;
    public int piDeciCan;
    public int piDeciPre;
    private int piFoco;
    private int piPantaheight;
    private int piPantawidth;
    public int piPress;
    public int piShCentro;
    public int piShEjercicio;
    private boolean plAgeExi;
    private boolean plAgePreC;
    private boolean plAgePreU;
    private boolean plAgeTar1;
    private boolean plAgeTar2;
    private boolean plAgeTar3;
    private boolean plAgeTar4;
    private boolean plAgeTar5;
    private boolean plAgeTar6;
    private boolean plDeposito;
    private boolean plDispoGrande;
    private boolean plEnvase;
    private boolean plModCan;
    private boolean plNuevaCan;
    private boolean plPeso;
    public boolean plSWFR;
    private boolean plTumbado;
    public boolean plValidadoBoton;
    private CustomSeekBar seekbar;
    Spinner spInci;
    Spinner spmotivo;
    public boolean plYabtnTrz = false;
    public boolean plDtoMercancia = false;
    public boolean plCatalogo = false;
    public boolean plLand = false;
    public boolean plSiReserva = false;
    /**
     * This is the quantity used in catalogue mode, and it defaults to one unit.
     */
    public int piCanCata = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This value is the display height, and it becomes piPantaheight.
        float pfwidth = metrics.heightPixels;

        piPantawidth = metrics.widthPixels;
        piPantaheight = ((int) pfwidth);
        // A device counts as large only when both sides are at least 1000 px. For example,
        // 1080x1920 is large and 720x1280 is not.
        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }


        if ((piPantawidth == 800 && piPantaheight == 1280) || (piPantawidth == 1280 && piPantaheight == 800)) {
            plDispoGrande = false;
        }

        dialogAs = new ProgressDialog(getActivity());
        // The keyboard is requested as always visible here, and OcultaTeclado hides it once setup
        // is finished.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        // A fully transparent background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Portrait leaves the host activity's orientation unspecified. Landscape locks the
        // activity to landscape, and this is not undone in this method.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            plLand = true;
        }

        plAgePreU = false;
        plAgeExi = false;
        plAgePreC = false;
        // pcUsuVAR is a string of positional flags, where a character '1' turns an option on. It
        // must be at least 20 characters long or substring throws StringIndexOutOfBoundsException.
        // The rent click reads index 39, so that path needs 40 characters.
        if (pcUsuVAR.substring(11, 12).trim().equals("1")) {
            plAgePreU = true;
        }
        if (pcUsuVAR.substring(12, 13).trim().equals("1")) {
            plAgeExi = true;
        }
        if (pcUsuVAR.substring(13, 14).trim().equals("1")) {
            plAgePreC = true;
        }
        // plAgeTar1..6 are only ever set to true here and are never reset to false. A true value
        // from an earlier call on the same instance therefore carries over, unlike plAgePreU,
        // plAgeExi and plAgePreC above.
        if (pcUsuVAR.substring(14, 15).trim().equals("1")) {
            plAgeTar1 = true;
        }
        if (pcUsuVAR.substring(15, 16).trim().equals("1")) {
            plAgeTar2 = true;
        }
        if (pcUsuVAR.substring(16, 17).trim().equals("1")) {
            plAgeTar3 = true;
        }
        if (pcUsuVAR.substring(17, 18).trim().equals("1")) {
            plAgeTar4 = true;
        }
        if (pcUsuVAR.substring(18, 19).trim().equals("1")) {
            plAgeTar5 = true;
        }
        if (pcUsuVAR.substring(19, 20).trim().equals("1")) {
            plAgeTar6 = true;
        }


        // The dialog is shown before its views are looked up, so the rest of the setup runs while
        // it is on screen.
        dialog.show();
        lyIni=(LinearLayout)dialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta = (LinearLayout) dialog.findViewById(R.id.lyRenta);
        lyRenta.setVisibility(View.GONE);
        lyImporte = (LinearLayout) dialog.findViewById(R.id.lyImporte);
        lblExi = (TextView) dialog.findViewById(R.id.textView1);
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);
        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) dialog.findViewById(R.id.textView8);
        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);

        etAlm = (EditText) dialog.findViewById(R.id.editText1);
        etBas = (EditText) dialog.findViewById(R.id.editText2);
        etLog = (EditText) dialog.findViewById(R.id.editText3);
        etCom = (EditText) dialog.findViewById(R.id.editText4);
        etUnd = (EditText) dialog.findViewById(R.id.editText5);
        etCan = (EditText) dialog.findViewById(R.id.editText6);
        etCanTot = (EditText) dialog.findViewById(R.id.editText11);
        etTara = (EditText) dialog.findViewById(R.id.editText13);
        etNeto = (EditText) dialog.findViewById(R.id.editText12);
        etPrec = (EditText) dialog.findViewById(R.id.editText7);
        etDto = (EditText) dialog.findViewById(R.id.editText8);
        etLote = (EditText) dialog.findViewById(R.id.etLote);
        etImporte = (EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto = (EditText) dialog.findViewById(R.id.etDife);
        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio = (Button) dialog.findViewById(R.id.button5);
        btnDto = (Button) dialog.findViewById(R.id.button6);
        btnImg = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm = (Button) dialog.findViewById(R.id.button7);
        btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto = (Button) dialog.findViewById(R.id.btnTexto);
        btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);
        chkCoe = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre = (CheckBox) dialog.findViewById(R.id.chkPre);
        // The checkbox listeners are attached before the block that unchecks chkOfe or chkCoe for
        // a new line, so those unchecks also fire the listeners.
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        seekbar = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci = (Spinner) dialog.findViewById(R.id.spInci);
        spmotivo = (Spinner) dialog.findViewById(R.id.spmotivo);

        // Licence "GEV" with company "001" gets a two-entry list with no "Seleccionar"
        // placeholder. Everyone else gets the five-entry list. Arrmotivo is only appended to and
        // never cleared, so building the dialog twice on one instance doubles the entries.
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            Arrmotivo.addAll(Arrays.asList(MotivoGEVE));
        } else {
            Arrmotivo.addAll(Arrays.asList(Motivo));
        }
        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The reason spinner starts hidden, and its listener below controls whether the lot fields
        // are visible.
        spmotivo.setVisibility(View.GONE);

        // Teclado numérico en pantalla
        lyTeclado = (LinearLayout) dialog.findViewById(R.id.lyTeclado);
        btn0 = (Button) dialog.findViewById(R.id.btn0);
        btn1 = (Button) dialog.findViewById(R.id.btn1);
        btn2 = (Button) dialog.findViewById(R.id.btn2);
        btn3 = (Button) dialog.findViewById(R.id.btn3);
        btn4 = (Button) dialog.findViewById(R.id.btn4);
        btn5 = (Button) dialog.findViewById(R.id.btn5);
        btn6 = (Button) dialog.findViewById(R.id.btn6);
        btn7 = (Button) dialog.findViewById(R.id.btn7);
        btn8 = (Button) dialog.findViewById(R.id.btn8);
        btn9 = (Button) dialog.findViewById(R.id.btn9);
        btncoma = (Button) dialog.findViewById(R.id.btncoma);
        btnmenos = (Button) dialog.findViewById(R.id.btnmenos);
        btnretro = (Button) dialog.findViewById(R.id.btnretro);
        btnsig = (Button) dialog.findViewById(R.id.btnsig);

        //EVENTOS
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("0");
            }
        });
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("1");
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("2");
            }
        });
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("3");
            }
        });
        btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("4");
            }
        });
        btn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("5");
            }
        });
        btn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("6");
            }
        });
        btn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("7");
            }
        });
        btn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("8");
            }
        });
        btn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("9");
            }
        });
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("0");
            }
        });
        btncoma.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa(",");
            }
        });
        btnmenos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PulsaMenos();
            }
        });
        btnretro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("RETRO");
            }
        });
        btnsig.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa("SIG");
            }
        });

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        } else {
            plTumbado = true;
        }
        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();
        // The panel disables itself before the stock query starts, so repeated taps do not launch
        // the query again.
        lyPulsa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lyPulsa.setEnabled(false);
                MdShared.DormirLinearLayout(lyPulsa);
                DialogoExistenciasWS();
            }
        });
        btnTRZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TRZ dialog opens only while plYabtnTrz is false, and the flag is set after
                // every tap. The catch blocks of the image and statistics buttons clear it again.
                // When plModCan is set, fxCan(true) runs before the dialog opens.
                if (!plYabtnTrz) {
                    if (plModCan) {
                        fxCan(true);
                    }
                    DialogoTRZ();
                }
                plYabtnTrz = true;
            }
        });
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmulaENTER();
                ValidaLinea();
            }
        });
        btnTexto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogoTexto();
            }
        });
        btnMenos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PulsaMenos();
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports "Cancelar" with the current line to mListener. mListener
                // must be set before the dialog is shown.
                mListener.setOnSubmitListener("Cancelar", oPedidosLin, false, false);
            }
        });
        btnResPes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both weight fields are reset to zero with piDeciCan decimals before
                // PulsaENTERCan recomputes the line.
                etCanTot.setText(fFormataVer(0f, piDeciCan).trim());
                etCan.setText(fFormataVer(0f, piDeciCan));
                PulsaENTERCan();
            }
        });
        btnImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(view.getContext(), FrmGaleria.class);
                    Bundle mlBundle = new Bundle();
                    mlBundle.putString("ARTICULOS", oArticulo.getCodigo());
                    mlBundle.putInt("Presentacion", oArticulo.getPrese());
                    myIntent.putExtras(mlBundle);

                    // The gallery returns through ReturnGaleria, whose callback reopens the dialog
                    // state with Reabre.
                    ReturnGaleria.launch(myIntent);
                } catch (Exception ex) {
                    plYabtnTrz = false;
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        lyRenta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rent screen opens only when character 39 of pcUsuVAR is '1'; otherwise the
                // tap does nothing.
                if (pcUsuVAR.substring(39, 40).trim().equals("1")) {
                    Intent myIntent = new Intent(view.getContext(), FrmRenta.class);
                    Bundle mlBundle = new Bundle();
                    mlBundle.putString("pedido", pcShPedido);
                    mlBundle.putInt("ejercicio", piShEjercicio);
                    mlBundle.putString("serie", pcShSerie);
                    mlBundle.putInt("centro", piShCentro);
                    mlBundle.putString("emisor", pcShEmisor);
                    mlBundle.putFloat("numero", pdShNumero);
                    mlBundle.putString("tipo", oPedidosCab.getTipoDoc());
                    mlBundle.putString("SWDocReco", "0");
                    myIntent.putExtras(mlBundle);
                    startActivity(myIntent);
                }
            }
        });
        btnEstad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String pcDatDos = "1";
                boolean plDatDos = false;

                try {

                    // When DocDoc is "1", DOS is true and VerDOS is "1". Any other value sends
                    // false and "0". Statistics open only when plSWFR is false.
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        plDatDos = true;
                    } else {
                        pcDatDos = "0";
                    }

                    if (!plSWFR) {
                        Intent myIntent = new Intent(view.getContext(), FrmEstadisticas2.class);
                        myIntent.putExtra("Cliente", oCliente.getCodigo());
                        myIntent.putExtra("DE", oCliente.getDE());
                        myIntent.putExtra("NomF", oCliente.getNomFis());
                        myIntent.putExtra("Articulo", oArticulo.getCodigo());
                        myIntent.putExtra("Press", oArticulo.getPrese());
                        myIntent.putExtra("Descripcion", oArticulo.getDes());
                        myIntent.putExtra("Resumida", oArticulo.getRes());
                        myIntent.putExtra("DOS", plDatDos);
                        myIntent.putExtra("VerDOS", pcDatDos);
                        myIntent.putExtra("Pegar", false);
                        myIntent.putExtra("Prov", pcProvNota);

                        ReturnEstad2.launch(myIntent);
                    }

                } catch (Exception ex) {
                    plYabtnTrz = false;
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        btnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local Intent has the same name as the gallery launcher field but is started
                // through ReturnInfoArt. It uses pcCodArt and piPress, not oArticulo.
                Intent ReturnGaleria;
                ReturnGaleria = new Intent(getActivity(), FrmInfoArt.class);
                Bundle mlBundle = new Bundle();
                mlBundle.putString("ARTICULOS", pcCodArt);
                mlBundle.putInt("Presentacion", piPress);
                ReturnGaleria.putExtras(mlBundle);
               ReturnInfoArt.launch(ReturnGaleria);
            }
        });

        btnCoe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each condition button disables itself before its notice opens, so a quick second
                // tap cannot open the notice twice.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)", pcCoeDes);
            }
        });

        btnOfe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)", pcOfDes);
            }
        });

        btnPrE.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)", pcPreDes);
            }
        });

        btnDto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fxCan(true);
                TipoDto();
            }
        });

        btnProm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fxCan(true);
                Promocion();
            }
        });
        btnPrecio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // plYaPrecio is set before Precios runs, so further taps do nothing while it stays
                // true.
                if (!plYaPrecio) {
                    plYaPrecio = true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        // En los campos numéricos, '#' se sustituye por '.'
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etUnd.getText().toString().trim().length() > 0) {

                    // Only the last character is checked, so typing '#' turns it into '.' at the
                    // end, for example "12#" becomes "12." with the cursor at the end. setText
                    // calls this watcher again, and the second pass stops because the text now
                    // ends in '.'.
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(nuevaCadena);
                        etUnd.setSelection(etUnd.length());
                    }
                }

            }
        });

        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any change to etCan while piFoco is 8 sets plNuevaCan, and that includes the '#'
                // rewrite below.
                if (piFoco == 8) {
                    plNuevaCan = true;
                }

                if (etCan.getText().toString().trim().length() > 0) {

                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(nuevaCadena);
                        etCan.setSelection(etCan.length());
                    }
                }

            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPrec.getText().toString().trim().length() > 0) {

                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(nuevaCadena);
                        etPrec.setSelection(etPrec.length());
                    }
                }

            }
        });

        etDto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length() > 0) {

                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String nuevaCadena = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(nuevaCadena);
                        etDto.setSelection(etDto.length());
                    }
                }

            }
        });

        // Ordinary lines check for atypical prices. Merchandise-discount lines show the amount
        // panel instead.
        if (!plDtoMercancia) {
            TestAtipicos();
        } else {
            lyImporte.setVisibility(View.VISIBLE);
        }

        CargaSpInci();

        // With FrmStart.lshEan set, etCan accepts free text instead of the layout's input type.
        if (FrmStart.lshEan) {
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (!TieneEstad(oPedidosCab.getCliente(), oPedidosCab.getDE())) {
            btnEstad.setVisibility(View.GONE);
        }

        // The lot entry is available only when the article's Trz is "1" and pcTipoTRZ is not "0".
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
        }

        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {

        }

        // With plSWFR, pcPromExt is always "1". Otherwise it is forced to "0" when client flag 21
        // is not '1', and keeps the caller's value when it is.
        if (!plSWFR) {

            if (!oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                pcPromExt = "0";
            }
        } else {
            pcPromExt = "1";
        }


        // pcUsuVARSW may be null, and in that case plConsciente stays false.
        if (pcUsuVARSW != null) {
            if (pcUsuVARSW.substring(20, 21).trim().equals("1")) {
                plConsciente = true;
            }
        }
        // pcModi "1" means an existing line is being edited: its values are painted, the lot is
        // locked and piFoco becomes 33. Any other value starts a fresh PedidosLin.
        if (pcModi.trim().equals("1")) {
            PintaModi();
            etLote.setEnabled(false);
            piFoco = 33;
            EnviaFocoNext();
        } else {
            oPedidosLin = new PedidosLin();

            PantaArticulo();
            fxAgru();

            fxCan(true);

            // Flag 19 of pcUsuVARSW: when the promotion box is visible, chkOfe is unchecked if it
            // is shown, otherwise chkCoe is unchecked if it is shown.
            if (pcUsuVARSW != null) {
                if (pcUsuVARSW.substring(19, 20).trim().equals("1")) {
                    if (chkPre.getVisibility() == View.VISIBLE) {
                        if (chkOfe.getVisibility() == View.VISIBLE) {
                            if (chkOfe.isChecked()) {
                                chkOfe.setChecked(false);
                            }
                        } else {
                            if (chkCoe.getVisibility() == View.VISIBLE) {
                                if (chkCoe.isChecked()) {
                                    chkCoe.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }

            // Articles of type "6" are validated straight away when SiFinLinea allows it;
            // otherwise focus goes to EnviaOjo. A preloaded oTmpONE also sets plValidadoBoton.
            if (oArticulo.getTipArt().trim().equals("6")) {

                if (oTmpONE != null) {
                    plValidadoBoton = true;
                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                    }
                }

                if (SiFinLinea()) {
                    ValidaLinea();
                } else {
                    EnviaOjo();
                }
            } else {
                // For other articles, a preloaded oTmpONE fills the lot and quantity only for
                // traceable articles. Weighed articles also take units when GEsUnd is "1", and
                // then recompute through PulsaENTERCan.
                if (oTmpONE != null) {
                    plValidadoBoton = true;
                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                            }
                            PulsaENTERCan();
                        } else {
                            if (SiFinLinea()) {
                                ValidaLinea();
                            } else {
                                EnviaOjo();
                            }
                        }
                    } else {
                        EnviaOjo();
                    }
                } else {
                    EnviaOjo();
                }
            }
        }

        if (!plDtoMercancia) {
            // The rent panel stays hidden when there is no rent setting and no rent table, or when
            // client flag 22 is not '1'. Envase and deposit articles never show it.
            if ((oGeneral.getRenta() == 0 && !gestorRENTA.HayTabla()) || (!oCliente.getCliSW().substring(22, 23).trim().equals("1"))) {
                lyRenta.setVisibility(View.GONE);
            } else {
                if (!plEnvase && !plDeposito) {
                    lyRenta.setVisibility(View.VISIBLE);
                    CalculaRenta();
                }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // getPosition depends on which list was loaded. With the default list,
                // "Recuperable" is at position 1 after "Seleccionar"; with the GEV/001 list it is
                // at position 0. The lot field and the TRZ button are shown only while that entry
                // is selected.
                if (i==MotivoAdapter.getPosition("Recuperable")) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                } else {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        if (plDtoMercancia) {
            OcultaCampos();
        }

        // Catalogue mode fills in piCanCata, which defaults to 1, and then clicks OK in code. This
        // runs EmulaENTER and ValidaLinea exactly as a real tap would.
        if (plCatalogo) {
            cantidadCATA(piCanCata);
            btnOK.performClick();
        }

        plSiReserva = false;
        if (!plCatalogo) {
            MENSAJEART(oArticulo.getCodigo(), oArticulo.getPrese());
            if (oReserva != null) {
                // plSiReserva is reset to false just above and read as soon as AvisoReserva
                // returns. Only a value set during that call counts; otherwise oReserva is
                // discarded.
                AvisoReserva("Reserva de mercancia", "Tiene reservado para el dia " + oReserva.getcReservaFecha() + "   " + oReserva.getdReservaCantidad() + " unidades", "¿Desea incorporar esta mercancia?", true);

                if (plSiReserva) {
                    // The reserved quantity fills both etCan and etUnd with piDeciCan decimals.
                    // The price is copied only when the reserved price is above zero, so a price
                    // of 0 keeps the current price.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    if (oReserva.getdReservaPrecio() > 0) {
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(), piDeciPre));
                    }
                } else {
                    oReserva = null;
                }
            }
        }

        // The keyboard is hidden last, after every field has been filled.
        OcultaTeclado();


        return dialog;
    }



    private ArrayAdapter<String> MotivoAdapter;
    private ArrayList<String> Arrmotivo = new ArrayList<>();
    /**
     * The order of these entries fixes the spinner positions. "Seleccionar" sits at position 0 as
     * a placeholder.
     */
    private String[] Motivo = new String[]{

            "Seleccionar",
            "Recuperable",
            "Caducado",
            "Deteriorado",
            "Otros Motivos"
    };
    private String[] MotivoGEVE = new String[]{
            "Recuperable",
            "Caducado"

    };

    /**
     * registerForActivityResult has to run while the fragment is being created, so the launcher is
     * a field. Registering it inside a click handler would throw IllegalStateException. The
     * callback calls Reabre whatever the result code is.
     */
    ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Reabre();
                }
            });

}
