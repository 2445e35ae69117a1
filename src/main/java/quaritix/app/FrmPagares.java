/*
 * Captures a list of payment notes for an invoice total, each note holding a number, a due date
 * and an amount, and stores them as rows of the TmpPagares table. The host activity passes the
 * total and the invoice due date through newInstance or ArrasTrado. onCreateView opens the
 * database and loads the general and agent records, closing the activity if any step fails. Each
 * accepted entry goes through PulsaOK, then isValidDate, then TestPagado, then NuevaLinea or
 * RegrabaLinea. After that the host is told to redraw through PintarListener, and the label shows
 * the total minus the running sum from GestorTmpPagares.Acumulado.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpPagares;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DatePickerFragment;

public class FrmPagares extends Fragment {
    /**
     * Host activity, set in onAttach; PulsaOK2 calls PintamosLinea on it after each stored row.
     */
    PintarListener mCallback;


    /**
     * Host contract: PintamosLinea receives an origin code, 88 after an insert and 999 after an
     * update, plus the open database so the host can read the new rows.
     */
    public interface PintarListener {
        void PintamosLinea(int origen, SQLiteDatabase dbFTR);
        void MoveraSRCD();
    }


    /**
     * Amount that TestPagado parsed last, sign included; PulsaOK2 stores this value, so TestPagado
     * must run first.
     */
    private float pdPagado;
    /**
     * Static, so it is shared by every instance: invoice total rounded to 2 decimals, set by
     * newInstance and ArrasTrado.
     */
    private static float pdShImporte;
    /**
     * Static invoice due date; isValidDate reads it as eight characters, year then month then day.
     */
    private static String pcShVtoFac;
    /**
     * Field that last had focus or should get it: 1 note number, 2 due date, 3 amount; PonerFoco
     * and the minus button read it.
     */
    private int piFoco;

    private EditText etPagare;
    private EditText etVencimiento;
    private EditText etImporte;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnMenos;
    private Button btnFecha;

    private GestorAgente gestorAGE;
    private Agente oAgente;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorTmpPagares gestorTmpPagares;
    /**
     * Set once the fragment exits, so late focus events stop opening the keyboard.
     */
    private boolean plYaFuera; //evita los eventos onFocus tras salir de la pantalla
    private TextView tvTotal;
    /**
     * Reused by the date watcher to find a month's last day.
     */
    private final Calendar calendario = Calendar.getInstance();



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Any host that does not implement PintarListener makes attaching fail with a
            // RuntimeException.
            if (context instanceof PintarListener) {
                mCallback=(PintarListener) context;
            }else{
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " se debe implementar PintarListener");
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public FrmPagares() {
        // Requiere el constructor público vacío

    }


    // Parametros de llamada
    public static FrmPagares newInstance(Bundle bundle, int posi) {
        // Fills the static total and due date from the bundle keys "Fvto" and "Importe"; with a
        // null bundle the values from an earlier call stay in place.
        FrmPagares fragment = new FrmPagares();
        if (bundle != null) {
            fragment.setArguments(bundle);
            pcShVtoFac = bundle.getString("Fvto");
            pdShImporte = MdShared.Redondea(bundle.getFloat("Importe"), 2);

        }
        return fragment;
    }


    /**
     * The host calls this for the back key, so back acts exactly like Cancelar, including its
     * clear-or-exit choice.
     */
    public void backButtonWasPressed() {
        Cancelar();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.pantalla_pagares, container, false);

        final Activity activity = this.getActivity();
        if (activity != null) {
            // Locks the screen to portrait and keeps the soft keyboard shown while the form is
            // open.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        tvTotal = v.findViewById(R.id.textViewTot);
        etPagare = v.findViewById(R.id.etpagare);
        etVencimiento = v.findViewById(R.id.etvencimiento);
        // Typing is disabled; the watcher below still formats any text set in code, such as from
        // Limpia or the date picker.
        etVencimiento.setEnabled(false);
        // Formatear automaticamente el control de vencimiento al escribir dd/mm/aaaa
        etVencimiento.addTextChangedListener(new TextWatcher() {
            // Holds the last formatted text; setText below fires this watcher again, and comparing
            // against current ends that loop.
            private String current = "";
            private final String ddmmyyyy = "DDMMYYYY";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().equals(current)) {
                        // Keeps only digits and dots from both the new and the old text, so the
                        // slashes are ignored.
                        String clean = s.toString().replaceAll("[^\\d.]", "");
                        String cleanC = current.replaceAll("[^\\d.]", "");

                        int cl = clean.length();
                        int sel = cl;
                        // Moves the cursor one place past each slash passed, for example two
                        // digits "12" give sel 3, just after the first slash.
                        for (int i = 2; i <= cl && i < 6; i += 2) {
                            sel++;
                        }
                        //Fix para evitar / cuando se borra el 2o digito necesario cuando la fecha es inferior a 10/mm/dddd
                        if (clean.equals(cleanC)) sel--;

                        String clean2;
                        if (clean.length() < 8) {
                            // Pads a short entry with the mask letters, for example "12" becomes
                            // "12MMYYYY" and is shown as "12/MM/YYYY".
                            clean2 = clean + ddmmyyyy.substring(clean.length());
                        } else {
                            //obtengo dia, mes y año
                            int day = Integer.parseInt(clean.substring(0, 2));
                            int mon = Integer.parseInt(clean.substring(2, 4));
                            int year = Integer.parseInt(clean.substring(4, 8));
                            //bloqueo el mes si supera 12
                            if (mon > 12) mon = 12;
                            calendario.set(year, mon - 1, 1);
                            //ultimo dia mes
                            if (day > calendario.getActualMaximum(Calendar.DATE)) {
                                day = calendario.getActualMaximum(Calendar.DATE);
                            }
                            clean2 = String.format(Locale.getDefault(),"%02d%02d%02d",day, mon, year);
                        }

                        // Inserts slashes into the eight characters, giving the fixed
                        // ten-character dd/MM/yyyy form that isValidDate expects.
                        clean2 = String.format(Locale.getDefault(),"%s/%s/%s", clean2.substring(0, 2), clean2.substring(2, 4), clean2.substring(4, 8));

                        sel = Math.min(sel, clean2.length());
                        current = clean2;
                        etVencimiento.setText(current);
                        // el cursor no pasa del final de la fecha
                        etVencimiento.setSelection(Math.min(sel, current.length()));
                    }
                } catch (Exception e) {
                    //poco importa si peta, indicar que devuelva filtro vacio
                    etVencimiento.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etImporte = v.findViewById(R.id.etimporte);
        btnOK = v.findViewById(R.id.btnAceptar);
        btnCancelar = v.findViewById(R.id.btnCancelar);
        btnMenos = v.findViewById(R.id.btnMenos);

        btnFecha = v.findViewById(R.id.btnfecha);

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel first empties the whole TmpPagares table, dropping every note entered so
                // far, and then goes through Cancelar.
                db.execSQL("DELETE FROM TmpPagares");
                Cancelar();
            }
        });


        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sign only when the amount field was last focused and holds a number; a
                // negative amount stands for a refund.
                if (piFoco == 3) {// si estoy escribiendo un importe positivo se pasa a negativo, y viceversa
                    if (MdShared.isNumerico(etImporte.getText().toString().trim(),2)) {
                        float fImporte=MdShared.StringToFloat(etImporte.getText().toString());
                        fImporte = 0 - fImporte;
                        etImporte.setText(MdShared.fFormataVer(fImporte,2));
                    }
                }
            }
        });


        eventosEDIT();


        // Startup chain: the database must be open before the helpers are built, and the general
        // record must be read before the agent it names; any failure shows a message and finishes
        // the activity.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                if(CargaAgente()) {
                    Refresca();
                    Limpia();
                }else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES" );
            }


        } else {
            CerrarActivity("No existe BD");
        }

        return v;
    }


    // EVENTOS ----------------------------------------------------
    public void eventosEDIT() {

        etPagare.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter on a non-empty note number keeps focus on the note field (code 1).
                    if (!etPagare.getText().toString().trim().equals("")) {
                        piFoco = 1;
                        PonerFoco();
                        return true;
                    }


                }
                return false;
            }
        });


        etVencimiento.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter moves to focus code 2 only when the amount field is non-empty.
                    if (!etImporte.getText().toString().trim().equals("")) {
                        piFoco = 2;
                        PonerFoco();
                        return true;
                    }
                }
                return false;
            }
        });


        etVencimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!plYaFuera) { // Evita que funcione el onFocus al salir de la pantalla
                    // Posting delays the keyboard request until the focus change has been applied.
                    etVencimiento.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etVencimiento, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus)
                    {   piFoco = 2;
                        // Sets the phone keypad on focus; TYPE_CLASS_PHONE changes only the
                        // keyboard, not the text already in the field.
                        etVencimiento.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                }
            }
        });


        etImporte.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etImporte.getText().toString().trim().equals("")) {
                        // Enter on a non-empty amount only checks it with TestPagado; nothing is
                        // stored until OK is pressed.
                        TestPagado();
                        return true;
                    }
                }
                return false;

            }
        });



        etImporte.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!plYaFuera) { // Evita que funcione el onFocus al salir de la pantalla
                    etImporte.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etImporte, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus)
                    {   piFoco = 3;
                        etImporte.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                }
            }
        });



        etImporte.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A trailing '#' is swapped for a decimal point and the cursor moved to the end;
                // setText fires this watcher again, but the last character is then '.', so it
                // stops there.
                if ((etImporte.getText().toString().trim().length() >0) && (etImporte.getText().toString().charAt(s.length() - 1) == '#')) {
                    String strImporte = s.toString();
                    strImporte = strImporte.substring(0, s.length() - 1) + ".";
                    etImporte.setText (strImporte);
                    etImporte.setSelection(etImporte.length());
                }
            }
        });




    }



    // Valida el importe tecleado contra el saldo pendiente (importe - pagares anteriores)
    private boolean TestPagado() {
        // Checks the typed amount against the remaining balance, which is the total minus the
        // stored rows. Positive amounts may not exceed it and negative ones may not go below it.
        // For example, a total of 100 with 60 stored leaves 40: 50 is rejected, 40 is accepted. A
        // non-numeric entry shows the error message and leaves pdPagado at 0.
        String strImporte;
        boolean pbTodoOk=true;
        pdPagado = 0;

        strImporte = etImporte.getText().toString().trim();
        // With a comma present, dots are taken as thousands separators and removed, so "1.234,56"
        // becomes "1234,56" before parsing.
        if (strImporte.indexOf (",") != -1){
            strImporte = strImporte.replace(".", "");
            etImporte.setText (strImporte);
        }


        if (MdShared.isNumerico(etImporte.getText().toString().trim(),2)) {
            pdPagado = MdShared.StringToFloat(etImporte.getText().toString());
        }else{
            pbTodoOk = false;
        }
        if (pbTodoOk) {
            if (pdPagado < 0) {//para devoluciones
                if (pdPagado < MdShared.Redondea(pdShImporte - gestorTmpPagares.Acumulado(), 2)) {
                    Aviso ("", "Importe PAGADO erróneo");
                    pbTodoOk = false;
                }
            }else {


                if (pdPagado > MdShared.Redondea(pdShImporte - gestorTmpPagares.Acumulado(), 2)) {
                    Aviso ("", "Importe PAGADO erróneo");
                    pbTodoOk = false;
                }
            }
        }else{
            Aviso ("", "Importe PAGADO erróneo");
        }


        return pbTodoOk;
    }



    public boolean AbrirBD() {
        // Returns false and shows the exception text when the helper or the writable database
        // cannot be obtained.
        boolean lbOK = true;
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            lbOK = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }

        return lbOK;
    }



    private void CargaGestores() {
        // All three helpers share the single connection opened in AbrirBD.
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorTmpPagares = new GestorTmpPagares(db);

    }


    private boolean CargaGenerales() {
        boolean pbOK = true;

        try {
            oGeneral = gestorGEN.leeGeneral(); //carga los valores generales
        } catch (Exception e) {
            pbOK = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }


        return pbOK;
    }


    private boolean CargaAgente() {
        boolean pbOK = true;


        try {
            // Loads the agent code stored in the general record; an exception or a null result
            // both count as not found.
            oAgente =gestorAGE.leeAgente(oGeneral.getAge());  //lee el agente pasado.
        } catch (Exception e) {
            pbOK = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }

        if (oAgente == null) {
            pbOK = false;
        }

        return pbOK;

    }



    // ACCIONES PANTALLA ----------------------------------------------

    private void PonerFoco() {


        // Any code other than 2 or 3, including 0 before a focus event, falls back to the note
        // number field.
        switch (piFoco) {
            case 1:
                this.etPagare.requestFocus();
                break;

            case 2:
                this.etVencimiento.requestFocus();
                break;

            case 3:
                this.etImporte.requestFocus();
                break;

            default:
                this.etPagare.requestFocus();
                break;
        }
    }




    /**
     * Resets the form for the next note: empty number, today's date, and a formatted zero amount.
     */
    public void Limpia() {


        etPagare.setText("");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {

            Date strDate = new Date();
            etVencimiento.setText(dateFormat.format(strDate));

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        etImporte.setText(MdShared.fFormataVer(0,2));

    }

    public void ArrasTrado (boolean plAlta, float Importe, String Vto) {

        // Lets the host change the total and due date on a live fragment; the remaining-balance
        // label is refreshed at once.
        pdShImporte=MdShared.Redondea(Importe,2);
        pcShVtoFac=Vto;

        Refresca();

    }




    private void Refresca() {
        float pdHasta=0;

        // Remaining balance is the total minus the sum from Acumulado, rounded to 2 decimals.
        pdHasta = MdShared.Redondea(pdShImporte - gestorTmpPagares.Acumulado() , 2 );
        tvTotal.setText(MdShared.fFormataVer(pdHasta,2));


    }


    private void CerrarActivity(String lcMensaje) {
        // The dialog is shown and the activity is finished right after, without waiting for the
        // button.
        Aviso("", lcMensaje);
        this.getActivity().finish();
    }


    /**
     * Shows a modal notice that cannot be cancelled; a blank title uses the default title, and
     * pressing ACEPTAR puts focus back through PonerFoco.
     */
    public void Aviso (String tcTitulo, String tcMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (tcTitulo.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo Soft)");

        } else {
            builder.setTitle(tcTitulo);
        }

        builder.setMessage(tcMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    private void PulsaOK() {
        float fSaldo=0;

        // A non-numeric amount counts as zero, which is read as a request to finish rather than to
        // add a note.
        if (MdShared.isNumerico(etImporte.getText().toString().trim(),2)) {
            fSaldo = MdShared.StringToFloat(etImporte.getText().toString());
        }

        if (fSaldo==0){ // esto es para cuando ya he pagado todos los pagares
          // Finishing is allowed only when the stored rows add up to the total; this is a direct
          // float comparison.
          if (pdShImporte==gestorTmpPagares.Acumulado()){
              Salida();
              plYaFuera = true;
          }else{
              Aviso("", "Importes de pagares no coinciden con el total");
          }
        }else {
            if (etPagare.getText().toString().trim().equals("")) {
                etPagare.requestFocus();
            } else {
                if (etVencimiento.getText().toString().trim().equals("")) {
                    etVencimiento.requestFocus();
                }else {
                    // Codes from isValidDate: 0 valid, 1 bad format, 2 more than 90 days ahead, 3
                    // before today, 4 after the invoice due date.
                    int liTest = isValidDate(etVencimiento.getText().toString() ,false);

                    if (liTest==4){ // el vto del pagare es superior al vto de factura
                        Intent intent;
                        intent = new Intent(getActivity(), FrmMensaje.class);
                        intent.putExtra("titulo", "AVISO");
                        intent.putExtra("tv1", "Fecha pagaré superior a vencimiento factura");
                        intent.putExtra("tv2",  "");
                        intent.putExtra("tv3",  "");
                        intent.putExtra("Ventana", "FrmPagares");
                        // Code 4 asks for confirmation in FrmMensaje; the note is stored only when
                        // that screen returns RESULT_OK with request code 1.
                        startActivityForResult(intent, 1);

                    }else {
                        if (liTest == 3) {
                            etVencimiento.requestFocus();
                            Aviso("", "Vencimiento inferior a Hoy");

                        } else if(liTest == 2) {
                            etVencimiento.requestFocus();
                            Aviso("", "Vencimiento superior a tres meses");

                        } else if(liTest == 1) {
                            etVencimiento.requestFocus();
                            Aviso("", "Fecha erronea");
                        }else{
                            try {
                             PulsaOK2();
                            } catch (Exception ex) {
                                Aviso("", "Error grabando pagare");

                               }
                        }
                    }
                }
            }
        }

    }






    private void PulsaOK2() {
        String lcPagare, lcVto;

        // Stores the note after the amount check: an existing note number updates its row, and a
        // new one is inserted. After either, the host redraws and Cancelar runs. Because the
        // amount is nonzero there, Cancelar clears the form for another entry and does not exit.
        if (TestPagado()) {
            lcPagare = etPagare.getText().toString().trim();
            lcVto = etVencimiento.getText().toString();

            if (gestorTmpPagares.Existe(lcPagare.trim())) {
                if (RegrabaLinea(lcPagare, lcVto, pdPagado)) {
                    mCallback.PintamosLinea(999, db);
                    Cancelar();
                }
            } else {
                if (NuevaLinea(lcPagare, lcVto, pdPagado)) { // le paso pdPagado porque es el que trae el signo negativo
                    mCallback.PintamosLinea(88, db);// el numero es para poder elegir entre las diferentes opciones del pintar linea
                    Cancelar();
                }
            }

        } else {
            Aviso("", "Importe erróneo");
        }

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The database may have been closed while the confirmation screen was open, so it is
        // reopened first.
        if (!db.isOpen()) {
            this.AbrirBD();
        }
        // Si la ventana de preguntar ha sido pulsada
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            // Confirmed: store the note even though its date is later than the invoice due date.
            this.PulsaOK2();
        }else{
            etVencimiento.requestFocus();
        }


    }



    private int isValidDate(String checkDate, boolean permissive) {
        int liResult;
        liResult=1; // si no acertamos indicar fecha incorrecta.
        String separador = "/";
        String format = "dd" + separador + "MM" + separador +"yyyy";
        // Non-lenient parsing rejects values such as month 13; the length test first requires
        // exactly ten characters.
        SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("es_ES"));
        sdf.setLenient(false);

        //1: Fecha Erronea
        //2: Fecha mayor de 3 meses
        //3: Vencimiento inferior a hoy
        //4: Fecha pagaré superior a vto factura


        if ((checkDate.trim().length()== sdf.toPattern().length())) { // la fecha tiene la longitud correcta
            try {
                sdf.parse(checkDate.trim());

                Date mDate = sdf.parse(checkDate);
                Date today = new Date();
                // The long division truncates toward zero, so a date earlier today (parsed as
                // midnight) gives 0 days and is not before today. Any date one day or more back
                // gives -1 or less.
                long diff = mDate.getTime() - today.getTime();
                double dias = (diff / (1000 * 60 * 60 * 24));
                double dbdias = Math.floor(dias) ;
                liResult = 0;
                // Si la fecha supera en mas de 90 dias a hoy
                if (dbdias>90) {
                    liResult = 2; // Fecha mayor de 3 meses
                }
                // The before-today check applies only when FrmStart.cshLicencia is "MOR".
                if (FrmStart.cshLicencia.trim().equals("MOR")) {
                    if (dbdias<0) {
                        liResult = 3;
                    }
                }


                // 4: Fecha pagaré superior a vto factura
                if (liResult==0){
                    if (!pcShVtoFac.trim().equals("")){
                        // si la fecha del pagare es superior a la de vto de la factura
                        if (mDate.after(sdf.parse(pcShVtoFac.substring(6,8) + "/" + pcShVtoFac.substring(4,6) + "/" + pcShVtoFac.substring(0,4) ))) {
                            liResult=4;
                        }

                    }
                }


            }catch(ParseException e){
                // A parse failure of either date returns 1.
                liResult=1; // fecha erronea
            }

        }

        return liResult;
    }




    private void showDatePicker() {

        DatePickerFragment date = new DatePickerFragment();

        Calendar calender = Calendar.getInstance();

        Bundle args = new Bundle();

        // Opens the picker on today's date, and the result comes back through ondate.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));

        date.setArguments(args);


        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");

    }


    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The picker month is zero-based, so 1 is added; for example day 5 and month index 0
            // give "05/01/" followed by the year.
            String lcTmp=String.format(Locale.getDefault(),"%02d",dayOfMonth);
            lcTmp+="/";
            lcTmp+=String.format(Locale.getDefault(),"%02d",monthOfYear + 1);
            lcTmp+="/";
            lcTmp+=String.valueOf(year);

            // The text goes through the vencimiento watcher, which leaves an already complete date
            // unchanged.
            etVencimiento.setText(lcTmp);

        }
    };




    // ACCION CANCELAR O SALIR (LA VARIABLE plYaFuera es para los eventos OnFocus)
    private void Cancelar() {
        // valoro si estoy en pantalla original o si he iniciado borrardo.
        float fSaldo=0;
        // A zero or non-numeric amount means the form is idle, so the fragment exits; otherwise
        // only the current entry is cleared and focus returns to the note number.
        if (MdShared.isNumerico(etImporte.getText().toString().trim(),2)) {
            fSaldo = MdShared.StringToFloat(etImporte.getText().toString());
        }
        if (fSaldo==0){
            Salida();
            plYaFuera = true;
        }else{
            piFoco=1;
            Limpia();
            PonerFoco();
        }
    }




    // ----------------------------------------------------------------
    //
    // Graba nueva línea
    //
    // ----------------------------------------------------------------
    private boolean NuevaLinea(String lcPagare, String lcVencimiento, float lfImporte) {
        boolean liOK;

        liOK = true;

        try {
            // Row index for the insert; beyond 999 the insert is refused and a message is shown.
            int liNext = gestorTmpPagares.siguienteID();

            if (liNext > 999) {
                this.Aviso("", "Máximo numero de lineas ya grabadas");
                liOK = false;
            }


            lfImporte = MdShared.Redondea(lfImporte, 2);


            if (liOK) {
                // Note number and date are bound as parameters, while the index and the rounded
                // amount are written into the SQL text.
                String lcQuery = "INSERT INTO TmpPagares(fiTPTmp_Ind, fcTPPagare, fcTPFecha, fdTPImp) "
                  + "VALUES (" + String.format(Locale.getDefault(),"%d", liNext) + ","
                  + "?,"
                  + "?,"
                  + MdShared.FloatToString(lfImporte, 2)
                  + ")";

                db.execSQL(lcQuery, new Object[]{lcPagare, lcVencimiento});
                Refresca();
            }


        } catch (Exception e) {
            // Any database error is shown in a dialog and reported as false, so PulsaOK2 neither
            // redraws nor clears the form.
            liOK = false;
            this.Aviso("ERROR (NuevaLinea)", e.getMessage());
        }

        return liOK;
    }





    // --------------------------------------------------------------------------------
    //
    // Actualiza los datos de la línea pedida
    //
    // --------------------------------------------------------------------------------
    private boolean RegrabaLinea(String plcPagare, String lcVencimiento, float lfImporte) {
        boolean liOK = true;

        try {


            lfImporte = MdShared.Redondea(lfImporte, 2);
            String lcQuery = "SELECT * FROM TmpPagares WHERE TmpPagares.fcTPPagare = ?";
            // Finds the row by note number; when no row matches, nothing changes and the method
            // still returns true.
            Cursor mCursor = db.rawQuery(lcQuery, new String[]{plcPagare});

            if (mCursor.moveToFirst()) {
                // Only the date and amount are rewritten; the row index and note number stay as
                // stored.
                lcQuery = "UPDATE TmpPagares SET fcTPFecha = ?, fdTPImp = " + MdShared.FloatToString(lfImporte, 2);
                lcQuery=lcQuery + " WHERE TmpPagares.fcTPPagare  = ?";
                db.execSQL(lcQuery, new Object[]{lcVencimiento, plcPagare});
                Refresca();
            }

            // The cursor is closed on the normal path after the update.
            mCursor.close();

        } catch (Exception e) {
            this.Aviso("ERROR (RegrabaLinea)", e.getMessage());
            liOK = false;
        }

        return liOK;
    }



    public void Modifica (int piPosi ){

    }


    private void Salida() {
        // Ends the host activity, not only this fragment.
        this.getActivity().finish();
    }

    public static void  onBackPressed() {

    }




}
