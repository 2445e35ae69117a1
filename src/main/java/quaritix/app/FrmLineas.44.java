package quaritix.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import java.util.ArrayList;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener,
            DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    PintarListener mCallback;
    private ProgressDialog progress;
    private ProgressDialog progress2;

    @Override
    public void FinalCorrecto(String s) {

        progress.dismiss();
        // The database may have been closed while the web service ran, so it is reopened before
        // anything reads it.
        if (db == null ? true : !db.isOpen()) {
            AbrirBD();
        }

        // --- si no hay errores procesa el documento
        if (s.trim().equals("")) {
            FinDOCU();    // Finaliza el documento
        } else {
            // Character 16 of the trimmed cVarWS sets the reaction: "1" shows a notice whose
            // Aceptar finishes the document, "3" shows a notice that does not, and "2" asks Si/No
            // with Si finishing. The string must have at least 16 characters after trimming, or
            // substring throws.
            if (oAgente.getcVarWS().trim().substring(15, 16).equals("1")) {
                DialogoWSExis("ARTICULOS SIN EXISTENCIAS",s,"",false,true);
            }
            if (oAgente.getcVarWS().trim().substring(15, 16).equals("3")) {
                DialogoWSExis("ARTICULOS SIN EXISTENCIAS",s,"",false,false);
            }
            if (oAgente.getcVarWS().trim().substring(15, 16).equals("2")) {
                DialogoWSExis("ARTICULOS SIN EXISTENCIAS",s,"ï¿½Desea continuar?",true,true);
            }
        }
    }


    /**
     * Cuando se produce un fallo en el metodo WebService.
     */
    @Override
    public void FinalError(String error) {
        progress.dismiss();
        if (db == null ? true : !db.isOpen()) {
            AbrirBD();
        }
        // With mode "3" a failed check leaves the document open; with any other mode Aceptar still
        // finishes it.
        if (oAgente.getcVarWS().trim().substring(15, 16).equals("3")) {
            DialogoWSExis("AVISO",error,"No se ha podido comprobar la existencia",false,false);
        } else {
            DialogoWSExis("AVISO",error," No se ha podido comprobar la existencia",false,true);
        }
    }

    /**
     * Lee las lineas del pedido y comprueba sus existencias en el web service.
     */
    public void LeerLineasPedLin2() {

        ArrayList<PedidosLin> lineasped = mCallback.ObtenerLineas();
        // Starts as true; the Si/No answer in DialogoWSExis may change it.
        plResulWS = true;

        try {
            pcWS = "";
            for (int i = 0; i < lineasped.size(); i++) {
                PedidosLin pedlin = lineasped.get(i);
                String arti = pedlin.getArticulo();
                String articpress = String.valueOf(pedlin.getPress());
                String artican = String.valueOf(pedlin.getCan());
                // Only sale documents ("V") with a positive quantity and no reservation are sent
                // to be checked.
                if ((pedlin.getCan() > 0) && (oPedidosCab.getTipoDoc().trim().equals("V"))) {
                    if (pedlin.getiReserva() == 0)
                        pcWS = pcWS + arti+"\t" + articpress+"\t" + artican +";";
                }

            }

            // The progress dialog is shown only when there is something to check, but the web
            // service call below runs either way and its callbacks dismiss it.
            if (!pcWS.trim().equals("")) {
                if (progress.isShowing())
                    progress.dismiss();
                progress.setTitle("Comprobando Existencias....");
                progress.setMessage("Por favor espere.......");
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();

            }
            // A non-numeric company or branch code makes parseInt throw, which lands in the catch
            // below, so no callback arrives.
            WSComprobarExiPed pedidoWS =new WSComprobarExiPed(pcShURL, getActivity(),
                                        pcWS,
                                        Integer.parseInt(pcshEmpresa,10),
                                        Integer.parseInt(pcshDelegacion,10),
                                        oGeneral.getEje(),
                                        oGeneral.getAlm());
            pedidoWS.resExisPed =this;
            pedidoWS.execute();
        } catch (Exception e) {

            Toast.makeText(getContext(), "Error LeerlinPedWS", Toast.LENGTH_SHORT).show();
        }

    }

    private Dialog customDialogWS;
    private Handler handler;
    /**
     * Mensaje de aviso sobre la comprobacion de existencias en el WS.
     *
     * @param Titulo   titulo del dialogo
     * @param Msj1     primer mensaje
     * @param Msj2     segundo mensaje
     * @param lFuncion true muestra los botones Si/No y espera a que se pulse uno;
     *                 false muestra solo el boton Aceptar
     * @param lFin     cuando es true, al aceptar se llama a FinDOCU()
     */
    public void DialogoWSExis(String Titulo, String Msj1, String Msj2, boolean lFuncion, final boolean lFin) {
        // Only one dialog of this kind is kept; an earlier one is closed before a new one is
        // built.
        if (customDialogWS != null) {
            customDialogWS.dismiss();
        }
        try {
            if (lFuncion) {
                // Handler(Callback) binds to the calling thread's looper, so a Si/No click queues
                // a message that is handled inside the Looper.loop() started below.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Throwing here is what ends the nested Looper.loop() below; the catch
                        // around that loop absorbs it and resumes this method.
                        throw new RuntimeException();
                    }
                });
            }
            customDialogWS = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
            customDialogWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the back key cannot close the dialog without one of its buttons.
            customDialogWS.setCancelable(false);
            customDialogWS.setContentView(R.layout.dialogo_comun);

            // -- Establece el Titulo
            TextView tvTitulo;
            tvTitulo = (TextView) customDialogWS.findViewById(R.id.tvTitulo);
            tvTitulo.setText(Titulo);

            // -- Establece el texto para el mensaje 1
            TextView tvMsj1 = (TextView) customDialogWS.findViewById(R.id.tvMsj1);
            tvMsj1.setText(Msj1);

            // -- Establece el texto para el mensaje 2
            TextView tvMsj2 = (TextView) customDialogWS.findViewById(R.id.tvMsj2);
            tvMsj2.setText(Msj2);

            LinearLayout lySiNO = (LinearLayout) customDialogWS.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcept = (LinearLayout) customDialogWS.findViewById(R.id.lyBtAcep);
            tvMsj1.setText(Msj1);
            if (lFuncion == false) {
                lySiNO.setVisibility(View.GONE);
                lyBtAcept.setVisibility(View.VISIBLE);
            } else {
                lySiNO.setVisibility(View.VISIBLE);
                lyBtAcept.setVisibility(View.GONE);
            }

            // --------------
            final Button BtNo = (Button) customDialogWS.findViewById(R.id.btNo);
            // Consuming every key event means hardware keys cannot press Si/No; only a touch click
            // triggers them.
            BtNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            // --
            Button BtSi = (Button) customDialogWS.findViewById(R.id.btSi);
            BtSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            Button BtNo2 =(Button) customDialogWS.findViewById(R.id.btNo);
            BtNo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View ver) {
                    try {
                        plResulWS = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialogWS.dismiss();
                    } catch (Exception ex) {
                        Toast.makeText(ver.getContext(), "btNo  " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button BtSi2  =(Button) customDialogWS.findViewById(R.id.btSi);
            BtSi2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View ver) {
                    try {
                        plResulWS = true;
                        if (lFin) {
                            FinDOCU();
                        }
                        handler.sendMessage(handler.obtainMessage());
                        customDialogWS.dismiss();
                    } catch (Exception ex) {
                        Toast.makeText(ver.getContext(), "btSi  " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button BtAcep =(Button) customDialogWS.findViewById(R.id.btAceptar);
            BtAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lFin) {
                        FinDOCU();
                    }
                    customDialogWS.dismiss();
                    PonerFoco();
                }
            });

            // -- Muestra el dialogo
            customDialogWS.show();
            if (lFuncion) {
                // lo pone en modo espera.
                try{
                    // Runs the message loop here until a Si/No click makes the handler throw, so
                    // the caller stays blocked while the dialog waits for an answer.
                    Looper.loop();
                } catch(RuntimeException e2) {
                    customDialogWS.dismiss();
                    plResulWS = true;
                }
            }

        } catch(Exception ex1) {
            customDialogWS.dismiss();
            plResulWS = true;
        }
    }

    /**
     * Determina si esta configurado en el WS para que sea notificado el Agente o el Documento.
     */
    private boolean TieneNotifica() {

        boolean lAux;

        lAux = true;
        // Without a web service, or when the distributor is not GRE, there is never a
        // notification.
        if ((!plTieneWS) || (!gestorGEN.DistribuidorGRE()))
            return false;

        if (pcWSAgente == null) pcWSAgente = "";
        // The trimmed agent setting must have more than 5 characters; for example "0100xx" gives
        // true because position 1 is "1".
        if (pcWSAgente.trim().length() > 5) {
            // -- Basta con que una de las posiciones 1, 2 o 3 valga "1"
            lAux = (pcWSAgente.trim().substring(1, 2).equals("1") ? true : false);
            if (pcWSAgente.trim().substring(2, 3).equals("1")) lAux = true;
            if (pcWSAgente.trim().substring(3, 4).equals("1")) lAux = true;
        } else
            lAux = false;

        return lAux;
    }

    /**
     * Determina si se es un envio online
     */
    private boolean EnviosOnline() {

        boolean lAux;

        lAux = false;
        try {
            // Position 15 of cVarWS must parse as 1. A short string or a non-digit raises an
            // exception, which gives false.
            lAux = (Integer.parseInt(oAgente.getcVarWS().substring(14, 15)) == 1 ? true : false);

            // -- Determina si es un envio online
            if (lAux) {
                // Because && binds tighter than ||, a Pedido is always online, while a Factura or
                // Albaran is online only when character 41 of cVar2 is "1".
                if ((oPedidosCab.getDocDoc().trim().equals("Pedido")) ||
                        ((oPedidosCab.getDocDoc().trim().equals("Factura")) || (oPedidosCab.getDocDoc().trim().equals("Albaran"))) &&
                                (oGeneral.getcVar2().substring(40, 41).equals("1"))) {
                    lAux = true;
                } else
                    lAux = false;
            }

        } catch (Exception ex) {
            lAux = false;
        }
        return lAux;
    }

    private boolean EsModificacionOnline() {
        // A document with iEnviado equal to 1 counts as an online modification.
        return (oPedidosCab.getiEnviado() == 1)?true:false;
    }

    /**
     * Runs DialogoLinCata on a background thread. The progress dialog opened here is not dismissed
     * by this task.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress.setTitle("leyendo informaciï¿½n....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            DialogoLinCata("", "", 0, 0, piCanCata);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Same as Hilo but uses progress2, which is closed when the task ends.
     */
    private class Hilo2 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo informaciï¿½n....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            DialogoLinCata("", "", 0, 0, piCanCata);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progress2.dismiss();
        }
    }

    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;

    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedidosCab;

    // -- Variables para el web services.
    private boolean plTieneWS;
    private String pcWSAgente;
    private String pcshEmpresa;
    private String pcshDelegacion;
    private String pcWS;   // ponemos los articulos separados por ';' para informar en el web service.
    private int piCanCata;
    private boolean plResulWS;  // resultado de la comprobacion de existencias en el web service.
    private String pcShURL;

    /**
     * Casting to int truncates toward zero: 2.7 gives 2.0 and -2.7 gives -2.0. Values outside the
     * int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public float TruncaENT(float Numero) {
        return ((float) ((int) Numero));
    }

    public interface PintarListener {
        public void PintamosLinea(int fila, SQLiteDatabase db);  //posicion en la lista
        public void MoveraSRCD();
        public ArrayList<PedidosLin> ObtenerLineas();
    }

    private void ActiPanta(boolean lActivar) {

    }
}
