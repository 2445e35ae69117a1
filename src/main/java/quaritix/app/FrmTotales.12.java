package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.util.Locale;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

/**
 * Screen that fills a temporary print table with header and client lines and builds the PDF footer
 * tables for a document.
 */
public class FrmTotales extends Activity {
	
	private	NEClientes	oNECli		;
	private	PedidosCab	oPedidosCab	;
	private	Cliente		oCliente	;
	private	Entrega		oEntrega	;
	/**
	 * Delivery point number. When it is not 0 it is appended to the client code, and it is always
	 * used, zero-padded, to look up the delivery address.
	 */
	private	int			piDE = 0	;
	private	String		pcNomSerie	;
	private	String		pcCli		;
	private	String		pcDos		;

	private Font          arial15,arial,arialSmall ;

	private	boolean		plSWFR		;
	private String        pcNomFac = ""       ;
	private String        pcNomLogo= ""       ;

	private String	pcWTITU = ""	;
	private	String					pcTXTCAB1	=	""	;
	private	String					pcTXTCAB2	=	""	;
	private	String					pcTXTCAB3	=	""	;
	private	String					pcTXTCAB4	=	""	;
	private	String					pcTXTCAB5	=	""	;
	private	String					pcShLicencia		;
	private	boolean					plSD            	;
	private	GestorTmpImp	gestorIMP     ;	//     Entrades temporal
	private GestorEntrega	gestorENT     ;

