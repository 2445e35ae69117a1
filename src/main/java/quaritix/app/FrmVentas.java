package quaritix.app;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.DepoCliVentasAdapter;
import quaritix.adapters.IncilinAdapter;
import quaritix.adapters.RutasAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliSerie;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorDepoCli;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorNEProv;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.beans.Agente;
import quaritix.beans.CliSerie;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.DepoCli;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.NEProveedores;
import quaritix.beans.PedImpCAB;
import quaritix.beans.Regimen;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;
import java.util.Arrays;
import quaritix.beans.MdShared;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.MenuInflater;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;
import android.view.KeyEvent;
import android.app.Activity;
import quaritix.beans.OrdRutas;
import quaritix.adapters.ProveedoresAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import java.text.DateFormat;
import quaritix.uti.DatePickerFragment;
import android.database.SQLException;
import androidx.core.content.ContextCompat;
import quaritix.adapters.AutoCompletaCLIAdapter;
import android.os.AsyncTask;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import android.util.Base64;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressWarnings({"ConstantConditions","deprecation","ResultOfMethodCallIgnored"})
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    /**
     * Callbacks the host activity must provide. onAttach rejects any context that does not
     * implement this.
     */
    public interface llamadasActivity {
        void MandaMarcaVentas2(boolean plDimePlanificar);

        void MandaRuta(int piRuta);
    }

    //region "Setup"
    public static final String ANDROID_CHANNEL_ID = "terandroid.app.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private static final int Albarancircu = 15;
    private static final int Avisos = 11;
    private static final int Camara = 7;
    private static final int DepositoCli = 6;
    private static final int DocRecogidos = 3;
    private static final int Estadisticas = 5;
    private static final String KEY_TEXT_REPLY = "key_text_reply";
    private static final int Liquidacion = 10;
    private static final int MediosCed = 8;
    private static final int ModfCli = 12;
    private static final int NuevosCli = 4;
    private static final int Objetivos = 13;
    private static final int OnlineCli = 9;
    private static final int PedImpor = 14;
    private IncilinAdapter adapForpa;
    private RutasAdapter adapRut;
    private ImageButton btnWSDiasCierre;
    ProgressDialog dialogAs;
    AutoCompleteTextView etCliente;
    File fileWS;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorCliSerie gestorCLISER;
    private GestorDepoCli gestorDepoCli;
    private GestorGeneral gestorGEN;
    private GestorNECli gestorNECli;
    private GestorNEProv gestorNEProv;
    private GestorNuevoCli gestorNuevoCli;
    private GestorOrdRutas gestorORDRUT;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedImpCab gestorPedImpCab;
    private TextView lblRuta;
    ArrayList<Cliente> lista_Cli;
    private ListView lvDep;
    llamadasActivity mllamar;
    private CliSerie oCliSer;
    private Combo oCombo;
    private DepoCli oDepoCli;
    private NEProveedores oNEProveedores;
    private PedImpCAB oPedImpCab;
    private Regimen oRegimen;
    private String pcCliEnvio;
    private String pcDE;
    String pcDiasCierre;
    private String pcHora;
    private String pcNextCl;
    private String pcPASS;
    private String pcPTC;
    private String pcPTT;
    private String pcShDocDoc;
    private String pcShHttp;
    private String pcShHttpEX;
    private String pcShPedido;
    private String pcShSerie;
    private String pcShTipoDoc;
    private String pcUsu;
    String pcWSAgente;
    private float pdPINumero;
    private float pdShNumero;
    private int piFRFormaPago;
    private int piShCentro;
    private int piXXDia;
    private boolean plGasoleos;
    private boolean plShOrden;
    private boolean plTieneWS;
    private boolean plYaCli;
    SharedPreferences prefe;
    private ProgressDialog progressRecibeCli;
    Spinner spRuta;
    private TextView tvDia;
    private TextView tvFecSum;
    private TextView tvFreq;
    private TextView tvRuta;
    private TextView tvTitucli;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    //RGPD
    private Dialog customDialogRGPD = null;
    private Dialog customDialocReciCli = null;
    private final ArrayList<String> ArrTipDoc = new ArrayList<String>();
    private final String Accion[] = {
            "Venta",
            "Devolucion"
    };
    private final ArrayList<String> ArrAccion = new ArrayList<String>();
    private final ArrayList<NEProveedores> Lista_proveedores = new ArrayList<NEProveedores>();
    /**
     * Indexes in this list are used directly as spForpa positions, so its order must match the
     * spinner's items one to one.
     */
    private final ArrayList<Combo> arrForpa = new ArrayList<Combo>();
    /**
     * A single Calendar shared by both date watchers and ondate. Each one moves its date, so the
     * weekday shown reflects the last writer.
     */
    private final Calendar calendario = Calendar.getInstance();
    private Handler handler = null;
    private final ArrayList<String> Lista_imgcli = new ArrayList<String>();
    private boolean plVisDiaria = false;
    private boolean plshServicioGPS = false;
    private boolean plSeguido = false;
    private boolean plYaDE = false;
    private boolean plSiDialog = false;
    private boolean plSiDialogInven = false;
    private String pcVerImpar = "1";
    private int piFRDeBaja = 0;
    private boolean plAutocompleta = true;
    private final ArrayList<Combo> arrRuta = new ArrayList<Combo>();
    private String pcLeido = "";
    private boolean plSiFrm = true;
    private final ArrayList<DepoCli> Lista_depo = new ArrayList<DepoCli>();
    private int piNumEncuesta = 0;
    SoapObject request3 = null;
    SoapObject request2 = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrorDgExiWS = false;
    private final ArrayList<EEOportunidades> Lista_Notifica = new ArrayList<EEOportunidades>();
    private final ArrayList<EEOportunidades> Lista_OP = new ArrayList<EEOportunidades>();
    private final ArrayList<EEOportunidades> Lista_NT = new ArrayList<EEOportunidades>();
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;
    String miImagen = "";

    // Formats the typed digits of the date field as dd/MM/yyyy
    private final TextWatcher twFecha = new TextWatcher() {
        private String current = "";
        private final String ddmmyyyy = "DDMMYYYY";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText below fires this callback again, so text equal to the last formatted value
            // is skipped to stop the re-entry.
            if (!s.toString().equals(current)) {
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();
                // The cursor goes after the typed digits plus one for each slash passed: 3 digits
                // give 4, and 4 or more digits give 6, just after "34/" in "12/34/YYYY".
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                // If the digits did not change, the edit only removed a slash, so the cursor moves
                // back one place.
                if (clean.equals(cleanC)) {
                    sel--;
                }
                String formatted;
                // Missing digits are filled from the "DDMMYYYY" template so the string is always 8
                // characters long. For example, "123" becomes "123MYYYY", shown as "12/3M/YYYY".
                if (clean.length() < 8) {
                    formatted = clean + ddmmyyyy.substring(clean.length());
                } else {
                    // Only the first 8 digits are read, and any extra typed digits are dropped.
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));
                    // A month above 12 is clamped to 12. A month of 00 is passed on as-is.
                    if (mon > 12) {
                        mon = 12;
                    }
                    // The year is kept within 1900..2100.
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
                    }
                    // This changes the shared calendario that the other date watcher and ondate
                    // also use. The day limit comes from this month in the clamped typed year.
                    calendario.set(Calendar.MONTH, mon - 1);
                    Calendar mes = (Calendar) calendario.clone();
                    mes.set(year, mon - 1, 1);
                    if (day > mes.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        day = mes.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    // A 4-digit year makes this exactly 8 characters. For example, 31, 2, 2024
                    // gives "31022024".
                    formatted = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
                }
                current = String.format(Locale.getDefault(), "%s/%s/%s", formatted.substring(0, 2),
                        formatted.substring(2, 4), formatted.substring(4, 8));
                etFecha.setText(current);
                // The cursor is kept from going past the end of the 10-character text.
                etFecha.setSelection(sel >= current.length() ? current.length() : sel);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    // Formats the typed digits of the delivery date field as dd/MM/yyyy
    private final TextWatcher twFechaSum = new TextWatcher() {
        private String current = "";
        private final String ddmmyyyy = "DDMMYYYY";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because setText below fires this callback again, skipping text equal to the last
            // formatted value stops the loop.
            if (!s.toString().equals(current)) {
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();
                // The cursor sits after the typed digits plus one for each slash passed. For
                // example, 3 digits put it at 4.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                // Unchanged digits mean only a slash was deleted, so the cursor moves back one
                // place.
                if (clean.equals(cleanC)) {
                    sel--;
                }
                String formatted;
                // Short input is padded from the "DDMMYYYY" template so the substrings below
                // always have 8 characters.
                if (clean.length() < 8) {
                    formatted = clean + ddmmyyyy.substring(clean.length());
                } else {
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));
                    if (mon > 12) {
                        mon = 12;
                    }
                    // The year is clamped to 1900..2100.
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
                    }
                    // This sets the month on the calendario shared with twFecha and ondate. The
                    // day limit uses the clamped typed year.
                    calendario.set(Calendar.MONTH, mon - 1);
                    Calendar mes = (Calendar) calendario.clone();
                    mes.set(year, mon - 1, 1);
                    if (day > mes.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        day = mes.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    formatted = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
                }
                current = String.format(Locale.getDefault(), "%s/%s/%s", formatted.substring(0, 2),
                        formatted.substring(2, 4), formatted.substring(4, 8));
                // Nothing is written back while the delivery date field is hidden.
                if (etFechaSum.getVisibility() == View.VISIBLE) {
                    etFechaSum.setText(current);
                    etFechaSum.setSelection(sel >= current.length() ? current.length() : sel);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (etFechaSum.getVisibility() == View.VISIBLE) {
                // The weekday shown comes from calendario, not from the text. It is whatever
                // twFecha, this watcher or ondate last set. DAY_OF_WEEK runs from 1 for Sunday,
                // hence the minus 1 into dias.
                tvDia.setText(dias[calendario.get(Calendar.DAY_OF_WEEK) - 1]);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    // Writes the picked date into the focused date field; the delivery date follows the order date by oGeneral.getDias() days
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Focus value 4 marks the delivery date field. Every other value writes the order
            // date.
            if (piFoco == 4) {
                // DatePicker months start at 0, hence the +1.
                etFechaSum.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/"
                        + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "/"
                        + String.valueOf(year));
            } else {
                etFecha.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/"
                        + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "/"
                        + String.valueOf(year));
                // A day offset of zero leaves the delivery date untouched.
                if (oGeneral.getDias() != 0) {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    try {
                        // If parsing fails, calendario keeps its previous date and the offset is
                        // still added to it.
                        Date date = format.parse(etFecha.getText().toString());
                        calendario.setTime(format.parse(format.format(date)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendario.add(Calendar.DAY_OF_MONTH, oGeneral.getDias());
                    // The delivery date and weekday are only updated while that field is visible.
                    // calendario is advanced either way.
                    if (etFechaSum.getVisibility() == View.VISIBLE) {
                        etFechaSum.setText(format.format(calendario.getTime()));
                        tvDia.setText(dias[calendario.get(Calendar.DAY_OF_WEEK) - 1]);
                    }
                }
            }
        }
    };
    //endregion

    public FrmVentas() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement llamadasActivity, or attaching fails with a
            // RuntimeException.
            if (!(context instanceof llamadasActivity)) {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Creates the fragment with no arguments, and the host is bound later in onAttach.
     */
    public static FrmVentas newInstance() {
        return new FrmVentas();
    }


    /**
     * The order of these entries is the order shown in spTipDoc. SegunDocumento receives the
     * selected text, so the exact wording matters.
     */
    private final String tipDoc[] = { "Pedido", "Factura", "Albaran","Nota Entrega"};
    private EditText etFecha, etDE, etFechaSum, etDto;
    private LinearLayout lyExpositores, lyIni;
    private ImageButton ptbLupa, ptbPenCob , ptbInci;
    private Button btnFecha, btnCancelar, btnOK, btnVIP, btnWSPideCli, btnMenos, btnExposiCli;
    private CheckBox chkFac, chkTR, chkLogi, chkPV, chkNE, chkDOS, chkSub;
    private boolean plResul, plSiDepositos = false, plSwPri, plSoloCobro = false, plYaCus = false;
    private int piFoco, piNextDE;
    private String pcPISerie, pcPIPedido, pcPICodCli;
    private int piPIEje, piPICentro, piPITermi, piPIDE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pantalla_ventas, container, false);
        myMenu = null;
        try {
            progress = new ProgressDialog(getActivity());
            progressRecibeCli = new ProgressDialog(getActivity());
            lyIni = (LinearLayout) v.findViewById(R.id.lyIni);
            etCliente = (AutoCompleteTextView) v.findViewById(R.id.etCodigoCli);
            lyExpositores = (LinearLayout) v.findViewById(R.id.lyExpositores);
            lvDep = (ListView) v.findViewById(R.id.listViewExpositores);
            etDE = (EditText) v.findViewById(R.id.etDe);
            etFecha = (EditText) v.findViewById(R.id.etFecha);
            etFechaSum = (EditText) v.findViewById(R.id.etFechaSum);
            etFecha.addTextChangedListener(twFecha);
            etFechaSum.addTextChangedListener(twFechaSum);
            lblDto = (TextView) v.findViewById(R.id.lblDto);
            etDto = (EditText) v.findViewById(R.id.etdto);
            tvFecSum = (TextView) v.findViewById(R.id.tvfechaSumi);
            tvDia = (TextView) v.findViewById(R.id.tvdiasemana);
            tvNombrefis = (TextView) v.findViewById(R.id.tvnombreFis);
            tvNombrecom = (TextView) v.findViewById(R.id.tvnombreCom);
            tvTitucli = (TextView) v.findViewById(R.id.tvnomlineas);
            tvTitucli.setVisibility(View.VISIBLE);
            tvTacto = (TextView) v.findViewById(R.id.tvtacto);
            tvtlf = (TextView) v.findViewById(R.id.tvtlf);
            tvtlf2 = (TextView) v.findViewById(R.id.tvtlf2);
            tvHora = (TextView) v.findViewById(R.id.tvHora);
            tvgui = (TextView) v.findViewById(R.id.textView10);
            tvgui.setVisibility(View.GONE);
            tvFreq = (TextView) v.findViewById(R.id.txtFreq);
            btnVIP = (Button) v.findViewById(R.id.btVIP);
            btnWSPideCli = (Button) v.findViewById(R.id.btnwebservice);
            btnWSPideCli.setVisibility(View.GONE);
            btnFecha = (Button) v.findViewById(R.id.btnfecha);
            btnWSDiasCierre = (ImageButton) v.findViewById(R.id.btninfo);
            btnWSDiasCierre.setVisibility(View.GONE);
            chkDOS = (CheckBox) v.findViewById(R.id.chkDos);
            chkFac = (CheckBox) v.findViewById(R.id.chkFac);
            chkTR = (CheckBox) v.findViewById(R.id.chkTR);
            chkLogi = (CheckBox) v.findViewById(R.id.chkLogi);
            chkPV = (CheckBox) v.findViewById(R.id.chkPV);
            chkNE = (CheckBox) v.findViewById(R.id.chkNE);
            chkSub = (CheckBox) v.findViewById(R.id.chkSub);
            spTipDoc = (Spinner) v.findViewById(R.id.sptipdoc);
            spForpa = (Spinner) v.findViewById(R.id.spForpa);
            spRuta = (Spinner) v.findViewById(R.id.sprut);
            // oCliente must already be loaded before spRuta gets items, because selecting a route
            // reads its code and DE.
            spRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    oCombo = (Combo) spRuta.getSelectedItem();
                    piXXRuta = StringToInteger(oCombo.getCod());
                    piXXOrden = OrdenRuta(piXXRuta, oCliente.getCodigo(), oCliente.getDE());
                    PintaRuta(oCliente.getCodigo(), oCliente.getDE());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    spRuta.requestFocus();
                }
            });
            btnVIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), FrmLinTramo.class);
                    intent.putExtra("Pedido", "");
                    intent.putExtra("Ejercicio", 0);
                    intent.putExtra("Serie", "");
                    intent.putExtra("Centro", 0);
                    intent.putExtra("Terminal", "");
                    intent.putExtra("Numero", 0.0);
                    intent.putExtra("Tramo", 0);
                    intent.putExtra("TramoOk", 0);
                    intent.putExtra("Clave", pcClaTramo);
                    intent.putExtra("Acum", 0);

                    // Request code 57 identifies this FrmLinTramo launch when the result comes
                    // back. Only Clave carries data; every other extra is empty or zero.
                    startActivityForResult(intent, 57);
                }
            });
            btnWSPideCli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogoRecibeCli();

                }
            });

            lblRuta = (TextView) v.findViewById(R.id.lblRut);
            tvRuta = (TextView) v.findViewById(R.id.txtRut);
            spRuta.setVisibility(View.GONE);
            lblRuta.setVisibility(View.GONE);
            tvRuta.setVisibility(View.GONE);
            ptbPenCob = (ImageButton) v.findViewById(R.id.btnpencob);
            ptbLupa = (ImageButton) v.findViewById(R.id.btnbuscar);
            ptbInci = (ImageButton) v.findViewById(R.id.btninci);

            ArrTipDoc.addAll(Arrays.asList(tipDoc));
            tipDocAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrTipDoc);
            tipDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTipDoc.setAdapter(tipDocAdapter);
            spTipDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SegunDocumento(spTipDoc.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spAccion = (Spinner) v.findViewById(R.id.spAccion);
            ArrAccion.addAll(Arrays.asList(Accion));
            AccionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spventa, ArrAccion);
            AccionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAccion.setAdapter(AccionAdapter);
            spAccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the action re-runs SegunDocumento with the current document type,
                    // so both spinners apply the same rules.
                    SegunDocumento(spTipDoc.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spProv = (Spinner) v.findViewById(R.id.spProv);
            etDE.setNextFocusDownId(R.id.etFecha);
            spTipDoc.setNextFocusDownId(R.id.spAccion);
            spAccion.setNextFocusDownId(R.id.etdto);
            ptbLupa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consultaClientes();
                }
            });
            ptbPenCob.setVisibility(View.GONE);
            ptbPenCob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consultaPCobro();
                }
            });
            btnOK = (Button) v.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean resul;
                    // ComprobarEnvios returning true stops here without re-enabling btnOK. Only a
                    // false result continues to ComprobarDOC.
                    plSiDepositos = false;
                    resul = ComprobarEnvios();
                    if (!resul) {
                        resul = ComprobarDOC();
                        if (resul) {
                            // CHEQUEAMOS SI EXISTE PEDIDO IMPORTADO
                            if (plVienePedImp == false) {
                                // Integer.parseInt needs etDE to hold a plain integer, for example
                                // "001" gives 1.
                                oPedImpCab = gestorPedImpCab.TienePedImp(etCliente.getText().toString(), Integer.parseInt(etDE.getText().toString()));
                                if (oPedImpCab != null) {
                                    DialogoAviso("Pedidos Importados", " Cliente con pedido pendiente", "¿Realizamos Documento?", true);
                                    // The imported order header is copied only when plResul is
                                    // true after DialogoAviso. Otherwise nothing else happens on
                                    // this tap.
                                    if (plResul == true) {
                                        //en el caso de que seleccione un pedido pendiente de impaortar tendremos que rellenar los datos de la cabecera
                                        pcPIPedido = oPedImpCab.getcPedido();
                                        piPIEje = oPedImpCab.getiEje();
                                        pcPISerie = oPedImpCab.getcSerie();
                                        piPICentro = oPedImpCab.getiCentro();
                                        piPITermi = oPedImpCab.getiTermi();
                                        pdPINumero = oPedImpCab.getdNumero();
                                        pcPICodCli = oPedImpCab.getcCliente();
                                        piPIDE = oPedImpCab.getiDE();
                                        plVienePedImp = true;


                                        // By Java precedence this is (A && B) || C. The discount
                                        // is cleared when pcLeido differs from pcPuesto and plSWFR
                                        // is false, or whenever the fiscal name is blank.
                                        if ((!pcLeido.trim().equals(pcPuesto.trim())) && (!plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                                            etDto.setText("");
                                            plYaCus = false;
                                        }

                                        // btnOK is disabled before AntesValidar so a second tap
                                        // cannot start validation again. plSwPri is set first so
                                        // it holds during validation.
                                        btnOK.setEnabled(false);
                                        plSwPri = true;
                                        AntesValidar();
                                    }
                                } else {
                                    if ((!pcLeido.trim().equals(pcPuesto.trim())) && (!plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                                        etDto.setText("");
                                        plYaCus = false;
                                    }

                                    btnOK.setEnabled(false);
                                    plSwPri = true;
                                    AntesValidar();
                                }
                            } else {
                                if ((!pcLeido.trim().equals(pcPuesto.trim())) && (!plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                                    etDto.setText("");
                                    plYaCus = false;
                                }

                                btnOK.setEnabled(false);
                                plSwPri = true;
                                AntesValidar();
                            }
                        } else
                            btnOK.setEnabled(true);
                    }
                }
            });


            btnCancelar = (Button) v.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cancelar();
                    // The entry type is reset to zeros with no client. CargaGenerales then reloads
                    // oGeneral so it reflects that reset.
                    gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
                    CargaGenerales();
                }
            });

            btnMenos = (Button) v.findViewById(R.id.btnMenos);
            btnMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only acts when piFoco is 7 and etDto parses with oGeneral.getDeciDto()
                    // decimals. Otherwise the tap does nothing.
                    if ((piFoco == 7) && MdShared.isNumerico(etDto.getText().toString(), oGeneral.getDeciDto())) {
                        // Float.parseFloat only accepts '.', so a typed "2,5" becomes "2.5" and
                        // gives 2.5.
                        Float lfDto = Float.parseFloat(etDto.getText().toString().replace(",", "."));
                        etDto.setText(MdShared.fFormataVer(0 - lfDto, oGeneral.getDeciDto()));

                        // The label follows the new sign. Entering 5 shows -5 with "% Descuento:",
                        // entering -3 shows 3 with "% Quebranto:", and zero keeps "% Descuento:".
                        // Tapping twice restores the original value.
                        Float lfquebranto = 0 - lfDto;
                        if (lfquebranto > 0) {
                            lblDto.setText("% Quebranto:");
                        } else {
                            lblDto.setText("% Descuento:");
                        }
                    }
                }
            });

            ptbInci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Incidents can only be recorded once a client code has been typed; blank or
                    // spaces are ignored.
                    if (!etCliente.getText().toString().trim().equals("") ) {
                        DialogoIncidencias();
                    }
                }
            });

            btnFecha = (Button) v.findViewById(R.id.btnfecha);
            btnFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
            btnExposiCli = (Button) v.findViewById(R.id.btExposiCli);
            btnExposiCli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    regularizaDepositos();
                }
            });
            chkNE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckNota();
                }
            });
            chkDOS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean lbDOS = CheckDOS();
                    // The DOS checkbox state goes to the host activity through mllamar.
                    mllamar.MandaMarcaVentas2(lbDOS);

                }
            });

            lvDep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the first tap on a list item opens regularizaDepositos. plSiFrm is
                    // cleared afterwards and this handler never sets it again.
                    if (plSiFrm){
                        regularizaDepositos();
                        plSiFrm = false;
                    }
                }
            });

            btnWSDiasCierre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // plErrorDgExiWS records whether the closing-days request was blocked for lack
                    // of connection.
                    if (MdShared.isOnlineNet()) {
                        plErrorDgExiWS= false;
                        new WSDiasCierre().execute();
                    }else{
                        plErrorDgExiWS = true;
                        Aviso("", "Sin Conexion a internet");
                    }
                }
            });
            eventosEDIT();
            // The order matters: the database must open before parameters and gestores load, and
            // GENERALES must load before the agent. Each failure ends the screen through
            // CerrarActivity.
            if (AbrirBD()) {
                leeParametros();
                CargaGestores();
                showPhoneStatePermission();
                // commit writes DocAbi synchronously, and only for DistribuidorGRE. Its boolean
                // result is not checked.
                if (DistribuidorGRE()) {
                    prefe.edit().putBoolean("DocAbi", true).commit();
                }
                btnWSPideCli.setVisibility(View.GONE);
                if (CargaGenerales()) {
                    // Varios must be at least 11 characters long. Its single-character flags at
                    // positions 9 and 10 are trimmed, so a space becomes "".
                    pcVerPar = oGeneral.getVarios().substring(9, 10).trim();
                    pcVerImpar = oGeneral.getVarios().substring(10, 11).trim();
                    // plSoloCobro is only ever set to true here, when position 9 of Plus is "3".
                    if (oGeneral.getPlus().substring(9, 10).trim().equals("3")
                    ) {
                        plSoloCobro = true;
                    }
                    // Fun is trimmed before indexing, so leading spaces shift position 17. It
                    // needs at least 18 characters after trimming.
                    if (oGeneral.getFun().trim().substring(17, 18).equals("1")
                    ) {
                        plGasoleos = true;
                    } else {
                        plGasoleos = false;
                    }
                    if (CargaAgente()) {
                        pcWSAgente = oAgente.getcVarWS();
                        CargaUsuario();
                        PantaINI();
                        if (plAutocompleta)
                            autocomplet();
                        if (VisitaGeneral()) {
                            pcCodCli = pcNextCl;
                            // The DE is padded to three digits, for example piNextDE 7 gives
                            // "007", to match how client codes are looked up.
                            pcDE = String.format(Locale.getDefault(), "%03d", piNextDE);
                            if (leeCliente(pcCodCli, pcDE)) {
                                PintaCli(false);
                                // The entry type is saved with the client and DE, then
                                // CargaGenerales reloads oGeneral with it.
                                gestorGEN.GrabaTipoEntrada("0", "0", "1", pcCodCli, StringToInteger(pcDE));
                                CargaGenerales();
                            } else
                                etCliente.requestFocus();
                        } else {
                            ptbInci.setVisibility(View.GONE);
                            etCliente.requestFocus();
                        }
                        // Closes any suggestion list left open after the client was filled in or
                        // focus was set.
                        etCliente.dismissDropDown();

                        if (plTieneWS) {
                            if (pcWSAgente == null)
                                pcWSAgente = "";
                            // A null value is treated as "". Flags at positions 10 and 12 of the
                            // trimmed string are read, and 10 characters or fewer show neither
                            // button.
                            if (pcWSAgente.trim().length() > 10) {
                                if (pcWSAgente.trim().substring(10, 11).equals("1")) {
                                    btnWSDiasCierre.setVisibility(View.VISIBLE);
                                }
                                if (pcWSAgente.trim().substring(12, 13).equals("1")) {
                                    btnWSPideCli.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // ServGPS stays null unless plshServicioGPS is true by the time this runs.
                        ServGPS = null;
                        if (plshServicioGPS) {
                            ServGPS = new ServicioGPS(getActivity());
                        }

                    } else {
                        CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                    }
                } else {
                    CerrarActivity("ERROR en tabla GENERALES");
                }
            } else {
                CerrarActivity("No existe BD");
            }
            // ClaveFecha runs whichever branch was taken above, including after CerrarActivity.
            ClaveFecha();

        } catch (Exception e) {
            {
                // Any exception during setup is only shown as a toast. The view is still returned
                // with whatever was wired up before the failure.
                Toast.makeText(getActivity(), "onCreateView() " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        return (v);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    private void PantaINI() {
        try{

            CargaSpForpa();

            // Plus offset 5 picks the keyboard for the client code. A flag string shorter than 6
            // characters throws, which jumps to the outer catch and skips all later setup.
            if (oGeneral.getPlus().substring(5, 6).equals("0"))
                etCliente.setInputType(InputType.TYPE_CLASS_NUMBER);
            else
                etCliente.setInputType(InputType.TYPE_CLASS_TEXT);

            etDE.setInputType(InputType.TYPE_CLASS_NUMBER);
            chkDOS.setVisibility(View.GONE);
            btnMenos.setVisibility(View.GONE);

            @SuppressLint("SimpleDateFormat") SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                etFecha.setText(formateador.format(new Date()));
                if (etFechaSum.getVisibility() == View.VISIBLE)
                    etFechaSum.setText(formateador.format(new Date()));
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (pcShLicencia.trim().equals("GRE")) {
                oGeneral.getVarios().substring(40, 44).trim().equals("0000");
            }

            if (oGeneral.getDias() != 0) {
                try {
                    // Formatting and then parsing again drops the time of day, so the calendar
                    // sits at midnight and adding days changes only the date.
                    calendario.setTime(formateador.parse(formateador.format(new Date())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //Con setTime obtenemos la fecha del sistema
                calendario.add(Calendar.DATE, oGeneral.getDias());

                int diaSemana = calendario.get(Calendar.DAY_OF_WEEK);
                // Writes the unshifted date first. The shifted date replaces it only when
                // etFechaSum is visible.
                etFechaSum.setText(formateador.format(calendario.getTime()));
                //Si es domingo miramos si hay domingo de entrega para que sea el dia 1 de lo contrario sera el lunes
                if (diaSemana == 1 && oGeneral.getVarios().substring(45, 46).trim().equals("0")) {
                    calendario.add(Calendar.DATE, 1);
                } else if (diaSemana == 7 && oGeneral.getVarios().substring(44, 45).trim().equals("0")) {
                    //Si es sabado miramos si hay sabado de entrega para que sea el dia 1 de lo contrario sera el lunes
                    if (oGeneral.getVarios().substring(45, 46).trim().equals("0")) {
                        //Sabado y Domingo no hay entrega
                        calendario.add(Calendar.DATE, 2);
                    } else {
                        //Hay domingo de entrega
                        calendario.add(Calendar.DATE, 1);
                    }
                }
                if (etFechaSum.getVisibility() == View.VISIBLE) {
                    etFechaSum.setText(formateador.format(calendario.getTime()));
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
                    // dias, which starts at "Domingo".
                    tvDia.setText(dias[calendario.get((Calendar.DAY_OF_WEEK)) -1]);
                }
            }

            if (oAgente.getCAM().substring(6, 7).equals("0")) {
                chkFac.setChecked(false);
                chkFac.setEnabled(false);
            }
            if (oAgente.getCAM().substring(7, 8).equals("0")) {
                chkLogi.setChecked(false);
                chkLogi.setEnabled(false);
            }
            if (oAgente.getCAM().substring(8, 9).equals("0")) {
                chkTR.setChecked(false);
                chkTR.setEnabled(false);
            }

            if (oAgente.getCAM().substring(9, 10).equals("0")) {
                chkPV.setChecked(false);
                chkPV.setEnabled(false);
            }

            spProv.setVisibility(View.GONE);

            // Options are removed by their display text, so these strings must match the adapter
            // entries exactly. Without orders, the NE checkbox is hidden as well.
            if (oAgente.getPED().substring(0, 1).equals("0")) {
                tipDocAdapter.remove("Pedido");
                tipDocAdapter.notifyDataSetChanged();
                chkNE.setChecked(false);
                chkNE.setVisibility(View.GONE);
            } else {
                if (oAgente.getPED().substring(5, 6).equals("0")) {
                    chkNE.setChecked(false);
                    chkNE.setVisibility(View.GONE);
                }
            }

            if (oAgente.getNE().substring(0, 1).equals("0")) {
                tipDocAdapter.remove("Nota Entrega");
                tipDocAdapter.notifyDataSetChanged();
            }

            // A single FAC flag removes both "Factura" and "Albaran".
            if (oAgente.getFAC().substring(0, 1).equals("0")) {
                tipDocAdapter.remove("Factura");
                tipDocAdapter.remove("Albaran");
                tipDocAdapter.notifyDataSetChanged();
            }

            if (oAgente.getCAM().substring(0, 1).equals("0"))
                etDto.setEnabled(false);

            // CAM offset 10 locks the document type, including the NE checkbox.
            if (oAgente.getCAM().substring(10, 11).equals("0")) {
                spTipDoc.setEnabled(false);
                chkNE.setEnabled(false);
            }

            // The order date can be edited only when VAR offset 22 is "1". Otherwise focus goes to
            // the delivery date.
            if (! oAgente.getVAR().substring(22, 23).trim().equals("1")){
                etFecha.setEnabled(false);
                etFechaSum.requestFocus();
            } else
                etFecha.setEnabled(true);

            // The DE field defaults to three digits, matching the %03d form used for it elsewhere.
            etDE.setText("000");

            // Fun offset 17 swaps the NE checkbox for chkSub and checks chkSub by default.
            if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                chkNE.setChecked(false);
                chkNE.setVisibility(View.GONE);
                chkSub.setChecked(true);
                chkSub.setVisibility(View.VISIBLE);
            } else {
                chkSub.setChecked(false);
                chkSub.setVisibility(View.GONE);
            }

            NoHayVisita();


        } catch (Exception e) {
            Toast.makeText(getActivity(), "PantaINI() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try{

            // Must run before any query here, because onPause closes db and myBDAdapter every
            // time.
            AbrirBD();

            // plAdios is set only in onStop. The next client is loaded automatically only when
            // returning from a stopped state with the client field empty.
            if (plAdios) {
                plAdios = false;

                if (etCliente.getText().toString().trim().equals("")) {
                    if (VisitaGeneral()) {
                        pcCodCli = pcNextCl;
                        // Zero-pads the DE, so 7 becomes "007".
                        pcDE = String.format(Locale.getDefault(), "%03d", piNextDE);
                        if (leeCliente(pcCodCli, pcDE)) {
                            PintaCli(false);
                            gestorGEN.GrabaTipoEntrada("0", "0", "1", pcCodCli, StringToInteger(pcDE));
                            CargaGenerales();
                            if (! etCliente.getText().toString().trim().equals(""))
                                etCliente.selectAll();
                        } else
                            etCliente.requestFocus();
                    } else
                        etCliente.requestFocus();
                }

            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "onResume() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        try {
            if (db != null) db.close();
            myBDAdapter.close();

            super.onPause();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "onPause() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells onResume that the fragment was stopped and may need to load the next client.
        plAdios = true;
    }

    /**
     * Closes the database, hides the keyboard, stops GPS and finishes the activity. The catch
     * still stops GPS and finishes, so a failure earlier in the sequence does not keep the screen
     * open.
     */
    private void Salida() {

        try {

            if (db != null) db.close();
            myBDAdapter.close();

            //Para quitar el teclado al salir
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (ServGPS != null) ServGPS.stopUsingGPS();

            getActivity().finish();

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Salida() " + e.getMessage(), Toast.LENGTH_LONG).show();
            if (ServGPS != null) ServGPS.stopUsingGPS();
            getActivity().finish();
        }
    }

    /**
     * Entry 0 is "000", "Sin forma de pago". Real payment codes follow in code order, zero-padded
     * to three digits.
     */
    private void CargaSpForpa() {

        try {

            oCombo = new Combo("000", "Sin forma de pago");
            arrForpa.add(oCombo);

            Cursor c = db.rawQuery("SELECT ForPago.fiFopCodigo, ForPago.fcFopNombre FROM ForPago "
                    + "ORDER BY ForPago.fiFopCodigo", null);
            if (c.moveToFirst()) {
                do {
                    String cod = String.format(Locale.getDefault(),"%03d", c.getInt(0));
                    String des = c.getString(1);
                    oCombo = new Combo(cod, des);
                    arrForpa.add(oCombo);
                } while (c.moveToNext());
            }
            c.close();

            adapForpa = new IncilinAdapter(getActivity(), arrForpa);
            spForpa.setAdapter(adapForpa);
            spForpa.setSelection(0);

        } catch (Exception e) {


            // If the table cannot be read, the payment spinner is hidden instead of shown empty.
            spForpa.setVisibility(View.GONE);

            Toast.makeText(getActivity(), "CargaSpForpa() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void regularizaDepositos(){
        try {
            consultaDepositos(true);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "regularizaDepositos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void leeParametros() {
        try{
            prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

            pcShEmisor = prefe.getString("emisor", "");
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            pcShHttp = prefe.getString("conexion", "");
            pcShHttpEX = prefe.getString("externa", "");
            plshServicioGPS = prefe.getBoolean("sdGPS", false);
            pcShLicencia = prefe.getString("licencia", "");
            // The preference overrides the field's initial true. A missing key reads as false.
            plAutocompleta = prefe.getBoolean("autoCli", false);
            pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + "/wsa/wsa1";

            plTieneWS = prefe.getBoolean("tieneWS", false);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void DialogoIncidencias() {

        DialogoInci dialInci;

        try {

            // Not cancelable, so back or an outside tap cannot dismiss it. The result arrives
            // through setOnFINSubmitListener.
            dialInci = new DialogoInci();
            dialInci.mListener = this;
            dialInci.setCancelable(false);
            dialInci.db = this.db;
            dialInci.pcCli = etCliente.getText().toString();
            dialInci.piDE = StringToInteger(etDE.getText().toString().trim());
            dialInci.show(getFragmentManager(), "");

        } catch (Exception e) {
            Toast.makeText(getActivity(), "DialogoIncidencias() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only on result "Y" with an incidence code other than "000", and only when a client is
     * entered. Any other combination does nothing.
     */
    @Override
    public void setOnFINSubmitListener(String result, String codIncilin, String observa){

        try {

            if (result.trim().equals("Y") && ! codIncilin.trim().equals("000")){

                if (! etCliente.getText().toString().trim().equals("")) {

                    plSiDepositos = false;

                    // Route and order are recalculated only when the route spinner is visible.
                    // Otherwise the previous piXXRuta and piXXOrden values are written.
                    if (spRuta.getVisibility() == View.VISIBLE) {
                        oCombo = (Combo) spRuta.getSelectedItem();
                        piXXRuta = StringToInteger(oCombo.getCod());
                        piXXOrden = OrdenRuta(piXXRuta, oCliente.getCodigo(), oCliente.getDE());
                    }

                    // A GPS audit record is written only when the sdGPS preference is on and a
                    // location is available. Otherwise a plain audit without coordinates is
                    // written. GPS is stopped right after the write.
                    ServGPS = null;
                    if (plshServicioGPS)
                        ServGPS = new ServicioGPS(getActivity());

                    if ((ServGPS != null) && (ServGPS.canGetLocation())) {
                        // pasamos la observacion en el campo observaciones
                        gestorAUDIGPS.Graba(
                                StringToInteger(codIncilin),
                                oCliente.getCodigo(),
                                oCliente.getDE(),
                                piXXRuta,
                                piXXOrden,
                                "",
                                "",
                                0,
                                0,
                                0,
                                oGeneral.getAge(),
                                0,
                                observa,
                                ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    } else
                        // pasamos la observacion en el campo observaciones
                        gestorAUDI.Graba(StringToInteger(codIncilin),
                                oCliente.getCodigo(),
                                oCliente.getDE(),
                                piXXRuta,
                                piXXOrden,
                                "",
                                "",
                                0,
                                0,
                                0,
                                oGeneral.getAge(),
                                0,
                                observa);

                    if (ServGPS != null)
                        ServGPS.stopUsingGPS();

                    // marcamos el cliente como visitado
                    GrabaNextVisita();
                    // la marcamos tambien en la tablas ORDRUT
                    gestorORDRUT.MarcaIncidencia(piXXRuta, piXXOrden, oCliente.getCodigo(), oCliente.getDE());

                    // The daily mark needs SelCli "3", Fun offset 2 set to "1", and a non-empty
                    // working date. It uses the day from DiaSemana and the text of etFecha.
                    if (oGeneral.getSelCli().trim().equals("3")) {
                        if (oGeneral.getFun().substring(2, 3).trim().equals("1")) {
                            if (! oGeneral.getFecWork().trim().equals("")) {
                                piXXDia = DiaSemana();
                                gestorORDRUT.MarcaIncidenciaDiaria(
                                        piXXRuta,
                                        piXXOrden,
                                        oCliente.getCodigo(),
                                        oCliente.getDE(),
                                        etFecha.getText().toString(),
                                        oGeneral.getAge(),
                                        piXXDia);
                            }
                        }
                    }

                    // If there is no next visit, the current client stays on screen.
                    if (VisitaGeneral()) {
                        pcCodCli = pcNextCl;
                        pcDE = String.format(Locale.getDefault(), "%03d", piNextDE);
                        if (leeCliente(pcCodCli, pcDE)) {
                            PintaCli(false);
                            gestorGEN.GrabaTipoEntrada("0", "0", "1", pcCodCli, StringToInteger(pcDE));
                            CargaGenerales();
                            BorreEmailPrefe(); // Borramos el email del prefe si existe para que pille el siguiente


                        } else
                            etCliente.requestFocus();
                    }

                }

            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "setOnFINSubmitListener() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the fixed incidence code 966 with the text "BAJA POR CAMBIO FISCAL" and marks the
     * visit. It reuses the current piXXRuta and piXXOrden as they are.
     */
    private void MarcarIncidenciaBaja(String pcCod, int pnDE) {
        try {

            // auditoria
            ServGPS = null;
            if (plshServicioGPS)
                ServGPS = new ServicioGPS(getActivity());

            if ((ServGPS != null) && (ServGPS.canGetLocation())) {
                // pasamos la observacion en el campo observaciones
                gestorAUDIGPS.Graba(
                    StringToInteger("966"),
                    pcCod,
                    pnDE,
                    piXXRuta,
                    piXXOrden,
                    "",
                    "",
                    0,
                    Integer.parseInt(pcShEmisor),
                    0,
                    oGeneral.getAge(),
                    0,
                    "BAJA POR CAMBIO FISCAL",
                    ServGPS.getLatitude(),
                    ServGPS.getLongitude());
            } else
                // pasamos la observacion en el campo observaciones
                gestorAUDI.Graba(
                        StringToInteger("966"),
                        pcCod,
                        pnDE,
                        piXXRuta,
                        piXXOrden,
                        "",
                        "",
                        0,
                        Integer.parseInt(pcShEmisor),
                        0,
                        oGeneral.getAge(),
                        0,
                        "BAJA POR CAMBIO FISCAL");


            if (ServGPS != null)
                ServGPS.stopUsingGPS();


            GrabaNextVisita();
            // la marcamos tambien en la tablas ORDRUT
            gestorORDRUT.MarcaIncidencia(piXXRuta, piXXOrden, pcCod, pnDE);

            if (oGeneral.getSelCli().trim().equals("3")) {
                if (oGeneral.getFun().substring(2, 3).trim().equals("1")) {
                    if (! oGeneral.getFecWork().trim().equals("")) {
                        piXXDia = DiaSemana();
                        gestorORDRUT.MarcaIncidenciaDiaria(
                                piXXRuta,
                                piXXOrden,
                                pcCod,
                                pnDE,
                                etFecha.getText().toString(),
                                oGeneral.getAge(),
                                piXXDia);
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "MarcarIncidenciaBaja() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void BorreEmailPrefe(){
        try {

            // commit() writes synchronously, so the removal is stored before the next client's
            // data is loaded.
            getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("emailCliente").commit();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "BorreEmailPrefe() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * "0" hides QP (pcVerPar) or QI (pcVerImpar) rows from the daily sequence when the Varios
     * filter is on.
     */
    private String pcVerPar       = "1";


    /* ---------------------------------------------------------------------------- */
    /*   G R A B A   N E X T   V I S I T A                                          */
    /* ---------------------------------------------------------------------------- */
    private void GrabaNextVisita() {
        // Works out the visit after the current one and stores it in General. Mode "2" or "3"
        // without daily visits walks the whole route, while mode "3" with daily visits walks only
        // the rows for the stored weekday.
        int z, na, ri, oi, of, ordf;
        boolean lprim, llast, lSig, lAct;

        try {
            // Only rows whose fcOrdSwVis starts with 000 take part in the sequence.
            if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria) {
                String sql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                        +",ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis "
                        +"FROM ORDRUT "
                        +"WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
                Cursor cSTocs = db.rawQuery(sql, null);
                lprim = false;
                llast = false;
                lSig  = false;
                lAct  = false;
                ri   = 0;
                oi   = 0;
                na   = 0;
                of   = 0;
                if (cSTocs.moveToFirst()) {
                    do {
                        if (!lprim) {
                            ri = cSTocs.getInt(0);
                            oi = cSTocs.getInt(1);
                            lprim = true;
                        }
                        // Fila siguiente a la posicion actual
                        if (llast && !lSig) {
                            if (lAct) {
                                na = cSTocs.getInt(0);
                                of = cSTocs.getInt(1);
                            } else {
                                na = oGeneral.getPosRuta();
                                of = oGeneral.getPosOrden();
                            }
                            lSig = true;
                        }
                        if (cSTocs.getInt(0) == piXXRuta && cSTocs.getInt(1) == piXXOrden) {
                            llast = true;
                            if (cSTocs.getString(2).trim().equals(oCliente.getCodigo().trim())) {
                                lAct = true;
                            }
                        }
                    } while (cSTocs.moveToNext());
                }
                cSTocs.close();
                // With no match for the current position, or with the match on the last row, the
                // pointer wraps to the first row read. Example: rows (1,10),(1,20),(1,30) with
                // current (1,30) give next (1,10).
                if (!llast || (llast && !lSig)) {
                    na = ri;
                    of = oi;
                }
                gestorGEN.GrabaNextVisita("0","0", "0",na,of);
            }

            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                String sql = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                        +",ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq "
                        +"FROM ORDRUT "
                        +"WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d",oGeneral.getPosDia()) +"' "
                        +"AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000' "
                        +"ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                Cursor cSTocs = db.rawQuery(sql, null);
                lprim = false;
                llast = false;
                lSig  = false;
                lAct  = false;
                ordf = 0;
                ri   = 0;
                oi   = 0;
                na   = 0;
                of   = 0;
                if (cSTocs.moveToFirst()) {
                    do {
                        // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                        z = 1;
                        // The 9th character of Varios turns on the even/odd week filter. A "0" in
                        // pcVerPar or pcVerImpar then drops QP or QI rows.
                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                            z = 1;
                            if (pcVerPar.trim().equals("0") && plVisDiaria && cSTocs.getString(7).trim().equals("QP")) {
                                // PAR NO VISITA
                                z = 0;
                            }
                            if (pcVerImpar.trim().equals("0") && plVisDiaria && cSTocs.getString(7).trim().equals("QI")) {
                                // IMPAR NO VISITA
                                z = 0;
                            }
                        }
                        // SI ES NECESARIO FILTRA SI EL CLIENTE ESTA DADO DE BAJA
                        if (z == 1) {
                            z = z + (CliActivos(cSTocs.getString(2), cSTocs.getInt(3)) ? 1 : 0);
                        }

                        if (z == 2) {
                            if (!lprim) {
                                ri   = cSTocs.getInt(0);
                                oi   = cSTocs.getInt(1);
                                lprim = true;
                            }
                            // Fila siguiente a la posicion actual
                            if (llast && !lSig) {
                                if (lAct) {
                                    na   = cSTocs.getInt(0);
                                    of   = cSTocs.getInt(1);
                                    ordf = cSTocs.getInt(5);
                                } else {
                                    na   = oGeneral.getPosRuta();
                                    of   = oGeneral.getPosOrden();
                                    ordf = oGeneral.getPosInd();
                                }
                                lSig = true;
                            }
                            // The match also needs the index fiOrd_Ind, not just route and order.
                            if (cSTocs.getInt(0) == oGeneral.getPosRuta() && cSTocs.getInt(1) == oGeneral.getPosOrden() && cSTocs.getInt(5) == oGeneral.getPosInd() ) {
                                llast = true;
                                if (cSTocs.getString(2).trim().equals(oCliente.getCodigo().trim())) {
                                    lAct = true;
                                }
                            }
                        }
                    } while (cSTocs.moveToNext());
                }
                cSTocs.close();
                // ordf is set only when a following row is found, so on the wrap-around it is
                // written as 0.
                if (!llast || (llast && !lSig)) {
                    na   = ri;
                    of   = oi;
                }
                gestorGEN.GrabaNextVisitaDiaria("0","0", "1",na,of, oGeneral.getPosDia(), ordf);
            }
        } catch (Exception e) {
            Aviso("Error NextVisita", e.getMessage());
        }
    }


    private boolean CliActivos(String pcCliente, int piDE) {
        try {
            // The database is reopened on demand, because this is called once per row inside the
            // cursor loop of GrabaNextVisita.
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }
            // DE is zero-padded to three digits, so 7 becomes 007. Any error returns false, which
            // excludes the row from the daily sequence.
            String sql = "SELECT fcCliSitu FROM CLIENTES WHERE fcCliCod = '"+ pcCliente +"' AND fiCliDE = "+ String.format(Locale.getDefault(),"%03d", piDE) +" AND fcCliSitu = '1'";
            return (ExecuteScalar(sql) != 0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CliActivos() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the next client from the stored position and shows it. Returns false when no client is
     * found.
     */
    private boolean VisitaGeneral() {
        try {
            // pcNextCl is reset so that a failed search ends with an empty code and a false
            // return.
            pcNextCl  = "";
            piXXRuta  = 0;
            piXXOrden = 0;

            if (plSoloCobro) {
                GrabaNextVisitaSoloCobros();
            }

            // && binds tighter than ||, so mode "2" always enters this block, while mode "3"
            // enters only when plVisDiaria is false.
            if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3") && !plVisDiaria) {
                oGeneral  = gestorGEN.leeGeneral();
                if (oGeneral != null) {
                    int ri = oGeneral.getPosRuta();
                    int oi = oGeneral.getPosOrden();
                    if (ri == 0 && oi == 0) {
                        Aviso("", "Orden de visita perdido");
                    }

                    // ri and oi of 0 still run the query after the warning. The first row returned
                    // with an order at or past oi becomes the next client.
                    String sql = "SELECT ORDRUT.fcOrdCli, ORDRUT.fiOrdDE FROM ORDRUT WHERE ORDRUT.fiOrdRuta = "+ ri +" AND ORDRUT.fiOrdOrden >= "+ oi;
                    Cursor cP = db.rawQuery(sql, null);
                    if(cP.moveToFirst()){
                        pcNextCl  = cP.getString(0);
                        piNextDE  = cP.getInt(1);
                        piXXRuta  = ri;
                        piXXOrden = oi;
                    }
                    cP.close();
                }
            }

            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                oGeneral  = gestorGEN.leeGeneral();
                if (oGeneral != null) {
                    int  ri = oGeneral.getPosRuta();
                    int  oi = oGeneral.getPosOrden();
                    int sem = oGeneral.getPosDia();
                    int ind = oGeneral.getPosInd();

                    // An index of 0 means there is no position within the day yet, and the day's
                    // first row that passes the filters is written as the first visit.
                    if (ind == 0) {
                        String sql = "SELECT "
                                + "ORDRUT.fiOrd_Ind,"
                                + " ORDRUT.fiOrdRuta,"
                                + " ORDRUT.fiOrdOrden,"
                                + " ORDRUT.fcOrdFreq ,"
                                + " ORDRUT.fcOrdCli,"
                                + " ORDRUT.fiOrdDE "
                                + "FROM ORDRUT "
                                + "WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d", sem) +"' "
                                + "ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                        Cursor cP = db.rawQuery(sql, null);
                        if(cP.moveToFirst()){
                            if (plSoloCobro) {
                                boolean lValidaCli;
                                do {
                                    lValidaCli = true;
                                    // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                                    if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                        lValidaCli = true;
                                        if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QP")) {
                                            // PAR NO VISITA
                                            lValidaCli = false;
                                        }
                                        if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QI")) {
                                            // IMPAR NO VISITA
                                            lValidaCli = false;
                                        }
                                    }
                                    // ES SOLO COBRO
                                    if (plSoloCobro) {
                                        lValidaCli = TienePCOB(cP.getString(4), cP.getInt(5));
                                    }
                                    if (lValidaCli) {
                                        ind = cP.getInt(0);
                                        ri  = cP.getInt(1);
                                        oi  = cP.getInt(2);
                                        gestorGEN.GrabaPrimeraVisita(ri, oi, ind);
                                    }
                                } while (cP.moveToNext() || lValidaCli);
                            } else {
                                boolean lValidaCli;
                                lValidaCli = true;
                                // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                                if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                    lValidaCli = true;
                                    if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QP")) {
                                        // PAR NO VISITA
                                        lValidaCli = false;
                                    }
                                    if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(3).trim().equals("QI")) {
                                        // IMPAR NO VISITA
                                        lValidaCli = false;
                                    }
                                }
                                if (lValidaCli) {
                                    ind = cP.getInt(0);
                                    ri = cP.getInt(1);
                                    oi = cP.getInt(2);
                                    gestorGEN.GrabaPrimeraVisita(ri, oi, ind);
                                }

                            }
                        }
                        while (cP.moveToNext());
                        cP.close();
                    }

                    if (sem == 0 && ind == 0) {
                        Aviso("", "Orden de visita perdido");
                    }

                    // Columns 3 and 4 repeat client and DE so that TienePCOB can read them by its
                    // own indexes.
                    String sql = "SELECT ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdFreq, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE  "
                            +"FROM ORDRUT "
                            +"WHERE ORDRUT.fcOrdDiaSem = '"+ String.format(Locale.getDefault(),"%d", sem) +"' "
                            +"AND ORDRUT.fiOrd_Ind = '"+ String.format(Locale.getDefault(),"%d", ind)+ "' "
                            +"AND ORDRUT.fiOrdRuta = "+ ri +" AND ORDRUT.fiOrdOrden = "+ oi;
                    Cursor cP = db.rawQuery(sql, null);
                    if(cP.moveToFirst()){
                        do {
                            boolean lValidaCli;
                            lValidaCli = true;
                            // SI ES NECESARIO FILTRA POR VIS SEMANA PAR - IMPAR
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                lValidaCli = true;
                                if (pcVerPar.trim().equals("0") && plVisDiaria && cP.getString(2).trim().equals("QP")) {
                                    // PAR NO VISITA
                                    lValidaCli = false;
                                }
                                if (pcVerImpar.trim().equals("0") && plVisDiaria && cP.getString(2).trim().equals("QI")) {
                                    // IMPAR NO VISITA
                                    lValidaCli = false;
                                }
                            }
                            // ES SOLO COBRO
                            if (plSoloCobro) {
                                lValidaCli = TienePCOB(cP.getString(3), cP.getInt(4));
                            }
                            // If several rows match, the last one that passes wins.
                            if (lValidaCli) {
                                pcNextCl  = cP.getString(0);
                                piNextDE  = cP.getInt(1);
                                piXXRuta  = ri;
                                piXXOrden = oi;
                            }
                        } while (cP.moveToNext());
                    }
                    cP.close();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "VisitaGeneral() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // This is called even after an exception, with whatever was found up to that point.
        PintaRuta(pcNextCl, piNextDE);

        return !pcNextCl.trim().equals("");
    }


    /* ---------------------------------------------------------------------------- */
    /*   M E N U                                                                    */
    /* ---------------------------------------------------------------------------- */
    private Menu myMenu;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Titulo de la activity
            getActivity().setTitle("Ventas");
            // Identificamos el menu de la activity
            getActivity().getMenuInflater().inflate(R.menu.ventas, menu);
            menu.add(0, DocRecogidos, 0, "Documentos Recogidos");
            menu.add(0, NuevosCli, 0, "Nuevos Clientes");
            menu.add(0, Estadisticas, 0, "Estadisticas");
            menu.add(0, DepositoCli, 0, "Depositos Cliente");
            menu.add(0, Camara, 0, "Fotos Cliente");
            menu.add(0, MediosCed, 0, "Medios Cedidos").getIntent();
            menu.add(0, OnlineCli, 0, "ON-LINE Cliente").getIntent();
            menu.add(0, Liquidacion, 0, "Liquidacion").getIntent();
            menu.add(0, Avisos, 0, "Nuevo Aviso").getIntent();
            menu.add(0, ModfCli, 0, "Modificar Cliente").getIntent();
            menu.add(0, Objetivos, 0, "Seguimiento Objetivos");

            if (HayPedImportados()) {
               menu.add(0, PedImpor, 0, "Pedidos Importados");
            }

            // - Si visita de solo cobro, quitamos pedir documentos.
            if (plSoloCobro) {
                menu.getItem(3).setEnabled(false);
            }
            if (plGasoleos) {
                menu.add(0, Albarancircu, 0, "Albaran Circulacion");
            }

            // getItem takes a position, not the id given to add. These positions match ids 5 to 9
            // and 12 only while the inflated layout holds three items. The optional items are
            // added after position 13, so these positions stay put.
            menu.getItem(5).setEnabled(false);
            menu.getItem(6).setEnabled(false);
            menu.getItem(7).setEnabled(false);
            menu.getItem(8).setEnabled(false);
            menu.getItem(9).setEnabled(false);
            // Client-specific entries start disabled, and TestMENU enables them once a real client
            // is loaded.
            menu.getItem(12).setEnabled(false);

            this.myMenu = menu;
            // CONDICIONES Y VISBILIDAD DE LOS MENU
            TestMENU(etCliente.getText().toString(), StringToInteger(etDE.getText().toString().trim()));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "onCreateOptionsMenu() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Builds the same items as onCreateOptionsMenu, so both lists must be kept in step or the
     * positions used by TestMENU will shift.
     */
    private void masMenu(Menu menu) {
        menu.add(0, DocRecogidos, 0, "Documentos Recogidos");
        menu.add(0, NuevosCli, 0, "Nuevos Clientes");
        menu.add(0, Estadisticas, 0, "Estadisticas");
        menu.add(0, DepositoCli, 0, "Depositos Cliente");
        menu.add(0, Camara, 0, "Fotos Cliente");
        menu.add(0, MediosCed, 0, "Medios Cedidos").getIntent();
        menu.add(0, OnlineCli, 0, "ON-LINE Cliente").getIntent();
        menu.add(0, Liquidacion, 0, "Liquidacion").getIntent();
        menu.add(0, Avisos, 0, "Nuevo Aviso").getIntent();
        menu.add(0, ModfCli, 0, "Modificar Cliente").getIntent();
        menu.add(0, Objetivos, 0, "Seguimiento Objetivos");
        if (HayPedImportados()) {
            menu.add(0, PedImpor, 0, "Pedidos Importados");
        }
        if (plSoloCobro) {
            menu.getItem(3).setEnabled(false);
        }
        if (plGasoleos) {
            menu.add(0, Albarancircu, 0, "Albaran Circulacion");
        }
        menu.getItem(5).setEnabled(false);
        menu.getItem(6).setEnabled(false);
        menu.getItem(7).setEnabled(false);
        menu.getItem(8).setEnabled(false);
        menu.getItem(9).setEnabled(false);
        menu.getItem(12).setEnabled(false);

    }

    /**
     * Any exception, including a VAR or Plus string shorter than the index read, silently stops
     * the remaining steps.
     */
    private void TestMENU(String pcTienda, int piDE) {
        try {
            if (myMenu != null) {
                // A menu with only the inflated items has not received the added items yet.
                if (myMenu.size() <= 2) {
                    masMenu(myMenu);
                }
                myMenu.getItem(0).setVisible(TestAvisos(pcTienda,piDE));
                myMenu.getItem(1).setVisible(TestEncuestas(pcTienda, piDE, piXXRuta) > 0);
                myMenu.getItem(2).setVisible(TieneNotifica());
                myMenu.getItem(13).setEnabled(TieneObjetivos());
                // Objectives are hidden, not just greyed out, when there are none.
                if (!myMenu.getItem(13).isEnabled()) {
                    myMenu.getItem(13).setVisible(false);
                }
                // The 26th character of the agent's VAR string allows new clients (position 4).
                // The 21st, read below, allows editing a client (position 12).
                if (!oAgente.getVAR().substring(25, 26).trim().equals("1")) {
                    myMenu.getItem(4).setEnabled(false);
                }
                // An empty code or "NUEVO CLIE" means there is no stored client, so every
                // client-specific entry stays disabled.
                if (pcTienda.trim().equals("")) {
                    myMenu.getItem(5).setEnabled(false);
                    myMenu.getItem(6).setEnabled(false);
                    myMenu.getItem(7).setEnabled(false);
                    myMenu.getItem(8).setEnabled(false);
                    myMenu.getItem(9).setEnabled(false);
                    myMenu.getItem(12).setEnabled(false);
                } else {
                    if (pcTienda.trim().equals("NUEVO CLIE")) {
                        myMenu.getItem(5).setEnabled(false);
                        myMenu.getItem(6).setEnabled(false);
                        myMenu.getItem(7).setEnabled(false);
                        myMenu.getItem(8).setEnabled(false);
                        myMenu.getItem(9).setEnabled(false);
                        myMenu.getItem(12).setEnabled(false);
                    } else {
                        myMenu.getItem(5).setEnabled(false);
                        if (!plSoloCobro && TieneEstad(pcTienda, piDE)) {
                            myMenu.getItem(5).setEnabled(true);
                        }
                        myMenu.getItem(6).setEnabled(true);
                        if (TieneDepo(pcTienda, piDE)) {
                            Depositos(pcTienda, pcDE);
                            lyExpositores.setVisibility(View.VISIBLE);
                        } else {
                            lyExpositores.setVisibility(View.GONE);
                        }
                        myMenu.getItem(7).setEnabled(false);
                        if (TieneFotos(pcTienda, piDE)) {
                            myMenu.getItem(7).setEnabled(true);
                        }
                        myMenu.getItem(8).setEnabled(false);
                        if (TieneMedio(pcTienda, piDE)) {
                            myMenu.getItem(8).setEnabled(true);
                        }
                        myMenu.getItem(9).setEnabled(true);
                        if (oAgente.getVAR().substring(20, 21).trim().equals("1")) {
                            myMenu.getItem(12).setEnabled(true);
                        }
                    }
                }
                // The VIP button starts hidden with the title shown. It is shown only for a real
                // client when the 8th character of Plus is "1".
                btnVIP.setVisibility(View.GONE);
                tvTitucli.setVisibility(View.VISIBLE);
                if (!pcTienda.trim().equals("") && !pcTienda.trim().equals("NUEVO CLIE") && oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
                    BotonVIP(pcTienda, piDE);
                }
            }
        } catch (Exception e) {
            // Errores de menu ignorados
        }
    }

    /* ---------------------------------------------------------------------------- */
    /*   B O T ON   V I P   F I D E L I Z A C I ON                                  */
    /* ---------------------------------------------------------------------------- */
    private String pcClaTramo;
    private void BotonVIP(String pcCliVIP, int piDE) {
        // Carga el boton VIP si procede
        try {
            pcClaTramo = gestorCLI.Fidelizacion(pcCliVIP, piDE, etFecha.getText().toString());
            // Padding with 15 spaces lets a result of 70 characters or more reach the 85 needed
            // for the key. Example: a 75-character result becomes 90 long, and the key is those 75
            // characters plus 10 spaces.
            pcClaTramo = pcClaTramo + "               ";
            if (pcClaTramo.length() >= 85) {
                pcClaTramo = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcClaTramo.substring(0, 85) +"'";
            }
            // Only a blank result keeps the title. Any lookup error also brings the title back.
            if (!pcClaTramo.trim().equals("")) {
                tvTitucli.setVisibility(View.GONE);
                btnVIP.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            btnVIP.setVisibility(View.GONE);
            tvTitucli.setVisibility(View.VISIBLE);
        }
    }
    private int piRutaRep, piRutaMov;
    // -1 is the starting value until it is assigned. It is sent as the "indice", "agente" and
    // "formapago" extras to FrmNuevoCli.
    /**
     * Stays -1 until a new-client form returns.
     */
    private int piFRIndice = -1;

    // Indica si hay fotos del cliente/DE en el album de clientes
    private boolean TieneFotos(String cliente, int DE) {
        boolean plReturn = false;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File myDir;
                // From FROYO on the public album folder factory is used. The base factory is used
                // below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    myDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                } else {
                    myDir = new BaseAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                }
                if (myDir != null) {
                    File[] files = new File(myDir.getAbsolutePath()).listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String fileName = files[i].getName();
                                if (fileName != null) {
                                    // The pattern is "NEWCLI", the trimmed client code and the DE
                                    // padded to three digits. For example, client " 123 " with DE
                                    // 7 gives "NEWCLI123007". Only the start of the file name is
                                    // compared.
                                    String cadena = "NEWCLI" + cliente.trim() + String.format(Locale.getDefault(), "%03d", DE);
                                    // One matching file is enough, so the loop stops at the first
                                    // hit. If storage is not mounted, the album folder is null,
                                    // the folder cannot be listed or an error occurs, the result
                                    // stays false.
                                    if (fileName.substring(0, cadena.length()).equals(cadena)) {
                                        plReturn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "TieneFotos() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return plReturn;
    }

    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            final int id = item.getItemId();

            if (id == R.id.action_avisos) {
                consultaAvisos();
                return true;

            } else if (id == R.id.action_encuestas) {
                // ENCUESTAS
                int piDeclienteNC = TestEncuestas(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                // A result of 1 opens a single survey for the client. Any other value opens the
                // client's survey history. consultaEncuestas follows the same rule.
                if (piDeclienteNC == 1) {
                    //Encuesta nueva
                    verEncuesta(ConsultaEncuestaCli(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta), MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                } else {
                    // Mostrar todo el historico de encuestas
                    verListaEncuestasCliente(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                }
                return true;

            } else if (id == R.id.action_notificaciones) {
                // The code typed on screen is passed unpadded here. The survey option pads it to
                // 10 with LPAD first.
                final boolean plClienteLeido = this.leeCliente(this.etCliente.getText().toString(), this.etDE.getText().toString());
                if (plClienteLeido) {
                    Intent intent = new Intent(getActivity(), FrmNotificaciones.class);
                    intent.putExtra("pcShURL", pcShURL);
                    intent.putExtra("pcPantalla", "FrmVentas");
                    intent.putExtra("pcCliente", this.etCliente.getText().toString());
                    intent.putExtra("piEmpresa", Integer.parseInt(this.pcShEmpresa));
                    intent.putExtra("piDelegacion", Integer.parseInt(this.pcShDelegacion));
                    intent.putExtra("piEjercicio", oGeneral.getEje());
                    intent.putExtra("piDE", Integer.parseInt(this.etDE.getText().toString()));
                    intent.putExtra("piAge", this.oAgente.getCodigo());
                    intent.putExtra("plAutomati", false);
                    startActivity(intent);
                } else {
                    DialogoAviso("", "Cliente inexistente", "", false);
                    this.btnOK.setEnabled(true);
                    this.etCliente.requestFocus();
                }
                return true;

            // Resto de opciones: ids numericos de los elementos del menu
            } else if (id == Objetivos) {
                Intent intent = new Intent(getActivity(), FrmEligeObjetivos.class);
                startActivity(intent);
                return true;

            } else if (id == DocRecogidos) {
                startActivity(new Intent(getActivity(), FrmDocRecogidos.class));
                return true;

            } else if (id == NuevosCli) {

                // The FR fields are only adjusted when a client is loaded and plSWFR is false.
                // Otherwise they are sent to FrmNuevoCli exactly as they stand.
                if (oCliente != null && !plSWFR) {

                    // A fiscal name means the data describes a new client, so code, DE and route
                    // are cleared and no existing client is referenced.
                    if (this.pcFRnomfis != null && !this.pcFRnomfis.equals("")) {
                        // con nombre fiscal
                        pcFRCod = "";
                        piFRDe = 0;
                        piFRruta = 0;
                    } else {
                        // cliente existente, se le pasa el codigo y DE actual del cliente
                        pcFRCod = oCliente.getCodigo();
                        piFRDe = oCliente.getDE();
                        // The current route is copied only for send modes "2" and "3". Any other
                        // mode keeps whatever piFRruta already held.
                        if (pcCliEnvio.trim().equals("2")) {
                            // envio por ruta
                            piFRruta = piXXRuta;
                        } else if (pcCliEnvio.trim().equals("3")) {
                            // ruta proximos movimientos
                            piFRruta = piXXRuta;
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), FrmNuevoCli.class);
                intent.putExtra("nomf", this.pcFRnomfis);
                intent.putExtra("nomc", pcFRnomcom);
                intent.putExtra("tact", pcFRtacto);
                intent.putExtra("dirr", pcFRdirecc);
                intent.putExtra("pobl", pcFRpobla);
                intent.putExtra("codpo", pcFRcodpo);
                intent.putExtra("prov", pcFRprovi);
                intent.putExtra("ciff", pcFRcif);
                intent.putExtra("telf", pcFRTlf);
                intent.putExtra("regi", this.piFRregi);
                intent.putExtra("tari", this.piFRtari);
                intent.putExtra("tifa", this.piFRtipofac);
                intent.putExtra("ruta", this.piFRruta);
                intent.putExtra("dias", this.pcFRdias);
                intent.putExtra("frecu", this.pcFRfrecu);
                intent.putExtra("sigla", this.pcFRsigla);
                intent.putExtra("email", this.pcFRemail);
                intent.putExtra("estab", this.piFRestab);
                intent.putExtra("num", this.pcFRnum);
                intent.putExtra("longitud", this.pdFRLongitud);
                intent.putExtra("latitud", this.pdFRLatitud);
                intent.putExtra("motivo", this.pcFRMotivo);
                intent.putExtra("maper", this.pcFRMAper);
                intent.putExtra("mcier", this.pcFRMCier);
                intent.putExtra("taper", this.pcFRTAper);
                intent.putExtra("tcier", this.pcFRTCier);
                intent.putExtra("indice", this.piFRIndice);
                intent.putExtra("codigo", this.pcFRCod);
                intent.putExtra("de", this.piFRDe);
                intent.putExtra("codigoBaja", this.pcFRCodBaja);
                intent.putExtra("deBaja", this.piFRDeBaja);
                intent.putExtra("check", this.pcFRCheck);
                intent.putExtra("agente", this.piFRIndice);
                intent.putExtra("formapago", this.piFRIndice);

                // The request code tells this fragment's onActivityResult which screen returned.
                // Codes 5 and 6 below work the same way for the other screens.
                startActivityForResult(intent, 2); // es un Fragment
                return true;

            } else if (id == ModfCli) {
                if (!this.etCliente.getText().toString().trim().equals("")) {
                    // oGeneral is reloaded and RutaActual is called before piRutaRep and piRutaMov
                    // go into the intent, so the extras reflect the state after that call.
                    oGeneral = gestorGEN.leeGeneral();
                    RutaActual();
                    Intent intent = new Intent(getActivity(), FrmCliModf.class);
                    intent.putExtra("codCli", this.etCliente.getText().toString()); //Cliente
                    intent.putExtra("deCli", this.etDE.getText().toString());
                    intent.putExtra("rutaRep", this.piRutaRep);
                    intent.putExtra("rutaMov", this.piRutaMov);
                    startActivity(intent);
                }
                return true;

            } else if (id == Avisos) {
                Intent intent = new Intent(getActivity(), FrmNotas.class);
                intent.putExtra("Cliente", "");
                intent.putExtra("DE", 0);
                intent.putExtra("nomf", "");
                intent.putExtra("nomc", "");
                intent.putExtra("piNumAvi", 0);
                startActivity(intent);
                return true;

            } else if (id == Estadisticas) {
                // Statistics are not offered while plSWFR is set. The online query below follows
                // the same rule.
                if (!plSWFR) {
                    consultaEstadisticas();
                }
                return true;


            } else if (id == Liquidacion) {
                Intent intent = new Intent(getActivity(), FrmVPLiquida.class);
                startActivity(intent);
                return true;

            } else if (id == Camara) {
                consultaGaleria();
                return true;

            } else if (id == MediosCed) {
                consultaMedios();
                return true;

            } else if (id == OnlineCli) {
                if (!plSWFR) {
                    CliOnLine();
                }
                return true;

            } else if (id == PedImpor) {
                startActivityForResult(new Intent(getActivity(), FrmDocPedImpor.class), 5);
                return true;

            } else if (id == Albarancircu) {
                startActivityForResult(new Intent(getActivity(), FrmAlbaranCircu.class), 6);
                return true;

            } else if (id == DepositoCli) {
                consultaDepositos(true);
                return true;
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "onOptionsItemSelected() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return super.onOptionsItemSelected(item);
    }

    // An option of 1 opens a single survey for the client. Any other value opens the survey
    // history.
    private void consultaEncuestas(int piDeclienteNC, String cliente, int DE, int acceso) {
        try {
            if (piDeclienteNC == 1) {
                verEncuesta(ConsultaEncuestaCli(cliente, DE, acceso), cliente, DE, acceso);
            } else {
                verListaEncuestasCliente(cliente, DE, acceso);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaEncuestas() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private void consultaGaleria() {
        try {
            // Nothing happens when the client field is blank. Statistics and the client edit
            // screen follow the same rule.
            if (!this.etCliente.getText().toString().trim().equals("")) {

                String cliente = this.etCliente.getText().toString().trim();
                int DE = StringToInteger(this.etDE.getText().toString().trim());

                Intent intent = new Intent(getActivity(), FrmGaleriaCli.class);
                Bundle bundle = new Bundle();

                bundle.putString("Cliente", cliente);
                bundle.putInt("DE", DE);

                // The list is a field reused between calls, so it is emptied first. Otherwise
                // photos from the previously viewed client would be passed on as well.
                Lista_imgcli.clear();

                // Leo las fotos del cliente y se las paso al FrmGaleriaCli para que las muestre
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File myDir;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                        myDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                    } else {
                        myDir = new BaseAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                    }
                    if (myDir != null) {
                        File[] files = new File(myDir.getAbsolutePath()).listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String fileName = files[i].getName();
                                if (fileName != null) {
                                    // Uses the same "NEWCLI" + client + three-digit DE prefix as
                                    // TieneFotos, so both methods agree on which photos belong to
                                    // a client and DE.
                                    String cadena = "NEWCLI" + cliente.trim() + String.format(Locale.getDefault(), "%03d", DE);
                                    if (fileName.substring(0, cadena.length()).equals(cadena)) {
                                        // Full paths are stored, not bare file names, so the
                                        // gallery can open each file directly.
                                        Lista_imgcli.add(myDir.getAbsolutePath() + "/" + fileName);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
                }
                bundle.putStringArrayList("ListaImagenesCliente", Lista_imgcli);

                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaGaleria() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private void consultaEstadisticas() {
        try {
            if (!this.etCliente.getText().toString().trim().equals("")) {
                Intent intent = new Intent(getActivity(), FrmEstadisticas.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", this.etCliente.getText().toString());
                bundle.putInt("DE", StringToInteger(this.etDE.getText().toString().trim()));

                String nomf = this.tvNombrefis.getText().toString();
                String nomc = this.tvNombrecom.getText().toString();
                bundle.putString("NomF", nomf);
                bundle.putString("NomC", nomc);
                // A checked box counts only while it is visible, so a hidden but checked box is
                // sent as false.
                bundle.putBoolean("DOS", this.chkDOS.getVisibility() == View.VISIBLE && this.chkDOS.isChecked());
                bundle.putString("Pegar", "0");

                bundle.putString("Prov", this.pcProvNota);

                intent.putExtras(bundle);

                startActivity(intent);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaEstadisticas() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private boolean HayPedImportados() {
        boolean plReturn = true;
        try {
            // The database is opened on demand if it was never opened or has been closed.
            if (this.db == null || !this.db.isOpen()) {
                this.AbrirBD();
            }
            String sql = "SELECT * FROM PEDIMPCAB";
            // Only a count of 0 means there are no imported orders. An exception also returns
            // false.
            if (this.ExecuteScalar(sql) == 0) {
                plReturn = false;
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "HayPedImportados() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            plReturn = false;
        }

        return plReturn;
    }

    private void CliOnLine() {

        // pcUsu stays null when CargaUsuario found no row for the agent. In that case no query is
        // built and only the toast is shown.
        if (this.pcUsu != null) {
            try {

                String pc;

                if (isOnline()) {
                    // Five characters from getVarios are taken and placed after the colon, so they
                    // fill the port slot of the address built below.
                    pc = oGeneral.getVarios().substring(35, 40).trim();
                    pc = "//" + this.pcShHttpEX.trim() + ":" + pc.trim(); // "//" + "HTTP" + ":" + "PUERTO_ENTRADA"
                    pc = pc + "/TeraWeb/ConsulCliAndroid.aspx?";
                    pc = pc + "Usu=" + this.pcUsu.trim();
                    pc = pc + "&Emp=" + pcShEmpresa;
                    pc = pc + "&Empnom=" + oGeneral.getNomFiscal();
                    pc = pc + "&Del=" + pcShDelegacion;
                    // The exercise is padded to four digits, so 24 is sent as "0024". The agent
                    // code below is padded to three digits, so 7 is sent as "007".
                    pc = pc + "&Ejer=" + String.format(Locale.getDefault(), "%04d", oGeneral.getEje());
                    pc = pc + "&Emisor=" + this.pcShEmisor;
                    pc = pc + "&Agente=" + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
                    pc = pc + "&Agenom= " + oAgente.getNom();
                    pc = pc + "&CliCod=" + etCliente.getText().toString().trim();
                    pc = pc + "&DirEnv=" + StringToInteger(etDE.getText().toString().trim());
                    pc = pc + "&Host=" + pcShHttp.trim(); // Cod. Host Enterprise para Cliente WEB
                    pc = pc + "&Puerto=5162";
                    pc = pc + "&bbdd=" + pcShLicencia.trim() + "Tera01";

                    String uri = pc;

                    Intent intent = new Intent(getActivity(), FrmWebView.class);
                    Bundle b = new Bundle();
                    b.putString("Direccion", "http:" + uri);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Aviso("Consulta ON-LINE", "Dispositivo sin conexion a INTERNET.");
                }

            } catch (Exception e) {
                Toast toast1 = Toast.makeText(getActivity(), "CliOnLine() " + e.getMessage(), Toast.LENGTH_LONG);
                toast1.show();
            }
        } else {
            Toast toast1 = Toast.makeText(getActivity(), "Agente sin usuario", Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Sin permiso para consultar el estado de la red se da por conectado
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // There is no active network when networkInfo is null. An exception shows a toast and
            // also reports offline.
            return networkInfo != null && networkInfo.isConnected();

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "isOnline() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
        return false;
    }

    // DADES DE LA DB:
    private boolean CargaGenerales() { //General.
        boolean plReturn;
        try {
            oGeneral = gestorGEN.leeGeneral();

            if (oGeneral != null) {

                this.pcCliEnvio = oGeneral.getSelCli();
                // The third character of getFun must be "1" and the send mode must be "3". This
                // method only ever sets plVisDiaria to true and never clears it.
                if (oGeneral.getFun().substring(2, 3).trim().equals("1") && this.pcCliEnvio.trim().equals("3")) {
                    this.plVisDiaria = true;
                }

                plReturn = true;
            } else {
                plReturn = false;
            }

        } catch (Exception e) {
            plReturn = false;
            Toast toast1 = Toast.makeText(getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return plReturn;
    }

    // Returns false when the agent set in the general settings is not found or the read fails.
    private boolean CargaAgente() { //Agente.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return (oAgente != null);
    }

    private void CargaUsuario() {
        String pcSql = "SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + this.oGeneral.getAge();
        Cursor crs = this.db.rawQuery(pcSql, null);

        try {
            if (crs.moveToFirst()) {
                // If several users share the agent, the last row read wins. With no rows, pcUsu
                // keeps its previous value, which starts as null.
                do {
                    this.pcUsu = crs.getString(0);

                } while (crs.moveToNext());
            }
            // The cursor is closed on both the normal path and the error path.
            crs.close();
        } catch (Exception e) {
            crs.close();
            Toast toast1 = Toast.makeText(getActivity(), "CargaUsuario() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    // Eventos del Cliente:
    private boolean leeCliente(String cliente, String DE) { // Cliente.
        try {
            // The route is reset before every lookup, whether or not the client is found.
            piXXRuta = 0;
            oCliente = gestorCLI.leeCliente(cliente, DE);
            if (oCliente != null) {
                // pcLeido only changes when the client exists. A missing client disables the
                // screen through ActiPanta(false) and returns false.
                this.pcLeido = cliente;
                ActiPanta(true);
                return true;
            } else {
                ActiPanta(false);
            }
        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "leeCliente() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return false;
    }

    private boolean TieneDE(String cliente) {
        try {
            // The code is left-padded to 10 before the lookup, matching the padding used for the
            // survey queries.
            cliente = MdShared.LPAD(cliente, 10);

            return gestorCLI.TieneDE(cliente);

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "TieneDE() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return false;
    }

    private TextView lblDto, tvNombrefis, tvNombrecom;
    /**
     * Set when Enter hands focus to DE for a client with DEs. While true, the client focus-loss
     * handler skips the not-found dialog.
     */
    private boolean plYaDialog = false;

    public void eventosEDIT() {

        // This try only covers registering the listeners. Exceptions thrown later inside the
        // callbacks, such as substring on a short Varios, are not caught here.
        try {
            etCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Acts only when focus is lost with a non-empty client and plYaCli unset.
                    // Every other case, including losing focus with an empty field, falls into the
                    // reset branch below.
                    if(!hasFocus && !plYaCli && !etCliente.getText().toString().trim().equals("")){
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){
                           if( TieneDE(etCliente.getText().toString())){

                               //Con licencia GRE o callejero por referencias, se abre el Callejero para elegir
                               if((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1")) ){
                                    // plYaDE makes the callejero open once per entered code. It is
                                    // cleared whenever the client text changes.
                                    if (!plYaDE) {
                                        piFoco = 2;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                               }
                               etCliente.setNextFocusDownId(R.id.etDe);
                           }else{
                               etCliente.setNextFocusDownId(R.id.etFecha);
                               PintaCli(false);
                           }

                        }else{
                            if(!plYaDialog){
                                // Same order as the Enter path: capture client/DE for the message
                                // before clearing the field.
                                pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                                DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                                btnOK.setEnabled(true);
                                etCliente.setText("");
                                pcPuesto = "";
                            }
                        }
                    }else{
                        piFoco = 1;
                        plYaCli = false;
                        plSwPri = true;
                        if(!etCliente.getText().toString().trim().equals("")) {
                            etCliente.selectAll();
                        }
                    }
                }
            });

            etCliente.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !etCliente.getText().toString().trim().equals("")) {
                        if (leeCliente(etCliente.getText().toString(), etDE.getText().toString())) {
                            // The deposits flag is only reset on the Enter path after a successful
                            // lookup.
                            plSiDepositos = false;
                            if (TieneDE(etCliente.getText().toString())) {
                                //Con licencia GRE o callejero por referencias, se abre el Callejero para elegir
                                etCliente.setNextFocusDownId(R.id.etDe);

                                if ((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                    if (!plYaDE) {
                                        piFoco = 2;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                                }
                            } else {
                                // etFecha becomes the next focus target only when it is enabled.
                                // Otherwise the previous target is kept.
                                if(etFecha.isEnabled()) {
                                    etCliente.setNextFocusDownId(R.id.etFecha);
                                }
                                PintaCli(false);
                                AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                                // The entry is recorded before CargaGenerales reloads. The failure
                                // paths record "0","0","0" with an empty client and DE 0 instead.
                                gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                                CargaGenerales();
                            }
                        } else {
                            //Con DE "000" y cliente con DE, se abre el Callejero o se pasa el foco al DE
                            if(etDE.getText().toString().equals("000") && TieneDE(etCliente.getText().toString()))
                            {
                                if((pcShLicencia.trim().equals("GRE")) || (oGeneral.getVarios().substring(3, 4).trim().equals("1")) ){
                                    if (!plYaDE) {
                                        // piFoco 1 makes consultaClientes dismiss customDialog
                                        // before launching, unlike the piFoco 2 paths.
                                        piFoco = 1;
                                        consultaClientes();
                                        plYaDE = true;
                                    }
                                }else {
                                    piFoco = 2;
                                    etCliente.setNextFocusDownId(R.id.etDe);
                                    plYaDialog = true;
                                }
                            }else{
                                // pcNo must be built before the text is cleared. setText("") also
                                // fires afterTextChanged, which rewrites pcPuesto and resets
                                // plYaDE.
                                pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                                etCliente.setText("");
                                pcPuesto = "";
                                btnOK.setEnabled(true);

                                DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                            }
                        }
                        // Consuming Enter on ACTION_DOWN keeps the default Enter handling from
                        // also running. Enter's ACTION_UP still returns false.
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_MENU ) {
                        // Any key press except Enter or Menu resets DE to "000". The first press
                        // after the field gains focus (plSwPri) also empties the client text, so
                        // typing replaces the previous code.
                        etDE.setText("000");
                        if (plSwPri) {
                            plSwPri = false;
                            etCliente.setText("");
                            plYaDE = false;
                        }
                    } else if(keyCode != KeyEvent.KEYCODE_ENTER){
                        etDto.setText("");
                    }
                    return false;
                }
            });

            etCliente.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // pcPuesto mirrors the client text on every change. plYaDE is reset so a new
                    // code can open the callejero again.
                    pcPuesto = etCliente.getText().toString();
                    plYaDE = false;
                }
            });

            etDE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Posted so the keyboard request runs after the focus change completes. It
                    // runs on both gaining and losing focus.
                    etDE.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etDE, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    // On success this path only paints the client and moves to etFecha. Unlike the
                    // Enter handler, it calls neither AveriguaRuta nor GrabaTipoEntrada.
                    if(!hasFocus && !plYaCli && !etCliente.getText().toString().trim().equals("")){
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){

                            PintaCli(false);

                            etDE.clearFocus();

                            etFecha.requestFocus();
                            etFecha.setCursorVisible(true);

                        }else{
                            pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                            btnOK.setEnabled(true);

                            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);

                            Cancelar();

                            gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
                            CargaGenerales();

                        }
                    }else{
                        piFoco = 2;
                        plYaCli = false;
                    }
                }
            });

            etDE.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !etCliente.getText().toString().trim().equals("")) {
                        if(leeCliente(etCliente.getText().toString(), etDE.getText().toString())){
                            PintaCli(false);

                            AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                            gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                            CargaGenerales();

                            etDE.clearFocus();

                            etFecha.requestFocus();
                            etFecha.setCursorVisible(true);

                        }else{
                            pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                            btnOK.setEnabled(true);

                            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);

                            Cancelar();

                            gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
                            CargaGenerales();
                        }
                        return true;
                    }
                    return false;
                }
            });

            etFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 3;
                    }
                }
            });

            etFechaSum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 4;
                    }
                }
            });

            spTipDoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 5;
                    }
                }
            });

            spAccion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        piFoco = 6;
                    }
                }
            });

            etDto.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // This field reacts on ACTION_UP, while the
                    // client and DE fields react on ACTION_DOWN. An invalid discount keeps focus
                    // here.
                    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                         if(!TestDto(etDto.getText().toString())){
                             etDto.requestFocus();
                         } else{
                             etFecha.requestFocus();
                         }
                        return true;
                    }
                    return false;
                }
            });

            etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // A comma is accepted as the decimal separator, so "2,5" becomes 2.5 and
                        // is reformatted to getDeciDto decimals. A positive value is labelled
                        // Quebranto, and zero or negative Descuento. Non-numeric text and the
                        // label are left unchanged.
                        if(MdShared.isNumerico(etDto.getText().toString(), oGeneral.getDeciDto())){
                            float lnImporte = Float.parseFloat(etDto.getText().toString().replace(",", "."));
                            etDto.setText(MdShared.fFormataVer(lnImporte, oGeneral.getDeciDto()));
                            if (lnImporte > 0) {
                                lblDto.setText("% Quebranto:");
                            } else {
                                lblDto.setText("% Descuento:");
                            }
                        }

                        // btnMenos is hidden on every focus loss, whether or not the value parsed.
                        btnMenos.setVisibility(View.GONE);
                    } else {
                        piFoco = 7;
                        btnMenos.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), "eventosEDIT() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when a client is entered and chkDOS is checked. It then loads discount,
     * checkboxes and background from the DOS or the normal client values.
     */
    private boolean CheckDOS() {
        boolean lbDos = false;
        try {
            if (!etCliente.getText().toString().trim().equals("")) {

                if(chkDOS.isChecked()){
                    lbDos = true;
                    etDto.setText(MdShared.fFormataVer(this.oCliente.getDtoDos(), oGeneral.getDeciDto()));
                    if (oCliente.getDtoDos() > 0) {
                        lblDto.setText("% Quebranto:");
                    } else {
                        lblDto.setText("% Descuento:");
                    }

                    //Posición 3 de GesDOS: qué Descuento toma en DOS
                    if(oGeneral.getGesDOS().substring(2, 3).trim().equals("1")){
                        etDto.setText(MdShared.fFormataVer(this.oCliente.getDto(), oGeneral.getDeciDto()));
                        if (oCliente.getDto() > 0) {
                            lblDto.setText("% Quebranto:");
                        } else {
                            lblDto.setText("% Descuento:");
                        }
                    }

                    if(oGeneral.getGesDOS().substring(2, 3).trim().equals("2")){
                        lblDto.setText("% Descuento:");
                        etDto.setText(MdShared.fFormataVer(0f, oGeneral.getDeciDto()));
                    }

                    // CliSW holds the flags in pairs: the DOS values sit at indexes 9, 7, 5, 3 and
                    // the non-DOS values at 8, 6, 4, 2. Only "0" unchecks. A blank character trims
                    // to "" and checks the box. CliSW shorter than 10 characters throws and ends
                    // in the catch.
                    if (oCliente.getCliSW().substring(9, 10).trim().equals("0")) {
                        chkFac.setChecked(false);
                    } else {
                        chkFac.setChecked(true);
                    }
                    //LOGI
                    if (oCliente.getCliSW().substring(7, 8).trim().equals("0")) {
                        chkLogi.setChecked(false);
                    } else {
                        chkLogi.setChecked(true);
                    }
                    //PV
                    if (oCliente.getCliSW().substring(5, 6).trim().equals("0")) {
                        chkPV.setChecked(false);
                    } else {
                        chkPV.setChecked(true);
                    }
                    //TR
                    if (oCliente.getCliSW().substring(3, 4).trim().equals("0")) {
                        chkTR.setChecked(false);
                    } else {
                        chkTR.setChecked(true);
                    }

                    // The degradado background marks DOS mode and degradado_verde the normal mode,
                    // the same pairing PintaDOS uses.
                    lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));

                    return true;
                }else{
                    etDto.setText(MdShared.fFormataVer(this.oCliente.getDto(), oGeneral.getDeciDto()));
                    if (oCliente.getDto() > 0) {
                        lblDto.setText("% Quebranto:");
                    } else {
                        lblDto.setText("% Descuento:");
                    }

                    if (oCliente.getCliSW().substring(8, 9).trim().equals("0")) {
                        chkFac.setChecked(false);
                    } else {
                        chkFac.setChecked(true);
                    }
                    //LOGI
                    if (oCliente.getCliSW().substring(6, 7).trim().equals("0")) {
                        chkLogi.setChecked(false);
                    } else {
                        chkLogi.setChecked(true);
                    }
                    //PV
                    if (oCliente.getCliSW().substring(4, 5).trim().equals("0")) {
                        chkPV.setChecked(false);
                    } else {
                        chkPV.setChecked(true);
                    }
                    //TR
                    if (oCliente.getCliSW().substring(2, 3).trim().equals("0")) {
                        chkTR.setChecked(false);
                    } else {
                        chkTR.setChecked(true);
                    }

                    lyIni .setBackground(getResources().getDrawable(R.drawable.degradado_verde));

                    return false;
                }
            }

            return false;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CheckDOS() "+ e.getMessage(), Toast.LENGTH_LONG).show();
            // lbDos is only set once the DOS branch is entered, so a failure there still reports
            // DOS as active.
            return lbDos;
        }
    }

    public void PintaDOS(boolean pIniciar) {
        try {
            if (pIniciar) {
                chkDOS.setChecked(true);
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            } else {
                chkDOS.setChecked(false);
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PintaDOS() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches FrmConsuCli with request code 1. The client code is passed only when piFoco is 1 or
     * 2 and the client has DEs. Otherwise "Cliente" is empty.
     */
    public void consultaClientes(){
        try {
            String lcCliente = "";
            Intent i;
            if(piFoco == 2 && !etCliente.getText().toString().trim().equals("")){
                if(TieneDE(etCliente.getText().toString())){
                    lcCliente = etCliente.getText().toString();
                }
            }
            if(piFoco == 1 && !etCliente.getText().toString().trim().equals("")){
                if(TieneDE(etCliente.getText().toString())){
                    lcCliente = etCliente.getText().toString();
                    if(customDialog != null){
                        customDialog.dismiss();
                    }
                }
            }

            i = new Intent(getActivity(), FrmConsuCli.class);

            Bundle bundle = new Bundle();
            bundle.putString("Cliente", lcCliente);
            i.putExtras(bundle);
            startActivityForResult(i, 1);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaClientes() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches FrmPendCobro with request code 3, only when TienePCOB reports pending collections
     * for the client/DE.
     */
    public void consultaPCobro(){
        try {
            if (!etCliente.getText().toString().trim().equals("")) {
                if(TienePCOB(etCliente.getText().toString(), StringToInteger(etDE.getText().toString().trim()))){
                    Intent i = new Intent(getActivity(), FrmPendCobro.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Cliente", etCliente.getText().toString());
                    bundle.putInt("DE", StringToInteger(etDE.getText().toString()));
                    bundle.putString("NomF", tvNombrefis.getText().toString());
                    bundle.putString("NomC", tvNombrecom.getText().toString());
                    bundle.putInt("Ruta", piXXRuta);
                    i.putExtras(bundle);
                    startActivityForResult(i, 3);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaPCobro() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches FrmDepoCli with request code 4 without checking for deposits. Here the client code
     * is left-padded to 10 characters, while the other launchers pass it as typed.
     */
    public void consultaDepositos(boolean pModificar){
        try {
            if (!etCliente.getText().toString().trim().equals("")) {
                Intent i = new Intent(getActivity(), FrmDepoCli.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", MdShared.LPAD(etCliente.getText().toString(), 10));
                bundle.putInt("DE", StringToInteger(etDE.getText().toString()));
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());
                bundle.putBoolean("Modificar", pModificar);
                i.putExtras(bundle);
                startActivityForResult(i, 4);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaDepositos() "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private String pcFRCodBaja = ""; // Incidencia de Baja

    // Pedido Importados
    private boolean plVienePedImp = false;

    //Perfiles
    private Agente oAgente;


    // BBDD
    private SQLiteDatabase db;

    // Cargar Cliente suguerencias
    private boolean plAdios = false;


    // Abre la consulta de medios del cliente que este puesto
    public void consultaMedios() {
        // Does nothing while the client field is blank. Any failure is only reported in a toast.
        try {
            if (!etCliente.getText().toString().trim().equals("")) {
                Intent intent = new Intent(getActivity(), FrmMedios.class);
                Bundle b = new Bundle();
                b.putString("Cliente", etCliente.getText().toString());
                b.putInt("DE", StringToInteger(etDE.getText().toString()));
                b.putString("NomF", tvNombrefis.getText().toString());
                b.putString("NomC", tvNombrecom.getText().toString());
                intent.putExtras(b);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaMedios() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Recoge los valores devueltos por las pantallas lanzadas desde la venta
     *
     * @param requestCode pantalla que devuelve el resultado
     * @param resultCode  resultado de la pantalla
     * @param data        datos devueltos
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested on its own, and any exception ends in a toast naming this
        // method. plYaCus is reset on every return.
        try {
            plYaCus = false;
            // The dialog is dismissed whatever the result, but the client is only read on
            // RESULT_OK.
            if (requestCode == 1) { // seleccionar cliente (CUSTOM DIALOG)
                // Cerramos el dialogo si sigue abierto
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the intent must carry both "codigo" and "DE". A missing one
                    // throws and ends in the toast.
                    pcCodCli = data.getExtras().get("codigo").toString();
                    pcDE = data.getExtras().get("DE").toString();
                    if (leeCliente(pcCodCli, pcDE)) {

                        plSiDepositos = false;
                        PintaCli(false);

                        // Takes the client and DE from the fields on screen, not from pcCodCli and
                        // pcDE.
                        AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));

                        // Grabar la ultima entrada
                        gestorGEN.GrabaTipoEntrada("0", "1", "0", pcCodCli, StringToInteger(pcDE));
                        CargaGenerales();

                        // Se para seleccionar el texto cuando se dan 2 click en el box del cliente
                        if (!etCliente.getText().toString().trim().equals(""))
                            etCliente.selectAll();


                    } else {
                        // Shown as code/DE, e.g. "1234/5".
                        pcNo = pcCodCli + "/" + pcDE;
                        btnOK.setEnabled(true);
                        DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                        etCliente.setText("");
                    }
                }
            }
            if (requestCode == 2) { // Formulario Alta de Cliente
                if (resultCode == Activity.RESULT_OK) {
                    // 0 selects CONTADO below. Any other value is matched against the payment
                    // codes.
                    piFRFormaPago = data.getIntExtra("formapago", 0);
                    // Si no viene de Online
                    if (!data.getBooleanExtra("ONLINECLI", false)) {
                        piFRIndice = piFRtipofac = data.getIntExtra("indice", 0);
                        plSWFR = true;
                        pcFRnomfis = data.getStringExtra("nomf");
                        pcFRnomcom = data.getStringExtra("nomc");
                        pcFRtacto = data.getStringExtra("tact");
                        pcFRdirecc = data.getStringExtra("dirr");
                        pcFRpobla = data.getStringExtra("pobl");
                        pcFRcodpo = data.getStringExtra("codpo");
                        pcFRprovi = data.getStringExtra("prov");
                        pcFRcif = data.getStringExtra("ciff");
                        pcFRTlf = data.getStringExtra("telf");
                        piFRregi = data.getIntExtra("regi", 0);
                        // Tariff defaults to 1 when missing, unlike the other numbers, but the
                        // cancel path resets it to 0.
                        piFRtari = data.getIntExtra("tari", 1);
                        piFRtipofac = data.getIntExtra("tifa", 0);
                        piFRruta = data.getIntExtra("ruta", 0);
                        pcFRdias = data.getStringExtra("dias");
                        pcFRfrecu = data.getStringExtra("frecu");
                        piFRestab = data.getIntExtra("estab", 0);
                        pcFRsigla = data.getStringExtra("sigla");
                        pcFRemail = data.getStringExtra("email");
                        pcFRnum = data.getStringExtra("num");
                        pdFRLatitud = data.getFloatExtra("latitud", 0);
                        pdFRLongitud = data.getFloatExtra("longitud", 0);
                        pcFRMotivo = data.getStringExtra("motivo");
                        pcFRMAper = data.getStringExtra("maper");
                        pcFRMCier = data.getStringExtra("mcier");
                        pcFRTAper = data.getStringExtra("taper");
                        pcFRTCier = data.getStringExtra("tcier");
                        piFRIndice = data.getIntExtra("indice", 0);
                        pcFRCod = data.getStringExtra("codigo");
                        piFRDe = data.getIntExtra("de", 0);
                        pcFRCodBaja = data.getStringExtra("codigoBaja");
                        piFRDeBaja = data.getIntExtra("deBaja", 0);
                        pcFRCheck = data.getStringExtra("check");
                        // Marca el Cliente de Incidencia de Baja si lo hubiera
                        if (!pcFRCodBaja.trim().equals("")) {
                            // Abrimos la Bbdd solo si esta cerrada
                            if (db == null || !db.isOpen()) {
                                AbrirBD();
                            }
                            MarcarIncidenciaBaja(pcFRCodBaja, piFRDeBaja);
                        }

                        // GRABAR ULTIMA ENTRADA POR DEFECTO EL PRIMER CUADRO DE CLIENTE
                        TestMENU("NUEVO CLIE", 0);
                        lyExpositores.setVisibility(View.GONE);
                        gestorGEN.GrabaTipoEntrada("0", "0", "0", "NUEVO CLIE", 0);
                        CargaGenerales();
                        ptbPenCob.setVisibility(View.GONE);
                        plYaCli = true;

                        //DATOS A PINTAR DEL CLIENTE NUEVO
                        etCliente.setText("Nuevo");
                        etDE.setText("000");
                        tvNombrefis.setText(pcFRnomfis);
                        tvNombrecom.setText(pcFRnomcom);
                        tvTacto.setText(pcFRtacto);
                        tvtlf.setText(pcFRTlf);
                        tvHora.setText(Horario(pcFRMAper, pcFRMCier, pcFRTAper, pcFRTCier));

                        // Limpiamos los datos que no tiene el cliente nuevo
                        tvtlf2.setText("");
                        tvgui.setVisibility(View.GONE);

                        // A zero discount formatted with the configured number of decimals.
                        etDto.setText(MdShared.fFormataVer(0.0F, oGeneral.getDeciDto()));
                        lblDto.setText("% Descuento:");
                        chkFac.setChecked(false);
                        chkLogi.setChecked(false);
                        chkPV.setChecked(false);
                        chkTR.setChecked(false);

                        // Modificamos el spinner donde salga o no el albarán depende del tipo de factura
                        int x = tipDocAdapter.getPosition("Albaran");
                        if (piFRtipofac == 0) {
                            if (x != -1) {
                                tipDocAdapter.remove("Albaran");
                                tipDocAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (x == -1) {
                                if (!oAgente.getFAC().substring(0, 1).equals("0")) {
                                    tipDocAdapter.add("Albaran");
                                    tipDocAdapter.notifyDataSetChanged();
                                }
                            }
                        }


                        // Ponemos los combos con los valores por defecto
                        if (oAgente.getPED().substring(0, 1).equals("1") && oAgente.getFAC().substring(0, 1).equals("1")) {
                            // Permite las dos cosas
                            if (oAgente.getPriDoc().equals("1")) {
                                if (piFRtipofac == 0) {
                                    int i = tipDocAdapter.getPosition("Factura");
                                    spTipDoc.setSelection(i);
                                } else {
                                    int i = tipDocAdapter.getPosition("Albaran");
                                    spTipDoc.setSelection(i);
                                }
                            } else { // Pedido por defecto
                                int i = tipDocAdapter.getPosition("Pedido");
                                spTipDoc.setSelection(i);
                            }
                        } else {
                            if (oAgente.getFAC().substring(0, 1).equals("1")) {
                                if (piFRtipofac == 0) {
                                    int i = tipDocAdapter.getPosition("Factura");
                                    spTipDoc.setSelection(i);
                                } else {
                                    int i = tipDocAdapter.getPosition("Albaran");
                                    spTipDoc.setSelection(i);
                                }
                            } else {
                                // Pedido
                                int i = tipDocAdapter.getPosition("Pedido");
                                spTipDoc.setSelection(i);
                            }
                        }
                        // Depende del tipo de documento mostramos unas cosas u otras
                        SegunDocumento(spTipDoc.getSelectedItem().toString());

                        // Starts at the first entry, then moves to the first one named exactly
                        // "CONTADO" after trimming, if there is one.
                        if (piFRFormaPago == 0) {
                            spForpa.setSelection(0);
                            // Seleccionamos el contado
                            for (int i = 0; i < arrForpa.size(); i++) {
                                if (arrForpa.get(i).getNom().trim().equals("CONTADO")) {
                                    spForpa.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            // Finds the first entry whose code, read as a number through
                            // StringToInteger, equals the returned form of payment. y counts the
                            // entries skipped before that match, so y ends up as its index.
                            // Example: codes "001", "005", "010" with formapago 10 select position
                            // 2. If nothing matches, the spinner keeps the selection it had.
                            int x01 = 0;
                            int y = 0;
                            for (int i = 0; i < arrForpa.size(); i++) {
                                if (x01 == 0) {
                                    if (piFRFormaPago == StringToInteger(arrForpa.get(i).getCod())) {
                                        x01 = 1;
                                        spForpa.setSelection(y);
                                    } else {
                                        y++;
                                    }
                                }
                            }
                        }
                    }
                    // Si viene de Online
                    else {
                        // Online clients always use DE "0".
                        pcCodCli = data.getStringExtra("ONLINECLICOD");
                        pcDE = "0";
                        if (leeCliente(pcCodCli, pcDE)) {

                            plSiDepositos = false;
                            PintaCli(false);

                            AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));

                            // Grabar la ultima entrada
                            gestorGEN.GrabaTipoEntrada("0", "1", "0", pcCodCli, StringToInteger(pcDE));
                            CargaGenerales();

                            // Se para seleccionar el texto cuando se dan 2 click en el box del cliente
                            if (!etCliente.getText().toString().trim().equals(""))
                                etCliente.selectAll();


                        } else {
                            pcNo = pcCodCli + "/" + pcDE;
                            btnOK.setEnabled(true);
                            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                            etCliente.setText("");
                        }
                    }
                } else {
                    // Cancelled: every new-client field is reset. Visit days become seven "0"
                    // characters rather than empty.
                    plSWFR = false;
                    pcFRnomfis = "";
                    pcFRnomcom = "";
                    pcFRtacto = "";
                    pcFRdirecc = "";
                    pcFRpobla = "";
                    pcFRcodpo = "";
                    pcFRprovi = "";
                    pcFRcif = "";
                    pcFRTlf = "";
                    piFRregi = 0;
                    piFRtari = 0;
                    piFRtipofac = 0;
                    piFRruta = 0;
                    pcFRdias = "0000000";
                    pcFRfrecu = "";
                    piFRestab = 0;
                    pcFRsigla = "";
                    pcFRemail = "";
                    pcFRnum = "";
                    pdFRLatitud = 0;
                    pdFRLongitud = 0;
                    pcFRMotivo = "";
                    pcFRMAper = "";
                    pcFRMCier = "";
                    pcFRTAper = "";
                    pcFRTCier = "";
                    piFRIndice = 0;
                    pcFRCod = "";
                    piFRDe = 0;
                    pcFRCheck = "";

                    Cancelar();
                }
            }
            // The result code is not checked here. Without plSoloCobro, lines are only linked when
            // plSeguido is set.
            if (requestCode == 3) { // Formulario Cobro
                if (!plSoloCobro) {
                    if (plSeguido) {
                        // Si es factura o albaran
                        if (spTipDoc.getSelectedItem().equals("Factura") || spTipDoc.getSelectedItem().equals("Albaran")) {
                            // Comprobar Wifi por si los envios Onlines.
                            if (oGeneral.getcVar2().substring(40, 41).equals("1")) {
                                // Comprobar envio online
                                if (!EnviosOnline()) {
                                    // Mensaje No se puede enviar en Online
                                    DialogoAviso("AVISO", "Debe de tener activado Enivo Online", "", false);
                                    btnOK.setEnabled(true);
                                } else {
                                    // Lineas
                                    EnlaceLineas();
                                    // Limpiar los controles
                                    Cancelar();
                                }
                            } else {
                                // Lineas
                                EnlaceLineas();
                                // Limpiar los controles
                                Cancelar();
                            }
                        } else {
                            // Lineas
                            EnlaceLineas();
                            // Limpiar los controles
                            Cancelar();
                        }
                        plAdios = false;
                    }
                } else { // Solo si pide saltar siguiente
                    // Si no esta abierta la bbdd
                    if (db == null || !db.isOpen()) {
                        AbrirBD();
                    }
                    // Moves to the next client on the route only when VisitaGeneral succeeds. OK
                    // is enabled again in every case.
                    if (VisitaGeneral()) {
                        // Buscas al siguente Cliente de la Ruta
                        pcCodCli = pcNextCl;
                        // The next client's DE is padded to three digits, e.g. 5 becomes "005",
                        // the same width shown for a new client.
                        pcDE = String.format(Locale.getDefault(), "%03d", piNextDE);
                        if (leeCliente(pcCodCli, pcDE)) {
                            PintaCli(false);
                            // Grabar la ultima entrada
                            gestorGEN.GrabaTipoEntrada("0", "0", "1", pcCodCli, StringToInteger(pcDE));

                            CargaGenerales();
                            BorreEmailPrefe();
                        } else {
                            etCliente.requestFocus();
                        }
                    }
                    btnOK.setEnabled(true);
                }
            }

            // The result code is ignored. The client code is left-padded to 10 characters for the
            // deposit lookups, and the DE field must be numeric.
            if (requestCode == 4) { // Comprobar si tiene Expositores
                // Comprobar tiene si tiene depositos.
                if (TieneDepo(MdShared.LPAD(etCliente.getText().toString(), 10), Integer.parseInt(etDE.getText().toString()))) {
                    // Buscamos los depoisotos del cliente
                    Depositos(MdShared.LPAD(etCliente.getText().toString(), 10), etDE.getText().toString());
                    lyExpositores.setVisibility(View.VISIBLE);
                } else {
                    lyExpositores.setVisibility(View.GONE);
                }

                // Leaves plSiFrm and plSiDepositos true and plSiDialog false before returning to
                // the inventory.
                plSiFrm = true;
                plSiDialog = false;
                plSiDepositos = false;
                plSiDepositos = true;
                plSiDialog = false;
                // Volvemos al Inventario
                leeInventario(oCliente.getCodigo(), oCliente.getDE());
            }

            // The order header is read before the client, so it is available even if the client
            // read fails.
            if (requestCode == 5) { // Pedidos Importados
                if (resultCode == Activity.RESULT_OK) {
                    pcPIPedido = data.getStringExtra("TVPedido");
                    piPIEje = data.getIntExtra("TVEjer", 0);
                    pcPISerie = data.getStringExtra("TVSerie");
                    piPICentro = data.getIntExtra("TVCentro", 0);
                    piPITermi = data.getIntExtra("TVTerminal", 0);
                    pdPINumero = data.getFloatExtra("TVNumero", 0);
                    pcPICodCli = data.getStringExtra("TVCli");
                    piPIDE = data.getIntExtra("TVCliDE", 0);

                    // Buscamos el pedido antes de saltar
                    oPedImpCab = gestorPedImpCab.leePedImp(pcPIPedido, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero);

                    // Here the DE is passed unpadded, e.g. "5".
                    if (leeCliente(pcPICodCli, String.valueOf(piPIDE))) {
                        plSiDepositos = false;
                        PintaCli(false);
                        AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        // Grabar la ultima entrada
                        gestorGEN.GrabaTipoEntrada("0", "1", "0", pcCodCli, StringToInteger(pcDE));
                        CargaGenerales();
                        // Se para seleccionar el texto cuando se dan 2 click en el box del cliente
                        if (!etCliente.getText().toString().trim().equals(""))
                            etCliente.selectAll();
                        // Pintamos los Datos del oPedImpCab
                        plVienePedImp = true;
                        // Shown with String.valueOf, not MdShared formatting, so 2.5 appears as
                        // "2.5" whatever the configured decimals.
                        etDto.setText(String.valueOf(oPedImpCab.getdDtoQto()));
                        for (int i = 0; i < arrForpa.size(); i++) {
                            // Codes are compared as trimmed text against the order's payment
                            // zero-padded to three digits, e.g. 7 becomes "007". With no match,
                            // the spinner is left as it was.
                            if (arrForpa.get(i).getCod().trim().equals(String.format(Locale.getDefault(), "%03d", oPedImpCab.getiForPago()))) {
                                spForpa.setSelection(i);
                                break;
                            }
                        }
                        // Facturar con precio de venta
                        if (oPedImpCab.getcPV().trim().equals("")) {
                            // This is the reverse of chkTR: a blank cPV checks the box and any
                            // other value clears it.
                            chkPV.setChecked(true);
                        } else {
                            chkPV.setChecked(false);
                        }
                        // Only the exact value "1" checks TR. Blank or any other value clears it.
                        if (oPedImpCab.getcTR().trim().equals("1")) {
                            chkTR.setChecked(true);

                        } else {
                            chkTR.setChecked(false);
                        }
                    } else {
                        pcNo = pcCodCli + "/" + pcDE;
                        btnOK.setEnabled(true);
                        DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                        etCliente.setText("");
                    }
                }
            }
            // Only refreshes the menu for the client and DE on screen.
            if (requestCode == 10) { // Menu
                TestMENU(etCliente.getText().toString(), StringToInteger(etDE.getText().toString().trim()));
            }
            // The result code is ignored. Clears the imported-order mark. chkSub is checked only
            // when character 17 of getFun is "1".
            if (requestCode == 99) {
                plVienePedImp = false;
                plAdios = true;
                // Se marca chkSub si esta activado en la configuracion general
                if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
                    chkSub.setChecked(true);


            }
            // Despues de comprobar los datos del documento que es lo ultimo con lo que se graban los datos
            if (requestCode == 11) {
                // Si no esta abierta la bbdd
                if (db == null || !db.isOpen()) {
                    AbrirBD();
                }
                // Nothing is validated unless ComprobarDOC passes. If it fails, OK is simply
                // enabled again.
                if (ComprobarDOC()) {
                    // Comprobar si lleva algun pedido en Pedido Importado
                    if (!plVienePedImp) {
                        // Assigning inside the condition replaces any earlier oPedImpCab with the
                        // pending order found for the on-screen client. The DE field must be
                        // numeric or parseInt throws.
                        if ((oPedImpCab = gestorPedImpCab.TienePedImp(etCliente.getText().toString(), Integer.parseInt(etDE.getText().toString()))) != null) {
                            DialogoAviso("Pedidos Importados", " Cliente con pedido pendiente", "¿Realizamos Documento?", true);
                            // The pending order's keys are copied only when plResul is true once
                            // DialogoAviso returns. Otherwise nothing further runs here.
                            if (plResul) {
                                pcPIPedido = oPedImpCab.getcPedido();
                                piPIEje = oPedImpCab.getiEje();
                                pcPISerie = oPedImpCab.getcSerie();
                                piPICentro = oPedImpCab.getiCentro();
                                piPITermi = oPedImpCab.getiTermi();
                                pdPINumero = oPedImpCab.getdNumero();
                                pcPICodCli = oPedImpCab.getcCliente();
                                piPIDE = oPedImpCab.getiDE();
                                plVienePedImp = true;
                                // The discount is cleared when the client on screen is not the one
                                // last read (and this is not a new client), or when no fiscal name
                                // is shown. plSwPri is set before AntesValidar so the client-read
                                // step is skipped.
                                if ((!pcLeido.trim().equals(pcPuesto.trim()) && !plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                                    etDto.setText("");
                                    plYaCus = false;
                                }
                                btnOK.setEnabled(false);
                                plSwPri = true; // Para que le salte al haber leido el cliente
                                AntesValidar();
                            }
                        } else {
                            if ((!pcLeido.trim().equals(pcPuesto.trim()) && !plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                                etDto.setText("");
                                plYaCus = false;
                            }
                            btnOK.setEnabled(false);
                            plSwPri = true; // Para que le salte al haber leido el cliente
                            AntesValidar();
                        }
                    } else {
                        if ((!pcLeido.trim().equals(pcPuesto.trim()) && !plSWFR) || tvNombrefis.getText().toString().trim().equals("")) {
                            etDto.setText("");
                            plYaCus = false;
                        }
                        btnOK.setEnabled(false);
                        plSwPri = true; // Para que le salte al haber leido el cliente
                        AntesValidar();
                    }
                } else {
                    btnOK.setEnabled(true);
                }
            }


        } catch (Exception ex) {
            Toast.makeText(getActivity(), "onActivityResult() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns the route for a client and DE from ORDRUT. It only queries when pcCliEnvio is "2" or
     * "3", and returns 0 otherwise, when no row exists or when the query fails. With several rows,
     * the last one read wins.
     */
    private int RutaPelo(String cCliente, int iDE) {
        int iRuta=0;
        try {
            if(pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {
                String Query = "SELECT ORDRUT.fiOrdRuta FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = "+iDE;


                // The client code is bound as a parameter. The DE is an int concatenated into the
                // SQL, so only digits and a sign can reach the query text.
                Cursor c = db.rawQuery(Query, new String[]{cCliente});
                if (c.moveToFirst()) {
                    do {
                        // Rellenar la Ruta
                        iRuta = c.getInt(0);


                    }
                    while (c.moveToNext());
                }
                c.close();
            }
            return iRuta;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "RutaPelo() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return iRuta;
    }

	private TextView tvTacto,tvgui;
	private TextView tvHora, tvtlf, tvtlf2;


	/**Dia de la semana de la fecha de trabajo: 1-Do, 2-Lu, 3-Ma, 4-Mx, 5-Ju, 6-Vi, 7-Sa (2 si la fecha no es valida)*/
	private int DiaSemana() throws ParseException {
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date Fecha_1;

		int diaSemana;
		try {
			Fecha_1 = formatoFecha.parse(oGeneral.getFecWork());
			Calendar fecha = Calendar.getInstance();
			fecha.setTime(Fecha_1);
			diaSemana = fecha.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			diaSemana = 2;
			e.printStackTrace();
			Toast.makeText(getActivity(), "DiaSemana() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return diaSemana;
	}

	/**Averigua la ruta y el orden del cliente; si tiene varias rutas las carga en el spinner de rutas. Despues pinta la ruta.*/
	private void AveriguaRuta(String pcCli, int piDE) {

		String lcSQL_R;
		int Filas = 0;
		Cursor C2;
		try {
			// Reset first so a route from the previous client is never shown; PintaRuta at the end
			// runs even after an exception, so it always sees these values.
			piXXRuta = 0;
			piXXOrden = 0;
			piXXDia = 0;
			// getFun() must have at least three characters; a shorter value throws, is caught
			// below, and leaves the route at 0.
			if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1")
					&& !oGeneral.getFecWork().trim().equals("")) {
				piXXDia = DiaSemana();
				// The day is compared as text against fcOrdDiaSem. If several rows match, the loop
				// keeps the last one, and Filas counts them all.
				lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " AND ORDRUT.fcOrdDiaSem = '" + piXXDia + "'";
				C2 = db.rawQuery(lcSQL_R, new String[]{pcCli});
				if (C2.moveToFirst()) {
					do {
						piXXRuta = C2.getInt(0);
						piXXOrden = C2.getInt(1);
						Filas += 1;
					} while (C2.moveToNext());
				}  // si no result

				C2.close();
			}


			// ++++ sin ruta del dia: se buscan todas las rutas del cliente
			if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {
				// All of the client's routes are searched only when no route was found for the day
				// and pcCliEnvio is "2" or "3".
				if (Filas == 0) {
					arrRuta.clear(); // es para el spinner
					// Route names come from RUTASWW only for daily visits with pcCliEnvio "3";
					// otherwise from RUTAS.
					if (plVisDiaria && pcCliEnvio.trim().equals("3")) {
						lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTASWW.fcRutWNom FROM ORDRUT, RUTASWW WHERE ORDRUT.fiOrdRuta = RUTASWW.fiRutWCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " GROUP BY ORDRUT.fiOrdRuta";
					}
					else {
						lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTAS.fcRutNom FROM ORDRUT, RUTAS WHERE ORDRUT.fiOrdRuta = RUTAS.fiRutCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " GROUP BY ORDRUT.fiOrdRuta";
					}
					C2 = db.rawQuery(lcSQL_R, new String[]{pcCli});
					boolean writeStatus = false;
					if (C2.moveToFirst()) {
						do {
							// la primera ruta encontrada queda como ruta actual
							if (!writeStatus) {
								piXXRuta = C2.getInt(0);
								piXXOrden = C2.getInt(1);
								writeStatus = true;
							}
							// Route codes are zero-padded to three digits, for example 7 becomes
							// "007", matching the spinner codes.
							String pcCodRut = String.format(Locale.getDefault(), "%03d", C2.getInt(0));
							String pcRuta = C2.getString(2);
							oCombo = new Combo(pcCodRut, pcRuta);
							arrRuta.add(oCombo);
							Filas++;
						} while (C2.moveToNext());
					}
					C2.close();
					// The spinner appears only with two or more routes. With exactly one, that
					// route is used and the spinner stays as the caller left it.
					if (Filas > 1) {
						adapRut = new RutasAdapter(getActivity(), arrRuta);
						spRuta.setVisibility(View.VISIBLE);
						spRuta.setAdapter(adapRut);
						spRuta.setSelection(0);
					}
				}
			} // If pcCliEnvio = 2
		} // try contro cliente
		catch (Exception e) {
			Toast.makeText(getActivity(), "AveriguaRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		PintaRuta(pcCli, piDE);
	}

	public void RecibeRutero(String pcCli, int piDE, int piRuta, int piOrden, boolean plSwBotones) {

		boolean plTemp;

		try {


			// Clearing these flags lets deposits and surveys be evaluated again for the new
			// client.
			plSiDepositos = false;

			plYaCus = false;

			pcCodCli = pcCli;
			// DE is padded for leeCliente and parsed back for PintaRuta, for example 5 becomes
			// "005" and then 5 again.
			pcDE = String.format(Locale.getDefault(), "%03d", piDE);
			piXXRuta = piRuta;
			piXXOrden = piOrden;
			// Painting the route before reading the client matters: piXXRuta now holds the
			// rutero's route, so PintaCli sees it non-zero and skips AveriguaRuta.
			PintaRuta(pcCodCli, Integer.parseInt(pcDE));

			if (plSwBotones) {
				PintaDOS(false);
			}

			plTemp = leeCliente(pcCodCli, pcDE);
			if (plTemp) {
				PintaCli(true);
			} else {
				pcNo = pcCodCli + "/" + pcDE;
				btnOK.setEnabled(true);
				DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
				etCliente.setText("");
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "RecibeRutero() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}

	public void PintaCli(boolean plRiVeno) {

		String lcCli;
		int j, liPosicion, liDE;
		boolean lTienePCOB;
		boolean lTienePNota;


		try {
			plVienePedImp = false;
			lcCli = oCliente.getCodigo();
			liDE = oCliente.getDE();

			lTienePCOB = TienePCOB(lcCli, liDE);
			lTienePNota = TieneNotas(lcCli, liDE);

			if (lTienePCOB) ptbPenCob.setVisibility(View.VISIBLE);
			else ptbPenCob.setVisibility(View.GONE);

			plYaCli = true;
			etCliente.setText(lcCli);
			etDE.setText(String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
			tvNombrefis.setText(oCliente.getNomFis());
			tvNombrecom.setText(oCliente.getNomCom());
			tvTacto.setText(oCliente.getPersona());
			tvtlf.setText(oCliente.getTelefono1());
			tvHora.setText(Horario(oCliente.getcMAper(),oCliente.getcMCier(),oCliente.getcTAper(),oCliente.getcTCier()));
			tvtlf2.setText(oCliente.getTelefono2());
			if (tvtlf2.getText().toString().trim().equals("")){ tvgui.setVisibility(View.GONE);}
			else{   tvgui.setVisibility(View.VISIBLE);}
			// The field is re-enabled before being refilled, because a previous client may have
			// left it disabled. It is disabled again when the agent's CAM flag starts with "0".
			if (!etDto.isEnabled()) {
				etDto.setEnabled(true);
			}
			etDto.setText(MdShared.fFormataVer(oCliente.getDto(), oGeneral.getDeciDto()));

			if (oAgente.getCAM().substring(0, 1).equals("0")) {
				etDto.setEnabled(false);
			}
			if (oCliente.getDto() > 0.0f) {
				lblDto.setText("% Quebranto:");
			} else {
				lblDto.setText("% Descuento:");
			}

			// getCliSW() is read by position (characters 9, 7, 5 and 3), so it must be at least
			// nine characters long, or the exception ends painting here.
			if (oCliente.getCliSW().substring(8, 9).equals("0")) {
				chkFac.setChecked(false);

			} else {
				chkFac.setChecked(true);

			}

			if (oCliente.getCliSW().substring(6, 7).equals("0")) {
				chkLogi.setChecked(false);
			} else {
				chkLogi.setChecked(true);
			}

			if (oCliente.getCliSW().substring(4, 5).equals("0")) {
				chkPV.setChecked(false);
			} else {
				chkPV.setChecked(true);
				chkPV.setFocusableInTouchMode(true);
				chkPV.setFocusable(true);
			}

			if (oCliente.getCliSW().substring(2, 3).equals("0")) {
				chkTR.setChecked(false);
			} else {
				chkTR.setChecked(true);
			}
			// The adapter persists between clients, so "Albaran" is removed for TipoFac 0 and
			// added back otherwise, but only if the agent's FAC flag is not "0".
			liPosicion = tipDocAdapter.getPosition("Albaran");
			if (oCliente.getTipoFac() == 0) {
				if (liPosicion != -1) {
					tipDocAdapter.remove("Albaran");
					tipDocAdapter.notifyDataSetChanged();
				}


			} else {
				if (liPosicion == -1 && !oAgente.getFAC().substring(0, 1).equals("0")) {
					tipDocAdapter.add("Albaran");
					tipDocAdapter.notifyDataSetChanged();
				}
			}

			boolean plVaNoEnt = false;
			if (!oAgente.getNE().substring(0, 1).equals("0")) {
				plVaNoEnt = true;
				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				if (liPosicion == -1) {
					tipDocAdapter.add("Nota Entrega");
					tipDocAdapter.notifyDataSetChanged();
				}

				// plVaNoEnt is always true here, so linkage alone decides it: VinculadoCli
				// returning 0 turns it off.
				if (plVaNoEnt) { // ++ comprobar si vinculado que si lo esta seguir.
					j = gestorNECli.VinculadoCli(lcCli, String.valueOf(liDE));
					if (j == 0) {
						plVaNoEnt = false;
					} else {
						plVaNoEnt = true;
					}
				}
			}

			if (plVaNoEnt) {
				chkNE.setChecked(true);
				chkNE.setVisibility(View.VISIBLE);

				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				spTipDoc.setSelection(liPosicion);

				spProv.setVisibility(View.VISIBLE);

				pcProvNota = "";
				CargaProvNE(lcCli, String.valueOf(liDE));
			} else {
				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				// The check box and provider spinner are hidden only when "Nota Entrega" was
				// present; otherwise their visibility is left unchanged.
				if (liPosicion != -1) {
					tipDocAdapter.remove("Nota Entrega");
					tipDocAdapter.notifyDataSetChanged();

					chkNE.setVisibility(View.GONE);
					spProv.setVisibility(View.GONE);
				}

				if (oAgente.getPED().substring(0, 1).equals("1") && oAgente.getFAC().substring(0, 1).equals("1")) {
					if (oAgente.getPriDoc().equals("1")) {
						if (oCliente.getTipoFac() == 0) {
							liPosicion = tipDocAdapter.getPosition("Factura");
							spTipDoc.setSelection(liPosicion);
						} else {
							liPosicion = tipDocAdapter.getPosition("Albaran");
							spTipDoc.setSelection(liPosicion);
						}
					} else {
						liPosicion = tipDocAdapter.getPosition("Pedido");
						spTipDoc.setSelection(liPosicion);
					}
				} else {
					if (oAgente.getFAC().substring(0, 1).equals("1")) {
						if (oCliente.getTipoFac() == 0) {
							liPosicion = tipDocAdapter.getPosition("Factura");
							spTipDoc.setSelection(liPosicion);
						} else {
							liPosicion = tipDocAdapter.getPosition("Albaran");
							spTipDoc.setSelection(liPosicion);
						}
					} else {
						liPosicion = tipDocAdapter.getPosition("Pedido");
						spTipDoc.setSelection(liPosicion);
					}
				}
			}   // end if plVaNoEnt

			// selecciona la forma de pago del cliente
			spForpa.setSelection(0);
			for (int i = 0; i < arrForpa.size(); i++) {
				// Payment codes are compared zero-padded, for example 12 becomes "012". With no
				// match, the first entry stays selected.
				if (arrForpa.get(i).getCod().trim().equals(String.format(Locale.getDefault(), "%03d", oCliente.getForPag()))) {
					spForpa.setSelection(i);
					break;
				}
			}
			etCliente.setText(lcCli);
			SegunDocumento(spTipDoc.getSelectedItem().toString());

			// The division and family filters stored for the previous client are cleared before
			// selling to this one.
			getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("division").remove("familiaArt").remove("subfamiliaArt").commit();

			// ++ solo la primera vez que se lee este cliente
			if (!pcYaLeida.trim().equals(lcCli.trim())) {
				pcYaLeida = lcCli;
				if (lTienePNota) {
					AvisoNotasW(lcCli, liDE);
				}
				ObjePersonal(lcCli, liDE);
				TieneRGPD();
			}

			// The route spinner is hidden first. AveriguaRuta shows it again only when the client
			// has several routes and no route was supplied by the rutero.
			spRuta.setVisibility(View.GONE);
			if (piXXRuta == 0) {
				AveriguaRuta(oCliente.getCodigo(), oCliente.getDE());
			}
			TestMENU(lcCli, liDE);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "PintaCli() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}


	
	private void PintaRuta(String pcCli, int piDE) {

		int piEncu;
		try {
			if (piXXRuta == 0) {
				spRuta.setVisibility(View.GONE);
				lblRuta.setVisibility(View.GONE);
				tvRuta.setVisibility(View.GONE);
			} else {
				OrdRutas pocoRuta;
				lblRuta.setVisibility(View.VISIBLE);
				tvRuta.setVisibility(View.VISIBLE);

				String lcRuta = String.format(Locale.getDefault(), "%03d", piXXRuta);
				// Order is appended only when non-zero, for example route 12 order 5 becomes
				// "012/005" and order 0 gives "012".
				if (piXXOrden != 0) {
					lcRuta = lcRuta + "/" + String.format(Locale.getDefault(), "%03d", piXXOrden); // orden
				}

				tvRuta.setText(lcRuta);
				pocoRuta = gestorORDRUT.Frecuencia(pcCli, piDE, piXXRuta);
				if (pocoRuta != null) {
					// codigo de frecuencia a su abreviatura
					tvFreq.setText("(" + pocoRuta.getcFreq() + ")");
					if (pocoRuta.getcFreq().trim().equals("1")) {
						tvFreq.setText("(S)");
					}
					if (pocoRuta.getcFreq().trim().equals("2")) {
						tvFreq.setText("(QI)");
					}
					if (pocoRuta.getcFreq().trim().equals("3")) {
						tvFreq.setText("(QP)");
					}
					if (pocoRuta.getcFreq().trim().equals("4")) {
						tvFreq.setText("(M1)");
					}
					if (pocoRuta.getcFreq().trim().equals("5")) {
						tvFreq.setText("(M2)");
					}
					if (pocoRuta.getcFreq().trim().equals("6")) {
						tvFreq.setText("(M3)");
					}
					if (pocoRuta.getcFreq().trim().equals("7")) {
						tvFreq.setText("(M4)");
					}
					if (pocoRuta.getcFreq().trim().equals("8")) {
						tvFreq.setText("(T1)");
					}
					if (pocoRuta.getcFreq().trim().equals("9")) {
						tvFreq.setText("(T2)");
					}
					if (pocoRuta.getcFreq().trim().equals("0")) {
						tvFreq.setText("(T3)");
					}
				} else {
					tvFreq.setVisibility(View.GONE);
				}
			}

			// Surveys are checked while plYaCus is false, even when there is no route (piXXRuta
			// 0).
			if (!plYaCus) {
				piEncu = TestEncuestas(pcCli, piDE, piXXRuta);
				if (piEncu > 0) consultaEncuestas(piEncu, pcCli, piDE, piXXRuta);
			}
			// The activity is told the route even when it is 0.
			mllamar.MandaRuta(piXXRuta);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PintaRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
/**Orden del cliente dentro de la ruta; 0 si no se encuentra */

	
	private int OrdenRuta(int piRuta, String pcCli, int piDE) {
		// When several rows match, the last row's order is returned.
		int piOrden = 0;
		try {
			String lcSQL = "SELECT ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " AND ORDRUT.fiOrdRuta = " + piRuta;

			Cursor c = db.rawQuery(lcSQL, new String[]{pcCli});
			if (c.moveToFirst()) {
				do {
					piOrden = c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "OrdenRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
		return piOrden;
	}

	
	private boolean TienePCOB(String lcCli, int liDE) {
		String lcSQL;

		int j;
		boolean plOk;
		plOk = false;

		try {
			if ((db == null) || (!db.isOpen())) {
				AbrirBD();
			}

			// Pending collections count only when the agent's COB flag starts with "1". A fourth
			// character of "1" limits them to this agent.
			if (oAgente.getCOB().substring(0, 1).equals("1")) {

				if (oAgente.getCOB().substring(3, 4).equals("1")) {
					lcSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
				} else {
					lcSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";
				}

				Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
				if (c2.moveToFirst()) {
					do {
						j = c2.getInt(0);
					} while (c2.moveToNext());

				}   // si no result
				else {
					j = 0;
				}
				c2.close();
				if (j != 0) {
					plOk = true;
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "TienePCOB() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plOk;
	}
	
	private boolean TieneDepo(String lcCli, int liDE) {
		boolean plOk = false;

		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		try {
			int i = 0;
			// Only deposits with a non-empty article code are counted.
			String lcSQL = "SELECT COUNT(" + "fcDepArt" + ") FROM Depocli WHERE Depocli.fcDepCli = ? AND Depocli.fiDepDE = " + String.format(Locale.getDefault(), "%d", liDE) + " AND DepoCli.fcDepArt <> '' ";

			Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result

			else {
				i = 0;
			}
			c2.close();
			boolean plHay = i != 0;
			// The inventory is read only once per client; RecibeRutero resets plSiDepositos so the
			// next client reads it again.
			if (!plSiDepositos) {
				plSiDepositos = true;
				plSiDialog = false;
				leeInventario(oCliente.getCodigo(), oCliente.getDE());
			}
			plOk = plHay;
		}
		catch (Exception e) {
			// ante cualquier error no se consideran depositos
		}
		return plOk;
	}


	
	private boolean TieneMedio(String lcCli, int liDE) {
		String lcSQL;
		int i;
		boolean plOk;


		try {
			if ((db == null) || (!db.isOpen())) AbrirBD();


			lcSQL = "SELECT COUNT(fcMcMode) FROM Medios WHERE Medios.fcMcCli = ? AND Medios.fiMcDE = " + String.format(Locale.getDefault(), "%d", liDE);
			Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result
			else {
				i = 0;
			}
			c2.close();
			if (i == 0) plOk = false;
			else plOk = true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "TieneMedio() " + e.getMessage(), Toast.LENGTH_LONG).show();
			plOk = false;
		}


		return plOk;
	}

	
	private boolean TieneEstad(String lcCli, int liDE) {

		String lcSQL;
		String[] laArgs;
		int i;

		boolean plOk;

		try {
			if ((db == null) || (!db.isOpen())) {
				AbrirBD();
			}

			// With no note provider selected, client statistics come from EstCli; otherwise from
			// NEstCli filtered by that provider.
			if (pcProvNota.trim().equals("")) {
				lcSQL = "SELECT COUNT(fcEstDocum) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", liDE);
				laArgs = new String[]{lcCli};
			} else {
				lcSQL = "SELECT COUNT(fcNEstDocum) FROM NEstCli WHERE NEstCli.fcNEstCli = ? AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%d", liDE) + " AND NEstCli.fcNEstProv = ?";
				laArgs = new String[]{lcCli, pcProvNota};
			}

			Cursor c2 = db.rawQuery(lcSQL, laArgs);
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result
			else {
				i = 0;
			}
			c2.close();
			if (i == 0) {
				plOk = false;
			} else {
				plOk = true;
			}


		}
		catch (Exception e) {
			plOk = false;
			Toast.makeText(getActivity(), "TieneEstad() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plOk;
	}
    private Spinner spTipDoc, spAccion, spForpa,spProv;
    private ArrayAdapter<String> tipDocAdapter, AccionAdapter;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so the order must stay Sunday first.
     */
    private final String[] dias = new String[]{"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
    private String pcProvNota,pcFRnomfis,pcFRnomcom,pcFRdirecc
            ,pcFRpobla,pcFRcodpo,pcFRprovi,pcFRcif,pcFRTlf,pcFRdias
            ,pcFRfrecu,pcFRCod,pcYaLeida="",pcCodCli,pcFRsigla,pcFRemail,pcFRnum,pcFRCheck="",pcShLicencia,pcFRMotivo
            ,pcFRMAper,pcFRMCier,pcFRTAper,pcFRTCier,pcFRtacto;
    private int piFRregi,piFRtari,piFRtipofac,piFRruta,piFRestab,piXXRuta,piXXOrden,piFRDe;
    private float pdFRLatitud,pdFRLongitud;

    private String TieneMensa(String code, int type) {
        String Texto = "";
        try {
            // The database is reopened if it was never opened or has been closed since.
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }

            // The code is passed as a bound argument. The direction is an int, so %d can only
            // insert digits.
            String sql = "SELECT fcMensaje FROM Mensajes WHERE Mensajes.fcMenCodigo = ? AND Mensajes.fiMenDirecc = " + String.format(Locale.getDefault(), "%d", type);
            Cursor DS = db.rawQuery(sql, new String[]{String.valueOf(code)});
            try {
                // When several messages match, the last row read wins. The result is "" when none
                // match or the query fails.
                if (DS.moveToFirst()) {
                    do {
                        Texto = DS.getString(0);

                    } while (DS.moveToNext());
                }
                DS.close();
            } catch (Exception e) {
                DS.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TieneMensa() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return Texto;
    }

    private boolean TieneNotas(String cod, int de) {
        boolean Si = false;
        int iNumAvi = 0;
        try {
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }

            // Only notices whose fcSiAviso is '0' are counted, and any count above 0 returns true.
            // A failed query returns false after a Toast.
            String Sql = "SELECT COUNT(fcSiAviso) FROM Avisos WHERE Avisos.fcAviCli = ? AND Avisos.fiAviDE = " + String.format(Locale.getDefault(), "%d", de) + " AND Avisos.fcSiAviso = '0'";
            Cursor DS = db.rawQuery(Sql, new String[]{String.valueOf(cod)});
            try {
                if (DS.moveToFirst()) {
                    do {
                        iNumAvi = DS.getInt(0);

                    } while (DS.moveToNext());
                }
                DS.close();
                if (iNumAvi == 0) {
                    Si = false;
                } else {
                    Si = true;
                }

            } catch (Exception e) {
                DS.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TieneNotas() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return Si;
    }

    public void SegunDocumento(String tipo) {
        boolean SiDos = true;
        int iPos;
        try {
            // Nothing changes while the client field is blank.
            if (!etCliente.getText().toString().trim().equals("")) {
                chkDOS.setChecked(false);
                chkDOS.setVisibility(View.GONE);

                if (etCliente.getText().toString().trim().equals(""))
                    etCliente.setText(pcCodCli);


                String codCli = etCliente.getText().toString();
                String codDE = etDE.getText().toString();
                if (!codCli.trim().equals("")) {
                    if (tipo.equals("Factura") || tipo.equals("Albaran")) {
                        VerCheck(true);
                        iPos = AccionAdapter.getPosition("Devolucion");
                        // Flag strings are read by character position. getFAC position 1 at '0'
                        // removes "Devolucion" from the action list, and any other value restores
                        // it once. A string shorter than the position read throws, which the outer
                        // catch reports as a Toast.
                        if (oAgente.getFAC().substring(1, 2).equals("0")) {
                            if (iPos != -1) {
                                AccionAdapter.remove("Devolucion");
                                AccionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (iPos == -1) {
                                AccionAdapter.add("Devolucion");
                                AccionAdapter.notifyDataSetChanged();
                            }
                        }


                        chkNE.setChecked(false);
                        chkNE.setVisibility(View.GONE);
                        spProv.setVisibility(View.GONE);
                        pcProvNota = "";
                        tvFecSum.setVisibility(View.GONE);
                        etFechaSum.setVisibility(View.GONE);
                        tvDia.setVisibility(View.GONE);

                        if (!etCliente.getText().toString().trim().equals("") || !plSWFR) {

                            // chkDOS is shown only when all three flags allow it: GesDOS position
                            // 0, the agent's document string position 4 and the client's CliSW
                            // position 0 must each be '1'.
                            SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                            if (oAgente.getFAC().substring(4, 5).trim().equals("1") == false)
                                SiDos = false;

                            if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                                SiDos = false;

                            if (SiDos == true)
                                chkDOS.setVisibility(View.VISIBLE);

                        }

                    } else {
                        if (tipo.equals("Pedido")) {
                            VerCheck(true);
                            iPos = AccionAdapter.getPosition("Devolucion");
                            // For orders, "Devolucion" is also removed while plSWFR is set,
                            // whatever the PED flag says.
                            if (oAgente.getPED().substring(1, 2).equals("0") || plSWFR) {
                                if (iPos != -1) {
                                    AccionAdapter.remove("Devolucion");
                                    AccionAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (iPos == -1) {
                                    AccionAdapter.add("Devolucion");
                                    AccionAdapter.notifyDataSetChanged();
                                }

                            }


                            chkNE.setChecked(false);
                            chkNE.setVisibility(View.GONE);
                            spProv.setVisibility(View.GONE);
                            pcProvNota = "";
                            tvFecSum.setVisibility(View.VISIBLE);
                            etFechaSum.setVisibility(View.VISIBLE);
                            tvDia.setVisibility(View.VISIBLE);

                            // Delivery notes are preselected only when PED position 5 is not '0',
                            // plSWFR is off and the client is linked to at least one provider.
                            // When that happens, DOS is turned off and hidden.
                            if (!oAgente.getPED().substring(5, 6).equals("0") && !plSWFR && !(codCli.trim().equals(""))) {

                                if (gestorNECli.VinculadoCli(codCli, codDE) != 0) {
                                    chkNE.setVisibility(View.VISIBLE);
                                    chkNE.setChecked(true);
                                    spProv.setVisibility(View.VISIBLE);
                                    CargaProvNE(codCli, codDE);
                                    // Plus position 2 at '0' means logistics cannot be combined
                                    // with a delivery note, so chkLogi is cleared.
                                    if (oGeneral.getPlus().substring(2, 3).equals("0"))
                                        chkLogi.setChecked(false);

                                    chkDOS.setChecked(false);
                                    chkDOS.setVisibility(View.GONE);
                                    if (oGeneral.getPlus().substring(2, 3).trim().equals("0"))
                                        if (chkLogi.isChecked())
                                            chkLogi.setChecked(false);
                                }

                            }

                            if (!etCliente.getText().toString().trim().equals("")) {

                                if (!plSWFR) {

                                    SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                                    if (oAgente.getPED().substring(4, 5).trim().equals("1") == false)
                                        SiDos = false;

                                    if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                                        SiDos = false;

                                    if (SiDos == true)
                                        chkDOS.setVisibility(View.VISIBLE);

                                }
                            }

                        } else {
                            if (tipo.equals("Nota Entrega")) {
                                // With plSWFR set, choosing "Nota Entrega" changes none of the
                                // controls here.
                                if (!plSWFR) {
                                    chkDOS.setVisibility(View.GONE);
                                    chkDOS.setChecked(false);
                                    VerCheck(false);

                                    iPos = AccionAdapter.getPosition("Devolucion");
                                    if (oAgente.getNE().substring(1, 2).equals("0")) {
                                        if (iPos != -1) {
                                            AccionAdapter.remove("Devolucion");
                                            AccionAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (iPos == -1) {
                                            AccionAdapter.add("Devolucion");
                                            AccionAdapter.notifyDataSetChanged();
                                        }
                                    }


                                    chkNE.setChecked(false);
                                    chkNE.setVisibility(View.GONE);
                                    spProv.setVisibility(View.VISIBLE);
                                    pcProvNota = "";
                                    tvFecSum.setVisibility(View.GONE);
                                    etFechaSum.setVisibility(View.GONE);
                                    tvDia.setVisibility(View.GONE);

                                    // The provider spinner is shown and filled even when the
                                    // client has no linked providers; it then stays empty and
                                    // pcProvNota stays "".
                                    CargaProvNE(codCli, codDE);

                                }

                            }


                        }
                    }
                    // Screen fields are enabled for any document type once a client code is
                    // present.
                    ActiPanta(true);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "SegunDocumento() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only visibility changes here; the ticked state of the four checkboxes is left as it was.
     */
    public void VerCheck(boolean visi) {
        try {
            if (visi) {
                chkFac.setVisibility(View.VISIBLE);
                chkTR.setVisibility(View.VISIBLE);
                chkLogi.setVisibility(View.VISIBLE);
                chkPV.setVisibility(View.VISIBLE);
            } else {
                chkFac.setVisibility(View.GONE);
                chkTR.setVisibility(View.GONE);
                chkLogi.setVisibility(View.GONE);
                chkPV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "VerCheck() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CheckNota() {
        boolean SiDos = true;
        try {
            pcProvNota = "";
            String codCli = etCliente.getText().toString();
            String codDE = etDE.getText().toString();

            // A VinculadoCli result of 0 means no provider is linked to this client and delivery
            // point, so the note option is withdrawn and the user is warned.
            if (gestorNECli.VinculadoCli(codCli, codDE) == 0) {
                chkNE.setChecked(false);
                chkNE.setVisibility(View.GONE);
                spProv.setVisibility(View.GONE);
                DialogoAviso("", "Cliente no vinculado", "", false);
            } else {
                if (chkNE.isChecked()) {
                    spProv.setVisibility(View.VISIBLE);
                    CargaProvNE(codCli, codDE);
                    if (oGeneral.getPlus().substring(2, 3).equals("0"))
                        chkLogi.setChecked(false);

                    chkDOS.setChecked(false);
                    chkDOS.setVisibility(View.GONE);
                    if (oGeneral.getPlus().substring(2, 3).trim().equals("0"))
                        if (chkLogi.isChecked())
                            chkLogi.setChecked(false);

                } else {
                    pcProvNota = "";

                    chkNE.setChecked(false);
                    spProv.setVisibility(View.GONE);

                    if (!etCliente.getText().toString().trim().equals("")) {


                        // Unticking the note restores chkDOS under the same three-flag rule as
                        // orders, using the PED flags.
                        SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                        if (oAgente.getPED().substring(4, 5).trim().equals("1") == false)
                            SiDos = false;

                        if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                            SiDos = false;

                        if (SiDos == true)
                            chkDOS.setVisibility(View.VISIBLE);

                    }


                    // CliSW position 6 sets the default logistics tick once the note option is
                    // off.
                    if (oCliente.getCliSW().substring(6, 7).trim().equals("0"))
                        chkLogi.setChecked(false);
                    else {
                        chkLogi.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CheckNota() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaProvNE(String codCli, String codDE) {


        try {
            // The list is cleared first so repeated calls do not duplicate providers.
            Lista_proveedores.clear();

            Cursor dc = gestorNEProv.ProvCliNE(codCli, codDE);
            if (dc.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros

                do {

                    // Callers reset pcProvNota to "" before calling, so the first row's column 1
                    // becomes the default provider until the user picks one.
                    if (pcProvNota.trim().equals(""))
                        pcProvNota = dc.getString(1);

                    // Cursor columns 0..14 must stay in the order the NEProveedores constructor
                    // expects.
                    oNEProveedores = new NEProveedores(dc.getInt(0), dc.getString(1),
                            dc.getString(2), dc.getString(3),
                            dc.getString(4), dc.getString(5),
                            dc.getString(6), dc.getString(7),
                            dc.getString(8), dc.getString(9),
                            dc.getString(10), dc.getString(11),
                            dc.getString(12), dc.getString(13),
                            dc.getString(14));

                    Lista_proveedores.add(oNEProveedores);


                } while (dc.moveToNext());
            }
            ProveedoresAdapter al = new ProveedoresAdapter(getActivity(), Lista_proveedores);
            spProv.setAdapter(al);

            dc.close();

            // The listener replaces the default with the code of the provider the user selects.
            spProv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    ProveedoresAdapter ad = (ProveedoresAdapter) adapter
                            .getAdapter();
                    pcProvNota = ad.getCodProv(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaProvNE() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the form to its no-client state, with delivery point "000" and the screen disabled.
     */
    public void NoHayVisita() {
        try {
            etCliente.setText("");
            etDE.setText("000");
            tvNombrefis.setText("");
            tvFreq.setText("");
            tvNombrecom.setText("");
            tvTacto.setText("");
            plShOrden = false;

            pcProvNota = "";

            ActiPanta(false);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "NoHayVisita() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Cancelar() {
        try {

            SimpleDateFormat fFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // Cancel works in two steps. With a client entered or plShOrden set, it clears the
            // form and stays; with nothing loaded, it leaves through Salida().
            if (!etCliente.getText().toString().trim().equals("") || plShOrden) {


                TestMENU("", 0);

                etCliente.setText("");
                etDE.setText("000");

                tvNombrefis.setText("");
                tvNombrecom.setText("");
                tvtlf.setText("");
                tvHora.setText("");
                tvFreq.setText("");

				Lista_depo.clear();
				if (adapter!=null)
						adapter.notifyDataSetChanged();
                tvtlf2.setText("");
                tvgui.setVisibility(View.GONE);
                tvTacto.setText("");
                ptbPenCob.setVisibility(View.GONE);


                etFecha.setText(fFecha.format(new Date()));

                plSWFR = false;
                pcFRnomfis = "";
                pcFRnomcom = "";
                pcFRdirecc = "";
                pcFRpobla = "";
                pcFRcodpo = "";
                pcFRprovi = "";
                pcFRcif = "";
                pcFRTlf = "";
                pcFRtacto = "";
                piFRregi = 0;
                piFRtari = 0;
                piFRtipofac = 0;
                piFRruta = 0;
                // Seven characters, one per weekday, all cleared.
                pcFRdias = "0000000";
                pcFRfrecu = "";
                piFRestab = 0;
                pcFRsigla = "";
                pcFRemail = "";

                pcFRnum = "";
                pdFRLatitud = 0;
                pdFRLongitud = 0;
                pcFRMotivo = "";
                pcFRMAper = "";
                pcFRMCier = "";
                pcFRTAper = "";
                pcFRTCier = "";
                piFRIndice= 0;
                pcFRCod = "";
                piFRDe= 0;


                pcFRCheck = "";

                btnOK.setEnabled(true);
                plSeguido = false;
                pcYaLeida = "";
                plYaDE = false;


                if (etFechaSum.getVisibility() == View.VISIBLE) {
                    etFechaSum.setText(fFecha.format(new Date()));

                    if (pcShLicencia.trim().equals("GRE")) {
                        oGeneral.getVarios().substring(40, 44).trim().equals("0000");
                    }

                    // With getDias() at 0, the supply field keeps today's date and tvDia is not
                    // updated.
                    if (oGeneral.getDias() != 0) {
                        try {
                            calendario.setTime(fFecha.parse(fFecha.format(new Date())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The supply date is today plus getDias() days. Parsing the formatted date
                        // first drops the time of day, so only whole days are added.
                        calendario.add(Calendar.DAY_OF_MONTH, oGeneral.getDias());

                        int dia = calendario.get(Calendar.DAY_OF_WEEK);
                        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7. A Sunday
                        // result moves to Monday when Varios position 45 is '0'.
                        if (dia == 1) {
                            if (oGeneral.getVarios().substring(45, 46).trim().equals("0"))
                                calendario.add(Calendar.DAY_OF_MONTH, 1);
                        } else if (dia == 7) {
                            // A Saturday result moves on only when Varios position 44 is '0': two
                            // days to Monday if Sunday is also excluded, otherwise one day to
                            // Sunday. For example, a Thursday with getDias() = 2 lands on Saturday
                            // and, with both flags '0', ends on Monday.
                            if (oGeneral.getVarios().substring(44, 45).trim().equals("0")) {
                                if (oGeneral.getVarios().substring(45, 46).trim().equals("0")) {
                                    calendario.add(Calendar.DAY_OF_MONTH, 2);
                                } else {
                                    calendario.add(Calendar.DAY_OF_MONTH, 1);
                                }
                            }
                        }
                        if (etFechaSum.getVisibility() == View.VISIBLE) {
                            etFechaSum.setText(fFecha.format(calendario.getTime()));
                            // DAY_OF_WEEK runs 1..7 from Sunday, so subtracting 1 indexes dias,
                            // which also starts at Sunday.
                            tvDia.setText(dias[calendario.get(Calendar.DAY_OF_WEEK) - 1]);
                        }
                    }
                }
                // The discount resets to zero, shown with the number of decimals set in
                // getDeciDto().
                etDto.setText(MdShared.fFormataVer(0.0F, oGeneral.getDeciDto()));
                lblDto.setText("% Descuento:");
                plShOrden = false;
                pcProvNota = "";
                plYaCli = false;

                piXXRuta = 0;
                piXXOrden = 0;

                PintaRuta("", 0);


                if (tipDocAdapter.getPosition("Albaran") == 0) {
                    tipDocAdapter.add("Albaran");
                    tipDocAdapter.notifyDataSetChanged();
                }
                if (tipDocAdapter.getPosition("Nota Entrega") == 0) {
                    tipDocAdapter.add("Nota Entrega");
                    tipDocAdapter.notifyDataSetChanged();
                }
                spForpa.setSelection(0);
                spAccion.setSelection(0);
                etCliente.requestFocus();
                chkNE.setChecked(false);
                spProv.setVisibility(View.GONE);
                chkDOS.setChecked(false);
                chkDOS.setVisibility(View.GONE);
                // Ventas2 is told that no sale is in progress any more.
                mllamar.MandaMarcaVentas2(false);
                chkFac.setChecked(false);
                chkLogi.setChecked(false);
                chkTR.setChecked(false);
                chkPV.setChecked(false);
                VerCheck(true);

                ActiPanta(false);

                plVienePedImp=false;
            } else {
                Salida();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Cancelar() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ActiPanta(boolean Sino) {


        try {
            // The order date is enabled or disabled only when VAR position 22 is '1'; otherwise it
            // keeps its current state.
            if (oAgente.getVAR().substring(22, 23).trim().equals("1") == true) {
                etFecha.setEnabled(Sino);
                btnFecha.setEnabled(Sino);
            }
            if (etFechaSum.getVisibility() == View.VISIBLE) {
                etFechaSum.setEnabled(Sino);
                btnFecha.setEnabled(Sino);
            }

            boolean LaFecha = false;
            boolean LaFechaPro = false;
            if (etFecha.isEnabled() == true)
                LaFecha = true;

            if (etFechaSum.isEnabled() == true && etFechaSum.getVisibility() == View.VISIBLE)
                LaFechaPro = true;

            // btnFecha ends up enabled if at least one date field is usable, overriding the
            // settings made just above.
            if (LaFecha == false && LaFechaPro == false)
                btnFecha.setEnabled(false);
            else
                btnFecha.setEnabled(true);


            // Document type and the note checkbox start disabled and follow Sino only when CAM
            // position 10 is not '0'.
            spTipDoc.setEnabled(false);
            chkNE.setEnabled(false);
            if (oAgente.getCAM().substring(10, 11).equals("0") == false) {
                spTipDoc.setEnabled(Sino);
                chkNE.setEnabled(Sino);
            }

            spAccion.setEnabled(Sino);

            spForpa.setEnabled(false);
            if (oAgente.getCAM().substring(5, 6).equals("0") == false)
                spForpa.setEnabled(Sino);


            // etDto is touched only when CAM position 0 allows it; otherwise it keeps its previous
            // enabled state.
            if (oAgente.getCAM().substring(0, 1).equals("0") == false)
                etDto.setEnabled(Sino);


            // The green background is applied whether the screen is being enabled or disabled.
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_verde));

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ActiPanta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     ******************************************************
     *                    DEFINICIONES                    *
     ******************************************************
     */

    // Gestor de BBDD
    private GestorBD myBDAdapter;

    // GESTORES
    private GestorCliente       gestorCLI ;

    private Dialog customDialog = null, customDialog1 = null;

    /*
    *******************************************************************
    *   Variables globales genéricas o para desempeñar la mayor parte
    *   de la lógica
    ********************************************************************
    */
    private General oGeneral; // Bean (General)
    private Cliente oCliente; // Bean (Cliente)

    public ServicioGPS ServGPS = null ;


    public int isValidDate(String inDate, boolean plPedImp) {

        final int VALIDDATE =0,INVALIDFORMAT=1,INVALIDYEAR=2;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
        dateFormat.setLenient(false);

        // Exact length check first: a non-lenient parse still accepts single-digit days or months
        // and ignores trailing text, so "1/2/2024" and "01/02/20245" are rejected only here.
        if (inDate.trim().length() == dateFormat.toPattern().length()) {
            try {
                dateFormat.parse(inDate.trim());

                int iAño = Integer.parseInt(inDate.substring(6, 10));

                // Without plPedImp the year must equal the exercise year; with it, the next one is
                // also accepted, e.g. exercise 2024 allows 2024 or 2025. Returns 0 valid, 1 bad
                // format, 2 wrong year; only the year case shows a dialog.
                if ( !plPedImp ) {
                    // Chequeo si es del año correcto
                    if (iAño < oGeneral.getEje() || iAño > oGeneral.getEje()) {
                        DialogoAviso("", "Año distinto al ejercicio", "", false);
                        return INVALIDYEAR;
                    }
                }
                else {
                    if (iAño < oGeneral.getEje() || iAño > (oGeneral.getEje() + 1)) {
                        DialogoAviso("", "Año distinto al ejercicio", "", false);
                        return INVALIDYEAR;
                    }
                }
            } catch (ParseException ex) {
                return INVALIDFORMAT;
            }
        } else {
            return INVALIDFORMAT;
        }
        return VALIDDATE;
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based (January = 0) and is passed unchanged to the picker.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    // Comprueba si ya han pasado minutos sobre un hhmm
    private boolean SiDiaMas(String p_sFecha) {
        boolean lDiaMas = false;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String hhmm = df.format(c.getTime());
        // Expects at least 4 characters "hhmm" ("0930" becomes "09:30"); shorter input throws
        // here, outside the try.
        String sFecha = p_sFecha.substring(0, 2) + ":" + p_sFecha.substring(2, 4);

        DateFormat formatter = new SimpleDateFormat("HH:mm");
        try {
            // True only when the current time is strictly later; an equal minute or an unparsable
            // value gives false.
            if (formatter.parse(hhmm).compareTo(formatter.parse(sFecha)) > 0) {
                lDiaMas = true;
            }
        } catch (Exception e) {
        }

        return lDiaMas;
    }

    private int StringToInteger(String pscad) {
        int retorno = 0;
        try {
            // Commas become dots, so any decimal such as "3,5" fails parseInt and yields 0, as do
            // blank or non-numeric strings.
            retorno = Integer.parseInt(pscad.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            retorno = 0;
        }
        return retorno;
    }

    public boolean AvisoYN(String Titulo, String msject1, Context context) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(Titulo);
        builder.setMessage(msject1);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Written before the message is posted, so plResul already holds the answer when
                // the nested loop exits and the method returns it.
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        builder.show();
        try {
            // Blocks here in a nested Looper.loop() so the caller gets the answer as a return
            // value; either button posts a message whose handler throws, and catching that
            // exception is what ends the nested loop.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return plResul;
    }

    public void Aviso(String Titulo, String msject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank or whitespace title falls back to the default application title.
        if(Titulo.trim().equals("")) {
            builder.setTitle("Teradroid (Norvalia)");
        }
        else {
            builder.setTitle(Titulo);
        }
        builder.setMessage(msject);
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        // Closing the notice always goes through PonerFoco(), which may finish the
                        // activity when piFoco is 999.
                        PonerFoco();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void DialogoAviso(String TITULO, String sMSJ1, String sMSJ2, boolean lsiSiNo) {

        // Marks that a custom dialog is on screen; every button clears it. Any previous
        // customDialog is dismissed so only one exists at a time.
        plYaDialog = true;
        if (customDialog != null)
            customDialog.dismiss();

        try {
            if (lsiSiNo == true) {
                // The handler only exists for yes/no dialogs; its throw is caught below to leave
                // Looper.loop(). The Si/No buttons that post to it are visible only in that mode.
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
            /**
             * Atrapando  views
             */

            TextView tvTItulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvsMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvsMSJ2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTI = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvTItulo.setText(TITULO);
            tvsMSJ1.setText(sMSJ1);
            tvsMSJ2.setText(sMSJ2);

            if (lsiSiNo == false) {
                lyTI.setVisibility(View.GONE);
                lyAC.setVisibility(View.VISIBLE);
            } else {
                lyTI.setVisibility(View.VISIBLE);
                lyAC.setVisibility(View.GONE);
            }

            Button btnInfo = (Button) customDialog.findViewById(R.id.btnInfo);
            // Messages about exceeded due days get an extra button that opens the customer risk
            // screen.
            if(sMSJ1.contains("Exc.Dias Vto.")) {
                btnInfo.setVisibility(View.VISIBLE);
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        consultaRiesgo();
                    }
                });
            }
            else{
                btnInfo.setVisibility(View.GONE);
            }
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btnAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plYaDialog = false;
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            // Only yes/no dialogs block the caller in a nested loop; the Aceptar variant returns
            // at once and resumes through PonerFoco() when tapped.
            if (lsiSiNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
        }

    }

    public void DialogoAvisoRiesgo(String TITULO, String sMSJ1, String sMSJ2, boolean lsiSiNo, int iTpoDialog) {

        plYaDialog = true;
        if (customDialog != null)
            customDialog.dismiss();

        try {
            if (lsiSiNo == true) {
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
            /**
             * Atrapando  views
             */

            TextView tvTItulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvsMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvsMSJ2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTI = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            LinearLayout lyClav = (LinearLayout) customDialog.findViewById(R.id.lyClave);

            Button btnInfo= (Button) customDialog.findViewById(R.id.btnInfo);
            final EditText txtClaveSi = (EditText) customDialog.findViewById(R.id.etClave);

            tvTItulo.setText(TITULO);
            tvsMSJ1.setText(sMSJ1);
            tvsMSJ2.setText(sMSJ2);

            if (lsiSiNo == false) {
                lyTI.setVisibility(View.GONE);
                lyAC.setVisibility(View.VISIBLE);
            } else {
                lyTI.setVisibility(View.VISIBLE);
                lyAC.setVisibility(View.GONE);
            }

            if(sMSJ1.contains("Exc.Dias Vto.")){
                btnInfo.setVisibility(View.VISIBLE);
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        consultaRiesgo();
                    }
                });
            }
            else{
                btnInfo.setVisibility(View.GONE);
            }

            // Type 4 asks for a key: Si starts disabled and the TextWatcher below enables it only
            // when the typed text matches.
            if ( iTpoDialog == 4 ) { // Pedir Clave
                Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);
                btSi.setEnabled(false);
                lyClav.setVisibility(View.VISIBLE);
            }
            else{
                Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);
            }

            // Added for every dialog type, but it only has an effect when the key field is visible
            // (type 4).
            txtClaveSi.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {

                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Accepted keys are the first 5 characters of getcVar2(), or pcPASS when
                    // oGeneral is null or that value is blank, plus the literal in sClaveTec. Only
                    // the typed text is trimmed; the expected key is not.
                    String sClaveInt = "", scMemaVar2 = "", sClaveTec="XXXXX";

                    scMemaVar2 = txtClaveSi.getText().toString();
                    if ( oGeneral == null ) {
                        sClaveInt=pcPASS;
                    }
                    else {
                        String sClave = oGeneral.getcVar2();
                        if (sClave.length() > 5) {
                            sClave = sClave.substring(0, 5);
                        }
                        sClaveInt = sClave;
                        if (sClaveInt.trim().equals(""))
                            sClaveInt = pcPASS;
                    }
                    if (!scMemaVar2.trim().equals(sClaveInt) && !scMemaVar2.trim().equals(sClaveTec)) {
                        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                        btSi.setEnabled(false);
                        btSi.setVisibility(View.VISIBLE);
                    }
                    else{
                        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                        btSi.setEnabled(true);
                        btSi.setVisibility(View.VISIBLE);
                    }

                }
            });

            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btnAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plYaDialog = false;
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            // Same blocking scheme as DialogoAviso: the thrown RuntimeException from the handler
            // ends the nested loop, and plResul carries the answer.
            if (lsiSiNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
        }

    }

    private void consultaRiesgo(){
        try {
            // Needs a selected customer; a blank code does nothing, and a null code or customer
            // ends in the catch and is shown as a toast.
            if (!pcCodCli.trim().equals("")) {
                Intent Riesgo = new Intent(getActivity(), FrmRiesgos.class);
                Bundle bundle = new Bundle();
                bundle.putString("Cliente", oCliente.getCodigo());
                bundle.putInt("DE", oCliente.getDE());
                bundle.putString("NomF", oCliente.getNomFis());
                bundle.putString("NomC", oCliente.getNomCom());
                Riesgo.putExtras(bundle);
                startActivity(Riesgo);
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void AvisoNotasW(String pcCodCli, int piDE){

        customDialog1 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog1.setCancelable(false);
        customDialog1.setContentView(R.layout.dialogo_scroll);

        TextView tvTit = (TextView ) customDialog1.findViewById(R.id.tvTitulo);
        tvTit.setText("Notas WEB Cliente");

        TextView tvNotas = (TextView) customDialog1.findViewById(R.id.tvMsj1);

        Button btnBorra = (Button) customDialog1.findViewById(R.id.btnanular);
        btnBorra.setVisibility(View.VISIBLE);

        String pcNotas ="";
        // Opens the database lazily, since this dialog can be shown before or after the connection
        // is closed.
        if (db==null || !db.isOpen()){
            AbrirBD();
        }

        // The customer code is bound as a parameter; the DE number is formatted into the SQL. Only
        // notices with fcSiAviso '0' or '2' are listed.
        String pcSQL ="SELECT fcAviTexto, fiAviRegistro " +
                      "FROM Avisos " +
                      "WHERE Avisos.fcAviCli = ?" +
                      " AND Avisos.fiAviDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                      " AND (Avisos.fcSiAviso = '0' or Avisos.fcSiAviso = '2')  ";

        Cursor cur = db.rawQuery(pcSQL, new String[]{String.valueOf(pcCodCli)});
        try {
            if (cur.moveToFirst()) {
                do {
                    pcNotas = pcNotas + cur.getString(0).trim() + " \n";
                    // Overwritten on every row, so after the loop it holds the register of the
                    // last note read.
                    piNumReg= cur.getInt(1);
                } while (cur.moveToNext());
            }
            cur.close();

        }
        catch(Exception e){
            cur.close();
        }
        tvNotas.setText(pcNotas);

        LinearLayout  btnAcep  = (LinearLayout) customDialog1.findViewById(R.id.lyBtAcep);
        btnAcep.setVisibility(View.VISIBLE);
        Button btAce= (Button) customDialog1.findViewById(R.id.btAceptar);
        btAce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog1.dismiss();
                customDialog1 = null;
                PonerFoco();
            }

        });


       btnBorra.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // The web delete is started only when online; otherwise plErrorDgExiWS is set and
               // the user is told.
               if ((MdShared.isOnlineNet()) == true) {
                   plErrorDgExiWS = false;
                   WSBorrarNotas task = new WSBorrarNotas();
                   task.execute();

               }
               else {
                   plErrorDgExiWS = true;
                   Aviso("", "Sin Conexion a internet");
               }

           }

       });

        customDialog1.show();
    }

    public void AvisoCliente(String Titulo, String msj1) {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        /**
         * Atrapando  TextViews
         */
        TextView tvMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMSJ1.setText(msj1);

        LinearLayout btnAcep  = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        btnAcep.setVisibility(View.VISIBLE);
        Button btAce= (Button) customDialog.findViewById(R.id.btAceptar);
        btAce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // Unlike the other notices, accepting this one calls Finaliza() instead of
                // returning focus.
                Finaliza();
            }
        });

        customDialog.show();
    }



    public boolean AbrirBD(){
        try {
            // On failure db keeps its previous value, the error is toasted and false is returned.
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    } //FIN de ABRIR BBDD

    private void CargaGestores() {
        try {

            // All managers share the same db, so AbrirBD() must have succeeded first. An exception
            // stops the sequence and leaves later managers null.
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorNEProv= new GestorNEProv(db);
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLISER = new GestorCliSerie(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorDepoCli = new GestorDepoCli(db);
            gestorNuevoCli = new GestorNuevoCli(db, getActivity());
            gestorPedImpCab = new GestorPedImpCab(db);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGestores() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    } // FIN de Carga GESTORES

    private void CerrarActivity(String Mensaje){
        Aviso("", Mensaje);
        // Set after Aviso() returns; this works because the dialog does not block, so when the
        // user taps Aceptar, PonerFoco() sees 999 and closes the screen.
        piFoco=999;
    }

    // 999: cerrar la pantalla; en otro caso, foco al cliente
    private void PonerFoco() {
        // 999 means close the screen; the GPS service is stopped first so it does not keep running
        // after finish().
        if (piFoco == 999) {
            if (ServGPS != null) {
                ServGPS.stopUsingGPS();
            }
            getActivity().finish();
        }
        else {
            etCliente.requestFocus();
        }
    }

    // Devuelve el numero de filas de la consulta, -1 si falla
    public int ExecuteScalar(String pcSQL) {
        // Returns the number of rows, not the value of the first column; -1 only if reading the
        // cursor fails, while an error in rawQuery itself is not caught.
        Cursor cur = db.rawQuery(pcSQL, null);
        try {
            int iFilas = 0;
            if (cur.moveToFirst()) {
                do {
                    iFilas++;
                } while (cur.moveToNext());
            }
            cur.close();
            return iFilas;
        }
        catch (Exception e) {
            cur.close();
            return -1;
        }
    }

    private boolean DistribuidorGRE() {
        boolean lResul = false;
        try {
            // Any exception from the query is treated as "not a distributor" (false).
            lResul = gestorGEN.DistribuidorGRE();
        }
        catch (Exception e) {
        }
        return lResul;
    }

    /**
     * Each argument is read as HHMM text, so "0900" is shown as "09:00". For example,
     * ("0900","1400","1600","2000") gives "(09:00 - 14:00) / (16:00 - 20:00)". Any exception, such
     * as a value shorter than four characters, is swallowed and returns "".
     */
    private String Horario(String snIniM, String snFinM, String snIniT, String snFinT) {
        String lcHora = "";
        try {
            String pcHOR1, pcHOR2;
            if ((snIniM.trim().equals("00") && snFinM.trim().equals("00") && snIniT.trim().equals("00")
                    && snFinT.trim().equals("00"))
                    || (snIniM.trim().equals("") && snFinM.trim().equals("") && snIniT.trim().equals("")
                    && snFinT.trim().equals(""))) {
                pcHOR1 = "";
                pcHOR2 = "";
            } else {
                if (snIniM.trim().equals("00") && snFinM.trim().equals("00")) {
                    pcHOR1 = "";
                } else {
                    // The morning part always ends in " / ", even when the afternoon part comes
                    // out empty.
                    pcHOR1 = "(" + snIniM.substring(0, 2) + ":" + snIniM.substring(2, 4) + " - "
                            + snFinM.substring(0, 2) + ":" + snFinM.substring(2, 4) + ") / ";
                }
                if (snIniT.trim().equals("00") && snFinT.trim().equals("00")) {
                    pcHOR2 = "";
                } else {
                    pcHOR2 = "(" + snIniT.substring(0, 2) + ":" + snIniT.substring(2, 4) + " - "
                            + snFinT.substring(0, 2) + ":" + snFinT.substring(2, 4) + ")";
                }
            }
            lcHora = pcHOR1 + pcHOR2;
        } catch (Exception e) {
        }
        return lcHora;
    }

    private String AlbCirAbierto() {
        String pcAbrierto = "";
        try {
            Cursor lcCursor;
            // Only the first row with fcAbcAbierta = '1' is used. The result is "" when no row
            // matches or the query fails.
            String lcSQL = "SELECT AlbCirCab.fcAbcCod, AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'";
            lcCursor = db.rawQuery(lcSQL, null);
            if (lcCursor.moveToFirst()) {
                pcAbrierto = lcCursor.getString(0);
            }
            lcCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AlbCirAbierto()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pcAbrierto;
    }

    private String FechaAlbCir() {
        String pcAbrierto = "";
        try {
            Cursor lcCursor;
            // The date is returned as stored and compared later as plain text with etFecha, so
            // both must share the same format.
            String lcSQL = "SELECT AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'";
            lcCursor = db.rawQuery(lcSQL, null);
            if (lcCursor.moveToFirst()) {
                pcAbrierto = lcCursor.getString(0);
            }
            lcCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AlbCirAbierto()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pcAbrierto;
    }


    private void ClaveFecha() {
        String lcFecha;
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        lcFecha = sdf.format(date);
        // pcPASS takes five characters of today's "dd/MM/yyyy" text in this order: day units, day
        // tens, month tens, year tens and month units. It therefore changes every day, and the
        // slash at index 2 is never used.
        pcPASS = lcFecha.substring(1, 2) + lcFecha.substring(0, 1) + lcFecha.substring(3, 4)
                + lcFecha.substring(8, 9) + lcFecha.substring(4, 5);
    }


    private boolean TestDto(String pcTexto) {
        boolean plResul = false;
        // The comma is replaced so that parseFloat accepts a comma decimal. The bounds are
        // inclusive, so 100 and -100 pass and 100.5 fails.
        if (MdShared.isNumerico(pcTexto, oGeneral.getDeciDto())) {
            float plNum = Float.parseFloat(pcTexto.replace(",", "."));
            if (!((plNum > 100) || (plNum < -100))) {
                plResul = true;
            }
        }
        return plResul;
    }


    private void AntesValidar() {
        try {
            if (etCliente.getText().toString().trim().equals("")) {
                btnOK.setEnabled(true);
                DialogoAviso("", "Cliente inexistente", "", false);
                etCliente.requestFocus();
            } else {
                // With plSWFR set, the date, status and customer checks here are all skipped and
                // control goes straight to Finaliza().
                if (!plSWFR) {
                    if (!ComprobarFecha()) {
                        // Integer.parseInt throws on an empty or non-numeric DE field. That
                        // exception lands in the catch below and only shows a toast.
                        if (!ComprobarBaja(MdShared.LPAD(etCliente.getText().toString(), 10),
                                Integer.parseInt(etDE.getText().toString()))) {
                            if (!leeCliente(MdShared.LPAD(etCliente.getText().toString(), 10), etDE.getText().toString())) {
                                btnOK.setEnabled(true);
                                // The DE lookup only applies when the discount field is empty. It
                                // also needs the "GRE" licence or a "1" in the fourth character of
                                // getVarios().
                                if (etDto.getText().toString().equals("")) {
                                    if (TieneDE(etCliente.getText().toString())
                                            && (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                        // plYaDE makes sure the DE lookup opens only once per
                                        // entry. Later passes fall through without any message.
                                        if (!plYaDE) {
                                            piFoco = 2;
                                            consultaClientes();
                                            plYaDE = true;
                                        }
                                    } else {
                                        DialogoAviso("", "Cliente inexistente", "", false);
                                        btnOK.setEnabled(true);
                                        etCliente.requestFocus();
                                    }
                                }
                            } else {

                                if (etDto.getText().toString().equals("")) {
                                    if (TieneDE(etCliente.getText().toString())
                                            && (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                        if (!plYaDE) {
                                            piFoco = 2;
                                            btnOK.setEnabled(true);
                                            consultaClientes();
                                            plYaDE = true;
                                        }
                                    } else {
                                        PintaCli(false);
                                        PintaRuta(oCliente.getCodigo(), oCliente.getDE());
                                        // The customer message or Finaliza() runs only when no
                                        // dialog is open and no survey is pending. Otherwise only
                                        // the OK button is re-enabled.
                                        if (customDialog1 == null && customDialog2 == null && customDialog3 == null
                                                && piNumEncuesta == 0) {// Solo si no hay dialogos ni encuestas pendientes
                                            String pcMensa = TieneMensa(oCliente.getCodigo(), oCliente.getDE());
                                            if (!pcMensa.trim().equals("")) {
                                                AvisoCliente("AVISO", pcMensa);
                                            } else {
                                                Finaliza();
                                            }
                                        } else {
                                            btnOK.setEnabled(true);
                                        }
                                    }
                                } else {
                                    String pcMensa = TieneMensa(oCliente.getCodigo(), oCliente.getDE());
                                    if (!pcMensa.trim().equals("")) {
                                        AvisoCliente("AVISO", pcMensa);
                                    } else {
                                        Finaliza();
                                    }
                                }
                            }
                        } else {
                            DialogoAviso("", "Cliente en baja por cambio fiscal", "", false);
                            etCliente.requestFocus();
                        }
                    } else {
                        DialogoAviso("", "Fecha de documento diferente a la de trabajo", "", false);
                        etCliente.requestFocus();
                        btnOK.setEnabled(true);
                    }
                } else {
                    Finaliza();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AntesValidar() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Finaliza() {
    	try {
    		if (ValidaPedido()) {
    			guardarRecordar("");
                if (!plSWFR) {GuardaEmailPrefe();}//*** Guarda email

    			// The collection path is taken when the pending-collection button is visible, the
    			// third character of COB is "1" and the 34th character of VAR is not "1", or
    			// whenever plSoloCobro is set. plSeguido must be set before consultaPCobro() runs.
    			if ((ptbPenCob.getVisibility() == View.VISIBLE
    					&& oAgente.getCOB().substring(2, 3).trim().equals("1")
    					&& !oAgente.getVAR().substring(33, 34).trim().equals("1"))
    					|| plSoloCobro) {
    				plSeguido = true;
    				consultaPCobro();
    			} else if (!plSoloCobro) {
    				// Invoices and delivery notes need online sending only when the 41st character
    				// of getcVar2() is "1". Otherwise the lines are linked and the form is
    				// cancelled directly.
    				if ((spTipDoc.getSelectedItem().equals("Factura") || spTipDoc.getSelectedItem().equals("Albaran"))
    						&& oGeneral.getcVar2().substring(40, 41).equals("1")) {
    					if (EnviosOnline()) {
    						EnlaceLineas();
    						Cancelar();
    					} else {
    						DialogoAviso("AVISO", "Debe de tener activado Enivo Online", "", false);
    						btnOK.setEnabled(true);
    					}

    				} else {
    					EnlaceLineas();
    					Cancelar();
    				}

    			} else {
    				DialogoAviso("", "Cliente sin pendiente de cobro", "", false);
    				btnOK.setEnabled(true);
    			}
    		} else {
    			btnOK.setEnabled(true);
    		}
    	} catch (Exception e) {
    		Toast.makeText(getActivity(), "Finaliza() " + e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }


    public void guardarRecordar(String DO) {
        // commit() writes synchronously. The DO argument is not used.
        getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE)
                .edit()
                .putString("ultinom", "")
                .commit();
    }


    private void GuardaEmailPrefe() {
        /*
         * Guarda en preferencia el mail del cliente
         */
        try {
            String lcCli="", lcMail="";
            int liDE=0;


            lcCli=oCliente.getCodigo();
            liDE=oCliente.getDE();

            if (db==null || !db.isOpen()) {AbrirBD();}

            // The DE value is written into the SQL as three zero-padded digits, so 7 becomes
            // "007". The customer code is bound as a parameter.
            String lcSQL = "SELECT CLIMAIL.fcEMmail " +
                    "FROM CLIMAIL WHERE " +
                    "(CLIMAIL.fcEMCod = ? " +
                    "and CLIMAIL.fiEMDE = "+ String.format(Locale.getDefault(),"%03d",liDE)+")";
            Cursor lcCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(lcCli)});
            if (lcCursor.moveToFirst()) {
                // When several rows match, the last email read is kept.
                do {

                    lcMail= lcCursor.getString(0);
                } while (lcCursor.moveToNext());
            }
            lcCursor.close();


            // An empty result leaves any emailCliente stored earlier in place.
            if (!lcMail.trim().equals("")) {
                getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE)
                        .edit()
                        .putString("emailCliente", lcMail)
                        .commit();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "GuardaEmailPrefe() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    private boolean ValidaPedido() {
        try {

        	// Primero valida cliente y DE
        	if (etCliente.getText().toString().trim().equals("")) {
        		DialogoAviso("", "Cliente inexistente", "", false);
        		btnOK.setEnabled(true);
        		etCliente.requestFocus();
        		return false;

        	} else if (!plSWFR) {
        		if (!leeCliente(etCliente.getText().toString(), etDE.getText().toString())) {
                    DialogoAviso("", "Cliente inexistente", "", false);
        			btnOK.setEnabled(true);
                    etCliente.requestFocus();
                    return false;
                }
                if (etDto.getText().toString().equals("")) {
                    if (TieneDE(etCliente.getText().toString())) {
                        etCliente.setNextFocusDownId(R.id.etDe);
                        if (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                            if (!plYaDE) {
                                piFoco = 2;
                                btnOK.setEnabled(true);
                                consultaClientes();
                                plYaDE = true;
                            }
                        }
                    } else {

                        etCliente.setNextFocusDownId(R.id.etFecha);
                        PintaCli(false); // Muestra los datos del cliente seleccionado

                        AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        CargaGenerales(); // Recarga datos generales que pudieran cambiar

                    }
                }

                // Refusing the invoice-for-delivery-note-customer question stops validation here.
                if (TestSiCambiaTipo() == false) {
                    etCliente.requestFocus();
                    return false;
                }

                if (oCliente.getSiTu().equals("0")) {//Si cliente inactivo pregunta

                    // The answer is read from plResul immediately after DialogoAviso returns.
                    DialogoAviso("", "Cliente INACTIVO", "¿Desea continuar?", true);
                    if (!plResul) {
                        etCliente.requestFocus();
                        return false;
                    }
                    return ValidaPedidoII();

                } else {
                    return ValidaPedidoII();
                }
        	}

            return ValidaPedidoII();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ValidaPedido() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

	private boolean TestSiCambiaTipo() {

		boolean vRet = false;
		try {
			String pnTipoFac = spTipDoc.getSelectedItem().toString().trim();
			// A non-zero getTipoFac() marks a customer invoiced by delivery note. Issuing a
			// Factura then needs confirmation.
			if (pnTipoFac.equals("Factura") && oCliente.getTipoFac() != 0) {//Albaran
				DialogoAviso("", "Cliente tipo facturacion ALBARAN", "¿Desea hacerle FACTURA", true);
				if (plResul == false) {
					return vRet;
				}
			}
			vRet = true;
		} catch (Exception e) {
			// An exception leaves vRet false, so the order is rejected.
			Toast.makeText(getActivity(), "TestSiCambiaTipo() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return vRet;
	}

    public static String getHoraActual() {
        Date miFecha = new Date();
        // The time is in 24-hour form, for example "14:05:09".
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(miFecha);
    }


    private boolean ValidaPedidoII() {
        try {
            String pcRetorno = "0";
            int pnRetornoFecha = 0;
            // Every check runs only while pcRetorno is still "0", so the first failure wins and
            // its code chooses the message and the focused field below. Risk is skipped when
            // plSWFR is set.
            if (!plSWFR && RiesgoExce()) {
                pcRetorno = "8";
            }

            //Valida fecha
            if (pcRetorno.equals("0")) {
                pnRetornoFecha = isValidDate(etFecha.getText().toString(), false);
                // Results 1 and 2 both reject the date, but only 1 shows "Fecha erronea". Result 2
                // just moves the focus.
                if (pnRetornoFecha == 1 || pnRetornoFecha == 2) {
                    pcRetorno = "3";
                }
            }

			//Valida fecha suministro
			if (pcRetorno.equals("0")) {
				if (etFechaSum.getVisibility() == View.VISIBLE) {
					pnRetornoFecha = isValidDate(etFechaSum.getText().toString(), true);
					if (pnRetornoFecha == 1 || pnRetornoFecha == 2) {
						pcRetorno = "4";
					}
				}
			}

			//SWFR valida descuento
            if (pcRetorno.equals("0") && plSWFR && !TestDto(etDto.getText().toString())) {
            	pcRetorno="5";
            }
            // A delivery note, whether chosen in the spinner or by the checkbox, needs a non-empty
            // pcProvNota.
            if (pcRetorno.equals("0") && (spTipDoc.getSelectedItem().toString().equals("Nota Entrega") || chkNE.isChecked()) && pcProvNota.equals("")) {
            	pcRetorno="6";
            }

            if (pcRetorno.equals("0")) {
            	pcHora = getHoraActual();//Calcula la hora
                // This check runs only when the 18th character of getFun() is "1". The vehicle
                // must be non-zero, an open circulation delivery note must exist, and its date
                // text must match etFecha exactly as a string.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {//Valida vehiculo agente
                    if (oGeneral.getVeh() == 0) {
                        pcRetorno="18";
                    } else if (AlbCirAbierto().trim().equals("")) {
                        pcRetorno="19";
                    } else if (!FechaAlbCir().trim().equals(etFecha.getText().toString())) {
                        pcRetorno="20";
                    }
                }
            }

            if (pcRetorno.equals("0")) {
                // Declining to collect the delivery note cancels validation before
                // ValidaPedidoIII() runs.
                if (chkNE.isChecked() || spTipDoc.getSelectedItem().toString().trim().equals("Nota Entrega")) {//Preguntas NOTA de ENTREGA
                    DialogoAviso("Inicio documento", "¿Recogemos Nota de Entrega?", "", true);
                    if (plResul == false) {
                        etCliente.requestFocus();
                        return false;
                    } else {
                        return ValidaPedidoIII();
                    }
                } else { //No es nota de entrega
                    return ValidaPedidoIII();
                }
            } else {
                if (pcRetorno.equals("17")) {
                    DialogoAviso("", "Codigo cliente sin validar", "", false);
                    etCliente.requestFocus();
                }
                //fecha
                if (pcRetorno.equals("3")) {
                    if (pnRetornoFecha == 1) {
                        DialogoAviso("", "Fecha erronea", "", false);
                    }
                    etFecha.requestFocus();
                }
                // fecha suministro
                if (pcRetorno.equals("4")) {
                    if (pnRetornoFecha == 1) {
                        DialogoAviso("", "Fecha suministro", "", false);
                    }
                    etFechaSum.requestFocus();
                }

                if (pcRetorno.equals("5")) {
                	DialogoAviso("", "Descuento erroneo", "", false);
 	                etDto.requestFocus();
                }

                if (pcRetorno.equals("6")) {
                    DialogoAviso("", "Proveedor nota entrega erroneo", "", false);
                    chkNE.requestFocus();
                }

                if (pcRetorno.equals("7")) {
                    DialogoAviso("", "Cliente sin Ruta", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("8")) {
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("18")) {
                    DialogoAviso("", "Vehiculo agente erroneo", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("19")) {
                    DialogoAviso("", "Albaran de circulacion cerrado", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("20")) {
                    DialogoAviso("", "Documento fecha distinta albaran circulacion", "", false);
                    etCliente.requestFocus();
                }
                return false;//Si ha entrado llego el error
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ValidaPedidoII() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    // Duplica las comillas simples para poder insertar el texto en un literal SQL
    private String EscapaComillas(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    // Crea el Pedido (cabecera) para cualquiera de los procesos
    private boolean ValidaPedidoIII() {

        int viForPago, viSerie, viIvaBasesRET;
        String vcClasesCli, vcCodigoFactura, lcCodigo, vcForpa, vcWeek, vcFRFrec;
        String vcTipoFac, lcTipDoc, lcFac, lcAlb, lcPED, lcSerie, lcSubv, vcFac, vcLogi, lcPV, lcTR, vcDos;
        float vdDtoQto, vdFinan;
        boolean llGenerado;

        try {

            oGeneral = gestorGEN.leeGeneral();

            // Forma de Pago
            oCombo = (Combo) spForpa.getSelectedItem();
            viForPago = StringToInteger( oCombo.getCod() );

            piRutaMov = 0;piRutaRep = 0;
            RutaActual();

            if( plSWFR == false ) {
                lcCodigo = oCliente.getCodigo();
                viSerie = oCliente.getDE();
            } else {
                lcCodigo = MdShared.LPAD( "Nuevo", 10);
                viSerie=0;
            }

            vcForpa = oGeneral.getVerde();

            vcWeek = oGeneral.getResiduos();
            vdDtoQto = 0;

            String Aux;
            Aux = etDto.getText().toString();
            if (MdShared.isNumerico(Aux, oGeneral.getDeciDto() ) == true) {
                vdDtoQto = Float.parseFloat(etDto.getText().toString().replace(",","."));
            }

            pcShPedido = "";

            vcTipoFac = spTipDoc.getSelectedItem().toString();

            lcTipDoc = spAccion.getSelectedItem().toString();
            if (lcTipDoc.equals("Devolucion"))
                lcTipDoc = "D";
            else
                lcTipDoc = "V";

            // Son Series de la Ficha del Cliente
            llGenerado = false;
            if (plSWFR == false ) {
                try {
                    oCliSer = gestorCLISER.leeSerie(lcCodigo, String.valueOf(viSerie));
                } catch (SQLException ex) {
                    Aviso( "", ex.getMessage());
                }
                if (oCliSer != null)
                    llGenerado = true;
            }

            lcFac = "";
            if ( vcTipoFac.trim().equals("Factura") ) {
                if (llGenerado == false ) {
                    // Genera Factura con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcFac = oGeneral.getSerFV();
                    else
                        // D
                        lcFac = oGeneral.getSerFD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcFac = oCliSer.getFV();
                    else
                        // D
                        lcFac = oCliSer.getFD();
                }
            }

            lcAlb = lcFac;
            if ( vcTipoFac.trim().equals("Albaran") ) {
                if (llGenerado == false ) {
                    // Genera Albaran con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcAlb = oGeneral.getSerAV();
                    else
                        // D
                        lcAlb = oGeneral.getSerAD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcAlb = oCliSer.getAV();
                    else
                        // D
                        lcAlb = oCliSer.getAD();
                }
            }

            lcPED = lcAlb;
            if ( vcTipoFac.trim().equals("Pedido") ) {
                if (llGenerado == false ) {
                    // Genera Pedido con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oGeneral.getSerPV();
                    else
                        // D
                        lcPED = oGeneral.getSerPD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oCliSer.getPV();
                    else
                        // D
                        lcPED = oCliSer.getPD();
                }
            }

            if ( vcTipoFac.trim().equals("Nota Entrega") ) {
                if (llGenerado == false ) {
                    // Genera Nota Entrega con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oGeneral.getSerNV();
                    else
                        // D
                        lcPED = oGeneral.getSerND();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oCliSer.getNV();
                    else
                        // D
                        lcPED = oCliSer.getND();
                }
            }

            lcSerie = lcPED;
            if ( lcSerie.trim().equals("") == true ) {
                Aviso("", "Serie de facturacion vacia");
                etCliente.requestFocus();
                return false;
            }

            // Boolean
            lcSubv = "0";
            if (chkSub.getVisibility() == View.VISIBLE)
                if (chkSub.isChecked())
                    lcSubv = "1";

            // Boolean
            vcFac = "0";
            if (chkFac.getVisibility() == View.VISIBLE)
                if (chkFac.isChecked())
                    vcFac = "1";

            // Boolean
            vcLogi = "0";
            if (chkLogi.getVisibility() == View.VISIBLE)
                if (chkLogi.isChecked())
                    vcLogi = "1";

            // Boolean
            lcPV = "0";
            if (chkPV.getVisibility() == View.VISIBLE)
                if (chkPV.isChecked())
                    lcPV = "1";

            // Boolean
            lcTR = "0";
            if (chkTR.getVisibility() == View.VISIBLE)
                if (chkTR.isChecked())
                    lcTR = "1";

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
            String today = sdf.format(new Date());

            if (plSWFR == true ) {
                viIvaBasesRET = 1;
                if (pcShLicencia.trim().equals("GRE") ||  pcFRCheck.trim().equals("1") )
                    viIvaBasesRET = 9;

                oRegimen = gestorCLISER.leeRegimen( piFRregi );
                if (oRegimen == null) {
                    Aviso("", "Regimen fiscal no encontrado");
                    etCliente.requestFocus();
                    return false;
                }

                try {
                    pcShPedido= "";
                    pcShSerie = lcSerie;
                    piShCentro = oAgente.getCentro();
                    pcShTipoDoc = lcTipDoc;
                    pcShDocDoc = vcTipoFac;

                    if( etFechaSum.getVisibility() == View.VISIBLE) {
                        vcFRFrec = etFechaSum.getText().toString();
                    } else
                        vcFRFrec = "";

                    gestorPEDCAB.LimpiaBlanco();

                    vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID());

                    /** Salvar el Pedido */

                    String sql = "INSERT INTO PedidosCab("+
                            "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                            "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                            " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                            " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                            " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                            " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                            " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                            " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                            " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                            " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                            "fcFechaNE, fdDtoMer,fcClasesCli  ,fdFacAppsMovil , fdFacTarjeta , fdFacTalon , fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                            "VALUES ("+
                            vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                    sql = sql +"'"+ "0" +"','"+ vcTipoFac +"','"+lcTipDoc+"','NUEVO CLIE',"+String.format(Locale.getDefault(), "%03d", piFRIndice ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(pcFRnomfis) +"','"+ EscapaComillas(pcFRnomcom) +"','"+ EscapaComillas(pcFRtacto) +"','"+ EscapaComillas(pcFRcif) +"',";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + vcLogi +"',";
                    sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0F, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + pcShEmisor + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getVen()) + "," + String.format(Locale.getDefault(), "%d",0) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", piFRestab) + "," + String.format(Locale.getDefault(), "%d",0) + "," +String.format(Locale.getDefault(), "%d",0) +  ",'"+ "000" +"',";
                    sql = sql +  String.format(Locale.getDefault(), "%d", piFRregi) + "," + Integer.parseInt( oRegimen.getTipIva() ) + ",'";
                    sql = sql + oRegimen.getReca() + "'," + String.format(Locale.getDefault(), "%.2f", oRegimen.getRet() ).replace(",",".") + "," + "0,";
                    sql = sql +  String.format(Locale.getDefault(), "%d",  piFRtari ) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", vdDtoQto).replace(",",".") ;

                    sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                    sql = sql + 0 + "," + String.format(Locale.getDefault(), "%d", piFRtipofac) + "," + String.format(Locale.getDefault(), "%d", piRutaRep) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                    sql = sql + "'" + EscapaComillas(pcFRsigla) + "','"+ EscapaComillas(pcFRdirecc) + "','";

                    sql = sql + EscapaComillas(pcFRnum) + "','" + EscapaComillas(pcFRcodpo) + "','" + EscapaComillas(pcFRpobla) + "','" + EscapaComillas(pcFRemail) + "','" + EscapaComillas(pcFRprovi)+ "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaProm()) + "," + String.format(Locale.getDefault(), "%d", viIvaBasesRET) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                    sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", 0) +  "," + String.format(Locale.getDefault(), "%d", 0);
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'','','" + EscapaComillas(pcFRfrecu) +"','"+ EscapaComillas(pcFRTlf) +"','"+ pcHora + "','"+ today + "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ vcForpa +"','"+ vcWeek +"'";
                    sql = sql + ",'"+ EscapaComillas(pcFRdias) +"','','" + lcSubv +"','0','',";

                    sql = sql + String.format(Locale.getDefault(), "%.6f",pdFRLatitud).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f",pdFRLongitud).replace(",",".") + ",";
                    sql = sql + "'0','0','',0,'" + "" + "',";
                    sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                    sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "' )";

                    db.execSQL(sql);

                } catch (SQLException ex) {
                    Aviso("", ex.getMessage());
                    etCliente.requestFocus();
                    return false;
                }

                return true;
            }

            if (plVienePedImp) {

                oPedImpCab = gestorPedImpCab.leePedImp( pcPIPedido, piPIEje , pcPISerie , piPICentro , piPITermi , pdPINumero);

                oRegimen = gestorCLISER.leeRegimen( oCliente.getRegimen() );
                if (oRegimen == null) {
                    Aviso("", "Regimen fiscal no encontrado");
                    etCliente.requestFocus();
                    return false;
                }

                vdFinan = oCliente.getFinan();

                // Boolean/entero
                vcDos = "0";
                if (chkDOS.getVisibility() == View.VISIBLE)
                    if (chkDOS.isChecked()) {
                        vdFinan = oCliente.getFinanDos();
                        vcDos = "1";
                    }

                try {

                    pcShPedido= "";
                    pcShSerie = lcSerie;
                    piShCentro = oAgente.getCentro();
                    pcShTipoDoc = lcTipDoc;
                    pcShDocDoc = vcTipoFac;

                    if( etFechaSum.getVisibility() == View.VISIBLE) {
                        vcFRFrec = etFechaSum.getText().toString();
                    } else
                        vcFRFrec = "";

                    gestorPEDCAB.LimpiaBlanco();

                    if( vcTipoFac.trim().equals("Nota Entrega")) {
                        if ( oPedImpCab.getcProveedor().trim().equals("")==true)
                            oPedImpCab.setcProveedor( pcProvNota );
                    }

                    vcClasesCli = gestorCLI.ClasesCliString( gestorCLI.ClasesCliente( lcCodigo , viSerie ));

                    vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID() );

                    /** Salvar el Pedido */
                    String sql = "INSERT INTO PedidosCab("+
                            "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                            "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                            " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                            " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                            " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                            " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                            " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                            " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                            " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                            " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                            " fiPIEje, fcPISerie, fiPICentro, fdPINumero, fcPINumero , fiPITermi, fcFechaNE, fdDtoMer,fcClasesCli  ,fdFacAppsMovil , fdFacTarjeta , fdFacTalon , fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                            "VALUES ("+
                            vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                    sql = sql +"'" +  vcDos +"','"+ vcTipoFac +"','"+lcTipDoc+"','"+ lcCodigo+"',"+String.format(Locale.getDefault(), "%03d", viSerie ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(oPedImpCab.getcNomFis()) +"','"+ EscapaComillas(oPedImpCab.getcNomCom()) +"','"+ EscapaComillas(oPedImpCab.getcTacto()) +"','"+ EscapaComillas(oPedImpCab.getcNIF())  +"',";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + oPedImpCab.getcFacLog() +"',";
                    sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", vdFinan, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + pcShEmisor + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiVendedor() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiCanal()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oPedImpCab.getiEstab() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiAgencia() ) +"," +String.format(Locale.getDefault(), "%d", oPedImpCab.getiFide() ) +  ",'" + oPedImpCab.getcFacTipologi()  + "',";
                    sql = sql + String.format(Locale.getDefault(), "%d", oPedImpCab.getiRegFis()) + "," + oPedImpCab.getiRegFisTivaCli() + ",'";
                    sql = sql + oPedImpCab.getcRegFisReq() + "'," + String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdRegFisRete() ).replace(",",".") + "," + "0,";
                    sql = sql +  String.format(Locale.getDefault(), "%d", oPedImpCab.getiTari()) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdDtoQto() ).replace(",",".") ;

                    sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                    sql = sql + 0 + "," +String.format(Locale.getDefault(), "%d", oPedImpCab.getiTipoFac()) + "," + String.format(Locale.getDefault(), "%d", piRutaRep ) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                    sql = sql + "'" +EscapaComillas(oPedImpCab.getcFSigla())+ "','"+ EscapaComillas(oPedImpCab.getcFDom()) + "','";

                    sql = sql + EscapaComillas(oPedImpCab.getcFNum()) + "','" + EscapaComillas(oPedImpCab.getcFCodPo()) + "','" + EscapaComillas(oPedImpCab.getcFPob()) + "','" + EscapaComillas(oPedImpCab.getcFPed()) + "','" + EscapaComillas(oPedImpCab.getcFProv())+ "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiIvaProm() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiTipoCli() ) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                    sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag1() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag2() ) +  "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag3() );
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ EscapaComillas(oPedImpCab.getcProveedor()) +"','','','','" + pcHora + "','"+ today + "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ oPedImpCab.getcTipoPV()  +"','"+ oPedImpCab.getcTipoTR() +"'";
                    sql = sql + ",'','','" + lcSubv +"',";

                    sql = sql + "'0','',"+ String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + ",";
                    sql = sql + "'0','0',"+ String.format(Locale.getDefault(), "%04d", piPIEje ) + ",'" + pcPISerie + "',"+ String.format(Locale.getDefault(), "%d", piPICentro ) + "," + String.format(Locale.getDefault(), "%f", pdPINumero ).replace(",",".") + ",'" + pcPIPedido + "',"  + piPITermi + ", '',";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdDtoMer()).replace(",",".") + ",'"+  vcClasesCli +"',";
                    sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                    sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "' )";

                    db.execSQL(sql);

                } catch (SQLException ex) {
                    Aviso("", ex.getMessage());
                    etCliente.requestFocus();
                    return false;
                }

                return true;
            }

            // encabezado de pedido
            oRegimen = gestorCLISER.leeRegimen( oCliente.getRegimen() );
            if (oRegimen == null) {
                Aviso("", "Regimen fiscal no encontrado");
                etCliente.requestFocus();
                return false;
            }

            vdFinan = oCliente.getFinan();

            // Boolean/entero
            vcDos = "0";
            if (chkDOS.getVisibility() == View.VISIBLE)
                if (chkDOS.isChecked()) {
                    vdFinan = oCliente.getFinanDos();
                    vcDos = "1";
                }

            try {
                pcShPedido= "";
                pcShSerie = lcSerie;
                piShCentro = oAgente.getCentro();
                pcShTipoDoc= lcTipDoc;
                pcShDocDoc = vcTipoFac;

                if( etFechaSum.getVisibility() == View.VISIBLE) {
                    vcFRFrec = etFechaSum.getText().toString();
                } else
                    vcFRFrec = "";

                vcClasesCli = gestorCLI.ClasesCliString( gestorCLI.ClasesCliente( lcCodigo , viSerie ));
                gestorPEDCAB.LimpiaBlanco();

                vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID());

                /** Salvar el Pedido */

                String sql = "INSERT INTO PedidosCab("+
                        "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                        "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                        " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                        " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                        " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                        " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                        " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                        " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                        " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                        " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                        " fcFechaNE, fdDtoMer,fcClasesCli, fdFacAppsMovil , fdFacTarjeta , fdFacTalon ,fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                        "VALUES ("+
                        vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                sql = sql +"'" +  vcDos +"','"+ vcTipoFac +"','"+lcTipDoc+"','"+ lcCodigo+"',"+String.format(Locale.getDefault(), "%03d", viSerie ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(oCliente.getNomFis()) +"','"+ EscapaComillas(oCliente.getNomCom()) +"','"+ EscapaComillas(oCliente.getPersona()) +"','"+ EscapaComillas(oCliente.getCif())  +"',";

                sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + vcLogi +"',";
                sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                sql = sql + String.format(Locale.getDefault(), "%.2f", vdFinan, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                sql = sql + pcShEmisor + ",";
                sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getVen()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getCanal()) + ",";
                sql = sql + String.format(Locale.getDefault(), "%d", oCliente.getEstab()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getAgencia()) +"," +String.format(Locale.getDefault(), "%d", oCliente.getFideliza()) + ",'"+ EscapaComillas(oCliente.getTipologia()) +"',";
                sql = sql + String.format(Locale.getDefault(), "%d",  oCliente.getRegimen()) + "," + Integer.parseInt( oRegimen.getTipIva() ) + ",'" ;
                sql = sql + oRegimen.getReca()+ "'," + String.format(Locale.getDefault(), "%.2f", oRegimen.getRet() ).replace(",",".") + "," + "0,";
                sql = sql +  String.format(Locale.getDefault(), "%d", oCliente.getTarifa()) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", vdDtoQto).replace(",",".") ;

                sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                sql = sql + 0 + "," + String.format(Locale.getDefault(), "%d", oCliente.getTipoFac()) + "," + String.format(Locale.getDefault(), "%d", piRutaRep ) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                sql = sql + "'" +EscapaComillas(oCliente.getSigla())+ "','"+ EscapaComillas(oCliente.getDomicilio()) + "','";

                sql = sql + EscapaComillas(oCliente.getNumero()) + "','" + EscapaComillas(oCliente.getCodPos()) + "','" + EscapaComillas(oCliente.getPoblacion()) + "','" + EscapaComillas(oCliente.getPedania()) + "','" + EscapaComillas(oCliente.getProvincia())+ "'";
                sql = sql + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaProm() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getTipoCli() ) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag1() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag2() ) +  "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag3() );
                sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ EscapaComillas(pcProvNota) +"','','','','" + pcHora + "','"+ today + "'";
                sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ vcForpa +"','"+ vcWeek +"'";
                sql = sql + ",'','','" + lcSubv +"','0',";
                sql = sql + "'',"+ String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + ",";
                sql = sql + "'0','0','',"+ String.format(Locale.getDefault(), "%.2f", oCliente.getdCliDtoMer()).replace(",",".") + ",'"+  vcClasesCli +"',";
                sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "')";


                db.execSQL(sql);

            } catch (SQLException ex) {
                Aviso("", ex.getMessage());
                etCliente.requestFocus();
                return false;
            }

            return true;

        } catch (Exception ex) {
            Toast toast = Toast.makeText(getActivity(), "ValidaPedidoIII() " + ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    /**
     * Fills piRutaRep when pcCliEnvio is "2" and piRutaMov otherwise. At most one of them ends up
     * nonzero, and a zero means no route was found.
     */
    private void RutaActual(){
        try
        {
            // Both are cleared first, so any branch that assigns neither leaves both at zero.
            piRutaRep = 0;
            piRutaMov = 0;
            // When plSWFR is set, only piFRruta is used. Any pcCliEnvio other than "2" or "3"
            // leaves both routes at zero.
            if (!plSWFR) {
                // A visible spinner takes priority. Any pcCliEnvio other than "2" goes to
                // piRutaMov here, not only "3".
                if (spRuta.getVisibility() == View.VISIBLE) {
                    // si visible el control
                    oCombo = (Combo) spRuta.getSelectedItem();
                    piXXRuta = StringToInteger(oCombo.getCod());
                    if (pcCliEnvio.trim().equals("2")){
                        piRutaRep=piXXRuta;
                        piRutaMov = 0;
                    } else {
                        piRutaRep = 0;
                        piRutaMov = piXXRuta;
                    }
                } else {
                    // Without a visible spinner, route mode is tried in this order: visita
                    // (position in route), then rutero, then manual. Rutero and manual reuse
                    // whatever piXXRuta already holds.
                    if (pcCliEnvio.trim().equals("2") || (pcCliEnvio.trim().equals("3") && plVisDiaria==false)){
                        if (oGeneral.getVisita().trim().equals("1")){
                            if (pcCliEnvio.trim().equals("2")){
                                piRutaRep=oGeneral.getPosRuta();
                                piRutaMov = 0;
                            } else {
                                piRutaRep = 0;
                                piRutaMov = oGeneral.getPosRuta();
                            }
                        } else if  (oGeneral.getRutero().trim().equals("1")){ // rutero
                            if (pcCliEnvio.trim().equals("2")){
                                piRutaRep=piXXRuta;
                                piRutaMov = 0;
                            } else {
                                piRutaRep = 0;
                                piRutaMov = piXXRuta;
                            }
                        } else if  (oGeneral.getManual().trim().equals("1")){ // manual
                            if (pcCliEnvio.trim().equals("2")){
                                piRutaRep=piXXRuta;
                                piRutaMov = 0;
                            } else {
                                piRutaRep = 0;
                                piRutaMov=piXXRuta;
                            }
                        }
                    }
                    // For a daily visit with pcCliEnvio "3", only piRutaMov is set in the rutero
                    // and manual cases.
                    if (pcCliEnvio.trim().equals("3") && plVisDiaria==true){
                        if (oGeneral.getVisita().trim().equals("1")){
                            piRutaRep = 0;
                            piRutaMov=oGeneral.getPosRuta();
                        } else if  (oGeneral.getRutero().trim().equals("1")){ // rutero
                            piRutaMov=piXXRuta;
                        } else if  (oGeneral.getManual().trim().equals("1")){ // manual
                            // piXXRuta is read only after AveriguaRuta has run for the typed
                            // client and DE, so this call must stay before the assignment.
                            AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                            piRutaMov=piXXRuta;
                        }
                    }

                    // Last resort when no mode gave a route: look it up from the client code and
                    // DE.
                    if (piRutaMov==0 && pcCliEnvio.trim().equals("3")) {
                        piRutaMov = RutaPelo(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        piRutaRep = 0;
                    }
                    if (piRutaRep==0 && pcCliEnvio.trim().equals("2")){
                        piRutaRep = RutaPelo(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        piRutaMov=0;
                    }
                }
            } else {
                if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")){
                    if (pcCliEnvio.trim().equals("2")){
                        piRutaRep = piFRruta;
                        piRutaMov = 0;
                    } else {
                        piRutaRep = 0;
                        piRutaMov = piFRruta;
                    }
                }
            }
        } catch(Exception e){
            // A failure is only shown as a toast. The route override below still runs on whatever
            // values were set before the error.
            Toast.makeText(getActivity(), "RutaActual() " +e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // A nonzero number in the first three characters of the route label overrides the computed
        // route. For example, a label "012 ..." sets the route to 12. This block is outside the
        // try, so those three characters must parse as an integer.
        if (pcCliEnvio.trim().equals("2")){
            String cpeda = tvRuta.getText().toString();
            if (cpeda.trim().length() >= 3) {
                String ss1 = cpeda.trim().substring(0, 3);
                if (Integer.parseInt(ss1) != piRutaRep && Integer.parseInt(ss1) != 0){
                    piRutaRep = Integer.parseInt(ss1);
                }
            }
        }  else if (pcCliEnvio.trim().equals("3")){
            String cpeda = tvRuta.getText().toString();
            if (cpeda.trim().length() >= 3) {
                String ss1 = cpeda.trim().substring(0, 3);
                if (Integer.parseInt(ss1) != piRutaMov && Integer.parseInt(ss1) != 0){
                    piRutaMov = Integer.parseInt(ss1);
                }
            }
        }
    }

    /**
     * Returns true to stop the sale and false to let it continue. An exception shows a toast and
     * returns false. Every dialog result is read from plResul right after the call, so
     * DialogoAviso and DialogoAvisoRiesgo must have set it by the time they return.
     */
    private boolean RiesgoExce(){
        boolean rgrabmovV = false;
        try
        {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String fcSQLFehc = sdf.format(new Date());
            // Reorders dd/MM/yyyy into yyyyMMdd so plain string comparison follows calendar order,
            // for example 01/01/2000 becomes 20000101.
            fcSQLFehc = fcSQLFehc.substring(6, 10) + fcSQLFehc.substring(3, 5) + fcSQLFehc.substring(0, 2);
            String lcCPeda = spTipDoc.getSelectedItem().toString();
            String cpTipDoc = spAccion.getSelectedItem().toString().equals("Devolucion") ? "D" : "V";
            String lcOpcnoa = "0";
            // The second-document limit applies only when the checkbox is both visible and
            // checked.
            if (chkDOS.getVisibility() == View.VISIBLE) {
                if (chkDOS.isChecked()) {
                    lcOpcnoa = "1";
                }
            }
            // Risk is checked only for invoice, delivery-note or order sales. It is skipped for
            // returns and when pcProvNota is non-blank.
            if ((lcCPeda.equals("Factura") || lcCPeda.equals("Albaran") || lcCPeda.equals("Pedido")) && cpTipDoc.equals("V") && pcProvNota.trim().equals("")) {
                boolean lCRiesgo=true;
                // Risk-zero clients are only asked to confirm. Declining stops the sale, and
                // accepting ends with false without running the limit checks.
                if (oCliente.getRieCero().trim().equals("1")){
                    if (lcCPeda.equals("Pedido")){
                        DialogoAviso("", "El documento que genere quedara como pagado","Cliente RIESGO CERO. ¿Desea continuar?",true);
                        if (!plResul){
                            // no quiere seguri
                            return true;
                        }
                    } else {
                        DialogoAviso("","El documento debe ser pagado","Cliente RIESGO CERO. ¿Desea continuar?",true);
                        if (!plResul) {
                            return true;
                        }
                    }
                } else {
                    // A blank, null or "9" client setting falls back to the agent's setting. Level
                    // "3" turns all the limit checks off.
                    if (oCliente.getcCliAvisoRies()==null || oCliente.getcCliAvisoRies().equals("") || oCliente.getcCliAvisoRies().trim().equals("9")){
                        lCRiesgo=oAgente.getRiesgo().trim().equals("3") ? false:true;
                    } else {
                        lCRiesgo=oCliente.getcCliAvisoRies().trim().equals("3") ? false:true;
                    }
                    if (lCRiesgo){
                        int piRiesDocAcum=0;
                        if (lcOpcnoa.trim().equals("1")){
                            piRiesDocAcum=oCliente.getMaxDocDos();
                        } else {
                            piRiesDocAcum=oCliente.getMaxDoc();
                        }
                        // A zero maximum means no document limit, so the excess stays at zero.
                        if (piRiesDocAcum!=0){
                            int piMaxDoc = piRiesDocAcum;
                            // Excess documents = (accumulated − already collected) + pending,
                            // minus the maximum. For example, 5 accumulated, 2 collected, 1
                            // pending and a maximum of 3 gives an excess of 1. getFun must be at
                            // least 12 characters long.
                            piRiesDocAcum=(oCliente.getRieDocAcum()-NumDocuYaCob(oCliente.getCodigo(),lcOpcnoa))+gestorCLI.DocHechosPend(oCliente.getCodigo(),oCliente.getDE(),"",lcOpcnoa,oGeneral.getFun().substring(10, 11),oGeneral.getFun().substring(11, 12));
                            // Under licence "CHC", when the flag in Fun position 11 is "1", the
                            // order being made counts as one more document.
                            if (lcCPeda.trim().equals("Pedido") && pcShLicencia.trim().equals("CHC")) {
                                if (oGeneral.getFun().substring(11, 12).trim().equals("1")) {
                                    piRiesDocAcum = piRiesDocAcum + 1;
                                }
                            }
                            piRiesDocAcum = piRiesDocAcum - piMaxDoc;
                        }
                        // A negative result means the client is still under the limit, so it is
                        // clamped to zero.
                        if (piRiesDocAcum<0){
                            piRiesDocAcum=0;
                        }
                        // piRiesDias is 1 when RiesDias reports the due-day limit exceeded. A zero
                        // MaxDias skips that call.
                        int piRiesDias=0;
                        // para el vto.
                        if (oCliente.getMaxDias()!=0 &&  gestorCLI.RiesDias(oCliente.getCodigo(),etFecha.getText().toString(),oCliente.getMaxDias(),getActivity())){
                            piRiesDias=1;
                        }
                        int piRiesDias1=0;
                        String pcRiesAut="";
                        // The authorisation window is checked only when there is an amount limit
                        // and an authorisation key. Blank start and end dates open the window to
                        // 01/01/2000 and 31/12/2100. Stored dates must be in dd/MM/yyyy form for
                        // these substrings.
                        if (oCliente.getRiesgo()>0 && ! oCliente.getRieAutCla().trim().equals(""))
                        {
                            String fcAuxi = oCliente.getRieDeFec();
                            if (fcAuxi.trim().equals("")) {
                                fcAuxi = "01/01/2000";
                            }
                            fcAuxi=fcAuxi.substring(6, 10) + fcAuxi.substring(3, 5) + fcAuxi.substring(0, 2);
                            if (fcSQLFehc.compareTo(fcAuxi) < 0){
                                pcRiesAut = "PERIODO DE AUTORIZACION NO HA COMENZADO";
                                piRiesDias1=1;
                            } else {
                                fcAuxi = oCliente.getRieHaFec();
                                if (fcAuxi.trim().equals("")) {
                                    fcAuxi = "31/12/2100";
                                }
                                fcAuxi=fcAuxi.substring(6, 10) + fcAuxi.substring(3, 5) + fcAuxi.substring(0, 2);
                                if (fcSQLFehc.compareTo(fcAuxi) > 0) {
                                    pcRiesAut = "PERIODO DE AUTORIZACION HA CONCLUIDO";
                                    piRiesDias1=2;
                                }
                            }
                        }
                        float cpccr = 0;
                        cpccr = gestorCLI.RiesCobrado(oCliente.getCodigo());
                        // Any single breach triggers the warning. An outside-window breach alone
                        // leaves pcRiAvisoVent empty and shows only pcRiesAut.
                        if (piRiesDias1 !=0 || piRiesDias!=0 || (oCliente.getRiesgo()>0 && (oCliente.getRiesAcum()-cpccr)>oCliente.getRiesgo()) || piRiesDocAcum>0){
                            String pcRiAvisoVent = "";
                            if (oCliente.getRiesgo()>0 && (oCliente.getRiesAcum()-cpccr)>oCliente.getRiesgo()){
                                // For example, a limit of 1000, 1200 accumulated and 100 collected
                                // shows an excess of 100.00.
                                pcRiAvisoVent="Excedido Importe "+MdShared.fFormataVer(oCliente.getRiesAcum() - cpccr-oCliente.getRiesgo(), 2);
                            }
                            if (piRiesDocAcum>0){
                                if (!pcRiAvisoVent.trim().equals("")){
                                    pcRiAvisoVent=pcRiAvisoVent+"\n";
                                }
                                pcRiAvisoVent=pcRiAvisoVent+"Exc.Doc "+String.format(Locale.getDefault(), "%d", piRiesDocAcum);
                            }
                            if (piRiesDias!=0){
                                if (!pcRiAvisoVent.trim().equals("")){
                                    pcRiAvisoVent=pcRiAvisoVent+"\n";
                                }
                                pcRiAvisoVent=pcRiAvisoVent+"Exc.Dias Vto. ";
                            }
                            // avisar, dependiendo si tiene permiso para saltarse el aviso
                            if (oCliente.getcCliAvisoRies()==null || oCliente.getcCliAvisoRies().equals("") || oCliente.getcCliAvisoRies().trim().equals("9")){
                                // Levels "0" and "1" only show the notice. "0" stops the sale and
                                // "1" lets it through.
                                if (oAgente.getRiesgo().trim().equals("0")) {
                                    DialogoAviso("Riesgo Excedido",pcRiAvisoVent,pcRiesAut,false);
                                    return true;
                                }
                                if (oAgente.getRiesgo().trim().equals("1")) {
                                    DialogoAviso("Riesgo Excedido",pcRiAvisoVent,pcRiesAut,false);
                                    return false;
                                }
                                // After an accepted level "2" confirmation, code 984 is audited
                                // and execution falls through to the final false.
                                if (oAgente.getRiesgo().trim().equals("2")) {
                                    DialogoAviso("Riesgo Excedido",pcRiAvisoVent+"\n"+pcRiesAut,"¿Desea continuar?",true);
                                    if (!plResul){
                                        // no quiere seguri
                                        return true;
                                    } else {
                                        ServGPS = null;
                                        if (plshServicioGPS){
                                            ServGPS = new ServicioGPS(getActivity());
                                        }
                                        // Coordinates are recorded only when the GPS service is
                                        // enabled and can get a location. Otherwise the same entry
                                        // is written without them. pcShEmisor must be numeric.
                                        if (ServGPS != null && ServGPS.canGetLocation()) {
                                            gestorAUDIGPS.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO", ServGPS.getLatitude(), ServGPS.getLongitude());
                                        } else {
                                            gestorAUDI.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO");
                                        }
                                        if (ServGPS != null){
                                            ServGPS.stopUsingGPS();
                                        }
                                    }
                                }
                                if (oAgente.getRiesgo().trim().equals("4")) {
                                    // Level "4" asks for a password. Only when plResul is true is
                                    // it audited and the sale allowed. Otherwise the sale is
                                    // stopped.
                                    DialogoAvisoRiesgo("Riesgo Excedido",pcRiAvisoVent+"\n"+pcRiesAut,"¿Desea continuar?\n Introduce contraseña",true,4);
                                    if (plResul){
                                        ServGPS = null;
                                        if (plshServicioGPS){
                                            ServGPS = new ServicioGPS(getActivity());
                                        }
                                        if (ServGPS != null && ServGPS.canGetLocation()) {
                                            gestorAUDIGPS.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO", ServGPS.getLatitude(), ServGPS.getLongitude());
                                        } else {
                                            gestorAUDI.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO");
                                        }
                                        if (ServGPS != null){
                                            ServGPS.stopUsingGPS();
                                        }
                                        return false;
                                    }
                                    return true;
                                }
                            } else if (oCliente.getcCliAvisoRies().trim().equals("0")){
                                // A client-level setting uses the same meaning for "0", "1", "2"
                                // and "4" as the agent levels above.
                                DialogoAviso("Riesgo Excedido",pcRiAvisoVent,pcRiesAut,false);
                                return true;
                            } else if (oCliente.getcCliAvisoRies().trim().equals("1")){
                                DialogoAviso("Riesgo Excedido",pcRiAvisoVent,pcRiesAut,false);
                                return false;
                            } else if (oCliente.getcCliAvisoRies().trim().equals("2")){
                                DialogoAviso("Riesgo Excedido",pcRiAvisoVent+"\n"+pcRiesAut,"¿Desea continuar?",true);
                                if (!plResul){
                                    // no quiere seguri
                                    return true;
                                } else {
                                    ServGPS = null;
                                    if (plshServicioGPS){
                                        ServGPS = new ServicioGPS(getActivity());
                                    }
                                    if (ServGPS != null && ServGPS.canGetLocation()) {
                                        gestorAUDIGPS.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO", ServGPS.getLatitude(), ServGPS.getLongitude());
                                    } else {
                                        gestorAUDI.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO");
                                    }
                                    if (ServGPS != null){
                                        ServGPS.stopUsingGPS();
                                    }
                                }
                            } else if (oCliente.getcCliAvisoRies().trim().equals("4")){
                                DialogoAvisoRiesgo("Riesgo Excedido",pcRiAvisoVent+"\n"+pcRiesAut,"¿Desea continuar?\n Introduce contraseña",true,4);
                                if (plResul){
                                    ServGPS = null;
                                    if (plshServicioGPS){
                                        ServGPS = new ServicioGPS(getActivity());
                                    }
                                    if (ServGPS != null && ServGPS.canGetLocation()) {
                                        gestorAUDIGPS.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO", ServGPS.getLatitude(), ServGPS.getLongitude());
                                    } else {
                                        gestorAUDI.Graba(StringToInteger("984"), oCliente.getCodigo(), oCliente.getDE(), piXXRuta, piXXOrden, "", "", 0, Integer.parseInt(pcShEmisor), (float) 0, oGeneral.getAge(), (float) 0, "RIESGO CONCEDIDO");
                                    }
                                    if (ServGPS != null){
                                        ServGPS.stopUsingGPS();
                                    }
                                    return false;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        } catch(Exception e){
            Toast.makeText(getActivity(), "RiesgoExce() " +e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached when no limit is exceeded, after an accepted confirmation, or after an
        // exception, and in each case the sale proceeds.
        return rgrabmovV;
    }
    private boolean plSWFR = false; //CLIENTE NUEVO

    // Adaptadores para ListView
    DepoCliVentasAdapter adapter;

    // Variables con los datos del pedido cuando se accede a coger artículos
    private String pcShEmisor;

    /**
     * Counts the client's Pcob documents for the given DOS flag whose pending amount is zero once
     * their Cobros rows are added to haber. When the fourth character of the agent's COB is "1",
     * only documents of the current agent are read. Returns 0 if the query cannot be run; if a row
     * fails later, the count reached so far is returned.
     */
    private int NumDocuYaCob(String pcCodCli, String pcDos) {
        int NumRegCob = 0;
        Cursor c;
        try {
            // substring(3, 4) needs COB to have at least four characters; a shorter value throws
            // and the method returns 0.
            String CadQry0 =
                    (oAgente.getCOB().substring(3, 4).trim().equals("1")) ?
                            "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip  FROM Pcob WHERE "
                                    + "Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = "
                                    + String.format(Locale.getDefault(), "%d", oGeneral.getAge())
                                    + " AND fcPcoDOS = ? ORDER BY fcPcoDocum, fiPcoVto" :
                            "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip FROM Pcob WHERE "
                                    + "Pcob.fcPcoCod = ?  AND fcPcoDOS = ? "
                                    + "ORDER BY fcPcoDocum, fiPcoVto";
            c = db.rawQuery(CadQry0, new String[]{pcCodCli, pcDos});
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "NumDocuYaCob() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
        try {
            if (c.moveToFirst()) {
                do {
                    float debe = c.getFloat(10);
                    float haber = c.getFloat(11);
                    float cobrado = 0;
                    // Matches Cobros by the same key as the Pcob row: client, year, series,
                    // centre, terminal, number, due index and document. The year is padded to four
                    // digits and the terminal and due index to two, so terminal 5 is written as
                    // 05.
                    String CadQry1 = "SELECT * FROM Cobros WHERE fcCobCod = ?"
                            + " AND fiCobEje = "
                            + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND fcCobSer = ?"
                            + " AND fiCobCen = "
                            + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND fiCobTer = "
                            + String.format(Locale.getDefault(), "%02d", c.getInt(4))
                            + " AND fdCobNum = "
                            + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".")
                            + " AND fiCobVto = "
                            + String.format(Locale.getDefault(), "%02d", c.getInt(9))
                            + " AND fcCobDocum = ?";
                    Cursor d = db.rawQuery(CadQry1, new String[]{c.getString(0), c.getString(2), c.getString(6)});
                    if (d.moveToFirst()) {
                        do {
                            // Column 12 of Cobros is summed as the collected amount, so this
                            // depends on that table's column order through SELECT *.
                            cobrado += d.getFloat(12);
                            d.getFloat(13);
                        } while (d.moveToNext());
                    }
                    d.close();
                    // pendiente = debe - (haber + cobrado). For example, debe 100, haber 40 and
                    // cobrado 60 give 0, so the document is counted.
                    float pendiente = MdShared.bResta(debe, MdShared.bSuma(haber, cobrado));
                    // A negative fdPcoDocImp forces pendiente to 0, so such documents always count
                    // as collected.
                    if (c.getFloat(8) < 0) pendiente = 0;
                    // Exact comparison; a document counts only when the helpers return exactly 0.
                    if (pendiente == 0)
                        NumRegCob++;
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            // Devuelve los documentos contados hasta el fallo
            try {
                c.close();
            } catch (Exception ex2) {
                Toast.makeText(getActivity(), "NumDocuYaCob() " + ex2.getMessage(), Toast.LENGTH_LONG).show();
                return 0;
            }
        }
        return NumRegCob;
    }

    private void EnlaceLineas() {
        try {
            // DOS is "1" only when the checkbox is both visible and checked; a hidden checked box
            // sends "0".
            String pcDos = (chkDOS.getVisibility() == View.VISIBLE && chkDOS.isChecked()) ? "1" : "0";

            Intent i = new Intent(getActivity(), FrmVPArtVenta.class);
            i.putExtra("Pedido", pcShPedido);
            i.putExtra("Ejercicio", oGeneral.getEje());
            i.putExtra("Serie", pcShSerie);
            i.putExtra("Centro", piShCentro);
            i.putExtra("Terminal", pcShEmisor);
            i.putExtra("Numero", pdShNumero);
            i.putExtra("Tipo", pcShTipoDoc);
            i.putExtra("DocDoc", pcShDocDoc);
            i.putExtra("Dos", pcDos);
            i.putExtra("SRCD", oAgente.getSRCD());
            i.putExtra("DeciCan", oGeneral.getDeciCan());
            i.putExtra("DeciPre", oGeneral.getDeciPre());
            i.putExtra("DeciDto", oGeneral.getDeciDto());
            i.putExtra("DeciPv", oGeneral.getDeciPV());
            i.putExtra("Modifica", "0");
            i.putExtra("Linea", 0);
            i.putExtra("SubLinea", 0);
            i.putExtra("PedImp", plVienePedImp);
            // The key of the imported order is sent only when plVienePedImp is set.
            if (plVienePedImp) {
                i.putExtra("TVPedido", pcPIPedido);
                i.putExtra("TVEjer", piPIEje);
                i.putExtra("TVSerie", pcPISerie);
                i.putExtra("TVCentro", piPICentro);
                i.putExtra("TVTerminal", piPITermi);
                i.putExtra("TVNumero", pdPINumero);
                i.putExtra("TVCli", pcPICodCli);
                i.putExtra("TVCliDE", piPIDE);
            }
            // For a new client there is no table code, so the fixed code "NUEVO CLIE", DE 0,
            // Tabnego 0 and the typed fiscal name are sent.
            if (!plSWFR) {
                i.putExtra("CodCli", oCliente.getCodigo());
                i.putExtra("DE", oCliente.getDE());
                // With a blank pcProvNota, the client's own Tabnego is sent. Otherwise Tabnego
                // comes from gestorNECli only when VinculadoCli returns non-zero. If it returns
                // zero, no Tabnego extra is put at all.
                if (pcProvNota.trim().equals("")) {
                    i.putExtra("Tabnego", oCliente.getTabNego());
                } else {
                    // DE is passed as three digits, so 7 becomes "007".
                    if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0)
                        i.putExtra("Tabnego", gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())));
                }
            } else {
                i.putExtra("Tabnego", 0);
                i.putExtra("CodCli", "NUEVO CLIE");
                i.putExtra("NomFis", tvNombrefis.getText().toString());
                i.putExtra("DE", 0);
            }
            startActivityForResult(i, 99);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "EnlaceLineas() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaAvisos() {
        try {
            // Nothing is opened while the client field is blank.
            if (!etCliente.getText().toString().trim().equals("")) {
                Intent i = new Intent(getActivity(), FrmAvisosCli.class);
                String lcFecha = etFecha.getText().toString();
                // etFecha is read by position as DD/MM/YYYY and rearranged to YYYYMMDD. Text
                // shorter than ten characters throws and ends in the toast.
                String lcFechaYM = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
                Bundle b = new Bundle();
                b.putString("Cliente", etCliente.getText().toString());
                b.putInt("DE", StringToInteger(etDE.getText().toString()));
                b.putString("NomF", tvNombrefis.getText().toString());
                b.putString("NomC", tvNombrecom.getText().toString());
                b.putInt("Ruta", piXXRuta);
                b.putBoolean("Linea", false);
                b.putString("fecha", lcFechaYM);
                i.putExtras(b);
                startActivity(i);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "consultaAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when any check finds something. All five checks run before the OR, and each check shows
     * its own error and returns false.
     */
    private boolean TestAvisos(String pcCli, int piDE) {
        try {
            // Test de PCOB
            boolean TienePCOB = TienePCOB(pcCli, piDE);
            // Test de CADUCADOS
            boolean TieneCADUCADOS = TieneCADUCADOS(pcCli, piDE);
            // Test de AVISOS
            boolean TieneAvisos = TieneAvisos(pcCli, piDE);
            // Test de OBJETIVOS
            boolean TieneObjetivos = TieneObjetivos();
            // Test de NOTAS
            boolean TieneNotas = TieneNotas(pcCli, piDE);
            return (TienePCOB || TieneAvisos || TieneCADUCADOS || TieneObjetivos || TieneNotas);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TestAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Rows come ordered by article, presentation and fcChagDia descending. An article counts when
     * a row with fcChagTipCad "1" is among its first two rows, and it counts at most once. Returns
     * true if any article counts.
     */
    private boolean TieneCADUCADOS(String ls_ClienteCad, int piDE) {
        int i = 0;
        try {
            String query = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE FROM FichaGRE FG, Articulos  Art  WHERE FG.fcChagCli = ?"
                    + " AND FG.fiChagDE = "
                    + String.format(Locale.getDefault(), "%d", piDE)
                    + " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(query, new String[]{ls_ClienteCad});
            if (c.moveToFirst()) {
                String lcArt = "";
                boolean arr = false;
                int lifilArt = 0;
                do {
                    String cadTablas = c.getString(0);
                    // Only the trimmed article code resets the row counter, so presentations of
                    // the same article share it.
                    if (!lcArt.trim().equals(cadTablas.trim())) {
                        lcArt = cadTablas;
                        arr = true;
                        lifilArt = 0;
                    }
                    lifilArt++;
                    if (c.getString(7).trim().equals("1")) {
                        if (lifilArt < 3 && arr == true) {
                            i++;
                            arr = false;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneCADUCADOS() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (i != 0);
    }

    /**
     * Counts the notices dated on etFecha for this client and DE. It also counts general notices,
     * those with a blank client, for user pcUsu.
     */
    private boolean TieneAvisos(String ls_Cliente, int piDE) {
        int i = 0;
        try {
            String lcFecha = etFecha.getText().toString();
            String lcFechaYM = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
            String query = "SELECT COUNT(*) FROM AVISOS WHERE ((FCAVICLI = ? AND fiAviDE = "
                    + String.format(Locale.getDefault(), "%03d", piDE) + ") OR ( trim(fcAviCli) = '' AND trim(fcAviUsu) = ?"
                    + ")) AND fcAviFecha = ?";
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(query, new String[]{ls_Cliente, pcUsu, lcFechaYM});
            // COUNT(*) yields a single row, so the loop just keeps that value.
            if (c.moveToFirst()) {
                do {
                    i = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (i != 0);
    }

    /**
     * Checked only when the fourth character of Varios is "1"; then it is true when OBJETIVOS has
     * any row. Any other flag or an error gives false.
     */
    private boolean TieneObjetivos() {
        try {
            if (oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                int i = 0;
                if (db == null || !db.isOpen())
                    AbrirBD();
                String query = "SELECT COUNT(*) FROM OBJETIVOS";
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        i = c.getInt(0);
                    } while (c.moveToNext());
                }
                c.close();
                return (i != 0);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneObjetivos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Reloads the deposit list for the client and DE; the client code is left-padded to 10 before
     * matching. The image name comes from the default ARTIMG row and is null when there is none.
     * Rows with an empty article are skipped.
     */
    private void Depositos(String pcCodCliDep, String pcDE) {
        try {
            AbrirBD();
            String cadena = "SELECT DepoCli.fcDepArt, DepoCli.fiDepPress, DepoCli.fcDepNom, DepoCli.fdDepCan, DepoCli.fdDepFia, ARTIMG.fcArtImgFich FROM DepoCli LEFT OUTER JOIN ARTIMG ON DepoCli.fcDepArt = ARTIMG.fcArtImgCod and DepoCli.fiDepPress = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE Depocli.fcDepCli = ?"
                    + " AND DepoCli.fiDepDE = ? AND DepoCli.fcDepArt <> '' ";
            Cursor c = db.rawQuery(cadena, new String[]{MdShared.LPAD(pcCodCliDep, 10), pcDE});
            // The list is cleared only after the query has run, so a failing query leaves the
            // previous list shown.
            Lista_depo.clear();
            if (c.moveToFirst()) {
                do {
                    oDepoCli = new DepoCli(c.getString(0), c.getInt(1), c.getString(2), c.getFloat(3), c.getFloat(4), c.getString(5), oGeneral.getDeciCan(), oGeneral.getDeciPre());
                    Lista_depo.add(oDepoCli);

                } while (c.moveToNext());
            }
            c.close();
            lvDep.setTextFilterEnabled(true);
            adapter = new DepoCliVentasAdapter(getActivity(), Lista_depo);
            lvDep.setAdapter(adapter);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Depositos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the inventory prompt when LeeInventario reports true and no inventory dialog is up.
     */
    public void leeInventario(String pcCodCli, int piDE) {
        try {
            if (gestorDepoCli.LeeInventario(MdShared.LPAD(pcCodCli, 10), piDE)) {
                if (!plSiDialogInven) {
                    DialogoInven(oCliente.getNomFis(), "Realizar inventario de expositores", "", true, true, true);
                    plSiDepositos = true;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "leeInventario() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the shared dialog without a title, and the back key does not close it. visible true
     * shows Cancelar/Aceptar; false shows the single accept button.
     */
    public void DialogoInven(String Titulo, String Msj1, String Msj2, boolean visible, boolean bCancel, boolean btNo) {
        // Set first so that leeInventario cannot open a second dialog. Cancel clears it, and so
        // does accept when plSiDialog is false.
        plSiDialogInven = true;
        if (visible) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_comun);
        TextView txt;
        txt = customDialog2.findViewById(R.id.tvTitulo);
        txt.setText(Titulo);
        txt = customDialog2.findViewById(R.id.tvMsj1);
        txt.setText(Msj1);
        txt = customDialog2.findViewById(R.id.tvMsj2);
        txt.setText(Msj2);
        LinearLayout layout = customDialog2.findViewById(R.id.lyBtAcep);
        txt = customDialog2.findViewById(R.id.tvMsj1);
        txt.setText(Msj1);
        layout.setVisibility(View.VISIBLE);

        Button bt = customDialog2.findViewById(R.id.btAceptar);
        Button btNO = customDialog2.findViewById(R.id.btNo);
        Button btSI = customDialog2.findViewById(R.id.btSi);
        if (!visible) {
            bt.setVisibility(View.VISIBLE);
            btNO.setVisibility(View.GONE);
            btSI.setVisibility(View.GONE);
        } else {
            bt.setVisibility(View.GONE);
            btNO.setVisibility(View.VISIBLE);
            btNO.setText("Cancelar");

            btSI.setVisibility(View.VISIBLE);
            btSI.setText("Aceptar");
        }
        btNO.setBackgroundResource(R.drawable.degradado_verde);
        btSI.setBackgroundResource(R.drawable.degradado_verde);
        bt.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearlayout = customDialog2.findViewById(R.id.linearLayout2);
        linearlayout.setBackgroundResource(R.drawable.degradado_verde);

        btNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets a later call show the dialog again.
                plSiDialog = false;
                plSiDialogInven = false;
                customDialog2.dismiss();
                customDialog2 = null;
            }
        });

        btSI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog2.dismiss();
                customDialog2 = null;
                // Deposits are regularized only while plSiDialog is false; otherwise
                // plSiDialogInven stays true and later inventory prompts are not shown.
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog2.dismiss();
                customDialog2 = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        customDialog2.show();
    }

    /**
     * Counts distinct survey responses not yet updated for the client, DE and route, and stores
     * the count in piNumEncuesta. Route 0 is resolved through RutaPelo. On error it returns 0 and
     * leaves piNumEncuesta unchanged.
     */
    private int TestEncuestas(String pcCliente, int piDE, int piRuta) {
        try {
            String cadena = "SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE FROM EncuestasResp ER WHERE ER.fcEncRCliente = ?"
                    + " AND ER.fiEncRDE = " + piDE +
                    " AND ER.fiEncRRuta = " + (piRuta == 0 ? RutaPelo(pcCliente, piDE) : piRuta) +
                    " AND ER.fiEncRActualizada = 0  ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
            int i = 0;
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(cadena, new String[]{pcCliente});
            if (c.moveToFirst()) {
                do {
                    i++;
                } while (c.moveToNext());
            }
            c.close();
            piNumEncuesta = i;
            return piNumEncuesta;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TestEncuestas() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
    }

    /**
     * Set as a side effect of ConsultaEncuestaCli and read by verEncuesta, so the query must run
     * before the survey opens.
     */
    private String pcNomEncuesta;

    /**
     * Returns the lowest pending survey code for the client and DE, with fiEncRActualizada = 0. It
     * returns 0 when there is none or the query fails. A route of 0 is replaced by RutaPelo's
     * route.
     */
    private int ConsultaEncuestaCli(String cCliente, int iDE, int iRuta){
        int iCodigo = 0;

        try {
            String regQuery = "SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE "
                    + "FROM EncuestasResp ER "
                    + "WHERE ER.fcEncRCliente = ? "
                    + "AND ER.fiEncRDE = " + iDE
                    + " AND ER.fiEncRRuta = " + ((iRuta == 0) ? RutaPelo(cCliente, iDE) : iRuta)
                    + " AND ER.fiEncRActualizada = 0 "
                    + " ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
            // Reopens the database if it is closed, so this can be called after the connection was
            // released.
            if ((db == null) || (!db.isOpen())) {
                AbrirBD();
            }

            Cursor c = db.rawQuery(regQuery, new String[]{cCliente});
            if (c.moveToFirst()) {
                iCodigo = c.getInt(0);
                pcNomEncuesta = c.getString(1);
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    "ConsultaEncuestaCli() " + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            iCodigo = 0;
        }
        return iCodigo;
    }

    /**
     * A blank client code does nothing. A route of 0 is resolved through RutaPelo before it is
     * passed on. plYaCus is set before launch, and both survey screens use request code 10.
     */
    public void verListaEncuestasCliente(String cCliente, int iDE, int iRuta) {
        try {
            if (iRuta == 0)
                iRuta = RutaPelo(cCliente, iDE);
            if (!cCliente.trim().equals("")) {

                plYaCus = true;

                Intent i = new Intent(getActivity(), FrmEncuestasCli.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", cCliente);
                bundle.putInt("DE", iDE);
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());
                bundle.putInt("Ruta", iRuta);

                i.putExtras(bundle);
                startActivityForResult(i,10);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes pcNomEncuesta as the survey name, so it carries whatever the last ConsultaEncuestaCli
     * call left there.
     */
    public void verEncuesta(int iEncuesta, String cCliente, int iDE, int iRuta) {
        try {
            if (iRuta == 0)
                iRuta = RutaPelo(cCliente, iDE);
            if (!cCliente.trim().equals("")) {


                plYaCus = true;

                Intent i = new Intent(getActivity(), FrmEncuesta.class);

                Bundle bundle = new Bundle();
                bundle.putInt("Encuesta", iEncuesta);
                bundle.putString("Nombre", pcNomEncuesta);
                bundle.putInt("Ruta", iRuta);
                bundle.putString("Cliente", cCliente);
                bundle.putInt("DE", iDE);
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());

                i.putExtras(bundle);
                startActivityForResult(i,10);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception from the gestor counts as "not dropped" after a toast.
     */
    private boolean ComprobarBaja(String cCliente, int iDE) {
        boolean isBaja = false;
        try{
            isBaja = gestorNuevoCli.ComprobarBaja(cCliente, iDE);
        }catch (Exception e){
            Toast.makeText(getActivity(),"ComprobarBaja() " + e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (isBaja)
            return true;
        else
            return false;
    }


    /**
     * Returns true only when the date typed in etFecha differs from today's date. Both dates go
     * through the same dd/MM/yyyy format, so the time of day is dropped before comparing. A text
     * that does not parse as dd/MM/yyyy throws ParseException to the caller.
     */
    private boolean ComprobarFecha() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        String szFechaS = sdf.format(new Date());
        Date fechaSistema = sdf.parse(szFechaS);

        // The character at index 22 of the agent's VAR string set to "1" turns the check off. VAR
        // must be at least 23 characters long or substring throws.
        if (oAgente.getVAR().substring(22, 23).trim().equals("1"))
            return false;
        else {

            Date fechaCaja = sdf.parse(etFecha.getText().toString());
            if (fechaCaja.compareTo(fechaSistema) == 0) {
                return false;
            } else
                return true;
        }
    }

    /**
     * Only objectives still pending (fcObjPSOk = '0') for this agent, client and DE trigger the
     * dialog. The message comes from the type '6' objective, or is empty if there is none.
     */
    private void ObjePersonal(String cCliente, int iDE) {
        try {

            String regQueryO = "SELECT * "
                    + "FROM OBJEPS "
                    + "WHERE fiObjPSAge = " + oGeneral.getAge()
                    + " AND fcObjPSCli = ? "
                    + "AND fiObjPSDE = " + iDE
                    + " AND fcObjPSOk = '0' ";

            Cursor cPer = db.rawQuery(regQueryO, new String[]{cCliente});

            if (cPer.moveToFirst()){
                String regQueryO1 = "SELECT fcObjDes FROM OBJETIVOS WHERE fcObjTip = '6'";

                Cursor c1 = db.rawQuery(regQueryO1, null);

                String cMsj2 ="";

                if ((c1.moveToFirst()))
                    cMsj2 = c1.getString(0);

               // Column 4 of the OBJEPS row, read by position from SELECT *, decides whether
               // accepting also opens the camera.
               DialogoObje("Objetivo Personalizado", cMsj2,"", true, cPer.getString(4).trim().equals("1"), cCliente, iDE);
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(),"ObjePersonal() " +ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With lBotones true the dialog shows Cancel/Accept; otherwise it shows a single Aceptar
     * button. It cannot be cancelled with back or an outside touch, so one of the buttons must
     * close it.
     */
    public void DialogoObje(String cTitulo, String cMsj1, String cMsj2, boolean lBotones, boolean lImagen, String cCliente, int iDE) {

        if (lBotones) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog3 = new Dialog(getActivity(),
                R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog3.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog3.setContentView(R.layout.dialogo_comun);

        TextView tvCabecera = (TextView) customDialog3.findViewById(R.id.tvTitulo);

        tvCabecera.setText(cTitulo);

        TextView tvMensaje1 = (TextView) customDialog3.findViewById(R.id.tvMsj1);
        tvMensaje1.setText(cMsj1);

        TextView tvMensaje2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
        tvMensaje2.setText(cMsj2);

        LinearLayout lyBtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
        tvMensaje1.setText(cMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
        Button btCancel = (Button) customDialog3.findViewById(R.id.btNo);
        Button btAcept = (Button) customDialog3.findViewById(R.id.btSi);

        if (!lBotones) {

            btAceptar.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.GONE);
            btAcept.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText("Cancelar");
            btAcept.setVisibility(View.VISIBLE);
            btAcept.setText("Aceptar");
        }

        btCancel.setBackgroundResource(R.drawable.degradado_verde);
        btAcept.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout lyLinear2 = (LinearLayout) customDialog3.findViewById(R.id.linearLayout2);
        lyLinear2.setBackgroundResource(R.drawable.degradado_verde);

        //Personalizamos los botones segun convenga en cada dialogo
        btCancel.setText("Cancelar");
        btAcept.setText("Aceptar");

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog3.dismiss();
                customDialog3 = null;
            }
        });

        // Accept marks the objective done before the camera opens, so it stays done even if no
        // photo is taken.
        btAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog3.dismiss();
                customDialog3 = null;
                actualizaObje(cCliente,iDE);
                if (lImagen)
                    IniciarCamara(cCliente, iDE);

            }
        });

        // The single-button path runs regularizaDepositos unless plSiDialog is set.
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog3.dismiss();
                customDialog3 = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }

            }
        });

        customDialog3.show();
    }

    /**
     * The "obje" flag tells FrmCamara the photo belongs to a personal objective of this client.
     */
    protected void IniciarCamara(String cCliente, int iDE) {
        Intent intObj = new Intent(getActivity(),FrmCamara.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("EsCliente", true);
        bundle.putString("Codigo", cCliente);
        bundle.putInt("DE", iDE);
        bundle.putBoolean("obje", true);

        intObj.putExtras(bundle);

        startActivity(intObj);
    }

    /**
     * Marks every pending objective for this agent, client and DE as done, not just one row.
     */
    private void actualizaObje(String cCliente, int iDE){
        try {
            String regQueryO = "UPDATE OBJEPS SET fcObjPSOk = '1' "
                    + " WHERE fiObjPSAge = " + oGeneral.getAge()
                    + " AND fcObjPSCli = ? "
                    + "AND fiObjPSDE = " + iDE;
            db.execSQL(regQueryO, new Object[]{cCliente});

        } catch (Exception ex) {
            Toast.makeText(getActivity(),"actualizaObje() " +ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Skipped entirely when plSWFR is set. Index 19 of CliSW is stored as pcPTC and index 20 as
     * pcPTT; DialogoRGPD forwards both later. Index 34 of Varios picks the rule: "1" needs only
     * PTC signed, "2" needs both, and any other value shows no warning.
     */
    private void TieneRGPD() {

        if (!plSWFR) {

            pcPTC =  oCliente.getCliSW().substring(19, 20);
            pcPTT =  oCliente.getCliSW().substring(20, 21);

            if (oGeneral.getVarios().substring(34, 35).trim().equals("1")) {

                if (pcPTC.trim().equals("0")) {
                    DialogoRGPD("Proteccion de Datos","Cliente sin firmar RGPD","", true,false, "", 0);
                }
            } else {
                if (oGeneral.getVarios().substring(34, 35).trim().equals("2")) {
                    if (pcPTC.trim().equals("0") || pcPTT.trim().equals("0")) {
                        DialogoRGPD("Proteccion de Datos","Cliente sin firmar RGPD","", true,false, "", 0);
                    }
                }

            }
        }
    }

    /**
     * Same layout and button rules as DialogoObje, kept in its own field so both dialogs can be
     * open at once.
     */
    public void DialogoRGPD(String cTitulo, String cMsj1, String cMsj2, boolean lBotones, boolean lImagen, String cCliente, int iDE) {

        if (lBotones) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialogRGPD = new Dialog(getActivity(),
                R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialogRGPD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialogRGPD.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialogRGPD.setContentView(R.layout.dialogo_comun);

        TextView tvCabecera = (TextView) customDialogRGPD.findViewById(R.id.tvTitulo);

        tvCabecera.setText(cTitulo);

        TextView tvMensaje1 = (TextView) customDialogRGPD.findViewById(R.id.tvMsj1);
        tvMensaje1.setText(cMsj1);

        TextView tvMensaje2 = (TextView) customDialogRGPD.findViewById(R.id.tvMsj2);
        tvMensaje2.setText(cMsj2);

        LinearLayout lyBtAcep = (LinearLayout) customDialogRGPD.findViewById(R.id.lyBtAcep);
        tvMensaje1.setText(cMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialogRGPD.findViewById(R.id.btAceptar);
        Button btCancel = (Button) customDialogRGPD.findViewById(R.id.btNo);
        Button btAcept = (Button) customDialogRGPD.findViewById(R.id.btSi);

        if (!lBotones) {

            btAceptar.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.GONE);
            btAcept.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText("Cancelar");
            btAcept.setVisibility(View.VISIBLE);
            btAcept.setText("Aceptar");
        }

        btCancel.setBackgroundResource(R.drawable.degradado_verde);
        btAcept.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout lyLinear2 = (LinearLayout) customDialogRGPD.findViewById(R.id.linearLayout2);
        lyLinear2.setBackgroundResource(R.drawable.degradado_verde);

        //Personalizamos los botones segun convenga en cada dialogo
        btCancel.setText("Cancelar");
        btAcept.setText("Aceptar");

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogRGPD.dismiss();
                customDialogRGPD = null;
            }
        });

        // The data-protection screen gets the code and DE from oCliente, not from the cCliente/iDE
        // arguments. CLINUEVO is false because this is an existing client.
        btAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialogRGPD.dismiss();
                customDialogRGPD = null;

                Intent i = new Intent(getActivity(), FrmProteccionDatos.class);

                Bundle bundle = new Bundle();
                String cCLI = oCliente.getCodigo();
                Integer iDE = oCliente.getDE();

                bundle.putString("CODIGO", cCLI);
                bundle.putInt("DE", iDE);
                bundle.putString("NomFis",oCliente.getNomFis());
                bundle.putString("Cif", oCliente.getCif());
                bundle.putString("PTC", pcPTC);
                bundle.putString("PTT", pcPTT);
                bundle.putInt("Ruta", piXXRuta);
                bundle.putBoolean("CLINUEVO", false);
                bundle.putString("email", "");

                i.putExtras(bundle);
                startActivity(i);

            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogRGPD.dismiss();
                customDialogRGPD = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        customDialogRGPD.show();
    }

    private void GrabaNextVisitaSoloCobros() {



            try {

                // Modes "2" and "3" outside daily visiting scan all route rows whose visit flags
                // start with "000". The first such client with a PCOB becomes the next visit.
                if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria) {

                    String regQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                            + " ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis FROM ORDRUT "
                            + " WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000' ";

                    Cursor c = db.rawQuery(regQuery, null);

                    boolean lPCOB = false;
                    boolean bSalir = false;

                    if (c.moveToFirst()) {
                        //Recorremos el cursor hasta que no haya mas registros


                        do {

                            lPCOB = TienePCOB(c.getString(2),c.getInt(3));
                            if (lPCOB)
                                bSalir = true;

                            if (bSalir) {
                                gestorGEN.GrabaNextVisita("0","0","0",c.getInt(0),c.getInt(1));
                                lPCOB = true;
                            }

                        } while (c.moveToNext() && !lPCOB);
                    }
                    c.close();
                }



                // Daily mode only looks at today's weekday, ordered by shift and index, so the
                // first match follows the visiting order.
                if (pcCliEnvio.trim().equals("3") && plVisDiaria){
                    oGeneral.getPosRuta();
                    oGeneral.getPosOrden();
                    int iDia = oGeneral.getPosDia();
                    oGeneral.getPosInd();

                    String regQuery1 = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                            + " ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, "
                            + "ORDRUT.fcOrdFreq FROM ORDRUT "
                            + "WHERE ORDRUT.fcOrdDiaSem = '"
                            + String.format(Locale.getDefault(), "%d", iDia) + "' "
                            + "AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000' "
                            + "ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";

                    Cursor c1 = db.rawQuery(regQuery1, null);

                    boolean lPCOB = false;
                    boolean lVisible = true;

                    int iRuta = 0;
                    int iOrden = 0;
                    int iDE = 0;
                    boolean bSalir = false;

                    if (c1.moveToFirst()) {
                        //Recorremos el cursor hasta que no haya mas registros


                        do {

                            // QP/QI frequency filtering applies only when index 8 of Varios is
                            // "1". Otherwise lVisible stays true for every row.
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {

                                // A pcVerPar of "0" hides rows with frequency "QP"; a pcVerImpar
                                // of "0" hides rows with frequency "QI".
                                lVisible = !(pcVerPar.trim().equals("0") && plVisDiaria && c1.getString(7).trim().equals("QP"));

                                if (pcVerImpar.trim().equals("0") && plVisDiaria && c1.getString(7).trim().equals("QI"))
                                    lVisible = false;
                            }

                            if (lVisible)
                                CliActivos(c1.getString(2),c1.getInt(3));

                            lPCOB = TienePCOB(c1.getString(2),c1.getInt(3));
                            if (lPCOB)
                                bSalir = true;

                            if (bSalir) {
                                iRuta = c1.getInt(0);
                                iOrden = c1.getInt(1);
                                iDE = c1.getInt(5);
                                lPCOB = true;
                            }

                        } while (c1.moveToNext() && !lPCOB);
                    }
                    c1.close();

                    // This runs even when no row matched, in which case route, order and DE are
                    // all written as 0.
                    gestorGEN.GrabaNextVisitaDiaria("0","0","1",iRuta,iOrden,iDia,iDE);

                }



            } catch (Exception ex) {
                // Any failure in either mode is shown to the user rather than rethrown.
                Aviso("Error NextVisita", ex.getMessage());



            }

    }

    private String pcPuesto, pcNo;
    /**
     * Request code used when FrmComm is started for a mandatory send.
     */
    private int piReFrmComm = 11;

    public static void onBackPressed() {
    }


    /**
     * Always returns false.
     */
    public boolean HayCli() {
        return false;
    }

    /**
     * Loads every client ordered by code and DE into lista_Cli and wires the autocomplete.
     * Selecting an item decides between DE lookup, loading the client, or rejecting it.
     */
    private void autocomplet() {
        lista_Cli = new ArrayList<Cliente>();
        Cursor fila = db.rawQuery(
                "SELECT  CLIENTES.fcCliCod ,CLIENTES.fiCliDE ,  CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom FROM CLIENTES order by CLIENTES.fcCliCod ,CLIENTES.fiCliDE", null);
        if (fila.moveToFirst()) {
            do {
                oCliente = new Cliente(fila.getString(0), fila.getInt(1), fila.getString(2),
                        fila.getString(3));
                lista_Cli.add(oCliente);
            } while (fila.moveToNext());

            fila.close();
        }


        AutoCompletaCLIAdapter adapter = new AutoCompletaCLIAdapter(getActivity(), lista_Cli);

        // Suggestions appear from the first typed character.
        etCliente.setThreshold(1);


        etCliente.setAdapter(adapter);
        etCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs after the adapter has written the chosen item into etCliente, so the lookup
                // uses the selected code with the current DE field.
                if (leeCliente(etCliente.getText().toString(), etDE.getText().toString())) {
                    plSiDepositos = false;
                    if (TieneDE(etCliente.getText().toString())) {
                        etCliente.setNextFocusDownId(R.id.etDe);
                        // Reads the 4th character of getVarios, so the string must be at least 4
                        // long. The GRE licence enables the DE lookup regardless.
                        if (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                            // plYaDE makes consultaClientes run once. It stays blocked until the
                            // flag is cleared again.
                            if (!plYaDE) {
                                piFoco = 2;
                                consultaClientes();
                                plYaDE = true;
                            }
                        }
                    } else {
                        if (etFecha.isEnabled()) {
                            etCliente.setNextFocusDownId(R.id.etFecha);
                        }

                        PintaCli(false);
                        AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        CargaGenerales();
                    }
                } else {
                    // Only the literal "000" means "no DE typed yet". Any other unmatched code/DE
                    // ends up in the "Cliente Inexistente" branch below.
                    if ((etDE.getText().toString().equals("000") && (TieneDE(etCliente.getText().toString())))) {
                        if (pcShLicencia.trim().equals("GRE") || (oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                            if (!plYaDE) {
                                piFoco = 1;
                                consultaClientes();
                                plYaDE = true;
                            }
                        } else {
                            piFoco = 2;
                            etCliente.setNextFocusDownId(R.id.etDe);
                            plYaDialog = true;
                        }
                    } else {
                        // pcNo keeps the rejected pair as "code/DE" for the message, since
                        // etCliente is cleared next.
                        pcNo = etCliente.getText().toString().trim() + "/" + etDE.getText().toString().trim();
                        etCliente.setText("");
                        pcPuesto = "";
                        btnOK.setEnabled(true);
                        DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
                    }
                }
            }
        });

    }


    private boolean ComprobarEnvios() {
        boolean plReEnVen = false;

        File miFile = new File(getActivity().getExternalFilesDir(null) + "/MiBaseDeDatos/");
        int numEnvioTeorico = oAgente.getNumEnvio();
        String veriEnvio = oAgente.getObliEnvio();
        String cadenaTLX = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        boolean plNomFich = new File(miFile, cadenaTLX).exists();
        if (numEnvioTeorico > 0) {
            // Triggers when the stored document count is at or above the agent's theoretical
            // limit, or when the TLXREC file for this licence, emitter, company and branch exists.
            // A limit of 0 or less disables the whole check.
            if ((gestorPEDCAB.ContarReg() == numEnvioTeorico ||
                    gestorPEDCAB.ContarReg() > numEnvioTeorico) || plNomFich) {
                // With the mandatory flag "1", FrmComm opens with envObli set and the method
                // returns true. The result arrives through request code piReFrmComm.
                if (veriEnvio.trim().equals("1")) {
                    Intent Activi = new Intent(getContext(), FrmComm.class);
                    Activi.putExtra("envObli", true);
                    startActivityForResult(Activi, piReFrmComm);
                } else {
                    DialogoAviso("", gestorPEDCAB.ContarReg() + " Documentos realizados, debe realizar el envio ", "¿Desea continuar con el nuevo documento?", true);
                    // plResul is read right after DialogoAviso returns. When it is true, the
                    // method returns false here instead of reaching the line that sets true.
                    if (plResul) {
                        return plReEnVen;
                    }
                }
                plReEnVen = true;
            }
        }
        return plReEnVen;
    }

    private boolean ComprobarDOC() {
        boolean salir = true;
        String Cli = "";
        try {
            // A line with a blank fcPed marks a document still in progress. Cli is only filled
            // when both such a line and a blank-pedido header exist.
            Cursor fila3 = db.rawQuery("SELECT * FROM PEDIDOSLIN WHERE TRIM(fcPed) = '' ", null);
            if (fila3.moveToFirst()) {

                Cursor fila4 = db.rawQuery("SELECT fcCliente,fiDE FROM PEDIDOSCAB WHERE TRIM(fcPedido) = ''", null);
                if (fila4.moveToFirst()) {
                    Cli = fila4.getString(0);
                    fila4.getInt(1);
                }
                fila4.close();
            }
            fila3.close();


            // Asks only when the pending document belongs to a different client than the one
            // typed. Declining makes the method return false. Exceptions show a toast and still
            // return true.
            if (Cli.trim().equals("") == false) {
                if (!Cli.trim().equals(etCliente.getText().toString().trim())) {
                    DialogoAviso("", "Documento sin finalizar del cliente " + Cli, "¿Desea continuar el documento con el cliente " + etCliente.getText().toString().trim() + " ?", true);
                    if (!plResul) {
                        salir = false;
                    }
                }
            }


        } catch (Exception e) {
            Toast.makeText(getContext(), " " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return salir;
    }






    private void esperarXsegundos(int segundos) {
        try {
            // Blocks the calling thread. segundos * 1000 is int arithmetic and overflows above
            // 2147483 seconds. The interrupt flag is restored so callers can still see it.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void GrabarAudiBorra() {
        ServGPS = null;
        // The GPS service is only created when plshServicioGPS is set. Without a usable location,
        // the audit row is written without coordinates.
        if (plshServicioGPS) {
            ServGPS = new ServicioGPS(getActivity());
        }
        if (ServGPS != null && ServGPS.canGetLocation()) {
            // Integer.parseInt on pcShEmisor throws if the emitter is not numeric.
            gestorAUDIGPS.Graba(StringToInteger("954"),
                    oCliente.getCodigo(),
                    oCliente.getDE(),
                    piXXRuta,
                    piXXOrden,
                    "",
                    "",
                    0,
                    Integer.parseInt(pcShEmisor),
                    0,
                    oGeneral.getAge(),
                    0,
                    "NOTA CLIENTE BORRADA",
                    ServGPS.getLatitude(),
                    ServGPS.getLongitude());
        } else {
            gestorAUDI.Graba(StringToInteger("954"),
                    oCliente.getCodigo(),
                    oCliente.getDE(),
                    piXXRuta,
                    piXXOrden,
                    "",
                    "",
                    0,
                    Integer.parseInt(pcShEmisor),
                    0,
                    oGeneral.getAge(),
                    0,
                    "NOTA CLIENTE BORRADA");
        }
        // Stops location updates started above whether or not a fix was used.
        if (ServGPS != null) {
            ServGPS.stopUsingGPS();
        }


    }

    /**
     * Path of Carmentxt.txt inside the app's external files directory.
     */
    private String cRuta() {
        return getActivity().getExternalFilesDir(null) + "/MiBaseDeDatos/Carmentxt.txt";
    }

    private void LLamadaTraerCliente(String pcWSCodCli, int piWSDE) {
        // Closes a dialog left showing before it is reconfigured and shown again.
        if (progressRecibeCli.isShowing()) {
            progressRecibeCli.dismiss();
        }

        progressRecibeCli.setTitle("Recibiendo Cliente....");
        progressRecibeCli.setMessage("Por favor espere.......");
        progressRecibeCli.setCancelable(false);
        progressRecibeCli.setIndeterminate(true);
        progressRecibeCli.show();

        String fecha = etFecha.getText().toString().trim();
        // Expects etFecha as dd/MM/yyyy and reorders it to yyyy/MM/dd for the web service. Text
        // shorter than 10 characters throws StringIndexOutOfBoundsException.
        String FechaWS = fecha.substring(6, 10) + "/" + fecha.substring(3, 5) + "/" + fecha.substring(0, 2);

        WSEnvioCliente envio2 = new WSEnvioCliente(pcShURL, getActivity(),
                Integer.parseInt(FrmStart.cshEmpresa),
                Integer.parseInt(FrmStart.cshDelegacion),
                pcWSCodCli, piWSDE, FechaWS, oGeneral.getEje());
        // Registers this fragment so WSEnvioCliente answers through FinalCorrectoRecibeCli or
        // FinalErrorRecibeCli.
        envio2.respuestaWS = this;
        envio2.execute();
    }

    public void DialogoRecibeCli() {

        customDialocReciCli = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialocReciCli.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialocReciCli.setCancelable(false);
        customDialocReciCli.setContentView(R.layout.dialogo_cantidad);

        TextView TvTitu = (TextView) customDialocReciCli.findViewById(R.id.tvTitu);
        TextView TvTitu2 = (TextView) customDialocReciCli.findViewById(R.id.tvTitu2);
        EditText editdato = (EditText) customDialocReciCli.findViewById(R.id.editText1);
        final EditText editCodigo = (EditText) customDialocReciCli.findViewById(R.id.editText2);
        final EditText editDE = (EditText) customDialocReciCli.findViewById(R.id.editText3);
        LinearLayout LyDatos = (LinearLayout) customDialocReciCli.findViewById(R.id.lydatos);

        editdato.setVisibility(View.GONE);
        LyDatos.setVisibility(View.VISIBLE);
        TvTitu.setText("RECIBIR CLIENTE");
        TvTitu2.setText("Cliente");
        editCodigo.requestFocus();

        Button BtNo = (Button) customDialocReciCli.findViewById(R.id.btNo);
        BtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialocReciCli.dismiss();
            }
        });

        Button btSi = (Button) customDialocReciCli.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes through MdShared.LPAD with width 10 before both the local lookup
                // and the web-service request. Empty or non-numeric DE text makes parseInt throw.
                pcWSCodCli = MdShared.LPAD(editCodigo.getText().toString(), 10);
                piWSDE = Integer.parseInt(editDE.getText().toString());

                // If the client already exists, the dialog stays open so another code can be
                // entered.
                if (leeCliente(pcWSCodCli, String.valueOf(piWSDE))) {
                    DialogoAviso("Cliente", "Cliente ya existe en el terminal", "", false);
                } else {

                    LLamadaTraerCliente(pcWSCodCli, piWSDE);

                    customDialocReciCli.dismiss();
                }
            }
        });
        customDialocReciCli.show();
    }




    @Override
    public void FinalCorrectoRecibeCli(String pcWSCodCli, int piWSDE, String pcWSNombre, String pcWSNomFis, String pcWSDomicilio, String pcWSCodPos,
                                       String pcWSRoi, String pcWSPoblacion, String pcWSProvincia, String pcWSNacion, String pcWSTelefono, String pcWSFax,
                                       String pcWSCtaCli, int piWSAge, int piWSFPago, int piWSTarifa, int piWSZona, int piWSRiesgo, String pcWSCIF,
                                       int piWSBloqueo, int piWSRegAlb, float pcmWSMaxVenta, float pcmWSMaxPago, String pcWSNIF, String pcWSPersCon,
                                       int piWSTipDoc, int piWSIVAComp, int piWSEnviar, int piWSEntregado, String pcWSTexto1,
                                       float pfWSValor1, float pfWSValor2, int piWSCopias, int piWSValor1, int piWSValor2, String pcWSDivisa,
                                       float pfWSValor3, float pfWSValor4, int piWSMONCod, int piWSValor3, int piWSValor4, float pfWSValor5,
                                       int piWSValor5, String pcWSNomCom, String pcWSIBAN, String pcWSFactEmail, String pcWSDiaPag, int piWSDiaPreEst,
                                       String pcWSSnack, float pcmDirDres, float pcmDirTex, float pcmDirEle, float pcmDirReparto, float pcmRuta,
                                       float mfAgencia, float pcmDirPreferen, float pcmDirFacturar, float mfAlmacenFrio, float mfAlmacenPrinci,
                                       float mfAlmacenSecun, float pcmDirVacio, float pcmCliGPSLat, float pcmCliGPSLong, String pcWSdatCli1,
                                       String pcWSdatCli2, String pcWSdatCli3, String pcWSdatCli4, float pcmWSFacturas) {

        // Closes the progress dialog before the insert and the dialogs that may follow.
        progressRecibeCli.dismiss();

        gestorCLI.CrearCliente(pcWSCodCli, piWSDE,
                pcWSNombre, pcWSNomFis, pcWSDomicilio, pcWSCodPos,
                pcWSRoi, pcWSPoblacion, pcWSProvincia, pcWSNacion,
                pcWSTelefono, pcWSFax, pcWSCtaCli, piWSAge, piWSFPago,
                piWSTarifa, piWSZona, piWSRiesgo, pcWSCIF, piWSBloqueo,
                piWSRegAlb, pcmWSMaxVenta, pcmWSMaxPago, pcWSNIF, pcWSPersCon,
                piWSTipDoc, piWSIVAComp, piWSEnviar, piWSEntregado, pcWSTexto1,
                pfWSValor1, pfWSValor2, piWSCopias, piWSValor1, piWSValor2, pcWSDivisa,
                pfWSValor3, pfWSValor4, piWSMONCod, piWSValor3, piWSValor4, pfWSValor5,
                piWSValor5, pcWSNomCom, pcWSIBAN, pcWSFactEmail,
                pcWSDiaPag, piWSDiaPreEst, pcWSSnack, pcmDirDres, pcmDirTex,
                pcmDirEle, pcmDirReparto, pcmRuta, mfAgencia,
                pcmDirPreferen, pcmDirFacturar,
                mfAlmacenFrio, mfAlmacenPrinci,
                mfAlmacenSecun, pcmDirVacio,
                pcmCliGPSLat, pcmCliGPSLong,
                pcWSdatCli1, pcWSdatCli2, pcWSdatCli3, pcWSdatCli4, pcmWSFacturas);

        // Re-reads the client just created so the screen shows it. If the read still fails, it is
        // reported as nonexistent.
        if (leeCliente(pcWSCodCli, String.valueOf(piWSDE))) {
            plSiDepositos = false;
            PintaCli(false);
            AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
            gestorGEN.GrabaTipoEntrada("0", "1", "0", pcWSCodCli, piWSDE);
            CargaGenerales();
            if (etCliente.getText().toString().trim().equals("") == false) {
                etCliente.selectAll();
            }
        } else {
            pcNo = pcWSCodCli + "/" + piWSDE;
            btnOK.setEnabled(true);
            DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
            etCliente.setText("");
        }

    }

    @Override
    public void FinalErrorRecibeCli(String pcMsg) {
        // Closes the progress dialog before the error is shown.
        progressRecibeCli.dismiss();
        DialogoAviso("AVISO", pcMsg, "", false);
    }


    private void showPhoneStatePermission() {

        try {

            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            // Any value other than PERMISSION_GRANTED (0) requests the permission. Both branches
            // do the same request.
            if (permissionCheck != 0) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
                } else {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "1", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // grantResults may be empty when the request is cancelled, hence the length check.
            if (requestCode == 1 && grantResults.length > 0) {
                int resultado = grantResults[0];
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "1", Toast.LENGTH_SHORT).show();
        }
    }

    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    requestPermission(permission, permissionRequestCode);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(getContext(), "1", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        try {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permissionName}, permissionRequestCode);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "18", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean TieneNotifica() {
        boolean plNotica = false;
        if (plTieneWS && gestorGEN.DistribuidorGRE()) {
            if (pcWSAgente == null) {
                pcWSAgente = "";
            }
            // Needs more than 5 trimmed characters. The result is true if any of index 1, 2 or 3
            // is "1"; index 0 is never looked at.
            if (pcWSAgente.trim().length() > 5) {
                plNotica = pcWSAgente.trim().substring(1, 2).equals("1");
                if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                    plNotica = true;
                }
                if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                    plNotica = true;
                }
            }
        }
        return plNotica;
    }

    private boolean EnviosOnline() {
        boolean plResu = false;
        try {
            boolean plTieneWS = false;
            // Character index 14 of the agent's WS string must be the digit 1. A short or
            // non-numeric string throws and yields false. This local shadows the field plTieneWS,
            // which stays unchanged.
            if (Integer.parseInt(oAgente.getcVarWS().substring(14, 15)) == 1) {
                plTieneWS = true;
            }

            if (plTieneWS) {
                // Factura and Albaran only count when the flag at position 40 of cVar2 is set
                if (spTipDoc.getSelectedItem().equals("Pedido") ||
                        (spTipDoc.getSelectedItem().equals("Factura") || spTipDoc.getSelectedItem().equals("Albaran"))
                        && oGeneral.getcVar2().substring(40, 41).equals("1")) {
                    plResu = true;
                }

            }
        } catch (Exception e) {

        }
        return plResu;
    }

    private String pcShURL,pcShEmpresa,pcShDelegacion;

    /**
     * These request, envelope and transport fields belong to the fragment and are shared by both
     * tasks. Each doInBackground replaces them, so afterwards they hold the objects of whichever
     * call ran last.
     */
    SoapObject request = null;


    //Control de errores
    boolean plErrWS; private String pcErrWS;
    String pcWSCodCli; int piWSDE;


    /**
     * This task sends the ten generated rows to pWSTabla. Its result is only checked for envelope
     * type; nothing is stored and nothing is shown to the user.
     */
    private class pWSTabla extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSTabla");
            request2 = new SoapObject(MdShared.NAMESPACE, "pWSTabla_tmpLinPedParam");
            // Ten rows are built, with the loop counter 0–9 used as both tmpiAlbEje and
            // tmpialbCen. Every row is added under the same name, tmpLinPedRow, so they are
            // serialized as repeated elements inside tmpLinPed.
            for(int n_albaran=0;n_albaran<10;n_albaran++) {
                request3 = new SoapObject(MdShared.NAMESPACE, "pWSTabla_tmpLinPedRow");
                request3.addProperty("tmpcAlbSer", "FV");
                request3.addProperty("tmpiAlbEje", n_albaran);
                request3.addProperty("tmpialbCen", n_albaran);
                request2.addProperty("tmpLinPedRow",request3);
            }

            request.addProperty("tmpLinPed",request2);
            int numberofParameters;
            numberofParameters = request.getPropertyCount();

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            // The XML declaration is set explicitly so that the request is sent with a utf-8
            // encoding header.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTabla", envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                } else {
                    // This compares the exact class, so a response body whose class is a subclass
                    // of SoapObject is also reported as "SoapEnvelope Error".
                    if (((SoapObject) envelope.bodyIn).getClass() != SoapObject.class) {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault fault) {
                plErrWS = true;
                pcErrWS = fault.getMessage().toString();
                fault.printStackTrace();
            } catch (Exception e) {
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Integer bytes) {
            // plErrWS is a fragment-wide flag that pWSTodoslosclientes also reads. Clearing it
            // here stops an error from this call from showing up as a client-download error.
            if (plErrWS) {plErrWS=false;}
        }
    }

    /**
     * This task downloads clients for the selected company, delegation, client code and date, and
     * writes each row through gestorCLI.CrearCliente. It then reports the outcome in a dialog.
     */
    private class pWSTodoslosclientes extends AsyncTask<String, Integer, Integer> {

        String fcCliCod,fcCliNomFis,fcCliNomCom,fcCliPers,fcCliCif,fcCliSig,
                fcCliNum,fcCliDom,fcCliCodPos,fcCliPob,fcCliProv,fcCliPed,fcCliTplg,
                cGesEnvases,cProtDat,cProtTer,fcCliVarSW,fcCliRieCero,fcRieAutCla,fcRieDeFec,fcRieHaFec,
                fcCliSitu,fcCliPromInt,fcCliMAper,fcCliMCier,fcCliTAper,fcCliTCier,
                pcFecha,cTexto2,cA,cM,cD,
                fcCliTf1,fcCliTlf2;
        int fiCliDE,fiCliTar,fiCliZon,fiCliEstab,fiCliCan,fiCliFide,fiCliTipo,
                fiCliFPag,fiCliTipFac,fiCliDPag1,fiCliDPag2,fiCliDPag3,
                fiCliRegimen,fiCliTabNego,fiCliAgencia,
                fiCliMaxDias,fiCliMaxDoc,fiCliMaxDocDOS,fiRieDocAcum,fiCliTabSuge;
        float fdCliDto,fdCliDtoDOS,fdCliRiesgo,fdCliRiesAcum,fdCliMaxImp,
                fdRieSal,fdRieAlb,fdRieRec,fdRiePed,fdRieD,fdRieDAlb,fdRieDPed,fdRiePCD,
                fdGPSLatEnt,fdGPSLatFis,fdGPSLatPos,
                fdGPSLonEnt,fdGPSLonFis,fdGPSLonPos,fdCliFin,fdCliFinDOS,fdCliDtoMer;

        @Override
        protected void onPreExecute() {
            // progress must already exist before execute() is called. It is not cancelable, so the
            // screen stays blocked until onPostExecute dismisses it.
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            // The date is read in onPreExecute because it runs on the UI thread. doInBackground
            // must not touch views.
            pcFecha = etFecha.getText().toString().trim();

            // etFecha is expected as dd/MM/yyyy and is rewritten as yyyy/MM/dd for the service.
            // Text shorter than 10 characters throws StringIndexOutOfBoundsException here on the
            // UI thread, before doInBackground runs.
            cA = pcFecha.substring(6, 10);
            cM = pcFecha.substring(3, 5);
            cD = pcFecha.substring(0, 2);
            pcFecha = cA + "/" + cM + "/" + cD;
            // cTexto2 starts as "" because onPostExecute calls trim() on it. If it were left null,
            // that call would throw, and the empty catch would then show no dialog.
            cTexto2="";

        }

        @Override
        protected Integer doInBackground(String... params) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSTodoslosClientes");
            esperarXsegundos(1);
            // pcShEmpresa is sent as text, while the delegation is sent as an int.
            request.addProperty("piEmp",pcShEmpresa);
            // pcShDelegacion must hold a decimal integer. This parse runs before the try block, so
            // a bad value is not caught or turned into pcErrWS.
            request.addProperty("piDel", Integer.parseInt(pcShDelegacion));

            request.addProperty("pcCliente",pcWSCodCli);
            request.addProperty("pcDE",piWSDE);
            request.addProperty("pcFecha",pcFecha);
            // oGeneral must already be set when the task starts, because it is read on the
            // background thread.
            request.addProperty("piPedEje",oGeneral.getEje());



            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;
            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTodoslosClientes", envelope);

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                } else {
                    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                    // This is the same exact-class test. Only a plain SoapObject body is read as
                    // client data; anything else sets plErrWS.
                    if (resultsRequestSOAP.getClass()==SoapObject.class) {
                        // Property 2 of the response carries the status text and property 1 the
                        // row list. Any text other than "CLIENTE NO EXISTE" counts as success, and
                        // cTexto2 is then emptied so that onPostExecute shows "LISTO".
                        cTexto2=resultsRequestSOAP.getProperty(2).toString().trim();
                        if (cTexto2.trim().equals("CLIENTE NO EXISTE")) {
                            cTexto2="CLIENTE NO EXISTE";
                        }
                        else {
                            cTexto2 = "";
                            SoapObject pii2 = (SoapObject) resultsRequestSOAP.getProperty(1);
                            int count = pii2.getPropertyCount();

                            // Empty SOAP values arrive as "anyType{}" and are stored as ""
                            for (int n_resultado = 0; n_resultado < count - 1; n_resultado++) {
                                // Each row is read by fixed property position, so the server's
                                // column order defines the whole mapping. Adding or removing a
                                // column on the service side shifts every index below.
                                SoapObject pii3 = (SoapObject) pii2.getProperty(n_resultado);
                                fcCliCod = pii3.getProperty(14).toString();
                                if (fcCliCod.contains("anyType")) {fcCliCod = "";}
                                // Numeric columns are parsed without the anyType check used for
                                // text. An empty value throws NumberFormatException, which the
                                // outer catch turns into pcErrWS and which stops the loop. Rows
                                // processed before that one have already been passed to
                                // CrearCliente.
                                fiCliDE = Integer.parseInt(pii3.getProperty(95).toString());
                                fcCliNomFis = pii3.getProperty(37).toString();
                                if (fcCliNomFis.contains("anyType")) {fcCliNomFis = "";}
                                fcCliNomCom = pii3.getProperty(36).toString();
                                if (fcCliNomCom.contains("anyType")) {fcCliNomCom = "";}
                                fcCliPers = pii3.getProperty(45).toString();
                                if (fcCliPers.contains("anyType")) {fcCliPers = "";}
                                fcCliCif = pii3.getProperty(11).toString();
                                if (fcCliCif.contains("anyType")) {fcCliCif = "";}
                                fcCliSig = pii3.getProperty(53).toString();
                                if (fcCliSig.contains("anyType")) {fcCliSig = "";}
                                fcCliNum = pii3.getProperty(38).toString();
                                if (fcCliNum.contains("anyType")) {fcCliNum = "";}
                                fcCliDom = pii3.getProperty(28).toString();
                                if (fcCliDom.contains("anyType")) {fcCliDom = "";}
                                fcCliCodPos = pii3.getProperty(18).toString();
                                if (fcCliCodPos.contains("anyType")) {fcCliCodPos = "";}
                                fcCliPob = pii3.getProperty(46).toString();
                                if (fcCliPob.contains("anyType")) {fcCliPob = "";}
                                fcCliProv = pii3.getProperty(50).toString();
                                if (fcCliProv.contains("anyType")) {fcCliProv = "";}
                                fcCliPed = pii3.getProperty(42).toString();
                                if (fcCliPed.contains("anyType")) {fcCliPed = "";}
                                fiCliTar =Integer.parseInt(pii3.getProperty(111).toString());
                                fiCliZon =Integer.parseInt(pii3.getProperty(182).toString());
                                fiCliEstab =Integer.parseInt(pii3.getProperty(97).toString());
                                fiCliCan =Integer.parseInt(pii3.getProperty(78).toString());
                                fiCliFide =Integer.parseInt(pii3.getProperty(98).toString());
                                fcCliTplg = pii3.getProperty(68).toString();
                                if (fcCliTplg.contains("anyType")) {fcCliTplg = "";}
                                fiCliTipo =Integer.parseInt(pii3.getProperty(112).toString());
                                fiCliFPag =Integer.parseInt(pii3.getProperty(99).toString());

                                fdCliDto =Float.parseFloat(pii3.getProperty(64).toString());
                                fdCliDtoDOS =Float.parseFloat(pii3.getProperty(64).toString());

                                fcCliTf1 = pii3.getProperty(58).toString();
                                if (fcCliTf1.contains("anyType")) {fcCliTf1 = "";}
                                fcCliTlf2 = pii3.getProperty(59).toString();
                                if (fcCliTlf2.contains("anyType")) {fcCliTlf2 = "";}
                                // These three are trimmed before the anyType check and are used
                                // twice: inside fcCliVarSW and as their own values.
                                cGesEnvases = pii3.getProperty(168).toString().trim();
                                if (cGesEnvases.contains("anyType")) {cGesEnvases = "";}
                                cProtDat = pii3.getProperty(175).toString().trim();
                                if (cProtDat.contains("anyType")) {cProtDat = "";}
                                cProtTer = pii3.getProperty(176).toString().trim();
                                if (cProtTer.contains("anyType")) {cProtTer = "";}
                                fiCliTipFac =Integer.parseInt(pii3.getProperty(113).toString());
                                fiCliDPag1 =Integer.parseInt(pii3.getProperty(91).toString());
                                fiCliDPag2 =Integer.parseInt(pii3.getProperty(92).toString());
                                fiCliDPag3 =Integer.parseInt(pii3.getProperty(93).toString());

                                // fcCliVarSW is built from many columns, and each piece's place in
                                // the string depends on its place in this chain. Reordering,
                                // inserting or removing a piece shifts every later position. The
                                // three values cGesEnvases, cProtDat and cProtTer go in as trimmed
                                // raw text, not through fxLOGSTR2.
                                fcCliVarSW = MdShared.fxLOGSTR2(pii3.getProperty(135).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(125).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(131).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(132).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(127).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(128).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(129).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(130).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(120).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(121).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(136).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(137).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(138).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(139).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(134).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(133).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(164).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(165).toString().trim()) +
                                        cGesEnvases + cProtDat + cProtTer +
                                        MdShared.fxLOGSTR2(pii3.getProperty(178).toString().trim());


                                fdCliFin =Float.parseFloat(pii3.getProperty(67).toString());
                                fdCliFinDOS =Float.parseFloat(pii3.getProperty(67).toString());
                                fiCliRegimen =Integer.parseInt(pii3.getProperty(108).toString());
                                fiCliTabNego =Integer.parseInt(pii3.getProperty(110).toString());
                                fiCliAgencia =Integer.parseInt(pii3.getProperty(76).toString());
                                fcCliRieCero =MdShared.fxLOGSTR2(pii3.getProperty(124).toString());
                                fdCliRiesgo =Float.parseFloat(pii3.getProperty(183).toString());
                                fdCliRiesAcum =Float.parseFloat(pii3.getProperty(184).toString());
                                fiCliMaxDias =Integer.parseInt(pii3.getProperty(104).toString());
                                fiCliMaxDoc =Integer.parseInt(pii3.getProperty(105).toString());

                                fiCliMaxDocDOS =Integer.parseInt(pii3.getProperty(105).toString());
                                fdCliMaxImp =Float.parseFloat(pii3.getProperty(70).toString());
                                fiRieDocAcum =Integer.parseInt(pii3.getProperty(185).toString());
                                fcRieAutCla = pii3.getProperty(186).toString();
                                if (fcRieAutCla.contains("anyType")) {fcRieAutCla = "";}
                                fcRieDeFec = pii3.getProperty(187).toString();
                                if (fcRieDeFec.contains("anyType")) {fcRieDeFec = "";}
                                fcRieHaFec = pii3.getProperty(188).toString();
                                if (fcRieHaFec.contains("anyType")) {fcRieHaFec = "";}

                                fcCliSitu = pii3.getProperty(109).toString();
                                if (fcCliSitu.contains("anyType")) {fcCliSitu = "";}
                                fiCliTabSuge =Integer.parseInt(pii3.getProperty(146).toString());
                                fcCliPromInt = pii3.getProperty(147).toString();
                                if (fcCliPromInt.contains("anyType")) {fcCliPromInt = "";}

                                fdRieSal = Float.parseFloat(pii3.getProperty(189).toString());
                                fdRieAlb = Float.parseFloat(pii3.getProperty(190).toString());
                                fdRieRec = Float.parseFloat(pii3.getProperty(191).toString());
                                fdRiePed = Float.parseFloat(pii3.getProperty(192).toString());
                                fdRieD  = Float.parseFloat(pii3.getProperty(193).toString());
                                fdRieDAlb  = Float.parseFloat(pii3.getProperty(194).toString());
                                fdRieDPed = Float.parseFloat(pii3.getProperty(195).toString());
                                fdRiePCD = Float.parseFloat(pii3.getProperty(196).toString());

                                fdGPSLatFis = Float.parseFloat(pii3.getProperty(157).toString());
                                fdGPSLonFis = Float.parseFloat(pii3.getProperty(158).toString());
                                fdGPSLatPos = Float.parseFloat(pii3.getProperty(159).toString());
                                fdGPSLonPos = Float.parseFloat(pii3.getProperty(160).toString());
                                fdGPSLatEnt = Float.parseFloat(pii3.getProperty(161).toString());
                                fdGPSLonEnt = Float.parseFloat(pii3.getProperty(162).toString());

                                fcCliMAper = pii3.getProperty(35).toString();
                                if (fcCliMAper.contains("anyType")) {fcCliMAper = "";}
                                fcCliMCier = pii3.getProperty(34).toString();
                                if (fcCliMCier.contains("anyType")) {fcCliMCier = "";}
                                fcCliTAper = pii3.getProperty(57).toString();
                                if (fcCliTAper.contains("anyType")) {fcCliTAper = "";}
                                fcCliTCier = pii3.getProperty(56).toString();
                                if (fcCliTCier.contains("anyType")) {fcCliTCier = "";}

                                fdCliDtoMer =Float.parseFloat(pii3.getProperty(177).toString());
                                // Argument order must match CrearCliente's parameter list exactly.
                                // Several neighbouring parameters share a type, so a swap would
                                // still compile.
                                gestorCLI.CrearCliente(fcCliCod,fiCliDE,fcCliNomFis,fcCliNomCom,fcCliPers,fcCliCif,fcCliSig,fcCliNum,
                                        fcCliDom,fcCliCodPos,fcCliPob,fcCliProv,fcCliPed,fiCliTar,fiCliZon,fiCliEstab,fiCliCan,fiCliFide,
                                        fcCliTplg,fiCliTipo ,fiCliFPag, fdCliDto,fdCliDtoDOS,fcCliTf1, fcCliTlf2,
                                        fiCliTipFac,fiCliDPag1,fiCliDPag2,fiCliDPag3,fcCliVarSW,fdCliFin,fdCliFinDOS,
                                        fiCliRegimen,fiCliTabNego,fiCliAgencia,fcCliRieCero,fdCliRiesgo,fdCliRiesAcum,
                                        fiCliMaxDias,fiCliMaxDoc,fiCliMaxDocDOS,fdCliMaxImp,fiRieDocAcum,
                                        fcRieAutCla,fcRieDeFec,fcRieHaFec,fcCliSitu,fiCliTabSuge,fcCliPromInt,
                                        fdRieSal,fdRieAlb,fdRieRec,fdRiePed,fdRieD,fdRieDAlb,fdRieDPed,fdRiePCD,
                                        fdGPSLatFis,fdGPSLonFis,fdGPSLatPos,fdGPSLonPos,fdGPSLatEnt,fdGPSLonEnt,fcCliMAper,fcCliMCier,fcCliTAper,
                                        fcCliTCier,fdCliDtoMer);


                            }

                        }
                    }
                    else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault fault) {
                plErrWS=true; pcErrWS=fault.getMessage().toString();
                fault.printStackTrace();
            }
            catch (Exception e) {
                plErrWS=true; pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;

        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer bytes) {
            // The progress dialog is closed before any dialog is shown, on both the error path and
            // the success path.
            progress.dismiss();
            // The flag is cleared before the message is shown so that the next run starts without
            // a stale error.
            if (plErrWS) { plErrWS=false;
                Aviso("","(Error Web-Service)"+pcErrWS); progress.dismiss();
            }
            else {
                try {
                    // cTexto2 is non-empty only when the service answered "CLIENTE NO EXISTE",
                    // because every other successful answer emptied it in doInBackground.
                    if (!cTexto2.trim().equals("")) {
                        DialogoAviso("Cliente", "CLIENTE NO EXISTE EN TERAGEST", "", false);

                    } else {
                            DialogoAviso("Cliente", "LISTO", "", false);

                    }

                }
                catch (Exception ex) {
                }

            }

        }
    }
    /**
     * Shown in onPreExecute and dismissed in onPostExecute by each task. It is not cancelable, so
     * only the task closes it.
     */
    private ProgressDialog progress;

    /**
     * The same register number is sent to pWSBorrarNota and used for the local DELETE, so both
     * remove the same note.
     */
    private int piNumReg; // Registro de la nota a borrar

    private class WSFichero extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            // Widgets are read here on the UI thread and copied into fields for doInBackground.
            pcWSCodigo = etCliente.getText().toString().trim();
            // Runs on the UI thread before the task starts. An empty or non-numeric DE field
            // throws NumberFormatException here.
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
            // Reset before every call so a fault or failed call never shows the days from an
            // earlier client.
            pcDiasCierre = "0000000";
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            try {
                String sRuta = "";
                File file = new File(cRuta());

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
                    //init array with file length
                    byte[] bytesArray = new byte[(int) file.length()];
                    bufferedInputStream.read(bytesArray); //read file into bytes[]
                    bufferedInputStream.close();

                    sRuta = Base64.encodeToString(bytesArray, Base64.DEFAULT);
                } catch (IOException e) {
                    // If reading fails, sRuta stays empty and the request still goes out with an
                    // empty pcFichero.
                    System.err.println(e);
                }

                request = new SoapObject(MdShared.NAMESPACE, "pWSRecibirFichero");
                esperarXsegundos(1);
                request.addProperty("pcUsuario", "ADM");
                request.addProperty("pcClaveUsuario", "CLAVE_USUARIO");
                request.addProperty("pcRutaFichero", "C:\\Gestion\\dumps\\");
                request.addProperty("pcNombreFichero", "Ejemplotxt.json");
                request.addProperty("pcFichero", sRuta);
            } catch (Exception ex) {

            }

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibirFichero", envelope);

                // A fault returned in the body is not flagged as an error. It leaves the mask at
                // all zeros, which shows no closing days.
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcDiasCierre = "0000000";
                } else {
                    SoapObject objDiasCierre = (SoapObject) envelope.bodyIn;
                    // This compares exact classes, so a subclass of SoapObject is reported as an
                    // envelope error instead of being read.
                    if (objDiasCierre.getClass() == SoapObject.class) {
                        // Property 1 of the reply must be a mask of at least seven characters, one
                        // per day from Monday to Sunday. A shorter mask makes the substring calls
                        // in onPostExecute throw.
                        pcDiasCierre = objDiasCierre.getProperty(1).toString().trim();
                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // Reached on success and on every caught failure, because neither catch rethrows.
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            if (plErrWS) {
                // Cleared here because the flag is shared by all tasks and only set, never
                // cleared, by the calls that read the day mask.
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                // When every day is zero, no dialog is shown. For example, "1100001" shows "Lunes,
                // Martes,Domingo".
                if (!pcDiasCierre.trim().equals("0000000")) {
                    StringBuilder sbCierre = new StringBuilder();

                    if (pcDiasCierre.trim().substring(0, 1).equals("1")) {
                        sbCierre.append("Lunes");
                    }

                    if (pcDiasCierre.trim().substring(1, 2).equals("1")) {
                        sbCierre.append(", Martes");
                    }
                    if (pcDiasCierre.trim().substring(2, 3).equals("1")) {
                        sbCierre.append(", Miércoles");
                    }
                    if (pcDiasCierre.trim().substring(3, 4).equals("1")) {
                        sbCierre.append(", Jueves");
                    }
                    if (pcDiasCierre.trim().substring(4, 5).equals("1")) {
                        sbCierre.append(", Viernes");
                    }
                    if (pcDiasCierre.trim().substring(5, 6).equals("1")) {
                        sbCierre.append(",Sabado");
                    }
                    if (pcDiasCierre.trim().substring(6, 7).equals("1")) {
                        sbCierre.append(",Domingo");
                    }
                    DialogoAviso("Dias de cierre", sbCierre.toString(), "", false);
                }
            }
        }
    }

    private class WSDiasCierre extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            pcWSCodigo = etCliente.getText().toString().trim();
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
            pcDiasCierre = "0000000";
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSDiasCierre");
            esperarXsegundos(1);
            // The company goes out as a String and the delegation as an int.
            request.addProperty("piEmp", pcShEmpresa);
            // This parse is outside the try, so a non-numeric delegation is not reported through
            // plErrWS.
            request.addProperty("piDel", Integer.parseInt(pcShDelegacion));
            request.addProperty("pcCliCod", pcWSCodigo);
            request.addProperty("pcCliDe", piWSDe);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSDiasCierre", envelope);

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcDiasCierre = "0000000";
                } else {
                    SoapObject objDiasCierre = (SoapObject) envelope.bodyIn;
                    if (objDiasCierre.getClass() == SoapObject.class) {
                        pcDiasCierre = objDiasCierre.getProperty(1).toString().trim();
                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            if (plErrWS) {
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                String pcMsg = "";
                // For example, "1100001" shows "Lunes\nMartes\nDomingo", and "0000000" shows "No
                // hay dia de cierre".
                if (!pcDiasCierre.trim().equals("0000000")) {
                    if (pcDiasCierre.trim().substring(0, 1).equals("1")) {
                        pcMsg = pcMsg + "Lunes";
                    }

                    if (pcDiasCierre.trim().substring(1, 2).equals("1")) {
                        pcMsg = pcMsg + "\nMartes";
                    }
                    if (pcDiasCierre.trim().substring(2, 3).equals("1")) {
                        pcMsg = pcMsg + "\nMiércoles";
                    }
                    if (pcDiasCierre.trim().substring(3, 4).equals("1")) {
                        pcMsg = pcMsg + "\nJueves";
                    }
                    if (pcDiasCierre.trim().substring(4, 5).equals("1")) {
                        pcMsg = pcMsg + "\nViernes";
                    }
                    if (pcDiasCierre.trim().substring(5, 6).equals("1")) {
                        pcMsg = pcMsg + "\nSabado";
                    }
                    if (pcDiasCierre.trim().substring(6, 7).equals("1")) {
                        pcMsg = pcMsg + "\nDomingo";
                    }
                } else {
                    pcMsg = "No hay dia de cierre";
                }
                DialogoAviso("Dias de cierre", pcMsg, "", false);
            }
        }
    }

    private class WSBorrarNotas extends AsyncTask<String, Integer, Integer> {
        String pcWSCodigo;
        int piWSDe;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();

            pcWSCodigo = etCliente.getText().toString().trim();
            piWSDe = Integer.parseInt(etDE.getText().toString().trim());
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSBorrarNota");
            esperarXsegundos(1);
            request.addProperty("piEmpre",pcShEmpresa);
            request.addProperty("piDele", Integer.parseInt(pcShDelegacion));
            request.addProperty("piReg",piNumReg);
            request.addProperty("piOpcion",1);
            request.addProperty("pcUsuario","");
            request.addProperty("pcFecha","");

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSBorrarNota", envelope);

                // Any fault in the body counts as a failed delete and blocks the local delete.
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                } else {
                    plErrWS = false;
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();  // Error procedente del servicio
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }

        protected void onProgressUpdate(Integer... progresss) {
            int iProgreso;
            iProgreso = progresss[0].intValue();
            super.onProgressUpdate(progresss);
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();

            // The local note is deleted only after the server accepted the delete, so a failed
            // call keeps it on the device.
            if (plErrWS) {
                plErrWS = false;
                Aviso("", "(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                // Borrar la nota en local
                try {
                    String pcString = "";
                    // piNumReg is an int, so only a number is concatenated into the statement.
                    pcString = "DELETE FROM AVISOS WHERE fiAviRegistro = " + piNumReg;
                    db.execSQL(pcString);
                    // The audit entry and confirmation run only if the DELETE did not throw.
                    GrabarAudiBorra();
                    Aviso("","NOTA BORRADA");
                } catch (Exception e) {

                }

            }
        }
    }
}
