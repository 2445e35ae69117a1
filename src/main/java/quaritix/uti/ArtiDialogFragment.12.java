package quaritix.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosLin;

@SuppressWarnings("Convert2Lambda")
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    private Dialog customDialog = null;


    /**
     * piDeciCan is the number of decimals used for quantities and piDeciPre the number used for
     * prices in the tier texts.
     */
    public int piDeciCan, piDeciPre;
    Button btAceptar;
    private Ofertas oOferta;
    public SQLiteDatabase db;
    private int piPreTip, piOfTip;
    private Button btnPrE, btnOfe, btnCoe;

    private String pcKeyTab = "", pcKeyOTab = "";

    /**
     * Callback that receives the order line together with flags saying whether it is to be
     * inserted or modified.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String mPCPARA, PedidosLin poPedido, boolean plInsertar, boolean plModifica);
    }


    // Dialogo Explicación Condiciones
    public void AvisoCondicion(String pcTitulo, String pcCondi) {
        // Builds a title-less explanation dialog for a condition. The first 30 characters always
        // go to the first line. The rest comes either from scaled price tables or from fixed
        // slices of pcCondi. getActivity() must return an attached activity when this is called.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so Aceptar is the only way out. That makes the button
        // re-enabling and the PonerFoco call below run on every close.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView textView = customDialog.findViewById(R.id.tvTitulo);
        textView.setText(pcTitulo);
        LinearLayout ly1 = customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = customDialog.findViewById(R.id.Ly11);
        LinearLayout ly12 = customDialog.findViewById(R.id.Ly12);
        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        TextView tvMsj3 = customDialog.findViewById(R.id.tvMsj3);
        TextView tvMsj4 = customDialog.findViewById(R.id.tvMsj4);
        TextView tvMsj5 = customDialog.findViewById(R.id.tvMsj5);
        TextView tvMsj6 = customDialog.findViewById(R.id.tvMsj6);
        TextView tvMsj7 = customDialog.findViewById(R.id.tvMsj7);
        TextView tvMsj8 = customDialog.findViewById(R.id.tvMsj8);
        TextView tvMsj9 = customDialog.findViewById(R.id.tvMsj9);
        TextView tvMsj10 = customDialog.findViewById(R.id.tvMsj10);
        TextView tvMsj11 = customDialog.findViewById(R.id.tvMsj11);
        boolean lSalir = false;
        // The substrings below read up to index 180, so lcCondi must be at least 180 characters
        // long or substring throws StringIndexOutOfBoundsException.
        String lcCondi = MdShared.RPAD(pcCondi, 180);

        ly1.setVisibility(View.VISIBLE);
        // The first line is filled in every branch, so a scaled display still shows the first 30
        // characters of pcCondi as its heading.
        tvMsj1.setText(lcCondi.substring(0, 30).trim());
        // The scaled table is used only for a (PROMOCION) title with piPreTip 7. The title is
        // trimmed first, so surrounding spaces still match.
        if (pcTitulo.trim().equals("(PROMOCION)") && (piPreTip == 7)) {
            // Condiciones de precios por escalado
            String lcSql = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            // db must be open here. The scaled rows are looked up by pcKeyTab, while the (ATIPICO)
            // branch uses pcKeyOTab.
            Cursor DS = db.rawQuery(lcSql, new String[]{pcKeyTab});
            if (DS.moveToFirst()) {
                do {
                    // Each row pairs a sales quantity in columns 2 to 11 with a promotional value
                    // exactly 10 columns later, and a pair shows only when both are nonzero. With
                    // several rows the last matching row's text wins, and a line made visible by
                    // an earlier row stays visible.
                    if ((DS.getFloat(2) != 0) && (DS.getFloat(2 + 10) != 0)) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMsj2.setText("Vta." + fFormataVer(DS.getFloat(2), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(2 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(3) != 0) && (DS.getFloat(3 + 10) != 0)) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMsj3.setText("Vta." + fFormataVer(DS.getFloat(3), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(3 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(4) != 0) && (DS.getFloat(4 + 10) != 0)) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMsj4.setText("Vta." + fFormataVer(DS.getFloat(4), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(4 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(5) != 0) && (DS.getFloat(5 + 10) != 0)) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMsj5.setText("Vta." + fFormataVer(DS.getFloat(5), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(5 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(6) != 0) && (DS.getFloat(6 + 10) != 0)) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMsj6.setText("Vta." + fFormataVer(DS.getFloat(6), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(6 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(7) != 0) && (DS.getFloat(7 + 10) != 0)) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMsj7.setText("Vta." + fFormataVer(DS.getFloat(7), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(7 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(8) != 0) && (DS.getFloat(8 + 10) != 0)) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMsj8.setText("Vta." + fFormataVer(DS.getFloat(8), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(8 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(9) != 0) && (DS.getFloat(9 + 10) != 0)) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMsj9.setText("Vta." + fFormataVer(DS.getFloat(9), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(9 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(10) != 0) && (DS.getFloat(10 + 10) != 0)) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMsj10.setText("Vta." + fFormataVer(DS.getFloat(10), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(10 + 10), piDeciCan));
                    }
                    if ((DS.getFloat(11) != 0) && (DS.getFloat(11 + 10) != 0)) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMsj11.setText("Vta." + fFormataVer(DS.getFloat(11), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(11 + 10), piDeciCan));
                    }

                } while (DS.moveToNext());
            }
            // The cursor is closed only after all rows are read. Any exception inside the loop
            // would leave it open.
            DS.close();
            // Setting lSalir skips the fallback text below even when the cursor returned no rows.
            // In that case ly2 to ly11 keep whatever visibility the layout gives them.
            lSalir = true;
        }
        // For an (ATIPICO) title whose piOfTip is not 7, 10 or 12, lSalir stays false and the
        // plain text fallback is shown.
        if (pcTitulo.trim().equals("(ATIPICO)")) {
            if (piOfTip==7){
                // Condiciones de precios por escalado
                String lcSql = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                Cursor DS = db.rawQuery(lcSql, new String[]{pcKeyOTab});
                if (DS.moveToFirst()) {
                    do {
                        if ((DS.getFloat(2) != 0) && (DS.getFloat(2 + 10) != 0)) {
                            ly2.setVisibility(View.VISIBLE);
                            tvMsj2.setText("Vta." + fFormataVer(DS.getFloat(2), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(2 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(3) != 0) && (DS.getFloat(3 + 10) != 0)) {
                            ly3.setVisibility(View.VISIBLE);
                            tvMsj3.setText("Vta." + fFormataVer(DS.getFloat(3), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(3 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(4) != 0) && (DS.getFloat(4 + 10) != 0)) {
                            ly4.setVisibility(View.VISIBLE);
                            tvMsj4.setText("Vta." + fFormataVer(DS.getFloat(4), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(4 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(5) != 0) && (DS.getFloat(5 + 10) != 0)) {
                            ly5.setVisibility(View.VISIBLE);
                            tvMsj5.setText("Vta." + fFormataVer(DS.getFloat(5), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(5 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(6) != 0) && (DS.getFloat(6 + 10) != 0)) {
                            ly6.setVisibility(View.VISIBLE);
                            tvMsj6.setText("Vta." + fFormataVer(DS.getFloat(6), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(6 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(7) != 0) && (DS.getFloat(7 + 10) != 0)) {
                            ly7.setVisibility(View.VISIBLE);
                            tvMsj7.setText("Vta." + fFormataVer(DS.getFloat(7), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(7 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(8) != 0) && (DS.getFloat(8 + 10) != 0)) {
                            ly8.setVisibility(View.VISIBLE);
                            tvMsj8.setText("Vta." + fFormataVer(DS.getFloat(8), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(8 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(9) != 0) && (DS.getFloat(9 + 10) != 0)) {
                            ly9.setVisibility(View.VISIBLE);
                            tvMsj9.setText("Vta." + fFormataVer(DS.getFloat(9), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(9 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(10) != 0) && (DS.getFloat(10 + 10) != 0)) {
                            ly10.setVisibility(View.VISIBLE);
                            tvMsj10.setText("Vta." + fFormataVer(DS.getFloat(10), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(10 + 10), piDeciCan));
                        }
                        if ((DS.getFloat(11) != 0) && (DS.getFloat(11 + 10) != 0)) {
                            ly11.setVisibility(View.VISIBLE);
                            tvMsj11.setText("Vta." + fFormataVer(DS.getFloat(11), piDeciCan) + " Prom." + fFormataVer(DS.getFloat(11 + 10), piDeciCan));
                        }

                    } while (DS.moveToNext());
                }
                DS.close();
                lSalir = true;
            }
            // Offer types 12 and 10 share the same tier layout, read from OfertasTab instead of
            // OfeTabProCan.
            if ((piOfTip==12) || (piOfTip==10)){
                // Condiciones de precios por escalado
                String lcSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari() );
                Cursor DS = db.rawQuery(lcSql, null);
                if (DS.moveToFirst()) {
                    do {
                        // Only rows whose column 22, after trimming, equals "1" are rendered.
                        // Other rows leave the lines untouched.
                        if (DS.getString(22).trim().equals("1")){        //En oferta
                            DS.getInt(1);
                            DS.getInt(1);
                            // Columns 12 to 21 hold the price of each tier and columns 2 to 10
                            // hold the upper bounds. Tier k is priced from column 11+k, starts
                            // just above column k, and ends at column k+1, or is open ended when
                            // the next tier's price column is zero.
                            if (DS.getFloat(12) != 0) {
                                ly2.setVisibility(View.VISIBLE);
                                // The first tier always starts at 1. It reads "Hasta final" when
                                // the second tier's price in column 13 is zero.
                                String lcGrupo = DS.getFloat(13) == 0 ? "Desde  1 Hasta final" : "Desde  1 Hasta" + fFormataVer(DS.getFloat(2), piDeciCan);
                                tvMsj2.setText(lcGrupo + " (" + fFormataVer(DS.getFloat(12), piDeciPre) + ")");
                            }
                            if (DS.getFloat(13) != 0) {
                                ly3.setVisibility(View.VISIBLE);
                                // Incremento mínimo según los decimales de cantidad
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(2) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(14) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(3), piDeciCan);
                                tvMsj3.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(13), piDeciPre) + ")");
                            }
                            if (DS.getFloat(14) != 0) {
                                ly4.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(3) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(15) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(4), piDeciCan);
                                tvMsj4.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(14), piDeciPre) + ")");
                            }
                            if (DS.getFloat(15) != 0) {
                                ly5.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(4) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(16) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(5), piDeciCan);
                                tvMsj5.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(15), piDeciPre) + ")");
                            }
                            if (DS.getFloat(16) != 0) {
                                ly6.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(5) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(17) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(6), piDeciCan);
                                tvMsj6.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(16), piDeciPre) + ")");
                            }
                            if (DS.getFloat(17) != 0) {
                                ly7.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(6) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(18) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(7), piDeciCan);
                                tvMsj7.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(17), piDeciPre) + ")");
                            }
                            if (DS.getFloat(18) != 0) {
                                ly8.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(7) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(19) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(8), piDeciCan);
                                tvMsj8.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(18), piDeciPre) + ")");
                            }
                            if (DS.getFloat(19) != 0) {
                                ly9.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(8) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(20) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(9), piDeciCan);
                                tvMsj9.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(19), piDeciPre) + ")");
                            }
                            if (DS.getFloat(20) != 0) {
                                ly10.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(9) + lif_, piDeciCan) + " Hasta";
                                lcGrupo = DS.getFloat(21) == 0 ? lcGrupo + " final" : lcGrupo+ fFormataVer(DS.getFloat(10), piDeciCan);
                                tvMsj10.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(20), piDeciPre) + ")");
                            }
                            if (DS.getFloat(21) != 0) {
                                ly11.setVisibility(View.VISIBLE);
                                float lif_ = ((piDeciCan == 0) ? 1 : 0) + (piDeciCan == 1 ? 0.1f : 0) + (piDeciCan == 2 ? 0.01f : 0) + (piDeciCan == 3 ? 0.001f : 0)+ (piDeciCan == 4 ? 0.0001f : 0) + (piDeciCan == 5 ? 0.00001f : 0);
                                String lcGrupo = "Desde" + fFormataVer(DS.getFloat(10) + lif_, piDeciCan) + " Hasta";
                                // The last tier is always shown as open ended, because column 22
                                // is the offer flag and not another price.
                                lcGrupo = lcGrupo + " final";
                                tvMsj11.setText( lcGrupo + " (" + fFormataVer(DS.getFloat(21), piDeciPre) + ")");
                            }
                        }
                    } while (DS.moveToNext());
                }
                DS.close();
                lSalir = true;
            }
        }
        // The fallback splits the padded text into a 30 character piece at 30 to 60 and three 40
        // character pieces up to 180. It clears the remaining lines so that no earlier text stays
        // in them.
        if (!(lSalir)) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);
            tvMsj2.setText(lcCondi.substring(30, 60).trim());
            tvMsj3.setText(lcCondi.substring(60, 100).trim());
            tvMsj4.setText(lcCondi.substring(100, 140).trim());
            tvMsj5.setText(lcCondi.substring(140, 180).trim());
            tvMsj6.setText("");
            tvMsj7.setText("");
            tvMsj8.setText("");
            tvMsj9.setText("");
            tvMsj10.setText("");
            tvMsj11.setText("");
        }
        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);
        Button btnAcep = customDialog.findViewById(R.id.btAceptar);

        btnAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnCoe, btnOfe and btnPrE must already be assigned, or this click throws
                // NullPointerException.
                btnCoe.setEnabled(true);
                btnOfe.setEnabled(true);
                btnPrE.setEnabled(true);
                customDialog.dismiss();
                PonerFoco();

            }
        });

        customDialog.show();


    }



}
