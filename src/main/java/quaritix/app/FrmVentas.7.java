package quaritix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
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

/**
 * Sales screen for choosing a client and document type. It receives the results of the screens it
 * launches and is also the callback for incident dialogs and client sending.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {


    // Controles graficos
    private TextView tvNombrefis;
    private TextView tvNombrecom;
    private TextView tvTacto;
    private TextView tvtlf;
    private TextView tvHora;
    private TextView tvtlf2;
    private TextView tvgui;
    private EditText etDto;
    private EditText etDE;
    private TextView lblDto;
    private LinearLayout lyExpositores;
    private Spinner spForpa;
    private Spinner spTipDoc;
    private CheckBox chkFac;
    private CheckBox chkPV;
    private CheckBox chkTR;
    private CheckBox chkLogi;
    private CheckBox chkSub;
    private ImageButton ptbPenCob;
    private Button btnOK;


    /**
     * Indexes in this list are used directly as spForpa positions, so its order must match the
     * spinner's items one to one.
     */
    private final ArrayList<Combo> arrForpa = new ArrayList<>();
    private ArrayAdapter<String> tipDocAdapter;


    // Variables
    private String pcCodCli;
    private String pcDE;
    private String pcNo;
    private boolean plYaCli;
    private boolean plResul;
    private boolean plSeguido = false;
    private boolean plSiDepositos = false;
    private boolean plSiDialog = false;
    private boolean plSoloCobro = false;
    private boolean plYaCus = false;
    private String pcFRCodBaja = ""; // Incidencia de Baja
    private String pcFRCheck = "";
    /**
     * Stays -1 until a new-client form returns.
     */
    private int piFRIndice = -1;
    private int piFRDeBaja = 0;
    private String pcLeido = "";

    // Para nuevo Cliente - On-Line
    private boolean plSWFR;
    private String pcFRnomfis; // Nombre fiscal
    private String pcFRnomcom; // Nombre comercial
    private String pcFRtacto; // Nombre del contacto
    private String pcFRdirecc; // Direccion
    private String pcFRpobla; // Poblacion
    private String pcFRcodpo; // Código postal
    private String pcFRprovi; // Provincia
    private String pcFRcif; // NIF del la empresa
    private String pcFRTlf; // Teléfono
    private float pdFRLatitud; // Latitud
    private float pdFRLongitud; // Longitud
    private int piFRregi; // Régimen
    private int piFRtari; // Tarifa
    private int piFRtipofac; // Tipo de Factura
    private int piFRruta; // Ruta
    private String pcFRdias; // Días de visita
    private String pcFRfrecu; // Frecuencia
    private int piFRestab; // Estab
    private String pcFRsigla; // Siglas
    private String pcFRemail; // Email
    private String pcFRnum; // Número
    private String pcFRMotivo; // Motivo
    private String pcFRMAper; // Apertura mañana
    private String pcFRMCier; // Cierre mañana
    private String pcFRTAper; // Apertura tarde
    private String pcFRTCier; // Cierre tarde
    private String pcFRCod; // Codigo
    private int piFRDe; // DE

    // Pedido Importados
    private boolean plVienePedImp = false;
    private String pcPIPedido;
    private int piPIEje;
    private String pcPISerie;
    private int piPICentro;
    private int piPITermi;
    private float pdPINumero;
    private String pcPICodCli;
    private int piPIDE;

    private boolean plSwPri;


    // Clases
    private Cliente oCliente;
    private GestorPedImpCab gestorPedImpCab;
    private PedImpCAB oPedImpCab;

    //Perfiles
    private Agente oAgente;
    private General oGeneral;
    private GestorGeneral gestorGEN;


    // BBDD
    private SQLiteDatabase db;

    // Cargar Cliente suguerencias
    private boolean plAdios = false;
    AutoCompleteTextView etCliente;


    private Dialog customDialog = null;


    private int piFRFormaPago;

    // test menu
    private String pcPuesto;
    /**
     * Next route client, used by the collection-only path of request 3.
     */
    private int piNextDE;
    private String pcNextCl;

    private String pcCliEnvio;


    private boolean plSiFrm = true;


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



}
