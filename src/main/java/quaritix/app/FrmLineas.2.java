package quaritix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Order-lines fragment that also receives results from the article, end, EAN and barcode dialogs
 * and from the WSComprobarExiPed task. Its host activity must implement PintarListener.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {
    private final int icodResp = 1;
    private static int piTabNego;
    private static String pcModi;
    private static int piPIEje;
    private static String pcPIPedido;
    private static String pcPISerie;
    private static int piPICentro;
    private static int piPITermi;
    private static float pdPINumero;
    private static boolean plPedImp;
    private final int piResuCata = 6;
    private final int piResuFirma = 7;
    private int piDE;

    private final int piRAgruProm = 68;
    private int piRDocActual = 101;

    private SQLiteDatabase db;
    AutoCompleteTextView etArticulo;
    EditText etPrese;

    private boolean plFirma;
    private boolean plResul;
    private String pcCli, pcshEmpresa, pcshDelegacion;
    private String pcCodArt, pcPrese;
    private String pcDos;
    private String pcShURL;
    private boolean plshServicioGPS = false;
    private static String pcShPedido, pcShSerie, pcShEmisor, pcShTipoDoc, pcShSRCD;
    private static int piShEjer, piShCentro;

    private static float pdShNumero;

    private boolean plSWFR = false;
    private boolean plShAviObj = true;
    private boolean plSRCD = false;
    private boolean plCancela = false;
    private boolean plPulsaOK = false;
    private boolean plRiesgo = false;
    private boolean plRegalo = false;
    private int piFactura = 1;
    private int piSigTramo = 0;
    private int piOkTramo = 0;
    private int piNumArtOkTramo = 0;
    private boolean plArrastra = false;
    private final ArrayList<String> Lista_imgcli = new ArrayList<>();
    private int piApl10 = 0;
    private float pdCan07 = 0, pdAdi07 = 0, pdPre10 = 0;
    private String pcQuin = "", pcHoja = "";
    private float pdPieFianza = 0, pdPieLogPes = 0, pdPieLogVol = 0, pdPieLogImp = 0;
    private boolean plYaAvisoArt = false;
    private boolean plAudiRies = false;
    private boolean plPulCatalo = false;
    private float pdTOTALREGA = 0;
    private String pcCash = "0";
    private String pcServido = "0";
    private String pcPagareNUM = "";
    private String pcPagareVto = "";
    private float pdAppsMovil = 0, pdTarjeta = 0, pdTalon = 0, pdPagare = 0, pdTransferencia = 0, pdPicos = 0, pdOtros = 0;
    private PedidosCab oPedidosCab;
    private GestorPedCAB gestorPEDCAB;

    private Handler handler = null;

    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Dialog customDialogWS = null;

    private Dialog ReservasDialgo = null;

    private General oGeneral;

    private Agente oAgente;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();

    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    private Dialog customDialog3 = null;

    private Handler handler2 = null;

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    boolean plErrorDgExiWS = false;

    private ArrayList<EEOportunidades> Lista_OP;
    private ArrayList<EEOportunidades> Lista_NT;
    private ArrayList<EEOportunidades> Lista_DN;

    private boolean plTiempo = false;

    private boolean plContinuaWS = false;


    private String pcMensaje = "";

    /**
     * Even a non-OK result carries a "codigo" extra. "FIN" ends the document, "CONTINUA" clears
     * the entry, and any other value is ignored.
     */
    ActivityResultLauncher<Intent> ReturnSuge = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();

            // leeArt and the later checks query db, so it is reopened first if closed.
            if (!db.isOpen())
                AbrirBD();

            if (result.getResultCode() == Activity.RESULT_OK) {
                pcCodArt = data.getExtras().get("codigo").toString();

                pcPrese = data.getExtras().get("prese").toString();

                if (leeArt(pcCodArt, pcPrese)) {
                    if (TestArticulo()) {
                        PintaArticulo();
                        ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);

                    } else
                        Limpia();
                } else {
                    DialogoAviso("", "Articulo inexistente", "", false);
                    Limpia();
                }
            } else {

                pcCodArt = data.getExtras().get("codigo").toString();

                if (pcCodArt.trim().equals("FIN")) {
                    if (oAgente.getcVarWS() != null) {
                        // cVarWS must be at least 16 characters after trim, or substring throws.
                        // LeerLineasPedLin2 runs only when flag 14 is "1", the document is a
                        // "Pedido" and flag 15 is not "0". Every other path goes straight to
                        // FinDOCU.
                        if (oAgente.getcVarWS().trim().substring(14, 15).equals("1")) {
                            if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                if (!oAgente.getcVarWS().trim().substring(15, 16).equals("0")) {
                                    // With no lines, the user is warned and the document is still
                                    // finished.
                                    if (mCallback.ObtenerLineas().size() > 0) {
                                        LeerLineasPedLin2();
                                    } else {
                                        DialogoWSExis("AVISO", "No hay lineas ", "", false, false);
                                        FinDOCU();
                                    }
                                } else {
                                    FinDOCU();
                                }
                            } else {
                                FinDOCU();
                            }
                        } else {
                            FinDOCU();
                        }
                    } else {
                        FinDOCU();
                    }
                } else {
                    if (pcCodArt.trim().equals("CONTINUA")) {
                        Limpia();
                    }
                }
            }
        }
    });

    ActivityResultLauncher<Intent> ReturnLoteProm = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (!db.isOpen())
                    AbrirBD();

                if (data != null) {

                    // All four extras must be present, because toString on a missing one throws
                    // before anything is loaded.
                    CargaLotesProm(data.getExtras().get("codigo").toString(), data.getExtras().get("descripcion").toString(), data.getExtras().get("ext").toString(), data.getExtras().get("cantidad").toString());
                    mCallback.PintamosLinea(111, db);
                    // The notifications screen opens only when iProceso is 2 and TieneNotifica is
                    // true. pcshEmpresa and pcshDelegacion must be numeric strings for parseInt.
                    if (Integer.parseInt(data.getExtras().get("iProceso").toString()) == 2) {
                        if (TieneNotifica()) {
                            Intent i = new Intent(getActivity(), FrmNotificaciones.class);
                            i.putExtra("pcShURL", pcShURL);
                            i.putExtra("pcPantalla", "FrmLineas");
                            i.putExtra("pcCliente", pcCli);
                            i.putExtra("piEmpresa", Integer.parseInt(pcshEmpresa));
                            i.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            i.putExtra("piEjercicio", piShEjer);
                            i.putExtra("piDE", piDE);
                            i.putExtra("piAge", oAgente.getCodigo());
                            i.putExtra("plAutomati", true);
                            ReturnNoti.launch(i);
                        }
                    }
                }
            }
        }
    });

    ActivityResultLauncher<Intent> ReturnAGProm = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (!db.isOpen())
                    AbrirBD();
                if (data != null) {

                    // Same flow as ReturnLoteProm, but for a promotional grouping identified by
                    // AgCod/AgNom.
                    CargaAgruProm(data.getExtras().get("AgCod").toString(), data.getExtras().get("AgNom").toString());
                    mCallback.PintamosLinea(111, db);
                    if (Integer.parseInt(data.getExtras().get("iProceso").toString()) == 2) {
                        if (TieneNotifica()) {
                            Intent i = new Intent(getActivity(), FrmNotificaciones.class);
                            i.putExtra("pcShURL", pcShURL);
                            i.putExtra("pcPantalla", "FrmLineas");
                            i.putExtra("pcCliente", pcCli);
                            i.putExtra("piEmpresa", Integer.parseInt(pcshEmpresa));
                            i.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            i.putExtra("piEjercicio", piShEjer);
                            i.putExtra("piDE", piDE);
                            i.putExtra("piAge", oAgente.getCodigo());
                            i.putExtra("plAutomati", true);
                            ReturnNoti.launch(i);
                        }
                    }
                }
            }
        }
    });

    ActivityResultLauncher<Intent> ReturnFicha = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (!db.isOpen())
                    AbrirBD();

                // A result without data only repaints the lines.
                if (data == null) {
                    mCallback.PintamosLinea(111, db);
                } else {
                    int iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                    String cAgruProm = data.getExtras().get("cAgruProm").toString();

                    // A non-zero lote takes precedence over cAgruProm. The lote is offered only
                    // when pRellenaLotesProm finds lotes for the client.
                    if (iLoteProm != 0) {
                        if (pRellenaLotesProm())
                            consultaLotesProm(2, iLoteProm);
                        else
                            DialogoAviso("", "Cliente sin lotes promocionales", "", false);
                    } else {
                        if (!cAgruProm.trim().equals(""))
                            consultaAgruProm(2, cAgruProm);
                    }
                }
            }
        }
    });

    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                String cCodigo = data.getExtras().get("cCodigo").toString();
                String iPres = data.getExtras().get("iPres").toString();
                int iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                String cAgruProm = data.getExtras().get("cAgruProm").toString();

                // Lista_OP and Lista_DN must be present, because size() is called on both just
                // below. Lista_NT is stored but does not affect plContinuaWS.
                Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");

                plContinuaWS = false;

                // Further processing stays enabled only if there is at least one entry in Lista_OP
                // or Lista_DN.
                if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
                    plContinuaWS = true;
                }

                if (db == null || !db.isOpen()) {
                    AbrirBD();
                }

                // An article is chosen only when neither a lote nor a grouping came back.
                // Otherwise the lote wins over the grouping, as in ReturnFicha, but
                // consultaLotesProm gets mode 1 here instead of 2.
                if (cAgruProm.trim().equals("") && iLoteProm == 0) {
                    if (leeArt(cCodigo, iPres)) {
                        etPrese.setFocusable(false);
                        etPrese.setText("000");//tengo que anular el valor anterior
                        etArticulo.setText(cCodigo);
                        etPrese.setText(iPres);

                        // The codes are taken back from the fields after setting them, so pcCodArt
                        // and pcPrese match what is shown.
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();

                        plPulsaOK = false;
                        if (TestArticulo()) {
                            PintaArticulo();
                            ComprobarArt(pcShPedido, cCodigo, StringToInteger(iPres), "", "", 0, 0);
                        } else
                            Limpia();
                    }
                } else {
                    if (iLoteProm != 0) {
                        if (pRellenaLotesProm())
                            consultaLotesProm(1, iLoteProm);
                        else
                            DialogoAviso("", "Cliente sin lotes promocionales", "", false);
                    } else {
                        if (!cAgruProm.trim().equals("")) {
                            consultaAgruProm(2, cAgruProm);
                        }
                    }
                }


            }
        }
    });

    ActivityResultLauncher<Intent> ReturnExisOnline = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The only action on return is making sure db is open again.
            if (db == null || !db.isOpen())
                AbrirBD();
            result.getResultCode();
        }
    });

    ActivityResultLauncher<Intent> ReturnPedOnline = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (db == null || !db.isOpen())
                AbrirBD();

            // The signature and print flow runs only when position 40 of cVar2 is "1". cVar2 must
            // be at least 41 characters long.
            if (oGeneral.getcVar2().substring(40, 41).equals("1")) {
                if (plFirma)
                    Firma();
                else {
                    // Documents other than Pedido/Factura/Albaran print by default
                    boolean plPedFacAlb = true;
                    // pcDos "1" selects IMP flags 4 (Pedido) and 5 (Factura/Albaran). Any other
                    // value selects flags 0 and 1. IMP must be long enough for the pair used.
                    if (pcDos.trim().equals("1")) {
                        if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
                            if (oAgente.getIMP().substring(4, 5).trim().equals("1")) {
                                plPedFacAlb = true;
                            } else
                                plPedFacAlb = false;
                        if (oPedidosCab.getDocDoc().trim().equals("Factura") || oPedidosCab.getDocDoc().trim().equals("Albaran"))
                            if (oAgente.getIMP().substring(5, 6).trim().equals("1")) {
                                plPedFacAlb = true;
                            } else
                                plPedFacAlb = false;
                    } else {
                        if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
                            if (oAgente.getIMP().substring(0, 1).trim().equals("1")) {
                                plPedFacAlb = true;
                            } else
                                plPedFacAlb = false;
                        if (oPedidosCab.getDocDoc().trim().equals("Factura") || oPedidosCab.getDocDoc().trim().equals("Albaran"))
                            if (oAgente.getIMP().substring(1, 2).trim().equals("1")) {
                                plPedFacAlb = true;
                            } else
                                plPedFacAlb = false;
                    }

                    if (oGeneral.getcVar2().substring(40, 41).equals("1")) {
                        // If ExisteQR returns a non-blank value for this document, the print
                        // prompt is skipped.
                        if (!gestorPEDCAB.ExisteQR(oPedidosCab.getEje(), oPedidosCab.getSerie(), oPedidosCab.getCentro(), oPedidosCab.getTermi(), pdShNumero, getActivity()).trim().equals(""))
                            plPedFacAlb = false;
                    }

                    // The prompt appears only when printing is allowed for this document type and
                    // PenTRZ is "0". Every path ends in Salida.
                    if (plPedFacAlb && oPedidosCab.getPenTRZ().trim().equals("0")) {

                        DialogoAviso("Impresion documento", "ï¿½Confirma Impresion?", "", true);

                        // The branch depends on plResul as left by DialogoAviso. On confirm,
                        // copies are tested only when NumCopia is non-zero, and Impresion runs
                        // before Salida.
                        if (plResul) {
                            if (oAgente.getNumCopia() != 0) {
                                TesteaCopia();
                            }
                            Impresion();
                            Salida();
                        } else {
                            TesteaCopia();
                            Salida();
                        }
                    } else {
                        TesteaCopia();
                        Salida();
                    }
                }
            }
        }
    });

    /**
     * Host-side contract: repaint lines, move to SRCD, and supply the current line list that the
     * "FIN" path checks for emptiness.
     */
    public interface PintarListener {
        void PintamosLinea(int piPosByID, SQLiteDatabase db);

        void MoveraSRCD();

        ArrayList<PedidosLin> ObtenerLineas();
    }

    PintarListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement PintarListener fails with a
        // RuntimeException.
        try {
            if (!(context instanceof PintarListener)) {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }

    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

    }

    /**
     * Fills the static fields from the bundle. Those fields are shared by every FrmLineas and set
     * only here, so each call overwrites what earlier instances see.
     */
    public static FrmLineas newInstance(Bundle parametros, int piPos) {
        FrmLineas f = new FrmLineas();
        if (parametros != null) {
            f.setArguments(parametros);
            pcShPedido = parametros.getString("Pedido");
            piShEjer = parametros.getInt("Ejercicio");
            pcShSerie = parametros.getString("Serie");
            piShCentro = parametros.getInt("Centro");
            pcShEmisor = parametros.getString("Terminal");
            pdShNumero = parametros.getFloat("Numero");
            pcShTipoDoc = parametros.getString("Tipo");
            pcShSRCD = parametros.getString("SRCD");
            piTabNego = parametros.getInt("Tabnego");
            pcModi = parametros.getString("Modifica");

            // The TV* values are read only when PedImp is true. Otherwise the static PI fields
            // keep whatever an earlier call left. Missing ints and floats default to 0.
            plPedImp = parametros.getBoolean("PedImp");
            if (plPedImp) {
                pcPIPedido = parametros.getString("TVPedido");
                piPIEje = parametros.getInt("TVEjer", 0);
                pcPISerie = parametros.getString("TVSerie");
                piPICentro = parametros.getInt("TVCentro", 0);
                piPITermi = parametros.getInt("TVTerminal", 0);
                pdPINumero = parametros.getFloat("TVNumero", 0);

            }
        }
        return (f);
    }

    /**
     * The document is cancelled first, then DeleteCataPosi runs.
     */
    public void backButtonWasPressed() {
        Cancelar();
        DeleteCataPosi();
    }


}
