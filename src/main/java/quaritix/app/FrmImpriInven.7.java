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
 * Activity that prints the inventory listing from TmpImp on an ESC/POS printer and reports the
 * outcome in a dialog when printing ends.
 */
public class FrmImpriInven extends Activity implements  ReceiveListener {

    private String                  pcAdemas            = "";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    BluetoothSocket                 mmSocket;
    private ProgressDialog          progress;
    // Datos recibidos según usuario
    private String pcIExi;
    private String pcIAgr;
    private String pcIDes;
    private String pcIRes;
    private String pcITar;
    private String pcIUnd;
    private String pcIImp;
    private String pcWTITU;
    private boolean plImprimiendo           = false;
    // Anchos de columna de la linea de impresion
    private final int[] piWLIN;
    // Retardo entre impresiones
    private int                     piRetardoBT;
    private int                     piRetardoBTli;

    private int                     piUSUImp;

    private ESCPOSPrinter escposPrinter;

    /**
     * Shows an undismissable progress dialog, prints in the background, then shows either the
     * error or a confirmation dialog. Always returns null; the outcome travels in piERROR_CODE and
     * pcERROR_MENS.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase          db;

        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... lcParams) {
            String lcTFIS, lcTESP;
            float lnTOTALIMPO = 0;
            int liUltilin = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            db = myBBTAdapter.getWritableDatabase();

            // A new printer object is created on every run, replacing the field.
            escposPrinter = new ESCPOSPrinter();

            try {
                // Prints only when no earlier step has left an error message.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT();
                    // Rows of type L, M and TZ, ordered by type and then line number. Column
                    // indexes used below: 1 fiImpLin, 2 fcImpCond, 3 fcImpTx, 4 to 11 fcImpT1 to
                    // fcImpT9 without T3, 12 fdImpo.
                    Cursor lcurPE = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                            "TmpImp.fcImpTip = 'L' OR " +
                            "TmpImp.fcImpTip = 'M' OR " +
                            "TmpImp.fcImpTip = 'TZ'" +
                            "ORDER BY fcImpTip, fiImpLin", null);

                    if (lcurPE.moveToFirst()) {
                        boolean lWTIT = true;
                        lcTFIS = "";
                        lcTESP = "";

                        do {
                            // The header goes out once, just before the first row, so an empty
                            // result prints no header.
                            if (lWTIT) {
                                lWTIT = false;

                                //    LISTADO INVENTARIO

                                lcTESP = MdShared.Repite(" ", 21);
                                // 21 + 18 + 21 characters gives a centred 60-column title, the
                                // same width as every other line.
                                lcTESP = lcTESP + "LISTADO INVENTARIO" +
                                        MdShared.Repite(" ", 21);
                                // Every printed line gets a six-space left margin in front of its
                                // 60 columns.
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                //   Fecha : xx/xx/xxxx 00:00

                                lcTESP = MdShared.LPAD("Fecha :" +
                                        getFechaActual() + "  " +
                                        getHoraActual(), 59)
                                        + " ";
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

//            ------------------------------------------------------------

                                lcTESP = MdShared.Repite("-", 60);
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                //  Titulo Impresion

                                lcTESP = pcWTITU;
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

//            ------------------------------------------------------------

                                lcTESP = MdShared.Repite("-", 60);
                                lcTFIS = "      " + lcTESP + "\n";
                                escposPrinter.printNormal(lcTFIS);

                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                            }

                            lcTFIS = "";
                            // The lot layout is chosen by fcImpCond (index 2), not by the row type
                            // in index 0.
                            if (lcurPE.getString(2).trim().equals("TZ")) {
                                // The description column is left blank so the lot text lines up
                                // under the detail column.
                                if (piWLIN[0] != 0) {
                                    lcTESP = MdShared.Repite(" ", piWLIN[0]);
                                    lcTFIS = lcTESP;
                                }

                                if (piWLIN[1] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                                lcTESP = lcurPE.getString(3).trim();
                                lcTESP = "LOTE:" + lcTESP;

                                if (!lcurPE.getString(4).trim().equals(""))
                                    lcTESP = lcTESP + " Cad:" + lcurPE.getString(4).trim();

                                if (!lcurPE.getString(5).trim().equals(""))
                                    lcTESP = lcTESP + " Con:" + lcurPE.getString(5).trim();

                                // Index 10 and 11 feed Env and Fab here, and also Tarifa and
                                // Importe further down, so those columns show the same values on a
                                // lot row when enabled.
                                if (!lcurPE.getString(10).trim().equals(""))
                                    lcTESP = lcTESP + " Env:" + lcurPE.getString(10).trim();

                                if (!lcurPE.getString(11).trim().equals(""))
                                    lcTESP = lcTESP + " Fab:" + lcurPE.getString(11).trim();

                                // The lot text always fills column 2, even when pcIDes is not "1".
                                if (lcTESP.length() > piWLIN[2]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[2]);
                                } else {
                                    lcTESP = MdShared.RPAD(lcTESP, piWLIN[2]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[3] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }
                            } else {
                                //    Campo 1 (Descripcion Art.)

                                if (piWLIN[0] != 0) {
                                    lcTESP = lcurPE.getString(4).trim();
                                    // Text columns are cut or right-padded so they stay
                                    // left-aligned; the numeric columns below are left-padded so
                                    // they are right-aligned.
                                    if (lcTESP.length() > piWLIN[0]) {
                                        lcTESP = lcTESP.substring(0, piWLIN[0]);
                                    } else {
                                        lcTESP = MdShared.RPAD(lcTESP, piWLIN[0]);
                                    }
                                    lcTFIS = lcTFIS + lcTESP;
                                }

                                if (piWLIN[1] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                                //    Campo 2 (Detalle Art.)

                                if (pcIDes.trim().equals("1")) {
                                    lcTESP = lcurPE.getString(5).trim();
                                    if (lcTESP.length() > piWLIN[2]) {
                                        lcTESP = lcTESP.substring(0, piWLIN[2]);
                                    } else {
                                        lcTESP = MdShared.RPAD(lcTESP, piWLIN[2]);
                                    }
                                    lcTFIS = lcTFIS + lcTESP;

                                    if (piWLIN[3] != 0) {
                                        lcTFIS = lcTFIS + " ";
                                    }

                                }
                            }

                            //    Campo 3 (Existencias)

                            if (pcIExi.trim().equals("1")) {
                                lcTESP = lcurPE.getString(6).trim();

                                if (lcTESP.length() > piWLIN[4]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[4]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[4]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[5] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 4 (Agrupacion)

                            if (pcIAgr.trim().equals("1")) {
                                lcTESP = lcurPE.getString(8).trim();
                                if (lcTESP.length() > piWLIN[6]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[6]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[6]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[7] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 5 (Responsable)

                            if (pcIRes.trim().equals("1")) {
                                lcTESP = lcurPE.getString(9).trim();
                                if (lcTESP.length() > piWLIN[8]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[8]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[8]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[9] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }
                            //    Campo 6 (Tarifa)

                            if (pcITar.trim().equals("1")) {

                                lcTESP = lcurPE.getString(10).trim();
                                if (lcTESP.length() > piWLIN[10]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[10]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[10]);
                                }
                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[11] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }
                            //    Campo 7 (Importe)

                            if (pcIImp.trim().equals("1")) {

                                lcTESP = lcurPE.getString(11).trim();
                                if (lcTESP.length() > piWLIN[12])
                                    lcTESP = lcTESP.substring(0, piWLIN[12]);
                                else
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[12]);

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[13] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            //    Campo 8 (Unidades)

                            if (pcIUnd.trim().equals("1")) {

                                lcTESP = lcurPE.getString(7).trim();

                                if (lcTESP.length() > piWLIN[14]) {
                                    lcTESP = lcTESP.substring(0, piWLIN[14]);
                                } else {
                                    lcTESP = MdShared.LPAD(lcTESP, piWLIN[14]);
                                }

                                lcTFIS = lcTFIS + lcTESP;

                                if (piWLIN[15] != 0) {
                                    lcTFIS = lcTFIS + " ";
                                }

                            }

                            // After a reconnect pcAdemas holds "Reconnect", so the next line
                            // printed starts with that marker. It is cleared once a line prints
                            // successfully.
                            lcTFIS = pcAdemas + lcTFIS;

                            // Forces the line to exactly 60 characters. For example, the
                            // 9-character marker in front of a full line pushes its last 9
                            // characters off the end.
                            if (lcTFIS.length() > 60)
                                lcTFIS = lcTFIS.substring(0, 60);
                            else
                                lcTFIS = MdShared.RPAD(lcTFIS, 60);

                            boolean llError = false;
                            try {
                                //imprimiendo...
                                escposPrinter.printNormal("      " + lcTFIS + "\n");

                                // Remembers the last line number that actually printed. It is only
                                // updated after a successful print.
                                liUltilin = lcurPE.getInt(1);
                                lcTESP = "";
                                pcAdemas = "";

                            } catch (Exception e) {
                                // Reconecta y vuelve a consultar las lineas
                                pcAdemas = "Reconnect";
                                // A failure to reconnect goes to the outer catch and is reported
                                // with code 8.
                                mmSocket.connect();
                                lcurPE.close();
                                lcurPE = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                        "TmpImp.fcImpTip = 'L' OR " +
                                        "TmpImp.fcImpTip = 'M' OR " +
                                        "TmpImp.fcImpTip = 'TZ'" +
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (lcurPE.moveToFirst()) {
                                    do {
                                        if (lcurPE.getInt(1) == liUltilin - 3) {
                                            llError = true;
                                        }
                                    } while (lcurPE.moveToNext());
                                }
                            }

                            if (!llError) {
                                // The total adds fdImpo of every printed row, including lot rows.
                                lnTOTALIMPO = lnTOTALIMPO + lcurPE.getFloat(12);
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                            }

                        } while (lcurPE.moveToNext());

                    }

                    lcurPE.close();

                    // A zero total prints no total line. The amount is left-padded to 59
                    // characters plus a space, so it ends at column 60.
                    if (lnTOTALIMPO != 0) {
                        lcTESP = MdShared.LPAD(" TOTAL INVENTARIO " +
                                fFormataImp(lnTOTALIMPO, piUSUImp, 2), 59) + " ";
                        lcTFIS = "      " + lcTESP + "\n";

                        //imprimiendo...
                        escposPrinter.printNormal(lcTFIS);
                    }

                    if (piRetardoBTli != 0)
                        Retardo(piRetardoBTli);

                    //imprimiendo...
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Set only after the whole listing and the cut were sent without an exception.
                    plImprimiendo = true;
                }
            } catch(NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer liVALo) {

            // The progress dialog is closed before the delay and the result dialog.
            progress.dismiss();

            Retardo(piRetardoBT);

            String lcTIPO = "";
            String lcMENS = pcERROR_MENS;
            // Codes 3 to 9 map to the stage where the failure happened. Any other code leaves the
            // stage label empty.
            switch (piERROR_CODE) {
                case 3:
                    lcTIPO = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcTIPO = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcTIPO = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcTIPO = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcTIPO = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcTIPO = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTIPO = "(Cerrando dispositivo)";
                    break;
            }

            // Whether the error dialog or the confirmation dialog appears depends only on the
            // message, not on the code.
            if (!lcMENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcTIPO, lcMENS);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true, true,
                        true);
            }
        }
    }
}
