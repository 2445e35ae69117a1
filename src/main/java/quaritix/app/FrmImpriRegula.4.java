package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Screen that lays out a regularization printout: it reads column widths from the agent's LIN
 * string, builds the column title, writes footer rows into TmpImp and splits the body rows into
 * pages. It also holds the Bluetooth handles, which Salida closes.
 */
public class FrmImpriRegula extends Activity {

    //region Variables globales
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;

    private int piUSUCod;
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piUSUTipAgru;
    private boolean plUSUSepDes = false;
    private boolean plUSUSepCod = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepCan = false;
    private boolean plUSUSepTip = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUDto;
    private boolean plUSUSepImp = false;
    private boolean plUSUSepDto = false;

    private String pcWTITU = "";

    /**
     * Slots 0 to 10 hold column header texts and slots 11 to 16 hold separators that are empty
     * unless their flag is set. The matching widths are kept in piWLIN.
     */
    private String[] pcWL = new String[50];
    private int[] piWLIN = new int[50];
    //endregion

    private String pcIImp;

    private float pdTOTAL;

    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXPapel;
    private int piXXCorte;
    private int piXXLibre;
    /**
     * Number of body rows on each page, filled by TestOcupa. The split must need fewer than 50
     * pages, or the writes at tiG and tiG + 1 throw.
     */
    private int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;

    private boolean plUSUImpPress = false;

    private Handler handler = null;

    //region Printer
    private BluetoothPort bluetoothPort;
    //endregion

    private boolean CargaPIE1() {
        try {

            // The total row is written only when pcIImp is "1". Its type "T" is counted as footer
            // space by TestOcupa.
            if (pcIImp.trim().equals("1")) {
                String tcLinea = "TOTAL REGULARIZACION: ";
                tcLinea = tcLinea + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", tcLinea, "", "", "", "", "", "", "", "", "", "", "", "", "", 0.0F, 0, 0, "");
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaPIE2() {
        try {

            if (pcIImp.trim().equals("1")) {
                String tcLinea = "TOTAL REGULARIZACION: ";
                tcLinea = tcLinea + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", tcLinea, "", "", "", "", "", "", "", "", "", "", "", "", "", 0.0F, 0, 0, "");
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * LIN is a fixed-position string read with 1-based positions, hence the tiDesde - 1 in every
     * substring. If LIN has fewer than 24 characters, substring throws. Fields parsed before that
     * point keep their values, the rest keep their defaults, and a toast is shown.
     */
    private void CargaParamUSU() {

        int tiDesde;
        int tiHasta;

        try {
            tiDesde = 1;
            tiHasta = 2;
            // Positions 1 and 2 give the code width. A non-numeric value gives 0 through
            // StringToInteger.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 3;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepCod = true;
            }

            tiDesde = 4;
            tiHasta = 5;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 6;
            oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1");

            tiDesde = 7;
            piUSUCan = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 8;
            piUSUTip = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 9;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepTip = true;
            }

            tiDesde = 10;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 11;
            piUSUDto = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 12;
            // The flag is inverted: a "0" at position 12 turns the discount column on.
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("0")) {
                plUSUDto = true;
            }

            tiDesde = 13;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 14;
            piUSULot = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 15;
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 18;
            tiHasta = 19;
            StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiHasta));

            tiDesde = 16;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepDes = true;
            }

            tiDesde = 17;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepLog = true;
            }

            tiDesde = 18;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepCan = true;
            }

