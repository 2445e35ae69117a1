package quaritix.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.ComboAdapter;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoClaveActi;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,
        DialogoBarras.onSubmitListener{

    private SQLiteDatabase db;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAlmacen gestorALMA;
    private GestorAuditoria gestorAUDI;
    private General oGeneral;
    private Agente oAgente;
    private Combo oCombo;

    private Integer piERROR_CODE = 0;
    private int piMax;

    DialogoClaveActi cdd;
    public DialogoClaveActi.ClaveListener myListener;

    private boolean plHecho;
    private int piDeciCan;
    private int piAlmaActu;
    private String pcPreparaLin;
    private Button btnOkDialogo;
    private int piParAlmacen;
    ProgressDialog dialogCC;
    private Dialog customDialog = null;


    /**
     * Shows the warehouse picker and, on confirm, runs PrssActu for the chosen warehouse.
     * Warehouse 0 and an empty Precarga are refused with a notice instead.
     */
    public void DialogoActu(String cTitulo, String cMensaje) {


        this.customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_actupre);

        TextView tvTitulo = this.customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(cTitulo);

        final Spinner spAlma = this.customDialog.findViewById(R.id.spAlma);
        try {

            final ArrayList<Combo> entries = new ArrayList<>();
            Cursor oCursor;
            int iCont = 0;
            int iIndice = 0;
            oCursor = db.rawQuery("SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen" , null);

            if (oCursor.moveToFirst()) {
                do {

                    // Preselects the warehouse held in piParAlmacen. When no row matches, iIndice
                    // stays 0 and the first entry is selected.
                    if (piParAlmacen == oCursor.getInt(0))
                        iIndice = iCont;

                    // Codes are zero-padded to three digits, e.g. 7 becomes "007". The click
                    // handlers turn them back into a number with StringToInteger.
                    String numero = String.format(Locale.getDefault(), "%03d", oCursor.getInt(0));
                    oCombo = new Combo(numero, oCursor.getString(1));
                    entries.add(oCombo);
                    iCont = iCont + 1;

                } while (oCursor.moveToNext());
            }
            oCursor.close();

            ComboAdapter entradaArray = new ComboAdapter(getActivity(), entries);
            spAlma.setAdapter(entradaArray);
            spAlma.setSelection(iIndice);


        } catch (Exception ignored) {
        }

        btnOkDialogo = this.customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                oCombo = (Combo) spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());

                // The picker is closed before the task starts, so only the progress dialog remains
                // on screen.
                customDialog.dismiss();
                customDialog = null;

                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!Vacia())
                        new PrssActu().execute();
                    else
                        DialogoAviso("", "Precarga Vacia", "", false);
                }
            }
        });

        Button btncancelar = this.customDialog.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                customDialog.dismiss();
                customDialog = null;

            }
        });

        Button btnaceptar = this.customDialog.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same steps as the btnGenera handler; both buttons confirm the selection.
                oCombo = (Combo) spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());

                customDialog.dismiss();
                customDialog = null;

                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!Vacia())
                        new PrssActu().execute();
                    else
                        DialogoAviso("", "Precarga Vacia", "", false);
                }
            }
        });

        this.customDialog.show();

    }

    /**
     * Sets piMax, which becomes the maximum of the progress bar before the task starts.
     */
    private void NumeroLinPre() {

        Cursor oCursor = null;

        piMax = 0;

        oCursor = db.rawQuery("SELECT fcPreTipArt FROM Precarga", null);
        if (oCursor.moveToFirst()) {
            piMax = piMax + 1;
        }
        while (oCursor.moveToNext()) {
        }

        oCursor.close();
    }


    /**
     * Returns the current time as, for example, "14:05:09". It is stored in fcTrasHora next to the
     * dd/MM/yyyy date.
     */
    public static String getHoraActual() {

        Date date = new Date();
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }


    // true when no precarga line has a quantity
    private boolean Vacia() {
        boolean lVacia = true;

        Cursor oCursor = db.rawQuery("SELECT * FROM Precarga WHERE fdPreCan <> 0", null);
        // A single matching row is enough to mark Precarga as not empty.
        if (oCursor.moveToFirst()) {
            do {
                lVacia = false;
            } while (oCursor.moveToNext());
        }
        oCursor.close();

        return lVacia;
    }


    private void TestClave() {
        cdd = new DialogoClaveActi(getActivity(), myListener);
        // Colour 0 is fully transparent, so only the dialog's own layout is drawn.
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cdd.show();
    }


    private void LanzarEnvio() {
        startActivity(new Intent(getContext(), FrmCommPre.class));
    }


    public static void onBackPressed() {
    }


    /**
     * Cuts Valor to Decimales places without rounding, e.g. Trunca(2, 3.14159f): Pot = 100, (int)
     * 314.159 = 314, and 314 / 100 = 3.14. The int cast cuts toward zero, so -1.239 gives -1.23.
     * With 0 places the integer part is returned.
     */
    public float Trunca(int Decimales, float Valor) {
        int Pot;

        if (Decimales == 0)
            return (int) Valor;

        Pot = 1;
        for (int Pasada = 1; Pasada <= Decimales; Pasada++)
            Pot *= 10;
        return ((int) (Valor * Pot)) / (float) Pot;

    }

    @Override
    public void setOnFINSubmitListener(boolean hecho) {
    }


    /**
     * Copies every Precarga row with a nonzero fdPreCan into a new TrasCab header and its TrasLin
     * lines, updates warehouse stock per line, and clears Precarga once at least one line was
     * written.
     */
    private class PrssActu extends AsyncTask<String, Integer, Integer> {

        public PrssActu() {
        }

        @Override
        protected void onPreExecute() {

            // Reset so a previous run's result cannot trigger the clearing of Precarga or the
            // audit entry.
            plHecho = false;
            NumeroLinPre();

            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            // Reset so an error from an earlier run does not close the activity.
            piERROR_CODE = 0;
        }


        @Override
        protected Integer doInBackground(String... aeTitulos) {
            Cursor oCursorPre;
            int iTralNum;
            int iContRC;
            boolean lSigue;

            try {

                // The header number is taken and inserted first because every TrasLin row refers
                // to it through fiTralNum.
                iTralNum = gestorTRASCAB.siguienteID();
                String cFecha = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES")).format(new Date());
                String sSQL2 = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (" +
                        String.format(Locale.getDefault(), "%d", iTralNum) + "," +
                        "'" + cFecha + "'," +
                        String.format(Locale.getDefault(), "%d", piAlmaActu) + "," +
                        String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," +
                        "'" + getHoraActual() + "')";
                db.execSQL(sSQL2);

                // Columns are read by position from SELECT *, so Precarga's column order must
                // match the TrasLin column list. Precarga column n fills the (n+3)th TrasLin
                // column, after the new id, header number and line number; column 0 is not copied.
                oCursorPre = db.rawQuery("SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind", null);
                if (oCursorPre.moveToFirst()) {

                    do {

                        // Line numbers are counted per header, so each new TrasCab starts its own
                        // sequence.
                        iContRC = gestorTRASLIN.LineaNEXT(iTralNum);
                        lSigue = true;

                        // Line numbers are written as three digits, so numbers above 999 are
                        // rejected. Only that row is skipped and the loop goes on with the next
                        // one.
                        if (iContRC > 999) {
                            lSigue = false;
                            Aviso("", "Máximo numero de lineas ya grabadas");
                        }

                        if (lSigue) {

                            //LÍNEAS
                            String sLin = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," +
                                    String.format(Locale.getDefault(), "%d", iTralNum) + "," +
                                    String.format(Locale.getDefault(), "%03d", iContRC) + "," +
                                    "'" + oCursorPre.getString(1) + "'," +
                                    oCursorPre.getInt(2) + "," +
                                    "'" + oCursorPre.getString(3) + "'," +
                                    FloatToString(oCursorPre.getFloat(4), 4) + "," +
                                    FloatToString(oCursorPre.getFloat(5), 4) + "," +
                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(6)) + "," +
                                    FloatToString(oCursorPre.getFloat(7), 6) + "," +
                                    FloatToString(oCursorPre.getFloat(8), 6) + "," +
                                    FloatToString(oCursorPre.getFloat(9), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(10), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(11), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(12), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(13), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(14), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(15), 0) + "," +
                                    FloatToString(oCursorPre.getFloat(16), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(17), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(18), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(19), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(20), 2) + "," +
                                    FloatToString(oCursorPre.getFloat(21), piDeciCan) + "," +
                                    FloatToString(oCursorPre.getFloat(22), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(23) + "'," +
                                    "'" + oCursorPre.getString(24) + "'," +
                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(25)) + "," +
                                    FloatToString(oCursorPre.getFloat(26), 2) + "," +
                                    "'" + oCursorPre.getString(27) + "'," +
                                    FloatToString(oCursorPre.getFloat(28), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(29) + "'," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(30)) + "," +
                                    FloatToString(oCursorPre.getFloat(31), 2) + "," +
                                    "'" + oCursorPre.getString(32) + "'," +
                                    FloatToString(oCursorPre.getFloat(33), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(34) + "'," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(35)) + "," +
                                    FloatToString(oCursorPre.getFloat(36), 2) + "," +
                                    "'" + oCursorPre.getString(37) + "'," +
                                    FloatToString(oCursorPre.getFloat(38), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(39) + "'," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(40)) + "," +
                                    FloatToString(oCursorPre.getFloat(41), 2) + "," +
                                    "'" + oCursorPre.getString(42) + "'," +
                                    FloatToString(oCursorPre.getFloat(43), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(44) + "'," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(45)) + "," +
                                    FloatToString(oCursorPre.getFloat(46), 2) + "," +
                                    "'" + oCursorPre.getString(47) + "'," +
                                    FloatToString(oCursorPre.getFloat(48), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(49) + "'," +

                                    String.format(Locale.getDefault(), "%d", oCursorPre.getInt(50)) + "," +
                                    FloatToString(oCursorPre.getFloat(51), 2) + "," +
                                    "'" + oCursorPre.getString(52) + "'," +
                                    FloatToString(oCursorPre.getFloat(53), piDeciCan) + "," +
                                    "'" + oCursorPre.getString(54) + "'," +
                                    "'" + pcPreparaLin + "' )";

                            String sSQL = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, " +
                                    "fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas," +
                                    "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, " +
                                    "fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, " +
                                    "fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, " +
                                    "fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, " +
                                    "fcTralPreparada ) VALUES (" + sLin;

                            db.execSQL(sSQL);
                            
                            // Passes column 21 (fdTralCan) and column 15 (fdTralUnd) of the same
                            // row. The stock update runs only after the line insert has succeeded.
                            gestorALMA.ActuAlmacen(oCursorPre.getString(1), oCursorPre.getInt(2), "0", 0, 0, "R", oCursorPre.getFloat(21), oCursorPre.getFloat(15),
                                    "V", "R", piDeciCan);
                            
                            plHecho = true;
                        }

                    } while (oCursorPre.moveToNext());
                    
                }

                oCursorPre.close();


                // The audit entry is written only when at least one line was copied. With nothing
                // copied, no record is left for this header.
                if (plHecho)
                    gestorAUDI.Graba(990, "", 0, iTralNum, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0,
                            "Recarga " + String.format(Locale.getDefault(), "%d", iTralNum));


            } catch (Exception oEx) {
                // An exception ends the whole run. Lines inserted before it stay, and plHecho
                // keeps its value, so onPostExecute may clear Precarga and also report the error.
                piERROR_CODE = 1;
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {

            int progreso = values[0];

            dialogCC.setProgress(progreso);

            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Integer result) {
            String cMsg = "";

            dialogCC.dismiss();

            if (piERROR_CODE == 1)
                cMsg = "Error generando precarga";

            // Precarga is emptied only when a line was written. This runs on the UI thread after
            // the background work has ended.
            if (plHecho) {
                db.execSQL("DELETE FROM Precarga");
                DialogoAviso("", "Recarga actualizada", "", false);
            }

            // The activity is closed only when an error message was set. A normal run just shows
            // the confirmation dialog.
            if (!cMsg.trim().equals(""))
                CerrarActivity(cMsg);

        }

    }

    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        int progress = 0;

        public PrssAutoPatron() {
        }

        @Override
        protected void onPreExecute() {

            // Same reset as in PrssActu, so the earlier run's result does not carry over.
            plHecho = false;
            NumeroLinPat();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;

        }


        @Override
        protected Integer doInBackground(String... aeTitulos) {
            return null;
        }

    }


}
