package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Residuos;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Fragment of the order record that handles clicks, scroll events and submissions from the article
 * dialog.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private General oGeneral;
    private Agente oAgente;

    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private Residuos oResiduos;

    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private int piTabNego;
    private SQLiteDatabase db;
    private Articulo oArtEnv;
    private int piDeciCan, piDeciPre, piDeciDto, piTivCli;
    private String pcProvNota;

    /**
     * The static key of the order that receives the lines. It is shared by every instance of this
     * fragment.
     */
    private static String pcShPedido, pcShSerie, pcShEmisor;
    private static int piShEjer, piShCentro;
    private static float pdShNumero;
    /**
     * Written by fxTamC for each row and read when that row's line is built.
     */
    private static float pdTamU,pdTamC;


    /**
     * Copies the client's sales history for one article and presentation into PedidosLin for the
     * current order. History comes from NEstCli when pcProvNota is informed and from EstCli
     * otherwise, joined with Articulos. One line is written per accepted row until the line number
     * reaches 999. Any exception ends the method with a Toast, and lines already inserted are
     * kept.
     */
    private void CargaTeleventa(String pcArticulo, String pcPrese){
        int piPrese = 0;
        String lcSwD;
        String lcWhere;
        String pcSQL;
        String[] laArgs;

        try {
            // The presentation is converted to a number because it is concatenated into the SQL
            // and passed to the negotiation and class lookups.
            piPrese = StringToInteger(pcPrese);
            // A null pcProvNota throws here. An empty string means there is no supplier for a
            // delivery note, and the client's own negotiation table applies.
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();
            }else{
                // Está informado proveedor para nota de entrega
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d",oCliente.getDE()))!=0){
                    piTabNego = gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
                }
            }

            // SRCD must have at least two characters, or substring throws and the method ends in
            // the catch. This flag picks the line price: "2" takes the history price, "3" forces
            // zero, and any other value takes the tariff price.
            lcSwD = oAgente.getSRCD().substring(1,2);
            lcWhere = "";
            if (!pcProvNota.trim().equals("")){

                // VAR position 3 "1" restricts the history to the current agent.
                if (oAgente.getVAR().substring(3,4).trim().equals("1")) {
                    lcWhere = lcWhere + " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                }
                // The order's Dos flag selects history rows with the same flag. Any value other
                // than "1" matches '0'.
                if (oPedidosCab.getDos().trim().equals("1")){
                    lcWhere = lcWhere + " AND NEstCli.fcNEstDos = '1' ";
                }else{
                    lcWhere = lcWhere + " AND NEstCli.fcNEstDos = '0' ";
                }

                // The cursor reads below depend on this exact column order: 0-10 history, 11
                // article type, 12-17 tariffs 1 to 6, 18 description, 19 short description, 20
                // unit of measure, 21-38 six container triples (code, presentation, quantity), 39
                // PV, 40 TR group, 41-43 SumTam, Mult, UndCsm, 44 DOS, 45 Tiva, 46-52
                // classification from section to brand, 53 GesUnd, 54-58 unit factors, 59 Dtopp,
                // 60 SwD, 61 Fi, 62-69 weights and volumes, 70 PesAp, 71 Tol, 72 TipoIva.
                // Inserting or moving a column shifts every index after it. Client, supplier and
                // article go in as bound parameters, while DE, presentation and the filters in
                // lcWhere are concatenated into the text.
                pcSQL = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes,Articulos.fdArtPV,Articulos.fiArtGruTR,Articulos.fdArtSumTam,Articulos.fdArtMult,Articulos.fdArtUndCsm,Articulos.fcArtDOS,Articulos.fiArtTiva,Articulos.fiArtSecc,Articulos.fiArtDiv,Articulos.fiArtFam,Articulos.fiArtSubf,Articulos.fiArtGru,Articulos.fiArtFab,Articulos.fiArtMar,Articulos.fcArtGesUnd,Articulos.fdArtUndCom,Articulos.fdArtUndLog,Articulos.fdArtLogBase,Articulos.fdArtAlmBase,Articulos.fdArtUndAlm,Articulos.fcArtDtopp, " +
                        "                Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "+
                        "FROM NEstcli, Articulos " +
                        "WHERE NEstCli.fcNEstCli = ?" +
                        " AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) +
                        " AND NEstCli.fcNEstProv = ? "+
                        " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo " +
                        "AND NEstCli.fiNEstPre = Articulos.fiArtPrese  AND Articulos.fcArtCodigo = ?" +
                        " AND Articulos.fiArtPrese = " + piPrese + " " +lcWhere ;
                // The order must match the placeholders: client, supplier, article.
                laArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), pcProvNota, String.valueOf(pcArticulo)};
            } else {

                if (oAgente.getVAR().substring(3,4).trim().equals("1")) {
                    lcWhere = lcWhere + " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                }
                if (oPedidosCab.getDos().trim().equals("1")){
                    lcWhere = lcWhere + " AND EstCli.fcEstDos = '1' ";
                }else{
                    lcWhere = lcWhere + " AND EstCli.fcEstDos = '0' ";
                }

                pcSQL = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes,Articulos.fdArtPV,Articulos.fiArtGruTR,Articulos.fdArtSumTam,Articulos.fdArtMult,Articulos.fdArtUndCsm,Articulos.fcArtDOS,Articulos.fiArtTiva,Articulos.fiArtSecc,Articulos.fiArtDiv,Articulos.fiArtFam,Articulos.fiArtSubf,Articulos.fiArtGru,Articulos.fiArtFab,Articulos.fiArtMar,Articulos.fcArtGesUnd,Articulos.fdArtUndCom,Articulos.fdArtUndLog,Articulos.fdArtLogBase,Articulos.fdArtAlmBase,Articulos.fdArtUndAlm,Articulos.fcArtDtopp, " +
                        "                Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "+
                        "FROM Estcli, Articulos " +
                        "WHERE fcEstCli = ?" +
                        " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) +
                        " AND EstCli.fcEstArt = Articulos.fcArtCodigo " +
                        "AND Estcli.fiEstPre = Articulos.fiArtPrese  AND Articulos.fcArtCodigo = ?" +
                        " AND Articulos.fiArtPrese = " + piPrese + " " +lcWhere ;
                // The order must match the placeholders: client, article.
                laArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pcArticulo)};
            }

            final Cursor cursor = db.rawQuery(pcSQL, laArgs);

            // An empty result inserts nothing.
            if (cursor.moveToFirst()) {
                String lcCodigo = "";
                String lcFecha,lcArtDesc;
                String lcTaEnvAlm = "0", lcTaEnvBas = "0",  lcTaEnvLog = "0", lcTaEnvCom = "0", lcTaEnvCsm = "0", lcTaEnvPes = "0";
                int liPrese, liLinea,liUnid, liTRSwd, liGTR, liTR, liTiva;
                float ldEnvCanEAlm = 0, ldEnvCanEBas = 0, ldEnvCanELog = 0, ldEnvCanECom =0, ldEnvCanECsm=0, ldEnvCanEPes = 0;
                float ldTaraEAlm = 0,ldTarEBas=0,ldTarELog=0,ldTarECom=0,ldTarECsm=0,ldTarEPes=0;
                float ldDia1, ldDia2, ldDia3, ldDia4, ldDia5, ldDia6;
                float ldTar,ldItr, ldVarTR;
                int liTipArt;
                String lcTipArt,lcArt, lcDocDOS, tivText;

                ldTar = 0;
                liPrese = 0;
                liLinea = 0;
                float ldPreLin = 0;

                do {
                    lcDocDOS = cursor.getString(72);
                    // A row is skipped only when its code and presentation equal the row read just
                    // before it. Any other repetition of a code and presentation is inserted
                    // again.
                    if (lcCodigo.trim().equals(cursor.getString(0).trim()) && liPrese == cursor.getInt(1) ){
                        // Es la misma prese no la leemos
                    }else{
                        lcCodigo = cursor.getString(0);
                        liPrese = cursor.getInt(1);

                        // Comprobamos que tenga negociado el artículo el cliente
                        boolean lSiNego = false; // Todavía no tiene el artículo negociado
                        // The negotiation check uses the article and presentation passed in, not
                        // the codes of the current row. Table 0 means the client has no
                        // negotiation, and the row passes.
                        if (piTabNego == 0 || SiNegociado(pcArticulo,String.format(Locale.getDefault(),"%03d",piPrese))){
                            // Cliente sin negociación o bien con el artículo negociado
                            lSiNego = true;
                        }
                        if (lSiNego) {
                            // Container articles (type "4") pass only when SRCD position 3 is "1".
                            if (cursor.getString(11).trim().equals("4")) {
                                // Articulo envase
                                if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                                    lSiNego = true;
                                } else {
                                    // No tiene gestion de envases
                                    lSiNego = false;
                                }
                            }
                        }

                        if (lSiNego) {
                            //  Mira en que tarifa esta el cliente y coge el precio

                            if (oPedidosCab.getTari() == 1) {
                                ldTar = cursor.getFloat(12);
                            }
                            if (oPedidosCab.getTari() == 2) {
                                ldTar = cursor.getFloat(13);
                            }
                            if (oPedidosCab.getTari() == 3) {
                                ldTar = cursor.getFloat(14);
                            }
                            if (oPedidosCab.getTari() == 4) {
                                ldTar = cursor.getFloat(15);
                            }
                            if (oPedidosCab.getTari() == 5) {
                                ldTar = cursor.getFloat(16);
                            }
                            if (oPedidosCab.getTari() == 6) {
                                ldTar = cursor.getFloat(17);
                            }


                            // Precio de la línea según el indicador del agente
                            if (lcSwD.trim().equals("2")) {
                                ldPreLin = cursor.getFloat(2);
                            }else if (lcSwD.trim().equals("3")){
                                ldPreLin = 0;
                            }else{
                                ldPreLin = ldTar;
                            }
                        }
                        // "1" when the article has presentations. It is stored in fcSiPress.
                        lcArt = "0";
                        if (TienePrese(pcArticulo))
                            lcArt = "1";

                        // Recuperamos el nombre del articulo
                        if (oAgente.getNomArt().trim().equals("1")){
                            lcArtDesc = cursor.getString(19);
                        }else{
                            lcArtDesc = cursor.getString(18);
                        }
                        // A blank short description falls back to the full description.
                        if (lcArtDesc.trim().equals("")){
                            lcArtDesc = cursor.getString(18);
                        }

                        // A non-numeric unit of measure falls back to 6.
                        if (MdShared.isNumerico(cursor.getString(20),0)) {
                            liTRSwd= Integer.parseInt(cursor.getString(20).trim());
                        }else {
                            liTRSwd = 6;
                        }

                        lcTipArt = cursor.getString(11);
                        // fxTamC sets the static pdTamU and pdTamC, and these are written into
                        // fdTamU and fdTamC of this line. It must run before sContenido is built.
                        fxTamC(lcTipArt,cursor.getFloat(41),cursor.getFloat(42),cursor.getFloat(43));

                        // Tratamiento de envases, si es pedido no hacemos nada
                        if (oAgente.getSRCD().substring(3,4).trim().equals("1")){
                            // tiene gestion de envases
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                // Comprobamos si tiene envase en almacen
                                if (!cursor.getString(21).trim().equals("") && !cursor.getString(21).trim().equals("-1")) {
                                    // On success leeArtEnv leaves the container article in
                                    // oArtEnv. The tare fields read right after depend on that.
                                    // The presentation is padded to three digits.
                                    if (leeArtEnv(cursor.getString(21), String.format(Locale.getDefault(), "%03d", cursor.getInt(22)))) {
                                        lcTaEnvAlm = oArtEnv.getVArTara();
                                        ldTaraEAlm = oArtEnv.getTara();

                                    }
                                }

                                if (!cursor.getString(24).trim().equals("")&& !cursor.getString(24).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(24), String.format(Locale.getDefault(), "%03d", cursor.getInt(25)))) {
                                        lcTaEnvBas = oArtEnv.getVArTara();
                                        ldTarEBas = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(27).trim().equals("")&& !cursor.getString(27).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(27), String.format(Locale.getDefault(), "%03d", cursor.getInt(28)))) {
                                        lcTaEnvLog = oArtEnv.getVArTara();
                                        ldTarELog = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(30).trim().equals("")&& !cursor.getString(30).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(30), String.format(Locale.getDefault(), "%03d", cursor.getInt(31)))) {
                                        lcTaEnvCom = oArtEnv.getVArTara();
                                        ldTarECom = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(33).trim().equals("")&& !cursor.getString(33).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(33), String.format(Locale.getDefault(), "%03d", cursor.getInt(34)))) {
                                        lcTaEnvCsm = oArtEnv.getVArTara();
                                        ldTarECsm = oArtEnv.getTara();
                                    }
                                }
                                if (!cursor.getString(36).trim().equals("")&& !cursor.getString(36).trim().equals("-1")) {
                                    if (leeArtEnv(cursor.getString(36), String.format(Locale.getDefault(), "%03d", cursor.getInt(37)))) {
                                        lcTaEnvPes = oArtEnv.getVArTara();
                                        ldTarEPes = oArtEnv.getTara();
                                    }
                                }
                            }
                            // Container quantities are read whenever container management is on,
                            // including orders. Any value of zero or less becomes 1, so 0 or -2
                            // are stored as 1.
                            ldEnvCanEAlm = cursor.getFloat(23);
                            ldEnvCanEBas = cursor.getFloat(26);
                            ldEnvCanELog = cursor.getFloat(29);
                            ldEnvCanECom = cursor.getFloat(32);
                            ldEnvCanECsm = cursor.getFloat(35);
                            ldEnvCanEPes = cursor.getFloat(38);

                            if (ldEnvCanEAlm<=0){
                                ldEnvCanEAlm=1;
                            }
                            if (ldEnvCanEBas<=0){
                                ldEnvCanEBas=1;
                            }
                            if (ldEnvCanELog<=0){
                                ldEnvCanELog=1;
                            }
                            if (ldEnvCanECom<=0){
                                ldEnvCanECom=1;
                            }
                            if (ldEnvCanECsm<=0){
                                ldEnvCanECsm=1;
                            }
                            if (ldEnvCanEPes<=0){
                                ldEnvCanEPes=1;
                            }
                        }

                        // Gestion tasas reciclado y retornable
                        ldVarTR = 0;
                        // CAM position 9 "0" leaves PV at zero. Any other value takes column 39.
                        if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                            ldVarTR = 0;
                        }else{
                            ldVarTR = cursor.getFloat(39);
                        }

                        liGTR = 0;
                        liTR = 0;
                        ldItr = 0;
                        // The TR group is read when CAM position 8 is "0", or when both TipoTR and
                        // TR of the order are not "0".
                        if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))){
                            liGTR = cursor.getInt(40);

                            oResiduos = gestorTR.leeGrupoTR(liGTR);
                            if (oResiduos != null) {
                                // When the group is not found, the TR type and amount stay at 0.
                                liTR = StringToInteger(oResiduos.getTipo());
                                ldItr = oResiduos.getImporte();
                            }
                        }
                        // Miramos si la línea es de un articulo envase
                        String lcEsEnv = "0";
                        if (cursor.getString(11).trim().equals("4")){
                            lcEsEnv = "1";
                        }
                        // Fecha aaaammdd a dd/mm/aaaa
                        lcFecha = cursor.getString(3);
                        lcFecha = lcFecha.substring(6,8) + "/" + lcFecha.substring(4,6) + "/" + lcFecha.substring(0,4);

                        // Unidades y cantidades por unidad de medida
                        if (oAgente.getSRCD().substring(2,3).trim().equals("1")) {
                            liUnid = cursor.getInt(4);
                            ldDia1 = cursor.getFloat(5);
                            ldDia2 = cursor.getFloat(6);
                            ldDia3 = cursor.getFloat(7);
                            ldDia4 = cursor.getFloat(8);
                            ldDia5 = cursor.getFloat(9);
                            ldDia6 = cursor.getFloat(10);
                        }else{
                            liUnid = 0;
                            ldDia1 = 0;
                            ldDia2 = 0;
                            ldDia3 = 0;
                            ldDia4 = 0;
                            ldDia5 = 0;
                            ldDia6 = 0;
                        }

                        // Line numbers are asked from the table for the order key held in the
                        // static fields. Inserts stop once the number reaches 999, and the loop
                        // condition below also ends on that value.
                        liLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        if (liLinea < 999) {
                            // Todavía se pueden grabar lineas
                            liTipArt = cursor.getInt(45);
                            tivText = cursor.getString(72);
                            // A client tax type of -1 means the article's own column 45 value is
                            // used, with the TipoIva text from the cursor. Any other value
                            // overrides both. For example 5 gives the text "05100000", padded to
                            // 40 characters.
                            liTiva = piTivCli;
                            if (liTiva != -1) {
                                tivText = String.format(Locale.getDefault(),"%02d",liTiva) +"100000";
                                tivText = MdShared.RPAD(tivText,40);
                            }else{
                                liTiva = liTipArt;
                            }

                            // Clases incompatibles del articulo
                            String pcIncom=gestorART.ClasesART(pcArticulo, piPrese);
                            pcIncom = gestorART.ClasesArtString(pcIncom);
                            // The value for fiPedLin_Ind is taken separately from the line number.
                            int liLastID = gestorPEDLIN.siguienteID();

                            // Literal values and ? placeholders are mixed in this VALUES list.
                            // There are 26 placeholders, and they must match laValores in count
                            // and order. Their order is order, series, article, fcSiPress, DOS,
                            // description, article type, GesUnd, the six container code and tare
                            // text pairs, DtoPP, fcEsEnv, column 60, date, tax text and classes.
                            String sContenido = String.format(Locale.getDefault(),"%d",liLastID) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                                    "?" + "," +
                                    String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                    String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                    String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+","+
                                    String.format(Locale.getDefault(), "%03d",liLinea)+","+
                                    String.format(Locale.getDefault(), "%d",0)+","+
                                    "?" + "," + piPrese + "," + "?" + "," +
                                    "?" + "," + "?" + "," +
                                    String.format(Locale.getDefault(), "%d", liTiva)+ "," +
                                    "?" + "," + String.format(Locale.getDefault(), "%d", cursor.getInt(46)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(47)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(48)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(49)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(50)) + "," +
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(51)) + "," + // Fabricante
                                    String.format(Locale.getDefault(), "%d", cursor.getInt(52)) + "," + // Marca
                                    "?,"+ // Gestion por unidades
                                    String.format(Locale.getDefault(), "%d", liTRSwd) + "," + // Unidad de medida
                                    FloatToString(cursor.getFloat(42),2) + "," +  // multiplicador
                                    FloatToString(cursor.getFloat(54),0) + "," +
                                    FloatToString(cursor.getFloat(55),0) + "," +
                                    FloatToString(cursor.getFloat(56),0) + "," +
                                    FloatToString(cursor.getFloat(57),0) + "," +
                                    FloatToString(cursor.getFloat(58),2) + "," +
                                    String.format(Locale.getDefault(),"%d",liUnid) + "," + // Unidades
                                    FloatToString(ldDia1,2) + "," + // Almacen
                                    FloatToString(ldDia2,2) + "," + // Basico
                                    FloatToString(ldDia3,2) + "," + // Logistico
                                    FloatToString(ldDia4,2) + "," + // Comercial
                                    FloatToString(ldDia5,2) + "," + // Consumo
                                    FloatToString(ldDia6,piDeciCan) + "," +   // Cantidad
                                    //Datos Envases   Origen de Datos tabla Articulos Envases
                                    "?," + "" +  // Cod1ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(22)) + "," + // Cod1EnvPre*
                                    FloatToString(ldTaraEAlm,2) + "," + // Taraenv1
                                    "?," + // TAraEnv1VAR
                                    FloatToString(ldEnvCanEAlm,piDeciCan) + "," + // CanTaraEnv1*
                                    "?," + "" +  // Cod2ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(25)) + "," + // Cod2EnvPre*
                                    FloatToString(ldTarEBas,2) + "," + // Taraenv2
                                    "?," + // TAraEnv2VAR
                                    FloatToString(ldEnvCanEBas,piDeciCan) + "," + // CanTaraEnv2*
                                    "?," + "" +  // Cod3ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(28)) + "," + // Cod3EnvPre*
                                    FloatToString(ldTarELog,2) + "," + // Taraenv3
                                    "?," + // TAraEnv3VAR
                                    FloatToString(ldEnvCanELog,piDeciCan) + "," + // CanTaraEnv3*
                                    "?," + "" +  // Cod4ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(31)) + "," + // Cod4EnvPre*
                                    FloatToString(ldTarECom,2) + "," + // Taraenv4
                                    "?," + // TAraEnv4VAR
                                    FloatToString(ldEnvCanECom,piDeciCan) + "," + // CanTaraEnv4*
                                    "?," + "" +  // Cod5ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(34)) + "," + // Cod5EnvPre*
                                    FloatToString(ldTarECsm,2) + "," + // Taraenv5
                                    "?," + // TAraEnv5VAR
                                    FloatToString(ldEnvCanECsm,piDeciCan) + "," + // CanTaraEnv5*
                                    "?," + "" +  // Cod6ArtiEnv*
                                    String.format(Locale.getDefault(),"%d",cursor.getInt(37)) + "," + // Cod6EnvPre*
                                    FloatToString(ldTarEPes,2) + "," + // Taraenv6
                                    "?," + // TAraEnv6VAR
                                    FloatToString(ldEnvCanEPes,piDeciCan) + "," + // CanTaraEnv6*
                                    FloatToString(0,piDeciCan) + "," + // Tara
                                    FloatToString(ldPreLin,piDeciPre) + "," + // Precio Linea
                                    "'%'," + FloatToString(0,piDeciDto) + "," + // Descuento
                                    "?," + // DescuentoPP
                                    FloatToString(ldVarTR,6) + "," +
                                    String.format(Locale.getDefault(), "%d", liGTR) + "," +
                                    String.format(Locale.getDefault(), "%d", liTR) + "," +
                                    FloatToString(ldItr,6) + ",?,?,"+ "'0'"+","+
                                    FloatToString(cursor.getFloat(61),2) + "," +
                                    FloatToString(cursor.getFloat(62),3) + "," +
                                    FloatToString(cursor.getFloat(63),3) + "," +
                                    FloatToString(cursor.getFloat(64),3) + "," +
                                    FloatToString(cursor.getFloat(65),3) + "," +
                                    FloatToString(cursor.getFloat(66),3) + "," +
                                    FloatToString(cursor.getFloat(67),3) + "," +
                                    FloatToString(cursor.getFloat(68),3) + "," +
                                    FloatToString(cursor.getFloat(69),3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // Articulo promoción
                                    "'0'"+ "," + // fcRet
                                    "'0'"+ "," + // fcCoE
                                    "'" + "" + "',"+ "" + // fcCoECla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiCoETip
                                    FloatToString(0,3) + "," + // fdCoEVal
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiCoEApli
                                    FloatToString(0,3) + "," + // fdCoEPreRES
                                    "'"+ ""+ "',"+ // fcCoETipRES
                                    FloatToString(0,3) + "," + // fdCoEDtoRES
                                    FloatToString(0,3) + "," + // fdCoEPreAJU
                                    "'"+ ""+ "',"+ // fcCoELab
                                    "'0'"+ "," + // fcOfe
                                    "'"+ "" + "',"+ // fcOfeCla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiOfeTip
                                    FloatToString(0,3) + "," + // fdOfeValor
                                    FloatToString(0,3) + "," + // fdOfeAdi
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiOfeApli
                                    FloatToString(0,3) + "," + // fdOfePreRES
                                    "'0'"+ "," + // fcOfeTipRES
                                    FloatToString(0,3) + "," + // fdOfeDtoRES
                                    "'"+ ""+ "',"+ // fcOfeLabel
                                    "'0'"+ "," + // fcPrE
                                    "'"+ "" + "',"+ // fcPrECla
                                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiPrETipo
                                    FloatToString(0,3) + "," + // fdPrEVal
                                    FloatToString(0,3) + "," + // fdPrEAdi
                                    "'0'"+ "," + // TRZ
                                    "'R'"+ "," + // RECU
                                    "''"+ "," + // FORNUM
                                    FloatToString(ldTar,piDeciPre) + "," + // Precio tarifa
                                    "''," +
                                    "?," +
                                    FloatToString(cursor.getFloat(70),4) + "," +
                                    FloatToString(cursor.getFloat(71),4) + "," +
                                    FloatToString(pdTamU,6) + "," +
                                    FloatToString(pdTamC,6) + "," +
                                    FloatToString(ldTar,2) + "," +
                                    "'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,"+
                                    "'','1',?,"+
                                    "?,'' , " + 0.0F + ", '',"+ "0)";
                            // The order of this array follows the placeholders in sContenido, not
                            // the order of the SELECT columns.
                            Object[] laValores = new Object[]{
                                    String.valueOf(pcShPedido), String.valueOf(pcShSerie),
                                    String.valueOf(pcArticulo), String.valueOf(lcArt),
                                    String.valueOf(cursor.getString(44)), String.valueOf(lcArtDesc),
                                    String.valueOf(cursor.getString(11)), String.valueOf(cursor.getString(53)),
                                    String.valueOf(cursor.getString(21)), String.valueOf(lcTaEnvAlm),
                                    String.valueOf(cursor.getString(24)), String.valueOf(lcTaEnvBas),
                                    String.valueOf(cursor.getString(27)), String.valueOf(lcTaEnvLog),
                                    String.valueOf(cursor.getString(30)), String.valueOf(lcTaEnvCom),
                                    String.valueOf(cursor.getString(33)), String.valueOf(lcTaEnvCsm),
                                    String.valueOf(cursor.getString(36)), String.valueOf(lcTaEnvPes),
                                    String.valueOf(cursor.getString(59)),
                                    String.valueOf(lcEsEnv), String.valueOf(cursor.getString(60)),
                                    String.valueOf(lcFecha),
                                    String.valueOf(tivText),
                                    String.valueOf(pcIncom)};
                            // This column list pairs one to one, by position, with the values
                            // built in sContenido. A column added here needs its value at the same
                            // position there.
                            pcSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                    "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (" + sContenido;
                            db.execSQL(pcSQL, laValores);
                            liLinea = liLinea + 1;
                        }
                    }
                } while (cursor.moveToNext() && liLinea < 999);
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
