package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quaritix.beans.MdShared;

/** Catalogue (job 35): families grid, articles of a family, carousel, gallery, tech sheets, basket, sheet PDF. */
@RunWith(RobolectricTestRunner.class)
public class FrmCatalogoTest {

    @Before
    public void datos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fiAgeImpresora", 1);
        BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "ALIMENTACION");
        BDPrueba.fila(db, "FAMILIAS", "fiFamCod", 10, "fiFamDiv", 1, "fcFamNom", "BEBIDAS");
        BDPrueba.fila(db, "FAMILIAS", "fiFamCod", 20, "fiFamDiv", 1, "fcFamNom", "CONSERVAS");
        BDPrueba.fila(db, "SUBFAMILIAS", "fiSFamCod", 10, "fiSSubfCod", 1, "fcSFNom", "REFRESCOS");
        articulo(db, "A1", 10, 1, "1", "COLA 2L");
        articulo(db, "A2", 10, 2, "1", "AGUA 1L");
        articulo(db, "A3", 10, 1, "0", "ZUMO FUERA");
        articulo(db, "B1", 20, 0, "1", "ATUN");
        BDPrueba.fila(db, "ARTIMG", "fcArtImgCod", "A1", "fiArtImgPrese", 1, "fiArtImgFam", 10, "fiArtImgSubf", 1,
                "fiArtImgDiv", 1, "fcArtImgPredet", "1", "fcArtImgFich", "a1.png");
        BDPrueba.fila(db, "ARTIMG", "fcArtImgCod", "A1", "fiArtImgPrese", 1, "fiArtImgFam", 10, "fiArtImgSubf", 1,
                "fiArtImgDiv", 1, "fcArtImgPredet", "0", "fcArtImgFich", "a1b.png");
        db.close();
        imagen("a1.png");
        imagen("a1b.png");
    }

    private static void articulo(SQLiteDatabase db, String cod, int fam, int subf, String cata, String des) {
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", cod, "fiArtPrese", 1, "fcArtDes", des, "fcArtRes", des,
                "fiArtDiv", 1, "fiArtFam", fam, "fiArtSubf", subf, "fcArtSiCata", cata, "fdArtTar1", 2.5f);
    }

    /** A small PNG where the app reads article images (MiBaseDeDatos/Pictures/). */
    static File imagen(String nombre) throws Exception {
        File f = new File(MdShared.FormaPathIMG(RuntimeEnvironment.getApplication()), nombre);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private static <T extends Activity> T siguiente(Activity a, Class<T> clase) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no screen started from " + a.getClass().getSimpleName(), i);
        assertEquals(clase.getName(), i.getComponent().getClassName());
        T b = Robolectric.buildActivity(clase, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    private static void toca(AdapterView<?> v, int pos) {
        v.performItemClick(null, pos, v.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FrmGridViewCata: the tile of family fam (its item id is the family code). */
    private static int casilla(GridView g, int fam) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) if (g.getAdapter().getItemId(i) == fam) return i;
        throw new AssertionError("no tile for family " + fam);
    }

    /** Start → Catálogo → family BEBIDAS → its catalogue articles → carousel on the one tapped. */
    @Test(timeout = 60000)
    public void familiaArticulosYCarrusel() {
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        inicio.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = siguiente(inicio, FrmGridViewCata.class);
        GridView g = grid.findViewById(R.id.gridView1);
        toca(g, casilla(g, 10));
        FrmSubFyArt sub = siguiente(grid, FrmSubFyArt.class);
        assertEquals("BEBIDAS", ((TextView) sub.findViewById(R.id.tvTitulo)).getText().toString());
        ListView lv = sub.findViewById(R.id.lvArticulos);
        assertEquals(2, lv.getAdapter().getCount());
        toca(lv, 1);
        FrmCataArti cata = siguiente(sub, FrmCataArti.class);
        assertEquals("AGUA 1L", ((TextView) cata.findViewById(R.id.tvCab)).getText().toString());
    }
}
