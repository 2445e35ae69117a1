package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlbCirHis;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorSeriePlus;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Series;
import quaritix.beans.SeriesPlus;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Fragment for order lines. It receives results from the article, end, EAN and barcode dialogs and
 * from the order-existence web check, and saves the order header, lines, VAT rows and stock
 * changes.
 */
public class FrmLineas extends Fragment implements  ArtiDialogFragment.onSubmitListener,
                                                    FinDialogoFragment.onSubmitListener,
                                                    DialogoEAN.onSubmitListener,
                                                    DialogoBarras.onSubmitListener,
                                                    WSComprobarExiPed.AsyncResponse {

      /**
       * These fields are static, so every FrmLineas instance shares them and they keep their
       * values after the fragment is destroyed.
       */
      private static String pcShPedido, pcShSRCD, pcShEmisor, pcShSerie, pcPIPedido, pcPISerie;
      private static float pdPINumero, pdShNumero;
      private static int   piPICentro, piPIEje, piPITermi, piShEjer, piShCentro;
      private static boolean plPedImp;
      private boolean plSWFR;
      private SQLiteDatabase db;
      private GestorAlbCirHis gestorALBCIRHIS;
      private GestorAlmacen gestorALMA;
      private GestorAlmacenTRZ gestorALMATRZ;
      private GestorAlmaWW gestorALMAWW;
      private GestorAlmaWWTRZ gestorALMAWWTRZ;
      private GestorNuevoCli gestorNuevoCli;
      private GestorPedCAB gestorPEDCAB;
      private GestorPedIVA gestorPEDIVA;
      private GestorPedLIN gestorPEDLIN;
      private GestorPedLinTRZ gestorPEDLINTRZ;
      private GestorPedImpCab gestorPedImpCab;
      private GestorSerie gestorSERIE;
      private GestorSeriePlus gestorSERIEPlus;
      private General oGeneral;
      private PedidosCab oPedidosCab;
      private Series oSerie;
      private SeriesPlus oSeriePlus;
      private String pcDos,pcQuin,pcHoja, pcCash,pcServido,
                     pcPagareNUM,pcPagareVto,
                     pcshEmpresa, pcshDelegacion,
                     pcForD, pcTipoTRZ,
                     pcNEPed,pcNEAlb,pcNEFec;
      private float pdPiePag,pdPieEfe,pdFinan,pdPivaFin, pdCIVAFin, pdPreqFin,
                    pdCREQFin,
                    pdPieLogPes,pdPieGesFac,pdPieFianza,pdPieLogVol,pdPieLogImp,pdPieLogi,
                    pdTarjeta,pdPagare,pdAppsMovil, pdTransferencia,pdPicos, pdTalon, pdOtros;
      private int   piDeciCan;

    private void ActuExiUnLoteTRZ(String pcArti,int piPreci,float pdCan,int piDos,String pcLot,
                                  float pdCanxCaj,float pdCanxEnt,String pcDocDoc,
                                  String lcar1,String lcar2,String lcar3,String lcar4,String lcar5
                                        ) {
        // Same routing as ActuExistencias for traceability stock: gestorALMAWWTRZ while the order
        // has no code, gestorALMATRZ after.
        if (!pcArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(pcArti, piPreci, lcar1, lcar2, lcar3, lcar4, lcar5, pdCan,
                        piDos, 0F, pcLot,
                        pdCanxCaj, pdCanxEnt, 0F, oPedidosCab.getTipoDoc(), pcDocDoc,
                        oGeneral.getDeciCan(), "0");

            } else {
                gestorALMATRZ.ActuAlmaTRZ(pcArti, piPreci, lcar1, lcar2, lcar3, lcar4, lcar5, pdCan,
                        piDos, 0F, pcLot,
                        pdCanxCaj, pdCanxEnt, 0F, oPedidosCab.getTipoDoc(), pcDocDoc,
                        oGeneral.getDeciCan(), "0");
            }
        }
    }

    private void GrabaDocVenta() {
/*
     Método que suma los totales de TmpIvas y los graba en la cabecera del pedido
*/
        try {
            // Totals cover all TmpIvas rows. With no rows, all five totals are written as zero.
            // pcShEmisor must be numeric text, or parseInt throws and the error is shown.
            String lcSql = "SELECT fdTmpBas, fdTmpCiva, fdTmpCreq, fdTmpBasPV, fdTmpSub " +
                    "FROM TmpIvas";
            Cursor c = db.rawQuery(lcSql, null);

            float ldBasT = 0F;
            float ldCivT = 0F;
            float ldCreT = 0F;
            float ldBpvT = 0F;
            float ldSubT = 0F;

            if (c.moveToFirst()) {
                do {
                    ldBasT = ldBasT + c.getFloat(0);   // Total Base Imponible
                    ldCivT = ldCivT + c.getFloat(1);   // Total Cuota IVA
                    ldCreT = ldCreT + c.getFloat(2);   // Total Cuota RE
                    ldBpvT = ldBpvT + c.getFloat(3);   // Base precio de venta
                    ldSubT = ldSubT + c.getFloat(4);   // Total importe sumplidos
                } while (c.moveToNext());
            }
            c.close();
            // Grabar totales en la cabecera
            gestorPEDCAB.GrabaTOTALES(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    Integer.parseInt(pcShEmisor), pdShNumero, ldBasT, ldCivT, ldCreT, ldBpvT, ldSubT,
                    pdPieLogPes, pdPieLogVol, pdPieLogImp, pdPieLogi,  // PESO, VOLUMEN, IMPORTE, LOGÍSTICA
                    pdFinan, pdPivaFin, pdCIVAFin, pdPreqFin, pdCREQFin, pdPieGesFac, pdPieFianza);  // Financiero & gestión

        } catch (Exception e) {
            AvisoYN("ERROR (GrabaDocVenta)",e.getMessage(),getActivity());
        }
    }

    /*
        Cabecera del pedido
        Cabecera del pedido Impreso (si viene de impreso se rellena el campo)
        Cursor con las linas del pedido
 */

    private boolean GrabarPedido() {
        String lcBlancos = MdShared.LPAD("",40);
        boolean llOK = false;
        try {
            // Only an order without a number is saved. FormaContador fills pcShPedido, so calling
            // this again after numbering writes nothing and returns false.
            if(pcShPedido.trim().equals("")) {
                boolean llQuinRep = false;
                // Fun must be at least 18 characters long. A shorter string throws, and the error
                // is shown instead of saving.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    if (!pcQuin.trim().equals("")) {
                        // The repeat check uses pcQuin as it stands before FormaContador, which
                        // may then replace it with a newly generated number.
                        llQuinRep = gestorPEDCAB.Repetida(pcQuin);
                    }
                }
                if(!llQuinRep) {
                    if (FormaContador()) {
                        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                            // Grabar CABECERA. Forma de Pago y Quinientos
                            gestorPEDCAB.GrabaCabeOK(pcShPedido, pdShNumero, pcForD, pdPiePag, pdPieEfe, pcQuin, pcHoja,
                                    pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros, pcPagareNUM, pcPagareVto);  // se pasan las formas de pago
                            // Graba el documento en el historico de albaranes ciegos
                            int liCiego = gestorALBCIRHIS.siguienteID();
                            String lcSql = "INSERT INTO AlbCirHis (fiHR_Ind, fcHRCod, fcHRPed, fiHREje, fcHRSer, fiHRCen, fiHRTer, fdHRNum, fcHRDocDoc, fcHRTipo) VALUES " +
                                    "("+String.format(Locale.getDefault(),"%d",liCiego)+",?,?,"+String.format(Locale.getDefault(),"%04d",piShEjer)+
                                    ",?,"+String.format(Locale.getDefault(),"%d",piShCentro)+","+String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor))+
                                    ","+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+",?,?)";
                            db.execSQL(lcSql, new Object[]{pcHoja, pcShPedido, pcShSerie,
                                    oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc()});
                        } else {
                            // Grabar CABECERA. Solo Forma de pago
                            gestorPEDCAB.GrabaCabeOK(pcShPedido, pdShNumero, pcForD, pdPiePag, pdPieEfe, oPedidosCab.getQuin(), "",
                                    pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros, pcPagareNUM, pcPagareVto);  // formas de pago
                        }
                        // Cabecera, datos Cash
                        gestorPEDCAB.GrabaCabeCash(pcShPedido, piShEjer, pcShSerie, piShCentro,Integer.parseInt(pcShEmisor), pdShNumero, pcCash);
                        // Cabecera, tipo de pedido
                        gestorPEDCAB.GrabaCabeServido(pcShPedido, piShEjer, pcShSerie, piShCentro,Integer.parseInt(pcShEmisor), pdShNumero, pcServido);
                        // CABECERA. informacion de la firma si es obligatoria
                        if(plSWFR) {
                            gestorNuevoCli.GrabaDatosDocumento(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    Integer.parseInt(pcShEmisor), pdShNumero, oPedidosCab.getDE());
                        }
                        // Grabar datos NE si tuviera
                        if (pcNEPed == null) pcNEPed = "";
                        if (pcNEAlb == null) pcNEAlb = "";
                        if (pcNEFec == null) pcNEFec = "";
                        if (!pcNEPed.trim().equals("") || !pcNEAlb.trim().equals("") || ! pcNEFec.trim().equals("")) {
                            gestorPEDCAB.GrabaCabeNE(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    Integer.parseInt(pcShEmisor), pdShNumero, pcNEAlb, pcNEPed, pcNEFec);
                        }
                        // LINEAS de pedido
                        gestorPEDLIN.GrabaLineasOK(pcShPedido, piShEjer, pcShSerie,
                                piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, pcQuin, pcHoja);
                        // Grabar las lineas de TRAZABILIDAD
                        if (!pcTipoTRZ.trim().equals("0")) {
                            gestorPEDLINTRZ.GrabaLineasOK(pcShPedido, piShEjer, pcShSerie,
                                    piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
                            // Grabar las lineas importadas de trazabilidad
                            gestorPEDLINTRZ.GrabaLineasOKImp(pcShPedido, piShEjer, pcShSerie,
                                    piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
                        }
                        // Borrar lineas con cantidades cero
                        if (pcShSRCD.substring(0, 1).trim().equals("1")) {
                            // Borrar las lineas con cantidad cero y todas las de TRAZABILIDAD
                            gestorPEDLIN.BorraLineas("", piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), 0F);
                            // Renumerar las lineas de graba el numero comprobado de lineas definitivo
                            gestorPEDLIN.Renumera(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
                            if (!pcTipoTRZ.trim().equals("0")) {
                                // Borra trazabilidad de artículos
                                gestorPEDLINTRZ.BorraLineas(lcBlancos, oGeneral.getEje(), pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);

                                // Borra trazabilidad de imputaciones
                                gestorPEDLINTRZ.BorraIMPLineas(lcBlancos, oGeneral.getEje(), pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
                            }
                        }
                        // Linea de I.V.A.
                        gestorPEDIVA.Acera(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                Integer.parseInt(pcShEmisor), pdShNumero);
                        // Registro de lineas importadas de presupuesto
                        if (plPedImp) {
                            // For an order imported from a quote, the quote's lines and then its
                            // header are removed using the PI keys, not the new order's keys.
                            gestorPedImpCab.BorraLineasPI(pcPIPedido, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero);
                            gestorPedImpCab.BorraPedido(pcPIPedido, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero);
                        }
                        // SELECT * relies on the TmpIvas column order matching the indexes used
                        // below.
                        Cursor c = db.rawQuery("SELECT * FROM TmpIvas", null);
                        if (c.moveToFirst()) {
                            do {
                                // A row is written only when column 6, 3 or 9 (cfin, creq, desd)
                                // is nonzero, so a row with only base and VAT amounts is skipped.
                                // Every amount is rounded to 2 decimals.
                                if (c.getFloat(6) != 0F || c.getFloat(3) != 0F || c.getFloat(9) != 0F ) {
                                    int liReg = gestorPEDIVA.siguienteID();
                                    gestorPEDIVA.GrabaLinea(liReg,pcShPedido,piShEjer,pcShSerie,piShCentro,
                                            Integer.parseInt(pcShEmisor),pdShNumero,(int) c.getInt(0), //civa
                                            MdShared.Redondea(c.getFloat(1),2),MdShared.Redondea(c.getFloat(2),2),   // biva,civa
                                            MdShared.Redondea(c.getFloat(3),2),MdShared.Redondea(c.getFloat(4),2),   // creq,cbru
                                            MdShared.Redondea(c.getFloat(5),2),MdShared.Redondea(c.getFloat(6),2),   // dfin,cfin
                                            MdShared.Redondea(c.getFloat(7),2),MdShared.Redondea(c.getFloat(8),2),   // pfin,bfin
                                            MdShared.Redondea(c.getFloat(9),2),MdShared.Redondea(c.getFloat(10),2),  // desd,regr
                                            MdShared.Redondea(c.getFloat(11),2),MdShared.Redondea(c.getFloat(12),2), // rgco,core
                                            MdShared.Redondea(c.getFloat(13),2),MdShared.Redondea(c.getFloat(14),2), // bre3,poRE
                                            MdShared.Redondea(c.getFloat(15),2),MdShared.Redondea(c.getFloat(16),2), // dtr1,lre1
                                            MdShared.Redondea(c.getFloat(17),2));                                  // dpag
                                }
                            } while (c.moveToNext());
                        }
                        c.close();
                        llOK = true;
                    } else {
                        Aviso("", "Error en tabla contadores");
                    }
                } else {
                    Aviso("", "Numero Quinientos Repetido");
                }
            }
        } catch (Exception e) {
            // Writes done before an exception are not undone here. The user only sees the message,
            // and false is returned.
            AvisoYN("ERROR (GrabarPedido)"+e.getMessage(),e.getMessage(),getActivity());
        }
        return llOK;
    }

    private void ActuExistencias(String pcArti, int piPreci, float pdCan ,int piDos,String pcLot,
                               float pdCanxCaj,float pdCanxEnt,String pcDocDoc) {
        // "***" marks a department line, which moves no stock. While pcShPedido is empty the
        // change goes through gestorALMAWW. Once the order has a code it goes through gestorALMA.
        if (!pcArti.trim().equals("***")) {      // Si no es departameto
            if (pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(pcArti,piPreci,pcDos,pdCan,piDos, pcLot,
                        pdCanxCaj, pdCanxEnt,oPedidosCab.getTipoDoc(),pcDocDoc,oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(pcArti,piPreci,pcDos,pdCan,piDos, pcLot,
                        pdCanxCaj, pdCanxEnt,oPedidosCab.getTipoDoc(),pcDocDoc,oGeneral.getDeciCan());
            }
        }
    }

    /**
     * Sums stock for the code, padded to 15 characters, and the presentation: ALMACEN quantities
     * plus ALMAWW moves with fcWWDOS '0'. Returns true when the total covers the request, equality
     * included. With 10 in stock and -3 pending the total is 7, so 7 is enough and 8 is not.
     */
    private boolean HayExistencias(String pcArti, int piPreci, float pdCan) {
        /*
            Funcion que devuelve falso si no hay existencias suficientes en almacen de ese artículo
         */
        pcArti = MdShared.LPAD(pcArti,15);
        boolean llOK = false;
        float ldCanAlm = 0;
        String lcSql = "SELECT fdAlmCan, fdAlmUni FROM ALMACEN "+
                "WHERE fcAlmCod= ? AND fiAlmPres = "+piPreci;
        Cursor c = db.rawQuery(lcSql, new String[]{pcArti});
        // Recorremos el cursor hasta que no haya más registros
        if (c.moveToFirst()) {
            do {
                ldCanAlm = ldCanAlm + c.getFloat(0); //  Existencias dentro de base
            } while (c.moveToNext());
        }
        c.close();
        lcSql = "SELECT fdWWCan FROM ALMAWW WHERE fcWWCod= ? AND fiWWPres = "+piPreci+" AND fcWWDOS = '0'";
        c = db.rawQuery(lcSql, new String[]{MdShared.LPAD(pcArti,15)});
        // Recorremos el cursor hasta que no haya más registros
        if (c.moveToFirst()) {
            do {
                ldCanAlm = ldCanAlm + c.getFloat(0); //  Existencias dentro de base
            } while (c.moveToNext());
        }
        c.close();
        float ldRetorno = ldCanAlm - pdCan;
        if (!(ldRetorno<0)) {
            llOK = true;
        }
        c.close();
        return llOK;
    }

    /**
     * Applies every working stock row to the stock tables, using columns 4 and 5 of AlmaWW and
     * columns 11 and 9 of AlmaWWTRZ. For document type "V" the amounts are negated.
     */
    private void ExistenciasFIN() {
      try {
        String lcTipoDoc = oPedidosCab.getTipoDoc();
        Cursor c = db.rawQuery("SELECT * FROM AlmaWW", null);
        float ldPedido;
        float ldBase;
        String lcArti;
        int liPres;
        if (c.moveToFirst()) {
            do {
                ldPedido  = c.getFloat(4);
                ldBase  = c.getFloat(5);
                if(lcTipoDoc.trim().equals("V")) {
                    ldPedido  = 0F - ldPedido;
                    ldBase  = 0F - ldBase;
                }
                lcArti    = c.getString(1);
                liPres    = c.getInt(2);
                gestorALMA.ActuAlmacen(lcArti,liPres,pcDos, ldPedido ,ldBase, "R",0F , 0F, lcTipoDoc, "R",piDeciCan);
            }while (c.moveToNext());
        }
        c.close();
        if (!pcTipoTRZ.trim().equals("0")) {
            // Vamos a acerar las existencias de trazabilidad
            c = db.rawQuery("SELECT * FROM AlmaWWTRZ", null);
            if (c.moveToFirst()) {
                do {
                    ldPedido = c.getFloat(11);
                    ldBase = c.getFloat(9);
                    if(lcTipoDoc.trim().equals("V")) {
                        ldPedido = 0F - ldPedido;
                        ldBase = 0F - ldBase;
                    }
                    lcArti = c.getString(1);
                    liPres = c.getInt(2);
                    // Vamos a cargar las existencias
                    gestorALMATRZ.ActuAlmaTRZ(lcArti, liPres, c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                            ldPedido, ldBase, 0F, "R", 0F, 0F, 0F, lcTipoDoc, "R", piDeciCan, "0");

                } while (c.moveToNext());
            }
            c.close();
        }
        // Acerado on both working tables runs only after every row has been applied. An exception
        // stops before this point.
        gestorALMAWW.Acerado();
        gestorALMAWWTRZ.Acerado();
      } catch(Exception e) {
        AvisoYN("ERROR (ExistenciasFIN)",e.getMessage(),getActivity());
      }
    }

    private boolean FormaContador() {
        boolean llOK = false;
        try {
            pcShPedido = "";
            pcForD = "SEDCN000000000-";
            float ldConta = 0;
            oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(), oPedidosCab.getSerie()); // Registro con datos del contador
            if (oSerie != null) {
                // The counter is incremented and stored before the code is built, so a number is
                // used up even if the order is not saved afterwards. pcDos "1" uses the Reci
                // counter, the For2 format and ActuContadorB. Any other value uses Conta, For1 and
                // ActuContadorA.
                if(pcDos.trim().equals("1")) {
                    ldConta = oSerie.getReci();
                    pcForD = oSerie.getFor2();
                    ldConta = ldConta + 1;
                    gestorSERIE.ActuContadorB(oPedidosCab.getCentro(),oPedidosCab.getSerie(),ldConta);
                } else {
                    ldConta = oSerie.getConta();
                    pcForD = oSerie.getFor1();
                    ldConta = ldConta + 1;
                    gestorSERIE.ActuContadorA(oPedidosCab.getCentro(),oPedidosCab.getSerie(),ldConta);
                }
                String lcDato;
                // Builds the document code from the first 14 characters of the series format.
                // Positions holding "0" are skipped, and character 14 is a separator added after
                // each token. E, D, C, T, A, J and N are zero-padded to 3, 2, 3, 2, 4, 2 and 7
                // digits. For format "SEDCN000000000-", series "A", company 1, branch 2, centre 3
                // and counter 42, the result is "A-001-02-003-0000042-".
                for (int liBase = 0; liBase < 14; liBase++) {
                    if (!pcForD.substring(liBase, liBase + 1).trim().equals("0")) {
                        lcDato = pcForD.substring(liBase, liBase + 1);
                        if (lcDato.trim().equals("E"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcshEmpresa));
                        if (lcDato.trim().equals("D"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcshDelegacion));
                        if (lcDato.trim().equals("A"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje());
                        if (lcDato.trim().equals("J")) {
                            int liEje = oPedidosCab.getEje() - 2000;
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%02d", liEje);
                        }
                        if (lcDato.trim().equals("S"))
                            pcShPedido = pcShPedido + oPedidosCab.getSerie();
                        if (lcDato.trim().equals("C"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%03d", oPedidosCab.getCentro());
                        if (lcDato.trim().equals("T"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor));
                        if (lcDato.trim().equals("N"))
                            pcShPedido = pcShPedido + String.format(Locale.getDefault(), "%07.0f", ldConta);
                        if (lcDato.trim().equals("X"))
                            pcShPedido = pcShPedido + "*";

                        // Si viene un digito hay que meterlo sin formato
                        if (!pcForD.substring(14, 15).equals("0")) {
                            if (pcForD.substring(liBase, liBase + 1).equals("X")) { // Si viene una X
                                if (pcForD.substring(liBase, liBase + 1).equals("X") && pcDos.trim().equals("1")) {
                                    pcShPedido = pcShPedido + pcForD.substring(14, 15);
                                }
                            } else {
                                pcShPedido = pcShPedido + pcForD.substring(14, 15);   // Concatenar Digito
                            }
                        }
                    }
                }
                pcShPedido = pcShPedido.trim();
                pdShNumero  = ldConta;
                // Si lleva digito separador, se quita el ultimo añadido
                if (!pcShPedido.trim().equals("") && !pcForD.substring(14, 15).trim().equals("0")) {
                    int liLon = pcShPedido.length();
                    pcShPedido = pcShPedido.substring(0, liLon - 1);
                }
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    if (oPedidosCab.getSubv().trim().equals("1")) {
                        oSeriePlus = gestorSERIEPlus.LeeSerie("Q");
                        Float ldConQuin = oSeriePlus.getdConta() + 1;
                        gestorSERIEPlus.ActuContadorA("Q",ldConQuin);
                        // The quinientos number is a two-digit year, a two-digit emitter and a
                        // seven-digit counter from the "Q" series. Year 2024, emitter 5 and
                        // counter 123 give "24050000123". It replaces any pcQuin already set.
                        pcQuin = String.format(Locale.getDefault(), "%02d", oPedidosCab.getEje() - 2000);
                        pcQuin = pcQuin + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor));
                        pcQuin = pcQuin + String.format(Locale.getDefault(), "%07.0f", ldConQuin);
                    }
                }
                llOK = true;
            }
        } catch (Exception e) {
            AvisoYN("ERROR (FormaContador)",e.getMessage(),getActivity());
        }
        return llOK;
    }

 }
