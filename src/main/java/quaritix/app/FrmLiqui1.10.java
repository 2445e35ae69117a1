package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Liquidación de pedidos hechos.
 * Prepara las líneas de impresión del cierre de liquidación.
 */

public class FrmLiqui1 extends Fragment {

    /**
     * Selects the unit the whole-unit column is expressed in, and the matching header label.
     */
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;
    /**
     * Choose which document types are included: Pedido, Factura, Albaran and Nota Entrega.
     */
    private CheckBox chkP, chkF, chkA, chkNE;

    private SQLiteDatabase db;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;

    /**
     * Index of the last print line written. It is shared by every section so that printed lines
     * keep their order.
     */
    private int piInd;
    private int piDeciCan;
    private Agente oAgente;


    /**
     * Fills TmpW with the lines of every selected document. It then writes the sold-articles
     * section to the print table at 48 columns: a header, one line per TmpW row and a total count.
     */
    private void CargaART2(){
        int iSalto, iTDocum;
        String sCadImpresion;
        String sArtImp, sDesComers, sTotalImp;
        float fUniVenta, fTotCompra;
        float fTotCompraAux, fdiferencia;

        // Any exception, such as a null column or a short LIN, is shown with Aviso and ends the
        // method. Lines already passed to gestorIMP, and the advanced piInd, stay as they are.
        try {
            gestorTMPW.Acerado();

            String sQuery;
            sQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";


            // Documents are visited in order of movement date and time.
            Cursor oCursor = db.rawQuery(sQuery, null);
            if (oCursor.moveToFirst()) {
                String TipoDoc = "";
                do {
                    TipoDoc = oCursor.getString(7);
                    String sTipoVeCo = oCursor.getString(8);

                    boolean bLeo = true;
                    // Each document type can be excluded with its check box. A type matching none
                    // of the four labels is always read. The comparison uses the trimmed text.
                    if ((TipoDoc.trim().equals("Pedido")) && (!chkP.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Factura")) && (!chkF.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Albaran")) && (!chkA.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Nota Entrega")) && (!chkNE.isChecked())) {
                        bLeo = false;
                    }
                    if (bLeo) {
                        // fcPed and fcSer go in as bound arguments, while the numeric keys are
                        // written into the text. fdNum is formatted with the default locale, which
                        // may use a comma as the decimal separator, so commas become dots: 125.0
                        // gives "125,000000" and then "125.000000". fiEje is zero-padded to four
                        // digits, so 7 becomes 0007.
                        sQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm," +
                                " fiOfeTip, fiPrETipo, fiSubLinea " +
                                " FROM PedidosLin " +
                                " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oCursor.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oCursor.getFloat(5)).replace(",",".") +
                                " ORDER BY fiLinea, fiSubLinea ";

                        Cursor oCursor2 = db.rawQuery(sQuery, new String[]{
                                String.valueOf(oCursor.getString(0)),
                                String.valueOf(oCursor.getString(2))});
                        if (oCursor2.moveToFirst()) {
                            float fdCanCompra = 0;
                            float fdCanDevol = 0;
                            int fiUnd = 0;
                            do {
                                boolean bLeoDos = true;
                                if (oCursor2.getInt(14)==2 || oCursor2.getInt(15)==2) {
                                    if (oCursor2.getInt(16)==0)
                                        bLeoDos = true;
                                    else
                                        bLeoDos = false;
                                }
                                if (bLeoDos) {
                                    // Lines coded "***" are never copied to TmpW.
                                    if (!oCursor2.getString(0).trim().equals("***")) {
                                        // For sale documents (fcTipoDoc "V"), positive quantities
                                        // count as sold. Zero or negative ones count only when
                                        // fcRecu is "R". Nothing is counted as returned.
                                        if (sTipoVeCo.trim().equals("V")){
                                            if (oCursor2.getFloat(2) > 0) {
                                                fdCanCompra = oCursor2.getFloat(2);
                                                fiUnd = oCursor2.getInt(3);
                                            } else {
                                                if (oCursor2.getString(4).trim().equals("R")) {
                                                    fdCanCompra = oCursor2.getFloat(2);
                                                    fiUnd = oCursor2.getInt(3);
                                                } else {
                                                    fdCanCompra = 0;
                                                }
                                            }
                                            fdCanDevol = 0;
                                        } else{
                                            // Any other fcTipoDoc counts only "R" lines, as
                                            // returns with the unit negated. Other lines are still
                                            // written, with both quantities at zero.
                                            if (oCursor2.getString(4).trim().equals("R")) {
                                                fdCanDevol = oCursor2.getFloat(2);
                                                fiUnd =  0 - oCursor2.getInt(3); //CONVERTIR A NEGATIVO LA UNIDAD ;
                                                fdCanCompra = 0;
                                            } else {
                                                 fdCanCompra = 0;
                                                 fdCanDevol = 0;
                                            }
                                        }

                                        // Each order line gets its own new ID in TmpW.
                                        int siguienteID = gestorTMPW.siguienteID();

                                        gestorTMPW.ActuW(siguienteID,
                                                oCursor2.getString(0),      //fcWCod
                                                oCursor2.getInt(1),         //fiWPres
                                                oCursor2.getString(5),      //fcWDes
                                                fdCanCompra,                //fdWCanVen
                                                fdCanDevol,                 //fdWCanDev
                                                oCursor2.getInt(7),         //fiWFam
                                                oCursor2.getInt(8),         //fiWSubf
                                                oCursor2.getInt(6),         //fiWDiv
                                                oCursor2.getString(9),      //fcTipArt
                                                oCursor2.getFloat(10),      //fdMulti
                                                fiUnd,                      //fiWUnd Unidad
                                                oCursor2.getFloat(11),      //fdUCom
                                                oCursor2.getFloat(12),      //fdULog
                                                oCursor2.getFloat(13));     //fdUAlm
                                    }
                                }
                            }while (oCursor2.moveToNext());
                        }
                        // Closed for each document before the next document's line query.
                        oCursor2.close();
                    }
                }while (oCursor.moveToNext());
            }
            oCursor.close();

            //Ordenar por Fam, subfam, articulo.
            iTDocum = 0;
            // Rows are read back sorted by family, subfamily and article code, not in the order of
            // the documents.
            sQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, " +
                    " fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
                    " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            Cursor oCursorImp = db.rawQuery(sQuery, null);
            if (oCursorImp.moveToFirst()) {
                int iContdig = 0;
                boolean bAlta = false;
                String sArticulo, sRestoDecimal, sRestoEntero;
                fTotCompra = 0;

                do {
                    // Headers are written only before the first article row, so an empty TmpW
                    // prints no header, no lines and no total. iContdig and bAlta are set here and
                    // reused for every later row.
                    if (iTDocum==0) {
                        String sLabelIzda = "";

                        if (rbUCsm.isChecked()) {
                            sLabelIzda = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            sLabelIzda = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            sLabelIzda = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            sLabelIzda = "U.Al    ";
                        }


                        // 14 + 20 + 14 characters fill the 48-column line.
                        sCadImpresion = MdShared.Repite("=", 14) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 14);

                        piInd = piInd + 1;
                        iSalto = sCadImpresion.length();

                        gestorIMP.GrabaTmp("N",piInd, "", sCadImpresion, "T",
                                "ARTICULOS VENDIDOS", "", "","", "","", "", "", 0.0f);

                        // The first two characters of the agent's LIN give the width of the
                        // article code. A "1" at index 21 adds the presentation as a "/nnn"
                        // suffix. LIN must be at least 22 characters long, otherwise the exception
                        // ends the listing.
                        iContdig = StringToInteger( oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")){
                            bAlta = true;
                        } else {
                            bAlta = false;
                        }

                        sArtImp = MdShared.RPAD("ARTICULO", iContdig);
                        // Cut to exactly iContdig characters, so a width of 6 gives "ARTICU".
                        sArtImp = sArtImp.substring(0, iContdig);
                        if (bAlta){
                            // Four spaces keep the header aligned with the "/nnn" suffix added to
                            // each code.
                            sArtImp = sArtImp + "    ";
                        }

                        String sDescTitulo = " DESCRIPCION           " + MdShared.Repite(" ", 2);
                        String sCadenaArtTitulo = sDescTitulo + sLabelIzda + "RESTO   TOTAL    ";
                        // The title row is forced to exactly 48 characters, either cut or padded.
                        if (sCadenaArtTitulo.length() > 48) {
                            sCadenaArtTitulo = sCadenaArtTitulo.substring(0, 48);
                        } else {
                            sCadenaArtTitulo = sCadenaArtTitulo + MdShared.Repite(" ", 48-sCadenaArtTitulo.length());
                        }

                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("N", piInd, "s", sCadenaArtTitulo, sArtImp + " " + sDescTitulo, sLabelIzda , "RESTO   ", "TOTAL    ", "", "", "", "", "", 0.0f);
                    }

                    sArticulo = MdShared.RPAD(oCursorImp.getString(0).trim(), iContdig); //Cogemos el Articulo.
                    sArticulo = sArticulo.substring(0, iContdig);

                    if (bAlta) {
                        // The presentation is zero-padded to three digits, so 5 gives "/005".
                        sArticulo = sArticulo + "/" + String.format(Locale.getDefault(), "%03d", oCursorImp.getInt(1));
                    }

                    sDesComers = oCursorImp.getString(2).trim();

                    // Both branches give 25 characters. A longer description is cut to 24 plus a
                    // space, and a shorter one is padded to 25.
                    int iLargoDes = 24;
                    if (sDesComers.length() > iLargoDes) {
                        sDesComers = sDesComers.substring(0, (iLargoDes)) + " ";
                    } else {
                        sDesComers = sDesComers + MdShared.Repite(" ", iLargoDes + 1 - sDesComers.length());
                    }

                    // The net quantity is sold minus returned and can be negative.
                    fTotCompraAux = oCursorImp.getFloat(3) - oCursorImp.getFloat(4);
                    // Articles of type "2" are not split. Their stored unit fiWUnd is printed in
                    // the remainder column and the whole-unit column stays blank.
                    if (!oCursorImp.getString(8).trim().equals("2")) { //Tipo Artículo
                        // The divisor grows with the selected unit. U.Cs uses fdWMult alone, and
                        // each larger unit multiplies in one more pack size. If several radio
                        // buttons were checked, the last one tested would win.
                        if (rbUCsm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * 1;
                        }
                        if (rbUCom.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12) * oCursorImp.getFloat(13);
                        }
                        // A zero divisor, for example a zero multiplier or pack size, leaves both
                        // columns blank instead of dividing by zero.
                        if (fTotCompra!=0) {
                            boolean bRestar = false;
                            // Division and remainder run on the absolute value. The sign is
                            // restored on all three values afterwards.
                            if (fTotCompraAux<0) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                bRestar = true;
                            }
                            // Splits the net quantity into whole units and a remainder. With U.Co,
                            // fdWMult 1 and fdWUndCom 12, a net of 30 gives fUniVenta 2 and
                            // fdiferencia 6. A net of -30 is worked as 30 and comes back as -2 and
                            // -6, so both parts carry the sign of the net quantity.
                            fUniVenta = Float.valueOf(fTotCompraAux / fTotCompra);
                            fUniVenta = TruncaENT(fUniVenta); //Obtiene la parte entera sin los decimales.
                            fdiferencia = fTotCompraAux % fTotCompra;
                            if (bRestar) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                fUniVenta = (0 - fUniVenta);
                                fdiferencia = (0 - fdiferencia);
                            }
                        } else {
                            fUniVenta = 0;
                            fdiferencia = 0;
                        }
                    } else {
                        fdiferencia = oCursorImp.getInt(10);
                        fUniVenta = 0;
                    }

