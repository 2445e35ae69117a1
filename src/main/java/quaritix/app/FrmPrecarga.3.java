package quaritix.app;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPrecarga;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Precarga;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

/**
 * Fragment that edits precarga lines. It receives the submits from the line, EAN, key and barcode
 * dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,
        DialogoBarras.onSubmitListener {

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPrecarga gestorPRE;
    private GestorAlmacen gestorALMA;
    private GestorTmpONE gestorONE;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private General oGeneral;
    private Agente oAgente;
    private Precarga oPre = null;
    private TmpONE oTmpONE;
    private EditText etArticulo;
    private EditText etPrese;
    private TextView tvDescripcion;
    private TextView tvRes;
    private String pcCodArt;
    private String pcPrese;
    private String pcAgruBarras;
    private boolean plResul;
    private boolean plBarras;
    private boolean plPulsaOK = false;
    private boolean plHayImg;
    private boolean plCalMaxUV;
    private int piDeciCan;


    /** Abre el diálogo de línea de precarga, para modificarla o crearla */
    private void DialogoLin(String pcSRCD, String pcModo, int piIndex) {
        float pdUnidades = 0;
        float pdCantidad = 0;
        boolean liLocal = true;
        String SQL = "";
        try {
            Cursor cArt;
            // An inactive article goes on only if plResul is true right after AvisoYN returns.
            if (oArticulo.getSituacion() == 0) {
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                if (!plResul) liLocal = false;
            }
            // The already sent or generated check applies only under the "DRT" licence. Under any
            // other licence a sent precarga can still be edited.
            if (FrmStart.cshLicencia.equals("DRT"))
                if (gestorPRE.PreEnviada() || gestorPRE.PreGenerado()) {
                    DialogoAviso("", "Precarga ya enviada", "debe actualizar la precarga y realizar una nueva", false);
                    liLocal = false;
                }
            if (liLocal) {
                // This adds up every Precarga row for the same article and presentation. For
                // example, rows with 3 and 5 units give pdSumUnd = 8. With no rows, both sums stay
                // 0.
                SQL = "SELECT fdPreUnd, fdPreCan FROM Precarga" + " WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(String.valueOf(oArticulo.getCodigo())) + " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                cArt = db.rawQuery(SQL, null);
                if (cArt.moveToFirst()) {
                    do {
                        pdUnidades += cArt.getFloat(0);
                        pdCantidad += cArt.getFloat(1);
                    } while (cArt.moveToNext());
                }
                // The cursor is closed before the dialog opens, so it is not left open on any
                // later path.
                cArt.close();
                PrecaDialogFragment editNameDialogFragment = new PrecaDialogFragment();
                // The submit from the line dialog comes back to this fragment.
                editNameDialogFragment.mListener = this;
                editNameDialogFragment.setCancelable(false);

                editNameDialogFragment.db = db;
                editNameDialogFragment.gestorPRE = gestorPRE;
                editNameDialogFragment.gestorONE = gestorONE;
                editNameDialogFragment.gestorALMA = gestorALMA;

                editNameDialogFragment.oArticulo = oArticulo;
                editNameDialogFragment.oGeneral = oGeneral;
                editNameDialogFragment.oPre = oPre;
                // The dialog and this fragment share the same TmpONE object read at index 1, so
                // changes made by the dialog show up in oTmpONE.
                editNameDialogFragment.oTmpONE = gestorONE.leeInd(1);
                oTmpONE = editNameDialogFragment.oTmpONE;

                editNameDialogFragment.pcAgruDef = oAgente.getAgruDef();
                editNameDialogFragment.pcCodArt = oArticulo.getCodigo();
                editNameDialogFragment.piPress = oArticulo.getPrese();
                editNameDialogFragment.pcDes = tvDescripcion.getText().toString();
                editNameDialogFragment.pcResum = tvRes.getText().toString();
                editNameDialogFragment.plBarras = plBarras;
                editNameDialogFragment.pcAgruBarras = pcAgruBarras;

                editNameDialogFragment.piDeciCan = oGeneral.getDeciCan();
                editNameDialogFragment.piDeciDto = oGeneral.getDeciDto();
                editNameDialogFragment.piDeciPre = oGeneral.getDeciPre();
                editNameDialogFragment.piDeciPV = oGeneral.getDeciPV();

                editNameDialogFragment.pcGenFun = oGeneral.getFun();
                editNameDialogFragment.pcUsuFUN = oAgente.getFUN();
                editNameDialogFragment.pcUsuREC = oAgente.getREC();
                editNameDialogFragment.pcUsuVAR = oAgente.getVAR();
                editNameDialogFragment.pcUsuNomArt = oAgente.getNomArt();

                editNameDialogFragment.pcDos = "0";
                editNameDialogFragment.pcGenEnvases = oGeneral.getEnvases();
                editNameDialogFragment.plHayImg = plHayImg;

                editNameDialogFragment.pdSumCan = (float) pdCantidad;
                editNameDialogFragment.pdSumUnd = (float) pdUnidades;

                // The dialog receives whether OK was already pressed.
                editNameDialogFragment.plValidadoBoton = plPulsaOK;

                // Mode "1" edits the line held in oPre, so oPre must be set here. A null oPre
                // throws at the next line, and the catch below shows it as an error without
                // opening the dialog.
                if (pcModo.trim().equals("1")) {
                    editNameDialogFragment.pcModi = "1";
                    editNameDialogFragment.plYaGrabada = true;
                    pcCodArt = oPre.getcArti();
                    // The presentation is shown padded to three digits, for example 12 gives
                    // "012".
                    pcPrese = String.format(Locale.getDefault(), "%03d", oPre.getiPress());
                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);
                    // A SRCD line can only happen in modify mode. New lines always get plSRCDLin
                    // false.
                    if (pcSRCD.trim().equals("1")) {
                        editNameDialogFragment.plSRCDLin = true;
                    } else {
                        editNameDialogFragment.plSRCDLin = false;
                    }
                    if (oPre != null) {
                        editNameDialogFragment.oPre = oPre;
                        // The stored units and quantity of the line are passed as its values
                        // before the edit.
                        editNameDialogFragment.pdUndAntes = oPre.getdUnidades();
                        editNameDialogFragment.pdCanAntes = oPre.getdCantidad();
                    }
                } else {
                    // A new line starts as not yet saved, with zero previous units and quantity.
                    editNameDialogFragment.pcModi = "0";
                    editNameDialogFragment.plYaGrabada = false;
                    editNameDialogFragment.plSRCDLin = false;
                    editNameDialogFragment.pdUndAntes = 0;
                    editNameDialogFragment.pdCanAntes = 0;
                }
                editNameDialogFragment.show(getFragmentManager(), "");
            } else {
                // This runs when an inactive article is declined or a DRT precarga has already
                // been sent or generated.
                Cancelar();
            }
        } catch (Exception ex) {
            // Any failure while preparing the dialog is shown as a message, and the dialog is not
            // opened.
            AvisoYN("ERROR (Enlace dialogo)", ex.getMessage(),getActivity());
        }
    }

    /** Registra una nueva línea de precarga en la BBDD */
    private boolean NuevaLinea(Precarga rPrecarga) {
        String vArTaraAlm = "0";
        String vArTaraBas = "0";
        String vArTaraLog = "0";
        String vArTaraCom = "0";
        String vArTaraCsm = "0";
        String vArTaraPes = "0";
        float pdTaraAlm = 0;
        float pdTaraBas = 0;
        float pdTaraLog = 0;
        float pdTaraCom = 0;
        float pdTaraCsm = 0;
        float pdTaraPes = 0;
        int liPre;
        String lcValores;
        String lcValoresA;
        String lcValoresB;
        try {
            // Envase tares are looked up only when the general envases setting is not "0".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // An empty code or "-1" means the article has no envase of this kind. The envase
                // presentation is padded to three digits, for example 7 gives "007".
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // leeArt confirms the envase exists before gestorART reads it. oArtEnv is
                    // overwritten by each envase and keeps the last one read.
                    if (leeArt(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraAlm = oArtEnv.getTara();
                            vArTaraAlm = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraBas = oArtEnv.getTara();
                            vArTaraBas = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraLog = oArtEnv.getTara();
                            vArTaraLog = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraCom = oArtEnv.getTara();
                            vArTaraCom = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraCsm = oArtEnv.getTara();
                            vArTaraCsm = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()),plCalMaxUV);
                        if (oArtEnv != null) {
                            pdTaraPes = oArtEnv.getTara();
                            vArTaraPes = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // The envase tares are stored in rPrecarga before the INSERT is built, because the
            // statement reads them back from rPrecarga. When envases are off, or an envase is
            // missing, its tare is 0 and its tare text is "0".
            rPrecarga.setdEnvAlmTar(pdTaraAlm);
            rPrecarga.setdEnvBasTar(pdTaraBas);
            rPrecarga.setdEnvLogTar(pdTaraLog);
            rPrecarga.setdEnvComTar(pdTaraCom);
            rPrecarga.setdEnvCsmTar(pdTaraCsm);
            rPrecarga.setdEnvPesTar(pdTaraPes);
            rPrecarga.setcEnvAlmTav(vArTaraAlm);
            rPrecarga.setcEnvBasTav(vArTaraBas);
            rPrecarga.setcEnvLogTav(vArTaraLog);
            rPrecarga.setcEnvComTav(vArTaraCom);
            rPrecarga.setcEnvCsmTav(vArTaraCsm);
            rPrecarga.setcEnvPesTav(vArTaraPes);
            // The next free id becomes fiPre_Ind. It must be taken before the statement is built,
            // because it is the first value.
            liPre = gestorPRE.siguienteID();
            // Los textos se escapan para que una comilla no rompa la sentencia
            lcValoresA = "" + String.format(Locale.getDefault(), "%d", liPre) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcArti())) + "," + rPrecarga.getiPress() + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcSiUnid())) + ","
                    + FloatToString(rPrecarga.getdUndCan(), 4) + ","
                    + FloatToString(rPrecarga.getdUndTol(), 4) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiMedida()) + ","
                    + FloatToString(rPrecarga.getdTamU(), 6) + ","
                    + FloatToString(rPrecarga.getdTamC(), 6) + ","
                    + FloatToString(rPrecarga.getdMulti(), 2) + ","
                    + FloatToString(rPrecarga.getdUCom(), 0) + ","
                    + FloatToString(rPrecarga.getdULog(), 0) + ","
                    + FloatToString(rPrecarga.getdULoB(), 0) + ","
                    + FloatToString(rPrecarga.getdCalB(), 0) + ","
                    + FloatToString(rPrecarga.getdUAlm(), 2) + ","
                    + FloatToString(rPrecarga.getdUnidades(), 0) + ",";
            // The values in lcValoresA and lcValoresB must match the column list of the INSERT one
            // to one and in the same order. Adding or moving a column means changing both.
            // lcValoresB ends with the ")" that closes VALUES, and the last two columns,
            // fdPreCanPat and fdPreExiCam, are always written as 0.
            lcValoresB = FloatToString(rPrecarga.getdCANAlm(), 2) + ","
                    + FloatToString(rPrecarga.getdCANBas(), 2) + ","
                    + FloatToString(rPrecarga.getdCANLog(), 2) + ","
                    + FloatToString(rPrecarga.getdCANCom(), 2) + ","
                    + FloatToString(rPrecarga.getdCANCsm(), 2) + ","
                    + FloatToString(rPrecarga.getdCantidad(), piDeciCan) + ","
                    + FloatToString(rPrecarga.getdTara(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcSiEnv())) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvAlmCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvAlmPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvAlmTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvAlmTav())) + ","
                    + FloatToString(rPrecarga.getdEnvAlmCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvBasCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvBasPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvBasTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvBasTav())) + ","
                    + FloatToString(rPrecarga.getdEnvBasCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvLogCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvLogPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvLogTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvLogTav())) + ","
                    + FloatToString(rPrecarga.getdEnvLogCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvComCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvComPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvComTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvComTav())) + ","
                    + FloatToString(rPrecarga.getdEnvComCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvCsmCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvCsmPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvCsmTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvCsmTav())) + ","
                    + FloatToString(rPrecarga.getdEnvCsmCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvPesCod())) + ","
                    + String.format(Locale.getDefault(), "%d", rPrecarga.getiEnvPesPrs()) + ","
                    + FloatToString(rPrecarga.getdEnvPesTar(), 2) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcEnvPesTav())) + ","
                    + FloatToString(rPrecarga.getdEnvPesCan(), piDeciCan) + ","
                    + DatabaseUtils.sqlEscapeString(String.valueOf(rPrecarga.getcTipoArt())) + ","
                    + FloatToString(0, 2) + ","
                    + FloatToString(0, 2) + ")";
            lcValores = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam ) VALUES ("
                    + lcValoresA + lcValoresB;
            // The method returns true only when execSQL completes. On any exception the message is
            // shown and it returns false, with no row inserted.
            db.execSQL(lcValores);
            return true;
        } catch (Exception ex) {
            AvisoYN("ERROR (NuevaLinea)", ex.getMessage(),getActivity());
            return false;
        }
    }

}
