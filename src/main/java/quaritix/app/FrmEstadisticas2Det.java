/*
 * Shows the traceability movements for one customer and article pair, with the keys and names read
 * from the launching intent's extras. onCreate fills the header, opens the database, reads the
 * general settings to get the number of quantity decimals, and then CargaDatos loads the matching
 * FICHATRZ rows, newest day first, into a list shown through Estadis2DetAdapter. Load errors are
 * reported by toast or dialog. The Salir button and onDestroy both close the database and its
 * helper.
 */
package quaritix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.Estadis2DetAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Est2Det;
import quaritix.beans.General;

public class FrmEstadisticas2Det extends Activity {
    /**
     * Referencia a esta actividad.
     */
    public Activity Actividad;
    /**
     * Filled only by CargaDatos, which appends rows and never clears the list.
     */
    private final ArrayList<Est2Det> lista_estcli = new ArrayList<Est2Det>();
    private Button btSalir;
    private GestorBD myBDAdapter;

    private SQLiteDatabase db;
    private LinearLayout lyCab;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    /**
     * pcDeciCan is built from the general settings and passed to every row so the adapter can
     * format quantities.
     */
    private String pcCli, pcNomF, pcArt, pcDes, pcDeciCan;
    private int piDE, piPress;
    private TextView tvCodCli, tvNomCliF, tvCod, tvNom;
    private ListView lvArt;
    private Est2Det oEstCli;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_estadisticas2det);
        Actividad = this;

        // Every extra read below must be present: a missing string comes back null and the trim
        // calls further down would throw.
        Bundle bundle = getIntent().getExtras();
        pcCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcArt = bundle.getString("Articulo");
        piPress = bundle.getInt("Press");
        pcDes = bundle.getString("Descripcion");

        setTitle("Trazabilidad Mov. Cliente/Articulo");

        lyCab = (LinearLayout) findViewById(R.id.lyCabecera);
        btSalir = (Button) findViewById(R.id.btnSalir);
        lvArt = (ListView) findViewById(R.id.lvArt);
        tvCod = (TextView) findViewById(R.id.tvArticulo);
        tvNom = (TextView) findViewById(R.id.tvDescArt);

        // The code and number are joined with a slash and the number is zero-padded to three
        // digits, so article "A1 " with press 7 shows "A1/007".
        tvCod.setText(pcArt.trim() + "/" + String.format(Locale.getDefault(),
                "%03d", piPress));
        tvNom.setText("  " + pcDes.trim());


        tvCodCli = (TextView) findViewById(R.id.tvCodCli);
        tvNomCliF = (TextView) findViewById(R.id.tvNomCliF);

        // Same format for the customer, e.g. customer "C5" with DE 12 shows "C5/012".
        tvCodCli.setText(pcCli.trim() + "/" + String.format(Locale.getDefault(),
                "%03d", piDE));
        tvNomCliF.setText("  " + pcNomF.trim());


        // The exit listener is attached before the database is opened, so Salir still works when
        // opening fails.
        eventos();
        boolean lbBD = AbrirBD();
        // On a database error the warning is shown and the screen closes through Salida when
        // Aceptar is pressed.
        if (lbBD) {
            CargaGestores();
            // If the settings cannot be read, a toast is shown, the list stays empty and the
            // screen stays open.
            boolean lbGen = CargaGenerales();
            if (lbGen) {
                // "%01d" prints the decimal count as plain digits, e.g. 2 becomes "2".
                pcDeciCan = String.format(Locale.getDefault(), "%01d",
                        oGeneral.getDeciCan());
                CargaDatos();
            }
        } else {
            String lcMensa = "Error en BD";
            String lcTitulo = "Consulta movimientos articulo";
            Aviso(lcTitulo, lcMensa, true);
        }
    }

    /**
     * If construction fails, gestorGEN stays null and the call in CargaGenerales throws, which
     * that method catches and reports as false.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the settings row was read without an exception.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmEstadisticas2Det.this, e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaDatos() {

        // Customer and article are bound as parameters while DE and press are integers joined into
        // the text. The column order here fixes the cursor indexes 0 to 8 used below.
        String lcSQL = "SELECT fcChazCli, fiChazDE, fcChazArt, fiChazPress, fcChazLote, fcChazFechaCad, fdChazAC, fdChazACD, fcChazDia FROM FICHATRZ " +
                "WHERE fcChazCli=?"
                + " AND fiChazDE="
                + piDE
                + " AND fcChazArt = ?"
                + " AND fiChazPress = "
                + piPress
                + " ORDER BY fcChazDia DESC";

        try {
            float lfCarg, lfDesc, lfMov;
            int i = 0;
            // Arguments bind to the ? marks in order: pcCli first, then pcArt.
            Cursor c = db.rawQuery(lcSQL, new String[]{pcCli, pcArt});
            if (c.moveToFirst()) {
                do {
                    // i gives each row a running number starting at 1.
                    i++;
                    lfCarg = c.getFloat(6);
                    lfDesc = c.getFloat(7);
                    // The movement is the sum of the two amounts, e.g. 5.0 and 2.0 give 7.0.
                    lfMov = lfCarg + lfDesc;

                    oEstCli = new Est2Det(i, c.getString(0), c.getInt(1), c
                            .getString(2), c.getInt(3), c.getString(4), c
                            .getString(5), lfCarg, lfDesc, lfMov, pcDeciCan, c
                            .getString(8));

                    lista_estcli.add(oEstCli);
                } while (c.moveToNext());
            }
            c.close();

            // The adapter is set even when no row matched, which leaves the list empty.
            Estadis2DetAdapter customAdapter = new Estadis2DetAdapter(
                    FrmEstadisticas2Det.this, lista_estcli);

            lvArt.setAdapter(customAdapter);

        } catch (Exception e) {
            // Reports the error without closing the screen.
            Aviso("Leyendo estadisticas/articulo", e.getMessage());

        }
    }

    private void eventos() {
        btSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });
    }

    /**
     * Abre la base de datos.
     *
     * @return false si no se pudo abrir
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(FrmEstadisticas2Det.this, e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Closes the database, then its helper, then finishes. myBDAdapter is assigned at the start of
     * AbrirBD, before anything there can fail.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }

        myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The isOpen check skips a second close when Salida has already closed the database.
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Muestra un aviso con un boton Aceptar.
     *
     * @param Title    titulo; si esta vacio se usa el titulo por defecto
     * @param Mensaje2 mensaje a mostrar
     */
    public void Aviso(String Title, String Mensaje2) {
        // Same dialog, but Aceptar only dismisses it.
        Aviso(Title, Mensaje2, false);
    }

    /**
     * Con plSalir, Aceptar tambien cierra la pantalla por Salida.
     */
    private void Aviso(String Title, String Mensaje2, final boolean plSalir) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        // A blank title, including one of only spaces, falls back to the default title.
        if (Title.trim().equals(""))
            dialogo1.setTitle("Teradroid (Empresa)");
        else
            dialogo1.setTitle(Title);
        dialogo1.setMessage(Mensaje2);
        // Not cancelable, so the dialog closes only through Aceptar, which guarantees that Salida
        // runs when plSalir is set.
        dialogo1.setCancelable(false);
        dialogo1.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                        dialogo1.dismiss();
                        // plSalir is final so the anonymous listener can capture it.
                        if (plSalir) Salida();
                    }
                });
        dialogo1.create().show();
    }

    /**
     * Cambia el fondo de la cabecera segun el valor indicado.
     *
     * @param Z true para el degradado normal, false para el verde
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    void PintaDOS(boolean Z) {
        // If the drawable cannot be loaded, the background is left unchanged and the error is
        // shown as a toast.
        try {
            if (Z)
                lyCab.setBackground(getResources().getDrawable(
                        R.drawable.degradado));
            else
                lyCab.setBackground(getResources().getDrawable(
                        R.drawable.degradado_verde));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
