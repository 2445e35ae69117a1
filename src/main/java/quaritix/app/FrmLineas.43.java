package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import androidx.fragment.app.Fragment;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.adapters.AutoCompletaAdapter;
import quaritix.bbdd.GestorPedLIN;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Order-line fragment. It answers the article, end, EAN and barcode dialogs and the async stock
 * check for orders; most lookups run directly on the local SQLite database held in db.
 */
public class FrmLineas  extends Fragment implements ArtiDialogFragment.onSubmitListener,
                                         FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener,
                                         DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private final ArrayList<Articulo> lista_art;
    AutoCompleteTextView etArticulo;
    private GestorPedLIN gestorPEDLIN;
    private Articulo oArticulo;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;
    private String pcQuin;
    private String pcHoja;
    
    /**
     * True when the article and presentation are a component of at least one kit that this client
     * (code and DE) has in ESTCLI with a quantity above zero. With no kit row or no matching
     * ESTCLI row it returns false.
     */
    private boolean EstaEnUnKit(String pcArticulo, int piPresen){
        String lcSQLt;
        boolean lcResul = false;

        lcSQLt = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS " +
                 "WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + piPresen;
        Cursor curSQL = db.rawQuery(lcSQLt, new String[]{String.valueOf(pcArticulo)});
        if (curSQL.moveToFirst()) {
            do {
                // Each kit row found is checked against ESTCLI using the kit's own article (column
                // 0) and presentation (column 1), not the component's. Any single hit makes the
                // result true.
                lcSQLt = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " +  curSQL.getInt(1) +
                        " AND fcEstCli = ? AND fiEstDE = " + oCliente.getDE() + " And fdEstCan > 0 ";
                Cursor curSQLTemp = db.rawQuery(lcSQLt, new String[]{String.valueOf(curSQL.getString(0)),
                                                                     String.valueOf(oCliente.getCodigo())});
                if (curSQLTemp.moveToFirst()) {
                    lcResul = true;
                }
                curSQLTemp.close();
            } while(curSQL.moveToNext());
        }
        return lcResul;
    }
    
    /**
     * Copies every PEDIMPLIN row of the given source order (pcSupPED, piSupEJE, pcSupSER,
     * piSupCEN, piSupTER, pdSupNUM) into PEDIDOSLIN, one inserted line per source row. If the
     * source order has no rows, nothing is inserted.
     */
    private void CargaPedidosImportados(String pcSupPED, int piSupEJE, String pcSupSER, int piSupCEN, int piSupTER,
                                        float pdSupNUM, String pcPEDido, int piNUMEROLinea, String pcCodigoArticulo,
                                        int piPresentacion ,  int piUnidades ,float pdPrecioUnidad){

        String lcSQL;
        // Each inserted row takes the next index from gestorPEDLIN, starting here and incremented
        // after every insert, so the rows of one import get consecutive fiPedLin_Ind values.
        int    liLINEA = gestorPEDLIN.siguienteID();
        String lcSql;

        lcSql  = "SELECT * FROM PEDIMPLIN  WHERE " +
                " fcPilPed = ? AND fiPilEje = " + piSupEJE + " AND fcPilSer = ?" +
                " AND fiPilCen = " + piSupCEN + " AND fiPilTer = " + piSupTER + " AND fdPilNum = " + pdSupNUM;
        Cursor curSup = db.rawQuery(lcSql, new String[]{String.valueOf(pcSupPED), String.valueOf(pcSupSER)});
        if (curSup.moveToFirst()) {
            // Las columnas 7 a 128 de PEDIMPLIN van en el mismo orden que las de PEDIDOSLIN
            do{
                // Holds the bound values in the order their "?" marks appear. It is rebuilt for
                // every row so the arguments of one INSERT never carry over to the next.
                ArrayList<Object> laArgs = new ArrayList<>();

                // Values are matched to this column list by position only. Adding, removing or
                // moving a column means changing the value list at the same position, or the row
                // will not insert or will land in the wrong columns. The first seven values come
                // from the method arguments, not from the source row. piNUMEROLinea is padded to
                // four digits (7 becomes "0007"). The price is written with the default locale and
                // then has "," replaced by ".", so 12.5 under a comma locale gives "12,500000" and
                // is stored as "12.500000". fcQuinL and fcHRL take pcQuin and pcHoja from this
                // fragment. fcSubv through fiOrdenImp are always blank or zero, and fiReserva is
                // always 0. Quantity, envase quantity and tara use the piDeciCan setting, prices
                // use piDeciPre and the discount uses piDeciDto.
                lcSQL = " INSERT INTO PEDIDOSLIN " +
                        " (fiPedLin_Ind, fcPed ," +
                        "  fiEje ," +
                        "  fcSer ," +
                        "  fiCen ," +
                        "  fiTer ," +
                        "  fdNum ," +
                        "  fiLinea ," +
                        "  fiSubLinea ," +

                        "  fcArticulo ," +
                        "  fiPress ," +
                        "  fcSiPress ," +
                        "  fcSiDOS ," +

                        "  fcDesc ," +
                        "  fiTIVA ," +
                        "  fcTipArt ," +

                        "  fiSecc ," +
                        "  fiDiv ," +
                        "  fiFam ," +
                        "  fiSf ," +
                        "  fiGru ," +
                        "  fiFab ," +
                        "  fiMar ," +
                        "  fcSiUnd ," +
                        "  fiMedi ," +
                        "  fdMulti ," +

                        "  fdUCom ," +
                        "  fdULog ," +
                        "  fdULoB ," +
                        "  fdCalB ," +
                        "  fdUAlm ," +

                        "  fiUnd ," +
                        "  fdCANAlm ," +
                        "  fdCANBas ," +
                        "  fdCANLog ," +
                        "  fdCANCom ," +
                        "  fdCANCsm ," +
                        "  fdCan ," +

                        "  fcEnvAlmCod ," +
                        "  fiEnvAlmPrs ," +
                        "  fdEnvAlmTar ," +
                        "  fcEnvAlmTaV ," +
                        "  fdEnvAlmCan ," +
                        "  fcEnvBasCod ," +
                        "  fiEnvBasPrs ," +
                        "  fdEnvBasTar ," +
                        "  fcEnvBasTaV ," +
                        "  fdEnvBasCan ," +
                        "  fcEnvLogCod ," +
                        "  fiEnvLogPrs ," +
                        "  fdEnvLogTar ," +
                        "  fcEnvLogTaV ," +
                        "  fdEnvLogCan ," +
                        "  fcEnvComCod ," +
                        "  fiEnvComPrs ," +
                        "  fdEnvComTar ," +
                        "  fcEnvComTaV ," +
                        "  fdEnvComCan ," +
                        "  fcEnvCsmCod ," +
                        "  fiEnvCsmPrs ," +
                        "  fdEnvCsmTar ," +
                        "  fcEnvCsmTaV ," +
                        "  fdEnvCsmCan ," +
                        "  fcEnvPesCod ," +
                        "  fiEnvPesPrs ," +
                        "  fdEnvPesTar ," +
                        "  fcEnvPesTaV ," +
                        "  fdEnvPesCan ," +

                        "  fdTara ," +
                        "  fdPrecio ," +
                        "  fcTDto ," +
                        "  fdDto ," +
                        "  fcDtoPP ," +
                        "  fdIPV ," +

                        "  fiGTR ," +
                        "  fiTR ," +
                        "  fdITR ," +
                        "  fcEsEnv ," +

                        "  fcDep ," +
                        "  fcFia ," +
                        "  fdFia ," +

                        "  fdPesAlm ," +
                        "  fdPesLog ," +
                        "  fdPesCom ," +
                        "  fdPesCsm ," +
                        "  fdVolAlm ," +
                        "  fdVolLog ," +
                        "  fdVolCom ," +
                        "  fdVolCsm , " +

                        "  fiProm ," +
                        "  fcRet ," +
                        "  fcCoE ," +
                        "  fcCoECla ," +
                        "  fiCoETip ," +

                        "  fdCoEVal ," +
                        "  fiCoEApli ," +
                        "  fdCoEPreRES ," +
                        "  fcCoETipRES ," +
                        "  fdCoEDtoRES ," +

                        "  fdCoEPreAJU ," +
                        "  fcCoELab ," +
                        "  fcOfe ," +
                        "  	  fcOfeCla ," +
                        "  fiOfeTip ," +

                        "  fdOfeValor ," +
                        "  fdOfeAdi ," +
                        "  fiOfeApli ," +
                        "  fdOfePreRES ," +
                        "  fcOfeTipRES ," +

                        "  fdOfeDtoRES ," +
                        "  fcOfeLabel ," +
                        "  fcPrE ," +
                        "  fcPrECla ," +
                        "  fiPrETipo ," +

                        "  fdPrEVal ," +
                        "  fdPrEAdi , " +
                        "  fcTrz ," +
                        "  fcRecu ," +
                        "  fcForNum ," +

                        "  fdPrTarifa ," +
                        "  fcInci ," +
                        "  fcUltVta ," +
                        "  fdUndCan ," +
                        "  fdUndTol ," +

                        "  fdTamU ," +
                        "  fdTamC ," +
                        "  fdPrAju ," +
                        "  fcTeleventa ," +
                        "  fcClaveLP ," +

                        "  fcQuinL," +
                        "  fcHRL," +
                        "  fcSubv ," +
                        "  fcGesAC ," +
                        "  fdImpu1 ," +

                        "  fdImpu2 ," +
                        "  fdImpu3 ," +
                        "  fdImpu4 ," +
                        "  fdImpu5 ," +
                        "  fdImpu6," +

                        "  fcDesc1," +
                        "  fcPrEApliFra," +
                        "  fiOrdenImp," +
                        "  fcPelTipoIva," +
                        "  fcClasesART,"  +

                        "  fcClaveAP ,"  +
                        "  fdPrEExterna, " +
                        "  fcPrERefeEsta, " +
                        "  fiReserva )VALUES(";


                // fiPedLin_Ind, fcPed, fiEje, fcSer, fiCen, fiTer, fdNum
                lcSQL = lcSQL + String.format(Locale.getDefault(),"%d", liLINEA) + "," + parametro(laArgs, pcPEDido) + "," +
                        String.format(Locale.getDefault(),"%04d", piNUMEROLinea) + "," + parametro(laArgs, pcCodigoArticulo) + "," +
                        String.format(Locale.getDefault(),"%d", piPresentacion) + ", " +
                        String.format(Locale.getDefault(),"%d", piUnidades) + "," +
                        String.format(Locale.getDefault(),"%f", pdPrecioUnidad).replace(",",".");

                //fiLinea ,  fiSubLinea ,  fcArticulo ,  fiPress ,  fcSiPress ,  fcSiDOS ,  fcDesc ,  fiTIVA ,  fcTipArt
                lcSQL = lcSQL + ","  +  String.format(Locale.getDefault(),"%03d",  curSup.getInt(7)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(8)) +
                        "," + parametro(laArgs, curSup.getString(9)) + "," + curSup.getInt(10) +
                        "," + parametro(laArgs, curSup.getString(11)) + "," + parametro(laArgs, curSup.getString(12)) + "," + parametro(laArgs, curSup.getString(13)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(14)) +
                        "," + parametro(laArgs, curSup.getString(15)) + "," +
                        //fiSecc ,  fiDiv ,  fiFam ,  fiSf ,  fiGru ,  fiFab ,  fiMar ,  fcSiUnd ,  fiMedi
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(16)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(17)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(18)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(19)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(20)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(21)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(22)) + "," +
                        parametro(laArgs, curSup.getString(23)) + "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(24)) + "," +
                        //fdMulti ,  fdUCom ,  fdULog ,  fdULoB ,  fdCalB ,  fdUAlm
                        MdShared.FloatToString(curSup.getFloat(25),2) + "," + MdShared.FloatToString(curSup.getFloat(26),0) + "," +
                        MdShared.FloatToString(curSup.getFloat(27),0) +  "," + MdShared.FloatToString(curSup.getFloat(28),0) + "," +
                        MdShared.FloatToString(curSup.getFloat(29),0) +  "," + MdShared.FloatToString(curSup.getFloat(30),2) + "," +
                        //fiUnd ,  fdCANAlm ,  fdCANBas ,  fdCANLog ,  fdCANCom ,  fdCANCsm ,  fdCan
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(31)) + "," +
                        MdShared.FloatToString(curSup.getFloat(32),2) + "," + MdShared.FloatToString(curSup.getFloat(33),2) + "," +
                        MdShared.FloatToString(curSup.getFloat(34),2) +  "," + MdShared.FloatToString(curSup.getFloat(35),2) + "," +
                        MdShared.FloatToString(curSup.getFloat(36),2) +  "," + MdShared.FloatToString(curSup.getFloat(37),piDeciCan) + "," +
                        //envases Alm, Bas, Log, Com, Csm y Pes: Cod , Prs , Tar , TaV , Can
                        parametro(laArgs, curSup.getString(38)) + "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(39)) +
                        "," + MdShared.FloatToString(curSup.getFloat(40),2) + "," + parametro(laArgs, curSup.getString(41)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(42),piDeciCan) + "," + parametro(laArgs, curSup.getString(43)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(44)) +
                        "," + MdShared.FloatToString(curSup.getFloat(45),2) + "," + parametro(laArgs, curSup.getString(46)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(47),piDeciCan) + "," + parametro(laArgs, curSup.getString(48)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(49)) +
                        "," + MdShared.FloatToString(curSup.getFloat(50),2) + "," + parametro(laArgs, curSup.getString(51)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(52),piDeciCan) + "," + parametro(laArgs, curSup.getString(53)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(54)) +
                        "," + MdShared.FloatToString(curSup.getFloat(55),2) + "," + parametro(laArgs, curSup.getString(56)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(57),piDeciCan) + "," + parametro(laArgs, curSup.getString(58)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(59)) +
                        "," + MdShared.FloatToString(curSup.getFloat(60),2) + "," + parametro(laArgs, curSup.getString(61)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(62),piDeciCan) + "," + parametro(laArgs, curSup.getString(63)) +
                        "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(64)) +
                        "," + MdShared.FloatToString(curSup.getFloat(65),2) + "," + parametro(laArgs, curSup.getString(66)) +
                        "," +  MdShared.FloatToString(curSup.getFloat(67),piDeciCan) + "," +
                        //fdTara ,  fdPrecio ,  fcTDto ,  fdDto ,  fcDtoPP ,  fdIPV ,  fiGTR ,  fiTR ,  fdITR
                        MdShared.FloatToString(curSup.getFloat(68),piDeciCan) + "," +
                        MdShared.FloatToString(curSup.getFloat(69),piDeciPre) + "," + parametro(laArgs, curSup.getString(70)) + "," +
                        MdShared.FloatToString(curSup.getFloat(71),piDeciDto) + "," + parametro(laArgs, curSup.getString(72)) + "," +
                        MdShared.FloatToString(curSup.getFloat(73),6) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(74)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(75)) + "," +
                        MdShared.FloatToString(curSup.getFloat(76),6) + "," +
                        //fcEsEnv ,  fcDep ,  fcFia ,  fdFia ,  pesos y volumenes
                        parametro(laArgs, curSup.getString(77)) + "," + parametro(laArgs, curSup.getString(78)) + "," + parametro(laArgs, curSup.getString(79)) + "," +
                        MdShared.FloatToString(curSup.getFloat(80),2) + "," +  MdShared.FloatToString(curSup.getFloat(81),3) + "," +
                        MdShared.FloatToString(curSup.getFloat(82),3) + "," +  MdShared.FloatToString(curSup.getFloat(83),3) + "," +
                        MdShared.FloatToString(curSup.getFloat(84),3) + "," +  MdShared.FloatToString(curSup.getFloat(85),3) + "," +
                        MdShared.FloatToString(curSup.getFloat(86),3) + "," +  MdShared.FloatToString(curSup.getFloat(87),3) + "," +
                        MdShared.FloatToString(curSup.getFloat(88),3) + "," +
                        //fiProm ,  fcRet ,  fcCoE ,  fcCoECla ...
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(89)) +  ","+
                        parametro(laArgs, curSup.getString(90)) + "," + parametro(laArgs, curSup.getString(91)) + "," + parametro(laArgs, curSup.getString(92)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(93)) + "," + MdShared.FloatToString(curSup.getFloat(94),3) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(95)) + "," +
                        MdShared.FloatToString(curSup.getFloat(96),3) + "," + parametro(laArgs, curSup.getString(97)) + "," +
                        MdShared.FloatToString(curSup.getFloat(98),3) + "," + MdShared.FloatToString(curSup.getFloat(99),3) + "," +
                        //fcCoELab ,  fcOfe ,  fcOfeCla ...
                        parametro(laArgs, curSup.getString(100)) + "," + parametro(laArgs, curSup.getString(101)) + "," + parametro(laArgs, curSup.getString(102)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(103)) + "," + MdShared.FloatToString(curSup.getFloat(104),3) +
                        "," + MdShared.FloatToString(curSup.getFloat(105),3) + "," + String.format(Locale.getDefault(),"%d",  curSup.getInt(106)) + "," +
                        MdShared.FloatToString(curSup.getFloat(107),3) + "," + parametro(laArgs, curSup.getString(108)) +  "," +
                        MdShared.FloatToString(curSup.getFloat(109),3) + "," +
                        //fcOfeLabel ,  fcPrE ,  fcPrECla ,  fiPrETipo ,  fdPrEVal ,  fdPrEAdi
                        parametro(laArgs, curSup.getString(110)) + "," + parametro(laArgs, curSup.getString(111)) + "," + parametro(laArgs, curSup.getString(112)) + "," +
                        String.format(Locale.getDefault(),"%d",  curSup.getInt(113)) + "," +
                        MdShared.FloatToString(curSup.getFloat(114),3) + "," + MdShared.FloatToString(curSup.getFloat(115),3) + "," +
                        //fcTrz ,  fcRecu ,  fcForNum ,  fdPrTarifa ,  fcInci ,  fcUltVta
                        parametro(laArgs, curSup.getString(116)) + "," + parametro(laArgs, curSup.getString(117)) + "," + parametro(laArgs, curSup.getString(118)) + "," +
                        MdShared.FloatToString(curSup.getFloat(119),piDeciPre) + "," +
                        parametro(laArgs, curSup.getString(120)) + "," + parametro(laArgs, curSup.getString(121)) + "," +
                        //fdUndCan ,  fdUndTol ,  fdTamU ,  fdTamC ,  fdPrAju ,  fcTeleventa ,  fcClaveLP
                        MdShared.FloatToString(curSup.getFloat(122),4) + "," + MdShared.FloatToString(curSup.getFloat(123),4) + "," +
                        MdShared.FloatToString(curSup.getFloat(124),6) + "," + MdShared.FloatToString(curSup.getFloat(125),6) + "," +
                        MdShared.FloatToString(curSup.getFloat(126),piDeciPre) + "," +
                        parametro(laArgs, curSup.getString(127)) + "," + parametro(laArgs, curSup.getString(128)) + "," +
                        //fcQuinL,  fcHRL,  fcSubv ,  fcGesAC ,  fdImpu1..fdImpu6,  fcDesc1,  fcPrEApliFra,  fiOrdenImp
                        parametro(laArgs, pcQuin) + "," + parametro(laArgs, pcHoja) + ",'','',0.0,0.0,0.0,0.0,0.0,0.0,'','',0," +
                        //fcPelTipoIva,  fcClasesART,  fcClaveAP ,  fdPrEExterna,  fcPrERefeEsta,  fiReserva
                        parametro(laArgs, curSup.getString(129)) + "," + parametro(laArgs, curSup.getString(130)) + "," + parametro(laArgs, curSup.getString(131)) + ", " +
                        curSup.getFloat(132) + ", " + parametro(laArgs, curSup.getString(133)) + ", 0)";
                // Strings go in as bound arguments and numbers are inlined as text. Column 132 is
                // appended through Java float-to-string conversion, which always uses a dot, so it
                // does not depend on the locale.
                db.execSQL(lcSQL, laArgs.toArray());
                // Must stay after the insert so a later row never reuses an index.
                liLINEA ++;

                // Stock is only touched when the header document is not a plain "Pedido". The call
                // receives the row's article (9), presentation (10), fdCan (37), fiUnd (31) and
                // column 117.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExistencias(curSup.getString(9),curSup.getInt(10),curSup.getFloat(37), curSup.getInt(31),
                                    curSup.getString(117),0,0,"R");
                }

            }while (curSup.moveToNext());
            curSup.close();
        }
    }

    /**
     * Fills the article autocomplete with every article, ordered by code and then presentation,
     * and wires a pick in the list to PulsaOK.
     */
    private void autocomplet() {
        final int COL_ART_CODIGO    = 0;
        final int COL_ART_PRESE = 1;
        final int COL_ART_DESC = 2;


        String lcSQL;

        lcSQL = "SELECT ARTICULOS.fcArtCodigo " +
                ", ARTICULOS.fiArtPrese " +
                ", ARTICULOS.fcArtDes " +
                "FROM ARTICULOS order by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese";

        Cursor curSQL = db.rawQuery(lcSQL, null);
        if (curSQL.moveToFirst()) {
            do {
                // oArticulo is overwritten on each row, so after loading it holds the last article
                // read.
                oArticulo = new Articulo(
                        curSQL.getString(COL_ART_CODIGO),curSQL.getInt(COL_ART_PRESE),
                        curSQL.getString(COL_ART_DESC),"","");
                // Rows are appended to lista_art and the list is not cleared here, so a second
                // call adds every article again.
                lista_art.add(oArticulo);
            } while(curSQL.moveToNext());
            curSQL.close();
        }


        AutoCompletaAdapter adapter =
                new AutoCompletaAdapter(getActivity(), lista_art);
        // Suggestions start after the first typed character.
        etArticulo.setThreshold(1);
        etArticulo.setAdapter(adapter);

        etArticulo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Choosing a suggestion behaves the same as pressing OK.
                PulsaOK();
            }
        });


    }

    /**
     * True when at least one transfer line of a traceable article has a lot total that differs
     * from its line quantity. It also returns true if anything throws, so an error counts as "not
     * prepared".
     */
    private boolean RecargasNOPreparadas(){
        String lcSQL;
        Cursor cur;
        // Si hay error se consideran no preparadas
        boolean lcResul = true;

        try {
            lcSQL = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz " +
                    "FROM TrasLin A, Articulos B " +
                    "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            cur = db.rawQuery(lcSQL, null);

            boolean lcPendientes = false;
            if (cur.moveToFirst()) {
                do {
                    int liNUMERO = cur.getInt(cur.getColumnIndex("fiTralNum"));

                    // Only articles whose fcArtTrz is "1" are checked; other lines can never make
                    // the result true.
                    if (cur.getString(7).trim().equals("1")) {
                        lcSQL = "SELECT fcArtTRZObli " +
                                "FROM ArtiTRZ " +
                                "WHERE fcArtTRZCod = ? " +
                                "AND fiArtTRZPres = " + String.format(Locale.getDefault() , "%03d", cur.getInt(cur.getColumnIndex("fiTralPress")));
                        Cursor curSQLTmp = db.rawQuery(lcSQL,
                                new String[]{String.valueOf(cur.getString(cur.getColumnIndex("fcTralArti")))});
                        String lcObliga = "";
                        // If several ArtiTRZ rows match, the last one read wins.
                        if (curSQLTmp.moveToFirst()) {
                            do {
                                lcObliga = curSQLTmp.getString(curSQLTmp.getColumnIndex("fcArtTRZObli"));
                            } while (curSQLTmp.moveToNext());
                        }
                        curSQLTmp.close();

                        // A blank per-article value falls back to the general setting.
                        if (lcObliga.trim().equals("") ){
                            lcObliga = oGeneral.getTrzObli();
                        }

                        float ldCantidad = cur.getFloat(cur.getColumnIndex("fdTralCan"));


                        int liNumeroALB = cur.getInt(cur.getColumnIndex("fiTralLin"));

                        // Lots are read only for this transfer number and line, with the line
                        // padded to three digits (5 becomes "005").
                        lcSQL = "SELECT " +
                                //0         1          2       3                    4              5
                                "fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, " +
                                //  6              7                   8         9
                                "fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab " +
                                "FROM TrasLinTRZ " +
                                "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault() , "%d", liNUMERO) + " " +
                                "AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault() , "%03d", liNumeroALB);

                        Cursor curLotes;
                        curLotes = db.rawQuery(lcSQL, null);

                        float ldCantidadTal = 0;

                        if (curLotes.moveToFirst()) {
                            do {
                                // Lots with a blank lot code are not counted toward the total.
                                if (!curLotes.getString(5).trim().equals("")) {
                                    ldCantidadTal += curLotes.getFloat(4);
                                }
                            } while (curLotes.moveToNext());
                        }
                        curLotes.close();
                        // Floats are compared exactly. A line with no counted lots totals 0, so it
                        // is pending unless its own quantity is 0.
                        if (ldCantidadTal != ldCantidad) {
                            lcPendientes = true;
                        }
                    }
                }while (cur.moveToNext());
            }
            cur.close();
            // Only reached when no exception was thrown; otherwise the initial true is returned.
            lcResul = lcPendientes;


        } catch (Exception e) {
            // The error message is shown and the method goes on to return true.
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());

        }

        return lcResul;
    }

    /**
     * Adds the value to paArgs and returns a placeholder. Java evaluates a concatenation left to
     * right, so the calls must appear in the SQL in the same order as their "?" marks for each
     * argument to bind to the right column.
     */
    private String parametro(ArrayList<Object> paArgs, Object poValor) {
        paArgs.add(poValor);
        return "?";
    }

    /**
     * Discount amount for a percentage: importe multiplied by porcentaje / 100. Dividing by 100
     * always terminates, so the exact divide cannot throw; a null argument does throw.
     */
    public static BigDecimal calcDTO(final BigDecimal importe, final BigDecimal porcentaje) {
        BigDecimal hundredUnit = new BigDecimal("100");
        // For example, 250 at 12.5 gives 12.5 / 100 = 0.125 and 250 × 0.125 = 31.250, with scale
        // 3.
        return importe.multiply(porcentaje.divide(hundredUnit));
    }
}
