/*
 * Shows the stored images of one article presentation in a swipeable pager. obtenerImagenes,
 * called from onCreate, opens the database through GestorBD and selects the ARTIMG rows matching
 * the ARTICULOS code and Presentacion number from the intent extras. It turns each row into an
 * ArtImg and hands the list to ArtImgAdapter on the ExtendedViewPager.
 */
package quaritix.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import quaritix.adapters.ArtImgAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.ArtImg;
import quaritix.zoom.ExtendedViewPager;

public class FrmGaleria extends Activity{
    private Cursor cursor;
    private ArtImg oArtImg;

    private ArrayList<ArtImg> Lista_art = new ArrayList<>();

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pantalla_galeriart);

        obtenerImagenes();
    }

    public void obtenerImagenes() {
        GestorBD gesBD = new GestorBD(this);
        // A failure to create the database is only printed; the query below still runs on whatever
        // getWritableDatabase opens.
        try {gesBD.createDataBase();}catch (IOException e) {e.printStackTrace();}
        SQLiteDatabase db = gesBD.getWritableDatabase();
        Bundle bundle = getIntent().getExtras();
        final String artImg = bundle.getString("ARTICULOS");
        // A missing Presentacion extra reads as 0. This number is concatenated into the SQL, while
        // the article code is bound as a parameter.
        final String pre = Integer.valueOf(bundle.getInt("Presentacion")).toString();
        cursor = db.rawQuery("Select * from ARTIMG WHERE fcArtImgCod=? and fiArtImgPrese = " + pre,
                new String[]{String.valueOf(artImg)});
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position from SELECT *, so this order must match both the
                // ARTIMG table definition and the ArtImg constructor.
                oArtImg = new ArtImg(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getString(6),
                        cursor.getString(7));
                Lista_art.add(oArtImg);
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed before the adapter is built, so the adapter works
        // only from the in-memory list. No matching rows gives an empty pager.
        cursor.close();
        db.close();
        try {
            ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
            ArtImgAdapter im = new ArtImgAdapter(this, Lista_art);
            mViewPager.setAdapter(im); // se asigna el adapter al ViewPager
        } catch (Exception e) {
            // Adapter or view errors are reported as a toast rather than ending the activity.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
