package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import quaritix.app.R;
import quaritix.beans.PedidosLin;

/**
 * Dialog fragment hosting notices and yes/no prompts. The yes/no variants block the caller in a
 * nested message loop until a button is pressed.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    private Handler handler = null;
    /**
     * Answer of the last yes/no prompt: true for Yes, false for No. It is read after the nested
     * loop ends.
     */
    private boolean plResul;
    public boolean plYabtnTrz = false;
    private Dialog customDialog = null;
    Button btAceptar;

    public interface onSubmitListener {
        void setOnSubmitListener(String texto, PedidosLin pedidoLin, boolean aceptado, boolean modificado);
    }

    public void DialogoAviso(String pTitulo, String pMsj1, String pMsj2, boolean paConYesNo) {
        try {
            TextView dialogTvMsj1, dialogTvMsj2, dialogTvTit;

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or an outside touch cannot close the dialog; only its
            // buttons do.
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);

            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);

            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText(pMsj2);

            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            dialogTvMsj1.setText(pMsj1);
            // Yes/No mode shows only the Yes/No row. Otherwise only the Aceptar row is shown.
            if (!paConYesNo) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button dialogBtNo = (Button) customDialog.findViewById(R.id.btNo);
            dialogBtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    // plResul is set before the message is sent, so the answer is already stored
                    // when the nested loop unwinds.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button dialogBtSi = (Button) customDialog.findViewById(R.id.btSi);
            dialogBtSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button dialogBtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            dialogBtAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            // Consuming every key on Yes and No keeps hardware keys from acting on them, so only a
            // touch answers.
            dialogBtNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            dialogBtSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            customDialog.show();

            // Only the Yes/No variant blocks. A plain notice returns right after show().
            if (paConYesNo) {
                try {
                    Looper.loop(); //Esto evita el return y obliga a pulsar Yes o No
                } catch (RuntimeException e2) {
                    // The nested loop ends only when a RuntimeException leaves Looper.loop(), so
                    // reaching here is the normal way out of the prompt.
                    plYabtnTrz = false;
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            customDialog.dismiss();
        }
    }

    /**
     * Shows a system Yes/No dialog and returns the choice. It must run on a thread with a prepared
     * Looper, normally the UI thread, because it spins Looper.loop() there.
     */
    public boolean AvisoYN(String title, String ask, final Context context) {
        // This local handler hides the field. Its callback throws on purpose, so the message a
        // button sends breaks out of the nested Looper.loop() below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(ask);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        // Swallows every key, back included, so the dialog closes only through Yes or No.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        alert.show();

        try {
            Looper.loop(); //Esto evita el return y obliga a pulsar Yes o No
        } catch (RuntimeException e) {
            plYabtnTrz = false;
        }
        return plResul;
    }

/**
 * Non-blocking notice with only the Aceptar button. pMsj2 must not be null, since it is trimmed.
 */
public void AvisoChulo(String pTitulo, String pMsj1, String pMsj2) {
        TextView dialogTvMsj1, dialogTvMsj2, dialogTvTit;
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        // "LETRAGRANDE" in pMsj2 is a marker, not text. pMsj1 is shown at size 30 and the second
        // line is left empty.
        if (pMsj2.trim().equals("LETRAGRANDE")) {
            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);
            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);
            dialogTvMsj1.setTextSize((float) 30.0);
            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText("");
            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            dialogTvMsj1.setText(pMsj1);
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        } else {
            dialogTvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
            dialogTvTit.setText(pTitulo);
            dialogTvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            dialogTvMsj1.setText(pMsj1);
            dialogTvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            dialogTvMsj2.setText(pMsj2);
            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            dialogTvMsj1.setText(pMsj1);
            lyBtYN.setVisibility(View.GONE);
            lyBtAcep.setVisibility(View.VISIBLE);
        }

        Button dialogBtAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        dialogBtAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                customDialog.dismiss();
                PonerFoco();
            }
        });
        customDialog.show();
    }

}