                    if (fUniVenta!=0) {
                        // The whole-unit count is printed through %4s of a float, so 2 prints as "
                        // 2.0".
                        fUniVenta = MdShared.Redondea(fUniVenta, 0);
                        sRestoDecimal = String.format(Locale.getDefault(), "%4s", fUniVenta);
                    } else {
                        sRestoDecimal = "    ";
                    }

                    // A zero remainder prints as eight blanks so the column keeps its width.
                    if (fdiferencia==0) {
                        sRestoEntero = "        ";
                    } else {
                        sRestoEntero = fFormataImp(fdiferencia, 4, 2);
                    }

                    // The total uses piDeciCan decimals, while the remainder column always uses 2.
                    sTotalImp = fFormataImp(fTotCompraAux, 4, piDeciCan);

                    // After the step above this always holds, leaving 22 characters plus a space,
                    // so the description column ends up 23 wide.
                    if (sDesComers.length() > (24-1)) {
                        sDesComers = sDesComers.substring(0, (24-2)) + " ";
                    }
                    if (sRestoDecimal.length() > (8-1)) {
                        sRestoDecimal = sRestoDecimal.substring(0, (8-1)) + " ";
                    }
                    if (sRestoEntero.length() > 8) {
                        sRestoEntero = sRestoEntero.substring(0, (8-1)) + " ";
                    }
                    if (sTotalImp.length() > 9) {
                        sTotalImp = sTotalImp.substring(0, (9-1)) + " ";
                    }
                    // Column widths 23 + 8 + 8 + 9 add up to the 48-column line.
                    sDesComers = MdShared.RPAD(sDesComers, 23);
                    sRestoDecimal = MdShared.RPAD(sRestoDecimal, 8);
                    sRestoEntero = MdShared.RPAD(sRestoEntero, 8);
                    sTotalImp = MdShared.RPAD(sTotalImp, 9);
                    sArtImp =  sDesComers + sRestoDecimal + sRestoEntero + sTotalImp;

