package quaritix.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmLiqui1 extends Fragment {

    public GestorAuditoria gestorAUDI;

    private GestorTmpImp gestorIMP;
    private TextView lblPI;
    private EditText etFecha;
    private RadioButton rbPantalla, rbImpresora, rbDesglo, rbResum, rbArtCad, rbArtVen, rbTodos, rbActivos, rbUCsm, rbUCom, rbULog, rbUAlm;
    private CheckBox chkF, chkA, chkP, chkN, chkNE, chkNombre, chkDesgloBas, chkDesgloDoc, chkDesgloCob,
            chkDesgloGas, chkDesgloRela, chkResumen, chkListExis, chknovista;
    private LinearLayout lyTipo, lyInforme, lyFecha, lyTipoArt, lyAgru, lyTipDoc;
    private Agente oAgente;
    private General oGeneral;
    private String pcUsu, pcTipoArt, pcConsumo;
    private boolean plResul;
    private String pcShLicencia, pcShEmisor;

    private boolean plchkF, plchkA, plchkP, plchkN, plchkNE, plchkNombre, plchkDesgloBas, plchkDesgloDoc, plchkDesgloCob
            , plchkDesgloGas, plchkDesgloRela, plchkResumen, plchknovista, plListadoExi, plYaCargaDoc;
    private int piInd;
    private boolean plSoloLee, plCliNoVisActivos = false;

    private void Pantalla(boolean lpPantalla, boolean lpOnLine) {

        if (lpPantalla || lpOnLine) {
            lblPI.setText("(Pantalla)");
            rbResum.setChecked(true);
            chkNE.setChecked(false);
            chkDesgloDoc.setChecked(false);
            chkDesgloCob.setChecked(false);
            chkDesgloGas.setChecked(false);
            chkDesgloRela.setChecked(false);
            chkResumen.setChecked(false);
            chkListExis.setChecked(false);
            chknovista.setChecked(false);
            rbArtVen.setChecked(true);
            chkResumen.setVisibility(View.GONE);

            chkF.setChecked(false);
            chkA.setChecked(false);
            chkP.setChecked(false);
            chkN.setChecked(false);
            chkNombre.setChecked(false);
            chkDesgloBas.setChecked(false);

            rbDesglo.setEnabled(false);
            chkNE.setEnabled(false);
            chknovista.setEnabled(false);
            chkDesgloDoc.setEnabled(false);
            chkDesgloCob.setEnabled(false);
            chkDesgloGas.setEnabled(false);
            chkDesgloRela.setEnabled(false);

            chkF.setEnabled(false);
            chkA.setEnabled(false);
            chkP.setEnabled(false);
            chkN.setEnabled(false);

            chkNombre.setEnabled(false);
            chkDesgloBas.setEnabled(false);
            rbUCsm.setEnabled(false);
            rbUCom.setEnabled(false);
            rbULog.setEnabled(false);
            rbUAlm.setEnabled(false);
            rbArtCad.setEnabled(false);
            rbArtVen.setEnabled(false);

            rbTodos.setEnabled(false);
            rbActivos.setEnabled(false);

            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);

            //ON-LINE: PIDE FECHA DE LIQUIDACION
            if (lpOnLine) {
                lblPI.setText("(On-Line)");
                lyFecha.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    etFecha.setText(format.format(new Date()));
                    if (etFecha.getVisibility() == View.VISIBLE) etFecha.setText(format.format(new Date()));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {

            lyTipo.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);

            lyInforme.setVisibility(View.VISIBLE);

            lblPI.setText("(Impresora)");
            rbDesglo.setEnabled(true);
            rbDesglo.setChecked(true);

            //LEE PLANTILLA
            if (LeeParamShared()) {
                if (chkNE.getVisibility() == View.VISIBLE) chkNE.setChecked(plchkNE);
                chkDesgloDoc.setChecked(plchkDesgloDoc);
                chkDesgloCob.setChecked(plchkDesgloCob);
                chkDesgloGas.setChecked(plchkDesgloGas);
                chknovista.setChecked(plchknovista);
                chkDesgloRela.setChecked(plchkDesgloRela);
                rbActivos.setChecked(plCliNoVisActivos);

                if(plchkDesgloRela) {
                    lyTipoArt.setVisibility(View.VISIBLE);
                    lyAgru.setVisibility(View.VISIBLE);
                    lyTipDoc.setVisibility(View.VISIBLE);
                    if(pcTipoArt.trim().equals("1")) rbArtVen.setChecked(true); else rbArtCad.setChecked(true);
                    if(pcConsumo.trim().equals("1")) rbUCsm.setChecked(true);
                    else if(pcConsumo.trim().equals("2")) rbUCom.setChecked(true);
                    else if(pcConsumo.trim().equals("3")) rbULog.setChecked(true);
                    else if(pcConsumo.trim().equals("4")) rbUAlm.setChecked(true);
                }
                else {
                    lyTipoArt.setVisibility(View.GONE);
                    lyAgru.setVisibility(View.GONE);
                    lyTipDoc.setVisibility(View.GONE);
                }
                if(plCliNoVisActivos) rbActivos.setChecked(true); else rbTodos.setChecked(true);
                chkF.setChecked(plchkF);
                chkA.setChecked(plchkA);
                chkP.setChecked(plchkP);
                if (chkNE.getVisibility() == View.VISIBLE) chkN.setChecked(plchkN);
                chkNombre.setChecked(plchkNombre);
                chkDesgloBas.setChecked(plchkDesgloBas);
                chkResumen.setVisibility(View.VISIBLE);
                chkResumen.setChecked(plchkResumen);
                chkListExis.setChecked(plListadoExi);

                if (chkNE.getVisibility() == View.VISIBLE) chkNE.setEnabled(false);
                chkDesgloDoc.setEnabled(false);
                chkDesgloCob.setEnabled(false);
                chkDesgloGas.setEnabled(false);
                chknovista.setEnabled(false);
                rbArtCad.setEnabled(false);
                rbArtVen.setEnabled(false);
                chkDesgloRela.setEnabled(false);
                rbUCsm.setEnabled(false);
                rbUCom.setEnabled(false);
                rbULog.setEnabled(false);
                rbUAlm.setEnabled(false);
                chkF.setEnabled(false);
                chkA.setEnabled(false);
                chkP.setEnabled(false);
                chkN.setEnabled(false);
                chkNombre.setEnabled(false);
                chkDesgloBas.setEnabled(false);
                chkResumen.setEnabled(false);
                chkListExis.setEnabled(false);
                rbTodos.setEnabled(false);
                rbActivos.setEnabled(false);
            } else {
                chkNE.setEnabled(true);
                chkDesgloDoc.setEnabled(true);
                chkDesgloDoc.setChecked(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloCob.setChecked(true);
                chkDesgloGas.setEnabled(true);
                chknovista.setEnabled(true);
                chkDesgloGas.setChecked(true);
                chknovista.setChecked(true);
                chkDesgloRela.setEnabled(true);
                chkResumen.setChecked(false);
                chkListExis.setEnabled(true);
                chkResumen.setVisibility(View.VISIBLE);
                lyTipoArt.setVisibility(View.GONE);
                lyAgru.setVisibility(View.GONE);

                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkF.setChecked(true);
                chkA.setChecked(true);
                chkP.setChecked(true);
                chkN.setChecked(true);

                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);
                lyTipDoc.setVisibility(View.GONE);

                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        }
    }

    //MENU OPCIONES GASTOS/////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        MenuItem menuItem1 = menu.add(Menu.NONE, 1, Menu.NONE, "Gastos diarios");
        menuItem1.getIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (1):
                LanzarGastos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void LanzarGastos() {
        Intent intent = new Intent(getActivity(), FrmVPGastos.class);
        startActivityForResult(intent, 100);
    }

    private void Liquida() {

        if (rbPantalla.isChecked()) {
            gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0,
                    0, 0, oAgente.getCodigo(), 0, "");

            Intent intent = new Intent(getActivity(), FrmLiquiTotales.class);
            startActivity(intent);

        } else if (rbImpresora.isChecked()) {

            //////////PREGUNTA/CONFIRMA IMPRESION///////////////
            DialogoAviso("Impresión liquidación", "", "¿Confirma IMPRESION?", true);
            if (plResul) {
                //GRABA PLANTILLA
                GrabaParamShared();

                //CARGA CONSULTA.
                if (GeneraTMP()) {
                    gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0,
                            0, 0, oAgente.getCodigo(), 0, "");
                }

                Intent intent = new Intent(getActivity(), FrmImpriLiquida.class);
                startActivityForResult(intent, 100);
            }

        } else {

            boolean lpDatos = false;
            if (ExecuteScalar("SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''") > 0) lpDatos = true;

            if (ExecuteScalar("SELECT fiCob_Ind FROM Cobros") > 0) lpDatos = true;

            if (lpDatos) Aviso("Datos todavia sin enviar");

            LiquiOnLine();
        }
    }

    private void LiquiOnLine() {
        try {

            pcUsu = "ADM";
            if (pcUsu.trim().equals("")) {
                Toast.makeText(getActivity(), ("Agente sin usuario vinculado"), Toast.LENGTH_LONG).show();
                return;

            } else {

                oGeneral.getVarios().substring(35, 40).trim();

                String cLoginWCF = pcUsu;
                String cUrl = "http://" + FrmStart.cshExterna.trim() + "/teraweb/ConsulCliAndroid.aspx?Usu= " + cLoginWCF +
                        "&Emp=" + FrmStart.cshEmpresa + "&del=" + FrmStart.cshDelegacion + "&usu=" + pcUsu + "&Ejer=" + oGeneral.getEje() + "&Emisor=" + pcShEmisor +
                        "&Agente=" + oGeneral.getAge() + "&cFechaLiq=" + etFecha.getText().toString() + "&cConsul=liqui";

                Intent intent = new Intent(getActivity(), FrmWebView.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("Direccion", cUrl);
                intent.putExtras(mBundle);
                startActivity(intent);
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isOnline() {
        boolean lpReto = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getActivity().getSystemService(getContext().CONNECTIVITY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Sin permiso para consultar la red: se supone conectado
                Boolean lpCorre = true;

                return lpCorre;
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                lpReto = true;
            } else {
                lpReto = false;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "isOnline() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lpReto;
    }

    private boolean GeneraTMP() {
        boolean lpCorre = false;
        try {
            piInd = 0;
            gestorIMP.Acera();

            if (oAgente.getImpresora() == 1)
            {
                if (pcShLicencia.trim().equals("HIE"))
                {
                    if (!CargaCABEEpson()) {
                        Aviso("Error cargando Cabecera");
                        return lpCorre;
                    }
                    if (!CargaCUERPOEpson()) {
                        Aviso("Error cargando Cuerpo");
                        return lpCorre;
                    }
                    if (!CargaPIE1()) {
                        Aviso("Error cargando Pie");
                        return lpCorre;
                    }
                    TestOcupa();
                } else {
                    if (!CargaCABE1()) {
                        Aviso("Error cargando Cabecera");
                        return lpCorre;
                    }
                    if (!CargaCUERPO1()) {
                        Aviso("Error cargando Cuerpo");
                        return lpCorre;
                    }
                    if (!CargaPIE1()) {
                        Aviso("Error cargando Pie");
                        return lpCorre;
                    }
                    TestOcupa();
                }
            } else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3)
            {
                if (!CargaCABE2()) {
                    Aviso("Error cargando Cabecera");
                    return lpCorre;
                }
                if (!CargaCUERPO2()) {
                    Aviso("Error cargando Cuerpo");
                    return lpCorre;
                }
                if (!CargaPIE1()) {
                    Aviso("Error cargando Pie");
                    return lpCorre;
                }
                TestOcupa();

            } else if (oAgente.getImpresora() == 4) //EPSON
            {
                if (!CargaCABEEpson()) {
                    Aviso("Error cargando Cabecera");
                    return lpCorre;
                }
                if (!CargaCUERPOEpson()) {
                    Aviso("Error cargando Cuerpo");
                    return lpCorre;
                }
                if (!CargaPIE1()) {
                    Aviso("Error cargando Pie");
                    return lpCorre;
                }
                TestOcupa();
            }
            lpCorre = true;

        } catch (Exception ex) {
            Aviso("Error cargando Datos");
        }
        return lpCorre;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
//CABECERA
/////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean CargaCABE1() {
        boolean lpCorre = true;
        try {
            String lcTit;
            if (pcShLicencia.trim().equals("CML")) {
                gestorIMP.GrabaTmp("C", 1, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 2, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                gestorIMP.GrabaTmp("C", 1, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 2, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            String lcTmp = "LIQUIDACION EMISOR " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + MdShared.Repite(" ", 13) + "Fecha :" + getFechaActual();
            if (!pcShLicencia.trim().equals("ACU") && !pcShLicencia.trim().equals("COR")) lcTmp += " " + getHoraActual();
            lcTit = MdShared.LPAD(lcTmp, 60);
            gestorIMP.GrabaTmp("C", 3, "", lcTit, "", "", "", "", "", "", "", "", "", 0);
            //agente
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " +
                    ISOESP(oAgente.getNom().trim());
            if (lcTmp.length() > 60) lcTit = lcTmp.substring(0, 60);
            else lcTit = MdShared.RPAD(lcTmp, 60);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    private boolean CargaCABE2() {
        boolean lpCorre = true;
        try {
            String lcTit;
            String lcTmp = MdShared.LPAD("LIQUIDACION EMISOR "
                    + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + " Fecha:" + getFechaActual() + " " + getHoraActual() + " ", 48);
            gestorIMP.GrabaTmp("C", 3, "", lcTmp, "", "", "", "", "", "", "", "", "", 0);
            //agente
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " +
                    ISOESP(oAgente.getNom().trim());

            if (lcTmp.length() > 48) lcTit = lcTmp.substring(0, 48);
            else lcTit = MdShared.RPAD(lcTmp, 48);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    //Cabe_EPSON
    private boolean CargaCABEEpson() {
        boolean lpCorre = true;
        try {
            String lcTit;
            String lcTmp = MdShared.LPAD("LIQUIDACION EMISOR "
                    + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
                    + " Fecha:" + getFechaActual() + " " + getHoraActual() + " ", 40);
            gestorIMP.GrabaTmp("C", 3, "", lcTmp, "", "", "", "", "", "", "", "", "", 0);
            //agente
            int prueba = oAgente.getCodigo();
            lcTmp = "Agente " + String.format(Locale.getDefault(), "%03d", prueba) + " " +
                    ISOESP(oAgente.getNom().trim());

            if (lcTmp.length() > 40) lcTit = lcTmp.substring(0, 40);
            else lcTit = MdShared.RPAD(lcTmp, 40);
            gestorIMP.GrabaTmp("D", 4, "s", lcTit, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
//CUERPO
/////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean CargaCUERPO1() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOC();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOB();
                if (chkDesgloGas.isChecked()) CargaGAS();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaART(); else Caducado();
                }

                if (chkListExis.isChecked()) ListadoExistencias();
                if (chknovista.isChecked()) NoVisitados();
                if (oAgente.getVAR().substring(35, 36).trim().equals("1")) IncidenciasAgente();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOC(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMEN();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    private boolean CargaCUERPO2() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOC2();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOB2();
                if (chkDesgloGas.isChecked()) CargaGAS2();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaART2();
                    else Caducado2();
                }

                if (chknovista.isChecked()) NoVisitados2();
                if (oAgente.getVAR().substring(36, 37).trim().equals("1")) IncidenciasAgente2();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOC2(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMEN2();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

    //EPSON
    private boolean CargaCUERPOEpson() {
        boolean lpCorre = true;
        try {
            if (rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {
                    CargaDOCEpson();
                    plYaCargaDoc = true;
                }
                if (chkDesgloCob.isChecked()) CargaCOBEpson();
                if (chkDesgloGas.isChecked()) CargaGASEpson();

                if (chkDesgloRela.isChecked()) {
                    if (rbArtVen.isChecked()) CargaARTEpson();
                    else CaducadoEpson();
                }

                if (chknovista.isChecked()) NoVisitadosEpson();
                if (oAgente.getVAR().substring(36, 37).trim().equals("1")) IncidenciasAgenteEpson();

                if (chkResumen.isChecked()){
                    if (!plYaCargaDoc){
                        plSoloLee = true;
                        CargaDOCEpson(); //no saca lineas (solo no graba.)
                        plYaCargaDoc = true;
                    }
                    CargaRESUMENEpson();
                }
            }
        } catch (Exception ex) {
            lpCorre = false;
        }
        return lpCorre;
    }

}
