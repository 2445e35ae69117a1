package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

/**
 * Activity that sends ESC sequences to a Bluetooth printer, builds the document PDF with iText,
 * and opens or mails it. It also receives Epson printer callbacks through ReceiveListener.
 */
public class FrmImpri extends Activity implements ReceiveListener {

    //<editor-fold defaultstate="collapsed" desc="Atributos">
    private SQLiteDatabase db;
    /**
     * static, so these values are shared by every FrmImpri instance and outlive a single activity.
     */
    private static String pcSerie,pcPedido,pcEmisor;
    private static float pdNumero;
    private static int piEjer,piCentro;
    private int piDE,piUSUCan,piUSUCod,piUSUDto,piUSUDes,piUSUImp,piUSUPre,piUSULot,piUSUAgru;
    private LinearLayout lyEmail;
    private String pcCli,pcNomFac,pcShLicencia,pcNomSerie,pcDatosFirma,pcDatosPobFirma;
    private ProgressDialog progress;
    private boolean plSWFR=false;
    private Font arial,arialSmall,arial20;
    private GestorPedCAB gesPedCAB;
	private PedidosCab oPedCab;
    private GestorEntrega gestorENT;
    private Entrega oEntrega;
    private Cliente oCliente;
    //</editor-fold>

    private boolean plEmpieza = false;

    private EditText etReceptor,etAsunto,etMensaje;

    // Bluetooth
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile because it is written by closeBT and by the worker, and read by the worker loop on
     * another thread.
     */
    volatile boolean stopWorker;
    private Handler handler = null;
    

