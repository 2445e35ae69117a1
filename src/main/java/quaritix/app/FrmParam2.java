/*
 * Settings screen: onCreateView binds the checkboxes, text fields and spinners from its layout,
 * fills them from the private SharedPreferences file "parametros" in cargarParametros2, and only
 * then attaches the hint-toast listeners in eventos. On Save, DialogoAviso shows a Si/No dialog
 * and blocks the click in a nested message loop until the user answers, leaving the answer in
 * plResul. A yes makes grabar2 write every control back to the same preferences and copy the
 * resulting XML file to a backup folder. Then the host activity is told through itfParam2 to go
 * back to the main screen. Each sort-order spinner is stored as one boolean key per option, with
 * only the selected option's key true. A database query at view creation decides whether chkAviOBJ
 * is shown.
 */
package quaritix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import quaritix.adapters.ComboAdapterSimple;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Combo;
import quaritix.beans.MdShared;

public class FrmParam2 extends Fragment {

    /**
     * Dialog built by DialogoAviso; the Si, No and Aceptar click listeners dismiss it through this
     * field, so it always refers to the dialog shown last.
     */
    private  Dialog customDialog = null;
    /**
     * Created only when DialogoAviso is asked for Si/No buttons; its callback throws on every
     * message, and that throw is what ends the nested Looper.loop that blocks the caller.
     */
    private Handler handler = null;

    private GestorBD myBDAdapter;
    /**
     * Writable database obtained in AbrirBD and wrapped by gestorGEN; the helper that owns it is
     * closed in the finally block at the end of onCreateView.
     */
    private SQLiteDatabase db; //Base de Datos propia
    /**
     * Each checkbox is tied to one boolean preference key: cargarParametros2 reads it and grabar2
     * writes the same key, so a key renamed in one method and not the other silently loses that
     * setting.
     */
    private CheckBox chkAutoART, chkResumida,chkEan, chkSimple, chkFicha,chkComienza,chkMaxUV,
            chkPDF,chkCatalogo,chkCodCata,chkImgSD,chkRecordar,chkExce,chkExceRecarga,chkCompletaProm,
            chkLinsinTRZ,chkLinsinTRZRecarga,chkImpOrden,chkTRZ,chkModFicha,chkAviOBJ,chkFichaColor,chkCComienza,chkAutoCLI;
    /**
     * Numeric fields shown zero-padded to four digits; grabar2 parses them back to ints with a
     * per-field fallback when the text is not numeric.
     */
    private EditText etRetardo,etRetardoli,etImgMax;
    private Button btncancel, btngrabar;
    private Spinner spOrdArt,spOrdCli, spFicha, spConcep,spEst,spRecar,spVistaCatalogo;
    /**
     * Holds the last Combo created in cargaSpVistaCatalogo; the spinner itself reads the list, not
     * this field.
     */
    private Combo oCombo;
    private GestorGeneral gestorGEN;

    /**
     * Catalog view option, 1-based: spinner index plus one. It is saved as OpcionVerCata;
     * selecting Grupos (index 1) stores 2, and a fresh install starts at 1.
     */
    private int piVistaCatalogo=1;

    /**
     * Client sort labels; index order must match the keys nomf, nomc, clicod and clidir used by
     * cargarParametros2 and grabar2 through OrdenCliente.
     */
    private final String[] pcOrdCli    =  new String[]{"Nombre Fiscal","Nombre Comercial","Codigo","Direccion"};
    private final ArrayList<String> ArrOrdCli   = new ArrayList<>();
    private ArrayAdapter<String> OrdCliAdapter;

    /**
     * Article sort labels; indexes 0, 1, 2 map to the keys descripcion, codigo and familia.
     */
    private final String[] pcOrdArt    =  new String[]{"Descripcion","Codigo","Familia/Subfamilia"};
    private final ArrayList<String> ArrOrdArt   = new ArrayList<>();
    private ArrayAdapter<String> OrdArtAdapter;

    /**
     * Ficha sort labels; indexes 0, 1, 2 map to the keys desFich, codFich and famFich.
     */
    private final String[] pcOrdFich    =  new String[]{"Descripcion","Codigo","Familia/Subfamilia"};
    private final ArrayList<String> ArrOrdFich = new ArrayList<>();
    private ArrayAdapter<String> OrdFichAdapter;

    /**
     * Concept sort labels; indexes 0, 1, 2 map to the keys cmdes, cmcod and cmtip.
     */
    private final String[] pcOrdConcep    =  new String[]{"Descripcion","Codigo","Tipo(S/E)"};
    private final ArrayList<String> ArrOrdConcep = new ArrayList<>();
    private ArrayAdapter<String> OrdConcepAdapter;

    /**
     * Statistics sort labels; indexes 0 to 3 map to desest, codest, famest and ultest.
     */
    private final String[] pcOrdEst    =  new String[]{"Descripcion","Codigo","Familia/Subfamilia","Ult.Compra"};
    private final ArrayList<String> ArrOrdEst    = new ArrayList<>();
    private ArrayAdapter<String> OrdEstAdapter;

