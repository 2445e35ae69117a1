package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Both print tasks read and write the fields below instead of returning values, so only one task
 * should run at a time.
 */
public class FrmImpri extends Activity implements ReceiveListener
{
    private CPCLPrinter cpclPrinter;
    private ESCPOSPrinter escposPrinter;

    private Integer piRetardoBT, piRetardoBTli;

	/**
	 * An empty value means no error. Any text here blocks printing and is shown to the user after
	 * the task ends.
	 */
	private String pcERROR_MENS = "";

    /**
     * Identifies the failing stage: 3-4 searching, 5-6 opening, 7-8 printing, 9 closing.
     */
    private Integer piERROR_CODE = 0;

	private boolean plEmpieza = false, plImprimiendo = false;

    /**
     * Count of rows already printed in the 'L'/'M' pass, shared by both print tasks.
     */
    private int piLinYaImp;
	
	/**
	 * Must already be open before ImprimiendoBT2 runs. A null stream throws NullPointerException
	 * on the first write, which becomes code 7.
	 */
	OutputStream mmOutputStream;
	
	private ProgressDialog progress;

    // Impresion por ESC/POS con logo previo en CPCL
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer>
    {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread, so progress must be created before the task is
            // executed. The dialog cannot be cancelled while printing.
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... urls)
        {
            String lcCond = "";
            int xx, ll;
            String lcTxLin, lcLinImp, lcTiLi;

            // New printer objects on each run. CPCL sends only the logo, and ESC/POS sends all the
            // text.
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter = new CPCLPrinter();

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                // An earlier stage that left a message here skips the whole print, and
                // onPostExecute then reports that message.
                if (pcERROR_MENS.trim().equals(""))
                {
                    //Logo en CPCL
                    Retardo(piRetardoBT);
                    // Reset on every run, because the 'L'/'M' pass below compares line numbers
                    // against it.
                    piLinYaImp = 0;
                    cpclPrinter.setForm(0, 200, 100, 350, 1);
                    cpclPrinter.setMedia(2);
                    // The logo is read from a fixed path on external storage.
                    cpclPrinter.printBitmap("//sdcard//Download//MiBaseDeDatos//logo.bmp", 1, 1);
                    cpclPrinter.printForm();

                    // Header rows print in type order C, D, F, and within each type by line
                    // number.
                    Cursor lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    boolean lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            xx = lrRg1.getInt(1);
                            lcTxLin = lrRg1.getString(3);

                            lcTiLi = lrRg1.getString(0).trim();

                            // This path appends a newline to every line. The stream path writes
                            // fcImpTx exactly as stored.
                            lcLinImp = lcTxLin+"\n";

                            lcCond = lrRg1.getString(2);
                            // A NULL fcImpCond comes back from the cursor as null, so trim()
                            // throws and the run ends as code 7. 'd' rows go out unconverted, 's'
                            // rows get a separator line after them, and any other value prints
                            // converted.
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                escposPrinter.printNormal(lcLinImp);
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    // ISOESP is applied only in this header pass. The line and
                                    // body passes send fcImpTx as stored.
                                    lcLinImp = ISOESP(lcLinImp);
                                    escposPrinter.printNormal(lcLinImp);
                                    // One space, 46 dashes and one space make 48 characters, the
                                    // same width as the blank lines below. No newline is added
                                    // here.
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    escposPrinter.printNormal(lcLinImp);
                                }
                                else
                                {
                                    lcLinImp = ISOESP(lcLinImp);
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                            }
                            // piRetardoBTli is an Integer, so a null value throws
                            // NullPointerException on unboxing and ends the run as error code 7.
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (lrRg1.moveToNext()); //Del while
                    } //ir
                    lrRg1.close();