            tiDesde = 19;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepPre = true;
            }

            tiDesde = 20;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUSepDto = true;
            }

            tiDesde = 21;
            if (oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1")) {
                plUSUImpPress = true;
            }

            tiDesde = 23;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(tiDesde - 1, tiDesde));

            tiDesde = 24;
            oAgente.getLIN().substring(tiDesde - 1, tiDesde).equals("1");

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after leeParametros and CargaParamUSU, because it reads pcShLicencia and the piUSU
     * widths.
     */
    private void CargaParamLIN() {

        try {
            // Headers are padded with 50 spaces so that cutting them to a column width longer than
            // the text still works. The exceptions are "U.L"/"U.C"/"U.S"/"Und" (3 characters) and
            // pcWL[5] (2 characters). For those, piUSUAgru above 3 or piUSUTip above 2 makes
            // substring throw and leaves pcWTITU half built.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[3] = "U.L";
            pcWL[11] = "";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[12] = "";
            pcWL[5] = "  ";
            pcWL[13] = "";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            piWLIN[0] = piUSUCod;

            // This setting widens the code column by 4 characters.
            if (plUSUImpPress == true) {
                piWLIN[0] = piWLIN[0] + 4;
            }

            if (plUSUSepCod == true) {
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;

            piWLIN[3] = piUSUAgru;

            piWLIN[4] = piUSUCan;

            piWLIN[5] = piUSUTip;

            if (plUSUSepTip == true) {
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;

            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            if (plUSUSepDes == true) {
                pcWL[11] = " ";
            }

            if (plUSUSepLog == true) {
                pcWL[12] = " ";
            }

            if (plUSUSepCan == true) {
                pcWL[13] = " ";
            }

            if (plUSUSepPre == true) {
                pcWL[14] = " ";
            }

            if (plUSUSepDto == true) {
                pcWL[15] = " ";
            }

            if (plUSUSepImp == true) {
                pcWL[16] = " ";
            }

            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // The quantity width is digits + separator + decimals + 1. For example, piUSUCan 5 and
            // DeciCan 2 give 9 characters, so " Cantidad" fits exactly.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];

            if (plUSUDto == true) {
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            }

            // Amounts always take two decimals, so the width is digits + 4.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts TmpImp rows by type (C/D/F header, L body, N to X footer) and splits the body into
     * pages. The counters are added to and never reset here, so they must start at zero, and
     * TestOcupa must run only once per layout.
     */
    private void TestOcupa() {

        String tcImpTip;

        try {
            {

                Cursor cursor = null;
                cursor = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);
                if (cursor.moveToFirst()) {
                    do {
                        tcImpTip = cursor.getString(0);

                        if (tcImpTip.trim().equals("C") ||
                                tcImpTip.trim().equals("D") ||
                                tcImpTip.trim().equals("F")) {
                            piXXCab = piXXCab + 1;
                        }

                        if (tcImpTip.trim().equals("L")) {
                            piXXLin = piXXLin + 1;
                        }

                        if (tcImpTip.trim().equals("N") ||
                                tcImpTip.trim().equals("P") ||
                                tcImpTip.trim().equals("Q") ||
                                tcImpTip.trim().equals("R") ||
                                tcImpTip.trim().equals("S") ||
                                tcImpTip.trim().equals("T") ||
                                tcImpTip.trim().equals("U") ||
                                tcImpTip.trim().equals("V") ||
                                tcImpTip.trim().equals("X")) {
                            piXXPie = piXXPie + 1;
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

                piXXCorte = 6;
                piXXLibre = 1;

                // piHuecoP is the body room on a page that also carries the footer. piHuecoG,
                // below, is the room on a page without footer, minus 3.
                piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

                // Example: with paper 60, header 10, footer 4 and cut 6, piHuecoP is 40. With 100
                // body rows, 101 including the free row, the body does not fit on one page.
                // piHuecoG is then 41, and tiP = 101 / 41 = 2, so two pages of 41 are filled. The
                // remainder 19 is not above 40, so it becomes a third page.
                if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > piXXLin + piXXLibre) {
                    piLinporPag[0] = piXXLin + piXXLibre;
                } else {
                    piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                    // If piHuecoG is 0 this division throws. The empty catch then leaves
                    // piLinporPag as filled so far.
                    int tiP = (piXXLin + piXXLibre) / piHuecoG;
                    if (tiP < 1) {
                        piLinporPag[0] = piHuecoP;
                        piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                    } else {
                        int tiG = 0;
                        for (int i = 0; i < tiP; i++) {
                            piLinporPag[i] = piHuecoG;
                            tiG = tiG + 1;
                        }

                        int tiResto = (piXXLin + piXXLibre) % piHuecoG;
                        // The last page must also hold the footer. A remainder larger than
                        // piHuecoP spills its excess onto one more page.
                        if (tiResto > piHuecoP) {
                            piLinporPag[tiG] = piHuecoP;
                            piLinporPag[tiG + 1] = tiResto - piHuecoP;
                        } else {
                            piLinporPag[tiG] = tiResto;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }

    }

    private Dialog customDialog = null;

    /**
     * plEsconder shows Yes/No instead of OK and installs a handler that throws. plBloquea runs a
     * nested message loop, so this call blocks until a RuntimeException leaves Looper.loop().
     * Pressing No is such a path, because it posts to that throwing handler.
     */
    public void DialogoAviso(String tcTitulo, String tcMsj1, String tcMsj2, boolean plEsconder, boolean plBloquea, boolean plSale) {

        if (plEsconder == true) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcTitulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcMsj1);

        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcMsj2);

        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(tcMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btOkC = customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if (plEsconder == false) {
            btOkC.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btOkC.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btOkC.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The message makes the handler throw, which ends the nested loop started below.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        btOkC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                customDialog.dismiss();

                if (plSale == true) {
                    Salida();
                }
            }
        });

        customDialog.show();

        if (plBloquea == true) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }

    }

    /**
     * Requires db, so AbrirBD must run first.
     */
    private void CargaGestores() {
        try {

            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);

        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private General oGeneral;
    private Agente oAgente;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;

    private boolean CargaGenerales() {

        try {

            oGeneral = gestorGEN.leeGeneral();

            if (oGeneral != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private String pcShLicencia;
    private boolean plSD;

    private boolean CargaAgente() {
        try {

            // Requires oGeneral from CargaGenerales. A null agent returns false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            if (oAgente != null) {

                // The printable lines per page come from the agent. TestOcupa uses them as
                // piXXPapel.
                piXXPapel = oAgente.getLinImp();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros() {

        SharedPreferences tbPrefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcShLicencia = tbPrefs.getString("licencia", "");

        plSD = tbPrefs.getBoolean("sdBD", false);

    }

    /**
     * The printer port is disconnected first, then the streams are flushed and closed, then the
     * socket. The database is closed outside the try, so a stream failure still closes it before
     * finish.
     */
    private void Salida() {

        try {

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
        finish();

    }

    public void AvisoSale(String tcTitulo, String tcMsj1, String tcMsj2) {

        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(tcTitulo);

        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(tcMsj1);

        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(tcMsj2);

        LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(tcMsj1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btOkS = customDialog.findViewById(R.id.btAceptar);

        btOkS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        try {
            // Blocks in a nested loop until a RuntimeException breaks it out.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    private int StringToInteger(String tcDato) {

        int tiDato;

        try {
            // Any non-numeric text, including a decimal like "1,5" after the comma becomes a dot,
            // gives 0. A null argument throws, because trim is called on it.
            tiDato = Integer.parseInt(tcDato.trim().replace(",", "."));
            return tiDato;
        } catch (java.lang.NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * tiEntero must be 1 to 7 and tiDeci 0 to 5, or substring throws. The number is formatted as
     * its absolute value. A negative sign is appended after the decimals, for example -3.25 with
     * (7, 2) gives "      3,25-".
     */
    private String fFormataImp(Float tdValor, int tiEntero, int tiDeci) {

        String tcValor = "";
        String tcEntero = "";
        String tcNegativo = "0";
        String tcDeci = "";

        int tiValorEnt;
        float tdValorDeci;

        // Si es negativo lo convertimos en positivo y activo un 1, para colocar luego el signo
        if (tdValor < 0) {
            tdValor = 0 - tdValor;
            tcNegativo = "1";
        }

        tiValorEnt = tdValor.intValue();

        // The integer part is right-aligned in a 7-character field before it is cut to tiEntero.
        tcEntero = String.format(Locale.getDefault(), "%7d", tiValorEnt);
        tcEntero = MdShared.RPAD(tcEntero, 7);
        tcEntero = tcEntero.substring(0, tiEntero).trim();
        tcEntero = MdShared.LPAD(tcEntero, tiEntero);

        tdValorDeci = tdValor - tiValorEnt;
        // The default locale may print "0,xxxxx" or "0.xxxxx". In both cases the first two
        // characters are skipped, leaving five digits. For example, 1234.5 with (7, 2) gives "
        // 1234,50".
        tcDeci = String.format(Locale.getDefault(), "%.5f", tdValorDeci);
        tcDeci = MdShared.RPAD(tcDeci.substring(2, tcDeci.length()), 5);
        tcDeci = tcDeci.substring(0, tiDeci);

        if (tcNegativo.equals("1")) {
            tcDeci = tcDeci.trim() + "-";
        }

        tcValor = tcEntero;
        if (tiDeci != 0) {
            tcValor = tcValor + "," + tcDeci;
        }

        return tcValor;

    }

    public void Aviso(String tcAviso) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(tcAviso);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static String getHoraActual() {
        String hora;
        Date todaysDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        hora = formatter.format(todaysDate);
        return hora;
    }

    public static String getFechaActual() {
        String fecha;
        Date todaysDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        fecha = formatter.format(todaysDate);
        return fecha;
    }

    protected void SendEmail() {

    }

    /**
     * Truncates toward zero rather than rounding. For example, (2, 3.14159) gives 314 / 100 = 3.14
     * and (2, -2.999) gives -2.99. A zero or negative tiDeci returns the integer part. If tdNro *
     * 10^tiDeci exceeds the int range, the cast saturates at Integer.MAX_VALUE or MIN_VALUE.
     */
    public float Trunca(int tiDeci, float tdNro) {

        float tdNroT = 0;
        int i, tiPot;

        if (tiDeci == 0) {
            tdNroT = (int) tdNro;
            return tdNroT;
        } else {
            float aux;
            float tdAux;
            tiPot = 1;
            for (i = 0; i < tiDeci; i++) {
                tiPot = tiPot * 10;
            }

            aux = (int) (tdNro * tiPot);
            tdAux = (float) tiPot;
            tdNroT = aux / tdAux;

            return tdNroT;
        }
    }

}