    /**
     * Recarga sort labels; indexes 0 to 5 map to RecCod, RecDes, RecFam, RecDiv, RecCar and
     * RecSec.
     */
    private final String[] pcOrdRec    =  new String[]{"Codigo","Descripcion","Familia","Division","Carga","Seccion"};
    private final ArrayList<String> ArrOrdRec    = new ArrayList<>();
    private ArrayAdapter<String> OrdRecAdapter;
    /**
     * Answer of the last Si/No dialog. Si sets it true and No sets it false before posting the
     * message that ends the nested loop, so the save button reads a settled value right after
     * DialogoAviso returns.
     */
    private boolean plResul;

    /**
     * Takes no arguments; every value on screen comes from preferences and the database when the
     * view is created.
     */
    public static FrmParam2 newInstance() { return new FrmParam2(); }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Host contract: irPripag is called after Cancel and after a confirmed save, to leave this
     * screen.
     */
    public interface itfParam2 {
        void irPripag();
    }
    //Interface de comunicacion para poder volver a la pantalla principal
    itfParam2 mCallback;
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        try {
            // Fails fast when the host does not implement itfParam2, because both buttons call
            // mCallback without a null check.
            if (context instanceof itfParam2)
                mCallback = (itfParam2) context;
            else
                throw new RuntimeException(context.toString()+ " must implement OnFragmentInteractionListener");
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pantalla_param2, container, false);

        chkResumida = (CheckBox) rootView.findViewById(R.id.chkResumida);
        chkRecordar = (CheckBox)rootView.findViewById(R.id.chkRecordar);
        chkCatalogo = (CheckBox)rootView.findViewById(R.id.chkcatalogo);
        chkCodCata=(CheckBox)rootView.findViewById(R.id.chkCodCata);
        etRetardo = (EditText) rootView.findViewById(R.id.etRetardo);
        etRetardoli = (EditText) rootView.findViewById(R.id.etRetardoli);
        chkImgSD = (CheckBox) rootView.findViewById(R.id.chkImgSD);
        chkSimple = (CheckBox) rootView.findViewById(R.id.chkSimple);
        chkFicha = (CheckBox) rootView.findViewById(R.id.chkFicha);
        chkFichaColor = (CheckBox) rootView.findViewById(R.id.chkfichacolor);
        chkEan = (CheckBox) rootView.findViewById(R.id.chkEan);
        chkComienza = (CheckBox) rootView.findViewById(R.id.chkComienza);
        chkMaxUV = (CheckBox) rootView.findViewById(R.id.chkMaxUV);
        chkCComienza = (CheckBox) rootView.findViewById(R.id.chkCComienza);
        chkPDF = (CheckBox) rootView.findViewById(R.id.chkpdf);
        chkExce = (CheckBox) rootView.findViewById(R.id.chkCantidad);
        chkExceRecarga = (CheckBox) rootView.findViewById(R.id.chkCantidad2);
        chkLinsinTRZ = (CheckBox) rootView.findViewById(R.id.chkNoTRZ);
        chkLinsinTRZRecarga = (CheckBox) rootView.findViewById(R.id.chkNoTRZ2);
        chkImpOrden = (CheckBox) rootView.findViewById(R.id.chkimporden);
        chkTRZ=rootView.findViewById(R.id.chkordentrz);
        chkModFicha=rootView.findViewById(R.id.chkmodficha);
        chkAviOBJ=rootView.findViewById(R.id.chkAviObj);
        chkCompletaProm=rootView.findViewById(R.id.chkCompletaProm);
        chkAutoCLI=rootView.findViewById(R.id.chkAutocomCli);
        chkAutoART=rootView.findViewById(R.id.chkAutocomART);

        etImgMax = (EditText) rootView.findViewById(R.id.etImgMax);
        spOrdArt = (Spinner) rootView.findViewById(R.id.spOrdenArt);
        spOrdCli = (Spinner) rootView.findViewById(R.id.spOrdenCli);
        spFicha = (Spinner) rootView.findViewById(R.id.spOrdFicha);
        spConcep = (Spinner) rootView.findViewById(R.id.spConceptos);
        spEst=(Spinner)rootView.findViewById(R.id.spEstadisticas);
        spRecar=(Spinner)rootView.findViewById(R.id.spRecarga);
        spVistaCatalogo = rootView.findViewById(R.id.spVistaCatalogo);


        // Must run after every control above is bound and before eventos(), so restoring saved
        // values through setChecked does not fire the hint listeners and flood the screen with
        // toasts.
        cargarParametros2();

