package quaritix.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliSerie;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorDepoCli;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorNEProv;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DatePickerFragment;
import quaritix.uti.DialogoInci;
import quaritix.uti.ServicioGPS;

 /*
 *************************************************************
 *                        GENERALES                          *
 *************************************************************
 */

public class FrmVentas extends Fragment
                       implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    /*
     ******************************************************
     *                    DEFINICIONES                    *
     ******************************************************
     */

    // Gestor de BBDD
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    AutoCompleteTextView etCliente;

    // GESTORES
    private GestorCliente       gestorCLI ;
    private GestorNECli         gestorNECli;
    private GestorNEProv        gestorNEProv;
    private GestorGeneral       gestorGEN ;
    private GestorAgente        gestorAGE ;
    private GestorCliSerie      gestorCLISER;
    private GestorPedCAB        gestorPEDCAB ;
    private GestorAuditoria     gestorAUDI ;
    private GestorOrdRutas      gestorORDRUT;
    private GestorAuditoriaGPS  gestorAUDIGPS;
    private GestorDepoCli       gestorDepoCli;
    private GestorNuevoCli      gestorNuevoCli;
    private GestorPedImpCab     gestorPedImpCab;

    private Dialog customDialog = null, customDialog1 = null;
    private Handler handler = null;
    private boolean plYaDialog = false;

    boolean plErrorDgExiWS = false;

    /*
    *******************************************************************
    *   Variables globales genéricas o para desempeñar la mayor parte
    *   de la lógica
    ********************************************************************
    */
    private General oGeneral; // Bean (General)
    private Cliente oCliente; // Bean (Cliente)

    private int piFoco, piNumReg;
    private String pcCodCli, pcPASS;

    private boolean plResul;

    public ServicioGPS ServGPS = null ;

    DatePickerDialog.OnDateSetListener ondate;


    public int isValidDate(String inDate, boolean plPedImp) {

        final int VALIDDATE =0,INVALIDFORMAT=1,INVALIDYEAR=2;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
        dateFormat.setLenient(false);

        // Exact length check first: a non-lenient parse still accepts single-digit days or months
        // and ignores trailing text, so "1/2/2024" and "01/02/20245" are rejected only here.
        if (inDate.trim().length() == dateFormat.toPattern().length()) {
            try {
                dateFormat.parse(inDate.trim());

                int iAño = Integer.parseInt(inDate.substring(6, 10));

                // Without plPedImp the year must equal the exercise year; with it, the next one is
                // also accepted, e.g. exercise 2024 allows 2024 or 2025. Returns 0 valid, 1 bad
                // format, 2 wrong year; only the year case shows a dialog.
                if ( !plPedImp ) {
                    // Chequeo si es del año correcto
                    if (iAño < oGeneral.getEje() || iAño > oGeneral.getEje()) {
                        DialogoAviso("", "Año distinto al ejercicio", "", false);
                        return INVALIDYEAR;
                    }
                }
                else {
                    if (iAño < oGeneral.getEje() || iAño > (oGeneral.getEje() + 1)) {
                        DialogoAviso("", "Año distinto al ejercicio", "", false);
                        return INVALIDYEAR;
                    }
                }
            } catch (ParseException ex) {
                return INVALIDFORMAT;
            }
        } else {
            return INVALIDFORMAT;
        }
        return VALIDDATE;
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based (January = 0) and is passed unchanged to the picker.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    // Comprueba si ya han pasado minutos sobre un hhmm
    private boolean SiDiaMas(String p_sFecha) {
        boolean lDiaMas = false;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String hhmm = df.format(c.getTime());
        // Expects at least 4 characters "hhmm" ("0930" becomes "09:30"); shorter input throws
        // here, outside the try.
        String sFecha = p_sFecha.substring(0, 2) + ":" + p_sFecha.substring(2, 4);

        DateFormat formatter = new SimpleDateFormat("HH:mm");
        try {
            // True only when the current time is strictly later; an equal minute or an unparsable
            // value gives false.
            if (formatter.parse(hhmm).compareTo(formatter.parse(sFecha)) > 0) {
                lDiaMas = true;
            }
        } catch (Exception e) {
        }

        return lDiaMas;
    }

    private int StringToInteger(String pscad) {
        int retorno = 0;
        try {
            // Commas become dots, so any decimal such as "3,5" fails parseInt and yields 0, as do
            // blank or non-numeric strings.
            retorno = Integer.parseInt(pscad.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            retorno = 0;
        }
        return retorno;
    }

    public boolean AvisoYN(String Titulo, String msject1, Context context) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(Titulo);
        builder.setMessage(msject1);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Written before the message is posted, so plResul already holds the answer when
                // the nested loop exits and the method returns it.
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        builder.show();
        try {
            // Blocks here in a nested Looper.loop() so the caller gets the answer as a return
            // value; either button posts a message whose handler throws, and catching that
            // exception is what ends the nested loop.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return plResul;
    }

    public void Aviso(String Titulo, String msject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank or whitespace title falls back to the default application title.
        if(Titulo.trim().equals("")) {
            builder.setTitle("Teradroid (Norvalia)");
        }
        else {
            builder.setTitle(Titulo);
        }
        builder.setMessage(msject);
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        // Closing the notice always goes through PonerFoco(), which may finish the
                        // activity when piFoco is 999.
                        PonerFoco();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void DialogoAviso(String TITULO, String sMSJ1, String sMSJ2, boolean lsiSiNo) {

        // Marks that a custom dialog is on screen; every button clears it. Any previous
        // customDialog is dismissed so only one exists at a time.
        plYaDialog = true;
        if (customDialog != null)
            customDialog.dismiss();

        try {
            if (lsiSiNo == true) {
                // The handler only exists for yes/no dialogs; its throw is caught below to leave
                // Looper.loop(). The Si/No buttons that post to it are visible only in that mode.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            /**
             * Atrapando  views
             */

            TextView tvTItulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvsMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvsMSJ2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTI = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvTItulo.setText(TITULO);
            tvsMSJ1.setText(sMSJ1);
            tvsMSJ2.setText(sMSJ2);

            if (lsiSiNo == false) {
                lyTI.setVisibility(View.GONE);
                lyAC.setVisibility(View.VISIBLE);
            } else {
                lyTI.setVisibility(View.VISIBLE);
                lyAC.setVisibility(View.GONE);
            }

            Button btnInfo = (Button) customDialog.findViewById(R.id.btnInfo);
            // Messages about exceeded due days get an extra button that opens the customer risk
            // screen.
            if(sMSJ1.contains("Exc.Dias Vto.")) {
                btnInfo.setVisibility(View.VISIBLE);
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        consultaRiesgo();
                    }
                });
            }
            else{
                btnInfo.setVisibility(View.GONE);
            }
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btnAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plYaDialog = false;
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            // Only yes/no dialogs block the caller in a nested loop; the Aceptar variant returns
            // at once and resumes through PonerFoco() when tapped.
            if (lsiSiNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
        }

    }

    public void DialogoAvisoRiesgo(String TITULO, String sMSJ1, String sMSJ2, boolean lsiSiNo, int iTpoDialog) {

        plYaDialog = true;
        if (customDialog != null)
            customDialog.dismiss();

        try {
            if (lsiSiNo == true) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            /**
             * Atrapando  views
             */

            TextView tvTItulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvsMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvsMSJ2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTI = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyAC = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            LinearLayout lyClav = (LinearLayout) customDialog.findViewById(R.id.lyClave);

            Button btnInfo= (Button) customDialog.findViewById(R.id.btnInfo);
            final EditText txtClaveSi = (EditText) customDialog.findViewById(R.id.etClave);

            tvTItulo.setText(TITULO);
            tvsMSJ1.setText(sMSJ1);
            tvsMSJ2.setText(sMSJ2);

            if (lsiSiNo == false) {
                lyTI.setVisibility(View.GONE);
                lyAC.setVisibility(View.VISIBLE);
            } else {
                lyTI.setVisibility(View.VISIBLE);
                lyAC.setVisibility(View.GONE);
            }

            if(sMSJ1.contains("Exc.Dias Vto.")){
                btnInfo.setVisibility(View.VISIBLE);
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        consultaRiesgo();
                    }
                });
            }
            else{
                btnInfo.setVisibility(View.GONE);
            }

            // Type 4 asks for a key: Si starts disabled and the TextWatcher below enables it only
            // when the typed text matches.
            if ( iTpoDialog == 4 ) { // Pedir Clave
                Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);
                btSi.setEnabled(false);
                lyClav.setVisibility(View.VISIBLE);
            }
            else{
                Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);
            }

            // Added for every dialog type, but it only has an effect when the key field is visible
            // (type 4).
            txtClaveSi.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {

                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Accepted keys are the first 5 characters of getcVar2(), or pcPASS when
                    // oGeneral is null or that value is blank, plus the literal in sClaveTec. Only
                    // the typed text is trimmed; the expected key is not.
                    String sClaveInt = "", scMemaVar2 = "", sClaveTec="XXXXX";

                    scMemaVar2 = txtClaveSi.getText().toString();
                    if ( oGeneral == null ) {
                        sClaveInt=pcPASS;
                    }
                    else {
                        String sClave = oGeneral.getcVar2();
                        if (sClave.length() > 5) {
                            sClave = sClave.substring(0, 5);
                        }
                        sClaveInt = sClave;
                        if (sClaveInt.trim().equals(""))
                            sClaveInt = pcPASS;
                    }
                    if (!scMemaVar2.trim().equals(sClaveInt) && !scMemaVar2.trim().equals(sClaveTec)) {
                        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                        btSi.setEnabled(false);
                        btSi.setVisibility(View.VISIBLE);
                    }
                    else{
                        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                        btSi.setEnabled(true);
                        btSi.setVisibility(View.VISIBLE);
                    }

                }
            });

            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });
            Button btnAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plYaDialog = false;
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            // Same blocking scheme as DialogoAviso: the thrown RuntimeException from the handler
            // ends the nested loop, and plResul carries the answer.
            if (lsiSiNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
        }

    }

    private void consultaRiesgo(){
        try {
            // Needs a selected customer; a blank code does nothing, and a null code or customer
            // ends in the catch and is shown as a toast.
            if (!pcCodCli.trim().equals("")) {
                Intent Riesgo = new Intent(getActivity(), FrmRiesgos.class);
                Bundle bundle = new Bundle();
                bundle.putString("Cliente", oCliente.getCodigo());
                bundle.putInt("DE", oCliente.getDE());
                bundle.putString("NomF", oCliente.getNomFis());
                bundle.putString("NomC", oCliente.getNomCom());
                Riesgo.putExtras(bundle);
                startActivity(Riesgo);
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void AvisoNotasW(String pcCodCli, int piDE){

        customDialog1 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog1.setCancelable(false);
        customDialog1.setContentView(R.layout.dialogo_scroll);

        TextView tvTit = (TextView ) customDialog1.findViewById(R.id.tvTitulo);
        tvTit.setText("Notas WEB Cliente");

        TextView tvNotas = (TextView) customDialog1.findViewById(R.id.tvMsj1);

        Button btnBorra = (Button) customDialog1.findViewById(R.id.btnanular);
        btnBorra.setVisibility(View.VISIBLE);

        String pcNotas ="";
        // Opens the database lazily, since this dialog can be shown before or after the connection
        // is closed.
        if (db==null || !db.isOpen()){
            AbrirBD();
        }

        // The customer code is bound as a parameter; the DE number is formatted into the SQL. Only
        // notices with fcSiAviso '0' or '2' are listed.
        String pcSQL ="SELECT fcAviTexto, fiAviRegistro " +
                      "FROM Avisos " +
                      "WHERE Avisos.fcAviCli = ?" +
                      " AND Avisos.fiAviDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                      " AND (Avisos.fcSiAviso = '0' or Avisos.fcSiAviso = '2')  ";

        Cursor cur = db.rawQuery(pcSQL, new String[]{String.valueOf(pcCodCli)});
        try {
            if (cur.moveToFirst()) {
                do {
                    pcNotas = pcNotas + cur.getString(0).trim() + " \n";
                    // Overwritten on every row, so after the loop it holds the register of the
                    // last note read.
                    piNumReg= cur.getInt(1);
                } while (cur.moveToNext());
            }
            cur.close();

        }
        catch(Exception e){
            cur.close();
        }
        tvNotas.setText(pcNotas);

        LinearLayout  btnAcep  = (LinearLayout) customDialog1.findViewById(R.id.lyBtAcep);
        btnAcep.setVisibility(View.VISIBLE);
        Button btAce= (Button) customDialog1.findViewById(R.id.btAceptar);
        btAce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog1.dismiss();
                customDialog1 = null;
                PonerFoco();
            }

        });


       btnBorra.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // The web delete is started only when online; otherwise plErrorDgExiWS is set and
               // the user is told.
               if ((MdShared.isOnlineNet()) == true) {
                   plErrorDgExiWS = false;
                   WSBorrarNotas task = new WSBorrarNotas();
                   task.execute();

               }
               else {
                   plErrorDgExiWS = true;
                   Aviso("", "Sin Conexion a internet");
               }

           }

       });

        customDialog1.show();
    }

    public void AvisoCliente(String Titulo, String msj1) {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        /**
         * Atrapando  TextViews
         */
        TextView tvMSJ1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMSJ1.setText(msj1);

        LinearLayout btnAcep  = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        btnAcep.setVisibility(View.VISIBLE);
        Button btAce= (Button) customDialog.findViewById(R.id.btAceptar);
        btAce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // Unlike the other notices, accepting this one calls Finaliza() instead of
                // returning focus.
                Finaliza();
            }
        });

        customDialog.show();
    }



    public boolean AbrirBD(){
        try {
            // On failure db keeps its previous value, the error is toasted and false is returned.
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    } //FIN de ABRIR BBDD

    private void CargaGestores() {
        try {

            // All managers share the same db, so AbrirBD() must have succeeded first. An exception
            // stops the sequence and leaves later managers null.
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorNEProv= new GestorNEProv(db);
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLISER = new GestorCliSerie(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorDepoCli = new GestorDepoCli(db);
            gestorNuevoCli = new GestorNuevoCli(db, getActivity());
            gestorPedImpCab = new GestorPedImpCab(db);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGestores() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    } // FIN de Carga GESTORES

    private void CerrarActivity(String Mensaje){
        Aviso("", Mensaje);
        // Set after Aviso() returns; this works because the dialog does not block, so when the
        // user taps Aceptar, PonerFoco() sees 999 and closes the screen.
        piFoco=999;
    }

    // 999: cerrar la pantalla; en otro caso, foco al cliente
    private void PonerFoco() {
        // 999 means close the screen; the GPS service is stopped first so it does not keep running
        // after finish().
        if (piFoco == 999) {
            if (ServGPS != null) {
                ServGPS.stopUsingGPS();
            }
            getActivity().finish();
        }
        else {
            etCliente.requestFocus();
        }
    }

    // Devuelve el numero de filas de la consulta, -1 si falla
    public int ExecuteScalar(String pcSQL) {
        // Returns the number of rows, not the value of the first column; -1 only if reading the
        // cursor fails, while an error in rawQuery itself is not caught.
        Cursor cur = db.rawQuery(pcSQL, null);
        try {
            int iFilas = 0;
            if (cur.moveToFirst()) {
                do {
                    iFilas++;
                } while (cur.moveToNext());
            }
            cur.close();
            return iFilas;
        }
        catch (Exception e) {
            cur.close();
            return -1;
        }
    }

    private boolean DistribuidorGRE() {
        boolean lResul = false;
        try {
            // Any exception from the query is treated as "not a distributor" (false).
            lResul = gestorGEN.DistribuidorGRE();
        }
        catch (Exception e) {
        }
        return lResul;
    }

}
