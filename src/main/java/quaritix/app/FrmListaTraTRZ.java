/*
 * Lists the lot (traceability) lines of one article in a transfer or a regularization, with a box
 * breakdown for each lot. onCreate reads the article, line and option from the extras, opens the
 * database and runs Listado, or finishes when the database cannot be opened. Listado first loads
 * the article's unit factors, then either reads the lot rows of the one given line or walks every
 * line of that article and reads each line's lot rows. The grouping level is fixed to Logistica,
 * so one box is multiplier × commercial units × logistic units.
 */
package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.LinTrzTrasAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.TrasLinTRZ;

public class FrmListaTraTRZ extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private Button btnSalir;
    private TextView tvTitu;
    private ListView lv;

    /**
     * pcOpci "1" selects the transfer tables and any other value selects the regularization
     * tables.
     */
    private String pcDes, pcArticulo, pcNomAgru, pcOpci;
    /**
     * piLinea 0 means no single line was given, so the lot rows of all matching lines are shown.
     */
    private int piRecarga, piLinea, piPress, piDeciCan;

    private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
    private TrasLinTRZ oLinTRZ;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listatratrz);

        Bundle bundle = this.getIntent().getExtras();
        piRecarga = bundle.getInt("Recarga");
        piLinea = bundle.getInt("Linea");
        piDeciCan = bundle.getInt("Decican");
        pcDes = bundle.getString("Descripcion");
        pcArticulo = bundle.getString("Articulo");
        piPress = bundle.getInt("Press");
        pcOpci = bundle.getString("Opci");
        
        pcNomAgru = "Logistica";

        tvTitu = findViewById(R.id.tvTitulo);
        tvTitu.setText(pcDes);

        lv = findViewById(R.id.listView1);

        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }

        });

        if (AbrirBD()) {
            Listado();
        } else {
            Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The isOpen check skips closing when AbrirBD never got a connection or it was already
        // closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    private void Listado() {

        String lcQuery;
        float lfMUtil, lfUndCom, lfUndLog, lfUndAlm;
        float lfCanLog, lfCaja, lfResto, lfCan;
        String lcTipArt = "";
        int liNeg;

        lfMUtil = 0;
        lfUndCom = 0;
        lfUndLog = 0;
        lfUndAlm = 0;

        // The presentation is placed in the SQL text and the article code is passed as a bound
        // parameter.
        lcQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress;
        try {

            Cursor c = db.rawQuery(lcQuery, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();
            if (c.moveToFirst()) {
                // If several rows match, the factors of the last one win. If none match, every
                // factor stays 0 and the type stays empty, so no breakdown is done below.
                do {

                    lfMUtil = c.getFloat(4);
                    lfUndCom = c.getFloat(6);
                    lfUndLog = c.getFloat(7);
                    lfUndAlm = c.getFloat(8);

                    lcTipArt = c.getString(9);

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }


        if (piLinea != 0) {
        	
        	if (pcOpci.trim().equals("1")) { //TRASPASOS
        		lcQuery = "SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + piLinea;
        		
        	} else { //REGULARIZACIÓN
        		// For regularization only the line number filters the lot rows, while for
        		// transfers the transfer code is also used.
        		lcQuery = "SELECT * FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + piLinea;
        	}
        	
            try {
                Cursor c = db.rawQuery(lcQuery, null);
                Lista_trz.clear();
                if (c.moveToFirst()) {
                    do {

                        liNeg = 0;
                        // Column 5 of a lot row is its quantity.
                        lfCan = c.getFloat(5);

                        lfCaja = 0;
                        lfResto = 0;

                        if (!lcTipArt.trim().equals("2")) {
                            lfCanLog = 0;
                            if (pcNomAgru.trim().equals("Consumo")) {
                                lfCanLog = lfMUtil;
                            }
                            if (pcNomAgru.trim().equals("Comercial")) {
                                lfCanLog = lfMUtil * lfUndCom;
                            }
                            if (pcNomAgru.trim().equals("Logistica")) {
                                lfCanLog = lfMUtil * lfUndCom * lfUndLog;
                            }
                            if (pcNomAgru.trim().equals("Almacenaje")) {
                                lfCanLog = lfMUtil * lfUndCom * lfUndLog * lfUndAlm;
                            }

                            // As in the regularization list, the division uses the absolute
                            // quantity and the sign is restored. For example, factors 1, 6 and 4
                            // give 24 per box, and a quantity of -50 becomes 50/24 ≈ 2.08,
                            // truncated to 2, with remainder 2, ending as -2 boxes and -2
                            // remainder.
                            if (lfCanLog != 0) {
                                if (lfCan < 0) {
                                    lfCan = 0 - lfCan;
                                    liNeg = 1;
                                }
                                lfCaja = lfCan / lfCanLog;
                                lfResto = lfCan % lfCanLog;

                                lfCaja = Trunca(0, lfCaja);

                                if (liNeg == 1) {
                                    lfCaja = 0 - lfCaja;
                                    lfResto = 0 - lfResto;
                                }
                            }
                        }

                        // The quantity is read again from column 5, so the row gets its original
                        // signed value while the boxes and remainder come from the calculation
                        // above.
                        oLinTRZ = new TrasLinTRZ(c.getInt(0), c.getInt(1), c.getInt(2), c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), piDeciCan, pcNomAgru, lfCaja, lfResto);
                        Lista_trz.add(oLinTRZ);

                    } while (c.moveToNext());
                }
                c.close();

                lv.setTextFilterEnabled(true);

                LinTrzTrasAdapter adaptador = new LinTrzTrasAdapter(this, Lista_trz);
                lv.setAdapter(adaptador);
                
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
            	
            	if (pcOpci.trim().equals("1")) { //TRASPASOS
            		// With no line given, first find every line of this article and presentation.
            		// For transfers it is within this transfer, and for regularization it is
            		// across all regularization lines.
            		lcQuery = "SELECT fiTralLin FROM TrasLin WHERE fiTralNum = " + piRecarga + " AND fcTralArti = ?  AND fiTralPress = " + piPress;
            	} else { //REGULARIZACIÓN
            		lcQuery = "SELECT fiReguLin FROM ReguLin WHERE  fcReguArti = ?  AND fiReguPress = " + piPress;
            	}
                
                Cursor c = db.rawQuery(lcQuery, new String[]{String.valueOf(pcArticulo)});
                Lista_trz.clear();
                if (c.moveToFirst()) {
                    do {

                        int liLin = c.getInt(0);

                        if (pcOpci.trim().equals("1")) { //TRASPASOS
                        	lcQuery = "SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + liLin;
                        } else { //REGULARIZACIÓN
                        	lcQuery = "SELECT * FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + liLin;
                        }
                        
                        // One query runs per line found, and each inner cursor is closed before
                        // the next line is read.
                        Cursor c1 = db.rawQuery(lcQuery, null);
                        if (c1.moveToFirst()) {
                            do {

                                liNeg = 0;
                                lfCan = c1.getFloat(5);

                                lfCaja = 0;
                                lfResto = 0;

                                if (!lcTipArt.trim().equals("2")) {
                                    lfCanLog = 0;
                                    if (pcNomAgru.trim().equals("Consumo")) {
                                        lfCanLog = lfMUtil;
                                    }
                                    if (pcNomAgru.trim().equals("Comercial")) {
                                        lfCanLog = lfMUtil * lfUndCom;
                                    }
                                    if (pcNomAgru.trim().equals("Logistica")) {
                                        lfCanLog = lfMUtil * lfUndCom * lfUndLog;
                                    }
                                    if (pcNomAgru.trim().equals("Almacenaje")) {
                                        lfCanLog = lfMUtil * lfUndCom * lfUndLog * lfUndAlm;
                                    }

                                    if (lfCanLog != 0) {
                                        if (lfCan < 0) {
                                            lfCan = 0 - lfCan;
                                            liNeg = 1;
                                        }
                                        lfCaja = lfCan / lfCanLog;
                                        lfResto = lfCan % lfCanLog;

                                        lfCaja = Trunca(0, lfCaja);

                                        if (liNeg == 1) {
                                            lfCaja = 0 - lfCaja;
                                            lfResto = 0 - lfResto;
                                        }
                                    }
                                }

                                oLinTRZ = new TrasLinTRZ(c1.getInt(0), c1.getInt(1), c1.getInt(2), c1.getFloat(3), c1.getFloat(4), c1.getFloat(5), c1.getString(6), c1.getString(7), c1.getString(8), c1.getString(9), c1.getString(10), piDeciCan, pcNomAgru, lfCaja, lfResto);
                                Lista_trz.add(oLinTRZ);

                            } while (c1.moveToNext());
                        }
                        c1.close();

                    } while (c.moveToNext());
                }
                c.close();

                lv.setTextFilterEnabled(true);

                LinTrzTrasAdapter adaptador = new LinTrzTrasAdapter(this, Lista_trz);
                lv.setAdapter(adaptador);
                
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Cuts off decimals without rounding. With 0 decimals the int cast truncates toward zero, so
     * 2.08 gives 2, and with 1 decimal 2.08 gives 20 / 10 = 2.0.
     */
    public float Trunca(int pcNDeci, float pfNum) {
        float lcrValue;

        lcrValue = 0;
        if (pcNDeci == 0) {
            lcrValue = (int) pfNum;
        } else {
            int liNum = 1;
            for (int liPos = 0; liPos < pcNDeci; liPos++) {
                liNum = liNum * 10;
            }
            lcrValue = (int) (pfNum * liNum) / (float) liNum;
        }

        return lcrValue;
    }


}
