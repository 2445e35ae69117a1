package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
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

/**
 * Fragment for the order-line screen. It receives results from the article, end, EAN and barcode
 * dialogs and from the order existence check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
                                                    FinDialogoFragment.onSubmitListener,
                                                    DialogoEAN.onSubmitListener,
                                                    DialogoBarras.onSubmitListener,
                                                    WSComprobarExiPed.AsyncResponse{

    /**
     * Static fields are shared by every instance of this fragment. Together they form the header
     * key that each inserted line copies.
     */
    private static String pcShEmisor;
    private static String pcShPedido;
    private static String pcShSerie;
    private static float pdShNumero;
    private static int piShCentro;
    private static int piShEjer;

    private SQLiteDatabase db;
    private Articulo oArticulo;
    private Agente oAgente;
    private General oGeneral;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private PedidosCab oPedidosCab;
    /**
     * Decimal places for quantity, price and discount, used when formatting those values for the
     * INSERT.
     */
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private float pdTamU;
    private float pdTamC;
    /**
     * -1 keeps the article's own VAT type.
     */
    private int piTivCli;
    private Residuos oResiduos;
    /**
     * pcQuin and pcHoja are written to fcQuinL and fcHRL on article lines. Special "***" lines
     * leave those columns empty.
     */
    private String pcHoja;
    private String pcQuin;

    /**
     * Set by leeArtEnv. Its tare and VArTara are read only after that call returns true.
     */
    private Articulo oArtEnv;

    /**
     * "0" turns traceability off for every line, whatever the article says.
     */
    private String pcTipoTRZ;

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal. A null value
     * becomes the text "null", because String.valueOf turns a null reference into that word.
     */
    private static String fxSqlTxt(String tcValor) {
        return String.valueOf(tcValor).replace("'", "''");
    }

    /**
     * Adds one order line for the current header. A "***" code writes a line with fixed values.
     * Any other code reads the article, converts quantity, price, residue and packaging data,
     * inserts the row and, outside "Pedido" documents, updates stock.
     */
    private void fxLinea(String tcLinea,
                        String tcTipoDto,
                        int tiGrupo,
                        int tiSeccion,
                        String tcArticulo,
                        int tiVariante,
                        String tcUnidades,
                        float tdCantidad,
                        int tifamilia,
                        int tiSubfamilia,
                        float tdPrecio,
                        String tcDescripcion,
                        int tiNumAgente){

        Articulo oArt1;

        String lcTexto;
        String lcDto;
        String lcTabla;
        String lcSQL;

        int lnLineaPed;
        boolean lnSw;

        String lcPrese;
        String lcDescArt;
        String lcClasesArt;

        int lnMedida;

        float ldCantidadAlm;
        float ldCantidadBas;
        float ldCantidad;
        float ldCantidadLog;
        float ldCantidadCom;
        float ldCantidadExi;

        int lnUnidadesEnt;
        float ldCanEnvCsm;
        float ldTaracsm;
        String lcVArTaraCsm;
        float ldCanEnvPes;
        int lnPrePes;
        float ldTaraPes;
        String lcVArTaraPes;
        int lnTR;
        int lnTipoTR;
        float ldImporteTR;
        String lcESEnv;
        String lcEnvVarios;
        float ldCanEnvAlm;
        int lnPreAlm;
        float ldTaraAlm;
        String lcVArTaraAlm;
        String lcEnvAlm;
        float ldCanEnvBas;
        int lnPreBas;
        float ldTaraBas;
        String lcVArTaraBas;
        float ldCanEnvLog;
        int lnPreLog;
        float ldTaraLog;
        String lcVArTaraLog;
        String lcEnvBas;
        float ldCanEnvCom;
        int lnPreCom;
        float ldTaraCom;
        String lcVArTaraCom;
        String lcEnvLog;
        String lcEnvCom;
        String lcEnvCsm;
        int lnPreCsm;
        String lcEnvPes;
        int lnTiva;
        String lcTrazable;

        float ldPrecioFinal;
        float ldPV;

        // The next line number is taken from the same header key (order, year, series, centre,
        // emitter, number) that every INSERT below writes, so both must use the same static
        // values.
        lnLineaPed = gestorPEDLIN.LineaNEXT(pcShPedido,
                piShEjer,
                pcShSerie,
                piShCentro,
                StringToInteger(pcShEmisor),
                pdShNumero);

        // Line numbers are written with three digits, so once the next number reaches 999 the call
        // returns without inserting anything or touching stock.
        if (lnLineaPed>=999) return;

        // A "***" article code marks a line that is not read from the article table. It is
        // inserted with fixed zero values, and stock is never updated for it.
        if (tcArticulo.trim().equals("***")) {
            // Tab-separated key with fixed widths. Example: tcLinea "5", tcTipoDto "O", group 7,
            // section 3, subfamily 12, family 4 give "5\tO\t007\t03\t12\t\t04". The empty field
            // between the last two tabs is where the normal branch puts tcUnidades.
            lcTabla = tcLinea + "\t" +
                      tcTipoDto + "\t" +
                      String.format(Locale.getDefault(),"%03d", tiGrupo) + "\t" +
                      String.format(Locale.getDefault(),"%02d", tiSeccion) + "\t" +
                      String.format(Locale.getDefault(),"%02d", tiSubfamilia) + "\t\t" +
                      String.format(Locale.getDefault(),"%02d", tifamilia);

            MdShared.FloatToString(0, piDeciDto);

            // Column list and VALUES list are positional and must stay aligned one to one. This
            // line takes no article data: the article code is written as given, tcUnidades goes
            // into fcDesc, and most codes and amounts are zero. lcTabla, tdPrecio and
            // tcDescripcion fill the last text and price columns, the same as for a normal line.
            lcSQL = "INSERT INTO PedidosLin("+
                    "fiPedLin_Ind, "+
                    "fcPed , "+             // Cabecera
                    "fiEje , "+             // Cabecera
                    "fcSer , "+             // Cabecera
                    "fiCen , "+             // Cabecera
                    "fiTer , "+             // Cabecera
                    "fdNum , "+             // Cabecera
                    "fiLinea , "+           // Correlativo
                    "fiSubLinea , "+
                    "fcArticulo , "+        // Articulo
                    "fiPress , "+
                    "fcSiPress , "+
                    "fcSiDOS , "+
                    "fcDesc , "+
                    "fiTIVA , "+
                    "fcTipArt , "+
                    "fiSecc , "+
                    "fiDiv , "+
                    "fiFam , "+
                    "fiSf , "+
                    "fiGru , "+
                    "fiFab , "+
                    "fiMar , "+
                    "fcSiUnd , "+
                    "fiMedi , "+
                    "fdMulti , "+
                    "fdUCom , "+
                    "fdULog , "+
                    "fdULoB , "+
                    "fdCalB , "+
                    "fdUAlm , "+
                    "fiUnd , "+

                    "fdCANAlm , "+
                    "fdCANBas , "+
                    "fdCANLog , "+
                    "fdCANCom , "+
                    "fdCANCsm , "+
                    "fdCan , "+

                    "fcEnvAlmCod , "+
                    "fiEnvAlmPrs , "+
                    "fdEnvAlmTar , "+
                    "fcEnvAlmTaV , "+
                    "fdEnvAlmCan , "+

                    "fcEnvBasCod , "+
                    "fiEnvBasPrs , "+
                    "fdEnvBasTar , "+
                    "fcEnvBasTaV , "+
                    "fdEnvBasCan , "+

                    "fcEnvLogCod , "+
                    "fiEnvLogPrs , "+
                    "fdEnvLogTar , "+
                    "fcEnvLogTaV , "+
                    "fdEnvLogCan , "+

                    "fcEnvComCod , "+
                    "fiEnvComPrs , "+
                    "fdEnvComTar , "+
                    "fcEnvComTaV , "+
                    "fdEnvComCan , "+

                    "fcEnvCsmCod , "+
                    "fiEnvCsmPrs , "+
                    "fdEnvCsmTar , "+
                    "fcEnvCsmTaV , "+
                    "fdEnvCsmCan , "+

                    "fcEnvPesCod , "+
                    "fiEnvPesPrs , "+
                    "fdEnvPesTar , "+
                    "fcEnvPesTaV , "+
                    "fdEnvPesCan , "+

                    "fdTara , "+

                    "fdPrecio , "+
                    "fcTDto , "+
                    "fdDto , "+
                    "fcDtoPP , "+
                    "fdIPV , "+
                    "fiGTR ,"+
                    "fiTR ,"+
                    "fdITR ,"+
                    "fcEsEnv , "+
                    "fcDep , "+
                    "fcFia , "+
                    "fdFia , "+

                    "fdPesAlm ,"+
                    "fdPesLog , "+
                    "fdPesCom , "+
                    "fdPesCsm , "+
                    "fdVolAlm , "+
                    "fdVolLog , "+
                    "fdVolCom , "+
                    "fdVolCsm ,"+
                    "fiProm , "+

                    "fcRet , "+
                    "fcCoE , "+
                    "fcCoECla , "+
                    "fiCoETip , "+
                    "fdCoEVal , "+
                    "fiCoEApli , "+
                    "fdCoEPreRES , "+
                    "fcCoETipRES , "+
                    "fdCoEDtoRES , "+
                    "fdCoEPreAJU , "+
                    "fcCoELab , "+
                    "fcOfe , "+
                    "fcOfeCla , "+
                    "fiOfeTip , "+
                    "fdOfeValor , "+
                    "fdOfeAdi , "+
                    "fiOfeApli , "+
                    "fdOfePreRES , "+
                    "fcOfeTipRES , "+
                    "fdOfeDtoRES , "+
                    "fcOfeLabel , "+
                    "fcPrE , "+
                    "fcPrECla , "+
                    "fiPrETipo , "+
                    "fdPrEVal , "+
                    "fdPrEAdi , "+
                    "fcTrz , "+
                    "fcRecu , "+
                    "fcForNum , "+
                    "fdPrTarifa , "+
                    "fcInci , "+
                    "fcUltVta , "+
                    "fdUndCan , "+
                    "fdUndTol , "+
                    "fdTamU , "+
                    "fdTamC ,"+
                    "fdPrAju , "+
                    "fcTeleventa , "+
                    "fcClaveLP , "+
                    "fcQuinL, "+
                    "fcHRL, "+
                    "fcSubv , "+
                    "fcGesAC , "+
                    "fdImpu1 , "+
                    "fdImpu2 , "+
                    "fdImpu3 , "+
                    "fdImpu4 , "+
                    "fdImpu5 ,"+
                    "fdImpu6,"+
                    "fcDesc1," +
                    "fcPelTipoIva," +
                    "fcClasesART," +
                    "fcClaveAP,"+
                    "fdPrEExterna, " +
                    "fcPrERefeEsta,"+
                    "fiReserva" +
                    ") VALUES (" +
                    String.format(Locale.getDefault(),"%d", gestorPEDLIN.siguienteID()) + "," +
                    "'" + fxSqlTxt(pcShPedido) + "'," +
                    String.format(Locale.getDefault(),"%04d", piShEjer) + "," +
                    "'" + fxSqlTxt(pcShSerie) + "'," +
                    String.format(Locale.getDefault(),"%d", piShCentro) + "," +
                    String.format(Locale.getDefault(),"%d", StringToInteger(pcShEmisor)) + "," +
                    String.format(Locale.getDefault(),"%f", pdShNumero).replace(",",".") + "," +
                    String.format(Locale.getDefault(),"%03d", lnLineaPed) + "," +
                    "0," +                      // fiSubLinea
                    "'" + fxSqlTxt(tcArticulo) + "',"+
                    "0," +                      // fiPress
                    "'0',"+                     // fcSiPress
                    "'0',"+                     // fcSiDOS
                    "'" + fxSqlTxt(tcUnidades) + "',"+    // fcDesc
                    "0,"+                       // fiTIVA
                    "'0',"+                     // fcTipArt
                    "0,"+                       // fiSecc
                    "0,"+                       // fiDiv
                    "0,"+                       // fiFam
                    "0,"+                       // fiSf
                    "0,"+                       // fiGru
                    "0,"+                       // fiFab
                    "0,"+                       // fiMar
                    "'0',"+                     // fcSiUnd
                    "0,"+                       // fiMedi
                    MdShared.FloatToString(1, 2) + ","+                  // fdMulti
                    MdShared.FloatToString(0, 0) + ","+                  // fdUCom
                    MdShared.FloatToString(0, 0) + ","+                  // fdULog
                    MdShared.FloatToString(0, 0) + ","+                  // fdULoB
                    MdShared.FloatToString(0, 0) + ","+                  // fdCalB
                    MdShared.FloatToString(0, 2) + ","+                  // fdUAlm
                    String.format(Locale.getDefault(),"%d", 0) + ","+    // fiUnd

                    MdShared.FloatToString(0, 2) + ","+                  // fdCANAlm
                    MdShared.FloatToString(0, 2) + ","+                  // fdCANBas
                    MdShared.FloatToString(0, 2) + ","+                  // fdCANLog
                    MdShared.FloatToString(0, 2) + ","+                  // fdCANCom
                    MdShared.FloatToString(0, 2) + ","+                  // fdCANCsm
                    MdShared.FloatToString(0, piDeciCan) + ","+          // fdCan

                    "'',"+                                               // fcEnvAlmCod
                    "0,"+                                                // fiEnvAlmPrs
                    MdShared.FloatToString(0, 2) + ","+                  // fdEnvAlmTar
                    "'',"+                                               // fcEnvAlmTaV
                    MdShared.FloatToString(0, piDeciCan) + ","+          // fdEnvAlmCan

                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 2) + ","+
                    "'',"+
                    MdShared.FloatToString(0, piDeciCan) + ","+

                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 2) + ","+
                    "'',"+
                    MdShared.FloatToString(0, piDeciCan) + ","+

                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 2) + ","+
                    "'',"+
                    MdShared.FloatToString(0, piDeciCan) + ","+

                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 2) + ","+
                    "'',"+
                    MdShared.FloatToString(0, piDeciCan) + ","+

                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 2) + ","+
                    "'',"+
                    MdShared.FloatToString(0, piDeciCan) + ","+

                    "0,"+                                                // fdTara
                    MdShared.FloatToString(0, piDeciPre) + ","+          // fdPrecio
                    "'%',"+                                              // fcTDto
                    MdShared.FloatToString(0, piDeciDto) + ","+          // fdDto
                    "'',"+                                               // fcDtoPP
                    MdShared.FloatToString(0, 6) + ","+                  // fdIPV
                    "0," +                                               // fiGTR
                    "0," +                                               // fiTR
                    MdShared.FloatToString(0, 6) + ","+                  // fdITR
                    "'0',"+                                              // fcEsEnv
                    "'0',"+                                              // fcDep
                    "'0',"+                                              // fcFia
                    MdShared.FloatToString(0, 2) + ","+                  // fdFia
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    String.format(Locale.getDefault(),"%d", 0) + ","+    // fiProm
                    "'0',"+
                    "'0',"+
                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 3) + ","+
                    "0,"+
                    MdShared.FloatToString(0, 3) + ","+
                    "'',"+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    "'',"+
                    "'0',"+
                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    "0,"+
                    MdShared.FloatToString(0, 3) + ","+
                    "'0',"+
                    MdShared.FloatToString(0, 3) + ","+
                    "'',"+
                    "'0',"+
                    "'',"+
                    "0,"+
                    MdShared.FloatToString(0, 3) + ","+
                    MdShared.FloatToString(0, 3) + ","+
                    "'0',"+                                              // fcTrz
                    "'R',"+                                              // fcRecu
                    "'',"+                                               // fcForNum
                    MdShared.FloatToString(0, piDeciPre) + ","+          // fdPrTarifa
                    "'',"+                                               // fcInci
                    "'" + fxSqlTxt(oPedidosCab.getFecha()) + "'," +                // fcUltVta
                    MdShared.FloatToString(0, 4) + ","+
                    MdShared.FloatToString(0, 4) + ","+
                    MdShared.FloatToString(0, 6) + ","+
                    MdShared.FloatToString(0, 6) + ","+
                    MdShared.FloatToString(0, piDeciPre) + ","+          // fdPrAju
                    "'0',"+                                              // fcTeleventa
                    "'',"+                                               // fcClaveLP
                    "'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,"+
                    "'',"+                                               // fcDesc1
                    "'0',"+                                              // fcPelTipoIva
                    "'',"+                                               // fcClasesART
                    "'" + fxSqlTxt(lcTabla) + "' , " + tdPrecio + "," +
                    "'" + fxSqlTxt(tcDescripcion) + "',"+
                    "0)";
            db.execSQL(lcSQL);
        }
        else
            {
                // The variant is padded to three digits for the lookup. If no article is found,
                // nothing is inserted and stock is not updated.
                oArt1=gestorART.leeArt(tcArticulo, String.format(Locale.getDefault(),"%03d", tiVariante),true);
                oArticulo = oArt1;
                if (oArt1!=null) {
                    lcTexto = oArticulo.getDes();

                    // Agent setting NomArt "1" uses the article's short text. Any other value uses
                    // the full description.
                    if (oAgente.getNomArt().trim().equals("1"))
                        lcTexto = oArticulo.getRes();
                    else
                        lcTexto = oArticulo.getDes();

                    // A non-numeric measure code falls back to 6.
                    if (MdShared.isNumerico(oArticulo.getMed(),0))
                        lnMedida = StringToInteger(oArticulo.getMed());
                    else
                        lnMedida=6;

                    // fcSiPress is "1" when the article has presentations, "0" otherwise.
                    if (TienePrese(tcArticulo))
                        lcPrese = "1";
                    else
                        lcPrese = "0";

                    //---------------------------------------------------------------------
                    lnTiva = oArticulo.getTiva();
                    if (oArticulo.getcTipoIva().trim().equals(""))
                        MdShared.RPAD(String.format(Locale.getDefault(), "%02d", lnTiva) + "100000", 40);

                    // -1 means the client has no VAT type of its own. Any other value replaces the
                    // article's VAT type in fiTIVA.
                    if (piTivCli!=-1) {
                        lnTiva=piTivCli;
                        MdShared.RPAD(String.format(Locale.getDefault(), "%02d", lnTiva) + "100000", 40);
                    }

                    // -----------------------------------------------------------------
                    // Precio segun la tarifa de la cabecera (por defecto tarifa 1)
                    ldPrecioFinal = oArticulo.getTar1();

                    // Tariffs 2 to 6 replace the price taken from tariff 1. Any other header
                    // value, 0 included, keeps tariff 1.
                    if (oPedidosCab.getTari()==2)
                        ldPrecioFinal = oArticulo.getTar2();

                    if (oPedidosCab.getTari()==3)
                        ldPrecioFinal = oArticulo.getTar3();

                    if (oPedidosCab.getTari()==4)
                        ldPrecioFinal = oArticulo.getTar4();

                    if (oPedidosCab.getTari()==5)
                        ldPrecioFinal = oArticulo.getTar5();

                    if (oPedidosCab.getTari()==6)
                        ldPrecioFinal = oArticulo.getTar6();

                    lcDto = MdShared.FloatToString(0, piDeciDto);
                    // Discount type "O" stores a 100 discount. Any other type stores 0. Both use
                    // piDeciDto decimals.
                    if (tcTipoDto.trim().equals("O")) {
                        lcDto = MdShared.FloatToString(100, piDeciDto);
                    }

                    fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                    // The tenth character of the agent's CAM string decides the PV amount: "0"
                    // stores 0, anything else uses the article's PV.
                    if (oAgente.getCAM().substring(9,10).trim().equals("0"))
                        ldPV=0;
                    else
                        ldPV = oArticulo.getPV();

                    // Residue fields are zeroed when the ninth character of the agent's CAM string
                    // is not "0" and the header's TipoTR or TR is "0". Otherwise they come from
                    // the article's residue group. If no group is found, the type and amount are 0
                    // but the group code is still stored. lnTR is written to fiGTR, and lnTipoTR
                    // to fiTR.
                    if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                        lnTR=0;
                        lnTipoTR=0;
                        ldImporteTR=0;
                    }
                    else {
                        lnTR = oArticulo.getTR();                              // Residuo
                        oResiduos = gestorTR.leeGrupoTR(lnTR);
                        if (oResiduos!=null) {
                            lnTipoTR = StringToInteger(oResiduos.getTipo());
                            ldImporteTR = oResiduos.getImporte();
                        }
                        else {
                            lnTipoTR = 0;
                            ldImporteTR = 0;
                        }
                    }

                    ldCantidadAlm = 0;
                    ldCantidadLog = 0;
                    ldCantidad = 0;
                    ldCantidadBas = 0;
                    ldCantidadCom = 0;
                    lnUnidadesEnt = 0;
                    lnSw = false;

                    // Converts the entered quantity from the unit chosen (U, L, A, B or C) to the
                    // other levels using the article's factors. Any other unit leaves every
                    // quantity at 0 and lnSw false, so the stock quantity also stays 0.
                    switch (tcUnidades) {
                        // Only ldCantidadCom is set. The other levels stay 0.
                        case "U":
                            ldCantidadCom = tdCantidad;
                            lnSw=true;
                            break;
                        case "L":
                            // Example: tdCantidad 2, getUndLog 6 and getUndCom 4 give
                            // ldCantidadLog 12 and ldCantidadCom 48, while ldCantidad keeps the
                            // entered 2.
                            ldCantidadLog = tdCantidad * oArticulo.getUndLog();
                            ldCantidadCom = ldCantidadLog * oArticulo.getUndCom();
                            ldCantidad = tdCantidad;
                            lnSw=true;
                            break;
                        case "A":
                            // Storage unit example: tdCantidad 3, getUndAlm 10, getUndLog 6 and
                            // getUndCom 4 give ldCantidad 30, ldCantidadLog 180, ldCantidadCom
                            // 720, with ldCantidadAlm kept at 3.
                            ldCantidad = tdCantidad * oArticulo.getUndAlm();
                            ldCantidadLog = ldCantidad * oArticulo.getUndLog();
                            ldCantidadCom = ldCantidadLog * oArticulo.getUndCom();
                            ldCantidadAlm = tdCantidad;
                            lnSw=true;
                            break;
                        case "B":
                            // Same chain as "A" but starting from getLogBase. For example,
                            // tdCantidad 2 with getLogBase 5 gives ldCantidad 10, which is then
                            // multiplied by getUndLog and getUndCom. ldCantidadBas keeps the
                            // entered 2.
                            ldCantidad = tdCantidad * oArticulo.getLogBase();
                            ldCantidadLog = ldCantidad * oArticulo.getUndLog();
                            ldCantidadCom = ldCantidadLog * oArticulo.getUndCom();
                            ldCantidadBas = tdCantidad;
                            lnSw=true;
                            break;
                        case "C":
                            // Example: tdCantidad 5 with getUndCom 4 gives ldCantidadCom 20 and
                            // ldCantidadLog 5. ldCantidad and the higher levels stay 0.
                            ldCantidadCom = tdCantidad * oArticulo.getUndCom();
                            ldCantidadLog = tdCantidad;
                            lnSw=true;
                            break;
                    }

                    // Calculo de la cantidad existente
                    ldCantidadExi = 0;
                    // Stock quantity. For articles whose type is not "2", it is getMult times
                    // ldCantidadCom (0.5 × 20 = 10). For type "2", it is set only when getGEsUnd
                    // is "1": ldCantidadCom is rounded to whole units, then multiplied by
                    // getPesAprox (2.6 → 3 units × 1.25 = 3.75). Otherwise it stays 0.
                    if (lnSw) {
                        if (!oArticulo.getTipArt().trim().equals("2"))
                            ldCantidadExi = oArticulo.getMult() * ldCantidadCom;
                        else {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                // Math.round on a float returns an int, and that is the value
                                // written to fiUnd and passed on to ActuExistencias.
                                lnUnidadesEnt = Math.round(ldCantidadCom);
                                if (oArticulo.getPesAprox()!=0)
                                    ldCantidadExi = lnUnidadesEnt * oArticulo.getPesAprox();
                                else
                                    ldCantidadExi = 0;
                            }
                        }
                    }

                    // A line is traceable only when the article is marked traceable and pcTipoTRZ
                    // is not "0".
                    lcTrazable = "0";
                    if (oArticulo.getTrz().trim().equals("1")) {
                        if (!pcTipoTRZ.trim().equals("0"))
                            lcTrazable = "1";
                    }

                    if (oArticulo.getTipArt().trim().equals("4"))
                        lcESEnv="1";
                    else
                        lcESEnv="0";

                    // An article of type "4" is itself packaging. All six packaging levels are
                    // then stored blank with zero amounts, and lcEnvVarios is "1" only when the
                    // fourth character of General Varios and the article's SwD are both "1". Other
                    // articles copy their six packaging codes, presentations and amounts, and
                    // lcEnvVarios is always "0".
                    if (lcESEnv.trim().equals("1")) {
                        if (oGeneral.getVarios().substring(3, 4).trim().equals("1") && oArticulo.getSwD().trim().equals("1"))
                            lcEnvVarios = "1";
                        else
                            lcEnvVarios = "0";
                        lcEnvAlm="";
                        lnPreAlm=0;
                        lcVArTaraAlm="0";
                        ldCanEnvAlm=0;
                        lcEnvBas="";
                        lnPreBas=0;
                        lcVArTaraBas="0";
                        ldCanEnvBas=0;
                        lcEnvLog="";
                        lnPreLog=0;
                        lcVArTaraLog="0";
                        ldCanEnvLog=0;
                        lcEnvCom="";
                        lnPreCom=0;
                        lcVArTaraCom="0";
                        ldCanEnvCom=0;
                        lcEnvCsm="";
                        lnPreCsm=0;
                        lcVArTaraCsm="0";
                        ldCanEnvCsm=0;
                        lcEnvPes="";
                        lnPrePes=0;
                        lcVArTaraPes="0";
                        ldCanEnvPes=0;
                    }
                    else {
                        lcEnvAlm = oArticulo.getEAlm();
                        lnPreAlm = oArticulo.getPreEAlm();
                        lcVArTaraAlm="0";
                        ldCanEnvAlm = oArticulo.getCanEAlm();

                        lcEnvBas = oArticulo.getEBas();
                        lnPreBas = oArticulo.getPreEBas();
                        lcVArTaraBas="0";
                        ldCanEnvBas = oArticulo.getCanEBas();

                        lcEnvLog = oArticulo.getELog();
                        lnPreLog = oArticulo.getPreELog();
                        lcVArTaraLog="0";
                        ldCanEnvLog = oArticulo.getCanELog();

                        lcEnvCom = oArticulo.getECom();
                        lnPreCom = oArticulo.getPreECom();
                        lcVArTaraCom="0";
                        ldCanEnvCom = oArticulo.getCanECom();

                        lcEnvCsm = oArticulo.getECsm();
                        lnPreCsm = oArticulo.getPreECsm();
                        lcVArTaraCsm="0";
                        ldCanEnvCsm = oArticulo.getCanECSm();

                        lcEnvPes = oArticulo.getEPes();
                        lnPrePes = oArticulo.getPreEPes();
                        lcVArTaraPes="0";
                        ldCanEnvPes = oArticulo.getCanEPes();

                        lcEnvVarios = "0";
                    }

                    // Calculo de envases
                    ldTaraAlm=0;
                    ldTaraBas=0;
                    ldTaraLog=0;
                    ldTaraCom=0;
                    ldTaracsm=0;
                    ldTaraPes=0;
                    // Tare lookup runs only when the document is not a "Pedido" and the general
                    // Envases flag is not "0". Each packaging level is looked up only when its
                    // code is neither empty nor "-1", with the presentation padded to three
                    // digits. A level with no match keeps tare 0 and VArTara "0". The codes are
                    // read from the article itself, not from the lcEnv* values above, so the
                    // lookup also runs for articles of type "4".
                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                        if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEAlm())))  {
                                ldTaraAlm = oArtEnv.getTara();
                                lcVArTaraAlm = oArtEnv.getVArTara();
                            }

                        if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEBas())))  {
                                ldTaraBas = oArtEnv.getTara();
                                lcVArTaraBas = oArtEnv.getVArTara();
                            }

                        if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){
                            if ( leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreELog())))  {
                                ldTaraLog = oArtEnv.getTara();
                                lcVArTaraLog = oArtEnv.getVArTara();
                            }
                        }

                        if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){
                            if ( leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreECom())))  {
                                ldTaraCom = oArtEnv.getTara();
                                lcVArTaraCom = oArtEnv.getVArTara();
                            }
                        }

                        if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){
                            if ( leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreECsm())))  {
                                ldTaracsm = oArtEnv.getTara();
                                lcVArTaraCsm = oArtEnv.getVArTara();
                            }
                        }

                        if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){
                            if ( leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(),"%03d", oArticulo.getPreEPes())))  {
                                ldTaraPes = oArtEnv.getTara();
                                lcVArTaraPes = oArtEnv.getVArTara();
                            }
                        }
                    }
                    //---------------------------------------------------------------------

                    lcTabla = tcLinea + "\t" +
                              tcTipoDto + "\t" +
                              String.format(Locale.getDefault(),"%03d", tiGrupo) + "\t" +
                              String.format(Locale.getDefault(),"%02d", tiSeccion) + "\t" +
                              String.format(Locale.getDefault(),"%02d", tiSubfamilia) + "\t" +
                              tcUnidades + "\t" +
                              String.format(Locale.getDefault(),"%02d", tifamilia);

                    // The article's class list for this code and variant, stored as text in
                    // fcClasesART.
                    lcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(tcArticulo,tiVariante));


                    // The description is prefixed with the agent number and cut to 50 characters.
                    // For example, agent 12 gives "AG12 " plus the text, trimmed so the whole
                    // string is at most 50. Quotes are doubled after the cut, so only the SQL
                    // literal can run longer than 50.
                    lcDescArt = "AG" + String.format(Locale.getDefault(),"%d", tiNumAgente) + " " + lcTexto;
                    if (lcDescArt.length()>50)
                        lcDescArt = lcDescArt.substring(0, 50);

                    // The column list and the VALUES list are matched by position, so each value
                    // must stay at the same index as its column, and a new column needs exactly
                    // one value at the matching place. Quantities are shifted by one level:
                    // ldCantidad goes to fdCANLog, ldCantidadLog to fdCANCom, ldCantidadCom to
                    // fdCANCsm and ldCantidadExi to fdCan. The last four values are lcTabla into
                    // fcClaveAP, tdPrecio into fdPrEExterna, tcDescripcion into fcPrERefeEsta and
                    // 0 into fiReserva.
                    lcSQL = "INSERT INTO PedidosLin("+
                            "fiPedLin_Ind, "+
                            "fcPed , "+             // Cabecera
                            "fiEje , "+             // Cabecera
                            "fcSer , "+             // Cabecera
                            "fiCen , "+             // Cabecera
                            "fiTer , "+             // Cabecera
                            "fdNum , "+             // Cabecera
                            "fiLinea , "+           // Correlativo
                            "fiSubLinea , "+
                            "fcArticulo , "+        // Articulo
                            "fiPress , "+
                            "fcSiPress , "+
                            "fcSiDOS , "+
                            "fcDesc , "+
                            "fiTIVA , "+
                            "fcTipArt , "+
                            "fiSecc , "+
                            "fiDiv , "+
                            "fiFam , "+
                            "fiSf , "+
                            "fiGru , "+
                            "fiFab , "+
                            "fiMar , "+
                            "fcSiUnd , "+
                            "fiMedi , "+
                            "fdMulti , "+
                            "fdUCom , "+
                            "fdULog , "+
                            "fdULoB , "+
                            "fdCalB , "+
                            "fdUAlm , "+
                            "fiUnd , "+

                            "fdCANAlm , "+
                            "fdCANBas , "+
                            "fdCANLog , "+
                            "fdCANCom , "+
                            "fdCANCsm , "+
                            "fdCan , "+

                            "fcEnvAlmCod , "+
                            "fiEnvAlmPrs , "+
                            "fdEnvAlmTar , "+
                            "fcEnvAlmTaV , "+
                            "fdEnvAlmCan , "+

                            "fcEnvBasCod , "+
                            "fiEnvBasPrs , "+
                            "fdEnvBasTar , "+
                            "fcEnvBasTaV , "+
                            "fdEnvBasCan , "+

                            "fcEnvLogCod , "+
                            "fiEnvLogPrs , "+
                            "fdEnvLogTar , "+
                            "fcEnvLogTaV , "+
                            "fdEnvLogCan , "+

                            "fcEnvComCod , "+
                            "fiEnvComPrs , "+
                            "fdEnvComTar , "+
                            "fcEnvComTaV , "+
                            "fdEnvComCan , "+

                            "fcEnvCsmCod , "+
                            "fiEnvCsmPrs , "+
                            "fdEnvCsmTar , "+
                            "fcEnvCsmTaV , "+
                            "fdEnvCsmCan , "+

                            "fcEnvPesCod , "+
                            "fiEnvPesPrs , "+
                            "fdEnvPesTar , "+
                            "fcEnvPesTaV , "+
                            "fdEnvPesCan , "+

                            "fdTara , "+

                            "fdPrecio , "+
                            "fcTDto , "+
                            "fdDto , "+
                            "fcDtoPP , "+
                            "fdIPV , "+
                            "fiGTR ,"+
                            "fiTR ,"+
                            "fdITR ,"+
                            "fcEsEnv , "+
                            "fcDep , "+
                            "fcFia , "+
                            "fdFia , "+

                            "fdPesAlm ,"+
                            "fdPesLog , "+
                            "fdPesCom , "+
                            "fdPesCsm , "+
                            "fdVolAlm , "+
                            "fdVolLog , "+
                            "fdVolCom , "+
                            "fdVolCsm ,"+
                            "fiProm , "+

                            "fcRet , "+
                            "fcCoE , "+
                            "fcCoECla , "+
                            "fiCoETip , "+
                            "fdCoEVal , "+
                            "fiCoEApli , "+
                            "fdCoEPreRES , "+
                            "fcCoETipRES , "+
                            "fdCoEDtoRES , "+
                            "fdCoEPreAJU , "+
                            "fcCoELab , "+
                            "fcOfe , "+
                            "fcOfeCla , "+
                            "fiOfeTip , "+
                            "fdOfeValor , "+
                            "fdOfeAdi , "+
                            "fiOfeApli , "+
                            "fdOfePreRES , "+
                            "fcOfeTipRES , "+
                            "fdOfeDtoRES , "+
                            "fcOfeLabel , "+
                            "fcPrE , "+
                            "fcPrECla , "+
                            "fiPrETipo , "+
                            "fdPrEVal , "+
                            "fdPrEAdi , "+
                            "fcTrz , "+
                            "fcRecu , "+
                            "fcForNum , "+
                            "fdPrTarifa , "+
                            "fcInci , "+
                            "fcUltVta , "+
                            "fdUndCan , "+
                            "fdUndTol , "+
                            "fdTamU , "+
                            "fdTamC ,"+
                            "fdPrAju , "+
                            "fcTeleventa , "+
                            "fcClaveLP , "+
                            "fcQuinL, "+
                            "fcHRL, "+
                            "fcSubv , "+
                            "fcGesAC , "+
                            "fdImpu1 , "+
                            "fdImpu2 , "+
                            "fdImpu3 , "+
                            "fdImpu4 , "+
                            "fdImpu5 ,"+
                            "fdImpu6,"+
                            "fcDesc1," +
                            "fcPelTipoIva," +
                            "fcClasesART," +
                            "fcClaveAP,"+
                            "fdPrEExterna, " +
                            "fcPrERefeEsta,"+
                            "fiReserva" +
                            ") VALUES (" +
                            String.format(Locale.getDefault(),"%d", gestorPEDLIN.siguienteID()) + "," +
                            "'" + fxSqlTxt(pcShPedido) + "'," +
                            String.format(Locale.getDefault(),"%04d", piShEjer) + "," +
                            "'" + fxSqlTxt(pcShSerie) + "'," +
                            String.format(Locale.getDefault(),"%d", piShCentro) + "," +
                            String.format(Locale.getDefault(),"%d", StringToInteger(pcShEmisor)) + "," +
                            String.format(Locale.getDefault(),"%f", pdShNumero).replace(",",".") + "," +
                            String.format(Locale.getDefault(),"%03d", lnLineaPed) + "," +
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            "'" + fxSqlTxt(tcArticulo) + "'," +
                            tiVariante + "," +
                            "'" + lcPrese + "',"+
                            "'"+ fxSqlTxt(oArticulo.getDOS()) + "',"+
                            "'" + lcDescArt.replace("'", "''") + "',"+
                            String.format(Locale.getDefault(),"%d",lnTiva) + "," +
                            "'" + fxSqlTxt(oArticulo.getTipArt()) + "'," +
                            String.format(Locale.getDefault(),"%d", oArticulo.getSecc()) +"," +
                            String.format(Locale.getDefault(),"%d",oArticulo.getDiv()) +"," +
                            String.format(Locale.getDefault(),"%d",oArticulo.getfam()) +"," +
                            String.format(Locale.getDefault(),"%d",oArticulo.getSubf()) + "," +
                            String.format(Locale.getDefault(),"%d",oArticulo.getGru()) + "," +
                            String.format(Locale.getDefault(),"%d", oArticulo.getFab()) + "," +
                            String.format(Locale.getDefault(),"%d",oArticulo.getMar()) + "," +
                            "'" + fxSqlTxt(oArticulo.getGEsUnd()) + "'," +
                            String.format(Locale.getDefault(),"%d",lnMedida) + ","+
                            MdShared.FloatToString(oArticulo.getMult(), 2) + ","+
                            MdShared.FloatToString(oArticulo.getUndCom(), 0) + ","+
                            MdShared.FloatToString(oArticulo.getUndLog(), 0) + ","+
                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + ","+
                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ","+
                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ","+
                            String.format(Locale.getDefault(),"%d", lnUnidadesEnt) + ","+

                            MdShared.FloatToString(ldCantidadAlm, 2) + ","+
                            MdShared.FloatToString(ldCantidadBas, 2)+ ","+
                            MdShared.FloatToString(ldCantidad, 2) + ","+
                            MdShared.FloatToString(ldCantidadLog, 2) + ","+
                            MdShared.FloatToString(ldCantidadCom, 2) + ","+
                            MdShared.FloatToString(ldCantidadExi, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvAlm) + "'," +
                            String.format(Locale.getDefault(),"%d", lnPreAlm) + "," +
                            MdShared.FloatToString(ldTaraAlm, 2) + ","+
                            "'"+fxSqlTxt(lcVArTaraAlm) + "',"+
                            MdShared.FloatToString(ldCanEnvAlm, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvBas) + "',"+
                            String.format(Locale.getDefault(),"%d", lnPreBas) + "," +
                            MdShared.FloatToString(ldTaraBas, 2) + ","+
                            "'" + fxSqlTxt(lcVArTaraBas) + "',"+
                            MdShared.FloatToString(ldCanEnvBas, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvLog) + "'," +
                            String.format(Locale.getDefault(),"%d", lnPreLog) + "," +
                            MdShared.FloatToString(ldTaraLog, 2) + ","+
                            "'" + fxSqlTxt(lcVArTaraLog) + "',"+
                            MdShared.FloatToString(ldCanEnvLog, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvCom) + "'," +
                            String.format(Locale.getDefault(),"%d", lnPreCom) + "," +
                            MdShared.FloatToString(ldTaraCom, 2) + ","+
                            "'" + fxSqlTxt(lcVArTaraCom) + "',"+
                            MdShared.FloatToString(ldCanEnvCom, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvCsm) + "'," +
                            String.format(Locale.getDefault(),"%d", lnPreCsm) + "," +
                            MdShared.FloatToString(ldTaracsm, 2) + ","+
                            "'" + fxSqlTxt(lcVArTaraCsm) + "',"+
                            MdShared.FloatToString(ldCanEnvCsm, piDeciCan) + ","+
                            "'" + fxSqlTxt(lcEnvPes) + "'," +
                            String.format(Locale.getDefault(),"%d", lnPrePes) + "," +
                            MdShared.FloatToString(ldTaraPes, 2) + ","+
                            "'" + fxSqlTxt(lcVArTaraPes) + "',"+
                            MdShared.FloatToString(ldCanEnvPes, piDeciCan) + ","+
                            "0,"+          // fdTara
                            MdShared.FloatToString(ldPrecioFinal, piDeciPre) + ","+
                            "'%',"+
                            lcDto + "," +                                   // fdDto
                            "'" + fxSqlTxt(oArticulo.getDtopp()) + "',"+              // fcDtoPP
                            MdShared.FloatToString(ldPV, 6) + ","+          // fdIPV
                            String.format(Locale.getDefault(),"%d", lnTR) + "," +
                            String.format(Locale.getDefault(),"%d", lnTipoTR) + "," +
                            MdShared.FloatToString(ldImporteTR, 6) + ","+   // fdITR
                            "'"+ lcESEnv+ "'," +
                            "'"+ fxSqlTxt(oArticulo.getSwD())+ "'," +
                            "'" + lcEnvVarios + "',"+
                            MdShared.FloatToString(oArticulo.getFi(), 2) + ","+
                            MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getLogPes(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getComPes(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getSumPes(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getLogVol(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getComVol(), 3) + ","+
                            MdShared.FloatToString(oArticulo.getSumVol(), 3) + ","+
                            String.format(Locale.getDefault(),"%d", 0) + ","+
                            "'0',"+
                            "'0',"+
                            "'',"+
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            MdShared.FloatToString(0, 3) + ","+
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            MdShared.FloatToString(0, 3) + ","+
                            "'',"+
                            MdShared.FloatToString(0, 3) + ","+
                            MdShared.FloatToString(0, 3) + ","+
                            "'',"+
                            "'0',"+
                            "'',"+
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            MdShared.FloatToString(0, 3) + ","+
                            MdShared.FloatToString(0, 3) + ","+
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            MdShared.FloatToString(0, 3) + ","+
                            "'0',"+
                            MdShared.FloatToString(0, 3) + ","+
                            "'',"+
                            "'0',"+
                            "'',"+
                            String.format(Locale.getDefault(),"%d", 0) + "," +
                            MdShared.FloatToString(0, 3) + ","+
                            MdShared.FloatToString(0, 3) + ","+
                            "'"+ lcTrazable + "',"+
                            "'R',"+
                            "'',"+
                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","+
                            "'',"+
                            "'" + fxSqlTxt(oPedidosCab.getFecha()) + "'," +
                            MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","+
                            MdShared.FloatToString(oArticulo.getTol(), 4) + ","+
                            MdShared.FloatToString(pdTamU, 6) + ","+                                         // fdTamU
                            MdShared.FloatToString(pdTamC, 6) + ","+                                         // fdTamC
                            MdShared.FloatToString(ldPrecioFinal, piDeciPre) + "," +
                            "'0',"+
                            "'',"+                             // fcClaveLP
                            "'" + fxSqlTxt(pcQuin) + "', '" + fxSqlTxt(pcHoja) + "', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,"+
                            "'',"+                             // fcDesc1
                            "'" + fxSqlTxt(oArticulo.getcTipoIva()) + "'," +
                            "'" + fxSqlTxt(lcClasesArt) + "'," +
                            "'" + fxSqlTxt(lcTabla) + "' , " + tdPrecio + "," +
                            "'" + fxSqlTxt(tcDescripcion) + "',"+
                            "0)";
                    // The row is written before stock is touched, so a failed INSERT leaves stock
                    // unchanged.
                    db.execSQL(lcSQL);

                     // Stock is updated only for documents other than "Pedido", and only after the
                     // INSERT succeeds. If execSQL throws, this call is never reached. The
                     // quantity passed is the stock quantity, not the entered one.
                     if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                         ActuExistencias(oArticulo.getCodigo(),
                                 oArticulo.getPrese(),
                                 ldCantidadExi,
                                 lnUnidadesEnt,
                                 "R",
                                 0,
                                 0,
                                 "R");
                     }
                }
            } // Fin else si no artículo especial
    }
}