	/**
	 * Column header row for the totals footer. The eight widths must match PIEPDF so the headers
	 * sit over their values, and both tax branches add exactly two cells to keep the row at eight.
	 */
	private Element TituPie() {
		PdfPTable tablaPIE = new PdfPTable(new float[] { 9,7,9,6,9,6 ,9,14});
		tablaPIE.setWidthPercentage(100);
		
		PdfPCell c1 = new PdfPCell(new Paragraph(" Subtotales",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Dto./Qto.",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Bases",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		// Licence "GDT" labels the tax columns IGIC instead of IVA. The layout is otherwise
		// identical.
		if ( pcShLicencia.trim().equals("GDT") ){

			c1 = new PdfPCell(new Paragraph(" % IGIC",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

			c1 = new PdfPCell(new Paragraph(" Imp.IGIC",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

		}else{
			c1 = new PdfPCell(new Paragraph(" % IVA",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);

			c1 = new PdfPCell(new Paragraph(" Imp.IVA",arialSmall));
			c1.setPadding(2);
			c1.setBorderWidth(0.3f);
			c1.setGrayFill(0.85f);
			c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
			c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tablaPIE.addCell(c1);
		}

		c1 = new PdfPCell(new Paragraph(" % RE",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		c1 = new PdfPCell(new Paragraph(" Impte.RE",arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		// The total label carries the document type from the order header.
		c1 = new PdfPCell(new Paragraph(" TOTAL " + oPedidosCab.getDocDoc() ,arialSmall));
		c1.setPadding(2);
		c1.setBorderWidth(0.3f);
		c1.setGrayFill(0.85f);
		c1.setVerticalAlignment(Element.ALIGN_BOTTOM);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablaPIE.addCell(c1);

		return tablaPIE;
	}
	/**
	 * Value row matching TituPie column for column. The eighth value (the total) uses the larger
	 * arial15 font. All borders are zeroed, so only the header row is boxed.
	 */
	private Element PIEPDF(String pcLienea1,String pcLienea2,String pcLienea3,String pcLienea4,String pcLienea5
			                  ,String pcLienea6,String pcLienea7,String pcLienea8) {
		PdfPTable tablapie = new PdfPTable(new float[] { 9,7,9,6,9,6 ,9,14});
		tablapie.setWidthPercentage(100);

		PdfPCell c1 = new PdfPCell(new Paragraph(pcLienea1,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea2,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea3,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea4,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea5,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea6,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea7,arial));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		c1 = new PdfPCell(new Paragraph(pcLienea8,arial15));
		c1.setBorderWidth(0.0f);
		c1.setBorderWidthLeft(0.0f);
		c1.setBorderWidthRight(0.0f);
		c1.setBorderWidthTop(0.0f);
		c1.setBorderWidthBottom(0.0f);
		c1.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tablapie.addCell(c1);

		return tablapie;
	}
	/**
	 * Empty boxed cell spanning pint columns and prow rows, with no padding.
	 */
	private PdfPCell createCell(int pint,int prow) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(0.3f);
		cell.setColspan(pint);
		cell.setRowspan(prow);
		return cell;
	}

	/**
	 * Sets the PDF and logo paths under the app's external files directory, creating it if absent.
	 * Returns true once the paths are set; the result of mkdirs is not checked, so only an
	 * exception yields false.
	 */
	private boolean CargaPath(){
		boolean lRetorno = false;
		try{
			File fICO = null;
			fICO = new File(getExternalFilesDir(null) + "/" + "MiBaseDeDatos" + "/");
			if (!fICO.exists()) {
				System.out.println("creando directorio: " + "MiBaseDeDatos" );
				fICO.mkdirs();
			}
			pcNomFac = fICO.getAbsolutePath() + "/infoDocu.pdf";
			pcNomLogo = fICO.getAbsolutePath() + "/logo.jpg";
			lRetorno = true;
		} catch (Exception ex) {
		}
		return lRetorno;
	}

	/**
	 * Must run before TituPie or CargaCABE1, which call trim() on pcShLicencia. The "" default
	 * matches none of the licence checks.
	 */
	public void leeParametros(){
		SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia	=	preferences.getString("licencia", "");
		plSD	=	preferences.getBoolean("sdBD", false);
	}
	/**
	 * Writes header ("C"), client ("D") and title ("F") records through GrabaTmp. Returns false on
	 * any exception, and records already written before it are left in place.
	 */
	private	boolean	CargaCABE1(){
		boolean lRetorno = true;
		String pcLin = ""	;
		try {
			if ( !pcTXTCAB1.trim().equals("")){
				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB2.trim().equals("")){
				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB3.trim().equals("")){
				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB4.trim().equals("")){
				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
			}
			if ( !pcTXTCAB5.trim().equals("")){
				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
			}
			// These licences add 60-space spacer records that reuse number 5, giving duplicate
			// "C",5 entries.
			if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")){
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
			}
			if ( pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")){
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
			}
			pcLin = "Fecha :" + oPedidosCab.getFecha() + " " + oPedidosCab.getHoraMov();
			pcLin = MdShared.LPAD(pcLin,60);
			gestorIMP.GrabaTmp("C",6,"s",pcLin,"","","","","","","","","",0);
			pcLin = pcNomSerie + " " + oPedidosCab.getPedido().trim() ;
			pcLin = MdShared.RPAD(pcLin,60);
			gestorIMP.GrabaTmp("C",7,"s",this.Filtro(pcLin),"","","","","","","","","",0);
			pcLin = MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ;
			gestorIMP.GrabaTmp("C",8,"s",pcLin,"","","","","","","","","",0);

			// plSWFR only ever turns on here, and it stays set on the field for later calls. A
			// type 9 client under licence GRE is printed from the order header instead of the
			// client record.
			if (!plSWFR){
				if ( oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
					plSWFR = true;
				}
			}
			if (!plSWFR) {
				pcLin = this.Filtro(oCliente.getNomFis());
				if (pcDos.trim().equals("1")) {
					pcLin = this.Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";
				}
				gestorIMP.GrabaTmp("D", 1, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
				if (pcDos.trim().equals("0")) {
					pcLin = oCliente.getSigla().trim() + " " + this.Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
					gestorIMP.GrabaTmp("D", 2, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
					pcLin = oCliente.getCodPos() + " " + this.Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
					gestorIMP.GrabaTmp("D", 3, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
					pcLin = "     " + oCliente.getCodigo();
					// For example, piDE 7 gives "/007".
					if (piDE != 0) {
						pcLin += "/" + String.format(Locale.getDefault(), "%03d", piDE);
					}
					// A non-blank supplier replaces the whole code, including any delivery suffix,
					// with the origin code.
					if (!oPedidosCab.getProveedor().trim().equals("")) {
						pcLin = oNECli.getCodOrigen();
					}
					pcLin = this.Filtro(oCliente.getProvincia()) + " Cod:" + pcLin.trim() + "  CIF:" + oCliente.getCif();
					gestorIMP.GrabaTmp("D", 4, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
				}
				pcLin = MdShared.RPAD(this.Filtro(oCliente.getNomCom()),40);
				// piDE is formatted as three digits for the lookup key, so 0 becomes "000".
				oEntrega = gestorENT.lee(pcCli,String.format(Locale.getDefault(), "%03d", piDE));
				if ( oEntrega != null){
					// La direccion de entrega se imprime solo si difiere de la del cliente
					boolean llEntrega = false ;
					// Any single differing field marks the delivery address as distinct. Domicile
					// is compared both raw and after Filtro.
					if  ( oCliente.getSigla().trim().equals(oEntrega.getSigla().trim())){
					}else{
						llEntrega = true;
					}
					if  ( oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( oCliente.getNumero().trim().equals(oEntrega.getNumero().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim())){
					}else{
						llEntrega  = true;
					}
					if  ( Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim()))){
					}else{
						llEntrega  = true ;
					}
					if  ( Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim()))){
					}else{
						llEntrega  = true ;
					}
					if ( llEntrega ){
						// "Entrega" plus 13 spaces is 20 characters, the same as the 20-space
						// indent in the other branches, so the trade name lines up in every case.
						pcLin = "Entrega" +  MdShared.Repite(" ",13) + pcLin ;
						pcLin = this.Filtro(pcLin) ;
						if ( pcLin.length() > 60 ){
							pcLin = pcLin.substring(0,60);
						}
						gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
						pcLin = oEntrega.getSigla().trim() + " " + this.Filtro(oEntrega.getDomicilio().trim());
						if ( !pcLin.trim().equals("") ){
							pcLin = pcLin + ",";
						}
						pcLin = pcLin + this.Filtro(oEntrega.getNumero());
						if ( !pcLin.trim().equals("") ){
							gestorIMP.GrabaTmp("D",6,"",pcLin,"","","","","","","","","",0);
						}
						pcLin = oEntrega.getCodPos().trim() + " " + this.Filtro(oEntrega.getPobla().trim());
						if (!oEntrega.getTlf1().trim().equals("")){
							pcLin += " Tlf:" + this.Filtro(oEntrega.getTlf1().trim());
						}
						if ( !pcLin.trim().equals("") ){
							pcLin = MdShared.RPAD(pcLin,60);
							gestorIMP.GrabaTmp("D",7,"s",pcLin,"","","","","","","","","",0);
						}
					}else{
						pcLin = MdShared.Repite(" ",20) + pcLin ;
						gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
					}
				}else{
					pcLin = MdShared.Repite(" ",20) + pcLin ;
					gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
				}
			}else{
					pcLin = this.Filtro(oPedidosCab.getNomFis());
					if (pcDos.trim().equals("1")) {
						// This text is not passed through Filtro, unlike the single-name case.
						pcLin = oPedidosCab.getNomFis() + "(Nueva Alta)" ;
					}
					// GRE replaces any name with a fixed cash-sale label, whatever pcDos is.
					if (pcShLicencia.trim().equals("GRE")) {
						pcLin = "VENTAS CONTADO";
					}
					gestorIMP.GrabaTmp("D",1,"",pcLin,"","","","","","","","","",0);
					if (pcDos.trim().equals("0")) {
						pcLin = "";
						if  (!oPedidosCab.getFDom().trim().equals("")) {
							pcLin = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim();
							if ((!pcLin.trim().equals("") && oPedidosCab.getFNum().trim().equals(""))) {
								pcLin += ",";
							}
							pcLin += oPedidosCab.getFNum();
							// Address lines are cut to 60 characters, the print line width used
							// throughout.
							if (pcLin.length() > 60) {
								pcLin = pcLin.substring(0, 60);
							}
						}
						gestorIMP.GrabaTmp("D", 2, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
						pcLin = oPedidosCab.getFCodPo() + " " + oPedidosCab.getFPob();
						if (!oPedidosCab.getPedidoNE().trim().equals("")) {
							pcLin += "   Tlf:" + oPedidosCab.getPedidoNE() ;
						}
						if (pcLin.length() > 60) {
							pcLin = pcLin.substring(0, 60);
						}
						gestorIMP.GrabaTmp("D", 3, "", pcLin, "", "", "", "", "", "", "", "", "", 0);
						pcLin = this.Filtro(oPedidosCab.getFProv());
						// CIF is omitted for GRE.
						if (!pcShLicencia.trim().equals("GRE")) {
							pcLin = pcLin + "  CIF:" + oPedidosCab.getNIF();
						}
						gestorIMP.GrabaTmp("D",4,"",pcLin,"","","","","","","","","",0);
					}
					pcLin = MdShared.RPAD(this.Filtro(oPedidosCab.getNomCom()),40);
					pcLin = MdShared.Repite(" ",20) + pcLin ;
					gestorIMP.GrabaTmp("D",5,"s",pcLin,"","","","","","","","","",0);
			}
			// Forces the title to exactly 60 characters, and the field itself keeps the adjusted
			// value.
			if ( pcWTITU.length() > 60 ){
				pcWTITU = pcWTITU.substring(0,60);
			}else{
				pcWTITU = MdShared.RPAD(pcWTITU,60);
			}
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","",0);
		}catch (Exception ex) {
			lRetorno = false ;
		}
		return lRetorno  ;
	}
}
