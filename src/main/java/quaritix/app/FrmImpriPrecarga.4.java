package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.port.android.BluetoothPort;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;

    InputStream mmInputStream;
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private BluetoothPort bluetoothPort;

    private int piHuecoP=0,piHuecoG=0; //Para la distribucion de las pagina con 2 tipos de hueco
    private int [] piLinporPag = new int[50];

    private General oGeneral;
    private Agente oAgente;

    private boolean plSD;
    private Font arial, arialSmall, arial15, arial20;

    /////////////////////////////////////////////////////////////////
    //Se usa para la salida de la forma.
    private void Salida() {
        // The print port is disconnected first, then the output is flushed before it is closed. An
        // exception stops the remaining closes, but the database is still closed afterwards.
        try {

            if (bluetoothPort != null) bluetoothPort.disconnect();
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }

        if (db != null) db.close();

        // This requires AbrirBD to have run, or myBDAdapter is null.
        myBDAdapter.close();

        finish();
    }

    /////////////////////////////////////////////////////////////////
    private String pcNomFac, pcNomLogo;
    private ProgressDialog progress;

    private int piXXCab, piXXLin, piXXPie, piXXCorte, piXXLibre, piXXPapel;

    private String pcFValorada = "1";

    /////////////////////////////////////////////////////////////////
    ////Controla cuantos campos tiene que tener como minimo cada caso
    private String[] listaCampos = new String[9];
    public int piNumCamposMinimo = 0;

    /**
     * Sorts the TmpImp rows into header, line and footer counts, then splits the item lines into
     * pages of piXXPapel lines each. The counters are never reset here, so a second call adds to
     * the first totals. Any exception is swallowed, and piLinporPag keeps whatever it held.
     */
    private void TestOcupa() {
        String Tipo;
        Cursor mCursorFac;
        int piPapel=0;
        String SQL_SEL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";

        try {
            mCursorFac = db.rawQuery(SQL_SEL, null);

            if (mCursorFac.moveToFirst()) {
                do {
                    Tipo = mCursorFac.getString(0);

                    // Rows of type C, D or F count as header rows, L as item rows, and N–X as
                    // footer rows. Any other type (such as M) is counted nowhere.
                    if (Tipo.trim().equals("C") || Tipo.trim().equals("D") || Tipo.trim().equals("F")) piXXCab++; // Titulo y cabeceras
                    if (Tipo.trim().equals("L")) piXXLin++; // Lineas
                    if (Tipo.trim().equals("N") || Tipo.trim().equals("P")
                            || Tipo.trim().equals("Q") || Tipo.trim().equals("R")
                            || Tipo.trim().equals("S") || Tipo.trim().equals("T")
                            || Tipo.trim().equals("U") || Tipo.trim().equals("V")
                            || Tipo.trim().equals("X")) piXXPie++; // Pies

                } while (mCursorFac.moveToNext());
            }
            mCursorFac.close();

            /////////////////////////////////////////////////////////////////
            ////Calculamos el número de páginas necesarias en función del tipo de papel configurado.
            piXXCorte=6; // Saltos de linea para dejar hueco al cortador automatico.
            piXXLibre=1; // una linea libre para separar.
            piPapel=piXXPapel;
            // Space left for items on the page that also carries the footers. Example: paper 60, 5
            // header rows, 4 footer rows and 6 cutter rows leave 60-5-4-6 = 45.
            piHuecoP=piPapel-piXXCab-piXXPie-piXXCorte; // Hueco de la pagina que lleva los pies

            // The check is strictly greater, so items plus the blank line must be at most 44 in
            // the example to fit on a single page.
            if (piPapel-piXXCab-piXXPie-piXXCorte>piXXLin + piXXLibre) {  //Con una pagina es suficiente
                piLinporPag[0]=piXXLin + piXXLibre;
            }
            else {
                // Pages without footers reserve 3 rows in place of the footer block. With the same
                // numbers that is 60-5-6-3 = 46 rows.
                piHuecoG=piPapel-piXXCab-piXXCorte-3; // Hueco de las paginas sin pies
                // Example: 99 lines plus 1 blank is 100, and 100/46 = 2 full pages. A total of 45
                // gives 0, so it takes the two-page branch, which leaves 45 and then 0. If
                // piHuecoG is 0 this division throws, and the catch below absorbs it.
                int piAux=(piXXLin + piXXLibre)/piHuecoG;
                if (piAux<1) {  //Con dos paginas es suficiente
                    piLinporPag[0]=piHuecoP  ;
                    piLinporPag[1]= (piXXLin + piXXLibre) - piLinporPag[0];
                }
                else {  //necesitamos del orden de 3 o mas páginas
                    int piX=0;
                    for (int i=0;i<piAux;i++) {
                        piLinporPag[i]=piHuecoG;
                        piX=piX+1;
                    }

                    // Y la ultima pagina
                    int piUltimo = (piXXLin + piXXLibre) % piHuecoG;
                    // The remainder is 100 % 46 = 8 in the example. It goes on the last page if it
                    // fits beside the footers (at most piHuecoP). Otherwise it is split over two
                    // more pages. piX+1 must stay below the 50 slots of piLinporPag.
                    if(piUltimo>piHuecoP) {  // si lo restante más los pies no cabe en una página
                        piLinporPag[piX] = piHuecoP;
                        piLinporPag[piX + 1] = piUltimo - piHuecoP;
                    }
                    else piLinporPag[piX]= piUltimo;
                }
            }

        }
        catch (Exception e) {
        }
    }

    /////////////////////////////////////////////////////////////////
    private void CargaGestores() {
        // db must already be open (AbrirBD), because every manager is built on it.
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /////////////////////////////////////////////////////////////////
    public boolean AbrirBD() {

        // Returns false and shows the message if the database cannot be opened. db is left null in
        // that case.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) return true;
            else return false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////
    private boolean CargaAgente() {
        // The agent is looked up by the code in oGeneral, so CargaGenerales must succeed first.
        // piXXPapel is what TestOcupa uses as the page length.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                piXXPapel=oAgente.getLinImp();
                return true;
            }
            else { return false;}
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    private String pcShLicencia;
    public void leeParametros() {
        // A missing key gives an empty licence and sdBD false.
        SharedPreferences prefe =getSharedPreferences("parametros", MODE_PRIVATE);
        pcShLicencia= prefe.getString("licencia", "");
        plSD=prefe.getBoolean("sdBD", false);
    }

    /////////////////////////////////////////////////////////////////
    public void AvisoSale(String tit, String texto1, String texto2) {
        TextView tvTitulo, tvMsj1, tvMsj2;
        Button btAcepGE;
        LinearLayout lyBtAcep, lyBtYN;

        customDialog = new Dialog(FrmImpriPrecarga.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tit);
        tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(texto1);
        tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(texto2);

        lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(texto1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        btAcepGE = (Button) customDialog.findViewById(R.id.btAceptar);
        btAcepGE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Runs a nested message loop, so the call does not return until a RuntimeException escapes
        // a dispatched message. The catch ends that wait. Accept calls Salida, which finishes the
        // activity.
        try { Looper.loop(); }
        catch(RuntimeException e2) {}
    }

    /////////////////////////////////////////////////////////////////////////////////
    private int StringToInteger(String valor) {
        // Replacing the comma with a dot still fails parseInt for "1,5", so decimal text returns
        // 0. "  12 " returns 12.
        int Valor_Numerico = 0;

        try {
            Valor_Numerico = Integer.parseInt(valor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            Valor_Numerico = 0;
        }
        return Valor_Numerico;
    }

    /////////////////////////////////////////////////////////////////////////////////
    //Formatea un importe con los enteros y decimales indicados; el signo negativo va detras.
    private String fFormataImp(Float valor, int enteros, int decimales) {
        // Example with enteros 7 and decimales 2: -12.5 gives "     12,50-". The integer part is
        // cut from a 7-wide right-aligned field, so an enteros below 7 keeps only leading columns.
        int negativo;

        if (valor < 0.0F) {
            valor = 0.0F - valor;
            negativo = 1;
        } else {
            negativo = 0;
        }

        int parteEntera = valor.intValue();
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", Integer.valueOf(parteEntera)), 7)
                .substring(0, enteros).trim(), enteros);

        float parteDecimal = valor - parteEntera;
        // substring(2) skips the leading "0" and the separator, so the result is the same whether
        // the locale prints a comma or a dot. The output always uses a comma.
        String cDecimalAux = String.format(Locale.getDefault(), "%.5f", Float.valueOf(parteDecimal));
        String cDecimal = MdShared.RPAD(cDecimalAux.substring(2, cDecimalAux.length()), 5).substring(0, decimales);

        // The minus sign is placed after the decimals. With decimales 0 the sign is dropped,
        // because only cEntero is returned.
        if (negativo == 1) cDecimal = cDecimal.trim() + "-";

        if (decimales != 0) return cEntero + "," + cDecimal;
        else return cEntero;
    }

    ////////////////////////////////////////////////////////////////////
    private class CreandoPDF extends AsyncTask<String,Integer,Integer> {

        /**
         * The dialog cannot be dismissed by the user. onPostExecute is the only place that closes
         * it.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        private SQLiteDatabase dbb;
        private GestorBD myBBDAdapter;

        @Override
        protected Integer doInBackground(String... params) {

            String imp2, imp3, imp4, imp5, imp6, imp7, imp10, imp12, SQL_SEL;
            String[] lsArray = new String[9];
            int Ultimo;

            // A separate connection for the worker thread, closed in onPostExecute. It is opened
            // outside the try, so a failure here is not routed through Aviso.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document doc = new Document(PageSize.LETTER);
                doc.setMargins(36, 36, 36, 36);
                PdfWriter.getInstance(doc, new FileOutputStream( pcNomFac));
                doc.open();
                doc.newPage();

                // A missing logo file is ignored so the PDF can still be produced. Other image
                // errors reach the outer catches.
                try {
                    Image img = Image.getInstance(pcNomLogo);
                    img.scaleAbsolute(540f, 75f);
                    doc.add(img);
                } catch (FileNotFoundException e) { } // No hacemos nada si no existe la imagen.

                doc.add(new Paragraph("     "));

                // Only L and M rows are read, ordered by type, so all L rows print before any M
                // row.
                SQL_SEL="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, " +
                        "fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";

                Cursor mCursor = dbb.rawQuery(SQL_SEL, null);

                if (mCursor.moveToFirst()) {
                    int piInicio=1;
                    int piPagina=0;
                    int piTotLin=0; // para ir sumando las lineas

                    do {

                        // Comprobamos si tenemos que poner el texto de cabecera o es una linea continuada

                        if (piInicio==1) {
                            piPagina=piPagina+1;
                            doc.add(CABPDF(piPagina));
                            piInicio=0;
                        }

                        // Linea de lote
                        if (mCursor.getString(2).trim().equals("TZ") ) {
                            // A TZ row is a lot line. Expiry, Con, Env and Fab dates are appended
                            // only when not blank. Valor and Importe columns are never filled for
                            // these rows.
                            String cornPDF=mCursor.getString(3).trim();
                            lsArray[0] = "";
                            lsArray[1] = "LOTE:" + cornPDF;

                            String Ldate=mCursor.getString(4).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Cad:" + Ldate;

                            Ldate=mCursor.getString(5).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Con:" + Ldate;

                            Ldate=mCursor.getString(10).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Env:" + Ldate;

                            Ldate=mCursor.getString(11).trim();
                            if (!Ldate.equals("")) lsArray[1]=lsArray[1] + " Fab:" + Ldate;

                            lsArray[2]= mCursor.getString(6).trim();
                            lsArray[3]="";
                            lsArray[4]="";
                            lsArray[5]="";
                            lsArray[6]="";
                            lsArray[7]="";
                            lsArray[8]="";

                            Ultimo=4;
                            // Columns 4 through piNumCamposMinimo take their value from the label
                            // in listaCampos. Every entry up to that index must be non-null, and
                            // piNumCamposMinimo must be at most 8, the last slot of lsArray.
                            // Labels that do not match leave "".
                            while (Ultimo<=piNumCamposMinimo) {
                                if (!listaCampos[Ultimo].equals("")) {
                                    if (listaCampos[Ultimo].equals(" Agrupación")) lsArray[Ultimo]= mCursor.getString(8).trim();
                                    if (listaCampos[Ultimo].equals(" Resto")) lsArray[Ultimo]= mCursor.getString(9).trim();
                                    if (listaCampos[Ultimo].equals(" Unid."))  lsArray[Ultimo]= mCursor.getString(7).trim();
                                }
                                Ultimo += 1;
                            }

                            imp2= lsArray[4].trim();
                            imp3= lsArray[5].trim();
                            imp4= lsArray[6].trim();
                            imp5= lsArray[7].trim();
                            imp6= lsArray[8].trim();
                            imp7= "";

                            doc.add(LINEAPDF(imp7,lsArray[1],lsArray[2],imp2,imp3,imp4,imp5,imp6));
                        }
                        else {
                            imp7 = mCursor.getString(4).trim();
                            imp10 = mCursor.getString(5).trim();
                            imp12 = mCursor.getString(6).trim();
                            lsArray[0] = "";
                            lsArray[1] = imp7;
                            lsArray[2] = imp10;
                            lsArray[3] = imp12;
                            lsArray[4] = "";
                            lsArray[5] = "";
                            lsArray[6] = "";
                            lsArray[7] = "";
                            lsArray[8] = "";

                            Ultimo = 4;
                            while (Ultimo <= piNumCamposMinimo) {
                                if (!listaCampos[Ultimo].equals("")) {
                                    if (listaCampos[Ultimo].equals(" Agrupación"))
                                        lsArray[Ultimo] = mCursor.getString(8).trim();
                                    if (listaCampos[Ultimo].equals(" Resto"))
                                        lsArray[Ultimo] = mCursor.getString(9).trim();
                                    if (listaCampos[Ultimo].equals(" Valor"))
                                        lsArray[Ultimo] = mCursor.getString(10).trim();
                                    if (listaCampos[Ultimo].equals(" Importe"))
                                        lsArray[Ultimo] = mCursor.getString(11).trim();
                                    if (listaCampos[Ultimo].equals(" Unid."))
                                        lsArray[Ultimo] = mCursor.getString(7).trim();
                                }
                                Ultimo += 1;
                            }

                            //Quito los espacios de los imp.
                            imp2 = lsArray[4].trim();
                            imp3 = lsArray[5].trim();
                            imp4 = lsArray[6].trim();
                            imp5 = lsArray[7].trim();
                            imp6 = lsArray[8].trim();

                            doc.add(LINEAPDF(imp7, imp10, imp12, imp2, imp3, imp4, imp5, imp6));
                        }
                        piTotLin+=1;

                        // The page breaks after the 41st row, because the check is strictly
                        // greater than 40. Each new page repeats the logo (if it exists) and the
                        // header with the new page number.
                        if (piTotLin>40 ) {
                            piPagina=piPagina+1;
                            doc.newPage();
                            try {
                                Image img = Image.getInstance(pcNomLogo);
                                img.scaleAbsolute(540f, 75f);
                                doc.add(img);
                            } catch (FileNotFoundException e) { }
                            doc.add(CABPDF(piPagina));
                            piTotLin=0;
                        }
                    } while (mCursor.moveToNext());
                }
                mCursor.close();

                if (!pcFValorada.trim().equals("0")) {
                    // Texto de pie (tipo T, linea 1)
                    SQL_SEL = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
                    Cursor pyCursor = dbb.rawQuery(SQL_SEL, null);
                    if (pyCursor.moveToFirst()) {
                        do {
                            doc.add(new Paragraph(" "));
                            imp2 = pyCursor.getString(0).trim();
                            doc.add(PIEPDF(imp2, "", "", "", "", "", "", ""));
                        }
                        while (pyCursor.moveToNext());
                    }
                    pyCursor.close();
                }

                doc.close();

            }
            catch (FileNotFoundException e)  {
                final String msg = e.getMessage();
                // doInBackground runs off the UI thread, so the error dialog has to be posted to
                // it.
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }
            catch (DocumentException e) {
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }
            catch (Exception e) {
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() { Aviso(msg); }
                });
            }

            // It always returns null, and onPostExecute calls AbrirPDF even when generation
            // failed.
            return null;
        }

        protected void onPostExecute(Integer result) {

            progress.dismiss();
            dbb.close();

            AbrirPDF();
        }
    }

    /////////////////////////////////////////////////////////////////
    public void Aviso(String texto) {

        // The dialog only closes itself, and it must be shown from the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(texto);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String getHoraActual() {
        String formato = "HH:mm:ss";
        Date fecha = new Date();
        SimpleDateFormat ft = new SimpleDateFormat(formato, Locale.getDefault());
        String hora = ft.format(fecha);
        return hora;
    }

    public static String getFechaActual() {
        String formato = "dd/MM/yyyy";
        Date fecha = new Date();
        SimpleDateFormat ft = new SimpleDateFormat(formato, Locale.getDefault());
        String fechaHoy = ft.format(fecha);
        return fechaHoy;
    }

    private Dialog customDialog=null;
    private Handler handler=null;

    public void DialogoAviso(String tit, String texto1, String texto2, boolean siNo , boolean modal, boolean conAviso) {
        TextView tvTitulo, tvMsj1, tvMsj2;
        Button btAcepGE, btYes, btNot;
        LinearLayout lyBtAcep;

        // The handler exists only in yes/no mode. Its callback throws, to unwind the nested
        // Looper.loop below, so the No button returns control to the caller.
        if (siNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(FrmImpriPrecarga.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tit);
        tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(texto1);
        tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(texto2);

        lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(texto1);
        lyBtAcep.setVisibility(View.VISIBLE);

        btAcepGE = (Button) customDialog.findViewById(R.id.btAceptar);
        btNot = (Button) customDialog.findViewById(R.id.btNo);
        btYes = (Button) customDialog.findViewById(R.id.btSi);

        if (!siNo) {
            btAcepGE.setVisibility(View.VISIBLE);
            btNot.setVisibility(View.GONE);
            btYes.setVisibility(View.GONE);

        } else {
            btAcepGE.setVisibility(View.GONE);
            btNot.setVisibility(View.VISIBLE);
            btYes.setVisibility(View.VISIBLE);
        }

        btNot.setBackgroundResource(R.drawable.degradado_verde);
        btYes.setBackgroundResource(R.drawable.degradado_verde);
        btAcepGE.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        ly.setBackgroundResource(R.drawable.degradado_verde);

        btNot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog happens after the message is queued. The exception that
                // the message raises is what lets a modal call return.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAcepGE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                if (conAviso) Salida();
            }
        });

        customDialog.show();

        // With modal set, this blocks in a nested loop until a handler message throws. Without it,
        // the method returns right after show().
        if (modal) {
            try { Looper.loop(); }
            catch(RuntimeException e2) {}
        }
    }

    protected  void SendEmail(){
    }

    ////////////////////////////////////////////////////////////////////
    public float Trunca(int num, float Valor) {
        float Trunca;
        int tope, c;

        // Both branches cut toward zero and never round. Example: num 2 and 3.14159 give tope 100,
        // then (int)314.159 = 314, which is 3.14. -1.239 gives -1.23.
        if (num==0) Trunca=(int)Valor;  //Si 0 decimales, el valor es un entero
        else {
            tope=1;
            for (c=0;c<num;c++) {
                tope=tope*10;
            }
            Trunca=(int)(Valor*tope) /((float)tope);
        }
        return Trunca;
    }

}
