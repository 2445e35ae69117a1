package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Activity that prints an inventory listing from the TmpImp table on a 48-column ESC/POS printer
 * over a Bluetooth socket.
 */
public class FrmImpriInven extends  Activity implements ReceiveListener {

    private String pcWTITU;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIDes;
    private String pcIAgr;
    private String pcIExi;
    private String pcIRes;

    BluetoothSocket mmSocket;
    private ProgressDialog progress;

    private  String pcAdemas="";
    private ESCPOSPrinter escposPrinter;
    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";
    private boolean plImprimiendo=false;
    // para miniImpresora
    private int piUSUImp;
    private int piRetardoBT;
    private int piRetardoBTli;
    // anchos de columna de la linea de detalle (campo y separador alternos)
    private final int[] piWLIN;

    /**
     * Runs the print job off the UI thread. The outcome is passed through piERROR_CODE and
     * pcERROR_MENS, not the return value, which is always null.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer,Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... params)
        {
            myBBTAdapter = new GestorBD( getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            try
            {
                // Prints only when no earlier step has left an error message.
                if (pcERROR_MENS.trim().equals("")==true)
                {
                    Retardo(piRetardoBT);
                    float ilSubto=0;  int Linea_pre=0;
                    int lnInicio;
                    String lcLinfor; int lnLin; String lcVar="";
                    CargaCABEBT2();
                    // Sorting by fcImpTip first prints all 'L' rows, then 'M', then 'TZ', each
                    // group in fiImpLin order.
                    Cursor CursorImp =dbT.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"+
                            " FROM TmpImp"+
                            " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (CursorImp.moveToFirst())
                    {
                        lnInicio = 1;
                        do
                        {
                            // The header prints only on the first row, so an empty TmpImp gives no
                            // header or detail lines, only the blank lines and the cut.
                            if  (lnInicio == 1 )// si es la primera linea del cursor
                            {
                                String ld = "LISTADO INVENTARIO";
                                // 15 + 18 + 15 = 48 characters, the full paper width.
                                String lcData = MdShared.Repite(" ",15) + ld + MdShared.Repite(" ",15);
                                escposPrinter.printNormal(lcData+"\n");
                                ld = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                                // Right-aligned in 47 columns plus a trailing space, again 48.
                                ld = MdShared.LPAD(ld,47); lcData = ld + " ";
                                escposPrinter.printNormal(lcData + "\n");

                                lcData = " " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal( lcData + "\n");
                                lcData =  pcWTITU ;
                                escposPrinter.printNormal( lcData + "\n");
                                lcData = " " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal( lcData + "\n");
                                lnInicio = 0;
                                if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                            }

                            // Rows whose fcImpCond is "TZ" are lot rows. Column 0 is filled with
                            // spaces so the lot text lines up under the description column.
                            if (CursorImp.getString(2).trim().equals("TZ")){
                                lcLinfor = "";
                                if  (piWLIN[0] != 0) { lnLin=piWLIN[0]; lcVar=MdShared.Repite(" ", lnLin);lcLinfor = lcLinfor + lcVar;   }
                                if  (piWLIN[1] != 0) {                       lcVar=" ";lcLinfor = lcLinfor + lcVar; }
                                lcVar="LOTE:"+CursorImp.getString(3).trim(); // lote
                                if (CursorImp.getString(4).trim().equals("")==false) lcVar=lcVar+" Cad:"+CursorImp.getString(4).trim(); // f. caducidad
                                if (CursorImp.getString(5).trim().equals("")==false) lcVar=lcVar+" Con:"+CursorImp.getString(5).trim(); // Consumo preferente
                                if (CursorImp.getString(10).trim().equals("")==false) lcVar=lcVar+" Env:"+CursorImp.getString(10).trim(); // f. envasado
                                if (CursorImp.getString(11).trim().equals("")==false) lcVar=lcVar+" Fab:"+CursorImp.getString(11).trim(); // fabricante(numero fabrica )
                                // Truncating or right-padding keeps each column at exactly its
                                // width. For example, with piWLIN[2]=20, "LOTE:A1 Cad:010125
                                // Con:x" is cut to "LOTE:A1 Cad:010125 C".
                                if (lcVar.length()>piWLIN[2])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[2])     ; else lcLinfor = lcLinfor + MdShared.RPAD (lcVar , piWLIN[2]) ;
                                if  (piWLIN[3] != 0) { lcVar=" "; lcLinfor = lcLinfor + lcVar; }
                            }else{
                                if  (piWLIN[0] != 0) {lcVar=CursorImp.getString(4).trim();
                                    if (lcVar.length()>piWLIN[0]) { lcLinfor = lcVar.substring(0,piWLIN[0])     ; }else{    lcLinfor = MdShared.RPAD (lcVar , piWLIN[0]) ; }}
                                else { lcLinfor = ""; }
                                if  (piWLIN[1] != 0) {   lcVar=" ";   lcLinfor = lcLinfor + lcVar;  }
                                // The description column appears only when pcIDes is "1". Lot rows
                                // always fill that column.
                                if (pcIDes.trim().equals("1")==true)
                                {lcVar=CursorImp.getString(5).trim();
                                    if (lcVar.length()>piWLIN[2])       {lcLinfor = lcLinfor + lcVar .substring(0,piWLIN[2])     ; }else{   lcLinfor = lcLinfor +  MdShared.RPAD (lcVar , piWLIN[2]) ;}
                                    if  (piWLIN[3] != 0) {lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                                }
                            }
                            if (pcIExi.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(6).trim(); // existencia
                                // Numeric columns are left-padded, so they right-align; text
                                // columns are right-padded.
                                if (lcVar.length()>piWLIN[4])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[4]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[4]) ;
                                if  (piWLIN[5] != 0){lcVar=" ";   lcLinfor = lcLinfor + lcVar;  }
                            }
                            if (pcIAgr.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(8).trim(); // agregado
                                if (lcVar.length()>piWLIN[6])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[6]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[6]) ;
                                if  (piWLIN[7] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIRes.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(9).trim(); // reserva
                                if (lcVar.length()>piWLIN[8])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[8]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[8]) ;
                                if  (piWLIN[9] != 0){lcVar=" ";   lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcITar.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(10).trim(); // tarifa
                                if (lcVar.length()>piWLIN[10])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[10]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[10]) ;
                                if  (piWLIN[11] != 0){lcVar=" "; lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIImp.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(11).trim(); // importe
                                if (lcVar.length()>piWLIN[12])  lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[12]) ; else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[12]) ;
                                if  (piWLIN[13] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            if (pcIUnd.trim().equals("1")==true)
                            {
                                lcVar=CursorImp.getString(7).trim(); // unidades
                                if (lcVar.length()>piWLIN[14]) lcLinfor    = lcLinfor + lcVar .substring(0,piWLIN[14]) ;else lcLinfor = lcLinfor + MdShared.LPAD (lcVar , piWLIN[14]) ;
                                if  (piWLIN[15] != 0){lcVar=" ";  lcLinfor = lcLinfor + lcVar; }
                            }
                            lcLinfor = pcAdemas + lcLinfor;
                            // The line is forced to 48 characters. A "Reconnect" prefix pushes the
                            // last 9 characters of the line off the end.
                            if (lcLinfor.length() > 48)  lcLinfor    = lcLinfor .substring(0,48) ;else lcLinfor = MdShared. RPAD (lcLinfor , 48);
                            boolean llImprimir=false;
                            boolean llError=false;
                            try {
                                escposPrinter.printNormal(lcLinfor + "\n");
                                // Holds the fiImpLin of the last line sent, used to find where to
                                // resume after a reconnect.
                                Linea_pre=CursorImp.getInt(1);
                                pcAdemas="";
                            }
                            catch(Exception e)
                            {
                                pcAdemas="Reconnect";
                                llError=true;
                                // If connect() throws, the exception reaches the outer handler and
                                // the job ends with code 8.
                                mmSocket.connect();
                            }
                            if (llError==true)
                            {
                                // tras reconectar se vuelve a leer el cursor buscando la linea de reanudacion
                                CursorImp.close();
                                CursorImp=dbT.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"+
                                        " FROM TmpImp"+
                                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (CursorImp.moveToFirst())
                                {
                                    do
                                    {
                                        // Looks for the row three lines before the last one
                                        // printed. For example, Linea_pre=40 matches fiImpLin 37.
                                        if (CursorImp.getInt(1)==Linea_pre-3) llImprimir=true;
                                    } while (CursorImp.moveToNext());
                                }
                            }
                            if (llImprimir==false)
                            {
                                // fdImpo is summed as a float, only for rows that were not
                                // re-located after a reconnect.
                                ilSubto=ilSubto+CursorImp.getFloat(12);
                                if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                            }

                        } while (CursorImp.moveToNext());
                    } CursorImp.close();
                    // A zero total prints no total line, so an inventory whose values sum to zero
                    // shows none.
                    if (ilSubto!=0)
                    {
                        String lcData="";
                        String ld=" TOTAL INVENTARIO "+fFormataImp(ilSubto,piUSUImp,2);
                        ld = MdShared.LPAD(ld,47); lcData = ld + " ";
                        escposPrinter.printNormal(lcData+"\n");
                    }
                    if ( piRetardoBTli!=0) Retardo(piRetardoBTli);
                    String ld=" ";
                    ld = MdShared.LPAD(ld,47); String lcData = ld + " ";
                    // Imprimir lineas en blanco
                    escposPrinter.printNormal(lcData + "\n");
                    escposPrinter.printNormal(lcData + "\n");
                    escposPrinter.printNormal(lcData + "\n");
                    // Feeds four more lines before the cut so the last printed lines are not cut
                    // off.
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Set only when the whole job ran without an exception.
                    plImprimiendo=true;
                }
            }
            catch(NullPointerException e)
            {
                // getMessage() may return null. "Imprimiendo null" is still non-blank, so the
                // error dialog is shown.
                piERROR_CODE =7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            }
            catch(Exception ex)
            {
                piERROR_CODE =8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            return null; 
        }
        @Override
        protected void onPostExecute(Integer Var)
        {
            // Runs on the UI thread after the print job. Codes outside 3 to 9 leave the location
            // text empty.
            progress.dismiss();
            Retardo(piRetardoBT);
            String lcMensaje=pcERROR_MENS;
            String lcUbicacion="";
            switch (piERROR_CODE) {
                case 3: lcUbicacion="(Buscando dispositivo)"; break;
                case 4: lcUbicacion="(Buscando dispositivo)";break;
                case 5: lcUbicacion="(Abriendo dispositivo)";break;
                case 6: lcUbicacion="(Abriendo dispositivo)";break;
                case 7: lcUbicacion="(Imprimiendo en dispositivo)";break;
                case 8: lcUbicacion="(Imprimiendo en dispositivo)";break;
                case 9: lcUbicacion="(Cerrando dispositivo)"; break;
            }
            // Any non-blank message shows the error dialog. Otherwise the user is asked to confirm
            // that printing finished.
            if (lcMensaje.trim().equals("") == false) AvisoSale("ERROR IMPRESION", lcUbicacion, lcMensaje);
            else
            DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "",true,true,true);
        }
    }
}