                    if (sArtImp.length()>48) {
                        sArtImp = sArtImp.substring(0, 48);
                    }
                    // piInd is incremented before every GrabaTmp, so printed lines get consecutive
                    // indices following those of earlier sections.
                    piInd = (piInd + 1);
                    // iTDocum counts article rows. It gates the header and feeds the footer count.
                    iTDocum = iTDocum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", sArtImp, sArticulo + " " +
                            sDesComers,
                            sRestoDecimal, sRestoEntero, sTotalImp, "", "", "", "", "", 0.0f);
                }while (oCursorImp.moveToNext());
            }
            oCursorImp.close();

            if (iTDocum!=0){
                // One space, 46 padded characters and one more space make 48 columns.
                sArtImp = " " + MdShared.RPAD("Articulos " + String.format(Locale.getDefault(), "%4d", iTDocum),46)+ " ";
                piInd = (piInd + 1);
                gestorIMP.GrabaTmp("N",piInd, "", sArtImp, "Articulos",
                        String.format(Locale.getDefault(), "%4d", iTDocum), "","","", "", "", "", "", 0.0f);
            }
        } catch(Exception e){ Aviso(e.getMessage()); }
    }

    /**
     * Same as CargaART2 but for a 40-column print. The header is 10 + 20 + 10 characters, the
     * description is shorter and the footer is 40 columns wide.
     */
    private void CargaARTEpson(){

        int iSalto, iTDocum;
        String sCadImpresion;
        String sArtImp, sDesComers, sTotalImp;
        float fUniVenta, fTotCompra;
        float fTotCompraAux, fdiferencia;


        try {
            gestorTMPW.Acerado();

            String sQuery;

            sQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            Cursor oCursor = db.rawQuery(sQuery, null);
            if (oCursor.moveToFirst()) {
                String TipoDoc = "";
                do {
                    TipoDoc = oCursor.getString(7);
                    String sTipoVeCo = oCursor.getString(8);

                    boolean bLeo = true;
                    if ((TipoDoc.trim().equals("Pedido")) && (!chkP.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Factura")) && (!chkF.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Albaran")) && (!chkA.isChecked())) {
                        bLeo = false;
                    }
                    if ((TipoDoc.trim().equals("Nota Entrega")) && (!chkNE.isChecked())) {
                        bLeo = false;
                    }
                    if (bLeo) {
                        sQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm," +
                                " fiOfeTip, fiPrETipo, fiSubLinea" +
                                " FROM PedidosLin " +
                                " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oCursor.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", oCursor.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oCursor.getFloat(5)).replace(",",".") +
                                " ORDER BY fiLinea, fiSubLinea ";

                        Cursor oCursor2 = db.rawQuery(sQuery, new String[]{
                                String.valueOf(oCursor.getString(0)),
                                String.valueOf(oCursor.getString(2))});
                        if (oCursor2.moveToFirst()) {
                            float fdCanCompra = 0;
                            float fdCanDevol = 0;
                            int fiUnd = 0;
                            do {
                                boolean bLeoDos = true;
                                if (oCursor2.getInt(14)==2 || oCursor2.getInt(15)==2) {
                                    if (oCursor2.getInt(16)==0)
                                        bLeoDos = true;
                                    else
                                        bLeoDos = false;
                                }
                                if (bLeoDos) {
                                    if (!oCursor2.getString(0).trim().equals("***")) {
                                        if (sTipoVeCo.trim().equals("V")){
                                            if (oCursor2.getFloat(2) > 0) {
                                                fdCanCompra = oCursor2.getFloat(2);
                                                fiUnd = oCursor2.getInt(3);
                                            } else {
                                                if (oCursor2.getString(4).trim().equals("R")) {
                                                    fdCanCompra = oCursor2.getFloat(2);
                                                    fiUnd = oCursor2.getInt(3);
                                                } else {
                                                    fdCanCompra = 0;
                                                }
                                            }
                                            fdCanDevol = 0;
                                        } else{
                                            if (oCursor2.getString(4).trim().equals("R")) {
                                                fdCanDevol = oCursor2.getFloat(2);
                                                fiUnd =  0 - oCursor2.getInt(3); //CONVERTIR A NEGATIVO LA UNIDAD ;
                                                fdCanCompra = 0;
                                            } else {
                                                fdCanCompra = 0;
                                                fdCanDevol = 0;
                                            }
                                        }

                                        int siguienteID = gestorTMPW.siguienteID();

                                        gestorTMPW.ActuW(siguienteID,
                                                oCursor2.getString(0),      //fcWCod
                                                oCursor2.getInt(1),         //fiWPres
                                                oCursor2.getString(5),      //fcWDes
                                                fdCanCompra,                //fdWCanVen
                                                fdCanDevol,                 //fdWCanDev
                                                oCursor2.getInt(7),         //fiWFam
                                                oCursor2.getInt(8),         //fiWSubf
                                                oCursor2.getInt(6),         //fiWDiv
                                                oCursor2.getString(9),      //fcTipArt
                                                oCursor2.getFloat(10),      //fdMulti
                                                fiUnd,                      //fiWUnd Unidad
                                                oCursor2.getFloat(11),      //fdUCom
                                                oCursor2.getFloat(12),      //fdULog
                                                oCursor2.getFloat(13));     //fdUAlm
                                    }
                                }
                            }while (oCursor2.moveToNext());
                        }
                        oCursor2.close();
                    }
                }while (oCursor.moveToNext());
            }
            oCursor.close();


            //Ordenar por Fam, subfam, articulo.
            iTDocum = 0;
            sQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, " +
                    " fdWUndCom, fdWUndLog, fdWUndAlm" +
                    " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            Cursor oCursorImp = db.rawQuery(sQuery, null);
            if (oCursorImp.moveToFirst()) {
                int iContdig = 0;
                boolean bAlta = false;
                String sArticulo, sRestoDecimal, sRestoEntero;
                fTotCompra = 0;

                do {
                    if (iTDocum==0) {
                        String sLabelIzda = "";

                        if (rbUCsm.isChecked()) {
                            sLabelIzda = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            sLabelIzda = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            sLabelIzda = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            sLabelIzda = "U.Al    ";
                        }


                        // 10 + 20 + 10 characters fill the 40-column line.
                        sCadImpresion = MdShared.Repite("=", 10) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 10);

                        piInd = piInd + 1;
                        iSalto = sCadImpresion.length();

                        gestorIMP.GrabaTmp("N", piInd, "", sCadImpresion, "T",
                                "ARTICULOS VENDIDOS", "", "","", "","", "", "", 0.0f);

                        iContdig = StringToInteger( oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")){
                            bAlta = true;
                        } else {
                            bAlta = false;
                        }
                        sArtImp = MdShared.RPAD("ART.", 4);
                        sArtImp = sArtImp.substring(0, iContdig);

                        String sDescTitulo = " DESCRIPCION        " + MdShared.Repite(" ", 0);
                        String sCadenaArtTitulo = sDescTitulo + sLabelIzda + "RESTO   TOTAL   ";
                        if (sCadenaArtTitulo.length() > 40) {
                            sCadenaArtTitulo = sCadenaArtTitulo.substring(0, 40);
                        } else {
                            sCadenaArtTitulo = sCadenaArtTitulo + MdShared.Repite(" ", 40-sCadenaArtTitulo.length());
                        }

                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("N", piInd, "s", sCadenaArtTitulo, sArtImp + " " + sDescTitulo,
                                sLabelIzda , "RESTO   ", "TOTAL   ", "", "", "", "", "", 0.0f);
                    }

                    sArticulo = MdShared.RPAD(oCursorImp.getString(0).trim(), iContdig); //Cogemos el Articulo.
                    sArticulo = sArticulo.substring(0, iContdig);

                    if (bAlta) {
                        sArticulo = sArticulo + "/" + String.format(Locale.getDefault(), "%03d", oCursorImp.getInt(1));
                    }


                    sDesComers = oCursorImp.getString(2).trim();

                    // A longer description is cut to 19 plus a space, giving 20 characters. A
                    // shorter one is padded to 25.
                    int iLargoDes = 19;
                    if (sDesComers.length() > iLargoDes) {
                        sDesComers = sDesComers.substring(0, (iLargoDes)) + " ";
                    } else {
                        sDesComers = sDesComers + MdShared.Repite(" ", iLargoDes + 6 - sDesComers.length());
                    }

                    fTotCompraAux = oCursorImp.getFloat(3) - oCursorImp.getFloat(4);
                    if (!oCursorImp.getString(8).trim().equals("2")) {
                        if (rbUCsm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * 1;
                        }
                        if (rbUCom.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            fTotCompra = oCursorImp.getFloat(9) * oCursorImp.getFloat(11) * oCursorImp.getFloat(12) * oCursorImp.getFloat(13);
                        }
                        if (fTotCompra!=0) {
                            boolean bRestar = false;
                            if (fTotCompraAux<0) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                bRestar = true;
                            }
                            fUniVenta = Float.valueOf(fTotCompraAux / fTotCompra);
                            fUniVenta = TruncaENT(fUniVenta); //Obtiene la parte entera sin los decimales.
                            fdiferencia = fTotCompraAux % fTotCompra;
                            if (bRestar) {
                                fTotCompraAux = (0 - fTotCompraAux);
                                fUniVenta = (0 - fUniVenta);
                                fdiferencia = (0 - fdiferencia);
                            }
                        } else {
                            fUniVenta = 0;
                            fdiferencia = 0;
                        }
                    } else {
                        fdiferencia = oCursorImp.getInt(10);
                        fUniVenta = 0;
                    }

                    // Same output rule as in CargaART2, with the test written the other way round.
                    if (fUniVenta==0) {
                        sRestoDecimal = "    ";
                    } else {
                        fUniVenta = MdShared.Redondea(fUniVenta, 0);
                        sRestoDecimal = String.format(Locale.getDefault(), "%4s", fUniVenta);
                    }

                    if (fdiferencia==0) {
                        sRestoEntero = "        ";
                    } else {
                        sRestoEntero = fFormataImp(fdiferencia, 4, 2);
                    }

                    sTotalImp = fFormataImp(fTotCompraAux, 4, piDeciCan);

                    if (sDesComers.length() > (24-1)) {
                        sDesComers = sDesComers.substring(0, (24-2)) + " ";
                    }

                    if (sRestoDecimal.length() > (8-1)) {
                        sRestoDecimal = sRestoDecimal.substring(0, (8-1)) + " ";
                    }

                    if (sRestoEntero.length() > 8) {
                        sRestoEntero = sRestoEntero.substring(0, (8-1)) + " ";
                    }

                    if (sTotalImp.length() > 9) {
                        sTotalImp = sTotalImp.substring(0, (9-1)) + " ";
                    }

                    // El resto en unidades va sin rellenar
                    sDesComers = MdShared.RPAD(sDesComers, 20);
                    sRestoEntero = MdShared.RPAD(sRestoEntero, 8);
                    sTotalImp = MdShared.RPAD(sTotalImp, 8);
                    sArtImp =  sDesComers + sRestoDecimal + sRestoEntero + sTotalImp;

                    if (sArtImp.length()>4) {
                        sArtImp = sArtImp.substring(0, 40);
                    }
                    piInd = (piInd + 1);
                    iTDocum = iTDocum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", sArtImp, sArticulo + " " +
                            sDesComers,
                            sRestoDecimal, sRestoEntero, sTotalImp, "", "", "", "", "", 0.0f);
                }while (oCursorImp.moveToNext());
            }
            oCursorImp.close();

            if (iTDocum!=0){

                // One space, 38 padded characters and one more space make 40 columns.
                sArtImp = " " + MdShared.RPAD("Articulos " + String.format(Locale.getDefault(), "%4d", iTDocum),38)+ " ";
                piInd = (piInd + 1);
                gestorIMP.GrabaTmp("N",piInd, "", sArtImp, "Articulos",
                        String.format(Locale.getDefault(), "%4d", iTDocum), "","","", "", "", "", "", 0.0f);
            }
        } catch(Exception e){ Aviso(e.getMessage()); }
    }

}
