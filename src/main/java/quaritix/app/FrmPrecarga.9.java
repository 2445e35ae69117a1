package quaritix.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorPrecarga;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

/**
 * Fragment that rebuilds the Precarga table from Almacen and Articulos and shows progress while
 * doing so; it also receives the submit callbacks of the four dialogs it implements.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener
{
    //region VARIABLES_GLOBALES
    float
            ldzzEnvAlmTar = 0, ldzzEnvBasTar  = 0, ldzzEnvLogTar  = 0, ldzzEnvComTar  = 0, ldzzEnvCsmTar  = 0, ldzzEnvPesTar  = 0,
            ldzzEnvAlmCan = 0, ldzzEnvBasCan  = 0, ldzzEnvLogCan  = 0, ldzzEnvComCan  = 0, ldzzEnvCsmCan  = 0, ldzzEnvPesCan  = 0;
    /**
     * Envase tare values are kept as text and start at "0"; they live at fragment level so the
     * background loop can fill them per level.
     */
    String
            lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";

    //region VARIABLES_Frawork_Y_BD
    private SQLiteDatabase db;
    private GestorPrecarga gestorPRE;
    ProgressDialog dialogCC;
    //endregion
    private Integer piERROR_CODE = 0;
    /**
     * Becomes true once at least one Precarga row has been inserted; onPostExecute shows the
     * success notice only then.
     */
    private boolean plHecho;
    /**
     * Written for each article and read back when that article's row is built.
     */
    private float pdTamU, pdTamC;
    private int piDeciCan;
    private int piMax;
    /**
     * Filled by leeArtEnv; its tare fields are read only right after that call returns true.
     */
    private Articulo oArtEnv;
    private General oGeneral;
    //endregion

    //region FUNCIONES_AUXILIAR
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer>{
        int progress = 0;

        public PrssAutoCero() {}

        /**
         * Runs on the UI thread before doInBackground, so the dialog is set up and the flags are
         * reset before any row is written.
         */
        @Override
        protected void onPreExecute()
        {
            plHecho = false;
            // Called before setMax(piMax), so whatever it leaves in piMax is the upper bound of
            // the bar.
            NumeroArticulos();
            dialogCC.setMessage ("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog cannot be dismissed while the table is still being
            // rewritten.
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            // Cleared on every run so an error from an earlier run is not reported again.
            piERROR_CODE = 0;
        }
        /**
         * Empties Precarga, then inserts one row per matching article. Any exception sets
         * piERROR_CODE to 1 and ends the loop. Rows inserted before the failure stay, because each
         * INSERT runs as its own statement. Always returns null, and onPostExecute ignores the
         * result.
         */
        @Override
        protected Integer doInBackground(String... params){

            try{
                // Cleared first so the table holds only the rows of this run.
                db.execSQL("DELETE FROM Precarga");
                int         liID_Almacen;
                String      lcAlmSDO = "0";
                String      lczzActArtCod;
                int         lizzActArtPrs, liArtMedida;
                int         liProgreso = 0;
                // Columns are read by position below, so this select list must keep its order: 0
                // code, 1 presentation, 2 to 14 unit and size data, 15 to 26 envase code and
                // presentation pairs, 27 to 32 envase quantities. Rows join on code and
                // presentation and keep only fcAlmDOS '0'.
                Cursor cursorART = db.rawQuery( "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, " +
                                                "Articulos.fcArtGesUnd, Articulos.fdArtPesAp ,Articulos.fdArtTol, Articulos.fcArtMed, " +
                                                              "Articulos.fcArtTipArt, " +
                                                              "Articulos.fdArtSumTam, Articulos.fdArtMult, " +
                                                              "Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                                                              "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                                                              "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, " +
                                                              "Articulos.fcArtEBas, Articulos.fiArtPreEBas, " +
                                                              "Articulos.fcArtELog, Articulos.fiArtPreELog, " +
                                                              "Articulos.fcArtECom, Articulos.fiArtPreECom, " +
                                                              "Articulos.fcArtECsm, Articulos.fiArtPreECsm, " +
                                                              "Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                                                              "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , " +
                                                              "Articulos.fdArtCanELog, Articulos.fdArtCanECom, " +
                                                              "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                                                "FROM Almacen, Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                                                "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                                                "AND Almacen.fcAlmDOS = '0' ORDER BY Almacen.fcAlmCod ", null);
                // An empty result inserts nothing and leaves plHecho false, so no notice is shown.
                if(cursorART.moveToFirst()){
                    do{
                        lczzActArtCod = cursorART.getString(0);
                        lizzActArtPrs = cursorART.getInt(1);
                        // A fcArtMed that is not numeric falls back to 6; " 3 " becomes 3 after
                        // trim.
                        liArtMedida    = (MdShared.isNumerico(cursorART.getString(5), 0) == true ? Integer.parseInt(cursorART.getString(5).trim()) : 6);
                        // Cleared so an article keeps zero sizes unless fxTamC sets them.
                        pdTamU = 0;
                        pdTamC = 0;

                        fxTamC(cursorART.getString(6), cursorART.getFloat(7), cursorART.getFloat(8), cursorART.getFloat(9));

                        // Article type "4" gives "1", which is stored in fcPreSiEnv; every other
                        // type stores "0".
                        if(cursorART.getString(6).trim().equals("4")) lcAlmSDO = "1"; else lcAlmSDO = "0";

                        // Envase tares are looked up only when the general envase setting is not
                        // "0".
                        if (!oGeneral.getEnvases().trim().equals("0")) {        //- ENVASES(S/N) GENERAL -//
                            // An empty code or "-1" means no envase at this level, so the lookup
                            // is skipped.
                            if (!cursorART.getString(15).trim().equals("") && !cursorART.getString(15).trim().equals("-1")) {
                                // The presentation is padded to three digits for the lookup, so 7
                                // becomes "007".
                                if (leeArtEnv(cursorART.getString(15), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(16)))) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(17).trim().equals("") && !cursorART.getString(17).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(17), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(18)))) {
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(19).trim().equals("") && !cursorART.getString(19).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(19), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(20)))) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(21).trim().equals("") && !cursorART.getString(21).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(21), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(22)))) {
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(23).trim().equals("") && !cursorART.getString(23).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(23), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(24)))) {
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!cursorART.getString(25).trim().equals("") && !cursorART.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(cursorART.getString(25), String.format(Locale.getDefault() ,"%03d",cursorART.getInt(26)))) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }
                        // The quantities are read for every article, whatever the general envase
                        // setting.
                        ldzzEnvAlmCan = cursorART.getFloat(27);
                        ldzzEnvBasCan = cursorART.getFloat(28);
                        ldzzEnvLogCan = cursorART.getFloat(29);
                        ldzzEnvComCan = cursorART.getFloat(30);
                        ldzzEnvCsmCan = cursorART.getFloat(31);
                        ldzzEnvPesCan = cursorART.getFloat(32);

                        // Envase quantities default to 1 when not set
                        if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                        // Each row takes its fiPre_Ind from siguienteID, one call per article.
                        liID_Almacen= gestorPRE.siguienteID();

                        // The article type goes into fcPreTipArt, the last text column of the row.
                        String dataMonitoredCod = cursorART.getString(6);
                        // The values must follow the 57 listed columns one for one. Cursor column
                        // 9 only feeds fxTamC and is not stored. The quantity, tare, CanPat and
                        // ExiCam fields start at zero, and the envase quantities use piDeciCan.
                        String lczzSQL = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, " +
                                                                "fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                                                "fdPreTamC, fdPreMulti, " +
                                                                "fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, " +
                                                                "fdPreUAlm, fdPreUnd, " +
                                                                "fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, " +
                                                                "fdPreCan, fdPreTara, " +
                                                                "fcPreSiEnv, " +
                                                                "fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                                                "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                                                "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                                                "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                                                "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                                                "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                                                "fcPreTipArt, fdPreCanPat, fdPreExiCam ) VALUES (" +
                                                            "" + String.format(Locale.getDefault() ,"%d",liID_Almacen) + "," +
                                                       "'" + lczzActArtCod                                  + "'," +
                                                            "" + lizzActArtPrs                                  + "," +
                                                       "'" + cursorART.getString(2)                         + "'," +
                                                            "" + FloatToString(cursorART.getFloat(3), 4)    + "," +
                                                            "" + FloatToString(cursorART.getFloat(4), 4)    + "," +
                                                            "" + String.format(Locale.getDefault() ,"%d",liArtMedida)                   + "," +
                                                            "" + FloatToString(pdTamU, 6)                   + "," +
                                                            "" + FloatToString(pdTamC, 6)                   + "," +
                                                            "" + FloatToString(cursorART.getFloat(8), 2)    + "," +
                                                            "" + FloatToString(cursorART.getFloat(10), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(11), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(12), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(13), 0)   + "," +
                                                            "" + FloatToString(cursorART.getFloat(14), 2)   + "," +
                                                            "" + FloatToString(0, 0)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, piDeciCan)                + "," +
                                                            "" + FloatToString(0, piDeciCan)                + "," +
                                                            "'" + lcAlmSDO                                    + "'," +
                                                            "'" + cursorART.getString(15)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(16))          + "," +
                                                            "" + FloatToString(ldzzEnvAlmTar, 2)            + "," +
                                                            "'" + lczzEnvAlmTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvAlmCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(17)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(18))          + "," +
                                                            "" + FloatToString(ldzzEnvBasTar, 2)            + "," +
                                                            "'" + lczzEnvBasTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvBasCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(19)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(20))          + "," +
                                                            "" + FloatToString(ldzzEnvLogTar, 2)            + "," +
                                                            "'" + lczzEnvLogTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvLogCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(21)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(22))          + "," +
                                                            "" + FloatToString(ldzzEnvComTar, 2)            + "," +
                                                            "'" + lczzEnvComTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvComCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(23)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(24))          + "," +
                                                            "" + FloatToString(ldzzEnvCsmTar, 2)            + "," +
                                                            "'" + lczzEnvCsmTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvCsmCan, piDeciCan)    + "," +
                                                            "'" + cursorART.getString(25)                   + "'," +
                                                            "" + String.format(Locale.getDefault() ,"%d",cursorART.getInt(26))          + "," +
                                                            "" + FloatToString(ldzzEnvPesTar, 2)            + "," +
                                                            "'" + lczzEnvPesTav                             + "'," +
                                                            "" + FloatToString(ldzzEnvPesCan, piDeciCan)    + "," +
                                                            "'" + dataMonitoredCod                          + "'," +
                                                            "" + FloatToString(0, 2)                        + "," +
                                                            "" + FloatToString(0, 2)                              + ")";

                        db.execSQL(lczzSQL);
                        liProgreso++;
                        progress = liProgreso;
                        // Delivered to onProgressUpdate on the UI thread. The count starts at 1
                        // after the first insert, so it ends equal to the number of rows written.
                        publishProgress(liProgreso);
                        // Set only after execSQL returns, so a failure on the first row leaves it
                        // false.
                        plHecho = true;
                    }while(cursorART.moveToNext());
                }
                cursorART.close();
            }catch (Exception e){
                // A failure partway through leaves plHecho true when earlier rows went in, so
                // onPostExecute then shows the notice and also closes with the error.
                piERROR_CODE = 1;
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0].intValue();
            dialogCC.setProgress(progreso);
            super.onProgressUpdate(values);
        }
        /**
         * Back on the UI thread. The dialog is dismissed first, then the notice and the error
         * close are handled as two separate checks.
         */
        @Override
        protected void onPostExecute(Integer result){
            dialogCC.dismiss();
            String lcError = "";
            if (piERROR_CODE == 1)   lcError = "Error generando precarga";
            if (plHecho)            DialogoAviso("","Precarga generada", "", false);
            if (!lcError.trim().equals("")) CerrarActivity(lcError);
        }
    }


    /**
     * Shares dialogCC, piERROR_CODE and plHecho with PrssAutoCero and ends with the same messages,
     * so only one of the two should run at a time.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer>{
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0];
            dialogCC.setProgress(progreso);
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer result){
            dialogCC.dismiss();
            String lcError = "";
            if (piERROR_CODE == 1)   lcError = "Error generando precarga";
            if (plHecho)            DialogoAviso("","Precarga generada", "", false);
            if (!lcError.trim().equals("")) CerrarActivity(lcError);
        }
    }

    //endregion

    //region NOMNBRE_FXs_QUE_EJECUTA_EL_OBJETO_PADRE
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    // ************** NOMBRE_DE_FXs_QUE_FRM_PRINCIPAL_SE_RESPONSABILZA ***********
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    public interface PintarListener
    {
        void  MoveraSRCD();
        void  PintamosLinea(int Opcion, SQLiteDatabase db);
    }
    //endregion
}
