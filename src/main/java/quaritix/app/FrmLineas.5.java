package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Residuos;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    // Variables Privadas
    private static float pdShNumero;
    private float pdTamU,pdTamC;
    private boolean plSRCD;
    /**
     * These static fields are shared by every instance of this fragment, and together they form
     * the key of the current order.
     */
    private static String pcShPedido,pcShSerie,pcShEmisor;
    private String pcProvNota, pcDos, pcQuin, pcHoja;
    private static int piShEjer,piShCentro,piTabNego;
    private int piDeciCan,piDeciPre,piDeciDto,piTivCli;


    // SQLite objetos
    private SQLiteDatabase db;

    // Gestores
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;

    // Beans
    private Agente oAgente;
    private Articulo oArtEnv;
    private PedidosCab oPedidosCab;
    private General oGeneral;
    private Residuos oResiduos;

    private void CargaTeleventa(){
        Cursor mCur;

        int diasSRCD = 0;

        // With no provider note the standard day count is used. Otherwise the provider-note day
        // count is used.
        if (pcProvNota.trim().equals(""))
            diasSRCD=oAgente.getDiasSRCD();
        else
            diasSRCD=oAgente.getDiasNESRCD();

        try {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            // The cutoff is today minus the configured days. With 30 days, only statistics dated
            // within the last 30 days are loaded.
            String strFecha = df.format(MasDiasFecha(new Date(),0-diasSRCD));
            // This turns dd/MM/yyyy into yyyyMMdd, so the text comparison fcEstFecha >= ? in SQL
            // follows date order.
            strFecha = strFecha.substring(6,10)+ strFecha.substring(3,5)+strFecha.substring(0,2);

            // Character 1 of SRCD selects the price. "2" takes the last price from the statistics,
            // "3" gives no price, and anything else takes the tariff. Each substring on an agent
            // or general setting throws if that string is too short, and the catch below then ends
            // the load.
            String cValor = oAgente.getSRCD().substring(1,2);
            String Query;
            String[] args;
            // If a provider note is set but its day count is 0, this reads EstCli instead of
            // NEstCli, with the cutoff equal to today.
            if (pcProvNota.trim().equals("") || (diasSRCD == 0)) {
                // The agent filter applies only when character 3 of VAR is "1". The agent number
                // is written into the SQL as text, not bound.
                String Fil = oAgente.getVAR().substring(3,4).trim().equals("1") ? " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(),"%d",oGeneral.getAge()) : "";
                // pcDos "1" selects rows flagged '1'. Any other value selects rows flagged '0'.
                String cSQLDOS = pcDos.trim().equals("1") ? " AND EstCli.fcEstDos = '1' " : " AND EstCli.fcEstDos = '0' ";
                // Both queries must return the same columns in the same order, because the loop
                // reads them only by index. Adding or moving a column here shifts every getString,
                // getInt and getFloat index below, including 72 for the article tax type. The
                // ORDER BY keeps rows for the same article and presentation next to each other,
                // which the duplicate check at the top of the loop depends on.
                Query = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, " +
                        "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, " +
                        "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                        "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, " +
                        "Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM Estcli, Articulos " +
                        "WHERE fcEstCli = ? " +
                        "AND EstCli.fiEstDE = " + String.format(Locale.getDefault(),"%03d",oPedidosCab.getDE()) + " " +
                        "AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese  AND EstCli.fcEstFecha >= ? " +
                        Fil + " " +
                        cSQLDOS + " " +
                        "ORDER BY fiEstFam, fiEstSubf, fcEstArt, fiEstPre DESC";
                // The bind order must match the markers: client, cutoff date.
                args = new String[]{String.valueOf(oPedidosCab.getCliente()), strFecha};
            } else {
                String SQLAge = oAgente.getVAR().substring(3,4).trim().equals("1") ? " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge()) : "";
                String cSQLDOS = pcDos.trim().equals("1") ? " AND NEstCli.fcNEstDos = '1' " : " AND NEstCli.fcNEstDos = '0' ";
                Query = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, " +
                        "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, " +
                        "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                        "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, " +
                        "Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva " +
                        "FROM NEstcli, Articulos " +
                        "WHERE NEstCli.fcNEstCli = ? " +
                        "AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(),"%03d",oPedidosCab.getDE()) + " " +
                        "AND NEstCli.fcNEstProv = ? " +
                        " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese " +
                        " AND NEstCli.fcNEstFecha >= ? " +
                        SQLAge + " " +
                        cSQLDOS + " " +
                        "ORDER BY fiNEstFam, fiNEstSubf, fcNEstArt, fiNEstPre DESC";
                // The bind order must match the markers: client, provider, cutoff date.
                args = new String[]{String.valueOf(oPedidosCab.getCliente()), pcProvNota, strFecha};
            }
            mCur = db.rawQuery(Query, args);

            // An empty result writes no lines.
            if (mCur.moveToFirst()) {
                String cArticulo="", cPresenta,cCodEnv1="0",cCodEnv2="0",cCodEnv3="0",cCodEnv4="0",cCodEnv5="0",cCodEnv6="0";
                float iTarifa, iAlmPre,iTarPre;
                String cTiva,cTIvaCli;
                int lCambiar=0,iGTR=0,iTipTR=0;
                float fMargen,fImpo;

                // Ponemos como no existen envases
                cCodEnv1 = "0"; cCodEnv2 = "0"; cCodEnv3 = "0"; cCodEnv4 = "0"; cCodEnv5 = "0"; cCodEnv6 = "0";
                // The first row always counts as a change unless its article code is blank and its
                // presentation is 0. cPresenta starts as "000" so that Integer.parseInt works on
                // the first comparison.
                cArticulo = ""; cPresenta = "000";
                float fEnv1Tara = 0, fEnv2Tara = 0, fEnv3Tara = 0, fEnv4Tara = 0, fEnv5Tara = 0, fEnv6Tara = 0;
                float fEnv1Can = 0, fEnv2Can = 0, fEnv3Can = 0, fEnv4Can = 0, fEnv5Can = 0, fEnv6Can = 0;
                iTarPre = 0;
                iAlmPre = 0;

                cTiva="";

                cTIvaCli = "";
                String tienePrese = "";

                int lNular_SRCD = 1;
                int iLinea1 = 0;

                // Rellenamos las líneas del pedido con los artículos procedentes de NEstcli o Estcli ordenados por familia
                do {
                    lNular_SRCD = 1;

                    int iTiva=mCur.getInt(45);

                    if (mCur.getString(72).trim().equals(""))
                        cTiva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTiva) + "100000", 40);

                    // A row is skipped when it has the same article and presentation as the
                    // previous row. Only the first row of each pair produces a line. The ORDER BY
                    // has no date, so which of the duplicate rows wins is not fixed.
                    if ((cArticulo.trim().equals(mCur.getString(0).trim()) && (Integer.parseInt(cPresenta) == mCur.getInt(1))))
                        lCambiar=0;
                    else
                        lCambiar=1;

                    if (lCambiar==1) {
                        cArticulo = mCur.getString(0);
                        // The presentation is kept as a three-digit string. It is parsed back to
                        // an integer for comparisons and for fiPress.
                        cPresenta = String.format(Locale.getDefault(), "%03d", mCur.getInt(1));

                        // Sin precio si hay tabla de negociados y el artículo no está negociado
                        if ((piTabNego!=0) && !SiNegociado(cArticulo,cPresenta))
                            lNular_SRCD=0;
                        if ((lNular_SRCD == 1) && (mCur.getString(11).trim().equals("4") && !oAgente.getSRCD().substring(3,4).trim().equals("1")))
                            lNular_SRCD = 0;

                        if (lNular_SRCD == 1) {
                            // Tariffs 1 to 6 map to fdArtTar1 to fdArtTar6, columns 12 to 17. Any
                            // other tariff gives 0.
                            switch (oPedidosCab.getTari()) {
                                case 1:
                                    iTarifa = mCur.getFloat(12);
                                    break;
                                case 2:
                                    iTarifa = mCur.getFloat(13);
                                    break;
                                case 3:
                                    iTarifa = mCur.getFloat(14);
                                    break;
                                case 4:
                                    iTarifa = mCur.getFloat(15);
                                    break;
                                case 5:
                                    iTarifa = mCur.getFloat(16);
                                    break;
                                case 6:
                                    iTarifa = mCur.getFloat(17);
                                    break;
                                default:
                                    iTarifa = 0;
                                    break;
                            }

                            // Tarifa de la venta
                            if (cValor.trim().equals("2")) {
                                iAlmPre = mCur.getFloat(2);
                            } else {
                                if (cValor.trim().equals("3")){
                                    iAlmPre = 0;
                                } else {
                                    iAlmPre = iTarifa;
                                }
                            }

                        } else {
                            iTarifa = 0;
                            iAlmPre = 0;
                        }
                        tienePrese = TienePrese(cArticulo) ? "1" : "0";

                        // When NomArt is "1" the short description is used, falling back to the
                        // full one when it is blank.
                        String cDescripcion = (oAgente.getNomArt().trim().equals("1")) ? (mCur.getString(19)) : (mCur.getString(18));
                        if (cDescripcion.trim().equals(""))
                            cDescripcion=mCur.getString(18);
                        iTarPre = iAlmPre;

                        // fcArtMed gives the number of decimals when it is numeric. Otherwise 6 is
                        // used.
                        int iDecimales = MdShared.isNumerico(mCur.getString(20), 0) ? Integer.parseInt(mCur.getString(20).trim()) : 6;

                        fxTamC(mCur.getString(11), mCur.getFloat(41), mCur.getFloat(42), mCur.getFloat(43));

                        // Container data is filled only when character 3 of SRCD is "1". Tare
                        // lookups are also skipped for "Pedido" documents or when Envases is "0".
                        // A code that is blank or "-1" means the article has no container at that
                        // level.
                        if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                            if (!(oPedidosCab.getDocDoc().trim().equals("Pedido")) && !(oGeneral.getEnvases().trim().equals("0"))) {
                                if (!mCur.getString(21).trim().equals("") && !mCur.getString(21).trim().equals("-1")) {
                                    if (leeArtEnv(mCur.getString(21), String.format(Locale.getDefault(), "%03d", mCur.getInt(22)))) {
                                        fEnv1Tara = oArtEnv.getTara();
                                        cCodEnv1 = oArtEnv.getVArTara();
                                    }
                                }
                                if (!mCur.getString(24).trim().equals("") && !mCur.getString(24).trim().equals("-1")){
                                    if (leeArtEnv(mCur.getString(24), String.format(Locale.getDefault(),"%03d", mCur.getInt(25)))) {
                                        fEnv2Tara = oArtEnv.getTara();
                                        cCodEnv2 = oArtEnv.getVArTara();
                                    }
                                }
                                if (!mCur.getString(27).trim().equals("") && !mCur.getString(27).trim().equals("-1")) {
                                    if (leeArtEnv(mCur.getString(27),String.format(Locale.getDefault(),"%03d",mCur.getInt(28)))) {
                                        fEnv3Tara = oArtEnv.getTara();
                                        cCodEnv3 = oArtEnv.getVArTara();
                                    }
                                }
                                if (!mCur.getString(30).trim().equals("") && !mCur.getString(30).trim().equals("-1")) {
                                    if (leeArtEnv(mCur.getString(30), String.format(Locale.getDefault(), "%03d", mCur.getInt(31)))) {
                                        fEnv4Tara = oArtEnv.getTara();
                                        cCodEnv4 = oArtEnv.getVArTara();
                                    }
                                }
                                if (!mCur.getString(33).trim().equals("") && !mCur.getString(33).trim().equals("-1")) {
                                    if (leeArtEnv(mCur.getString(33),String.format(Locale.getDefault(),"%03d",mCur.getInt(34)))) {
                                        fEnv5Tara = oArtEnv.getTara();
                                        cCodEnv5 = oArtEnv.getVArTara();
                                    }
                                } if (!mCur.getString(36).trim().equals("") && !mCur.getString(36).trim().equals("-1")) {
                                    if (leeArtEnv(mCur.getString(36),String.format(Locale.getDefault(),"%03d",mCur.getInt(37)))) {
                                        fEnv6Tara = oArtEnv.getTara();
                                        cCodEnv6 = oArtEnv.getVArTara();
                                    }
                                }
                            }
                            fEnv1Can = mCur.getFloat(23);
                            fEnv2Can = mCur.getFloat(26);
                            fEnv3Can = mCur.getFloat(29);
                            fEnv4Can = mCur.getFloat(32);
                            fEnv5Can = mCur.getFloat(35);
                            fEnv6Can = mCur.getFloat(38);
                            // A container quantity of zero or less is stored as 1.
                            if (fEnv1Can <= 0)
                                fEnv1Can = 1;
                            if (fEnv2Can <= 0)
                                fEnv2Can = 1;
                            if (fEnv3Can <= 0)
                                fEnv3Can = 1;
                            if (fEnv4Can <= 0)
                                fEnv4Can = 1;
                            if (fEnv5Can <= 0)
                                fEnv5Can = 1;
                            if (fEnv6Can <= 0)
                                fEnv6Can = 1;
                        }

                        // Margin is taken from fdArtPV only when character 9 of CAM is not "0".
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                            fMargen = 0;
                        else
                            fMargen = mCur.getFloat(39);

                        // When character 8 of CAM is not "0" and the order has TipoTR or TR at
                        // "0", no waste charge is applied. Otherwise the group in column 40 is
                        // looked up, and an unknown group gives 0.
                        if (oAgente.getCAM().substring(8, 9).trim().equals("0") == false && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            iGTR = 0;
                            iTipTR = 0;
                            fImpo = 0;
                        } else {
                            iGTR = mCur.getInt(40);
                            oResiduos = gestorTR.leeGrupoTR(iGTR);
                            if (oResiduos != null) {
                                iTipTR = StringToInteger(oResiduos.getTipo());
                                fImpo = oResiduos.getImporte();
                            } else {
                                iTipTR = 0;
                                fImpo = 0;
                            }
                        }
                        // SI ES DE ENVASES
                        cTiva=mCur.getString(11).trim().equals("4") ? "1" : "0";

                        String cFechaFor = mCur.getString(3);
                        // This turns the stored yyyyMMdd date into dd/MM/yyyy. The value must have
                        // at least 8 characters.
                        cFechaFor = cFechaFor.substring(6,8) + "/" + cFechaFor.substring(4,6) + "/" + cFechaFor.substring(0,4);

                        int UnidadesTemporada = 0;
                        float CantidadAlmacen = 0, CantidadBase=0,CantidadLogistica=0,CantidadCompra=0,CantidadConsumo=0, CantidadCanal=0;

                        // Quantities from the statistics are copied only when character 2 of SRCD
                        // is "1". Otherwise the line starts with zero quantities.
                        if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                            UnidadesTemporada = mCur.getInt(4);
                            CantidadAlmacen = mCur.getFloat(5);
                            CantidadBase = mCur.getFloat(6);
                            CantidadLogistica = mCur.getFloat(7);
                            CantidadCompra = mCur.getFloat(8);
                            CantidadConsumo = mCur.getFloat(9);
                            CantidadCanal = mCur.getFloat(10);
                        } else {
                            UnidadesTemporada = 0;
                            CantidadAlmacen = 0;
                            CantidadBase = 0;
                            CantidadLogistica = 0;
                            CantidadCompra = 0;
                            CantidadConsumo = 0;
                            CantidadCanal = 0;
                        }

                        // Averiguar la siguiente linea del pedido y con esta
                        iLinea1 = gestorPEDLIN.LineaNEXT(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);

                        // Line numbers are written with three digits, so nothing is inserted once
                        // LineaNEXT returns 999 or more. The loop condition also stops reading
                        // further rows at that point.
                        if (iLinea1 < 999) {
                            String Tel = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                                    "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                    "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                    "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                    "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                    "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                    "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                    "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                    "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                    "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                    "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,"+
                                    "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                    "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                    "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi ," +
                                    "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC , fdPrAju ," +
                                    "fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                    "fdImpu6,fcDesc1,fcPelTipoIva,fcClasesART, fcClaveAP, fdPrEExterna, fcPrERefeEsta,fiReserva " +
                                    ") VALUES (";


                            // This is set once at least one line has been written.
                            plSRCD = true;



                            cTIvaCli = mCur.getString(72);
                            // When the article has no tax type, one is built from the tax code: 7
                            // gives "07100000", right-padded to 40 characters by RPAD.
                            if (cTIvaCli.trim().equals(""))
                                cTIvaCli = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTiva) + "100000", 40);

                            // A client tax type other than -1 replaces the article's, both in
                            // fiTIVA and fcPelTipoIva. This must run before the insert text is
                            // built, because iTiva is read there.
                            if (piTivCli != -1) {
                                iTiva = piTivCli;
                                cTIvaCli = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTiva) + "100000", 40);
                            }

                            String ClasesArtString=gestorART.ClasesArtString(gestorART.ClasesART(cArticulo,Integer.parseInt(cPresenta)));
                            // Grabamos la línea
                            Tel = Tel + String.format(Locale.getDefault(),"%d",gestorPEDLIN.siguienteID())+","+"?,"+String.format(Locale.getDefault(),"%04d",piShEjer)+",?,"+String.format(Locale.getDefault(),"%d",piShCentro)+","+String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor))+","+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+","+String.format(Locale.getDefault(),"%03d",iLinea1)+","+String.format(Locale.getDefault(),"%d",0)+",?,"+Integer.parseInt(cPresenta)+",?,?,?,"+String.format(Locale.getDefault(),"%d",iTiva)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(46))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(47))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(48))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(49))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(50))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(51))+","+String.format(Locale.getDefault(),"%d",mCur.getInt(52))+",?,"+String.format(Locale.getDefault(),"%d",iDecimales)+","+MdShared.FloatToString(mCur.getFloat(42),2)+","+MdShared.FloatToString(mCur.getFloat(54),0)+","+MdShared.FloatToString(mCur.getFloat(55),0)+","+MdShared.FloatToString(mCur.getFloat(56),0)+","+MdShared.FloatToString(mCur.getFloat(57),0)+","+MdShared.FloatToString(mCur.getFloat(58),2)+","+String.format(Locale.getDefault(),"%d",UnidadesTemporada)+",";
                            Tel = Tel + MdShared.FloatToString(CantidadAlmacen,2)+","+MdShared.FloatToString(CantidadBase,2)+","+MdShared.FloatToString(CantidadLogistica,2)+","+MdShared.FloatToString(CantidadCompra,2)+","+MdShared.FloatToString(CantidadConsumo,2)+","+MdShared.FloatToString(CantidadCanal,piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(22))+","+MdShared.FloatToString(fEnv1Tara,2)+",?,"+MdShared.FloatToString(fEnv1Can,piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(25))+","+MdShared.FloatToString(fEnv2Tara,2)+",?,"+MdShared.FloatToString(fEnv2Can,piDeciCan)+",";
                            Tel = Tel + "?," + String.format(Locale.getDefault(), "%d", mCur.getInt(28)) + "," + MdShared.FloatToString(fEnv3Tara, 2) + ",?,"+MdShared.FloatToString(fEnv3Can,piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(31))+","+MdShared.FloatToString(fEnv4Tara,2)+",?,"+MdShared.FloatToString(fEnv4Can,piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(34))+","+MdShared.FloatToString(fEnv5Tara,2)+",?,"+MdShared.FloatToString(fEnv5Can,piDeciCan)+",?,"+String.format(Locale.getDefault(),"%d",mCur.getInt(37))+","+MdShared.FloatToString(fEnv6Tara,2)+",?,"+MdShared.FloatToString(fEnv6Can,piDeciCan)+","+MdShared.FloatToString(0,piDeciCan)+",";
                            Tel = Tel + MdShared.FloatToString(iTarPre, piDeciPre) + ",'%',"+MdShared.FloatToString(0, piDeciDto)+",?,"+MdShared.FloatToString(fMargen,6)+","+String.format(Locale.getDefault(),"%d",iGTR)+","+String.format(Locale.getDefault(),"%d",iTipTR)+","+MdShared.FloatToString(fImpo,6)+",?,?,'0',"+MdShared.FloatToString(mCur.getFloat(61),2)+","+MdShared.FloatToString(mCur.getFloat(62),3)+","+MdShared.FloatToString(mCur.getFloat(63),3)+","+MdShared.FloatToString(mCur.getFloat(64),3)+","+MdShared.FloatToString(mCur.getFloat(65),3)+","+MdShared.FloatToString(mCur.getFloat(66),3)+","+MdShared.FloatToString(mCur.getFloat(67),3)+","+MdShared.FloatToString(mCur.getFloat(68),3)+","+MdShared.FloatToString(mCur.getFloat(69),3)+","+String.format(Locale.getDefault(),"%d",0)+",";
                            Tel = Tel + "'0','0','',"+String.format(Locale.getDefault(),"%d",0)+","+MdShared.FloatToString(0,3)+","+String.format(Locale.getDefault(),"%d",0)+","+MdShared.FloatToString(0,3)+",''," + MdShared.FloatToString(0,3) + "," + MdShared.FloatToString(0,3) + ",'','0','',"+String.format(Locale.getDefault(),"%d",0)+","+MdShared.FloatToString(0,3)+","+MdShared.FloatToString(0,3)+",";
                            // fdPrTarifa and fdPrAju both take the tariff price, even when
                            // fdPrecio came from the statistics or was set to 0. fcTeleventa '1'
                            // marks lines loaded here.
                            Tel = Tel + String.format(Locale.getDefault(),"%d",0) + "," + MdShared.FloatToString(0,3) + ",'0'," + MdShared.FloatToString(0,3) + ",'','0','',"+String.format(Locale.getDefault(),"%d",0)+","+MdShared.FloatToString(0,3)+","+MdShared.FloatToString(0,3)+",'0','R',''," + MdShared.FloatToString(iTarifa,piDeciPre) + ",'',?," + MdShared.FloatToString(mCur.getFloat(70), 4) + "," + MdShared.FloatToString(mCur.getFloat(71), 4) +"," + MdShared.FloatToString(pdTamU,6) + "," + MdShared.FloatToString(pdTamC,6) + "," + MdShared.FloatToString(iTarifa,piDeciPre) + ",'1','',?, ?, '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,?,''," +0.0 + ", '',0)";
                            // The array binds by position to the ? markers in the text above, 28
                            // values in all. Here cTiva fills fcEsEnv, column 60 fills fcDep,
                            // cFechaFor fills fcUltVta, pcQuin and pcHoja fill fcQuinL and fcHRL,
                            // and cTIvaCli fills fcPelTipoIva. Any new ? in the statement must be
                            // matched here at the same place.
                            db.execSQL(Tel, new Object[]{pcShPedido, pcShSerie, cArticulo, tienePrese, mCur.getString(44), cDescripcion, mCur.getString(11), mCur.getString(53),
                                    mCur.getString(21), cCodEnv1, mCur.getString(24), cCodEnv2,
                                    mCur.getString(27), cCodEnv3, mCur.getString(30), cCodEnv4, mCur.getString(33), cCodEnv5, mCur.getString(36), cCodEnv6,
                                    mCur.getString(59), cTiva, mCur.getString(60),
                                    cFechaFor, pcQuin, pcHoja, cTIvaCli, ClasesArtString});
                            if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
                                gestorPEDLIN.GrabaPedidoLinGas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea1, 0, cArticulo, Integer.parseInt(cPresenta));
                            // Siguiente línea
                            iLinea1 = iLinea1 + 1;
                        }
                    }
                } while (mCur.moveToNext() && (iLinea1 < 999));
            }
            mCur.close();
        } catch (Exception ex) {
            // Any exception ends the load, including short setting strings, non-numeric text and
            // null columns. Lines already inserted are kept, since no transaction is used. The
            // cursor is closed only on the normal path.
            Toast.makeText(getActivity(), "CargaTeleventa() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A negative day count moves the date back. Calendar carries the change across month and year
     * boundaries.
     */
    private Date MasDiasFecha(Date fecha,int dias){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }

}
