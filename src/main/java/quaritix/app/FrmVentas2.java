/*
 * Shows one customer's details on a screen inside a host activity and starts related screens from
 * its buttons. The host fills the screen through CargaInicial (or the lighter ObjetosPage) once
 * the views exist. That call copies Cliente and Entrega values into string and flag fields and
 * then calls PintaPan to write them into the views; RecibeRuta sets the route on its own. Each
 * button handler reads those fields when clicked and passes them as Intent extras to another
 * activity, and Volver hands control back to the host. The fields are saved in onSaveInstanceState
 * and read back in onCreateView, so the screen repaints after it is recreated.
 */
package quaritix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import quaritix.beans.Cliente;
import quaritix.beans.Entrega;

/**
 * Fragment whose host activity must implement llamadasActivity; all customer data lives in the
 * fields below rather than in the arguments Bundle.
 */
public class FrmVentas2 extends Fragment {
    private Button btPcob,btRiesgo,btEstad,btCancelar, btFoto,btCondiciones,btninfo;
    private Button btMapa,btWeb,btAvisos,btOK,btnDatos,btnInfoCli;
    private TextView tvCod,tvFis,tvCom,tvTac,tvTlf,tvDF1,tvDF2,tvDF3,tvEma,tvNif,tvDE1,tvDE2,tvDE3,tvDEtlf;
    private TextView tvtlf1,tvtlf2,tvtlfEnt1,tvtlfEnt2;
    private LinearLayout lyCab;
    private LinearLayout lyTelef1,lyTelef2,lyTelefEnt1,lyTelefEnt2;
    /**
     * Host callback set in onAttach and used by btCancelar to leave the screen.
     */
    llamadasActivity mllamar;
    /**
     * Flags copied from the caller; PintaPan uses them to enable, disable or hide buttons and to
     * pick the header style.
     */
    private boolean plTienePC,plTieneES,plEnt,plDos,plDistribuidorGRE,plSoloCobros;
    /**
     * Customer and delivery strings that PintaPan, the launchers and onSaveInstanceState share;
     * PintaPan calls trim on many of them, so they must be non-null when it runs.
     */
    private String pcCodCli,pcNomF,pcNomC,pcPers,pcTelf1,pcTelf2,pcSig,pcDom,pcNum,pcPob,pcCodPos,pcCif;
    private String pcEmail,pcESig,pcEDom,pcENum,pcECodPos,pcEPob,pcPTC,pcPTT,pcUsu,pcDETlf,pcDETlf2;
    private String pcGenVar,pcDirMapa;
    /**
     * piDE is formatted as three digits for display and for the web notes URL; piXXRuta is set
     * only by RecibeRuta or by a restore.
     */
    private int piDE,piXXRuta;
    private TelephonyManager mTelephonyManager;
    private Dialog customDialog = null;
    private Handler handler = null;


    /**
     * Attaching fails with a RuntimeException unless the host implements llamadasActivity, so
     * mllamar is non-null for as long as the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof llamadasActivity) {
                mllamar = (llamadasActivity) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes no arguments; data arrives later through CargaInicial or ObjetosPage.
     */
    public static FrmVentas2 newInstance() {
        return new FrmVentas2();
    }

    /**
     * Implemented by the host activity; Volver is called when the cancel button is pressed.
     */
    public interface llamadasActivity{
        public abstract void Volver();
    }

