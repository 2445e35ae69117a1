/*
 * Shows one article's descriptions, two tariffs, summed stock and default image for the code and
 * presentation received in the extras. onCreate opens the database, reads the article through
 * GestorArt, sums its Almacen rows with a raw query, then loads the image file or a placeholder.
 * onDestroy closes the database and the helper that onCreate opened. Any exception while loading
 * shows its message as a toast and leaves the remaining views as the layout has them.
 */
package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;

/**
 * Información del artículo "ARTICULOS" / "Presentacion": descripciones, tarifas 1 y 2, existencias
 * en el almacén del camión e imagen predeterminada.
 */
public class FrmInfoArt extends Activity {

    /**
     * Opened in onCreate and kept so onDestroy can close them; db stays null when opening fails,
     * and onDestroy checks for that.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_infoart);
        TextView tvCodigo = (TextView) findViewById(R.id.tvCodigo);
        TextView tvDes = (TextView) findViewById(R.id.tvDes);
        TextView tvRes = (TextView) findViewById(R.id.tvRes);
        TextView tvTarifa1 = (TextView) findViewById(R.id.tvTarifa1);
        TextView tvTarifa2 = (TextView) findViewById(R.id.tvTarifa2);
        TextView tvExistencias = (TextView) findViewById(R.id.tvExistencias);
        ImageView imgArticulo = (ImageView) findViewById(R.id.imgArticulo);
        Button btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        String pcCodArt = extras.getString("ARTICULOS", "");
        // Bundle.getInt returns 0 when the key is absent.
        int piPress = extras.getInt("Presentacion");
        // Pads the presentation to three digits, e.g. 7 becomes "007", for the GestorArt calls.
        // The Almacen query instead binds the plain number "7".
        String pcPrese = String.format(Locale.getDefault(), "%03d", piPress);
        tvCodigo.setText(pcCodArt.trim() + "/" + pcPrese);
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            GestorArt gestorART = new GestorArt(db);
            Articulo oArticulo = gestorART.leeArt(pcCodArt, pcPrese, false);
            // Returning here leaves the tariffs, stock and image as the layout has them, while the
            // database stays open until onDestroy.
            if (oArticulo == null) {
                tvDes.setText("Artículo inexistente");
                return;
            }
            tvDes.setText(oArticulo.getDes());
            tvRes.setText(oArticulo.getRes());
            tvTarifa1.setText(MdShared.fFormataVer(oArticulo.getTar1(), 2));
            tvTarifa2.setText(MdShared.fFormataVer(oArticulo.getTar2(), 2));

            // An aggregate query without GROUP BY yields one row even when no stock rows match, so
            // moveToFirst succeeds and the sums are then NULL.
            Cursor c = db.rawQuery("SELECT SUM(fdAlmCan), SUM(fdAlmUni) FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = ?",
                    new String[]{pcCodArt, String.valueOf(piPress)});
            if (c.moveToFirst()) {
                tvExistencias.setText(MdShared.fFormataVer(c.getFloat(0), 2) + " / " + MdShared.fFormataVer(c.getFloat(1), 0));
            }
            c.close();

            String pcImagen = gestorART.LeeIMGPredeterminada(pcCodArt, pcPrese);
            // With a null name the file is built from "" so construction does not fail; the check
            // below decides whether the file is used.
            File fImagen = new File(MdShared.FormaPathIMG(this), pcImagen == null ? "" : pcImagen.trim());
            if (pcImagen != null && !pcImagen.trim().equals("") && fImagen.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decodes at half width and height, a quarter of the pixels: a 2000x1500 picture
                // loads as 1000x750.
                opt.inSampleSize = 2;
                imgArticulo.setImageBitmap(BitmapFactory.decodeFile(fImagen.getAbsolutePath(), opt));
            } else {
                imgArticulo.setImageResource(R.drawable.no);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }
}
