package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Prints the inventory listing as fixed 60-column text lines written to the Bluetooth printer's
 * output stream.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {


    private int piRetardoBT;
    private int piRetardoBTli;
    private int piUSUImp;
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcWTITU;
    /**
     * Widths come in pairs: an even index is a column width and the next odd index, when nonzero,
     * adds one separating space. The pairs are code 0/1, description 2/3, then the fields enabled
     * by pcIExi 4/5, pcIAgr 6/7, pcIRes 8/9, pcITar 10/11, pcIImp 12/13 and pcIUnd 14/15.
     */
    private final int[] piWLIN;
    private String pcAdemas ="";
    private Integer  piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private ProgressDialog progress;
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        /**
         * The progress dialog cannot be cancelled, so it stays up until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            float lfTotal = 0;
            int liLinGrab;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                // A message already set means an earlier stage failed, so nothing is printed and
                // onPostExecute reports that message.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                Retardo(piRetardoBT);

                CargaCABEBT();

                // Column indexes used below follow this select list: 0 fcImpTip, 1 fiImpLin, 2
                // fcImpCond, 3 fcImpTx, 4 to 11 fcImpT1 to fcImpT9 (no T3), 12 fdImpo.
                String lcSql =  "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                Cursor cLinea = dbT.rawQuery(lcSql, null);

                String lcLinea  = "";
                String lcCampo  = "";

                boolean lbPrimera = true;
                liLinGrab = 0;
                if (cLinea.moveToFirst()) {
                    do {
                        // The header is printed once, before the first row, so an empty query
                        // prints no header at all.
                        if (lbPrimera) {
                            // 21 spaces, the 18-character title and 21 spaces make 60 columns.
                            lcLinea = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            lcLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            // Left-padding to 59 plus one space right-aligns the date and time in
                            // 60 columns.
                            lcLinea = MdShared.LPAD(lcLinea, 59) + " ";
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            lcLinea  = MdShared.Repite("-",60) ;
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            mmOutputStream.write((pcWTITU + "\n").getBytes());
                            lcLinea = MdShared.Repite("-",60) ;
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            // A nonzero piRetardoBTli pauses after the header and after each
                            // counted line, pacing the writes to the printer.
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            lbPrimera = false;
                        }

                        lcLinea = "";
                        // Lot lines ("TZ") print the lot data in place of code and description
                        if (cLinea.getString(2).trim().equals("TZ") ) {
                            if (piWLIN[0]!=0) {
                                lcCampo = MdShared.Repite(" ", piWLIN[0]);
                                lcLinea = lcLinea + lcCampo;
                            }
                            if (piWLIN[1]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                            lcCampo = "LOTE:" + cLinea.getString(3).trim();
                            if (!cLinea.getString(4).trim().equals("") ) {
                                lcCampo = lcCampo + " Cad:" + cLinea.getString(4).trim() ;
                            }
                            if (!cLinea.getString(5).trim().equals("") ) {
                                lcCampo = lcCampo + " Con:" + cLinea.getString(5).trim() ;
                            }
                            if (!cLinea.getString(10).trim().equals("") ) {
                                lcCampo = lcCampo + " Env:" + cLinea.getString(10).trim() ;
                            }
                            if (!cLinea.getString(11).trim().equals("") ) {
                                lcCampo = lcCampo + " Fab:" + cLinea.getString(11).trim() ;
                            }
                            // Text longer than the column is cut, and shorter text is
                            // right-padded, so the next column starts at a fixed position.
                            if (lcCampo.length()>piWLIN[2]) {
                                lcCampo = lcCampo.substring(0,piWLIN[2]);
                            } else {
                                lcCampo = MdShared.RPAD(lcCampo,piWLIN[2]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[3]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        } else {
                            if (piWLIN[0]!=0) {
                                lcCampo = cLinea.getString(4).trim();
                                if (lcCampo.length()>piWLIN[0]) {
                                    lcCampo = lcCampo.substring(0,piWLIN[0]);
                                } else {
                                    lcCampo = MdShared.RPAD(lcCampo,piWLIN[0]);
                                }
                                lcLinea = lcLinea + lcCampo;
                            }
                            if (piWLIN[1]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                            // The description column and its separator appear only when pcIDes is
                            // "1". Lot rows ignore this setting.
                            if (pcIDes.trim().equals("1")) {
                                lcCampo = cLinea.getString(5).trim();
                                if (lcCampo.length()>piWLIN[2]) {
                                    lcCampo = lcCampo.substring(0,piWLIN[2]);
                                } else {
                                    lcCampo = MdShared.RPAD(lcCampo,piWLIN[2]);
                                }
                                lcLinea = lcLinea + lcCampo;
                                if (piWLIN[3]!=0) {
                                    lcLinea = lcLinea + " ";
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            lcCampo = cLinea.getString(6).trim();
                            if (lcCampo.length()>piWLIN[4]) {
                                lcCampo = lcCampo.substring(0,piWLIN[4]);
                            } else {
                                // Numeric columns are left-padded so they right-align, unlike the
                                // text columns.
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[4]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[5]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIAgr.trim().equals("1")) {
                            lcCampo = cLinea.getString(8).trim();
                            if (lcCampo.length()>piWLIN[6]) {
                                lcCampo = lcCampo.substring(0,piWLIN[6]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[6]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[7]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIRes.trim().equals("1")) {
                            lcCampo = cLinea.getString(9).trim();
                            if (lcCampo.length()>piWLIN[8]) {
                                lcCampo = lcCampo.substring(0,piWLIN[8]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[8]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[9]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcITar.trim().equals("1")) {
                            lcCampo = cLinea.getString(10).trim();
                            if (lcCampo.length()>piWLIN[10]) {
                                lcCampo = lcCampo.substring(0,piWLIN[10]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[10]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[11]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIImp.trim().equals("1")) {
                            lcCampo = cLinea.getString(11).trim();
                            if (lcCampo.length()>piWLIN[12]) {
                                lcCampo = lcCampo.substring(0,piWLIN[12]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[12]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[13]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }

                        if (pcIUnd.trim().equals("1")) {
                            lcCampo = cLinea.getString(7).trim();
                            if (lcCampo.length()>piWLIN[14]) {
                                lcCampo = lcCampo.substring(0,piWLIN[14]);
                            } else {
                                lcCampo = MdShared.LPAD(lcCampo,piWLIN[14]);
                            }
                            lcLinea = lcLinea + lcCampo;
                            if (piWLIN[15]!=0) {
                                lcLinea = lcLinea + " ";
                            }
                        }


                        // pcAdemas is "Reconnect" only after a failed write, so only the next line
                        // carries that prefix. A successful write clears it.
                        lcLinea = pcAdemas + lcLinea;
                        // Every printed line is exactly 60 characters. For example, a 45-character
                        // line gets 15 trailing spaces and a 70-character line loses its last 10.
                        if (lcLinea.length()>60) {
                            lcLinea = lcLinea.substring(0,60) ;
                        } else {
                            lcLinea = MdShared.RPAD(lcLinea,60);
                        }
                        boolean lbLineaRepe = false;
                        try {
                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            // Keeps the line number of the last row written successfully.
                            liLinGrab = cLinea.getInt(1);
                            pcAdemas = "";
                        } catch (Exception e) {
                            // Write failed: reconnect and reopen the query
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            lcSql =  "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                                    "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                                    "ORDER BY fcImpTip, fiImpLin";
                            cLinea.close() ;
                            cLinea = dbT.rawQuery(lcSql, null);
                            if (cLinea.moveToFirst()) {
                                do {
                                    // After the query is reopened, a row numbered three below the
                                    // last line written marks this line as a repeat. A repeat is
                                    // neither added to lfTotal nor followed by the per-line delay.
                                    if (cLinea.getInt(1) == (liLinGrab-3) ) {
                                        lbLineaRepe = true ;
                                    }
                                } while (cLinea.moveToNext());
                            }

                        }
                        if (!lbLineaRepe) {
                            // Column 12 is fdImpo. Only rows that were not flagged as repeats add
                            // to the total.
                            lfTotal = lfTotal + cLinea.getFloat(12);
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                    } while (cLinea.moveToNext());
                }
                cLinea.close() ;

                // The total line is skipped when the sum is zero. It is left-padded to 59 plus a
                // space, with two decimals.
                if (lfTotal!=0) {
                    lcLinea = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(lfTotal,piUSUImp,2),59) + " ";
                    mmOutputStream.write((lcLinea + "\n").getBytes());
                }

                if (piRetardoBTli!=0) {
                    Retardo(piRetardoBTli);
                }

                // Each of these writes 60 spaces and two newlines, feeding blank space after the
                // listing.
                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea+ "\n").getBytes());

                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea + "\n").getBytes());

                lcLinea = MdShared.Repite(" ",60)+ "\n";
                mmOutputStream.write((lcLinea + "\n").getBytes());

                // Both flags are set only when the whole listing was written without an exception.
                plEmpieza = true ;
                plImprimiendo = true ;

            }
            catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is always null. The outcome travels in piERROR_CODE and pcERROR_MENS.
            return null;
        }

        @Override
        protected void onPostExecute(Integer l) {
            progress.dismiss();
            Retardo(piRetardoBT);
            String lcERROR_MENS = pcERROR_MENS;
            String lcERROR_POS = "";
            // Codes 3 to 9 name the failing stage. Any other code leaves the stage text empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcERROR_POS = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcERROR_POS = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcERROR_POS = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcERROR_POS = "(Cerrando dispositivo)";
                    break;
            }
            // Success is decided by the message, not the code. With no message the user is asked
            // to confirm that printing finished.
            if (!lcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",lcERROR_POS,lcERROR_MENS);
            } else {
                DialogoAviso("Impresion" ,"¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }

    }
}