    /**
     * Views are bound first, because the restore block below may call PintaPan, which writes into
     * them at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_ventas2, container, false);
        lyCab=view.findViewById(R.id.lyCabecera);
        tvCod=view.findViewById(R.id.tvCod);
        tvFis=(TextView)view.findViewById(R.id.textView1);
        tvCom=(TextView)view.findViewById(R.id.textView14);
        tvTac=(TextView)view.findViewById(R.id.textView15);
        tvTlf=(TextView)view.findViewById(R.id.textView16);
        tvDF1=(TextView)view.findViewById(R.id.textView22);
        tvDF2=(TextView)view.findViewById(R.id.textView6);
        tvDF3=(TextView)view.findViewById(R.id.textView17);
        tvEma=(TextView)view.findViewById(R.id.textView18);
        tvNif=(TextView)view.findViewById(R.id.textView19);
        tvDE1=(TextView)view.findViewById(R.id.textView10);
        tvDE2=(TextView)view.findViewById(R.id.textView21);
        tvDE3=(TextView)view.findViewById(R.id.textView23);
        tvDEtlf=(TextView)view.findViewById(R.id.tvtlfde);
        tvtlf1 = view.findViewById(R.id.tlf1);
        tvtlf2 = view.findViewById(R.id.tlf2);
        tvtlfEnt1 = view.findViewById(R.id.tlfENT1);
        tvtlfEnt2 = view.findViewById(R.id.tlfENT2);

        btPcob=(Button)view.findViewById(R.id.button1);
        btRiesgo=(Button)view.findViewById(R.id.button2);
        btEstad=(Button)view.findViewById(R.id.button3);
        btMapa=(Button)view.findViewById(R.id.button4);
        btCancelar=(Button)view.findViewById(R.id.btnSalir);
        btFoto=(Button)view.findViewById(R.id.Button01);
        btCondiciones=(Button)view.findViewById(R.id.Button02);
        btWeb=(Button)view.findViewById(R.id.Button7);
        btAvisos=(Button)view.findViewById(R.id.Button8);
        btOK=(Button)view.findViewById(R.id.btnOK);
        // The OK button is never shown on this screen.
        btOK.setVisibility(View.GONE);
        btninfo=(Button)view.findViewById(R.id.btninfo);
        btnDatos=(Button)view.findViewById(R.id.btnDatos);
        btnInfoCli=view.findViewById(R.id.btnInfoCli);

        lyTelef1 = view.findViewById(R.id.lytlf1);
        lyTelef2 = view.findViewById(R.id.lytlf2);
        lyTelefEnt1 = view.findViewById(R.id.lytlfEnt1);
        lyTelefEnt2 = view.findViewById(R.id.lytlfEnt2);

        // Phone rows start hidden; PintaPan shows only the rows that have a number.
        lyTelef1.setVisibility(View.GONE);
        lyTelef2.setVisibility(View.GONE);
        lyTelefEnt1.setVisibility(View.GONE);
        lyTelefEnt2.setVisibility(View.GONE);

        mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        btPcob.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                consultaPCobro();
            }
        });
        btRiesgo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                consultaRiesgo();
            }
        });
        btEstad.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                consultaEstadisticas();
            }
        });
        btMapa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                lanzarMapa();
            }
        });
        btFoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                IniciarCamara();
            }
        });
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mllamar.Volver();
            }
        });
        btCondiciones.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ConsultaCondiciones();
            }
        });
        btWeb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                lanzarWebAviso();
            }
        });
        btAvisos.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                lanzarAviso();
            }
        });

        // Keys here must match those written in onSaveInstanceState; a missing key gives null, 0
        // or false.
        if(savedInstanceState!=null){
            pcCodCli=savedInstanceState.getString("codigo");
            piDE=savedInstanceState.getInt("DE");
            pcNomF=savedInstanceState.getString("nomF");
            pcNomC=savedInstanceState.getString("nomC");
            pcPers=savedInstanceState.getString("pers");
            pcTelf1=savedInstanceState.getString("tlf1");
            pcTelf2=savedInstanceState.getString("tlf2");
            pcSig=savedInstanceState.getString("sig");
            pcDom=savedInstanceState.getString("dom");
            pcNum=savedInstanceState.getString("num");
            pcPob=savedInstanceState.getString("pob");
            pcCodPos=savedInstanceState.getString("codpos");
            pcCif=savedInstanceState.getString("cif");
            pcEmail=savedInstanceState.getString("email");
            pcESig=savedInstanceState.getString("esig");
            pcEDom=savedInstanceState.getString("edom");
            pcENum=savedInstanceState.getString("enum");
            pcEPob=savedInstanceState.getString("epob");
            pcECodPos=savedInstanceState.getString("ecodpos");
            plTienePC =savedInstanceState.getBoolean("pc");
            plTieneES=savedInstanceState.getBoolean("es");
            piXXRuta=savedInstanceState.getInt("ruta");
            pcUsu=savedInstanceState.getString("usu");
            pcDETlf=savedInstanceState.getString("DEtlf");
            pcGenVar=savedInstanceState.getString("genvar");
            plEnt=savedInstanceState.getBoolean("ent");
            pcDETlf2=savedInstanceState.getString("DEtlf2");
            plDos=savedInstanceState.getBoolean("dos");
            plSoloCobros=savedInstanceState.getBoolean("solocobros");
            plDistribuidorGRE=savedInstanceState.getBoolean("disgre");

            // Repaints only when a customer was loaded before the save; a bundle saved before
            // CargaInicial has a null code, and PintaPan would fail on it.
            if(pcCodCli!=null) {
                PintaPan();
            }
        }

        // Sends only the customer code and DE as read at click time.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intMiInfo=new Intent(getActivity(),FrmInfoCli.class);
                Bundle bun=new Bundle();
                String lcCodigoCliente = pcCodCli ;
                Integer liDelegacion = piDE;
                bun.putString("CODIGO", lcCodigoCliente);
                bun.putInt("DE", liDelegacion);
                intMiInfo.putExtras(bun);
                startActivity(intMiInfo);
            }
        });

        // Opens the data-protection screen for an existing customer: CLINUEVO is false and the
        // email is passed empty, along with the PTC and PTT characters taken from getCliSW in
        // CargaInicial.
        btnDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intMiLPDatos=new Intent(getActivity(),FrmProteccionDatos.class);
                Bundle bun=new Bundle();
                String lcCodigoCliente = pcCodCli ;
                Integer liDelegacion = piDE;
                bun.putString("CODIGO", lcCodigoCliente);
                bun.putInt("DE", liDelegacion);
                bun.putString("NomFis",pcNomF);
                bun.putString("Cif",pcCif);
                bun.putString("PTC",pcPTC);
                bun.putString("PTT",pcPTT);
                bun.putInt("Ruta",piXXRuta);
                bun.putBoolean("CLINUEVO", false);
                bun.putString("email","");
                intMiLPDatos.putExtras(bun);
                startActivity(intMiLPDatos);
            }
        });

        // FrmStart.cshEmpresa and cshDelegacion must hold numeric text; this handler has no try,
        // so Integer.parseInt throws out of onClick otherwise.
        btnInfoCli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intMiInfoVen=new Intent(getActivity(),FrmInfoVenCli.class);
                Bundle bun=new Bundle();
                bun.putInt("empresa" , Integer.parseInt( FrmStart.cshEmpresa ) );
                bun.putInt("delegacion" , Integer.parseInt( FrmStart.cshDelegacion ) );
                bun.putString("cliente" , pcCodCli );
                bun.putInt("de" , piDE );
                bun.putString("nombre", pcNomF );
                intMiInfoVen.putExtras(bun);
                startActivity(intMiInfoVen);
            }
        });

        // Hides any soft keyboard still open from a view that had focus on the previous screen.
        final View viewx = getActivity().getCurrentFocus();
        if(viewx != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewx.getWindowToken(), 0);
        }

        return view;
    }

    /**
     * Starts the conditions screen whatever the code value, passing customer, DE and the route set
     * by RecibeRuta.
     */
    protected void ConsultaCondiciones() {
        Intent intCondi = new Intent(getActivity(), FrmAcotaCondiCli.class);
        Bundle bun=new Bundle();
        bun.putString("Cliente",pcCodCli);
        bun.putInt("DE",piDE);
        bun.putInt("Ruta",piXXRuta);
        intCondi.putExtras(bun);
        startActivity(intCondi);
    }

