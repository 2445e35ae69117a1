package quaritix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.DepoCliVentasAdapter;
import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;

/**
 * Sales entry screen. It records visit incidences through DialogoInci and then moves on to the
 * next client on the route. Most options come from positional flag strings (Plus, Varios, Fun,
 * CAM, PED, NE, FAC, VAR), where a "0" at a fixed offset turns a feature off.
 */
public class FrmVentas extends Fragment implements
        DialogoInci.onSubmitListener,
        WSEnvioCliente.AsyncResponse{

    private final String[] dias = {"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
    AutoCompleteTextView etCliente;
    Spinner spRuta;
    DepoCliVentasAdapter adapter;

    private final ArrayList<Combo> arrForpa = new ArrayList<>();
    private final Calendar calendario = Calendar.getInstance();
    private Combo oCombo;
    private Cliente oCliente;
    private General oGeneral;
    private Agente oAgente;
    private String pcCodCli;
    private String pcDE;
    private String pcNextCl;
    private int piNextDE;
    private EditText etFecha;
    private EditText etFechaSum;
    private Spinner spTipDoc;
    private Spinner spProv;
    private TextView tvDia;
    private boolean plAdios = false, plSiDepositos = false;
    private ArrayAdapter<String> tipDocAdapter;
    private EditText etDE;
    private Button btnMenos;
    private CheckBox chkFac, chkLogi, chkTR, chkPV, chkNE, chkDOS, chkSub;
    private int piXXDia, piXXRuta, piXXOrden;
    private String pcShEmisor, pcShEmpresa, pcShDelegacion, pcShLicencia, pcShHttp, pcShHttpEX, pcShURL;
    private boolean plshServicioGPS = false;
    private boolean plAutocompleta = true;
    private IncilinAdapter adapForpa;
    private Spinner spForpa;
    private EditText etDto;
    private GestorAuditoria gestorAUDI;
    private GestorOrdRutas gestorORDRUT;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private SQLiteDatabase db;
    SharedPreferences prefe;

    private boolean plTieneWS;

    //GPS
    public ServicioGPS ServGPS;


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

}
