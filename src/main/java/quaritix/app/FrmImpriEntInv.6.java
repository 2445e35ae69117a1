package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Pantalla Impresion Entrada de Inventario
 */
public class FrmImpriEntInv extends Activity {

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private ESCPOSPrinter escposPrinter;
    private static String pcITar, pcIExi, pcIRes, pcIAgr, pcIImp, pcIUnd, pcIDes;
    private ProgressDialog progress;
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcWTITU = "";
    /**
     * Widths come in pairs. Each even index is a column width in characters, and a nonzero odd
     * index adds one separating space after that column. Indexes 0 to 15 are read here: the first
     * column, description, stock, added, subtracted, tariff, amount and units.
     */
    private int[] piWLIN = new int[50];
    private int piUSUImp;
    private int piRetardoBT;
    private int piRetardoBTli;

    /**
     * Tarea asincrona para imprimir
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            boolean blFin;
            String lcInt;
            Cursor crsCursor;
            float fldTotImpor = 0;
            String lcStrIn, lcStrTA, lcStrTB, lcStrTC, lcStrTD, lcStrTE, lcStrTF, lcStrTG, lcStrTH,
                    lcStrTI, lcStrTJ, lcStrTK, lcStrTL, lcStrTM, lcStrTN, lcStrTO, lcStrTP;

            try {
                /* Solo imprime si no hay error previo */
                if (pcERROR_MENS.trim().equals("")) {
                    //--- Esperamos Retardo ---//
                    Retardo(piRetardoBT);

                    /* CABECERA - TITULO */
                    CargaCABEBT();

                    String sql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, "
                            + "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp "
                            + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                            + "ORDER BY fcImpTip, fiImpLin";
                    crsCursor = dbT.rawQuery(sql, null);
                    blFin = true;
                    if (crsCursor.moveToFirst()) {
                        for (;;) {
                            /*--- CABECERA ---*/
                            if (blFin) {

                                String lcSubR = MdShared.Repite(" ", 60);
                                escposPrinter.printNormal(lcSubR + "\n");
                                escposPrinter.printNormal(lcSubR + "\n");
                                // 20 spaces, the 20-character title and 20 more spaces make the
                                // 60-character row width used throughout.
                                lcSubR = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
                                escposPrinter.printNormal("      " + lcSubR + "\n");
                                lcSubR = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                // Padded to 59 characters plus one space, giving the same 60
                                // characters as the body rows. The total line does the same.
                                lcSubR = MdShared.LPAD(lcSubR, 59) + " ";
                                escposPrinter.printNormal("      " + lcSubR + "\n");

                                lcSubR = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + lcSubR + "\n");
                                escposPrinter.printNormal("      " + pcWTITU + "\n");
                                lcSubR = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + lcSubR + "\n");

                                //--- Esperamos Retardo ---//
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }

                                blFin = false;
                            }
                            lcStrIn = "";
                            lcStrTA = "";
                            lcStrTB = "";
                            lcStrTC = "";
                            lcStrTD = "";
                            lcStrTE = "";
                            lcStrTF = "";
                            lcStrTG = "";
                            lcStrTH = "";
                            lcStrTI = "";
                            lcStrTJ = "";
                            lcStrTK = "";
                            lcStrTL = "";
                            lcStrTM = "";
                            lcStrTN = "";
                            lcStrTO = "";
                            lcStrTP = "";
                            // Column 2 is fcImpCond, not fcImpTip. A value of "TZ" marks a lot
                            // line, which prints lot data in the description column instead of the
                            // first column and the description.
                            if (crsCursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    // On lot lines the first column is left blank at its full
                                    // width, so the lot text starts where the description would.
                                    lcStrTA = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    lcStrTB = " ";
                                }
                                // Datos del lote
                                lcInt = "LOTE:" + crsCursor.getString(3).trim();
                                if (!crsCursor.getString(4).trim().equals(""))
                                    lcInt = lcInt + " Cad:" + crsCursor.getString(4).trim();
                                if (!crsCursor.getString(5).trim().equals(""))
                                    lcInt = lcInt + " Con:" + crsCursor.getString(5).trim();
                                if (!crsCursor.getString(10).trim().equals(""))
                                    lcInt = lcInt + " Env:" + crsCursor.getString(10).trim();
                                if (!crsCursor.getString(11).trim().equals(""))
                                    lcInt = lcInt + " Fab:" + crsCursor.getString(11).trim();
                                // Lot text longer than the description width is cut, not wrapped.
                                // A 27-character lot text in a width of 20 loses its last 7
                                // characters.
                                if (lcInt.length() > piWLIN[2]) {
                                    lcStrTC = lcInt.substring(0, piWLIN[2]);
                                } else {
                                    lcStrTC = MdShared.RPAD(lcInt, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    lcStrTD = " ";
                                }
                            } else {
                                if (piWLIN[0] != 0) {
                                    lcInt = crsCursor.getString(4).trim();
                                    if (lcInt.length() > piWLIN[0]) {
                                        lcStrTA = lcInt.substring(0, piWLIN[0]);
                                    } else {
                                        lcStrTA = MdShared.RPAD(lcInt, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    lcStrTB = " ";
                                }
                                // The description and its separator are filled only when pcIDes is
                                // "1". Lot lines ignore this flag.
                                if (pcIDes.trim().equals("1")) {
                                    lcInt = crsCursor.getString(5).trim();
                                    if (lcInt.length() > piWLIN[2]) {
                                        lcStrTC = lcInt.substring(0, piWLIN[2]);
                                    } else {
                                        lcStrTC = MdShared.RPAD(lcInt, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        lcStrTD = " ";
                                    }
                                }
                            }
                            // Existencias
                            if (pcIExi.trim().equals("1")) {
                                lcInt = crsCursor.getString(6).trim();
                                if (lcInt.length() > piWLIN[4]) {
                                    lcStrTE = lcInt.substring(0, piWLIN[4]);
                                } else {
                                    // Numeric columns go through LPAD and text columns through
                                    // RPAD. Values longer than the width are cut.
                                    lcStrTE = MdShared.LPAD(lcInt, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    lcStrTF = " ";
                                }
                            }
                            // Agregadas
                            if (pcIAgr.trim().equals("1")) {
                                lcInt = crsCursor.getString(8).trim();
                                if (lcInt.length() > piWLIN[6]) {
                                    lcStrTG = lcInt.substring(0, piWLIN[6]);
                                } else {
                                    lcStrTG = MdShared.LPAD(lcInt, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    lcStrTH = " ";
                                }
                            }
                            // Restadas
                            if (pcIRes.trim().equals("1")) {
                                lcInt = crsCursor.getString(9).trim();
                                if (lcInt.length() > piWLIN[8]) {
                                    lcInt = lcInt.substring(0, piWLIN[8]);
                                } else {
                                    lcInt = MdShared.LPAD(lcInt, piWLIN[8]);
                                }
                                // Here the separator space is appended to the value itself, unlike
                                // the other columns. The printed row comes out the same.
                                lcStrTI = lcInt;
                                if (piWLIN[9] != 0) {
                                    lcStrTI = lcInt + " ";
                                }
                            }
                            // Tarifa
                            if (pcITar.trim().equals("1")) {
                                lcInt = crsCursor.getString(10).trim();
                                if (lcInt.length() > piWLIN[10]) {
                                    lcStrTJ = lcInt.substring(0, piWLIN[10]);
                                } else {
                                    lcStrTJ = MdShared.LPAD(lcInt, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    lcStrTK = " ";
                                }
                            }
                            // Importe
                            if (pcIImp.trim().equals("1")) {
                                lcInt = crsCursor.getString(11).trim();
                                if (lcInt.length() > piWLIN[12]) {
                                    lcStrTL = lcInt.substring(0, piWLIN[12]);
                                } else {
                                    lcStrTL = MdShared.LPAD(lcInt, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    lcStrTM = " ";
                                }
                            }
                            // Unidades
                            if (pcIUnd.trim().equals("1")) {
                                lcInt = crsCursor.getString(7).trim();
                                if (lcInt.length() > piWLIN[14]) {
                                    lcStrTN = lcInt.substring(0, piWLIN[14]);
                                } else {
                                    lcStrTN = MdShared.LPAD(lcInt, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    lcStrTO = " ";
                                }
                            }

                            // Each column is already cut or padded to its piWLIN width, so columns
                            // line up from row to row. The joined row is then forced to exactly 60
                            // characters and printed after a six-space margin. For example, widths
                            // 10+1+30+1+8 give 50 characters, padded with 10 more.
                            lcStrIn = lcStrTA + lcStrTB + lcStrTC + lcStrTD + lcStrTE + lcStrTF + lcStrTG +
                                    lcStrTH + lcStrTI + lcStrTJ + lcStrTK + lcStrTL + lcStrTM + lcStrTN + lcStrTO + lcStrTP;
                            if (lcStrIn.length() > 60) {
                                lcStrIn = lcStrIn.substring(0, 60);
                            } else {
                                lcStrIn = MdShared.RPAD(lcStrIn, 60);
                            }
                            escposPrinter.printNormal("      " + lcStrIn + "\n");

                            /* Incremento el importe total */
                            fldTotImpor += crsCursor.getFloat(12);

                            //--- Esperamos Retardo ---//
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            //--- Siguiente registro ---//
                            if (!crsCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                    crsCursor.close();
                    // Imprimo Total - Importe
                    if (fldTotImpor != 0) {
                        lcStrIn = " TOTAL ENTRADA INVENTARIO " + fFormataImp(fldTotImpor, piUSUImp, 2);
                        lcStrIn = MdShared.LPAD(lcStrIn, 59) + " ";
                        escposPrinter.printNormal("      " + lcStrIn + "\n");
                    }
                    //--- Espero Retardo ---//
                    Retardo(piRetardoBT);
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Both flags are set only after the paper cut, so they stay false if any print
                    // call throws.
                    plEmpieza = true;
                    plImprimiendo = true;
                }

            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is always null. The outcome travels through piERROR_CODE and
            // pcERROR_MENS.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            String lcError_World;

            // Waits piRetardoBT again before the progress dialog is closed.
            Retardo(piRetardoBT);
            progress.dismiss();
            //--- ERROR - AVISO
            lcError_World = "";
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcError_World = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcError_World = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcError_World = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcError_World = "(Cerrando dispositivo)";
                    break;
            }
            // Any non-empty message shows the error notice, whatever the code. Codes outside 3 to
            // 9 give an empty context label.
            if (!pcERROR_MENS.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcError_World, pcERROR_MENS);
            } else {
                // With no error, the user is asked to confirm that printing has finished.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
}
