package quaritix.app;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorPrecarga;
import quaritix.beans.Articulo;
import quaritix.beans.Precarga;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements
                                                 PrecaDialogFragment.onSubmitListener,
                                                 DialogoEAN.onSubmitListener,
                                                 DialogoClave.onSubmitListener,
                                                 DialogoBarras.onSubmitListener {
    // controles pantalla FrmPrecarga
    private EditText etArticulo;

    private GestorArt gestorART;
    private GestorPrecarga gestorPRE;
    private Precarga oPre;
    private Articulo oArticulo ;
    private Articulo oArtEnv;

    //Base de datos
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private String pcRege, pcCodArt, pcPrese, pcRegeDia;

    private boolean plResul;
    private boolean plCalMaxUV;

    private int piFoco, piMax;

    private float pdTamC, pdTamU;

    private Dialog customDialog = null;
    private boolean plCerrado = false;

    /**
     * Blocks the caller until SI or NO is pressed by running a nested Looper.loop() on the current
     * thread. Each button stores the answer in plResul and posts a message whose handler throws,
     * and the catch below swallows that exception to leave the loop. It must run on a thread with
     * a Looper, because the no-argument Handler binds to it.
     */
    public boolean AvisoYN(String Titulo, String Mensaje, final Context ctx) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(Titulo);
        alert.setMessage(Mensaje);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        // The empty catch is the normal exit of the nested loop, so any other RuntimeException
        // raised while the loop runs is also swallowed here.
        try {
            Looper.loop();
        } catch(RuntimeException e) {
        }
        return plResul;
    }

    private void CerrarActivity(String cshMens) {
        Aviso("", cshMens);
        getActivity().finish();
    }

    private void PonerFoco() {
        // Focus goes to the presentation field only for piFoco 2. Any other value focuses the
        // article field.
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
        }
    }

    private EditText etPrese;
    // Devuelve true si puede abrir la base de datos, false en caso contrario
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            // En caso de error informamos mediante un mensaje Toast y devolvemos false
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    public void ArrasTrado(boolean PlCerrado) {
        this.plCerrado = PlCerrado;
    }

    /**
     * Sets the window to keep the keyboard hidden, and also closes it for the focused view. With
     * no focused view, only the mode change applies.
     */
    public void OcultaTeclado() {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns 0 for empty or non-integer text. The comma is turned into a dot first, so a decimal
     * such as "12,5" becomes "12.5" and also yields 0. A null argument throws on trim().
     */
    private int StringToInteger (String Valo)  {
        int iReg;
        Valo = Valo.trim();
        try {
            iReg = Integer.parseInt(Valo.replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }
        return iReg;
    }
    /**
     * Always gives six decimals with a dot separator, for use in SQL text. For example, 2.5
     * becomes "2.500000" even where the locale writes "2,500000".
     */
    private String FloatToString(float Valo, int Dec) {
        String cshReg ;
        cshReg = String.format(Locale.getDefault(), "%f", Valo);
        cshReg = cshReg.replace(",", ".");
        return cshReg;
    }

    public void Modifica(String ArtEne, int Prse) {
        try {
            oPre = gestorPRE.leeLin(ArtEne, Prse);
            if (oPre != null) {
                // The presentation is passed as three digits, so 7 becomes "007".
                oArticulo = gestorART.leeArt(oPre.getcArti(), String.format(Locale.getDefault(), "%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    // The article is only painted and the line dialog opened after TestArticulo
                    // passes. Every failure path shows a notice and calls Cancelar().
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    } else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }
                } else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            } else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    private void FinDOCU() {
            DialogoAviso("Abandona precarga","", "¿Confirma finalizar precarga?", true);
            if (plResul) {
                Salida();
            }
    }

    /**
     * Requires AbrirBD to have run, because myBDAdapter is closed without a null check. The
     * database is closed before the helper and before the activity finishes.
     */
    private void Salida() {
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().finish();
    }

    private RadioGroup rdgGrupo1 ;
    private RadioButton  rb1 , rb2 , rb3 , rbp1 , rbp2 , rbp3 ,rbp4 ,rbp5 ,rbp6 ,rbp7 ;
    private LinearLayout lyPatron ;
    private Button btnOKPantalla;
    private boolean plPatron ;

    private Button btnOkDialogo;

    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView text = customDialog.findViewById(R.id.textView6);
        text.setText("¿Anulamos Precarga?");

        Button dialogCancelar = customDialog.findViewById(R.id.btNo);
        dialogCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Button dialogOK = customDialog.findViewById(R.id.btSi);
        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every row of Precarga. The "anulada" notice is shown even when the
                // delete failed, since BorraPrecarga only reports errors with a Toast.
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }

    private void BorraPrecarga() {
        try {
            db.execSQL("DELETE FROM Precarga");
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void GenerarPreca() {
        pcRege = "";
        pcRegeDia = "";
        this.OcultaTeclado();
        if (customDialog == null) {
            DialogoGenera("Generar PRECARGA", "");
        } else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    }

    public void DialogoGenera(String titulo, String cshTitu) {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_patron);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);

        tvTitulo.setText(titulo);

        rdgGrupo1 = customDialog.findViewById(R.id.radioGroup1);

        // This listener runs when rb1.setChecked(true) is called below, so lyPatron has to be
        // looked up before that call or the listener hits a null field.
        rdgGrupo1.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId es el radio button seleccionado
                        if (checkedId == R.id.rb1) {
                            lyPatron.setVisibility(View.GONE);
                        } else if (checkedId == R.id.rb2) {
                            lyPatron.setVisibility(View.GONE);
                        } else if (checkedId == R.id.rb3) {
                            lyPatron.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        lyPatron = customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);

        rb1 = customDialog.findViewById(R.id.rb1);
        rb2 = customDialog.findViewById(R.id.rb2);
        rb3 = customDialog.findViewById(R.id.rb3);
        rbp1 = customDialog.findViewById(R.id.rbp1);
        rbp2 = customDialog.findViewById(R.id.rbp2);
        rbp3 = customDialog.findViewById(R.id.rbp3);
        rbp4 = customDialog.findViewById(R.id.rbp4);
        rbp5 = customDialog.findViewById(R.id.rbp5);
        rbp6 = customDialog.findViewById(R.id.rbp6);
        rbp7 = customDialog.findViewById(R.id.rbp7);

        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);

        plPatron = false;

        String lcSql;
         lcSql =  "SELECT * FROM PatronTer" ;
        // The pattern option (rb3) is only enabled when the scalar query on PatronTer is above
        // zero. Otherwise it stays disabled and greyed, and plPatron stays false.
        if (ExecuteScalar(lcSql) > 0) {
            plPatron = true;
        }else {
            plPatron = false ;
            rb3.setEnabled(false);
            rb3.setTextColor(getResources().getColor(R.color.gray));
        }

        btnOkDialogo = customDialog.findViewById(R.id.btnGenera);
       btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pcRege = "";
               pcRegeDia = "";
               if (rb1.isChecked()) {
                   pcRege = "1";
               }
               if (rb2.isChecked()) {
                   pcRege = "2";
               }
               if (rb3.isChecked()) {
                   pcRege = "3";
               }
               // pcRegeDia is only filled for pattern mode with patterns present. It stays ""
               // otherwise, which NumeroLinPat turns into day 0. When several rbp buttons are
               // checked, the highest one wins.
               if (plPatron && pcRege.trim().equals("3")) {
                   if (rbp1.isChecked()) {
                       pcRegeDia = "1";
                   }
                   if (rbp2.isChecked()) {
                       pcRegeDia = "2";
                   }
                   if (rbp3.isChecked()) {
                       pcRegeDia = "3";
                   }
                   if (rbp4.isChecked()) {
                       pcRegeDia = "4";
                   }
                   if (rbp5.isChecked()) {
                       pcRegeDia = "5";
                   }
                   if (rbp6.isChecked()) {
                       pcRegeDia = "6";
                   }
                   if (rbp7.isChecked()) {
                       pcRegeDia = "7";
                   }
               }
               // The dialog is dismissed and cleared before the chosen background task starts, so
               // a later GenerarPreca builds a fresh dialog.
               customDialog.dismiss();
               customDialog = null;
               if (rb1.isChecked()) {
                   PrssAutoCero ra = new PrssAutoCero();
                   ra.execute();
               } else if (rb2.isChecked()) {
                   PrssAutoVentas rv = new PrssAutoVentas();
                   rv.execute();
               } else if (rb3.isChecked()) {
                   PrssAutoPatron rv = new PrssAutoPatron();
                   rv.execute();
               }
           }
            });
       Button dialogButton = customDialog.findViewById(R.id.btncancelar);
       dialogButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               pcRege = "";
               pcRegeDia = "";
               customDialog.dismiss();
               customDialog = null;
           }
       });

        // The layout's accept button is not used by this dialog, so it is hidden.
        btnOKPantalla = customDialog.findViewById(R.id.btnaceptar);
        btnOKPantalla.setVisibility(View.GONE);

        customDialog.show();
    }


    /**
     * Sets pdTamU and pdTamC, and never leaves either at zero or below. For example, unit size 12
     * with sum 4 gives pdTamC = 12 / 4 = 3, and a sum of 0 is taken as 1 so the division cannot be
     * by zero. Type "2" forces both sizes to 1.
     */
    private void fxTamC(String pcTipo , float pdTamUn ,float pdSumaCM , float pdAlmBas) {
        float pdSuma ;
        pdTamU = pdTamUn;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        pdSuma = pdSumaCM;
        if (pdSuma == 0) {
            pdSuma = 1;
        }
        if (pcTipo.trim().equals("2")) {
            pdSuma = 1;
        }
        pdTamC = pdTamU / pdSuma;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (pcTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Returns true only when an envase article was read. After an exception, oArtEnv keeps its
     * previous value.
     */
    private boolean leeArtEnv(String Arti, String Prese) {
        boolean plResul;
        try {
            oArtEnv = gestorART.leeArtEnva(Arti, Prese);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArtEnv != null) {
            plResul = true;
        } else {
            plResul = false;
        }
        return plResul;
    }

    private void NumeroLin() {
        piMax = 0;
        Cursor cLinPed;
        String pcPed, pcSer;
        int piEje, piCen, piTer;
        float pdNum;
        // The status literal keeps its trailing spaces, because the comparison is exact and has to
        // match the padded stored value.
        String sSQL = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, " +
                "fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        Cursor cCabPed = db.rawQuery(sSQL,null);
        if (cCabPed.moveToFirst()) {
            do {
                pcPed = cCabPed.getString(0);
                piEje = cCabPed.getInt(1);
                pcSer = cCabPed.getString(2);
                piCen = cCabPed.getInt(3);
                piTer = cCabPed.getInt(4);
                pdNum = cCabPed.getFloat(5);
                // Key fields are zero-padded (exercise 7 becomes 0007) and read by SQLite as plain
                // numbers. The float number uses %f with the comma replaced, so 5.0 becomes
                // 5.000000 in any locale. The join to Articulos leaves out lines whose article and
                // presentation have no match.
                sSQL = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, " +
                        "PedidosLin.fiUnd, PedidosLin.fdCANAlm, " +
                        "PedidosLin.fdCANBas, PedidosLin.fdCANLog, " +
                        "PedidosLin.fdCANCom, PedidosLin.fdCANCsm, " +
                        "PedidosLin.fdCan, PedidosLin.fcRecu, " +
                        "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, " +
                        "Articulos.fdArtTol, Articulos.fcArtMed, " +
                        "Articulos.fcArtTipArt, Articulos.fdArtSumTam, " +
                        "Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                        "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, " +
                        "Articulos.fdArtUndAlm, Articulos.fcArtEAlm, " +
                        "Articulos.fiArtPreEAlm, Articulos.fcArtEBas, " +
                        "Articulos.fiArtPreEBas, Articulos.fcArtELog, " +
                        "Articulos.fiArtPreELog, Articulos.fcArtECom, " +
                        "Articulos.fiArtPreECom, Articulos.fcArtECsm, " +
                        "Articulos.fiArtPreECsm, Articulos.fcArtEPes, " +
                        "Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, " +
                        "Articulos.fdArtCanEBas , Articulos.fdArtCanELog , " +
                        "Articulos.fdArtCanECom , Articulos.fdArtCanECsm , " +
                        "Articulos.fdArtCanEPes " +
                        "FROM PedidosLin, Articulos " +
                        "WHERE PedidosLin.fcPed = '" + pcPed + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEje) + " " +
                        "AND PedidosLin.fcSer = '" + pcSer + "'  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", piCen) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", piTer) + " " +
                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".") + " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo " +
                        "AND PedidosLin.fiPress = Articulos.fiArtPrese";
                // piMax ends as the total line count over all orders that are not cancelled.
                cLinPed = db.rawQuery(sSQL, null);
                if (cLinPed.moveToFirst()) {
                    do {
                        piMax++;
                    } while (cLinPed.moveToNext());
                }
                cLinPed.close();
            } while (cCabPed.moveToNext());
        }
        cCabPed.close();
    }

    /**
     * piMax ends as 0 or 1, depending only on whether the marker article row exists for the chosen
     * day. Any further rows are walked without being counted.
     */
    private void NumeroLinPat() {
        piMax = 0;
        Cursor cLinPat;
        int piDia ;
        piDia = StringToInteger(pcRegeDia);
        String sSQL = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", piDia) + " AND PatronTer.fcPattArt = '999999999999999'";
        cLinPat = db.rawQuery(sSQL,null);
        // Solo cuenta si existe algún registro; el resto se recorre sin contar
        if (cLinPat.moveToFirst()) {
            piMax++;
        }
        while (cLinPat.moveToNext()) {
        }
        cLinPat.close();
    }

    private void GenerarActu() {
        boolean blHay = false;

        // With the "DRT" licence, the update dialog opens only when PreEnviada() reports true.
        // Otherwise a pending-precarga notice is shown.
        if (FrmStart.cshLicencia.equals("DRT")) {
            blHay = gestorPRE.PreEnviada();
            if (blHay) {
                this.OcultaTeclado();
                // Both branches open the same dialog. Setting customDialog to null only drops the
                // reference and does not dismiss an open dialog.
                if (customDialog == null) {
                    DialogoActu("Actualiza PRECARGA", "");
                } else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            } else {
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
            }
        } else {
            this.OcultaTeclado();
            if (customDialog == null) {
                DialogoActu("Actualiza PRECARGA", "");
            } else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    }
}
