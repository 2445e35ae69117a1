/*
 * Provides a settings screen that loads connection and identity values from the private
 * "parametros" SharedPreferences into its text fields, normalizes the numeric codes as focus
 * moves, and validates them before saving. On save, the click handler validates through SiGrabamos
 * and TestCampos, writes the emitter code to a text file, commits all values to the preferences,
 * copies the resulting preferences XML to a backup folder, and then notifies the host through the
 * Primera callback. When no licence is stored and a backup exists, a button restores that backup
 * over the preferences file and closes the activity with result 25.
 */
package quaritix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.itextpdf.text.exceptions.InvalidPdfException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import quaritix.beans.MdShared;

public class FrmConfigurar extends Fragment {

    /**
     * Host activity, set in onAttach, that receives primera() after a successful save.
     */
    Primera mCall;

    private EditText etlicencia,etemisor,etempresa,etdelegacion,etusername,etpassword,etconexion,etexterna,etpuerto,etpuertoext,etPuertoWS;
    private CheckBox sdBD,sdIMG,chkpass;
    /**
     * Working copies of the text field values, loaded from preferences in leeParametros and
     * overwritten from the views by SiGrabamos and grabar.
     */
    private String pcLicencia,pcEmisor,pcEmpresa,pcDelegacion,pcUsername,pcPassword,pcConexion,pcExterna,pcPuerto,pcPuertoExt,pcPuertoWS;
    private boolean plSdBD;
    private Button btnlimpiar,btngrabar,btnparam;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmConfigurar newInstance() {
        return new FrmConfigurar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pantalla_configurar, container, false);
        etlicencia=(EditText)view.findViewById(R.id.etlicencia);
        etemisor=(EditText)view.findViewById(R.id.etemisor);
        etempresa=(EditText)view.findViewById(R.id.etempresa);
        etdelegacion=(EditText)view.findViewById(R.id.etdelegacion);
        etusername=(EditText)view.findViewById(R.id.etusername);
        etpassword=(EditText)view.findViewById(R.id.etpass);
        etconexion=(EditText)view.findViewById(R.id.ethttp);
        etexterna=(EditText)view.findViewById(R.id.etExterna);
        etpuerto=(EditText)view.findViewById(R.id.etpuerto);
        etpuertoext=(EditText)view.findViewById(R.id.etpuertoext);
        etPuertoWS=(EditText)view.findViewById(R.id.etPuertoWS);
        sdBD=(CheckBox)view.findViewById(R.id.chksdBD);
        sdIMG=(CheckBox)view.findViewById(R.id.chkdIMG);
        chkpass=(CheckBox)view.findViewById(R.id.chkpass);
        // Must run after every findViewById above, because leeParametros writes the stored values
        // straight into these views.
        leeParametros();
        etempresa.setNextFocusDownId(R.id.etlicencia);
        // Builds the chain followed by the keyboard's next action: emisor, empresa, delegacion,
        // conexion, externa, puerto, puertoext, PuertoWS, username, password.
        etemisor.setNextFocusDownId(R.id.etempresa);
        etempresa.setNextFocusDownId(R.id.etdelegacion);
        etdelegacion.setNextFocusDownId(R.id.ethttp);
        etconexion.setNextFocusDownId(R.id.etExterna);
        etexterna.setNextFocusDownId(R.id.etpuerto);
        etpuerto.setNextFocusDownId(R.id.etpuertoext);
        etpuertoext.setNextFocusDownId(R.id.etPuertoWS);
        etPuertoWS.setNextFocusDownId(R.id.etusername);
        etusername.setNextFocusDownId(R.id.etpass);
        btnlimpiar=(Button)view.findViewById(R.id.btnclear);
        btnlimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                salir();
            }
        });
        btngrabar=(Button)view.findViewById(R.id.btnsignin);
        btngrabar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zero means every check passed; any other value is the code of the first failing
                // field, which irCampo uses to move focus there.
                int nCampo=SiGrabamos();
                if (nCampo == 0) {
                    // The emitter file is written before grabar, which ends by finishing the
                    // activity; primera() is still called afterwards because finish only schedules
                    // the close.
                    GrabaUSBTXT();
                    grabar();
                    mCall.primera();
                }
                else irCampo(nCampo);
            }
        });
        btnparam=(Button)view.findViewById(R.id.btnparam);

        // The restore button appears only when no licence was loaded from preferences and hayParam
        // finds a backup file, for example a fresh install that still has a backup from an earlier
        // setup.
        if (etlicencia.getText().toString().trim().equals("") && hayParam()) btnparam.setVisibility(View.VISIBLE);
        else btnparam.setVisibility(View.GONE);

        btnparam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                crearShared();
            }
        });
        // Checked shows the password as plain text; unchecked applies the password variation so
        // the characters are masked again.
        chkpass.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(chkpass.isChecked()) {
                    if (etpassword.getText().toString() != null)
                        etpassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else etpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
        // Eventos attaches the focus and key listeners; Pantalla must come after leeParametros
        // because it reads pcEmisor.
        Eventos();
        Pantalla();
        return view;
    }
    private void Pantalla()
    {
        // The database lookup runs only when a non-blank emitter code was loaded from preferences.
        if (!pcEmisor.trim().equals("")) ExisteBD();
    }
    private boolean ExisteBD()
    {
        String lcBDNombre;
        // The database name is built from the four identity codes by MdShared.FormaNombreBD, and
        // the result is true only when an entry with that name exists under MiBaseDeDatos in the
        // app's external files directory.
        lcBDNombre=MdShared.FormaNombreBD(pcLicencia,pcEmisor,pcEmpresa,pcDelegacion);
        File root = new File(getActivity().getExternalFilesDir(null) + "/MiBaseDeDatos/");
        File directory = new File (root,lcBDNombre);
        if (directory.exists()) return true;
        else return false;
    }
    public void salir()
    {
        // Result 1 marks leaving without saving, distinct from the restore path's result 25.
        getActivity().setResult(1);
        getActivity().finish();
    }
    public void leeParametros()
    {
        // Same preferences file that grabar writes and that CopiarParmShared and crearShared copy
        // as parametros.xml.
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        pcLicencia=prefs.getString("licencia", "");
        pcEmisor=prefs.getString("emisor", "");
        pcEmpresa=prefs.getString("empresa", "");
        pcDelegacion=prefs.getString("delegacion", "");
        pcUsername=prefs.getString("usuario", "");
        pcPassword=prefs.getString("contraseña", "");
        pcConexion=prefs.getString("conexion", "");
        pcPuerto=prefs.getString("puerto", "");
        pcPuertoExt=prefs.getString("puertoext", "");
        pcPuertoWS=prefs.getString("puertoWS", "");
        pcExterna=prefs.getString("externa", "");
        plSdBD=prefs.getBoolean("sdBD",false);
        etlicencia.setText(prefs.getString("licencia", ""));
        etemisor.setText(prefs.getString("emisor", ""));
        etempresa.setText(prefs.getString("empresa", ""));
        etdelegacion.setText(prefs.getString("delegacion", ""));
        etusername.setText(prefs.getString("usuario", ""));
        etpassword.setText(prefs.getString("contraseña", ""));
        etconexion.setText(prefs.getString("conexion", ""));
        etexterna.setText(prefs.getString("externa", ""));
        etpuerto.setText(prefs.getString("puerto", ""));
        etpuertoext.setText(prefs.getString("puertoext", ""));
        // The web service port defaults to "0" rather than empty, so a fresh screen passes
        // TestCampos' non-empty check for that field.
        etPuertoWS.setText(prefs.getString("puertoWS", "0"));
        sdBD.setChecked(prefs.getBoolean("sdBD", true));
        sdIMG.setChecked(prefs.getBoolean("sdIMG",false));
        // The storage checkboxes are hidden, yet grabar still saves their checked state.
        sdBD.setVisibility(View.GONE);
        sdIMG.setVisibility(View.GONE);
    }
    public void Eventos()
    {
        // The listener fires on both gaining and losing focus, so non-empty text is uppercased
        // either way, e.g. "abc" becomes "ABC"; on gaining focus the text is selected so typing
        // replaces it.
        etlicencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!etlicencia.getText().toString().equals("")) {
                    pcLicencia = etlicencia.getText().toString();
                    etlicencia.setText(pcLicencia.toUpperCase());
                }
                if(hasFocus){
                    etlicencia.selectAll();
                }
            }
        });
        // Enter moves to the emitter field only on key release; returning true consumes that
        // event, while every other key is passed on.
        etlicencia.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    etemisor.requestFocus();
                    return true;
                }
                return false;
            }
        });
        etempresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!etempresa.getText().toString().equals("")) {
                    String lcNumero;
                    // Zero pads the company to three digits: "5" becomes "005" and "42" becomes
                    // "042"; longer input such as "1234" is left as it is.
                    lcNumero=String.format(Locale.getDefault(),"%03d",Integer.parseInt(etempresa.getText().toString()));
                    etempresa.setText(lcNumero);
                }
                if(hasFocus){
                    etempresa.selectAll();
                }
            }
        });
        etemisor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!etemisor.getText().toString().equals("")) {
                    String lcNumero;
                    // Zero pads the emitter to two digits, e.g. "7" becomes "07".
                    lcNumero=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etemisor.getText().toString()));
                    etemisor.setText(lcNumero);
                }
                if(hasFocus){
                    etemisor.selectAll();
                }
            }
        });
        etdelegacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!etdelegacion.getText().toString().equals("")) {
                    String lcNumero;
                    // Zero pads the branch to two digits, e.g. "3" becomes "03".
                    lcNumero=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etdelegacion.getText().toString()));
                    etdelegacion.setText(lcNumero);
                }
                if(hasFocus){
                    etdelegacion.selectAll();
                }
            }
        });
    }
    public int SiGrabamos()
    {
        // Re-reads every view so validation sees what is on screen now, not what leeParametros
        // loaded.
        pcLicencia = etlicencia.getText().toString();
        pcEmisor = etemisor.getText().toString();
        pcEmpresa = etempresa.getText().toString();
        pcDelegacion = etdelegacion.getText().toString();
        pcUsername = etusername.getText().toString();
        pcPassword = etpassword.getText().toString();
        pcConexion = etconexion.getText().toString();
        pcExterna = etexterna.getText().toString();
        pcPuerto = etpuerto.getText().toString();
        pcPuertoExt = etpuertoext.getText().toString();
        pcPuertoWS = etPuertoWS.getText().toString();
        int nCampo=TestCampos(pcLicencia,pcEmisor,pcEmpresa,pcDelegacion,pcUsername,pcPassword,pcConexion,pcPuerto,pcExterna,pcPuertoExt,pcPuertoWS);
        return nCampo;
    }
    public void grabar()
    {
        // Editor on the same private file read by leeParametros; nothing reaches disk until commit
        // at the end of the chain below.
        SharedPreferences.Editor parametros=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit();
        // The views are read again because TestCampos may have set an empty branch field to "00"
        // after SiGrabamos last read it.
        pcLicencia = etlicencia.getText().toString();
        pcEmisor = etemisor.getText().toString();
        pcEmpresa = etempresa.getText().toString();
        pcDelegacion = etdelegacion.getText().toString();
        pcUsername = etusername.getText().toString();
        pcPassword = etpassword.getText().toString();
        pcConexion = etconexion.getText().toString();
        pcExterna = etexterna.getText().toString();
        pcPuerto = etpuerto.getText().toString();
        pcPuertoExt = etpuertoext.getText().toString();
        pcPuertoWS = etPuertoWS.getText().toString();

        // Codes are stored zero padded (emisor "7" as "07", empresa "5" as "005", delegacion "3"
        // as "03"), and an empty emisor or empresa parses to 0 in TestCampos and is rejected
        // before this point. Two integer settings get fixed values on every save. commit writes
        // synchronously, so parametros.xml already holds these values when CopiarParmShared copies
        // it.
        parametros.putString("licencia",pcLicencia)
                .putString("emisor",String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)))
                .putString("empresa",String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcEmpresa)))
                .putString("delegacion",String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcDelegacion)))
                .putString("usuario", pcUsername)
                .putString("contraseña", pcPassword)
                .putString("conexion", pcConexion)
                .putString("externa",pcExterna)
                .putString("puerto", pcPuerto)
                .putString("puertoext", pcPuertoExt)
                .putString("puertoWS", pcPuertoWS)
                .putBoolean("sdBD", sdBD.isChecked())
                .putBoolean("sdIMG",sdIMG.isChecked())
                .putInt("retardobt",1000)
                .putInt("retardobtli",10)
                .commit();
        CopiarParmShared();
        getActivity().finish();
    }

    private void irCampo(int lnCampo)
    {
        // Maps TestCampos codes to views: 15 licence, 1 emitter, 2 user, 3 password, 7 company, 8
        // branch, 10 web service port; codes 4, 5, 6 and 9 reach the remaining fields, and any
        // other code leaves focus unchanged.
        switch (lnCampo) {
            case 15:
                etlicencia.requestFocus();
                break;
            case 1:
                etemisor.requestFocus();
                break;
            case 2:
                etusername.requestFocus();
                break;
            case 3:
                etpassword.requestFocus();
                break;
            case 4:
                etconexion.requestFocus();
                break;
            case 5:
                etexterna.requestFocus();
                break;
            case 6:
                etpuerto.requestFocus();
                break;
            case 7:
                etempresa.requestFocus();
                break;
            case 8:
                etdelegacion.requestFocus();
                break;
            case 9:
                etpuertoext.requestFocus();
                break;
            case 10:
                etPuertoWS.requestFocus();
                break;
        }

    }
    private int TestCampos(String pcLicencia,String pcEmisor,String pcEmpresa,String pcDelegacion,String lcUsername,String lcPassword,String pcConexion,String pcPuerto,String pcExterna, String pcPuertoExt,String pcPuertoWS)
    {
        // Checks run in a fixed order and return the first failing code, so only one error shows
        // at a time. If anything throws, a toast is shown and 0 is returned, which the caller
        // treats as valid.
        int nCampo=0;
        try {
            int lnEmisor=StringToInteger(pcEmisor);
            int lnEmpresa=StringToInteger(pcEmpresa);
            int lnDelegacion=StringToInteger(pcDelegacion);
            // Updates the view, not the parameter; lnDelegacion is already 0 from StringToInteger,
            // so the branch passes its range check and grabar later reads "00".
            if (pcDelegacion.trim().equals("")) etdelegacion.setText("00");
            // The licence must be exactly three characters after trimming, e.g. "AB" returns 15;
            // unlike the other checks, no error text is set, only focus moves.
            if (pcLicencia.trim().equals("") || pcLicencia.trim().length()!=3) return 15;
            // Unparseable text arrives here as 0 and fails; "00" is rejected, "01" and "99" pass.
            if (lnEmisor < 1 || lnEmisor > 99) { etemisor.setError("Emisor comprendido entre 1 y 99"); return 1; }
            if (lcUsername == null || lcUsername.trim().length()==0) { etusername.setError("Introduzca usuario"); return 2; }
            if (lcPassword == null || lcPassword.trim().length()==0) { etpassword.setError("Introduzca Password"); return 3; }
            if (lnEmpresa < 1 || lnEmpresa > 999) { etempresa.setError("Empresa comprendida entre 1 y 999"); return 7; }
            // The branch accepts 0, unlike emitter and company, which start at 1.
            if (lnDelegacion < 0 || lnDelegacion > 99) { etdelegacion.setError("Delegacion comprendida entre 0 y 99"); return 8; }
            if (pcPuertoWS == null || pcPuertoWS.trim().length()==0) { etPuertoWS.setError("Introduzca puerto webservice"); return 10; }
        } catch (Exception e) {
            showToast(e.toString());
        }
        return nCampo;
    }
    private int StringToInteger(String pcCadena)
    {
        int lnNumero;
        try {
            // Commas become dots before an integer parse: " 7 " gives 7, while "1,5" becomes
            // "1.5", fails, and yields 0, which falls outside the emitter and company ranges.
            lnNumero=Integer.parseInt(pcCadena.trim().replace(",", "."));
        }catch(java.lang.NumberFormatException e){
            lnNumero=0;
        }
        return lnNumero;
    }

    /**
     * Resets only the views, with the web service port back to its "0" default; stored preferences
     * stay as they are until grabar runs.
     */
    public void limpiar() {
        etlicencia.setText("");
        etemisor.setText("");
        etempresa.setText("");
        etdelegacion.setText("");
        etusername.setText("");
        etpassword.setText("");
        etconexion.setText("");
        etpuerto.setText("");
        etpuertoext.setText("");
        etPuertoWS.setText("0");
        sdBD.setChecked(false);
        sdIMG.setChecked(false);
    }
    private void showToast(String msg) {
        // Used by TestCampos to show the exception text for a failed check.
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement Primera, otherwise attaching throws, so mCall is non-null
            // whenever the save button can be pressed.
            if (context instanceof Primera) {
                mCall = (Primera) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    public interface Primera {
        /**
         * Invoked by the save button after validation, the emitter file, the preferences commit
         * and the backup copy have all run.
         */
        void primera();
    }

    private void GrabaUSBTXT()
    {
        try {
            File docsFolder =new File(getActivity().getExternalFilesDir(null) + "/MiBaseDeDatos/");
            String path = docsFolder.getAbsolutePath();
            File dir = new File(path);
            // Creates MiBaseDeDatos under the external files directory when it is missing or is
            // not a directory.
            if (!dir.exists() || !dir.isDirectory()) dir.mkdirs();
            String miTextfile = path + "/usbemi.txt";
            File myFile = new File(miTextfile);
            // FileOutputStream without append truncates, so the file holds only the current
            // emitter field text and a newline, e.g. "07" after focus padding; any failure is
            // reported as a toast.
            OutputStreamWriter dataOutWriter=new OutputStreamWriter(new FileOutputStream(myFile));
            dataOutWriter.write(etemisor.getText().toString() + "\n");
            dataOutWriter.flush();
            dataOutWriter.close();
        } catch (Exception e) { Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show(); }
    }
    /*
     * CopiarParametrosShared
     * copiamos el fichero parametros de los shared para protegerlo
     * el fichero se llama parametros y reside en RutaBD/CopiasParam/
     */
    public void CopiarParmShared()
    {
        Context Destino=getActivity();
        // Source is the XML file Android keeps for the "parametros" preferences in the
        // shared_prefs folder of the app's data directory.
        String origen=Destino.getApplicationInfo().dataDir+"/shared_prefs/parametros.xml";
        InputStream in = null;
        OutputStream out=null;
        boolean esta1=false;
        boolean esta2=false;
        File vorigen = new File(origen);
        // The backup goes to CopiasParam/parametros under the folder returned by MdShared.RutaBD.
        File carpeta=new File(MdShared.RutaBD(Destino)+"CopiasParam/");
        String parametros=MdShared.RutaBD(Destino)+"CopiasParam/"+"parametros";
        File xml=new File(parametros);
        // An existing backup is deleted first; the folder is created only when no backup file was
        // found.
        if (xml.exists()) xml.delete();
        else { if(!carpeta.exists()) carpeta.mkdirs();}
/*
 * controlamos problemas con origen o destino
 * dando error por toast y poniendo esta x a false
 */
        try {
            in = new FileInputStream(origen);
            // Each flag is set only when its stream opened, and copying happens only when both are
            // true.
            esta1=true;
        } catch (FileNotFoundException e) {
            Toast.makeText(Destino, "Fichero origen no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        try {
            out = new FileOutputStream(parametros);
            esta2=true;
        } catch (FileNotFoundException e) {
            Toast.makeText(Destino, "directorio destino no encontrado", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            // Closes the already opened source when the destination cannot be opened, since the
            // copy block below will be skipped.
            if (in != null) try { in.close(); } catch (IOException e2) { e2.printStackTrace(); }
        }
        if (esta1 ==true && esta2 ==true)
        {
            try {
                byte[] byteBuffer = new byte[1024];
                int buf;
                try {
                    // Copies in 1024-byte chunks until read reports no more bytes, i.e. returns -1
                    // at end of file.
                    while( (buf = in.read(byteBuffer)) > 0 ) {
                        out.write(byteBuffer, 0, buf);
                    }
                } catch (IOException e) {
                    Toast.makeText(Destino, "Error copiando", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            finally {
                // Both streams are closed in finally, so they are released even after a copy
                // error; each close failure gets its own toast.
                try {
                    in.close();
                } catch (IOException e) {
                    Toast.makeText(Destino, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    Toast.makeText(Destino, "error al cerrar", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
    private boolean hayParam()
    {
        boolean resul=false;
        try {
            // Looks under the folder from MdShared.RutaCopiaPatametros with true, not
            // MdShared.RutaBD; any exception shows a toast and the result is false.
            String rutaNueva = MdShared.RutaCopiaPatametros(true,getActivity());
            rutaNueva += "CopiasParam/parametros";
            File file = new File(rutaNueva);
            if (file.exists())  resul=true;
            else                resul=false;
        } catch (Exception e) { Toast.makeText(getActivity(), "Error buscando fichero", Toast.LENGTH_SHORT).show(); resul=false; }
        return resul;
    }
    public void crearShared()
    {
        try {
            Context origen=getActivity();
            // Same backup path that hayParam checks before the restore button is shown.
            String rutaNueva = MdShared.RutaCopiaPatametros(true,getActivity());
            rutaNueva += "CopiasParam/parametros";
            File file = new File(rutaNueva);
            if (file.exists()) {
                String name = file.getName().toString();
                long tamaño = file.length();
                String qrutaNueva = origen.getApplicationInfo().dataDir + "/shared_prefs/parametros.xml";
                File fileq = new File(qrutaNueva);
                // An existing preferences file is deleted before the copy; otherwise the
                // shared_prefs parent folder is created.
                if (fileq.exists()) fileq.delete();
                else if (!fileq.exists()) fileq.getParentFile().mkdirs();
                InputStream in = null;
                OutputStream out=null;
                boolean esta1 = false;
                boolean esta2 = false;
                try {
                    in = new FileInputStream(rutaNueva);
                    esta1=true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    out = new FileOutputStream(qrutaNueva);
                    esta2=true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // When either stream failed to open, the method returns without setting a result
                // or finishing the activity.
                if (esta1==true && esta2==true)
                {
                    try {
                        byte[] byteBuffer = new byte[1024];
                        int buf;
                        // Transfer bytes from in to out
                        try {
                            // Same 1024-byte chunk loop as CopiarParmShared, in the opposite
                            // direction.
                            while ((buf = in.read(byteBuffer)) > 0) {
                                out.write(byteBuffer, 0, buf);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        try {
                            in.close();
                        } catch (InvalidPdfException e) { e.printStackTrace(); }
                        try {
                            out.close();
                        } catch (IOException e) { e.printStackTrace(); }
                        // The backup is deleted only once the restored preferences file exists, so
                        // hayParam reports false afterwards and the button stays hidden.
                        if (new File(qrutaNueva).exists() && file.exists()) file.delete();
                    }
                    // Result 25 marks a restore, distinct from the 1 set by salir.
                    getActivity().setResult(25);
                    getActivity().finish();
                }
            }
        }
        catch(Exception e) { Toast.makeText(getActivity(),"Error",Toast.LENGTH_SHORT).show(); }

    }
}