                    //Linea
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            // Only rows whose line number exceeds the count printed so far in this
                            // pass are sent, and the count rises by one per printed row. Because
                            // rows come sorted by type and then number, 'L' rows 1 and 2 leave the
                            // count at 2, so of 'M' rows 1, 2 and 3 only row 3 prints.
                            if (lrRg1.getInt(1) > piLinYaImp)
                            {
                                lcLinImp = lrRg1.getString(3)+"\n";
                                lcCond = lrRg1.getString(2);
                                if (lcCond.trim().equals("d"))
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                                else
                                {
                                    if (lcCond.trim().equals("s"))
                                    {
                                        ll = lcLinImp.length();
                                        escposPrinter.printNormal(lcLinImp);
                                        lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                    else
                                    {
                                        ll = lcLinImp.length();
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                }
                                piLinYaImp = piLinYaImp+1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                lrRg1.getFloat(4);
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    //Cuerpo, Pie e Ivas
                    Retardo(piRetardoBT);
                    // Sorting by type puts 'N' rows ahead of 'P' to 'X', so 'N' lines come out
                    // first in this block.
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            lcLinImp = lrRg1.getString(3)+"\n";
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                // In the body, a 'd' row numbered 0 is preceded by a 48-space
                                // blank line.
                                if (lrRg1.getInt(1)== 0)
                                {
                                    escposPrinter.printNormal(MdShared.Repite(" ", 48)+"\n");
                                }
                                escposPrinter.printNormal(lcLinImp);
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    escposPrinter.printNormal(lcLinImp);
                                    // Only 's' rows of type 'X' get an extra blank line after
                                    // their separator.
                                    if (lrRg1.getString(0).equals("X"))
                                    {
                                        lcLinImp = MdShared.Repite(" ", 48)+"\n";
                                        escposPrinter.printNormal(lcLinImp);
                                    }
                                }
                                else
                                {
                                    ll = lcLinImp.length();
                                    escposPrinter.printNormal(lcLinImp);
                                }
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    // Two blank lines and four line feeds move the last text past the cutter
                    // before the cut.
                    lcLinImp = MdShared.Repite(" ", 48);
                    escposPrinter.printNormal(lcLinImp);
                    escposPrinter.printNormal(lcLinImp);
                    escposPrinter.lineFeed(4);
                    //Le meto el corte
                    escposPrinter.cutPaper();

                    // Set only when every pass finishes. An exception leaves it unchanged.
                    plImprimiendo = true;

                } //if (pcERROR_MENS.trim().equals(""))
            } //Del try
            catch (java.lang.NullPointerException ex)
            {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            catch (Exception ex)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            // Always null. The outcome travels in piERROR_CODE and pcERROR_MENS, not in the
            // result.
            return null;
        } //Del doInBackground

