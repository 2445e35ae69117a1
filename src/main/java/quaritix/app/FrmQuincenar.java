/*
 * Activity screen that edits the working date and the two forced even/odd fortnight flags in the
 * GENERAL row with fiGenCod = 1. onCreate opens the database, loads that row through
 * GestorGeneral, and enables saving only for one function flag and client selection; it shows the
 * week-of-year parity of the stored date and prefills the date field and both checkboxes. A
 * TextWatcher keeps the date typed as dd/MM/yyyy. Saving first runs a blocking confirmation
 * dialog, then Valida writes the date and flags, renames route 1 and, if anything changed, moves
 * the stored route position to the first suitable ORDRUT entry for the new weekday.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;

public class FrmQuincenar extends Activity {

    /**
     * Used only by the date TextWatcher to look up how many days the typed month has.
     */
    private Calendar calendario = Calendar.getInstance();
    private Handler handler = null;
    private Dialog customDialog = null;
    /**
     * plResul carries the Sí/No answer out of DialogoAviso; plYaDialog is true while one of its
     * dialogs is open.
     */
    boolean plResul, plYaDialog = false, plINI = true;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;

    private General oGeneral;
    /**
     * Values loaded in onCreate, kept so Valida can tell whether the date or either fortnight flag
     * actually changed.
     */
    private String pcYaFecha, pcYaPar, pcYaImpar;
    /**
     * Week of year found by SemanaPar, shown in the header text.
     */
    private int piWeek;
    private boolean plPar, plImpar;

    private Button btnSalir, btnGrabar;
    private TextView tvSemana;
    private EditText etFecha;
    private CheckBox chkPar, chkImpar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_quincenar);

        tvSemana = findViewById(R.id.tvSemana);
        etFecha = findViewById(R.id.etFecha);
        etFecha.addTextChangedListener(twFecha);
        chkPar = findViewById(R.id.chkPar);
        chkImpar = findViewById(R.id.chkImpar);

        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 888 to the calling activity, distinct from the 2 set after a
                // confirmed save.
                setResult(888);
                Salida();
            }
        });
        btnGrabar = findViewById(R.id.btnOK);
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Wait true, this call does not return until Sí or No is pressed, because
                // DialogoAviso runs a nested message loop; so plResul read below already holds the
                // answer.
                DialogoAviso("Quincenando", "¿Graba cambio quincena?", "", true, true, false);
                if (plResul) {
                    setResult(2);
                    Valida();
                }
            }
        });

        // Saving stays disabled unless every check below passes, so a failed database open or read
        // leaves only the exit button usable.
        btnGrabar.setEnabled(false);
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                // Save is allowed only when the character at index 2 of the function string is "1"
                // and the client selection is "3"; otherwise the form stays empty and read-only.
                if (oGeneral.getFun().substring(2, 3).trim().equals("1") && oGeneral.getSelCli().trim().equals("3")) {
                    btnGrabar.setEnabled(true);
                    SimpleDateFormat dfFechaActual = new SimpleDateFormat("dd/MM/yyyy");
                    pcYaFecha = oGeneral.getFecWork();

                    // An empty or malformed stored date makes SemanaPar throw ParseException,
                    // which lands in the catch and shows the error label instead of a parity.
                    try {
                        if (SemanaPar()) {
                            tvSemana.setText("Semana Actual Par (" + String.format(Locale.getDefault(), "%02d", piWeek) + ")");
                        } else {
                            tvSemana.setText("Semana Actual Impar (" + String.format(Locale.getDefault(), "%02d", piWeek) + ")");
                        }
                    } catch (Exception Ex) {
                        tvSemana.setText("ERROR Calculo semana");
                    }
                    // Index 9 of the varios string is the forced even flag and index 10 the forced
                    // odd flag; the string must have at least 11 characters or substring throws
                    // here.
                    pcYaPar = oGeneral.getVarios().substring(9, 10);
                    pcYaImpar = oGeneral.getVarios().substring(10, 11);
                    chkPar.setChecked(false);
                    if (oGeneral.getVarios().substring(9, 10).trim().equals("1")) {
                        plPar = true;
                        chkPar.setChecked(true);
                    }
                    chkImpar.setChecked(false);
                    if (oGeneral.getVarios().substring(10, 11).trim().equals("1")) {
                        plImpar = true;
                        chkImpar.setChecked(true);
                    }
                    // With no stored working date the field starts at today's date; setText passes
                    // through twFecha, which reformats it.
                    if (oGeneral.getFecWork().trim().equals("")) {
                        etFecha.setText(dfFechaActual.format(new Date()));
                    } else {
                        etFecha.setText(oGeneral.getFecWork());
                    }
                }
            } else DialogoAviso("Parametros", "Error leyendo generales", "", false, false, true);
        } else {
            DialogoAviso("Parametros", "No existe Base de Datos", "", false, false, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes again only if Salida has not already done so.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    private void Valida() {
        String pcSQL, pcVarios, strCbo1, strCbo2;
        int piPos;
        // isValidDate returns 1 for a bad date, so anything other than a complete, real dd/MM/yyyy
        // date stops the save and keeps the screen open.
        if (isValidDate(etFecha.getText().toString(), false) == 1) {
            Aviso("Fecha errónea");
            etFecha.requestFocus();
        } else {
            try {
                pcSQL = "UPDATE GENERAL SET fcFecWork = ? WHERE fiGenCod = 1";
                db.execSQL(pcSQL, new Object[]{etFecha.getText().toString()});
                pcVarios = oGeneral.getVarios();
                //FORZAR QUINCENAR PAR
                strCbo1 = (pcVarios.substring(0, 9));
                if (chkPar.isChecked()) {
                    strCbo1 += "1";
                } else {
                    strCbo1 += "0";
                }
                strCbo1 += (pcVarios.substring(10, pcVarios.length()));
                //FORZAR QUINCENAR IMPAR
                strCbo2 = strCbo1.substring(0, 10);
                if (chkImpar.isChecked()) {
                    strCbo2 += "1";
                } else {
                    strCbo2 += "0";
                }
                strCbo2 += strCbo1.substring(11, strCbo1.length());
                //GRABO LOS DOS VALORES
                pcSQL = "UPDATE GENERAL SET fcGenVarios = ? WHERE fiGenCod = 1";
                db.execSQL(pcSQL, new Object[]{strCbo2});

                //Y TAMBIEN EN RUTAS
                pcSQL = "UPDATE RUTAS SET fcRutNom = ? WHERE fiRutCod = 1";
                db.execSQL(pcSQL, new Object[]{"Visita Diaria (" + etFecha.getText().toString() + ")"});

                // The route position is recomputed only when the date or either flag differs from
                // what was loaded; saving unchanged values leaves it as it was.
                if (!pcYaFecha.trim().equals(etFecha.getText().toString()) || !pcYaPar.trim().equals(strCbo2.substring(9, 10)) || !pcYaImpar.trim().equals(strCbo2.substring(10, 11))) {
                    piPos = 0;
                    //Obtengo del rutero al primer turno que sea de la quincena correspondiente
                    int piDiaSem = DiaSemana();
                    // Rows for the new weekday, using Calendar numbering (1 = Sunday through 7 =
                    // Saturday), ordered by shift and then index, so the first accepted row is the
                    // earliest shift.
                    pcSQL = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdFreq FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
                    Cursor cOPERA = db.rawQuery(pcSQL, null);
                    if (cOPERA.moveToFirst()) {
                        do {
                            boolean gotoSiguiente = true;
                            // Index 8 of the original varios turns on fortnight filtering: "QP"
                            // rows are skipped while the even flag is off and "QI" rows while the
                            // odd flag is off. Example: rows QP, QI, S with even off and odd on
                            // lands on the QI row.
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                //COMPRUEBA EL INDICADOR DE AÑADIR O NO SI ES PAR O IMPAR

                                if (strCbo2.substring(9, 10).trim().equals("0") && cOPERA.getString(3).trim().equals("QP"))
                                    gotoSiguiente = false;
                                if (strCbo2.substring(10, 11).trim().equals("0") && cOPERA.getString(3).trim().equals("QI"))
                                    gotoSiguiente = false;
                            } else {
                                gotoSiguiente = true;
                            }
                            if (gotoSiguiente) {
                                // The accepted row's position fields are written to GENERAL and
                                // the rutero, manual and visita markers reset to '0'.
                                piPos = cOPERA.getInt(0);
                                pcSQL = "UPDATE GENERAL SET fcGenRutero = '0', fcGenManual = '0', fcGenVisita = '0', fiPosRuta = " + String.format(Locale.getDefault(), "%d", cOPERA.getInt(1)) + ", fiPosOrden = " + String.format(Locale.getDefault(), "%d", cOPERA.getInt(2)) + ", fiPosDia = " + String.format(Locale.getDefault(), "%d", piDiaSem) + ", fiPosInd = " + String.format(Locale.getDefault(), "%d", piPos) + " WHERE fiGenCod = 1";
                                db.execSQL(pcSQL);
                            }
                        } while(cOPERA.moveToNext() && piPos == 0);
                    }
                    cOPERA.close();
                }
            } catch (Exception ex) {
                // Any database or substring error is only shown as a toast; the screen still
                // closes through Salida below.
                Toast.makeText(FrmQuincenar.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            Salida();
        }
    }

    public int isValidDate(String inDate, boolean allowEmpty) {
        int retCode = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
        // set the date format to be strict (throws exception if
        // you pass a bogus data like 2/30/08)
        dateFormat.setLenient(false);
        // The trimmed text must have the 10 characters of "dd/MM/yyyy" and parse. The result is 1
        // for a bad date and 0 otherwise.
        if (inDate.trim().length() != dateFormat.toPattern().length())
            retCode = 1;
        else try {
            // The parse result is discarded; only whether it throws matters. Example: "30/02/2023"
            // has 10 characters but fails strict parsing, giving 1.
            dateFormat.parse(inDate.trim());
        } catch (ParseException ex) {
            retCode = 1;
        }
        return retCode;
    }

    /**
     * Opens a writable database via the GestorBD helper; on failure the message is toasted and
     * false makes onCreate show the missing database dialog.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmQuincenar.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmQuincenar.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * If this fails gestorGEN stays null, so CargaGenerales then throws, returns false and the
     * read error dialog is shown.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception ex) {
            Toast.makeText(FrmQuincenar.this, "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception ex) {
            Toast.makeText(FrmQuincenar.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Closes the database and helper before finishing; every exit path, including after a save,
     * goes through here.
     */
    private void Salida() {
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    //region FECHA APS

    private boolean SemanaPar() throws ParseException {
        // Parity comes from the stored working date, not the date in the field, so the header
        // reflects the loaded value. WEEK_OF_YEAR follows the default locale's week rules.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        Date datePedido = dateFormat.parse(pcYaFecha);
        cal.setTime(datePedido);
        piWeek = cal.get(Calendar.WEEK_OF_YEAR);
        return piWeek % 2 == 0;
    }

    /**
     * Parses the field's date and returns its Calendar weekday; if parsing fails the trace is
     * printed and 2 (Monday) is returned.
     */
    private int DiaSemana() throws ParseException {
        //DEVUELVE EL DIA DE LA SEMANA
        SimpleDateFormat dfFechaOrigen = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dPedido = dfFechaOrigen.parse(etFecha.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(dPedido);
            return cal.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 2;
    }
    //endregion

    //region FECHA


    private TextWatcher twFecha = new TextWatcher() {
        // Last text this watcher wrote; when the new text equals it the change was its own
        // setText, which stops endless re-entry.
        private String current = "";
        private String ddmmyyyy = "DDMMYYYY";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps digits and dots only, so the mask's slashes and placeholder letters are
                // dropped before rebuilding.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                // Cursor goes after the digits plus one slash per completed group. Example: typing
                // a second digit gives cl 2, sel 3, text "11/MM/YYYY", cursor after the slash.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix para borrar "/"
                if (clean.equals(cleanC)) sel--;

                if (clean.length() < 8) {
                    // Missing digits are padded from the placeholder. Example: "1" becomes
                    // "1DMMYYYY", then "1D/MM/YYYY" after masking.
                    clean = clean + ddmmyyyy.substring(clean.length());
                } else {
                    //Parseo de fecha
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));

                    // Month is capped at 12. Year is clamped to the range 1900 to 2100. Day is
                    // capped at that month's length in the clamped year.
                    if (mon > 12) mon = 12;
                    if (year < 1900) year = 1900;
                    if (year > 2100) year = 2100;
                    // Day 1 is set so the month is valid before asking its length. Example:
                    // "31022023" gives day 31, February 2023 has 28, result "28/02/2023".
                    calendario.set(year, mon - 1, 1);
                    if (day > calendario.getActualMaximum(Calendar.DATE))
                        day = calendario.getActualMaximum(Calendar.DATE);
                    clean = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
                }

                //Ponemos la mascara
                clean = String.format(Locale.getDefault(), "%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));

                current = clean;
                etFecha.setText(current);
                // The cursor position is capped at the text length, which is always 10 after
                // masking.
                etFecha.setSelection(sel < current.length() ? sel : current.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    //endregion

    //region DIALOGOS

    //region DIALOGO AVISO

    public void DialogoAviso(String Titulo, String Msj1, String Msj2, boolean YN, boolean Wait, final boolean Exit) {
        // Shows a custom non-cancelable dialog with either Sí/No or a single Aceptar button,
        // chosen by YN.
        plYaDialog = true;
        if (YN) {
            // The callback throws on purpose: Sí or No posts a message, the throw escapes
            // Looper.loop below and is caught there, which ends the nested loop and lets this
            // method return.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmQuincenar.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView txtTitulo = customDialog.findViewById(R.id.tvTitulo);
        txtTitulo.setText(Titulo);
        TextView txtMsj1 = customDialog.findViewById(R.id.tvMsj1);
        txtMsj1.setText(Msj1);
        TextView txtMsj2 = customDialog.findViewById(R.id.tvMsj2);
        txtMsj2.setText(Msj2);
        LinearLayout lyYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyOK = customDialog.findViewById(R.id.lyBtAcep);

        txtMsj1.setText(Msj1);
        if (!YN) {
            lyYN.setVisibility(View.GONE);
            lyOK.setVisibility(View.VISIBLE);
        } else {
            lyYN.setVisibility(View.VISIBLE);
            lyOK.setVisibility(View.GONE);
        }

        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                plYaDialog = false;
                // Uses the handler created when YN is true; these buttons are only visible in that
                // mode.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        Button btOK = customDialog.findViewById(R.id.btAceptar);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plYaDialog = false;
                customDialog.dismiss();
                // With Exit true, accepting the message also closes the screen, used when the
                // database or its settings could not be read.
                if (Exit) Salida();
            }
        });
        customDialog.show();
        if (Wait) {
            try {
                // Runs the main thread's message queue inside this call so the UI keeps working
                // while the caller waits for an answer.
                Looper.loop(); //Loop in the message queue
            } catch (RuntimeException re) {
            }
        }
    }
//endregion

    //region DIALOGO AVISO
    public void Aviso(String Msj) {
        // Plain non-cancelable alert with one Aceptar button; unlike DialogoAviso it does not
        // block the caller, so Valida returns right after showing it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Teradroid (Acme Soft)");
        alertDialogBuilder.setMessage(Msj);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    //endregion


    //endregion

}
