/*
 * Lists the lot records of one article and presentation, both passed as extras. Listado first
 * reads the article's multiplier, unit counts and type. It then reads the InvTRZ rows for the same
 * code and presentation. Each row's quantity is split into whole packs plus a remainder at the
 * fixed "Logistica" level and wrapped in an InventaTRZ for LinTrzInvEntAdapter. The database
 * opened in onCreate is closed in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.LinTrzInvEntAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.InventaTRZ;

public class FrmListaInvEntTRZ extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private InventaTRZ oInvTRZ;
    private ArrayList<InventaTRZ> Lista_trz = new ArrayList<InventaTRZ>();
    private ListView lv;
    private Button btnSalir;
    private TextView tvTitu;
    private int piDeciCan, piPress;
    private String pcDes, pcArticulo, pcNomAgru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_listatratrz);

        Bundle extras = getIntent().getExtras();

        piDeciCan = extras.getInt("Decican");
        pcDes = extras.getString("Descripcion");
        pcArticulo = extras.getString("Articulo");
        piPress = extras.getInt("Press");
        // The grouping is fixed, so the conversion factor is always the multiplier × UndCom ×
        // UndLog.
        pcNomAgru = "Logistica";

        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        tvTitu.setText(pcDes);

        lv = (ListView) findViewById(R.id.listView1);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AbrirBD()) {
            Listado();
        } else {
            Aviso("No existe Base de Datos", "");
        }
    }

    private void Listado() {
        String lcSQL1;
        float lfCan_ERP, lfCanBult, lfCanBas;
        float lfMult, liUndCom, liUndLog, liUndAlm;
        String lcTipArt="";

        // These zero defaults remain if the article is not found. A blank type is not "2", so the
        // split is attempted, but a factor of 0 skips it.
        lfMult=0;
        liUndCom=0;
        liUndLog=0;
        liUndAlm=0;
        
        // The article code is a bound parameter, while the presentation is concatenated as an
        // integer.
        lcSQL1 = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, " +
                "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, " +
                "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 " +
                "FROM Articulos " +
                "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress;
        try {
            Cursor c = db.rawQuery(lcSQL1, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();

            // If several rows match, the values from the last one are kept.
            if (c.moveToFirst()) {
                do {
                    lfMult = c.getFloat(4);
                    liUndCom = c.getFloat(6);
                    liUndLog = c.getFloat(7);
                    liUndAlm = c.getFloat(8);
                    lcTipArt = c.getString(9);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        //Miramos la trz
        lcSQL1 = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.valueOf(piPress);
        Cursor c = null;
        try {
            c = db.rawQuery(lcSQL1, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();

            if (c.moveToFirst()) {
                do {
                    lfCanBult = 0;
                    lfCanBas = 0;

                    lfCan_ERP = c.getFloat(6);
                    // Type "2" articles get no split, so packs and remainder stay 0.
                    if (lcTipArt.trim().equals("2")==false) {
                        float lfUniUCsmConv = 0;
                        if (pcNomAgru.trim().equals("Consumo")) {
                            lfUniUCsmConv = lfMult;
                        }
                        if (pcNomAgru.trim().equals("Comercial")) {
                            lfUniUCsmConv = lfMult * liUndCom;
                        }
                        if (pcNomAgru.trim().equals("Logistica")) {
                            lfUniUCsmConv = lfMult * liUndCom * liUndLog;
                        }
                        if (pcNomAgru.trim().equals("Almacenaje")) {
                            lfUniUCsmConv = lfMult * liUndCom * liUndLog * liUndAlm;
                        }
                        // The sign is stripped for truncation and %, then restored. For example,
                        // -25 with factor 12 gives 2 packs and remainder 1, which become -2 and
                        // -1.
                        int liNeG = 0;
                        if (lfUniUCsmConv != 0) {
                            float lfCan_Inv = lfCan_ERP;
                            if (lfCan_Inv < 0) {
                                lfCan_Inv = 0 - lfCan_Inv;
                                liNeG = 1;
                            }
                            lfCanBult = Trunca(0, lfCan_Inv / lfUniUCsmConv);
                            lfCanBas = lfCan_Inv % lfUniUCsmConv;
                            if (liNeG == 1) {
                                lfCan_Inv = 0 - lfCan_Inv;
                                lfCanBult = 0 - lfCanBult;
                                lfCanBas = 0 - lfCanBas;
                            }
                        }
                    }

                    // The record fields are copied by column position, and the decimals, grouping
                    // name, packs and remainder from this method are added.
                    oInvTRZ = new InventaTRZ(c.getString(1), c.getInt(2), c.getInt(3), c.getFloat(4), c.getFloat(5),
                            c.getFloat(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                            c.getString(11), piDeciCan, pcNomAgru, lfCanBult, lfCanBas);
                    Lista_trz.add(oInvTRZ);
                } while (c.moveToNext());
            }
            c.close();

            lv.setTextFilterEnabled(true);
            // Creamos el adaptador
            LinTrzInvEntAdapter adapter = new LinTrzInvEntAdapter(this, Lista_trz);
            // Añadimos el adaptador
            lv.setAdapter(adapter);
        } catch (Exception e) {
            // On failure the cursor is closed if it was opened, and the message is shown as a
            // toast.
            if (c != null) {
                c.close();
            }
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * On failure db stays null, which lets Aviso close the screen.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * A blank title gets a fixed title. The dialog cannot be cancelled. Its button finishes the
     * activity only when db is null.
     */
    public void Aviso(String pcTitu, String pcMens) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (pcTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Softejemplo)");
        } else {
            builder.setTitle(pcTitu);
        }
        builder.setMessage(pcMens);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (db == null) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Truncates toward zero to piD decimals. piD 0 just casts to int, so 4.7 gives 4. piD 1 with
     * 4.76 gives 47 / 10 = 4.7.
     */
    public float Trunca(int piD, float pfV) {
        float lfTrunca=0;
        if (piD==0) {
            lfTrunca = (int)(pfV);
        } else {
            int lfPot=1;
            for (int x=0; x<piD; x++){
                lfPot = lfPot * 10;
            }
            float itemp = lfPot;
            lfTrunca = (int)(pfV * itemp) / itemp;
        }
        return lfTrunca;
    }
}
