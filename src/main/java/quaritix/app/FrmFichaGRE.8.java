package quaritix.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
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
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener{

    private static String  pcShEmpresa,pcShEmisor,pcShPedido,pcModi,pcShSerie;
    private static int piShEjer,piShCentro;
    private static float pdShNumero;
    private static String pcShURL,pcShLicencia,pcFichaCriterio,pcshDelegacion;
    private Dialog customDialog3 = null;
    ArtiDialogFragment ArtiDialogo;

    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorTmpONE gestorONE;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorRenta gestorRENTA;
    private PedidosLin oPedidosLin;
    private Cliente oCliente;
    private Articulo oArticulo;
    private TmpONE oTmpONE;
    private Articulo oReserva;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private ArtiDat oArtiDat;
    private TabRenta oTabRenta;
    private String pcArt,pcFam,pcCli,pcFilaPulsada,pcProvNota;
    private String pcPress;
    private int piDeciCan;
    private String  pcTipoTRZ;
    private boolean plHayImg;
    private int piDE;
    float pdCanAntes,pdPreAntes,pdDtoAntes;
    int piUndAntes;
    String pcRecuAntes;
    private boolean plshServicioGPS = false;
    private boolean plNotaE = false;
    TableLayout tabLinFija;
    boolean plYapulsado=false,plYaAviso=false,plResul=false, plArtRepe=false;
    private boolean plAltaLinea;
    private boolean plContinuaWS=false;
    private SQLiteDatabase db;
    ArrayList<EEOportunidades> Lista_DN,Lista_NT,Lista_OP;

    @Override
    public void setOnSubmitListener(String qcDato,PedidosLin oLin,boolean qlAualizaDto, boolean qlGrabarLineas ){

        // Cleared so another row can be tapped again once the dialog is gone.
        plYapulsado = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        OcultaTeclado();

        if (qcDato.trim().equals("Grabar")) {
            NuevaLinea (oLin,qlAualizaDto, qlGrabarLineas);
            LimpiarFicha();
            CargaFicha();
            GrabaParamShared();
        } else {

            if (qcDato.trim().equals("ReGrabar")) {
                if (RegrabaLinea(oLin)) {

                    pcArt = oLin.getArticulo();
                    // The presentation is zero padded to three digits, for example 7 becomes
                    // "007".
                    pcPress = String.format(Locale.getDefault(),  "%03d", oLin.getPress());

                    pcFam =String.valueOf( oLin.getFam());
                    // The ficha criterion picks which grouping of the line identifies its row: 0
                    // division, 1 family, 2 group, 3 section, 4 manufacturer, 5 brand. Any other
                    // value keeps the family set above.
                    if (pcFichaCriterio.trim().equals("0")) {pcFam =String.valueOf( oLin.getDiv());}
                    if (pcFichaCriterio.trim().equals("1")) {pcFam =String.valueOf( oLin.getFam());}
                    if (pcFichaCriterio.trim().equals("2")) {pcFam =String.valueOf( oLin.getGru());}
                    if (pcFichaCriterio.trim().equals("3")) {pcFam =String.valueOf( oLin.getSecc());}
                    if (pcFichaCriterio.trim().equals("4")) {pcFam =String.valueOf( oLin.getFab());}
                    if (pcFichaCriterio.trim().equals("5")) {pcFam =String.valueOf( oLin.getMar());}

                    GrabaCantidad(oLin.getCan());

                    String lcDes = "";
                    String simbolo = "";

                    // Recorremos todas las filas posibles
                    for (int y = 0; y < tabLinFija.getChildCount(); y++) {

                        View filaView = tabLinFija.getChildAt(y);
                        String nombreFia = filaView.getTag().toString();

                        ViewGroup fila = (ViewGroup) filaView;

                        // Recorremos todas las columnas de la fila
                        for (int x = 0; x < fila.getChildCount(); x++) {

                            // Every child of a row must be a TextView, and every row needs a tag
                            // (read above), or the cast or toString() fails.
                            TextView columna = (TextView) fila.getChildAt(x);

                            if (x == 0) { lcDes = columna.getText().toString(); }

                            // Column 0 holds the description and column 3 the quantity. This
                            // relies on column 0 being read before column 3 of the same row. The
                            // break leaves only the column loop, so a later row with the same
                            // description is also updated, and pcFilaPulsada ends on the last
                            // match.
                            if (x == 3 && pcFam.equals(lcDes)) {

                                float numero = CantidadYA(lcDes, simbolo, 0); // Obtenemos el valor numérico

                                String numeroFormateado = fFormataCan(numero,4, piDeciCan);

                                columna.setText(numeroFormateado);

                                pcFilaPulsada = nombreFia;
                                break;
                            } // del if de posicion, familia y cantidad
                        } // del for de cantidad y desceripcion de columna
                    } // del for ed filas

                    PintarVista(pcFam,2, 1);
                }
            }
            else {
                if (qcDato.trim().equals("Cancelar")) {
                    // A line stored when it was opened is removed again on cancel, so nothing half
                    // entered stays in the order.
                    if (plAltaLinea) {
                        AnulaLineaTeleventa(oLin.getLinea(), oLin.getSubLinea());
                    }

                    pcFam =String.valueOf( oLin.getFam());
                    if (pcFichaCriterio.trim().equals("0")) {pcFam =String.valueOf( oLin.getDiv());}
                    if (pcFichaCriterio.trim().equals("1")) {pcFam =String.valueOf( oLin.getFam());}
                    if (pcFichaCriterio.trim().equals("2")) {pcFam =String.valueOf( oLin.getGru());}
                    if (pcFichaCriterio.trim().equals("3")) {pcFam =String.valueOf( oLin.getSecc());}
                    if (pcFichaCriterio.trim().equals("4")) {pcFam =String.valueOf( oLin.getFab());}
                    if (pcFichaCriterio.trim().equals("5")) {pcFam =String.valueOf( oLin.getMar());}

                    String lcDes="";
                    // Recorremos todas las filas posibles
                    for (int y = 0; y < tabLinFija.getChildCount(); y++) {

                        View filaView = tabLinFija.getChildAt(y);
                        String nombreFia = filaView.getTag().toString();

                        ViewGroup fila = (ViewGroup) filaView;

                        // A row without children keeps the previous row's description. That
                        // description has already failed to match, so the row is skipped.
                        if (fila.getChildCount() > 0 ) {
                            // Descripcion de la columna 0
                            TextView columna = (TextView) fila.getChildAt(0);

                            lcDes = columna.getText().toString();
                        }

                        if (pcFam.equals(lcDes)) {
                            pcFilaPulsada = nombreFia;
                            break;
                        } // del if de familia
                    } // del for ed filas

                    PintarVista(pcFam,2, 1);
                }
            }
        }

        // These steps run for every outcome. The list is only refilled when customDialog3 exists,
        // no warning was shown and the fragment is not in modify mode.
        Cancelar();
        if (this.customDialog3 != null) {
            this.customDialog3.dismiss();
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();
            }
        }

        // ArtiDialogo is created in DialogoLin, which must have run before this callback arrives.
        ArtiDialogo.dismiss();

        if (plContinuaWS ) {
            Intent intent = new Intent(getActivity(), FrmNotificaciones.class);
            // enviar a la siguiente activity valores necesarios
            intent.putExtra("pcShURL",  pcShURL);
            intent.putExtra("pcPantalla",  "FrmFichaGRE2");
            intent.putExtra("pcCliente",  pcCli);
            // Company and delegation are parsed with parseInt, which throws NumberFormatException
            // if they are not plain integers.
            intent.putExtra("piEmpresa",  Integer.parseInt(pcShEmpresa));
            intent.putExtra("piDelegacion",  Integer.parseInt(pcshDelegacion));
            intent.putExtra("piEjercicio",  piShEjer);
            intent.putExtra("piDE",  piDE);
            intent.putExtra("piAge",  oAgente.getCodigo());
            // The lists go through putExtra as Serializable, so their elements must be
            // serializable when the intent is sent.
            intent.putExtra("Lista_noti", Lista_OP);
            intent.putExtra("Lista_NT", Lista_NT );
            intent.putExtra("Lista_DN", Lista_DN );
            intent.putExtra("plAutomati", true );
            ReturnNoti.launch(intent);
        }
    }
    /**
     * Opens the line dialog for the current article. An inactive article the user declines, a
     * client without CIF (except client type 9), or an unfinished reload blocks it. A blocked
     * article marks plArtRepe and frees the row for another tap.
     */
    private void DialogoLin(String qcRese,String qcEstado,int qiLinea,int qiSubLinea) {

        boolean elArticulo = true;

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?",getActivity());
            // plResul is read as soon as AvisoYN returns, so the answer must already be stored by
            // then. Otherwise the result from a previous question decides.
            if (!plResul) {
                elArticulo = false;
            }
        }

        if (oCliente.getCif ().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("","Cliente sin cif","");
            elArticulo = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("","Recarga sin finalizar","");
            elArticulo = false;
        }

        // The reservation is read before the checks are evaluated, so it is fetched even when the
        // dialog will not open.
        oReserva = gestorART.DatosReserva(pcCli, piDE,  oArticulo.getCodigo(),  oArticulo.getPrese() );

        if (elArticulo) {

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;

            String lcTiene = "0";

            if (TienePrese( oArticulo.getCodigo())) {
                lcTiene = "1";
            }

            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(),  "%03d", oArticulo.getPrese())) ) {
                ArtiDialogo.oArtiDat = oArtiDat;
            } else {
                ArtiDialogo.oArtiDat = null;
            }

            ArtiDialogo.db = db;  // lleva base de datos
            ArtiDialogo.gestorOFERTA = gestorOFERTA; //  lleva gestor de ofertas
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT; //  lleva gestor de promociones externas
            ArtiDialogo.gestorAUDI = gestorAUDI; //  lleva gestor de auditoria
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS; //  lleva gestor de auditoria GPS
            ArtiDialogo.gestorALMA = gestorALMA; //  lleva gestor de almacen
            ArtiDialogo.gestorALMAWW = gestorALMAWW; //  lleva gestor de almacen
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA; //  lleva gestor de RENTABI
            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp =false;
            // The dialog always starts without a temporary record.
            oTmpONE = null;
            ArtiDialogo.oTmpONE =oTmpONE;
            ArtiDialogo.pcShPedido =pcShPedido;
            ArtiDialogo.piShEjercicio =piShEjer;
            ArtiDialogo.pcShSerie =pcShSerie;
            ArtiDialogo.piShCentro =piShCentro;
            ArtiDialogo.pcShEmisor =pcShEmisor;
            ArtiDialogo.pdShNumero =pdShNumero;
            ArtiDialogo.pcShTipoDoc =oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia =pcShLicencia;
            ArtiDialogo.pcShURL =pcShURL;
            ArtiDialogo.pcCodArt =oArticulo.getCodigo();
            ArtiDialogo.piPress =oArticulo.getPrese();
            ArtiDialogo.pcDes =oArticulo.getDes();
            ArtiDialogo.pcResum =oArticulo.getRes();
            ArtiDialogo.piDeciCan =oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto =oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre =oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV =oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt =oCliente.getPromInt();
            ArtiDialogo.pcPromExt =oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt =oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt =oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ =pcTipoTRZ;
            ArtiDialogo.plFicha =true;
            ArtiDialogo.pcDocDoc =oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun =oGeneral.getFun();
            ArtiDialogo.pcUsuFUN =oAgente.getFUN();
            ArtiDialogo.pcUsuVAR =oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW =oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl =oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt =oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV ();
            ArtiDialogo.pcPV = oPedidosCab.getPV ();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR ();
            ArtiDialogo.pcTR = oPedidosCab.getTR ();
            ArtiDialogo.pcTienePrese = lcTiene;
            ArtiDialogo.pcGesCAM =  oAgente.getCAM ();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();

            ArtiDialogo.pcNoVendido = "0";
            // Takes the single character at index 30 of the agent's VAR string, so VAR must be at
            // least 31 characters long or substring throws StringIndexOutOfBoundsException.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);

            ArtiDialogo.pcShEmpresa = pcShEmpresa ;
            ArtiDialogo.pcshDelegacion = pcshDelegacion ;

            ArtiDialogo.pcAgeVar = oAgente.getVAR() ;

            // Estado "1" means an existing line is being modified and keeps its line and subline
            // numbers. Rese "1" additionally sets plSRCDLin.
            if ( qcEstado.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = qiLinea;
                ArtiDialogo.piSubLinea = qiSubLinea;
                ArtiDialogo.plYaGrabada = true;
                if (qcRese.trim().equals("1") ) {
                    ArtiDialogo.plSRCDLin = true;
                } else {
                    ArtiDialogo.plSRCDLin = false;
                }
                // The "before" values are only refreshed when oPedidosLin is set. If it is null,
                // the fields in this class keep whatever the last edited line left there, and the
                // dialog gets no before values.
                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin; // lee datos de lineas
                    // valores de la linea antes de modificarla
                    piUndAntes = oPedidosLin.getUnd();
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                }
            } else {
                // A new line has no previous values, so every "before" field is zero or empty.
                ArtiDialogo.pcModi = "0";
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

            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            NoRepeArt ();
            plYapulsado = false;
            plArtRepe = true;
        }
    }

    /**
     * Resets the type flag to 0 on every ficha row of the client and DE. Errors are only shown as
     * a toast and not passed on.
     */
    private void AceraFamilias() {
        String sql;
        Object[] args;

        try {

            if (plNotaE) {
                // Provider notes use the FichaGREN table, which is also filtered by provider.
                // Ordinary orders use FichaGRE with client and DE only.
                sql = "UPDATE FichaGREN SET fcChagNTip = 0  WHERE fcChagNCli = ?  AND fiChagNDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE)  + " AND fcChagNProv  = ?";
                args = new Object[]{pcCli, pcProvNota};

            } else {
                // The DE code is zero padded and inserted unquoted, for example 5 becomes 005.
                // SQLite reads it as the number 5. Only the client goes in as a bound argument.
                sql = "UPDATE FichaGRE SET fcChagTip = 0 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
                args = new Object[]{pcCli};
            }

            db.execSQL(sql, args);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


}
