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

/**
 * Builds the inventory-entry listing as PDF elements and as fixed-width title rows in a temporary
 * print table. The column count for both the PDF header and the detail rows comes from
 * piNumCamposMinimo.
 */
public class FrmImpriEntInv extends Activity {

	private Agente oAgente;

    private String pcWTITU = "";                  //TITULO BARRA TITULOS
    /**
     * Even indices 0-14 hold a field's print width and the odd index after each holds its
     * 1-character separator. Only indices 0-15 are used here.
     */
    private int[] piWLIN = new int[50];     //LONGITUDES DE LOS CAMPOS DE LA CABECERA
    /**
     * Titles are read from index 1 up, so index 0 is unused. With nine entries, piNumCamposMinimo
     * must not exceed 8, or TituLin reads past the end.
     */
    private String[] listaCampos = new String[9];
    /**
     * Sets how many columns the header and line tables get. Values 1-3, and anything outside 1-8,
     * all give the same three columns.
     */
    public int piNumCamposMinimo = 0;

    //Variables Objecto GestorBaseDatos
    private GestorTmpImpInv gestorIMP;

    //iText
    private Font arial;
    private Font arial15;
    private Font arialSmall;

	  /**
	   *
	   * DISEÑO MENSAJE CABECERA CAMPOS
	   */
	private Element CABPDF(int pageNumber){
        // Outer single-column table. The document-type box sits above the column titles, so both
        // appear together on each page header.
        PdfPTable mainTable = new PdfPTable(1);
        mainTable.setWidthPercentage(100);
        mainTable.getDefaultCell().setBorderWidth(0.5f);

		/*
		 *  TIPO DOCUMENTO
		 */
        Element tableTipoDocu = TipoDocu(pageNumber);
        PdfPCell pdfpcell	  = createCell(1,1);
		pdfpcell.addElement(tableTipoDocu);
		mainTable.addCell(pdfpcell);

        /*
         * TITULO LINEAS
         */
        PdfPTable tableTituLin= (PdfPTable) TituLin();
        PdfPCell pdfpcell2 = new PdfPCell(tableTituLin);
        pdfpcell2.setColspan(2);
        pdfpcell2.setBorderWidth(0.3f);
        mainTable.addCell(pdfpcell2);
        return mainTable;
	}

