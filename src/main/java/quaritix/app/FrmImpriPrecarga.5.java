package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    private ProgressDialog progress;
    private ESCPOSPrinter escposPrinter;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piAge;

    private String pcITar;
    private String pcIImp;
    private String pcIAgr;
    private String pcIRes;
    private String pcIUnd;
    private String pcIDes;
    private String pcIExi;
    private int    piUSUImp;
    private String pcWTITU = "";
    private int[] piWLIN = new int[50];

    private Integer piERROR_CODE=0;                // Codigo Error
    private String  pcERROR_MENS="";               // Texto Error

    private boolean plImprimiendo=false;

    /**
     * Prints the preload listing from TmpImp on a background thread. It shows a blocking progress
     * dialog meanwhile and reports an error or asks for confirmation at the end.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... params) {

            String lcF = "";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // A new printer object is stored in the activity field on each run, replacing the
            // previous one.
            escposPrinter = new ESCPOSPrinter();

            try {

                Cursor c;

                float lnTotC;
                String lcCad;

                String lcC = "";
                String lcD = "";
                String lcR = "";
                String lcCela2 = "";
                String lcE;
                String lcT;
                String lcImp;
                String lcU;
                String lcPalabras;
                String lcX;

                float lrCoMisc = 0;

                // A message left by an earlier step stops printing. onPostExecute still runs and
                // shows that message.
                if (!pcERROR_MENS.trim().equals("")) return null;

                Retardo(piRetardoBT);

                //-------------------------------
                // Cargo Cabecera
                //-------------------------------

                CargaCABEBT();

                lrCoMisc = 0;

                lnTotC = 0;

                c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, "+
                        "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp" +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin",
                        null);

                if (c.moveToFirst()) {

                    // The header block prints once, before the first row only. With no rows
                    // nothing but the footer feed and cut are sent.
                    boolean lSACA = true;

                    do {

                        if (lSACA) {

                            // Encabezado del listado, solo antes de la primera linea
                            String lcEmp = MdShared.Repite(" ",12) + "  LISTADO PRECARGA  " + "Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ",9);
                            escposPrinter.printNormal("      " + lcEmp + "\n");

                            String lcFF = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(), 60);
                            escposPrinter.printNormal("      " + lcFF + "\n");

                            String lcLINEA = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + lcLINEA + "\n");

                            lcFF = pcWTITU;
                            escposPrinter.printNormal("      " + lcFF + "\n");

                            lcLINEA = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + lcLINEA + "\n");

                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);

                            lSACA = false;
                            lnTotC = 0;

                        }

                        // Column 2 is fcImpCond, not fcImpTip. Rows whose condition is "TZ" print
                        // a lot line. All other rows print code and description.
                        if (c.getString(2).trim().equals("TZ")) {

                            lcC = "";
                            lcD = "";
                            lcR = "";
                            lcCela2 = "";

                            // The code column is filled with blanks, so the lot text starts under
                            // the description column.
                            if (piWLIN[0] != 0) lcC = MdShared.Repite(" ",piWLIN[0]);
                            if (piWLIN[1] != 0) lcC += " ";

                            lcCela2 = "LOTE:" + c.getString(3).trim();
                            if(!c.getString(4).trim().equals("")){
                                lcCela2 = lcCela2+" Cad:" + c.getString(4).trim();
                            }
                            if(!c.getString(5).trim().equals("")){
                                lcCela2 = lcCela2+" Con:" + c.getString(5).trim();
                            }
                            // Columns 10 and 11 are the same fields that later fill the Tar and
                            // Imp columns on this row.
                            if(!c.getString(10).trim().equals("")){
                                lcCela2 = lcCela2+" Env:" + c.getString(10).trim();
                            }
                            if(!c.getString(11).trim().equals("")){
                                lcCela2 = lcCela2+" Fab:" + c.getString(11).trim();
                            }

                            // Lot text is cut or padded to the description width piWLIN[2], so it
                            // never spills into the numeric columns.
                            if(lcCela2.length() > piWLIN[2]) {
                                lcD = lcCela2.substring(0, piWLIN[2]);
                            }else {
                                lcD = MdShared.RPAD(lcCela2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0) lcD = lcD + " ";

                        }else {

                            lcC = "";
                            lcD = "";
                            lcR = "";
                            lcCela2 = "";

                            // piWLIN holds width and separator in pairs. An even index is a column
                            // width, and a nonzero odd index adds one blank after it. With
                            // piWLIN[0]=6 and piWLIN[1]=1, "AB12" becomes "AB12   " (7 chars) and
                            // "ABCDEFGH" becomes "ABCDEF ".
                            if (piWLIN[0] != 0) {

                                lcCad = c.getString(4).trim();

                                if (lcCad.length() > piWLIN[0]) {
                                    lcC = lcCad.substring(0, piWLIN[0]);
                                } else {
                                    lcC = MdShared.RPAD(lcCad, piWLIN[0]);
                                }

                            }

                            if (piWLIN[1] != 0) lcC += " ";

                            if (pcIDes.trim().equals("1")) {

                                lcCela2 = c.getString(5).trim();

                                if (lcCela2.length() > piWLIN[2]) {

                                    lcD = lcCela2.substring(0, piWLIN[2]);

                                } else {
                                    lcD = MdShared.RPAD(lcCela2, piWLIN[2]);
                                }

                                if (piWLIN[3] != 0) lcD = lcD + " ";

                            } else {

                                lcD = "";

                            }

                        }

                        // A flag of "1" turns a column on. Any other value leaves it empty, so its
                        // width drops out of the line.
                        if (pcIExi.trim().equals("1")) {

                            lcCad = c.getString(6).trim();

                            if (lcCad.length() > piWLIN[4]) {

                                lcE = lcCad.substring(0, piWLIN[4]);

                            } else {
                                lcE = MdShared.LPAD(lcCad, piWLIN[4]);
                            }

                            if (piWLIN[5] != 0) lcE = lcE + " ";

                        } else {

                            lcE = "";

                        }

                        if (pcIAgr.trim().equals("1")) {

                            lcCad = c.getString(8).trim();

                            if (lcCad.length() > piWLIN[6]) {

                                lcF = lcCad.substring(0, piWLIN[6]);

                            } else {
                                lcF = MdShared.LPAD(lcCad, piWLIN[6]);
                            }

                            if (piWLIN[7] != 0) lcF = lcF + " ";

                        } else {

                            lcF = "";

                        }

                        if (pcIRes.trim().equals("1")) {

                            lcCad = c.getString(9).trim();

                            if (lcCad.length() > piWLIN[8]) {

                                lcR = lcCad.substring(0, piWLIN[8]);

                            } else {
                                lcR = MdShared.LPAD(lcCad, piWLIN[8]);
                            }

                            if (piWLIN[9] != 0) lcR = lcR + " ";

                        }

                        if (pcITar.trim().equals("1")) {

                            lcCad = c.getString(10).trim();

                            if (lcCad.length() > piWLIN[10]) {

                                lcT = lcCad.substring(0, piWLIN[10]);

                            } else {
                                lcT = MdShared.LPAD(lcCad, piWLIN[10]);
                            }

                            if (piWLIN[11] != 0) lcT = lcT + " ";

                        } else {

                            lcT = "";

                        }

                        if (pcIImp.trim().equals("1")) {

                            lcCad = c.getString(11).trim();

                            if (lcCad.length() > piWLIN[12]) {

                                lcImp = lcCad.substring(0, piWLIN[12]);

                            } else {
                                lcImp = MdShared.LPAD(lcCad, piWLIN[12]);
                            }

                            if (piWLIN[13] != 0) lcImp = lcImp + " ";

                        } else {

                            lcImp = "";

                        }

                        if (pcIUnd.trim().equals("1")) {

                            lcCad = c.getString(7).trim();

                            if (lcCad.length() > piWLIN[14]) {

                                lcU = lcCad.substring(0, piWLIN[14]);

                            } else {
                                lcU = MdShared.LPAD(lcCad, piWLIN[14]);
                            }

                            if (piWLIN[15] != 0) lcU = lcU + " ";

                        } else {

                            lcU = "";

                        }

                        // Column order on paper is code, description, existence, Agr, Res, Tar,
                        // Imp, Und. This differs from the cursor column order.
                        lcPalabras = lcC + lcD + lcE+ lcF + lcR + lcT + lcImp + lcU;

                        // Every body line is forced to exactly 60 chars and printed after a
                        // 6-blank margin. The header and total lines use the same width.
                        if (lcPalabras.length() > 60) {
                            lcX = lcPalabras.substring(0, 60);
                        } else {
                            lcX = MdShared.RPAD(lcPalabras, 60);
                        }

                        escposPrinter.printNormal("      " + lcX + "\n");

                        // fdImpo is summed over every row, TZ lot rows included.
                        lrCoMisc = c.getFloat(12);
                        lnTotC += lrCoMisc;

                        // An interrupt here throws InterruptedException, which ends up as error
                        // code 8.
                        if (piRetardoBTli != 0) Thread.sleep(piRetardoBTli);

                    } while (c.moveToNext());

                }

                c.close();

                // The total line is skipped when the sum is zero, including when the query
                // returned no rows.
                if (lnTotC != 0) {

                    // Padded to 59 and then given one trailing blank, so the line is 60 chars wide
                    // like the body.
                    lcX = MdShared.LPAD(" TOTAL PRECARGA" + fFormataImp(lnTotC, piUSUImp, 2), 59);
                    lcX = lcX + " ";

                    escposPrinter.printNormal("      " + lcX + "\n");

                }

                //--------------------------------------
                // Fin Cuerpo
                //--------------------------------------

                //--------------------------------------
                // Cargo Pie
                //--------------------------------------

                Retardo(piRetardoBT);

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Set only once the paper cut has been sent without an exception.
                plImprimiendo=true;

            } catch (NullPointerException e) {

                piERROR_CODE=7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

            } catch (Exception e) {

                piERROR_CODE=8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

            }

            return null;

        }

        /**
         * Runs on the UI thread after doInBackground, including when it returned early because of
         * a pending message.
         */
        @Override
        protected void onPostExecute(Integer result) {

            Retardo(piRetardoBT);

            progress.dismiss();

            String lcERROR_MENS = pcERROR_MENS;

            String lcTIT = "";

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTIT = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTIT = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTIT = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTIT = "(Cerrando dispositivo)";
                    break;
                default:
                    lcTIT = "";
                    break;

            }

            // The outcome is decided by the message text, not by piERROR_CODE. A code set with an
            // empty message leads to the confirmation dialog.
            if (!lcERROR_MENS.trim().equals("")) {

                AvisoSale("ERROR IMPRESION", lcTIT, lcERROR_MENS);

            } else {

                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            }

        }

    }


}