        //============CABARGA SPINNER DE VISTA DEL CATALOGO
        spVistaCatalogo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner index is zero-based while the saved option is one-based;
                // cargarParametros2 subtracts one when restoring.
                piVistaCatalogo=position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btncancel = (Button) rootView.findViewById(R.id.btncancel);
        btncancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Leaves without writing anything, so edits made on this screen are discarded.
                mCallback.irPripag();
            }
        });

        btngrabar = (Button) rootView.findViewById(R.id.btnok);
        btngrabar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // With pblbloq true this call does not return until Si or No is pressed, because
                // DialogoAviso runs a nested Looper.loop; plResul is therefore already set when
                // the next line reads it.
                DialogoAviso("Parametros","¿Graba modificación?","",true,true,false);
                if (plResul) {
                    // Saving comes before navigation so the preferences and their backup copy are
                    // written before the main screen can read them.
                    grabar2();
                    mCallback.irPripag();
                }
            }
        });

        // Listeners are attached only now, after loading, for the reason given where
        // cargarParametros2 is called.
        eventos();

        // The database is opened only to ask whether the distributor condition holds: chkAviOBJ is
        // shown when it does and hidden otherwise. Any exception leaves the visibility from the
        // layout, and the finally block closes the helper whenever AbrirBD created it, even if
        // opening then failed.
        try {if (AbrirBD()){
                if (DistribuidorGRE()){
                    chkAviOBJ.setVisibility(View.VISIBLE);}
                else{
                    chkAviOBJ.setVisibility(View.GONE);}}} catch (Exception ignored) {}
        finally { if (myBDAdapter != null) myBDAdapter.close(); }

        getString(R.string.version);
        return rootView;
    }


    /**
     * Fills the six sort spinners with their labels first, since setSelection needs an adapter,
     * then sets every control from the parametros preferences. Each sort spinner is restored by an
     * if-chain over its option keys: the first key found true wins, and one key in the chain
     * defaults to true so a fresh install still lands on a fixed option.
     */
    public void cargarParametros2() {
        CargaSpOrdArt(); CargaSpOrdCli(); CargaSpOrdFich();CargaSpOrdConcep();
        CargaSpOrdEst(); CargaSpOrdReca();
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

        // Chain order differs from index order: nomf, clicod, clidir, then nomc. With no saved
        // keys nomc defaults to true, so a first run selects index 1, Nombre Comercial.
        if(prefs.getBoolean("nomf", false)){
            spOrdCli.setSelection(0);
        }else if (prefs.getBoolean("clicod", false)){
            spOrdCli.setSelection(2);
        }else if (prefs.getBoolean("clidir", false)){
            spOrdCli.setSelection(3);
        }else if (prefs.getBoolean("nomc", true)){
            spOrdCli.setSelection(1);
        }else{spOrdCli.setSelection(1);}
        chkCComienza.setChecked(prefs.getBoolean("clicomienza", false));

        // With no saved keys codigo defaults to true, selecting index 1, Codigo; after a save
        // exactly one of the three keys is true.
        if(prefs.getBoolean("descripcion", false)){
            spOrdArt.setSelection(0);
        }else if (prefs.getBoolean("familia", false)){
            spOrdArt.setSelection(2);
        }else if (prefs.getBoolean("codigo", true)){
            spOrdArt.setSelection(1);
        }else{spOrdArt.setSelection(1);}

        chkResumida.setChecked(prefs.getBoolean("resumida", false));
        chkRecordar.setChecked(prefs.getBoolean("recordar", false));
        chkComienza.setChecked(prefs.getBoolean("comienza", false));
        chkMaxUV.setChecked(prefs.getBoolean("MaxUV", true));
        chkSimple.setChecked(prefs.getBoolean("simple", false));

        // Same scheme for the ficha order: with nothing saved codFich defaults to true, selecting
        // index 1.
        if (prefs.getBoolean("desFich", false)){
            spFicha.setSelection(0);
        }else if (prefs.getBoolean("famFich", false)){
            spFicha.setSelection(2);
        }else if (prefs.getBoolean("codFich", true)){
            spFicha.setSelection(1);
        }else{spFicha.setSelection(1);}

        chkFicha.setChecked(prefs.getBoolean("ficha", true));
        // Visibility is set by hand here because the chkFicha listener that normally toggles
        // spFicha is attached later, in eventos.
        if(chkFicha.isChecked()) spFicha.setVisibility(View.VISIBLE); else spFicha.setVisibility(View.GONE);
        chkFichaColor.setChecked(prefs.getBoolean("fichaColor", true));
        chkModFicha.setChecked(prefs.getBoolean("ModFicha", false));
        chkCatalogo.setChecked(prefs.getBoolean("catalogo", true));
        chkCodCata.setChecked(prefs.getBoolean("codartcata", false));

        // Defaults to 1, the first catalog view, which becomes spinner index 0 below.
        piVistaCatalogo=prefs.getInt("OpcionVerCata",1);

        // Built here rather than with the other spinners because its selection depends on the
        // option just read.
        cargaSpVistaCatalogo(piVistaCatalogo-1);

        // With nothing saved cmcod defaults to true, selecting index 1, Codigo.
        if (prefs.getBoolean("cmdes", false)) {
            spConcep.setSelection(0);
        } else if (prefs.getBoolean("cmtip", false)) {
            spConcep.setSelection(2);
        } else if (prefs.getBoolean("cmcod", true)) {
            spConcep.setSelection(1);
        } else {
            spConcep.setSelection(1);
        }

        // ultest is tested after famest; with nothing saved codest defaults to true, selecting
        // index 1.
        if (prefs.getBoolean("desest", false)){
            spEst.setSelection(0);
        }else if (prefs.getBoolean("famest", false)){
            spEst.setSelection(2);
        }
        else if (prefs.getBoolean("ultest", false)){
            spEst.setSelection(3);
        }else if (prefs.getBoolean("codest", true)){
            spEst.setSelection(1);
        }else{spEst.setSelection(1);}


        // RecCar and the keys after it default to true, so with no saved keys the chain stops at
        // RecCar and selects index 4, Carga. RecSec and RecDes are reached only when RecCar was
        // saved as false, which grabar2 does for every choice other than Carga.
        if(prefs.getBoolean("RecCod", false)){
            spRecar.setSelection(0);
        }else if (prefs.getBoolean("RecFam", false)){
            spRecar.setSelection(2);
        }else if(prefs.getBoolean("RecDiv", false)){
            spRecar.setSelection(3);
        }else if(prefs.getBoolean("RecCar", true)){
            spRecar.setSelection(4);
        }
        else if(prefs.getBoolean("RecSec", true)){
            spRecar.setSelection(5);
        }else if(prefs.getBoolean("RecDes", true)){
            spRecar.setSelection(1);
        }else{spRecar.setSelection(1);}

        chkImgSD.setChecked(prefs.getBoolean("sdIMG", false));
        chkEan.setChecked(prefs.getBoolean("ean", true));
        chkPDF.setChecked(prefs.getBoolean("impripdf", false));

        chkExce.setChecked(prefs.getBoolean("EanExce", false));
        chkExceRecarga.setChecked(prefs.getBoolean("EanExceRec", false));

        chkTRZ.setChecked(prefs.getBoolean("Ordtrz", false));

        chkLinsinTRZ.setChecked(prefs.getBoolean("LinNoTRZ", false));
        chkLinsinTRZRecarga.setChecked(prefs.getBoolean("LinNoTRZRec", false));

        chkImpOrden.setChecked(prefs.getBoolean("ImpOrden", false));
        chkAviOBJ.setChecked(prefs.getBoolean("AviObj", true));

        chkCompletaProm.setChecked(prefs.getBoolean("CompletaProm", false));

        chkAutoART.setChecked(prefs.getBoolean("autoArt", false));
        chkAutoCLI.setChecked(prefs.getBoolean("autoCli", false));

        // %04d pads to four digits: a saved 0 shows as 0000, 250 as 0250, and the image default
        // 3000 as 3000.
        etRetardo.setText(String.format(Locale.getDefault(),"%04d", prefs.getInt("retardobt", 0)));
        etRetardoli.setText(String.format(Locale.getDefault(),"%04d", prefs.getInt("retardobtli", 0)));
        etImgMax.setText(String.format(Locale.getDefault(),"%04d", prefs.getInt("imgmax", 3000)));
    }

    /**
     * Writes every control to the parametros preferences in one editor, then copies the resulting
     * XML file to the backup folder. Sort spinners are saved as one boolean per option through the
     * Orden helpers, only the selected one true, which is the shape the if-chains in
     * cargarParametros2 expect.
     */
    public void grabar2() {

        int retar; int retli, maxpx;

        // Empty or non-numeric text falls back to 0 for both delays and to 3000 for the image
        // limit; the check goes through MdShared.isNumerico and the parse through StringToInteger,
        // which itself returns 0 on failure.
        if (MdShared.isNumerico(etRetardo.getText().toString().trim(), 0)) retar = StringToInteger(etRetardo.getText().toString().trim());else retar=0;
        if (MdShared.isNumerico(etRetardoli.getText().toString().trim(), 0)) retli = StringToInteger(etRetardoli.getText().toString().trim());else retli=0;
        if (MdShared.isNumerico(etImgMax.getText().toString().trim(), 0)) maxpx = StringToInteger(etImgMax.getText().toString().trim());else maxpx=3000;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit();
        // Selecting Codigo (index 2) writes nomf false, nomc false, clicod true and clidir false,
        // which cargarParametros2 restores through its clicod branch.
        editor.putBoolean("nomf",OrdenCliente(0));
        editor.putBoolean("nomc",OrdenCliente(1));
        editor.putBoolean("clicod",OrdenCliente(2));
        editor.putBoolean("clidir",OrdenCliente(3));

        editor.putBoolean("descripcion",OrdenArt(0));
        editor.putBoolean("codigo",OrdenArt(1));
        editor.putBoolean("familia",OrdenArt(2));
        editor.putBoolean("resumida",chkResumida.isChecked());
        editor.putBoolean("catalogo",chkCatalogo.isChecked());
        editor.putBoolean("codartcata",chkCodCata.isChecked());
        editor.putBoolean("sdIMG",chkImgSD.isChecked());
        editor.putBoolean("simple",chkSimple.isChecked());
        editor.putBoolean("ficha",chkFicha.isChecked());
        editor.putBoolean("fichaColor",chkFichaColor.isChecked());
        editor.putBoolean("ean",chkEan.isChecked());
        editor.putBoolean("impripdf",chkPDF.isChecked());
        editor.putBoolean("desest",OrdEsta(0));
        editor.putBoolean("codest",OrdEsta(1));
        editor.putBoolean("famest",OrdEsta(2));
        editor.putBoolean("ultest",OrdEsta(3));
        
        // All six keys are written, false ones included; writing RecCar as false is what stops its
        // true default from taking over on the next load.
        editor.putBoolean("RecCod",OrdRec(0));
        editor.putBoolean("RecDes",OrdRec(1));
        editor.putBoolean("RecFam",OrdRec(2));
        editor.putBoolean("RecDiv",OrdRec(3));
        editor.putBoolean("RecCar",OrdRec(4));
        editor.putBoolean("RecSec",OrdRec(5));

        editor.putBoolean("cmdes",OrdenConcep(0));
        editor.putBoolean("cmcod",OrdenConcep(1));
        editor.putBoolean("cmtip",OrdenConcep(2));
        editor.putInt("retardobt",retar);
        editor.putInt("retardobtli",retli);
        editor.putInt("imgmax",maxpx);
        editor.putBoolean("recordar",chkRecordar.isChecked());
        editor.putBoolean("comienza",chkComienza.isChecked());
        editor.putBoolean("MaxUV",chkMaxUV.isChecked());
        editor.putBoolean("EanExce",chkExce.isChecked());
        editor.putBoolean("EanExceRec",chkExceRecarga.isChecked());

        editor.putBoolean("LinNoTRZ",chkLinsinTRZ.isChecked());
        editor.putBoolean("LinNoTRZRec",chkLinsinTRZRecarga.isChecked());
        editor.putBoolean("ImpOrden",chkImpOrden.isChecked());
        editor.putBoolean("AviObj",chkAviOBJ.isChecked());
        editor.putBoolean("CompletaProm",chkCompletaProm.isChecked());

        editor.putBoolean("autoCli",chkAutoCLI.isChecked());
        editor.putBoolean("autoArt",chkAutoART.isChecked());
        editor.putBoolean("Ordtrz",chkTRZ.isChecked());
        editor.putBoolean("ModFicha",chkModFicha.isChecked());

        editor.putBoolean("clicomienza",chkCComienza.isChecked());
        // Saved one-based, as held in piVistaCatalogo.
        editor.putInt("OpcionVerCata",piVistaCatalogo);
        editor.putBoolean("desFich",OrdenFich(0));
        editor.putBoolean("codFich",OrdenFich(1));
        editor.putBoolean("famFich",OrdenFich(2));
        // commit writes synchronously, so parametros.xml is on disk before CopiarParmShared reads
        // it; an asynchronous apply could let the backup copy older values.
        editor.commit();

        CopiarParmShared();

    }

    /**
     * True only when opt_camp equals the client spinner's selected index; with Direccion selected
     * (index 3) it returns true for 3 and false for 0 to 2.
     */
    private boolean OrdenCliente(final int opt_camp) {
        boolean res = false;
        if (spOrdCli.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spOrdCli.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spOrdCli.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        if (spOrdCli.getSelectedItemPosition() == 3 && opt_camp == 3) res = true;
        return res;
    }

    /**
     * Same test for the article spinner; with Descripcion selected only opt_camp 0 gives true.
     */
    private boolean OrdenArt(final int opt_camp) {
        boolean res = false;
        if (spOrdArt.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spOrdArt.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spOrdArt.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        return res;
    }

    /**
     * Same test for the ficha spinner; indexes outside 0 to 2 always give false.
     */
    private boolean OrdenFich(final int opt_camp) {
        boolean res = false;
        if (spFicha.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spFicha.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spFicha.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        return res;
    }

    /**
     * Same test for the statistics spinner, covering its four options.
     */
    private boolean OrdEsta(final int opt_camp) {
        boolean res = false;
        if (spEst.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spEst.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spEst.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        if (spEst.getSelectedItemPosition() == 3 && opt_camp == 3) res = true;
        return res;
    }

    /**
     * Same test for the Recarga spinner, covering its six options; with Seccion selected only
     * opt_camp 5 gives true.
     */
    private boolean OrdRec(final int opt_camp) {
        boolean res = false;
        if (spRecar.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spRecar.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spRecar.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        if (spRecar.getSelectedItemPosition() == 3 && opt_camp == 3) res = true;
        if (spRecar.getSelectedItemPosition() == 4 && opt_camp == 4) res = true;
        if (spRecar.getSelectedItemPosition() == 5 && opt_camp == 5) res = true;

        return res;
    }

    /**
     * Same test for the concept spinner, covering its three options.
     */
    private boolean OrdenConcep(final int opt_camp) {
        boolean res = false;
        if (spConcep.getSelectedItemPosition() == 0 && opt_camp == 0) res = true;
        if (spConcep.getSelectedItemPosition() == 1 && opt_camp == 1) res = true;
        if (spConcep.getSelectedItemPosition() == 2 && opt_camp == 2) res = true;
        return res;
    }

    /**
     * Parses a whole number after trimming; any NumberFormatException yields 0. Commas are turned
     * into dots first, so text like 1,5 becomes 1.5, which parseInt rejects, giving 0.
     */
    private int StringToInteger(final String psNumero) {
        int liResul = 0;
        try{
            liResul =Integer.parseInt(psNumero.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return liResul;
        }
        return liResul;
    }

     /**
      * Builds the six catalog view options with codes 001 to 006, in the order that
      * piVistaCatalogo minus one indexes, then selects seleccion. Any failure is shown as a long
      * toast and not rethrown.
      */
     private void cargaSpVistaCatalogo(int seleccion) {
        try {

            ArrayList<Combo> spinList = new ArrayList<>();
            spinList.add(oCombo = new Combo("001", "Division/Familia/SubFamilia"));
            spinList.add(oCombo = new Combo("002", "Grupos"));
            spinList.add(oCombo = new Combo("003", "Secciones"));
            spinList.add(oCombo = new Combo("004", "Fabricantes"));
            spinList.add(oCombo = new Combo("005", "Marcas"));
            spinList.add(oCombo = new Combo("006", "Clases"));
            ComboAdapterSimple myadapter = new ComboAdapterSimple(getActivity(), spinList);
            spVistaCatalogo.setAdapter(myadapter);
            spVistaCatalogo.setSelection(seleccion);
        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the labels into the backing list, binds it with the item_spventa row layout and the
     * platform dropdown row, and preselects index 0, which cargarParametros2 then replaces with
     * the saved choice. Errors become a toast prefixed with the method label.
     */
    private void CargaSpOrdCli() {
        try {
            ArrOrdCli.addAll(Arrays.asList(pcOrdCli));
            OrdCliAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdCli);
            OrdCliAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdCli.setAdapter(OrdCliAdapter);
            spOrdCli.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerCLI() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as the client spinner, for the three article sort labels.
     */
    private void CargaSpOrdArt() {
        try {
            ArrOrdArt.addAll(Arrays.asList(pcOrdArt));
            OrdArtAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdArt);
            OrdArtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdArt.setAdapter(OrdArtAdapter);
            spOrdArt.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerART() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern, for the ficha sort labels on spFicha.
     */
    private void CargaSpOrdFich() {
        try {
            ArrOrdFich.addAll(Arrays.asList(pcOrdFich));
            OrdFichAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdFich);
            OrdFichAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFicha.setAdapter(OrdFichAdapter);
            spFicha.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerFicha() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern, for the concept sort labels.
     */
    private void CargaSpOrdConcep() {
        try {
            ArrOrdConcep.addAll(Arrays.asList(pcOrdConcep));
            OrdConcepAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdConcep);
            OrdConcepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spConcep.setAdapter(OrdConcepAdapter);
            spConcep.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerConcep() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern, for the four statistics sort labels.
     */
    private void CargaSpOrdEst() {
        try {
            ArrOrdEst.addAll(Arrays.asList(pcOrdEst));
            OrdEstAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdEst);
            OrdEstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spEst.setAdapter(OrdEstAdapter);
            spEst.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerEsta() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern, for the six Recarga sort labels.
     */
    private void CargaSpOrdReca() {
        try {
            ArrOrdRec.addAll(Arrays.asList(pcOrdRec));
            OrdRecAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, ArrOrdRec);
            OrdRecAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spRecar.setAdapter(OrdRecAdapter);
            spRecar.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),"CargarSpinnerReca() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a modal dialog with a title and two message lines. pbBoton chooses the Si/No row over
     * the single Aceptar row, and pblbloq makes the call block until the dialog is answered; the
     * choice is reported through plResul.
     */
    public void DialogoAviso(String ptitulo,String linea1,String linea2,boolean pbBoton,boolean pblbloq, final boolean pbexit) {

        if (pbBoton) {
            // The callback throws on every message; thrown inside the nested Looper.loop below, it
            // unwinds that loop and returns control to whoever called DialogoAviso.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it, so a Si/No dialog can end only through
        // its buttons, and those are what end the blocking loop.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvtitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvtitulo.setText(ptitulo);

        TextView tvmsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvmsj1.setText(linea1);

        TextView tvmsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvmsj2.setText(linea2);

        LinearLayout lyBtSiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvmsj1.setText(linea1);
        final Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        final Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        final Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        LinearLayout lline1 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);

        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        lline1.setBackgroundResource(R.drawable.degradado_rojo);

        // Only one button row is visible at a time: Aceptar for plain notices, Si/No for
        // questions.
        if (!pbBoton) {
            lyBtSiNo.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        } else {
            lyBtSiNo.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // plResul is set before the message is posted, so the value is in place when the
                // loop unwinds in DialogoAviso.
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btAceptar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();

        // Bloquea hasta que el handler lance la excepcion al pulsar Si/No
        if (pblbloq) {
            // Called from a click listener, this nests the main thread's message loop so taps on
            // the dialog are still dispatched; the RuntimeException thrown by the handler is
            // caught here, letting DialogoAviso return.
            try {Looper.loop();}catch (RuntimeException e2){
           }
        }
    }

    /**
     * Attaches checkbox listeners, most of which show a short hint toast beside the box through
     * showCheatSheet describing the state just chosen. It runs after cargarParametros2, so
     * restoring saved values stays silent.
     */
    private void eventos() {

        chkFicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prbFicha) {
                // Besides the hint, this keeps spFicha visible only while grouped ficha is on,
                // matching what cargarParametros2 sets at load.
                if (prbFicha) {
                    spFicha.setVisibility(View.VISIBLE);
                    showCheatSheet(buttonView, "Ver Ficha Agrupada");
                } else {
                    spFicha.setVisibility(View.GONE);
                    showCheatSheet(buttonView, "Ver Ficha por articulos");
                }
            }
        });

        chkImgSD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcImgSD) {
                if (prcImgSD) {
                    showCheatSheet(buttonView, "Imagenes en la SD");
                } else {
                    showCheatSheet(buttonView, "Imagenes en el dispositivo");
                }
            }
        });

        chkSimple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcSimple) {
                if (prcSimple) {
                    showCheatSheet(buttonView, "Listado de articulos sin imagen");
                } else {
                    showCheatSheet(buttonView, "Listado de articulos con imagen");
                }
            }
        });

        chkFichaColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcicha) {
                if (prcicha) {
                    showCheatSheet(buttonView, "Ver ficha con articulos proximos a caducar en la ficha");
                } else {
                    showCheatSheet(buttonView, "Ver ficha sin articulos proximos a caducar en ficha");
                }
            }
        });

        chkEan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prbEan) {
            }
        });

        chkComienza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prbcompbusca) {
                if (prbcompbusca) {
                    showCheatSheet(buttonView, "Busqueda por defecto comienza por...");
                } else {
                    showCheatSheet(buttonView, "Busqueda por defecto contiene");
                }
            }
        });

        chkMaxUV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prenabled) {
                if (prenabled) {
                    showCheatSheet(buttonView, "Tener en cuenta la maxima unidad de venta en todas las operaciones");
                } else {
                    showCheatSheet(buttonView, "Tener en cuenta la maxima unidad de ventas solo en ventas");
                }
            }
        });

        chkCComienza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcCComienza) {
                if (prcCComienza) {
                    showCheatSheet(buttonView, "Busqueda por defecto comienza por...");
                } else {
                    showCheatSheet(buttonView, "Busqueda por defecto contiene");
                }
            }
        });

        chkPDF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcImpriPDF) {
                if (prcImpriPDF) {
                    showCheatSheet(buttonView, "Poder elegir tipo de impresion ");
                } else {
                    showCheatSheet(buttonView, "Impresion por impresora");
                }
            }
        });

        // Hint appears only when switched on; switching off shows nothing.
        chkExce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prceExc) {
                if (prceExc) {
                    showCheatSheet(buttonView, "Aviso cantidad excedica al recoger Trazabilidad");
                }
            }
        });

        // Same as chkExce, for the Recarga variant.
        chkExceRecarga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prceExcRec) {
                if (prceExcRec) {
                    showCheatSheet(buttonView, "Aviso cantidad excedica al recoger Trazabilidad en recargas");
                }
            }
        });

        // Hint appears only when switched on.
        chkLinsinTRZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean preLinsinTRZ) {
                if (preLinsinTRZ) {
                    showCheatSheet(buttonView, "Ver Lineas sin trazabilidad en documentos");
                }
            }
        });

        chkLinsinTRZRecarga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prechkLinsinTRZRecarga) {
                if (prechkLinsinTRZRecarga) {
                    showCheatSheet(buttonView, "Ver Lineas sin trazabilidad en Recargas ");
                }
            }
        });

        chkImpOrden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean preImpOrden) {
                if (preImpOrden) {
                    showCheatSheet(buttonView, "Imprimir por orden recogida TRZ ");
                }
                else{showCheatSheet(buttonView, "Imprimir por orden linea - sublinea ");}
            }
        });

        chkTRZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prchkOrdentrz) {
                if (prchkOrdentrz) {
                    showCheatSheet(buttonView, "Orden trazabilidad por familias");
                }
                else{showCheatSheet(buttonView, "Orden de trazabilidad por articulos");}
            }
        });

        chkModFicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcModFicha) {
                if (prcModFicha) {
                    showCheatSheet(buttonView, "Modificar linea desde la ficha");
                }
                else{showCheatSheet(buttonView, "Nueva linea desde la ficha");}
            }
        });

        chkResumida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcKeowsum) {
                if (prcKeowsum) {
                    showCheatSheet(buttonView, "Mostrar descripcion resumida en Articulos");
                }
                else{showCheatSheet(buttonView, "Mostrar descripcion completa en articulos");}
            }
        });

        chkRecordar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcRecordar) {
                if (prcRecordar) {
                    showCheatSheet(buttonView, "Recordar ultimo articulo vendido en el catalogo");
                }
                else{showCheatSheet(buttonView, "No recordar ultimo articulo vendido en el catalogo");}
            }
        });

        chkCatalogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcCatalogo) {
                if (prcCatalogo) {
                    showCheatSheet(buttonView, "Activa venta por catalogo ");
                }
                else{showCheatSheet(buttonView, "Desactivada venta por catalogo");}
            }
        });

        chkCodCata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcCodCata) {
                if (prcCodCata) {
                    showCheatSheet(buttonView, "Visualizar codigo de articulo en catalogo");
                }
                else{showCheatSheet(buttonView, "No Visualizar codigo de articulo en catalogo");}
            }
        });

        chkAviOBJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcAviObOBJ) {
                if (prcAviObOBJ) {
                    showCheatSheet(buttonView, "Ver aviso de objetivos al finalizar documento");
                }
                else{showCheatSheet(buttonView, "No mostrar aviso de objetivos al finalizar documento");}
            }
        });

        chkCompletaProm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcCompletaProm) {
                if (prcCompletaProm) {
                    showCheatSheet(buttonView, "Muestra los proximos tramos de las promociones al finalizar el documento");
                }
                else{showCheatSheet(buttonView, "No Muestra los proximos tramos de las promociones al finalizar el documento");}
            }
        });

        chkAutoART.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcAutoART) {
                if (prcAutoART) {
                    showCheatSheet(buttonView, "Muestra lista de Articulos segun la prediccion de texto");
                }
                else{showCheatSheet(buttonView, "No Muestra lista de Articulos segun la prediccion de texto");}
            }
        });


        chkAutoCLI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean prcAutoCLI) {
                if (prcAutoCLI) {
                    showCheatSheet(buttonView, "Muestra lista de clientes segun la prediccion de texto");
                }
                else{showCheatSheet(buttonView, "No Muestra lista de clientes segun la prediccion de texto");}
            }
        });
    }

    /**
     * Copies the preferences XML from the app's shared_prefs folder to CopiasParam/parametros
     * under the folder given by MdShared.RutaBD. Failures are reported with short toasts and
     * printed stack traces, never thrown to the caller.
     */
    public void CopiarParmShared(){

        Context context =getActivity();
        String PackageName = context.getPackageName();
        // SharedPreferences named parametros are stored by the platform as
        // shared_prefs/parametros.xml under the app's data directory.
        String direntrada=context.getApplicationInfo().dataDir + "/shared_prefs/parametros.xml";
        String direcsalida= MdShared.RutaBD(context)+"CopiasParam/" + "parametros";
        File fentrada=new File(direntrada);
        File fsalida=new File(direcsalida);
        File dirsalida=new File(MdShared.RutaBD(context)+"CopiasParam/");
        InputStream entrada = null;
        boolean res=false;

        // An existing copy is deleted first; the folder is created only when no copy exists, since
        // an existing copy means the folder is already there.
        if(fsalida.exists()) {
            fsalida.delete();
        }else{if(!dirsalida.exists()){dirsalida.mkdirs();} }
        OutputStream salida = null;
        // res becomes true only when the source opens, and is reset to false when the destination
        // cannot be opened.
        try {
            entrada = new FileInputStream(direntrada);
            res=true;
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Fichero origen no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        try{
            salida = new FileOutputStream(direcsalida);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "directorio destino no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            res=false;
        }
        if (res==true){
            try{
                // 1 KB buffer; read returns -1 at end of stream, which ends the loop.
                byte[] buffer=new byte[1024];
                int longitud;
                try {
                    while ((longitud = entrada.read(buffer)) > 0) {
                        salida.write(buffer, 0, longitud);
                    }
                } catch (IOException e) {
                    Toast.makeText(context, "Error copiando", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }finally {
                // Both streams are non-null on this path because res was true, and each close is
                // tried separately so one failing close does not skip the other.
                try {
                    entrada.close();
                } catch (IOException e) {
                    Toast.makeText(context, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                try {
                    salida.close();
                } catch (IOException e) {
                    Toast.makeText(context, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }else{
            // Only one of the two streams may have opened here, so each close is guarded by a null
            // check.
            try { if (entrada != null) entrada.close(); } catch (IOException ignored) {}
            try { if (salida != null) salida.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Assumed toast height in dp; converted to pixels below to decide whether the toast fits above
     * the view.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
    /**
     * Positions a short toast just above the view, or just below it when the view sits within one
     * toast height of the screen top, centred horizontally on the view. Null or empty text returns
     * false and shows nothing. At density 2.0 the toast height is 96 px; a view at x=100, width
     * 200, on a 1080 px wide screen gives an x offset of 200 - 540 = -340 from centre.
     */
    public static boolean showCheatSheet(final View view, final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        final int[] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);
        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);
        final Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A view at y=50 with a 96 px toast height shows below, at y offset 50 - displayFrame.top
        // + viewHeight; at y=400 it shows above, at 400 - displayFrame.top - 96.
        final boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
// Show below
// Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
// Show above
// Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }

    /**
     * Opens a writable database through GestorBD and wraps it in gestorGEN; any exception returns
     * false. myBDAdapter is assigned before the database is opened, so the caller can still close
     * it when opening fails.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            gestorGEN = new GestorGeneral(db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to gestorGEN; any exception yields false, which hides chkAviOBJ.
     */
    private boolean DistribuidorGRE(){
        boolean res=false;

        try {
            res=gestorGEN.DistribuidorGRE();}catch (Exception ignored) {}
        return res;
    }
}
