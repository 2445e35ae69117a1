package quaritix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Article sheet fragment. It opens ArtiDialogFragment for a line and gets the result back through
 * onSubmitListener.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    /**
     * These document keys are static, so every instance of this fragment shares them.
     */
    private static String
            pcFichaCriterio, pcShPedido, pcShSerie, pcShEmisor, pcShEmpresa, pcShLicencia, pcShURL, pcshDelegacion;
    private static float pdShNumero;
    private static int  piShEjer, piShCentro;
    private String pcProvNota, pcCli, pcFam,  pcFilaPulsada, pcTipoTRZ;
    private int  piDE;
    private boolean plHayImg, plAltaLinea;
    private boolean plshServicioGPS  = false;
    private SQLiteDatabase db;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorTmpONE gestorONE;
    private GestorArt gestorART;
    private GestorRenta gestorRENTA;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAuditoria gestorAUDI;
    private Articulo oArticulo, oReserva;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private TmpONE oTmpONE;
    private ArtiDat oArtiDat;

    String pcRecuAntes;
    float pdCanAntes, pdPreAntes, pdDtoAntes;
    int piUndAntes;

    boolean plYapulsado = false;
    boolean plResul = false, plArtRepe = false, plYaAvisoArt = false;
    private Handler handler = null;
    private Dialog customDialog2 = null;

    ArtiDialogFragment ArtiDialogo;

    Spinner spOrdena;
    TableLayout tabLinFija;

    /**
     * Saves the chosen sort position under "spOrden". Any error is ignored, so failing to save
     * never interrupts the caller.
     */
    private void GrabaParamShared() {

        try {
            SharedPreferences settings = getActivity().getSharedPreferences("ficha",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();

        } catch (Exception ex) {
        }
    }

    /**
     * Sets plArtRepe when the article with this presentation already has a non-televenta line in
     * the order. In that case it asks for confirmation and blocks until the answer.
     */
    private void ComprobarArt(String sPedido) {
        String sql;
        String[] args;
        if (!sPedido.equals("")) {
            sql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ?"
                    + " AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            args = new String[]{sPedido, oArticulo.getCodigo()};
        } else {

            // With no order number, lines are matched on an empty fcPed, so unnumbered lines count
            // as the same order.
            sql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ''"
                    + " AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            args = new String[]{oArticulo.getCodigo()};
        }
        Cursor c = db.rawQuery(sql, args);

        // No matching row means no notice, and plArtRepe becomes false.
        if (c.moveToFirst()) {
            plArtRepe = true;
            plYaAvisoArt = true;
            DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
        } else
            plArtRepe = false;
    }

    public void DialogoAvisoArt(String sTitulo, String sMsj1, String sMsj2, boolean plSiNo) {

        TextView tvMsj1, tvMsj2, tvTitulo;
        LinearLayout lyBtYN, lyBtAcep;

        try {
            // Only one notice dialog is kept; a previous one is closed before it is replaced.
            if (customDialog2 != null) customDialog2.dismiss();
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);

            customDialog2.setContentView(R.layout.dialogo_comun);
            tvTitulo = customDialog2.findViewById(R.id.tvTitulo);
            tvTitulo.setText(sTitulo);
            tvMsj1 = customDialog2.findViewById(R.id.tvMsj1);
            tvMsj1.setText(sMsj1);
            tvMsj2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMsj2.setText(sMsj2);
            lyBtYN = customDialog2.findViewById(R.id.lyBtYN);
            lyBtAcep = customDialog2.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(sMsj1);

            if (!plSiNo) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button cmdNo = customDialog2.findViewById(R.id.btNo);
            cmdNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // No keeps plArtRepe true, so the caller treats the article as a refused
                    // repeat. It still sends the message, or the nested loop below would never
                    // end.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            Button cmdSi = customDialog2.findViewById(R.id.btSi);
            cmdSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Yes needs two presses unless plYaAvisoArt is already true. ComprobarArt sets
                    // it before showing the dialog, so there one press confirms. A confirmed yes
                    // clears plArtRepe and sends the message that ends the wait.
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    } else {
                        plYaAvisoArt = true;
                    }
                }
            });

            Button cmdPAceptar = customDialog2.findViewById(R.id.btAceptar);
            cmdPAceptar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // The single-button variant does not wait in a loop, so it only closes the
                    // dialog and sends no message.
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();

            // Espera modal hasta que el handler interrumpe el bucle
            if (plSiNo) {
                // Runs a nested message loop on the UI thread, so this method does not return
                // until the handler's message ends the loop. The loop only ends through the
                // RuntimeException caught here, which also closes the dialog. The wait happens
                // only for yes/no prompts.
                try {
                    Looper.loop();
                } catch (java.lang.RuntimeException ex) {
                    customDialog2.dismiss();
                }
            }


        } catch (Exception ex) {
            customDialog2.dismiss();
        }
    }


    /**
     * Runs after a repeated article is refused. It removes the line just added, if any, and
     * returns to the row of the last article viewed.
     */
    public void NoRepeArt() {
        plYapulsado = false;

        getActivity().setRequestedOrientation(3);
        OcultaTeclado();

        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }

        // Situar fila de ultimo artículo consultado
        pcFam = String.valueOf(oPedidosLin.getFam());
        // The criterion picks which grouping code marks the row, "0" to "5". Any other value keeps
        // the family code.
        if (pcFichaCriterio.trim().equals("0")) pcFam = String.valueOf(oPedidosLin.getDiv());
        if (pcFichaCriterio.trim().equals("1")) pcFam = String.valueOf(oPedidosLin.getFam());
        if (pcFichaCriterio.trim().equals("2")) pcFam = String.valueOf(oPedidosLin.getGru());
        if (pcFichaCriterio.trim().equals("3")) pcFam = String.valueOf(oPedidosLin.getSecc());
        if (pcFichaCriterio.trim().equals("4")) pcFam = String.valueOf(oPedidosLin.getFab());
        if (pcFichaCriterio.trim().equals("5")) pcFam = String.valueOf(oPedidosLin.getMar());

        View v;
        String pcTexto = "";

        // Every row needs a non-null tag and must be a ViewGroup whose first child is a TextView
        // holding the code. If no row matches, pcFilaPulsada keeps its previous value.
        for (int a = 0; a < tabLinFija.getChildCount(); a++) {
            v = tabLinFija.getChildAt(a);
            String sEtiqueta = v.getTag().toString();
            ViewGroup grupo = (ViewGroup) v;

            int contador = grupo.getChildCount();

            if (contador > 0) {
                TextView t = (TextView) grupo.getChildAt(0);
                pcTexto = t.getText().toString();
            }


            if (pcFam.equals(pcTexto)) {
                pcFilaPulsada = sEtiqueta;
                break;
            }

        }
        PintarVista(pcFam, 2, 1);
        Cancelar();
    }


    /**
     * Opens the line dialog for an article. Each check below runs even after an earlier one fails,
     * so each failure shows its own notice before the sheet cancels.
     */
    private void DialogoLin2(String pcOrigen, String pcModi, int piLinea, int piSubLinea, String pcCodArt, int piPresentacion) {
        int piResul = 1;

        oArticulo = gestorART.leeArt(pcCodArt, String.valueOf(piPresentacion), true);

        // An inactive article goes on only if plResul is true after the question.
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
            if (!plResul)
                piResul = 0;
        }
        // A client with no CIF, or of type 9, can never receive lines here.
        if (oCliente.getCif().equals("") || oCliente.getTipoCli() == 9) {
            AvisoChulo("", "Cliente sin cif", "");
            piResul = 0;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            piResul = 0;
        }


        if (piResul == 1) {


            String pcNoVendido = "0";

            String sql = "";

            // The not-sold flag is worked out only when the first character of the agent's VAR is
            // "1", so VAR must not be empty. Otherwise the flag stays "0".
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                // With no provisional note the check uses the EstCli history. With a note it uses
                // NESTCLI.
                if (pcProvNota.trim().equals("")) {
                    sql = "SELECT COUNT (fiEstCli_Ind) FROM EstCli "
                            + "WHERE EstCli.fcEstCli = ? "
                            + "AND EstCli.fiEstDE = "
                            + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " "
                            + "AND EstCli.fcEstArt = ? "
                            + "AND EstCli.fiEstPre = "
                            + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());

                    Cursor c = db.rawQuery(sql, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    c.moveToFirst();

                    // COUNT always returns one row. Zero matches for this client, delivery and
                    // presentation give "1", meaning never sold to this client before.
                    int iRegNOVendido = c.getInt(0);
                    c.close();
                    if (iRegNOVendido != 0)
                        pcNoVendido = "0";
                    else
                        pcNoVendido = "1";
                } else {
                    sql = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI "
                            + "WHERE NESTCLI.fcNEstCli = ? "
                            + "AND NESTCLI.fiNEstDE = "
                            + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " "
                            + "AND NESTCLI.fcNEstArt = ? "
                            + "AND NESTCLI.fiNEstPre = "
                            + String.format(Locale.getDefault(),"%d", oArticulo.getPrese());

                    Cursor c = db.rawQuery(sql, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    c.moveToFirst();
                    int iRegNOVendido = c.getInt(0);
                    c.close();
                    if (iRegNOVendido != 0)
                        pcNoVendido = "0";
                    else
                        pcNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // Any earlier dialog is closed first, so only one line dialog is open at a time.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;

            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;

            String pcTienePrese = "0";

            if (TienePrese(oArticulo.getCodigo()))
                pcTienePrese = "1";


            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;


            ArtiDialogo.oCliente = oCliente;
            String pcPromInt = oCliente.getPromInt();


            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp = false;

            // The presentation is padded to three digits, for example 5 becomes "005". Without a
            // match the dialog gets null instead of stale data.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(),"%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
            }else {
                ArtiDialogo.oArtiDat =null;
            }


            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;

            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;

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

            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();

            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt =  oAgente.getNomArt();

            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;

            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();

            ArtiDialogo.pcTienePrese = pcTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin =  oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo =  oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = pcNoVendido;
            ArtiDialogo.plFicha = true;

            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();


            // Any value other than "1" opens a new line: line and subline 0, not yet saved, and
            // previous quantity, price, discount and units cleared both here and in the dialog.
            // For "1" the earlier values are left as they are.
            if (!pcModi.trim().equals("1")) {

                ArtiDialogo.pcModi = "0";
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


            }

            // The dialog reports back through mListener, which is this fragment.
            ArtiDialogo.show(getFragmentManager(), "");


        } else {
            Cancelar();
        }
    }
}
