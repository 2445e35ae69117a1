package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorEntrega;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

/**
 * Activity that builds the iText parts of an order document: header, per-line rows, column titles
 * and the footer title block. The fonts and the order, client and agent objects must be set before
 * any of the PDF builders run.
 */
public class FrmTotales extends Activity {

    private Font arial, arial20, arialSmall;

    private String pcCli;
    private String pcShLicencia;
    private int piDE;
    private boolean plSWFR;

    private Cliente oCliente;

    private PedidosCab oPedidosCab;

    private Agente oAgente;
    private Articulo oArticulo;
    private Entrega oEntrega;

    private GestorArt gestorART;
    private GestorEntrega gestorENT;

    private Articulo oArtEnv;

    /**
     * Relative widths for the eight line columns. A width of zero hides its column; any non-zero
     * width gets 4 extra units in LINEAPDF and TituLin.
     */
    private int piUSUCod= 0;
    private int piUSUDes= 0;
    private int piUSUCan= 0;
    private int piUSUPre= 0;
    private int piUSUDto= 0;
    private int piUSUImp= 0;
    private int piUSULot= 0;
    private int piUSUAgru= 0;
    private String pcNomSerie;

    /**
     * Commas are turned into dots, so a decimal such as "1,5" fails integer parsing and returns 0.
     * Only NumberFormatException is caught.
     */
    private int StringToInteger(String cadena) {
        int result;
        try{
            cadena = cadena.trim().replace(",",".");
            result = Integer.parseInt(cadena);
        }catch(NumberFormatException nfe){ result = 0; }
        return result;
    }

    /**
     * Accepts either a comma or a dot as the decimal mark, so "1,5" gives 1.5. Text that does not
     * parse after that returns 0.
     */
    private float StringTofloat(String cadena) {
        float result;
        try{
            cadena = cadena.trim().replace(",",".");
            result = Float.parseFloat(cadena);
        }catch(NumberFormatException nfe){ result = 0; }
        return result;
    }

    /**
     * %f always gives six decimals, and the replace keeps a dot as separator in every locale, so
     * 3.5f gives "3.500000". The longi argument does not affect the result.
     */
    private String FloatToString(float realValue,int longi) {
        String result="";
        result = String.format(Locale.getDefault(), "%f", realValue).replace(",", ".");
        return result;
    }

    public void Aviso(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo Soft)");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks the article price for the order's tariff 1 to 6; any other tariff value returns 0.
     */
    private float BuscaTarifa() {
        float nResultado = 0;
        switch (oPedidosCab.getTari()){
            case 1:
                nResultado = oArticulo.getTar1();
                break;
            case 2:
                nResultado = oArticulo.getTar2();
                break;
            case 3:
                nResultado = oArticulo.getTar3();
                break;
            case 4:
                nResultado = oArticulo.getTar4();
                break;
            case 5:
                nResultado = oArticulo.getTar5();
                break;
            case 6:
                nResultado = oArticulo.getTar6();
                break;
        }
        return nResultado;
    }

    private boolean TienePrese(String cCodigo) {
        boolean lResultado = false;
        // The code passes through MdShared.LPAD with width 10 before the lookup, so the lookup
        // receives that form, not the raw code.
        cCodigo=MdShared.LPAD(cCodigo,10);
        lResultado= gestorART.TienePrese(cCodigo);
        return lResultado;
    }

    /**
     * Returns false when the lookup throws (shown as a toast) or finds nothing. After an exception
     * oArtEnv keeps its previous value.
     */
    private boolean leeArtEnv(String cod,String cNom) {
        boolean lResultado = true;

        try{
            oArtEnv= gestorART.leeArtEnva(cod, cNom);
        }catch (Exception e ){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArtEnv == null){
            lResultado = false;
        }
        return lResultado;
    }

