/*
 * Shows one customer's record from the local SQLite database, read-only, with an exit button and,
 * for one licence value, a button that opens a web order screen. onCreate binds the views and
 * opens the database, then builds the customer and delivery-address gestores on that connection
 * and reads the licence. Only after that does it call rellenarTV, which reads the customer key
 * from the Intent extras. rellenarTV loads the customer and fills the fields, turning codes into
 * text through catalogue queries or fixed tables. The single db handle serves every query and is
 * closed in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;

public class FrmInfoCli extends Activity {
    private TextView tvFide;
    /**
     * Helper that opens the database; a new one is made on each AbrirBD call.
     */
    private GestorBD myBDAdapter;
    /**
     * Connection shared by CargaGestores, TieneMensa and every catalogue lookup; it stays null if
     * opening fails.
     */
    private SQLiteDatabase db;

    private GestorCliente gesCli;
    private GestorEntrega gestorENT;
    /**
     * Both filled by rellenarTV and read later by the web-order click handler, so that screen
     * receives whatever was loaded here, including a null address.
     */
    private Cliente oCli;
    private Entrega oEntrega;

    /**
     * Only ever set to "" inside Aviso; nothing in this class reads it.
     */
    String pcResp;
    /**
     * Set by leeParametros only when the database opens, so it stays null if AbrirBD fails.
     */
    private String pcShLicencia;

    private Button btSalir;
    private Button btWebPedidos;
    private TextView tvCod, tvDE, tvNomFis, tvNomCom, tvCif, tvDom, tvCodPos, tvPob, tvProv
            , tvTlf1, tvTlf2, tvPers, tvMensa, tvNum
            , tvdireccion,tvnumero,tvpoblacion,tvcodpos,tvprovincia;
    private TextView tvCanal, tvEstab, tvTipolo, tvAgencia, tvTipo, tvSituacion,
            tvRegimen, tvTarifa, tvFormaP, tvDescuento, tvDescuentoMerc, tvFinanciacion, tvHorario;
    private LinearLayout lyMensa1, lyMensa2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_infocli);

        this.tvCod = (TextView) findViewById(R.id.textView2);
        this.tvDE = (TextView) findViewById(R.id.textView4);
        this.tvNomFis = (TextView) findViewById(R.id.textView6);
        this.tvNomCom = (TextView) findViewById(R.id.textView8);
        this.tvPers = (TextView) findViewById(R.id.textView10);
        this.tvCif = (TextView) findViewById(R.id.textView12);
        this.tvNum = (TextView) findViewById(R.id.textView14);
        this.tvDom = (TextView) findViewById(R.id.textView15);
        this.tvCodPos = (TextView) findViewById(R.id.textView17);
        this.tvPob = (TextView) findViewById(R.id.textView19);
        this.tvProv = (TextView) findViewById(R.id.textView21);
        this.tvTlf1 = (TextView) findViewById(R.id.textView23);
        this.tvTlf2 = (TextView) findViewById(R.id.textView25);
        this.tvHorario = (TextView) findViewById(R.id.tvHora);
        this.tvdireccion = (TextView) findViewById(R.id.actvRuta);
        this.tvnumero = (TextView) findViewById(R.id.tvnumero);
        this.tvpoblacion = (TextView) findViewById(R.id.tvpoblacion);
        this.tvcodpos = (TextView) findViewById(R.id.tvcodpos);
        this.tvprovincia = (TextView) findViewById(R.id.tvprovincia);

        this.tvCanal = (TextView) findViewById(R.id.tvCanal);
        this.tvEstab = (TextView) findViewById(R.id.tvEstab);
        this.tvFide = (TextView) findViewById(R.id.tvFidelizacion);
        this.tvTipolo = (TextView) findViewById(R.id.tvTipologia);
        this.tvAgencia = (TextView) findViewById(R.id.tvAgencia);
        this.tvTipo = (TextView) findViewById(R.id.tvTipo);
        this.tvSituacion = (TextView) findViewById(R.id.tvSitu);
        this.tvRegimen = (TextView) findViewById(R.id.tvRegi);
        this.tvTarifa = (TextView) findViewById(R.id.tvTarifa);
        this.tvFormaP = (TextView) findViewById(R.id.tvFP);
        this.tvDescuento = (TextView) findViewById(R.id.tvdescuento);
        this.tvDescuentoMerc = (TextView) findViewById(R.id.tvdescuentomerc);
        this.tvFinanciacion = (TextView) findViewById(R.id.tvFinanciacion);

        this.lyMensa1 = (LinearLayout) findViewById(R.id.lyMensa1);
        this.lyMensa2 = (LinearLayout) findViewById(R.id.lyMensa2);
        this.tvMensa = (TextView) findViewById(R.id.tvMensa);

        this.btWebPedidos = (Button) findViewById(R.id.btnWebPedidos);
        // Passes the licence, the customer and the delivery address as extras under the keys
        // "licencia", "cliente" and "dirEntrega"; the two objects go in as Serializable.
        this.btWebPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), FrmWebPedidos.class);
                Bundle bPedido = new Bundle();
                bPedido.putString("licencia", pcShLicencia);
                bPedido.putSerializable("cliente", oCli);
                bPedido.putSerializable("dirEntrega", oEntrega);
                i.putExtras(bPedido);
                startActivity(i);
            }
        });

        this.btSalir = (Button) findViewById(R.id.btnSalir);
        this.btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Order matters: the gestores need an open db, and the licence check needs leeParametros
        // to have run; leeParametros defaults to "", so equals is not called on null here.
        if (AbrirBD()) {
            CargaGestores();
            leeParametros();
            // Only the exact licence value "CML" shows the web-order button; any other value,
            // including the empty default, hides it.
            if (pcShLicencia.equals("CML")){
                this.btWebPedidos.setVisibility(View.VISIBLE);
            } else {
                this.btWebPedidos.setVisibility(View.GONE);
            }
        } else {
            // On failure the gestores stay null, but rellenarTV still runs; its lookups then
            // throw, so a second dialog follows this one.
            Aviso("No existe BD");
        }

        rellenarTV();

    }

    @Override
    protected void onDestroy() {
        // Guards against closing a connection that never opened or was already closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    private void rellenarTV() {

        try {
            // A missing extras Bundle or a missing customer throws a NullPointerException here or
            // below; the catch at the end turns every such failure into a single dialog. A missing
            // "DE" reads as 0.
            Bundle extras = getIntent().getExtras();
            String pcCod = extras.getString("CODIGO");
            int piDE = extras.getInt("DE");
            // Turns the int into its decimal text, e.g. 12 becomes "12", because the gestor takes
            // the DE as a String; the boolean result is ignored and a null oCli fails on the next
            // line.
            leeCliente(pcCod, String.valueOf(Integer.valueOf(piDE)));

            this.tvCod.setText(this.oCli.getCodigo().trim());
            // Pads the DE to three digits, e.g. 7 shows as "007".
            this.tvDE.setText(String.format(Locale.getDefault(),"%03d", this.oCli.getDE()));
            this.tvNomFis.setText(this.oCli.getNomFis());
            this.tvNomCom.setText(this.oCli.getNomCom());
            this.tvPers.setText(this.oCli.getPersona());
            this.tvCif.setText(oCli.getCif());
            this.tvNum.setText(oCli.getNumero());
            this.tvDom.setText(this.oCli.getDomicilio());
            this.tvCodPos.setText(this.oCli.getCodPos());
            this.tvPob.setText(this.oCli.getPoblacion());
            this.tvProv.setText(this.oCli.getProvincia());
            this.tvTlf1.setText(this.oCli.getTelefono1());
            this.tvTlf2.setText(this.oCli.getTelefono2());

            // Each coded field goes through its own lookup, and each lookup returns "" when there
            // is no match, so an unknown code leaves a blank field rather than an error.
            this.tvCanal.setText(Canal(this.oCli.getCanal()));
            this.tvEstab.setText(Establecimiento(this.oCli.getEstab()));
            this.tvFide.setText(Fidelizacion(this.oCli.getFideliza()));
            this.tvTipolo.setText(Tipologia(this.oCli.getTipologia()));
            this.tvAgencia.setText(Agencia(this.oCli.getAgencia()));
            this.tvTipo.setText(TipoCli(this.oCli.getTipoCli()));
            this.tvSituacion.setText(Situacion(this.oCli.getSiTu()));
            this.tvRegimen.setText(Regimen(this.oCli.getRegimen()));
            this.tvTarifa.setText(Integer.toString(this.oCli.getTarifa()));
            this.tvFormaP.setText(FormaP(this.oCli.getForPag()));
            this.tvDescuento.setText(Float.toString(this.oCli.getDto()));
            this.tvDescuentoMerc.setText(Float.toString(this.oCli.getdCliDtoMer()));
            this.tvHorario.setText(Horario(this.oCli.getcMAper(), this.oCli.getcMCier(), this.oCli.getcTAper(), this.oCli.getcTCier()));

            String lcMensa = TieneMensa(this.oCli.getCodigo(), this.oCli.getDE());
            // An empty or all-space message hides both message layouts instead of showing an empty
            // box.
            if (!lcMensa.trim().equals("")) {
                this.tvMensa.setText(lcMensa);
            } else {
                this.lyMensa1.setVisibility(View.GONE);
                this.lyMensa2.setVisibility(View.GONE);
            }
            // The assignment inside the condition also stores the address for the web-order
            // button; with no address row, all five fields are cleared and oEntrega stays null.
            if ((this.oEntrega = gestorENT.lee(this.oCli.getCodigo(), String.valueOf(this.oCli.getDE()))) != null) {
                this.tvdireccion.setText(this.oEntrega.getSigla() + "/" + this.oEntrega.getDomicilio());
                this.tvnumero.setText(this.oEntrega.getNumero());
                this.tvpoblacion.setText(this.oEntrega.getPobla());
                this.tvcodpos.setText(this.oEntrega.getCodPos());
                this.tvprovincia.setText(this.oEntrega.getProvincia());
            } else {
                this.tvdireccion.setText("");
                this.tvnumero.setText("");
                this.tvpoblacion.setText("");
                this.tvcodpos.setText("");
                this.tvprovincia.setText("");
            }
        } catch (Exception e) {
            Aviso("No existe Base de Datos");
        }

    }

    /**
     * Returns the message stored for the customer code and DE, or "" when there is none.
     */
    private String TieneMensa(String pcCod, int piDE) {
        String lcResp = "";

        // Reopens the connection if it is missing or closed; if reopening also fails, db is still
        // null and the rawQuery below throws to the caller.
        if (db==null){
            AbrirBD();
        } else if (!db.isOpen()) {
            AbrirBD();
        }

        // The code is bound as a parameter, while the int DE is formatted straight into the SQL,
        // so it needs no quoting.
        String pcSql = "SELECT fcMensaje FROM Mensajes WHERE Mensajes.fcMenCodigo = ?" +
                " AND Mensajes.fiMenDirecc = " + String.format(Locale.getDefault(),"%d", piDE);

        Cursor result = db.rawQuery(pcSql, new String[]{pcCod});

        try {
            if (result.moveToFirst()) {
                // Every row overwrites lcResp, so with several messages the last row returned
                // wins.
                do {
                    lcResp = result.getString(0);

                } while (result.moveToNext());
            }
            // The cursor is closed on both the normal and the exception path.
            result.close();
        } catch (Exception e) {
            result.close();
        }

        return lcResp;
    }


    /**
     * Stores the customer in oCli and reports whether one was found; any exception shows its
     * message in a toast and counts as not found.
     */
    private boolean leeCliente(String lcCod, String liDE) {
        try {
            oCli = gesCli.leeCliente(lcCod, liDE);

            if (oCli == null) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * True only when getWritableDatabase returned without throwing; on failure the exception
     * message is toasted and db keeps its previous value.
     */
    public boolean AbrirBD() {
        boolean lbResp = false;

        try {
            myBDAdapter = new GestorBD(this);
            this.db = myBDAdapter.getWritableDatabase();
            lbResp = true;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbResp;
    }

    /**
     * Both gestores share the one connection, so this must run after a successful AbrirBD.
     */
    private void CargaGestores() {
        gesCli = new GestorCliente(db);
        gestorENT = new GestorEntrega(db);
    }

    /**
     * The dialog is modal and can only be closed with its button; show() returns at once, so code
     * after a call to Aviso keeps running.
     */
    public void Aviso(String lcMsg) {
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Empresa Demo)");
        builder.setMessage(lcMsg);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Canal, Establecimiento, Agencia, Fidelizacion, Regimen and FormaP all work the same way: the
     * int code is put into the SQL and the first column of the first row is returned. No match, or
     * an error, gives "", with the method name in front of the toast message.
     */
    private String Canal(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcCanDenominacion FROM CANAL WHERE fiCanCanal = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Canal() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    private String Establecimiento(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcEstNombre FROM ESTAB WHERE fiEstCod = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Establecimiento() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    private String Agencia(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcAgTDenominacion FROM AGENCIAS WHERE fiAgTAgencia = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Agencia() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    private String Fidelizacion(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcFidDenominacion FROM FIDE WHERE fiFidFidelizacion = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Fidelizacion() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    /**
     * The stored code is trimmed before comparing, so padded table values still match; the
     * client's code is bound as a parameter and is not trimmed.
     */
    private String Tipologia(String lcCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcTipDenominacion FROM TIPOLOGIA WHERE trim(fcTipTipologia) = ?";
            Cursor result = db.rawQuery(pcSql, new String[]{lcCodigo});
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Tipologia() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    /**
     * Fixed table for codes 1 to 9; any other value, including 0, gives "".
     */
    private String TipoCli(int lnCodigo) {
        String lcResp = "";
        if (lnCodigo == 1) {
            lcResp = "Persona fisica";
        } else if (lnCodigo == 2) {
            lcResp = "Sociedad";
        } else if (lnCodigo == 3) {
            lcResp = "Entidad publica";
        } else if (lnCodigo == 4) {
            lcResp = "Comodin";
        } else if (lnCodigo == 5) {
            lcResp = "Potencia";
        } else if (lnCodigo == 6) {
            lcResp = "Extranjero";
        } else if (lnCodigo == 7) {
            lcResp = "Intracomunitario";
        } else if (lnCodigo == 8) {
            lcResp = "Empresa de leasing";
        } else if (lnCodigo == 9) {
            lcResp = "Detall";
        }
        return lcResp;
    }

    /**
     * Compares the trimmed text, so " 1" means "Activo"; a null code throws, is caught and
     * toasted, and gives "".
     */
    private String Situacion(String lcCodigo) {
        String lcResp = "";
        try {
            if (lcCodigo.trim().equals("1")) {
                lcResp = "Activo";
            } else if (lcCodigo.trim().equals("2")) {
                lcResp = "Baja";
            } else if (lcCodigo.trim().equals("0")) {
                lcResp = "Inactivo";
            }
        } catch (Exception e) {
            Toast.makeText(this, "Situacion() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    private String Regimen(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcRegTex FROM REGIMEN WHERE fiRegCod = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "Regimen() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    private String FormaP(int lnCodigo) {
        String lcResp = "";
        try {
            String pcSql = "SELECT fcFopNombre FROM FORPAGO WHERE fiFopCodigo = " + lnCodigo;
            Cursor result = db.rawQuery(pcSql, null);
            if (result.moveToFirst()) {
                lcResp = result.getString(0);
            }
            result.close();
        } catch (Exception e) {
            Toast.makeText(this, "FormaP() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lcResp;
    }

    // Times come as "HHMM"; builds "(HH:MM - HH:MM) / (HH:MM - HH:MM)" for morning and afternoon
    private String Horario(String lcMA, String lcCMA, String lcTA, String lcCTA) {
        String lcResp = "";
        String lcMM = "", lcTM = "";
        try {
            // All four values "00" or all four blank means no timetable, so the result is "".
            if ((lcMA.trim().equals("00") && lcCMA.trim().equals("00") && lcTA.trim().equals("00") && lcCTA.trim().equals("00"))
                    || (lcMA.trim().equals("") && lcCMA.trim().equals("") && lcTA.trim().equals("") && lcCTA.trim().equals("")))
            {
                lcResp = "";
            } else  {
                // Each half is dropped only when both of its values are "00"; a value such as
                // "0000" does not match, so it is printed as "00:00".
                if (lcMA.trim().equals("00") && lcCMA.trim().equals("00")) {
                    lcMM = "";
                } else {
                    // Example: "0900" and "1330" give "(09:00 - 13:30) / ". The " / " separator is
                    // added even when the afternoon half is empty, so a morning-only timetable
                    // ends with it.
                    lcMM = "(" + lcMA.substring(0, 2) + ":" + lcMA.substring(2, 4) + " - " + lcCMA.substring(0, 2) + ":" + lcCMA.substring(2, 4) + ") / ";
                }
                if (lcTA.trim().equals("00") && lcCTA.trim().equals("00")) {
                    lcTM = "";
                } else {
                    // Example: "1630" and "2000" give "(16:30 - 20:00)". Together with the morning
                    // example the result is "(09:00 - 13:30) / (16:30 - 20:00)".
                    lcTM = "(" + lcTA.substring(0, 2) + ":" + lcTA.substring(2, 4) + " - " + lcCTA.substring(0, 2) + ":" + lcCTA.substring(2, 4) + ")";
                }
                lcResp = lcMM + lcTM;
            }
        } catch (Exception e) {
            lcResp = "";
        }
        return lcResp;
    }

    /**
     * Reads "licencia" from the private preferences file "parametros", with "" when it is missing.
     */
    public void leeParametros() {
        SharedPreferences OPrefs = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        this.pcShLicencia = OPrefs.getString("licencia", "");
    }

}
