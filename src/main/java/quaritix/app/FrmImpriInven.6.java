package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Activity that prints the inventory listing held in table TmpImp, either as a PDF built with
 * iText or as a 40-column receipt sent through the Epson ePOS2 SDK; it receives the end-of-print
 * callback as ReceiveListener.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {
    private int piUSUImp;
    public int piNumCamposMinimo;
    /**
     * Column labels, read from index 4 up to piNumCamposMinimo, so that value must stay at 8 or
     * below. They are compared exactly, leading space included, with " Agrupación", " Resto", "
     * Valor", " Importe" and " Unid.".
     */
    final private String[] listaCampos = new String[9];
    /**
     * Widths for the receipt columns, in pairs: the even index is the field width and a nonzero
     * odd index adds one separating space. The order is code 0, description 2, stock 4, grouping
     * 6, remainder 8, tariff 10, amount 12, units 14.
     */
    final private int[] piWLIN = new int[16];
    private String pcIRes;
    private String pcIUnd;
    private String pcIAgr;
    private String pcIImp;
    private String pcITar;
    private String pcIExi;
    private String pcIDes;
    private String pcNomFac;
    private String pcWTITU;
    /**
     * Text placed in front of the next receipt line. It is set to "Reconnect" after a send failure
     * and cleared after each line is queued, so it appears on one line only.
     */
    private String pcAdemas="";
    private String pcDirEpson;
    private String pcNomLogo;
    private int piRetardoBTli;
    /**
     * Static, so every instance of this screen shares the same printer object.
     */
    public static Printer  mPrinter =null;
    BluetoothSocket mmSocket=null;
    private SQLiteDatabase db;

    private Font arialSmall;
    private Font arial;
    private Font arial15;
    private Font arial20;

    private ProgressDialog progress;

    /**
     * Builds the PDF off the UI thread. progress must already exist before execute() is called.
     * doInBackground always returns null, so onPostExecute closes the database and opens the PDF
     * whether or not generation succeeded.
     */
    private class CreandoPDF extends AsyncTask<String,Integer,Integer> {

        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;
        @Override
        protected void onPreExecute() {
            //creamos el asynctask para generar el pdf
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            //indica que se desconoce el tiempo que tardará la tarea
            progress.setIndeterminate(true);
            progress.show();

        }
        @Override
        protected Integer doInBackground(String... strings) {
            String[]cCad=new String[9];
            Cursor piResultado=null;
            int piPag=0;
            // The helper is opened here and closed in onPostExecute, so both steps must stay
            // paired.
            myBBDAdapter   = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();
            try {
                arial = FontFactory.getFont("Arial",8);
                arial.setStyle(Font. BOLD);
                arialSmall = FontFactory.getFont("Arial",6);
                arialSmall.setStyle(Font. BOLD);
                arial15 = FontFactory.getFont("Arial",15);
                arial15.setStyle(Font. BOLD);
                arial20 = FontFactory.getFont("Arial",20);
                arial20.setStyle(Font. BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                PdfWriter.getInstance(document, new FileOutputStream(pcNomFac));
                document.open();
                document.newPage();
                try {
                    Image img1 = Image.getInstance(pcNomLogo);
                    // 540 points is the Letter page width of 612 minus the 36-point left and right
                    // margins, so the logo spans the text area at a height of 75 points.
                    img1.scaleAbsolute(540f, 75f);
                    document.add(img1);
                } catch (FileNotFoundException fofne) {
                }

                document.add(  new Paragraph("     ") );

                // Result columns by index: 0 type, 1 line, 2 condition, 3 Tx, 4 T1, 5 T2, 6 T4, 7
                // T5, 8 T6, 9 T7, 10 T8, 11 T9, 12 amount. Rows are sorted by type and then line,
                // so all 'L' rows come before 'M' rows.
                piResultado = dbb.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin",null);
                int fila=0;
                if (piResultado.moveToFirst()) {
                    do {
                        // La cabecera de la primera página se añade con la primera línea
                        if (piPag == 0) {
                            piPag++;
                            document.add( CABPDF(piPag) );
                        }
                        fila++;
                        // Si la línea es de lote
                        if(piResultado.getString(2).trim().equals("TZ")){
                            String pcLineaLote="LOTE:"+piResultado.getString(3).trim();
                            if (!piResultado.getString(4).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Cad:" + piResultado.getString(4).trim();
                            }
                            if (!piResultado.getString(5).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Con:" + piResultado.getString(5).trim();
                            }

                            if (!piResultado.getString(10).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Env:" + piResultado.getString(10).trim();
                            }
                            if (!piResultado.getString(11).trim().equals("")) {
                                pcLineaLote = pcLineaLote+ " Fab:" + piResultado.getString(11).trim();
                            }
                            String pcWExis=piResultado.getString(6).trim();
                            // cCad is reused for every row, so slots 1 to 8 are reset each time.
                            // Columns that are not selected print empty. Slot 0 is never used.
                            cCad[1]="";
                            cCad[2]=pcLineaLote;
                            cCad[3]=pcWExis;
                            cCad[4]="";
                            cCad[5]="";
                            cCad[6]="";
                            cCad[7]="";
                            cCad[8]="";
                            // On lot rows, Valor and Importe stay blank because T8 and T9 are
                            // already shown in the lot text as Env and Fab.
                            for (int piK=4; piK <= piNumCamposMinimo; piK++) {
                                if (!listaCampos[piK].equals("")) {
                                    if(listaCampos[piK].equals(" Agrupación")){
                                        cCad[piK]=piResultado.getString(8).trim();
                                    }
                                    if(listaCampos[piK].equals(" Resto")){
                                        cCad[piK]=piResultado.getString(9).trim();
                                    }
                                    if(listaCampos[piK].equals(" Unid.")){
                                        cCad[piK]=piResultado.getString(7).trim();
                                    }
                                }
                            }
                            String pzWcad4 = cCad[4].trim();
                            String pzWcad5 = cCad[5].trim();
                            String pzWcad6 = cCad[6].trim();
                            String pzWcad7 = cCad[7].trim();
                            String pzWcad8 = cCad[8].trim();
                            {
                                document.add( LINEAPDF("", pcLineaLote, pcWExis, pzWcad4, pzWcad5, pzWcad6, pzWcad7, pzWcad8));
                            }


                        }else{
                            // diferente de línea de lote
                            String pzWcad2 = piResultado.getString(4).trim();
                            String pzWcad3 = piResultado.getString(5).trim();
                            String pzWcad4 = piResultado.getString(6).trim();
                            cCad[1]=pzWcad2;
                            cCad[2]=pzWcad3;
                            cCad[3]=pzWcad4;
                            cCad[4]="";
                            cCad[5]="";
                            cCad[6]="";
                            cCad[7]="";
                            cCad[8]="";
                            for (int piK=4; piK <= piNumCamposMinimo; piK++) {
                                if (!listaCampos[piK].equals("")) {
                                    if(listaCampos[piK].equals(" Agrupación")){
                                        cCad[piK]=piResultado.getString(8).trim();
                                    }
                                    if(listaCampos[piK].equals(" Resto")){
                                        cCad[piK]=piResultado.getString(9).trim();
                                    }
                                    if(listaCampos[piK].equals(" Valor")){
                                        cCad[piK]=piResultado.getString(10).trim();
                                    }
                                    if(listaCampos[piK].equals(" Importe")){
                                        cCad[piK]=piResultado.getString(11).trim();
                                    }
                                    if(listaCampos[piK].equals(" Unid.")){
                                        cCad[piK]=piResultado.getString(7).trim();
                                    }
                                }
                            }
                            String pzWcad5 = cCad[4].trim();
                            String pzWcad6 = cCad[5].trim();
                            String pzWcad7 = cCad[6].trim();
                            String pzWcad8 = cCad[7].trim();
                            String pzWcad9 = cCad[8].trim();
                            {
                                document.add( LINEAPDF(pzWcad2, pzWcad3, pzWcad4, pzWcad5, pzWcad6, pzWcad7, pzWcad8, pzWcad9));
                            }
                        }
                        // fila is incremented before this check, so each page holds 41 rows before
                        // the break. The new page gets the logo and header straight away.
                        if(fila>40){
                            piPag++;
                            document.newPage();
                            try {
                                Image img1 = Image.getInstance(pcNomLogo);
                                img1.scaleAbsolute(540f, 75f);
                                document.add(img1);
                            } catch (FileNotFoundException fofne) {
                            }
                            document.add( CABPDF(piPag) );
                            fila=0;
                        }
                    } while (piResultado.moveToNext());
                }
                piResultado.close();
                // Footer text comes only from type 'T' rows with line number 1, and each one is
                // preceded by a blank paragraph.
                piResultado = dbb.rawQuery( "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ",null);
                if (piResultado.moveToFirst()) {
                    do {
                        document.add(  new Paragraph(" ") );
                        String pzWcad2=piResultado.getString(0).trim();
                        document.add( PIEPDF(pzWcad2, "", "", "", "", "", "", ""));
                    } while (piResultado.moveToNext());
                }
                piResultado.close();

                document.close();


            } catch (FileNotFoundException e) {
                Aviso(e.getMessage());
            } catch (DocumentException e) {
                Aviso(e.getMessage());
            } catch (Exception e) {
                Aviso(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            progress.dismiss();
            dbb.close();
            AbrirPDF();
        }
    }

    /**
     * Queues the whole receipt in the printer's command buffer. Nothing is sent until printData
     * calls sendData. It returns false when there is no printer or when any step throws, and in
     * that case the partial buffer is cleared.
     */
    private boolean createReceiptData() {

        String ImgPath = MdShared.FormaPathLOGO(getApplicationContext());
        File f = new File(ImgPath, "logo.jpg");

        Bitmap bitmapLogo;

        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmapLogo = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // logo.jpg must exist and decode. Otherwise decodeFile returns null, getWidth throws,
            // and the whole receipt is abandoned.
            mPrinter.addImage(bitmapLogo, 0, 0,bitmapLogo.getWidth(),bitmapLogo.getHeight(),
                    Printer.COLOR_1,Printer.MODE_MONO, Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,Printer.COMPRESS_AUTO);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            mPrinter.addFeedLine(1);

            CargaCABEBTEpson();
            // Unlike the PDF query, this one also selects rows whose type is 'TZ'.
            Cursor piResultado = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
            String pcLinea,pcWcod,pcWDes,pcWExis,pcWUnid,pcWAgru,pcWRest,pcWImpo,pcWTari;
            float pnWImport=0;
            int fila=0;
            int piFin=0;
            boolean pzFind;
            if (piResultado.moveToFirst()) {
                do {
                    // The title block is printed once, because fila never returns to 0 and the
                    // receipt has no pages.
                    if (fila == 0) {
                        pcLinea =MdShared.Repite(" ", 15) +"LISTADO INVENTARIO"+ MdShared.Repite(" ", 15);
                        textData.append(pcLinea + "\n");
                        // Padded to 39 characters plus a trailing space, which matches the
                        // 40-column body lines.
                        pcLinea = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),39) + " ";
                        textData.append(pcLinea + "\n");
                        pcLinea = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(pcLinea + "\n");
                        textData.append(this.pcWTITU + "\n");
                        textData.append(pcLinea + "\n");
                        // A nonzero piRetardoBTli inserts a delay before each block is queued, to
                        // pace the Bluetooth link.
                        if(this.piRetardoBTli!=0) {
                            Retardo(this.piRetardoBTli);
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        fila = 1;
                    }

                    if(piResultado.getString(2).trim().equals("TZ")){
                        // Línea de lote: el código va en blanco y el lote ocupa la descripción
                        if(this.piWLIN[0]!=0){
                            pcWcod = MdShared.Repite(" ", this.piWLIN[0]);
                        }else{
                            pcWcod="";
                        }
                        if(this.piWLIN[1]!=0){
                            pcWcod=pcWcod+" ";
                        }
                        String pcLineaLote="LOTE:"+piResultado.getString(3).trim();
                        if (!piResultado.getString(4).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Cad:" + piResultado.getString(4).trim();
                        }
                        if (!piResultado.getString(5).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Con:" + piResultado.getString(5).trim();
                        }
                        if (!piResultado.getString(10).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Env:" + piResultado.getString(10).trim();
                        }
                        if (!piResultado.getString(11).trim().equals("")) {
                            pcLineaLote = pcLineaLote+ " Fab:" + piResultado.getString(11).trim();
                        }
                        // Each field is cut to its width or padded to it. Text is right-padded and
                        // numbers are left-padded so they right-align, for example width 6 turns
                        // "12" into "    12".
                        if (pcLineaLote.length() > this.piWLIN[2]) {
                            pcWDes = pcLineaLote.substring(0, this.piWLIN[2]);
                        }else{
                            pcWDes = MdShared.RPAD(pcLineaLote,this.piWLIN[2]);
                        }
                        if(this.piWLIN[3]!=0){
                            pcWDes=pcWDes+" ";
                        }
                    }else{
                        pcWcod="";
                        if(this.piWLIN[0]!=0){
                            if (piResultado.getString(4).trim().length() > this.piWLIN[0]) {
                                pcWcod = piResultado.getString(4).trim().substring(0, this.piWLIN[0]);
                            }else{
                                pcWcod = MdShared.RPAD(piResultado.getString(4).trim(),this.piWLIN[0]);
                            }
                        }
                        if(this.piWLIN[1]!=0){
                            pcWcod=pcWcod+" ";
                        }
                        pcWDes="";
                        // Each optional column prints only when its flag is exactly "1" after
                        // trimming. Otherwise it takes up no width.
                        if (pcIDes.trim().equals("1")) {
                            if (piResultado.getString(5).trim().length() > this.piWLIN[2]) {
                                pcWDes = piResultado.getString(5).trim().substring(0, this.piWLIN[2]);
                            }else{
                                pcWDes = MdShared.RPAD(piResultado.getString(5).trim(),this.piWLIN[2]);
                            }
                            if(this.piWLIN[3]!=0){
                                pcWDes=pcWDes+" ";
                            }
                        }
                    }
                    pcWExis="";
                    if (pcIExi.trim().equals("1")) {
                        if (piResultado.getString(6).trim().length() > this.piWLIN[4]) {
                            pcWExis = piResultado.getString(6).trim().substring(0, this.piWLIN[4]);
                        }else{
                            pcWExis = MdShared.LPAD(piResultado.getString(6).trim(),this.piWLIN[4]);
                        }
                        if(this.piWLIN[5]!=0){
                            pcWExis=pcWExis+" ";
                        }
                    }
                    pcWAgru="";
                    if (this.pcIAgr.trim().equals("1")) {
                        if (piResultado.getString(8).trim().length() > this.piWLIN[6]) {
                            pcWAgru = piResultado.getString(8).trim().substring(0, this.piWLIN[6]);
                        }else{
                            pcWAgru = MdShared.LPAD(piResultado.getString(8).trim(),this.piWLIN[6]);
                        }
                        if(this.piWLIN[7]!=0){
                            pcWAgru=pcWAgru+" ";
                        }
                    }
                    pcWRest="";
                    if (this.pcIRes.trim().equals("1")) {
                        if (piResultado.getString(9).trim().length() > this.piWLIN[8]) {
                            pcWRest = piResultado.getString(9).trim().substring(0, this.piWLIN[8]);
                        }else{
                            pcWRest = MdShared.LPAD(piResultado.getString(9).trim(),this.piWLIN[8]);
                        }
                        if(this.piWLIN[9]!=0){
                            pcWRest=pcWRest+" ";
                        }
                    }
                    pcWTari="";
                    if (this.pcITar.trim().equals("1")) {
                        if (piResultado.getString(10).trim().length() > this.piWLIN[10]) {
                            pcWTari = piResultado.getString(10).trim().substring(0, this.piWLIN[10]);
                        }else{
                            pcWTari = MdShared.LPAD(piResultado.getString(10).trim(),this.piWLIN[10]);
                        }
                        if(this.piWLIN[11]!=0){
                            pcWTari=pcWTari+" ";
                        }
                    }
                    pcWImpo="";
                    if (pcIImp.trim().equals("1")) {
                        if (piResultado.getString(11).trim().length() > this.piWLIN[12]) {
                            pcWImpo = piResultado.getString(11).trim().substring(0, this.piWLIN[12]);
                        }else{
                            pcWImpo = MdShared.LPAD(piResultado.getString(11).trim(),this.piWLIN[12]);
                        }
                        if(this.piWLIN[13]!=0){
                            pcWImpo=pcWImpo+" ";
                        }
                    }
                    pcWUnid="";
                    if (pcIUnd.trim().equals("1")) {
                        if (piResultado.getString(7).trim().length() > this.piWLIN[14]) {
                            pcWUnid = piResultado.getString(7).trim().substring(0, this.piWLIN[14]);
                        }else{
                            pcWUnid = MdShared.LPAD(piResultado.getString(7).trim(),this.piWLIN[14]);
                        }
                        if(this.piWLIN[15]!=0){
                            pcWUnid=pcWUnid+" ";
                        }
                    }
                    // Cut or padded to exactly 40 characters, for example a 52-character line
                    // keeps its first 40.
                    pcLinea = this.pcAdemas + pcWcod + pcWDes + pcWExis + pcWAgru + pcWRest + pcWTari+pcWImpo+pcWUnid;
                    if(pcLinea.length()>40){
                        pcLinea = pcLinea.substring(0,40);
                    }else{
                        pcLinea = MdShared.RPAD(pcLinea,40) ;
                    }
                    pzFind=false;
                    try {
                        if(piResultado.getString(2).trim().equals("TZ")){
                            // The font is set before the text is added because it applies to the
                            // text that follows.
                            mPrinter.addTextFont(4);
                        }else{
                            mPrinter.addTextFont(1);
                        }
                        textData.append(pcLinea + "\n");
                        // piFin remembers the line number of the last row queued successfully and
                        // is the reference for resuming after a reconnect.
                        piFin=piResultado.getInt(1);
                        this.pcAdemas="";
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    } catch (Exception ue) {
                        // Se ha perdido la impresora: se reconecta y se busca la línea desde la que retomar
                        this.pcAdemas="Reconnect";
                        mmSocket.connect();
                        piResultado.close();
                        piResultado = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
                        if (piResultado.moveToFirst()) {
                            do {
                                if(piResultado.getInt(1)==(piFin-3)){
                                    pzFind=true;
                                }
                            }while (piResultado.moveToNext());
                        }
                    }
                    if(!pzFind) {
                        // The total adds the amount column, index 12, of each row.
                        pnWImport = pnWImport + piResultado.getFloat(12);
                        if (this.piRetardoBTli != 0) {
                            Retardo(this.piRetardoBTli);
                        }
                    }
                } while (piResultado.moveToNext());
            }
            piResultado.close();
            // The total line is printed only when the sum is not zero.
            if(pnWImport!=0){
                pcLinea = " TOTAL INVENTARIO " +fFormataImp(pnWImport,this.piUSUImp,2);
                pcLinea = MdShared.LPAD(pcLinea,47) + " ";
                textData.append(pcLinea + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            // The cut is only queued here and happens when the buffer is sent.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects and then sends the buffered receipt. The outcome arrives later through
     * onPtrReceive. If sending fails, the buffer is cleared and the printer is disconnected, and
     * any error from the disconnect is ignored.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();

            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {

            }


            return false;
        }

        return true;
    }

    private boolean connectPrinter() {

        if (mPrinter == null) {
            return false;
        }

        try {
            // Connects to the target stored in pcDirEpson. Any failure is reported to the caller
            // only as false.
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            return false;
        }


        return true;
    }



    /**
     * Retries every 500 ms while the printer reports ERR_PROCESSING, and stops at any other error.
     * It always clears the buffer and calls Salida afterwards, even when the disconnect failed.
     * Because of the sleep it must not run on the UI thread.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {
            try {
                mPrinter.disconnect();
                break;
            }
            catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and etc., disconnect() will throw EPOS2_ERR_PROCESSING
                    if (((Epos2Exception)e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try { Thread.sleep(500); } catch(Exception ex) { }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {

                            }
                        });
                        break;
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {

                        }
                    });
                    break;
                }
            }
        }

        mPrinter.clearCommandBuffer();
        Salida();
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Truncates toward zero to pnDecim decimals, for example Trunca(2, 3.789f) computes 378 / 100
     * = 3.78, and -3.789 becomes -3.78. A zero or negative pnDecim truncates to a whole number.
     * Products beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE, and the result
     * carries float rounding.
     */
    public float Trunca(int pnDecim,float pnNumero){
        int n, pnpot;
        float iTru;
        float pnnum;
        if(pnDecim==0){
            pnnum=(int)pnNumero;
        }else{
            pnpot=1;
            for (n =0; n < pnDecim ; n++) {
                pnpot = pnpot*10;
            }
            iTru=(int)(pnNumero*pnpot);
            // iTru is a float, so this is a float division and keeps the decimals.
            pnnum=iTru/pnpot;
        }
        return pnnum;
    }

    protected void SendEmail() {
    }
}