	/**
	 * MENSAJE LINEA
	 */
	private Element LINEAPDF(String linea0,String linea1,String linea2,String linea3,
			String linea4,String linea5,String linea6,String linea7){

        // Cells fill the table left to right, so the cells added below must match the column count
        // chosen here. Counts 1-3 still add three cells, linea0 to linea2. Widths are relative:
        // with eight columns they total 90, so the code column gets 9/90 = 10% of the page and the
        // description 35/90, about 39%. With three columns the total is 50, giving 18%, 70% and
        // 12%.
        PdfPTable PTable = null;
        switch (this.piNumCamposMinimo){
            case 1:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 2:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 3:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 4:
                PTable    = new PdfPTable(new float[]{9,35,6,16});
                break;
            case 5:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6});
                break;
            case 6:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6});
                break;
            case 7:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6});
                break;
            case 8:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6,6});
                break;
            default:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
        }
        PTable.setWidthPercentage(100);
		/*
		 * Linea 0
		 */
        PdfPCell pdfpcell = new PdfPCell(new Paragraph(linea0,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);

		/*
		 * Linea 1
    	 */
        pdfpcell = new PdfPCell(new Paragraph(linea1,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell);
		/*
    	 * Linea 2
    	 */
        pdfpcell = new PdfPCell(new Paragraph(linea2,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);
		/*
		 * Linea 3
    	 */
        if(this.piNumCamposMinimo >=4) {
            pdfpcell = new PdfPCell(new Paragraph(linea3, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_LEFT);
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 4
    	 */
        if(this.piNumCamposMinimo>=5) {
            pdfpcell = new PdfPCell(new Paragraph(linea4, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell);
        }
        /*
    	 * Linea 5
    	 */
        if(this.piNumCamposMinimo>=6) {
            pdfpcell = new PdfPCell(new Paragraph(linea5, arial));
            pdfpcell.setBorderWidth(0f);
            pdfpcell.setBorderWidthLeft(0f);
            pdfpcell.setBorderWidthRight(0f);
            pdfpcell.setBorderWidthTop(0f);
            pdfpcell.setBorderWidthBottom(0f);
            pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 6 - Imagen
    	 */

        if(this.piNumCamposMinimo>=7) {
            Image img = null;
            try {
                img = Image.getInstance(new File(this.getExternalFilesDir(null) +
                        "/MiBaseDeDatos/Pictures/").getAbsolutePath() + "/" + linea6);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (img != null) {
                // The offsets place the picture 5pt to the right and 5pt lower than the text
                // baseline.
                pdfpcell.addElement(new Chunk(img, 5f, -5f));
            } else {
                pdfpcell = new PdfPCell(new Paragraph(linea6, arial));
                pdfpcell.setBorderWidth(0f);
                pdfpcell.setBorderWidthLeft(0f);
                pdfpcell.setBorderWidthRight(0f);
                pdfpcell.setBorderWidthTop(0f);
                pdfpcell.setBorderWidthBottom(0f);
                pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            PTable.addCell(pdfpcell);
        }
		/*
    	 * Linea 7 - Texto
    	 */
        if(this.piNumCamposMinimo>=8) {
            PdfPCell pdfpcell7 = new PdfPCell(new Paragraph(linea7, arial));
            pdfpcell7.setBorderWidth(0f);
            pdfpcell7.setBorderWidthLeft(0f);
            pdfpcell7.setBorderWidthRight(0f);
            pdfpcell7.setBorderWidthTop(0f);
            pdfpcell7.setBorderWidthBottom(0f);
            pdfpcell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
            PTable.addCell(pdfpcell7);
        }
        return PTable; //Return the PTable as a Element
	}

	/**
	 * TIPO DOCUMENTO
	 */
	private Element  TipoDocu(int paginas){
        // The box has a fixed height of 72pt (one inch), so the header block is the same size on
        // every page.
        PdfPTable mainTable = new PdfPTable(1);
        mainTable.setWidthPercentage(100);
		/* Celda titulos */
        PdfPCell pdfpcell1 = new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        pdfpcell1.setPadding(2);
        pdfpcell1.setGrayFill(0.85f);
        pdfpcell1.setBorderWidth(0.3f);
        mainTable.addCell(pdfpcell1);
		/* Celda datos */
        PdfPCell pdfpcell2 = new PdfPCell();
        pdfpcell2.setBorderWidth(0.3f);
        pdfpcell2.setFixedHeight(72f);
        String cabecera1 = "Listado de Entrada Inventario del " + getFechaActual();
        // The agent code is right-aligned in three places, so code 5 prints as "  5". The whole
        // line is padded out to 195 characters.
        String cabecera2=
                MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
        String cabecera3 = "Página: " + String.format(Locale.getDefault(),"%3d",paginas);

        Paragraph pcabe = new Paragraph();
        pcabe.add(new Phrase(cabecera1 + "\n",arial15));
        pcabe.add(new Phrase(cabecera2 + "\n",arial));
        pcabe.add(new Phrase(cabecera3 + "\n",arial));
        pdfpcell2.addElement(pcabe);

        mainTable.addCell(pdfpcell2);
        return mainTable;
	}

	/**
	 * TITULO LINEA DE CAMPOS
	 */
	private Element  TituLin(){
        // The widths here must stay identical to those in LINEAPDF, or the titles will not line up
        // over the data columns.
        PdfPTable PTable = null;
        switch (this.piNumCamposMinimo){
            case 1:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 2:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 3:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
            case 4:
                PTable    = new PdfPTable(new float[]{9,35,6,16});
                break;
            case 5:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6});
                break;
            case 6:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6});
                break;
            case 7:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6});
                break;
            case 8:
                PTable    = new PdfPTable(new float[]{9,35,6,16,6,6,6,6});
                break;
            default:
                PTable    = new PdfPTable(new float[]{9,35,6});
                break;
        }
        PTable.setWidthPercentage(100);
		/* Celda titulos */


        PdfPCell pdfpcell = new PdfPCell(new Paragraph(listaCampos[1],arialSmall));
		pdfpcell.setPadding(2);
		pdfpcell.setBorderWidth(0.3f);
		pdfpcell.setGrayFill(0.85f);
        pdfpcell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);

        PdfPCell pdfpcell2 = new PdfPCell(new Paragraph(listaCampos[2],arialSmall));
        pdfpcell2.setPadding(2);
		pdfpcell2.setBorderWidth(0.3f);
		pdfpcell2.setGrayFill(0.85f);
        pdfpcell2.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell2);

        PdfPCell pdfpcell4 = new PdfPCell(new Paragraph(listaCampos[3],arialSmall));
        pdfpcell4.setPadding(2);
		pdfpcell4.setBorderWidth(0.3f);
		pdfpcell4.setGrayFill(0.85f);
        pdfpcell4.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell4);

        PdfPCell pdfpcell6 = new PdfPCell(new Paragraph(listaCampos[4],arialSmall));
        pdfpcell6.setPadding(2);
		pdfpcell6.setBorderWidth(0.3f);
		pdfpcell6.setGrayFill(0.85f);
        pdfpcell6.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfpcell6.setHorizontalAlignment(Element.ALIGN_LEFT);
        PTable.addCell(pdfpcell6);

        /* Resto de titulos no vacios */
        for(int i=5;i<=this.piNumCamposMinimo;i++){
            if(!listaCampos[i].equals("")) {
                PdfPCell pdfpcell8 = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                pdfpcell8.setPadding(2);
                pdfpcell8.setBorderWidth(0.3f);
                pdfpcell8.setGrayFill(0.85f);
                pdfpcell8.setVerticalAlignment(Element.ALIGN_BOTTOM);
                pdfpcell8.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PTable.addCell(pdfpcell8);
            }
        }

        return PTable;

	}

	/** * MENSAJE PIE LINEA  */
	private Element PIEPDF(String linea0,String linea1,String linea2,String linea3,
			String linea4,String linea5,String linea6,String linea7){
        // Only linea0 is printed. The other arguments are accepted but not used.
        PdfPTable PTable   = new PdfPTable(1);
        PTable.setWidthPercentage(100);
		/*
		 * Linea 0
		 */
        PdfPCell pdfpcell = new PdfPCell(new Paragraph(linea0,arial));
        pdfpcell.setBorderWidth(0f);
        pdfpcell.setBorderWidthLeft(0f);
        pdfpcell.setBorderWidthRight(0f);
        pdfpcell.setBorderWidthTop(0f);
        pdfpcell.setBorderWidthBottom(0f);
        pdfpcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PTable.addCell(pdfpcell);
        return PTable;
	}

	/**
	 * The second argument sets the row span, not the padding. Padding is always 0.
	 */
	private PdfPCell createCell(int span, int padding){
        PdfPCell pdfpcell = new PdfPCell();
        pdfpcell.setPadding(0);
        pdfpcell.setBorderWidth(0.3f);
        pdfpcell.setColspan(span);
        pdfpcell.setRowspan(padding);
        return pdfpcell;
	}

	private static String pcIAgr;
	private static String pcICod;
	private static String pcIDes;
	private static String pcIExi;
	private static String pcIImp;
	private static String pcIRes;
	private static String pcITar;
	private static String pcIUnd;

	/*
	  * PREPARA LAS RUTAS DEL DOCUMENTO PDF Y DEL LOGO
	  */
	private boolean CargaPath(){
		// pcNomFichero must be non-null, because it is trimmed outside the try. If the date cannot
		// be formatted, the base name is used without a date.
		boolean pluEXE;
		String nomFichero = pcNomFichero.trim();
		try {
			// Nombre del fichero con la fecha del dia
			SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date date = new Date();
			// Gives the base name followed by "-" and the day in yyyy_MM_dd form. A second run on
			// the same day builds the same file name.
			nomFichero = pcNomFichero.trim() + "-" + formatoSalida.format(date);
		}
		catch (Exception ignored)
		{}
		try
		{
			pluEXE=true;

			// With plSD set, the files go to MiBaseDeDatos under the app's external files folder,
			// and mkdirs creates any missing parents. Otherwise they go to the app's own databases
			// folder, which needs only one level created. The logo is always logo.jpg in the same
			// folder as the PDF.
			if  (plSD) {
                File fil = new File(this.getExternalFilesDir(null)+"/MiBaseDeDatos/");
                if (fil.exists() == false) {	// Si no existe la carpeta
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    fil.mkdirs();
                }
                pcNomFac= fil.getAbsolutePath()+"/" +nomFichero+".pdf";
                pcNomLogo=fil.getAbsolutePath()+"/" +"logo.jpg";
			} else {
                File fil = new File(this.getFilesDir().getParentFile().getPath()+"/databases/");
                if (fil.exists() == false) {	// Si no existe la carpeta
                    System.out.println("creando directorio: " + "databases");
                    fil.mkdir();
                }
                pcNomFac= fil.getAbsolutePath()+"/" +nomFichero+".pdf";
                pcNomLogo=fil.getAbsolutePath()+"/" +"logo.jpg";
			}
		}
		catch (Exception e) {
			pluEXE=false;
		}
		// Returns false only if building the paths threw. A folder that could not be created is
		// not detected here.
		return   pluEXE;
	}

	/**
	 * Builds a 60-character title row and fills piWLIN with each enabled field's width. Only
	 * entries 0 and 1 are reset. Entries 2-15 keep the values from any earlier call. The pcI*
	 * flags must be non-null.
	 */
	private void CargaCABEBT() {
		/* CABECERA DE TITULOS */
		pcWTITU="";		//TITULO BARRA TITULOS
		piWLIN[0]=0;	//LONGITUD DEL CODIGO
		piWLIN[1]=0;
		/* ICOD 1: IMPRESION COD */
		if(pcICod.trim().equals("1") && oAgente.getIMP().substring(11,12).trim().equals("1")) {
			piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
		}
		if (piWLIN[0]!=0) {
			pcWTITU = "CODIGO";
			if (piWLIN[0]>6) {
				pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
			} else {
				// A code width of 6 or less cuts the title, so width 4 gives "CODI". A negative
				// width would throw here.
				pcWTITU = "CODIGO".substring(0, piWLIN[0]);
			}
			piWLIN[1]=1;
			pcWTITU = pcWTITU + " ";
		}
		/* IDES 1: IMPRESION DESCRIPCIÓN */
		if(pcIDes.trim().equals("1")) {
			piWLIN[2] = 25;
			pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IEXI 1: IMPRESION EXI */
		if(pcIExi.trim().equals("1")) {
			piWLIN[4] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IAGR 1: IMPRESION AGRU */
		if(pcIAgr.trim().equals("1")) {
			piWLIN[6] = 4;
			pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IRES 1: IMPRESION RESTO */
		if(pcIRes.trim().equals("1")) {
			piWLIN[8] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* ITAR 1: IMPRESION TARIFA */
		if(pcITar.trim().equals("1")) {
			piWLIN[10] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IIMP 1: IMPRESION IMPORTE */
		if(pcIImp.trim().equals("1")) {
			piWLIN[12] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IUND 1: IMPRESION UND */
		if(pcIUnd.trim().equals("1")) {
			piWLIN[14] =3;
			pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		// Example: code width 6, description and quantity enabled. That gives "CODIGO " (7) + 26 +
		// 8 = 41 characters, padded to 60.
		if (pcWTITU.length()>60) {
			pcWTITU = pcWTITU.substring(0, 60);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,60);
		}
	}

	/**
	 * Same layout as CargaCABEBT, but with a 20-character description and a 48-character total.
	 * Example: 6+1+20+1+7+1 = 36 characters, padded to 48.
	 */
	private void CargaCABEBT2() {
		/* CABECERA DE TITULOS */
		pcWTITU="";		//TITULO BARRA TITULOS
		piWLIN[0]=0;	//LONGITUD DEL CODIGO
		piWLIN[1]=0;
		/* ICOD 1: IMPRESION COD */
		if(pcICod.trim().equals("1") && oAgente.getIMP().substring(11,12).trim().equals("1")) {
			piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
		}
		if (piWLIN[0]!=0) {
			pcWTITU = "CODIGO";
			if (piWLIN[0]>6) {
				pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
			} else {
				pcWTITU = "CODIGO".substring(0, piWLIN[0]);
			}
			piWLIN[1]=1;
			pcWTITU = pcWTITU + " ";
		}
		/* IDES 1: IMPRESION DESCRIPCIÓN */
		if(pcIDes.trim().equals("1")) {
			piWLIN[2] = 20;
			pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IEXI 1: IMPRESION EXI */
		if(pcIExi.trim().equals("1")) {
			piWLIN[4] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IAGR 1: IMPRESION AGRU */
		if(pcIAgr.trim().equals("1")) {
			piWLIN[6] = 4;
			pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IRES 1: IMPRESION RESTO */
		if(pcIRes.trim().equals("1")) {
			piWLIN[8] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* ITAR 1: IMPRESION TARIFA */
		if(pcITar.trim().equals("1")) {
			piWLIN[10] = 6;
			pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IIMP 1: IMPRESION IMPORTE */
		if(pcIImp.trim().equals("1")) {
			piWLIN[12] = 7;
			pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}

		/* IUND 1: IMPRESION UND */
		if(pcIUnd.trim().equals("1")) {
			piWLIN[14] =3;
			pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if (pcWTITU.length()>48) {
			pcWTITU = pcWTITU.substring(0, 48);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,48);
		}
	}

	/*
	 * GRABA LA CABECERA EN LA TABLA TEMPORAL DE IMPRESION  */
	private boolean CargaCABE1(){
		// Writes the title, the date/time line and the column titles as rows 1, 6 and 8 of the
		// temporary print table. If any write throws, the message is shown and false is returned.
		// Rows already written are left in place.
		boolean pluEXE = false;
		try {
			gestorIMP.GrabaTmp("C",1,"d","Listado Entrada Inventario)","","","","","","","","","","","","","",0,0,0,"");
			// The date and time are padded on the left to 60 characters, so they sit against the
			// right edge of the row.
			String Cabecera1 = MdShared.LPAD("Fecha :" + getFechaActual()
					+" "+ getHoraActual(),60);
			gestorIMP.GrabaTmp("C",6,"s",Cabecera1,"","","","","","","","","","","","","",0,0,0,"");
			// The title is forced back to 60 characters, so a 48-character title from CargaCABEBT2
			// is padded here.
			if (pcWTITU.length()>60) {
				pcWTITU = pcWTITU.substring(0, 60);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU,60);
			}
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
			pluEXE=true;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		return(pluEXE);
	}


    /**
     * Static, so the base name is shared across instances. CargaPath requires it to be set before
     * it runs.
     */
    private static String pcNomFichero;		//NOMBRE BASE DEL FICHERO PDF
    private String pcNomFac;         		//DIRECTORIO + NOMBRE FICHERO DOCUMENTO
    private String pcNomLogo;         		//DIRECTORIO + NOMBRE FICHERO LOGO
    private boolean plSD;				//USAR ALMACENAMIENTO EXTERNO
    private int piUSUCod;
    private boolean plUSUImpPress;

}
