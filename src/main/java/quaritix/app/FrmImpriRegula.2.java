package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Activity that builds the iText elements and file paths for the regularization listing PDF, and
 * reads the regularization date from REGULIN.
 */
public class FrmImpriRegula extends Activity {
    /**
     * Static, so every instance shares the same base file name.
     */
    private static String pcNomFichero;

    // Fuentes para el archivo pdf
    private Font arial, arial15, arialSmall;

    private SQLiteDatabase db;
    private Agente         oAgente;

    private String  pcFechaRegularizacion;
    private String  pcIAgr, pcICod, pcIDes, pcIExi, pcIImp, pcIRes, pcITar, pcIUnd;
    private String  pcNomFac, pcNomLogo;
    int             piRegularizacion;
    private int     piUSUCod;
    private boolean plSD, plUSUImpPress;
    private String  pcWTITU = "";

    /**
     * Each field uses a pair of slots: the even slot holds its width, the next odd slot the
     * 1-character gap after it. CargaCABEBT fills slots 0 to 15.
     */
    private int[]    piWLIN = new int[50];                                //Para llevar las posiciones de los campos
    /**
     * Titles are read from index 1 on. Entries 5 up to piNumCamposMinimo must not be null, because
     * TituLin calls equals on them.
     */
    private String[] listaCampos = new String[9];                         //Titulos de las columnas
    /**
     * Column count for the line and title tables: 4 to 8 give that many columns, and any other
     * value gives three.
     */
    public int       piNumCamposMinimo = 0;

