package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Print screen for an order document; it also receives Epson ePOS2 print results through
 * ReceiveListener.
 */
public class FrmImpri extends Activity implements ReceiveListener {

    //Variables de acceso a datos
    private SQLiteDatabase db;

    //Parametros del documento
    private static String pcPedido;
    /**
     * These key fields are static, so every instance of this class shares the same document key.
     * Together with pcPedido they identify the order in every query below.
     */
    private static String pcSerie;
    private static int    piEjer;
    private static int    piCentro;
    private static String pcEmisor;
    private static float  pdNumero;

    /**
     * "0" suppresses prices and amounts. Any other value prints them; the default "1" does.
     */
    private String    pcFValorada    = "1";

    private General oGeneral;
    private Agente oAgente;
    private PedidosLin oPedLin;

    private GestorArt gestorART;
    private GestorPedLIN gesPedLIN;
    private GestorTmpImp gestorIMP;

    private String     pcCli;
    private int        piDE;
    private String     pcShLicencia;

    private int	       piDeciLin;
    private int        piTOTBultos;
    private boolean    plPropios;
    private String     pcTipoTRZ;

    private final String[] pcWL = new String[50];

    /**
     * Fills the temporary print table with the body rows of the current order: item lines, lot
     * rows, kit components, containers and a totals row. Rows are numbered from 1 in write order.
     * Returns true when the whole body is written and false on any exception. Rows already written
     * before the failure stay in the table. piTOTBultos is a field that is only ever added to
     * here.
     */
    private boolean CargaCUERPOEpson(){
        int     liLineaTmp     = 0;
        float   lnSubCantidad  = 0;
        String  lcTotales      = "";

        try {
            String lcSqlPLT;
            // Only order and series are bound as parameters; the numeric key parts are formatted
            // into the SQL. The year is zero-padded, so 5 becomes "0005". The number uses %f with
            // any comma turned into a dot, because a default locale with comma decimals would turn
            // 12.5 into "12,500000". Sorting by line and then subline keeps each subline right
            // after its main line.
            lcSqlPLT = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? "+
                    "AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" "+
                    "AND PedidosLin.fcSer = ? "+
                    "AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    "AND PedidosLin.fiTer = "+StringToInteger(pcEmisor)+" "+
                    "AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                    "ORDER BY fiLinea, fiSubLinea ";

            Cursor cursorLinPedido = db.rawQuery(lcSqlPLT, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            //Pulsar siguiente si tenemos alguna linea de pedido
            if (cursorLinPedido.moveToFirst()) {
                //Estos valores se conservan de una línea a la siguiente
                String lcDesArt   = "";
                String lcDescrip  = "";
                String lcPrecio   = "";
                String lcDto      = "";
                float  lnImporte  = 0;
                // The cursor is advanced at the bottom of the loop, and the loop breaks when no
                // row remains.
                while (true) {
                    int liPedidoLin = cursorLinPedido.getInt(0);
                    int liLinSubLin = cursorLinPedido.getInt(1);
                    //------------------------------------------------------------------------------------------------------------------------
                    //CUERPO DOCUMENTO ----->
                    oPedLin = gesPedLIN.leePedidoLin(pcPedido,piEjer, pcSerie, piCentro,StringToInteger(pcEmisor),pdNumero,liPedidoLin, liLinSubLin);

                    //Verificamos que exista.
                    if (oPedLin != null) {
                        //Limpiamos del area de pantalla .
                        AceraWL();

                        //Verificamos si es una linea de exportación (tenemos clave para la l.promocional).-----------------------------------------------
                        if(!oPedLin.getClaveLP().trim().equals("") && liLinSubLin==0){
                            //Mensaje de Linea Promocional
                            String lnSubLinea10;
                            // This needs a promotional key of at least 8 characters. A shorter key
                            // throws, and the outer catch turns that into a false return.
                            lnSubLinea10 = " "+oPedLin.getClaveLP().substring(2, 8).trim()+" "+oPedLin.getDesc().trim();
                            liLineaTmp=liLineaTmp+1;
                            if (lnSubLinea10.length() >40) {
                                lnSubLinea10=lnSubLinea10.substring(0, 40);
                            }
                            MdShared.LPAD(lnSubLinea10,40);

                            gestorIMP.GrabaTmp("L", liLineaTmp, "", this.pcWL[0]+this.pcWL[1], "", "", "", "", "", "", "", "", "", 0);


                        }else {

                            //Evaluamos si el cliente tiene productos propios ----------------------------------------------------------
                            String lcProps = "";
                            String lcPropi = "";
                            if (plPropios) {
                                String lcSqlPRPJ;

                                lcSqlPRPJ = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = ?" +
                                        " AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                                        "AND Propios.fcProArt = ? " +
                                        "AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());

                                Cursor cursorPro = db.rawQuery(lcSqlPRPJ, new String[]{String.valueOf(pcCli), String.valueOf(oPedLin.getArticulo())});

                                // With several matching rows, the code and name of the last row
                                // are kept.
                                if (cursorPro.moveToFirst()) {
                                    //Recorremos el cursor hasta que no haya más registros
                                    do {
                                        //Información de Propios
                                        lcProps = cursorPro.getString(0);
                                        lcPropi = cursorPro.getString(1);
                                    } while (cursorPro.moveToNext());
                                }
                                cursorPro.close();
                            }

                            // A blank article writes no item row, but the kit check below still
                            // runs for the line.
                            if (!oPedLin.getArticulo().trim().equals("")) {

                                String lcDescLin;
                                // An own product code and name, cut or padded to exactly 20
                                // characters, take the description column. Otherwise lcDescLin
                                // stays blank and is replaced by lcDescrip further down.
                                if (!lcProps.trim().equals("")) {
                                    MdShared.Repite(" ", 20);
                                    String lcDesc = lcProps.trim() + " " + lcPropi.trim();
                                    if (lcDesc.length() > 20) {
                                        lcDescLin = lcDesc.substring(0, 20);
                                    } else {
                                        lcDescLin = MdShared.RPAD(lcDesc, 20);
                                    }
                                } else {
                                    // Sublines always print the line's own description. Main lines
                                    // print it only when the agent's NomArt is "2"; otherwise they
                                    // use the catalogue description of the article.
                                    if (liLinSubLin != 0) {

                                        lcDesArt = MdShared.RPAD(Filtro(oPedLin.getDesc()), 20);
                                        lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);

                                    } else {
                                        //En este tipo de informe imprimimos la descripción del artículo o el primigenio en función de un parámetro
                                        if (oAgente.getNomArt().trim().equals("2")) {
                                            lcDesArt = MdShared.RPAD(Filtro(oPedLin.getDesc()), 20);
                                            lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);
                                        } else {
                                            String lcSqlART;
                                            lcSqlART = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? "+
                                                    "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedLin.getPress());
                                            Cursor cursorART = db.rawQuery(lcSqlART, new String[]{String.valueOf(oPedLin.getArticulo())});
                                            // If the article is not found, lcDesArt keeps the
                                            // value from the previous order line, because it is
                                            // declared outside the loop.
                                            if (cursorART.moveToFirst()) {
                                                //Recorremos el cursor hasta que no haya más registros
                                                do {
                                                    lcDesArt = Filtro(cursorART.getString(0));
                                                } while (cursorART.moveToNext());
                                            }
                                            cursorART.close();
                                            lcDesArt = MdShared.RPAD(lcDesArt, 20);
                                            lcDescrip = MdShared.RPAD(lcDesArt.substring(0, 20), 20);
                                        }
                                    }
                                    lcDescLin = "";
                                }
                                String.format(Locale.getDefault(), "%3.0f", oPedLin.getCANCsm());
                                String lcCanPre = fFormataImp(oPedLin.getCANCsm(), 3, 0);
                                if (lcCanPre.length() > 4) {
                                    lcCanPre = lcCanPre.substring(0, 4);
                                }
                                lcCanPre = MdShared.RPAD(lcCanPre, 5);
                                //Bultos
                                if (oAgente.getIMP().substring(7, 8).equals("1")) {
                                    float lnbulto = oPedLin.getCan();
                                    if (oPedLin.getCan() > 0) {
                                        // Only positive quantities add bundles to the document
                                        // total.
                                        piTOTBultos = piTOTBultos + Agrupacion(lnbulto, oPedLin.getMulti(), oPedLin.getUCom(), oPedLin.getULog());
                                    }
                                }
                                //Cantidades
                                float lnAcCAN = 0;
                                String lcTar = fFormataImp(oPedLin.getCan(), 5, 0);
                                // lnSubCantidad feeds the "Unidades" figure in the totals row.
                                // Main lines always add their positive quantity. Sublines add it
                                // only for offer or price types 3 and 7, price type 12, or a line
                                // with a promotional key.
                                if ((oPedLin.getSubLinea()) == 0) {
                                    if (oPedLin.getCan() > 0) {
                                        lnAcCAN = oPedLin.getCan();
                                        lnSubCantidad = lnSubCantidad + lnAcCAN;
                                    }
                                } else {
                                    if (oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 || oPedLin.getPrETipo() == 12 || !oPedLin.getClaveLP().trim().equals("")) {
                                        if (oPedLin.getCan() > 0) {
                                            lnAcCAN = oPedLin.getCan();
                                            lnSubCantidad = lnSubCantidad + lnAcCAN;
                                        }
                                    }
                                }
                                lcTar = lcTar.trim();
                                if (lcTar.length() >7) {
                                    lcTar =lcTar.substring(0, 7);
                                }
                                lcTar = MdShared.RPAD(lcTar, 7);

                                //Precios
                                if (oPedLin.getPrecio() == 0) {
                                    String lcPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                    // lnColumna is the width of the formatted number, taken before
                                    // a promotion label replaces it. So the cut to 5 depends on
                                    // the number's width, not on the label's.
                                    int lnColumna = lcPre.length();

                                    if (oPedLin.getProm() == 1 ){
                                        lcPre = "P.INT           ";
                                    }
                                    if (oPedLin.getProm() == 2 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (oPedLin.getProm() == 3 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (oPedLin.getProm() == 4 ){
                                        lcPre = "P.EXT           ";
                                    }
                                    if (lnColumna >5 ){
                                        lcPre = lcPre.substring(0, 5);
                                    }
                                    lcPrecio = MdShared.RPAD(lcPre, 6);
                                } else {
                                    // A non-zero price is shown only on valued documents.
                                    if (!pcFValorada.trim().equals("0")) {
                                        String lcPre = fFormataPre(oPedLin.getPrecio(), 2, oGeneral.getDeciPre());
                                        if (lcPre.length() >5) {
                                            lcPre =lcPre.substring(0, 5);
                                        }
                                        lcPrecio = MdShared.RPAD(lcPre, 6);
                                    }
                                }
                                //Importe de la línea con el descuento aplicado
                                if (!pcFValorada.trim().equals("0")) {
                                    if (oPedLin.getDto() == 0) {
                                        pcWL[8] = MdShared.Repite(" ", pcWL[8].length());
                                    }
                                    // Example with quantity 10 and price 2.50: gross is 25.00. A
                                    // "%" discount of 10 gives 22.50. Any other discount type is
                                    // taken per unit, so 0.10 gives 25.00 - 10 × 0.10 = 24.00. The
                                    // result is rounded to piDeciLin decimals.
                                    float lnTDes = (oPedLin.getCan() * oPedLin.getPrecio());
                                    if (oPedLin.getTDto().trim().equals("%")) {
                                        lnImporte = MdShared.Redondea(((lnTDes) - ((oPedLin.getDto() * lnTDes) / 100)), piDeciLin);
                                    } else {
                                        lnImporte = MdShared.Redondea(((lnTDes) - (oPedLin.getCan() * oPedLin.getDto())), piDeciLin);
                                    }
                                    String lcImp = fFormataImp(lnImporte, 3, 2);
                                    if (lcImp.length() > 6) {
                                        lcImp = lcImp.substring(0, 6);
                                    }
                                    lcDto = MdShared.LPAD(lcImp, 6);
                                }

                                //Lotes
                                String lcLote = "";
                                // The lot goes on the item row only when the line has exactly one
                                // lot.
                                if (!pcTipoTRZ.trim().equals("0")) {
                                    String lcSqlTRZ
                                            = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab "+
                                            "  FROM PedLinTRZ "+
                                            "  WHERE PedLinTRZ.fcTRZPedido = ? "+
                                            "AND PedLinTRZ.fiTRZEje = "+ String.format(Locale.getDefault(),"%04d", piEjer)+" "+
                                            " AND PedLinTRZ.fcTRZSerie = ? "+
                                            "AND PedLinTRZ.fiTRZCentro = "+ String.format(Locale.getDefault(),"%d",piCentro)+" "+
                                            " AND PedLinTRZ.fiTRZTermi = "+StringToInteger(pcEmisor)+" "+
                                            " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                                            " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",liPedidoLin)+" "+
                                            " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",liLinSubLin);

                                    Cursor cursorTRZ = db.rawQuery(lcSqlTRZ, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    int lnCont = 0;
                                    if (cursorTRZ.moveToFirst()) {
                                        do {
                                            if (lnCont == 0) {
                                                lcLote = MdShared.LPAD(cursorTRZ.getString(0),5).substring(0,5);
                                            }
                                            lnCont = lnCont + 1;
                                        } while (cursorTRZ.moveToNext());
                                    }
                                    cursorTRZ.close();
                                    if(lnCont > 1) lcLote = "";  //No ponemos el primer lote si tenemos más de uno.

                                }

                                String lcTrz = MdShared.LPAD(lcLote.trim(), 5).substring(0, 5);
                                lcDescrip = MdShared.RPAD(lcDescrip, 20);
                                // The quantity column is rebuilt from lcTar, so the lcCanPre value
                                // built above is not what gets printed.
                                lcCanPre = MdShared.LPAD(lcTar.trim(), 6);
                                lcPrecio = MdShared.LPAD(lcPrecio.trim(), 6);
                                lcDto = MdShared.LPAD(lcDto.trim(), 7);
                                if (lcDescLin.trim().equals("")) {
                                    lcDescLin = lcDescrip;
                                }
                                liLineaTmp = liLineaTmp + 1;
                                // At their padded widths the columns take 20+6+6+7+5 = 44
                                // characters. The cut to 40 therefore leaves only the first
                                // character of the lot column. The separate fields passed to
                                // GrabaTmp keep their full values.
                                String lcLinea= lcDescLin + lcCanPre +lcPrecio +lcDto +lcTrz;
                                if (lcLinea.length() >40) {
                                    lcLinea =lcLinea.substring(0, 40);
                                }
                                lcLinea=MdShared.RPAD(lcLinea,40);

                                // The counter is incremented before every write, so rows keep the
                                // order they are produced in.
                                gestorIMP.GrabaTmp("L", liLineaTmp,"",lcLinea,  "", lcDescrip,   lcCanPre,   lcPrecio,  " "  , lcDto, lcTrz,  "","",lnImporte);


                                //Grabamos la información que tenemos en Trazabilidad
                                if (!pcTipoTRZ.trim().equals("0")) {
                                    String lcSqlTRZ
                                            = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   "+
                                            "  FROM PedLinTRZ "+
                                            "  WHERE PedLinTRZ.fcTRZPedido = ? "+
                                            "AND PedLinTRZ.fiTRZEje = "+ String.format(Locale.getDefault(),"%04d", piEjer)+" "+
                                            " AND PedLinTRZ.fcTRZSerie = ? "+
                                            "AND PedLinTRZ.fiTRZCentro = "+ String.format(Locale.getDefault(),"%d",piCentro)+" "+
                                            " AND PedLinTRZ.fiTRZTermi = "+StringToInteger(pcEmisor)+" "+
                                            " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".")+" "+
                                            " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",liPedidoLin)+" "+
                                            " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",liLinSubLin)+" ORDER BY fiTRZLin, fiTRZSub";

                                    Cursor cursorTRZ = db.rawQuery(lcSqlTRZ, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
                                    String lcLLTE;
                                    if (cursorTRZ.moveToFirst()) {
                                        do {
                                            //Información de PedLinTRZ
                                            String lcLTE =	cursorTRZ.getString(0).trim();
                                            double lcCAN =	cursorTRZ.getFloat(5);
                                            lcLTE = lcLTE.trim();
                                            lcLLTE="Lote: "+lcLTE.trim();
                                            lcLLTE = lcLLTE + "  Cantidad : " + fFormataImp( (float) lcCAN,5,oGeneral.getDeciCan()).trim();
                                            liLineaTmp=liLineaTmp+1;
                                            if (lcLLTE.length() >40) {
                                                lcLLTE=lcLLTE.substring(0, 40);
                                            }
                                            lcLLTE=MdShared.RPAD(lcLLTE,40);
                                            String lcLinLote="l";
                                            gestorIMP.GrabaTmp("L", liLineaTmp,lcLinLote,lcLLTE,  "", "",   "",   "",  "", "", "",  "","",0);

                                        } while(cursorTRZ.moveToNext());
                                    }
                                    cursorTRZ.close();
                                }
                            }
                            //Introducimos líneas del kit -----------------------------------------------------------------
                            if (oPedLin.getTipArt().trim().equals("6")){
                                float lnCantLin = oPedLin.getCan();
                                String lcSqlKit;
                                lcSqlKit = "SELECT * FROM KITS " +
                                        " WHERE fcKtsArticulo = ? " +
                                        " AND fiKtsPresentacion = " + oPedLin.getPress();
                                // SELECT * is read by position (3, 4, 8, 9), so these reads depend
                                // on the column order of the KITS table.
                                Cursor cKit = db.rawQuery(lcSqlKit, new String[]{String.valueOf(oPedLin.getArticulo())});

                                //Existe el kit.
                                if (cKit.moveToFirst()){
                                    //Recorremos el cursor hasta que no haya más registros
                                    do {
                                        //Sacamos información de la línea
                                        if(oPedLin.getSubLinea()==0) {
                                            String lcMsg = MdShared.RPAD("K", 1);

                                            String lcDesKit = gestorART.leeDescripcion(cKit.getString(3),cKit.getInt(4)).trim();
                                            if (lcDesKit.length() > 18) {
                                                lcDesKit = lcDesKit.substring(0, 18);
                                            }
                                            lcDesKit = MdShared.RPAD(lcDesKit, 18);
                                            String lcSerie = "";
                                            if (cKit.getString(9) != null) {
                                                String lcSerPg = cKit.getString(9).trim();
                                                if (!lcSerPg.equals("")) {
                                                    // The opening parenthesis appears only when a series
                                                    // is present, while the closing one is always
                                                    // appended below.
                                                    lcSerie = "(" + cKit.getString(9);
                                                }
                                            }
                                            if (lcSerie.length()> 17) {
                                                lcSerie = lcSerie.substring(0, 17);
                                            }
                                            lcSerie = MdShared.RPAD(lcSerie, 17);
                                            String sDeciCan = String.valueOf(cKit.getFloat(8)* lnCantLin).trim();
                                            if (sDeciCan.length() >6) {
                                                sDeciCan = sDeciCan.substring(0, 6);
                                            }
                                            sDeciCan=MdShared.LPAD(sDeciCan,6);
                                            lcMsg = lcMsg+" "+lcDesKit+lcSerie+")"+" "+sDeciCan;

                                            // Kit rows are cut at 45, not 40: 1+1+18+17+1+1+6 = 45
                                            // characters.
                                            if (lcMsg.length() >45) {
                                                lcMsg = lcMsg.substring(0, 45);
                                            }

                                            liLineaTmp = liLineaTmp + 1;
                                            gestorIMP.GrabaTmp("L", liLineaTmp,"", lcMsg, "", "","","","","","","","",0);
                                        }
                                    }while (cKit.moveToNext());
                                }
                                cKit.close();
                            }
                        }
                    }
                    if (!cursorLinPedido.moveToNext()){
                        break;
                    }
                }
            }
            cursorLinPedido.close();
            //Introducimos los envases --------------------------------------------------------------------------
            String lcSqlEnv;
            lcSqlEnv
                    = 	"SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? "+
                    "AND EnvaseLin.fiLevEje = "+ String.format(Locale.getDefault(),"%04d",piEjer)+" "+
                    " AND EnvaseLin.fcLevSerie = ? "+
                    "AND EnvaseLin.fiLevCentro = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    " AND EnvaseLin.fiLevTermi = "+StringToInteger(pcEmisor)+" "+
                    " AND EnvaseLin.fdLevNumero = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".");

            // Container columns are also read by position (9, 12, 18, 19, 24). The header row is
            // written as soon as any row exists, even if every row is then skipped for a blank
            // column 9.
            Cursor cursorEnvaseLin = db.rawQuery(lcSqlEnv, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (cursorEnvaseLin.moveToFirst()) {
                //-------------------------------------------------
                //CUERPO DOCUMENTO de Envase linea
                liLineaTmp = liLineaTmp + 1;
                gestorIMP.GrabaTmp("L", liLineaTmp,"", "DESCRIPCION         DEPO.   VEN.    IMP.", "", "","","","","","","","", 0);

                //Recorremos el cursor hasta que no haya más registros
                do {
                    //Sacamos información de la línea envase
                    String lcEnvase = cursorEnvaseLin.getString(9).trim();
                    if (!lcEnvase.trim().equals("")) {
                        lcEnvase = cursorEnvaseLin.getString(12);
                        lcEnvase=MdShared.RPAD(lcEnvase,19);
                        String xCanDeposito=fFormataImp(cursorEnvaseLin.getFloat(18), 5, oGeneral.getDeciCan());
                        xCanDeposito=MdShared.LPAD(xCanDeposito,7);
                        String xCanVentas=fFormataImp(cursorEnvaseLin.getFloat(19), 5, oGeneral.getDeciCan());
                        xCanVentas=MdShared.LPAD(xCanVentas,7);
                        // Para obtener el importe con dos decimales.
                        float lnImpEnv = cursorEnvaseLin.getFloat(24);
                        String xImporte;

                        // On non-valued documents the amount is still printed, as a formatted
                        // zero.
                        if (!pcFValorada.trim().equals("0")) {
                            lnImpEnv=MdShared.Redondea(lnImpEnv,2);
                            xImporte=fFormataImp(lnImpEnv, 5, 2);
                            xImporte=MdShared.LPAD(xImporte,7);
                        }else{
                            lnImpEnv=0;
                            xImporte=fFormataImp(lnImpEnv, 5, 2);
                            xImporte=MdShared.LPAD(xImporte,7);
                        }

                        liLineaTmp = liLineaTmp + 1;
                        String lcLinea = lcEnvase+xCanDeposito+xCanVentas+ xImporte;
                        gestorIMP.GrabaTmp("L", liLineaTmp,"", lcLinea, lcEnvase, xCanDeposito,xCanVentas,xImporte,"","","","","",0);

                    }
                } while (cursorEnvaseLin.moveToNext());
            }
            cursorEnvaseLin.close();

            //Introducimos totales
            String lcSqlPIVA;
            float lnIvAc = 0;
            float lnTrAc = 0;

            lcSqlPIVA = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA " +
                    "WHERE PedidosIVA.fcIvPed = ? "+
                    "AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(),"%04d",piEjer)+" " +
                    "AND PedidosIVA.fcIvSer = ? "+
                    "AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(),"%d",piCentro)+" "+
                    "AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+" "+
                    "AND PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(),"%f",pdNumero).replace(",", ".");

            Cursor cursorIVA = db.rawQuery(lcSqlPIVA, new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});
            if (cursorIVA.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    // All tax rows of the document are summed.
                    lnIvAc += cursorIVA.getFloat(0);                   //PV
                    lnTrAc += cursorIVA.getFloat(1);                   //TR
                } while (cursorIVA.moveToNext());
            }
            cursorIVA.close();

            // The totals row is written only when a TR or PV amount is non-zero, or when bundle
            // counting is on and found bundles.
            if (!(lnTrAc==0 && lnIvAc==0)||(oAgente.getIMP().substring(7,8).trim().equals("1")&&piTOTBultos!=0)){
                String lcTrAux;
                String lcIvAux;

                //T.R.
                if (lnTrAc!=0){
                    lcTrAux = "T.R " +String.format(Locale.getDefault(), "%.2f", lnTrAc);
                }else{
                    lcTrAux="";
                }

                //P.V.
                if (lnIvAc!=0){
                    // These licence codes print the PV amount under the "IBAE " label.
                    if(pcShLicencia.trim().equals("SAB")||pcShLicencia.trim().equals("SNS")||pcShLicencia.trim().equals("DIR")){
                        lcIvAux = "IBAE ";
                    }else{
                        lcIvAux = "P.V ";
                    }
                    lcIvAux = lcIvAux +String.format(Locale.getDefault(), "%.2f", lnIvAc);
                }else{
                    lcIvAux="";
                }

                //Bultos y unidades totales
                String lcBultos="";
                if (oAgente.getIMP().substring(7,8).trim().equals("1")&&piTOTBultos!=0){
                    // With 4 bundles and 12 units this reads "(Bultos) 4  Unidades 12)", followed
                    // by any decimals set by DeciCan.
                    lcBultos="(Bultos) "+String.format(Locale.getDefault(),"%d",piTOTBultos)+"  Unidades "+fFormataImp(lnSubCantidad,6,oGeneral.getDeciCan())+")";

                }

                //Ponemos los tres valores en la misma fila.
                lcTotales=lcTrAux+lcIvAux+lcBultos;
                // The parts are joined with no separator between them, and the row is cut to the
                // 40-character print width.
                if(lcTotales.length()>40){
                    lcTotales =lcTotales.substring(0, 40);
                }
                lcTotales=MdShared.RPAD(lcTotales,40);
                // The totals row is marked "M" and numbered one past the last body row. The
                // counter is not advanced here.
                gestorIMP.GrabaTmp("M", liLineaTmp + 1,"", lcTotales,  "", "",   "",   "",  "", "", "",  "","",0);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }



}