    /**
     * EsCliente true tells the camera screen that the photo belongs to the customer code passed
     * with it.
     */
    protected void IniciarCamara() {
        Intent intFoto = new Intent(getActivity(),FrmCamara.class);
        Bundle bun=new Bundle();
        bun.putBoolean("EsCliente",true);//Es cliente
        bun.putString("Codigo",pcCodCli);
        bun.putInt("DE",piDE);
        intFoto.putExtras(bun);
        startActivity(intFoto);
    }

    /**
     * Must be called after onCreateView, since it ends in PintaPan. getCliSW must be at least 21
     * characters long, oEnt.getTlf2 must be non-null when oEnt is given, and LV needs at least 35
     * characters for PintaPan and 40 for lanzarWebAviso.
     */
    public void CargaInicial(Cliente oCli, Entrega oEnt,boolean PC,boolean dos, boolean es,String usu,
                             String LV,boolean SoloCobros,boolean lpDisGre){
        pcCodCli=oCli.getCodigo();
        piDE=oCli.getDE();
        pcNomF=oCli.getNomFis();
        pcNomC=oCli.getNomCom();
        pcPers=oCli.getPersona();
        pcTelf1=oCli.getTelefono1();
        pcTelf2=oCli.getTelefono2();
        pcSig=oCli.getSigla();
        pcDom=oCli.getDomicilio();
        pcNum=oCli.getNumero();
        pcCodPos=oCli.getCodPos();
        pcPob=oCli.getPoblacion();
        pcCif=oCli.getCif();
        // Keeps only the single characters at index 19 and index 20, which btnDatos later forwards
        // as PTC and PTT.
        pcPTC=oCli.getCliSW().substring(19,20);
        pcPTT=oCli.getCliSW().substring(20,21);
        plSoloCobros=SoloCobros;
        plDistribuidorGRE=lpDisGre;

        // With a delivery record, the second delivery phone is kept only when it is not blank;
        // otherwise it becomes "" so PintaPan hides its row.
        if(oEnt!=null){
            plEnt=true;
            pcEmail=oEnt.getEmail();
            pcESig=oEnt.getSigla();
            pcEDom=oEnt.getDomicilio();
            pcENum=oEnt.getNumero();
            pcECodPos=oEnt.getCodPos();
            pcEPob=oEnt.getPobla();
            pcDETlf=oEnt.getTlf1();
            String lcDE2=oEnt.getTlf2();
            if(!lcDE2.trim().equals("")){
                pcDETlf=pcDETlf;
                pcDETlf2=lcDE2;
            }
            else{
                pcDETlf2="";
            }
        }
        else{
            // Without a delivery record every delivery string is blanked, so the trim calls in
            // PintaPan and lanzarMapa never see null.
            plEnt=false;

            pcEmail="";
            pcESig="";
            pcEDom="";
            pcENum="";
            pcECodPos="";
            pcEPob="";
            pcDETlf="";
            pcDETlf2="";
        }
        plTienePC =PC;
        plTieneES=es;
        plDos=dos;
        pcUsu=usu;
        pcGenVar=LV;

        PintaPan();
    }

