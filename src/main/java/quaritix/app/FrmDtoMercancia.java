/*
 * Builds a goods-discount selection screen for one order. The user picks articles by typed code,
 * autocomplete, the search screen or a scanned barcode, and each article is checked against the
 * customer's negotiation table. The article line dialog returns a quantity and price, which are
 * stored as type-17 rows in TmpNewArt; after each change those rows are reloaded into the list and
 * quantity times price is summed and compared with the discount to apply (pdBaseDTOMER), inside a
 * band of 3% above and 15% below. Pressing Cancel runs TestFinal, which, either directly or after
 * a confirmation screen, writes each stored row as a PedidosLin sub-line, runs ActuExistencias and
 * finishes the activity. Order keys live in static fields set by newInstance before the fragment
 * is shown, and the one SQLiteDatabase opened in onCreateView is shared by every gestor and
 * dialog.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.AutoCompletaAdapter;
import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedENV;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.beans.TmpONE;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;

/**
 * Receives results from three dialogs through three callbacks: the article line dialog
 * (setOnSubmitListener with a PedidosLin), the EAN dialog (setOnSubmitListener with a TmpONE) and
 * the barcode chooser (setDevolver). Each callback dismisses its dialog, and most paths also call
 * Limpia so the article field is ready for the next entry.
 */
public class FrmDtoMercancia extends Fragment implements ArtiDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener {

    LinearLayout  lyimportes;
    LinearLayout linearLayout2;
    LinearLayout lytitulo;
    TextView tvBase;
    EditText etAplicar;
    TextView etBase;
    EditText etCalculado;
    EditText etDife;
    Button btnLotProm;
    Button btnFicha;
    Button btnEstado;
    ImageButton ImgBlupa;
    AutoCompleteTextView etArticulo;
    EditText etPrese;
    Button btnOK;
    Button btnCancelar;
    Button btnAgruprom;
    ListView lvLineas;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    ArtiDialogFragment ArtiDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;
    /**
     * Static, so they belong to the class rather than to the instance: newInstance writes them
     * before the fragment exists, and every later instance sees the values from the last call.
     */
    private static String pcShPedido, pcShSerie, pcCliente, pcShLicencia;
    private static int piShCentro;
    private static String  pcshEmpresa, pcshDelegacion;
    private static int  piShEmisor;
    /**
     * pdBaseDTOMER is the amount the selected lines should add up to, and the reference for both
     * the colour band and TestFinal; pdXXBase is only displayed, in etBase.
     */
    private static float pdBaseDTOMER, pdXXBase;
    private static float pdShNumero;
    private static int  piShEjer;
    /**
     * Passed as the second key when CargaAgente reads the customer, formatted as a plain integer.
     */
    private static int piDE;
    private String pcCodArt,  pcPrese, pcDocDoc, pcGenFun, pcTipoDocu, pcUsuVAR, pcAgruBarras;
    private int piTabNego;
    /**
     * piFoco records which field last gained focus (1 for article, 2 for presentation). plYaArti
     * is tested in both focus-loss branches and reset to false whenever a field gains focus.
     */
    private int piFoco;
    private boolean plYaArti;
    String pcRecuAntes;
    /**
     * Previous-value set. DialogoLin zeroes these and passes zeros to the dialog, so every line is
     * handled as a new one.
     */
    float pdCanAntes, pdPreAntes , pdDtoAntes;
    int piUndAntes;
    /**
     * plTesteandoEAN is true while the EAN dialog or the barcode chooser is open. While it is
     * true, the article focus-loss listener skips its "Articulo inexistente" message, because
     * losing focus to the dialog is expected.
     */
    private boolean plshServicioGPS, plSimple, plTesteandoEAN;
    /**
     * Set by LocalizadoArt and by the EAN "LeeBarras" result, then passed to the line dialog
     * together with pcAgruBarras.
     */
    private boolean plBarras = false;
    /**
     * True when the article was confirmed through PulsaOK (OK button or autocomplete item), false
     * when it came from Enter or focus loss. Passed to the dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    private GestorResiduos gestorTR;
    private GestorGeneral gestorGEN;
    private GestorCliente gestorCLI;
    private GestorAgente gestorAGE;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedIVA gestorPEDIVA;
    private GestorPedENV gestorPEDENV;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorTmpNew gestorTmpNewArt;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpONE gestorONE;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oArticulo, oArtEnv;
    private Residuos oResiduos;
    private TmpONE oTmpONE;
    /**
     * Outputs of fxTamC. LineaPREX reads them right after the call, when writing fdTamU and
     * fdTamC.
     */
    private float pdTamU , pdTamC;
    private int piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
    private int piDeciCan, piDeciPre, piDeciDto;
    private String pcTipoTRZ;
    /**
     * Answer of the last AvisoYN dialog; DialogoLin reads it immediately after the call.
     */
    private boolean plResul = false;
    private Dialog customDialog = null;
    /**
     * Rebuilt from TmpNewArt on each CargarLineasPed call; the list view adapter wraps it.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();
    /**
     * Autocomplete source, filled once in autocomplet with every article and presentation.
     */
    private final ArrayList<Articulo> lista_art = new ArrayList<>();




    /**
     * Copies the launch arguments into the static fields. When arguments is null the fragment gets
     * no arguments and the statics keep whatever the previous call left. "Terminal" must hold a
     * numeric string, otherwise Integer.parseInt throws NumberFormatException out of this method.
     */
    public  static Fragment newInstance(Bundle arguments, int id) {
        FrmDtoMercancia f = new FrmDtoMercancia();
        if (arguments != null) {
            f.setArguments(arguments);
            // read the required arguments
            pcShPedido = arguments.getString("Pedido");
            pcShSerie = arguments.getString("Serie");
            piShEjer = arguments.getInt("Ejercicio");
            piShCentro = arguments.getInt("Centro");
            piShEmisor = Integer.parseInt(arguments.getString("Terminal"));
            // The order number arrives as a float; LineaPREX later writes it into SQL with %f.
            pdShNumero = arguments.getFloat("Numero");
            pcCliente = arguments.getString("Cliente");
            piDE = arguments.getInt("DE");
            // BaseDTOMER is the target total for the selected lines, and XXBase is shown beside it
            // for reference.
            pdBaseDTOMER = arguments.getFloat("BaseDTOMER");
            pdXXBase = arguments.getFloat("XXBase");
         }
        return f;
    }


