package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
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

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse {
    /**
     * These static fields are shared by every FrmLineas instance. They hold the order key used for
     * line numbering and for each inserted row.
     */
    private static int piShEjer;
    private static int piShCentro;
    private static float pdShNumero;
    private static String pcShSerie;
    private static String pcShPedido;
    private static String pcShEmisor;
    private static int piTabNego;
    private int piTivCli;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;


    private PedidosCab oPedidosCab;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Agente oAgente;
    private General oGeneral;
    private Residuos oResiduos;

    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorResiduos gestorTR;
    private SQLiteDatabase db;

    private boolean plExceAnt;
    private String pcProvNota;
    private String pcQuin;
    private String pcHoja;
    private float pdTamU;
    private float pdTamC;
    private String pcDos;

    private void CargaTeleOrden() {
        Cursor dataset;
        String enumEstArt;
        int enumEstPre;
        String wheEstAge;
        String wheEstDos;
        String linePed;
        int Unidades;
        float Almacen, Base, Logistico, Compras, CSM;
        float frmCantidad;
        String estPesT;
        int dias;
        String fDatos;
        String fDatosFormateada;

        int numLin;

        // The lookback in days depends on whether the load comes from a provider's history or the
        // client's own.
        if (pcProvNota.trim().equals("")) {
            dias = oAgente.getDiasSRCD();
        } else {
            dias = oAgente.getDiasNESRCD();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Subtracts the days from today to get the oldest history date to include.
            Date date = MasDiasFecha(new Date(), 0 - dias);
            String vlFecha = sdf.format(date);

            // Turns dd/MM/yyyy into yyyyMMdd (characters 6-10, then 3-5, then 0-2). The query
            // compares fcEstFecha >= ? as text, which gives date order only because both sides are
            // fixed-width yyyyMMdd.
            String fFecha = vlFecha.substring(6, 10) + vlFecha.substring(3, 5) + vlFecha.substring(0, 2);
            // Precio
            String piPrecEs = oAgente.getSRCD().substring(1, 2);

            String copEstArt;
            String[] argsEst;
            if (!pcProvNota.trim().equals("")) {
                // Takes, for each article and presentation, the rows of the provider's history
                // with that pair's latest date (MINFecha holds the MAX). Only rows on or after the
                // cutoff are kept. DE goes into the text as a three-digit literal, not as an
                // argument.
                copEstArt = "SELECT C.fcNEstArt, C.fiNEstPre, C.fdNEstPrec, C.fcNEstFecha, C.fiNEstUni, " +
                        "C.fdNEstAlm, C.fdNEstBas, C.fdNEstLog, C.fdNEstCom, C.fdNEstCsm, C.fdNEstCan" +
                        " FROM NEstcli C INNER JOIN (SELECT fcNEstArt, fiNEstPre, MAX(fcNEstFecha) AS MINFecha FROM NEstCli WHERE " +
                        "fcNEstCli = ? AND NEstCli.fiNEstDE = " +
                        String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) +
                        " AND NEstCli.fcNestProv = ?" +
                        " GROUP BY fcNEstArt, fiNEstPre) G ON C.fcNEstART = G.fcNEstArt AND C.fiNEstPre = G.fiNEstPre AND C.fcNEstFecha = MINFecha" +
                        " WHERE C.fcNEstCli = ? AND C.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND C.fcNEstFecha >= ? ";
                // The arguments follow the order of the ? placeholders: client and provider in the
                // subquery, then client and the cutoff date in the outer query. A new placeholder
                // needs its argument at the matching position.
                argsEst = new String[]{oPedidosCab.getCliente(), pcProvNota, oPedidosCab.getCliente(), fFecha};

                // VAR position 3 equal to "1" limits the outer query to rows of the current agent.
                if (oAgente.getVAR().substring(3, 4).trim().equals("1")) {
                    wheEstAge = " AND C.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                } else {
                    wheEstAge = "";
                }

                // Only history rows with Dos "0" are read, unless pcDos is "1".
                wheEstDos = " AND C.fcNEstDos = '0' ";
                if (pcDos.trim().equals("1")) {
                    wheEstDos = " AND C.fcNEstDos = '1' ";
                }

                // Rows are ordered by date only when plExceAnt is set. Otherwise SQLite returns
                // them in no defined order.
                if (plExceAnt) {
                    copEstArt = copEstArt + wheEstAge + wheEstDos + " ORDER BY fcNEstFecha";
                } else {
                    copEstArt = copEstArt + wheEstAge + wheEstDos;
                }


            } else {
                copEstArt = "SELECT C.fcEstArt, C.fiEstPre, C.fdEstPrec, C.fcEstFecha, C.fiEstUni, " +
                        "C.fdEstAlm, C.fdEstBas, C.fdEstLog, C.fdEstCom, C.fdEstCsm, C.fdEstCan" +
                        " FROM Estcli C INNER JOIN (SELECT fcEstArt, fiEstPre, MAX(fcEstFecha) AS MINFecha FROM EstCli WHERE " +
                        "fcEstCli = ? AND EstCli.fiEstDE = " +
                        String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE());

                if (oAgente.getVAR().substring(3, 4).trim().equals("1")) {
                    wheEstAge = " AND C.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                } else {
                    wheEstAge = "";
                }

                // Sin ordenar por fecha, la subconsulta se limita además al agente
                if (!plExceAnt) {
                    // This must be appended before the GROUP BY below, because it narrows the
                    // subquery. The latest date is then taken from this agent's rows only.
                    copEstArt = copEstArt + " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + " ";
                }

                copEstArt = copEstArt + " GROUP BY fcEstArt, fiEstPre) G ON C.fcEstART = G.fcEstArt AND C.fiEstPre = G.fiEstPre AND C.fcEstFecha = MINFecha" +
                        " WHERE C.fcEstCli = ? AND C.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND C.fcEstFecha >= ? ";
                // The EstCli query has no provider placeholder, so only three arguments are
                // passed, in placeholder order.
                argsEst = new String[]{oPedidosCab.getCliente(), oPedidosCab.getCliente(), fFecha};
                wheEstDos = " AND C.fcEstDos = '0' ";
                if (pcDos.trim().equals("1")) {
                    wheEstDos = " AND C.fcEstDos = '1' ";
                }
                if (plExceAnt) {
                    copEstArt = copEstArt + wheEstAge + wheEstDos + " ORDER BY fcEstFecha";
                } else {
                    copEstArt = copEstArt + wheEstAge + wheEstDos;
                }


            }

            dataset = db.rawQuery(copEstArt, argsEst);

            // An empty result inserts nothing.
            if (dataset.moveToFirst()) {
                // Valores de envase y precio: se conservan de una fila a la siguiente
                String almEnvTaV = "0";
                String basEnvTaV = "0";
                String logEnvTaV = "0";
                String comEnvTaV = "0";
                String craEnvTaV = "0";
                String pesEnvTaV = "0";
                enumEstArt = "";
                enumEstPre = 0;
                numLin = 0; // Línea de 1 a 3 cifras
                float pdPrecio = 0;
                float almTara = 0;
                float canAlm = 0;
                float basTara = 0;
                float canBas = 0;
                float logTara = 0;
                float canLog = 0;
                float comTara = 0;
                float canCom = 0;
                float craTara = 0;
                float canCra = 0;
                float pesTara = 0;
                float canPes = 0;
                float pdPrecioLin = 0;
                do {
                    // Skips a row whose article and presentation equal the previous row's. Rows
                    // that tie on the latest date therefore give one line only when they arrive
                    // next to each other.
                    if (!(enumEstArt.trim().equals(dataset.getString(0).trim()) &&
                            enumEstPre == dataset.getInt(1))) {
                        enumEstArt = dataset.getString(0);
                        enumEstPre = dataset.getInt(1);

                        // Rows whose article and presentation cannot be loaded are skipped, but
                        // they still update the key used to skip duplicates.
                        if (leeArt(enumEstArt, String.format(Locale.getDefault(), "%03d", enumEstPre))) {
                            boolean estPro;

                            // With piTabNego 0 every article is priced. Otherwise only negotiated
                            // ones are.
                            if (piTabNego == 0 || SiNegociado(enumEstArt, String.format(Locale.getDefault(), "%03d", enumEstPre))) {
                                estPro = true;
                            } else {
                                estPro = false;
                            }

                            // Articles of type "4" are priced only when SRCD position 3 is "1".
                            if (estPro && oArticulo.getTipArt().trim().equals("4")) {
                                if (!oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                                    estPro = false;
                                }

                            }

                            // estPro only decides whether the prices are recomputed. The line is
                            // still inserted when it is false.
                            if (estPro) {
                                // Precio de tarifa y precio de la línea según la configuración del agente
                                if (oPedidosCab.getTari() == 1) {
                                    pdPrecio = oArticulo.getTar1();
                                }
                                if (oPedidosCab.getTari() == 2) {
                                    pdPrecio = oArticulo.getTar2();
                                }
                                if (oPedidosCab.getTari() == 3) {
                                    pdPrecio = oArticulo.getTar3();
                                }
                                if (oPedidosCab.getTari() == 4) {
                                    pdPrecio = oArticulo.getTar4();
                                }
                                if (oPedidosCab.getTari() == 5) {
                                    pdPrecio = oArticulo.getTar5();
                                }
                                if (oPedidosCab.getTari() == 6) {
                                    pdPrecio = oArticulo.getTar6();
                                }

                                if (piPrecEs.trim().equals("2")) {
                                    pdPrecioLin = dataset.getFloat(2);
                                } else if (piPrecEs.trim().equals("3")) {
                                    pdPrecioLin = 0;
                                } else {
                                    pdPrecioLin = pdPrecio;
                                }
                            }

                            // Tiene Prescripción
                            estPesT = "0";
                            if (TienePrese(enumEstArt)) {
                                estPesT = "1";
                            }

                            String fidsDes = "";
                            // Decidimos la Descripción
                            if (oAgente.getNomArt().trim().equals("1")) {
                                fidsDes = oArticulo.getRes();
                            } else {
                                fidsDes = oArticulo.getDes();
                            }
                            // Falls back to the long description when the chosen one is blank.
                            if (fidsDes.trim().equals("")) {
                                fidsDes = oArticulo.getDes();
                            }

                            // A non-numeric measure is stored as 6.
                            int medida = MdShared.isNumerico(oArticulo.getMed(), 0)
                                    ? Integer.parseInt(oArticulo.getMed().trim()) : 6;

                            // Tamaño usuario y Tamaño Compras
                            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                            // Tratamos el envase
                            if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {

                                // Documents of type "Pedido" and a General Envases of "0" skip the
                                // tara lookup, but the cantidades below are still set.
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                                    if (!oGeneral.getEnvases().trim().equals("0")) {
                                        if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                                            almTara = oArtEnv.getTara();
                                            almEnvTaV = oArtEnv.getVArTara();
                                        }
                                        if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                                            basTara = oArtEnv.getTara();
                                            basEnvTaV = oArtEnv.getVArTara();
                                        }
                                        if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                                            logTara = oArtEnv.getTara();
                                            logEnvTaV = oArtEnv.getVArTara();
                                        }
                                        if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                                            comTara = oArtEnv.getTara();
                                            comEnvTaV = oArtEnv.getVArTara();
                                        }
                                        if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                                            craTara = oArtEnv.getTara();
                                            craEnvTaV = oArtEnv.getVArTara();
                                        }
                                        if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") &&
                                                leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                                            pesTara = oArtEnv.getTara();
                                            pesEnvTaV = oArtEnv.getVArTara();
                                        }
                                    }

                                canAlm = oArticulo.getCanEAlm();
                                canBas = oArticulo.getCanEBas();
                                canLog = oArticulo.getCanELog();
                                canCom = oArticulo.getCanECom();
                                canCra = oArticulo.getCanECSm();
                                canPes = oArticulo.getCanEPes();

                                // A cantidad of zero or less is stored as 1.
                                if (canAlm <= 0) {
                                    canAlm = 1;
                                }
                                if (canBas <= 0) {
                                    canBas = 1;
                                }
                                if (canLog <= 0) {
                                    canLog = 1;
                                }
                                if (canCom <= 0) {
                                    canCom = 1;
                                }
                                if (canCra <= 0) {
                                    canCra = 1;
                                }
                                if (canPes <= 0) {
                                    canPes = 1;
                                }
                            }


                            // Determinamos PVP y TR
                            float frmPVP = 0;
                            // PVP is carried only when CAM position 9 is not "0".
                            if (!oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                frmPVP = oArticulo.getPV();
                            }

                            int Residuo = 0;
                            int Tipo = 0;
                            float Importe = 0;

                            // Residue data is used when CAM position 8 is "0", or when the order
                            // has both TipoTR and TR set to something other than "0". If the group
                            // is not found, Tipo and Importe stay 0 while Residuo keeps the
                            // article's value.
                            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                                Residuo = oArticulo.getTR();
                                oResiduos = gestorTR.leeGrupoTR(Residuo);
                                if (oResiduos != null) {
                                    Tipo = StringToInteger(oResiduos.getTipo());
                                    Importe = oResiduos.getImporte();
                                }
                            }


                            String ftipArt4 = "0";
                            if (oArticulo.getTipArt().trim().equals("4")) {
                                ftipArt4 = "1";
                            }

                            fDatos = dataset.getString(3);
                            // fcEstFecha is read as yyyyMMdd and shown as dd/MM/yyyy. A value
                            // shorter than 8 characters throws and ends the whole load in the
                            // catch below.
                            fDatosFormateada = fDatos.substring(6, 8) + "/" + fDatos.substring(4, 6) + "/" + fDatos.substring(0, 4);

                            Unidades = 0;
                            Almacen = 0;
                            Base = 0;
                            Logistico = 0;
                            Compras = 0;
                            CSM = 0;
                            frmCantidad = 0;

                            // History quantities are copied only when SRCD position 2 is "1".
                            // Otherwise the line starts at zero.
                            if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                                Unidades = dataset.getInt(4);
                                Almacen = dataset.getFloat(5);
                                Base = dataset.getFloat(6);
                                Logistico = dataset.getFloat(7);
                                Compras = dataset.getFloat(8);
                                CSM = dataset.getFloat(9);
                                frmCantidad = dataset.getFloat(10);
                            }


                            // The next line number is read again for every inserted row, so
                            // numLin++ below only feeds the loop's 999 guard. If the order already
                            // reaches 999 lines, nothing more is inserted.
                            numLin = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    StringToInteger(pcShEmisor), pdShNumero);

                            // Line numbers are at most three digits, so nothing is inserted from
                            // 999 on.
                            if (numLin < 999) {

                                int viTiva = oArticulo.getTiva();
                                String vcTiva = oArticulo.getcTipoIva();
                                // A blank tax type is built from the article's code. For example,
                                // code 7 gives "07100000", padded to 40 characters. A client tax
                                // type other than -1 then replaces both the code and the string.
                                if (vcTiva.trim().equals("")) {
                                    vcTiva = String.format(Locale.getDefault(), "%02d", viTiva) + "100000";
                                    vcTiva = MdShared.RPAD(vcTiva, 40);
                                }
                                if (piTivCli != -1) {
                                    vcTiva = String.format(Locale.getDefault(), "%02d", piTivCli) + "100000";
                                    viTiva = piTivCli;
                                    vcTiva = MdShared.RPAD(vcTiva, 40);
                                }

                                // ClasesART
                                String fcClases = gestorART.ClasesArtString(gestorART.ClasesART(enumEstArt, enumEstPre));
                                int idUnico = gestorPEDLIN.siguienteID();
                                // The values must stay in the same order and number as the column
                                // list in the INSERT below. Adding, removing or moving one value
                                // without the matching column shifts every later field or makes
                                // the statement fail. The literal zeros, blanks, '0' and 'R' fill
                                // the columns this routine does not compute.
                                linePed = String.format(Locale.getDefault(), "%d", idUnico) + "," +
                                        "'" + txtSql(pcShPedido) + "'," + String.format(Locale.getDefault(), "%04d", piShEjer)
                                        + ",'" + txtSql(pcShSerie) + "'," + String.format(Locale.getDefault(), "%d", piShCentro)
                                        + "," + String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor))
                                        + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                        String.format(Locale.getDefault(), "%03d", numLin) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        "'" + txtSql(enumEstArt) + "'," +
                                        enumEstPre + "," +
                                        "'" + estPesT + "'," +
                                        "'" + txtSql(oArticulo.getDOS()) + "'," +
                                        "'" + fidsDes.replace("'", "''") + "'," +
                                        String.format(Locale.getDefault(), "%d", viTiva) + "," +
                                        "'" + txtSql(oArticulo.getTipArt()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getSecc()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getDiv()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getfam()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getSubf()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getGru()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getFab()) + "," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getMar()) + "," +
                                        "'" + txtSql(oArticulo.getGEsUnd()) + "'," +
                                        String.format(Locale.getDefault(), "%d", medida) + "," +
                                        MdShared.FloatToString(oArticulo.getMult(), 2) + "," +
                                        MdShared.FloatToString(oArticulo.getUndCom(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getUndLog(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                        String.format(Locale.getDefault(), "%d", Unidades) + "," +
                                        MdShared.FloatToString(Almacen, 2) + "," +
                                        MdShared.FloatToString(Base, 2) + "," +
                                        MdShared.FloatToString(Logistico, 2) + "," +
                                        MdShared.FloatToString(Compras, 2) + "," +
                                        MdShared.FloatToString(CSM, 2) + "," +
                                        MdShared.FloatToString(frmCantidad, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getEAlm()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreEAlm()) + "," +
                                        MdShared.FloatToString(almTara, 2) + "," +
                                        "'" + txtSql(almEnvTaV) + "'," +
                                        MdShared.FloatToString(canAlm, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getEBas()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreEBas()) + "," +
                                        MdShared.FloatToString(basTara, 2) + "," +
                                        "'" + txtSql(basEnvTaV) + "'," +
                                        MdShared.FloatToString(canBas, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getELog()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreELog()) + "," +
                                        MdShared.FloatToString(logTara, 2) + "," +
                                        "'" + txtSql(logEnvTaV) + "'," +
                                        MdShared.FloatToString(canLog, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getECom()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreECom()) + "," +
                                        MdShared.FloatToString(comTara, 2) + "," +
                                        "'" + txtSql(comEnvTaV) + "'," +
                                        MdShared.FloatToString(canCom, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getECsm()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreECsm()) + "," +
                                        MdShared.FloatToString(craTara, 2) + "," +
                                        "'" + txtSql(craEnvTaV) + "'," +
                                        MdShared.FloatToString(canCra, piDeciCan) + "," +
                                        "'" + txtSql(oArticulo.getEPes()) + "'," +
                                        String.format(Locale.getDefault(), "%d", oArticulo.getPreEPes()) + "," +
                                        MdShared.FloatToString(pesTara, 2) + "," +
                                        "'" + txtSql(pesEnvTaV) + "'," +
                                        MdShared.FloatToString(canPes, piDeciCan) + "," +
                                        MdShared.FloatToString(0, piDeciCan) + "," +
                                        MdShared.FloatToString(pdPrecioLin, piDeciPre) + "," +
                                        "'" + "%" + "'," +
                                        MdShared.FloatToString(0, piDeciDto) + "," +
                                        "'" + txtSql(oArticulo.getDtopp()) + "'," +
                                        MdShared.FloatToString(frmPVP, 6) + "," +
                                        String.format(Locale.getDefault(), "%d", Residuo) + "," +
                                        String.format(Locale.getDefault(), "%d", Tipo) + "," +
                                        MdShared.FloatToString(Importe, 6) + "," +
                                        "'" + ftipArt4 + "'," +
                                        "'" + txtSql(oArticulo.getSwD()) + "'," +
                                        "'" + "0" + "'," +
                                        MdShared.FloatToString(oArticulo.getFi(), 2) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        "'" + "0" + "'," +
                                        "'" + "0" + "'," +
                                        "'" + "" + "'," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        "'" + "" + "'," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        "'" + "" + "'," + "'" + "0" + "'," + "'" + "" + "'," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        "'" + "0" + "'," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        "'" + "" + "'," + "'" + "0" + "'," + "'" + "" + "'," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        MdShared.FloatToString(0, 3) + "," +
                                        MdShared.FloatToString(0, 3) + "," + "'" + "0" + "'," +
                                        "'" + "R" + "'," + "'" + "" + "'," +
                                        MdShared.FloatToString(pdPrecio, piDeciPre) + ","
                                        + "'" + "" + "'," + "'" + txtSql(fDatosFormateada) + "',"
                                        + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","
                                        + MdShared.FloatToString(oArticulo.getTol(), 4)
                                        + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ","
                                        + MdShared.FloatToString(pdPrecio, 2) + ",'1','','" + txtSql(pcQuin) + "', '"
                                        + txtSql(pcHoja) + "', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','" + txtSql(vcTiva) + "','"
                                        + txtSql(fcClases) + "','' , " + 0.0F + ", '',0)";

                                db.execSQL("INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                        "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1," +
                                        " fcPelTipoIva,fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta, fiReserva ) VALUES (" + linePed);

                                // Fun position 17 equal to "1" also records this line, with
                                // subline 0, through GrabaPedidoLinGas.
                                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                                    gestorPEDLIN.GrabaPedidoLinGas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                            StringToInteger(pcShEmisor), pdShNumero, numLin, 0, enumEstArt, enumEstPre);
                                }

                                numLin++;
                            }
                        }
                    }
                } while (dataset.moveToNext() && numLin < 999);
            }
            dataset.close();
        } catch (Exception e) {
            // Any exception stops the load and only shows a toast. This includes a configuration
            // string (SRCD, VAR, CAM, Fun) shorter than the position read. Lines already inserted
            // are not rolled back.
            Toast.makeText(getActivity(), "CargaTeleOrden() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Doubles single quotes so the text fits inside a SQL literal, for example a'b becomes a''b. A
     * null becomes the text "null".
     */
    private static String txtSql(Object valor) {
        return String.valueOf(valor).replace("'", "''");
    }
}
