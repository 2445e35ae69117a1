package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorSerie;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.Series;

/**
 * Loads the print parameters for an order document and works out how its detail lines spread over
 * pages. It implements the ePOS2 receive listener for printer results.
 */
public class FrmImpri extends Activity implements ReceiveListener{

    private SQLiteDatabase db;
    private GestorPedCAB gesPedCAB;
    private GestorSerie gestorSERIE;

    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedCab;

    private Series oSerie;
    /**
     * Detail rows per page, one entry per page. At most 50 pages can be stored.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;
    /**
     * "1" means the document is printed with prices, discounts and amounts. "0" leaves those
     * columns blank and drops the extra free row.
     */
    private String pcFValorada = "1";
    private String pcDos = "0";
    private String pcWTITU = "";
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXCorte;
    private int piXXPapel;
    private int piXXLibre;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piComaCan;
    private int piComaDto;
    private int piComaPre;
    private boolean plUSUSepCod;
    private boolean plUSUDto;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepLot;
    private boolean plUSUResum;
    private boolean plUSUImpPress;
    private boolean plUSULotSub;

    private boolean plUSUSepTip;
    private int piUSUTipAgru;

    private String pcTipoDoc = "";
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcTXTPIE1 = "";
    private String pcTXTPIE2 = "";
    private String pcTXTPIE3 = "";
    private String pcTXTPIE4 = "";
    private String pcTXTPIE5 = "";

    private boolean plAlbaranCIR=false;

    /**
     * Column labels in pcWL and their widths in piWLIN share indexes 0 to 10. pcWL[11] to pcWL[16]
     * are separators, either "" or a single space.
     */
    private final String[] pcWL = new String[50];
    private final int[] piWLIN = new int[50];

    private String pcShLicencia;
    private String pcNomSerie;

    private void CargaParamCAB2() {

        try {
            if (oPedCab.getProveedor().trim().equals("")) {
                pcTipoDoc = oPedCab.getDocDoc();
                // The agent code is concatenated into the SQL. Only pcDos is bound as a parameter.
                // fiTic_ind 1 loads the header texts and 2 the footer texts.
                String pcTSQL = "SELECT * FROM Textostic WHERE " + "Textostic.fiTicUsu = " + oGeneral.getAge() +
                        " AND " + "Textostic.fcTicDos = ? AND Textostic.fiTic_ind = 1 ";

                Cursor oCursor = db.rawQuery(pcTSQL, new String[]{String.valueOf(pcDos)});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTCAB1 = oCursor.getString(3).trim();
                        pcTXTCAB2 = oCursor.getString(4).trim();
                        pcTXTCAB3 = oCursor.getString(5).trim();
                        pcTXTCAB4 = oCursor.getString(6).trim();
                        pcTXTCAB5 = oCursor.getString(7).trim();
                        // Texts are cut and padded to exactly 48 characters, so each header and
                        // footer row prints at a fixed width. If several rows match, the last one
                        // read wins.
                        if (pcTXTCAB1.trim().length() > 48) {
                            pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                        }
                        if (pcTXTCAB2.trim().length() > 48) {
                            pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                        }
                        if (pcTXTCAB3.trim().length() > 48) {
                            pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                        }
                        if (pcTXTCAB4.trim().length() > 48) {
                            pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                        }
                        if (pcTXTCAB5.trim().length() > 48) {
                            pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                        }
                        pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);

                        pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                        pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                        pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                        pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                    }
                    while (oCursor.moveToNext());
                }
                oCursor.close();