    /**
     * Inflates the shared lines layout and switches it to this mode. The extra buttons are hidden,
     * and the totals area (base, amount to apply, calculated, difference) is shown read-only. The
     * database, settings and order context are loaded before the input listeners are attached.
     * CargarLineasPed runs last, so rows already in TmpNewArt appear together with their total.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pantalla_lineas, container,
                false);

        // Asks for the soft keyboard to be visible on entry, since input starts in the article
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //region Layout
        btnLotProm = (Button) rootView.findViewById(R.id.btnLotProm);
        // The four extra buttons of pantalla_lineas are hidden; this screen uses only OK, Cancel
        // and the search button.
        btnFicha = (Button) rootView.findViewById(R.id.btnFicha);
        btnEstado = (Button) rootView.findViewById(R.id.btnEstad);
        btnAgruprom = (Button) rootView.findViewById(R.id.btnAgruprom);
        btnAgruprom.setVisibility(View.GONE);
        btnLotProm.setVisibility(View.GONE);
        btnFicha.setVisibility(View.GONE);
        btnEstado.setVisibility(View.GONE);
        btnOK = (Button) rootView.findViewById(R.id.btnOK);
        btnCancelar = (Button) rootView.findViewById(R.id.btnCancelar);

        lyimportes = (LinearLayout) rootView.findViewById(R.id.lyimportes);
        lyimportes.setVisibility(View.VISIBLE);

        linearLayout2 = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        linearLayout2.setVisibility(View.GONE);

        lytitulo = (LinearLayout) rootView.findViewById(R.id.lytitulo);
        lytitulo.setVisibility(View.VISIBLE);
        tvBase = (TextView) rootView.findViewById(R.id.tvBase);
        etAplicar = (EditText) rootView.findViewById(R.id.etAplicar);
        etBase = (TextView) rootView.findViewById(R.id.etBase);
        etDife = (EditText) rootView.findViewById(R.id.etDife);
        etCalculado = (EditText) rootView.findViewById(R.id.etCalculado);
        etArticulo = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_region);
        etPrese = (EditText) rootView.findViewById(R.id.etPrese);
        ImgBlupa = (ImageButton) rootView.findViewById(R.id.btnbuscar);
        lvLineas = (ListView) rootView.findViewById(R.id.lvlineas);


        tvBase.setVisibility(View.VISIBLE);
        etBase.setVisibility(View.VISIBLE);
        // Values are shown with two decimals and any comma turned into a dot, the same text form
        // Acumula writes, e.g. 150.5 shows as 150.50.
        etBase.setText(MdShared.fFormataVer(pdXXBase,2).replace(",","."));
        etBase.setEnabled(false);

        etAplicar.setText(MdShared.fFormataVer(pdBaseDTOMER,2).replace(",","."));
        // The amount to apply comes from pdBaseDTOMER and cannot be edited here.
        etAplicar.setEnabled(false);


        etCalculado.setEnabled(false);
        etDife.setEnabled(false);

        // Start at parseable zeros. Acumula overwrites them once lines load, and CalculoRegalo and
        // TestFinal read etCalculado with Float.parseFloat.
        etCalculado.setText("0.0");
        etDife.setText("0.0");
        //endregion

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not simply leave. TestFinal checks the calculated total and then
                // blocks, asks for confirmation, or saves the lines and closes.
                TestFinal();
            }
        });

        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen article comes back in onActivityResult with request code 1.
                consultaArticulos();
            }
        });

        // Order matters: CargaGestores needs the open db, CargaAgente needs oGeneral for the agent
        // code, and the values below need oCliente, oGeneral, oPedidosCab and oAgente. If either
        // load fails, these fields keep their defaults but the listeners are still attached.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales() && CargaAgente()) {
                // A negotiation table of 0 makes TestArticulo accept any existing article without
                // calling SiNegociado.
                piTabNego = oCliente.getTabNego();
                piDeciCan = oGeneral.getDeciCan();
                piAgAlm = oGeneral.getAgAlm();
                piAgBas = oGeneral.getAgBas();
                piAgLog = oGeneral.getAgLog();
                piAgCom = oGeneral.getAgCom();
                piAgCsm = oGeneral.getAgCsm();
                pcDocDoc = oPedidosCab.getDocDoc();
                pcGenFun = oGeneral.getFun();
                // The single character at index 12 of the general Fun string, passed to the line
                // dialog as pcTipoTRZ. A Fun string shorter than 13 characters throws here.
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                pcTipoDocu = oPedidosCab.getTipoDoc();
                pcUsuVAR = oAgente.getVAR();
                piDeciPre = oGeneral.getDeciPre();
                piDeciDto = oGeneral.getDeciDto();
            }

            // Input listeners and the autocomplete list exist only when the database opened.
            eventosEDIT();
            autocomplet();
            etArticulo.requestFocus();
       }


        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before PulsaOK so a second tap is not processed while the first runs;
                // the button is then handed to MdShared.DormirBoton.
                btnOK.setEnabled(false);
                PulsaOK();
                MdShared.DormirBoton(btnOK);
            }
        });
        // Runs whatever AbrirBD returned.
        CargarLineasPed();
        return rootView;
    }


    /**
     * Closes the database and its helper, reports RESULT_OK to the hosting activity and finishes
     * it. It is called only right after GrabaLinDtoMer has written the lines.
     */
    private void Final(){
        if (db != null) {        db.close();      }
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Checks for null and isOpen because Final may already have closed both, and AbrirBD may have
     * failed before db was set.
     */
    @Override
    public void onDestroyView() {
        if (db != null && db.isOpen()) {        db.close();      }
        if (myBDAdapter != null) {        myBDAdapter.close();      }
        super.onDestroyView();
    }

    /**
     * Handles two request codes. Code 1 is the article search, whose "codigo" and "prese" extras
     * select the article. Code 3 is the FrmMensaje confirmation started by TestFinal. Request 2,
     * the over-limit warning, has no branch, so returning from it leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            pcCodArt = data.getExtras().get("codigo").toString();
            pcPrese = data.getExtras().get("prese").toString();
            // Sets oArticulo directly, which TestArticulo's caller and DialogoLin then rely on.
            oArticulo = gestorART.leeArt(pcCodArt, pcPrese,true);
            String codigo = pcCodArt;
            String prese = pcPrese;
            if (oArticulo != null) {
                if (TestArticulo()) {
                    DialogoLin("", "0", 0, 0);
                }
            } else {
                Intent i = new Intent(getActivity(), FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Articulo inexistente");
                // Shows code/presentation with the presentation padded to three digits, e.g. "5"
                // becomes "005". Text that does not parse becomes "000" through StringToInteger.
                i.putExtra("tv2", codigo + "/" + String.format(Locale.getDefault(), "%03d", StringToInteger(prese)));
                i.putExtra("tv3", "");
                i.putExtra("Ventana", "FrmDtoMercancia");
                startActivity(i);
                // Clears the selection so no later step reuses the missing article.
                pcCodArt = "";
                pcPrese = "0";
            }
        }

        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // RESULT_OK on request 3 means the user confirmed continuing despite a zero or low
            // total, so the lines are saved and the screen closes.
            GrabaLinDtoMer();
            Final();
         }

    }

    /**
     * Opens FrmConArtVenta with the agent VAR string, document type, quantity decimals and
     * negotiation table, so the search runs in the same context; provider and presentation filters
     * are sent empty. Any exception is shown in a toast.
     */
    public void consultaArticulos(){
        try {

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor", "");
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", oPedidosCab.getDocDoc());
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", "");
            i.putExtra("Tabnego", piTabNego);
            startActivityForResult(i, 1);

        }catch(Exception e){
            Toast.makeText(getActivity(),"ConsultaArticulos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides whether the current pcCodArt/pcPrese may be used. It first mirrors them into the
     * input fields; then, if the customer has a negotiation table, SiNegociado must approve the
     * article. A rejected article opens an "Articulo no gestionable" message with its description,
     * clears the article field and returns false. An exception also leaves the result false.
     */
    public boolean  TestArticulo(){
        boolean plResult = false;
        try{
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);

            String pcNegoMsg = "";

            // When piTabNego is 0, the check is skipped and the article passes.
            if (piTabNego != 0 && ! SiNegociado(pcCodArt, pcPrese)) {
                pcNegoMsg = "(No Negociado)";
            }

            if (pcNegoMsg.trim().equals("")) {
                plResult = true;
            } else {
                plResult = false;
                Intent i = new Intent(getActivity(), FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Articulo no gestionable");
                i.putExtra("tv2", pcCodArt + "/" + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                // pcPrese must parse as an integer here; otherwise the exception is caught below
                // and the result stays false.
                i.putExtra("tv3", gestorART.leeDescripcion(pcCodArt,Integer.parseInt(pcPrese)));
                i.putExtra("Ventana", "FrmDtoMercancia");
                startActivity(i);
                etArticulo.setText("");
                plResult = false;
             }
        }catch(Exception e){
            Toast.makeText(getActivity(),"TestArticulo()  " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return plResult;
    }

    /**
     * Returns true when the article exists and the customer's negotiation table covers it at some
     * level without an exclusion. Levels are tried in a fixed order and the search stops at the
     * first hit: 1 article with its presentation, 1 article with presentation 1000, 2 division, 3
     * family plus subfamily, 4 family, 5 group, 6 section, 7 manufacturer, 8 brand. The matched
     * level also fills pcCadMer, an 80-character key that puts the matched value at its own column
     * and is used for the NegoExc lookup.
     */
    private boolean SiNegociado(String pcCodArt, String pcPrese) {
        int piDiv = 0, piFam = 0, piSubfam = 0, piGrupo = 0, piMarca = 0, piFab = 0, piSec = 0, piPresentacion = 0;
        String pcCadMer;
        boolean plNegociado = false;
        String pcSel = "";

        try {
            piPresentacion = Integer.parseInt(pcPrese);
            pcSel = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos";
            pcSel = pcSel + " WHERE Articulos.fcArtCodigo = ?";
            // The presentation is written into the SQL as a number, while the code is a bound
            // parameter compared after padding to 15.
            pcSel = pcSel + " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", piPresentacion);

            Cursor selectArt = db.rawQuery(pcSel, new String[]{MdShared.LPAD(pcCodArt,15)});
            // Classification values come from the last row read. Any row at all marks the article
            // as found; no row makes the method return false.
            if (selectArt.moveToFirst()) {
                do {
                    piDiv = selectArt.getInt(2);
                    piFam = selectArt.getInt(0);
                    piSubfam = selectArt.getInt(1);
                    piGrupo = selectArt.getInt(3);
                    piMarca = selectArt.getInt(5);
                    piFab = selectArt.getInt(4);
                    piSec = selectArt.getInt(6);
                }while (selectArt.moveToNext());
                plNegociado = true;
            }
            selectArt.close();


        } catch (Exception e) {
            Toast.makeText(getActivity(), "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
            plNegociado = false;
        }


        if (plNegociado == true) {
            try {
                // Blank default key; it is replaced only when a level matches.
                pcCadMer = MdShared.Repite(" ", 80);
                // the article exists; now look for the first negotiation level that covers it
                plNegociado = false;

                // ExecuteScalar counts rows, so any positive count means a negotiation line
                // exists; its error value of -1 counts as no match.
                if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                        String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND " +
                        "NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = " + String.format(Locale.getDefault(), "%d", piPresentacion),
                        new String[]{MdShared.LPAD(pcCodArt,15)}) > 0) {
                    // Key for an article match: the code padded to 15, the presentation as four
                    // digits, then 61 spaces. For example, presentation 2 puts "0002" in columns
                    // 15 to 18.
                    pcCadMer = MdShared.LPAD(pcCodArt,15) + String.format(Locale.getDefault(), "%04d", piPresentacion) + MdShared.Repite(" ", 61);
                    plNegociado = true;
                }

                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1 AND " +
                            "NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = 1000", new String[]{MdShared.LPAD(pcCodArt,15)}) > 0) {
                        pcCadMer = MdShared.LPAD(pcCodArt,15) + "1000" + MdShared.Repite(" ", 61);
                        plNegociado = true;
                    }
                }

                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2 AND " +
                            "NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", piDiv)) > 0) {
                        // Division match: 19 spaces, the division as three digits, then spaces up
                        // to 80.
                        pcCadMer = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", piDiv) + MdShared.Repite(" ", 58);
                        plNegociado = true;
                    }
                }

                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3 AND " +
                            "NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", piSubfam)) > 0) {
                        // Family and subfamily match: for example, family 12 and subfamily 5 give
                        // 22 spaces, "0012", "005" and 51 spaces.
                        pcCadMer = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + String.format(Locale.getDefault(), "%03d", piSubfam) + MdShared.Repite(" ", 51);
                        plNegociado = true;
                    }
                }
                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 4 AND " +
                            "NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", piFam)) > 0) {
                        pcCadMer = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", piFam) + MdShared.Repite(" ", 54);
                        plNegociado = true;
                    }
                }
                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 5 AND " +
                            "NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", piGrupo)) > 0) {
                        pcCadMer = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", piGrupo) + MdShared.Repite(" ", 48);
                        plNegociado = true;
                    }
                }
                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 6 AND " +
                            "NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", piSec)) > 0) {
                        pcCadMer = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", piSec) + MdShared.Repite(" ", 45);
                        plNegociado = true;
                    }
                }
                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 7 AND " +
                            "NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", piFab)) > 0) {
                        pcCadMer = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%04d", piFab) + MdShared.Repite(" ", 42);
                        plNegociado = true;
                    }
                }
                if (!plNegociado) {
                    if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 8 AND " +
                            "NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", piMarca)) > 0) {
                        pcCadMer = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", piMarca) + MdShared.Repite(" ", 39);
                        plNegociado = true;
                    }
                }

                // A match can still be cancelled. A NegoExc row for this article code, keyed by
                // "A" plus the first 79 characters of pcCadMer and with the presentation written
                // as four digits, excludes the article.
                if (plNegociado) {

                    if (ExecuteScalar("SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = ? AND " +
                            "NegoExc.fcNegExcCodigo = ? AND " +
                            "NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", piPresentacion),
                            new String[]{"A" + pcCadMer.substring(0,79), MdShared.LPAD(pcCodArt,15)}) > 0) {
                        plNegociado = false;
                    }
                }

                // Any exception during the level search is shown in a toast and the method returns
                // false.
                return plNegociado;
            } catch (Exception e) {
                Toast.makeText(getActivity(), "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }

        } else
                return false;



    }


    /**
     * Attaches the focus and Enter listeners of the article and presentation fields. Both article
     * paths look the code up with the current presentation text. An article with presentations
     * moves focus to etPrese. One without presentations is fixed at "000" and goes straight
     * through TestArticulo to DialogoLin, and a failed check calls Limpia.
     */
    public void eventosEDIT() {

        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // Focus loss with a non-empty code validates it. Focus gain, or losing focus
                    // with an empty field, takes the else branch.
                    if (!hasFocus && (!plYaArti) && (!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK = false;

                                if (TestArticulo()) {
                                    DialogoLin("", "", 0, 0);
                                } else {
                                        Limpia();
                                    }
                            }
                        } else {
                            // A code not found with presentation "000" may still exist with other
                            // presentations, so the next focus goes to etPrese instead of an error
                            // being reported.
                            if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            } else {
                                // While a scan dialog is open, focus loss is expected and no error
                                // is shown.
                                if (!plTesteandoEAN) {
                                    AVISOMENSAJE("Articulo inexistente", "", "");
                                    Limpia();
                                }
                            }
                        }
                    } else {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            // Entering an empty article field clears the TmpONE store through
                            // gestorONE.Acerado before a new entry.
                            gestorONE.Acerado();

                            // The keyboard depends on the EAN setting in FrmStart and on the
                            // character at index 6 of the general Plus string. Without EAN, "0"
                            // gives a numeric 12-key keyboard and anything else gives text. With
                            // EAN, input is always text, with the 12-key layout added when the
                            // character is "0".
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                try {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                // Enter on an empty field falls through to return false, so the
                                // key keeps its default handling. With text in the field the key
                                // is consumed by returning true.
                                if (!etArticulo.getText().toString().trim().equals("")) {
                                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                                        if (TienePrese(etArticulo.getText().toString())) {
                                            etPrese.setFocusableInTouchMode(true);
                                            etPrese.setFocusable(true);
                                            etPrese.requestFocus();
                                        } else {
                                            etPrese.setFocusable(false);
                                            etPrese.setText("000");
                                            pcCodArt = etArticulo.getText().toString();
                                            pcPrese = etPrese.getText().toString();
                                            plPulsaOK = false;

                                            if (TestArticulo()) {
                                                DialogoLin("", "", 0, 0);
                                            } else {

                                                Limpia();
                                            }
                                        }
                                    } else {
                                        // Unknown code: if the article has presentations, focus
                                        // moves to etPrese. Otherwise codes longer than 7
                                        // characters are treated as scans (a 13-character code
                                        // goes to LeidoScan), and shorter ones are reported as
                                        // missing.
                                        if (TienePrese(etArticulo.getText().toString())) {
                                            etArticulo.setNextFocusDownId(R.id.etPrese);
                                            etPrese.setFocusableInTouchMode(true);
                                            etPrese.setFocusable(true);
                                            etPrese.requestFocus();
                                        } else {
                                            if (etArticulo.getText().toString().trim().length() > 7) {
                                                LeidoScan(etArticulo.getText().toString().trim());
                                            } else {
                                                AVISOMENSAJE("Articulo inexistente", "", "");
                                                Limpia();
                                            }
                                        }
                                    }
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted to the view's queue so the keyboard request runs after the focus change
                // has completed.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Same validation as the article field, now with the typed presentation. On
                // failure it shows a message with empty texts and clears the input.
                if (!hasFocus && (!plYaArti) && (!etArticulo.getText().toString().trim().equals(""))) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();

                        if (TestArticulo()) {
                            DialogoLin("", "", 0, 0);
                        } else {

                            Limpia();
                        }
                    } else {
                        AVISOMENSAJE("", "", "");
                        Limpia();
                    }
                } else {
                    piFoco = 2;
                    plYaArti = false;
                }
            }
        });

        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!etArticulo.getText().toString().trim().equals("")) {
                                if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                                    pcCodArt = etArticulo.getText().toString();
                                    pcPrese = etPrese.getText().toString();
                                    // Rewrites the presentation as three digits, e.g. "7" becomes
                                    // "007"; non-numeric text makes Integer.parseInt throw.
                                    etPrese.setText(String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcPrese)));
                                    if (TestArticulo()) {
                                        DialogoLin("", "", 0, 0);
                                    } else {
                                        Limpia();
                                    }
                                } else {
                                    AVISOMENSAJE("Articulo inexistente", "", "");
                                    Limpia();
                                }
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Loads the article into oArticulo as a side effect, which DialogoLin relies on. Returns false
     * both when the article is missing and when the lookup throws.
     */
    private boolean leeArt(String pcCodigo, String pcPres) {
        boolean llOk = true;
        try {
            oArticulo = gestorART.leeArt(pcCodigo,pcPres,true);
            llOk = (oArticulo != null);
         } catch (Exception e) {
            Toast.makeText(getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
            llOk = false;
        }
        return llOk;
    }


    /**
     * Resets the entry state: clears the TmpONE store, empties the article, restores "000" and
     * moves focus back to the article field. That runs its focus-gain branch and keyboard setup
     * whenever focus was elsewhere.
     */
    public void Limpia() {

        try {
            gestorONE.Acerado();
            etArticulo.setText("");
            etPrese.setText("000");
            etArticulo.requestFocus();

        } catch (Exception e) {
            Toast.makeText(getActivity(), "limpia()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sorts a scanned code by length. More than 15 characters opens the EAN dialog; exactly 8, 12,
     * 13 or 14 is looked up in the barcode table; any other length just clears the field. Callers
     * only pass codes longer than 7, so codes of 9, 10, 11 or 15 characters are cleared without a
     * message.
     */
    private void LeidoScan(String pcLeido) {

        try {
            if (pcLeido.length() > 15) {
                DialogoEAN(pcLeido);
            } else {
                if (pcLeido.length() == 13 || pcLeido.length() == 8 || pcLeido.length() == 14 || pcLeido.length() == 12) {
                    LeeBarras(pcLeido);
                } else {
                    etArticulo.setText("");
                    etArticulo.requestFocus();
                }
            }
        } catch (Exception e) {
             Toast.makeText(getActivity(),"LeidoScan()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Looks the barcode up in CODBARR after padding it to 15 characters, counting the rows and
     * keeping the article (column 2), presentation (column 3) and grouping (column 4) of the last
     * row. No row reports a missing article, one row continues with that article, and several rows
     * open DialogoBarras so the user picks one.
     */
    private void LeeBarras(String pcBarras) {
        try {
            String pcCodArt = "";
            int piPres = 0;
            pcAgruBarras = "";
            int piContaRegs = 0;
            pcBarras = MdShared.LPAD(pcBarras, 15);

            String pcSel = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor selectCodBar = db.rawQuery(pcSel, new String[]{pcBarras});
            if (selectCodBar != null) {
                if (selectCodBar.moveToFirst()) {
                    do {
                        piContaRegs = piContaRegs + 1;
                        pcCodArt = selectCodBar.getString(2);
                        piPres = selectCodBar.getInt(3);
                        pcAgruBarras = selectCodBar.getString(4);
                    } while (selectCodBar.moveToNext());
                }
            }
            selectCodBar.close();

            if (piContaRegs != 0) {
                if (piContaRegs > 1) {
                    EligeDialogoBarras(pcBarras);
                } else {
                    // The presentation is passed as three digits, e.g. 1 becomes "001".
                    LocalizadoArt(pcCodArt, String.format(Locale.getDefault(), "%03d", piPres));
                }
            } else {
                AVISOMENSAJE("Articulo inexistente", "", "");
                Limpia();
            }


        } catch (Exception e) {
             Toast.makeText(getActivity(),"LeeBarras() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Common end of both barcode paths: stores the article as current, marks it as found by
     * barcode, then validates it and opens the line dialog or clears the input.
     */
    private void LocalizadoArt(String pcArt, String pcPres) {
        try {
            pcCodArt = pcArt;
            pcPrese = pcPres;
            plBarras = true;

            if (leeArt(pcArt, pcPres)) {
                if (TestArticulo()) {
                    DialogoLin("", "", 0, 0);
                } else {

                    Limpia();
                }
            } else {
                AVISOMENSAJE("Articulo inexistente", "", "");
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LocalizadoArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the writable database through GestorBD. On failure it shows the message and returns
     * false, leaving db unset.
     */
    public boolean AbrirBD() {
        boolean llok = true;
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            llok = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return llok;
    }

    /**
     * Reads company, delegation, licence and the GPS and simple-list flags from the "parametros"
     * preferences; missing keys give empty text or false.
     */
    public void leeParametros() {
        //region SharedPreferences
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("empresa","");
        pcshEmpresa= restoredText;
        restoredText = prefs.getString("delegacion","");
        pcshDelegacion = restoredText;
        restoredText = prefs.getString("licencia","");
        pcShLicencia = restoredText;
        Boolean restoredBoolean = prefs.getBoolean("sdGPS", false);
        plshServicioGPS = restoredBoolean;
        restoredBoolean = prefs.getBoolean("simple", false);
        plSimple = restoredBoolean;
        //endregion
    }

    /**
     * Every gestor wraps the same db, so this must run after AbrirBD. An exception stops at the
     * first failing constructor and leaves the remaining gestores null.
     */
    private void CargaGestores(){
        try{

            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDIVA = new GestorPedIVA(db);
            gestorPEDENV = new GestorPedENV(db);
            gestorART = new GestorArt(db);
            gestorCLI = new GestorCliente(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorONE = new GestorTmpONE(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorTmpNewArt = new GestorTmpNew(db);
            gestorTR = new GestorResiduos(db);

        }catch(Exception e){
            Toast.makeText(getActivity(),"CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Success means only that leeGeneral did not throw.
     */
    private boolean CargaGenerales() {
        boolean llResult = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            llResult = true;
        }catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return llResult;
    }

    /**
     * Reads the agent named in the general settings, the order header from the static keys, and
     * the customer with piDE as second key. Only the agent is checked for null, so the result is
     * false when the agent is missing or any read throws.
     */
    private boolean CargaAgente(){
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            oPedidosCab = gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero);
            oCliente = gestorCLI.leeCliente(pcCliente,String.format(Locale.getDefault(),"%d", piDE));

        }catch(Exception e){
             Toast.makeText(getActivity(),"CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oAgente != null;
    }

    /**
     * Counts the rows of a query by walking the cursor rather than reading a value: a SELECT
     * matching 3 rows returns 3, and one matching none returns 0. -1 means the walk threw. Callers
     * here test for a count above 0, so -1 acts as no match.
     */
    public int ExecuteScalar(String sentencia){
        int li = 0;
        Cursor cursor = db.rawQuery(sentencia, null);
        try {
            if (cursor.moveToFirst()) {
                // iterate over all records
                do {
                    // process row
                    li++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return li;
        }catch(Exception e){
            cursor.close();
            return -1;
        }
    }

    /**
     * Same row count, with bound arguments for the ? placeholders.
     */
    private int ExecuteScalar(String sentencia, String[] args){
        int li = 0;
        Cursor cursor = db.rawQuery(sentencia, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    li++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return li;
        }catch(Exception e){
            cursor.close();
            return -1;
        }
    }

    /**
     * Shows a SI/NO dialog and waits for the answer without leaving the UI thread. Looper.loop()
     * runs a nested message loop; each button stores its answer in plResul and sends a message
     * whose handler throws a RuntimeException. Catching that exception ends the nested loop, so
     * the method returns the stored answer. A caught NumberFormatException returns true.
     */
    public boolean AvisoYN(String titulo, String mensaje, Context context) {

        try {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo);
            builder.setMessage(mensaje);
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            builder.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }

            return plResul;
        } catch(NumberFormatException nfe){
            Toast.makeText(getActivity(),"AvisoYN()  " +  nfe.getMessage(),Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * Shows a non-cancelable message with a single ACEPTAR button; a blank title is replaced with
     * a fixed default title.
     */
    public void Aviso(String pcTitulo, String pcTexto){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (pcTitulo.trim().equals("")){
            builder.setTitle("Teradroid (Distribuciones Ejemplo)");
        }else{
            builder.setTitle(pcTitulo);
        }

        builder.setMessage(pcTexto);
        // Add an OK button
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                dialog.dismiss();
                return;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Formats a number with 0 to 10 decimals and thousands grouping in the default locale; any
     * other count gives no decimals. For example, 1234.56f with 2 gives "1,234.56" in an English
     * locale, and with -1 gives "1,235".
     */
    public static String fFormataVer(float pnNumero, int piDecimales){
        switch (piDecimales){
            case 0:
                return new DecimalFormat("###,##0").format(pnNumero);
            case 1:
                return new DecimalFormat("###,##0.0").format(pnNumero);
            case 2:
                return new DecimalFormat("###,##0.00").format(pnNumero);
            case 3:
                return new DecimalFormat("###,##0.000").format(pnNumero);
            case 4:
                return new DecimalFormat("###,##0.0000").format(pnNumero);
            case 5:
                return new DecimalFormat("###,##0.00000").format(pnNumero);
            case 6:
                return new DecimalFormat("###,##0.000000").format(pnNumero);
            case 7:
                return new DecimalFormat("###,##0.0000000").format(pnNumero);
            case 8:
                return new DecimalFormat("###,##0.00000000").format(pnNumero);
            case 9:
                return new DecimalFormat("###,##0.000000000").format(pnNumero);
            case 10:
                return new DecimalFormat("###,##0.0000000000").format(pnNumero);
            default:
                return new DecimalFormat("###,##0").format(pnNumero);
        }
    }

    /**
     * Pads the code to 10 characters before asking GestorArt whether the article has
     * presentations; returns false on error.
     */
    private boolean TienePrese(String pcCodArt) {
        boolean plTienePr = false;

        try {
            pcCodArt = MdShared.LPAD(pcCodArt,10);

            plTienePr=gestorART.TienePrese(pcCodArt);

        } catch (Exception e) {
             Toast.makeText(getActivity(),"PintaArticulo()  " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return plTienePr;
    }

    /**
     * Opens FrmMensaje as a plain AVISO message without waiting for a result.
     */
    private void AVISOMENSAJE(String xpctv1, String xpctv2, String xpctv3){
        Intent i = new Intent(getActivity(), FrmMensaje.class);
        i.putExtra("titulo","AVISO"  );
        i.putExtra("tv1", xpctv1);
        i.putExtra("tv2", xpctv2);
        i.putExtra("tv3", "");
        i.putExtra("Ventana","FrmDtoMercancia");
        startActivity(i);
    }

    /**
     * Returns the stored name for a grouping code, using ttab1 when agru is 0. It keeps the given
     * default when the code is still 0, the name is blank, or any exception occurs, for example
     * before CargaAgrupaciones has filled pcNomAgru.
     */
    private String NombreAgru(int agru, int ttab1, String Agurupacion){
    try {
        String cagru = Agurupacion;
        if (agru == 0  ){agru = ttab1;}
        if (agru !=0 && !pcNomAgru[agru].trim().equals("")) {
            cagru =  pcNomAgru[agru];
        }
        return cagru;
    }catch(Exception e){
        return Agurupacion;
    }
}
    private String pcNomAgru[];
    /**
     * Fills pcNomAgru by grouping code from Agrupaciones, skipping codes of 100 or more. An
     * exception ends the load without a message, keeping the names read so far.
     */
    private void CargaAgrupaciones(){
        try{
            pcNomAgru = new String[10];

            String consulta="SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor selectAgru = db.rawQuery(consulta, null);
            if (selectAgru != null) {
                if (selectAgru.moveToFirst()) {
                    do {
                        int ll = selectAgru.getInt(0);
                        if (ll < 100) {
                            pcNomAgru[ll]= selectAgru.getString(1);
                        }
                    } while (selectAgru.moveToNext());
                }
            }
            selectAgru.close();
        }catch (Exception e){}
    }

    /**
     * Parses trimmed text as an int after turning commas into dots, returning 0 on any parse
     * failure. For example, " 007 " gives 7, while "1,5" becomes "1.5" and gives 0.
     */
    private int StringToInteger(String cadena){
        try {
            Integer entero;
            cadena = cadena.trim();
            cadena = cadena.replace(",", ".");
            entero = Integer.parseInt(cadena);
            return entero;
        } catch (NumberFormatException nfe){
            return 0;
        }
    }

    /**
     * OK-button path, also used by the autocomplete item click. An existing article goes through
     * TestArticulo to DialogoLin with plPulsaOK set. An unknown code longer than 7 characters is
     * treated as a scan; a shorter one is reported as missing.
     */
    public void PulsaOK(){
        try{
            if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                pcCodArt = etArticulo.getText().toString();
                pcPrese = etPrese.getText().toString();
                plPulsaOK = true;
                if (TestArticulo()) {                                           //Test de negociado
                    DialogoLin("", "", 0, 0);
                } else {
                    Limpia();
                }
            } else {

                if (etArticulo.getText().toString().trim().length() > 7) {
                    LeidoScan(etArticulo.getText().toString().trim());
                } else {
                    AVISOMENSAJE("Articulo inexistente", "", "");
                    Limpia();
                }
            }
        }catch(Exception e){
            Toast.makeText(getActivity(),"PulsaOK()  " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    private void DialogoLin(String codigo, String presentacion, int i_pedido_lin, int tipo_pedido) {

        boolean plContinuar = false;
        try {
            plContinuar = true;

            if (oArticulo.getSituacion() == 0) {   //si esta INACTIVO
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                plContinuar = plResul;
            }

            // Checked even after the user has already declined; either refusal ends in Limpia.
            if (RecargasNOPreparadas()) {
                AvisoYN(oArticulo.getDes(), "", getActivity());
                plContinuar = false;
            }

            if (plContinuar) {
                // A new dialog instance is made for each article, with this fragment as its
                // listener and back-press cancelling disabled.
                ArtiDialogo = new ArtiDialogFragment();
                ArtiDialogo.mListener = this;
                ArtiDialogo.setCancelable(false);

                ArtiDialogo.plshServicioGPS = plshServicioGPS;
                ArtiDialogo.plDtoMercancia = true;
                // "1" when the article has presentations, "0" otherwise.
                String pcLPP = "0";                //Controlo si tiene presentaciones
                if (TienePrese(oArticulo.getCodigo())) {
                    pcLPP = "1";
                }
                ArtiDialogo.db = db;
                // Offer, external promotion and rental gestores and objects are left null in this
                // mode.
                ArtiDialogo.gestorOFERTA = null;
                ArtiDialogo.gestorPROMEXT = null;
                ArtiDialogo.gestorAUDI = gestorAUDI;
                ArtiDialogo.gestorALMA = gestorALMA;
                ArtiDialogo.gestorALMAWW = gestorALMAWW;
                ArtiDialogo.gestorONE = gestorONE;
                ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
                ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
                ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
                ArtiDialogo.gestorRENTA = null;

                ArtiDialogo.oCliente = oCliente;

                String pcPromInt;

                pcPromInt = oCliente.getPromInt();

                ArtiDialogo.oArticulo = oArticulo;
                ArtiDialogo.oReserva = null;

                ArtiDialogo.oGeneral = oGeneral;
                ArtiDialogo.oPedidosCab = oPedidosCab;
                ArtiDialogo.oTabRenta = null;
                ArtiDialogo.oArtiDat = null;
                // Passes TmpONE record 1, the same store the EAN dialog and Limpia work on.
                oTmpONE = gestorONE.leeInd(1);
                ArtiDialogo.oTmpONE = oTmpONE;
                ArtiDialogo.pcShPedido = pcShPedido;
                ArtiDialogo.piShEjercicio = piShEjer;
                ArtiDialogo.pcShSerie = pcShSerie;
                ArtiDialogo.piShCentro = piShCentro;
                ArtiDialogo.pcShEmisor = String.valueOf(piShEmisor);

                ArtiDialogo.pdShNumero = pdShNumero;
                ArtiDialogo.pcShTipoDoc = pcTipoDocu;
                ArtiDialogo.pcShSRCD = "";
                ArtiDialogo.pcShURL = "";
                ArtiDialogo.pcShLicencia = pcShLicencia;

                ArtiDialogo.pcCodArt = oArticulo.getCodigo();
                ArtiDialogo.piPress = oArticulo.getPrese();
                ArtiDialogo.pcDes = oArticulo.getDes();
                ArtiDialogo.pcResum = oArticulo.getRes();
                ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
                ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
                ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
                ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
                ArtiDialogo.pcCliPromInt = pcPromInt;
                ArtiDialogo.pcPromExt = oGeneral.getPrEx();

                ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
                ArtiDialogo.pcF10PromExt = oGeneral.getF10E();

                ArtiDialogo.pcTipoTRZ = pcTipoTRZ;

                ArtiDialogo.plBarras = plBarras;
                ArtiDialogo.pcAgruBarras = pcAgruBarras;
                ArtiDialogo.plValidadoBoton = plPulsaOK;
                ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
                ArtiDialogo.pcGenFun = oGeneral.getFun();
                ArtiDialogo.pcUsuFUN = oAgente.getFUN();
                ArtiDialogo.pcUsuVAR = oAgente.getVAR();

                ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
                ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
                ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
                ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
                ArtiDialogo.piTarifa = oPedidosCab.getTari();

                ArtiDialogo.pcDos = oPedidosCab.getDos();
                ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
                ArtiDialogo.plHayImg = false;
                ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
                ArtiDialogo.pcPV = oPedidosCab.getPV();
                ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
                ArtiDialogo.pcTR = oPedidosCab.getTR();
                ArtiDialogo.pcTienePrese = pcLPP;
                ArtiDialogo.pcGesCAM = oAgente.getCAM();
                ArtiDialogo.pcProvNota = "";
                ArtiDialogo.plSWFR = false;
                ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
                ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
                ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
                ArtiDialogo.pcNoVendido = "0";
                // The character at index 30 of the agent VAR string; a shorter string throws, and
                // the catch shows it in a toast.
                ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);

                ArtiDialogo.pcShEmpresa = pcshEmpresa;
                ArtiDialogo.pcshDelegacion = pcshDelegacion;

                ArtiDialogo.plPedImp = false;
                ArtiDialogo.pcModi = "0";
                // Zeroed so the dialog treats the line as new rather than as an edit.
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;

                ArtiDialogo.plYaGrabada = false;

                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";

                ArtiDialogo.show(getFragmentManager(), "");
            } else {
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "DialogoLin()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the returned line as a temporary row, then dismisses the dialog and clears the input
     * in both the normal and the error path.
     */
    @Override
    public void setOnSubmitListener(String pcModo, PedidosLin oPedidosLin, boolean plRetorna, boolean plNoMultiploNinguno) {
        try {
            // A line without an article means the dialog closed with nothing to keep, so nothing
            // is stored.
            if (oPedidosLin.getArticulo() != null) {        //viene linea de pedido
                GrabarLinTmp(oPedidosLin);
            }
            ArtiDialogo.dismiss();
            Limpia();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            ArtiDialogo.dismiss();
            Limpia();
        }

    }

    /**
     * Shows DialogoBarras for a barcode shared by several articles; plTesteandoEAN stays true
     * until setDevolver runs.
     */
    private void EligeDialogoBarras(String pcCodBarras) {
        try {
            plTesteandoEAN = true;
            BarrDialogo = new DialogoBarras();
            BarrDialogo.mListener = this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras = pcCodBarras;
            BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
            BarrDialogo.show(getFragmentManager(), "");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EligeDialogoBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "Y" with a non-blank article means the user picked one, and it continues through
     * LocalizadoArt; any other answer clears the input.
     */
    @Override
    public void setDevolver(String pcDevolver, String pcArt, String pcPres) {
        try {
            plTesteandoEAN = false;
            if (pcDevolver.trim().equals("Y") && !pcArt.trim().equals("")) {
                LocalizadoArt(pcArt, pcPres);
            } else {
                Limpia();
            }
            // Dismissed after LocalizadoArt has run, so the line dialog may already be open on top
            // of it.
            BarrDialogo.dismiss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setDevolver() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens DialogoEAN for codes longer than 15 characters, passing the general traceability
     * setting, quantity decimals, the TmpONE store and the lot character from the agent VAR. The
     * answer comes back through setOnSubmitListener with a TmpONE.
     */
    private void DialogoEAN(String pcLeido) {

        try {
            plTesteandoEAN = true;
            EANDialogo = new DialogoEAN();
            EANDialogo.mListener = this;
            EANDialogo.setCancelable(false);
            EANDialogo.pcLeido = pcLeido;
            EANDialogo.pcYaArticulo = "";
            EANDialogo.piYaPress = 0;
            EANDialogo.db = db;
            EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
            EANDialogo.piDeciCan = oGeneral.getDeciCan();
            EANDialogo.gestorONE = gestorONE;
            EANDialogo.oGeneral = oGeneral;
            EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            EANDialogo.show(getFragmentManager(), "");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "DialogoEAN()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Handles the EAN dialog's button. "LeeBarras" takes article, presentation and grouping from
     * the returned TmpONE and continues like a barcode match. "Maximo" and "Cancelar" only clear
     * the input, and any other value just closes the dialog.
     */
    @Override
    public void setOnSubmitListener(String pcBoton, TmpONE oTmpONE, int piLineaGrid){
        plTesteandoEAN = false;
        try{

            if( pcBoton.trim().equals("LeeBarras")  ){
                pcCodArt = oTmpONE.getCodArt();
                // The presentation is written as three digits to match the other lookups, e.g. 12
                // becomes "012".
                pcPrese =  String.format(Locale.getDefault(),"%03d",oTmpONE.getPress());
                pcAgruBarras = oTmpONE.getAgru();
                plBarras=true;

                if (leeArt(pcCodArt, pcPrese)){
                    if (TestArticulo()) {
                        DialogoLin("", "", 0, 0);
                    }else{
                        Limpia();
                    }
                }else{
                    AVISOMENSAJE("Articulo inexistente","","");
                    Limpia();
                }
            } else if( pcBoton.trim().equals("Maximo") ) {
                Limpia();
            } else if( pcBoton.trim().equals("Cancelar") ) {
                Limpia();
            }
            // The EAN dialog is closed for every button value; the line dialog opened by the
            // LeeBarras branch is a separate fragment.
            EANDialogo.dismiss();
        }catch(Exception e){
            Toast.makeText(getActivity(),"setOnSubmitListener()  " + e.getMessage(),Toast.LENGTH_LONG).show();
            EANDialogo.dismiss();
        }
    }

    /**
     * Loads every article with its presentation and description, ordered by code and presentation,
     * into the autocomplete adapter, which suggests after one character. oArticulo is reused as
     * the row object, so after loading it holds the last listed article until a lookup replaces
     * it. Choosing a suggestion runs PulsaOK on the field's text.
     */
    private void autocomplet() {

        String pcSel;
        pcSel =        "SELECT ARTICULOS.fcArtCodigo , ARTICULOS.fiArtPrese , ARTICULOS.fcArtDes ";
        pcSel = pcSel+ "FROM ARTICULOS ";
        pcSel = pcSel+ "order by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese";

        Cursor selectArtCls = db.rawQuery(pcSel, null);
        if (selectArtCls != null) {
            // move cursor to first row
            if (selectArtCls.moveToFirst()) {
                do {
                    oArticulo = new Articulo(selectArtCls.getString(0),
                            selectArtCls.getInt(1),
                            selectArtCls.getString(2), "", "");
                    lista_art.add(oArticulo);
                } while (selectArtCls.moveToNext());
            }
            selectArtCls.close();
        }

        // the list view adapter
        AutoCompletaAdapter adaptado = new AutoCompletaAdapter(getActivity(),lista_art);
        // Now get a handle on the autocomplete style view.
        etArticulo.setThreshold(1); //select le item in the dropdown just after 1 characters
        etArticulo.setAdapter(adaptado);
        etArticulo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PulsaOK();

            }
        });

    }



    /**
     * Saves a returned line as a type-17 TmpNewArt row with class "DtoMer", keeping description,
     * article, presentation, quantity and price, then reloads the list and totals.
     */
    private void GrabarLinTmp(PedidosLin oPedi) {
        int SigIdCM = gestorTmpNewArt.siguienteID();
        gestorTmpNewArt.GrabaTmpDtoMer(SigIdCM,17,String.valueOf(17),  oPedi.getDesc(),"DtoMer",oPedi.getArticulo(),
                oPedi.getPress(), 0,0, oPedi.getCan(), oPedi.getPrecio());


        CargarLineasPed();
    }


    /**
     * Rebuilds the list from every type-17 row of TmpNewArt. Each row becomes a display-only
     * PedidosLin with the article (column 5), presentation (column 6), quantity (column 9), price
     * (column 10) and the default image. A new adapter is set each time, a long press offers to
     * remove that article's row, and Acumula refreshes the totals.
     */
    public void CargarLineasPed() {

        String pcSel;

        try {
            //Se recorren las lineas de TmpNewArt
            pcSel = "Select * FROM TMPNEWART where fiTmpTip = 17";
            Cursor selectTmp = db.rawQuery(pcSel, null);
            Lista_pedlin.clear();
            if (selectTmp.moveToFirst()) {
                do {
                    // Default image for the row's article and presentation, handed to the list
                    // line for display.
                    String pcFoto = gestorART.LeeIMGPredeterminada(selectTmp.getString(5), String.valueOf(selectTmp.getInt(6)));

                    oPedidosLin = new PedidosLin(pcShPedido,piShEjer,pcShSerie,piShCentro,piShEmisor,pdShNumero,
                            0, 0,
                            selectTmp.getString(5), selectTmp.getInt(6), selectTmp.getString(3),
                            "", "R", 0,
                            selectTmp.getFloat(9), 0,
                            selectTmp.getFloat(10), 0, "", pcFoto, piDeciCan, piDeciPre, 0, 0,
                            "", "", 0, 0,
                            0, 0, "","",0,
                            0, 0,0,
                            0, "", "", "",
                            "", "", false,"", "", "",
                            "", "", 0, "", 0);





                    Lista_pedlin.add(oPedidosLin);
                } while (selectTmp.moveToNext());

            }
            selectTmp.close();

            LinPedListAdapter adaptado = new LinPedListAdapter(getActivity(), Lista_pedlin, plSimple, "1");
            lvLineas.setAdapter(adaptado);

            lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LinPedListAdapter adaptadorLong = (LinPedListAdapter) parent.getAdapter();
                    String pcSituArt = adaptadorLong.getArticulo(position);
                    int piSituPress = adaptadorLong.getPress(position);

                    // Type 17 is passed so only discount rows are affected.
                    DialogAnu(17, pcSituArt, piSituPress);
                    return true;

                }
            });

            Acumula();
        }catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    private void GrabaLinDtoMer() {
        int pilinea = 0 , piSublinea = 0  ;
        String pcCodArt= "";
        float pnCanDirecta = 0;
        int piPress=0;

        if(gestorTmpNewArt.lee17(17)!=0) {
            String pcSel = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";

            Cursor selecTmpArt = db.rawQuery(pcSel, null);
            if (selecTmpArt != null) {
                if (selecTmpArt.moveToFirst()) {

                    do {
                        // Both numbers are computed again for every row, not once before the loop.
                        pilinea = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero );
                        piSublinea = gestorPEDLIN.NumSubLineas(pilinea, pcShPedido,piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero ) + 1;
                        pcCodArt= selecTmpArt.getString(5);
                        piPress= selecTmpArt.getInt(6);
                        pnCanDirecta = selecTmpArt.getFloat(9);
                        if(oGeneral.getcVar2().substring(6,7).trim().equals("1")) {
                            LineaPREX(pilinea, piSublinea,pcCodArt, piPress,pnCanDirecta,false);
                        }else{
                            LineaPREX(pilinea, piSublinea,pcCodArt, piPress,pnCanDirecta,true);
                        }
                    } while (selecTmpArt.moveToNext());

                }
            }
            selecTmpArt.close();
        }
    }



    /**
     * Builds and inserts one PedidosLin row for the article and presentation. It copies
     * classification, packaging, weights, volumes and prices, and writes pdCans both as quantity
     * and as the offer or promotion value. Nothing happens when the article cannot be read, and
     * any exception is shown in a toast.
     */
    private void LineaPREX(int piLinea, int piSubLinea, String pcCoArt, int piPres, float pdCans, boolean plDirecta) {

        String pcDesLin, pcTipArt, pcTipIvaVta, pcTienePrese, pcClasesArt;
        int piSecc;
        float pdVU, pnMulti, pdSumTam, pdUndCsm;
        int  piFam, piDivi, piSubf, piGru, piFab, piMarca, pitipoIva, piMED;
        String pcTrz;
        String pcAlm, pcBas, pcLog, pcCom, pcCsm, pcPe;
        String pcVArtEAlm, pcVArtEBas, pcVArtELog, pcVArtECom, pcVArtECsm, pcVArtEPe;
        int piPreAlm, piPreBas, piPreLog, piPreCom, piPreCsm, piPrePe;
        float pdCanAlm, pdCanBas, pdCanLog, pdCanCom, pdCanCsm, pdCanPe;
        float pdCANBas, pdImptTR;
        float pdTaraAlm, pdTaraBas, pdTaraLog, pdTaraCom, pdTaraCsm, pdTaraPe;
        String pcOfe, pcOfeCla, pcPrE, pcPrECla;
        int piOfeTip, piPrETipo;
        float pdOfeValor, pdPrEVal;

        try {

            oArticulo = gestorART.leeArt(pcCoArt, String.format(Locale.getDefault(), "%03d", piPres), true);
            if (oArticulo != null) {

                pcDesLin = oArticulo.getDes();
                pcTipArt = oArticulo.getTipArt();
                pitipoIva = oArticulo.getTiva();
                pcTipIvaVta = oArticulo.getcTipoIva();

                // A blank sales VAT type is built from the article's VAT code: code 4 gives
                // "04100000", padded to 40 characters.
                if (pcTipIvaVta.trim().equals("")) {
                    pcTipIvaVta = String.format(Locale.getDefault(), "%02d", pitipoIva) + "100000";
                    pcTipIvaVta = pcTipIvaVta.trim();
                    pcTipIvaVta = MdShared.RPAD(pcTipIvaVta, 40);
                }

                piSecc = oArticulo.getSecc();
                piDivi = oArticulo.getDiv();
                piFam = oArticulo.getfam();
                piSubf = oArticulo.getSubf();
                piGru = oArticulo.getGru();
                piFab = oArticulo.getFab();
                piMarca = oArticulo.getMar();
                pnMulti = oArticulo.getMult();
                pdSumTam = oArticulo.getSumTam();
                pdUndCsm = oArticulo.getUndCsm();

                pcTrz = oArticulo.getTrz();
                pcAlm = oArticulo.getEAlm();
                piPreAlm = oArticulo.getPreEAlm();
                pdCanAlm = oArticulo.getCanEAlm();
                pcBas = oArticulo.getEBas();
                piPreBas = oArticulo.getPreEBas();
                pdCanBas = oArticulo.getCanEBas();
                pcLog = oArticulo.getELog();
                piPreLog = oArticulo.getPreELog();
                pdCanLog = oArticulo.getCanELog();
                pcCom = oArticulo.getECom();
                piPreCom = oArticulo.getPreECom();
                pdCanCom = oArticulo.getCanECom();
                pcCsm = oArticulo.getECsm();
                piPreCsm = oArticulo.getPreECsm();
                pdCanCsm = oArticulo.getCanECSm();
                pcPe = oArticulo.getEPes();
                piPrePe = oArticulo.getPreEPes();
                pdCanPe = oArticulo.getCanEPes();


                // The prefix marks offer ("(A-DTOM)") or direct ("(P-DTOM)") lines, and the result
                // is padded and cut to exactly 50 characters.
                if(oGeneral.getcVar2().substring(6,7).trim().equals("1")) {
                    pcDesLin = "(A-DTOM)" + pcDesLin.trim();
                }else{
                    pcDesLin = "(P-DTOM)" + pcDesLin.trim();
                }
                if (pcDesLin.length() <= 50){
                    pcDesLin = MdShared.RPAD(pcDesLin.trim(), 50);
                }
                pcDesLin = pcDesLin.substring(0,50);

                // Base quantity: unchanged for article type "2" or multiplier 1, otherwise divided
                // by the multiplier and rounded to the quantity decimals. For example, 12 with
                // multiplier 6 gives 2.
                if (pcTipArt.trim().equals("2") || pnMulti == 1) {
                    pdCANBas = pdCans;
                }else{
                    pdCANBas = MdShared.Redondea(pdCans / pnMulti, oGeneral.getDeciCan());
                }

//region Cargos por envase


                if (!oGeneral.getEnvases().trim().equals("0")) {

                    // With packaging enabled, each of the six packaging levels whose code is
                    // neither blank nor "-1" reads that packaging article for its tare and tare
                    // value. Levels without packaging keep tare 0 and value "0" (blank for the
                    // weight level).
                    pcVArtEAlm = "0";
                    pcVArtEBas = "0";
                    pcVArtELog = "0";
                    pcVArtECom = "0";
                    pcVArtECsm = "0";
                    pcVArtEPe = "";

                    pdTaraAlm = 0;
                    pdTaraBas = 0;
                    pdTaraLog = 0;
                    pdTaraCom = 0;
                    pdTaraCsm = 0;
                    pdTaraPe = 0;

                    if (!pcAlm.trim().equals("") && !pcAlm.trim().equals("-1")) {
                        if (leeArtEnv(pcAlm, String.format(Locale.getDefault(), "%03d", piPreAlm))) {
                            pdTaraAlm = oArtEnv.getTara();
                            pcVArtEAlm = oArtEnv.getVArTara();
                        }
                    }
                    if (!pcBas.trim().equals("") && !pcBas.trim().equals("-1")) {
                        if (leeArtEnv(pcBas, String.format(Locale.getDefault(), "%03d", piPreBas))) {
                            pdTaraBas = oArtEnv.getTara();
                            pcVArtEBas = oArtEnv.getVArTara();
                        }
                    }

                    if (!pcLog.trim().equals("") && !pcLog.trim().equals("-1")) {
                        if (leeArtEnv(pcLog, String.format(Locale.getDefault(), "%03d", piPreLog))) {
                            pdTaraLog = oArtEnv.getTara();
                            pcVArtELog = oArtEnv.getVArTara();
                        }
                    }

                    if (!pcCom.trim().equals("") && !pcCom.trim().equals("-1")) {
                        if (leeArtEnv(pcCom, String.format(Locale.getDefault(), "%03d", piPreCom))) {
                            pdTaraCom = oArtEnv.getTara();
                            pcVArtECom = oArtEnv.getVArTara();
                        }
                    }

                    if (!pcCsm.trim().equals("") && !pcCsm.trim().equals("-1")) {
                        if (leeArtEnv(pcCsm, String.format(Locale.getDefault(), "%03d", piPreCsm))) {
                            pdTaraCsm = oArtEnv.getTara();
                            pcVArtECsm = oArtEnv.getVArTara();
                        }
                    }

                    if (!pcPe.trim().equals("") && !pcPe.trim().equals("-1")) {
                        if (leeArtEnv(pcPe, String.format(Locale.getDefault(), "%03d", piPrePe))) {
                            pdTaraPe = oArtEnv.getTara();
                            pcVArtEPe = oArtEnv.getVArTara();
                        }
                    }
                }else{
                    // Packaging disabled: the same defaults as a level without packaging.
                    pcVArtEAlm = "0";
                    pcVArtEBas = "0";
                    pcVArtELog = "0";
                    pcVArtECom = "0";
                    pcVArtECsm = "0";
                    pcVArtEPe = "";

                    pdTaraAlm = 0;
                    pdTaraBas = 0;
                    pdTaraLog = 0;
                    pdTaraCom = 0;
                    pdTaraCsm = 0;
                    pdTaraPe = 0;

                }

                // Packaging quantities of 0 or below are stored as 1.
                if (pdCanAlm <= 0) {
                    pdCanAlm = 1;
                }
                if (pdCanBas <= 0) {
                    pdCanBas = 1;
                }
                if (pdCanLog <= 0) {
                    pdCanLog = 1;
                }
                if (pdCanCom <= 0) {
                    pdCanCom = 1;

                }
                if (pdCanCsm <= 0) {
                    pdCanCsm = 1;
                }
                if (pdCanPe <= 0) {
                    pdCanPe = 1;
                }

//endregion
//region datos

                // directa: the amount goes to the external promotion fields, otherwise to the offer fields
                if(plDirecta){
                    // Only the promotion fields carry the value, with type 3; the offer fields
                    // stay blank and zero. The else branch is the mirror image.
                    pdPrEVal = pdCans;
                    pcPrE = "1";
                    pcPrECla = "DtoMer";
                    pcOfe = "";
                    pcOfeCla = "";
                    piOfeTip = 0;
                    piPrETipo = 3;
                    pdOfeValor = 0;
                }else{
                    pdOfeValor = pdCans;
                    pcOfe = "1";
                    pcOfeCla = "DtoMer";
                    pcPrE = "";
                    pcPrECla = "";
                    piOfeTip = 3;
                    piPrETipo = 0;
                    pdPrEVal = 0;
                }

//endregion

                if(!gestorPEDLIN.YaExisteLi(pcShPedido,piShEjer,pcShSerie,piShCentro,piShEmisor,pdShNumero,piLinea,piSubLinea)) {

                    //region INSERT LINEA PEDIDO
                    if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                        StringToInteger(oArticulo.getMed());
                    }

                    if(TienePrese(pcCoArt)){
                        pcTienePrese = "1";
                    }else{
                        pcTienePrese = "0";
                    }

                    // The character at index 9 of the agent CAM string sets the unit value: "0"
                    // stores 0, anything else stores the article's sale price.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                        pdVU = 0;
                    } else {
                        pdVU = oArticulo.getPV();
                    }

                    int pnTR, pinGTRNota;
                    // No residue charge when the character at index 8 of the agent CAM string is
                    // not "0" and the order has its residue type or residue set to "0". Otherwise
                    // the article's residue group supplies type and amount, or zeros if the group
                    // is missing.
                    if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                            && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                        pnTR = 0;
                        pinGTRNota = 0;
                        pdImptTR = 0;
                    } else {
                        pnTR = oArticulo.getTR();
                        oResiduos = gestorTR.leeGrupoTR(pnTR);
                        if (oResiduos != null) {
                            pinGTRNota = StringToInteger(oResiduos.getTipo());
                            pdImptTR = oResiduos.getImporte();
                        } else {
                            pinGTRNota = 0;
                            pdImptTR = 0;
                        }
                    }

                    // A non-numeric unit code is stored as 6.
                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                        piMED = Integer.parseInt(oArticulo.getMed().trim());
                    } else {
                        piMED = 6;
                    }

                    // fxTamC writes pdTamU and pdTamC, which the insert reads below.
                    pdTamU =0;
                    pdTamC=0;
                    fxTamC(pcTipArt, pdSumTam,  pnMulti, pdUndCsm );

                    pcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(pcCoArt, piPres));


                    // The primary key for the new row comes from the gestor's next ID.
                    int piLineaPed = gestorPEDLIN.siguienteID();

                    // Values are appended in exactly the column order of the INSERT list below, so
                    // adding or moving a column means changing both. Level quantities are 0 except
                    // fdCANCsm (the base quantity) and fdCan (the amount), and price and discount
                    // are 0.
                    String pcPedIns = "";
                    pcPedIns= String.format(Locale.getDefault(),"%d",piLineaPed)+",";
                    pcPedIns= pcPedIns+ "'"+pcShPedido+"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%04d",piShEjer)+",";
                    pcPedIns= pcPedIns+ "'"+pcShSerie+"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d",piShCentro)+",";
                    pcPedIns= pcPedIns+ piShEmisor+",";
                    // %f in the default locale can write a decimal comma, which is turned into a
                    // dot for SQL: "12,000000" becomes "12.000000".
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+",";
                    pcPedIns= pcPedIns+String.format(Locale.getDefault(),"%03d",piLinea)+",";
                    pcPedIns= pcPedIns+String.format(Locale.getDefault(),"%d",piSubLinea)+",";
                    pcPedIns= pcPedIns+ "'"+pcCoArt+"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%03d",piPres)+",";
                    pcPedIns= pcPedIns+ "'"+ pcTienePrese +"',";
                    pcPedIns= pcPedIns+ "'"+ oArticulo.getDOS() +"',";
                    // Only the description has its quotes doubled; the other text values are
                    // inserted as they are.
                    pcPedIns= pcPedIns+ "'"+ pcDesLin.replace("'", "''") +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", pitipoIva ) +",";
                    pcPedIns= pcPedIns+  "'"+ pcTipArt +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piSecc ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d",piDivi) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d",piFam ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piSubf ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piGru ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piFab ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piMarca) +",";
                    pcPedIns= pcPedIns+ "'"+oArticulo.getGEsUnd() +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piMED) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pnMulti,2) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,0) +",";             //fdUCom
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,0) +",";             //fdULog
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getLogBase(),0) +",";             //fdULoB
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getAlmBase(),0) +",";             //fdCalB
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getUndAlm(),2) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d",0)+",";      //fiUnd
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,2) +",";            //fdCANAlm
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,2) +",";            //fdCANBas
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,2) +",";            //fdCANLog
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,2) +",";            //fdCANCom
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdCANBas , 2) + ",";          //fdCANCsm
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdCans ,piDeciCan ) +",";
                    pcPedIns= pcPedIns+ "'"+pcAlm +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPreAlm ) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString( pdTaraAlm,2 ) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtEAlm +"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdCanAlm, piDeciCan ) +",";
                    pcPedIns= pcPedIns+ "'"+pcBas +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPreBas ) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTaraBas,2) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtEBas +"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString( pdCanBas, piDeciCan ) +",";
                    pcPedIns= pcPedIns+  "'"+pcLog +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPreLog) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTaraLog ,2 ) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtELog +"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdCanLog ,piDeciCan ) +",";
                    pcPedIns= pcPedIns+ "'"+pcCom +"',";
                    pcPedIns= pcPedIns+  String.format(Locale.getDefault(),"%d", piPreCom) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString( pdTaraCom, 2 ) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtECom +"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdCanCom, piDeciCan ) +",";
                    pcPedIns= pcPedIns+ "'"+pcCsm +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPreCsm) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTaraCsm,2) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtECsm +"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString( pdCanCsm , piDeciCan ) +",";
                    pcPedIns= pcPedIns+ "'"+pcPe +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPrePe) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTaraPe,2) +",";
                    pcPedIns= pcPedIns+ "'"+pcVArtEPe +"',";
                    pcPedIns= pcPedIns+  MdShared.FloatToString(pdCanPe, piDeciCan ) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,piDeciCan)+",";   //fdTara
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,piDeciPre )  +",";  //fdPrecio
                    pcPedIns= pcPedIns+ "'%',";     //fcTDto
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0,piDeciDto ) +",";  //fdDto
                    pcPedIns= pcPedIns+  "'"+oArticulo.getDtopp()+"',";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdVU,6) +",";
                    pcPedIns= pcPedIns+  String.format(Locale.getDefault(),"%d", pnTR) +",";
                    pcPedIns= pcPedIns+  String.format(Locale.getDefault(),"%d", pinGTRNota )  +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdImptTR, 6) +",";
                    pcPedIns= pcPedIns+  "'0','0','0',";   //fcEsEnv - fcDep - fcFia
                    pcPedIns= pcPedIns+  MdShared.FloatToString(0, 2 ) +",";       //fdFia
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getAlmPes(),3) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getLogPes(),3) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getComPes(),3) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getSumPes(),3) +",";

                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getAlmVol(),3) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getLogVol(),3 ) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getComVol(),3 ) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getSumVol(),3 ) +",";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d",0);  //fiProm
                    pcPedIns= pcPedIns+ ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',";   //fcRet - fcCoELab
                    pcPedIns= pcPedIns+ "'"+ pcOfe +"','"+ pcOfeCla +"', ";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piOfeTip) +", ";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdOfeValor, piDeciPre) +", ";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0, piDeciPre) +", 0, 0, '', 0, '',";   //fdOfeAdi - fcOfeLabel
                    pcPedIns= pcPedIns+ "'"+ pcPrE +"','"+ pcPrECla +"',";
                    pcPedIns= pcPedIns+ String.format(Locale.getDefault(),"%d", piPrETipo) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdPrEVal, piDeciPre) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(0, piDeciPre) +",";   //fdPrEAdi
                    pcPedIns= pcPedIns+ "'"+ pcTrz +"','R','',";   //fcTrz - fcRecu - fcForNum
                    // The tariff price from BuscaTarifa is written both as fdPrTarifa and as
                    // fdPrAju.
                    pcPedIns= pcPedIns+ MdShared.FloatToString(BuscaTarifa(), piDeciPre) +",'','',";   //fdPrTarifa - fcInci - fcUltVta
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getPesAprox(), 4) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(oArticulo.getTol(), 4) +",";
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTamU,6 ) + "," ;     //fdTamU
                    pcPedIns= pcPedIns+ MdShared.FloatToString(pdTamC,6 ) + "," ;     //fdTamC
                    pcPedIns= pcPedIns+ MdShared.FloatToString(BuscaTarifa(), piDeciPre) +",";   //fdPrAju
                    pcPedIns= pcPedIns+ "'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',";   //fcTeleventa - fcPrEApliFra
                    pcPedIns= pcPedIns+ "'"+ pcTipIvaVta +"','"+ pcClasesArt +"','', " + 0.0F + ", '',0)";

                    // The insert runs only when YaExisteLi finds no row for this order, line and
                    // sub-line. The ActuExistencias call after it runs in both cases, with the
                    // amount as quantity.
                    String consulta ="INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , " +
                            "fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , " +
                            "fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB ," +
                            "fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                            "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                            "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                            "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                            "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                            "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                            "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                            "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , " +
                            "fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , " +
                            "fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm , fiProm , fcRet , " +
                            "fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , " +
                            "fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , " +
                            "fdOfeAdi , fiOfeApli , fdOfePreRES , fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , " +
                            "fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , " +
                            "fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , " +
                            "fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, " +
                            "fcDesc1, fcPrEApliFra, fcPelTipoIva,fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES ("+pcPedIns;
            //endregion
                  db.execSQL(consulta);
                }
                //Actualiza existencias
                ActuExistencias(pcCoArt,piPres, pdCans,0,"R",0,0,"R");
            }

        }catch(Exception e){
           Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Skips the "***" code. An order with a blank code goes through gestorALMAWW, any other
     * through gestorALMA, passing zero units, price and discount and the order's document type.
     */
    private void ActuExistencias(String pcCodArt,int piPres, float pdCans, int piUnd, String  pcTipRes, float pdPre, float pdDto, String pcTipoResNum) {

        if (!pcCodArt.trim().equals("***")) {

            if(pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(pcCodArt, piPres, "0", pdCans, piUnd, pcTipRes, pdPre, pdDto, oPedidosCab.getTipoDoc(), pcTipoResNum, oGeneral.getDeciCan());
            }else {
                gestorALMA.ActuAlmacen(pcCodArt, piPres, "0", pdCans, piUnd, pcTipRes, pdPre, pdDto, oPedidosCab.getTipoDoc(), pcTipoResNum, oGeneral.getDeciCan());
            }
        }
    }

    /**
     * Picks the article's tariff price for the order's tariff 1 to 6 (tariff 3 returns getTar3());
     * any other tariff gives 0.
     */
    private float BuscaTarifa() {
        float pndcTarifa = 0;

        try {

            switch (oPedidosCab.getTari()) {

                case 1: {
                    pndcTarifa = oArticulo.getTar1();
                    break;
                }

                case 2: {
                    pndcTarifa = oArticulo.getTar2();
                    break;
                }

                case 3: {
                    pndcTarifa = oArticulo.getTar3();
                    break;
                }

                case 4: {
                    pndcTarifa = oArticulo.getTar4();
                    break;
                }

                case 5: {
                    pndcTarifa = oArticulo.getTar5();
                    break;
                }

                case 6: {
                    pndcTarifa = oArticulo.getTar6();
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pndcTarifa;

    }


    /**
     * Loads a packaging article into oArtEnv, which LineaPREX reads right after a true result.
     */
    private boolean leeArtEnv(String pcCodigoEnv , String pcPresEnv ) {
        boolean llOk = true;
        try {
            oArtEnv = gestorART.leeArtEnva(pcCodigoEnv ,pcPresEnv );
            llOk = (oArtEnv!= null);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();
            llOk = false;
        }

        return llOk;
    }


    /**
     * Sets pdTamU to the article's size, or 1 when the size is not positive, and pdTamC to that
     * size divided by the multiplier. A zero multiplier or type "2" is treated as 1, and type "2"
     * then forces both to 1. For example, size 24 and multiplier 6 give 24 and 4, and size 0 gives
     * 1 and 1/6.
     */
    private void fxTamC(String pcTipArt, float pdSumTam, float pnMulti, float pdUndCsm ){
        try{
            pdTamU = pdSumTam; // como resultado obtenemos pdTamU expresado en unidades por envase de compra (palet-...)

            if(pdTamU<=0) { pdTamU=1;}

            if((pnMulti==0) || (pcTipArt.trim().equals("2"))){ // para tipo de envase=2 el calculo es lineal, no necesitamos pnMulti
                pnMulti=1;
            }

            pdTamC = (pdTamU / pnMulti);
            if(pdTamC<=0) { pdTamC=1;}

            if(pcTipArt.trim().equals("2")){
                pdTamU=1;
                pdTamC=1;
            }

       } catch (Exception e) {
            Toast.makeText(getActivity(), "fxTamC()  " + e.getMessage(), Toast.LENGTH_LONG).show();
       }
    }



    /**
     * Sums price (column 10) times quantity (column 9) over every type-17 row: rows of 3 × 10 and
     * 5 × 12 give 90, and with 100 to apply the difference shows 10. Both values are rounded to 2
     * decimals and any comma becomes a dot, so Float.parseFloat can read them later.
     */
    private void Acumula(){
        float pdCalculado=0;
        String pcSqlLin;

        pcSqlLin = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";
        Cursor selectTmpArt = db.rawQuery(pcSqlLin, null);
        if (selectTmpArt.moveToFirst()) {
            do
            {
                pdCalculado = pdCalculado+(selectTmpArt.getFloat(10)*selectTmpArt.getFloat(9));
            }while (selectTmpArt.moveToNext());
        }
        selectTmpArt.close();

        etCalculado.setText(MdShared.fFormataVer(MdShared.Redondea(pdCalculado,2),2).replace(",","."));
        etDife.setText(MdShared.fFormataVer(MdShared.Redondea(pdBaseDTOMER - pdCalculado,2),2).replace(",","."));
        // The total is recoloured after each recalculation.
        CalculoRegalo();
    }

    /**
     * Shows the total in red outside the accepted band and blue inside it. With 100 to apply the
     * band runs from 85 to 103, so 90 is blue and 110 is red.
     */
    private void CalculoRegalo(){
        double pdBase3, pdBase15;
        // accepted range: 3% above and 15% below the discount to apply
        pdBase3 = pdBaseDTOMER * 0.03 + pdBaseDTOMER;
        pdBase15 = pdBaseDTOMER - pdBaseDTOMER * 0.15;

        // Compares the rounded text shown on screen, not the raw sum.
        if (Float.parseFloat(etCalculado.getText().toString())>pdBase3 || Float.parseFloat(etCalculado.getText().toString())<pdBase15 ){
            etCalculado.setTextColor(getResources().getColor(R.color.rojo));
        }else{
            etCalculado.setTextColor(getResources().getColor(R.color.azul));
        }

    }

    /**
     * Decides how Cancel ends, in this order. A total above 103% of the amount to apply only shows
     * a warning (request 2, nothing saved). A total of exactly 0, or one below 85%, asks for
     * confirmation (request 3, saved in onActivityResult). Anything else saves the lines and
     * closes at once. With 100 to apply: 104 is blocked, 0 and 80 ask, and 90 saves.
     */
    private void TestFinal(){
        double pdBase3, pdBase15;

        pdBase3 = pdBaseDTOMER * 0.03 + pdBaseDTOMER;
        pdBase15 = pdBaseDTOMER - pdBaseDTOMER * 0.15;

        if (Float.parseFloat(etCalculado.getText().toString())>pdBase3){
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo","AVISO"  );
            i.putExtra("tv1","Descuento calculado mayor que descuento a aplicar");
            i.putExtra("tv2","");
            i.putExtra("tv3","");
            i.putExtra("Ventana","FrmDtoMercancia");
             startActivityForResult(i,2);

        }else {
            // For a positive amount to apply, zero also lies below 85%; testing it first gives
            // zero its own message.
            if (Float.parseFloat(etCalculado.getText().toString())==0) {
                Intent i = new Intent(getActivity(), FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Descuento calculado es CERO");
                i.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
                i.putExtra("tv3", "");
                i.putExtra("Ventana", "FrmDtoMercancia2");
                startActivityForResult(i, 3);
            }else{
                if (Float.parseFloat(etCalculado.getText().toString())<pdBase15) {
                    Intent i = new Intent(getActivity(), FrmMensaje.class);
                    i.putExtra("titulo", "AVISO");
                    i.putExtra("tv1", "Descuento calculado sensiblemente menor que descuento a aplicar");
                    i.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
                    i.putExtra("tv3", "");
                    i.putExtra("Ventana", "FrmDtoMercancia2");
                    startActivityForResult(i, 3);

                }else{
                    GrabaLinDtoMer();
                    Final();
                }
            }
        }
    }


    /**
     * Asks before removing a list row. "No" just clears the input; "Si" removes the rows of that
     * document type, article and presentation from TmpNewArt and reloads the list, which also
     * recomputes the totals.
     */
    public void DialogAnu(final int pitipoDoc, final String pcArticulo, final int piPress){
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView tvLin = (TextView) customDialog.findViewById(R.id.textView6);
        tvLin.setText("¿Anulamos linea?");

        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Limpia();
            }
        });

        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gestorTmpNewArt.BorrarART(pitipoDoc, pcArticulo, piPress);

                CargarLineasPed();

                customDialog.dismiss();
            }
        });
        customDialog.show();
    }



    /**
     * Returns true when any transfer line that needs lot numbers lacks them. It checks every
     * TrasLin row joined with its article, not just the article being entered. For articles with
     * traceability flag "1", it takes the obligation flag from ArtiTRZ, or from the general
     * settings when none is set, and sums the TrasLinTRZ quantities that carry a lot. For example,
     * a line of 10 with lot rows of 6 and 3 plus 1 without a lot sums to 9, so an obligation
     * starting with "1" makes the result true.
     */
    private boolean RecargasNOPreparadas(){//Controla si en ArtiTRZ la recarga tiene obligatorio el numero de lote

        String pcResul="";
        String pcSQL;
        int piLin, piNum;
        float pdN;
        String pcLote;

        float pdTot;
        boolean plResult = false;

        try{

            pcSQL = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B ";
            pcSQL = pcSQL+ "WHERE A.fcTralArti = B.fcArtCodigo ";
            pcSQL = pcSQL +"AND A.fiTralPress = B.fiArtPrese" ;

            Cursor selectTrasLin = db.rawQuery(pcSQL, null);
            if (selectTrasLin != null) {
                if (selectTrasLin.moveToFirst()) {
                    do {
                        piNum = selectTrasLin.getInt(6);
                        // Only articles whose traceability flag is "1" are checked; rows for other
                        // articles are passed over.
                        if(selectTrasLin.getString(7).trim().equals("1")) {
                            pcResul = "";
                            pcSQL = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? ";
                            pcSQL = pcSQL + "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", selectTrasLin.getInt(1));

                            Cursor selectArtTrz= db.rawQuery(pcSQL, new String[]{selectTrasLin.getString(0)});
                            if (selectArtTrz.moveToFirst()) {
                                do {
                                    // The last matching ArtiTRZ row wins.
                                    pcResul = selectArtTrz.getString(0);
                                } while (selectArtTrz.moveToNext());
                            }
                            selectArtTrz.close();

                            if (pcResul.trim().equals("")) {
                                pcResul = oGeneral.getTrzObli();
                            }

                            pdN = 0;
                            piLin = selectTrasLin.getInt(4);



                            // Lot rows are matched by transfer number and line, with the line
                            // written as three digits.
                            pcSQL = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piNum);
                            pcSQL = pcSQL+ " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", piLin);

                            Cursor selectLinTrasTrz = db.rawQuery(pcSQL, null);
                            if (selectLinTrasTrz.moveToFirst()) {
                                do {
                                    pcLote = selectLinTrasTrz.getString(5);
                                    if (!pcLote.trim().equals("")) {
                                        pdN = pdN + selectLinTrasTrz.getFloat(4);
                                    }
                                } while (selectLinTrasTrz.moveToNext());
                            }
                            selectLinTrasTrz.close();

                            pdTot = selectTrasLin.getFloat(2);

                            if (pdN != pdTot && pcResul.startsWith("1")) {
                                plResult = true;
                            }
                        }
                    } while (selectTrasLin.moveToNext());
                }
            }
            selectTrasLin.close();
        } catch (Exception e) {
            // Any error is treated as unprepared and shown in a SI/NO dialog.
            plResult = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
        }

        return plResult;
    }
}
