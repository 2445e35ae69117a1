package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity implements ReceiveListener {
    public Context mContext = null;
    private SQLiteDatabase db;
    private String pcDirEpson = "";
    private int piLinYaImp;
    private Integer piERROR_CODE = 0;
    private static String pcPedido;
    private String pcNomFac;
    private Integer piRetardoBT,piRetardoBTli;
    private PedidosCab oPedCab;

    public static Printer mPrinter = null;

    /**
     * Builds the whole receipt in the printer command buffer from TmpImp in three passes: header
     * amounts (C, D, F), item lines (L, M), then remaining totals. Returns false without sending
     * anything if the printer is missing or any step throws.
     */
    private boolean createReceiptData() {

        StringBuilder textData = new StringBuilder();
        String pctexto = "";
        String pcTipImpr = "";
        String pcCondImpri = "";
        float pdImporte = 0.0f;
        int  piImpLin = 0;


        // Seleccionar archivo
        String cRuta = MdShared.FormaPathLOGO (this.getApplicationContext());

        File file = new File(cRuta, "logo.jpg");
        BitmapFactory.Options o = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);


        // ******************* IMPRESION CABECERA
        if (mPrinter == null) {
            return false;
        }

        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // If logo.jpg cannot be decoded, bitmap is null and this call throws. The catch below
            // then clears the buffer and no receipt is built.
            mPrinter.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    1, 0, 0,
                    Printer.PARAM_DEFAULT, 2);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addFeedLine(1);


            ////// Importes y Descuentos
            Cursor ODato1 = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
            if (ODato1.moveToFirst()) {
                do {
                    piImpLin = ODato1.getInt(1);
                    pctexto = ODato1.getString(3);
                    pcTipImpr = ODato1.getString(0);
                    pcTipImpr = pcTipImpr.trim();

                    pcCondImpri = ODato1.getString(2);
                    pcCondImpri = pcCondImpri.trim();

                    // Condition "d" rows go out as stored. The other rows pass through ISOESP
                    // first.
                    if (pcCondImpri.equals("d")) {
                        int nro = pctexto.length();


                        textData.append(pctexto + "\n");
                    } else {
                        if (pcCondImpri.equals("s")) {
                            pctexto = ISOESP(pctexto);
                            textData.append(pctexto + "\n");
                            // The separator is 38 dashes with one space on each side, 40
                            // characters in all.
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                        } else {
                            pctexto = ISOESP(pctexto);
                            int nro =  pctexto.length();

                            textData.append(pctexto + "\n");
                        }
                    }

                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }

                } while (ODato1.moveToNext());
            }
            ODato1.close();

            // The whole header block is sent as one text command. Only the L/M pass below flushes
            // row by row.
            mPrinter.addText(textData.toString());

            textData.delete(0, textData.length());

            ////// lineas
            Cursor ODato = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
            if (ODato.moveToFirst()) {
                do {

                    // Las lineas ya impresas se saltan
                    if (ODato.getInt(1) <= piLinYaImp) {
                        continue;
                    }

                    pctexto = ODato.getString(3);

                    pcCondImpri = ODato.getString(2);

                    pcCondImpri = pcCondImpri.trim();

                    if (pcCondImpri.equals("d")) {
                        int nro = pctexto.length();
                        textData.append(pctexto + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                    } else {
                        if (pcCondImpri.equals("s")) {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        } else {
                            if (pcCondImpri.equals("l")) {

                                // Condition "l" switches to font 4. Any other condition, except
                                // "d" and "s", uses FONT_B. The font stays set for the following
                                // rows.
                                mPrinter.addTextFont(4);

                                int nro = pctexto.length();
                                textData.append(pctexto + "\n");
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());


                            } else {

                                mPrinter.addTextFont(Printer.FONT_B);
                                int nro = pctexto.length() ;
                                textData.append(pctexto + "\n");
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());

                            }
                        }
                    }

                    piLinYaImp = piLinYaImp + 1;

                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }


                    pdImporte = ODato.getFloat(4);

                } while (ODato.moveToNext());
            }


            ODato.close();

            mPrinter.addFeedLine(1);
            mPrinter.addTextFont(Printer.FONT_B);

            // A fixed pause between the item lines and the totals. The per-line pause only runs
            // when piRetardoBTli is not 0.
            Retardo(piRetardoBT);

             ////// Resto de Importes
            Cursor ODato_1 = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                    "ORDER BY fcImpTip, fiImpLin", null);
            if (ODato_1.moveToFirst()) {
                do {
                    pctexto = ODato_1.getString(3);

                    pcCondImpri = ODato_1.getString(2);

                    pcCondImpri = pcCondImpri.trim();

                    if (pcCondImpri.equals("d")) {
                        // A "d" row with fiImpLin 0 switches to double size and queues a 40-blank
                        // line. The "d" text goes to the printer at once, while the text queued in
                        // textData is only added after the loop. So "d" rows print ahead of the
                        // "s" and other rows of this pass.
                        if (ODato_1.getInt(1) == 0) {
                            String cBlancos = MdShared.Repite(" ",40);
                            mPrinter.addTextSize(2,2);
                            textData.append(cBlancos + "\n");
                        }
                        mPrinter.addText(pctexto + "\n");

                    } else {
                        mPrinter.addTextSize(1,1);

                        if (pcCondImpri.equals("s")) {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                            pctexto =  " " + MdShared.Repite("-", 38) + " " ;
                            textData.append(pctexto + "\n");
                            // After an "s" row of type X, a 40-blank line is added below the
                            // separator.
                            if (ODato_1.getString(0).equals("X")) {
                                textData.append(MdShared.Repite(" ", 40) + "\n");
                            }

                        } else {
                            int nro = pctexto.length();

                            textData.append(pctexto + "\n");
                        }
                    }

                } while (ODato_1.moveToNext());
            }


            ODato_1.close();



            mPrinter.addText(textData.toString());

            textData.delete(0, textData.length());

            // The TicketBAI text is printed right-aligned only when the order header has one.
            if (oPedCab.getcTBAI() != null){

                mPrinter.addTextAlign(Printer.ALIGN_RIGHT);

                mPrinter.addFeedLine(1);
                textData.append(oPedCab.getcTBAI().trim() + "\n");


                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            if (GestionQR())  {

                MdShared.RutaBD ( getApplicationContext());

                // The QR bitmap is read from the same folder as the logo. If it cannot be decoded,
                // the call throws and the receipt is discarded.
                File ofile = new File(cRuta, "QRTBAI.bmp");
                BitmapFactory.Options so = new BitmapFactory.Options();

                Bitmap ibitmap = BitmapFactory.decodeFile(ofile.getAbsolutePath(), so);


                mPrinter.addImage(ibitmap, 0, 0, ibitmap.getWidth(), ibitmap.getHeight(),

                        1, 0, 0,

                        Printer.PARAM_DEFAULT, 2);

            }
            mPrinter.addCut(Printer.CUT_FEED);

        }
        catch (Exception e) {
            // The buffer is cleared so a half-built receipt is never sent by a later sendData.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;

    }


    /**
     * Connects, then queues the buffer for sending. The connection is closed here only when
     * sending fails. After a success it stays open.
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
        } catch (Exception e) {
            mPrinter.clearCommandBuffer();

            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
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
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Retries disconnect every 500 ms while the printer reports ERR_PROCESSING. Any other error
     * ends the loop. The buffer is cleared and Salida runs in every case.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {


            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    // La impresora sigue procesando: esperar y reintentar
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                        }
                        continue;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                }
                break;
            }
        }
        mPrinter.clearCommandBuffer();

        Salida();
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {

        Bitmap bitmap = null;
        try {
            // Getting bitmap through file path
            bitmap = BitmapFactory.decodeFile(path);



            Log.e("Bitmap", "returned");
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {

    }

        /**
         * Copies the file named by pcNomFac to RutaBD + "Files/" + the trimmed order number, then
         * hands that name to EnvioArtchivo.
         */
        public class CrearCopiaFichero extends AsyncTask<String,Integer,Integer> {

        private String cCarpetaDest = "";
        String cOrigen = "", cDestino = "";
        int i = 0, j = 0, progress = 0;
        boolean salir = false;
        boolean todosocupados = false;

        public CrearCopiaFichero() {
            CargaPathbtPDF();
        }

        @Override
        protected void onPreExecute() {
            // The reset runs on the UI thread before doInBackground, so each run starts with no
            // error.
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            byte[] buf = new byte[1024];
            int len = 0;
            long fTam = 0;
            boolean bAbiertos = true;

            getApplicationContext();

            //Obtener el fichero Origen
            cOrigen = pcNomFac;

            File fsource = new File(cOrigen);
            //Obtener solo el nombre del fichero de origen
            String nArchivo = fsource.getName().toString();
            //Sacar el tamaño del fichero origen
            long fileSize = fsource.length();
            fTam = fileSize;
            String cPathFiles = MdShared.RutaBD(mContext) + "Files/";
            String cPathDest = cPathFiles + pcPedido.trim();


            File fdestino = new File(cPathDest);
            File ffiles = new File(cPathFiles);
            //Si el archivo existe, lo borro.
            if (fdestino.exists()) {
                fdestino.delete();
            } else {//Sino, lo creo
                //Si no existe el directorio Files, lo creo.
                if (!ffiles.exists()) {
                    ffiles.mkdirs();
                }

            }

            InputStream in = null;
            try {
                in = new FileInputStream(cOrigen);
            } catch (FileNotFoundException e) {
                // Error codes: 1 source not found, 2 destination not writable, 3 read/write
                // failure, 4 source close failure, 5 destination close failure. A later failure
                // overwrites an earlier code.
                piERROR_CODE = 1;
                bAbiertos = false;
                e.printStackTrace();
            }
            OutputStream out = null;

            try {
                out = new FileOutputStream(cPathDest);
            } catch (FileNotFoundException e) {
                piERROR_CODE = 2;
                bAbiertos = false;
                e.printStackTrace();
            }

            // Nothing is copied unless both streams opened. An empty source never enters the loop
            // and publishes no progress.
            if (bAbiertos) {
                try {
                    try {
                        while ((len = in.read(buf)) > 0) {
                            j = j + len;
                            // Percentage of bytes copied so far. For example, after 512 of 2048
                            // bytes, 51200 / 2048 = 25.
                            progress = (int) (((float) (j * 100) / fTam));
                            publishProgress(progress);
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        piERROR_CODE = 3;
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        piERROR_CODE = 4;
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        piERROR_CODE = 5;
                        e.printStackTrace();
                    }

                }
            }


            // The outcome is reported only through piERROR_CODE, not through the result.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            //Proceso el fichero
            try {
                // Runs whatever piERROR_CODE holds, and any exception it throws is ignored.
                EnvioArtchivo(pcPedido.trim());
            } catch (Exception ex) {
            }
        }


    }

}
