package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Produces the stock regularisation listing from the TmpImp rows, either as a PDF file or as a
 * 60-column ticket on an ESC/POS printer.
 */
public class FrmImpriRegula extends Activity {

    // cualquier error
    private Integer  piERROR_CODE   =  0;
    private String   pcERROR_MENS   = "";
    private String   pcIRes;
    private String   pcIExi;
    private String   pcIDes;
    private String   pcFechaRegularizacion;
    private String   pcFValorada    = "1";

    private String   pcWTITU = "";
    /**
     * Only indexes 0 to 15 are used, as width and separator-flag pairs for the eight ticket
     * columns.
     */
    private int[]    piWLIN = new int[50];

    private String[] listaCampos = new String[9];
    public int piNumCamposMinimo = 0;

    // impresora
    private int      piRetardoBT;
    private int      piRetardoBTli;
    private ProgressDialog progress        ;

    private String   pcIAgr;
    private String   pcITar;

    // variables de configuracion
    private String pcNomFac;
    private String pcNomLogo;
    private String pcIUnd;
    private String pcIImp;

    // indicativo de si ha terminado de imprimir
    private boolean plImprimiendo = false;

    // fuentes para el PDF
    private Font arial;
    private Font arialSmall;
    private Font arial15;
    private Font arial20;
    private int piUSUImp;
    private ESCPOSPrinter escposPrinter;


