package quaritix.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.util.ArrayList;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.AutoCompletaCLIAdapter;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;


/**
 * Screen for starting a sales document. It picks a client by code and DE, fetches unknown clients
 * through WSEnvioCliente, and checks pending sends and unfinished documents before continuing.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener,
        WSEnvioCliente.AsyncResponse {

    private EditText etFecha;
    AutoCompleteTextView etCliente;
    private Button btnOK;
    private EditText etDE;
    private Spinner spTipDoc;
    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private Dialog customDialocReciCli = null;

    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPEDCAB;
    private int piFoco;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private ProgressDialog progressRecibeCli;

    private String pcPuesto, pcNo;
    String pcWSCodCli;
    String pcWSAgente;
    private String pcShLicencia, pcShURL, pcShEmisor, pcShEmpresa, pcShDelegacion;

    int piWSDE;
    private int piXXRuta;
    private int piXXOrden;
    /**
     * Request code used when FrmComm is started for a mandatory send.
     */
    private int piReFrmComm = 11;
    private boolean plResul;
    private boolean plTieneWS;
    private boolean plYaDE = false;
    private boolean plYaDialog = false, plshServicioGPS = false;
    public ServicioGPS ServGPS;

    public static void onBackPressed() {
    }


    private boolean plSiDepositos = false;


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

    ArrayList<Cliente> lista_Cli;

    /**
     * Path of Carmentxt.txt inside the app's external files directory.
     */
    private String cRuta() {
        return getActivity().getExternalFilesDir(null) + "/MiBaseDeDatos/Carmentxt.txt";
    }

    private SQLiteDatabase db;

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
}