                pcTSQL = "SELECT * FROM Textostic WHERE " + "Textostic.fiTicUsu = " + oGeneral.getAge() +
                        " AND " + "Textostic.fcTicDos = ? AND Textostic.fiTic_ind = 2 ";
                oCursor = db.rawQuery(pcTSQL, new String[]{String.valueOf(pcDos)});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTPIE1 = oCursor.getString(3).trim();
                        pcTXTPIE2 = oCursor.getString(4).trim();
                        pcTXTPIE3 = oCursor.getString(5).trim();
                        pcTXTPIE4 = oCursor.getString(6).trim();
                        pcTXTPIE5 = oCursor.getString(7).trim();
                        if (pcTXTPIE1.trim().length() > 48) {
                            pcTXTPIE1 = pcTXTPIE1.substring(0, 48);
                        }
                        if (pcTXTPIE2.trim().length() > 48) {
                            pcTXTPIE2 = pcTXTPIE2.substring(0, 48);
                        }
                        if (pcTXTPIE3.trim().length() > 48) {
                            pcTXTPIE3 = pcTXTPIE3.substring(0, 48);
                        }
                        if (pcTXTPIE4.trim().length() > 48) {
                            pcTXTPIE4 = pcTXTPIE4.substring(0, 48);
                        }
                        if (pcTXTPIE5.trim().length() > 48) {
                            pcTXTPIE5 = pcTXTPIE5.substring(0, 48);
                        }
                        pcTXTPIE1 = MdShared.RPAD(pcTXTPIE1, 48);
                        pcTXTPIE2 = MdShared.RPAD(pcTXTPIE2, 48);
                        pcTXTPIE3 = MdShared.RPAD(pcTXTPIE3, 48);
                        pcTXTPIE4 = MdShared.RPAD(pcTXTPIE4, 48);
                        pcTXTPIE5 = MdShared.RPAD(pcTXTPIE5, 48);
                    }
                    while (oCursor.moveToNext());
                }
                oCursor.close();
            } else {
                // Supplier texts are not trimmed. A null column throws inside the loop, and the
                // catch shows a toast, leaving earlier fields filled. Only one footer text, from
                // column 11, is taken.
                String pcTSQL = "SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                Cursor oCursor = db.rawQuery(pcTSQL, new String[]{oPedCab.getProveedor()});
                if (oCursor.moveToFirst()) {
                    do {
                        pcTXTCAB1 = oCursor.getString(5);
                        pcTXTCAB2 = oCursor.getString(6);
                        pcTXTCAB3 = oCursor.getString(7);
                        pcTXTCAB4 = oCursor.getString(8);
                        pcTXTCAB5 = oCursor.getString(9);
                        pcTXTPIE1 = oCursor.getString(11);
                        if (pcTXTCAB1.length() > 48) {
                            pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                        }
                        if (pcTXTCAB2.length() > 48) {
                            pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                        }
                        if (pcTXTCAB3.length() > 48) {
                            pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                        }
                        if (pcTXTCAB4.length() > 48) {
                            pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                        }
                        if (pcTXTCAB5.length() > 48) {
                            pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                        }
                        if (pcTXTPIE1.length() > 48) {
                            pcTXTPIE1 = pcTXTPIE1.substring(0, 48);
                        }
                        pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                        pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                        pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                        pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                        pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                        pcTXTPIE1 = MdShared.RPAD(pcTXTPIE1, 48);
                    } while (oCursor.moveToNext());
                }
                oCursor.close();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamUSU() {
        try {
            // Cada posicion de la cadena LIN del agente es un parametro de impresion de lineas
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                // Flags here are only ever set to true. A later call with "0" does not clear them.
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            if (oAgente.getLIN().substring(5, 6).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // Inverted test: the discount column is printed when this position is "0", unlike the
            // other flags, which switch on with "1".
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }
            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }
            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }
            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }
            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }
            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 22).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) {
                plUSULotSub = true;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN() {

        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            // pcWL[11]: Separador despues de pcWL[2]
            pcWL[11] = "";
            pcWL[3] = "Ag.  ";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C  ";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S  ";
            }
            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            // pcWL[13]: Separador despues cantidad
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                // pcWL[14]: Separador despues de la pcWL[7]
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                // pcWL[15]: Separador despues de la pcWL[8]
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";
            if (!(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))) {
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            }
            // PJL and GRE label overrides run after the general labels, so they win.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
            }
            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
            }
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                // Four extra code positions when plUSUImpPress is set. They are counted into the
                // article column width.
                piWLIN[0] = piWLIN[0] + 4;
            }
            if (plUSUSepCod) {
                piWLIN[1] = 1;
            }
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) {
                piWLIN[6] = 1;
            }
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            // Separadores a 1
            if (plUSUSepDes) {
                pcWL[11] = " ";
            }
            if (plUSUSepLog) {
                pcWL[12] = " ";
            }
            if (plUSUSepCan) {
                pcWL[13] = " ";
            }
            if (plUSUSepPre) {
                pcWL[14] = " ";
            }
            if (plUSUSepDto) {
                pcWL[15] = " ";
            }
            if (plUSUSepLot) {
                pcWL[16] = " ";
            }
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;
            if (oGeneral.getDeciCan() != 0) {
                piComaCan = 1;
            }
            if (oGeneral.getDeciDto() != 0) {
                piComaDto = 1;
            }
            if (oGeneral.getDeciPre() != 0) {
                piComaPre = 1;
            }

            if (!(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))) {

                // Column widths come from the agent parameters. Labels carry 50 trailing spaces so
                // substring never runs past their end. Quantity takes digits + comma + decimals +
                // 1: with 5 digits and 2 decimals that is 9, the full " CANTIDAD".
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                // pcWL[3] holds five characters, so piUSUAgru must not exceed 4.
                pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                // pcWL[5] holds only two characters, so a type width above 2 throws and the title
                // stops being built.
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                // Amount width is its digit count plus 4: comma, two fixed decimals and one
                // leading space.
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            } else {

                // GRE and SDM put the lot right after the description and have no trailing lot
                // column. They always count one comma position, even when the setting has zero
                // decimals.
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            }
            // Nombre de la serie: de la tabla de series si existe, si no segun el tipo de documento
            if (!plAlbaranCIR) {
                oSerie = gestorSERIE.LeeSerie(oPedCab.getCentro(), oPedCab.getSerie());
                if (oSerie != null) {
                    // pcDos "1" selects the second series name.
                    if (pcDos.trim().equals("1")) {
                        pcNomSerie = oSerie.getNom2();
                    } else {
                        pcNomSerie = oSerie.getNom();
                    }
                } else {
                    if (oPedCab.getTipoDoc().trim().equals("V")) {
                        pcNomSerie = oPedCab.getDocDoc().trim() + " VENTA";
                    }
                    if (oPedCab.getTipoDoc().trim().equals("D")) {
                        pcNomSerie = oPedCab.getDocDoc().trim() + " DEVOLUCION";
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void TestOcupa() {
        try {
            // Recorre TmpImp para contar las lineas de cabecera, de detalle y de pie
            String pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor oCursor = db.rawQuery(pcSQL, null);
            if (oCursor.moveToFirst()) {
                do {
                    String pcTipo = oCursor.getString(0);
                    if (pcTipo.trim().equals("C") || pcTipo.trim().equals("D") || pcTipo.trim().equals("F")) {
                        // Counters add to their current values and are not reset in this method,
                        // so a second call counts the rows twice.
                        piXXCab++;
                    }
                    if (pcTipo.trim().equals("L") || pcTipo.trim().equals("M")) {
                        piXXLin++;
                    }
                    if (pcTipo.trim().equals("N") || pcTipo.trim().equals("P") || pcTipo.trim().equals("Q")
                            || pcTipo.trim().equals("R") || pcTipo.trim().equals("S") || pcTipo.trim().equals("T")
                            || pcTipo.trim().equals("U") || pcTipo.trim().equals("V") || pcTipo.trim().equals("X")) {
                        piXXPie++;
                    }
                } while (oCursor.moveToNext());
            }
            oCursor.close();
            // Ahora ya tenemos 3 datos sobre la ocupacion de la pagina
            piXXCorte = 6;
            if (pcFValorada.trim().equals("0")) {
                piXXLibre = 0;
            } else {
                piXXLibre = 1;
            }
            // Rows left for detail on a page that also carries the footer: paper minus header,
            // footer and the 6-line cut margin. Example: paper 60, header 10, footer 8 gives 36.
            piHuecoP = (piXXPapel - piXXCab - piXXPie - piXXCorte);

            // Si el hueco pequeno es mayor que el contenido cabe en una pagina
            if ((piHuecoP > (piXXLin + piXXLibre))) {
                piLinporPag[0] = piXXLin + piXXLibre;
            } else {
                int puCont = 0;
                // Full-page gap for pages without the footer: paper minus header, cut margin and 3
                // more rows. Example: 60 - 10 - 6 - 3 = 41.
                piHuecoG = (piXXPapel - piXXCab - piXXCorte - 3);

                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG = piHuecoG - 2;
                }

                // Multi-page case. Example: 101 rows and piHuecoG 41 give puCont 2, so pages of 41
                // and 41, and the remainder 19 fits under piHuecoP 36 as the last page. A zero
                // piHuecoG throws here and the catch below drops it silently.
                puCont = (int) ((piXXLin + piXXLibre) / piHuecoG);
                // Totals equal to piHuecoG or piHuecoG + 1, or below piHuecoG, fall to the
                // two-page split: a full footer page first, then the rest.
                if ((puCont >= 1) && ((piXXLin + piXXLibre) != piHuecoG) && ((piXXLin + piXXLibre) != piHuecoG + 1)) {
                    int i;
                    int j = 0;
                    for (i = 0; i < puCont; i++) {
                        piLinporPag[i] = piHuecoG;
                        j = j + 1;
                    }
                    int pcRes = (piXXLin + piXXLibre) % piHuecoG;
                    // An exact multiple would leave a zero remainder. It is forced to 1, so the
                    // footer still gets a final page.
                    if (pcRes == 0) {
                        pcRes = 1;
                    }
                    // A remainder too big for the footer page is split again: a footer-sized page,
                    // then the overflow on one more page.
                    if (pcRes > piHuecoP) {
                        piLinporPag[j] = piHuecoP;
                        piLinporPag[j + 1] = pcRes - piHuecoP;
                    } else {
                        piLinporPag[j] = pcRes;
                    }
                } else {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
                }
            }
        } catch (Exception ex) {
        }
    }

    private boolean leePedido(String fcPedCen, int fiPedEje, String fcPedSer, int fiPedNum, int fcPedTip, float fdDValorada) {
        try {
            oPedCab = gesPedCAB.leePedido(fcPedCen, fiPedEje, fcPedSer, fiPedNum, fcPedTip, fdDValorada);
            // A missing order returns false with no message. Only an exception shows a toast.
            return oPedCab != null;
        } catch (Exception ex) {
            Toast.makeText(this, "leePedido() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void AceraWL() {
        // Clears all 50 entries. CargaParamLIN sets only indexes 0 to 16 again.
        for (int i = 0; i <= 49; i++) {
            pcWL[i] = "";
        }
    }
}