    //<editor-fold defaultstate="collapsed" desc="Cerramos Buletooth">
    void closeBT() throws IOException
    {
        try {
            // Set before closing the streams so the worker loop stops polling. If a stream is
            // still null, the NullPointerException skips the remaining closes.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
     }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SUBRAYADO...SI/NO">
    public void pSUBRASI() throws IOException
    {
        // ESC - n turns underline on with n=1 and off with n=0.
        mmOutputStream.write(27); // ESC
        mmOutputStream.write(45); // -
        mmOutputStream.write(1); // n=1
     }
    public void pSUBRANO() throws IOException
    {
        mmOutputStream.write(27); // ESC
        mmOutputStream.write(45); // -
        mmOutputStream.write(0); // n=0
     }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DOBLE ALTURA ... SI/NO">
    public void pDOBLESI() throws IOException
    {
        mmOutputStream.write(14);
    }
    //</editor-fold>

    public void pDOBLENO() throws IOException
    {
        mmOutputStream.write(20);
    }

    //<editor-fold defaultstate="collapsed" desc="ALINEADO">
    public void pSALTA(int i) throws IOException
    {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        // ESC a n selects justification. OutputStream.write keeps only the low 8 bits of i.
        mmOutputStream.write((char) i);
    }

    public void pSALTAFINAL(int i) throws IOException
    {
        if(i > 0) {
            mmOutputStream.write(27);
            mmOutputStream.write(97);
            // Justification is i-1, so i=1 sends ESC a 0, followed by a line of 60 spaces. Nothing
            // is sent when i is 0 or less.
            mmOutputStream.write((char) (i - 1));

            byte[] bytes = (MdShared.Repite(" ", 60) + "\n").getBytes();
            mmOutputStream.write(bytes);
        }
    }
    //</editor-fold>

    // Thread que espera informacion del SpOOL
    //<editor-fold defaultstate="collapsed" desc="beginListenForData Thread">
    void beginListenForData()
    {
        try
        {
            // Handler binds to the calling thread's Looper, so this must run on a thread that has
            // one, such as the UI thread. Otherwise the exception is caught below and no worker
            // starts.
            final Handler handler = new Handler();
            final byte delimiter = 10; // Espera el ENTER - NL

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    //noinspection InfiniteLoopStatement
                    while(true)
                    {
                        if(Thread.currentThread().isInterrupted() || stopWorker)
                            break;

                        try
                        {
                            // available() is polled in a loop with no sleep, so read() never
                            // blocks and the stopWorker check runs on every pass.
                            int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    // A newline (10) ends one reply. Bytes before it are gathered
                                    // in readBuffer, which holds 1024 bytes per line.
                                    if(b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer,0,encodedBytes,0,encodedBytes.length);

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                            }
                                        });

                                        readBufferPosition = 0;
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // Once plEmpieza is set, the first poll that finds no pending
                                // bytes ends the thread, flushes the output and closes the
                                // progress dialog.
                                if(plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // Any read error ends the loop at the next stopWorker check.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    public void Retardo(int piEsperar)
    {
        try {
            // Interruption and any other exception are ignored, and the delay just ends early.
            Thread.sleep(piEsperar);
        } catch (Exception e) {
        }
    }

//    #region EnviarEmail()
    private void EnviarEmail(){
        String Receptor = "";
        Cursor cur;
        String Empresa = "";

        lyEmail.setVisibility(View.VISIBLE);

        if (this.plSWFR) {
            Receptor = oPedCab.getFPed();
        } else {
            cur = db.rawQuery("SELECT * From CLIMAIL " +
                    "where fcEMCod = ? AND " +
                    "fiEMDE = " + this.piDE, new String[]{String.valueOf(this.pcCli)});

            if (cur.moveToFirst()) {
                do {
                    Receptor = cur.getString(3);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        cur = db.rawQuery("SELECT fcGenNomFiscal From GENERAL " +
                "WHERE fiGenCod = 1", null);

        // Only the last row's fiscal name is kept. With no GENERAL row, the subject ends with an
        // empty name.
        if (cur.moveToFirst()) {
            do {
                Empresa = cur.getString(0);
            } while (cur.moveToNext());
        }
        cur.close();

        etReceptor.setText(Receptor.trim());
        etAsunto.setText(oPedCab.getDocDoc() + " " + Empresa.trim());
        etMensaje.setText("Documento contenido en fichero adjunto.");

    }
//    #endregion EnviarEmail()

//    #region AbrirPDF()
    private void AbrirPDF() {
        File file = new File(pcNomFac);

        String cs = "quaritix.app.provider";
        // The authority must match the app's declared FileProvider, and pcNomFac must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(this, cs, file);

        Intent abrirIntent = new Intent(Intent.ACTION_VIEW);

        abrirIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the PDF viewer read the content URI.
        abrirIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        abrirIntent.setDataAndType(pdfUri,"application/pdf");

        startActivity(abrirIntent);

        // startActivity returns at once, so Salida() runs while the viewer is opening.
        Salida();
    }
//    #endregion AbrirPDF()

    //region SendEmail()
    protected void SendEmail() {
        String Email = etReceptor.getText().toString();
        String[] recipients = {Email};
        Intent intentt = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intentt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentt.setType("message/rfc822");
        intentt.putExtra(Intent.EXTRA_EMAIL, recipients);
        intentt.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        intentt.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        Uri pdfUri = FileProvider.getUriForFile(this, "quaritix.app.provider",
                                                new File(pcNomFac));
        intentt.putExtra(Intent.EXTRA_STREAM,pdfUri);

        try {
            // The chooser lets the user pick the mail app. If none can handle the intent, a toast
            // is shown instead.
            startActivity(Intent.createChooser(intentt, "Seleccione gestor email ..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpri.this, "No hay ningun gestor email instalado.",
                    Toast.LENGTH_LONG).show();
        }
    }
    //endregion SendEmail()

    private boolean GestionQR() {
        boolean plRet = false;
        String lcDecQR;
        lcDecQR =  gesPedCAB.ExisteQR(oPedCab.getEje(),oPedCab.getSerie(),oPedCab.getCentro(),
                oPedCab.getTermi(),oPedCab.getNumero(),this);

        // True only when ExisteQR returns a non-empty text for this order's key.
        if (!lcDecQR.equals("")) {
            MdShared.QRCodeButton(lcDecQR,this);
            plRet = true;
        }
        return plRet;
    }

    // region CABPDF(int)
    private Element CABPDF(int piPag) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5F);

        Element pe = TipoDocu();
        PdfPCell cl = createCell(1, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = DatosCli();
        cl = createCell(1, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = DatosGasoleo();
        cl = createCell(2, 1);
        cl.addElement(pe);
        table.addCell(cl);

        pe = Agente(piPag);
        cl = createCell(2, 1);
        cl.addElement(pe);
        table.addCell(cl);

        // The line-title table spans both columns below the header blocks.
        pe = (PdfPTable) TituLin();
        cl = new PdfPCell((PdfPTable) pe);
        cl.setColspan(2);
        cl.setBorderWidth(0.3F);
        table.addCell(cl);

        return table;
    }
    // endregion CABPDF(int)

    // region ImgPiePDF(int)
    private Element ImgPiePDF(int piPag) throws IOException, BadElementException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5F);

        PdfPCell cl;

        // region CELDA DE FIRMA
        cl = createCell(1, 1);
        // All sides are zeroed so the signature cell prints without a frame.
        cl.setBorderWidth(0);
        cl.setBorderWidthLeft(0);
        cl.setBorderWidthRight(0);
        cl.setBorderWidthTop(0);
        cl.setBorderWidthBottom(0);

        // The signature file name is built from fixed-width parts. For example empresa "1", piEjer
        // 24, serie "A", centro 5, emisor "3" and número 42 give
        // "001"+"0024"+"A"+"05"+"03"+"42.000000". %f always keeps six decimals, and a locale comma
        // is turned into a dot. A non-numeric cshEmpresa or pcEmisor throws NumberFormatException.
        String lcnom = String.format(Locale.getDefault(), "%03d", Integer.parseInt(FrmStart.cshEmpresa)) +
                String.format(Locale.getDefault(),"%04d",piEjer) + pcSerie +
                String.format(Locale.getDefault(),"%02d",piCentro) +
                String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor))+
                String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");


        String lcNFirmaPC = MdShared.RutaFirmas(getApplicationContext()) + lcnom + ".jpg";
        File myFile = new File(lcNFirmaPC);

        leerFirma(lcnom);
        Paragraph paragraph = new Paragraph();

        if (pcDatosFirma != null) {
            paragraph.add(new Phrase("FIRMA:  " + pcDatosFirma + "\n", arial));
            paragraph.add(new Phrase(pcDatosPobFirma + "\n", arial));
            cl.addElement(paragraph);
        }

        // FIRMA ... <INICIO> ***********************************************************************
        File rutaFicheros = new File(MdShared.RutaBD(this.getApplicationContext()));
        File nomArchivo = new File(rutaFicheros,piEjer + pcPedido + ".jpg");

        if (myFile.exists()) {
            Image imgLogo;
            imgLogo = Image.getInstance(lcNFirmaPC);
            imgLogo.scaleAbsolute(100, 100);
            imgLogo.setAlignment(PdfPCell.ALIGN_LEFT);
            cl.addElement(imgLogo);
        }

        // FIRMA ... <FINAL> ***********************************************************************
        table.addCell(cl);
        // endregion CELDA DE FIRMA

        // region CELDA DEL QR
        cl = createCell(1, 1);
        cl.setBorderWidth(0);
        cl.setBorderWidthLeft(0);
        cl.setBorderWidthRight(0);
        cl.setBorderWidthTop(0);
        cl.setBorderWidthBottom(0);

        // Without TBAI text a blank right-aligned line is added instead, so the cell always starts
        // with one line of text.
        if (oPedCab.getcTBAI() != null) {
            Paragraph parTbai = new Paragraph();
            parTbai.add(new Phrase(oPedCab.getcTBAI().trim() + "\n", arial));
            parTbai.setAlignment(PdfPCell.ALIGN_RIGHT);
            cl.addElement(parTbai);
        } else {
            Paragraph parTbai = new Paragraph();
            parTbai.add(new Phrase( "\n", arial));
            parTbai.setAlignment(PdfPCell.ALIGN_RIGHT);
            cl.addElement(parTbai);
        }

        if (this.GestionQR()) {
            String ruta = MdShared.RutaBD(getApplicationContext()) + "QRTBAI.bmp";

            // The QR image is drawn only if the bitmap file exists, even when GestionQR returned
            // true.
            if(new File(ruta).exists()) {
                Image imgQR;
                imgQR = Image.getInstance(ruta);
                imgQR.scaleAbsolute(75, 75);
                imgQR.setAlignment(PdfPCell.ALIGN_RIGHT);
                cl.addElement(imgQR);
            }
        }

        table.addCell(cl);
        // endregion CELDA DEL QR

        return table;
    }
    // endregion ImgPiePDF(int)

    // region LINEAPDF(String, String, String, String, String, String, String, String)
    private Element LINEAPDF(String st1, String st2, String st3, String st4, String st5, String st6,
                             String st7, String st8) {
        // El ancho del descuento depende de si hay importe
        float[] columnWidths = {
            this.piUSUCod==0 ? this.piUSUCod : this.piUSUCod + 4,
            this.piUSUDes==0 ? this.piUSUDes : this.piUSUDes + 4,
            this.piUSULot==0 ? this.piUSULot : this.piUSULot + 4,
            this.piUSUAgru==0 ? this.piUSUAgru : this.piUSUAgru + 4,
            this.piUSUCan==0 ? this.piUSUCan : this.piUSUCan + 4,
            this.piUSUPre==0 ? this.piUSUPre : this.piUSUPre + 4,
            this.piUSUImp==0 ? this.piUSUDto : this.piUSUDto + 4,
            this.piUSUImp==0 ? this.piUSUImp : this.piUSUImp + 4
        };

        // Widths are relative weights. A non-zero user width gets 4 added, and zero stays zero.
        // The discount width tests piUSUImp, not piUSUDto: with piUSUDto 6 it is 10 when piUSUImp
        // is non-zero and 6 when piUSUImp is 0.
        PdfPTable table = new PdfPTable(columnWidths);

        table.setWidthPercentage(100);

        PdfPCell Cellcod = new PdfPCell(new Paragraph(st1, arial));
        Cellcod.setBorderWidth(0);
        Cellcod.setBorderWidthLeft(0);
        Cellcod.setBorderWidthRight(0);
        Cellcod.setBorderWidthTop(0);
        Cellcod.setBorderWidthBottom(0);
        Cellcod.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(Cellcod);

        PdfPCell CellDesc = new PdfPCell(new Paragraph(st2, arial));
        CellDesc.setBorderWidth(0);
        CellDesc.setBorderWidthLeft(0);
        CellDesc.setBorderWidthRight(0);
        CellDesc.setBorderWidthTop(0);
        CellDesc.setBorderWidthBottom(0);
        CellDesc.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(CellDesc);

        // Cells are added left to right in the order st1, st2, st8, st4, st3, st5, st6, so st8
        // fills the third column, the one sized by piUSULot.
        PdfPCell CellLot = new PdfPCell(new Paragraph(st8, arial));
        CellLot.setBorderWidth(0);
        CellLot.setBorderWidthLeft(0);
        CellLot.setBorderWidthRight(0);
        CellLot.setBorderWidthTop(0);
        CellLot.setBorderWidthBottom(0);
        CellLot.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(CellLot);

        PdfPCell cellPre = new PdfPCell(new Paragraph(st4, arial));
        cellPre.setBorderWidth(0);
        cellPre.setBorderWidthLeft(0);
        cellPre.setBorderWidthRight(0);
        cellPre.setBorderWidthTop(0);
        cellPre.setBorderWidthBottom(0);
        cellPre.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellPre);

        PdfPCell CellImp = new PdfPCell(new Paragraph(st3, arial));
        CellImp.setBorderWidth(0);
        CellImp.setBorderWidthLeft(0);
        CellImp.setBorderWidthRight(0);
        CellImp.setBorderWidthTop(0);
        CellImp.setBorderWidthBottom(0);
        CellImp.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(CellImp);

        PdfPCell cellDto = new PdfPCell(new Paragraph(st5, arial));
        cellDto.setBorderWidth(0);
        cellDto.setBorderWidthLeft(0);
        cellDto.setBorderWidthRight(0);
        cellDto.setBorderWidthTop(0);
        cellDto.setBorderWidthBottom(0);
        cellDto.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellDto);

        PdfPCell cellBaI = new PdfPCell(new Paragraph(st6, arial));
        cellBaI.setBorderWidth(0);
        cellBaI.setBorderWidthLeft(0);
        cellBaI.setBorderWidthRight(0);
        cellBaI.setBorderWidthTop(0);
        cellBaI.setBorderWidthBottom(0);
        cellBaI.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cellBaI);

        return table;
    }
    // endregion LINEAPDF(String, String, String, String, String, String, String, String)

