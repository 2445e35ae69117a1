/*
 * Shows the article lines of one promotion lot in a list. onCreate takes the lot number and name
 * from the intent extras, opens the database, loads the decimal settings from GENERAL and then
 * runs Listado. Listado reads the lot's rows, joined with their article data and their image row
 * flagged fcArtImgPredet = 1, into Lista_lot and binds them through LotPromAAdapter. The exit
 * button and onDestroy both close the database and its helper.
 */
package quaritix.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LotPromAAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.LotesPromA;

public class FrmLotPromDes extends Activity {

    private Button btnSalir;
    private TextView tvNom;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private Cursor cr;
    private String cQuery;

    private LotesPromA oLotesPromA;
    private ListView lv;
    /**
     * Rebuilt on each Listado call and cleared before it is refilled, so repeated calls do not
     * duplicate rows.
     */
    private ArrayList<LotesPromA> Lista_lot = new ArrayList<LotesPromA>();

    //Decimales datos Generales
    private int piDeciCan, piDeciPre, piDeciDto;

    private String pcNomLote;
    /**
     * Parsed from the "Lote" extra; it is 0 when that text is not a whole number, and the query
     * then looks for fiLPANum = 0.
     */
    private int piNumLote;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmLotPromDes newInstance() {
        return new FrmLotPromDes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_lotpromdes);

        Bundle extras = this.getIntent().getExtras();
        // StringToInteger turns text like "12" into 12 and anything it cannot parse into 0.
        piNumLote = StringToInteger(extras.getString("Lote"));
        pcNomLote= extras.getString("Nombre");
        tvNom = (TextView) findViewById(R.id.tvNom);
        tvNom.setText(pcNomLote);

        lv = (ListView) findViewById(R.id.listView1);

        btnSalir = (Button) findViewById(R.id.btnSalir);

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        // Order matters: AbrirBD sets db, which CargaGeneral reads, and CargaGeneral sets the
        // three decimal counts that Listado copies into every LotesPromA.
        AbrirBD();

        CargaGeneral();

        Listado();
    }

    public void Listado() {
        try {
            // Both joins are LEFT OUTER, so a lot line with no matching article or flagged image
            // still appears, with columns 9 to 11 null. The lot number is formatted as a plain
            // integer, e.g. 42 gives WHERE A.fiLPANum = 42.
            cQuery = "SELECT A.fiLPANum, A.fcLPACodigo, A.fiLPAPres, A.fdLPACanLog, A.fdLPACanCom, A.fdLPACanCsm, A.fdLPACan," +
                    " A.fcLPATipo, A.fdLPAValor," +
                    " B.fcArtDes, B.fcArtRes, C.fcArtImgFich" +
                    " FROM LotesPromA A" +
                    " LEFT OUTER JOIN Articulos B ON ((A.fcLPACodigo = B.fcArtCodigo) AND (A.fiLPAPres = B.fiArtPrese))" +
                    "LEFT OUTER JOIN ARTIMG C ON ((A.fcLPACodigo = C.fcArtImgCod) AND (A.fiLPAPres = C.fiArtImgPrese) AND C.fcArtImgPredet=1)" +
                    " WHERE A.fiLPANum = " + String.format(Locale.getDefault(), "%d", piNumLote);
            cr = db.rawQuery(cQuery, null);

            Lista_lot.clear();

            if (cr.moveToFirst()) {
                do {
                    // The constructor order differs from the column order: description and summary
                    // (columns 9 and 10) come before the four quantities (columns 3 to 6).
                    oLotesPromA = new LotesPromA(
                            cr.getInt(0), // Num de la prom
                            cr.getString(1), // Articulo
                            cr.getInt(2), // Presentacion
                            cr.getString(9),// Des
                            cr.getString(10), // Res
                            cr.getFloat(3), //fdLPACanLog
                            cr.getFloat(4), //fdLPACanCom
                            cr.getFloat(5), //fdLPACanCsm
                            cr.getFloat(6), //fdLPACan
                            cr.getString(7), //fcLPATipo
                            cr.getFloat(8), //fdLPAValor
                            piDeciCan,piDeciPre,piDeciDto,
                            cr.getString(11)); //fcArtImgFich Imagen
                    Lista_lot.add(oLotesPromA);
                } while (cr.moveToNext());
            }
            cr.close();

            lv.setTextFilterEnabled(true);

            LotPromAAdapter CA = new LotPromAAdapter(this, Lista_lot);
            lv.setAdapter(CA);

        } catch (Exception ex) {
            // Any failure in the query or in binding the list is only reported as a toast.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Closes the database before its helper, then ends the activity; onDestroy still runs
     * afterwards and only closes db when isOpen reports it open.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        this.finish();
    }

    //Muestra los decimales a mostrar de los datos genrales
    public void CargaGeneral()
    {
        // Only the row with fiGenCod = 1 is read; if it is missing, the three decimal counts keep
        // their default of 0.
        Cursor fila = db.rawQuery("Select fiGenDeciCan, fiGenDeciPre, fiGenDeciDto,fiGenDeciPV From GENERAL where fiGenCod = 1", null);

        if(fila.moveToFirst())
        {
            piDeciCan=fila.getInt(0);
            piDeciPre=fila.getInt(1);
            piDeciDto=fila.getInt(2);
        }
        fila.close();
    }


    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Returns false, after showing the error as a toast, when the helper or the database cannot be
     * opened; db then stays null.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private int StringToInteger(String pcCantidad) {

        int devolver = 0;
        try {
            // Commas become dots before parsing, so "1,5" turns into "1.5", which parseInt
            // rejects, and 0 is returned; " 7 " gives 7 after the trim.
            devolver = Integer.parseInt(pcCantidad.trim().replace(",", "."));
        } catch (NumberFormatException n) {
            devolver = 0;
        }

        return devolver;
    }

}
