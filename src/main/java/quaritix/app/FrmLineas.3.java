package quaritix.app;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorTmpInv;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;

public class FrmLineas extends Fragment
        implements ArtiDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener , DialogoBarras.onSubmitListener,
        FinDialogoFragment.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private static String pcShPedido, pcShSerie,
                        pcModi;

    /* Layouts */
    Button btnOK, btnCancelar, btnFicha, btnwebservice, btnLotProm, btnEstad, btnAgruprom, btnCatalogo;
    ImageButton ImgBlupa;
    TextView tvDescripcion,
             tvRes,
             tvTacto;
    EditText etPrese;
    AutoCompleteTextView etArticulo;
    private LinearLayout lyIni;

    PintarListener mCallback;
    private Menu myMenu;

    ActivityResultLauncher<Intent> ReturnNoti;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup contaIner, Bundle savedInstanceState) {

        View view = null;

        try{
            view = inflater.inflate(R.layout.pantalla_lineas, contaIner, false);
            setHasOptionsMenu(true);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            myMenu = null;

            progress = new ProgressDialog(getActivity());
            progress2 = new ProgressDialog(getActivity());
            progressWS = new ProgressDialog(getActivity());

            etPrese =  (EditText)view.findViewById(R.id.etPrese);
            lyIni =  (LinearLayout)view.findViewById(R.id.lyIni);
            ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
            tvDescripcion =  (TextView)view.findViewById(R.id.tvDescripcion);
            tvRes =  (TextView)view.findViewById(R.id.tvRes);
            tvTacto =  (TextView)view.findViewById(R.id.tvtacto);
            btnOK = (Button) view.findViewById(R.id.btnOK);
            btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
            btnwebservice = (Button) view.findViewById(R.id.btnwebservice);
            btnLotProm = (Button) view.findViewById(R.id.btnLotProm);
            btnFicha = (Button) view.findViewById(R.id.btnFicha);
            btnEstad = (Button) view.findViewById(R.id.btnEstad);
            btnAgruprom = (Button) view.findViewById(R.id.btnAgruprom);
            btnCatalogo = (Button) view.findViewById(R.id.btCata);
            etArticulo = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_region);

            etArticulo.setInputType(InputType.TYPE_NULL);

            if (FrmStart.lshCatalogo == false) {
                btnCatalogo.setVisibility(View.GONE);
            }
            else {
                btnCatalogo.setVisibility(View.VISIBLE);
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnOK.setEnabled(false);
                    PulsaOK();
                    MdShared.DormirBoton(btnOK);
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnCancelar.setEnabled(false);
                    btnFicha.setEnabled(false);
                    btnEstad.setEnabled(false);
                    btnLotProm.setEnabled(false);
                    Cancelar();
                    DeleteCataPosi();
                    MdShared.DormirBoton(btnCancelar);
                }
            });

            btnCatalogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gestorTMPINV.Acerado();
                    consultaCatalogo();
                }
            });

            ImgBlupa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    consultaArticulos();
                }
            });

            btnLotProm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (pRellenaLotesProm()==true)
                        consultaLotesProm(1, 0);
                    else
                        DialogoAviso("", "Cliente sin lotes promocionales", "", false);
                }
            });

            //En este caso se puede abrir con btnFicha = ficha cliente.
            btnFicha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AbrirFicha();
                }
            });

            btnEstad.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (plSWFR==false)
                        EnlaceEstad();
                }
            });

            btnAgruprom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    consultaAgruProm(1, "");
                }
            });

            btnwebservice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (mCallback.ObtenerLineas().size()>0)
                        LeerLineasPedLin2();
                    else
                        DialogoWSExis ("AVISO", "No hay lineas ", "", false, true);
                }
            });

            btnwebservice.setVisibility(View.GONE);

            eventosEDIT();

            // compruebo base de datos
            if (AbrirBD() ) {

                leeParametros();
                CargaGestores();

                if (CargaGenerales() ) {

                    if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
                        CargaGestoresGAS();

                    pcCliEnvio = oGeneral.getSelCli();
                    if (oGeneral.getFun().substring(2, 3).trim().equals("1")) {
                        if (pcCliEnvio.trim().equals("3"))
                            plVisDiaria = true;
                    }

                    if (CargaAgente() ) {

                        if (CargaCAB() ) {

                            pcWSAgente = oAgente.getcVarWS();

                            LOADFrmLineas();
                            CargaTabRenta();

                            if (pcProvNota.trim().equals("")== false) {
                                CargaGestoresNE();
                            }

                            // obtenemos los datos del cliente seleccionado
                            if (CargaCliente() ) {

                                if (oCliente != null) {
                                    piCliGesEnvases = StringToInteger(oCliente.getCliSW().substring(18, 19));
                                }
                                else
                                    piCliGesEnvases = 0;

                                if (plAutocompleta)
                                    autocomplet();

                                    if (CargaCliNE()) {

                                        if (PantaINI()) {

                                            // control si carga de nuevo las tarifas de los articulos del cliente
                                            if (piTabNego==0)
                                                CargaTablaNego();

                                             if (TieneEstad(oPedidosCab.getCliente(), oPedidosCab.getDE())==false)
                                                 btnEstad.setVisibility(View.GONE);

                                            if (oGeneral.getVarios() != null) {
                                                 if (oGeneral.getVarios().substring(0, 1).trim().equals("1")) {
                                                     if (DatosFicha()==false)
                                                         btnFicha.setVisibility(View.GONE);
                                                 }
                                                 else
                                                    btnFicha.setVisibility(View.GONE);

                                            }
                                            else
                                                btnFicha.setVisibility(View.GONE);

                                            if (plPedImp==true)
                                                btnFicha.setVisibility(View.GONE);

                                            tvDescripcion.setText("");
                                            tvRes.setText("");
                                            tvTacto.setText("");
                                            etPrese.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            etArticulo.requestFocus();

                                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                                            if (btnFicha.getVisibility() == View.VISIBLE) {

                                                if (oPedidosCab.getPenTRZ().equals("0") && pcModi.equals("1")==false)
                                                    AbrirFicha();
                                            }
                                            else {
                                                if (TieneNotifica()) {
                                                    Intent intent = new Intent(getActivity(), FrmNotificaciones.class);

                                                    intent.putExtra("pcShURL", pcShURL);
                                                    intent.putExtra("pcPantalla", "FrmLineas");
                                                    intent.putExtra("pcCliente", pcCli);
                                                    intent.putExtra("piEmpresa", Integer.parseInt(pcshEmpresa));
                                                    intent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                                                    intent.putExtra("piEjercicio", piShEjer);
                                                    intent.putExtra("piDE", piDE);
                                                    intent.putExtra("piAge", oAgente.getCodigo());
                                                    intent.putExtra("plAutomati",true);

                                                    ReturnNoti.launch(intent);
                                                }
                                            }

                                            String pcAvisa = gestorART.TieneReservas(pcCli, piDE);

                                            if (pcAvisa.trim().equals("") == false)
                                                DialogoReservas ("RESERVAS", pcAvisa, "", false);

                                        }
                                        else
                                            CerrarActivity("ERROR cargando documento");

                                    }
                                    else {
                                        CerrarActivity("Cliente NE " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(), "%d", oPedidosCab.getDE()) + " no encontrado.");
                                    }

                            }
                            // si no recibe el cliente, por lo que sea se saldrá.
                            else {
                                CerrarActivity("Cliente " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(), "%d", oPedidosCab.getDE()) + " no encontrado.");
                            }

                            // comprobar si el cliente tiene agrupaciones
                            if (TrieneAgPromos()) {
                                btnAgruprom.setVisibility(View.VISIBLE);
                            }
                            else
                                btnAgruprom.setVisibility(View.GONE);

                        }
                        else {
                            CerrarActivity("Pedido " + pcShPedido + " no encontrado.");
                        }
                    }
                    else {
                        CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                    }

                }
                else {
                    CerrarActivity("ERROR en tabla GENERALES" );
                }

            }
            else {
                CerrarActivity("No existe BD");
            }

            ClaveFecha();

        }
        catch(Exception e) {
            Toast toast3 = Toast.makeText(getContext(), "" + e.getMessage() , Toast.LENGTH_SHORT);
            toast3.show();
        }

        return view;
    }

    private String pcProvNota, pcCliEnvio, pcWSAgente, pcShLicencia, pcShURL, pcshDelegacion, pcshEmpresa, pcCli;
    private int piCliGesEnvases, piDE;
    private boolean plAutocompleta, plFirma, plAutoSinTRZ, plTieneWS;
    private boolean plVisDiaria;
    private ProgressDialog progress, progress2, progressWS;
    private static float pdShNumero;
    private static int piShCentro, piTabNego, piShEjer;
    private static String pcShEmisor;
    private static boolean plPedImp;
    private boolean plSWFR, plshServicioGPS, plShAviObj;
    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private GestorTmpInv gestorTMPINV;
    private GestorArt gestorART;
    private GestorNECli gestorNECLI;
    private SQLiteDatabase db;

    private void CargaTablaNego() {

        if (plSWFR == false) {

            if (pcProvNota.trim().equals("")) {
                piTabNego = oCliente.getTabNego();
            } else {
                if (gestorNECLI.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d",oCliente.getDE()) ) != 0) {
                    piTabNego = gestorNECLI.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d",oCliente.getDE()) );
                }
            }
        }
        else {
            piTabNego=0;
        }
    }

    private void TestMENU () {

        String pcCli = oPedidosCab.getCliente();
        int piCliDE = oPedidosCab.getDE();

        try {

            if (myMenu!= null) {

                myMenu.getItem(0).setVisible(TestAvisos(pcCli, piCliDE));

                myMenu.getItem(1).setVisible(false);

                myMenu.getItem(2).setVisible(TieneNotifica());

                if (pcCli.trim().equals("NUEVO CLIE")) {
                    myMenu.getItem(5).setEnabled(false);
                    myMenu.getItem(6).setEnabled(false);
                    myMenu.getItem(7).setEnabled(false);
                    myMenu.getItem(8).setEnabled(false);
                    myMenu.getItem(9).setEnabled(false);
                    myMenu.getItem(10).setEnabled(false);
                    myMenu.getItem(11).setEnabled(false);
                    myMenu.getItem(13).setEnabled(false);
                }
                else {
                    myMenu.getItem(5).setEnabled(false);
                    if (TieneEstad(pcCli, piCliDE)) {
                        myMenu.getItem(5).setEnabled(true);
                    }

                    myMenu.getItem(6).setEnabled(false);
                    if (TieneDepo(pcCli, piCliDE)) {
                        myMenu.getItem(6).setEnabled(true);
                    }

                    myMenu.getItem(7).setEnabled(false);
                    if (TieneMedio(pcCli, piCliDE)) {
                        myMenu.getItem(7).setEnabled(true);
                    }

                    myMenu.getItem(8).setEnabled(false);
                    if (TieneSuge(pcCli, piCliDE)) {
                        myMenu.getItem(8).setEnabled(true);
                    }

                    myMenu.getItem(9).setEnabled(true);
                    if (TieneFotos(pcCli, piCliDE)) {
                        myMenu.getItem(9).setEnabled(true);
                    }

                    myMenu.getItem(13).setEnabled(false);
                    if (gestorART.SiTieneReserva(pcCli, piCliDE)) {
                        myMenu.getItem(13).setEnabled(true);
                    }
                }

                if (oGeneral.getEnvases().trim().equals("0") == false) {
                    myMenu.getItem(12).setEnabled(true);
                }

            }
        }
        catch (Exception IGNORE) {}

    }

    private boolean TieneDepo(String pcCli, int piCliDE) {

        boolean plFound;

        plFound=false;

        if (db==null || db.isOpen()==false)
            AbrirBD();

        try {
            if (ExecuteScalar("SELECT fcDepArt FROM Depocli WHERE Depocli.fcDepCli = '"+pcCli+"' AND Depocli.fiDepDE = " + String.format(Locale.getDefault(), "%d", piCliDE) ) > 0)
                plFound=true;
        } catch (Exception e) {
            plFound=false;
        }

        return plFound;

    }

    private boolean TieneMedio(String pcCli, int piCliDE) {

        boolean plFound;

        plFound=false;

        if (db==null || db.isOpen()==false)
            AbrirBD();

        try {

            if (ExecuteScalar("SELECT fcMcMode FROM Medios WHERE Medios.fcMcCli = '" + pcCli + "' AND Medios.fiMcDE = " + String.format(Locale.getDefault(), "%d", piCliDE)) > 0)
                plFound = true;

        } catch (Exception e) {
            plFound = false;
        }

        return plFound;

    }

    private boolean TieneEstad(String pcCli, int piCliDE) {

        boolean plFound;

        plFound=false;

        if (db==null || db.isOpen()==false)
            AbrirBD();

        if (pcProvNota.trim().equals("") == false) {

            // datos de marca
            if (ExecuteScalar("SELECT fcNEstDocum FROM NEstCli WHERE NEstCli.fcNEstCli = '" + pcCli + "' AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%d", piCliDE) + " AND NEstCli.fcNEstProv = '" + pcProvNota+"'") > 0)
                plFound = true;
        } else {
            // datos de casa
            if (ExecuteScalar("SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + pcCli + "' AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", piCliDE)) > 0)
                plFound = true;
        }

        return plFound;

    }

    private boolean TieneFotos(String pcCliente, int piCliDE) {

        boolean plFound;

        plFound=false;

        try {
            String fState = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(fState) ) {

                BaseAlbumDirFactory facWork;

                if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    facWork = new FroyoAlbumDirFactory();

                } else {
                    facWork = new BaseAlbumDirFactory();
                }

                File albumf = facWork.getAlbumStorageDir(getString(R.string.album_cli_hist));

                if (albumf != null) {

                    File fDirectory = new File(albumf.getAbsolutePath());

                    // get files and folders if any
                    File[] files = fDirectory.listFiles();

                    for (int i = 0; i < files.length; i++) {

                        if (files[i].isFile()) {
                            String fileName=files[i].getName();

                            if (fileName != null) {

                                String pcFichero="NEWCLI"+pcCliente.trim()+String.format(Locale.getDefault(),"%03d",piCliDE);

                                if (fileName.substring(0,pcFichero.length()).equals(pcFichero)) {
                                    plFound=true;
                                    break;
                                }
                            }
                        }
                    }

                }

            } else {
                Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
            }

        } catch (Exception e) {
            plFound=false;
        }

        return plFound;
    }

    private boolean TieneSuge(String pcCli, int piCliDE) {

        boolean plFound;
        plFound=false;

        int SugGrupo=0;

        if (db==null || db.isOpen()==false)
            AbrirBD();

        try {

            String seleccion = "Select fiCliTabSuge From CLIENTES where fcCliCod = ? and fiCliDE = " + piCliDE;

            Cursor cursor = db.rawQuery(seleccion, new String[]{pcCli});

            if (cursor.moveToFirst()) {
                do {
                    SugGrupo = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (SugGrupo != 0) {

                String query = "SELECT fcSugArt, fiSugPres FROM SUGELIN WHERE SugeLin.fiSugNum = "+String.format(Locale.getDefault(),"%d",SugGrupo);

                cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst()) {

                    do {

                        String pcSugArt = cursor.getString(0);
                        int piSugPres = cursor.getInt(1);

                        if (piTabNego != 0) {
                            SiNegociado(pcSugArt, String.format(Locale.getDefault(), "%03d", piSugPres));
                        }

                        //El articulo existe en gestor de articulos
                        if (gestorART.Existe(pcSugArt, String.format(Locale.getDefault(), "%03d", piSugPres)) && ExecuteScalar("SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " AND PedidosLin.fcArticulo = '" + pcSugArt + "' AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%d", piSugPres) + " AND PedidosLin.fcTeleventa = '0'") <= 0) {
                            //  se recorre todos los registros por sin entra alguna promoción
                            plFound=true;
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

        } catch (Exception e) {
            plFound=false;
        }

        return plFound;
    }

    public void DeleteCataPosi() {

        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefs.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").remove("avisoficha").commit();

    }

    public void leeParametros() {

        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcshEmpresa = prefs.getString("empresa", "");
        pcshDelegacion = prefs.getString("delegacion", "");
        plshServicioGPS = prefs.getBoolean("sdGPS",false);
        pcShLicencia = prefs.getString("licencia","");

        plShAviObj = prefs.getBoolean("AviObj",true);

        pcShURL = "http://"+prefs.getString("externa", "")+":"+prefs.getString("puertoWS", "")+"/wsa/wsa1";
        plAutocompleta = prefs.getBoolean("autoArt",false);
        plFirma = prefs.getBoolean("Firma",false);
        plAutoSinTRZ = prefs.getBoolean("chkAutoSinTRZ",false);
        plTieneWS = prefs.getBoolean("tieneWS",false);

    }


}
