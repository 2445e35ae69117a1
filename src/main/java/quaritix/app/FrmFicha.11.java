package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private Dialog ReservasDialgo = null;
    private Handler handler = null;
    private boolean plResul = false, plTieneWS;
    private String pcWSAgente;

    private SQLiteDatabase db;

    private General oGeneral;

    private GestorGeneral gestorGEN;

    /**
     * Returns true if any transfer line for a traced article has lot quantities that do not add up
     * to the line quantity, or if the check itself fails.
     */
    private boolean RecargasNOPreparadas() {

        /*
        Detecta recarga con trazabilidad obligatoria no completada
         */

        boolean tbResul = false;

        try {

            Cursor cur = db.rawQuery("SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum," +
                    "fcArtTrz" +
                    " FROM TrasLin A, Articulos B" +
                    " WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese", null);

            if (cur.moveToFirst()) {
                do {

                    int liNumRec = cur.getInt(6);

                    // Only articles whose trace flag is "1" are checked.
                    if (cur.getString(7).trim().equals("1")) {

                        float lfCanArt = cur.getFloat(2);
                        int liLin = cur.getInt(4);

                        Cursor curBis;
                        String lcSql;

                        // The presentation is zero-padded to three digits, e.g. 7 becomes "007";
                        // the line number below is padded the same way.
                        lcSql = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", cur.getInt(1));
                        curBis = db.rawQuery(lcSql, new String[]{cur.getString(0)});

                        String lcArtTrz = "";
                        if (curBis.moveToFirst()) {
                            // Keeps the value from the last matching row.
                            do {
                                lcArtTrz = curBis.getString(0);
                            } while (curBis.moveToNext());
                        }

                        curBis.close();

                        if (lcArtTrz.trim().equals("")) {
                            oGeneral.getTrzObli();
                        }

                        //-----------------------------------------------------------
                        // Cantidad asignada a Trz
                        //-----------------------------------------------------------

                        float lfCanTrz = 0;

                        lcSql = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote," + " fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ" + " WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", liNumRec) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", liLin);

                        curBis = db.rawQuery(lcSql, null);

                        if (curBis.moveToFirst()) {
                            do {

                                // Only rows with a non-blank lot add to the assigned quantity.
                                if (!curBis.getString(5).trim().equals("")) {
                                    lfCanTrz = lfCanTrz + curBis.getFloat(4);
                                }

                            } while (curBis.moveToNext());
                        }

                        curBis.close();

                        // Any difference between the assigned and line quantity marks the whole
                        // set as not ready.
                        if (lfCanTrz != lfCanArt) {
                            tbResul = true;
                        }

                    }

                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {

            // An error counts as not ready, so callers treat it like an incomplete line.
            tbResul = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());

        }

        return tbResul;
    }


    /**
     * Hands the intent back with RESULT_OK and closes the host activity.
     */
    private void Finaliza(Intent intent) {
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * True only with a web service, DistribuidorGRE() true and a trimmed agent string longer than
     * five characters whose second, third or fourth character is "1", e.g. "00100X" gives true.
     */
    private boolean TieneNotifica() {
        boolean tbResul = false;

        if (plTieneWS) {

            if (gestorGEN.DistribuidorGRE()) {

                if (pcWSAgente == null) {
                    pcWSAgente = "";
                }

                // The length check keeps substring(3, 4) within range.
                if (pcWSAgente.trim().length() > 5) {

                    if (pcWSAgente.trim().substring(1, 2).equals("1")) {
                        tbResul = true;
                    }
                    if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                        tbResul = true;
                    }
                    if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                        tbResul = true;
                    }

                }

            }

        }

        return tbResul;
    }


    public void DialogoReservas(String pcCod, String pcConcep1, String pcConcep2, boolean zComoPregunta) {

        String cCodigo, cConcep1, cConcep2;
        boolean bComoPregunta;

        cCodigo = pcCod;
        cConcep1 = pcConcep1;
        cConcep2 = pcConcep2;
        bComoPregunta = zComoPregunta;

        // Closes any dialog still open from an earlier call before the field is replaced.
        if (ReservasDialgo != null)
            ReservasDialgo.dismiss();

        try {

            // El handler lanza una excepcion para salir del Looper.loop() y devolver el control

            if (bComoPregunta) {
                // Created only in question mode, where the Si and No buttons are the only way out
                // of the nested loop.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back cannot close the dialog, so in question mode the loop ends only through Si or
            // No.
            ReservasDialgo.setCancelable(false);

            ReservasDialgo.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = ReservasDialgo.findViewById(R.id.tvTitulo);
            tvTitulo.setText(cCodigo);

            TextView tvMsj1 = ReservasDialgo.findViewById(R.id.tvMsj1);
            tvMsj1.setText(cConcep1);

            TextView tvMsj2 = ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMsj2.setText(cConcep2);

            LinearLayout lyBtYN = ReservasDialgo.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = ReservasDialgo.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(cConcep1);

            if (!bComoPregunta) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button btNo = ReservasDialgo.findViewById(R.id.btNo);
            // Consumes every key event, so the button responds only to touch.
            btNo.setOnKeyListener(new Button.OnKeyListener() {
                public boolean onKey(View v, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });

            Button btSi = ReservasDialgo.findViewById(R.id.btSi);
            btSi.setOnKeyListener(new Button.OnKeyListener() {
                public boolean onKey(View v, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });

            btNo.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    try {

                        // Set before posting the message so the answer is in place when the nested
                        // loop unwinds.
                        plResul = false;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();

                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

            btSi.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    try {

                        plResul = true;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();

                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

            Button btAceptar = ReservasDialgo.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {
                    ReservasDialgo.dismiss();
                }
            });

            ReservasDialgo.show();

            if (bComoPregunta) {
                try {
                    // Blocks here in a nested message loop until Si or No posts to the handler;
                    // its callback throws, which unwinds out of loop() into the catch below, and
                    // plResul then holds the answer.
                    Looper.loop();
                } catch (java.lang.RuntimeException e) {
                    ReservasDialgo.dismiss();
                }
            }

        } catch (Exception e) {
            ReservasDialgo.dismiss();
        }

    }

}
