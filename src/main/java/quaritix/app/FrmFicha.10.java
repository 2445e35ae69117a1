package quaritix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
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
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabRenta;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Fragment that opens the line dialog for an article from this screen and registers itself as that
 * dialog's submit listener. The static pcSh and piSh fields are shared by every instance of this
 * class.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private SQLiteDatabase  db;                                 // Objeto de base de datos SQLITE

    private String          pcCli;
    private static String   pcShPedido;
    private static int      piShEjer;
    private static String   pcShSerie;
    private static int      piShCentro;
    private static String   pcShEmisor;
    private static float    pdShNumero;
    private static String   pcShEmpresa;
    private static String   pcshDelegacion;
    private int             piDE;
    private static String   pcShLicencia;
    private static String   pcShURL;
    private GestorOfertas   gestorOFERTA;
    private GestorAuditoria gestorAUDI;
    private GestorTmpONE    gestorONE;
    private TmpONE          oTmpONE;
    private Handler         handler = null;
    private GestorAuditoriaGPS  gestorAUDIGPS;
    private boolean plshServicioGPS = false;
    private GestorAlmacen       gestorALMA;
    private Cliente             oCliente;
    private GestorPromExt       gestorPROMEXT;
    private String pcProvNota;
    private String pcTipoTRZ;
    private GestorAlmacenTRZ    gestorALMATRZ;
    private General             oGeneral;
    private PedidosCab          oPedidosCab;
    private Articulo            oReserva;
    private Articulo oArticulo;
    private boolean plHayImg;
    private Agente oAgente;
    private GestorArt gestorART;
    private GestorRenta gestorRENTA;
    private GestorAlmaWW        gestorALMAWW;
    private GestorAlmaWWTRZ     gestorALMAWWTRZ;
    private TabRenta    oTabRenta;

    /**
     * Values of the line before editing: units, quantity, price, discount and recuento.
     */
    ArtiDialogFragment ArtiDialogo;
    int piUndAntes;
    float pdCanAntes, pdPreAntes, pdDtoAntes;
    String pcRecuAntes;

    private void DialogoLin2(String pcNumped, String pcModi, int piLin, int piSubLin, String pcCodArt, int piPres) {
        // Abre el diálogo de línea para el artículo indicado; pcModi = "1" indica modificación de línea

        boolean plSeguir = true;

        oArticulo = gestorART.leeArt(pcCodArt, String.valueOf(piPres), true);

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity())   ;
            // This reads the plResul field, which AvisoYN has just set from the button pressed.
            // Its return value is not used.
            if (!plResul){
                plSeguir = false;
            }
        }
        // A customer with an empty CIF, or of type 9, cannot get a line. Every check in this block
        // runs, so several notices can appear before Cancelar().
        if(oCliente.getCif().equals("")||oCliente.getTipoCli()==9){
            AvisoChulo("","Cliente sin cif","");
            plSeguir = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("","Recarga sin finalizar","");
            plSeguir = false;
        }

        if(plSeguir) {
            String pcCliPromInt;
            String pcPromInt;
            String pcNoVendido = "0";
            // Only the first character of the agent VAR string is read. VAR must not be empty, or
            // substring(0,1) throws.
            pcPromInt = oAgente.getVAR().substring(0,1).trim().equals("1") ? "S" : "";
            if (pcPromInt.trim().equals("S")){
                // With no provisional note, the sales history comes from EstCli; otherwise it
                // comes from NESTCLI. COUNT always returns one row, so moveToFirst() always finds
                // a row. pcNoVendido becomes "1" only when that customer, DE, article and
                // presentation has no history rows.
                if (pcProvNota.trim().equals("")){
                    // ESTCLI
                    String sSQL = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " AND EstCli.fcEstArt = ? AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c1 = db.rawQuery(sSQL, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    c1.moveToFirst();
                    pcNoVendido =  (c1.getInt(0) != 0)?"0":"1";
                    c1.close();
                }else{
                    // NESTCLI
                    String sSQL = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ? AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(),"%d", oCliente.getDE()) + " AND NESTCLI.fcNEstArt = ? AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    Cursor c1 = db.rawQuery(sSQL, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    c1.moveToFirst();
                    pcNoVendido =  (c1.getInt(0) != 0)?"0":"1";
                    c1.close();
                }
            }
            // Obtenemos datos de la reserva
            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // Any dialog still open is dismissed first, so only one line dialog exists at a time.
            if(ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null; }
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            // The dialog cannot be dismissed by back or an outside tap. The result comes back
            // through mListener.
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            String pcTienePrese = TienePrese(oArticulo.getCodigo()) ? "1" : "0";
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ	= gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            pcCliPromInt = oCliente.getPromInt();
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // The dialog receives the TmpONE row with index 1, read again each time it opens.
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
            ArtiDialogo.pcCliPromInt = pcCliPromInt;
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
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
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
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = pcNoVendido;
            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            // Any value other than "1" opens a new line. The before-values are zeroed both here
            // and in the dialog, and the line and subline start at 0.
            if (!pcModi.trim().equals("1")) { // Línea nueva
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
            ArtiDialogo.show(getFragmentManager(), "");
        }else{
            Cancelar();
        }
    }

    public boolean AvisoYN(String psTitulo, String psMensaje, Context psContexto){
        try {
            // El diálogo se hace modal con un bucle del Looper que se corta al lanzar la excepción
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }    //	handleMessage
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(psContexto);
            alert.setTitle(psTitulo);
            alert.setMessage(psMensaje);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                 }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                Looper.loop();
            } catch(RuntimeException e2) {}
            // This returns the field plResul, the one set by the buttons. It is not the local
            // variable of the same name in EstaEnUnKit.
            return plResul;
        } catch(NumberFormatException nfe) {
            return true;
        } // catch
    }

    private boolean plResul = false;

    private boolean EstaEnUnKit(String pcArticulo, int piPrese, String pcFecIni, String pcFecFin, float pdRotacion){

        // Comprueba si el artículo forma parte de algún kit vendido al cliente
        boolean plResul = false;

        // This finds every kit that contains the article as a component, so that a sale of the kit
        // counts as a sale of the article.
        String pcSQL = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + piPrese;
        Cursor oC = db.rawQuery(pcSQL, new String[]{String.valueOf(pcArticulo)});
        if (oC.moveToFirst()) {
            plResul = false;
            do {
                String pcArtiKit = oC.getString(0);
                int    piPresKit = oC.getInt(1);
                // fcEstFecha is compared with BETWEEN. The stored dates and the bounds must use
                // the same format that sorts as text.
                String pcSQLEst = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresKit + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                Cursor oEst = db.rawQuery(pcSQLEst, new String[]{String.valueOf(pcArtiKit), String.valueOf(pcFecIni), String.valueOf(pcFecFin), String.valueOf(pcCli)});
                // Se comprueba primero si está en estadística
                if (oEst.moveToFirst()) {
                    plResul = true;
                }
                // Once a kit has matched, plResul stays true. The order check is skipped for the
                // remaining kits, but the loop still visits them.
                if (!plResul) { // Se comprueba sólo si antes no ha sido encontrado
                    // Order lines are searched only when the rotation is below 100. Only sales
                    // documents ('V') with a positive quantity count.
                    if (!oEst.moveToFirst() && pdRotacion < 100) {
                        String pcSQLPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ?"
                                + " AND L.fiPress = " + piPresKit + " AND L.fcPed = C.fcPedido" +
                                "  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                        Cursor oPed = db.rawQuery(pcSQLPed, new String[]{String.valueOf(pcArtiKit), String.valueOf(pcCli)});
                        plResul = oPed.moveToFirst();
                        oPed.close();
                    }
                }
                oEst.close();
            }while (oC.moveToNext());
        }
        oC.close();
        return plResul;
    }

    private boolean MismoEAN(String pcArticulo, int piPrese, String pcFecIni, String pcFecFin, float pdRotacion){

        // Buscar si se vende un artículo con el mismo código de barras

        boolean plResultado = false;

        // This lists every barcode of the article and presentation. Each barcode is then matched
        // trimmed, so codes that differ only by padding are treated as the same.
        String pcSQL = "SELECT fcBarrCod FROM CODBARR	WHERE fcBarrArt = ?AND fiBarrPrese = " + piPrese;

        Cursor oC = db.rawQuery(pcSQL, new String[]{String.valueOf(pcArticulo)});
        if (oC.moveToFirst()) {
            do {
                // Ahora se buscará por el código de barras
                String pcSQLArti = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR	WHERE TRIM(fcBarrCod) = ?";

                Cursor oEAN = db.rawQuery(pcSQLArti, new String[]{oC.getString(0).trim()});
                // The article itself is in this list too, so its own history is checked here as
                // well.
                if (oEAN.moveToFirst()) {    // Artículos que comparten ese código de barras
                    do {
                        String pcArtiEst = oEAN.getString(0);
                        int piPresEst = oEAN.getInt(1);
                        String pcSQLEst = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + piPresEst + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        Cursor oEst = db.rawQuery(pcSQLEst, new String[]{String.valueOf(pcArtiEst), String.valueOf(pcFecIni), String.valueOf(pcFecFin), String.valueOf(pcCli)});
                        // Se comprueba primero si está en estadística
                        if (oEst.moveToFirst()) {
                            plResultado = true;
                        }
                        // The order of checks is: sales history first, then kits, then pending
                        // sales orders. Each later check runs only if the earlier ones found
                        // nothing.
                        if(!plResultado){
                            plResultado = EstaEnUnKit(pcArtiEst, piPresEst, pcFecIni, pcFecFin, pdRotacion);
                        }
                        if (!plResultado) { // Sólo si antes no ha sido encontrado
                            if (!oEst.moveToFirst() && pdRotacion < 100) {
                                String pcSQLPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ?"
                                        + " AND L.fiPress = " + piPresEst + " AND L.fcPed = C.fcPedido" +
                                        "  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                                Cursor oPed = db.rawQuery(pcSQLPed, new String[]{String.valueOf(pcArtiEst), String.valueOf(pcCli)});
                                plResultado = oPed.moveToFirst();
                                oPed.close();
                            }
                        }
                        oEst.close();
                    }while(oEAN.moveToNext()&&!plResultado);
                }
                oEAN.close();
            }while (oC.moveToNext()&&!plResultado);
        }
        oC.close();
        return plResultado;
    }

    private void GrabaOrdenImp(String pcPed, int piEje, String pcSerie, int piCentro, int piTermi, float pdNumero, String pcArt, int piPresentacion){
        // Graba el artículo en la tabla temporal de orden de impresión si aún no está en ella
        Cursor OImp = null;
        boolean plYaExiste = false;
        int	  piOrdenImp = 0;

        try{
            // Búsqueda en tabla temporal
            String pcSQLImp = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ?"
                    + " AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(),"%04d", piEje)
                    + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = "
                    + String.format(Locale.getDefault(),"%d", piCentro) + " AND TmpImTrz.fiImTTermi = "
                    + String.format(Locale.getDefault(),"%02d", piTermi)
                    + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", pdNumero).replace(",",".");
            // The document is identified by order, year, series, centre, terminal and number.
            OImp = db.rawQuery(pcSQLImp, new String[]{String.valueOf(pcPed), String.valueOf(pcSerie)});

            if (OImp.moveToFirst()) {
                // Se busca el código de artículo dentro de la tabla
                do {
                    // Once a match is found, nothing is inserted, so the maximum order only
                    // matters when the article is new.
                    if (OImp.getString(1).trim().equals(pcArt.trim()) && OImp.getInt(2) == piPresentacion){
                        plYaExiste = true;
                    }
                    // Se obtiene la última orden grabada
                    if (!plYaExiste) {
                        if (OImp.getInt(0) > piOrdenImp) {
                            piOrdenImp = OImp.getInt(0);
                        }
                    }
                } while(OImp.moveToNext());
            }
            OImp.close();
            if (!plYaExiste) {
                // Orders start at 1. If the document already has orders 1 to 3, the new article
                // gets 4.
                piOrdenImp = piOrdenImp + 1;

                // Búsqueda del último código insertado en TmpImTrz
                String pcSQL = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
                Cursor Ind = db.rawQuery(pcSQL, null);
                int piInd = Ind.moveToFirst() ? Ind.getInt(0) : 0;
                Ind.close();

                // The numbers are written as SQL literals. The padding from %04d and %03d does not
                // change their value, so 7 written as 007 is still 7. The "%f" output has its
                // decimal comma replaced by a dot, so in a comma locale 12,500000 becomes
                // 12.500000. The SELECT above uses the same conversion for fdImTNumero, so both
                // queries compare the same value.
                String pcComando = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES ("
                        + String.format(Locale.getDefault(), "%d", piInd + 1) + ",?,"
                        + String.format(Locale.getDefault(), "%04d", piEje) + ",?,"
                        + String.format(Locale.getDefault(), "%d", piCentro) + "," + String.format(Locale.getDefault(), "%d", piTermi)
                        + "," + String.format(Locale.getDefault(), "%f", pdNumero).replace(",",".") + ",?,"
                        + String.format(Locale.getDefault(), "%03d", piPresentacion) + ","
                        + String.format(Locale.getDefault(), "%d", piOrdenImp) + ")";
                db.execSQL(pcComando, new Object[]{String.valueOf(pcPed), String.valueOf(pcSerie), String.valueOf(pcArt)});
            }
        } catch(Exception e){
            // Errors are only shown in a toast and never rethrown, so the caller continues whether
            // or not the row was written.
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

}
