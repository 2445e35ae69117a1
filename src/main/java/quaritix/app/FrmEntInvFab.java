/*
 * Runs an inventory screen that counts stock for one manufacturer's articles, stored in a local
 * SQLite database. On creation it opens the database, loads the general and agent records, and
 * asks for a manufacturer. Confirming one starts the Hilo task, which loads every article of that
 * manufacturer into Lista_inventaPrin, creating any missing Inventa rows, and then shows either
 * the pending lines or the counted lines through Lista_inventaWork. An article can be typed,
 * scanned (looked up in CODBARR or sent to DialogoEAN) or tapped in the list, and every path ends
 * in DialogoLin, which opens InvEntDialogFragment. The dialog's answer comes back through
 * setOnSubmitListener and is saved by GrabaLinea or ReGrabaLinea. Yes/no questions block the
 * caller in a nested Looper.loop and leave the answer in the shared plResul field.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.adapters.LinInvEntListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventa;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.Inventa;
import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.InvEntDialogFragment;

/**
 * The fragment passes itself as mListener to InvEntDialogFragment, DialogoEAN and DialogoBarras,
 * so their answers return through the callback methods of the interfaces listed here.
 */
public class FrmEntInvFab extends Fragment implements InvEntDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,
        DialogoBarras.onSubmitListener {
    /**
     * Holds the code of the chosen manufacturer. While it is still 0, a refusal or cancel in the
     * manufacturer dialog leaves the screen through Salida.
     */
    private int piFabricante = 0;
    /**
     * The long-click listener sets plYa so that the item click that follows does not also open the
     * line dialog; the dialog buttons clear it again. CerrarActivity sets plCerrado so the article
     * field's focus handler stops reacting while the screen closes.
     */
    private boolean plBarras, plKEY, plCerrado, plYa = false;
    private TmpONE oTmpONE;
    private Dialog customDialog, dialogAviso;
    private String pcTipoTRZ, pcCodArt, pcNomFab;
    /**
     * Hold the total, pending and counted line counts. LinPreparadas computes them, and the
     * long-press messages on the Pendientes and Preparadas buttons show them.
     */
    private int piLinTOT, piLinPEN, piLinPRE;
    private Button btnOK, btnCambioFab, btnCancelar, btnPendientes, btnCatalogo, btnPreparadas, btnCero;
    /**
     * Holds every article of the current manufacturer with its inventory state. RellenaLineasFab
     * fills it on the Hilo background thread, and it is the source that each filtered view is
     * rebuilt from.
     */
    private ArrayList<Inventa> Lista_inventaPrin = new ArrayList<>();
    private ListView lvART;
    private LinearLayout lyArt, lyIni2, lylista;
    private EditText etArticulo, etPrese;
    private boolean plYaArti;
    private ImageButton ImgBlupa;
    private TextView tvDescripcion, tvRes, tvTacto;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private Agente oAgente;
    private GestorTmpONE gestorONE;
    private GestorArt gestorART;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorAuditoria gestorAUDI;
    private GestorInventa gestorINVENTA;
    private GestorInventaTRZ gestorINVENTATRZ;
    private Inventa oInventa;
    /**
     * Holds the subset of Lista_inventaPrin shown in the list: pending lines or counted lines,
     * depending on plPreparadas.
     */
    private ArrayList<Inventa> Lista_inventaWork = new ArrayList<>();
    private ProgressDialog progress2;
    /**
     * piFoco records which input last had focus: 1 for the article field, 2 for the presentation
     * field. PonerFoco uses it to return the cursor there after a message.
     */
    private int piFoco, icodResp = 1;
    /**
     * Number of quantity decimals taken from the general record. GrabaLinea and ReGrabaLinea use
     * it to format quantities.
     */
    private int piDeciCan;
    /**
     * Grouping read from the barcode table, or from TmpONE after an EAN read. DialogoLin passes it
     * to the line dialog.
     */
    private String pcAgruBarras;
    DialogoBarras BarrDialogo;
    private GestorAlmacen gestorALMA;
    private Articulo oArticulo;
    private Combo oCombo;
    /**
     * Created by DialogoAviso when an answer is needed. Its callback throws so that the nested
     * message loop started there unwinds.
     */
    private Handler handler = null;
    /**
     * Answer of the last blocking yes/no dialog. Callers read it immediately after DialogoAviso or
     * AvisoYN returns.
     */
    private boolean plResul;
    private Dialog DialogFab = null;
    /**
     * false lists pending lines and true lists counted lines. It also chooses what a long press on
     * a line does: set to zero or annul.
     */
    private boolean plPreparadas = false;
    private boolean plPulsaOK = false;
    private int piPress;
    /**
     * True while the barcode chooser or the EAN dialog is open. The article field's focus handler
     * then skips its "Artículo inexistente" message.
     */
    private boolean plTesteandoEAN;
    private boolean plEAN;

    DialogoEAN EANDialogo;
    private SharedPreferences shPrefe;
    Spinner spFabricante;
    /**
     * Read from the "MaxUV" preference, default true, and passed to every GestorArt.leeArt call.
     */
    private boolean plCalMaxUV;

    LlamadasActivity ILlamadasActivity;
    /**
     * Scroll position and top offset of the list, saved on each tap or long press. They are
     * restored after the adapter is rebuilt so the list reopens at the same place.
     */
    private int piPosition;
    private int piOffset;

    /**
     * Creates the fragment and attaches the arguments bundle only when one is given.
     */
    public static Fragment newInstance(Bundle arguments, int position) {
        FrmEntInvFab f = new FrmEntInvFab();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the screen to portrait and keeps the soft keyboard visible, because articles are
        // entered through the keyboard or a scanner acting as one.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.pantalla_invent, container, false);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // The presentation field stays unfocusable until an article that has presentations is
        // read. The article listeners then enable it.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
        tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button) view.findViewById(R.id.btCata);
        btnCambioFab = (Button) view.findViewById(R.id.btnCambio);
        btnCambioFab.setVisibility(View.VISIBLE);
        btnPendientes = (Button) view.findViewById(R.id.btnPendientes);
        btnPreparadas = (Button) view.findViewById(R.id.btnPreparadas);
        btnCero = (Button) view.findViewById(R.id.btnCero);


        lyArt = (LinearLayout) view.findViewById(R.id.linearLayout2);
        lyIni2 = (LinearLayout) view.findViewById(R.id.lyIni2);
        lyIni2.setVisibility(View.VISIBLE);
        lyArt.setVisibility(View.GONE);
        lylista = (LinearLayout) view.findViewById(R.id.LyLista);
        lvART = (ListView) view.findViewById(R.id.lvART);
        lvART.setVisibility(View.VISIBLE);


        btnCatalogo.setVisibility(View.GONE);
        progress2 = new ProgressDialog(getActivity());

        // Each step runs only when the previous one succeeded. Any failure goes to CerrarActivity,
        // which shows the reason and finishes the activity once the user accepts.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    piDeciCan = oGeneral.getDeciCan();
                    // Keeps the character at index 12 of the general function string. When it is
                    // "0", GrabaLinea, ReGrabaLinea and BorraLinea skip all InvTRZ writes and
                    // deletes.
                    pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                    // Without FrmStart.lshEan, the character at index 6 of the Plus string chooses
                    // the keyboard: "0" gives a numeric one and anything else a text one. With
                    // lshEan the field always uses text input.
                    if (!FrmStart.lshEan) {
                        if(oGeneral.getPlus().substring(6, 7).equals("0")) { etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER); } else { etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);}
                    } else {
                        etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    // Nothing is listed and no list or field listeners are attached until a
                    // manufacturer is confirmed here and Hilo finishes.
                    DialogoFabricante("Fabricantes");
                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            CerrarActivity("No existe BD");
        }
        return view;
    }

    /**
     * Opens the writable database shared by every gestor in this class. On an exception it shows
     * the message in a toast and returns false, which stops onCreateView's setup chain.
     */
    public boolean AbrirBD() {
        boolean plOk = true;
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            plOk = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plOk;
    }

    /**
     * Every gestor wraps the same db handle, so this must run after AbrirBD. Once Salida closes
     * the handle, none of them can be used.
     */
    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorART = new GestorArt(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorINVENTA = new GestorInventa(db, getActivity());
        gestorINVENTATRZ = new GestorInventaTRZ(db);
        gestorALMA = new GestorAlmacen(db);
        gestorONE = new GestorTmpONE(db);
    }

    /**
     * Loads the single general record. Only an exception makes it return false.
     */
    private boolean CargaGenerales() {
        boolean plOk = true;
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            plOk = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plOk;
    }

    private boolean CargaAgente() {
        boolean plOk = true;
        try {
            // If the general record came back null, the getAge call throws inside this try and the
            // method returns false with a toast. A missing agent returns false with no toast.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null) {
                plOk = false;
            }
        } catch (Exception e) {
            plOk = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plOk;
    }
    /**
     * Resolves a unit-group name. The article's own group code wins over the general default, and
     * when both are 0 the fallback text is returned unchanged. For example, piAgruA 0 and piAgruG
     * 5 look up group 5; if no Agrupaciones row matches, the fallback is kept, and if several
     * match, the last one read wins.
     */
    private String NombreAgru(int piAgruA, int piAgruG, String pcNoAgru) {
        int piAgruEm;
        String pcNomAgru = pcNoAgru;
        if (piAgruA != 0 || piAgruG != 0) {
            piAgruEm = (piAgruA != 0) ? piAgruA : piAgruG;
            String pcSQL = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + piAgruEm;
            Cursor c = db.rawQuery(pcSQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        pcNomAgru = c.getString(0);
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        return pcNomAgru;
    }

    /**
     * Reads the private "parametros" preferences. Only the MaxUV flag is used here.
     */
    public void leeParametros() {
        shPrefe = getActivity().getSharedPreferences(
                "parametros", Context.MODE_PRIVATE);
        plCalMaxUV = shPrefe.getBoolean("MaxUV", true);
    }

    /**
     * Shows the message and finishes the activity once it is accepted.
     */
    private void CerrarActivity(String msj) {
        // Set before the message appears, so focus changes triggered by the dialog do not run the
        // article field's focus-gain logic.
        plCerrado = true;
        Aviso("", msj, true);
    }

    public void Aviso(String tit, String mensaje) {
        Aviso(tit, mensaje, false);
    }

    /**
     * With plSalir, Aceptar also finishes the activity.
     */
    private void Aviso(String tit, String mensaje, final boolean plSalir) {
        android.app.AlertDialog.Builder bulder = new android.app.AlertDialog.Builder(getActivity());
        // A blank or whitespace-only title is replaced by a fixed default title.
        if (tit.trim().equals("")) {
            bulder.setTitle("Teradroid (Acme)");
        } else {
            bulder.setTitle(tit);
        }
        bulder.setMessage(mensaje);
        bulder.setCancelable(false);
        bulder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                Activity oActi = getActivity();
                // getActivity can be null if the fragment was detached before the user pressed the
                // button. In that case only the dialog closes.
                if (plSalir && oActi != null) oActi.finish();
            }
        });
        AlertDialog alert = bulder.create();
        alert.show();
    }

    /**
     * Reads the article for a code and a presentation given as text, such as "000", and stores it
     * in the oArticulo field that DialogoLin and GrabaLinea rely on. It returns false when the
     * article is not found or the read throws.
     */
    private boolean leeArt(String pcArticulo, String pcPress) {
        boolean plOk = true;
        try {
            oArticulo = gestorART.leeArt(pcArticulo, pcPress, plCalMaxUV);
            if (oArticulo != null) {
                plOk = true;
            } else {
                plOk = false;
            }
        } catch (Exception e) {
            plOk = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plOk;
    }

    /**
     * Asks GestorArt whether the article code, first passed through MdShared.LPAD with width 10,
     * has presentations. A true answer sends the user to the presentation field.
     */
    private boolean TienePrese(String pcArti) {
        boolean rs = false;
        pcArti = MdShared.LPAD(pcArti, 10);
        rs = gestorART.TienePrese(pcArti);
        return rs;
    }

    /**
     * Shows a SI/NO dialog and blocks the caller until a button is pressed. It does this by
     * running a nested Looper.loop on the current thread. Each button stores plResul and posts a
     * message whose handler throws a RuntimeException, and that exception unwinds the nested loop
     * into the empty catch below. Some callers use it only to show an error and ignore the result.
     */
    public boolean AvisoYN(String titulo, String mensaje, Context contx) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(contx);
        alert.setTitle(titulo);
        alert.setMessage(mensaje);
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();

        // Blocks until a button throws out of the nested message loop
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }

        return plResul;
    }

    /**
     * With plHanler true, it blocks like AvisoYN until Si or No is pressed, and plResul holds the
     * answer. With plHanler false, it shows only an Aceptar button and returns at once; Aceptar
     * closes the dialog and puts focus back through PonerFoco.
     */
    public void DialogoAviso(String Title, String msj1, String msj2, boolean plHanler) {
        try {
            if (plHanler == true) {
                // The field handler binds to the current thread's looper. Its callback throws,
                // which ends the Looper.loop started further down.
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                });
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);

            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitulo.setText(Title);
            TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMsj1.setText(msj1);
            TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMsj2.setText(msj2);
            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);


            tvMsj1.setText(msj1);
            // Shows either the Si/No row or the Aceptar row, never both, so the button set matches
            // whether an answer is awaited.
            if (plHanler == false) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button botonNo = (Button) customDialog.findViewById(R.id.btNo);

            botonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    // The message is only queued here. The throw happens once the nested loop
                    // picks it up, which lets dismiss run first.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button botonSi = (Button) customDialog.findViewById(R.id.btSi);

            botonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button botonAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            botonAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });


            customDialog.show();
            // Blocks here until a Si or No message throws. The catch closes the dialog and
            // returns, so the caller can then read plResul.
            if (plHanler == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }

            }

        } catch (Exception e) {
            customDialog.dismiss();
        }

    }

    /**
     * Any value other than 2 puts the cursor in the article field.
     */
    private void PonerFoco() {
        if (piFoco == 1) {
            etArticulo.requestFocus();
        } else if (piFoco == 2) {
            etPrese.requestFocus();
        } else {
            etArticulo.requestFocus();
        }
    }

    /**
     * Resets the entry fields after each line: it calls gestorONE.Acerado(), sets the presentation
     * back to "000", and clears plYaArti so the next focus loss reads the article again.
     */
    public void Limpia() {
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
        plYaArti = false;
    }

    /**
     * Builds a manufacturer picker, first closing any earlier one. On Aceptar it asks for blocking
     * confirmation. Yes stores the code and name, switches to the pending view and starts Hilo to
     * reload the list. No or Cancelar leaves the screen only when no manufacturer was chosen
     * before; otherwise the current list stays.
     */
    public void DialogoFabricante(String msj) {
        Button btnAceptar, btnCancelarFab;

        try {

            if (DialogFab != null) {
                DialogFab.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            DialogFab = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            DialogFab.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DialogFab.setCancelable(false);
            DialogFab.setContentView(R.layout.dialogo_inci);
            TextView tv1 = (TextView) DialogFab.findViewById(R.id.tv1);
            tv1.setText(msj);


            LinearLayout lyTexto = (LinearLayout) DialogFab.findViewById(R.id.lytexto);
            lyTexto.setVisibility(View.GONE);
            spFabricante = (Spinner) DialogFab.findViewById(R.id.spInci);
            btnAceptar = (Button) DialogFab.findViewById(R.id.btnaceptar);
            btnCancelarFab = (Button) DialogFab.findViewById(R.id.btncancelar);
            CargaSpFabricante(spFabricante);


            btnAceptar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // The selection is read here only to build the question. It is read again
                    // after the answer, and that later read is the one stored.
                    oCombo = (Combo) spFabricante.getSelectedItem();
                    int codigo = Integer.parseInt(oCombo.getCod());
                    String nombre = oCombo.getNom();
                    DialogoAviso("", "¿Desea realizar el inventario del fabricante " + nombre + "?", "", true);
                    if(plResul == true){
                        oCombo = (Combo) spFabricante.getSelectedItem();
                        piFabricante = Integer.parseInt(oCombo.getCod());
                        pcNomFab = oCombo.getNom();
                        DialogFab.dismiss();
                        // Runs the Pendientes listener, which clears plPreparadas and filters the
                        // list, but only once Eventos has attached that listener after an earlier
                        // load. On the first choice the click has no listener.
                        btnPendientes.performClick();
                        Hilo task = new Hilo();
                        task.execute();
                    }
                    else{
                        if (piFabricante == 0) {
                            Salida();
                        }
                        DialogFab.dismiss();
                    }
                }
            });

            btnCancelarFab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (piFabricante == 0) {
                        Salida();
                    }
                    DialogFab.dismiss();
                }
            });

            DialogFab.show();

        } catch (Exception e) {
            DialogFab.dismiss();
        }
    }

    /**
     * Fills the spinner from Fabricantes ordered by code. It takes column 0 as the code and column
     * 1 as the trimmed name, and selects the first entry. A read error only shows a message.
     */
    private void CargaSpFabricante(Spinner mspFab) {
        ArrayList<Combo> listFab = new ArrayList<Combo>();
        String pcSQL;
        int piCodigo;
        String pcNombre;

        try {
            pcSQL = "SELECT * FROM Fabricantes ORDER BY fiFabCodigo";
            Cursor c = db.rawQuery(pcSQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        piCodigo = c.getInt(0);
                        pcNombre = c.getString(1);
                        oCombo = new Combo(String.valueOf(piCodigo), pcNombre.trim());
                        listFab.add(oCombo);
                    } while (c.moveToNext());
                }
            }
            c.close();
            mspFab.setAdapter(new IncilinAdapter(getActivity(), listFab));
            mspFab.setSelection(0);
        } catch (Exception e) {
            Aviso("", "Error cargando Fabricantes");
        }
    }

    /**
     * Runs on the Hilo background thread. For each article of the manufacturer, ordered by
     * fcArtUbica, it takes the existing Inventa amounts and counted flag, or zeros with a new
     * Inventa row when none exists, and adds an Inventa bean to Lista_inventaPrin. Columns are
     * read by position from SELECT *, so any change to the ARTICULOS column order shifts codes,
     * prices and group fields.
     */
    private void RellenaLineasFab(int cFabricante) {
        String pcImg, pcSQL;
        int siInventa;
        float dCanInv = 0;
        float dUndInv = 0;
        boolean plExiste = false;
        try {
            pcSQL = "SELECT * FROM ARTICULOS WHERE fiArtFab = " + cFabricante + " order by fcArtUbica";
            Cursor c = db.rawQuery(pcSQL, null);
            // Cleared first, so each reload replaces the list instead of appending to it.
            Lista_inventaPrin.clear();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        if (!pcTipoTRZ.trim().equals("0")) {
                            c.getString(27).trim().equals("1");
                        }
                        Inventa Objetoinvent = gestorINVENTA.ExisteLin(c.getString(1), c.getInt(2));
                        oInventa = Objetoinvent;


                        // Column 1 is the article code and column 2 the presentation. Found lines
                        // keep their stored units, quantity and counted flag; new ones start at 0
                        // and pending.
                        if (oInventa != null) {
                            dCanInv = oInventa.getdCan();
                            dUndInv = oInventa.getdUnd();
                            siInventa = oInventa.getiSiInventa();

                            plExiste = true;
                        } else {
                            dCanInv = 0;
                            dUndInv = 0;
                            siInventa = 0;
                            plExiste = false;
                        }


                        String pcAgruA, pcAgruB, pcAgruC, pcAgruD, pcAgruE;
                        // Resolves the five unit-group names. Each comes from an article column
                        // between 110 and 114, or else from the matching general default, or else
                        // from the literal label.
                        pcAgruA = NombreAgru(c.getInt(110), oGeneral.getAgAlm(), "Und.Alm");
                        pcAgruB = NombreAgru(c.getInt(111), oGeneral.getAgBas(), "Und.Bas");
                        pcAgruC = NombreAgru(c.getInt(112), oGeneral.getAgLog(), "Und.Log");
                        pcAgruD = NombreAgru(c.getInt(113), oGeneral.getAgCom(), "Und.Com");
                        pcAgruE = NombreAgru(c.getInt(114), oGeneral.getAgCsm(), "Und.Csm");

                        pcImg = gestorART.LeeIMGPredeterminada(c.getString(1), String.valueOf(c.getInt(2)));

                        // Inserts a zeroed row for articles with no Inventa row yet, so every
                        // listed line has a row to update later.
                        if (!plExiste) {
                            gestorINVENTA.InsertInventa(c.getString(1), c.getInt(2), dUndInv, dCanInv, MdShared.getFechaActual(), piDeciCan, siInventa);
                        }

                        oInventa = new Inventa(c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(12), dCanInv, dUndInv, piDeciCan,
                                pcImg, "", c.getFloat(35), c.getFloat(36), c.getFloat(37), c.getFloat(38), c.getFloat(39), pcAgruA, pcAgruB, pcAgruC, pcAgruD, pcAgruE, siInventa, c.getString(122));

                        Lista_inventaPrin.add(oInventa);

                    } while (c.moveToNext());
                }
            }
            c.close();


        } catch (Exception e) {
            // The exception is caught on the background thread, so the toast is posted to the list
            // view to run on the UI thread.
            final String pcError = "RellenaLineasFab() " + e.getMessage();
            lvART.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), pcError, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Rebuilds Lista_inventaWork from Lista_inventaPrin: counted lines (iSiInventa 1) when
     * plListado is true, pending lines (0) when false. It then derives the other count by
     * subtraction. For example, with 10 lines and 7 pending in the pending view, piLinPEN is 7 and
     * piLinPRE is 10 - 7 = 3.
     */
    private void LinPreparadas(boolean plListado) {
        try {
            Lista_inventaWork.clear();
            if (plListado) {
                for (int i = 0; i < Lista_inventaPrin.size(); i++) {
                    oInventa = Lista_inventaPrin.get(i);
                    if (oInventa.getiSiInventa() == 1) {
                        Lista_inventaWork.add(oInventa);
                    }
                }
            } else {
                for (int i = 0; i < Lista_inventaPrin.size(); i++) {
                    oInventa = Lista_inventaPrin.get(i);
                    if (oInventa.getiSiInventa() == 0) {
                        Lista_inventaWork.add(oInventa);
                    }
                }
            }
            piLinTOT = Lista_inventaPrin.size();
            piLinPEN = Lista_inventaWork.size();
            piLinPRE = Lista_inventaWork.size();
            if (plListado) {
                piLinPEN = piLinTOT - piLinPRE;
            } else {
                piLinPRE = piLinTOT - piLinPEN;
            }

            LinInvEntListAdapter LinInvAdapter = new LinInvEntListAdapter(getActivity(), Lista_inventaWork);
            lvART.setAdapter(LinInvAdapter);
            // Puts the list back at the row and pixel offset saved by the last tap.
            lvART.setSelectionFromTop(piPosition, piOffset);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LinPreparadas() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Attaches every list, button and field listener. Hilo calls it after each load, so earlier
     * listeners are replaced rather than added to.
     */
    private void Eventos() {
        try {
            lvART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Saves the scroll position before the adapter is rebuilt, so the list reopens
                    // at the same place.
                    piPosition = lvART.getFirstVisiblePosition();
                    View v = lvART.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    // The long-press handler returns false, so a normal click can still follow it.
                    // plYa, set by that handler, blocks this click until the zero or annul dialog
                    // clears it.
                    if (!plYa) {
                        LinInvEntListAdapter miAdap = (LinInvEntListAdapter) parent.getAdapter();
                        pcCodArt = miAdap.getArticulo(position);
                        piPress = miAdap.getPress(position);
                        Modifica(pcCodArt, piPress);
                    }
                }
            });

            lvART.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    piPosition = lvART.getFirstVisiblePosition();
                    View v = lvART.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    plYa = true;
                    LinInvEntListAdapter miAdap = (LinInvEntListAdapter) parent.getAdapter();
                    // In the pending view a long press offers to count the line at zero; in the
                    // counted view it offers to annul the line.
                    if (!plPreparadas) {
                        DialogCero(miAdap, position);
                    } else {
                        DialogAnu(miAdap.getArticulo(position), miAdap.getPress(position));
                    }
                    return false;
                }
            });

            btnCambioFab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogoFabricante("FABRICANTE");
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Salida();
                }
            });

            btnPendientes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plPreparadas = false;
                    LinPreparadas(plPreparadas);
                    btnPendientes.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnCero.setVisibility(View.VISIBLE);
                }
            });

            btnPreparadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plPreparadas = true;
                    LinPreparadas(plPreparadas);
                    btnPendientes.setBackgroundResource(R.drawable.degradado_verde);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnCero.setVisibility(View.GONE);
                }
            });

            btnCero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks for the answer. Yes calls UpdateInventa with 1 for each line in
                    // Lista_inventaPrin and then reloads the whole list through Hilo.
                    DialogoAviso("", "¿Desea dejar a 0 las referencias no contadas del Fabricante " + pcNomFab + "?", "", true);
                    if(plResul == true){
                        for(int piI = 0; piI < Lista_inventaPrin.size(); piI++){
                            oInventa = Lista_inventaPrin.get(piI);
                            gestorINVENTA.UpdateInventa(1, oInventa.getcCodigo(), oInventa.getiPrese());
                        }
                        Hilo task = new Hilo();
                        task.execute();
                    }
                }
            });

            btnPendientes.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows the manufacturer and the pending and counted counts from the last
                    // LinPreparadas run.
                    DialogoAviso("Fabricante selecionado", piFabricante + " " + pcNomFab.trim(), "Lineas Inventariasdas " + piLinPRE + "\nLineas Pendientes " + piLinPEN, false);
                    return false;
                }
            });

            btnPreparadas.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogoAviso("Fabricante selecionado", piFabricante + " " + pcNomFab.trim(), "Lineas Inventariasdas " + piLinPRE + "\nLineas Pendientes " + piLinPEN, false);
                    return false;
                }
            });

            etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Runs when focus leaves a non-empty field that has not been handled yet. A
                    // found article with presentations moves on to the presentation field; one
                    // without presentations goes straight to the line dialog with presentation
                    // 000.
                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {

                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                // The presentation text was just set to "000", so piPress becomes
                                // 0.
                                piPress = Integer.parseInt(etPrese.getText().toString());
                                plPulsaOK = false;
                                DialogoLin(false);
                            }
                        } else {


                            // The article was not found with presentation 000, but the code has
                            // presentations. The user is sent on to choose one instead of getting
                            // an error.
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);
                                    etPrese.setFocusable(true);
                                    etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return;
                                }
                            }
                            // While a barcode chooser or EAN dialog is open, the failed read is
                            // expected, so no message is shown.
                            if (!plTesteandoEAN) {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    } else if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            gestorONE.Acerado();

                            if(!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    // With the Plus flag "0", the numeric input type is kept but
                                    // the raw type is set to phone class, so a phone-style keypad
                                    // appears.
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER); etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                } else { etArticulo.setInputType(InputType.TYPE_CLASS_TEXT); }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if(oGeneral.getPlus().substring(6, 7).equals("0")) { etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE); }
                            }
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }

                }
            });

            etArticulo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on a non-empty article field runs the same lookup as the focus loss.
                    // An unknown code longer than 7 characters is treated as a barcode, while
                    // shorter ones give the not-found message.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
                            && !etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                piPress = Integer.parseInt(etPrese.getText().toString());
                                plPulsaOK = false;
                                DialogoLin(false);
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000")) {
                                if (TienePrese(etArticulo.getText().toString())) {
                                    etPrese.setFocusableInTouchMode(true);
                                    etPrese.setFocusable(true);
                                    etArticulo.setNextFocusDownId(R.id.etPrese);
                                    return true;
                                }
                            }

                            if (etArticulo.getText().toString().trim().length() > 7) {
                                // For example, a 13-character read goes to LeeBarras and a
                                // 20-character one goes to DialogoEAN.
                                LeidoScan(etArticulo.getText().toString().trim());
                            } else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }

                        // Consuming Enter stops its default action from running after the lookup.
                        return true;
                    } else {
                        return false;
                    }
                }
            });


            etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    // Posted so the keyboard request runs after the focus change has finished.
                    etPrese.post(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    // Leaving the presentation field with an article typed, and not yet handled,
                    // reads the article with the typed presentation and opens the line dialog.
                    if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            piPress = Integer.parseInt(etPrese.getText().toString());
                            DialogoLin(false);
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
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

                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
                            && !etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            piPress = Integer.parseInt(etPrese.getText().toString());
                            // Normalises the typed presentation to three digits, for example 5
                            // becomes "005".
                            String cPresef = String.format(Locale.getDefault(), "%03d", piPress);
                            etPrese.setText(cPresef);
                            DialogoLin(false);
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });



        } catch (Exception e) {
            Toast.makeText(getActivity(), "EVENTOS() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether to count the tapped pending line at zero. Yes calls UpdateInventa with 1 for
     * that line, marks the adapter row, and rebuilds the visible list. Both buttons clear plYa so
     * list taps work again.
     */
    public void DialogCero(final LinInvEntListAdapter LinInv, final int position) {
        Button btnSi, btnNo = null;
        TextView tvTexto;
        dialogAviso = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAviso.setCancelable(false);
        dialogAviso.setContentView(R.layout.dialogo_anularlin);
        tvTexto = (TextView) dialogAviso.findViewById(R.id.textView6);
        String pcCodigo = LinInv.getArticulo(position).trim();
        String pcMsj = "¿Inventariamos a 0 el articulo " + pcCodigo + "?";
        tvTexto.setText(pcMsj);
        btnNo = (Button) dialogAviso.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYa = false;
                dialogAviso.dismiss();
            }
        });
        btnSi = (Button) dialogAviso.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYa = false;
                gestorINVENTA.UpdateInventa(1, LinInv.getArticulo(position), LinInv.getPress(position));
                LinInv.setSiInventariado(position, 1);
                LinPreparadas(plPreparadas);
                dialogAviso.dismiss();
            }
        });
        dialogAviso.show();
    }

    private void DialogoLin(boolean plList) {
        // Set first so the focus-loss listeners, which fire when the dialog takes focus, do not
        // read the article a second time.
        plYaArti = true;

        try {


            // Only articles of the chosen manufacturer can be counted here. Any other article
            // gives a message and clears the fields.
            if (oArticulo.getFab() != piFabricante) {
                DialogoAviso("", "Artículo no pertenece al fabricante", "", false);
                Limpia();
            } else {
                boolean plContinuar = true;
                // Situation 0 triggers a blocking confirmation. AvisoYN leaves plResul equal to
                // its return value, so plContinuar ends up matching the answer.
                if (oArticulo.getSituacion() == 0) {
                    String pcMens = "Articulo INACTIVO ¿Desea continuar?";
                    plContinuar = AvisoYN(oArticulo.getDes(), pcMens, getActivity());
                    if (!plResul) {
                        plContinuar = false;

                    } else {
                        plContinuar = true;

                    }
                }
                if (plContinuar) {
                    String pcSQL;
                    float pdUnidades = 0;
                    float pdCantidad = 0;

                    // Adds units and quantity over every Inventa row for the article and
                    // presentation, so the dialog shows the current totals. With no row, both stay
                    // 0.
                    pcSQL = "SELECT fdInvUnd, fdInvCan" + " FROM Inventa" + " WHERE Inventa.fcInvArti = ?"
                            + " AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c = db.rawQuery(pcSQL, new String[]{oArticulo.getCodigo()});
                    if (c.moveToFirst()) {
                        do {
                            pdUnidades = pdUnidades + c.getFloat(0);
                            pdCantidad = pdCantidad + c.getFloat(1);

                        } while (c.moveToNext());
                    } else {

                        pdUnidades = 0;
                        pdCantidad = 0;

                    }
                    c.close();

                    InvEntDialogFragment dialogo = new InvEntDialogFragment();
                    // The dialog reports back through setOnSubmitListener on this fragment, where
                    // the line is saved.
                    dialogo.mListener = this;
                    dialogo.setCancelable(false);
                    boolean plTie = TienePrese(oArticulo.getCodigo());
                    dialogo.db = db;
                    dialogo.gestorAUDI = gestorAUDI;
                    dialogo.gestorINVENTA = gestorINVENTA;
                    dialogo.gestorALMA = gestorALMA;
                    dialogo.gestorONE = gestorONE;
                    dialogo.oArticulo = oArticulo;
                    dialogo.oGeneral = oGeneral;
                    // Reads the TmpONE row with index 1 and keeps it for the dialog.
                    oTmpONE = gestorONE.leeInd(1);
                    dialogo.oTmpONE = oTmpONE;
                    dialogo.pcTipoTRZ = pcTipoTRZ;
                    dialogo.pcAgruDef = oAgente.getAgruDef();
                    dialogo.pcCodArt = oArticulo.getCodigo();
                    dialogo.piPress = oArticulo.getPrese();
                    dialogo.pcDes = oArticulo.getDes() ;
                    dialogo.pcResum = oArticulo.getRes();
                    dialogo.plBarras = plBarras;
                    dialogo.pcAgruBarras = pcAgruBarras;
                    dialogo.piDeciCan = oGeneral.getDeciCan();
                    dialogo.piDeciDto = oGeneral.getDeciDto();
                    dialogo.piDeciPre = oGeneral.getDeciPre();
                    dialogo.piDeciPV = oGeneral.getDeciPV();
                    dialogo.pcGenFun = oGeneral.getFun();
                    dialogo.pcUsuFUN = oAgente.getFUN();
                    dialogo.pcUsuREC = oAgente.getREC();
                    dialogo.pcUsuVAR = oAgente.getVAR();
                    dialogo.pcUsuNomArt = oAgente.getNomArt();
                    dialogo.pcDos = "0";
                    dialogo.pcGenEnvases = oGeneral.getEnvases();
                    // Uses pcCodArt and piPress, which every entry path sets before calling this
                    // method.
                    dialogo.plHayImg = gestorART.TieneIMG(pcCodArt, String.valueOf(piPress));
                    dialogo.pdSumCan = pdCantidad;
                    dialogo.pdSumUnd = pdUnidades;
                    dialogo.plValidadoBoton = plPulsaOK;
                    // plList is true only when coming from Modifica, that is, from a tap on a
                    // listed line.
                    dialogo.plModifica = plList;
                    dialogo.show(getFragmentManager(), "MyCustomDialog");
                } else {

                    // Cancelar leaves the screen when the article field is empty; otherwise it
                    // only clears the fields.
                    Cancelar();
                }

            }
        } catch (Exception e) {
            // Shows the error through a blocking dialog and ignores the answer.
            AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
        }
    }

    /**
     * Answer from InvEntDialogFragment. "Grabar" writes a count and "ReGrabar" replaces an
     * existing one. The line is marked and the list refreshed only after a successful save; any
     * other action saves nothing and only clears the fields.
     */
    @Override
    public void setOnSubmitListener(String pcAccion, Inventa oInventa, int piDecimal, boolean plRegrabando) {
        boolean plGrabado = false;
        if (pcAccion.trim().equals("Grabar")) {
            plGrabado = GrabaLinea(oInventa, piDecimal);
            if (!plGrabado) {
                this.Aviso("", "Error grabando linea");
            }
        } else if (pcAccion.trim().equals("ReGrabar")) {
            plGrabado = ReGrabaLinea(oInventa, piDecimal, plRegrabando);
            if (!plGrabado) {
                this.Aviso("", "Error grabando linea");
            }
        }
        // Puts focus back in the article field, ready for the next entry.
        etArticulo.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        // Uses the code, presentation and amounts from the bean the dialog returned, so the listed
        // line shows what was saved.
        if (plGrabado) {
            MarcaInventariado(oInventa.getcCodigo(), oInventa.getiPrese(), oInventa.getdCan(), oInventa.getdUnd());
        }

        // Runs for every action, so the fields are cleared after a save, a failed save or a
        // cancel.
        Limpia();
    }

    /**
     * Finds the listed line with the same trimmed code and presentation, sets it counted and
     * stores its new quantity and units. It then rebuilds the visible list, which clears
     * Lista_inventaWork first. In the pending view a newly counted line disappears and the pending
     * count drops by one. Exceptions are ignored.
     */
    private void MarcaInventariado(String cCodArt, int iPress, float dCan, float dUnd) {
        try {
            for (int piI = 0; piI < Lista_inventaPrin.size(); piI++) {
                oInventa = Lista_inventaPrin.get(piI);
                if (oInventa.getcCodigo().trim().equals(cCodArt.trim()) && oInventa.getiPrese() == iPress) {
                    oInventa.setiSiInventa(1);
                    oInventa.setdCan(dCan);
                    oInventa.setdUnd(dUnd);
                }
                if (oInventa.getiSiInventa() == 1) {
                    Lista_inventaWork.add(oInventa);
                }
            }
            LinPreparadas(plPreparadas);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a read of more than 15 characters to the EAN dialog. Lengths of 8, 12, 13 or 14 go to
     * the barcode table. Any other length, such as 9 to 11 or 15, just clears the field. It is
     * reached only from Enter with more than 7 characters.
     */
    private void LeidoScan(String pcLeido) {
        int piLong = pcLeido.length();
        if (piLong > 15) {
            DialogoEAN(pcLeido);
        } else if (piLong == 13 || piLong == 8 || piLong == 14 || piLong == 12) {
            LeeBarras(pcLeido);
        } else {
            etArticulo.setText("");
            etArticulo.requestFocus();
        }
    }

    /**
     * Looks up the read barcode, passed through MdShared.LPAD with width 15 to match the stored
     * codes. No match gives not-found. Several matches open a chooser. Exactly one goes to
     * LocalizadoArt with the presentation as three digits, for example 2 gives "002".
     */
    private void LeeBarras(String pcLectura) {

        try {
            int piPrese = 0;
            int piQuantity = 0;
            String pcCodigo = "";
            // Reset before the lookup so a grouping from an earlier read is not reused. With
            // several matches it keeps the value of the last row read.
            pcAgruBarras = "";
            pcLectura = MdShared.LPAD(pcLectura, 15);
            String pcSQL = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor c = db.rawQuery(pcSQL, new String[]{pcLectura});
            if (c.moveToFirst()) {
                do {
                    // CODBARR columns 2, 3 and 4 give the article code, the presentation and the
                    // grouping.
                    pcCodigo = c.getString(2);
                    piPrese = c.getInt(3);
                    pcAgruBarras = c.getString(4);
                    piQuantity++;
                } while (c.moveToNext());
            }
            c.close();
            if (piQuantity == 0) {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            } else {
                if (piQuantity > 1) {
                    EligeDialogoBarras(pcLectura);
                } else {
                    LocalizadoArt(pcCodigo, String.format(Locale.getDefault(), "%03d", piPrese));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the chooser for a barcode with several articles. plTesteandoEAN stays true until
     * setDevolver runs, which suppresses the not-found message on focus loss meanwhile.
     */
    private void EligeDialogoBarras(String pcLectura) {

        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = pcLectura;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String pcAccion, String pcArticulo, String piPress) {
        plTesteandoEAN = false;
        if (pcAccion.trim().equals("Y") && !pcArticulo.trim().equals("")) {
            LocalizadoArt(pcArticulo, piPress);
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Loads the article found by barcode. It sets plBarras so the line dialog knows the entry came
     * from a barcode. The text is parsed and passed to leeArt unpadded, so "002" reaches it as
     * "2". Non-numeric text ends in the catch toast.
     */
    private void LocalizadoArt(String pcArticulo, String pcPress) {
        try {
            pcCodArt = pcArticulo;
            piPress = Integer.parseInt(pcPress);
            plBarras = true;
            if (leeArt(pcCodArt, String.valueOf(piPress))) {
                DialogoLin(false);
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setOnSubmitListener(String pcAccion, TmpONE oTmpONE, int piProcedencia) {
        plTesteandoEAN = false;
        if (pcAccion.trim().equals("LeeBarras")) {
            pcCodArt = oTmpONE.getCodArt();
            piPress = oTmpONE.getPress();
            pcAgruBarras = oTmpONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt, String.format(Locale.getDefault(), "%03d", piPress))) {
                DialogoLin(false);
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } else if (pcAccion.trim().equals("Maximo")) {
            Limpia();
        } else if (pcAccion.trim().equals("Cancelar")) {

            Limpia();
        }
        EANDialogo.dismiss();
    }


    /**
     * Opens DialogoEAN for a long read, with no preset article (empty code, presentation 0) and
     * pcLoteAnt "0". The dialog answers through the TmpONE-based setOnSubmitListener.
     */
    private void DialogoEAN(String pcCodigo1) {
        plTesteandoEAN = true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = pcCodigo1;
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;
        EANDialogo.pcLoteAnt = "0";

        EANDialogo.show(getFragmentManager(), "");
    }


    /**
     * An empty article field means the user wants to leave, so FinDOCU closes the screen.
     * Otherwise every entry field and flag is reset, TmpONE is emptied through Acerado, and focus
     * goes back to the article field.
     */
    private void Cancelar() {

        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plEAN = false;
            plYaArti = false;
            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }

    @Override
    public void setOnFINSubmitListener(boolean plListo) {
        if (plListo) {
            plKEY = true;
        }
    }

    private void FinDOCU() {
        Salida();
    }

    /**
     * Closes the shared database and then its helper before finishing the activity. After this, no
     * gestor in this class can be used.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        getActivity().finish();
    }


    /**
     * Callback set for a host activity; ILlamadasActivity is declared with this type.
     */
    public interface LlamadasActivity {
        public void ModificaLin(String pcCodigo, int piAnoRecep);

        public void MoveraSRCD();

        public void PintamosLinea(int piLinea, SQLiteDatabase mDb);
    }

    /**
     * Opens a tapped line for editing. It needs both an Inventa row and the article, read with the
     * presentation as three digits (7 gives "007"). If either is missing, it shows a message and
     * calls Cancelar.
     */
    public void Modifica(String cArti, int Prese) {
        try {

            oInventa = gestorINVENTA.leeInventa(cArti, Prese);
            if (oInventa != null) {
                Articulo Objetoart = gestorART.leeArt(cArti, String.format(Locale.getDefault(), "%03d", Prese), plCalMaxUV);
                oArticulo = Objetoart;
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    piPress = oArticulo.getPrese();
                    DialogoLin(true);
                } else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    this.Cancelar();
                }
            } else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                this.Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    /**
     * Inserts an Inventa row when none exists for the code and presentation, otherwise updates
     * units, quantity and date and sets the counted flag. Units are written with 0 decimals and quantity with piDeciCan
     * decimals. For traced articles (getTrz "1") with pcTipoTRZ not "0", each TmpONE row becomes
     * one InvTRZ row, and TmpONE is emptied afterwards.
     */
    private boolean GrabaLinea(Inventa oInventa, int Decimal) {
        boolean plOk = true;
        String pcSQL, pcValores, pcInsert;
        boolean plExiste = false;
        try {
            pcSQL = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = "
                    + oInventa.getiPrese();
            Cursor c = db.rawQuery(pcSQL, new String[]{oInventa.getcCodigo()});
            // Only checks whether any Inventa row exists for the code and presentation. Row
            // contents are not used.
            if (c.moveToFirst()) {
                do {
                    plExiste = true;
                } while (c.moveToNext());
            }
            c.close();

            if (!plExiste) {

                int siguienteID = gestorINVENTA.siguienteID();

                // Builds the values as SQL text: a new index from siguienteID, the code as a bound
                // parameter, the presentation, units with 0 decimals, quantity with piDeciCan
                // decimals, and the date as a bound parameter.
                pcValores = String.format(Locale.getDefault(), "%d", siguienteID) + ",?," + oInventa.getiPrese() + "," + MdShared.floatToString(oInventa.getdUnd(), 0) + "," + MdShared.floatToString(oInventa.getdCan(), piDeciCan) + ",?)";
                pcInsert = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha ) VALUES (" + pcValores;
                db.execSQL(pcInsert, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});
                // Relies on the oArticulo field still holding the article that was open in the
                // dialog, since the trace check uses it rather than the returned bean.
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {
                        pcSQL = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                        c = db.rawQuery(pcSQL, null);
                        if (c.moveToFirst()) {
                            do {
                                // Each TmpONE row gets the article's next trace line number from
                                // LineaNEXT and a fresh table index from siguienteID. Both are
                                // asked again on every pass, so they advance as rows are inserted.
                                int siguienteIDTrz = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo
                                        .getPrese());
                                String cValoresTRZ = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID())
                                        + ",?," + oInventa.getiPrese() + "," + String
                                        .format(Locale.getDefault(), "%d", siguienteIDTrz) + "," + MdShared.floatToString(c
                                        .getInt(12), 0) + "," + MdShared.floatToString(0, 4) + "," + MdShared
                                        .floatToString(c
                                                .getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                                pcInsert = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("
                                        + cValoresTRZ;
                                // TmpONE column 4 gives the lot, trimmed and passed through
                                // MdShared.LPAD with width 20; columns 5 to 8 give the four dates.
                                // Units come from column 12 and quantity from column 11.
                                db.execSQL(pcInsert, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(c.getString(4).trim(), 20),
                                        c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
                            } while (c.moveToNext());
                        }
                        c.close();
                        // Emptied after copying, so the trace rows of this article do not carry
                        // over to the next one.
                        db.delete("TmpONE", null, null);

                    }
                }





            } else {

                // An existing row gets the new units, quantity and date, and fiSiInven is set to
                // 1.
                pcSQL = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString(oInventa.getdUnd(), 0) + ", fdInvCan = " + MdShared.floatToString(oInventa.getdCan(), piDeciCan) + ", fcInvFecha = ?, fiSiInven = 1 WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
                db.execSQL(pcSQL, new Object[]{oInventa.getcFecha(), oInventa.getcCodigo()});

                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {
                        pcSQL = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                        c = db.rawQuery(pcSQL, null);
                        if (c.moveToFirst()) {
                            do {
                                int siguienteIDTrz = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo
                                        .getPrese());
                                String cValoresTRZ = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID())
                                        + ",?," + oInventa.getiPrese() + "," + String
                                        .format(Locale.getDefault(), "%d", siguienteIDTrz) + "," + MdShared.floatToString(c
                                        .getInt(12), 0) + "," + MdShared.floatToString(0, 4) + "," + MdShared
                                        .floatToString(c
                                                .getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                                pcInsert = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("
                                        + cValoresTRZ;
                                db.execSQL(pcInsert, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(c.getString(4).trim(), 20),
                                        c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
                            } while (c.moveToNext());
                        }
                        c.close();
                        db.delete("TmpONE", null, null);

                    }
                }



            }

        } catch (Exception e) {
            // Shows the error in a blocking dialog. The false return then makes
            // setOnSubmitListener show its own save error too.
            AvisoYN("ERROR (GrabaLinea)", e.getMessage(), getActivity());
            plOk = false;
        }

        return plOk;
    }

    /**
     * Replaces a counted line. When any Inventa row exists, it deletes all of them, also deletes
     * the trace rows when pcTipoTRZ is not "0" and Regraba is true, inserts one row with fiSiInven
     * 1, and copies TmpONE into InvTRZ for traced articles. When no row exists, nothing is written
     * and it still returns true.
     */
    private boolean ReGrabaLinea(Inventa oInventa, int Decimal, boolean Regraba) {
        boolean plOk = true;
        String pcSQL, pcValores, pcInsert;
        String pcSQL1;
        boolean plExiste = false;
        int piInd;

        try {
            pcSQL = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = "
                    + oInventa.getiPrese();
            Cursor c = db.rawQuery(pcSQL, new String[]{oInventa.getcCodigo()});
            if (c.moveToFirst()) {
                do {

                    piInd = c.getInt(0);
                    plExiste = true;
                } while (c.moveToNext());
            }
            c.close();


            if (plExiste == true) {


                pcSQL1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ?"
                        + " AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oInventa.getiPrese());


                db.execSQL(pcSQL1, new Object[]{oInventa.getcCodigo()});



                if (!pcTipoTRZ.trim().equals("0")) {
                    if(Regraba==true) {
                        // In this delete the presentation is written with three digits, so 5
                        // becomes "005".
                        pcSQL1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?"
                                + " AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", oInventa.getiPrese());

                        db.execSQL(pcSQL1, new Object[]{oInventa.getcCodigo()});

                    }


                }


                int siguienteID = gestorINVENTA.siguienteID();

                pcValores = String.format(Locale.getDefault(), "%d", siguienteID) + ",?," + oInventa.getiPrese() + "," + MdShared.floatToString(oInventa.getdUnd(), 0) + "," + MdShared.floatToString(oInventa.getdCan(), piDeciCan) + ",?,1)";
                pcInsert = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha,fiSiInven ) VALUES (" + pcValores;
                db.execSQL(pcInsert, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});

                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {

                        pcSQL = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                        c = db.rawQuery(pcSQL, null);
                        if (c.moveToFirst()) {
                            do {

                                int siguienteIDTrz = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo
                                        .getPrese());
                                String cValoresTRZ = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID())
                                        + ",?," + oInventa.getiPrese() + "," + String
                                        .format(Locale.getDefault(), "%d", siguienteIDTrz) + "," + MdShared.floatToString(c
                                        .getInt(12), 0) + "," + MdShared.floatToString(0, 0) + "," + MdShared
                                        .floatToString(c
                                                .getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                                pcInsert = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("
                                        + cValoresTRZ;
                                db.execSQL(pcInsert, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(c.getString(4).trim(), 20),
                                        c.getString(5), c.getString(6), c.getString(7), c.getString(8)});

                            } while (c.moveToNext());
                        }
                        c.close();
                        db.delete("TmpONE", null, null);
                    }
                }




            }
        } catch (Exception e) {
            AvisoYN("ERROR (ReGrabaLinea)", e.getMessage(), getActivity());
            plOk = false;
        }
        return plOk;
    }

    /**
     * Asks whether to annul a counted line. Yes deletes it through BorraLinea. Both buttons clear
     * plYa so list taps work again.
     */
    public void DialogAnu(String cart, int iPres) {
        Button btSi, btNo;
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTexto = (TextView) customDialog
                .findViewById(R.id.textView6);
        tvTexto.setText("¿Anulamos linea?");
        btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYa = false;
                customDialog.dismiss();
            }
        });
        btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYa = false;
                BorraLinea(cart, iPres);

                customDialog.dismiss();

            }
        });
        customDialog.show();

    }

    /**
     * Deletes the article's Inventa rows and, when pcTipoTRZ is not "0", its InvTRZ rows, then
     * always reloads through Hilo. On that reload, if ExisteLin finds no row, RellenaLineasFab
     * inserts a zeroed one, so the line comes back as pending with 0.
     */
    private void BorraLinea(String cArt, int iPres) {
        int piFil;
        String pcSQL;
        try {


            pcSQL = "SELECT * FROM Inventa" + " WHERE Inventa.fcInvArti = ?"
                    + " AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", iPres);

            Cursor c = db.rawQuery(pcSQL, new String[]{cArt});

            piFil = 0;
            if (c.moveToFirst()) {
                do {
                    piFil = piFil + 1;
                } while (c.moveToNext());
            }
            c.close();


            if (piFil > 0) {

                pcSQL = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ?" + " AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", iPres);
                db.execSQL(pcSQL, new Object[]{cArt});

                if (!pcTipoTRZ.trim().equals("0")) {
                    pcSQL = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" + " AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", iPres);
                    db.execSQL(pcSQL, new Object[]{cArt});
                }

            }
            Hilo task = new Hilo();
            task.execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reloads the current manufacturer's lines. onPreExecute shows a progress dialog and
     * onPostExecute rebuilds the screen on the UI thread; doInBackground reads the database off
     * it. Errors in the background step are ignored, and it always returns null.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        public Hilo() {
        }

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();

        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                RellenaLineasFab(piFabricante);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                progress2.dismiss();

                LinInvEntListAdapter LinvFab;
                // The full list is set first, and LinPreparadas replaces it straight away with the
                // filtered view selected by plPreparadas.
                LinvFab = new LinInvEntListAdapter(getActivity(), Lista_inventaPrin);
                lvART.setAdapter(LinvFab);
                LinPreparadas(plPreparadas);
                // Listeners are attached only after the first load, which is why nothing on the
                // list or fields responds before a manufacturer is chosen.
                Eventos();
                // A manufacturer without articles reopens the picker and shows a message on top of
                // it. DialogoAviso does not block here.
                if (Lista_inventaPrin.size() == 0) {

                    DialogoFabricante("Fabricantes");
                    DialogoAviso("", "No existen referencias para este fabricante", "", false);
                }
                lvART.setSelectionFromTop(piPosition, piOffset);
            } catch (Exception e) {
            }
        }
    }
}
