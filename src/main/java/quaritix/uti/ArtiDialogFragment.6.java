package quaritix.uti;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.PedidosLin;

/**
 * This dialog enters an article's quantity for a line. It also receives the submit callbacks of
 * DialogoTRZ, DialogoTexto and DialogoEAN.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    private Button btnResPes, btnTRZ;
    private TextView lblNomCan, lblNomUnd, lblNomCom, lblNomLog, lblNomAlm, lblNomBas, lblUnd, lblCom, lblLog, lblAlm, lblBas, lblCan, lblNomLote, lblCanTot, lblNeto, lblTara;
    private LinearLayout lyBorde, lyBorde1, lyPeso;
    private EditText etCan, etUnd, etCom, etLog, etAlm, etBas, etLote, etCanTot, etNeto, etTara;

    /**
     * Both sizes are reset to 0 at the start of every fxAgru call.
     */
    private float pdTamC, pdTamU;
    private boolean plUComFija, plPeso;

    /**
     * This method configures the quantity dialog for oArticulo: the weight mode, the lot row, and
     * one entry field per packaging level. Any exception, including a null getter result, ends
     * setup with a toast and leaves the views partly configured.
     */
    private void fxAgru() {
        pdTamU = 0;
        pdTamC = 0;
        plPeso = false;

        try {
            // An article is weighted only when its trimmed type is "2".
            if (oArticulo.getTipArt().trim().equals("2"))
                plPeso = true;
            // Quantity and units start at zero with piDeciCan decimals. Packaging counts start at
            // zero with none.
            etCan.setText(fFormataVer(0, piDeciCan));
            etUnd.setText(fFormataVer(0, piDeciCan));
            etAlm.setText(fFormataVer(0, 0));
            etBas.setText(fFormataVer(0, 0));
            etLog.setText(fFormataVer(0, 0));
            etCom.setText(fFormataVer(0, 0));
            if (oArticulo.getUndComF().trim().equals("1"))
                plUComFija = true;
            else
                plUComFija = false;

            // Weighted articles count units as whole numbers: zero decimals, and a numeric
            // keyboard without a decimal sign.
            if (plPeso) {
                etUnd.setText(fFormataVer(0, 0));
                etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            etCanTot.setText(fFormataVer(0, piDeciCan));
            etTara.setText(fFormataVer(0, piDeciCan));
            etNeto.setText(fFormataVer(0, piDeciCan));

            etCan.setVisibility(View.VISIBLE);
            etUnd.setVisibility(View.VISIBLE);

            lblNomLote.setVisibility(View.GONE);
            etLote.setVisibility(View.GONE);
            btnTRZ.setVisibility(View.GONE);

            // The lot row appears only with traceability mode "1", a traced article, and a
            // document other than "Pedido". The lot button also needs pcModi "1".
            if (pcTipoTRZ.trim().equals("1")) {
                if (oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    if (!pcModi.trim().equals("1")) {
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            }
            if (plPeso) {
                lyPeso.setVisibility(View.VISIBLE);
                lyBorde.setVisibility(View.VISIBLE);
                lyBorde1.setVisibility(View.VISIBLE);
                lblCanTot.setVisibility(View.VISIBLE);
                btnResPes.setVisibility(View.VISIBLE);
                etCanTot.setVisibility(View.VISIBLE);
                etCanTot.setFocusable(false);
                etCanTot.setEnabled(false);
                etCan.setFocusable(false);
                etCan.setEnabled(false);

                // A weighted article shows the units field only when GEsUnd is "1".
                if (oArticulo.getGEsUnd().trim().equals("1")) {
                    etUnd.setVisibility(View.VISIBLE);
                    etUnd.setEnabled(true);
                    etUnd.setFocusableInTouchMode(true);
                    etUnd.setFocusable(true);
                } else
                    etUnd.setVisibility(View.GONE);

                // An order carries no weighing, so the weight panel, tare and net are hidden and
                // only the disabled total remains.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lyPeso.setVisibility(View.GONE);
                    lyBorde.setVisibility(View.VISIBLE);
                    lyBorde1.setVisibility(View.VISIBLE);
                    lblCanTot.setVisibility(View.VISIBLE);
                    btnResPes.setVisibility(View.VISIBLE);
                    etCanTot.setVisibility(View.VISIBLE);
                    etTara.setVisibility(View.GONE);
                    lblTara.setVisibility(View.GONE);
                    etNeto.setVisibility(View.GONE);
                    lblNeto.setVisibility(View.GONE);
                    etCanTot.setEnabled(false);
                } else {
                    // Tare and net stay hidden when all six E fields are blank or any of them is
                    // "-1". Otherwise the total is shown as gross ("BRUTO") with tare and net.
                    if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") &&
                            oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) ||
                            (oArticulo.getEAlm().trim().equals("-1")) ||
                            (oArticulo.getEBas().trim().equals("-1")) ||
                            (oArticulo.getELog().trim().equals("-1")) ||
                            (oArticulo.getECom().trim().equals("-1")) ||
                            (oArticulo.getECsm().trim().equals("-1")) ||
                            (oArticulo.getEPes().trim().equals("-1"))) {
                        lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                        etTara.setVisibility(View.GONE);
                        lblTara.setVisibility(View.GONE);
                        etNeto.setVisibility(View.GONE);
                        lblNeto.setVisibility(View.GONE);
                        etTara.setFocusableInTouchMode(false);
                        etTara.setFocusable(false);
                        etTara.setEnabled(false);
                    } else {
                        lblCanTot.setText("BRUTO");
                        etTara.setVisibility(View.VISIBLE);
                        lblTara.setVisibility(View.VISIBLE);
                        etNeto.setVisibility(View.VISIBLE);
                        lblNeto.setVisibility(View.VISIBLE);

                        // Tare is editable only if at least one packaging level has its Tav flag
                        // set to "1".
                        if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") || oArticulo.getEnvLogTav().trim().equals("1") ||
                                oArticulo.getEnvComTav().trim().equals("1") || oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
                            etTara.setFocusableInTouchMode(true);
                            etTara.setFocusable(true);
                            etTara.setEnabled(true);
                        } else {
                            etTara.setFocusableInTouchMode(false);
                            etTara.setFocusable(false);
                            etTara.setEnabled(false);
                        }
                    }
                }
            }
            // pcGenFun must be at least four characters long, or substring throws. The catch below
            // then shows a toast and skips the rest of the setup. This block runs after the weight
            // block, so a weighted article's etCan can be editable again when Mult is not 1 and
            // the fourth flag is "1".
            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            } else {
                etCan.setFocusable(false);
                etCan.setEnabled(false);
            }

            if (oArticulo.getMult() != 1) {
                // The multiplier label uses the quantity decimals, for example "x 2.50" when
                // piDeciCan is 2.
                lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
            } else
                lblUnd.setText("");

            if (!plPeso) {
                etUnd.setVisibility(View.VISIBLE);
                etUnd.setEnabled(true);
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                lblUnd.setVisibility(View.VISIBLE);
                lblNomUnd.setVisibility(View.VISIBLE);
                lblNomUnd.setText(NombreAgru(7));
            }

            // Packaging levels cascade: Log is shown only if Com is nonzero, Alm only if Log is,
            // and Bas only if Alm is. A zero UndCom hides every higher level even when it has a
            // value.
            if (oArticulo.getUndCom() != 0) {
                etCom.setVisibility(View.VISIBLE);
                etCom.setText("0");

                lblNomCom.setVisibility(View.VISIBLE);
                lblNomCom.setText(NombreAgru(6));

                if (plPeso && oArticulo.getGEsUnd().equals("0"))
                    lblCom.setVisibility(View.GONE);
                else {
                    lblCom.setVisibility(View.VISIBLE);
                    lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
                }

                if (oArticulo.getUndLog() != 0) {
                    etLog.setVisibility(View.VISIBLE);
                    etLog.setText("0");
                    lblLog.setVisibility(View.VISIBLE);
                    lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim());
                    lblNomLog.setVisibility(View.VISIBLE);
                    lblNomLog.setText(NombreAgru(5));

                    if (oArticulo.getUndAlm() != 0) {
                        etAlm.setVisibility(View.VISIBLE);
                        etAlm.setText("0");
                        lblAlm.setVisibility(View.VISIBLE);
                        lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim());
                        lblNomAlm.setVisibility(View.VISIBLE);
                        lblNomAlm.setText(NombreAgru(3));

                        if (oArticulo.getLogBase() != 0) {
                            etBas.setVisibility(View.VISIBLE);
                            etBas.setText("0");
                            lblAlm.setVisibility(View.VISIBLE);
                            lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim());
                            lblBas.setVisibility(View.VISIBLE);
                            lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim());
                            lblNomBas.setVisibility(View.VISIBLE);
                            lblNomBas.setText(NombreAgru(4));
                        }
                    }
                }
            }

            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

            // pdTamC is reset to 0 at the start of fxAgru and tested only after the fxTamC call,
            // so the call must stay before this check.
            if (pdTamC == 1) {
                lblCan.setVisibility(View.VISIBLE);
                lblCan.setText(fxLabCan(oArticulo.getMed(), true));
            } else
                lblCan.setText("");

            lblNomCan.setVisibility(View.VISIBLE);
            lblNomCan.setText(NombreAgru(8));

            // Fallback names depend on the visibility left by the cascade above, so that block
            // must run first. This method never hides these labels, so a label still visible from
            // an earlier call keeps its configured name.
            if (lblNomAlm.getVisibility() == View.VISIBLE)
                lblNomAlm.setText(NombreAgru(3));
            else
                lblNomAlm.setText("Und.Alm");

            if (lblNomBas.getVisibility() == View.VISIBLE)
                lblNomBas.setText(NombreAgru(4));
            else
                lblNomBas.setText("Und.Bas");

            if (lblNomLog.getVisibility() == View.VISIBLE)
                lblNomLog.setText(NombreAgru(5));
            else
                lblNomLog.setText("Und.Log");

            if (lblNomCom.getVisibility() == View.VISIBLE)
                lblNomCom.setText(NombreAgru(6));
            else
                lblNomCom.setText("Und.Com");

            if (etUnd.getVisibility() == View.VISIBLE)
                lblNomUnd.setVisibility(View.VISIBLE);

            if (lblNomUnd.getVisibility() == View.VISIBLE)
                lblNomUnd.setText(NombreAgru(7));
            else
                lblNomUnd.setText("Und.Csm");

            if (plPeso) {
                if (lblNomUnd.getVisibility() == View.VISIBLE)
                    lblNomUnd.setText(NombreAgru(7));
                else
                    lblNomUnd.setText("Unidades");
            }

            // This keeps two adjacent labels from both reading "Unidades" when units and quantity
            // name the same thing.
            if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades"))
                lblNomUnd.setText("Cantidad");

        } catch (Exception e) {
            Toast.makeText(getActivity(), "fxAgru() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These fields must be set before fxAgru runs. A null value surfaces only as the toast from
     * its catch.
     */
    public String pcTipoTRZ, pcDocDoc, pcModi, pcGenFun;
    public int piDeciCan;
    public Articulo oArticulo;

    public interface onSubmitListener {
        void setOnSubmitListener(String pcAccion, PedidosLin poLin, boolean plTrz, boolean plTrzT);
    }
}