    /**
     * Two-column header: document type and client data side by side, then the agent/page row and
     * the column titles each spanning both columns.
     */
    private Element CABPDF(int piPag) {

        Element cPdfTemp;
        PdfPCell cell;

        PdfPTable pdfTable21 = new PdfPTable(2);  // Encabezado de tipo documento y datos cliente y direccion de envio,y linea de titulos
        pdfTable21.setWidthPercentage(100);
        pdfTable21.getDefaultCell().setBorderWidth(0.5f);
        //
        cPdfTemp=TipoDocu();
        cell = createCell(1,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=DatosCli();
        cell = createCell(1,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=Agente(piPag);
        cell = createCell(2,1);
        cell.addElement(cPdfTemp);
        pdfTable21.addCell(cell);
        //
        cPdfTemp=TituLin();
        // The cast requires TituLin to return a PdfPTable; anything else throws
        // ClassCastException.
        cell = new PdfPCell((PdfPTable)cPdfTemp);cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        pdfTable21.addCell(cell);
        return pdfTable21;
    }

    private Element LINEAPDF(String pcCodigo, String pcDescri1, String pcCant, String pcDescri2, String pcPrecio, String pcDto, String pcImporte, String pcLote) {

        float wCod=0.0f,wDes=0.0f,wLot=0.0f,wAgr=0.0f,wCan=0.0f,wImp=0.0f,wPre=0.0f,wPor=0.0f;

        // Widths are relative, not points. For example, piUSUCod = 10 gives 14, while piUSUCod = 0
        // stays 0.
        wCod= (float) piUSUCod+ (piUSUCod!=0 ? 4f : 0);
        wDes= (float) piUSUDes+ (piUSUDes!=0 ? 4f : 0);
        wCan= (float) piUSUCan+ (piUSUCan!=0 ? 4f : 0);
        wPre= (float) piUSUPre+ (piUSUPre!=0 ? 4f : 0);
        wPor= (float) piUSUDto+ (piUSUImp!=0 ? 4f : 0);
        wImp= (float) piUSUImp+ (piUSUImp!=0 ? 4f : 0);
        wLot= (float) piUSULot+ (piUSULot!=0 ? 4f : 0);
        wAgr= (float) piUSUAgru+ (piUSUAgru!=0 ? 4f : 0);

        // The cell order below must follow this width order: code, description 1, lot, description
        // 2, quantity, price, discount, amount. It is not the parameter order, so pcCant lands in
        // the fifth column and pcDescri2 in the fourth.
        float[] wColumnArticu1 ={wCod, wDes, wLot, wAgr, wCan, wPre, wPor, wImp};    //Cod,Des,Lot,Agr,Can,Pre,Dto,Importe

        PdfPTable pdfTable = new PdfPTable(wColumnArticu1);
        pdfTable.setWidthPercentage(100);
        //
        PdfPCell cell;

        cell = new PdfPCell(new Paragraph(pcCodigo, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDescri1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcLote, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDescri2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcCant, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcPrecio, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcDto, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(pcImporte, arial));
        cell.setBorderWidth(0);cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable.addCell(cell);
        return pdfTable;
    }

    private Element TITUPIEPDF() {

        Element cPdfTemp;
        PdfPCell cell;

        PdfPTable pdfTable21 = new PdfPTable(2);  // Totales //TituPie
        pdfTable21.setWidthPercentage(100);
        pdfTable21.getDefaultCell().setBorderWidth(0.5f);
        //
        cPdfTemp=TituPie();
        // The cast requires TituPie to return a PdfPTable; anything else throws
        // ClassCastException.
        cell = new PdfPCell((PdfPTable)cPdfTemp);cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        pdfTable21.addCell(cell);
        return pdfTable21;
    }

    private Element TipoDocu() {
        Paragraph p7;

        PdfPTable pdfTable1 = new PdfPTable(1);  // Encabezado
        pdfTable1.setWidthPercentage(100);
        //
        //Cabecera
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        // The cell height is fixed, so text beyond 72 points does not enlarge the cell.
        cell.setFixedHeight(72);
        //
        String cDocDoc, cSerie, cNumero, cFecha, cFechaSum ;
        cDocDoc = oPedidosCab.getDocDoc();
        cSerie  = "Serie:    "+pcNomSerie;
        cNumero = "Numero:   "+ oPedidosCab.getPedido();
        cFecha  = "Fecha:    "+ oPedidosCab.getFecha();
        // The supply date is appended only when the trimmed document type is exactly "Pedido". The
        // comparison is case-sensitive.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")){
            cFechaSum= "     Fecha suministro: "+ oPedidosCab.getFechaSum();
            cFecha = cFecha + cFechaSum;
        }
        //
        Paragraph p6 = new Paragraph();
        p6.add(new Phrase(cDocDoc+"\n", arial20));
        p6.add(new Phrase(cSerie+"\n", arial));
        p6.add(new Phrase(cNumero+"\n", arial));
        p6.add(new Phrase(cFecha+"\n", arial));
        cell.addElement(p6);
        pdfTable1.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph("Dirección de envio", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(55);
        //
        //Entrega
        String cIf_Sigla,cIf_Domici,cIf_Numero,cIf_CodPos,cIf_Region;
        // The delivery-address number is zero-padded to three digits, so piDE = 7 looks up "007".
        oEntrega = gestorENT.lee(pcCli,String.format(Locale.getDefault(),"%03d",piDE));
        cIf_Sigla=" "; cIf_Domici=" ";cIf_Numero=" ";cIf_CodPos=" ";cIf_Region=" ";
        if (oEntrega != null){
            cIf_Sigla=oEntrega.getSigla().trim();
            // The slash is added only when there is a sigla and the comma only when there is a
            // number. For example, "C", "Mayor", "12" gives "C/Mayor,12", and an empty sigla gives
            // "Mayor,12".
            cIf_Domici=(!cIf_Sigla.trim().equals("") ? cIf_Sigla+"/" : "")+oEntrega.getDomicilio().trim();
            cIf_Numero=oEntrega.getNumero();cIf_Domici=(!cIf_Numero.trim().equals("") ? cIf_Domici+","+cIf_Numero : cIf_Domici);
            cIf_CodPos= oEntrega.getCodPos().trim()+" "+oEntrega.getPobla().trim();
            cIf_Region=oEntrega.getProvincia().trim();
            //
            p7 = new Paragraph();
            p7.add(new Phrase(cIf_Domici+"\n", arial));
            p7.add(new Phrase(cIf_CodPos+"\n", arial));
            p7.add(new Phrase(cIf_Region+"\n", arial));
            cell.addElement(p7);
        }else{
            // With no delivery record, three single-space lines are still written so the cell
            // keeps its layout.
            p7 = new Paragraph();
            cIf_Domici=" ";
            p7.add(new Phrase(cIf_Domici+"\n", arial));
            p7.add(new Phrase(cIf_CodPos+"\n", arial));
            p7.add(new Phrase(cIf_Region+"\n", arial));
            cell.addElement(p7);
        }
        pdfTable1.addCell(cell);
        return pdfTable1;
    }

    private Element DatosCli() {
        PdfPTable pdfTable1 = new PdfPTable(1);
        pdfTable1.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        pdfTable1.addCell(cell);
        //Linea
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137);
        //
        String cNomFis, cNomCom, cDirFis, cPob, cProv, cNIF, cTlf;
        //
        //Si es Ventas de Contado entonces mostrar la razon social del registro.
        if (!plSWFR && oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")){
            // This flag is a field, so once a type-9 client under licence "GRE" sets it, it stays
            // true for every later call on this instance.
            plSWFR= true;
        }
        if (!plSWFR){
            cNomFis = oPedidosCab.getNomFis();
            cNomCom = oPedidosCab.getNomCom();
            cDirFis = oCliente.getSigla().trim()+" "+oCliente.getDomicilio().trim()+","+oCliente.getNumero();
            cTlf    = oCliente.getTelefono1();
            cPob    = oCliente.getCodPos()+" "+oCliente.getPoblacion()+"   Tlf:"+cTlf ;
            cProv   = oCliente.getProvincia();
            // NIF seguido del codigo de cliente y su direccion de entrega
            cNIF    = oCliente.getCif()+"          "+oCliente.getCodigo().trim()+"/"+String.format(Locale.getDefault(),"%3d",oCliente.getDE());
        }else{
            // Cash sales under "GRE" print a fixed name and leave the other five lines empty.
            // Other licences take the billing data from the order header instead of the client
            // record.
            if (pcShLicencia.trim().equals("GRE")){
                cNomFis = "VENTAS CONTADO";
                cNomCom=""; cDirFis=""; cPob="";cProv=""; cNIF="";
            }else{
                cNomFis = oPedidosCab.getNomFis();
                cNomCom = oPedidosCab.getNomCom();
                cDirFis = oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim()+","+oPedidosCab.getFNum();
                cPob    = oPedidosCab.getFCodPo().trim()+" "+oPedidosCab.getFPob()+"   Tlf:"+oPedidosCab.getPedidoNE();
                cNIF    = oPedidosCab.getNIF()+"          ";
                cProv   = oPedidosCab.getFProv();
            }
        }
        //
        Paragraph p6 = new Paragraph();
        p6.add(new Phrase(cNomFis+"\n", arial20));
        p6.add(new Phrase(cNomCom+"\n", arial));
        p6.add(new Phrase(cDirFis+"\n", arial));
        p6.add(new Phrase(cPob+"\n", arial));
        p6.add(new Phrase(cProv+"\n", arial));
        p6.add(new Phrase(cNIF+"\n", arial));
        cell.addElement(p6);
        pdfTable1.addCell(cell);
        return pdfTable1;

    }

    private Element Agente(int piPag) {
        PdfPTable pdfTable6 = new PdfPTable(1);pdfTable6.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();cell.setPadding(2);
        cell.setBorderWidth(0.0f);cell.setFixedHeight(16);

        //
        String cPag="";
        Paragraph p1 = null;
        //
        String msg=String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+" - "+oAgente.getNom();
        // Right-padding the agent text to 195 characters pushes the page label toward the right
        // edge of the single-line cell.
        msg=MdShared.RPAD(msg,195);
        // Page numbers are space-padded to three characters, for example "Página:   5".
        cPag= "Página: " + String.format(Locale.getDefault(), "%3d", piPag);
        p1 = new Paragraph(msg+cPag,arial);p1.setLeading(9f);
        cell.addElement(p1);
        pdfTable6.addCell(cell);
        //
        return pdfTable6;
    }

    private Element TituLin() {

        float wCod=0.0f,wDes=0.0f,wLot=0.0f,wAgr=0.0f,wCan=0.0f,wPre=0.0f,wDto=0.0f,wImp=0.0f;
        // These widths must match the ones in LINEAPDF, or the line cells will not sit under their
        // titles.
        wCod= (float) piUSUCod+ (piUSUCod!=0 ? 4f : 0);
        wDes= (float) piUSUDes+ (piUSUDes!=0 ? 4f : 0);
        wCan= (float) piUSUCan+ (piUSUCan!=0 ? 4f : 0);
        wPre= (float) piUSUPre+ (piUSUPre!=0 ? 4f : 0);
        wDto= (float) piUSUDto+ (piUSUImp!=0 ? 4f : 0);
        wImp= (float) piUSUImp+ (piUSUImp!=0 ? 4f : 0);
        wLot= (float) piUSULot+ (piUSULot!=0 ? 4f : 0);
        wAgr= (float) piUSUAgru+ (piUSUAgru!=0 ? 4f : 0);

        float[] wColumnArticu ={wCod, wDes, wLot, wAgr, wCan, wPre, wDto, wImp};    //Cod,Des,Lot,Agr,Can,Pre,Dto,Importe

        PdfPTable pdfTable4 = new PdfPTable(wColumnArticu);                                                                 //Titulos columna importes
        pdfTable4.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph(" Articulo", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Descripción", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Lote", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Cantidad", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Precio", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Dto.", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        //
        cell = new PdfPCell(new Paragraph(" Importe", arialSmall));cell.setPadding(2);cell.setBorderWidth(0.3f);cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfTable4.addCell(cell);
        return pdfTable4;
    }

}