    /**
     * Stores the route only; nothing is repainted, and the value is read later by consultaPCobro,
     * ConsultaCondiciones and btnDatos.
     */
    void RecibeRuta(int pRuta){
        piXXRuta=pRuta;
    }

    /**
     * Turns on options-menu callbacks for this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // this makes onCreateOptionsMenu will work
        setHasOptionsMenu(true);
    }

    /**
     * A blank code does nothing; a null code throws inside the try and the exception message is
     * shown as a toast.
     */
    private void consultaPCobro() {
        try{
            if(!pcCodCli.trim().equals("")){
                //Llamamos directamente a la pantalla fisicamente
                Intent intPcob = new Intent(getActivity(), FrmPendCobro.class);
                Bundle bun=new Bundle();
                bun.putString("Cliente",pcCodCli);
                bun.putInt("DE",piDE);
                bun.putString("NomF",pcNomF);
                bun.putString("NomC",pcNomC);
                bun.putInt("Ruta",piXXRuta);
                intPcob.putExtras(bun);
                startActivity(intPcob);
            }

        }catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same guard as consultaPCobro, but no route is sent.
     */
    private void consultaRiesgo() {
        try{
            if(!pcCodCli.trim().equals("")){
                //Llamamos directamente a la pantalla fisicamente
                Intent intPcob = new Intent(getActivity(), FrmRiesgos.class);
                Bundle bun=new Bundle();
                bun.putString("Cliente",pcCodCli);
                bun.putInt("DE",piDE);
                bun.putString("NomF",pcNomF);
                bun.putString("NomC",pcNomC);
                intPcob.putExtras(bun);
                startActivity(intPcob);
            }

        }catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the DOS flag plus fixed values: Pegar "0" and an empty Prov.
     */
    private void consultaEstadisticas() {
        try{
            if(!pcCodCli.trim().equals("")){
                //Llamamos directamente a la pantalla fisicamente
                Intent intEst = new Intent(getActivity(), FrmEstadisticas.class);
                Bundle bun=new Bundle();
                bun.putString("Cliente",pcCodCli);
                bun.putInt("DE",piDE);
                bun.putString("NomF",pcNomF);
                bun.putString("NomC",pcNomC);
                bun.putBoolean("DOS",plDos);
                bun.putString("Pegar","0");
                bun.putString("Prov","");
                intEst.putExtras(bun);
                startActivity(intEst);
            }
        }catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the delivery address when its street is not blank and falls back to the fiscal address.
     * For example, sigla "CL", street "MAYOR", number "12", town "VILLA NUEVA" and postal code
     * "12345" give CL+MAYOR,12,VILLA+NUEVA,ES+12345.
     */
    public void lanzarMapa(){
        try{
            pcDirMapa="";
            // Only the street fields are guarded against null; the sigla, number, town and postal
            // code of the chosen address must already be non-null.
            if(pcEDom==null) pcEDom="";
            if(pcDom==null) pcDom="";

            if(pcEDom.trim().equals("")){
                if(!pcDom.trim().equals(""))
                    pcDirMapa=pcSig+"+"+pcDom.replace(" ","+")+","+pcNum.replace(" ","+")+","+pcPob.replace(" ","+")+",ES+"+pcCodPos;
                else
                    pcDirMapa="";
            }
            else
                pcDirMapa=pcESig+"+"+pcEDom.replace(" ","+")+","+pcENum.replace(" ","+")+","+pcEPob.replace(" ","+")+",ES+"+pcECodPos;

            // Both streets blank gives an empty address, and a toast replaces the map.
            if(pcDirMapa.trim().equals("")){
                Toast.makeText(getActivity(),"El cliente no tiene direcci"+'\u00f3'+"n",Toast.LENGTH_LONG).show();
            }
            else{
                // A plain ACTION_VIEW on a Google Maps place URL lets the system choose the app
                // that opens it.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(Uri.parse("https://www.google.es/maps/place/"+pcDirMapa));
                startActivity(mapIntent);
            }
        }catch(Exception ex){
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the web notes URL from FrmStart.cshExterna trimmed, a port taken from characters 35
     * to 39 of pcGenVar and then trimmed, and the company, delegation, user, customer and DE
     * values. A DE of 7 is sent as direnv=007. A pcGenVar shorter than 40 characters throws, and
     * the error is shown as a toast.
     */
    public void lanzarWebAviso(){
        try{
            if(pcUsu.trim().equals("")){
                Toast.makeText(getActivity(),"Agente sin usuario vinculado",Toast.LENGTH_LONG).show();
            }
            else{
                String lcPuerto = pcGenVar.substring(35,40).trim();
                String lcURL="http://"+FrmStart.cshExterna.trim()+":"+lcPuerto+"/notas/index.aspx?emp="+FrmStart.cshEmpresa+"&del="+FrmStart.cshDelegacion+"&usu="+pcUsu+"&cli="+pcCodCli+"&direnv="+String.format(Locale.getDefault(),"%03d",piDE);

                Intent pgAviWeb = new Intent(getActivity(), FrmWebView.class);
                Bundle bun=new Bundle();
                bun.putString("Direccion",lcURL);
                pgAviWeb.putExtras(bun);
                startActivity(pgAviWeb);
            }
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * piNumAvi 0 is passed together with the customer code, DE and both names.
     */
    public void lanzarAviso(){
        try{
            if(pcUsu.trim().equals("")){
                Toast.makeText(getActivity(),"Agente sin usuario vinculado",Toast.LENGTH_LONG).show();
            }
            else{
                Intent avisoClick = new Intent(getActivity(),FrmNotas.class);
                avisoClick.putExtra("Cliente",pcCodCli);
                avisoClick.putExtra("DE",piDE);
                avisoClick.putExtra("nomf",pcNomF);
                avisoClick.putExtra("nomc",pcNomC);
                avisoClick.putExtra("piNumAvi",0);
                startActivity(avisoClick);
            }
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lighter reload: it leaves pcPTC, pcPTT, plDos, pcUsu, pcGenVar and the cobros and
     * distributor flags untouched. With a null oEnt, plEnt and the delivery strings keep their
     * earlier values. PintaPan therefore relies on pcGenVar having been set earlier by
     * CargaInicial or a restore.
     */
    public void ObjetosPage(Cliente oCli, Entrega oEnt,boolean PC,boolean ES){
        pcCodCli=oCli.getCodigo();
        piDE=oCli.getDE();
        pcNomF=oCli.getNomFis();
        pcNomC=oCli.getNomCom();
        pcPers=oCli.getPersona();
        pcTelf1=oCli.getTelefono1();
        pcTelf2=oCli.getTelefono2();
        pcSig=oCli.getSigla();
        pcDom=oCli.getDomicilio();
        pcNum=oCli.getNumero();
        pcCodPos=oCli.getCodPos();
        pcPob=oCli.getPoblacion();
        pcCif=oCli.getCif();

        if(oEnt!=null){
            plEnt=true;
            pcEmail=oEnt.getEmail();
            pcESig=oEnt.getSigla();
            pcEDom=oEnt.getDomicilio();
            pcENum=oEnt.getNumero();
            pcECodPos=oEnt.getCodPos();
            pcEPob=oEnt.getPobla();
            pcDETlf=oEnt.getTlf1();
            String lcDE2=oEnt.getTlf2();
            if(!lcDE2.trim().equals("")){
                pcDETlf=pcDETlf;
                pcDETlf2=lcDE2;
            }
            else{
                pcDETlf2="";
            }
        }

        plTienePC =PC;
        plTieneES=ES;

        PintaPan();
    }

    /**
     * Has no try, so a null field or a pcGenVar shorter than 35 characters throws to the caller.
     */
    private void PintaPan(){
        // With code " 1234 " and DE 7 the header reads "Datos Cliente 1234/007".
        tvCod.setText("Datos Cliente "+pcCodCli.trim()+"/"+String.format(Locale.getDefault(),"%03d",piDE));
        tvFis.setText(pcNomF);
        tvCom.setText(pcNomC);
        tvTac.setText(pcPers);
        tvFis.setText(pcNomF);
        tvCom.setText(pcNomC);
        tvTac.setText(pcPers);

        // Each call hides the row first and then shows it again only for a non-blank number, so a
        // repaint for another customer does not leave a stale row visible.
        lyTelef1.setVisibility(View.GONE);
        if(!pcTelf1.trim().equals("")){
            lyTelef1.setVisibility(View.VISIBLE);
            tvtlf1.setText(pcTelf1);
            lyTelef1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when clicked, so the dialer gets the number from the latest
                    // load; ACTION_DIAL only fills the dialer and does not place the call.
                    String phone = pcTelf1;
                    if (!TextUtils.isEmpty(phone)) {
                        String dial = "tel:" + phone;
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
                    }
                }
            });

        }
        // The second delivery phone row is also reset here and shown again only in the delivery
        // branch below.
        lyTelef2.setVisibility(View.GONE);
        lyTelefEnt2.setVisibility(View.GONE);
        if(!pcTelf2.trim().equals("")){
            lyTelef2.setVisibility(View.VISIBLE);
            tvtlf2.setText(pcTelf2);
            lyTelef2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = pcTelf2;
                    if (!TextUtils.isEmpty(phone)) {
                        String dial = "tel:" + phone;
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
                    }
                }
            });
        }

        // Sigla "CL", street "MAYOR" and number "12" give "CL/MAYOR,12"; a blank sigla gives
        // "MAYOR,12" and a blank number gives "CL/MAYOR".
        String lcDom1="",lcDom2="";
        lcDom1=pcSig.trim();
        if(!lcDom1.trim().equals(""))
            lcDom1+="/";
        lcDom1+=pcDom.trim();
        if(!pcNum.trim().equals(""))
            lcDom1+=","+pcNum.trim();
        // Postal code and town are joined with one space and are not trimmed.
        lcDom2=pcCodPos+" "+pcPob;
        tvDF2.setText(lcDom1);
        tvDF3.setText(lcDom2);

        tvNif.setText(pcCif);

        lyTelefEnt1.setVisibility(View.GONE);
        // Delivery data is shown only when an Entrega record was supplied.
        if(plEnt){
            tvEma.setText(pcEmail);
            lcDom1=pcESig.trim();
            if(!lcDom1.trim().equals("")) {
                lcDom1 += "/";
            }
            lcDom1+=pcEDom.trim();
            if(!pcENum.trim().equals("")) {
                lcDom1 += "," + pcENum.trim();
            }
            lcDom2=pcECodPos+" "+pcEPob;
            // A delivery address that builds to blank hides the delivery heading and clears both
            // address lines.
            if(lcDom1.trim().equals("")){
                tvDE1.setVisibility(View.GONE);
                tvDE2.setText("");
                tvDE3.setText("");
            }
            else{
                tvDE1.setVisibility(View.VISIBLE);
                tvDE2.setText(lcDom1);
                tvDE3.setText(lcDom2);
            }
            if(!pcDETlf.trim().equals("")){
                lyTelefEnt1.setVisibility(View.VISIBLE);
                tvtlfEnt1.setText(pcDETlf);
                lyTelefEnt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = pcDETlf;
                        if (!TextUtils.isEmpty(phone)) {
                            String dial = "tel:" + phone;
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
                        }
                    }
                });
            }
            if(!pcDETlf2.trim().equals("")) {
                lyTelefEnt2.setVisibility(View.VISIBLE);
                tvtlfEnt2.setText(pcDETlf2);
                lyTelefEnt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = pcDETlf2;
                        if (!TextUtils.isEmpty(phone)) {
                            String dial = "tel:" + phone;
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
                        }
                    }
                });
            }
        }
        else{
            // With no delivery data the heading and text are cleared; the delivery phone rows stay
            // hidden from the resets above.
            tvDE1.setVisibility(View.GONE);
            tvDE2.setText("");
            tvDE3.setText("");
            tvDEtlf.setText("");
        }

        // Pending collections and statistics follow the caller's flags, while risk is always
        // re-enabled, which undoes the disable done by LimpiaPage.
        if(plTienePC) {
            btPcob.setEnabled(true);
        }
        else
            btPcob.setEnabled(false);

        if(plTieneES) {
            btEstad.setEnabled(true);
        }
        else
            btEstad.setEnabled(false);

        btRiesgo.setEnabled(true);

        // Only hides btnDatos, when character 34 of pcGenVar is "0"; nothing in this method makes
        // it visible again.
        if(pcGenVar.substring(34,35).trim().equals("0"))btnDatos.setVisibility(View.GONE);
        // In collections-only mode the conditions button is disabled; no branch here re-enables
        // it.
        if(plSoloCobros) btCondiciones.setEnabled(false);

        if(!plDistribuidorGRE) btnInfoCli.setVisibility(View.GONE);

        PintaDOS(plDos);
    }

    /**
     * Chooses between two header backgrounds and the matching cancel-button text colours; any
     * resource error is shown as a toast.
     */
    void PintaDOS(boolean pDos){
        try {
            if(pDos==true){
                lyCab.setBackgroundResource(R.drawable.degradado);
                btCancelar.setTextColor(getResources().getColor(R.drawable.state_textrojo));
            }
            else{
                lyCab.setBackgroundResource(R.drawable.degradado_verde);
                btCancelar.setTextColor(getResources().getColor(R.drawable.state_text));
            }
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setting the code to "" makes consultaPCobro, consultaRiesgo and consultaEstadisticas do
     * nothing until the next load. Address strings, delivery data and flags are left as they were,
     * and the three query buttons stay disabled until PintaPan runs again.
     */
    public void LimpiaPage(){
        try {
            pcCodCli = "";
            piDE = 0;
            pcNomF = "";
            pcNomC = "";
            tvFis.setText("");
            tvCom.setText("");
            tvTac.setText("");
            tvTlf.setText("");
            tvtlf1.setText("");
            tvtlf2.setText("");
            tvtlfEnt1.setText("");
            tvtlfEnt2.setText("");
            lyTelef1.setVisibility(View.GONE);
            lyTelef2.setVisibility(View.GONE);
            lyTelefEnt1.setVisibility(View.GONE);
            lyTelefEnt2.setVisibility(View.GONE);
            tvDF2.setText("");
            tvDF3.setText("");
            tvNif.setText("");
            tvEma.setText("");
            tvDE2.setText("");
            tvDE3.setText("");
            btPcob.setEnabled(false);
            btEstad.setEnabled(false);
            btRiesgo.setEnabled(false);
        }
        catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every key written here is read back in onCreateView; pcPTC and pcPTT are not among them and
     * are set only by CargaInicial.
     */
    @Override
    public void onSaveInstanceState(Bundle salvaInst){
        super.onSaveInstanceState(salvaInst);
        salvaInst.putString("codigo",pcCodCli);
        salvaInst.putInt("DE",piDE);
        salvaInst.putString("nomF",pcNomF);
        salvaInst.putString("nomC",pcNomC);
        salvaInst.putString("pers",pcPers);
        salvaInst.putString("tlf1",pcTelf1);
        salvaInst.putString("tlf2",pcTelf2);
        salvaInst.putString("sig",pcSig);
        salvaInst.putString("dom",pcDom);
        salvaInst.putString("num",pcNum);
        salvaInst.putString("pob",pcPob);
        salvaInst.putString("codpos",pcCodPos);
        salvaInst.putString("cif",pcCif);
        salvaInst.putString("email",pcEmail);
        salvaInst.putString("esig",pcESig);
        salvaInst.putString("edom",pcEDom);
        salvaInst.putString("enum",pcENum);
        salvaInst.putString("epob",pcEPob);
        salvaInst.putString("ecodpos",pcECodPos);
        salvaInst.putBoolean("pc",plTienePC);
        salvaInst.putBoolean("es",plTieneES);
        salvaInst.putInt("ruta",piXXRuta);
        salvaInst.putString("usu",pcUsu);
        salvaInst.putString("DEtlf",pcDETlf);
        salvaInst.putString("genvar",pcGenVar);
        salvaInst.putBoolean("ent",plEnt);
        salvaInst.putString("DEtlf2",pcDETlf2);
        salvaInst.putBoolean("dos",plDos);
        salvaInst.putBoolean("solocobros",plSoloCobros);
        salvaInst.putBoolean("disgre",plDistribuidorGRE);
    }
}
