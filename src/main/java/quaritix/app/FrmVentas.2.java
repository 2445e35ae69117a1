package quaritix.app;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedImpCAB;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;

/**
 * Sales header screen where the client and document details are chosen. It receives callbacks from
 * DialogoInci and from WSEnvioCliente.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener
        , WSEnvioCliente.AsyncResponse 
{


    /**
     * The order of these entries is the order shown in spTipDoc. SegunDocumento receives the
     * selected text, so the exact wording matters.
     */
    private final String tipDoc[] = { "Pedido", "Factura", "Albaran","Nota Entrega"};
    private final ArrayList<String> ArrTipDoc = new ArrayList<>();
    private EditText etFecha, etDE, etFechaSum, etDto;
    private TextView tvNombrefis, tvNombrecom, tvFreq, tvTitucli, tvFecSum, tvDia, tvHora, tvtlf, tvtlf2, tvgui, tvTacto;
    private TextView lblDto;
    private TextView tvRuta;
    private TextView lblRuta;
    private Spinner spTipDoc, spForpa;
    private Spinner spProv;
    private LinearLayout lyExpositores, lyIni;
    private ListView lvDep;
    private ImageButton ptbLupa, ptbPenCob , ptbInci;
    private ImageButton btnWSDiasCierre;
    private Button btnFecha, btnCancelar, btnOK, btnVIP, btnWSPideCli, btnMenos, btnExposiCli;
    private Menu myMenu;
    AutoCompleteTextView etCliente;
    private Cliente oCliente;
    private Combo oCombo;
    private GestorGeneral gestorGEN;
    private GestorPedImpCab gestorPedImpCab;
    private CheckBox chkFac, chkTR, chkLogi, chkPV, chkNE, chkDOS, chkSub;
    private boolean plshServicioGPS = false;
    private boolean plResul, plSiDepositos = false, plSwPri, plSoloCobro = false, plYaCus = false;
    private ProgressDialog progress, progressRecibeCli;
    private Agente oAgente;
    private General oGeneral;
    public ServicioGPS ServGPS;
    llamadasActivity mllamar;
    SharedPreferences prefe;
    private int piFoco, piNextDE;
    private String pcCodCli, pcDE, pcNextCl, pcPuesto, pcVerPar = "1", pcVerImpar = "1", pcClaTramo;
    private boolean plAutocompleta = true;
    private String pcLeido = "";
    private boolean plSWFR;
    private boolean plSiFrm= true;
    private boolean plGasoleos;
    private String pcPISerie, pcPIPedido, pcPICodCli;
    String pcWSAgente;
    private float pdPINumero;
    private int piPIEje, piPICentro, piPITermi, piPIDE;
    private boolean plVienePedImp= false;
    private PedImpCAB oPedImpCab;
    private boolean plTieneWS;

    private final TextWatcher twFecha;

    private final TextWatcher twFechaSum;
    boolean plErrorDgExiWS=false;
    Spinner spRuta;
    private int piXXOrden;
    private int piXXRuta;
    private final String Accion[] = { "Venta", "Devolucion"};
    private final ArrayList<String> ArrAccion = new ArrayList<>();
    private ArrayAdapter<String> tipDocAdapter;
    private ArrayAdapter<String> AccionAdapter;
    private Spinner spAccion;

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

}
