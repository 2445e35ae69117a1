package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {

    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    private String pcAdemas = "";
    private int piRetardoBT, piRetardoBTli, piAge, piXXPapel, piXXCorte;
    private String pcIDes, pcIExi, pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd;
    private String pcShLicencia, pcShEmisor;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private ProgressDialog progress;
    private String pcWTITU;
    /**
     * Column layout pairs. An even index is a field width and the following odd index is a flag
     * that adds one space after that field: 0/1 code, 2/3 description, 4/5 stock, 6/7 column 8,
     * 8/9 column 9, 10/11 column 10, 12/13 column 11, 14/15 column 7.
     */
    private final int [] piWLIN;
    private String pcTXTCAB1, pcTXTCAB2, pcTXTCAB3, pcTXTCAB4, pcTXTCAB5;

    /**
     * Sends the inventory listing rows (types L, M and TZ from TmpImp) to the Bluetooth printer
     * stream. It handles page breaks, a running total and reconnection after a failed write.
     */
    private class ImprimiendoBT extends AsyncTask<String,java.lang.Integer,java.lang.Integer> {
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
        protected Integer doInBackground(String... argumentos) {
            // The background task opens its own database instance rather than sharing one with the
            // UI thread.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // Printing runs only when no earlier step has left an error message.
                if (pcERROR_MENS.trim().equals("")) {
                    // Waits piRetardoBT before sending anything.
                    Retardo(piRetardoBT);
                    CargaCABEBT();
                    // Column indexes used below: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond, 3 fcImpTx, 4
                    // fcImpT1, 5 fcImpT2, 6 fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8,
                    // 11 fcImpT9, 12 fdImpo. Any change to the select list must keep this order.
                    Cursor cDatos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);

                    int liPinta = 0, liTLin = 0, liUltLin = 0;
                    String lsTxtTmp;
                    boolean lloSal = true;
                    float lfTot = 0;
                    if (cDatos.moveToFirst()) {
                        do {
                            // lloSal is true only for the first row, so this header is printed
                            // once. Later pages use the header in the page-break block.
                            if (lloSal) {
                                liPinta++;
                                // These licences start each page with two blank 60-character
                                // lines, counted as two lines.
                                if ((pcShLicencia.trim().equals("CDM")) || (pcShLicencia.trim().equals("ETT")) || (pcShLicencia.trim().equals("CGM")) || (pcShLicencia.trim().equals("BRR"))){
                                    lsTxtTmp = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    lsTxtTmp = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    liTLin += 2;
                                }
                                // For DSG, only non-empty header texts are printed, and each
                                // counts as one line.
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (!pcTXTCAB1.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB1, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB2.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB2, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB3.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB3, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB4.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB4, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                    if (!pcTXTCAB5.trim().equals("")) {
                                        lsTxtTmp = MdShared.RPAD(pcTXTCAB5, 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin++;
                                    }
                                }
                                lsTxtTmp = " LISTADO INVENTARIO " + MdShared.Repite(" ", 9);
                                // The agent is zero-padded to three digits: 7 becomes
                                // "Agente(007)".
                                lsTxtTmp = lsTxtTmp + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) +")";
                                lsTxtTmp = lsTxtTmp + MdShared.Repite(" ", 9);
                                lsTxtTmp = MdShared.LPAD(lsTxtTmp + "Emisor(" + pcShEmisor +")", 60);
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                liTLin++;
                                lsTxtTmp = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", liPinta), 60);
                                pSUBRASI();
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                pSUBRANO();
                                lsTxtTmp = pcWTITU;
                                pSUBRASI();
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                pSUBRANO();
                                liTLin++;
                                // The date line and the column title line each count as one line.
                                liTLin++;
                                // A nonzero piRetardoBTli adds a pause after each block sent.
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                lloSal = false;
                            }
                            String lsCod = "";
                            String lsDes = "";
                            // Lot rows are detected by the fcImpCond column (index 2), not by
                            // fcImpTip. The code column is blanked so the lot text lines up under
                            // the description. Lot text is printed whether or not pcIDes is set.
                            if (cDatos.getString(2).trim().equals("TZ")){
                                if (piWLIN[0] != 0){
                                    lsCod = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0){
                                    lsCod = lsCod + " ";
                                }
                                lsTxtTmp = "LOTE:" + cDatos.getString(3).trim();
                                if (!cDatos.getString(4).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Cad:" + cDatos.getString(4).trim();
                                }
                                if (!cDatos.getString(5).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Con:" + cDatos.getString(5).trim();
                                }
                                if (!cDatos.getString(10).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Env:" + cDatos.getString(10).trim();
                                }
                                if (!cDatos.getString(11).trim().equals("")) {
                                    lsTxtTmp = lsTxtTmp + " Fab:" + cDatos.getString(11).trim();
                                }
                                // Fixed width. Text longer than piWLIN[2] is cut; shorter text is
                                // right-padded with spaces.
                                if (lsTxtTmp.length() > piWLIN[2]) {
                                    lsDes = lsTxtTmp.substring(0, piWLIN[2]);
                                } else {
                                    lsDes = MdShared.RPAD(lsTxtTmp, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0){
                                    lsDes = lsDes + " ";
                                }
                             }else {
                                if (piWLIN[0] != 0){
                                    lsTxtTmp = cDatos.getString(4).trim();
                                    if (lsTxtTmp.length() > piWLIN[0]) {
                                        lsCod = lsTxtTmp.substring(0, piWLIN[0]);
                                    } else {
                                        lsCod = MdShared.RPAD(lsTxtTmp, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0){
                                    lsCod = lsCod + " ";
                                }
                                if (pcIDes.trim().equals("1")) {
                                     lsTxtTmp = cDatos.getString(5).trim();
                                    if (lsTxtTmp.length() > piWLIN[2]) {
                                        lsDes = lsTxtTmp.substring(0, piWLIN[2]);
                                    } else {
                                        lsDes = MdShared.RPAD(lsTxtTmp, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0){
                                        lsDes = lsDes + " ";
                                    }
                                }
                            }
                            // Numeric columns are left-padded, so they are right-aligned. Code and
                            // description are right-padded, so they are left-aligned.
                            String lsExi = "";
                            if (pcIExi.trim().equals("1")) {
                                lsTxtTmp = cDatos.getString(6).trim();
                                if (lsTxtTmp.length() > piWLIN[4]) {
                                    lsExi = lsTxtTmp.substring(0, piWLIN[4]);
                                } else {
                                    lsExi = MdShared.LPAD(lsTxtTmp, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0){
                                    lsExi = lsExi + " ";
                                }
                            }
                            String lsAgr = "";
                            if (pcIAgr.trim().equals("1")) {
                                if (cDatos.getString(8).trim().length() > piWLIN[6]) {
                                    lsAgr = cDatos.getString(8).trim().substring(0, piWLIN[6]);
                                } else {
                                    lsAgr = MdShared.LPAD(cDatos.getString(8).trim(), piWLIN[6]);
                                }
                                if (piWLIN[7] != 0){
                                    lsAgr = lsAgr + " ";
                                }
                            }
                            String lsRes = "";
                            if (pcIRes.trim().equals("1")) {
                                if (cDatos.getString(9).trim().length() > piWLIN[8]) {
                                    lsRes = cDatos.getString(9).trim().substring(0, piWLIN[8]);
                                } else {
                                    lsRes = MdShared.LPAD(cDatos.getString(9).trim(), piWLIN[8]);
                                }
                                if (piWLIN[9] != 0){
                                    lsRes = lsRes + " " ;
                                }
                            }
                            String lsTar = "";
                            if (pcITar.trim().equals("1")) {
                                if (cDatos.getString(10).trim().length() > piWLIN[10]) {
                                    lsTar = cDatos.getString(10).trim().substring(0, piWLIN[10]);
                                } else {
                                    lsTar = MdShared.LPAD(cDatos.getString(10).trim(), piWLIN[10]);
                                }
                                if (piWLIN[11] != 0){
                                    lsTar = lsTar + " " ;
                                }
                            }
                            String lsImp = "";
                            if (pcIImp.trim().equals("1")) {
                                if (cDatos.getString(11).trim().length() > piWLIN[12]) {
                                    lsImp = cDatos.getString(11).trim().substring(0, piWLIN[12]);
                                } else {
                                    lsImp = MdShared.LPAD(cDatos.getString(11).trim(), piWLIN[12]);
                                }
                                if (piWLIN[13] != 0){
                                    lsImp = lsImp + " " ;
                                }
                            }
                            String lsUnd = "";
                            if (pcIUnd.trim().equals("1")) {
                                if (cDatos.getString(7).trim().length() > piWLIN[14]) {
                                    lsUnd = cDatos.getString(7).trim().substring(0, piWLIN[14]);
                                } else {
                                    lsUnd = MdShared.LPAD(cDatos.getString(7).trim(), piWLIN[14]);
                                }
                                if (piWLIN[15] != 0){
                                    lsUnd = lsUnd + " " ;
                                }
                            }
                            // Every record is sent as exactly 60 characters with no line
                            // terminator: longer text is cut at 60 and shorter text is padded with
                            // spaces.
                            lsTxtTmp = pcAdemas + lsCod + lsDes + lsExi + lsAgr + lsRes + lsTar + lsImp + lsUnd;
                            if (lsTxtTmp.length() > 60) {
                                lsTxtTmp = lsTxtTmp.substring(0, 60);
                            } else {
                                lsTxtTmp = MdShared.RPAD(lsTxtTmp, 60);
                            }
                            boolean lloError = false;
                            // A failed write reconnects the socket and reruns the query; pcAdemas
                            // stays "Reconnect" and prefixes every line until a write succeeds.
                            // liUltLin keeps the line number of the last successful write.
                            try {
                                mmOutputStream.write(lsTxtTmp.getBytes());
                                liUltLin = cDatos.getInt(1);
                                pcAdemas = "";
                            } catch (Exception e) {
                                // Write failed: reconnect and reposition the cursor a few lines before the last printed one
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                cDatos.close();
                                cDatos = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
                                lloError = false;
                                if (cDatos.moveToFirst()) {
                                    do {
                                        // The search advances the cursor once past the match
                                        // before stopping, and the outer loop advances again. If
                                        // line numbers run consecutively and liUltLin is 20, the
                                        // match is 17 and printing resumes at 19, so 19 and 20 are
                                        // printed again.
                                        if (cDatos.getInt(1) == liUltLin - 3) {
                                            lloError = true;
                                        }
                                    } while ((cDatos.moveToNext()) && (!lloError));
                                }
                            }
                            // Here lloError means the resume row was found. The line that failed
                            // is then not counted, not added to the total, and not checked for a
                            // page break.
                            if (!lloError) {
                                liTLin++;
                                // Only counted lines add their fdImpo to the running total.
                                lfTot += cDatos.getFloat(12);
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                // Page-break threshold. With piXXPapel 66 and piXXCorte 6 it is
                                // 66-6-3 = 57, or 55 for DSG. A break happens once the page line
                                // count exceeds it.
                                int liJcond = piXXPapel - piXXCorte - 3;
                                if (pcShLicencia.trim().equals("DSG")) {
                                    liJcond -= 2;
                                }
                                if (liTLin > liJcond) {
                                    liPinta++;
                                    // With a running total, the "Suma y Sigue" line takes one
                                    // line, so the feed is piXXCorte+2 (DSG +4). Without it the
                                    // feed is one line longer: +3 (DSG +5).
                                    if (lfTot != 0) {
                                        lsTxtTmp = MdShared.LPAD(" Suma y Sigue " + fFormataImp(lfTot, 5, 2), 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 4);
                                        } else {
                                            pSALTA(piXXCorte + 2);
                                        }
                                    } else {
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 5);
                                        } else {
                                            pSALTA(piXXCorte + 3);
                                        }
                                    }
                                    // The count restarts for the new page. The continuation header
                                    // is title, date and column titles (three lines), plus two
                                    // blank lines for the same licences as the first page.
                                    liTLin = 0;
                                    if ((pcShLicencia.trim().equals("CDM")) || (pcShLicencia.trim().equals("ETT")) || (pcShLicencia.trim().equals("CGM")) || (pcShLicencia.trim().equals("BRR"))) {
                                        lsTxtTmp = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        lsTxtTmp = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lsTxtTmp.getBytes());
                                        liTLin += 2;
                                    }
                                    // 21 + 18 + 21 = 60 characters, so the title is centred on the
                                    // 60-column line.
                                    lsTxtTmp = MdShared.Repite(" ", 21) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 21);
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    lsTxtTmp = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", liPinta), 60);
                                    pSUBRASI();
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    pSUBRANO();
                                    lsTxtTmp = pcWTITU;
                                    pSUBRASI();
                                    mmOutputStream.write(lsTxtTmp.getBytes());
                                    pSUBRANO();
                                    liTLin++;
                                    liTLin++;
                                    liTLin++;
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                }
                            }
                        } while (cDatos.moveToNext());
                    }
                    cDatos.close();
                    if (lfTot != 0) {
                        lsTxtTmp = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(lfTot, 5, 2), 60);
                        mmOutputStream.write(lsTxtTmp.getBytes());
                        liTLin++;
                    }
                    if (piRetardoBTli != 0) {
                        Retardo(piRetardoBTli);
                    }
                    // Feeds the rest of the page. With piXXPapel 66 and 40 lines used, 26 lines
                    // are fed.
                    pSALTAFINAL(piXXPapel - liTLin);
                    // Set only when the whole listing has been sent; any exception skips these.
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException npe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + npe.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            // The result is always null; success or failure is reported through piERROR_CODE and
            // pcERROR_MENS.
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Integer result) {
            Retardo(piRetardoBT);
            String ERROR_ORIGEN = "";
            // Maps the error code to the stage shown in the message; an unlisted code leaves the
            // stage blank.
            switch (piERROR_CODE){
                case 7:
                case 8: ERROR_ORIGEN = "(Imprimiendo en dispositivo)"; break;
                case 9: ERROR_ORIGEN = "(Cerrando dispositivo)"; break;
                case 5:
                case 6: ERROR_ORIGEN = "(Abriendo dispositivo)"; break;
                case 3:
                case 4: ERROR_ORIGEN = "(Buscando dispositivo)"; break;
            }
            // Any error message takes priority over the finish confirmation.
            if (!pcERROR_MENS.trim().equals("")){
                AvisoSale("ERROR IMPRESION",ERROR_ORIGEN,pcERROR_MENS);
            }else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
}
