/*
 * Dialog for entering a counted quantity and units for one article. The caller fills the public
 * fields (code, description, title, presentation, decimals, current sums, modify flag) before
 * showing it, and onCreateDialog builds the form from them. Each button builds an Inventa, hands
 * it with an action string to mListener, then dismisses. Only some fields survive recreation
 * through onSaveInstanceState.
 */
package quaritix.uti;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.app.R;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorInventa;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Inventa;
import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;

/**
 * Línea de entrada de inventario: cantidad y unidades contadas del artículo. Aceptar devuelve al
 * llamador "Grabar" (línea nueva) o "ReGrabar" (plModifica, sustituye la anterior) con la Inventa
 * de la fecha del día; Cancelar devuelve "Cancelar".
 */
public class InvEntDialogFragment extends DialogFragment {

    /**
     * The last argument is true after Aceptar and false after Cancelar.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String pcAccion, Inventa oInventa, int piDecimal, boolean plRegrabando);
    }

    /**
     * Set by the caller; if null, both buttons only dismiss and the typed values are dropped.
     */
    public onSubmitListener mListener;

    public SQLiteDatabase db;
    public GestorAuditoria gestorAUDI;
    public GestorInventa gestorINVENTA;
    public GestorAlmacen gestorALMA;
    public GestorTmpONE gestorONE;
    public Articulo oArticulo;
    public General oGeneral;
    public TmpONE oTmpONE;

    public String pcTipoTRZ, pcAgruDef, pcCodArt, pcDes, pcResum, pcAgruBarras, pcGenFun, pcUsuFUN,
            pcUsuREC, pcUsuVAR, pcUsuNomArt, pcDos, pcGenEnvases;
    public int piPress, piDeciCan, piDeciDto, piDeciPre, piDeciPV;
    public boolean plBarras, plHayImg, plValidadoBoton, plModifica;
    public float pdSumCan, pdSumUnd;

    private EditText etCan, etUnd;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores saved values only when the fragment was recreated and the caller has not set
        // pcCodArt again, so freshly assigned fields take precedence.
        if (savedInstanceState != null && pcCodArt == null) {
            pcCodArt = savedInstanceState.getString("pcCodArt");
            pcDes = savedInstanceState.getString("pcDes");
            pcResum = savedInstanceState.getString("pcResum");
            piPress = savedInstanceState.getInt("piPress");
            piDeciCan = savedInstanceState.getInt("piDeciCan");
            pdSumCan = savedInstanceState.getFloat("pdSumCan");
            pdSumUnd = savedInstanceState.getFloat("pdSumUnd");
            plModifica = savedInstanceState.getBoolean("plModifica");
        }
        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialogo_invent, null);
        TextView tvCodigo = (TextView) v.findViewById(R.id.tvCodigo);
        TextView tvDes = (TextView) v.findViewById(R.id.tvDes);
        etCan = (EditText) v.findViewById(R.id.etCan);
        etUnd = (EditText) v.findViewById(R.id.etUnd);
        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        Button btnCancelar = (Button) v.findViewById(R.id.btnCancelar);

        // Shows the trimmed code and the presentation padded to three digits, e.g. " A12 " with
        // piPress 5 gives "A12/005"; pcCodArt must be non-null here.
        tvCodigo.setText(pcCodArt.trim() + "/" + String.format(Locale.getDefault(), "%03d", piPress));
        tvDes.setText(pcDes);
        // Quantity is shown with piDeciCan decimals and units with none, so the fields open on the
        // current sums.
        etCan.setText(MdShared.floatToString(pdSumCan, piDeciCan));
        etUnd.setText(MdShared.floatToString(pdSumUnd, 0));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float pdCan = MdShared.StringToFloat(etCan.getText().toString().trim());
                float pdUnd = MdShared.StringToFloat(etUnd.getText().toString().trim());
                // Stamped with today's date as day/month/four-digit year in the device locale.
                String pcFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                // Units come before quantity in the constructor arguments, the same order as in
                // the cancel branch.
                Inventa oInventa = new Inventa(0, pcCodArt, piPress, pdUnd, pdCan, pcFecha, 1);
                if (mListener != null) {
                    // "ReGrabar" when plModifica is set, so the caller replaces the earlier line;
                    // otherwise "Grabar".
                    mListener.setOnSubmitListener(plModifica ? "ReGrabar" : "Grabar", oInventa, piDeciCan, true);
                }
                dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends back the sums the dialog opened with, not the edited text, and with an
                // empty date.
                Inventa oInventa = new Inventa(0, pcCodArt, piPress, pdSumUnd, pdSumCan, "", 0);
                if (mListener != null) {
                    mListener.setOnSubmitListener("Cancelar", oInventa, piDeciCan, false);
                }
                dismiss();
            }
        });
        // The title is pcResum, and the accept and cancel buttons come from the layout rather than
        // the builder.
        return new AlertDialog.Builder(requireActivity()).setTitle(pcResum).setView(v).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the fields read back in onCreateDialog are saved; the database, managers and
        // mListener are not, so after recreation mListener stays null until the caller sets it
        // again.
        super.onSaveInstanceState(outState);
        outState.putString("pcCodArt", pcCodArt);
        outState.putString("pcDes", pcDes);
        outState.putString("pcResum", pcResum);
        outState.putInt("piPress", piPress);
        outState.putInt("piDeciCan", piDeciCan);
        outState.putFloat("pdSumCan", pdSumCan);
        outState.putFloat("pdSumUnd", pdSumUnd);
        outState.putBoolean("plModifica", plModifica);
    }
}