        @Override
        protected void onPostExecute(Integer result)
        {
            String lcOrOper = "";
            Retardo(piRetardoBT);

            progress.dismiss();

            // Codes 3 to 6 and 9 come from other stages. Any other code leaves the label empty,
            // but the dialog still appears whenever a message is set.
            switch (piERROR_CODE)
            {
                case 3 :
                case 4 : lcOrOper = "(Buscando dispositivo)";
                    break;
                case 5 :
                case 6 : lcOrOper = "(Abriendo dispositivo)";
                    break;
                case 7 :
                case 8 : lcOrOper = "(Imprimiendo en dispositivo)";
                    break;
                case 9 : lcOrOper = "(Cerrando dispositivo)";
                    break;
            } //switch (piERROR_CODE)
            if (!pcERROR_MENS.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lcOrOper, pcERROR_MENS);
            }

        } //Del onPostExecute

    } //De la clase ImprimiendoBT3

    // Impresion escribiendo directamente en el flujo de salida
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
    {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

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
        protected Integer doInBackground(String... urls)
        {
            String lcCond = "";
            int xx, ll;
            String lcTxLin, lcLinImp, lcTiLi;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                if (pcERROR_MENS.trim().equals(""))
                {
                    Retardo(piRetardoBT);

                    piLinYaImp = 0;
                    Cursor lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin", null);
                    boolean lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            xx = lrRg1.getInt(1);
                            lcTxLin = lrRg1.getString(3);
                            lcTiLi = lrRg1.getString(0).trim();

                            // No newline is added, so line breaks must already be in fcImpTx.
                            lcLinImp = lcTxLin;
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                // getBytes() encodes with the platform default charset.
                                mmOutputStream.write(lcLinImp.getBytes());
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    Font lsNeg = new Font();
                                    lsNeg.setStyle(5);
                                    lcLinImp = ISOESP(lcLinImp);
                                    mmOutputStream.write(lcLinImp.getBytes());
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    lcLinImp = ISOESP(lcLinImp);
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                            }
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (lrRg1.moveToNext()); //Del while
                    } //ir
                    lrRg1.close();

                    //Linea
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
                    // Same skip rule as in ImprimiendoBT3: a row prints only when its number
                    // exceeds the count already printed in this pass.
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            if (lrRg1.getInt(1) > piLinYaImp)
                            {
                                lcLinImp = lrRg1.getString(3);
                                lcCond = lrRg1.getString(2);
                                if (lcCond.trim().equals("d"))
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    if (lcCond.trim().equals("s"))
                                    {
                                        ll = lcLinImp.length();
                                        mmOutputStream.write(lcLinImp.getBytes());
                                        lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                        mmOutputStream.write(lcLinImp.getBytes());
                                    }
                                    else
                                    {
                                        ll = lcLinImp.length();
                                        mmOutputStream.write(lcLinImp.getBytes());
                                    }
                                }
                                // Counts printed rows, not line numbers, so the skip test works as
                                // described only when numbers run 1, 2, 3 without gaps within each
                                // type.
                                piLinYaImp = piLinYaImp+1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                lrRg1.getFloat(4);
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();

                    //Cuerpo, Pie e Ivas
                    Retardo(piRetardoBT);
                    lrRg1 = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin", null);
                    lrIr = lrRg1.moveToFirst();
                    if (lrIr)
                    {
                        do
                        {
                            lcLinImp = lrRg1.getString(3);
                            lcCond = lrRg1.getString(2);
                            if (lcCond.trim().equals("d"))
                            {
                                ll = lcLinImp.length();
                                mmOutputStream.write(lcLinImp.getBytes());
                            }
                            else
                            {
                                if (lcCond.trim().equals("s"))
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                    lcLinImp = " " + MdShared.Repite("-", 46) + " ";
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                                else
                                {
                                    ll = lcLinImp.length();
                                    mmOutputStream.write(lcLinImp.getBytes());
                                }
                            }
                        } while (lrRg1.moveToNext());
                    }
                    lrRg1.close();
                    lcLinImp = MdShared.Repite(" ", 48);
                    mmOutputStream.write(lcLinImp.getBytes());
                    mmOutputStream.write(lcLinImp.getBytes());
                    // Only the stream path sets plEmpieza. Both flags are set only after all three
                    // passes complete.
                    plEmpieza = true;
                    plImprimiendo = true;
                } //if (pcERROR_MENS.trim().equals(""))
            } //Del try
            catch (java.lang.NullPointerException ex)
            {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            catch (Exception ex)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        } //Del doInBackground

        @Override
        protected void onPostExecute(Integer result)
        {
            String lcOrOper = "";
            Retardo(piRetardoBT);

            switch (piERROR_CODE)
            {
                case 3 :
                case 4 : lcOrOper = "(Buscando dispositivo)";
                    break;
                case 5 :
                case 6 : lcOrOper = "(Abriendo dispositivo)";
                    break;
                case 7 :
                case 8 : lcOrOper = "(Imprimiendo en dispositivo)";
                    break;
                case 9 : lcOrOper = "(Cerrando dispositivo)";
                    break;
            } //switch (piERROR_CODE)
            if (!pcERROR_MENS.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lcOrOper, pcERROR_MENS);
            }

        } //Del onPostExecute

    } //De la clase ImprimiendoBT2


}
