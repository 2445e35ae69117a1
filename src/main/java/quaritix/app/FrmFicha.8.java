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

public class FrmFicha extends Fragment implements View.OnClickListener,
        ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    /**
     * These order key fields are static, so every instance of the fragment shares them. Together
     * they key LineaNEXT and each inserted line.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static float pdTamC;
    private static float pdTamU;
    private String pcProvNota;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private int piTivCli;

    private SQLiteDatabase db;

    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorResiduos gestorTR;
    private GestorNECli gestorNECli;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private int piTabNego;
    private PedidosCab oPedidosCab;


    /**
     * Adds to the current order a line for one article and presentation, taken from the client's
     * sales statistics. NEstCli is used when a provider note is set, EstCli otherwise. The
     * presentation arrives as a string and is converted with StringToInteger.
     */
    private void CargaTeleventa(String pp_codigoArt, String pp_npresentacion) {

        float LC_TraemosTarifa, LC_Precio;
        float LC_TraemosEnvA, LC_TraemosEnvB, LC_TraemosEnvL, LC_TraemosEnvC, LC_TraemosEnvS, LC_TraemosEnvP;
        float LC_FAlfa, LC_Ftara, LC_PesoAp, LC_DepoA, LC_TamU, LC_TamC;
        String LC_TEnv1, LC_TEnv2, LC_TEnv3, LC_TEnv4, LC_TEnv5, LC_TEnv6;
        int LC_npresentacion, LC_PreseAux, LC_NumLinea;
        String LC_CodArtAux, LC_ModoPreUn, LC_sql, LC_sql_filtro_age, LC_sql_filtro_dos;
        String[] LC_sql_args;

        Cursor dataArt;
        try {
            LC_npresentacion = StringToInteger(pp_npresentacion);

            // With no provider note, the negotiated table comes from the client. With a note, it
            // is read only when the client is linked. Otherwise piTabNego keeps whatever value it
            // held before the call.
            if (pcProvNota.equals(""))
                piTabNego = oCliente.getTabNego();
            else {
                // DE is formatted with three digits, so 7 is passed as 007.
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0) {
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                }
            }

            // Agent flags are single characters at fixed positions. In SRCD, index 1 is the price
            // mode, index 2 enables copying the last quantities, and index 3 enables containers
            // and type 4 articles. In VAR, index 3 filters by agent. In CAM, index 8 drives the
            // residue charge and index 9 the value from column 39. A flag string that is too short
            // throws and ends in the catch.
            LC_ModoPreUn = oAgente.getSRCD().substring(1, 2);
            if (!pcProvNota.trim().equals("")) {
                // NEst
                if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
                    LC_sql_filtro_age = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                else
                    LC_sql_filtro_age = "";

                if (oPedidosCab.getDos().trim().equals("1"))
                    LC_sql_filtro_dos = " AND NEstCli.fcNEstDos = '1' ";
                else
                    LC_sql_filtro_dos = " AND NEstCli.fcNEstDos = '0' ";

                // Columns are read by position below. 0 is the article, 1 the presentation, 2 the
                // statistics price, 3 the date and 4 to 10 the last quantities. 11 is the article
                // type, 12 to 17 are tariffs 1 to 6, and 21 to 38 are six container code,
                // presentation and quantity triples. 45 is the VAT type and 72 the VAT string. The
                // EstCli query keeps the same order, so moving or adding a column means changing
                // both lists and every index.
                LC_sql = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM NEstcli, Articulos " +
                        "WHERE NEstCli.fcNEstCli = ? AND " +
                        "NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND " +
                        "NEstCli.fcNEstProv = ?  AND " +
                        "NEstCli.fcNEstArt = Articulos.fcArtCodigo AND " +
                        "NEstCli.fiNEstPre = Articulos.fiArtPrese  AND " +
                        "Articulos.fcArtCodigo = ? AND " +
                        "Articulos.fiArtPrese = " + LC_npresentacion + " " +
                        LC_sql_filtro_age + LC_sql_filtro_dos;
                // This order must follow the ? marks in the text: client, provider note, article.
                LC_sql_args = new String[]{String.valueOf(oPedidosCab.getCliente()), pcProvNota,
                        String.valueOf(pp_codigoArt)};

            } else {
                if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
                    LC_sql_filtro_age = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                else
                    LC_sql_filtro_age = "";

                if (oPedidosCab.getDos().trim().equals("1"))
                    LC_sql_filtro_dos = " AND EstCli.fcEstDos = '1' ";
                else
                    LC_sql_filtro_dos = " AND EstCli.fcEstDos = '0' ";

                LC_sql = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM Estcli, Articulos " +
                        "WHERE fcEstCli = ? AND " +
                        "EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND " +
                        "EstCli.fcEstArt = Articulos.fcArtCodigo AND " +
                        "Estcli.fiEstPre = Articulos.fiArtPrese  AND " +
                        "Articulos.fcArtCodigo = ? AND " +
                        "Articulos.fiArtPrese = " + LC_npresentacion + " " +
                        LC_sql_filtro_age + LC_sql_filtro_dos;
                // This order must follow the ? marks in the text: client, article.
                LC_sql_args = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pp_codigoArt)};
            }
            // SQLite matches table names without regard to case, so Estcli and EstCli name the
            // same table, and so do NEstcli and NEstCli. Client, provider note and article are
            // bound as arguments, while DE and the presentation are built into the text.
            dataArt = db.rawQuery(LC_sql, LC_sql_args);

            if (dataArt.moveToFirst()) {

                // These are set once before the loop, not per row. A row that does not reassign
                // one of them keeps the previous row's value.
                LC_CodArtAux = "";
                LC_TEnv1 = "0";
                LC_TEnv2 = "0";
                LC_TEnv3 = "0";
                LC_TEnv4 = "0";
                LC_TEnv5 = "0";
                LC_TEnv6 = "0";
                LC_PreseAux = 0;
                LC_NumLinea = 0;
                LC_TraemosTarifa = 0;
                LC_TraemosEnvA = 0;
                LC_FAlfa = 0;
                LC_TraemosEnvB = 0;
                LC_Ftara = 0;
                LC_TraemosEnvL = 0;
                LC_PesoAp = 0;
                LC_TraemosEnvC = 0;
                LC_DepoA = 0;
                LC_TraemosEnvS = 0;
                LC_TamU = 0;
                LC_TraemosEnvP = 0;
                LC_TamC = 0;
                LC_Precio = 0;

                // The query fixes both article and presentation, so every row has the same pair
                // checked below. Only the first row passes, and one call adds at most one order
                // line.
                do {
                    dataArt.getInt(45);
                    dataArt.getString(72);

                    // Las filas repetidas (mismo artículo y presentación) se saltan
                    if ((LC_CodArtAux.trim().equals(dataArt.getString(0).trim()) == false) || (LC_PreseAux != dataArt.getInt(1))) {
                        LC_CodArtAux = dataArt.getString(0);
                        LC_PreseAux = dataArt.getInt(1);

                        int LC_a100;
                        // Price and tariff are taken only when there is no negotiated table or
                        // when the article is negotiated in it.
                        if ((piTabNego == 0) || (SiNegociado(pp_codigoArt, String.format(Locale.getDefault(), "%03d", LC_npresentacion)) == true)) {
                            LC_a100 = 1;
                        } else {
                            LC_a100 = 0;
                        }
                        // A type 4 article also gets no price unless SRCD index 3 is "1".
                        if ((LC_a100 == 1) && (dataArt.getString(11).trim().equals("4")) && (oAgente.getSRCD().substring(3, 4).trim().equals("1") == false))
                            LC_a100 = 0;

                        if (LC_a100 == 1) {
                            // Tari values 1 to 6 pick columns 12 to 17. Any other value leaves the
                            // tariff unchanged, which is 0 on the first row.
                            if (oPedidosCab.getTari() == 1)
                                LC_TraemosTarifa = dataArt.getFloat(12);
                            if (oPedidosCab.getTari() == 2)
                                LC_TraemosTarifa = dataArt.getFloat(13);
                            if (oPedidosCab.getTari() == 3)
                                LC_TraemosTarifa = dataArt.getFloat(14);
                            if (oPedidosCab.getTari() == 4)
                                LC_TraemosTarifa = dataArt.getFloat(15);
                            if (oPedidosCab.getTari() == 5)
                                LC_TraemosTarifa = dataArt.getFloat(16);
                            if (oPedidosCab.getTari() == 6)
                                LC_TraemosTarifa = dataArt.getFloat(17);

                            // Mode "2" takes the price from the statistics (column 2), mode "3"
                            // sets it to zero, and any other mode uses the tariff.
                            if (LC_ModoPreUn.trim().equals("2")) {
                                LC_Precio = dataArt.getFloat(2);
                            } else if (LC_ModoPreUn.trim().equals("3")) {
                                LC_Precio = 0;
                            } else {
                                LC_Precio = LC_TraemosTarifa;
                            }
                        }

                        String LC_SiPress;
                        if (TienePrese(pp_codigoArt) == true)
                            LC_SiPress = "1";
                        else
                            LC_SiPress = "0";

                        String LC_NomArt;
                        if (oAgente.getNomArt().trim().equals("1")) {
                            // Setting "1" prefers column 19 over the description in column 18. A
                            // blank value falls back to column 18.
                            LC_NomArt = dataArt.getString(19);
                        } else {
                            LC_NomArt = dataArt.getString(18);
                        }
                        if (LC_NomArt.trim().equals(""))
                            LC_NomArt = dataArt.getString(18);

                        int LC_Medida;
                        // A measure that is not numeric is stored as 6.
                        if (MdShared.isNumerico(dataArt.getString(20), 0) == true)
                            LC_Medida = Integer.parseInt(dataArt.getString(20).trim());
                        else
                            LC_Medida = 6;

                        // This runs for each row before the insert, which writes pdTamU and
                        // pdTamC.
                        fxTamC(dataArt.getString(11), dataArt.getFloat(41), dataArt.getFloat(42), dataArt.getFloat(43));

                        if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                            // Container codes are looked up only for documents other than Pedido
                            // and only when Envases is not "0". The quantities after this block
                            // are read whenever SRCD index 3 is "1".
                            if ((oPedidosCab.getDocDoc().trim().equals("Pedido") == false) && (oGeneral.getEnvases().trim().equals("0") == false)) {
                                // An empty code or -1 means there is no container at that level.
                                // The container presentation is passed as three digits, so 5
                                // becomes 005. When leeArtEnv returns true, the tare and its text
                                // are taken from oArtEnv.
                                if ((dataArt.getString(21).trim().equals("") == false) && (dataArt.getString(21).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(21), String.format(Locale.getDefault(), "%03d", dataArt.getInt(22))) == true) {
                                        LC_TraemosEnvA = oArtEnv.getTara();
                                        LC_TEnv1 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(24).trim().equals("") == false) && (dataArt.getString(24).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(24), String.format(Locale.getDefault(), "%03d", dataArt.getInt(25))) == true) {
                                        LC_TraemosEnvB = oArtEnv.getTara();
                                        LC_TEnv2 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(27).trim().equals("") == false) && (dataArt.getString(27).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(27), String.format(Locale.getDefault(), "%03d", dataArt.getInt(28))) == true) {
                                        LC_TraemosEnvL = oArtEnv.getTara();
                                        LC_TEnv3 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(30).trim().equals("") == false) && (dataArt.getString(30).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(30), String.format(Locale.getDefault(), "%03d", dataArt.getInt(31))) == true) {
                                        LC_TraemosEnvC = oArtEnv.getTara();
                                        LC_TEnv4 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(33).trim().equals("") == false) && (dataArt.getString(33).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(33), String.format(Locale.getDefault(), "%03d", dataArt.getInt(34))) == true) {
                                        LC_TraemosEnvS = oArtEnv.getTara();
                                        LC_TEnv5 = oArtEnv.getVArTara();
                                    }
                                if ((dataArt.getString(36).trim().equals("") == false) && (dataArt.getString(36).trim().equals("-1") == false))
                                    if (leeArtEnv(dataArt.getString(36), String.format(Locale.getDefault(), "%03d", dataArt.getInt(37))) == true) {
                                        LC_TraemosEnvP = oArtEnv.getTara();
                                        LC_TEnv6 = oArtEnv.getVArTara();
                                    }
                            }
                            // Columns 23 to 38, in steps of three, are the container quantities,
                            // written to the fdEnv*Can columns with piDeciCan decimals. With SRCD
                            // index 3 set to "1" they are never below 1. Otherwise they stay at
                            // their earlier value, which is 0 on the first row.
                            LC_FAlfa = dataArt.getFloat(23);
                            LC_Ftara = dataArt.getFloat(26);
                            LC_PesoAp = dataArt.getFloat(29);
                            LC_DepoA = dataArt.getFloat(32);
                            LC_TamU = dataArt.getFloat(35);
                            LC_TamC = dataArt.getFloat(38);

                            // Si viene a cero el factor de conversión ponemos un 1
                            if (LC_FAlfa <= 0) LC_FAlfa = 1;
                            if (LC_Ftara <= 0) LC_Ftara = 1;
                            if (LC_PesoAp <= 0) LC_PesoAp = 1;
                            if (LC_DepoA <= 0) LC_DepoA = 1;
                            if (LC_TamU <= 0) LC_TamU = 1;
                            if (LC_TamC <= 0) LC_TamC = 1;
                        }

                        float LC_importedto;
                        // When CAM index 9 is "0" the column 39 value is dropped. Otherwise it is
                        // written to fdIPV with six decimals.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                            LC_importedto = 0;
                        else
                            LC_importedto = dataArt.getFloat(39);

                        int LC_ParaGtr, LC_IParaGtr;
                        float LC_IPara;
                        // When CAM index 8 is not "0" and the document's TipoTR or TR is "0", the
                        // line carries no residue charge. Otherwise the group from column 40 is
                        // looked up, and a missing group also gives zeros.
                        if ((oAgente.getCAM().substring(8, 9).trim().equals("0") == false) && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            LC_ParaGtr = 0;
                            LC_IParaGtr = 0;
                            LC_IPara = 0;
                        } else {
                            LC_ParaGtr = dataArt.getInt(40);
                            oResiduos = gestorTR.leeGrupoTR(LC_ParaGtr);
                            if (oResiduos != null) {
                                LC_IParaGtr = StringToInteger(oResiduos.getTipo());
                                LC_IPara = oResiduos.getImporte();
                            } else {
                                LC_IParaGtr = 0;
                                LC_IPara = 0;
                            }
                        }

                        String LC_EsConsigna;
                        // This uses the same type 4 test as the price rule. The result is written
                        // to fcEsEnv.
                        if (dataArt.getString(11).trim().equals("4"))
                            LC_EsConsigna = "1";
                        else
                            LC_EsConsigna = "0";

                        String LC_FecEntrega = dataArt.getString(3);
                        // This expects the statistics date as eight characters in year, month, day
                        // order and rewrites it as day/month/year. A shorter string throws, so no
                        // line is inserted and the catch below shows the message.
                        LC_FecEntrega = LC_FecEntrega.substring(6, 8) + "/" + LC_FecEntrega.substring(4, 6) + "/" + LC_FecEntrega.substring(0, 4);

                        int LC_ICanEnv;
                        float LC_ICanAlm, LC_ICanBas, LC_ICanLog, LC_ICanCom, LC_ICanCsm, LC_ICanTotal;
                        // When SRCD index 2 is "1", the last quantities are copied from the
                        // statistics. Otherwise the line starts with zero quantities.
                        if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                            LC_ICanEnv = dataArt.getInt(4);
                            LC_ICanAlm = dataArt.getFloat(5);
                            LC_ICanBas = dataArt.getFloat(6);
                            LC_ICanLog = dataArt.getFloat(7);
                            LC_ICanCom = dataArt.getFloat(8);
                            LC_ICanCsm = dataArt.getFloat(9);
                            LC_ICanTotal = dataArt.getFloat(10);
                        } else {
                            LC_ICanEnv = 0;
                            LC_ICanAlm = 0;
                            LC_ICanBas = 0;
                            LC_ICanLog = 0;
                            LC_ICanCom = 0;
                            LC_ICanCsm = 0;
                            LC_ICanTotal = 0;
                        }

                        // The next line number is fetched again for each row. The increment below
                        // only feeds the loop test.
                        LC_NumLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        // Line numbers stop at 998, and once 999 is reached no line is added. The
                        // number is written with %03d, so 7 becomes 007, which SQLite reads as the
                        // integer 7.
                        if (LC_NumLinea < 999) {
                            int LC_ArtTiva = dataArt.getInt(45);
                            String LC_TipoIva = dataArt.getString(72);
                            int LC_ITipCli = piTivCli;
                            // A client VAT type other than -1 replaces the article's type. The
                            // line then stores the client type, and the VAT string becomes its two
                            // digits followed by 100000: type 3 gives 03100000, which is passed to
                            // RPAD with 40. Otherwise the article's type from column 45 and string
                            // from column 72 are kept.
                            if (LC_ITipCli != -1) {
                                LC_TipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", LC_ITipCli) + "100000", 40);
                            } else {
                                LC_ITipCli = LC_ArtTiva;
                            }

                            String LC_ClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(pp_codigoArt, LC_npresentacion));
                            int LC_req = gestorPEDLIN.siguienteID();

                            LC_sql = "INSERT INTO PedidosLin(" +
                                    "fiPedLin_Ind, " +
                                    "fcPed , " +
                                    "fiEje , " +
                                    "fcSer , " +
                                    "fiCen , " +
                                    "fiTer , " +
                                    "fdNum , " +
                                    "fiLinea , " +
                                    "fiSubLinea , " +
                                    "fcArticulo , " +
                                    "fiPress , " +
                                    "fcSiPress , " +
                                    "fcSiDOS , " +
                                    "fcDesc , " +
                                    "fiTIVA , " +
                                    "fcTipArt , " +
                                    "fiSecc , " +
                                    "fiDiv , " +
                                    "fiFam , " +
                                    "fiSf , " +
                                    "fiGru , " +
                                    "fiFab ," +
                                    "fiMar , " +
                                    "fcSiUnd , " +
                                    "fiMedi , " +
                                    "fdMulti , " +
                                    "fdUCom , " +
                                    "fdULog , " +
                                    "fdULoB , " +
                                    "fdCalB ," +
                                    "fdUAlm , " +
                                    "fiUnd , " +
                                    "fdCANAlm , " +
                                    "fdCANBas , " +
                                    "fdCANLog , " +
                                    " fdCANCom , " +
                                    "fdCANCsm , " +
                                    "fdCan ," +
                                    "fcEnvAlmCod , " +
                                    "fiEnvAlmPrs , " +
                                    "fdEnvAlmTar , " +
                                    "fcEnvAlmTaV , " +
                                    "fdEnvAlmCan ," +
                                    "fcEnvBasCod , " +
                                    "fiEnvBasPrs , " +
                                    "fdEnvBasTar , " +
                                    "fcEnvBasTaV , " +
                                    "fdEnvBasCan ," +
                                    "fcEnvLogCod , " +
                                    "fiEnvLogPrs , " +
                                    "fdEnvLogTar , " +
                                    "fcEnvLogTaV , " +
                                    "fdEnvLogCan ," +
                                    "fcEnvComCod , " +
                                    "fiEnvComPrs , " +
                                    "fdEnvComTar , " +
                                    "fcEnvComTaV , " +
                                    "fdEnvComCan ," +
                                    "fcEnvCsmCod , " +
                                    "fiEnvCsmPrs , " +
                                    "fdEnvCsmTar , " +
                                    "fcEnvCsmTaV , " +
                                    "fdEnvCsmCan ," +
                                    "fcEnvPesCod , " +
                                    "fiEnvPesPrs , " +
                                    "fdEnvPesTar , " +
                                    "fcEnvPesTaV , " +
                                    "fdEnvPesCan ," +
                                    "fdTara , " +
                                    "fdPrecio , " +
                                    "fcTDto , " +
                                    "fdDto , " +
                                    "fcDtoPP , " +
                                    "fdIPV , " +
                                    "fiGTR ," +
                                    "fiTR , " +
                                    "fdITR , " +
                                    "fcEsEnv , " +
                                    "fcDep , " +
                                    "fcFia , " +
                                    "fdFia , " +
                                    "fdPesAlm ," +
                                    "fdPesLog , " +
                                    "fdPesCom , " +
                                    "fdPesCsm , " +
                                    "fdVolAlm , " +
                                    "fdVolLog , " +
                                    "fdVolCom , " +
                                    "fdVolCsm ," +
                                    "fiProm , " +
                                    "fcRet , " +
                                    "fcCoE , " +
                                    "fcCoECla , " +
                                    "fiCoETip , " +
                                    "fdCoEVal , " +
                                    "fiCoEApli ," +
                                    "fdCoEPreRES , " +
                                    "fcCoETipRES , " +
                                    "fdCoEDtoRES , " +
                                    "fdCoEPreAJU , " +
                                    "fcCoELab , " +
                                    "fcOfe ," +
                                    "fcOfeCla , " +
                                    "fiOfeTip , " +
                                    "fdOfeValor , " +
                                    "fdOfeAdi , " +
                                    "fiOfeApli , " +
                                    "fdOfePreRES ," +
                                    "fcOfeTipRES , " +
                                    "fdOfeDtoRES , " +
                                    "fcOfeLabel , " +
                                    "fcPrE , " +
                                    "fcPrECla , " +
                                    "fiPrETipo , " +
                                    "fdPrEVal , " +
                                    "fdPrEAdi , " +
                                    "fcTrz , " +
                                    "fcRecu , " +
                                    "fcForNum , " +
                                    "fdPrTarifa , " +
                                    "fcInci , " +
                                    "fcUltVta , " +
                                    "fdUndCan , " +
                                    "fdUndTol , " +
                                    "fdTamU , " +
                                    "fdTamC ," +
                                    "fdPrAju , " +
                                    "fcTeleventa , " +
                                    "fcClaveLP , " +
                                    "fcQuinL, " +
                                    "fcHRL, " +
                                    "fcSubv , " +
                                    "fcGesAC , " +
                                    "fdImpu1 , " +
                                    "fdImpu2 , " +
                                    "fdImpu3 , " +
                                    "fdImpu4 , " +
                                    "fdImpu5 ," +
                                    "fdImpu6, " +
                                    "fcDesc1, " +
                                    "fcPrEApliFra, " +
                                    "fcPelTipoIva , " +
                                    "fcClasesART, " +
                                    "fcClaveAP," +
                                    "fdPrEExterna,fcPrERefeEsta,fiReserva)" +
                                    " VALUES (" +
                                    String.format(Locale.getDefault(), "%d", LC_req) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                    String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                    String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                    String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                    String.format(Locale.getDefault(), "%03d", LC_NumLinea) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + ",?," +
                                    LC_npresentacion + ",'" +
                                    LC_SiPress + "',?,?," +
                                    String.format(Locale.getDefault(), "%d", LC_ITipCli) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(46)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(47)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(48)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(49)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(50)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(51)) + "," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(52)) + ",?," +
                                    String.format(Locale.getDefault(), "%d", LC_Medida) + "," +
                                    FloatToString(dataArt.getFloat(42), 2) + "," +
                                    FloatToString(dataArt.getFloat(54), 0) + "," +
                                    FloatToString(dataArt.getFloat(55), 0) + "," +
                                    FloatToString(dataArt.getFloat(56), 0) + "," +
                                    FloatToString(dataArt.getFloat(57), 0) + "," +
                                    FloatToString(dataArt.getFloat(58), 2) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_ICanEnv) + "," +
                                    FloatToString(LC_ICanAlm, 2) + "," +
                                    FloatToString(LC_ICanBas, 2) + "," +
                                    FloatToString(LC_ICanLog, 2) + "," +
                                    FloatToString(LC_ICanCom, 2) + "," +
                                    FloatToString(LC_ICanCsm, 2) + "," +
                                    FloatToString(LC_ICanTotal, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(22)) + "," +
                                    FloatToString(LC_TraemosEnvA, 2) + ",?," +
                                    FloatToString(LC_FAlfa, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(25)) + "," +
                                    FloatToString(LC_TraemosEnvB, 2) + ",?," +
                                    FloatToString(LC_Ftara, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(28)) + "," +
                                    FloatToString(LC_TraemosEnvL, 2) + ",?," +
                                    FloatToString(LC_PesoAp, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(31)) + "," +
                                    FloatToString(LC_TraemosEnvC, 2) + ",?," +
                                    FloatToString(LC_DepoA, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(34)) + "," +
                                    FloatToString(LC_TraemosEnvS, 2) + ",?," +
                                    FloatToString(LC_TamU, piDeciCan) + ",?," +
                                    String.format(Locale.getDefault(), "%d", dataArt.getInt(37)) + "," +
                                    FloatToString(LC_TraemosEnvP, 2) + ",?," +
                                    FloatToString(LC_TamC, piDeciCan) + "," +
                                    FloatToString(0.0F, piDeciCan) + "," +
                                    FloatToString(LC_Precio, piDeciPre) + ",'%'," +
                                    FloatToString(0.0F, piDeciDto) + ",?," +
                                    FloatToString(LC_importedto, 6) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_ParaGtr) + "," +
                                    String.format(Locale.getDefault(), "%d", LC_IParaGtr) + "," +
                                    FloatToString(LC_IPara, 6) + ",'" +
                                    LC_EsConsigna + "',?,'0'," +
                                    FloatToString(dataArt.getFloat(61), 2) + "," +
                                    FloatToString(dataArt.getFloat(62), 3) + "," +
                                    FloatToString(dataArt.getFloat(63), 3) + "," +
                                    FloatToString(dataArt.getFloat(64), 3) + "," +
                                    FloatToString(dataArt.getFloat(65), 3) + "," +
                                    FloatToString(dataArt.getFloat(66), 3) + "," +
                                    FloatToString(dataArt.getFloat(67), 3) + "," +
                                    FloatToString(dataArt.getFloat(68), 3) + "," +
                                    FloatToString(dataArt.getFloat(69), 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + ",'0','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + ",''," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + ",'','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + ",'0'," +
                                    FloatToString(0.0F, 3) + ",'','0',''," +
                                    String.format(Locale.getDefault(), "%d", 0) + "," +
                                    FloatToString(0.0F, 3) + "," +
                                    FloatToString(0.0F, 3) + ",'0','R',''," +
                                    FloatToString(LC_TraemosTarifa, piDeciPre) + ",'',?," +
                                    FloatToString(dataArt.getFloat(70), 4) + "," +
                                    FloatToString(dataArt.getFloat(71), 4) + "," +
                                    FloatToString(pdTamU, 6) + "," +
                                    FloatToString(pdTamC, 6) + "," +
                                    FloatToString(LC_TraemosTarifa, 2) +
                                    ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?, ?, '', " + 0.0F + " , '',0)";

                            // These 24 values fill the ? placeholders of the insert in textual
                            // order. Adding or removing a placeholder shifts every later value
                            // into the wrong column.
                            db.execSQL(LC_sql, new Object[]{pcShPedido, pcShSerie, pp_codigoArt,
                                    dataArt.getString(44), String.valueOf(LC_NomArt), dataArt.getString(11),
                                    dataArt.getString(53), dataArt.getString(21), LC_TEnv1,
                                    dataArt.getString(24), LC_TEnv2, dataArt.getString(27), LC_TEnv3,
                                    dataArt.getString(30), LC_TEnv4, dataArt.getString(33), LC_TEnv5,
                                    dataArt.getString(36), LC_TEnv6, dataArt.getString(59),
                                    dataArt.getString(60), LC_FecEntrega, LC_TipoIva, LC_ClasesArt});

                            // This lets the while test stop the loop once 999 is reached.
                            LC_NumLinea++;
                        }
                    }

                    // The loop ends when the rows run out or when the line number reaches 999.
                    if (dataArt.moveToNext() == false)
                        break;
                } while (LC_NumLinea < 999);

            }

            dataArt.close();

        } catch (Exception ex) {
            // Any failure, including a short flag string or date, ends here as a long toast with
            // the exception message.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