    // region TipoDocu()
    private Element TipoDocu() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cle = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cle.setPadding(2);
        cle.setGrayFill(0.85F);
        cle.setBorderWidth(0.3F);
        table.addCell(cle);

        cle = new PdfPCell();
        cle.setBorderWidth(0.3F);
        // Fixed heights (72 here, 55 for the address box) keep the header boxes the same size;
        // iText clips text that does not fit.
        cle.setFixedHeight(72);

        String docu, serie, pedido, fecha, fecSum;
        docu = oPedCab.getDocDoc();
        serie = "Serie:    " + pcNomSerie;
        pedido = "Numero:   " + pcPedido;
        fecha = "Fecha:    " + oPedCab.getFecha();
        // Only an exact "Pedido" after trim, case-sensitive, adds the supply date on the same
        // line.
        if (oPedCab.getDocDoc().trim().equals("Pedido")) {
            fecSum = "     Fecha suministro: " + oPedCab.getFechaSum();
            fecha += fecSum;
        }

        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase(docu + "\n", arial20));
        paragraph.add(new Phrase(serie + "\n", arial));
        paragraph.add(new Phrase(pedido + "\n", arial));
        paragraph.add(new Phrase(fecha + "\n", arial));
        cle.addElement(paragraph);

        table.addCell(cle);

        String fcEmDir, fcEmPob, fcEmPro;
        // Single spaces keep three address lines even when no delivery point is read.
        fcEmDir=" ";
        fcEmPob=" ";
        fcEmPro=" ";
        cle = new PdfPCell(new Paragraph("Dirección de envio", arialSmall));
        cle.setPadding(2);
        cle.setGrayFill(0.85F);
        cle.setBorderWidth(0.3F);
        table.addCell(cle);

        cle = new PdfPCell();
        cle.setBorderWidth(0.3F);
        cle.setFixedHeight(55);

        if (!this.plSWFR) {
            if (oCliente.getTipoCli() == 9 && (pcShLicencia.trim().equals("GRE") ||
                                               pcShLicencia.trim().equals("GEV"))) {
                // Setting plSWFR here lasts for the rest of the activity. The delivery address
                // below is then skipped, and EnviarEmail takes the recipient from
                // oPedCab.getFPed() instead of CLIMAIL.
                this.plSWFR = true;
            }
        }

        if (!this.plSWFR) {
            // The delivery point key is piDE padded to three digits, so 7 becomes "007".
            oEntrega = gestorENT.lee(this.pcCli, String.format(Locale.getDefault(),"%03d", piDE));

            if (oEntrega != null) {
                fcEmDir = oEntrega.getSigla().trim();
                if (!fcEmDir.trim().equals("")) {
                    // Builds "sigla/domicilio,numero", so "C", "Mayor" and "5" give "C/Mayor,5".
                    // The slash and comma are left out when their part is blank.
                    fcEmDir+= "/";
                }
                fcEmDir = fcEmDir + oEntrega.getDomicilio().trim();

                docu = oEntrega.getNumero();
                if (!docu.trim().equals("")) {
                    fcEmDir = fcEmDir + "," + docu;
                }

                fcEmPob = oEntrega.getCodPos().trim();
                fcEmPob = fcEmPob + " " + oEntrega.getPobla().trim();
                fcEmPro = oEntrega.getProvincia().trim();
            }
        }

        paragraph = new Paragraph();

        paragraph.add(new Phrase(fcEmDir + "\n", arial));
        paragraph.add(new Phrase(fcEmPob + "\n", arial));
        paragraph.add(new Phrase(fcEmPro + "\n", arial));
        cle.addElement(paragraph);

        table.addCell(cle);

        return table;
    }
    // endregion TipoDocu()

}
