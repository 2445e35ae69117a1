package quaritix.app;

import android.app.Activity;
import android.os.Environment;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.util.Locale;
import quaritix.beans.Agente;
import quaritix.beans.AlbCirCab;
import quaritix.beans.Cliente;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

/**
 * This Activity builds the header, client, line titles and totals tables of a PDF document with
 * iText. It also acts as an Epson printer ReceiveListener.
 */
public class FrmImpri extends Activity implements ReceiveListener{

    private static String pcPedido;
    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;
    private Agente oAgente;
    private AlbCirCab oAlbCab;
    private Cliente oCliente;
    private PedidosCab oPedCab;
    private String pcNomFac;
    private String pcNomLogo;
    private String pcNomLogoPie;
    private String pcShLicencia;
    /**
     * The piUSU values are the relative widths of the line columns. A value of 0 hides that column
     * in TituLin.
     */
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUPre;
    private boolean plSWFR = false;
    private boolean plGasoleos = false;

     private com.itextpdf.text.Element Agente(int iPage){

        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        // Fixed height 16 with leading 9 leaves room for a single text line.
        CelCli.setFixedHeight(16);

        // The code is padded to 3 places and the whole text is right-padded to 195 characters,
        // which pushes the page number to a fixed position. For example, agent 7 with page 2 gives
        // "  7 - name…" padded, then "Página:   2".
        String lcCadena = MdShared.RPAD(String.format(Locale.getDefault(), "%3d", oAgente.getCodigo())+" - "+oAgente.getNom(),195);
        lcCadena = lcCadena + "P\u00e1gina: " + String.format(Locale.getDefault(), "%3d", iPage);

        Paragraph bloqueCli = new Paragraph(lcCadena, arial);
        bloqueCli.setLeading(9);

        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element Cuerpogasoleos(String pcTexto){
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        CelCli.setFixedHeight(16);

        CelCli.setHorizontalAlignment(Element.ALIGN_CENTER);

        Paragraph bloqueCli = new Paragraph(pcTexto, arial);
        bloqueCli.setLeading(9);
        bloqueCli.setAlignment(Element.ALIGN_CENTER);
        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element DatosGasoleo() {
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli = new PdfPCell();
        CelCli.setPadding(2);
        CelCli.setBorderWidth(0);
        CelCli.setFixedHeight(16);

        String  lcCadena = "";

        // When plGasoleos is false the text stays empty. A blank row of the same height is still
        // returned, so the pages keep the same vertical layout.
        if (plGasoleos){

            // The reference part is added only when the value is not blank after trimming.
            if(!oPedCab.getQuin().trim().equals("")){
                lcCadena = lcCadena + "      N.Referencia ";
                lcCadena = lcCadena + oPedCab.getQuin();
            }

            lcCadena = lcCadena + "             ALBARAN DE CIRCULACION ";

            lcCadena = lcCadena + oAlbCab.getcCodigo();

            lcCadena = lcCadena + "          Matricula (";
            // The vehicle text is wrapped in parentheses after the label.
            lcCadena = lcCadena + LeerDatosVehiculo(oAlbCab.getiVeh())+")";
        }

        Paragraph bloqueCli = new Paragraph(lcCadena, arial);
        bloqueCli.setLeading(9);
        CelCli.addElement(bloqueCli);
        TABLA.addCell(CelCli);

        return TABLA;
    }

    private com.itextpdf.text.Element DatosCli() {
        PdfPTable TABLA = new PdfPTable(1);
        TABLA.setWidthPercentage(100);   //Ancho de la tabla 100%

        PdfPCell CelCli0 = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        CelCli0.setPadding(2);
        CelCli0.setGrayFill(0.85f);
        CelCli0.setBorderWidth(0.3f);
        TABLA.addCell(CelCli0);

        PdfPCell CelCli = new PdfPCell();
        CelCli.setBorderWidth(0.3f);
        CelCli.setFixedHeight(137);

        String pcNomFis = "";
        String pcNomCom = "";
        String pcDomici = "";
        String pcPob = "";
        String pcProv = "";
        String pcCif = "";

        // plSWFR is only ever set to true here, never cleared. Once a type 9 client is printed
        // under GRE or GEV, later calls on the same instance also take the else branch. This test
        // reads the client's type, while the test below reads the order's type.
        if (!plSWFR && oCliente.getTipoCli() == 9 && (pcShLicencia.trim().equals("GRE") || (pcShLicencia.trim().equals("GEV")))){
            plSWFR = true;
        }

        if (!plSWFR){
            pcNomFis = oPedCab.getNomFis();
            pcNomCom = oPedCab.getNomCom();
            pcDomici = oCliente.getSigla().trim()+" "+oCliente.getDomicilio().trim()+","+oCliente.getNumero();
            pcPob = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
            pcProv = oCliente.getProvincia();
            pcCif = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        } else {
            // For counter sales only the name line is filled. The other five lines stay empty
            // strings, so the cell keeps its 137 fixed height and layout.
            if (pcShLicencia.trim().equals("GRE") || (oPedCab.getTipoCli() == 9)) {
                pcNomFis = "VENTAS CONTADO";
            } else {
                pcNomFis = oPedCab.getNomFis();
                pcNomCom = oPedCab.getNomCom();
                pcDomici = oPedCab.getFSigla().trim()+" "+oPedCab.getFDom().trim()+","+oPedCab.getFNum();
                pcPob = oPedCab.getFCodPo().trim() + " " + oPedCab.getFPob() + "   Tlf:" + oPedCab.getPedidoNE();
                pcProv = oPedCab.getFProv();
                // Under GRE the CIF line stays empty. Any other licence prints the order's NIF.
                if (!pcShLicencia.trim().equals("GRE")){
                    pcCif = oPedCab.getNIF() + "          ";
                }
            }
        }

        Paragraph bloqueCli = new Paragraph();
        bloqueCli.add(new Phrase(pcNomFis+"\n", arial20 ));

        bloqueCli.add(new Phrase(pcNomCom+"\n", arial ));

        bloqueCli.add(new Phrase(pcDomici+"\n", arial ));
        bloqueCli.add(new Phrase(pcPob+"\n", arial ));
        bloqueCli.add(new Phrase(pcProv+"\n", arial ));
        bloqueCli.add(new Phrase(pcCif+"\n", arial ));

        CelCli.addElement(bloqueCli);

        TABLA.addCell(CelCli);

        return TABLA;
    }


    //Linea con los titulos de la factura
    private com.itextpdf.text.Element TituLin() {

        float nCod,nDes,nCan,nPre,nDto,nImp,nLot,nAgr;

        // A width of zero stays zero, so that column gets no space and its header cell is not
        // visible. Any other width gets 4 extra units of room, so piUSUCod = 10 becomes 14.
        nCod = (float) piUSUCod; if (nCod != 0) nCod = nCod + 4;
        nDes = (float) piUSUDes; if (nDes != 0) nDes = nDes + 4;
        nCan = (float) piUSUCan; if (nCan != 0) nCan = nCan + 4;
        nPre = (float) piUSUPre; if (nPre != 0) nPre = nPre + 4;
        nDto = (float) piUSUDto; if (nDto != 0) nDto = nDto + 4;
        nImp = (float) piUSUImp; if (nImp != 0) nImp = nImp + 4;

        nLot = (float) piUSULot; if (nLot != 0) nLot = nLot + 4;
        nAgr = (float) piUSUAgru; if (nAgr != 0) nAgr = nAgr + 4;

        // The order here must match the order the header cells are added below: Cod, Des, Lot,
        // Agr, Can, Pre, Dto, Imp. This is not the order the fields are declared in, so moving a
        // cell means moving its width too.
        float[] columnWidths = new float[]{nCod,nDes,nLot,nAgr,nCan,nPre,nDto,nImp};

        PdfPTable TABLA = new PdfPTable(columnWidths);
        TABLA.setWidthPercentage(100);

        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(" Articulo", arialSmall));
        TABLAcel1.setPadding(2);
        TABLAcel1.setBorderWidth((float) 0.3);
        TABLAcel1.setGrayFill(0.85f);
        TABLAcel1.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(" Descripción", arialSmall));
        TABLAcel2.setPadding(2);
        TABLAcel2.setBorderWidth(0.3f);
        TABLAcel2.setGrayFill(0.85f);
        TABLAcel2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel2.setHorizontalAlignment(Element.ALIGN_LEFT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel33 = new PdfPCell(new Paragraph(" Lote", arialSmall));
        TABLAcel33.setPadding(2);
        TABLAcel33.setBorderWidth(0.3f);
        TABLAcel33.setGrayFill(0.85f);
        TABLAcel33.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel33.setHorizontalAlignment(Element.ALIGN_LEFT);
        TABLA.addCell(TABLAcel33);

        PdfPCell TABLAcel34 = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));
        TABLAcel34.setPadding(2);
        TABLAcel34.setBorderWidth(0.3f);
        TABLAcel34.setGrayFill(0.85f);
        TABLAcel34.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel34.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel34);

        PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" Cantidad", arialSmall));
        TABLAcel4.setPadding(2);
        TABLAcel4.setBorderWidth(0.3f);
        TABLAcel4.setGrayFill(0.85f);
        TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel4);

        PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Precio", arialSmall));
        TABLAcel5.setPadding(2);
        TABLAcel5.setBorderWidth(0.3f);
        TABLAcel5.setGrayFill(0.85f);
        TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel5);

        PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" Dto.", arialSmall));
        TABLAcel6.setPadding(2);
        TABLAcel6.setBorderWidth(0.3f);
        TABLAcel6.setGrayFill(0.85f);
        TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel6);

        PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" Importe", arialSmall));
        TABLAcel7.setPadding(2);
        TABLAcel7.setBorderWidth(0.3f);
        TABLAcel7.setGrayFill(0.85f);
        TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel7);

        return TABLA;
    }

    private com.itextpdf.text.Element TITUPIEPDF() {
        PdfPTable Tabla0 = new PdfPTable(2);
        Tabla0.setWidthPercentage(100);   //Ancho de la tabla 100%
        Tabla0.getDefaultCell().setBorderWidth(0.5f);

        // TituPie always builds a PdfPTable, so this cast holds. It is nested in one cell spanning
        // both columns, which gives the totals titles a single outer border.
        PdfPTable DatosPie = (PdfPTable) TituPie();

        PdfPCell Cel0 = new PdfPCell(DatosPie);
        Cel0.setColspan(2);
        Cel0.setBorderWidth(0.3f);

        Tabla0.addCell(Cel0);

        return Tabla0;
    }

    private com.itextpdf.text.Element TituPie() {
        String lcCadena = "";

        // These two width arrays are repeated in PIEPDF, so the title row and the value row line
        // up column by column. Change both places together. Each array has eight entries, matching
        // the eight cells added.
        float [] columnWidthsGdt = new float[]{11,9,11,8,11,0,0,16};
        float [] columnWidthsIva = new float[]{9,7,9,6,9,6,9,14};

        float[] columnWidths = columnWidthsIva;
        // With the GDT licence, columns 6 and 7 are zero width. The blank headers added in that
        // branch fill those columns so the table still gets eight cells.
        if (pcShLicencia.trim().equals("GDT")){
            columnWidths = columnWidthsGdt;
        }

        PdfPTable TABLA = new PdfPTable(columnWidths);

        TABLA.setWidthPercentage(100);

        //Titulos de la linea de totales (bases,iva,re, etc)
        //-------------------------------------------------------
        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(" Subtotales", arialSmall));
        TABLAcel1.setPadding(2);
        TABLAcel1.setBorderWidth(0.3f);
        TABLAcel1.setGrayFill(0.85f);
        TABLAcel1.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(" Dto./Qto.", arialSmall));
        TABLAcel2.setPadding(2);
        TABLAcel2.setBorderWidth(0.3f);
        TABLAcel2.setGrayFill(0.85f);
        TABLAcel2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel3 = new PdfPCell(new Paragraph(" Bases", arialSmall));
        TABLAcel3.setPadding(2);
        TABLAcel3.setBorderWidth(0.3f);
        TABLAcel3.setGrayFill(0.85f);
        TABLAcel3.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel3);

        if (pcShLicencia.trim().equals("GDT")) {

            PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" % IGIC", arialSmall));
            TABLAcel4.setPadding(2);
            TABLAcel4.setBorderWidth(0.3f);
            TABLAcel4.setGrayFill(0.85f);
            TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel4);

            PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Imp.IGIC", arialSmall));
            TABLAcel5.setPadding(2);
            TABLAcel5.setBorderWidth(0.3f);
            TABLAcel5.setGrayFill(0.85f);
            TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel5);

            PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" ", arialSmall));
            TABLAcel6.setPadding(2);
            TABLAcel6.setBorderWidth(0.3f);
            TABLAcel6.setGrayFill(0.85f);
            TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel6);

            PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" ", arialSmall));
            TABLAcel7.setPadding(2);
            TABLAcel7.setBorderWidth(0.3f);
            TABLAcel7.setGrayFill(0.85f);
            TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel7);

        } else {
            PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(" % IVA", arialSmall));
            TABLAcel4.setPadding(2);
            TABLAcel4.setBorderWidth(0.3f);
            TABLAcel4.setGrayFill(0.85f);
            TABLAcel4.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel4);

            PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(" Imp.IVA", arialSmall));
            TABLAcel5.setPadding(2);
            TABLAcel5.setBorderWidth(0.3f);
            TABLAcel5.setGrayFill(0.85f);
            TABLAcel5.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel5);

            PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(" % RE", arialSmall));
            TABLAcel6.setPadding(2);
            TABLAcel6.setBorderWidth(0.3f);
            TABLAcel6.setGrayFill(0.85f);
            TABLAcel6.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel6);

            PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(" Impte.RE", arialSmall));
            TABLAcel7.setPadding(2);
            TABLAcel7.setBorderWidth(0.3f);
            TABLAcel7.setGrayFill(0.85f);
            TABLAcel7.setVerticalAlignment(Element.ALIGN_BOTTOM);
            TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            TABLA.addCell(TABLAcel7);
        }

        // The last title is the word TOTAL followed by the document type text from the order
        // header.
        lcCadena = " TOTAL " + oPedCab.getDocDoc();

        PdfPCell TABLAcel8 = new PdfPCell(new Paragraph(lcCadena, arialSmall));
        TABLAcel8.setPadding(2);
        TABLAcel8.setBorderWidth(0.3f);
        TABLAcel8.setGrayFill(0.85f);
        TABLAcel8.setVerticalAlignment(Element.ALIGN_BOTTOM);
        TABLAcel8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel8);

        return TABLA;
    }

    private com.itextpdf.text.Element PIEPDF(String pc1, String pc2,String pc3,String pc4,String pc5,String pc6,String pc7,String pc8) {

        // These must stay the same as the arrays in TituPie, or the totals will not sit under
        // their titles.
        float [] columnWidthsGdt = new float[]{11,9,11,8,11,0,0,16};
        float [] columnWidthsIva = new float[]{9,7,9,6,9,6,9,14};

        float[] columnWidths = columnWidthsIva;
        if (pcShLicencia.trim().equals("GDT")){
            columnWidths = columnWidthsGdt;
        }

        PdfPTable TABLA = new PdfPTable(columnWidths);

        TABLA.setWidthPercentage(100);

        //Linea de totales (bases,iva,re, etc)
        //-------------------------------------------------------
        PdfPCell TABLAcel1 = new PdfPCell(new Paragraph(pc1, arial));
        // Every border of the value cells is zero, so only the titles row above draws lines.
        TABLAcel1.setBorderWidth(0f);
        TABLAcel1.setBorderWidthLeft(0f);
        TABLAcel1.setBorderWidthRight(0f);
        TABLAcel1.setBorderWidthTop(0f);
        TABLAcel1.setBorderWidthBottom(0f);

        TABLAcel1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel1);

        PdfPCell TABLAcel2 = new PdfPCell(new Paragraph(pc2, arial));
        TABLAcel2.setBorderWidth(0f);
        TABLAcel2.setBorderWidthLeft(0f);
        TABLAcel2.setBorderWidthRight(0f);
        TABLAcel2.setBorderWidthTop(0f);
        TABLAcel2.setBorderWidthBottom(0f);

        TABLAcel2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel2);

        PdfPCell TABLAcel3 = new PdfPCell(new Paragraph(pc3, arial));
        TABLAcel3.setBorderWidth(0f);
        TABLAcel3.setBorderWidthLeft(0f);
        TABLAcel3.setBorderWidthRight(0f);
        TABLAcel3.setBorderWidthTop(0f);
        TABLAcel3.setBorderWidthBottom(0f);

        TABLAcel3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel3);

        PdfPCell TABLAcel4 = new PdfPCell(new Paragraph(pc4, arial));
        TABLAcel4.setBorderWidth(0f);
        TABLAcel4.setBorderWidthLeft(0f);
        TABLAcel4.setBorderWidthRight(0f);
        TABLAcel4.setBorderWidthTop(0f);
        TABLAcel4.setBorderWidthBottom(0f);

        TABLAcel4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel4);

        PdfPCell TABLAcel5 = new PdfPCell(new Paragraph(pc5, arial));
        TABLAcel5.setBorderWidth(0f);
        TABLAcel5.setBorderWidthLeft(0f);
        TABLAcel5.setBorderWidthRight(0f);
        TABLAcel5.setBorderWidthTop(0f);
        TABLAcel5.setBorderWidthBottom(0f);

        TABLAcel5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel5);

        PdfPCell TABLAcel6 = new PdfPCell(new Paragraph(pc6, arial));
        TABLAcel6.setBorderWidth(0f);
        TABLAcel6.setBorderWidthLeft(0f);
        TABLAcel6.setBorderWidthRight(0f);
        TABLAcel6.setBorderWidthTop(0f);
        TABLAcel6.setBorderWidthBottom(0f);

        TABLAcel6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel6);

        PdfPCell TABLAcel7 = new PdfPCell(new Paragraph(pc7, arial));
        TABLAcel7.setBorderWidth(0f);
        TABLAcel7.setBorderWidthLeft(0f);
        TABLAcel7.setBorderWidthRight(0f);
        TABLAcel7.setBorderWidthTop(0f);
        TABLAcel7.setBorderWidthBottom(0f);

        TABLAcel7.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel7);

        // The total uses the larger arial15 font. The other seven values use arial.
        PdfPCell TABLAcel8 = new PdfPCell(new Paragraph(pc8,arial15));
        TABLAcel8.setBorderWidth(0f);
        TABLAcel8.setBorderWidthLeft(0f);
        TABLAcel8.setBorderWidthRight(0f);
        TABLAcel8.setBorderWidthTop(0f);
        TABLAcel8.setBorderWidthBottom(0f);

        TABLAcel8.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TABLA.addCell(TABLAcel8);

        return TABLA;
    }

    /**
     * This builds an empty bordered cell with no padding. It spans iColSpan columns and iRowSpan
     * rows of the table it is added to.
     */
    private PdfPCell createCell(int iColSpan,int iRowSpan){

        PdfPCell Cel5 = new PdfPCell();
        Cel5.setPadding(0);
        Cel5.setBorderWidth(0.3f);
        Cel5.setColspan(iColSpan);
        Cel5.setRowspan(iRowSpan);

        return Cel5;
    }

    private boolean CargaPath(){
        boolean res = false;
        try {
            File path = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // pcPedido is static and is shared by every instance. When it is null, pcNomFac keeps
            // whatever value it had before.
            if (pcPedido != null) {
                pcNomFac = path.getAbsolutePath()+"/"+pcPedido.trim() + ".pdf";
            }
            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            pcNomLogoPie = path.getAbsolutePath()+"/logo-pie.jpg";

            // res is false only when an exception is thrown. The result of mkdirs is not looked
            // at.
            res = true;
        } catch (Exception ex){
            res = false;
        }
        return res;
    }

    private boolean CargaPathbtPDF(){
        boolean res = false;
        try {
            File path = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // This always uses the same file name, so each call points to the same infoDocu.pdf.
            // pcNomLogoPie is not set here.
            pcNomFac = path.getAbsolutePath()+"/infoDocu.pdf";

            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            res = true;
        } catch (Exception ex){
            res = false;
        }

        return res;
    }

    private boolean CargaPath2(){
        boolean res = false;
        try {
            // This method uses the app's Downloads folder, while the other two use the app's root
            // external files folder.
            File path = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/MiBaseDeDatos/");

            if(!path.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                path.mkdirs();
            }

            // Unlike CargaPath, pcPedido is trimmed with no null check here, so it must already be
            // set.
            pcNomFac = path.getAbsolutePath()+"/"+pcPedido.trim() + ".pdf";
            pcNomLogo = path.getAbsolutePath()+"/logo.jpg";
            res = true;
        } catch (Exception ex){
            res = false;
        }
        return res;
    }



}
