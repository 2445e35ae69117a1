package quaritix.app;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorCliente;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;

/**
 * Sales fragment. It works out which route a sale is booked under and checks whether the client's
 * credit risk lets a sales document go ahead. It receives incident-dialog submissions and results
 * from sending a client to the web service.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    private int piRutaMov;
    private int piRutaRep;
    private int piXXRuta;
    private int piXXOrden;
    private int piFRruta;
    private TextView tvRuta;

    private Combo oCombo;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    private boolean plSWFR;
    private Spinner spAccion;

    private String pcProvNota;
    Spinner spRuta;
    private String pcCliEnvio;
    private CheckBox chkDOS;
    private EditText etDE;

    AutoCompleteTextView etCliente;
    private EditText etFecha;
    private Spinner spTipDoc;
    private boolean plResul;
    private boolean plVisDiaria=false;
    private boolean plshServicioGPS=false;
    public ServicioGPS ServGPS;
    private String pcShEmisor;
    private String pcShLicencia;
    private GestorCliente gestorCLI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAuditoria gestorAUDI;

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

}
