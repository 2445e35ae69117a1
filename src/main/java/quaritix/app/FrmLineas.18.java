package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpONE;
import quaritix.beans.VinClases;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements
        ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener
        ,DialogoEAN.onSubmitListener,DialogoBarras.onSubmitListener
        ,WSComprobarExiPed.AsyncResponse {
  PintarListener mCallback;
    private GestorTmpONE gestorONE;
    private GestorCliente gestorCLI;
    private quaritix.beans.TmpONE oTmpONE;
    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private SQLiteDatabase db;
    private float pdPiePag;
    private float pdPieEfe;
    private float pdAppsMovil;
    private float pdTarjeta;
    private float pdTalon;
    private float pdPagare;
    private float pdTransferencia;
    private float pdPicos;
    private float pdOtros;
    private float pdTamC;
    private float pdTamU;
    private int piDE;
    private static String pcModi;
    private static int piShCentro;
    private static String pcShEmisor;
    private static String pcShSerie;
    private static float pdShNumero;
    private static String pcShPedido;
    private static int piShEjer;
    private  boolean plShAviObj;
    private   boolean plShOrden;
    private   boolean plCancela;
    private  boolean plYaArti;
    private   boolean plBarras;
    private boolean plRiesgo;
    private boolean plSWFR;

    private String pcAgruBarras;

    private String pcNEAlb;
    private String pcNEPed;
    private String pcNEFec;
    private String pcCash;
    private String pcServido;
    private String pcPagareNUM;
    private String pcPagareVto;
    private  boolean plResul;
    private Handler handler;
    private String pcCli;
    private   String pcProvNota;
    AutoCompleteTextView etArticulo;
    EditText etPrese;
    TextView tvDescripcion;
    TextView tvRes;
    TextView tvTacto;
    Button btnFicha;
    Button btnEstad;
    Button btnLotProm;
    Button btnCancelar;
    private Dialog customDialog;
    private Dialog customDialog3;

    /**
     * Returns true if at least one active promotion group in AGPROMOS applies to the current
     * client (pcCli, piDE) and the order header.
     */
    private boolean TrieneAgPromos(){
        boolean lReturn=false;
        try{
            String sql;
            sql = "SELECT * FROM AGPROMOS";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    boolean lFecha;

                    String lcF = oPedidosCab.getFecha();
                    // Reorders the document date from dd/mm/yyyy into yyyymmdd. Plain string
                    // comparison then follows calendar order, provided the AGPROMOS dates use the
                    // same yyyymmdd layout.
                    String dato = lcF.substring(6, 10) + lcF.substring(3, 5) + lcF.substring(0, 2);
                    int cad1 = 0;
                    // Column 3 set to "1" limits the group to its start/end range, with both ends
                    // included. Any other value means the group applies on every date.
                    if (c.getString(3).trim().equals("1")) {
                        String pcFecIni = c.getString(4);
                        String pcFecFin = c.getString(5);

                        cad1 = dato.compareTo(pcFecIni);
                        if (((cad1 > 0) || (cad1 == 0)) && ((dato.compareTo(pcFecFin) < 0) || (dato.compareTo(pcFecFin) == 0))) {
                            lFecha = true;
                        } else {
                            lFecha = false;
                        }
                    } else {
                        lFecha = true;
                    }
                    if (lFecha) {
                        sql = "SELECT * FROM AGPROMOSLINS " +
                                "WHERE TRIM(FCAGPLSAGRUPACION) = ?  " +
                                " AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";
                        // Only client-type lines ('C') of this group are read. Column 6 holds the
                        // value compared for each rule.
                        Cursor cLin = db.rawQuery(sql, new String[]{c.getString(1).trim()});
                        // lClaCli conserva su valor de una linea a la siguiente
                        boolean lClaCli = false;
                        if (cLin.moveToFirst()) {
                            do {
                                String pcRegla = cLin.getString(5).trim();
                                // An unknown rule code leaves lClaCli as it is. Codes CAN, EST,
                                // FID and TIG compare numbers, and a non-numeric value in either
                                // side becomes 0.
                                switch (pcRegla) {
                                    case "TOD":
                                        lClaCli = true;
                                        break;
                                    case "CLI":
                                        // CLI matches only when both the client code and DE agree.
                                        if (cLin.getString(6).trim().equals(pcCli.trim())) {
                                            if (cLin.getInt(7) == piDE) {
                                                lClaCli = true;
                                            }
                                        }
                                        break;
                                    case "CLA":
                                        for (VinClases MatClienCLase : gestorCLI.ClasesCliente(pcCli, piDE)) {
                                            if (cLin.getString(6).trim().equals(MatClienCLase.getcVClaClase().trim())) {
                                                lClaCli = true;
                                            }
                                        }
                                        break;
                                    case "CAN":
                                        if (oPedidosCab.getCanal() == StringToInteger(cLin.getString(6).trim())) {
                                            lClaCli = true;
                                        }
                                        break;
                                    case "EST":
                                        if (oPedidosCab.getEstab() == StringToInteger(cLin.getString(6).trim())) {
                                            lClaCli = true;
                                        }
                                        break;
                                    case "FID":
                                        if (oPedidosCab.getFide() == StringToInteger(cLin.getString(6).trim())) {
                                            lClaCli = true;
                                        }
                                        break;
                                    case "TIG":
                                        if (StringToInteger(oPedidosCab.getFacTipologia()) == StringToInteger(cLin.getString(6).trim())) {
                                            lClaCli = true;
                                        }
                                        break;
                                }

                                // A match is cancelled when AGPROMOSEXC has an exclusion for this
                                // group, line number (column 3), client code and DE.
                                if (lClaCli) {
                                    boolean lCliExcA = false;
                                    //VERIFICAMOSSI HAY EXCEPCION
                                    sql = "SELECT * FROM AGPROMOSEXC " +
                                            "WHERE TRIM(fcAgExcAgrupacion) = ?  " +
                                            " AND TRIM(fcAgExcTipoLinea) = 'C' " +
                                            " AND  fiAgExcLinea = ?" +
                                            " AND TRIM(fcAgExcCodigo) = ?" +
                                            " AND fiAgExcMas = ?";
                                    Cursor cExc = db.rawQuery(sql, new String[]{
                                            c.getString(1).trim(),
                                            String.valueOf(cLin.getInt(3)),
                                            pcCli.trim(),
                                            String.valueOf(piDE)});
                                    if (cExc.moveToFirst()) {
                                        lCliExcA = true;
                                    }
                                    cExc.close();
                                    if (lCliExcA) {
                                        lClaCli = false;
                                    }
                                }

                            } while (cLin.moveToNext());
                        }

                        cLin.close();
                        // The group counts when lClaCli is still true after its last line. One
                        // counting group is enough for the method to return true.
                        if (lClaCli) {
                            lReturn = true;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();

        }catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
            lReturn=false;
        }
return lReturn;
    }

    /**
     * True when a ficha header exists for the client. With no provider note (pcProvNota empty) it
     * reads FichaCab. Otherwise it reads FichaCabN filtered by that provider as well.
     */
    private boolean DatosFicha(){
    boolean lReturn=false;
    try{
        String sql="";
        String[] args;
        if (pcProvNota.trim().equals("")) {
            sql = "SELECT fcChacDia FROM FichaCab " +
                    "WHERE FichaCab.fcChacCli = ?" +
                    " AND FichaCab.fiChacDE = ?";
            args = new String[]{pcCli, String.valueOf(piDE)};
        } else {
            sql = "SELECT fcChacNDia FROM FichaCabN " +
                    " WHERE FichaCabN.fcChacNCli = ? " +
                    " AND FichaCabN.fiChacNDE = ?" +
                    " AND FichaCabN.fcChacNProv  = ? ";
            args = new String[]{pcCli, String.valueOf(piDE), pcProvNota};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            lReturn=true;
            do {
            } while (c.moveToNext());
        }
        c.close();
    }catch (Exception e) {
        Toast.makeText(getActivity(),"DatosFicha() "+e.getMessage(), Toast.LENGTH_LONG).show();
    }
        return lReturn;
    }
    /**
     * True when TmpFicha holds any row, i.e. a ficha is already being worked on.
     */
    private boolean FichaIniciada(){
        boolean lReturn=false;
        try{
            String sql="SELECT fcTmpFArt, fiTmpFPress FROM TmpFicha";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                lReturn=true;
                do {
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception e) {
            Toast.makeText(getActivity(),"FichaIniciada() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lReturn;
    }

    ActivityResultLauncher<Intent> ReturnFicha;
    /**
     * ReturnFicha must already be registered. Any failure, including the one below, ends up in the
     * toast instead of opening the screen.
     */
    private   void AbrirFicha(){
        try{
            Intent intent=new Intent(getActivity(), FrmVPFicha.class);
            String pedido=pcShPedido;
            int ejercicio=piShEjer;
            String serie=pcShSerie;
            int centro=piShCentro;
            String emisor=pcShEmisor;
            float numero = pdShNumero;
            // The order flag is the second character of getVarios(). A string shorter than two
            // characters throws and is caught below.
            String orden=oGeneral.getVarios().substring(1,2).trim();
            String modifica=pcModi;
            intent.putExtra("pedido",pedido);
            intent.putExtra("ejercicio",ejercicio);
            intent.putExtra("serie",serie);
            intent.putExtra("centro",centro);
            intent.putExtra("emisor",emisor);
            intent.putExtra("numero",numero);
            intent.putExtra("orden",orden);
            intent.putExtra("Modifica",modifica);
            ReturnFicha.launch(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(),"AbrirFicha() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void lanzarArticulo() {
        Intent intent=new Intent(getActivity(), FrmConsuArt.class);

        startActivity(intent);
    }

    /**
     * Has two modes. If the article field is empty and no line-level flag is set, it finishes the
     * document. Otherwise it discards the line being entered and resets payment totals and entry
     * state.
     */
    private void Cancelar()
    {
        try{
            if (etArticulo.getText().toString().trim().equals("") && plShOrden == false && plCancela== false && plRiesgo==false){
                // An empty pcShPedido with plSWFR false is the new-document path. Suggestions are
                // offered before any stock check or FinDOCU.
                if (pcShPedido.trim().equals("") && plSWFR==false) {
                    if (customDialog3 != null) {
                        customDialog3.dismiss();
                    }

                    if (plShAviObj) {
                        llenalist();
                    }
                    btnCancelar.setEnabled(true);
                    if (TieneSuge(oCliente.getCodigo(),oCliente.getDE())){
                        EnlaceSuge(true);

                    }
                    else{
                        // Characters 14 and 15 of the trimmed cVarWS enable the web-service stock
                        // check, and only for "Pedido" documents. A string shorter than 16
                        // characters throws and ends in the Cancelar toast.
                        if(oAgente.getcVarWS().trim().substring(14,15).equals("1") && oPedidosCab.getDocDoc().trim().equals("Pedido")){
                            if (!oAgente.getcVarWS().trim().substring(15,16).equals("0")) {
                                // With no lines there is nothing to check, so the user is warned
                                // and the document is finished directly.
                                if (mCallback.ObtenerLineas().size() > 0){
                                    LeerLineasPedLin2();
                                }
                                else {
                                    DialogoWSExis("AVISO", "No hay lineas ", "",false,false);
                                    FinDOCU();
                                }
                            }
                            else {
                                FinDOCU();
                            }
                        }
                        else{
                            FinDOCU();
                        }
                    }
                }
                else{
                    if(oAgente.getcVarWS().trim().substring(14,15).equals("1") && oPedidosCab.getDocDoc().trim().equals("Pedido")){
                        if (!oAgente.getcVarWS().trim().substring(15,16).equals("0")) {
                            if (mCallback.ObtenerLineas().size() > 0){
                                LeerLineasPedLin2();
                            }
                            else {
                                DialogoWSExis("AVISO", "No hay lineas ", "",false,false);
                                FinDOCU();
                            }
                        }
                        else {
                            FinDOCU();
                        }
                    }
                    else{
                        FinDOCU();
                    }
                }

            }
            else {
                btnFicha.setEnabled(true);
                btnEstad.setEnabled(true);
                btnLotProm.setEnabled(true);

                plRiesgo=false;
                pcAgruBarras="";
                plBarras=false;
                plCancela = false;

                pdPiePag = 0;
                pdPieEfe = 0;
                pdAppsMovil = 0;
                pdTarjeta = 0;
                pdTalon = 0;
                pdPagare = 0;
                pdTransferencia = 0;
                pdPicos = 0;
                pdOtros = 0;

                pcPagareNUM = "";
                pcPagareVto = "";
                pcNEAlb = "";
                pcNEPed = "";
                pcNEFec = "";
                // Cash and served flags go back to "0" and the presentation field back to "000" as
                // defaults for the next line.
                pcCash = "0";
                pcServido = "0";
                etArticulo.setText("");
                etPrese.setText("000");
                tvDescripcion.setText("");
                tvRes.setText("");
                tvTacto.setText("");
                plShOrden = false;
                plYaArti = false;
                // Clears the temporary line state before oTmpONE is dropped, so the next article
                // starts empty.
                gestorONE.Acerado();
                oTmpONE = null;
                etArticulo.requestFocus();
                ActiPanta(true);
            }
        }catch (Exception e) {
            Toast.makeText(getActivity(),"Cancelar()  "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Works out pdTamU (units) and pdTamC (units per box), never below 1. For example, D=12 and
     * C=4 give pdTamU=12 and pdTamC=3. C=0 is treated as 1, giving 12 and 12. D=0 gives pdTamU=1.
     * Type "2" always yields 1 and 1.
     */
    private void fxTamC(String pcTipo, float dpArtiAcixD, float pdArtiAcixC, float pdTera) {
    try {
        pdTamU = dpArtiAcixD;
        //Asegurate de que no es cero
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        if (pdArtiAcixC == 0 || pcTipo.trim().equals("2")) {
            pdArtiAcixC = 1;
        }
        pdTamC = pdTamU / pdArtiAcixC;
        //Asegurate de que no es cero
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (pcTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    } catch (Exception e) {
        Toast.makeText(getActivity(),"fxTamC()  "+e.getMessage(), Toast.LENGTH_LONG).show();
    }
}

    ////////UTILIDADES GENERALES//////////
    private int StringToInteger(String pcCadena) {
        int liReturn = 0;
        try {
            liReturn = Integer.parseInt(pcCadena.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            liReturn = 0;
        }
        return liReturn;
    }
    /**
     * Accepts a comma as the decimal separator: "1,5" gives 1.5. Text that cannot be parsed gives
     * 0.
     */
    private float StringTofloat(String pcCadena) {
        float lfReturn = 0;
        try {
            lfReturn = Float.parseFloat(pcCadena.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            lfReturn = 0;
        }
        return lfReturn;
    }

    public boolean AvisoYN(String pcTitulo, String pcMensaje,Context context){
        boolean lReturn=true;
        try {
            // Blocking yes/no prompt. This handler runs on the current thread's looper and throws
            // from handleMessage on purpose, so that the nested Looper.loop below exits only after
            // a button has been pressed.
            Handler handler = new Handler(new Handler.Callback(){
                public boolean handleMessage(Message msg)
                {
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(pcTitulo);
            builder.setMessage(pcMensaje);
            // Each button stores the answer in plResul before posting, so the value is already set
            // when the loop unwinds.
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface arg0, int arg1){
                    plResul=true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface arg0, int arg1){
                    plResul=false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            builder.show();
            try{
                // Runs a nested message loop so this method does not return until the dialog is
                // answered. The RuntimeException thrown by the handler is the only way out of the
                // loop and is swallowed on purpose.
                Looper.loop();
            }
            catch(RuntimeException e){}
            // plResul is a field shared with the other dialogs, so it holds whatever the last
            // pressed button set.
            lReturn = plResul;
        }
        catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "AvisoYN()  "+e.getMessage(), Toast.LENGTH_LONG).show();
            lReturn=true;
        }

        return lReturn;
    }

    /**
     * Non-blocking notice with only an ACEPTAR button. It cannot be cancelled with back, and
     * plResul becomes true only when ACEPTAR is pressed.
     */
    public void AvisoPARA(String pcTitulo, String pcMensaje1, String pcMensaje2) {
        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
        TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
        LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvTitulo.setText(pcTitulo);
        tvMsj1.setText(pcMensaje1);
        tvMsj2.setText(pcMensaje2);
        tvMsj1.setText(pcMensaje1);
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    customDialog.dismiss();
                    plResul = true;
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "btOK()  "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        customDialog.show();
    }

    public void Aviso(String pcTitulo, String pcMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank title falls back to the default caption.
        if (pcTitulo.trim().equals("")){
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        }
        else {
        builder.setTitle(pcTitulo);
        }
        builder.setMessage(pcMensaje).setCancelable(false);
        builder.setNeutralButton("ACEPTAR",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // Focus goes back to the entry field once the notice is closed.
                PonerFoco();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows the shared common dialog. With plModal true it shows SI/NO and blocks in a nested loop
     * until one is pressed, with the answer left in plResul. With plModal false it shows only
     * ACEPTAR and returns at once.
     */
    public void DialogoAviso(String pcTitulo, String pcMensaje1, String pcMensaje2,boolean plModal) {
        // customDialog is reused by every dialog method, so any dialog still open is closed before
        // a new one replaces it.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        try {
            if (plModal) {
                // The handler field is replaced only in modal mode. In non-modal mode the SI/NO
                // buttons are hidden and their handler is never used.
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
            tvTitulo.setText(pcTitulo);
            TextView tvMsj1 = customDialog.findViewById(R.id.tvMsj1);
            tvMsj1.setText(pcMensaje1);
            TextView tvMsj2 = customDialog.findViewById(R.id.tvMsj2);
            tvMsj2.setText(pcMensaje2);
            LinearLayout lyBtYN = customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = customDialog.findViewById(R.id.lyBtAcep);
            tvMsj1.setText(pcMensaje1);
            if (plModal == false) {
                lyBtYN.setVisibility(View.GONE);
                lyBtAcep.setVisibility(View.VISIBLE);
            } else {
                lyBtYN.setVisibility(View.VISIBLE);
                lyBtAcep.setVisibility(View.GONE);
            }

            Button btNo = customDialog.findViewById(R.id.btNo);
            // Consumes every key event on NO and SI, so hardware keys cannot trigger them. Only a
            // click gives an answer.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            Button btSi = customDialog.findViewById(R.id.btSi);
            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        plResul = false;
                        // Posting first makes the handler throw inside Looper.loop below, which
                        // ends the block. The dismiss call after it still runs because the throw
                        // happens later, on the loop's thread.
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        plResul = true;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            Button btACP = customDialog.findViewById(R.id.btAceptar);
            btACP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            if (plModal) {
                try {
                    // The throw from the handler ends the loop. The dialog is dismissed again here
                    // in case the button click did not.
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog.dismiss();
                }
            }
        }catch (Exception e) {
            customDialog.dismiss();
        }
    }
}
