package quaritix.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Actividad que gestiona la impresion de un documento de recarga por impresora Bluetooth.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener  {
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private String pcAgru;
    private String pcFechaRecarga;
    private String pcHoraRecarga;
    private String pcIAgr;
    private String pcIDes;
    private String pcIExi;
    private String pcIImp;
    private String pcIRes;
    private String pcITar;
    private String pcIUnd;
    private String pcShEmisor;
    private String pcShLicencia;
    private int piAge;
    int piRecarga;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piXXCorte;
    private int piXXPapel;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcWTITU;
    /**
     * Field layout for the columns, in pairs: an even index holds the width and the next odd
     * index, when nonzero, adds one separating space. The pairs are code 0-1, description 2-3,
     * existencias 4-5, agr 6-7, res 8-9, tar 10-11, imp 12-13 and und 14-15. Text longer than the
     * width is cut to the width, and shorter text is padded to it.
     */
    private final int[] piWLIN;
    private String pcTXTCAB1;
    private String pcTXTCAB2;
    private String pcTXTCAB3;
    private String pcTXTCAB4;
    private String pcTXTCAB5;
    private String pcAccion;

    /**
     * Sends the recharge listing row by row from TmpImp to the Bluetooth stream, counting lines to
     * break pages. Errors are recorded in piERROR_CODE and pcERROR_MENS rather than thrown.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;
        @Override
        protected Integer doInBackground(String... strings) {

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            Cursor dbC;
            try {
                // Printing runs only when no earlier step left an error message. Otherwise
                // onPostExecute reports that error.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT();
                    String lcComm="";
                    String lcTexto="";
                    int liCont=0;
                    int liSalta=0;
                    float liImpLi =0;
                    int liBultos=0;
                    // Column indexes used below follow this select list: 2 is fcImpCond, 3
                    // fcImpTx, 4-11 fcImpT1..fcImpT9 without T3, and 12 fdImpo. The rows come
                    // grouped by fcImpTip and, within each type, in fiImpLin order.
                    dbC =  dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                            "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'" +
                            "ORDER BY fcImpTip, fiImpLin", null);
                    if(dbC.moveToFirst()){
                        int liLiActu=0;
                        // numero de la ultima linea enviada, para retomar tras reconectar
                        int liUltLin = 0;
                        boolean plCabeza=true;
                        do{
                            // The first page header is written once, before the first row.
                            // liLiActu is the page number and starts at 1.
                            if (plCabeza){
                                liLiActu++;
                                // These licences start each page with two blank 60-character
                                // lines, which count toward the page length.
                                if (pcShLicencia.trim().equals("CDM")||
                                        pcShLicencia.trim().equals("ETT") ||
                                        pcShLicencia.trim().equals("CGM") ||
                                        pcShLicencia.trim().equals("BRR")){
                                    lcTexto=MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto=MdShared.Repite(" ", 60);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    liCont += 2;
                                }
                                // For DSG, each configured header text that is blank is skipped
                                // and not counted.
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (! pcTXTCAB1.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB1,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB2.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB2,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB3.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB3,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB4.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB4,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                    if (! pcTXTCAB5.trim().equals("")) {
                                        lcTexto = MdShared.RPAD(pcTXTCAB5,60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont++;
                                    }
                                }

                                // The number is zero-padded to three digits, so recarga 7 prints
                                // as "007".
                                lcTexto="LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d", piRecarga) + ")";
                                lcTexto = lcTexto + MdShared.Repite(" ", 9 );
                                lcTexto = lcTexto + "Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")";
                                lcTexto = lcTexto + MdShared.Repite(" ", 9 );
                                lcTexto = lcTexto + "Emisor(" + pcShEmisor + ")";
                                lcTexto= MdShared.LPAD(lcTexto, 60);
                                mmOutputStream.write(lcTexto.getBytes());
                                liCont++;
                                lcTexto = "Fecha :" + pcFechaRecarga.trim() + "  ";
                                // Only on the first page does COR omit the hour.
                                if (!pcShLicencia.trim().equals("COR"))
                                    lcTexto=lcTexto + pcHoraRecarga.trim();
                                // The page number is right-aligned in three places, so page 2
                                // prints as "  2".
                                lcTexto = lcTexto + "  PAG :" + String.format(Locale.getDefault(),"%3d", liLiActu);
                                lcTexto=MdShared.LPAD(lcTexto, 60);
                                // pSUBRASI and pSUBRANO bracket a single write. Keep the pair
                                // together if that write moves.
                                pSUBRASI();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSUBRANO();
                                liCont++;
                                lcTexto = pcWTITU;
                                // The title is forced to exactly 60 characters: longer titles are
                                // cut and shorter ones padded.
                                if (lcTexto.length() > 60)
                                    lcTexto = lcTexto.substring(0, 60);
                                else
                                    lcTexto = MdShared.RPAD(lcTexto, 60);
                                pSUBRASI();
                                mmOutputStream.write(lcTexto.getBytes());
                                pSUBRANO();
                                liCont++;
                                // The per-line delay applies only when it is configured as
                                // nonzero.
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                                plCabeza = false;
                            }
                            String lcDescri;
                            // The row layout depends on fcImpCond (column 2), not on fcImpTip.
                            // "TZ" and lowercase "ces" are condition values and are not the same
                            // thing as the CES licence.
                            if (dbC.getString(2).trim().equals("TZ") ) {
                                lcTexto="";
                                // A TZ row leaves the code column blank so its Cad/Con/Env/Fab
                                // text starts under the description column.
                                if (piWLIN[0] != 0)
                                    lcTexto = MdShared.Repite(" ",piWLIN[0]);
                                if (piWLIN[1] != 0)
                                    lcTexto = lcTexto + " ";

                                String lcLiTz = "";
                                if (!dbC.getString(4).trim().equals(""))
                                    lcLiTz = lcLiTz + " Cad:" + dbC.getString(4).trim();
                                if (!dbC.getString(5).trim().equals(""))
                                    lcLiTz = lcLiTz + " Con:" + dbC.getString(5).trim();
                                if (!dbC.getString(10).trim().equals(""))
                                    lcLiTz = lcLiTz + " Env:" + dbC.getString(10).trim();
                                if (!dbC.getString(11).trim().equals(""))
                                    lcLiTz = lcLiTz + " Fab:" + dbC.getString(11).trim();
                                if (lcLiTz.length() > piWLIN[2])
                                    lcDescri = lcLiTz.substring(0, piWLIN[2]);
                                else
                                    lcDescri = MdShared.RPAD(lcLiTz, piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    lcDescri = lcDescri + " ";
                            }else
                                if (dbC.getString(2).trim().equals("ces")) {
                                    // "ces" rows print fcImpTx at 30 characters between pDOBLESI
                                    // and pDOBLENO. fiImpLin 2 uses LPAD and every other line uses
                                    // RPAD. These rows skip the column block below.
                                    if (dbC.getInt(1) != 2) {
                                        pDOBLESI();
                                        lcTexto = MdShared.RPAD(dbC.getString(3), 30);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        pDOBLESI();
                                        lcTexto = MdShared.LPAD(dbC.getString(3), 30);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        pDOBLENO();
                                    }
                                    lcDescri="";
                                }
                                else {
                                    lcTexto = "";
                                    if (piWLIN[0] != 0) {
                                        String cTexto = dbC.getString(4).trim();
                                        if (cTexto.length() > piWLIN[0])
                                            lcTexto = lcTexto + cTexto.substring(0, piWLIN[0]);
                                        else
                                            lcTexto = lcTexto + MdShared.RPAD(cTexto, piWLIN[0]);
                                    }
                                    if (piWLIN[1] != 0)
                                        lcTexto = lcTexto + " ";

                                    lcDescri = "";
                                    if (pcIDes.trim().equals("1")) {

                                        String cTexto=dbC.getString(5).trim();
                                        if (cTexto.length() > piWLIN[2])
                                            lcDescri = cTexto.substring(0, piWLIN[2]);
                                        else
                                            lcDescri = MdShared.RPAD(cTexto, piWLIN[2]);
                                        if (piWLIN[3] != 0)
                                            lcDescri = lcDescri + " ";
                                    }
                                }

                            if ( ! dbC.getString(2).trim().equals("ces")) {
                                String lcLinea;
                                String lcExi = "";
                                String lcAgr = "";
                                String lcRes = "";
                                String lcTar = "";
                                String lcImp = "";
                                String lcUnd = "";
                                if (pcShLicencia.trim().equals("CES")) {
                                    if (pcIExi.trim().equals("1")) {
                                        String cTexto = dbC.getString(6).trim();

                                        if (cTexto.length() > piWLIN[4])
                                            lcExi = cTexto.substring(0, piWLIN[4]);
                                        else
                                            lcExi = MdShared.LPAD(cTexto, piWLIN[4]);
                                        if (piWLIN[5] != 0)
                                            lcExi = lcExi + " ";
                                    }
                                    if (pcIAgr.trim().equals("1")) {
                                        String cTexto = dbC.getString(8).trim();
                                        if (cTexto.length() > piWLIN[6])
                                            lcAgr = cTexto.substring(0, piWLIN[6]);
                                        else
                                            lcAgr = MdShared.LPAD(cTexto, piWLIN[6]);
                                        if (piWLIN[7] != 0)
                                            lcAgr = lcAgr + " ";
                                        // Bultos are summed only for the Logistica group and never
                                        // for TZ rows. The sum parses the text after it has been
                                        // cut to piWLIN[6], so "1200" at width 3 adds 120. Text
                                        // that is not an integer throws NumberFormatException,
                                        // which ends the run with code 8.
                                        if (! lcAgr.trim().equals("") &&
                                                pcAgru.trim().equals("Logistica") &&
                                                ! dbC.getString(2).trim().equals("TZ"))
                                            liBultos = liBultos + Integer.parseInt(lcAgr.trim());
                                    }
                                    if (pcIRes.trim().equals("1")) {

                                        String cTexto = dbC.getString(9).trim();
                                        if (cTexto.length() > piWLIN[8])
                                            lcRes = cTexto.substring(0, piWLIN[8]);
                                        else
                                            lcRes = MdShared.LPAD(cTexto, piWLIN[8]);
                                        if (piWLIN[9] != 0)
                                            lcRes = lcRes + " ";
                                    }

                                    if (pcITar.trim().equals("1")) {

                                        String cTexto = dbC.getString(10).trim();
                                        if (cTexto.length() > piWLIN[10])
                                            lcTar = cTexto.substring(0, piWLIN[10]);
                                        else
                                            lcTar = MdShared.LPAD(cTexto, piWLIN[10]);
                                        if (piWLIN[11] != 0)
                                            lcTar = lcTar + " ";
                                    }

                                    if (pcIImp.trim().equals("1")) {
                                        String cTexto = dbC.getString(11).trim();
                                        if (cTexto.length() > piWLIN[12])
                                            lcImp = cTexto.substring(0, piWLIN[12]);
                                        else
                                            lcImp = MdShared.LPAD(cTexto, piWLIN[12]);
                                        if (piWLIN[13] != 0)
                                            lcImp = lcImp + " ";
                                    }

                                    if (pcIUnd.trim().equals("1")) {
                                        String cTexto=dbC.getString(7).trim();

                                        if (cTexto.length() > piWLIN[14])
                                            lcUnd = cTexto.substring(0, piWLIN[14]);
                                        else
                                            lcUnd = MdShared.LPAD(cTexto,piWLIN[14]);
                                        if (piWLIN[15] != 0)
                                            lcUnd = lcUnd + " ";
                                    }

                                    // en CES los bultos van antes que las existencias
                                    lcLinea = lcComm + lcTexto + lcDescri + lcAgr + lcExi + lcRes + lcTar + lcImp + lcUnd +
                                            (dbC.getString(3).trim().equals("") ? "": "  " + dbC.getString(3).trim());

                                    if (lcLinea.length() > 60)
                                        lcLinea = lcLinea.substring(0, 60);
                                } else {

                                    if (pcIExi.trim().equals("1")) {

                                        String cTexto=dbC.getString(6).trim();

                                        if (cTexto.length() > piWLIN[4])
                                            lcExi = cTexto.substring(0, piWLIN[4]);
                                        else
                                            lcExi = MdShared.LPAD(cTexto, piWLIN[4]);
                                        if (piWLIN[5] != 0)
                                            lcExi = lcExi + " ";
                                    }
                                    if (pcIAgr.trim().equals("1")) {
                                        String cTexto = dbC.getString(8).trim();
                                        if (cTexto.length() > piWLIN[6])
                                            lcAgr = cTexto.substring(0, piWLIN[6]);
                                        else
                                            lcAgr = MdShared.LPAD(cTexto, piWLIN[6]);
                                        if (piWLIN[7] != 0)
                                            lcAgr = lcAgr + " ";

                                        if (! lcAgr.trim().equals("") &&
                                                pcAgru.trim().equals("Logistica") &&
                                                ! dbC.getString(2).trim().equals("TZ"))
                                            liBultos = liBultos + Integer.parseInt(lcAgr.trim());
                                    }

                                    if (pcIRes.trim().equals("1")) {
                                        String cTexto=dbC.getString(9).trim();
                                        if (cTexto.length() > piWLIN[8])
                                            lcRes = cTexto.substring(0, piWLIN[8]);
                                        else
                                            lcRes = MdShared.LPAD(cTexto,piWLIN[8]);
                                        if (piWLIN[9] != 0)
                                            lcRes = lcRes + " ";
                                    }

                                    if (pcITar.trim().equals("1")) {
                                        String cTexto = dbC.getString(10).trim();
                                        if (cTexto.length() > piWLIN[10])
                                            lcTar = cTexto.substring(0, piWLIN[10]);
                                        else
                                            lcTar = MdShared.LPAD(cTexto, piWLIN[10]);
                                        if (piWLIN[11] != 0)
                                            lcTar = lcTar + " ";
                                    }

                                    if (pcIImp.trim().equals("1")) {
                                        String cTexto = dbC.getString(11).trim();
                                        if (cTexto.length() > piWLIN[12])
                                            lcImp = cTexto.substring(0, piWLIN[12]);
                                        else
                                            lcImp = MdShared.LPAD(cTexto, piWLIN[12]);
                                        if (piWLIN[13] != 0)
                                            lcImp = lcImp + " ";
                                    }
                                    if (pcIUnd.trim().equals("1")) {
                                        String cTexto = dbC.getString(7).trim();
                                        if (cTexto.length() > piWLIN[14])
                                            lcUnd = cTexto.substring(0, piWLIN[14]);
                                        else
                                            lcUnd = MdShared.LPAD(cTexto, piWLIN[14]);
                                        if (piWLIN[15] != 0)
                                            lcUnd = lcUnd + " ";
                                    }

                                    lcLinea = lcComm + lcTexto + lcDescri + lcExi + lcAgr + lcRes + lcTar + lcImp + lcUnd +
                                            (dbC.getString(3).trim().equals("") ? "": dbC.getString(3).trim());
                                }
                                // Every line is cut or padded to 60 characters, so each write is a
                                // single count in liCont.
                                if (lcLinea.length() > 60)
                                    lcLinea = lcLinea.substring(0, 60);
                                else
                                    if (lcDescri.trim().equals("")) {
                                        lcLinea = lcLinea + MdShared.Repite(" ", 60 - lcLinea.length());
                                    }
                                    else{
                                        lcLinea = MdShared.RPAD(lcLinea, 60);
                                    }

                                try {
                                    mmOutputStream.write(lcLinea.getBytes());
                                    // The last line sent is recorded only after the write
                                    // succeeds, and the reconnect search uses this value.
                                    liUltLin = dbC.getInt(1);
                                    lcComm="";
                                    liSalta=0;
                                }catch (Exception e){
                                    // se reconecta y se busca la linea desde la que continuar
                                    lcComm="Reconnect";
                                    mmSocket.connect();
                                    dbC.close();
                                    dbC =  dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                                                "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                                "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'" +
                                            "ORDER BY fcImpTip, fiImpLin", null);
                                    // Set to 1 only when the resume row is found. That makes the
                                    // step below skip counting and totals for the line whose write
                                    // failed.
                                    liSalta=0;
                                    if (dbC.moveToFirst()){
                                        do {
                                            if (dbC.getInt(1) == liUltLin-3)
                                                liSalta=1;
                                        } while (dbC.moveToNext() && liSalta==0);
                                    }
                                }
                            }
                            else
                                liSalta=0;
                            // Only lines that were written, plus "ces" rows, count toward the page
                            // and add fdImpo (column 12) to the running total.
                            if (liSalta==0) {
                                liCont++;
                                liImpLi=liImpLi+dbC.getFloat(12);
                                if (piRetardoBTli != 0)
                                    Retardo(piRetardoBTli);
                                // Page break threshold is piXXPapel - piXXCorte - 3, two lines
                                // less for DSG. With 66 and 6 the break comes after 57 lines, or
                                // 55 for DSG.
                                if (liCont > (piXXPapel - piXXCorte - 3) - (pcShLicencia.trim().equals("DSG") ? 2 : 0)) {
                                    liLiActu++;
                                    // A zero total prints no "Suma y Sigue" line, so the feed is
                                    // one line longer to compensate. With piXXCorte 6 the feed is
                                    // 8 with a subtotal and 9 without, and 10 and 11 for DSG.
                                    if (liImpLi != 0){
                                        if (!dbC.getString(2).trim().equals("ces")) {
                                            lcTexto = " Suma y Sigue " + fFormataImp(liImpLi, 5, 2);
                                            lcTexto = MdShared.LPAD(lcTexto, 60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                        }
                                        if (pcShLicencia.trim().equals("DSG"))
                                            pSALTA(piXXCorte  + 4);
                                        else
                                            pSALTA(piXXCorte + 2);
                                    }
                                    else
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 5);
                                    else
                                        pSALTA(piXXCorte + 3);
                                    liCont=0;

                                    if (pcShLicencia.trim().equals("CDM")||
                                            pcShLicencia.trim().equals("ETT") ||
                                            pcShLicencia.trim().equals("CGM") ||
                                            pcShLicencia.trim().equals("BRR")){
                                        lcTexto=MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        lcTexto=MdShared.Repite(" ", 60);
                                        mmOutputStream.write(lcTexto.getBytes());
                                        liCont += 2;
                                    }
                                    if (pcShLicencia.trim().equals("DSG")) {
                                        if (! pcTXTCAB1.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB1,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB2.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB2,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB3.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB3,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB4.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB4,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                        if (! pcTXTCAB5.trim().equals("")) {
                                            lcTexto = MdShared.RPAD(pcTXTCAB5,60);
                                            mmOutputStream.write(lcTexto.getBytes());
                                            liCont++;
                                        }
                                    }
                                    // The continuation header differs from the first page. It has
                                    // no Agente/Emisor part, always prints the hour (even for COR)
                                    // and writes pcWTITU without cutting it to 60.
                                    lcTexto = MdShared.Repite(" ", 20);
                                    lcTexto = lcTexto + "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d", piRecarga) + ")"+
                                            MdShared.Repite(" ", 20);
                                    mmOutputStream.write(lcTexto.getBytes());
                                    lcTexto = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim() +"  PAG :" + String.format(Locale.getDefault(),"%3d", liLiActu);
                                    lcTexto=MdShared.LPAD(lcTexto, 60);
                                    pSUBRASI();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    pSUBRANO();
                                    lcTexto = pcWTITU;
                                    pSUBRASI();
                                    mmOutputStream.write(lcTexto.getBytes());
                                    pSUBRANO();
                                    // Three header lines are counted here, in addition to any
                                    // blank or DSG lines counted above.
                                    liCont++;
                                    liCont++;
                                    liCont++;
                                    if (piRetardoBTli != 0)
                                        Retardo(piRetardoBTli);
                                }
                            }
                        }while (dbC.moveToNext());
                    }
                    dbC.close();
                    // Totals print only when the running amount is nonzero and the licence is not
                    // CES. TOTAL BULTOS is printed only for the Logistica group.
                    if (liImpLi != 0 && ! pcShLicencia.trim().equals("CES")){
                        if (pcAgru.trim().equals("Logistica")) {
                            lcTexto="TOTAL BULTOS   " + liBultos;
                            lcTexto=MdShared.RPAD(lcTexto, 60);
                            mmOutputStream.write(lcTexto.getBytes());

                            liCont++;
                        }
                        lcTexto = " TOTAL RECARGA " + fFormataImp(liImpLi, 5, 2);
                        lcTexto = MdShared.LPAD(lcTexto, 60);
                        mmOutputStream.write(lcTexto.getBytes());

                        liCont++;
                    }
                    Retardo(piRetardoBT);
                    // Feeds the rest of the page: with 66 lines of paper and 40 used, 26 more are
                    // fed.
                    pSALTAFINAL(piXXPapel - liCont);
                    // Both flags are set only when the whole listing was sent without an
                    // exception.
                    plEmpieza=true;
                    plImprimiendo=true;
                }
            } catch (NullPointerException e) {
                // A NullPointerException is reported as code 7 and any other exception as code 8.
                // Both messages start with "Imprimiendo ".
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }catch (Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is never used. onPostExecute reads piERROR_CODE and pcERROR_MENS instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Retardo(piRetardoBT);
            String lcMens = "";
            lcMens = pcERROR_MENS;
            String pcWMSG = "";
            // Codes 3-6 and 9 come from other stages. Any code not listed leaves the stage label
            // empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    pcWMSG="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    pcWMSG="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    pcWMSG="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    pcWMSG="(Cerrando dispositivo)";
            }
            // A non-blank message means failure, and the confirmation dialog appears only when
            // none was recorded.
            if (! lcMens.trim().equals("") )
                AvisoSale("ERROR IMPRESION", pcWMSG, lcMens);
            else {
                pcAccion="Salir";
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?"
                        , "", true, true, true);
            }
        }
    }
}
