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

/**
 * Prints the preload listing from TmpImp to an ESC/POS printer in a background task, laid out in
 * 48-character rows.
 */
public class FrmImpriPrecarga extends Activity {

    // -----------------------------------------------------------------------------------------
    private String pcWTITU      = "";
    /**
     * Column layout in pairs. An even index is a field width and a non-zero odd index adds one
     * separator space after it: 0 code, 2 description, 4 Exi, 6 Agr, 8 Res, 10 Tar, 12 Imp, 14
     * Und.
     */
    private int[] piWLIN        = new int[50];
    // =========================================================================================
    private int piUSUImp;
    private String pcIDes;
    private String pcITar;
    private String pcIImp;
    private String pcIExi;
    private String pcIRes;
    private String pcIAgr;
    private String pcIUnd;
    private int piAge;
    // -----------------------------------------------------------------------------------------
    private Integer piERROR_CODE        = 0;
    private String pcERROR_MENS         = "";
    // -----------------------------------------------------------------------------------------
    private boolean plImprimiendo       = false;
    private int piRetardoBTli;
    private int piRetardoBT;
    // -----------------------------------------------------------------------------------------
    private ProgressDialog progress;
    // -----------------------------------------------------------------------------------------
    private ESCPOSPrinter escposPrinter = null;
    // =========================================================================================
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute () {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected Integer doInBackground(String... msg) {
            float lfte01;
            String lcFinImp;
            // ----------------------------------------------------
            boolean lBucle;
            // ----------------------------------------------------
            String lcI0L0;
            String lcI0Des;
            String lcI0Exi;
            String lcI0Und;
            String lcI0Agr;
            String lcI0Res;
            String lcI0Tar;
            String lcI0Imp;
            String lcI0Lin;
            // ----------------------------------------------------
            myBBTAdapter    = new GestorBD(getApplicationContext());
            dbT             = myBBTAdapter.getWritableDatabase();
            // ----------------------------------------------------
            escposPrinter   = new ESCPOSPrinter();
            try {
                // A message already pending skips all printing. onPostExecute then reports that
                // message instead of asking for confirmation.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    // ---------------------------------------------------
                    CargaCABEBT2();
                    // ---------------------------------------------------
                    lfte01=0;
                    // Only rows of type L, M or TZ are printed, sorted by type and then line
                    // number. Column indexes used below follow this select list: 2=fcImpCond,
                    // 3=fcImpTx, 4..11=fcImpT1..fcImpT9 (no T3), 12=fdImpo.
                    final Cursor cursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",
                            null);
                    if (cursor.moveToFirst()) {
                        lBucle  = true;
                        do {
                            // The header prints once, on the first row only. An empty result
                            // prints no header and no rows, but still feeds and cuts the paper.
                            if (lBucle) {
                                // The agent number is zero-padded to three digits, so 7 prints as
                                // 007.
                                lcFinImp=MdShared.Repite(" ",9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ",6);
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),47) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=" " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=pcWTITU;
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lcFinImp=" " + MdShared.Repite("-",46) + " ";
                                escposPrinter.printNormal(lcFinImp+"\n");
                                // - - - - -
                                lBucle  = false;
                                if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }
                            }
                            // A lot line is chosen by fcImpCond (column 2) being "TZ", not by
                            // fcImpTip. It has no code column and prints the lot text in the
                            // description slot.
                            if (cursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0]!=0) {
                                    // Blank indent the width of the code column, so lot text lines
                                    // up under the description.
                                    lcI0L0=MdShared.Repite(" ",piWLIN[0]);
                                } else {
                                    lcI0L0="";
                                }
                                if (piWLIN[1]!=0) { lcI0L0=lcI0L0+" "; }
                                // - - - - -
                                // Linea de lote (Lote, Cad, Con, Env, Fab)
                                lcI0Lin="LOTE:"+cursor.getString(3).trim();
                                if (!cursor.getString(4).trim().equals("")) { lcI0Lin=lcI0Lin+" Cad:"+cursor.getString(4).trim(); }
                                if (!cursor.getString(5).trim().equals("")) { lcI0Lin=lcI0Lin+" Con:"+cursor.getString(5).trim(); }
                                if (!cursor.getString(10).trim().equals("")) { lcI0Lin=lcI0Lin+" Env:"+cursor.getString(10).trim(); }
                                if (!cursor.getString(11).trim().equals("")) { lcI0Lin=lcI0Lin+" Fab:"+cursor.getString(11).trim(); }
                                if (lcI0Lin.length()>piWLIN[2]) {
                                    lcI0Des=lcI0Lin.substring(0,piWLIN[2]);
                                } else {
                                    // Text columns are right-padded instead, so they align left.
                                    lcI0Des=MdShared.RPAD(lcI0Lin,piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) { lcI0Des=lcI0Des+" "; }
                            } else {
                                // A zero code width omits the column entirely instead of printing
                                // an empty field.
                                if (piWLIN[0]!=0) {
                                    lcI0Lin=cursor.getString(4).trim();
                                    if (lcI0Lin.length()>piWLIN[0]) {
                                        lcI0L0=lcI0Lin.substring(0,piWLIN[0]);
                                    } else {
                                        lcI0L0=MdShared.RPAD(lcI0Lin,piWLIN[0]);
                                    }
                                } else {
                                    lcI0L0="";
                                }
                                if (piWLIN[1]!=0) { lcI0L0=lcI0L0+" "; }
                                // - - - - -
                                if (pcIDes.trim().equals("1")) {
                                    lcI0Lin=cursor.getString(5).trim();
                                    if (lcI0Lin.length()>piWLIN[2]) {
                                        lcI0Des=lcI0Lin.substring(0,piWLIN[2]);
                                    } else {
                                        lcI0Des=MdShared.RPAD(lcI0Lin,piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0) { lcI0Des=lcI0Des+" "; }
                                } else {
                                    lcI0Des="";
                                }
                            }
                            // - - - - -
                            if (pcIExi.trim().equals("1")) {
                                lcI0Lin=cursor.getString(6).trim();
                                // Numeric columns are cut to width or left-padded, so figures
                                // align right. With width 5, "3" becomes "    3".
                                if (lcI0Lin.length()>piWLIN[4]) {
                                    lcI0Exi=lcI0Lin.substring(0,piWLIN[4]);
                                } else {
                                    lcI0Exi=MdShared.LPAD(lcI0Lin,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0) { lcI0Exi=lcI0Exi+" "; }
                            } else {
                                lcI0Exi="";
                            }
                            if (pcIAgr.trim().equals("1")) {
                                lcI0Lin=cursor.getString(8).trim();
                                if (lcI0Lin.length()>piWLIN[6]) {
                                    lcI0Agr=lcI0Lin.substring(0,piWLIN[6]);
                                } else {
                                    lcI0Agr=MdShared.LPAD(lcI0Lin,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0) { lcI0Agr=lcI0Agr+" "; }
                            } else {
                                lcI0Agr="";
                            }
                            if (pcIRes.trim().equals("1")) {
                                lcI0Lin=cursor.getString(9).trim();
                                if (lcI0Lin.length()>piWLIN[8]) {
                                    lcI0Res=lcI0Lin.substring(0,piWLIN[8]);
                                } else {
                                    lcI0Res=MdShared.LPAD(lcI0Lin,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0) { lcI0Res=lcI0Res+" "; }
                            } else {
                                lcI0Res="";
                            }
                            if (pcITar.trim().equals("1")) {
                                lcI0Lin=cursor.getString(10).trim();
                                if (lcI0Lin.length()>piWLIN[10]) {
                                    lcI0Tar=lcI0Lin.substring(0,piWLIN[10]);
                                } else {
                                    lcI0Tar=MdShared.LPAD(lcI0Lin,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0) { lcI0Tar=lcI0Tar+" "; }
                            } else {
                                lcI0Tar="";
                            }
                            if (pcIImp.trim().equals("1")) {
                                lcI0Lin=cursor.getString(11).trim();
                                if (lcI0Lin.length()>piWLIN[12]) {
                                    lcI0Imp=lcI0Lin.substring(0,piWLIN[12]);
                                } else {
                                    lcI0Imp=MdShared.LPAD(lcI0Lin,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0) { lcI0Imp=lcI0Imp+" "; }
                            } else {
                                lcI0Imp="";
                            }
                            if (pcIUnd.trim().equals("1")) {
                                lcI0Lin=cursor.getString(7).trim();
                                if (lcI0Lin.length()>piWLIN[14]) {
                                    lcI0Und=lcI0Lin.substring(0,piWLIN[14]);
                                } else {
                                    lcI0Und=MdShared.LPAD(lcI0Lin,piWLIN[14]);
                                }
                                if (piWLIN[15]!=0) { lcI0Und=lcI0Und+" "; }
                            } else {
                                lcI0Und="";
                            }
                            // ---------------------------------------------------------
                            lcI0Lin=lcI0L0 + lcI0Des + lcI0Exi + lcI0Agr + lcI0Res + lcI0Tar + lcI0Imp +  lcI0Und;
                            // Every printed row is forced to exactly 48 characters. Longer rows
                            // lose their tail and shorter ones are padded with spaces.
                            if (lcI0Lin.length() > 48) {
                                lcI0Lin = lcI0Lin.substring(0, 48);
                            } else {
                                lcI0Lin = MdShared.RPAD(lcI0Lin, 48);
                            }
                            // ---------------------------------------------------------
                            escposPrinter.printNormal(lcI0Lin+"\n");
                            // ---------------------------------------------------------
                            lfte01=lfte01+cursor.getFloat(12);
                            // ---------------------------------------------------------
                            if (piRetardoBTli != 0) { Thread.sleep(piRetardoBTli); }
                            // ---------------------------------------------------------
                            lcI0Tar="";
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The total line is skipped when the sum is exactly zero.
                    if (lfte01 != 0) {
                        lcFinImp=MdShared.LPAD(" TOTAL PRECARGA"+fFormataImp(lfte01, piUSUImp,2),47)+" ";
                        escposPrinter.printNormal(lcFinImp+"\n");
                    }
                    Retardo(piRetardoBT);
                    // ---------------------------------------------------------
                    lcFinImp=" " + MdShared.Repite(" ",46) + " ";
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.printNormal(lcFinImp+"\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Set only after the whole document, including the cut, was sent without an
                    // exception.
                    plImprimiendo=true;
                }
            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
                // EXCEPCION EN LA IMPRESIÓN
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
                // EXCEPCION EN LA IMPRESIÓN
            }
            // The result is always null. Outcome is carried in piERROR_CODE and pcERROR_MENS.
            return null;
        }
        @Override
        protected void onPostExecute(Integer result) {
            String  lcMensaTit="";
            String  lcMensaje;
            Retardo(piRetardoBT);
            // ---------------------------------------------------------
            progress.dismiss();
            // ---------------------------------------------------------
            lcMensaje=pcERROR_MENS;
            // Codes 3 to 6 and 9 are set outside this task. Any other code leaves the title empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcMensaTit = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcMensaTit = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcMensaTit = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcMensaTit = "(Cerrando dispositivo)";
                    break;
            }
            // ---------------------------------------------------------
            if (!lcMensaje.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",lcMensaTit, lcMensaje);
            } else {
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?"
                        ,"",true,true,true);
            }
        }
    }
}
