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
    private ArrayAdapter<String> AccionAdapter;
    public ServicioGPS ServGPS;
    private IncilinAdapter adapForpa;
    private RutasAdapter adapRut;
    DepoCliVentasAdapter adapter;
    private Button btnCancelar;
    private Button btnExposiCli;
    private Button btnFecha;
    private Button btnMenos;
    private Button btnOK;
    private Button btnVIP;
    private ImageButton btnWSDiasCierre;
    private Button btnWSPideCli;
    private CheckBox chkDOS;
    private CheckBox chkFac;
    private CheckBox chkLogi;
    private CheckBox chkNE;
    private CheckBox chkPV;
    private CheckBox chkSub;
    private CheckBox chkTR;
    private SQLiteDatabase db;
    ProgressDialog dialogAs;
    AutoCompleteTextView etCliente;
    private EditText etDE;
    private EditText etDto;
    private EditText etFecha;
    private EditText etFechaSum;
    File fileWS;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorCliente gestorCLI;
    private GestorCliSerie gestorCLISER;
    private GestorDepoCli gestorDepoCli;
    private GestorGeneral gestorGEN;
    private GestorNECli gestorNECli;
    private GestorNEProv gestorNEProv;
    private GestorNuevoCli gestorNuevoCli;
    private GestorOrdRutas gestorORDRUT;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedImpCab gestorPedImpCab;
    private TextView lblDto;
    private TextView lblRuta;
    ArrayList<Cliente> lista_Cli;
    private ListView lvDep;
    private LinearLayout lyExpositores;
    private LinearLayout lyIni;
    llamadasActivity mllamar;
    private GestorBD myBDAdapter;
    private Menu myMenu;
    private Agente oAgente;
    private CliSerie oCliSer;
    private Cliente oCliente;
    private Combo oCombo;
    private DepoCli oDepoCli;
    private General oGeneral;
    private NEProveedores oNEProveedores;
    private PedImpCAB oPedImpCab;
    private Regimen oRegimen;
    private String pcClaTramo;
    private String pcCliEnvio;
    private String pcCodCli;
    private String pcDE;
    String pcDiasCierre;
    private String pcErrWS;
    private String pcFRCod;
    private String pcFRMAper;
    private String pcFRMCier;
    private String pcFRMotivo;
    private String pcFRTAper;
    private String pcFRTCier;
    private String pcFRTlf;
    private String pcFRcif;
    private String pcFRcodpo;
    private String pcFRdias;
    private String pcFRdirecc;
    private String pcFRemail;
    private String pcFRfrecu;
    private String pcFRnomcom;
    private String pcFRnomfis;
    private String pcFRnum;
    private String pcFRpobla;
    private String pcFRprovi;
    private String pcFRsigla;
    private String pcFRtacto;
    private String pcHora;
    private String pcNextCl;
    private String pcNo;
    private String pcNomEncuesta;
    private String pcPASS;
    private String pcPICodCli;
    private String pcPIPedido;
    private String pcPISerie;
    private String pcPTC;
    private String pcPTT;
    private String pcProvNota;
    private String pcPuesto;
    private String pcShDelegacion;
    private String pcShDocDoc;
    private String pcShEmisor;
    private String pcShEmpresa;
    private String pcShHttp;
    private String pcShHttpEX;
    private String pcShLicencia;
    private String pcShPedido;
    private String pcShSerie;
    private String pcShTipoDoc;
    private String pcShURL;
    private String pcUsu;
    String pcWSAgente;
    String pcWSCodCli;
    private float pdFRLatitud;
    private float pdFRLongitud;
    private float pdPINumero;
    private float pdShNumero;
    private int piFRDe;
    private int piFRFormaPago;
    private int piFRestab;
    private int piFRregi;
    private int piFRruta;
    private int piFRtari;
    private int piFRtipofac;
    private int piFoco;
    private int piNextDE;
    private int piNumReg;
    private int piPICentro;
    private int piPIDE;
    private int piPIEje;
    private int piPITermi;
    private int piRutaMov;
    private int piRutaRep;
    private int piShCentro;
    int piWSDE;
    private int piXXDia;
    private int piXXOrden;
    private int piXXRuta;
    boolean plErrWS;
    private boolean plGasoleos;
    private boolean plResul;
    private boolean plSWFR;
    private boolean plShOrden;
    private boolean plSwPri;
    private boolean plTieneWS;
    private boolean plYaCli;
    SharedPreferences prefe;
    private ProgressDialog progress;
    private ProgressDialog progressRecibeCli;
    private ImageButton ptbInci;
    private ImageButton ptbLupa;
    private ImageButton ptbPenCob;
    private Spinner spAccion;
    private Spinner spForpa;
    private Spinner spProv;
    Spinner spRuta;
    private Spinner spTipDoc;
    private ArrayAdapter<String> tipDocAdapter;
    private TextView tvDia;
    private TextView tvFecSum;
    private TextView tvFreq;
    private TextView tvHora;
    private TextView tvNombrecom;
    private TextView tvNombrefis;
    private TextView tvRuta;
    private TextView tvTacto;
    private TextView tvTitucli;
    private TextView tvgui;
    private TextView tvtlf;
    private TextView tvtlf2;
    private Dialog customDialog = null;
    private Dialog customDialog1 = null;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    //RGPD
    private Dialog customDialogRGPD = null;
    private Dialog customDialocReciCli = null;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so the order must stay Sunday first.
     */
    private final String dias[] = {
            "Domingo",
            "Lunes",
            "Martes",
            "Miercoles",
            "Jueves",
            "Viernes",
            "Sabado"
    };
    private final String tipDoc[] = {
            "Pedido",
            "Factura",
            "Albaran",
            "Nota Entrega"
    };
    private final ArrayList<String> ArrTipDoc = new ArrayList<String>();
    private final String Accion[] = {
            "Venta",
            "Devolucion"
    };
    private final ArrayList<String> ArrAccion = new ArrayList<String>();
    private final ArrayList<NEProveedores> Lista_proveedores = new ArrayList<NEProveedores>();
    private final ArrayList<Combo> arrForpa = new ArrayList<Combo>();
    /**
     * A single Calendar shared by both date watchers and ondate. Each one moves its date, so the
     * weekday shown reflects the last writer.
     */
    private final Calendar calendario = Calendar.getInstance();
    private Handler handler = null;
    private final ArrayList<String> Lista_imgcli = new ArrayList<String>();
    private boolean plVisDiaria = false;
    private boolean plAdios = false;
    private boolean plYaDialog = false;
    private boolean plshServicioGPS = false;
    private boolean plSeguido = false;
    private boolean plYaDE = false;
    private boolean plSiDialog = false;
    private boolean plSiDialogInven = false;
    private boolean plSiDepositos = false;
    private boolean plSoloCobro = false;
    private boolean plYaCus = false;
    private String pcYaLeida = "";
    private String pcVerPar = "1";
    private String pcVerImpar = "1";
    private String pcFRCodBaja = "";
    private String pcFRCheck = "";
    private int piFRIndice = -1;
    private int piFRDeBaja = 0;
    private boolean plAutocompleta = true;
    private final ArrayList<Combo> arrRuta = new ArrayList<Combo>();
    private String pcLeido = "";
    private boolean plSiFrm = true;
    private final ArrayList<DepoCli> Lista_depo = new ArrayList<DepoCli>();
    private int piNumEncuesta = 0;
    private boolean plVienePedImp = false;
    SoapObject request = null;
    SoapObject request3 = null;
    SoapObject request2 = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrorDgExiWS = false;
    private final ArrayList<EEOportunidades> Lista_Notifica = new ArrayList<EEOportunidades>();
    private final ArrayList<EEOportunidades> Lista_OP = new ArrayList<EEOportunidades>();
    private final ArrayList<EEOportunidades> Lista_NT = new ArrayList<EEOportunidades>();
    private int piReFrmComm = 11;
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
                    // This changes the shared calendario that the other date watcher and ondate
                    // also use. The day limit comes from this month in whatever year calendario
                    // already holds.
                    calendario.set(Calendar.MONTH, mon - 1);
                    if (day > calendario.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        day = calendario.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    // The year is kept within 1900..2100.
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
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
                    // This sets the month on the calendario shared with twFecha and ondate. The
                    // day limit uses that calendario's current year.
                    calendario.set(Calendar.MONTH, mon - 1);
                    if (day > calendario.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        day = calendario.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    // The year is clamped to 1900..2100.
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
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
}