    private Element LINEAPDF(String pcCODTDOC,String Codigo, String Descripcion, String Existencia, String Precio, String Dto,
                             String pcLogo, String Total) {
        float[] columnWidths;         //columnas
        // The widths match the cells added below: three fixed cells, plus one more for each
        // threshold from 4 to 8 that piNumCamposMinimo reaches.
        switch (piNumCamposMinimo)
        {
            case 1:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 2:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 3:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 4:
                columnWidths = new float[]{09f, 35f, 06f, 16f};
                break;
            case 5:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f};
                break;
            case 6:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f};
                break;
            case 7:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f};
                break;
            case 8:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f,06f};
                break;
            default:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
        }
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(pcCODTDOC, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);

        cell = new PdfPCell(new Paragraph(Codigo, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cell);

        cell = new PdfPCell(new Paragraph(Descripcion, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(Existencia, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            headerTable.addCell(cell);
        }
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(Precio, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(Dto, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        if (piNumCamposMinimo >= 7) {
            Image img = null;
            try {
                // Logos are looked up by file name under MiBaseDeDatos/Pictures in the app's
                // external files folder. Load errors are only printed.
                String root = getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/";
                File myDir = new File(root);
                img = Image.getInstance(myDir.getAbsolutePath() + "/" + pcLogo);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both branches end in a single addCell, so the logo column always takes exactly one
            // cell.
            if (img != null) {
                // La imagen se anade a la ultima celda creada
                cell.addElement(new Chunk(img, 5f, -5f));
            } else {
                // If the image could not be loaded, the logo file name is printed as text instead.
                cell = new PdfPCell(new Paragraph(pcLogo, arial));
                cell.setBorderWidth(0);
                cell.setBorderWidthLeft(0);
                cell.setBorderWidthRight(0);
                cell.setBorderWidthTop(0);
                cell.setBorderWidthBottom(0);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            headerTable.addCell(cell);
        }

        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(Total, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(cell);
        }
        return headerTable;
    }


    /**
     * Header block: a grey "Tipo documento" label above a box holding the title, the agent and the
     * page number npag.
     */
    private Element TipoDocu(int npag) {
        PdfPTable emptyTable = new PdfPTable(1);
        emptyTable.setWidthPercentage(100f);
        PdfPCell cellSerialNumber = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cellSerialNumber.setPadding(2f);
        cellSerialNumber.setGrayFill(0.85f);
        cellSerialNumber.setBorderWidth(.3f);
        emptyTable.addCell(cellSerialNumber);

        PdfPCell headerRightCell = new PdfPCell();      //parte derecha de la cabecera
        headerRightCell.setBorderWidth(.3f);
        // The fixed height keeps the header box at 72 points, however long the text is.
        headerRightCell.setFixedHeight(72f);

        String cadaux4 = "Listado de Regularización del " + FrmImpriRegula.getFechaActual();
        // The agent code and page number are right-aligned in three characters, so 7 prints as "
        // 7".
        String pagDesc = "Agente: " + String.format(Locale.getDefault(),"%3d", oAgente.getCodigo()) + " - " +  oAgente.getNom();
        // The agent line is RPAD'd to 195 characters before its line break.
        String resaux1 = MdShared.RPAD(pagDesc, 195);
        String resaux2 = "Página: " + String.format(Locale.getDefault(),"%3d", npag);
        Paragraph paragraph;
        paragraph = new Paragraph();
        paragraph.add(new Phrase(cadaux4 + "\n", arial15));
        paragraph.add(new Phrase(resaux1 + "\n", arial));
        paragraph.add(new Phrase(resaux2 + "\n", arial));
        headerRightCell.addElement(paragraph);
        emptyTable.addCell(headerRightCell);

        return emptyTable;
    }


    /**
     * Grey title row for the line table, taken from listaCampos.
     */
    private Element TituLin() {                //Titulo de la tabla de lineas
        float[] columnWidths;         //columnas
        switch (piNumCamposMinimo)
        {
            case 1:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 2:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 3:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
            case 4:
                columnWidths = new float[]{09f, 35f, 06f, 16f};
                break;
            case 5:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f};
                break;
            case 6:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f};
                break;
            case 7:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f};
                break;
            case 8:
                columnWidths = new float[]{09f, 35f, 06f, 16f, 06f, 06f, 06f,06f};
                break;
            default:
                columnWidths = new float[]{9f, 35f, 6f};
                break;
        }
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);
        // Titles 1 to 4 are always added, whatever the value of piNumCamposMinimo.
        Paragraph NOCLI2 = new Paragraph(listaCampos[1],arialSmall);
        PdfPCell cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[2],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[3],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cellFicha);
        NOCLI2 = new Paragraph(listaCampos[4],arialSmall);
        cellFicha = new PdfPCell(NOCLI2);
        cellFicha.setPadding(2f);
        cellFicha.setBorderWidth(.3f);
        cellFicha.setGrayFill(0.85f);
        cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellFicha.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerTable.addCell(cellFicha);

        // Runs from index 5 up to piNumCamposMinimo inclusive, so a value above 8 would read past
        // listaCampos. Empty titles add no cell.
        for(int indx = 5; indx <= piNumCamposMinimo; indx ++){              //Recorrer si hay datos y sacarlos
            if(!listaCampos[indx].equals("")) {
                NOCLI2 = new Paragraph(listaCampos[indx], arialSmall);
                cellFicha = new PdfPCell(NOCLI2);
                cellFicha.setPadding(2f);
                cellFicha.setBorderWidth(.3f);
                cellFicha.setGrayFill(0.85f);
                cellFicha.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cellFicha.setHorizontalAlignment(Element.ALIGN_RIGHT);
                headerTable.addCell(cellFicha);
            }
        }
        return headerTable;
    }

    private Element PIEPDF(String listaCampos,String Codigo, String Descripcion, String Existencia, String Precio, String Dto,
                           String pcLogo, String Total) {
        float[] columnWidths = new float[]{100f};         //una sola columna
        PdfPTable headerTable = new PdfPTable(columnWidths);
        headerTable.setWidthPercentage(100f);

        // This parameter hides the field of the same name. Its text fills the single full-width
        // cell.
        PdfPCell cell = new PdfPCell(new Paragraph(listaCampos, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerTable.addCell(cell);
        return headerTable;
    }

    /**
     * Returns an unpadded, thin-bordered cell spanning the given number of columns and rows.
     */
    private PdfPCell createCell(int ColSpan, int Rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorderWidth(.3f);
        cell.setColspan(ColSpan);
        cell.setRowspan(Rowspan);
        return cell;
    }


    /**
     * Sets pcNomFac and pcNomLogo so both point into the same folder.
     */
    private boolean CargaPath() {
        //Poner la fecha detras del nombre del documento
        pcNomFichero.trim();
        String cNombre;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());
            Date fecha = new Date();
            // The date from the device clock is added as a "-yyyy_MM_dd" suffix, so runs on the
            // same day write to the same path. If formatting throws, the undated name is used.
            cNombre = pcNomFichero.trim() + "-" + df.format(fecha);
        } catch(Exception e) {
            cNombre = pcNomFichero.trim();
        }

        try {
            if (plSD) {         // En tarjeta externa
                File sd = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if(!sd.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    // mkdirs also creates any missing parent folders.
                    sd.mkdirs();
                }
                pcNomFac = sd.getAbsolutePath() + "/" + cNombre + ".pdf";
                pcNomLogo = sd.getAbsolutePath() + "/logo.jpg";
            } else {            //En la memoria interna, carpeta databases
                // Without SD, files go into the "databases" folder next to the app's files
                // directory. mkdir creates only that last folder.
                File sd = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if(!sd.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    sd.mkdir();
                }
                pcNomFac = sd.getAbsolutePath() + "/" + cNombre + ".pdf";
                pcNomLogo = sd.getAbsolutePath() + "/logo.jpg";
            }
        } catch (Exception ex) {return false;}
        return true;
    }

    /**
     * Reads the regularization date and builds the 60-character column title line, storing each
     * column's width in piWLIN.
     */
    private void CargaCABEBT() {
        // BUSCO LA FECHA DE LA REGULARIZACION
        String query = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + this.piRegularizacion + " LIMIT 1";
        Cursor DocRs = db.rawQuery(query, null);               //Ejecutar la select
        if (DocRs.moveToFirst()) {
            do {
                // Fecha Regularizacion
                String aux = DocRs.getString(0);
                pcFechaRegularizacion = aux;
            } while(DocRs.moveToNext());
        }
        DocRs.close();
        // MONTO LA LINEA
        pcWTITU = "";
        piWLIN[0] = 00;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            // getIMP() must hold at least 12 characters, or substring throws. A "1" at index 11 is
            // what turns the code column on.
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {  //usa Codigo alternativo
                piWLIN[0] = piUSUCod;
                // Press printing widens the code column by 4. For example, piUSUCod 5 becomes 9,
                // and "CODIGO" is RPAD'd to 9.
                if (plUSUImpPress){piWLIN[0] = piWLIN[0] + 4;}
            }
        }
        // Only slots 0 and 1 are reset on each call. Slots 2 to 15 keep the widths from an earlier
        // call when their flag is now off.
        if (piWLIN[0] != 0) {                                           //Percibe la anchura de CODIGO
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);            //Si es ancho cogemos CODIGO entero
            } else {
                // Here piWLIN[0] is at most 6, and "CODIGO" is cut to that many letters. For
                // example, piUSUCod 3 gives "COD". A negative width also lands here and throws.
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);             //Si es pequeno al margen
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
        // The title line is forced to 60 characters. With every flag on and a 6-wide code, the
        // fields take 72 characters (7+26+8+5+7+7+8+4), so UND and part of IMPORTE are cut off.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same steps as CargaCABEBT, but it builds a 48-character title line with a 20-wide
     * description.
     */
    private void CargaCABEBT2() {
        // BUSCO LA FECHA DE LA REGULARIZACION
        String query = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + this.piRegularizacion + " LIMIT 1";
        Cursor DocRs = db.rawQuery(query, null);               //Ejecutar la select
        if (DocRs.moveToFirst()) {
            do {
                // Fecha Regularizacion
                String aux = DocRs.getString(0);
                pcFechaRegularizacion = aux;
            } while(DocRs.moveToNext());
        }
        DocRs.close();
        // MONTO LA LINEA
        pcWTITU = "";
        piWLIN[0] = 00;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {  //usa Codigo alternativo
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress){piWLIN[0] = piWLIN[0] + 4;}
            }
        }
        if (piWLIN[0] != 0) {                                           //Percibe la anchura de CODIGO
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);            //Si es ancho cogemos CODIGO entero
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);             //Si es pequeno al margen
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
        // With every flag on except the code, the fields take 60 characters. The first 48 cover
        // DESCRIPCION through TARIFA and its trailing space (21+8+5+7+7), so IMPORTE and UND are
        // cut off.
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }
    }

}
