package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener {

    private Dialog customDialog = null;
    private Handler handler = null;
    public static Printer mPrinter = null;

    //Bases de datos globales SQLite
    private SQLiteDatabase db;
    BluetoothSocket mmSocket;

    private String pcWTITU;
    private String pcAccion;
    private String pcIDes;			//Imprime Lote
    private String pcIExi;			//Imprime Existencias
    private String pcIAgr;			//Imprime A granel
    private String pcITar;			//Imprime Tarifa
    private String pcIRes;			//Imprime Resultados
    private String pcIImp;			//Imprime Importe
    private String pcIUnd;			//Imprime Unidades


    private String pcShEmisor;
    private int piAge;
    private String pcHoraRecarga;
    private String pcFechaRecarga;
    int piRecarga;
    private int piUSUImp;

    private int piRetardoBTli;

    private final int[] piWLIN;				//[0]Longitud descripción,[1]Espacios intermedios,[2]Longitud lote
                                            //[3]Espacio intermedio,[4]Longitud existencias,[5]Espacio intermedio
                                            //[6]Longitud a granel,[7]Espacio intermedio,[8]Longitud resultados
                                            //[9]Espacios intermedios,[10]Longitud tarifa,[11]Espacios intermedios
                                            //[12]Longitud importe,[13]Espacios intermedios,
                                            //[14]Longitud unidades,[15]Espacios intermedios finales


    public void AvisoSale(String tcWTit, String tcWMs1, String tcWMs2) {
        customDialog=new Dialog(FrmImpriRecarga.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        customDialog.setCancelable (false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcWTit);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcWMs1);
        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcWMs2);
        LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(tcWMs1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        } );

        customDialog.show();
        try {
            // Nested message loop that keeps this method from returning while the dialog is shown.
            // It ends only when a RuntimeException escapes a dispatched message, which the catch
            // swallows.
            Looper.loop();
        } catch (RuntimeException e) {}
    }

    private int StringToInteger(String tcTex) {
        try {
            // Text with a decimal separator, comma or dot, fails parseInt and yields 0, not its
            // integer part; empty text also yields 0. Null is not caught.
            tcTex=tcTex.trim().replace(",",".");
            return Integer.parseInt(tcTex);
        } catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Formats an amount as a fixed-width integer part, a comma and tiDec decimals, with a trailing
     * "-" on negatives. Example: -1234.56 with tiLon 7 and tiDec 2 gives "   1234,56-". tiLon must
     * be at most 7 and tiDec at most 5, the widths of the two formatted parts.
     */
    private String fFormataImp(Float tnImp,int tiLon,int tiDec) {
        int liNeg=0;
        String lcImp="",lcImpT="",lcLin="";

        if (tnImp<0) {
            tnImp=0-tnImp;
            liNeg=1;
        }
        lcImp=String.format(Locale.getDefault(), "%7d",tnImp.intValue());
        lcImp=MdShared.RPAD(lcImp,7);
        lcImp=lcImp.substring(0,tiLon);
        lcImp=lcImp.trim();			//quitamos posibles espacios
        lcImp=MdShared.LPAD(lcImp,tiLon);
        lcLin=lcImp;					//Almacenamos la parte entera

        int liAux=tnImp.intValue();
        tnImp=(tnImp-liAux);
        // Float leaves the fraction inexact (1234.56 leaves about 0.56006), so five digits are
        // formatted and then cut to tiDec. substring(2) drops the leading "0" and the separator,
        // whether the locale uses dot or comma.
        lcImp=String.format(Locale.getDefault(), "%.5f",tnImp);
        lcImpT=MdShared.RPAD(lcImp.substring(2,lcImp.length()),5);		//Quitamos el 0. una vez formateado
        lcImpT=lcImpT.substring(0,tiDec);							//Eliminando el final si es necesario
        if (liNeg==1) {
            lcImpT=lcImpT.trim()+"-";								//Negativo en "-"
        }

        if (tiDec==0) {
            //Sin decimales no se muestra la parte decimal
            lcLin=lcLin;

        } else {
            lcLin=lcLin+","+lcImpT;								//Parte decimal
        }
        return lcLin;
    }
    /**
     * Unlike AvisoSale and DialogoAviso with tlEsp, this alert does not block; the caller
     * continues right after show.
     */
    public void Aviso(String vcTit){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("ERROR");
        alerta.setMessage(vcTit);
        alerta.setCancelable(false);
        alerta.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        alerta.create().show();
    }

    public static String getHoraActual() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return ft.format(dNow);
    }

    /**
     * Both date helpers use the device locale; the time is in 24-hour form.
     */
    public static String getFechaActual() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return format.format(new Date());
    }

    public void DialogoAviso(String tcWTit,String tcWMs1,String tcWMs2, boolean tlBtSN, boolean tlEsp, final boolean lSalida) {
        if (tlBtSN) {
            // This handler exists only to throw, so that the message posted by the No button
            // breaks the nested Looper.loop below.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog=new Dialog(FrmImpriRecarga.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        customDialog.setCancelable (false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcWTit);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcWMs1);
        TextView tvMsj2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcWMs2);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(tcWMs1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        if (!tlBtSN){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);


        btNo.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {

                // Posting here makes the handler throw inside the nested loop, which hands control
                // back to the caller that opened the dialog with tlEsp set.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        } );

        btSi.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                // With action BT the Yes button starts Bluetooth printing; any other action leaves
                // the form.
                if (pcAccion.trim().trim().equals("BT")){
                    ImpresionBT();
                } else {
                    Salida();

                }
            }
        } );
        btAceptar.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        } );
        customDialog.show();


        // The call blocks only with tlEsp; otherwise it returns as soon as the dialog is shown and
        // the buttons act later.
        if (tlEsp) {
            try {
                Looper.loop();
            } catch(RuntimeException e2) {}
        }
    }

    //Leer VEHICULO
    private String LeerDatosVehiculo(String tcCodVeh) {
        // Returns an empty string when no vehicle matches the code.
        String lcWDatosVehi="",lcWSql="";
        // tcCodVeh goes into the SQL unquoted, so it must be a numeric literal; an empty code
        // makes rawQuery throw. Columns 1 and 2 are taken by position from SELECT *, so the VEHICU
        // column order matters.
        lcWSql="SELECT * FROM VEHICU WHERE fCVehCondu = ";
        lcWSql =lcWSql+tcCodVeh;
        Cursor c = db.rawQuery(lcWSql, null);
        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            lcWDatosVehi="       VEHICULO : "+ c.getString(1).trim()+" -  MATRÍCULA "+c.getString(2);
        }
        c.close();
        return lcWDatosVehi;
    }


    //region Recursos Impresión
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // Warnings are shown on the UI thread, while the disconnection runs on its own thread to
        // keep the UI thread free.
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

    private boolean initializeObject() {
        try {
            // mPrinter is static, so this replaces any printer object created earlier. If the
            // constructor throws, false is returned and mPrinter keeps its previous value.
            mPrinter = new Printer(6,0,this);
        }
        catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    //Rutina de impresión
    private boolean runPrintReceiptSequence() {
        // Stops at the first failing step; printData runs only once the receipt commands were
        // built.
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

    //Crear data para impresora
    private boolean createReceiptData() {
        // If logo.jpg is missing or cannot be decoded, decodeFile returns null, getWidth throws,
        // and the catch at the end abandons the whole receipt.
        Bitmap logoData = null;
        StringBuilder textData = new StringBuilder();


        //region Carga los datos del logo
        String lcWSql="";
        String lcWPathLogo="";

        String lcWLogo="logo.jpg";
        lcWPathLogo=MdShared.FormaPathLOGO(this.getApplicationContext());
        File imgFile =new File(lcWPathLogo, lcWLogo);
        BitmapFactory.Options option = new BitmapFactory.Options();
        logoData = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),option);
        //endregion

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addImage(logoData, 0, 0,logoData.getWidth(),logoData.getHeight(),Printer.COLOR_1,Printer.MODE_MONO,Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT,Printer.COMPRESS_AUTO);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addFeedLine(1);
            CargaCABEBTePSON();
            int liLinA=0;
            float lnIm=0;
            boolean lFinal=false;
            int lIntPrimera=1;
            String lcWCad="";
            String lcWCad1="";
            String lcWRecon="";		//Prefijo de la línea tras una reconexión
            // Rows come sorted by type and then line number, so L rows print before M rows and
            // those before TZ rows. The getString indexes below refer to positions in this column
            // list.
            lcWSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                    "FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                    "ORDER BY fcImpTip, fiImpLin";

            Cursor c = db.rawQuery(lcWSql, null);
            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    lFinal=false;
                    // The header is built only once, before the first row, and only when the query
                    // returns rows; it is sent before any detail line.
                    if (lIntPrimera==1) {
                        lcWCad="RECARGA(";
                        lcWCad=lcWCad+String.format(Locale.getDefault(), "%03d",piRecarga)+")";
                        lcWCad=lcWCad+ MdShared.Repite( " ",2);
                        lcWCad=lcWCad+"Agente("+String.format(Locale.getDefault(), "%03d",piAge)+")";
                        lcWCad=lcWCad+ MdShared.Repite( " ",2);
                        lcWCad=lcWCad+"Emisor(" + pcShEmisor +") ";
                        // Header lines are padded to 40 characters, the same width as the detail
                        // lines.
                        lcWCad=MdShared.LPAD(lcWCad,40);
                        textData.append(lcWCad + "\n");
                        lcWCad ="Fecha :"+ pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
                        lcWCad=MdShared.LPAD(lcWCad,40)+" ";
                        textData.append(lcWCad + "\n");
                        lcWCad =" "+MdShared.Repite( "-",38)+" ";
                        textData.append(lcWCad + "\n");
                        lcWCad =pcWTITU;
                        textData.append(lcWCad + "\n");
                        lcWCad =" "+MdShared.Repite( "-",38)+" ";
                        textData.append(lcWCad + "\n");
                        lIntPrimera=0;

                        // The pause is skipped when piRetardoBTli is 0.
                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    lcWCad="";
                    // The TZ test is made on fcImpCond (column 2), not on the row type. Such rows
                    // print lot data from columns 3, 4, 5, 10 and 11 in place of description and
                    // lot.
                    if (c.getString(2).trim().equals("TZ")) {
                        if (piWLIN[0]!=0) {
                            lcWCad=MdShared.Repite( " ",piWLIN[0]);
                        }
                        if (piWLIN[1]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                        lcWCad1="LOTE:"+c.getString(3).trim();
                        if (!c.getString(4).trim().equals("")) {
                            lcWCad1=lcWCad1+" Cad:"+c.getString(4).trim();
                        }
                        if (!c.getString(5).trim().equals("")) {
                            lcWCad1=lcWCad1+" Con:"+c.getString(5).trim();
                        }
                        if (!c.getString(10).trim().equals("")) {
                            lcWCad1=lcWCad1+" Env:"+c.getString(10).trim();
                        }
                        if (!c.getString(11).trim().equals("")) {
                            lcWCad1=lcWCad1+" Fab:"+c.getString(11).trim();
                        }
                        if (lcWCad1.length()>piWLIN[2]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[2]);
                        } else {
                            lcWCad1=MdShared.RPAD(lcWCad1, piWLIN[2]);
                        }
                        lcWCad=lcWCad+lcWCad1;
                        if (piWLIN[3]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                    } else {
                        if (piWLIN[0]!=0) {
                            lcWCad1=c.getString(4).trim();		//Descripción
                            if (lcWCad1.length()>piWLIN[0]) {	//Descripción
                                lcWCad=lcWCad1.substring(0,piWLIN[0]);
                            } else {
                                lcWCad=MdShared.RPAD(lcWCad1, piWLIN[0]);
                            }
                        }
                        if (piWLIN[1]!=0) {
                            lcWCad=lcWCad+" ";
                        }
                        if (pcIDes.trim().equals("1")) {			//DESCRIPCION DEL LOTE
                            lcWCad1=c.getString(5).trim();			//IDENTIFICADOR del lote
                            if (lcWCad1.length()>piWLIN[2]) {		//IDENTIFICADOR del lote
                                lcWCad1=lcWCad1.substring(0,piWLIN[2]);
                            } else {
                                lcWCad1=MdShared.RPAD(lcWCad1, piWLIN[2]);
                            }
                            lcWCad=lcWCad+lcWCad1;
                            if (piWLIN[3]!=0) {
                                lcWCad=lcWCad+" ";
                            }
                        }
                    }

                    // Each optional column is cut or padded to its piWLIN width. A nonzero gap
                    // entry adds exactly one space whatever its value. Example: width 6 and
                    // existences "12" give "    12 ".
                    if (pcIExi.trim().equals("1")) {				//	Existencias
                        lcWCad1=c.getString(6).trim();
                        if (lcWCad1.length()>piWLIN[4]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[4]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[4]);
                        }
                        if (piWLIN[5]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;


                    if (pcIAgr.trim().equals("1")) {				// A Granel
                        lcWCad1=c.getString(8).trim();
                        if (lcWCad1.length()>piWLIN[6]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[6]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[6]);
                        }
                        if (piWLIN[7]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIRes.trim().equals("1")) {				// Resultados
                        lcWCad1=c.getString(9).trim();
                        if (lcWCad1.length()>piWLIN[8]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[8]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[8]);
                        }
                        if (piWLIN[9]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcITar.trim().equals("1")) {				//	Tarifa
                        lcWCad1=c.getString(10).trim();
                        if (lcWCad1.length()>piWLIN[10]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[10]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[10]);
                        }
                        if (piWLIN[11]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIImp.trim().equals("1")) {				//	Importe
                        lcWCad1=c.getString(11).trim();
                        if (lcWCad1.length()>piWLIN[12]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[12]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[12]);
                        }
                        if (piWLIN[13]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    if (pcIUnd.trim().equals("1")) {				// Unidades
                        lcWCad1=c.getString(7).trim();
                        if (lcWCad1.length()>piWLIN[14]) {
                            lcWCad1=lcWCad1.substring(0,piWLIN[14]);
                        } else {
                            lcWCad1=MdShared.LPAD(lcWCad1, piWLIN[14]);
                        }
                        if (piWLIN[15]!=0) {
                            lcWCad1=lcWCad1+" ";
                        }
                    } else {
                        lcWCad1="";
                    }
                    lcWCad=lcWCad+lcWCad1;

                    lcWCad=lcWRecon+lcWCad;

                    // Every detail line is forced to 40 characters, cutting from the right, so
                    // widths adding up to more than 40 lose the last columns.
                    if (lcWCad.length()>40) {
                        lcWCad=lcWCad.substring(0,40);
                    } else {
                        lcWCad=MdShared.RPAD(lcWCad, 40);
                    }

                    try {
                        // The font set here applies to the text added after it, so each line
                        // chooses its own; the total line sets FONT_B again.
                        if (c.getString(2).trim().equals("TZ")) {		//Las líneas TZ se imprimen con otra fuente
                            mPrinter.addTextFont(4);
                        } else {
                            mPrinter.addTextFont(Printer.FONT_B);
                        }
                        textData.append(lcWCad+ "\n");
                        // liLinA is taken before addText, so after a failure it holds the number
                        // of the row being sent.
                        liLinA=c.getInt(1);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        lcWRecon="";

                    } catch (Exception ex23) {
                        // When sending a line fails, the socket is reconnected and the query is
                        // run again. Printing then resumes from a row found by its line number,
                        // not from the start. The failing row's amount is not added in this pass
                        // because lFinal gets set.
                        mmSocket.connect();
                        c.close();
                        //Reconectamos y volvemos a buscar la línea desde la que seguir
                        lcWSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                                "ORDER BY fcImpTip, fiImpLin";
                        c = db.rawQuery(lcWSql, null);
                        //Nos aseguramos de que existe al menos un registro

                        if (c.moveToFirst()) {
                            lFinal=false;
                            // The scan stops at the first row, across all types, whose fiImpLin
                            // equals liLinA-3. moveToNext runs before the lFinal test, so the
                            // cursor ends one past the match, and the outer loop then advances
                            // once more. With consecutive numbers and liLinA 20, the match is 17
                            // and the next row handled is 19. With no match, the cursor ends past
                            // the last row and the outer loop stops.
                            do {
                                if (c.getInt(1)==liLinA-3) {
                                    lFinal=true;
                                }
                            } while(c.moveToNext() && !lFinal);
                        }
                        // The next line printed after a reconnection gets this prefix; it is
                        // cleared once a line goes out.
                        lcWRecon="Reconnect";
                    }


                    if (!lFinal){
                        // Only iterations that did not reconnect add fdImpo (column 12) to the
                        // total.
                        lnIm=lnIm+c.getFloat(12);
                        if (piRetardoBTli!=0) {		//Retardo Bluetooth
                            Retardo(piRetardoBTli);
                        }
                    }
                } while(c.moveToNext());
            }
            c.close();

            // The total line is printed only when the sum is nonzero, with piUSUImp integer digits
            // and 2 decimals. Example: 152.5 with piUSUImp 7 gives " TOTAL RECARGA     152,50"
            // before padding to 38.
            if (lnIm!=0) {
                mPrinter.addTextFont(Printer.FONT_B);
                lcWCad=MdShared.LPAD(" TOTAL RECARGA "+fFormataImp(lnIm,piUSUImp,2),38)+" ";
                textData.append(lcWCad+ "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            // Discards the commands already queued in the printer object, so a half-built receipt
            // is not kept in the buffer.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    //endregion

}
