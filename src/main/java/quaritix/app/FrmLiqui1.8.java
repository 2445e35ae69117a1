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
 * The reports take their document filters from chkP, chkA, chkF and chkNE and their display unit
 * from the four unit buttons. Rows go out through gestorIMP, numbered from piInd.
 */
public class FrmLiqui1 extends Fragment {

    private GestorTmpImp gestorIMP;
    private GestorTmpW gestorTMPW;
    private Agente oAgente;

    private RadioButton rbUCom;
    private RadioButton rbULog;
    private RadioButton rbUAlm;
    private RadioButton rbUCsm;

    private SQLiteDatabase db;

    private CheckBox chkP, chkA, chkF, chkNE;

    private int piDeciCan;
    private int piInd;

    // Report of non-recoverable articles, 48 column layout
    private void Caducado2() {
        try
        {
            String CTO, ArtRest, fcDetalle, fcTipoDoc, CodArt, CodDes, CodArtPrin, CodArtSecu, StrResto, StrTotal;
            int CodArtMult, iLonArt;
            float fdCanVen, QUN, UTC, PIM, UAM, RecuPress;
            int ii, iiUnd;
            gestorTMPW.Acerado();

            Cursor c  = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov", null);
            if (c.moveToFirst()) {
                do {
                    CTO = c.getString(7);
                    // ii starts at 1, so a document whose fcDocDoc is none of the four names is
                    // always taken. Only Pedido, Factura, Albaran and Nota Entrega depend on a
                    // check box.
                    ii = 1;
                    fcTipoDoc = c.getString(8);

                    // Only the document types whose check box is marked are taken
                    if (CTO.trim().equals("Pedido")) {
                        if (chkP.isChecked()) {
                            ii = 1;
                        }
                        else
                        {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Factura")) {
                        if (!chkF.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Albaran")) {
                        if (!chkA.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Nota Entrega")) {
                        if (!chkNE.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (ii == 1) {
                        // fdNum is matched through "%f" with any comma turned into a dot, so a
                        // locale with a decimal comma still yields SQL text such as 123.000000 for
                        // document 123. fiEje is padded to four digits, so 7 becomes 0007.
                        ArtRest = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", c.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
                        Cursor c1 = db.rawQuery(ArtRest, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});
                        if (c1.moveToFirst()) {
                            iiUnd = 0;
                            do {
                                ii = 1;
                                if ((c1.getInt(14) == 2) || (c1.getInt(15) == 2)) {
                                    // Es una oferta por lotes, solo aparecera el articulo que genera la oferta
                                    if (c1.getInt(16) != 0) {
                                        // Es el articulo que la complemente
                                        ii = 0;
                                    }
                                }

                                if (ii == 1) {
                                    // Lines with article code "***" are never taken.
                                    if (!(c1.getString(0).trim().equals("***"))) {
                                        fdCanVen = 0;
                                        fcDetalle = c1.getString(4);
                                        // On documents of type "V" only negative quantities are
                                        // taken, with fiUnd kept as is. On any other type every
                                        // quantity is taken and fiUnd is negated. Lines marked "R"
                                        // in fcRecu keep quantity 0 in both cases.
                                        if (fcTipoDoc.trim().equals("V")) {
                                            if (c1.getFloat(2) < 0) {
                                                if (!fcDetalle.trim().equals("R")) {
                                                    fdCanVen = c1.getFloat(2);
                                                    iiUnd = c1.getInt(3);
                                                }
                                            }
                                        } else {
                                            if (!fcDetalle.trim().equals("R")) {
                                                fdCanVen = c1.getFloat(2);
                                                iiUnd = 0 - c1.getInt(3);
                                            }
                                        }

                                        // Every line that gets here is written to TmpW, even with
                                        // fdCanVen still 0. iiUnd is reset only once per document,
                                        // so such a row carries the units of the last line of this
                                        // document that took a quantity, or 0.
                                        int idx = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(idx, c1.getString(0), c1.getInt(1), c1.getString(5), 0, fdCanVen, c1.getInt(7), c1.getInt(8), c1.getInt(6), c1.getString(9), c1.getFloat(10), iiUnd, c1.getFloat(11), c1.getFloat(12), c1.getFloat(13));
                                    }
                                }


                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                } while (c.moveToNext());
            }
            c.close();

            ArtRest = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            Cursor c1 = db.rawQuery(ArtRest, null);
            // ii counts the printed articles and doubles as the first-row flag. The headers go out
            // once, before the first row. Nothing at all is written, not even the title, when TmpW
            // is empty.
            ii = 0;
            CodArtMult = 0;
            iLonArt = 0;
            PIM = 0;
            if (c1.moveToFirst()) {
                do {
                    // Reset for every row so the whole-unit figure of one article never carries
                    // over to the next.
                    fcDetalle = "    ";
                    // Cabeceras, antes del primer articulo
                    if (ii == 0) {
                        // The last checked of the four unit buttons wins. With none checked the
                        // label is empty and PIM stays 0, so no unit split is made.
                        CTO = "";
                        if (rbUCsm.isChecked()) {
                            CTO = "U.Cs";
                        }
                        if (rbUCom.isChecked()) {
                            CTO = "U.Co";
                        }
                        if (rbULog.isChecked()) {
                            CTO = "U.Lo";
                        }
                        if (rbUAlm.isChecked()) {
                            CTO = "U.Al";
                        }

                        // 15 + 17 + 16 = 48 characters, the title centred in the 48 column layout.
                        ArtRest = MdShared.Repite("=", 15) + "(NO RECUPERABLES)" + MdShared.Repite("=", 16);
                        // Here iiUnd is the report row number, not a unit count. piInd is
                        // pre-incremented for every row written and is not reset in this method,
                        // so rows keep numbering on from earlier output.
                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("N", iiUnd, "", ArtRest, "T", "(NO RECUPERABLES)", "", "", "", "", "","","",0);

                        // Longitud de articulo determinada por Agente.LIN.CODIGO
                        iLonArt = StringToInteger(oAgente.getLIN().substring(0, 2));
                        // Articulos multiples (Secuencia Agente LIN en campo MULART=1)
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1"))
                        {
                            CodArtMult = 1;
                        }
                        // The header label is cut or padded to the code width. The four extra
                        // spaces line up with the four characters of the "/nnn" suffix.
                        CodArt = MdShared.RPAD("ARTICULO", iLonArt).substring(0, iLonArt);
                        if (CodArtMult==1)
                            CodArt = CodArt + "    ";

                        CodDes = "DESCRIPCION" + MdShared.Repite(" ", 13);
                        // 24 + 4 + 14 = 42 characters, padded out to 48. With an empty unit label,
                        // 38 characters are padded.
                        ArtRest = CodDes + CTO + " RESTO   TOTAL";
                        if (ArtRest.length() > 48)
                            ArtRest = ArtRest.substring(0,48);
                        ArtRest = ArtRest + MdShared.Repite(" ", 48 - ArtRest.length());

                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "s", ArtRest,  CodArt + " " + CodDes, CTO, " RESTO ","  TOTAL", "","","","","",0);
                    }

                    // Codes longer than the width are cut and shorter ones padded, so every code
                    // is exactly iLonArt characters before any suffix.
                    CodArt = MdShared.RPAD(c1.getString(0).trim(), iLonArt).substring(0, iLonArt);
                    if (CodArtMult==1)
                        CodArt = CodArt + "/" + String.format(Locale.getDefault(), "%03d", c1.getInt(1));

                    ArtRest = c1.getString(2).trim();
                    // The description always ends up exactly 25 characters: longer text is cut,
                    // shorter is padded with spaces.
                    if (ArtRest.length() > 25) {
                        ArtRest = ArtRest.substring(0, 25);
                    } else {
                        ArtRest = ArtRest.trim() + MdShared.Repite(" ", 25 - ArtRest.length());
                    }

                    QUN = c1.getFloat(3) - c1.getFloat(4);
                    // Articles of type "2" skip the unit split: the remainder comes straight from
                    // fiWUnd and no whole-unit figure is printed.
                    if (!c1.getString(8).trim().equals("2")) {
                        // Por unidades

                        // Ver el des de unidades a mostrar
                        if (rbUCsm.isChecked()) {
                            // PIM is the size of one display unit: fdWMult alone for U.Cs, times
                            // fdWUndCom for U.Co, times fdWUndLog as well for U.Lo, and times
                            // fdWUndAlm as well for U.Al. With multiplier 1 and 12 per commercial
                            // unit, 30 units under U.Co print as 2 whole units and a remainder of
                            // 6.
                            PIM = c1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12) * c1.getFloat(13);
                        }

                        if (PIM != 0) {
                            iiUnd = 0;
                            if (QUN < 0) {
                                iiUnd = 1;
                                QUN = 0 - QUN;
                            }

                            // The split runs on the magnitude and the sign is put back afterwards
                            // on the total, the whole units and the remainder alike. Example: QUN
                            // -30 with PIM 12 gives UTC -2 and UAM -6.
                            UTC = TruncaENT(QUN / PIM);
                            UAM = QUN % PIM;

                            if (iiUnd == 1) {
                                QUN = 0 - QUN;
                                UTC = 0 - UTC;
                                UAM = 0 - UAM;
                            }
                        } else {
                            UTC = 0;  // Unidades textuales
                            UAM = 0;
                        }
                    } else {
                        UAM = c1.getInt(10); //Restos en unidades
                        UTC = 0;  //Unidades textuales
                    }

                    if (UTC != 0) {
                        // RecuPress is a float, so "%4s" prints it with its decimal point: 2 whole
                        // units give " 2.0". Wider values are not cut by the format.
                        RecuPress = MdShared.Redondea(UTC,0);
                        fcDetalle = String.format(Locale.getDefault(), "%4s", RecuPress);
                    }

                    // A zero remainder still takes eight spaces so the total keeps its column. The
                    // remainder always shows two decimals, the total piDeciCan.
                    StrResto = UAM == 0 ? "        " : fFormataImp(Float.valueOf(UAM), 4, 2);
                    StrTotal = fFormataImp(QUN, 4, piDeciCan);

                    CodArtPrin= MdShared.RPAD(ArtRest,23);
                    CodArtSecu= MdShared.RPAD(fcDetalle,8);
                    StrResto= MdShared.RPAD(StrResto,8);
                    StrTotal= MdShared.RPAD(StrTotal,9);
                    // Column widths 23 + 8 + 8 + 9 add up to the 48 columns. The article code is
                    // not in the printed line, only in the field passed next to it.
                    ArtRest = CodArtPrin + CodArtSecu + StrResto + StrTotal;
                    if(ArtRest.length() > 48 )
                        ArtRest= ArtRest.substring(0,48);

                    iiUnd=++piInd;
                    ii = ii + 1;
                    gestorIMP.GrabaTmp("Q", iiUnd, "", ArtRest, CodArt + " " + CodArtPrin, CodArtSecu, StrResto, StrTotal,"","","","","",0);
                } while (c1.moveToNext());
            }
            c1.close();

            // The count line is written only when at least one article row was.
            if (ii != 0) {
                CTO = "Articulos " + String.format(Locale.getDefault(), "%4d", ii);
                iiUnd=++piInd;
                gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, "Articulos", String.format(Locale.getDefault(), "%4d", ii),"","","","","","","",0);
            }

        } catch(Exception e){
            // Any failure, such as a null text column or a short LIN, ends the report with a
            // message. Rows already passed to GrabaTmp stay written.
            Aviso(e.getMessage());
        }
    }

    // Report of non-recoverable articles, 60 column layout
    private void Caducado() {
        try
        {
            String CTO, ArtRest, fcDetalle, fcTipoDoc, CodArt, CodDes, StrResto, StrTotal;
            int CodArtMult, iLonArt;
            float fdCanVen, QUN, UTC, PIM, UAM, RecuPress;
            int ii, iiUnd;
            gestorTMPW.Acerado();

            Cursor c  = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov", null);
            if (c.moveToFirst()) {
                do {
                    CTO = c.getString(7);
                    ii = 1;
                    fcTipoDoc = c.getString(8);

                    // Only the document types whose check box is marked are taken
                    if (CTO.trim().equals("Pedido")) {
                        if (chkP.isChecked()) {
                            ii = 1;
                        }
                        else
                        {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Factura")) {
                        if (!chkF.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Albaran")) {
                        if (!chkA.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (CTO.trim().equals("Nota Entrega")) {
                        if (!chkNE.isChecked()) {
                            ii = 0;
                        }
                    }

                    if (ii == 1) {
                        // Same document key as in Caducado2: series and order number are bound,
                        // the numeric fields are written into the text.
                        ArtRest = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", c.getInt(4)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
                        Cursor c1 = db.rawQuery(ArtRest, new String[]{String.valueOf(c.getString(0)), String.valueOf(c.getString(2))});
                        if (c1.moveToFirst()) {
                            iiUnd = 0;
                            do {
                                ii = 1;
                                if ((c1.getInt(14) == 2) || (c1.getInt(15) == 2)) {
                                    // Es una oferta por lotes, solo aparecera el articulo que genera la oferta
                                    if (c1.getInt(16) != 0) {
                                        // Es el articulo que la complemente
                                        ii = 0;
                                    }
                                }

                                if (ii == 1) {
                                    if (!(c1.getString(0).trim().equals("***"))) {
                                        fdCanVen = 0;
                                        fcDetalle = c1.getString(4);
                                        if (fcTipoDoc.trim().equals("V")) {
                                            if (c1.getFloat(2) < 0) {
                                                if (!fcDetalle.trim().equals("R")) {
                                                    fdCanVen = c1.getFloat(2);
                                                    iiUnd = c1.getInt(3);
                                                }
                                            }
                                        } else {
                                            if (!fcDetalle.trim().equals("R")) {
                                                fdCanVen = c1.getFloat(2);
                                                iiUnd = 0 - c1.getInt(3);
                                            }
                                        }

                                        // Lines with no taken quantity are left out of TmpW, so
                                        // they never reach the report.
                                        if (fdCanVen != 0) {
                                            int idx = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(idx, c1.getString(0), c1.getInt(1), c1.getString(5), 0, fdCanVen, c1.getInt(7), c1.getInt(8), c1.getInt(6), c1.getString(9), c1.getFloat(10), iiUnd, c1.getFloat(11), c1.getFloat(12), c1.getFloat(13));
                                        }
                                    }
                                }


                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                } while (c.moveToNext());
            }
            c.close();

            ArtRest = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            Cursor c1 = db.rawQuery(ArtRest, null);
            ii = 0;
            CodArtMult = 0;
            iLonArt = 0;
            PIM = 0;
            if (c1.moveToFirst()) {
                do {
                    fcDetalle = "    ";
                    // Cabeceras, antes del primer articulo
                    if (ii == 0) {
                        CTO = "";
                        if (rbUCsm.isChecked()) {
                            CTO = "U.Cs";
                        }
                        if (rbUCom.isChecked()) {
                            CTO = "U.Co";
                        }
                        if (rbULog.isChecked()) {
                            CTO = "U.Lo";
                        }
                        if (rbUAlm.isChecked()) {
                            CTO = "U.Al";
                        }

                        // 22 + 17 + 21 = 60 characters, the title centred in the 60 column layout.
                        ArtRest = MdShared.Repite("=", 22) + "(NO RECUPERABLES)" + MdShared.Repite("=", 21);
                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "", ArtRest, "T", "(NO RECUPERABLES)", "", "", "", "", "","","",0);

                        // Longitud de articulo determinada por Agente.LIN.CODIGO
                        iLonArt = StringToInteger(oAgente.getLIN().substring(0, 2));
                        // Articulos multiples (Secuencia Agente LIN en campo MULART=1)
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1"))
                        {
                            CodArtMult = 1;
                        }
                        CodArt = MdShared.RPAD("ARTICULO", iLonArt).substring(0, iLonArt);
                        if (CodArtMult==1)
                            CodArt = CodArt + "    ";

                        CodDes = "DESCRIPCION" + MdShared.Repite(" ", 14);
                        // With a six-character code and no suffix the header is 6 + 1 + 25 + 1 + 4
                        // + 16 = 53 characters. Anything past 60 is cut.
                        ArtRest = CodArt + " " + CodDes + " " + CTO + "  RESTO    TOTAL";
                        if (ArtRest.length() > 60)
                            ArtRest = ArtRest.substring(0,60);

                        iiUnd=++piInd;
                        gestorIMP.GrabaTmp("Q", iiUnd, "s", ArtRest,  CodArt + " " + CodDes, CTO, " RESTO ","  TOTAL", "","","","","",0);
                    }

                    CodArt = MdShared.RPAD(c1.getString(0).trim(), iLonArt).substring(0, iLonArt);
                    if (CodArtMult==1)
                        CodArt = CodArt + "/" + String.format(Locale.getDefault(), "%03d", c1.getInt(1));

                    ArtRest = c1.getString(2).trim();
                    if (ArtRest.length() > 25) {
                        ArtRest = ArtRest.substring(0, 25);
                    } else {
                        ArtRest = ArtRest.trim() + MdShared.Repite(" ", 25 - ArtRest.length());
                    }

                    QUN = c1.getFloat(3) - c1.getFloat(4);
                    if (!c1.getString(8).trim().equals("2")) {
                        // Por unidades

                        // Ver el des de unidades a mostrar
                        if (rbUCsm.isChecked()) {
                            PIM = c1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            PIM = c1.getFloat(9) * c1.getFloat(11) * c1.getFloat(12) * c1.getFloat(13);
                        }

                        if (PIM != 0) {
                            iiUnd = 0;
                            if (QUN < 0) {
                                iiUnd = 1;
                                QUN = 0 - QUN;
                            }

                            // The split runs on the magnitude with the sign restored after, as in
                            // Caducado2.
                            UTC = TruncaENT(QUN / PIM);
                            UAM = QUN % PIM;

                            if (iiUnd == 1) {
                                QUN = 0 - QUN;
                                UAM = 0 - UAM;
                                UTC = 0 - UTC;
                            }
                        } else {
                            UTC = 0;  // Unidades textuales
                            UAM = 0;
                        }
                    } else {
                        UAM = c1.getInt(10); //Restos en unidades
                        UTC = 0;  //Unidades textuales
                    }

                    if (UTC != 0) {
                        RecuPress = MdShared.Redondea(UTC,0);
                        fcDetalle = String.format(Locale.getDefault(), "%4s", RecuPress);
                    }

                    if (UAM == 0) {
                        StrResto = "        ";
                    } else {
                        StrResto = fFormataImp(UAM, 4, 2);
                    }

                    StrTotal = fFormataImp(QUN, 4, piDeciCan);

                    // Fields are joined by single spaces. Only the code and description have fixed
                    // widths, and the line is cut at 60.
                    CTO = CodArt + " " + ArtRest + " " + fcDetalle + " " + StrResto + " " + StrTotal;
                    if(CTO.length() > 60 )
                        CTO= CTO.substring(0,60);

                    iiUnd=++piInd;
                    ii = ii + 1;
                    gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, CodArt + " " + ArtRest, fcDetalle, StrResto, StrTotal,"","","","","",0);
                } while (c1.moveToNext());
            }
            c1.close();

            if (ii != 0) {
                CTO = "Articulos " + String.format(Locale.getDefault(), "%4d", ii);
                iiUnd=++piInd;
                gestorIMP.GrabaTmp("Q", iiUnd, "", CTO, "Articulos", String.format(Locale.getDefault(), "%4d", ii),"","","","","","","",0);
            }

        } catch(Exception e){
            Aviso(e.getMessage());
        }
    }



}
