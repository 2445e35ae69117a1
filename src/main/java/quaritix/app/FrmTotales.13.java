package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * Order totals screen. The piUSU fields give column widths and the plUSUSep fields switch on
 * one-space separators between columns.
 */
public class FrmTotales extends Activity {

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorTmpImp gestorIMP;
    private GestorPedLIN gestorPEDLIN;
    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private String pcCli;
    private String pcShLicencia;
    private String pcTipoTRZ;
    private int piDE;
    private int piDeciLin;
    private int piTOTBultos;
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUPre;
    private int piUSUTipAgru;
    private boolean plPropios;
    private boolean plUSUDto;
    private boolean plUSUImpPress;
    private boolean plUSULotSub;
    private boolean plUSUResum;
    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepDto;
    private boolean plUSUSepLog;
    private boolean plUSUSepLot;
    private boolean plUSUSepPre;
    private boolean plUSUSepTip;
    /**
     * "0" marks an unvalued document. Prices, discounts and amounts are then not filled in.
     */
    private String pcFValorada = "1";
    /**
     * Column slots for an article line: 0 code, 1 separator, 2 description, 11 separator, 3
     * grouped quantity, 12 separator, 4 quantity, 13, 5 type mark, 6 separator, 7 price, 14
     * separator, 8 discount, 15 separator, 9 amount, 16 separator, 10 lot. The container section
     * reuses slots 0 to 4 for its own columns.
     */
    private final String[] pcWL = new String[50];

