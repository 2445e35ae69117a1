package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpri extends Activity implements ReceiveListener {

    private ProgressDialog progress;
    private ProgressDialog progress2;

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    /* copias del documento */
    private boolean plPrimeracopia = false;

    private Agente oAgente;

    /* tiempos de espera impresion BT */
    private Integer piRetardoBT;
    private Integer piRetardoBTli;

    /**
     * One entry per page, holding that page's number of detail lines; 0 means no page. At most 50
     * pages.
     */
    private final int[] piLinporPag = new int[50];
    /**
     * Detail rows already sent in the current run, shared by all its pages; each run resets it to
     * 0 before the first row.
     */
    private int piLinYaImp;

    /**
     * Lines per sheet, used to feed to the end of each page.
     */
    private int piXXPapel;
    /**
     * piHuecoP and piHuecoG are compared with each page's line count to choose between padding and
     * the "Suma y Sigue" line.
     */
    private int piHuecoP = 0;
    private int piHuecoG = 0;

    private boolean plGasoleos = false;

    private int iImpresora = 0;

    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;

    /* ¿busca, conecta e imprime bluetooth, pdf o Whatsapp? */
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    private boolean plWhatsapp = false;

    OutputStream mmOutputStream;

    /**
     * Single-run variant: headers, every detail row and the footer, then two lines of 60 blanks.
     * It has no pages, page numbers or carry lines, and 's' rows are followed by a 60-dash line.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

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

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {

                // Nothing is printed if an earlier step (search, open, load) already left a
                // message; onPostExecute then shows that message.
                if (pcERROR_MENS.trim().equals("")) {

                    // Pauses piRetardoBT before the first write; piRetardoBTli, when non-zero,
                    // paces each following line.
                    Retardo(piRetardoBT);

                    piLinYaImp = 0;

                    /* Cabeceras */
                    Cursor cCabecs = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cCabecs.moveToFirst()) {
                        do {
                            int liLin = cCabecs.getInt(1);
                            String lcTexto = cCabecs.getString(3);

                            boolean lcTip2 = (liLin == 8);
                            if (lcTip2 & cCabecs.getString(0).trim().equals("C")) {
                                lcTexto = lcTexto + "";
                            }

                            int liLon = lcTexto.length();

                            // In this variant, 'd' header rows are written without ISOESP; 's' and
                            // plain rows go through ISOESP first.
                            if (cCabecs.getString(2).trim().equals("d")) {
                                lcTexto = lcTexto + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else if (cCabecs.getString(2).trim().equals("s")) {  /* Subrayado */
                                Font fuente = new Font();
                                fuente.setStyle(5);
                                lcTexto = ISOESP(lcTexto) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                                lcTexto = MdShared.Repite("-", 60) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else {
                                lcTexto = ISOESP(lcTexto);
                                liLon = lcTexto.length();
                                lcTexto = lcTexto + "\n";
                                mmOutputStream.write(lcTexto.getBytes());

                            }
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        } while (cCabecs.moveToNext());
                    }
                    cCabecs.close();

                    /* Lineas detalle */
                    Cursor cLineas = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cLineas.moveToFirst()) {
                        do {
                            if ((cLineas.getInt(1)) > piLinYaImp) {
                                String lcTexto = cLineas.getString(3) + "\n";
                                String lcCond = cLineas.getString(2);
                                if (lcCond.trim().equals("d")) {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                } else if (lcCond.trim().equals("s")) {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto = MdShared.Repite("-", 60) + "\n";
                                    mmOutputStream.write(lcTexto.getBytes());

                                } else {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                }
                                piLinYaImp = piLinYaImp + 1;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                cLineas.getFloat(4);
                            }
                        } while (cLineas.moveToNext());
                    }
                    cLineas.close();

                    /* Pie del documento */
                    Retardo(piRetardoBT);

                    Cursor cPies = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' " +
                            "OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' " +
                            "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if (cPies.moveToFirst()) {

                        do {

                            String lcTexto = cPies.getString(3) + "\n";
                            String lcCond = cPies.getString(2);

                            if (lcCond.trim().equals("d")) {
                                // write(int) sends a single byte, the low 8 bits of the value.
                                mmOutputStream.write(0x1F);
                                // Footer 'd' rows containing TOTAL get their blank line before the
                                // text; the others get it after.
                                if (lcTexto.contains("TOTAL")) {
                                    mmOutputStream.write("\n".getBytes());
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                } else {
                                    int liLon = lcTexto.length();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    mmOutputStream.write("\n".getBytes());
                                }

                            } else if (lcCond.trim().equals("s")) {
                                int liLon = lcTexto.length();
                                mmOutputStream.write(lcTexto.getBytes());
                                lcTexto = MdShared.Repite("-", 60) + "\n";
                                mmOutputStream.write(lcTexto.getBytes());
                            } else {
                                int liLon = lcTexto.length();
                                mmOutputStream.write(lcTexto.getBytes());
                            }

                        } while (cPies.moveToNext());

                    }
                    cPies.close();
                    String lcTexto = MdShared.Repite(" ", 60) + "\n";
                    mmOutputStream.write(lcTexto.getBytes());
                    mmOutputStream.write(lcTexto.getBytes());
                    // plEmpieza and plImprimiendo become true only when the whole document was
                    // written without an exception.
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

            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread, so this Retardo holds the screen for piRetardoBT before any
            // message appears.
            Retardo(piRetardoBT);
            String lcMens = pcERROR_MENS;
            String lcModo = "";

            switch (piERROR_CODE) {

                case 3:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcModo = "(Cerrando dispositivo)";
                    break;
            }

            // Only a non-empty message triggers AvisoSale; an error code with an empty message
            // shows nothing.
            if (!lcMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcModo, lcMens);
            }

        }

    }

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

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

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {

                if (pcERROR_MENS.trim().equals("")) {

                    Retardo(piRetardoBT);

                    int liPagina;
                    int liLineaI;
                    float lfDiferencia = (float) 0;
                    piLinYaImp = 0;

                    liPagina = 0;
                    // Each non-zero entry of piLinporPag is one page holding that many detail
                    // lines. Zero entries are skipped without ending the loop, and liPagina counts
                    // only the non-zero ones.
                    for (int i = 0; i < 50; i++) {

                        if (piLinporPag[i] != 0) {

                            liPagina = liPagina + 1;

                            /* Cabeceras */
                            Cursor cCabecs = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                                    "ORDER BY fcImpTip, fiImpLin", null);
                            liLineaI = 0;
                            if (cCabecs.moveToFirst()) {
                                do {
                                    int liLin = cCabecs.getInt(1);
                                    String lcTexto = cCabecs.getString(3);
                                    if (!plGasoleos) {
                                        boolean lcTip2 = (liLin == 8);
                                        if (lcTip2 & cCabecs.getString(0).trim().equals("C")) {
                                            lcTexto = lcTexto + "Pag:" + String.format(Locale.getDefault(), "%02d", liPagina);
                                        }
                                    }
                                    lcTexto = lcTexto + "\n";
                                    String lcCond = cCabecs.getString(2);

                                    if (lcCond.trim().equals("d")) {
                                        // Each on/off pair wraps exactly one write, so the next
                                        // row always starts with the pair closed.
                                        pDOBLESI();
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    } else if (lcCond.trim().equals("s")) {  /* Subrayado */
                                        pSUBRASI();
                                        lcTexto = ISOESP(lcTexto);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pSUBRANO();
                                    } else {
                                        lcTexto = ISOESP(lcTexto);
                                        mmOutputStream.write(lcTexto.getBytes());
                                    }
                                    liLineaI = liLineaI + 1;
                                    if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                } while (cCabecs.moveToNext());
                            }
                            cCabecs.close();

                            /* Lineas detalle */
                            Cursor cLineas = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo,fcImpT1, fcImpT2 FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                                    "ORDER BY fcImpTip, fiImpLin", null);
                            if (cLineas.moveToFirst()) {

                                int liLin;

                                liLin = 0;
                                do {
                                    // Every page re-reads all detail rows and skips those whose
                                    // fiImpLin is not above piLinYaImp. Since piLinYaImp is a
                                    // count of rows printed, not the last number seen, rows must
                                    // be numbered 1, 2, 3… across the whole document. With 5 rows
                                    // already printed, a row numbered 3 is skipped.
                                    if ((cLineas.getInt(1)) > piLinYaImp) {
                                        String lcTexto = cLineas.getString(3);
                                        String lcTipo = cLineas.getString(5);
                                        // Rows whose fcImpT1 is "13" get no newline here; the 's'
                                        // and plain branches add their own, framed by 13 leading
                                        // and 10 trailing blanks. A null fcImpT1 throws here and
                                        // ends printing with code 7.
                                        if (!lcTipo.trim().equals("13")) lcTexto = lcTexto + "\n";
                                        String lcCond = cLineas.getString(2);

                                        if (lcCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (lcCond.trim().equals("s")) {

                                            if (cLineas.getString(5).trim().equals("13") && cLineas.getString(0).trim().equals("M")) {
                                                // 13 blanks, a 29-column underlined cell and 10
                                                // blanks make a 52-column row, with the underline
                                                // limited to the text cell.
                                                String lcBlancos = MdShared.RPAD(" ", 13);
                                                mmOutputStream.write(lcBlancos.getBytes());
                                                pSUBRASI();
                                                String lcSubCol = MdShared.RPAD(cLineas.getString(3), 29);
                                                mmOutputStream.write(lcSubCol.getBytes());
                                                pSUBRANO();
                                                lcBlancos = MdShared.RPAD(" ", 10) + "\n";
                                                mmOutputStream.write(lcBlancos.getBytes());
                                            } else {
                                                pSUBRASI();
                                                mmOutputStream.write(lcTexto.getBytes());
                                                pSUBRANO();
                                            }
                                        } else {
                                            if (cLineas.getString(5).trim().equals("13")) {
                                                lcTexto = MdShared.RPAD("", 13) + lcTexto + MdShared.RPAD("", 10);
                                                lcTexto = lcTexto + "\n";
                                            }
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }
                                        piLinYaImp = piLinYaImp + 1;
                                        liLin = liLin + 1;
                                        liLineaI = liLineaI + 1;
                                        if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                                        lfDiferencia = lfDiferencia + cLineas.getFloat(4);

                                    }
                                } while (cLineas.moveToNext() && liLin < piLinporPag[i]);
                            }
                            cLineas.close();

                            // A page that filled exactly piHuecoG lines gets a "Suma y Sigue"
                            // carry line. So does a page of exactly piHuecoP lines with more pages
                            // to follow. Any other page is padded with piHuecoP minus its line
                            // count; for example, piHuecoP 40 and a last page of 25 lines gives
                            // pSALTA(15).
                            if (piLinporPag[i] == piHuecoG) /* Suma y sigue */ {
                                // lfDiferencia lives outside the page loop, so the carried figure
                                // is the running sum of fdImpo over every page printed so far, not
                                // just this one.
                                String lcTexto = " Suma y Sigue " + fFormataImp(lfDiferencia, 5, 2);
                                // Right-aligns the carry line against column 59. The leading space
                                // of lcTexto is counted in the padding and then dropped by trim.
                                lcTexto = MdShared.Repite(" ", 59 - lcTexto.length()) + lcTexto.trim();
                                mmOutputStream.write(lcTexto.getBytes());
                                // No newline is written after the carry line; liLineaI counts the
                                // text and pSALTA(1) together as one line.
                                pSALTA(1);
                                liLineaI = liLineaI + 1;
                            } else if (piLinporPag[i] != piHuecoP || piLinporPag[i + 1] == 0) {
                                if (piHuecoP - piLinporPag[i] != 0) {
                                    pSALTA(piHuecoP - piLinporPag[i]);
                                    liLineaI = liLineaI + piHuecoP - piLinporPag[i];
                                }
                            } else {  /* Suma y sigue */

                                String lcTexto = " Suma y Sigue " + fFormataImp(lfDiferencia, 5, 2);
                                lcTexto = MdShared.Repite(" ", 59 - lcTexto.length()) + lcTexto.trim();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSALTA(1);
                                liLineaI = liLineaI + 1;
                            }

                            /* Pie del documento */
                            if (piLinporPag[i + 1] == 0) {
                                Retardo(piRetardoBT);

                                Cursor cPies = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                        "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' " +
                                        "OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' " +
                                        "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'" +
                                        "ORDER BY fcImpTip, fiImpLin", null);
                                if (cPies.moveToFirst()) {
                                    do {

                                        String lcTexto = cPies.getString(3) + "\n";
                                        String lcCond = cPies.getString(2);

                                        if (lcCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pDOBLENO();
                                        } else if (lcCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(lcTexto.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }

                                        liLineaI = liLineaI + 1;

                                    } while (cPies.moveToNext());

                                }
                                cPies.close();
                                // liLineaI has counted every header, detail, filler, carry and
                                // footer line of this page, so the feed covers the rest of the
                                // piXXPapel-line sheet. Example: piXXPapel 66 with 60 lines used
                                // gives pSALTAFINAL(6).
                                if (piXXPapel - liLineaI != 0) {
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - liLineaI);
                                }
                            } else {
                                if (piXXPapel - liLineaI != 0) {
                                    Retardo(piRetardoBT);
                                    pSALTAFINAL(piXXPapel - liLineaI);
                                }
                            }
                        }
                    }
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

            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {

            Retardo(piRetardoBT);
            String lcMens = pcERROR_MENS;
            String lcModo = "";

            switch (piERROR_CODE) {
                case 3:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 4:
                    lcModo = "(Buscando dispositivo)";
                    break;
                case 5:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    lcModo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    lcModo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcModo = "(Cerrando dispositivo)";
                    break;
            }

            if (!lcMens.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", lcModo, lcMens);
            } else {
                try {
                    // The copy starts only after a print without error and only while
                    // plPrimeracopia is false. Anything copias1 throws is discarded.
                    if (!plPrimeracopia) {
                        iImpresora = 1;
                        copias1();
                    }
                } catch (Exception e) {
                }
            }

        }

    }

    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();

        }

        @Override
        protected Integer doInBackground(String... params) {
            try {

                // Codes 3 (no connection) and 4 (no device) also set pcERROR_MENS, which stops
                // onPostExecute from starting any print. An exception here is swallowed and sets
                // no message, so onPostExecute still goes on.
                if (plBT) {

                    plFind = findBT();

                    if (plFind) {

                        // Printer type 3 is taken as already open: openBT is not called and
                        // CargaDatos runs at once.
                        if (oAgente.getImpresora() != 3) {
                            plOpen = openBT();
                        } else {
                            plOpen = true;
                        }

                        if (plOpen) {
                            CargaDatos();
                        } else {
                            piERROR_CODE = 3;
                            pcERROR_MENS = "No se ha podido establecer conexion";
                        }
                    } else {
                        piERROR_CODE = 4;
                        pcERROR_MENS = "No encuentra dispositivo";
                    }
                } else if (plPDF || plWhatsapp) {

                    CargaDatos();
                }

            } catch (Exception ex) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            try {

                progress2.dismiss();

                Retardo(piRetardoBT);
                String lcMens = pcERROR_MENS;
                String lcModo = "";

                switch (piERROR_CODE) {
                    case 3:
                        lcModo = "(Error en la conexion bluetooth)";
                        break;
                    case 4:
                        lcModo = "(Buscando dispositivo)";
                        break;
                    case 5:
                        lcModo = "(Abriendo dispositivo)";
                        break;
                    case 6:
                        lcModo = "(Abriendo dispositivo)";
                        break;
                    case 7:
                        lcModo = "(Imprimiendo en dispositivo)";
                        break;
                    case 8:
                        lcModo = "(Imprimiendo en dispositivo)";
                        break;
                    case 9:
                        lcModo = "(Cerrando dispositivo)";
                        break;
                }

                if (!lcMens.trim().equals("")) {
                    AvisoSale("ERROR IMPRESION", lcModo, lcMens);
                } else {

                    // Printing or PDF starts only when no message is set. Bluetooth takes
                    // precedence when it and PDF/WhatsApp are both on.
                    if (plBT) {
                        ImpresionBT();
                    } else if (plPDF || plWhatsapp) {         /* PDF */

                        new CreandoPDF().execute();

                    }

                    // plPDF and plBT are cleared only on this path; plWhatsapp keeps its value.
                    plPDF = false;
                    plBT = false;

                }
            } catch (Exception ex) {
            }

        }

    }


}
