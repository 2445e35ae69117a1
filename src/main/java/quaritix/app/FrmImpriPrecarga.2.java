package quaritix.app;

import android.app.Activity;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static String pcNomFichero;
    private String pcNomFac ;
    private String pcNomLogo ;
    private boolean plUSUImpPress ;
    private boolean plSD ;

    private Font arial;
    private Font arial15;
    private Font arialSmall;
    private String pcWTITU = "" ;
    /**
     * Only slots 0 to 15 are written.
     */
    private int[] piWLIN = new int[50] ;
    private String pcIImp ;
    private String pcIUnd ;
    private String pcITar ;
    private String pcIAgr ;
    private String pcIExi ;
    private String pcIRes ;
    private String pcIDes ;
    private String pcICod ;
    private int piUSUCod ;
    private GestorTmpImpInv gestorIMP ;
    private Agente oAgente;
    private String listaCampos[] = new String[9];
    /**
     * Selects how many PDF columns are printed. 1 to 3 give the base three columns.
     */
    public int piNumCamposMinimo = 0;

    private Element LINEAPDF(String idArti, String codBarras, String cantidad, String presentacion1,
                             String dto1, String dto2, String foto, String lote) {

        PdfPTable table;
        float[] anchuras;
        // The widths are relative. For example, {9, 35, 6} sums to 50, giving 18%, 70% and 12% of
        // the page. The number of cells added below must equal the length of this array, so the
        // switch and the ">=" checks must change together.
        switch (piNumCamposMinimo) {
            case 1: anchuras = new float[]{9, 35, 6};break;
            case 2: anchuras= new float[]{9,35,6};break;
            case 3: anchuras= new float[]{9,35,6};break;
            case 4: anchuras= new float[]{9,35,6,16};break;
            case 5: anchuras= new float[]{9,35,6,16,6};break;
            case 6: anchuras= new float[]{9,35,6,16,6,6};break;
            case 7: anchuras= new float[]{9,35,6,16,6,6,6};break;
            case 8: anchuras= new float[]{9,35,6,16,6,6,6,6};break;
            // 0 and any value outside 1 to 8 fall back to the three base columns.
            default: anchuras = new float[]{9, 35, 6};
        }
        table = new PdfPTable(anchuras);
        table.setWidthPercentage(100);
        PdfPCell celda;
        celda = new PdfPCell(new Paragraph(idArti, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);
        celda = new PdfPCell(new Paragraph(codBarras, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);
        celda = new PdfPCell(new Paragraph(cantidad, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);
        if (piNumCamposMinimo >= 4) {
            celda = new PdfPCell(new Paragraph(presentacion1, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celda);
        }

        if (piNumCamposMinimo >= 5) {
            celda = new PdfPCell(new Paragraph(dto1, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }
        if (piNumCamposMinimo >= 6) {
            celda = new PdfPCell(new Paragraph(dto2, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }
        // The picture is looked up under MiBaseDeDatos/Pictures in external storage when plSD is
        // set. Otherwise it is looked up in the app data directory.
        if (piNumCamposMinimo >= 7) {
            Image imagen = null;
            try {
                String path;
                if (plSD) {
                    File sdCard = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/").getAbsoluteFile();
                    path = sdCard.getAbsolutePath() + "/" + foto;
                } else {
                    File sdCard = new File(getFilesDir().getParentFile().getPath() + "/").getAbsoluteFile();
                    path = sdCard.getAbsolutePath() + "/" + foto;
                }
                imagen = Image.getInstance(path);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imagen != null) {
                celda.addElement(new Chunk(imagen, 5, -5));
            } else {
                celda = new PdfPCell(new Paragraph(foto, arial));
                celda.setBorderWidth(0);
                celda.setBorderWidthLeft(0);
                celda.setBorderWidthRight(0);
                celda.setBorderWidthTop(0);
                celda.setBorderWidthBottom(0);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            table.addCell(celda);
        }
        if (piNumCamposMinimo >= 8) {
            celda = new PdfPCell(new Paragraph(lote, arial));
            celda.setBorderWidth(0);
            celda.setBorderWidthLeft(0);
            celda.setBorderWidthRight(0);
            celda.setBorderWidthTop(0);
            celda.setBorderWidthBottom(0);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(celda);
        }

        return table;
    }


    /**
     * Heading block with the listing date, the agent and the page number. The mesActual argument
     * is printed as the page.
     */
    private Element TipoDocu(int mesActual) {
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        PdfPCell celdaTitulo = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        celdaTitulo.setPadding(2);
        celdaTitulo.setGrayFill(0.85f);
        celdaTitulo.setBorderWidth((float) 0.3);
        table1.addCell(celdaTitulo);

        PdfPCell celdaDatos = new PdfPCell();

        celdaDatos.setBorderWidth((float) 0.3);
        // The block has a fixed height of 72 points, so it does not grow with its content.
        celdaDatos.setFixedHeight(72);
        String linea = "Listado de Precarga del " + getFechaActual();
        // "%3d" pads the code to three characters. For example, 7 becomes "  7".
        String linea2 = "Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        linea2 = MdShared.RPAD(linea2, 195);
        String linea3 = "P\u00e1gina: " + String.format(Locale.getDefault(), "%3d", mesActual);
        Paragraph pp = new Paragraph();
        pp.add(new Phrase(linea + "\n", arial15));
        pp.add(new Phrase(linea2 + "\n", arial));
        pp.add(new Phrase(linea3 + "\n", arial));
        celdaDatos.addElement(pp);
        table1.addCell(celdaDatos);

        return table1;
    }

    /**
     * Header row for the PDF table. It uses the same width switch as LINEAPDF, so header and data
     * columns line up.
     */
    private Element TituLin() {
        PdfPTable table = null;

        float[] anchuras;
        switch (piNumCamposMinimo){
            case 1: anchuras = new float[]{9, 35, 6};break;
            case 2:anchuras= new float[]{9,35,6};break;
            case 3:anchuras= new float[]{9,35,6};break;
            case 4:anchuras= new float[]{9,35,6,16};break;
            case 5:anchuras= new float[]{9,35,6,16,6};break;
            case 6:anchuras= new float[]{9,35,6,16,6,6};break;
            case 7:anchuras= new float[]{9,35,6,16,6,6,6};break;
            case 8:anchuras= new float[]{9,35,6,16,6,6,6,6};break;
            default: anchuras = new float[]{9, 35, 6};
        }
        table = new PdfPTable(anchuras);
        table.setWidthPercentage(100);

        PdfPCell celda;

        // listaCampos[0] is never read. Labels start at index 1.
        celda = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(celda);

        celda = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));
        celda.setPadding(2);
        celda.setBorderWidth((float) 0.3);
        celda.setGrayFill(0.85f);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celda);

        // Labels from index 5 up to piNumCamposMinimo are added only when they are not empty. They
        // must be non-null, or equals throws.
        for(int i=5; i<=piNumCamposMinimo;i++){
            if(!listaCampos[i].equals("")){
                celda = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                celda.setPadding(2);
                celda.setBorderWidth((float) 0.3);
                celda.setGrayFill(0.85f);
                celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(celda);
            }
        }

        return table;
    }

    /**
     * Builds a one-column, full-width, borderless footer with right-aligned text.
     */
    private Element PIEPDF(String filaG1, String filaG2, String filaG3, String filaG4, String filaG5,
                           String filaG6, String filaG7, String filaG8) {
        PdfPTable table4 = new PdfPTable(1);
        table4.setWidthPercentage(100);

        PdfPCell celda = new PdfPCell(new Paragraph(filaG1, arial));
        celda.setBorderWidth(0);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(0);
        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table4.addCell(celda);
        return table4;
    }


    /**
     * Create a table cell
     *
     * @return a cell
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth((float) 0.3);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Sets pcNomFac to "<name>-yyyy_MM_dd.pdf" and pcNomLogo to logo.jpg in the same directory.
     * pcNomFichero must be non-null, because the call below runs outside any try.
     */
    private boolean CargaPath() {

        boolean ok = true;
        pcNomFichero.trim();
        String fec = "";
        try {
            SimpleDateFormat formateador;
            formateador = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date fecha = new Date();
            fec = formateador.format(fecha);
            fec = pcNomFichero.trim() + "-" + fec;
        } catch (Exception e) {
            // If date formatting fails, the file is named without the date.
            fec = pcNomFichero.trim();
        }
        try {
            if (plSD) {
                File tarjetaSD = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!tarjetaSD.exists()) {
                    System.out.println("creando directorio: MiBaseDeDatos");
                    // mkdirs also creates missing parent directories.
                    tarjetaSD.mkdirs();
                }
                pcNomFac = tarjetaSD.getAbsolutePath() + "/" + fec + ".pdf";
                pcNomLogo = tarjetaSD.getAbsolutePath() + "/logo.jpg";
            } else {
                File tarjetaSD = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!tarjetaSD.exists()) {
                    System.out.println("creando directorio: databases");
                    // mkdir creates only the last level, so the app data directory must already
                    // exist.
                    tarjetaSD.mkdir();
                }
                pcNomFac = tarjetaSD.getAbsolutePath() + "/" + fec + ".pdf";
                pcNomLogo = tarjetaSD.getAbsolutePath() + "/logo.jpg";
            }
        } catch (Exception e) {

            // On failure, pcNomFac and pcNomLogo keep their previous values.
            ok = false;
        }

        return ok;
    }


    /**
     * Builds the 60-character header for the text listing. piWLIN holds each column's width at an
     * even index and its one-character separator at the next odd index.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        // Only slots 0 and 1 are reset here. Slots 2 to 15 keep their values from an earlier call
        // when their flag is off.
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            String pcSIYU = oAgente.getIMP();
            // getIMP() must return at least 12 characters, or substring throws. The code column
            // appears only when the character at index 11 is "1" and pcICod is "1".
            if (pcSIYU.substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                // A width of 6 or less cuts the label rather than padding it. For example, a width
                // of 4 gives "CODI". A negative piUSUCod makes this substring throw.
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
        // Without the code column, the declared widths plus separators add up to 65. With every
        // flag on, the trailing columns are cut at 60.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same layout for a 48-character line. The description width drops from 25 to 20, and every
     * other width is unchanged.
     */
    private void CargaCABEBT2() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            String pcSIYU = oAgente.getIMP();
            if (pcSIYU.substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    piWLIN[0] = piWLIN[0] + 4;
                }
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
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }
    }


    /**
     * Writes the header rows into the temporary print table: row 1 is the title, row 6 is the date
     * and time, and row 8 is the column header. Errors are shown as a toast and return false. Rows
     * written before the error are not removed here.
     */
    private boolean CargaCABE1() {

        boolean bResul = false;
        try {
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            // Left-padded to 60 so the date sits at the right edge of the line.
            String pcWREG = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
            gestorIMP.GrabaTmp("C", 6, "s", pcWREG,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            // pcWTITU is clamped again, so the stored header stays at 60 even if pcWTITU was set
            // elsewhere.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "",
                    "", "", "", "", "", "", "", 0, 0, 0, "");
            bResul = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return bResul;
    }

    private boolean CargaCABE2() {
        boolean bResul = false;
        try {
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            // 47 characters plus the trailing space make up the 48-character line of this variant.
            String pcWREG = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", pcWREG,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            // Clamped to 48 to match CargaCABEBT2.
            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            bResul = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return bResul;
    }
}
