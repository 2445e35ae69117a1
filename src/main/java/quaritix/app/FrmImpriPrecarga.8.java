package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    private String pcWTITU = "";
    private ProgressDialog progress;
    private int piAge;
    private int piRetardoBT;
    private int piRetardoBTli;
    OutputStream mmOutputStream;
    private boolean plImprimiendo = false;
    /**
     * Column layout for each listing row: even indexes are field widths and odd indexes, when
     * non-zero, add one space after the field before them. Indexes 0 to 15 are used here.
     */
    private int[]    piWLIN     = new int[50];
    /**
     * Error code 3 to 9 picks the phase named in the error dialog, and 7 and 8 are set while
     * printing.
     */
    private Integer  piERROR_CODE = 0;
    private String   pcERROR_MENS = "";
    private String   pcIDes;
    private String   pcIExi;
    private String   pcIAgr;
    private String   pcIRes;
    private String   pcITar;
    private String   pcIImp;
    private String   pcIUnd;
    /**
     * Each of these flags turns its column on only when it holds "1" after trimming.
     */
    private int      piUSUImp;

    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);        //No se puede cancelar
            progress.setIndeterminate(true);      //Muestra la barra indeterminada
            progress.show();                 //mostramos el progreso
        }

        @Override
        protected Integer doInBackground(String... urls) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            String lcLinea;
            String lcRef1;
            float  ldTotal = 0;
            Boolean llPriCon = true;
            Cursor c = null;

            try {
                // A message left by an earlier step skips printing entirely, so onPostExecute
                // reports that error instead.
                if(pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);

                    CargaCABEBT();

                    // Rows come grouped by type and then by line number. The TZ layout below is
                    // chosen by fcImpCond (index 2), not by the type.
                    c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);

                    if (c.moveToFirst()) {
                        llPriCon = true;
                        do {
                            // The header is written once, before the first row. With no rows
                            // nothing is printed but the blank feed, and no total line either.
                            if (llPriCon) {
                                llPriCon = false;

                                // The agent number is zero-padded to three digits, so 7 prints as
                                // "007".
                                lcLinea = (MdShared.Repite(" ", 12) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 9));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                // Date and time are right-aligned to the 60-character paper width.
                                lcLinea = (MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = (MdShared.Repite("-", 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = pcWTITU;
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                lcLinea = (MdShared.Repite("-", 60));
                                mmOutputStream.write((lcLinea + "\n").getBytes());

                                if(piRetardoBTli !=0 ) {Retardo(piRetardoBTli);}                                            // Retardo
                            }

                            lcLinea = "";

                            if(c.getString(2).trim().equals("TZ")) {
                                // Indenting by the code width lines the lot text up under the
                                // description column.
                                if(piWLIN[0]!=0) {lcLinea = MdShared.Repite(" ", piWLIN[0]);}

                                if(piWLIN[1]!=0) {lcLinea = (lcLinea + " ");}

                                // Only non-blank parts are appended, for example "LOTE:A1
                                // Cad:0125". The result is then cut or padded to the description
                                // width.
                                lcRef1 = ("LOTE:" + c.getString(3).trim());
                                if(!c.getString( 4).trim().equals("")) {lcRef1 = (lcRef1 + " Cad:" + c.getString( 4).trim());}
                                if(!c.getString( 5).trim().equals("")) {lcRef1 = (lcRef1 + " Con:" + c.getString( 5).trim());}

                                if(!c.getString(10).trim().equals("")) {lcRef1 = (lcRef1 + " Env:" + c.getString(10).trim());}
                                if(!c.getString(11).trim().equals("")) {lcRef1 = (lcRef1 + " Fab:" + c.getString(11).trim());}

                                if(lcRef1.length()>piWLIN[2]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[2]);
                                } else {
                                    lcRef1 = MdShared.RPAD(lcRef1, piWLIN[2]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[3]!=0) {lcLinea = (lcLinea + " ");}

                            } else {

                                // A zero code width leaves the code column out altogether.
                                if(piWLIN[0]!=0) {
                                    lcRef1 = c.getString(4).trim();
                                    if(lcRef1.length()>piWLIN[0]) {
                                        lcRef1 = lcRef1.substring(0, piWLIN[0]);
                                    } else {
                                        lcRef1 = MdShared.RPAD(lcRef1, piWLIN[0]);
                                    }

                                } else {
                                    lcRef1 = "";
                                }

                                lcLinea = (lcLinea + lcRef1);
                                if(piWLIN[1]!=0) {lcLinea = (lcLinea + " ");}

                                // Text columns are right-padded so they read left-aligned.
                                if(pcIDes.trim().equals("1"))   {
                                    lcRef1 = c.getString(5).trim();

                                    if(lcRef1.length()>piWLIN[2]) {
                                        lcRef1 = lcRef1.substring(0, piWLIN[2]);
                                    } else {
                                        lcRef1 = MdShared.RPAD(lcRef1, piWLIN[2]);
                                    }

                                    lcLinea = (lcLinea + lcRef1);

                                    if(piWLIN[3]!=0) {lcLinea = (lcLinea + " ");}
                                }

                            }

                            lcRef1 = "";
                            if(pcIExi.trim().equals("1"))   {
                                lcRef1 = c.getString(6).trim();
                                // Quantity columns are left-padded so the figures line up on the
                                // right. Longer values are cut, keeping their leftmost characters.
                                if(lcRef1.length()>piWLIN[4]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[4]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[4]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[5]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIAgr.trim().equals("1"))   {
                                lcRef1 = c.getString(8).trim();
                                if(lcRef1.length()>piWLIN[6]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[6]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[6]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[7]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIRes.trim().equals("1"))   {
                                lcRef1 = c.getString(9).trim();
                                if(lcRef1.length()>piWLIN[8]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[8]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[8]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[9]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcITar.trim().equals("1"))   {
                                lcRef1 = c.getString(10).trim();
                                if(lcRef1.length()>piWLIN[10]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[10]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[10]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[11]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIImp.trim().equals("1"))   {
                                lcRef1 = c.getString(11).trim();
                                if(lcRef1.length()>piWLIN[12]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[12]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[12]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[13]!=0) {lcLinea = (lcLinea + " ");}

                            }

                            lcRef1 = "";
                            if(pcIUnd.trim().equals("1"))   {
                                lcRef1 = c.getString(7).trim();
                                if(lcRef1.length()>piWLIN[14]) {
                                    lcRef1 = lcRef1.substring(0, piWLIN[14]);
                                } else {
                                    lcRef1 = MdShared.LPAD(lcRef1, piWLIN[14]);
                                }

                                lcLinea = (lcLinea + lcRef1);

                                if(piWLIN[15]!=0) {lcLinea = (lcLinea + " ");}
                            }

                            // Every row is forced to exactly 60 characters to match the separator
                            // lines.
                            if (lcLinea.length() > 60) {
                                lcLinea = lcLinea.substring(0, 60);
                            } else {
                                lcLinea = MdShared.RPAD(lcLinea, 60);
                            }

                            mmOutputStream.write((lcLinea + "\n").getBytes());
                            // The total adds fdImpo from every returned row, whatever its type.
                            ldTotal = ldTotal + c.getFloat(12);

                            if(piRetardoBTli != 0) {                        // Retardo
                                // An InterruptedException here ends printing through the general
                                // catch as code 8.
                                Thread.sleep(piRetardoBTli);
                            }

                        } while(c.moveToNext());
                    }
                    c.close();

                    // A total of zero prints no total line.
                    if(ldTotal != 0) {
                        lcLinea = (" TOTAL PRECARGA" + fFormataImp(ldTotal, piUSUImp, 2) );
                        // Padding to 59 and adding a space keeps this line at 60 characters.
                        lcLinea = (MdShared.LPAD(lcLinea, 59) + " ");

                        mmOutputStream.write((lcLinea + "\n").getBytes());

                    }

                    Retardo(piRetardoBT);

                    // Blank lines at the end push the last printed row past the tear-off edge.
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());
                    mmOutputStream.write((MdShared.Repite(" " , 60) + "\n" + "\n").getBytes());

                    // This is set only after the whole listing has been written without an
                    // exception.
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                // A null column value fails on trim() here and lands as code 7. The remaining rows
                // are not printed.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is never used, and errors travel through the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);

            String lcError;
            String lcQueHace = "";

            lcError = pcERROR_MENS;

            // Codes outside 3 to 9 leave the phase text empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcQueHace = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcQueHace = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcQueHace = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcQueHace = "(Cerrando dispositivo)";
                    break;
            }

            // The error dialog depends only on the message text, not on the code.
            if (!lcError.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcQueHace, lcError);
            } else {
                // The user must confirm that the paper came out, because successful writes do not
                // prove the printer printed.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "",true, true, true);
            }
        }

    }

}
