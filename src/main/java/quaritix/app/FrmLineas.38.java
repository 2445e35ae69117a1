package quaritix.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedENV;
import quaritix.bbdd.GestorTmpEnv;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

/**
 * Fragment for the lines of an order; it receives results from the article, end, EAN and barcode
 * dialogs and from the order-existence web service.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private GestorPedCAB gestorPEDCAB;
    private GestorTmpXml gestorTMPXML;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpEnv gestorTMPENV;
    private GestorPedENV gestorPEDENV;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    /**
     * These key fields are static, so every instance of this fragment shares the same current
     * order.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcShPedido;
    private int piDeciCan;
    public ServicioGPS ServGPS;
    private int piXXOrden;
    private int piXXRuta;
    private boolean plshServicioGPS;
    private int  piEnvNum;
    private int  piCliGesEnvases;
    private String pcDos;

    private boolean  plResul;
    private String pcWLote;
    private String pcWFeCon;
    private String pcWFeCad;
    private String pcWFeEnv;
    private String pcWFeFab;

    private void GeneraDatTRZ() {
        gestorTMPXML.Acerado();
        pcWLote = MdShared.LPAD("(*****)",20);
        pcWFeCon = "";
        pcWFeCad = "";
        pcWFeFab = "";
        // getFun() must be at least 17 characters long, or substring throws. Positions 15-16 hold
        // the code that chooses how the lot is built.
        String cExTrz     = oGeneral.getFun().substring(15,17);
        // Codes 00 and 99 leave the lot unpadded. GrabaXml trims and re-pads it to 20 anyway, so
        // lookups still match.
        if (cExTrz.trim().equals("00") || cExTrz.trim().equals("99") ) { pcWLote = "(*****)"; }
        if (cExTrz.trim().equals("03")) { pcWLote = MdShared.LPAD(oPedidosCab.getFecha(),20); }
        if (cExTrz.trim().equals("04")  || cExTrz.trim().equals("05")) {
            pcWLote = MdShared.LPAD(oPedidosCab.getFecha() + "-1",20);
        }
        if (oGeneral.getTrzPedi().substring(2,3).trim().equals("1") ) {
            // This is today plus 365 days, rearranged from dd/MM/yyyy to yyyyMMdd so the dates
            // sort as text. Position 2 of getTrzPedi enables the consumption date.
            pcWFeCon = new SimpleDateFormat("dd/MM/yyyy").format(MasDiasFecha(new Date(),
                    365));
            pcWFeCon = pcWFeCon.substring(6,10) + pcWFeCon.substring(3,5) + pcWFeCon.substring(0,2);
        }
        // Position 1 of getTrzPedi enables the expiry date, with the same one-year offset and
        // format.
        if (oGeneral.getTrzPedi().substring(1,2).trim().equals("1") ) {
            pcWFeCad = new SimpleDateFormat("dd/MM/yyyy").format(MasDiasFecha(new Date(),
                    365));
            pcWFeCad = pcWFeCad.substring(6,10) + pcWFeCad.substring(3,5) + pcWFeCad.substring(0,2);
        }
        if (oGeneral.getTrzPedi().substring(4,4).trim().equals("1") ) {
            pcWFeFab = new SimpleDateFormat("dd/MM/yyyy").format(MasDiasFecha(new Date(),
                    365));
            pcWFeFab = pcWFeFab.substring(6,10) + pcWFeFab.substring(3,5) + pcWFeFab.substring(0,2);
        }
    }

    private void GrabaXml(String prCodigo,Integer piPres,float pdCantidad,
                          float pdUnidades,float pdUnidadesSin) {

        int liNumXml,liXMLInd;

        // The lot is always compared and stored padded to 20, so a trimmed and an untrimmed lot
        // resolve to the same row.
        pcWLote = MdShared.LPAD(pcWLote.trim(),20);
        // A new row is inserted only when no row has the same article, presentation and lot.
        // Otherwise the amounts are added to the existing row.
        if (ExecuteScalar("SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = " + DatabaseUtils.sqlEscapeString(prCodigo) + "  " +
                " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d",piPres) +
                " AND TmpXml.fcXmlLote = " + DatabaseUtils.sqlEscapeString(pcWLote))  == 0) {

            // MAX on an empty table returns NULL. getInt then yields 0, so the first row gets
            // index 1. An aggregate always returns one row, so moveToFirst succeeds.
            Cursor cursor = db.rawQuery("SELECT MAX(fiXml_Ind) FROM TmpXml",null);
            if (cursor.moveToFirst()) { liXMLInd = cursor.getInt(0); }
            else                      { liXMLInd = 0; }
            cursor.close();
            liNumXml = ExecuteScalar("SELECT TmpXml.fcXmlCodigo FROM TmpXml " +
                    " WHERE TmpXml.fcXmlCodigo  = " + DatabaseUtils.sqlEscapeString(prCodigo) + "  " +
                    " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d",piPres));
            String cQry = "INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, " +
                    "fdXmlCan, fcXmlLote, fcXmlFecCad, fcXmlFecCon," +
                    "fcXmlFecEnv,fcXmlFecFab,fdXmlSin) VALUES (" +
                    String.format(Locale.getDefault(),"%d",liXMLInd + 1) + "," +
                    "?," +
                    piPres + "," +
                    liNumXml + "," +
                    MdShared.FloatToString(pdUnidades, 0) + "," +
                    MdShared.FloatToString(pdCantidad, piDeciCan) + "," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    MdShared.FloatToString(pdUnidadesSin,piDeciCan) + ")" ;
            // The bound values must follow the placeholder order: code, lot, expiry, consumption,
            // packaging and manufacturing dates.
            db.execSQL(cQry, new Object[]{prCodigo, pcWLote, pcWFeCad, pcWFeCon, pcWFeEnv, pcWFeFab});
        }
        else {
            //  Tengo ya registros de este artículo con el mismo lote,
            // Recupera la cantidad que ya tengo registrada.
            float liCant;
            Cursor cursor;
            String cQry = "SELECT TmpXml.fdXmlCan FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  " +
                    " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d",piPres) +
                    " AND TmpXml.fcXmlLote = ?";
            cursor = db.rawQuery(cQry, new String[]{prCodigo, pcWLote});
            liCant = 0;
            if (cursor.moveToFirst()) {
                liCant = cursor.getFloat(0);
            }
            cursor.close();
            // Se recuperan las unidades que hay actualmente
            cQry = "SELECT TmpXml.fdXmlUnd FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  " +
                    "AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d",piPres) +
                    " AND TmpXml.fcXmlLote = ?" ;
            cursor = db.rawQuery(cQry, new String[]{prCodigo, pcWLote});
            float dUnidades =0;
            if (cursor.moveToFirst()) { dUnidades = cursor.getFloat(0); }
            cursor.close();
            cQry = "SELECT TmpXml.fdXmlSin FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ? " +
                    " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d",piPres) +
                    " AND TmpXml.fcXmlLote = ?" ;
            cursor = db.rawQuery(cQry, new String[]{prCodigo, pcWLote});
            float dSinCargo = 0;
            if (cursor.moveToFirst()) {dSinCargo=cursor.getFloat(0); }
            cursor.close();
            // The stored units, quantity and free units each get the new amounts added to them.
            // For example, 5 stored plus 3 new writes 8.
            cQry = "UPDATE TmpXml SET fdXmlUnd = " + MdShared.FloatToString(pdUnidades+dUnidades, 0) +
                    ", fdXmlCan = " + MdShared.FloatToString(pdCantidad+liCant, 0) +
                    ", fdXmlSin = " + MdShared.FloatToString(pdUnidadesSin+dSinCargo, 0) +
                    " WHERE TmpXml.fcXmlCodigo  = ? AND TmpXml.fiXmlPres = " +
                    String.format(Locale.getDefault(),"%03d",piPres) + " " +
                    "AND TmpXml.fcXmlLote = ?" ;
            db.execSQL(cQry, new Object[]{prCodigo, pcWLote});
        }
    }

    private void OpenClose(String prCerrar) {
        try {
            plResul = true;
            // "0" reopens the order and clears the pending-traceability flag. Any other value
            // closes it with "1".
            if (prCerrar.trim().equals("0")) {
                /// Abrimos el Cliente
                if (plResul) {
                    getActivity().setTitle ("Ventas");
                    // If pcShEmisor is not numeric, parseInt throws before GrabaEstado runs, so
                    // neither the state nor the flag changes. The exception is only printed.
                    gestorPEDCAB.GrabaEstado(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero,"0");
                    oPedidosCab.setPenTRZ("0");
                }
            } else {
                if (plResul) {
                    gestorPEDCAB.GrabaEstado(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero,"1");
                    oPedidosCab.setPenTRZ("1");

                }
            }
        } catch(Exception e) { e.printStackTrace();
        }
    }

    /*****************
     * FUNCIONES DE LOS ENVASES
     * Intent invoca - FrmEnvases con los datos del pedido.
     **/

    private void Envases () {
        Intent i = new Intent(getActivity(), FrmEnvases.class);
        i.putExtra("Pedido",pcShPedido);
        i.putExtra("Ejercicio",oGeneral.getEje());
        i.putExtra("Serie",pcShSerie);
        i.putExtra("Centro",piShCentro);
        i.putExtra("Terminal",pcShEmisor);
        i.putExtra("Numero",pdShNumero);
        i.putExtra("Tarifa",oPedidosCab.getTari());
        i.putExtra("Accion","Venta"); // Para los envases de venta.
        i.putExtra("Recarga",0);
        i.putExtra("ParCliEnvases",piCliGesEnvases);
        startActivity(i);
    }
    /**
     * The result goes to piEnvNum, not to the piNumero argument. If prFuncion is neither "B" nor
     * "N", the passed piNumero is stored unchanged.
     */
    private void fxEnvaPeso(String prFuncion,float pdPeso1,float pdPeso2,float pdCantidad,
                            int piNumero,float pdUnidades){
        if (prFuncion.trim().equals("B") )  {
            piNumero  = 0;
            // For "B": a quantity of 0 or less gives 0, and a quantity below pdPeso1 gives 1.
            // Otherwise counting starts at 2 and rises until the count times (pdPeso1+pdPeso2)
            // reaches the quantity. For example, weights 10 and 2 with quantity 30 give 3, since
            // 2*12=24<30 and 3*12=36.
            if (pdCantidad > 0 ) {
                if (pdCantidad >= pdPeso1) {
                    float dPesoTotal = pdPeso1 + pdPeso2;
                    piNumero = 1;
                    do {
                        piNumero++;
                    } while ((piNumero*dPesoTotal) < pdCantidad);
                } else {
                    piNumero = 1;
                }
            }
        }

        // For "N" with pdPeso2 > 0: when the quotient is not whole, the count moves one step past
        // the integer part toward the quotient. So 25/10 = 2.5 gives 3. A pdPeso2 of 0 or less
        // skips this branch.
        if (prFuncion.trim().equals("N") && pdPeso2 > 0 ) {
            float dCociente = pdCantidad / pdPeso2;
            piNumero = (int) TruncaENT(dCociente);
            float dNumero = piNumero;
            if (dCociente != dNumero) {
                if (dCociente > dNumero) {
                    piNumero++;
                } else {
                    piNumero--;
                }
            }
        }
        piEnvNum = piNumero;
    }

    // Graba los envases de la tabla temporal en la relación línea/envase
    private void GrabarEnvases() {
        int liID;
        String cQry,cQry2;
        try {
            // Documents other than "Pedido" first reverse the stock of the lines already saved.
            // This must happen before BorraLineas deletes them, or their quantities are lost.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") ) {
                cQry2 = "SELECT * from EnvaseLin " +
                        "WHERE EnvaseLin.fcLevPedido = ? " +
                        "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) + " " +
                        "AND EnvaseLin.fcLevSerie = ? " +
                        "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",piShCentro) + " " +
                        "AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " " +
                        "AND EnvaseLin.fdLevNumero = " +
                        String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
                // Columns are read by position from SELECT *, so indexes 9, 10, 18 and 19 depend
                // on the EnvaseLin column order.
                Cursor cursor1 = db.rawQuery(cQry2, new String[]{pcShPedido, pcShSerie});
                if (cursor1.moveToFirst()) {
                    do {
                        float dCantEnv = cursor1.getFloat(18);
                        float dDevEnv  = cursor1.getFloat(19);
                        if ( dCantEnv != 0 ) {ActuExistencias(cursor1.getString(9),cursor1.getInt(10),0,0,"R",dCantEnv,0,"R");}
                        if ( dDevEnv != 0 )  {ActuExistencias(cursor1.getString(9),cursor1.getInt(10),0,0,"R",dDevEnv,0,"R");}
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }
            // Saved lines are always deleted and then rebuilt from TmpEnvase, for "Pedido"
            // documents too.
            gestorPEDENV.BorraLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            Cursor cursor1 = db.rawQuery("SELECT * FROM TmpEnvase", null);
            if (cursor1.moveToFirst()) {
                do {
                    // The ID is requested once per row, inside the loop, so each inserted line
                    // gets its own fiLev_Ind.
                    liID = gestorPEDENV.siguienteID();
                    cQry = "INSERT INTO EnvaseLin(fiLev_Ind, fcLevPedido, fiLevEje, fcLevSerie, fiLevCentro," +
                            " fiLevTermi, fdLevNumero, fcLevDoc, fcLevTip, " +
                            "fcLevArt, fiLevPres, fcLevDOS, fcLevDesc, fcLevTiva," +
                            " fcLevDtoPP, fcLevSwDep, fdLevEnt, fdLevRec, fdLevDepo," +
                            " fdLevVenta, fdLevPrecio, fdLevFianza, fdLevTarCli, fdLevFianCli, fdLevImpo ) VALUES (" +
                            String.format(Locale.getDefault(), "%d", liID) + "," +
                            "?," + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                            String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                            String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                            "?," + "?," +
                            "?," + cursor1.getInt(2) + "," +
                            "?," + "?," +
                            "?," + "?," +
                            "?," + MdShared.FloatToString(cursor1.getFloat(7), 2) + "," +
                            MdShared.FloatToString(cursor1.getFloat(8), 2) + "," + MdShared.FloatToString(cursor1.getFloat(9), 2) + "," +
                            MdShared.FloatToString(cursor1.getFloat(10), 2) + "," +
                            MdShared.FloatToString(cursor1.getFloat(11), 2) + "," + MdShared.FloatToString(cursor1.getFloat(12), 2) + "," +
                            MdShared.FloatToString(cursor1.getFloat(14), 2) + "," + // Tarifa Cliente
                            MdShared.FloatToString(cursor1.getFloat(15), 2) + "," + // Fianza  Cliente
                            MdShared.FloatToString(cursor1.getFloat(13), 2) + ")";  // Importe Envase

                    // The bound values must follow the "?" order in the INSERT: order, series,
                    // doc, type, article, pcDos, description, VAT, early-payment discount, deposit
                    // switch.
                    db.execSQL(cQry, new Object[]{pcShPedido, pcShSerie,
                            oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(),
                            cursor1.getString(1), pcDos, cursor1.getString(3),
                            cursor1.getString(4), cursor1.getString(5), cursor1.getString(6)});
                    // New stock movements are applied only after the row is written. They use
                    // TmpEnvase positions 9 and 10 as the quantity argument, while the reversal
                    // above passes them in the sixth argument.
                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                        // Actualizo el stock.
                        float dCantEnv = cursor1.getFloat(9);
                        float dDevEnv  = cursor1.getFloat(10);
                        if ( dCantEnv != 0 ) { ActuExistencias(cursor1.getString(1), cursor1.getInt(2), dCantEnv,0,"R",0,0,"R"); }
                        if ( dDevEnv != 0 )  { ActuExistencias(cursor1.getString(1), cursor1.getInt(2), dDevEnv,0,"R",0,0,"R");}
                    }

                } while (cursor1.moveToNext());
            }
            cursor1.close();
        } catch (Exception e) { AvisoYN("ERROR (GrabarEnvases)", e.getMessage(), getActivity());    }
    }

    private void RecuperaEnvases() {
        try{
            // TmpEnvase is cleared and reloaded only for non-"Pedido" documents. For "Pedido" it
            // keeps its current content.
            if ( !oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                String cQry = "DELETE FROM TmpEnvase";
                db.execSQL(cQry);
                cQry = "SELECT * from EnvaseLin WHERE EnvaseLin.fcLevPedido = ? " +
                        "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) + " " +
                        "AND EnvaseLin.fcLevSerie = ? " +
                        "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",piShCentro) + " " +
                        "AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) + " " +
                        "AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");
                Cursor cursor1 = db.rawQuery(cQry, new String[]{pcShPedido, pcShSerie});
                if (cursor1.moveToFirst()) {
                    do {
                        cQry = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, " +
                                "fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, " +
                                "fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES (" +
                                gestorTMPENV.siguienteID() + ", ?," +
                                String.format(Locale.getDefault(), "%03d", cursor1.getInt(10)) + " ," +
                                "?," +
                                "?," +
                                "?," +
                                "?," +
                                MdShared.FloatToString(cursor1.getFloat(16), oGeneral.getDeciCan()) + "," +
                                MdShared.FloatToString(cursor1.getFloat(17), oGeneral.getDeciCan()) + "," +
                                MdShared.FloatToString(cursor1.getFloat(18), oGeneral.getDeciCan()) + "," +
                                MdShared.FloatToString(cursor1.getFloat(19), oGeneral.getDeciCan()) + "," +
                                MdShared.FloatToString(cursor1.getFloat(20), oGeneral.getDeciPre()) + " ," +
                                MdShared.FloatToString(cursor1.getFloat(21), oGeneral.getDeciPre()) + "," +
                                MdShared.FloatToString(cursor1.getFloat(24), 2) + "," +
                                MdShared.FloatToString(cursor1.getFloat(22), oGeneral.getDeciPre()) + " ," +
                                MdShared.FloatToString(cursor1.getFloat(23), oGeneral.getDeciPre()) + ")";
                        // A space is prepended to the value stored in fcEnvTiV.
                        db.execSQL(cQry, new Object[]{cursor1.getString(9), cursor1.getString(12),
                                " " + cursor1.getString(13), cursor1.getString(14), cursor1.getString(15)});
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }
            // This deletion runs for every document type, after TmpEnvase has been loaded. The
            // saved lines then exist only in TmpEnvase until GrabarEnvases writes them back.
            gestorPEDENV.BorraLineas  (pcShPedido, piShEjer,pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
        } catch (Exception e) { AvisoYN("ERROR (GrabarEnvases)", e.getMessage(), getActivity());    }
    }

    private void GrabaAuditoria(int piSwTipo){

        // The field is reset on each call so an earlier service instance is never reused.
        ServGPS=null;
        if (plshServicioGPS) {ServGPS = new ServicioGPS(getActivity());}
        // A GPS audit record is written only when the GPS service is enabled and a location is
        // available. Otherwise the plain audit record is written.
        if (ServGPS != null && ServGPS.canGetLocation()) {
            gestorAUDIGPS.Graba(piSwTipo, oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,
                    pcShPedido,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,"", ServGPS.getLatitude(),ServGPS.getLongitude());

        } else {

            gestorAUDI.Graba(piSwTipo, oPedidosCab.getCliente(),oPedidosCab.getDE(),piXXRuta,piXXOrden,
                    pcShPedido,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(),0,"");

        }
        // The service is stopped whenever it was created, even if it gave no location.
        if (ServGPS != null) {ServGPS.stopUsingGPS();}
    }


}
