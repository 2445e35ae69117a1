package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriEntInv extends Activity {
    private static String pcIAgr;
    private static String pcIDes;
    private static String pcIExi;
    private static String pcIImp;
    private static String pcIRes;
    private static String pcITar;
    private static String pcIUnd;
    OutputStream mmOutputStream;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piUSUImp;
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcWTITU = "";
    /**
     * Column layout read in pairs: each even slot is a field width, and the odd slot after it adds
     * one separator space when nonzero. Slots 0-15 hold, in order, barcode, description, stock,
     * grouping, reserve, tariff, print and unit.
     */
    private int[] piWLIN = new int[50];

// ------------------------------------------------------------------
// Impresion Bluetooth para las impresoras portatiles


    private class ImprimiendoBT_1 extends AsyncTask< String, Integer, Integer > {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;


        /**
         * progress must exist before execute(). The dialog cannot be cancelled and stays up until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }



        // Cuerpo asincrono.
        protected Integer doInBackground(String... parametros) {

            int lnLeoLinea;
            int wiWNR;

            String wcWREST;
            String wcWTMP;
            String lcMsg;
            String lcMsg2;
            String lcMsg3;

            float wfWTOT;
            float wfWTMP;

            Cursor fcCursor1 = null;

            // Opens its own database handle on the worker thread.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // A message already set before this task runs skips printing entirely.
                // onPostExecute then shows it, and plEmpieza and plImprimiendo stay false.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
//  Carga las primeras lineas del documento
                CargaCABEBT();

                // Lineas del documento
                wcWTMP = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2,";
                wcWTMP = wcWTMP + " fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
                wcWTMP = wcWTMP + " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                // Sorting by fcImpTip puts L rows first, then M, then TZ, each group ordered by
                // fiImpLin.
                wcWTMP = wcWTMP + "ORDER BY fcImpTip, fiImpLin";
                fcCursor1 = dbT.rawQuery(wcWTMP, null);


                // lnLeoLinea counts printed rows. The header goes out only before the first row,
                // so an empty result prints no header.
                lnLeoLinea = 1;
                wfWTOT = 0f;

                // *** Recorre el cursor  ***
                if (fcCursor1.moveToFirst()) {
                    do {
                        // *** Cabecera, solo antes de la primera linea ***
                        if (lnLeoLinea == 1) {

                            wcWREST = MdShared.Repite(" ", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            wcWREST = MdShared.Repite(" ", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            // 20 spaces + the 20-character title + 20 spaces = 60 columns, so the
                            // title sits centred.
                            lcMsg = (MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20));
                            mmOutputStream.write((lcMsg + "\n").getBytes());


                            // Padded to 59 and followed by one space, so the text ends one column
                            // before the 60-column edge.
                            lcMsg3 = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), (60 - 1));
                            lcMsg = lcMsg3 + " ";

                            mmOutputStream.write((lcMsg + "\n").getBytes());


                            wcWREST = MdShared.Repite("-", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            // Imprime los titulos del documento
                            mmOutputStream.write((pcWTITU + "\n").getBytes());

                            wcWREST = MdShared.Repite("-", 60);
                            mmOutputStream.write((wcWREST + "\n").getBytes());

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                        }

                        // *** Item ***
                        wiWNR = 0;
                        lcMsg = "";
                        // A row whose third selected column (fcImpCond) is "TZ" prints as a lot
                        // line: slot 0 becomes a blank indent under the barcode, and the lot text
                        // takes the description width from slot 2.
                        if (fcCursor1.getString(2).trim().equals("TZ")) {

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg = MdShared.Repite(" ", piWLIN[wiWNR]);
                            }
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;

                            // nombre de lote.
                            lcMsg2 = "LOTE:" + fcCursor1.getString(3).trim();

                            if (!fcCursor1.getString(4).trim().equals("")) {
                                lcMsg2 += " Cad:" + fcCursor1.getString(4).trim();
                            }
                            if (!fcCursor1.getString(5).trim().equals("")) {
                                lcMsg2 += " Con:" + fcCursor1.getString(5).trim();
                            }
                            if (!fcCursor1.getString(10).trim().equals("")) {
                                lcMsg2 += " Env:" + fcCursor1.getString(10).trim();
                            }
                            if (!fcCursor1.getString(11).trim().equals("")) {
                                lcMsg2 += " Fab:" + fcCursor1.getString(11).trim();
                            }

                            if (lcMsg2.length() > piWLIN[wiWNR]) {
                                wcWREST = lcMsg2.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.RPAD(lcMsg2, piWLIN[wiWNR]);
                            }

                            lcMsg += wcWREST;
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }

                            wiWNR++;


                        } else {

                            // cBarras -- codigo de barras.
                            if (piWLIN[wiWNR] != 0) {
                                // The barcode is added only when its width is nonzero. With width
                                // 0 nothing is added, not even padding.
                                wcWREST = fcCursor1.getString(4).trim();
                                if (wcWREST.length() > piWLIN[wiWNR]) {
                                    wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                                } else {
                                    wcWREST = MdShared.RPAD(wcWREST, piWLIN[wiWNR]);
                                }
                                lcMsg += wcWREST;
                            }
                            wiWNR++;

                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;

                            // nombre de articulo.

                            if (pcIDes.trim().equals("1")) {
                                wcWREST = fcCursor1.getString(5).trim();

                                if (wcWREST.length() > piWLIN[wiWNR]) {
                                    wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                                } else {
                                    wcWREST = MdShared.RPAD(wcWREST, piWLIN[wiWNR]);
                                }

                                lcMsg += wcWREST;
                                wiWNR++;
                                if (piWLIN[wiWNR] != 0) {
                                    lcMsg += " ";
                                }
                                wiWNR++;
                            } else {
                                wiWNR++;
                                wiWNR++;
                            }
                        }
                        // Existencia.

                        if (pcIExi.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(6).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        }
                        else
                            wiWNR+=2;


                        // Agrupacion.
                        if (pcIAgr.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(8).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Reserva.
                        if (pcIRes.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(9).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Tariff.
                        if (pcITar.trim().equals("1")) {
                            // These are the same columns 10 and 11 that a lot line shows as Env
                            // and Fab.
                            wcWREST = fcCursor1.getString(10).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // Impresion.
                        if (pcIImp.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(11).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // unidad.
                        if (pcIUnd.trim().equals("1")) {
                            wcWREST = fcCursor1.getString(7).trim();
                            if (wcWREST.length() > piWLIN[wiWNR]) {
                                wcWREST = wcWREST.substring(0, piWLIN[wiWNR]);
                            } else {
                                wcWREST = MdShared.LPAD(wcWREST, piWLIN[wiWNR]);
                            }
                            lcMsg += wcWREST;

                            wiWNR++;
                            if (piWLIN[wiWNR] != 0) {
                                lcMsg += " ";
                            }
                            wiWNR++;
                        } else {
                            wiWNR += 2;
                        }


                        // *** Imprime la linea *****
                        if (lcMsg.length() > 60) {
                            wcWREST = lcMsg.substring(0, 60);
                        } else {
                            wcWREST = MdShared.RPAD(lcMsg, 60);
                        }
                        mmOutputStream.write((wcWREST + "\n").getBytes());

                        // *** Acumula el total ***

                        wfWTMP = fcCursor1.getFloat(12);

                        wfWTOT += wfWTMP;

                        // The per-line wait runs only when piRetardoBTli is nonzero.
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                        lnLeoLinea++;


                    } while (fcCursor1.moveToNext());
                }
                fcCursor1.close();
                // *** Imprime el total
                if (wfWTOT != 0) {
                    // Right-aligned the same way as the date line: 59 columns plus a trailing
                    // space.
                    lcMsg = MdShared.LPAD("" + " TOTAL ENTRADA INVENTARIO " + fFormataImp(wfWTOT, piUSUImp, 2), (60 - 1));
                    lcMsg2 = lcMsg + " " ;

                    mmOutputStream.write((lcMsg2 + "\n").getBytes());
                }

                Retardo(piRetardoBT);

                // Each write sends two line feeds, one inside wcWREST and one appended, so these
                // three writes feed six lines in all.
                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());

                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());

                wcWREST = MdShared.Repite(" ", 60) + "\n";
                mmOutputStream.write((wcWREST + "\n").getBytes());


                // Reached only when every write has succeeded.
                plEmpieza = true;
                plImprimiendo = true;

            } catch(NullPointerException e){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch(Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }

            return null;
        }


        /**
         * Runs on the UI thread after the background work. It either shows the error with a stage
         * label or asks the user to confirm the printout finished.
         */
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);

            progress.dismiss();
            String tcMSGER = pcERROR_MENS;
            String tcMSGER1;

            // Codes 3-9 name the stage that failed. Any other code gives an empty label, but a
            // non-empty message is still shown.
            switch (piERROR_CODE) {
                case 3://Buscando3
                case 4://Genericoversion4
                    tcMSGER1 = "(Buscando dispositivo)";
                    break;
                case 5://AbriendoPuerto5
                case 6://Genericoversion6
                    tcMSGER1 = "(Abriendo dispositivo)";
                    break;
                case 7://Escribiendo
                case 8://general
                    tcMSGER1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9://Cerrando9
                    tcMSGER1 = "(Cerrando dispositivo)";
                    break;
                default:
                    tcMSGER1 = "";
            }
            // Muestra el error o pide confirmar el fin de la impresion
            if (!tcMSGER.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", tcMSGER1, tcMSGER);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

}
