package quaritix.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener {
    private General oGeneral;
    private Agente oAgente;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;

    private String pcShEmisor;
    private String pcShLicencia;
    private boolean plSD;
    private String pcIImp;

    private int piXXPapel;
    private String pcWTITU;

    private boolean plUSUImpPress;
    private int piUSUTipAgru;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private boolean plUSUSepCod, plUSUSepDes, plUSUSepTip, plUSUSepCan, plUSUSepPre, plUSUSepDto, plUSUSepImp, plUSUSepLog;
    private boolean plUSUDto;
    private final int[] piLinporPag = new int[50];

    private float pdTOTAL;

    private int piXXLin;
    private int piXXCab;
    private int piXXCorte;
    private int piXXLibre;
    private int piXXPie;

    private String pcTXTCAB1;
    private String pcTXTCAB2;
    private String pcTXTCAB3;
    private String pcTXTCAB4;
    private String pcTXTCAB5;
    private String pcTXTPIE1;

    private int piHuecoP = 0;
    private int piHuecoG = 0;

    private boolean plUSULotSub;

    private final String[] pcWL;
    private final int[] piWLIN;

    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;

    private BluetoothPort bluetoothPort;

    private GestorAlmacenTRZ gestorALMTRZ;
    private float pdBultos;

    private boolean CargaPIE1() {
        boolean vCargaPIE = false;
        String pcLIN;

        try {
            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "", "",
                        "", "", "", "", "",
                        "", "", "", "",
                        "", "", 0, 0,
                        0, "");
            }

            if (pcShLicencia.trim().equals("CES")) {
                // The cast drops the fraction, so 3.7 packages print as 3.
                pcLIN = "TOTAL BULTOS    " + (int) pdBultos;
                gestorIMP.GrabaTmp("T", 1, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 2, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "VENDEDOR:";
                gestorIMP.GrabaTmp("T", 3, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0, "");

                pcLIN = "KM:";
                gestorIMP.GrabaTmp("T", 4, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");

                pcLIN = "GASOIL:";
                gestorIMP.GrabaTmp("T", 5, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0,
                        "");

                pcLIN = "FIRMA:";
                gestorIMP.GrabaTmp("T", 6, "ces", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        0, 0, 0,
                        "");
            }
            // Returns true unless writing a line throws; a null pcIImp or pcShLicencia also ends
            // in false.
            vCargaPIE = true;
        } catch (Exception ignored){
        }

        return vCargaPIE;
    }

    private boolean CargaPIE2() {
        boolean vCargaPIE = false;
        String pcLIN;

        try {

            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "", "",
                        "", "", "", "", "",
                        "", "", "", "",
                        "", "", 0, 0,
                        0, "");
            }
            vCargaPIE = true;
        } catch (Exception ignored) {
        }
        return vCargaPIE;
    }

    private boolean CargaPIEEpson() {
        String pcLIN;

        boolean vCargaPIE = false;

        try {
            if (pcIImp.trim().equals("1")) {
                pcLIN = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", pcLIN, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "",
                        "", 0, 0,
                        0, "");
            }

            vCargaPIE = true;

        } catch (Exception ignored) {
        }

        return vCargaPIE;
    }

    private void CargaParamCAB() {
        try {
            // The agent code is padded to three digits, so 7 is matched as "007".
            String pcSql = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d",
                    oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
            Cursor cr = db.rawQuery(pcSql, null);
            if (cr.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, so they follow the table's
                    // column order; when several rows match, the last one wins.
                    pcTXTCAB1 = cr.getString(2);
                    pcTXTCAB2 = cr.getString(3);
                    pcTXTCAB3 = cr.getString(4);
                    pcTXTCAB4 = cr.getString(5);
                    pcTXTCAB5 = cr.getString(6);

                    pcTXTPIE1 = cr.getString(7);
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamUSU() {
        try {
            // Every setting is read from a fixed position in the agent texts; a text shorter than
            // 24 characters throws, and every setting after that point keeps its earlier value.
            piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());
            if (oAgente.getLIN().substring(2, 3).equals("1")) plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            @SuppressWarnings("unused") boolean plUSUDes = oAgente.getLIN().substring(5, 6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // A "0" here, not a "1", turns the discount column on. Like the separator flags, it is
            // only ever set to true here.
            if (oAgente.getLIN().substring(11, 12).equals("0")) plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            int piUSUTipPrec = StringToInteger(oAgente.getLIN().substring(17, 19));
            if (oAgente.getLIN().substring(15, 16).equals("1")) plUSUSepDes = true;
            if (oAgente.getLIN().substring(16, 17).equals("1")) plUSUSepLog = true;
            if (oAgente.getLIN().substring(17, 18).equals("1")) plUSUSepCan = true;
            if (oAgente.getLIN().substring(18, 19).equals("1")) plUSUSepPre = true;
            if (oAgente.getLIN().substring(19, 20).equals("1")) plUSUSepDto = true;
            if (oAgente.getLIN().substring(20, 21).equals("1")) plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) plUSULotSub = true;
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN() {     //  SEPARADOR + LIN
        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);

            pcWL[1] = " ";          // Caracter de separación
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[12] = "";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";                    // Caracter de separación
            pcWL[7] = "      " + MdShared.Repite(" ", 50);   // 05 + 1 + deciPre
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50); // 05 + 1 + deciDto
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                // Printing with the press option makes the code column 4 characters wider.
                piWLIN[0] = piWLIN[0] + 4;
            }

            if (plUSUSepCod) {
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;

            if (plUSUSepTip) {
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;          // Lote

            if (plUSUSepDes) {
                pcWL[11] = " ";
            }

            if (plUSUSepLog) {
                pcWL[12] = " ";
            }
            if (plUSUSepCan) {          // Cantidad
                pcWL[13] = " ";
            }
            if (plUSUSepPre) {          // Precio
                pcWL[14] = " ";
            }

            if (plUSUSepDto) {          // Descuento
                pcWL[15] = " ";
            }
            if (plUSUSepImp) {          // Importe
                pcWL[16] = " ";
            }

            // Each column is cut from a text padded with 50 spaces, so widths up to about 50 do
            // not throw. pcWL[3] ("U.L", "U.C", "U.S" or "Und") and pcWL[5] (two spaces) are not
            // padded, so a width above 3 or 2 throws here, the catch shows a toast and pcWTITU
            // stays partly built.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Quantity width is the configured digits plus one, the quantity decimals and one
            // more; 5 digits with 2 decimals gives 5+1+2+1 = 9 characters.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];

            if (plUSUDto) pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];

            // Amount width is the configured digits plus 4 characters, room for two decimals; 7
            // digits gives 11.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void TestOcupa() {
        String pcCOND;
        float pdTOT = 0;
        int piPAG;

        try {
            // Rows come in type order, so the L lines add to pdTOT before any footer type N to X
            // is read; footer rows count only when that total is not zero.
            String pcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor cr = db.rawQuery(pcSql, null);
            if (cr.moveToFirst()) {
                do {
                    pcCOND = cr.getString(0);

                    // C, D and F rows are header lines; L rows are detail lines whose fdImpo adds
                    // to the total.
                    if (((pcCOND.trim().equals("C")) || (pcCOND.trim().equals("D")) || (pcCOND.trim().equals("F")))) {
                        piXXCab += 1;
                    }

                    if ((pcCOND.trim().equals("L"))) {
                        pdTOT += cr.getFloat(4);
                        piXXLin += 1;

                    }
                    if ((pdTOT != 0) && ((pcCOND.trim().equals("N")) ||
                            (pcCOND.trim().equals("P")) ||
                            ((pcCOND.trim().equals("Q")) ||
                                    ((pcCOND.trim().equals("R")) ||
                                            ((pcCOND.trim().equals("S")) ||
                                                    ((pcCOND.trim().equals("T")) ||
                                                            ((pcCOND.trim().equals("U")) ||
                                                                    ((pcCOND.trim().equals("V")) ||
                                                                            ((pcCOND.trim().equals("X"))))))))))) {
                        piXXPie += 1;
                    }
                } while (cr.moveToNext());
            }
            cr.close();

            piXXCorte = 6;
            piXXLibre = 1;

            // Body lines that fit on one page once header, footer and the 6-line cut are taken
            // off; 60 lines of paper, 5 of header and 3 of footer leave 46.
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

            // When everything fits, a single page holds the detail lines plus the free line.
            if (piHuecoP > (piXXLin + 1)) {
                piLinporPag[0] = piXXLin + 1;
            } else {
                // Later pages get the paper minus header, cut and 3 more lines, with 2 fewer for
                // the DSG licence; a zero here makes the division below throw, which the catch
                // swallows.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;

                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG -= 2;
                }

                // With footer 5, header 5, paper 60 and 44 detail lines, piHuecoP is 44 and
                // piHuecoG 46; 45/46 is 0, so the pages hold 44 and 1 lines.
                piPAG = (piXXLin + piXXLibre) / piHuecoG;
                if (piPAG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;

                } else {
                    for (int X = 0; X < piPAG; X++) {
                        piLinporPag[X] = piHuecoG;
                    }

                    // Líneas para última página
                    int XER = (piXXLin + piXXLibre) % piHuecoG;
                    if (XER > piHuecoP) {
                        // Only piHuecoP lines fit next to the footer, so the rest spill onto one
                        // more page.
                        piLinporPag[piPAG] = piHuecoP;
                        piLinporPag[piPAG + 1] = XER - piHuecoP;

                    } else {
                        piLinporPag[piPAG] = XER;
                    }
                }
            }
        } catch (Exception ignored){
        }
    }

    private void CargaGestores() {
        try {
            // Every manager works on db, so AbrirBD has to succeed before this runs.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        boolean vCargaGenerales;

        try {
            oGeneral = gestorGEN.leeGeneral();
            vCargaGenerales = oGeneral != null;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            vCargaGenerales = false;
        }
        return vCargaGenerales;
    }


    private boolean CargaAgente() {
        boolean vCargaAgente = true;

        try {
            // oGeneral must already be loaded; if it is not, the call throws and this returns
            // false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                // The agent's printable lines per page sets the paper length that TestOcupa splits
                // pages by.
                piXXPapel = oAgente.getLinImp();
            } else {
                vCargaAgente = false;
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            vCargaAgente = false;
        }
        return vCargaAgente;
    }

    public void leeParametros() {
        SharedPreferences preferencias = getSharedPreferences("parametros", MODE_PRIVATE);

        pcShEmisor = preferencias.getString("emisor", "");
        // Comprobamos si tenemos licencia
        pcShLicencia = preferencias.getString("licencia", "");

        plSD = preferencias.getBoolean("sdBD", false);
    }

    private void Salida() {

        try {
            // The printer port is released first; the output stream is flushed before closing so
            // buffered bytes reach the printer.
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }

            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }

            if (mmInputStream != null) {
                mmInputStream.close();
            }

            if (mmSocket != null) {
                mmSocket.close();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }


        if (db != null) {
            db.close();
        }

        myBDAdapter.close();
        this.finish();
    }

    public int ExecuteScalar(String pcSql) {
        int vExecute;
        int piXX = 0;
        int piLONG = 0;
        Cursor cr = db.rawQuery(pcSql, null);
        try {
            if (cr.moveToFirst()) {
                do {
                    // Only the length of the last row read is kept, and it is used only when
                    // exactly one row came back.
                    piLONG = cr.getString(0).trim().length();
                    piXX += 1;
                } while (cr.moveToNext());
            }
            cr.close();
            // A single row whose first column trims to more than 5 characters counts as 2 unless
            // the licence is CES. A null first column throws and returns -1, while an error inside
            // rawQuery leaves the method uncaught.
            if ((piXX == 1) && (piLONG > 5) && (!pcShLicencia.trim().equals("CES"))) {
                piXX += 1;
            }
            vExecute = piXX;
        } catch (Exception ignored) {
            cr.close();
            vExecute = -1;
        }
        return vExecute;
    }
}
