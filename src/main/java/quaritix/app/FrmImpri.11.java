package quaritix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity implements ReceiveListener{

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;

    private final String[] pcWL = new String[50];                          //Container for string lines
    private String pcFValorada = "1";                                      //"1" -> Imprime Valorada -- "0" -> Imprime Recepcion
    private String pcDos = "0";
    private static int piCentro;
    private static String pcEmisor;
    private static String pcSerie;
    private static float pdNumero;
    private static String pcPedido;
    private String pcShLicencia;
    private static int piEjer;
    private String pcDocuCAB = "";
    private boolean plGasoleos = false;                                    //Imprime Bonificacion RDL 6/2022 en la linea de exento
    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedCab;
    private String pcTXTPIE1 = "";
    private float pdDtoG;
    private float pdTOTSUB;
    private float pdTOTAL;

    /**
     * Writes the footer of the printout into the temporary print table, one GrabaTmp call per
     * line. The first argument is the section code. Returns false if anything throws.
     */
    private boolean CargaPIE1(){
        String lcFPago = "";
        String lcAhorro = "";
        String lcL;
        int liRenglon = 0;
        int liNLin = 0;
        Cursor cLinPie3;
        String lcSQL2;
        float ldImpQue;
        boolean hayExento = false;
        float ldBasesExto = 0;
        float ldBaseDtoExto = 0;
        float ldImpQueExto = 0;
        int liTipIva;
        String lcTiva;
        String lcTqueEx;
        String lcSQL3;
        float ldFinImp;
        float ldFinIva;
        float ldPORiva=0;
        float ldFinCreq;
        float ldPORreq = 0;

        @SuppressLint("Recycle") Cursor cLinPie2;

        try{

            //================ SI ES RECEPCION ====================

            if(pcFValorada.trim().equals("0")){

                if(!oPedCab.getProveedor().trim().equals("")){

                    if (!oPedCab.getAlbaranNE().trim().equals("")){
                        lcFPago = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ", 15 - oPedCab.getAlbaranNE().trim().length());
                    }

                    if(!oPedCab.getPedidoNE().trim().equals("")){
                        lcFPago = lcFPago + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ", 15 - oPedCab.getPedidoNE().trim().length());
                    }
                }

                // The header line is always exactly 60 characters: longer text is cut and shorter
                // text is padded.
                if(lcFPago.length() > 60){
                    lcFPago = lcFPago.substring(0,60);
                }else{
                    lcFPago = MdShared.RPAD(lcFPago, 60);
                }

                if(!lcFPago.trim().equals("")){
                    gestorIMP.GrabaTmp("U",1,"s",lcFPago,"","","","","","","","","",0F);
                }else{
                    gestorIMP.GrabaTmp("U",1,"s",lcFPago,"","","","","","","","","",0F);
                }

                //Firmas
                if(pcShLicencia.trim().equals("DSG")){
                    gestorIMP.GrabaTmp("U",2,""," ","","","","","","","","","",0F);

                }else{
                    lcFPago = MdShared.Repite(" ",9) + "Conforme Cliente" + MdShared.Repite(" ",9) + "Conforme Vendedor" + MdShared.Repite(" ",9);
                    gestorIMP.GrabaTmp("U",2,"s",lcFPago,"","","","","","","","","",0F);
                }

                gestorIMP.GrabaTmp("U",3,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",4,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",5,""," ","","","","","","","","","",0F);
                gestorIMP.GrabaTmp("U",6,""," ","","","","","","","","","",0F);

                return true;
            }

            //================ VALORADA ===================

            if(!oAgente.getIMP().substring(8,11).trim().equals("000")){

                lcFPago = "";

                if(oAgente.getIMP().substring(8,9).trim().equals("1")){           // Imprime Importe Financiero
                    if(oPedCab.getdFinImp() != 0){
                        lcFPago = "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getdFinImp())+" Fin.)";
                    }
                }

                if(oAgente.getIMP().substring(9,10).trim().equals("1")) {         // Imprime Importe de Logistica
                    if(oPedCab.getLogImporte() != 0){
                        lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getLogImporte())+" Log.)";
                    }
                }

                if(oAgente.getIMP().substring(10,11).trim().equals("1")) {          // Imprime Gestión Documental
                    if(oPedCab.getGesFacImp() != 0){
                        lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getGesFacImp())+" Gest.)";
                    }
                }

            }else{
                lcFPago = "";
            }

            if(oPedCab.getFianza() != 0){
                lcFPago = lcFPago + "("+ String.format(Locale.getDefault(),"%.2f",oPedCab.getFianza())+" Fza.)";
            }

            // Text over 60 characters is left as it is here and is cut later.
            if (lcFPago.trim().length() <= 60){
                lcFPago  = lcFPago.trim()  + MdShared.Repite(" ",(60-lcFPago.trim().length()));             //Rellena con blancos hasta completar los 60 caracteres
            }

            //Muestra Ahorro en Compra si es positivo
            lcL = lcFPago;
            // The saving line is printed only when the general discount is positive and position
            // 42 of getcVar2() is "1". A cVar2 shorter than 43 characters throws and makes the
            // method return false.
            if((pdDtoG != 0F)  && (pdDtoG > 0F) && (oGeneral.getcVar2().substring(42,43).equals("1"))){          //Imprime ahorro

                if(!lcL.trim().equals("")) {                                                 // Si ya hay texto, el ahorro va en linea propia
                    lcAhorro = " En esta compra se ha ahorrado " + fFormataImp(pdDtoG, 6, 2) + " euros.";
                    lcAhorro = lcAhorro.trim() + MdShared.Repite(" ", 60 - lcAhorro.trim().length());   //Rellena con blancos hasta completar los 60 caracteres
                    lcAhorro = lcAhorro.substring(0, 60);
                    gestorIMP.GrabaTmp("N",1,"s",lcAhorro,lcAhorro,"","","","","","","","",0F);

                    liNLin++;

                }else {

                    lcL = " En esta compra se ha ahorrado " + fFormataImp(pdDtoG, 6, 2) + " euros.";
                }

            }

            if (lcL.trim().length() <= 60){
                lcL = lcL.trim() + MdShared.Repite(" ",60-lcL.trim().length());   //Rellena con blancos hasta completar los 60 caracteres
            }

            // Lines of 60 characters or fewer were padded to 60 above, so this cut is always in
            // range and always gives exactly 60 characters.
            lcL = lcL.substring(0,60);

            liNLin++;

            // The "s" flag is only passed when a single copy is printed.
            if(pcDos.trim().equals("0")){
                gestorIMP.GrabaTmp("N",liNLin,"s",lcL,"","","","","","","","","",0F);
            }else{
                gestorIMP.GrabaTmp("N",liNLin,"",lcL,"","","","","","","","","",0F);
            }


            //====== BLOCK DE TOTALES Y DESCUENTOS ========

            if(pcDos.trim().equals("0")){                                          //Si solo 1 copia

                boolean plFin = false;                                             //Linea de financiero ya incluida en su tipo de IVA
                boolean plHayFinImp = false;

                if(oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0){          //Si hay Financiero e hay PIVfin
                    plHayFinImp = true;
                }

                if (oPedCab.getdFinImp() != 0 && oPedCab.getFinIVA() != 0){         //Si hay Financiero e hay nueva rejilla IVA
                    plHayFinImp = true;
                }

                if(pcShLicencia.trim().equals("GDT")){
                    // GDT prints IGIC with no equivalence-surcharge (RE) columns, which matches
                    // the blank RE fields in each row.
                    lcSQL2 = " Subtotal Dto/Qto   Bases   %IGIC  Imp.IGIC                 ";
                }else{
                    lcSQL2 = " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";
                }

                liNLin++;

                gestorIMP.GrabaTmp("P",liNLin,"s",lcSQL2,"","","","","","","","","",0F);

                // This is reset before adding up fdIvSub over every tax row read.
                pdTOTSUB  = 0;

                //1       2       3       4       5       6       7         8          9      10     11      12        13        14        15        16      17      18        19        20        21        22         23         24
                //fcIvPed,fiIvEje,fcIvSer,fiIvCen,fiIvTer,fdIvNum,fiIvTip, fdIvIva, fdIvReq,fdIvSub,fdIvBaD,fdIvDto, fdIvBas,fdIvBasPV,fdIvBasTR,fdIvCiva,fdIvCivaPV,fdIvCivaTR,fdIvCreq,fdIvCreqPV,fdIvCreqTR,fdIvBasProm,fdIvCivaSC ,fdIvCreqSC.

                String lcSQL1 = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "+
                        " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " AND PedidosIVA.fcIvSer = ? AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) " +
                        " ORDER BY PedidosIVA.fiIvTip";

                // Only the order and series are bound. Every other key is formatted into the SQL
                // text. fdIvNum is written with %f and any comma is turned into a dot, because a
                // locale with a decimal comma would otherwise break the number literal. Rows where
                // base, subtotal and tax are all zero are left out.
                cLinPie2 = db.rawQuery(lcSQL1,new String[]{String.valueOf(pcPedido), String.valueOf(pcSerie)});

                if (cLinPie2.moveToFirst()){

                    // Rows are numbered from 1 and written only while the number stays below 5, or
                    // below 4 once an exempt row has been seen, which leaves a place for the
                    // exempt line. The query orders by fiIvTip, so a type 0 row comes before the
                    // taxed rows and sets hayExento before they are counted. Rows past the limit
                    // are still added to pdTOTSUB but are not printed.
                    liRenglon = 0;          //AL LLEGAR AL LIMITE SE DEJA DE COLOCAR PORQUE SE SUPERPONE, falta algo para poder mostrar todos.

                    do{

                        pcWL[0] = "";

                        liTipIva = cLinPie2.getInt(6);
                        pdTOTSUB = pdTOTSUB + cLinPie2.getFloat(9);

                        if(liTipIva == 0){

                            hayExento    = true;
                            ldBasesExto  = cLinPie2.getFloat(9);                //Subtotal
                            ldBaseDtoExto= cLinPie2.getFloat(11);               //Importe Dto
                            ldImpQueExto = cLinPie2.getFloat(12);               //Base imponible

                        }else{

                            // The financing amount is added to the row whose tax type equals
                            // getFinIVA(). plFin records that this happened, so the separate R
                            // line below is not written a second time.
                            if((liTipIva == oPedCab.getFinIVA()) && (plHayFinImp)){
                                ldFinImp    = oPedCab.getdFinImp();
                                ldFinIva    = oPedCab.getFinIVA();
                                ldFinCreq   = oPedCab.getFinCreq();
                                plFin  = true;
                            }else{
                                ldFinImp    = 0F;
                                ldFinIva    = 0F;
                                ldFinCreq   = 0F;
                            }

                            String lcTSub  = fFormataImp(cLinPie2.getFloat(9),6,2);
                            String lcTDto  = fFormataImp(cLinPie2.getFloat(11),4,oGeneral.getDeciDto());
                            String lcTBase = fFormataImp(cLinPie2.getFloat(12) + ldFinImp,5,2);
                            String lcTPIva = fFormataAImp(cLinPie2.getFloat(7) ,2,2);
                            String lcTCIva = fFormataImp(cLinPie2.getFloat(15) + ldFinIva,5,2);
                            String lcTPReq;
                            String lcTCReq;

                            if (pcShLicencia.trim().equals("GDT")){
                                lcTPReq = MdShared.Repite(" ",5);
                                lcTCReq = MdShared.Repite(" ",8);
                            }else {

                                // The RE rate and amount print only when the RE amount is
                                // non-zero. Blanks of width 5 and 8 keep the columns lined up with
                                // the header.
                                if (cLinPie2.getFloat(18) == 0f) {                 //Si hay cuota de recargo la imprimimos, si no blancos
                                    lcTPReq = MdShared.Repite(" ", 5);
                                    lcTCReq = MdShared.Repite(" ", 8);
                                } else {
                                    lcTPReq = fFormataAImp(cLinPie2.getFloat(8), 2, 2);
                                    lcTCReq = fFormataImp(cLinPie2.getFloat(18) + ldFinCreq, 5, 2);
                                }
                            }

                            lcTqueEx = lcTSub + " " + lcTDto + " " + lcTBase + " " + lcTPIva + " " + lcTCIva + " " + lcTPReq + " " + lcTCReq;

                            pcWL[0] = lcTqueEx;
                            // Each tax line is capped at 60 characters.
                            if(pcWL[0].length()>60){
                                pcWL[0] = pcWL[0].substring(0, 60);
                            }

                            liRenglon++;

                            if(!hayExento){
                                if(liRenglon < 5){                       //Todavia espacio pie
                                    gestorIMP.GrabaTmp("Q",liRenglon,"",pcWL[0],lcTSub,lcTDto,lcTBase,lcTPIva,lcTCIva,lcTPReq,lcTCReq,"","",0F);
                                }
                            } else{
                                if(liRenglon < 4) {
                                    gestorIMP.GrabaTmp("Q",liRenglon,"",pcWL[0],lcTSub,lcTDto,lcTBase,lcTPIva,lcTCIva,lcTPReq,lcTCReq,"","",0F);
                                }
                            }
                        }
                    }while(cLinPie2.moveToNext());

                }else{
                    liRenglon = 0;
                }

                cLinPie2.close();

                if(plHayFinImp){
                    if(!plFin){

                        // A financing line whose tax type matched no row. It starts with 9 and 8
                        // blanks in place of Subtotal and Dto/Qto, so its base lands under the
                        // Bases column.
                        lcSQL1 = MdShared.Repite(" ",9);
                        lcTqueEx = MdShared.Repite(" ",8);
                        ldImpQue = oPedCab.getdFinImp();
                        lcTiva = fFormataImp(ldImpQue,5,2);
                        lcL =  lcTiva;
                        ldPORiva = oPedCab.getFinPorIva();
                        lcTiva = fFormataAImp(ldPORiva,2,2);
                        lcL =  lcL + " " + lcTiva;
                        ldImpQue = oPedCab.getFinCiva();
                        lcTiva = fFormataImp(ldImpQue,5,2);
                        lcL = lcL + " " + lcTiva;

                        if (pcShLicencia.trim().equals("GDT")){
                            lcL = lcL + " " + MdShared.Repite(" ",5) + " " + MdShared.Repite(" ",8);
                        } else if(oPedCab.getFinCreq() == 0f) {
                            lcL = lcL + " " + MdShared.Repite(" ",5) + " " + MdShared.Repite(" ",8);   // no realizaba recargo equivalencia
                        } else {
                            ldPORreq = oPedCab.getFinPorReq();
                            lcTiva = fFormataAImp(ldPORreq,2,2);
                            lcL = lcL + " " + lcTiva;
                            ldImpQue = oPedCab.getFinCreq();
                            lcTiva = fFormataImp(ldImpQue,5,2);
                            lcL = lcL + " " + lcTiva;
                        }

                        pcWL[0] = lcSQL1 + " " + lcTqueEx + " " + lcL;
                        if(pcWL[0].length()>60) {
                            pcWL[0] = pcWL[0].substring(0, 60);
                        }
                        liRenglon++;

                        if(!hayExento){
                            if(liRenglon < 5){                   //Todavia espacio para Pie
                                gestorIMP.GrabaTmp("R",liRenglon,"",pcWL[0],"","","","","","","","","",0F);
                            }
                        } else {
                            if(liRenglon < 4) {
                                gestorIMP.GrabaTmp("R",liRenglon,"",pcWL[0],"","","","","","","","","",0F);
                            }
                        }
                    }
                }

                if(hayExento){

                    if(!plGasoleos){

                        lcSQL1 = fFormataImp(ldBasesExto,6,2);
                        lcTqueEx = fFormataImp(ldBaseDtoExto,4,oGeneral.getDeciDto());
                        lcTiva = fFormataImp(ldImpQueExto,5,2);
                        lcL = lcSQL1 + " " + lcTqueEx + " " + lcTiva + "  Exto.";

                        pcWL[0] = lcL;
                    }else {

                        lcSQL1 = fFormataImp(ldBasesExto,6,2);
                        lcTqueEx = fFormataImp(ldBaseDtoExto,4,oGeneral.getDeciDto());
                        lcTiva = fFormataImp(ldImpQueExto,5,2);
                        lcL = lcSQL1 + " " + lcTqueEx + " " + lcTiva + "  Bonif.RDL 6/2022.";    //Subtotal + Importe DTO + Base + Bonificacion
                        pcWL[0] = lcL ;
                    }

                    // The exempt line is written as section S, number 0, whatever the row count
                    // was. With plGasoleos set, it carries the RDL 6/2022 bonus label.
                    gestorIMP.GrabaTmp("S",0,"",pcWL[0],"","","","","","","","","",0F);

                }
            }

        }catch (Exception ex){
            return  false;
        }
        //===== TOTALIZAR =====

        try{
            // An order (Pedido) has no amount-paid column, so 11 blanks take its place.
            if(oPedCab.getDocDoc().trim().equals("Pedido")){
                lcSQL3 = "TOTAL " + pcDocuCAB + "   ";
                lcSQL2 = MdShared.Repite(" ",11);
            }else{
                boolean plDos = pcDos.trim().equals("1");
                if(plDos){
                    lcSQL3 = "TOTAL           ENTREGADO";
                }else{
                    if (oPedCab.getTipoDoc().trim().equals("D") && pcShLicencia.trim().equals("SDM")){
                        lcSQL3 = "   TOTAL DEVOL.      ENTREGADO";
                    }else{
                        lcSQL3 = "   TOTAL          PAGADO";
                    }
                }
                if(oPedCab.getTipoDoc().trim().equals("D")){
                    // Returns (TipoDoc "D") show negative amounts. For example, Pagado 12.50 is
                    // printed through fFormataDev as -12.50, and the total is negated the same way
                    // below.
                    lcSQL2 = fFormataDev(MdShared.Redondea(0f - oPedCab.getPagado(),2),7,2);
                }else{
                    lcSQL2 = fFormataImp(MdShared.Redondea(oPedCab.getPagado(),2),7,2);
                }
            }

            // In two-copy mode a blank line comes before the totals title.
            if(pcDos.trim().equals("1")){
                gestorIMP.GrabaTmp("T",0,"",MdShared.Repite(" ",60),"","","","","","","","","",0F);
            }

            gestorIMP.GrabaTmp("T",0,"d",lcSQL3,"","","","","","","","","",0F);

            if(!pcDos.trim().equals("0")){
                // When pcDos is not "0", the subtotal built from the tax rows is replaced by the
                // document total.
                pdTOTSUB = pdTOTAL;
            }

            float ImpImp = pdTOTAL;

            if(oPedCab.getTipoDoc().trim().equals("D")){
                ImpImp = 0 - pdTOTAL;
                lcSQL3 = " " + fFormataDev(ImpImp,7,2) + MdShared.Repite(" ",5) + lcSQL2 + MdShared.Repite(" ",4);
            }else{
                lcSQL3 = " " + fFormataImp(ImpImp,7,2) + MdShared.Repite(" ",5) + lcSQL2 + MdShared.Repite(" ",4);
            }

            // The totals line is limited to 30 characters. The total and the paid amount are also
            // passed as separate fields.
            if(lcSQL3.length() > 30){
                lcSQL3 = lcSQL3.substring(0,30);
            }

            gestorIMP.GrabaTmp("T",1,"d",lcSQL3,fFormataImp(ImpImp,7,2),lcSQL2,"","","","","","","",0F);

            // The signature line is left out in two-copy mode and for DSG.
            if(!pcDos.trim().equals("1")){
                if(!pcShLicencia.trim().equals("DSG")){
                    lcL = MdShared.Repite(" ",9) + "Conforme Cliente" + MdShared.Repite(" ",9) + "Conforme Vendedor" + MdShared.Repite(" ",9);
                    gestorIMP.GrabaTmp("U",0,"s",lcL,"","","","","","","","","",0F);

                }
            }

            // DSG and CHC skip these two blank V lines and get two blank X lines after the payment
            // line instead.
            if(!pcShLicencia.trim().equals("DSG")){
                if(!pcShLicencia.trim().equals("CHC")){
                    lcL = MdShared.Repite(" ",60);
                    gestorIMP.GrabaTmp("V",0,"",lcL,"","","","","","","","","",0F);
                    lcL = MdShared.Repite(" ",60);
                    gestorIMP.GrabaTmp("V",0,"",lcL,"","","","","","","","","",0F);

                }
            }

            lcFPago = "";

            //Cabeceras

            if(!oPedCab.getProveedor().trim().equals("")){
                if(!oPedCab.getAlbaranNE().trim().equals("")){
                    lcFPago = "Alb.Entrada : " + oPedCab.getAlbaranNE().trim() + MdShared.Repite(" ",15 - oPedCab.getAlbaranNE().trim().length());
                }
                if(!oPedCab.getPedidoNE().trim().equals("")){
                    lcFPago = lcFPago + "  Num.Pedido  : " + oPedCab.getPedidoNE().trim() + MdShared.Repite(" ",15 - oPedCab.getPedidoNE().trim().length());
                }
            }else{
                if(oPedCab.getDocDoc().trim().equals("Factura")){
                    if(!pcDos.trim().equals("1")){
                        // The payment-method name is looked up only for invoices in single-copy
                        // mode. If several rows match, the last one is kept.
                        String lcSQL = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " + String.format(Locale.getDefault(),"%d",oPedCab.getForPago());
                        cLinPie3 = db.rawQuery(lcSQL,null);
                        if (cLinPie3.moveToFirst()){
                            do{
                                lcFPago = cLinPie3.getString(0);

                            }while(cLinPie3.moveToNext());
                        }
                        cLinPie3.close();
                    }
                }
            }

            if(lcFPago.length() > 60){
                lcFPago = lcFPago.substring(0,60);
            }else{
                lcFPago = MdShared.RPAD(lcFPago, 60);
            }

            gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);

            if(pcShLicencia.trim().equals("DSG") || (pcShLicencia.trim().equals("CHC"))){
                lcFPago = MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);
                lcFPago = MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("X",0,"",lcFPago,"","","","","","","","","",0F);
            }

            // Extra footer text is written only when it is not blank.
            if(!pcTXTPIE1.trim().equals("")){
                gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0F);
            }

            return true;

        }catch (Exception ex) {
            return false;
        }

    }

}
