package quaritix.app;

import android.app.Activity;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {


/** para pdf */

    private static String pcNomFichero;
    private String pcNomFac;
    private String pcNomLogo;

    /**
     * Controls the number of columns used by LINEAPDF and TituLin.
     */
    public int piNumCamposMinimo; //numero de campos mínimo
    /**
     * Column titles start at index 1; titles 1 to 3 are always printed.
     */
    private final String[] listaCampos;
    private Agente oAgente;
    private final int[] piWLIN;
    private String pcWTITU;
    private boolean plUSUImpPress;
    private int piUSUCod;
    private String pcICod;   //imprimir el codigo 0:No   1:Si
    private String pcIDes;   //imprimir la descripcion 0:No   1:Si
    private String pcIAgr;   //imprimir las agrupaciones 0:No   1:Si
    private String pcIExi;   //imprimir las existencias 0:No   1:Si
    private String pcIRes;   //imprimir los restos 0:No   1:Si
    private String pcITar;   //imprimir las tarifas 0:No   1:Si
    private String pcIImp;   //imprimir los importes 0:No   1:Si
    private String pcIUnd;   //imprimir las unidades 0:No   1:Si

    /**
     * These fonts must be assigned before any PDF element is built, because every cell reads them.
     */
    private Font arial;
    private Font arial15;
    private Font arialSmall;

    /**
     * Page header as a single-column table: the document-type box, then the column-title row from
     * TituLin nested as a table in one cell.
     */
    private Element CABPDF(int pageNum) {
        PdfPTable cabecera_table = new PdfPTable(1);
        cabecera_table.setWidthPercentage(100);

        cabecera_table.getDefaultCell().setBorderWidth(0.5f);
        Element Tipo = TipoDocu(pageNum);
        PdfPCell _header = createCell(1, 1);
        _header.addElement(Tipo);
        cabecera_table.addCell(_header);

        // The cast holds because TituLin always returns a PdfPTable.
        PdfPTable tipo_table = (PdfPTable) TituLin();
        PdfPCell _header2 = new PdfPCell(tipo_table);
        _header2.setColspan(2);
        _header2.setBorderWidth(0.3f);

        cabecera_table.addCell(_header2);

        return cabecera_table;
    }

    /**
     * Builds one report row. _s1 is right-aligned, _s2 is left-aligned, and _s3 onward are
     * right-aligned. _s4 to _s8 are added only while piNumCamposMinimo reaches their position;
     * later arguments are ignored.
     */
    private Element LINEAPDF(String _s1, String _s2, String _s3, String _s4, String _s5, String _s6, String _s7, String _s8) {
        PdfPCell cell;

        PdfPTable final_table;
        // These width arrays must match the cell conditions below, because PdfPTable emits a row
        // only once it holds as many cells as columns. Values 1 to 3 and anything outside 1 to 8
        // give three columns; 4 to 8 give that many columns.
        switch (piNumCamposMinimo) {
            case 1:
                // Widths are relative. With five columns the total is 9+35+6+6+6 = 62, so the
                // description gets about 56% of the page width.
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 2:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 3:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 4:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6});
                break;
            case 5:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6});
                break;
            case 6:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6});
                break;
            case 7:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6});
                break;
            case 8:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6, 6});
                break;
            default:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
        }
        final_table.setWidthPercentage(100);
        Element element;
        cell = new PdfPCell(new Paragraph(_s1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(_s2, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(_s3, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(_s4, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(_s5, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(_s6, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 7) {
            cell = new PdfPCell(new Paragraph(_s7, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }
        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(_s8, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            final_table.addCell(cell);
        }

        element = final_table;

        return element;
    }

    /**
     * Document-type box: a grey label cell, then a 72-point-high cell holding the date, agent and
     * page lines.
     */
    private Element TipoDocu(int pageNum) {
        PdfPTable detail_table = new PdfPTable(1);
        detail_table.setWidthPercentage(100);

        PdfPCell cell;
        cell = new PdfPCell((Paragraph) new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2.0f);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        detail_table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);

        String vl_fecha = "Inventario a Fecha:    " + getFechaActual();
        // %3d pads the agent code to three characters, e.g. 7 becomes "  7". Locale.getDefault()
        // keeps the digits in the device locale.
        String vl_agent = "Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        vl_agent = MdShared.RPAD(vl_agent, 195);
        String vl_numpag = "Página: " + String.format(Locale.getDefault(), "%3d", pageNum);
        Paragraph parrafo = new Paragraph();
        parrafo.add(new Phrase(vl_fecha + "\n", arial15));
        parrafo.add(new Phrase(vl_agent  + "\n", arial));
        parrafo.add(new Phrase(vl_numpag + "\n", arial));

        cell.addElement(parrafo);

        detail_table.addCell(cell);
        return detail_table;
    }

    /**
     * Builds the grey title row from listaCampos[1] to listaCampos[piNumCamposMinimo]. Index 0 is
     * never read, so listaCampos needs at least piNumCamposMinimo+1 entries and never fewer than
     * 4.
     */
    private Element TituLin() {

        PdfPTable final_table;
        switch (piNumCamposMinimo) {
            case 1:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 2:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 3:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
            case 4:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6});
                break;
            case 5:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6});
                break;
            case 6:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6});
                break;
            case 7:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6});
                break;
            case 8:
                final_table = new PdfPTable(new float[]{9, 35, 6, 6, 6, 6, 6, 6});
                break;
            default:
                final_table = new PdfPTable(new float[]{9, 35, 6});
                break;
        }
        final_table.setWidthPercentage(100);
        Element element;

        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        final_table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        final_table.addCell(cell);

        // Columnas adicionales, solo las que tienen título
        for (int i = 4; i<=piNumCamposMinimo; i++) {
            if (listaCampos[i].equals("")) {
            } else {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2.0f);
                cell.setBorderWidth(0.3f);
                cell.setGrayFill(0.85f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                final_table.addCell(cell);
            }
        }


        element = final_table;
        return element;
    }


    /**
     * Footer as a full-width, borderless, right-aligned cell in arial.
     */
    private Element PIEPDF(String _s1, String _s2, String _s3, String _s4, String _s5, String _s6, String _s7, String _s8) {

        PdfPTable detail_table = new PdfPTable(1);
        detail_table.setWidthPercentage(100);

        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(_s1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        detail_table.addCell(cell);

        return detail_table;
    }


    /**
     * Sets pcNomFac to <pcNomFichero>-yyyy_MM_dd.pdf in the app's external files directory, so a
     * second run on the same day with the same name gets the same path. pcNomFichero must be
     * non-null, since the first trim is outside any try block.
     */
    private boolean CargaPath() {
        String nombre_fichero;
        nombre_fichero = pcNomFichero.trim();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
            Date date = new Date();
            nombre_fichero = pcNomFichero.trim() + "-" + dateFormat.format(date);
        } catch (Exception e) {
            // If the date cannot be formatted, the trimmed name is used alone.
            nombre_fichero = pcNomFichero.trim();
        }

        boolean devuelve = false;

        try {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            // Returns true once both paths are set, whether or not the directory existed before.
            pcNomFac = dir.getAbsolutePath() + "/" + nombre_fichero + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            devuelve = true;
        } catch (Exception e) {
            devuelve = false;
        }
        return devuelve;
    }

    /**
     * Cell with no padding and a 0.3 border, spanning cs columns and rs rows.
     */
    private PdfPCell createCell(int cs, int rs) {
        PdfPCell pc = new PdfPCell();
        pc.setPadding(0);
        pc.setBorderWidth(0.3f);
        pc.setColspan(cs);
        pc.setRowspan(rs);
        return pc;
    }

    /**
     * Builds the fixed-width title line for the 60-character printout. piWLIN holds, per field,
     * the width at an even index and a 1-character separator at the next odd index: 0/1 code, 2/3
     * description, 4/5 quantity, 6/7 AGRU, 8/9 RESTO, 10/11 TARIFA, 12/13 IMPORTE, 14/15 UND, so
     * piWLIN needs at least 16 entries.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        // The code column appears only when pcICod is "1" and the character at index 11 of
        // oAgente.getIMP() is "1", so getIMP() must be at least 12 characters long.
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                // Example: piUSUCod 6 with plUSUImpPress gives a width of 10, so "CODIGO" goes
                // through MdShared.RPAD with 10.
                piWLIN[0] = piUSUCod + 4;
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                // For widths of 6 or less the title is truncated, e.g. a width of 4 gives "CODI".
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }
        // With every field on and a code width of 6 the sum is 7+26+8+5+7+7+8+4 = 72, so the last
        // 12 characters are cut and the line always ends at exactly 60.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same layout as CargaCABEBT, cut at 48 characters. With every field on and code width 6, the
     * cut at 48 leaves only "RE" of RESTO, and TARIFA, IMPORTE and UND are lost.
     */
    private void CargaCABEBT2() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                piWLIN[0] = piUSUCod + 4;
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }
    }

    /**
     * Same layout as CargaCABEBT but with a 20-character description, cut at 40. With every field
     * on and code width 6, AGRU ends at position 40 and loses its separator; all later fields are
     * dropped.
     */
    private void CargaCABEBTEpson() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                piWLIN[0] = piUSUCod + 4;
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }
    }


}