    /**
     * progress must already exist before this task runs, because onPreExecute configures and shows
     * it.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            Document document;
            FileOutputStream fos;
            String    lcLin    = "";
            String    lcNumero = "";

            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            String [] formatoCab = new String[9];

            try {

                arial    = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);

                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);

                arial15  = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20  = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                fos = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, fos);

                document.open();
                document.newPage();

                // A missing logo file is ignored, and the page simply starts without the image.
                try {
                    Image imagen = Image.getInstance(pcNomLogo);
                    // 540 points is the LETTER width of 612 minus the two 36-point margins, so the
                    // logo spans the printable width.
                    imagen.scaleAbsolute(540f, 75f);//ancho, alto
                    document.add(imagen);
                }catch (FileNotFoundException fileNotFoundException){}

                Paragraph paragraph;
                paragraph = new Paragraph("     ");
                document.add(paragraph);

                int  lnLin = 0;
                // Rows come out ordered by type then line number, so every 'L' row comes before
                // any 'M' row. Column indexes used below follow this SELECT list: 2 is fcImpCond,
                // 3 fcImpTx, 4 to 11 are fcImpT1 to fcImpT9, and 12 is fdImpo.
                Cursor rs30 = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                        "ORDER BY fcImpTip, fiImpLin"        , null);


                if (rs30.moveToFirst()) {
                    boolean plPrimera = true;
                    int piPAGE = 0 ;
                    do {

                        // The first header is added only when the query returns at least one row.
                        // An empty result gives a page with just the logo, the spacer and any
                        // footer.
                        if (plPrimera){
                            piPAGE += 1;
                            document.add(CABPDF(piPAGE));
                            plPrimera = false;
                        }

                        lnLin += 1;

                        // A condition of "TZ" marks a lot line. Its text is built from lot,
                        // expiry, preservation, packing and manufacture values instead of code and
                        // description.
                        if ( rs30.getString(2).trim().equals("TZ")) {

                            // Each label is appended only when its value is not blank. For
                            // example, lot "A12" with only an expiry of "0325" gives "LOTE:A12
                            // Cad:0325".
                            lcLin = "LOTE:"+rs30.getString(3).trim();

                            if  ( ! rs30.getString(4).trim().equals("") )
                                lcLin += " Cad:"+rs30.getString(4).trim();

                            if  ( ! rs30.getString(5).trim().equals("") )
                                lcLin += " Con:"+rs30.getString(5).trim();

                            if  ( ! rs30.getString(10).trim().equals("") )
                                lcLin += " Env:"+rs30.getString(10).trim();

                            if  ( ! rs30.getString(11).trim().equals("") )
                                lcLin += " Fab:"+rs30.getString(11).trim();

                            String lcImporte = rs30.getString(6).trim();

                            formatoCab[1] = "";
                            formatoCab[2] = lcLin;
                            formatoCab[3] = lcImporte;
                            formatoCab[4] = "";
                            formatoCab[5] = "";
                            formatoCab[6] = "";
                            formatoCab[7] = "";
                            formatoCab[8] = "";

                            // Only slots 4 to piNumCamposMinimo are filled. formatoCab has 9
                            // slots, so piNumCamposMinimo must not exceed 8, and every listaCampos
                            // entry in that range must be non-null.
                            for (int piContador = 4; piContador <= piNumCamposMinimo; piContador++) {

                                if (! listaCampos[piContador].equals("")) {

                                    // Labels are compared with their leading space, exactly as
                                    // stored in listaCampos.
                                    if (listaCampos[piContador].equals(" Agrupación"))
                                        formatoCab[piContador] = rs30.getString(8).trim();

                                    if (listaCampos[piContador].equals(" Resto"))
                                        formatoCab[piContador] = rs30.getString(9).trim();

                                    if (listaCampos[piContador].equals(" Unid."))
                                        formatoCab[piContador] = rs30.getString(7).trim();

                                }
                            }

                            String lcCol4 = formatoCab[4].trim();
                            String lcCol5 = formatoCab[5].trim();
                            String lcCol6 = formatoCab[6].trim();
                            String lcCol7 = formatoCab[7].trim();
                            String lcCol8 = formatoCab[8].trim();

                            document.add(LINEAPDF("", lcLin,lcImporte ,lcCol4,lcCol5,lcCol6,lcCol7,lcCol8));

                        }else {
                            lcLin = rs30.getString(4).trim();
                            String lcLin2 = rs30.getString(5).trim();
                            lcNumero = rs30.getString(6).trim();

                            formatoCab[1] = lcLin;
                            formatoCab[2] = lcLin2;
                            formatoCab[3] = lcNumero;
                            formatoCab[4] = "";
                            formatoCab[5] = "";
                            formatoCab[6] = "";
                            formatoCab[7] = "";
                            formatoCab[8] = "";


                            // Unlike the lot branch, this one can also fill the " Valor" and "
                            // Importe" columns. In lot rows, columns 10 and 11 carry packing and
                            // manufacture data and are left out of the extra columns.
                            for (int piContador = 4; piContador <= piNumCamposMinimo; piContador++) {

                                if (! listaCampos[piContador].equals("")) {

                                    if (listaCampos[piContador].equals(" Agrupación"))
                                        formatoCab[piContador] = rs30.getString(8).trim();

                                    if (listaCampos[piContador].equals(" Resto"))
                                        formatoCab[piContador] = rs30.getString(9).trim();

                                    if (listaCampos[piContador].equals(" Unid."))
                                        formatoCab[piContador] = rs30.getString(7).trim();

                                    if (listaCampos[piContador].equals(" Valor"))
                                        formatoCab[piContador] = rs30.getString(10).trim();

                                    if (listaCampos[piContador].equals(" Importe"))
                                        formatoCab[piContador] = rs30.getString(11).trim();

                                }
                            }

                            String lcCol4 = formatoCab[4].trim();
                            String lcCol5 = formatoCab[5].trim();
                            String lcCol6 = formatoCab[6].trim();
                            String lcCol7 = formatoCab[7].trim();
                            String lcCol8 = formatoCab[8].trim();

                            document.add(LINEAPDF(lcLin, lcLin2,lcNumero ,lcCol4,lcCol5,lcCol6,lcCol7,lcCol8));

                        }

                        // lnLin is incremented before this check, so a new page starts after every
                        // 41 rows. It gets the logo again and a header with the next page number.
                        if (lnLin > 40) {
                            lnLin = 0;

                            piPAGE += 1;
                            document.newPage();

                            try {
                                Image imagen = Image.getInstance(pcNomLogo);
                                imagen.scaleAbsolute(540f, 75f);//ancho, alto
                                document.add(imagen);
                            }catch (FileNotFoundException fileNotFoundException){}

                            document.add(CABPDF(piPAGE));
                        }

                    } while (rs30.moveToNext());
                }

                rs30.close();

                // The footer is printed unless pcFValorada is "0". It takes every type 'T' row
                // with line number 1.
                if (! pcFValorada.trim().equals("0")) {
                    Cursor rsf = dbb.rawQuery("SELECT fcImpTx " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'T' " +
                            "AND TmpImp.fiImpLin = 1 "  , null);
                    if (rsf.moveToFirst()) {
                        do {
                            document.add(new Paragraph(" "));
                            String lcPie = rsf.getString(0).trim();

                            document.add(PIEPDF(  lcPie  ,"","","" ,"","","","" ));
                        } while (rsf.moveToNext());
                    }
                    rsf.close();
                }

                document.close();

            } catch (FileNotFoundException e) {
                Aviso(e.getMessage());
            } catch (DocumentException e) {
                Aviso(e.getMessage());
            } catch (Exception e) {
                Aviso(e.getMessage());
            }

            // The result is always null. Failures are shown through Aviso inside doInBackground,
            // and the PDF is still opened afterwards.
            return null;
        }

        protected void onPostExecute(Integer a) {
            progress.dismiss();
            // The database opened in doInBackground is closed only here, after the background work
            // ends.
            dbb.close();
            AbrirPDF();
        }
    }

    /**
     * Prints the listing over a Bluetooth ESC/POS printer. Failures are recorded in piERROR_CODE
     * and pcERROR_MENS and reported in onPostExecute.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String    lcImpTx;
            String    lcImpT1;
            String    lcImpT2;
            String    lcImpT4;
            String    lcImpT5;
            String    lcImpT6;
            String    lcATeSo;
            String    lcImpT7;
            String    lcSaltoLinea = "\n";
            String    lcLinea = "";
            String    lcLinFor = "";
            String    lcGUION;
            String    lcHEADER;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // A new printer object is created on every run and replaces the one held in the field.
            escposPrinter = new ESCPOSPrinter();

            try {

                // A message already recorded in pcERROR_MENS skips printing entirely, and
                // onPostExecute then reports that message.
                if (! pcERROR_MENS.trim().equals("")){
                        return null;
                }

                Retardo(piRetardoBT);
                CargaCABEBT();

                float lnTotal = 0f;
                // This query also accepts type 'TZ' and so may return more rows than the PDF
                // query.
                Cursor rs30 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin"  , null);

                if (rs30.moveToFirst()) {
                    boolean plPrimera = true;
                    do {
                        if (plPrimera){
                            lcGUION = MdShared.Repite("-",60);
                            // 19 spaces, the 22-character title and 19 more spaces make exactly 60
                            // columns. This line is sent without the 6-space left margin used for
                            // the lines that follow.
                            lcHEADER = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
                            escposPrinter.printNormal(lcHEADER + lcSaltoLinea);

                            lcHEADER = "Fecha :" + pcFechaRegularizacion.trim();
                            // Left-padded to 59 and followed by one space, so the date ends at
                            // column 59 of the 60-column line.
                            lcHEADER = MdShared.LPAD(lcHEADER, 59) + " ";
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = lcGUION ;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = pcWTITU;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);

                            lcHEADER = lcGUION ;
                            escposPrinter.printNormal("      "+lcHEADER+lcSaltoLinea);
                            plPrimera = false;
                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);
                        }

                        lcLinFor = "";

                        if (rs30.getString(2).trim().equals("TZ")) {

                            // In lot rows the code column is filled with spaces. The lot text then
                            // takes the width of the description column.
                            if ( piWLIN[0] != 0 )
                                lcLinFor = MdShared.Repite(" ", piWLIN[0]);

                            if ( piWLIN[1] != 0 )
                                lcLinFor = lcLinFor  + " ";

                            lcImpTx = "LOTE:"+rs30.getString(3).trim();

                            if  ( ! rs30.getString(4).trim().equals("") )
                                lcImpTx += " Cad:"+rs30.getString(4).trim();

                            if  ( ! rs30.getString(5).trim().equals("") )
                                lcImpTx += " Con:"+rs30.getString(5).trim();

                            if  ( ! rs30.getString(10).trim().equals("") )
                                lcImpTx += " Env:"+rs30.getString(10).trim();

                            if  ( ! rs30.getString(11).trim().equals("") )
                                lcImpTx += " Fab:"+rs30.getString(11).trim();

                            // piWLIN holds pairs: an even index is a column width, and the next
                            // odd index, when non-zero, adds one separating space. Text columns
                            // are cut or right-padded to that width.
                            if ( lcImpTx.length() > piWLIN[2]) {
                                lcImpTx = lcImpTx.substring(0, piWLIN[2]);
                            } else {
                                lcImpTx = MdShared.RPAD(lcImpTx, piWLIN[2]);
                            }

                            if ( piWLIN[3] != 0 )
                                lcImpTx = lcImpTx  + " ";

                            lcLinFor = lcLinFor + lcImpTx;

                        }else {
                            // A zero width at piWLIN[0] drops the code column, although its
                            // separator space still depends on piWLIN[1].
                            if (piWLIN[0] != 0 ) {
                                lcImpTx = rs30.getString(4).trim();
                                if (lcImpTx.length() > piWLIN[0]) {
                                    lcImpTx = lcImpTx.substring(0, piWLIN[0]);
                                } else {
                                    lcImpTx = MdShared.RPAD(lcImpTx, piWLIN[0]);
                                }
                            }else{
                                lcImpTx = "";
                            }

                            if ( piWLIN[1] != 0 ) {
                                lcImpTx = lcImpTx + " ";
                            }

                            if ( pcIDes.trim().equals("1") ) {
                                lcImpT1 = rs30.getString(5).trim();
                                if (lcImpT1.length() > piWLIN[2]) {
                                    lcImpT1 = lcImpT1.substring(0, piWLIN[2]);
                                } else {
                                    lcImpT1 = MdShared.RPAD(lcImpT1, piWLIN[2]);
                                }
                                if ( piWLIN[3] != 0 )
                                    lcImpT1 = lcImpT1 + " ";
                            }else{
                                lcImpT1 = "";
                            }

                            lcLinFor = lcLinFor + lcImpTx + lcImpT1;
                        }

                        // Numeric columns are right-aligned. For example, with piWLIN[4] = 8 the
                        // value "12.5" becomes "    12.5", plus a space when piWLIN[5] is
                        // non-zero.
                        if ( pcIExi.trim().equals("1") ) {
                            lcImpT2 = rs30.getString(6).trim();
                            if (lcImpT2.length() > piWLIN[4]) {
                                lcImpT2 = lcImpT2.substring(0,piWLIN[4]);
                            }else {
                                lcImpT2 = MdShared.LPAD(lcImpT2, piWLIN[4]);
                            }
                            if ( piWLIN[5] != 0 )
                                lcImpT2 = lcImpT2 + " ";
                        }else{
                            lcImpT2 = "";
                        }

                        if ( pcIAgr.trim().equals("1") ) {
                            lcATeSo = rs30.getString(8).trim();
                            if (lcATeSo.length() > piWLIN[6]) {
                                lcATeSo = lcATeSo.substring(0, piWLIN[6]);
                            }else {
                                lcATeSo = MdShared.LPAD(lcATeSo, piWLIN[6]);
                            }
                            if ( piWLIN[7] != 0 )
                                lcATeSo = lcATeSo + " ";
                        }else{
                            lcATeSo = "";
                        }

                        if ( pcIRes.trim().equals("1") ) {
                            lcImpT4 = rs30.getString(9).trim();
                            if (lcImpT4.length() > piWLIN[8]) {
                                lcImpT4 = lcImpT4.substring(0, piWLIN[8]);
                            }else {
                                lcImpT4 = MdShared.LPAD(lcImpT4, piWLIN[8]);
                            }
                            if ( piWLIN[9] != 0 )
                                lcImpT4 = lcImpT4 + " ";
                        }else{
                            lcImpT4 = "";
                        }

                        if ( pcITar.trim().equals("1") ) {
                            lcImpT5 = rs30.getString(10).trim();
                            if (lcImpT5.length() > piWLIN[10]) {
                                lcImpT5 = lcImpT5.substring(0, piWLIN[10]);
                            }else {
                                lcImpT5 = MdShared.LPAD(lcImpT5, piWLIN[10]);
                            }
                            if ( piWLIN[11] != 0 )
                                lcImpT5 = lcImpT5 + " ";
                        }else{
                            lcImpT5 = "";
                        }

                        if ( pcIImp.trim().equals("1") ) {
                            lcImpT6 = rs30.getString(11).trim();
                            if (lcImpT6.length() > piWLIN[12]) {
                                lcImpT6 = lcImpT6.substring(0, piWLIN[12]);
                            }else {
                                lcImpT6 = MdShared.LPAD(lcImpT6, piWLIN[12]);
                            }
                            if ( piWLIN[13] != 0 )
                                lcImpT6 = lcImpT6 + " ";
                        }else{
                            lcImpT6 = "";
                        }

                        if ( pcIUnd.trim().equals("1") ) {
                            lcImpT7 = rs30.getString(7).trim();
                            if (lcImpT7.length() > piWLIN[14]) {
                                lcImpT7 = lcImpT7.substring(0, piWLIN[14]);
                            }else {
                                lcImpT7 = MdShared.LPAD(lcImpT7, piWLIN[14]);
                            }
                            if ( piWLIN[15] != 0 )
                                lcImpT7 = lcImpT7 + " ";
                        }else{
                            lcImpT7 = "";
                        }

                        lcLinea = lcLinFor + lcImpT2  + lcATeSo + lcImpT4 + lcImpT5 + lcImpT6 + lcImpT7;

                        // Every detail line is forced to exactly 60 characters, whatever the
                        // configured widths add up to. It is then printed after a 6-space margin.
                        if (lcLinea.length() > 60 ) {
                            lcLinea = lcLinea.substring(0, 60);
                        }else {
                            lcLinea = MdShared.RPAD(lcLinea,60);
                        }
                        escposPrinter.printNormal("      "+lcLinea+lcSaltoLinea);

                        // fdImpo is summed over every printed row, lot rows included.
                        lnTotal += rs30.getFloat(12);

                        if (piRetardoBTli != 0)
                            Retardo(piRetardoBTli);

                    } while (rs30.moveToNext());
                }

                rs30.close();

                // A total of exactly zero prints no total line at all.
                if (lnTotal != 0 ) {
                    lcLinea = " TOTAL REGULARIZACION " + fFormataImp( lnTotal,piUSUImp,2);
                    lcLinea = MdShared.LPAD(lcLinea, 59) +" ";
                    escposPrinter.printNormal("      "+lcLinea+lcSaltoLinea);
                }

                // Waits before feeding and cutting, so the last lines are sent before the cut
                // command.
                Retardo(piRetardoBT);

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // This flag is set only after every line was sent and the paper was cut. Any
                // exception skips it.
                plImprimiendo = true;

            } catch (NullPointerException e) {
                // A null column value hit by getString().trim() ends up here. The rest of the
                // ticket is then not printed.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Integer a) {
            Retardo(piRetardoBT);
            progress.dismiss();

            String lcERROR    = pcERROR_MENS;
            String lcTipoError = "";

            // Codes outside 3 to 9 leave the stage label empty, but any non-empty message is still
            // shown.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTipoError = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTipoError = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTipoError = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTipoError = "(Cerrando dispositivo)";
                    break;
            }

            if (! lcERROR.trim().equals("")){
                AvisoSale("ERROR IMPRESION",lcTipoError,lcERROR);
            }

        }
    }

}
