package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity  implements ReceiveListener {

    BluetoothSocket mmSocket ;
    private Integer piERROR_CODE = 0 ; private String pcERROR_MENS = "" ;
    private ProgressDialog progress;
    private boolean plImprimiendo = false;
    int piRecarga; private int piAge ;private  int piRetardoBT;
    private  int piRetardoBTli ;
    private String pcIImp ; private String pcITar ; private String pcIUnd ;
    private String pcIAgr ; private String pcIRes ;private String pcIExi ;private String pcIDes ;
    private String pcShEmisor ;private int piUSUImp ;private String pcAccion ;
    private String pcFechaRecarga ; private String pcHoraRecarga ;
    private String pcWTITU ;private ESCPOSPrinter escposPrinter;
    /**
     * Read in pairs. Even entries are column widths, and a nonzero odd entry adds one separator
     * space after that column. Sixteen entries are used.
     */
    private final int piWLIN[] ; // Array para formatear Lineas de recarga
            /**
             * Prints the recharge list from TmpImp over Bluetooth on a worker thread. Errors are
             * reported only through piERROR_CODE and pcERROR_MENS, which onPostExecute reads.
             */
            private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int iLast = 0; String pcFil = "";
            int piEstado = 0;
            float pfTotal = 0;
            // Prefijo que se antepone a la linea siguiente tras una reconexion
            String pcReconexion = "";
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();

            try {
                // A message left by an earlier stage stops printing before the printer is touched.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null ;
                } else {
                    Retardo(piRetardoBT);

                    CargaCABEBT2();
                    String pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                            "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                            "ORDER BY fcImpTip, fiImpLin";
                    Cursor myRS = dbT.rawQuery(pcSQL, null);
                    if (myRS.moveToFirst()) {
                        String wTITLP;
                        piEstado = 1;
                        do {
                            // Header block, printed once, before the first row.
                            if (piEstado == 1) {
                                // Cabecera del listado
                                String pcLINE ="LISTADO RECARGA(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")";
                                pcLINE = pcLINE + MdShared.Repite(" ", 3);
                                pcLINE = pcLINE + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")";
                                pcLINE = pcLINE + MdShared.Repite(" ", 2);
                                pcLINE = pcLINE + "Emisor(" + pcShEmisor + ") ";
                                pcLINE = MdShared.LPAD(pcLINE, 48);
                                escposPrinter.printNormal(pcLINE + "\n");
                                // ---------------------- Cargar segunda linea de cabecera -----------------------------
                                pcLINE = "";
                                pcLINE = pcLINE + "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
                                // 47 characters plus one space gives the 48-column width.
                                pcLINE = MdShared.LPAD(pcLINE, 47) + " ";
                                escposPrinter.printNormal(pcLINE + "\n");
                                pcLINE = "";
                                // 46 dashes with a space on each side also give 48.
                                pcLINE = MdShared.Repite("-", 46);
                                pcLINE = " " + pcLINE + " ";
                                escposPrinter.printNormal(pcLINE+"\n");
                                wTITLP = pcWTITU;
                                escposPrinter.printNormal(wTITLP+"\n");
                                pcLINE = "";
                                pcLINE = MdShared.Repite("-", 46);
                                pcLINE = " " + pcLINE + " ";
                                escposPrinter.printNormal(pcLINE+"\n");
                                if (piRetardoBTli!=0) { Retardo(piRetardoBTli) ; }

                                piEstado = 0;
                            }
                            pcFil = "";
                            String pcFil1 = "";
                            // This tests column fcImpCond, not fcImpTip. On a TZ row, the lot data
                            // replaces the description, and the first column is left blank at its
                            // width.
                            if (myRS.getString(2).trim().equals("TZ"))
                                    {
                                pcFil = "" ;
                                if (piWLIN[0]!=0) {  pcFil =  pcFil + MdShared.Repite(" ",piWLIN[0]); }
                                if (piWLIN[1]!=0) {  pcFil =  pcFil + " "; }
                                pcFil1 = "";
                                pcFil1 = pcFil1 + "LOTE:" + myRS.getString(3).trim();
                                if (!myRS.getString(4).trim().equals(""))  pcFil1 = pcFil1 + " " + "Cad:" + myRS.getString(4).trim();
                                if (!myRS.getString(5).trim().equals(""))  pcFil1 = pcFil1 + " " + "Con:" + myRS.getString(5).trim();
                                if (!myRS.getString(10).trim().equals("")) pcFil1 = pcFil1 + " " + "Env:" + myRS.getString(10).trim();
                                if (!myRS.getString(11).trim().equals("")) pcFil1 = pcFil1 + " " + "Fab:" + myRS.getString(11).trim();
                                // Lot text longer than piWLIN[2] is cut. Shorter text is padded so
                                // the columns that follow stay aligned.
                                if (pcFil1.length()>piWLIN[2]) { pcFil1 = pcFil1.substring(0,piWLIN[2]) ;} else { pcFil1 = MdShared.RPAD(pcFil1,piWLIN[2]) ; }
                                if (piWLIN[3]!=0) {  pcFil1 =  pcFil1 + " "; }
                            }  else  {
                                    pcFil = "";
                                    if (piWLIN[0]!=0) {
                                        pcFil = myRS.getString(4).trim();
                                        if (pcFil.length() > piWLIN[0]) { pcFil = pcFil.substring(0,piWLIN[0]); } else { pcFil = MdShared.RPAD(pcFil,piWLIN[0]) ; }
                                    }
                                    if (piWLIN[1]!=0) { pcFil = pcFil + " "; }
                                    // Each optional column prints only when its flag is "1".
                                    // Otherwise it is empty and later columns move left.
                                    if (pcIDes.trim().equals("1")) {
                                        pcFil1 = myRS.getString(5).trim();
                                        if (pcFil1.length()>piWLIN[2]) { pcFil1 = pcFil1.substring(0,piWLIN[2]); } else { pcFil1 = MdShared.RPAD(pcFil1,piWLIN[2]); }
                                        if (piWLIN[3]!=0) { pcFil1 =  pcFil1 + " "; }
                                    } else {
                                        pcFil1 = "";
                                    }
                            }
                            String fcFil2 = "" ;
                            if (pcIExi.trim().equals("1")) {
                                fcFil2 = myRS.getString(6).trim();
                                // Longer values are cut, not wrapped. With piWLIN[4] = 3, an
                                // existence of 12345 prints as 123.
                                if (fcFil2.length()>piWLIN[4]) { fcFil2 = fcFil2.substring(0,piWLIN[4]); } else { fcFil2 = MdShared.LPAD(fcFil2,piWLIN[4]); }
                                if (piWLIN[5]!=0) { fcFil2 = fcFil2 + " "; }
                            } else { fcFil2 = ""; }
                            fcFil2 = fcFil2 + "";
                            String pcFil3 = "" ;
                            if (pcIAgr.trim().equals("1")) {
                                pcFil3 = myRS.getString(8).trim();
                                if (pcFil3.length()>piWLIN[6]) { pcFil3 = pcFil3.substring(0,piWLIN[6]); } else { pcFil3 = MdShared.LPAD(pcFil3,piWLIN[6]); }
                                if (piWLIN[7]!=0) { pcFil3 = pcFil3 + " "; }
                            } else { pcFil3 = ""; }
                            pcFil3 = pcFil3 + "";
                            String fcFil4 = "" ;
                            if (pcIRes.trim().equals("1")) {
                                fcFil4 = myRS.getString(9).trim();
                                if (fcFil4.length()>piWLIN[8]) { fcFil4 = fcFil4.substring(0,piWLIN[8]); } else { fcFil4 = MdShared.LPAD(fcFil4,piWLIN[8]); }
                                if (piWLIN[9]!=0) { fcFil4 = fcFil4 + " "; }
                            } else  { fcFil4 = ""; }
                            fcFil4 = fcFil4 + "";
                            String fcFil5 = "" ;
                            if (pcITar.trim().equals("1")) {
                                fcFil5 = myRS.getString(10).trim();
                                if (fcFil5.length()>piWLIN[10]) { fcFil5 = fcFil5.substring(0,piWLIN[10]) ; } else { fcFil5 =  MdShared.LPAD(fcFil5,piWLIN[10]); }
                                if (piWLIN[11]!=0) { fcFil5 =  fcFil5 + " "; }
                            } else { fcFil5 = ""; }
                            fcFil5 = fcFil5 + "";
                            String fcFil6 = "" ;
                            if (pcIImp.trim().equals("1")) {
                                fcFil6 = myRS.getString(11).trim();
                                if (fcFil6.length()>piWLIN[12]) { fcFil6 = fcFil6.substring(0,piWLIN[12]); } else { fcFil6 =  MdShared.LPAD(fcFil6,piWLIN[12]); }
                                if (piWLIN[13]!=0) { fcFil6 =  fcFil6 + " "; }
                            } else { fcFil6 = ""; }
                            fcFil6 = fcFil6 + "";
                            String fcFil7 = "" ;
                            if (pcIUnd.trim().equals("1")) {
                                fcFil7 = myRS.getString(7).trim();
                                if (fcFil7.length()>piWLIN[14]) { fcFil7 =  fcFil7.substring(0,piWLIN[14]) ;} else { fcFil7 =  MdShared.LPAD(fcFil7,piWLIN[14]); }
                                if (piWLIN[15]!=0) { fcFil7 =  fcFil7 + " ";}
                            } else  { fcFil7 = "";}
                            fcFil7 =  fcFil7  + "";
                            pcFil = pcReconexion + pcFil + pcFil1 + fcFil2 + pcFil3 + fcFil4 + fcFil5 + fcFil6 + fcFil7 ;
                            // Every row is exactly 48 characters, the same width as the header
                            // lines, so it is cut or padded to fit.
                            if (pcFil.length()>48) { pcFil = pcFil.substring(0,48) ; } else {pcFil = MdShared.RPAD(pcFil,48);}
                            boolean plIgual = false;
                            try {
                                escposPrinter.printNormal(pcFil+"\n");
                                // iLast changes only after printNormal returns, so it holds the
                                // last line that reached the printer.
                                iLast = myRS.getInt(1);
                                pcReconexion = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a situarse tres lineas antes de la ultima impresa
                                mmSocket.connect();
                                myRS.close();
                                pcSQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                        "FROM TmpImp " +
                                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                                        "ORDER BY fcImpTip, fiImpLin";
                                myRS = dbT.rawQuery(pcSQL, null);
                                if (myRS.moveToFirst()) {
                                    do {
                                        if (myRS.getInt(1) == iLast - 3) {
                                            plIgual = true;
                                        }
                                    } while (myRS.moveToNext() && (!plIgual));
                                }
                                // Marks the first line printed after a reconnection, so the
                                // repeated lines can be seen on paper.
                                pcReconexion = "Reconnect";
                            }
                            // When a resume point was found, the failed row adds nothing to the
                            // total and there is no line delay.
                            if (!plIgual) {
                                // The total is a float sum of fdImpo, so it can carry rounding
                                // from the stored amounts.
                                pfTotal = pfTotal + myRS.getFloat(12);
                                if (piRetardoBTli!=0) { Retardo(piRetardoBTli) ;}
                            }
                            pcFil = "";
                        } while ( myRS.moveToNext());


                    } // IF DEL CURSOR
                    myRS.close();
                    // TOTAL RECARGA
                    if (pfTotal!=0) {
                        pcFil = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(pfTotal,piUSUImp,2),47) ;
                        pcFil = pcFil + " ";
                        escposPrinter.printNormal(pcFil+"\n");
                        pcFil = "";

                    }
                    Retardo(piRetardoBT);
                    // TOCAMOS EL AVANCE DE LINEA
                    pcFil = MdShared.Repite(" ",48);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.printNormal(pcFil);
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Set only after the cut, so it means the whole list was sent.
                    plImprimiendo = true;
                } // IF de ERROR Null
            } catch (NullPointerException e1) {
                // Code 7 is for a null dereference and 8 for any other failure. onPostExecute
                // shows both under the printing title.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            } catch (Exception e1) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e1.getMessage();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            String pcErrorTitu = "";
            // onPostExecute runs on the UI thread, so this delay holds the screen before the
            // dialog closes.
            Retardo(piRetardoBT);
            progress.dismiss();
            String pcErrorMens = pcERROR_MENS;
            // Codes 3 to 6 and 9 name the search, open and close stages. Any other code leaves the
            // title empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcErrorTitu = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcErrorTitu = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcErrorTitu = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcErrorTitu = "(Cerrando dispositivo)";
                    break;
            }
            // Chooses by message, not by code. A code without a message goes to the confirmation
            // dialog.
            if (!pcErrorMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", pcErrorTitu, pcErrorMens);
            } else {
                pcAccion = "Salir";
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }  // LLAVE CIERRE DE LA CLASE ASINCRONICA DE IMPRESION




}