    /**
     * Writes the order's print body into the temporary print table: article, lot and kit lines,
     * containers, then a totals line. Returns false if any step throws.
     */
    private boolean CargaCUERPO1()
    {
        String pcSQL;
        Cursor crsPedidosLin;
        String pcCodigoLP, pcPize;
        int piLinea = 0;
        int piSubLin = 0;
        int piCont = 0;
        int piLong;
        float pnCalIva, pnCalIvaTra;
        float lnCantidad = 0;
        float lnImpTot = 0;
        String pcDato = "";
        String pcLinea;
        String pcTotalFinal = "";
        try {
            // The order and series are bound as parameters and the other keys are written into the
            // SQL. %f under the default locale can produce a comma decimal, so the comma is
            // replaced with a dot to keep the SQL number valid. For example, 12,000000 becomes
            // 12.000000.
            pcSQL =
                    "SELECT fiLinea, fiSubLinea" +
                            " FROM PedidosLin" +
                            " WHERE PedidosLin.fcPed = ?" +
                            " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                            " AND PedidosLin.fcSer = ?" +
                            " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                            " AND PedidosLin.fiTer = " + oPedidosCab.getTermi() +
                            " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".")  +
                            " ORDER BY fiLinea, fiSubLinea ";

            crsPedidosLin = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            if (crsPedidosLin.moveToFirst()) {
                do {
                    piLinea = crsPedidosLin.getInt(0);
                    piSubLin = crsPedidosLin.getInt(1);
                    oPedidosLin = gestorPEDLIN.leePedidoLin(oPedidosCab.getPedido(),
                            oPedidosCab.getEje(),oPedidosCab.getSerie(),oPedidosCab.getCentro(),oPedidosCab.getTermi(),
                            oPedidosCab.getNumero(),piLinea,piSubLin);
                    // A line that cannot be read is skipped without using a line number.
                    if (oPedidosLin == null) {
                        continue;
                    }
                    AceraWL();
                    // A line without a ClaveLP, or any sub-line, prints as an article line.
                    // Otherwise the line is only a header for its ClaveLP group.
                    if (oPedidosLin.getClaveLP().trim().equals("") || piSubLin != 0) {
                        String pcRecu = "";
                        String pcCodigo = "";
                        String pcCodigo1 = "";
                        // Client's own code and name for this article and presentation. If several
                        // rows match, the last one read is kept.
                        if (plPropios) {
                            pcSQL =
                                    "SELECT fcPropCod, fcPropNom" +
                                            " FROM Propios" +
                                            " WHERE Propios.fcPropCli = ?" +
                                            " AND Propios.fiPropDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                                            " AND Propios.fcProArt = ?" +
                                            " AND Propios.fiPropPres = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());

                            Cursor crsPropios = db.rawQuery(pcSQL, new String[]{String.valueOf(pcCli),
                                    String.valueOf(oPedidosLin.getArticulo())});
                            if (crsPropios.moveToFirst()) {
                                do {
                                    pcCodigo = crsPropios.getString(0);
                                    pcCodigo1 = crsPropios.getString(1);
                                } while (crsPropios.moveToNext());
                            }
                            crsPropios.close();
                        }

                        if (!oPedidosLin.getArticulo().trim().equals("")) {
                            if (!pcCodigo.trim().equals("")) {

                                //Codigo
                                if (!plUSUImpPress) {
                                    pcWL[0] = MdShared.Repite(" ", piUSUCod);
                                } else {
                                    // With presentation printing, the code column is 4 wider to
                                    // hold "/" plus a 3-digit presentation, for example "ABC/007".
                                    pcWL[0] = MdShared.Repite(" ", piUSUCod + 4);
                                }

                                //Separador
                                if (plUSUSepCod) {
                                    pcWL[1] = " ";
                                }

                                //Descripcion
                                pcWL[2] = MdShared.Repite(" ", piUSUDes);
                                //Separador
                                if (plUSUSepDes) {
                                    pcWL[11] = " ";
                                }
                                // length() is read on slots 1 and 11 even when their separator
                                // flags are off, so those slots must already hold a string here.
                                // Otherwise this throws and the whole method returns false.
                                piLong = (pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length());
                                pcRecu = MdShared.Repite(" ", piLong);
                                pcRecu = pcCodigo.trim() + " " + pcCodigo1.trim();

                                // The own code and name replace code, separator, description and
                                // separator, and must fill the same total width. For example, with
                                // code 6, separator 1, description 20 and separator 1, the text is
                                // cut or padded to 28 characters.
                                if (pcRecu.length() > piLong) {
                                    pcRecu = pcRecu.substring(0, piLong);
                                } else {
                                    pcRecu = MdShared.RPAD(pcRecu, piLong);
                                }
                            } else {

                                //Codigo
                                if (!plUSUImpPress) {
                                    pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim(), piUSUCod);
                                    pcWL[0] = pcWL[0].substring(0, piUSUCod);
                                } else {
                                    pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), piUSUCod + 4);
                                    pcWL[0] = pcWL[0].substring(0, piUSUCod + 4);
                                }

                                //Separador
                                if (plUSUSepCod) {
                                    pcWL[1] = " ";
                                }

                                //Descripcion
                                if (piSubLin != 0) {
                                    // Licence BRR: an offer or PrE sub-line takes the article
                                    // description with a "(O)" or "(P)" prefix. The offer check
                                    // wins when both flags are set.
                                    if (pcShLicencia.trim().equals("BRR")) {
                                        if (oPedidosLin.getOfe().equals("1") || oPedidosLin.getPrE().equals("1")) {
                                            pcPize = gestorART.leeDescripcion(oPedidosLin.getArticulo(), oPedidosLin.getPress());
                                            if (oPedidosLin.getOfe().equals("1")) {
                                                // Padding to 50 before the cut lets short
                                                // descriptions reach piUSUDes, as long as piUSUDes
                                                // is at most 50.
                                                pcDato = MdShared.RPAD(Filtro("(O)" + pcPize), 50);
                                                pcWL[2] = pcDato.substring(0, piUSUDes);
                                            } else {
                                                pcDato = MdShared.RPAD(Filtro("(P)" + pcPize), 50);
                                                pcWL[2] = pcDato.substring(0, piUSUDes);
                                            }
                                        } else {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    } else {
                                        pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                        pcWL[2] = pcDato.substring(0, piUSUDes);
                                    }
                                } else {
                                    // Summary mode with name setting "2" takes the short name
                                    // (fcArtRes) from Articulos. Without summary mode, setting "2"
                                    // keeps the line description and any other setting takes
                                    // fcArtDes.
                                    if (plUSUResum) {
                                        if (!oAgente.getNomArt().trim().equals("2")) {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        } else {
                                            pcSQL =
                                                    "SELECT fcArtRes" +
                                                            " FROM Articulos" +
                                                            " WHERE Articulos.fcArtCodigo = ?" +
                                                            " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());
                                            Cursor crsArticulo = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                            if (crsArticulo.moveToFirst()) {
                                                do {
                                                    pcDato = Filtro(crsArticulo.getString(0));
                                                } while (crsArticulo.moveToNext());
                                            }
                                            crsArticulo.close();
                                            pcDato = MdShared.RPAD(pcDato, 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    } else {
                                        if (oAgente.getNomArt().trim().equals("2")) {
                                            pcDato = MdShared.RPAD(Filtro(oPedidosLin.getDesc()), 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        } else {
                                            pcSQL =
                                                    "SELECT fcArtDes" +
                                                            " FROM Articulos" +
                                                            " WHERE Articulos.fcArtCodigo = ?" +
                                                            " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPress());
                                            Cursor crsArticulo = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                            if (crsArticulo.moveToFirst()) {
                                                do {
                                                    pcDato = Filtro(crsArticulo.getString(0));
                                                } while (crsArticulo.moveToNext());
                                            }
                                            crsArticulo.close();
                                            pcDato = MdShared.RPAD(pcDato, 50);
                                            pcWL[2] = pcDato.substring(0, piUSUDes);
                                        }
                                    }
                                }
                                if (plUSUSepDes) {
                                    pcWL[11] = " ";
                                }
                                // Emptied so the code and description slots are joined into it
                                // further down.
                                pcRecu = "";
                            }
                            //Cantidad
                            pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANCsm());
                            pcWL[3] = fFormataImp(oPedidosLin.getCANCsm(), piUSUAgru, 0);
                            if (oPedidosLin.getCANCsm() == 0) {
                                pcWL[3] = "     ";
                            }
                            // The grouped quantity is the consumption quantity by default. Type 2
                            // uses the logistic quantity and type 3 the commercial quantity. A
                            // zero shows as blanks.
                            if (piUSUTipAgru == 2) {
                                pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANLog());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANLog(), piUSUAgru, 0);
                                if (oPedidosLin.getCANLog() == 0) {
                                    pcWL[3] = "     ";
                                }
                            }
                            if (piUSUTipAgru == 3) {
                                pcWL[3] = String.format(Locale.getDefault(), "%3.0f", oPedidosLin.getCANCom());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANCom(), piUSUAgru, 0);
                                if (oPedidosLin.getCANCom() == 0) {
                                    pcWL[3] = "     ";
                                }
                            }
                            pcWL[3] = MdShared.RPAD(pcWL[3], 5);
                            // The grouped quantity is padded to 5 and cut to piUSUAgru + 1
                            // characters, so piUSUAgru may be at most 4. For example, piUSUAgru 3
                            // gives a 4-character column.
                            pcWL[3] = pcWL[3].substring(0, piUSUAgru + 1);
                            //Separador
                            if (plUSUSepLog) {
                                pcWL[12] = " ";
                            }
                            // Character 8 of the agent's IMP string switches on package counting,
                            // so getIMP() must be at least 8 characters long.
                            if (oAgente.getIMP().substring(7, 7 + 1).equals("1")) {
                                float lnCanLin = oPedidosLin.getCan();
                                piTOTBultos = piTOTBultos + Agrupacion(lnCanLin, oPedidosLin.getMulti(), oPedidosLin.getUCom(), oPedidosLin.getULog());
                            }
                            //Cantidad y Unidad Comercial
                            pcWL[4] = fFormataImp(oPedidosLin.getCan(), piUSUCan, oGeneral.getDeciCan());
                            // This unit total is used only in the packages part of the total line.
                            lnCantidad = lnCantidad + oPedidosLin.getCan();
                            pcWL[5] = " ";
                            // Recu values C, D and O all mark the type column with "N".
                            if (oPedidosLin.getRecu().trim().equals("C")) {
                                pcWL[5] = "N";
                            }
                            if (oPedidosLin.getRecu().trim().equals("D")) {
                                pcWL[5] = "N";
                            }
                            if (oPedidosLin.getRecu().trim().equals("O")) {
                                pcWL[5] = "N";
                            }
                            //Separador
                            if (plUSUSepTip) {
                                pcWL[6] = " ";
                            }
                            //Precio
                            if (oPedidosLin.getPrecio() == 0) {
                                pcWL[7] = fFormataPre(oPedidosLin.getPrecio(), piUSUPre, oGeneral.getDeciPre());
                                piLong = pcWL[7].length();
                                if (oPedidosLin.getProm() == 1) {
                                    pcWL[7] = "P.INTERN           ";
                                }
                                if (oPedidosLin.getProm() == 2) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (oPedidosLin.getProm() == 3) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (oPedidosLin.getProm() == 4) {
                                    pcWL[7] = "P.EXTERN           ";
                                }
                                if (pcWL[7].length() > piLong) {
                                    pcWL[7] = pcWL[7].substring(0, piLong);
                                }
                                pcWL[7] = MdShared.LPAD(pcWL[7], piLong);
                            } else {
                                // When the document is not valued (pcFValorada "0"), non-zero
                                // prices, discounts and amounts are not filled in.
                                if (!pcFValorada.trim().equals("0")) {
                                    pcWL[7] = fFormataPre(oPedidosLin.getPrecio(), piUSUPre, oGeneral.getDeciPre());
                                }
                            }
                            if (!pcFValorada.trim().equals("0")) {
                                //Separador
                                if (plUSUSepPre) {
                                    pcWL[14] = " ";
                                }
                                if (plUSUDto) {
                                    //%Dto
                                    if (oPedidosLin.getTDto().trim().equals("%")) {
                                        pcWL[8] = fFormataImp(oPedidosLin.getDto(), piUSUDto, oGeneral.getDeciDto()) + oPedidosLin.getTDto();
                                    } else {
                                        pcWL[8] = fFormataImp(oPedidosLin.getDto(), piUSUDto,
                                                oGeneral.getDeciPre()) + oPedidosLin.getTDto();
                                    }
                                    // A zero discount is blanked but keeps its formatted width so
                                    // later columns do not shift.
                                    if (oPedidosLin.getDto() == 0) {
                                        pcWL[8] = MdShared.Repite(" ", pcWL[8].length());
                                    }
                                }
                                //Separador
                                if (plUSUSepDto) {
                                    pcWL[15] = " ";
                                }
                                //Importe
                                lnImpTot = oPedidosLin.getCan() * oPedidosLin.getPrecio();
                                if (oPedidosLin.getTDto().trim().equals("%")) {
                                    lnImpTot = lnImpTot - ((lnImpTot * oPedidosLin.getDto()) / 100);
                                } else {
                                    lnImpTot = lnImpTot - (oPedidosLin.getCan() * oPedidosLin.getDto());
                                }
                                lnImpTot = MdShared.Redondea(lnImpTot, piDeciLin);
                                pcWL[9] = fFormataImp(lnImpTot, piUSUImp, 2);
                                //Separador
                                if (plUSUSepLot) {
                                    pcWL[16] = " ";
                                }
                            }
                            //Lote
                            String pcLote;
                            int piPrin = 0;
                            // Lots are read only when traceability is on and the lot column has
                            // width. piPrin counts the lot rows, and only the first lot is kept.
                            if (!pcTipoTRZ.trim().equals("0") && piUSULot != 0) {
                                pcLote = "";
                                pcSQL =
                                        "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab " +
                                                "  FROM PedLinTRZ  " +
                                                " WHERE PedLinTRZ.fcTRZPedido = ?" +
                                                " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                                                "  AND PedLinTRZ.fcTRZSerie = ?" +
                                                " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                                                "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() +
                                                "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".") +
                                                "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", piLinea) +
                                                "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLin);
                                Cursor crsPedlinTRZ = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                        String.valueOf(oPedidosCab.getSerie())});
                                piPrin = 0;
                                if (crsPedlinTRZ.moveToFirst()) {
                                    do {

                                        if (piPrin == 0) {
                                            pcLote = MdShared.LPAD(crsPedlinTRZ.getString(0), piUSULot);
                                            pcLote = pcLote.substring(0, piUSULot);
                                        }
                                        piPrin++;
                                    } while (crsPedlinTRZ.moveToNext());
                                }
                                crsPedlinTRZ.close();
                                // With more than one lot, the column stays blank and each lot is
                                // listed on its own line below.
                                if (piPrin > 1) {
                                    pcLote = "";
                                }
                            } else {
                                pcLote = "";
                            }
                            pcWL[10] = MdShared.LPAD(pcLote.trim(), piUSULot);
                            pcWL[10] = pcWL[10].substring(0, piUSULot);
                            if ((plUSULotSub || piPrin > 1)) {
                                pcWL[10] = MdShared.Repite(" ", piUSULot);
                            }
                            //Recuperado
                            if (pcRecu.trim().equals("")) {
                                pcRecu = "".concat(pcWL[0]) + pcWL[1] + pcWL[2] + pcWL[11];
                            }
                            piCont++;
                            // Licences GRE and SDM print the lot right after the description; all
                            // others print it last.
                            if (!pcShLicencia.trim().equals("GRE") && !pcShLicencia.trim().equals("SDM")) {
                                pcLinea = pcRecu + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9] + pcWL[16] + pcWL[10];
                            } else {
                                pcLinea = pcRecu + pcWL[10] + pcWL[16] + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9];
                            }
                            // piCont is the running order of the printed lines; every write
                            // advances it first.
                            gestorIMP.GrabaTmp("L", piCont, "", pcLinea, pcWL[0], pcWL[2], pcWL[3], pcWL[4], pcWL[7], pcWL[8], pcWL[9], pcWL[10], "", lnImpTot);
                            //Rellena Lotes si Subdivide Lote
                            if (!pcTipoTRZ.trim().equals("0")) {
                                if (plUSULotSub || piPrin > 1) {
                                    pcSQL =
                                            "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan " +
                                            "  FROM PedLinTRZ  " +
                                            " WHERE PedLinTRZ.fcTRZPedido = ?" +
                                            " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                                            "  AND PedLinTRZ.fcTRZSerie = ?" +
                                            " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                                            "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() +
                                            "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".") +
                                            "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", piLinea) +
                                            "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSubLin) +
                                            " ORDER BY fiTRZLin, fiTRZSub";
                                    Cursor crsPedlinTRZ2 = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                            String.valueOf(oPedidosCab.getSerie())});
                                    if (crsPedlinTRZ2.moveToFirst()) {
                                        do {
                                            pcWL[10] = crsPedlinTRZ2.getString(0).trim();
                                            pcLinea = "     Lote: " + pcWL[10].trim() +
                                                    "  Cantidad : " +
                                                    fFormataImp(crsPedlinTRZ2.getFloat(5), piUSUCan, oGeneral.getDeciCan());
                                            piCont++;
                                            if (pcLinea.length() > 60) {
                                                pcLinea = pcLinea.substring(0, 60);
                                            }
                                            gestorIMP.GrabaTmp("L", piCont, "",
                                                    pcLinea, "", pcWL[10].trim(), "",
                                                    fFormataImp(crsPedlinTRZ2.getFloat(5), piUSUCan, oGeneral.getDeciCan()),
                                                    "", "", "", pcWL[10].trim(), "", 0);
                                        } while (crsPedlinTRZ2.moveToNext());
                                    }
                                    crsPedlinTRZ2.close();
                                }
                            }
                            //SI ES KIT
                            if (oPedidosLin.getTipArt().trim().equals("6")){
                                // A kit line (article type "6") is followed by one line for each
                                // component in KITS. Column 3 is the component code, 4 its
                                // presentation, 8 the quantity per kit and 9 an optional note.
                                float lnCanKit = oPedidosLin.getCan();
                                String pcSql = "SELECT * FROM KITS " +
                                               " WHERE fcKtsArticulo = ? "+
                                                 " AND fiKtsPresentacion = "+oPedidosLin.getPress();
                                Cursor crsKITs = db.rawQuery(pcSql, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                if (crsKITs.moveToFirst()){
                                    do{
                                        String pcKitCod="K "+MdShared.RPAD(crsKITs.getString(3).trim(),piUSUCod).substring(0,piUSUCod);
                                        if (pcKitCod.length() > 8) {
                                            pcKitCod=pcKitCod.substring(0,8);
                                        }
                                        pcKitCod=MdShared.RPAD(pcKitCod,8);
                                        String pcKitDes=gestorART.leeDescripcion(crsKITs.getString(3),crsKITs.getInt(4)).trim();
                                        if (pcKitDes.length() > 22) {
                                            pcKitDes=pcKitDes.substring(0,22);
                                        }
                                        pcKitDes=MdShared.RPAD(pcKitDes,22);
                                        String pcKitObs;
                                        if (crsKITs.getString(9)!=null&&!crsKITs.getString(9).trim().equals("")){
                                            pcKitObs="("+crsKITs.getString(9)+")";
                                        }else{pcKitObs="";}
                                        if (pcKitObs.length() > 22) {
                                            pcKitObs=pcKitObs.substring(0,22);
                                        }
                                        pcKitObs=MdShared.RPAD(pcKitObs,22);
                                        // Component quantity is the quantity per kit times the
                                        // kits ordered. For example, 2 per kit with 3 kits gives
                                        // 6, right-aligned in 6 characters.
                                        String pcKitCan=fFormataImp(crsKITs.getFloat(8)*lnCanKit,piUSUCan,oGeneral.getDeciCan());
                                        if (pcKitCan.length() > 6) {
                                            pcKitCan=pcKitCan.substring(0,6);
                                        }
                                        pcKitCan=MdShared.LPAD(pcKitCan,6);
                                        // Kit component line layout is 8 code + 1 + 22 description
                                        // + 22 note + 1 + 6 quantity = 60 characters. The
                                        // 60-character cut below therefore only trims lines that
                                        // are already longer.
                                        pcLinea=pcKitCod+" "+pcKitDes+pcKitObs+" "+pcKitCan;
                                        piCont++;
                                        if (pcLinea.length() > 60) {
                                            pcLinea = pcLinea.substring(0, 60);
                                        }
                                        gestorIMP.GrabaTmp("L", piCont, "", pcLinea,
                                                pcKitCod, pcKitDes + pcKitObs,"", pcKitCan, "", "","", "", "",0);
                                    }while (crsKITs.moveToNext());
                                }
                                crsKITs.close();
                            }
                        }
                    } else {
                        // Cabecera de la clave LP
                        pcCodigoLP = oPedidosLin.getClaveLP().substring(2, 8);
                        pcWL[0] = MdShared.RPAD(pcCodigoLP, piUSUCod);
                        String pcDesc = oPedidosLin.getDesc();
                        if (pcDesc.length() > piUSUDes) {
                            pcDesc = pcDesc.substring(0, piUSUDes);
                        }
                        pcWL[1] = pcDesc;
                        piCont++;
                        gestorIMP.GrabaTmp("L", piCont, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "", 0);
                    }
                } while (crsPedidosLin.moveToNext());
            } else {
                lnCantidad = 0;
                lnImpTot = 0;
                piCont = 0;
            }
            crsPedidosLin.close();

            // Carga Lineas Envases
            pcSQL =
                    "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ?" +
                    " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                    "  AND EnvaseLin.fcLevSerie = ?" +
                    " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                    "  AND EnvaseLin.fiLevTermi = " + oPedidosCab.getTermi() +
                    "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".");
            Cursor crsEnvasesLin = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // The container header is written once, only if the order has container rows. Rows
            // with a blank code are left out.
            if (crsEnvasesLin.moveToFirst()) {
                piCont++;
                //Codigo
                if (!plUSUImpPress){
                    pcWL[0] = MdShared.RPAD("Envase", piUSUCod);
                    pcWL[0] = pcWL[0].substring(0, piUSUCod);
                }else{
                    pcWL[0] = MdShared.RPAD("Envase", piUSUCod+ 4);
                    pcWL[0] = pcWL[0].substring(0, piUSUCod+ 4);
                }
                //Descripcion
                pcDato = MdShared.RPAD("Descripcion", 50);
                pcWL[1] = pcDato.substring(0, piUSUDes);
                //Cantidad Depo
                pcDato = MdShared.RPAD("Deposito", 50);
                // Quantity columns take integer digits, the decimal point and the quantity
                // decimals. For example, 5 + 1 + 2 = 8.
                pcWL[2] = pcDato.substring(0, piUSUCan + oGeneral.getDeciCan() + 1);
                //Cantidad Vendida
                pcDato = MdShared.RPAD("Venta", 50);
                pcWL[3] = pcDato.substring(0, piUSUCan + oGeneral.getDeciCan() + 1);
                //Importe
                pcDato = MdShared.RPAD("Importe", 50);
                // The amount column is piUSUImp + 3 wide: the point plus 2 decimals.
                pcWL[4] = pcDato.substring(0, piUSUImp + 3);
                //Ponemos Encabezado
                pcLinea = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                gestorIMP.GrabaTmp("L", piCont, "",
                        pcLinea, pcWL[0], pcWL[1], pcWL[2], pcWL[3]
                        , "", pcWL[4], "", "", "", lnImpTot);
                do {
                    if (!crsEnvasesLin.getString(9).trim().equals("")){
                        //Codigo
                        if (!plUSUImpPress){
                            pcWL[0] = MdShared.RPAD(crsEnvasesLin.getString(9).trim(), piUSUCod);
                            pcWL[0] = pcWL[0].substring(0, piUSUCod);
                        }else{
                            pcWL[0] = MdShared.RPAD(crsEnvasesLin.getString(9).trim() + "/" + String.format(Locale.getDefault(), "%03d", crsEnvasesLin.getInt(10)), piUSUCod + 4);
                            pcWL[0] = pcWL[0].substring(0, piUSUCod + 4);
                        }
                        //Descripcion
                        pcDato = MdShared.RPAD(crsEnvasesLin.getString(12), 50);
                        pcWL[1] = pcDato.substring(0, piUSUDes);
                        //Cantidad en Deposito
                        pcWL[2] = fFormataImp(crsEnvasesLin.getFloat(18), piUSUCan, oGeneral.getDeciCan());
                        //Cantidad de Envases
                        pcWL[3] = fFormataImp(crsEnvasesLin.getFloat(19), piUSUCan, oGeneral.getDeciCan());
                        // An unvalued document prints a zero amount for containers.
                        if (!pcFValorada.trim().equals("0")) {
                            lnImpTot = MdShared.Redondea(crsEnvasesLin.getFloat(24), piDeciLin);
                            pcWL[4] = fFormataImp(lnImpTot, piUSUImp, 2);
                        }else{
                            pcWL[4] = fFormataImp(0.0f, piUSUImp, 2);
                        }
                        piCont++;
                        //Linea Detalle
                        pcLinea = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                        gestorIMP.GrabaTmp("L", piCont, "",
                                pcLinea, pcWL[0], pcWL[1], pcWL[2], pcWL[3]
                                , "", pcWL[4], "", "", "", lnImpTot);
                    }
                }while (crsEnvasesLin.moveToNext());
            }
            crsEnvasesLin.close();

            //SI PROCEDE IMPRIMIR TOTALES
            pcSQL =
                    "SELECT fdIvBasPV, fdIvBasTR" +
                            " FROM PedidosIVA" +
                            " WHERE PedidosIVA.fcIvPed = ?" +
                            " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) +
                            " AND PedidosIVA.fcIvSer = ?" +
                            " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", oPedidosCab.getCentro()) +
                            " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", oPedidosCab.getTermi()) +
                            " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", oPedidosCab.getNumero()).replace(",", ".");
            Cursor crsPedidosIVA = db.rawQuery(pcSQL, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // Bases are summed over every VAT row of the order.
            pnCalIva = 0;
            pnCalIvaTra = 0;
            if (crsPedidosIVA.moveToFirst()) {
                do {
                    pnCalIva = pnCalIva + crsPedidosIVA.getFloat(0);
                    pnCalIvaTra = pnCalIvaTra + crsPedidosIVA.getFloat(1);
                } while (crsPedidosIVA.moveToNext());
            }
            crsPedidosIVA.close();
            // Because && binds tighter than ||, this reads as: bases at retail price, or bases at
            // the other rate, or (package flag on and a non-zero package count). Any one of the
            // three writes the total line.
            if (pnCalIva != 0 || (pnCalIvaTra != 0||oAgente.getIMP().substring(7, 7 + 1).trim().equals("1")&& piTOTBultos!=0)) {

                if (pnCalIvaTra != 0) {
                    // Both totals use the default locale, so the decimal mark may be a comma.
                    pcTotalFinal = "T.R " + String.format(Locale.getDefault(), "%.2f",pnCalIvaTra);
                }
                if (pnCalIva != 0) {
                    pcTotalFinal += "P.V " + String.format(Locale.getDefault(), "%.2f",pnCalIva);
                }
                if (oAgente.getIMP().substring(7, 7 + 1).trim().equals("1")&&piTOTBultos!=0)
                    pcTotalFinal += "(Bultos " + String.format(Locale.getDefault(), "%d",piTOTBultos) +"  Unidades "+fFormataImp(lnCantidad,6,oGeneral.getDeciCan())+")";
                piCont++;

                pcLinea = pcTotalFinal;
                // The totals line is written with type "M" instead of "L".
                gestorIMP.GrabaTmp("M", piCont, "",
                        pcLinea, "", "", "", ""
                        , "", "", "", "", "", 0);
            }
            return true;
        }catch(Exception ex){
            return false;
        }
    }
}
