/*
 * Exercises the catalogue screens under Robolectric on a database built in datos(). It holds one
 * agent, one division, two families (10 BEBIDAS, 20 CONSERVAS), four articles of which A3 is
 * outside the catalogue, and two ARTIMG images of A1 written as real PNG files. Most tests walk
 * from FrmStart through the families grid to the articles and the carousel, chaining screens with
 * siguiente, which checks the started class, builds it from its intent and drains the main looper.
 * The PDF tests swap the AsyncTask executor for a queue, so the background work runs only when the
 * test takes it. abre() reopens the same database file for rows added in the middle of a test.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import quaritix.beans.Articulo;

import quaritix.beans.MdShared;

/** Catalogue: families grid, articles of a family, carousel, gallery, tech sheets, basket, sheet PDF. */
@RunWith(RobolectricTestRunner.class)
public class FrmCatalogoTest {

    @Before
    public void datos() throws Exception {
        AlmacenPrueba.permisos();
        // The rows below are written into the database BDPrueba.crea returns, and it is closed
        // before the image files are written.
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fiAgeImpresora", 1);
        BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "ALIMENTACION");
        BDPrueba.fila(db, "FAMILIAS", "fiFamCod", 10, "fiFamDiv", 1, "fcFamNom", "BEBIDAS");
        BDPrueba.fila(db, "FAMILIAS", "fiFamCod", 20, "fiFamDiv", 1, "fcFamNom", "CONSERVAS");
        BDPrueba.fila(db, "SUBFAMILIAS", "fiSFamCod", 10, "fiSSubfCod", 1, "fcSFNom", "REFRESCOS");
        // A1 and A3 are in subfamily 1 and A2 in subfamily 2 of family 10; A3 has fcArtSiCata "0",
        // so family 10 lists only A1 and A2, in that order in the tests below.
        articulo(db, "A1", 10, 1, "1", "COLA 2L");
        articulo(db, "A2", 10, 2, "1", "AGUA 1L");
        articulo(db, "A3", 10, 1, "0", "ZUMO FUERA");
        articulo(db, "B1", 20, 0, "1", "ATUN");
        // Two images of A1, only one of them with fcArtImgPredet "1"; the carousel grid and
        // FrmGaleria each count both.
        BDPrueba.fila(db, "ARTIMG", "fcArtImgCod", "A1", "fiArtImgPrese", 1, "fiArtImgFam", 10, "fiArtImgSubf", 1,
                "fiArtImgDiv", 1, "fcArtImgPredet", "1", "fcArtImgFich", "a1.png");
        BDPrueba.fila(db, "ARTIMG", "fcArtImgCod", "A1", "fiArtImgPrese", 1, "fiArtImgFam", 10, "fiArtImgSubf", 1,
                "fiArtImgDiv", 1, "fcArtImgPredet", "0", "fcArtImgFich", "a1b.png");
        db.close();
        imagen("a1.png");
        imagen("a1b.png");
    }

    private static void articulo(SQLiteDatabase db, String cod, int fam, int subf, String cata, String des) {
        // Every article gets presentation 1, division 1 and rate 2.5; only code, family,
        // subfamily, catalogue flag and description vary.
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", cod, "fiArtPrese", 1, "fcArtDes", des, "fcArtRes", des,
                "fiArtDiv", 1, "fiArtFam", fam, "fiArtSubf", subf, "fcArtSiCata", cata, "fdArtTar1", 2.5f);
    }

    /** A small PNG where the app reads article images (MiBaseDeDatos/Pictures/). */
    static File imagen(String nombre) throws Exception {
        // The file goes in the folder MdShared.FormaPathIMG gives, the same folder the screens
        // read article images from.
        File f = new File(MdShared.FormaPathIMG(RuntimeEnvironment.getApplication()), nombre);
        // An 8x8 bitmap, so the width 8 asserted on the detail screen shows that this file was
        // loaded.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private static <T extends Activity> T siguiente(Activity a, Class<T> clase) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails with a message when nothing was started. Idling the main looper afterward runs
        // posted work, such as list loading, before the caller looks at the views.
        assertNotNull("no screen started from " + a.getClass().getSimpleName(), i);
        assertEquals(clase.getName(), i.getComponent().getClassName());
        T b = Robolectric.buildActivity(clase, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    private static void toca(AdapterView<?> v, int pos) {
        // A null row view is passed, so these tests rely on the listeners using only the position
        // and the id. The idle afterward lets the click's posted work run.
        v.performItemClick(null, pos, v.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FrmGridViewCata: the tile of family fam (its item id is the family code). */
    private static int casilla(GridView g, int fam) {
        // Tiles are found by item id, not by position, so the test does not depend on the order of
        // the grid.
        for (int i = 0; i < g.getAdapter().getCount(); i++) if (g.getAdapter().getItemId(i) == fam) return i;
        throw new AssertionError("no tile for family " + fam);
    }

    /** Start → Catálogo → family BEBIDAS → its catalogue articles → carousel on the one tapped. */
    @Test(timeout = 60000)
    public void familiaArticulosYCarrusel() {
        FrmSubFyArt sub = articulos(10);
        assertEquals("BEBIDAS", ((TextView) sub.findViewById(R.id.tvTitulo)).getText().toString());
        ListView lv = sub.findViewById(R.id.lvArticulos);
        // Two catalogue articles: A1 and A2, since A3 is not in the catalogue.
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 is A2, so the carousel opens on AGUA 1L.
        toca(lv, 1);
        FrmCataArti cata = siguiente(sub, FrmCataArti.class);
        assertEquals("AGUA 1L", ((TextView) cata.findViewById(R.id.tvCab)).getText().toString());
    }

    /** Carousel on COLA 2L: its two ARTIMG images in the grid → detail with the file → quick info of the article. */
    @Test(timeout = 60000)
    public void carruselGaleriaDetalleEInfo() {
        // Position 0 is A1, COLA 2L, shown as A1/001.
        FrmCataArti cata = carrusel(0);
        assertEquals("A1/001", ((TextView) cata.findViewById(R.id.tvSubCab)).getText().toString());
        GridView fotos = cata.findViewById(R.id.gridView1);
        assertEquals(2, fotos.getAdapter().getCount());
        // Tile 1 opens the detail; an 8-pixel width is that of the PNG written in datos.
        toca(fotos, 1);
        FrmArtiGaleriaDetalle det = siguiente(cata, FrmArtiGaleriaDetalle.class);
        Bitmap b = ((BitmapDrawable) ((ImageView) det.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(8, b.getWidth());
        det.findViewById(R.id.btInfo).performClick();
        FrmInfoArtCatalogo info = siguiente(det, FrmInfoArtCatalogo.class);
        assertEquals("COLA 2L", texto(info, R.id.tvDes));
        // The same info screen is also reached from the carousel's own btInfo.
        cata.findViewById(R.id.btInfo).performClick();
        assertEquals("A1/001", texto(siguiente(cata, FrmInfoArtCatalogo.class), R.id.tvCodigo));
    }

    /** The article carousel handed over as lists (FrmArtiGaleria): header names, image grid, info. */
    @Test(timeout = 60000)
    public void galeriaDeArticulos() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmArtiGaleria.class);
        // Each list has one element, matched by index with iPosicion 0.
        i.putExtra("iPosicion", 0).putExtra("cNomDivision", "ALIMENTACION").putExtra("cNomFamilia", "BEBIDAS")
                .putExtra("cNomSubFamilia", "REFRESCOS");
        i.putStringArrayListExtra("ListaArticulos", lista("COLA 2L"));
        i.putStringArrayListExtra("ListaImgArticulos", lista("a1.png"));
        i.putStringArrayListExtra("ListaCodArticulos", lista("A1/001"));
        i.putStringArrayListExtra("ListaDivisiones", lista("ALIMENTACION"));
        i.putStringArrayListExtra("ListaFamilias", lista("BEBIDAS"));
        i.putStringArrayListExtra("ListaSubFamilias", lista("REFRESCOS"));
        FrmArtiGaleria g = Robolectric.buildActivity(FrmArtiGaleria.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("COLA 2L", texto(g, R.id.tvCab));
        assertEquals("BEBIDAS", texto(g, R.id.tvFam));
        GridView fotos = g.findViewById(R.id.gridView1);
        // The count of 2 matches A1's two ARTIMG rows rather than the one-element image list
        // passed in.
        assertEquals(2, fotos.getAdapter().getCount());
        toca(fotos, 0);
        // The detail receives a full path that ends in Pictures/a1.png.
        assertTrue(siguiente(g, FrmArtiGaleriaDetalle.class).getIntent().getStringExtra("fichero").endsWith("Pictures/a1.png"));
        g.findViewById(R.id.btInfo).performClick();
        assertEquals("COLA 2L", texto(siguiente(g, FrmInfoArtCatalogo.class), R.id.tvDes));
    }

    /** The image button of an article row opens its ARTIMG pages (FrmGaleria). */
    @Test(timeout = 60000)
    public void galeriaDelArticulo() {
        FrmSubFyArt sub = articulos(10);
        ListView lv = sub.findViewById(R.id.lvArticulos);
        // getView builds a row outside the list only to reach and click its image button.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.imagen).performClick();
        FrmGaleria gal = siguiente(sub, FrmGaleria.class);
        assertEquals(2, ((ViewPager) gal.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** Tech sheets of A1 (FrmListaArtTec): a PDF and a video; the video opens FrmVideoPlayer, which plays it. */
    @Test(timeout = 60000)
    public void fichasTecnicasYVideo() throws Exception {
        SQLiteDatabase db = abre();
        // Two ARTTEC rows for A1; the second one, the video, is the row whose button is clicked.
        tecnica(db, "ficha.pdf");
        tecnica(db, "demo.mp4");
        db.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmListaArtTec.class)
                .putExtra("Art", "A1").putExtra("Div", 1).putExtra("Fam", 10).putExtra("Subf", 1);
        FrmListaArtTec t = Robolectric.buildActivity(FrmListaArtTec.class, i).setup().get();
        ListView lv = t.findViewById(R.id.lvArtTec);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(1, null, lv);
        // tvTexto2 shows REFRESCOS, the name of subfamily 1 of family 10.
        assertEquals("REFRESCOS", ((TextView) fila.findViewById(R.id.tvTexto2)).getText().toString());
        fila.findViewById(R.id.imagen).performClick();
        Intent v = shadowOf(t).getNextStartedActivity();
        assertEquals(FrmVideoPlayer.class.getName(), v.getComponent().getClassName());
        assertEquals("demo.mp4", v.getStringExtra("fileRes"));
        // The player refuses a missing file (see videoInexistente), so a file is written under the
        // video's name before the player is built.
        imagen("demo.mp4");
        FrmVideoPlayer p = Robolectric.buildActivity(FrmVideoPlayer.class, v).setup().get();
        assertFalse(p.isFinishing());
        assertTrue(((VideoView) p.findViewById(R.id.vvVideo)).isPlaying());
    }

    /** The basket (FrmCesta) lists TmpINV; + writes the new quantity there, delete removes the row. */
    @Test(timeout = 60000)
    public void cesta() throws Exception {
        SQLiteDatabase db = abre();
        // Quantities are stored as text, the first one with a decimal comma.
        db.execSQL("INSERT INTO TmpINV (INVArt, INVPress, INVCan) VALUES ('A1', 1, '3,5'), ('B1', 1, '2')");
        db.close();
        FrmCesta c = Robolectric.buildActivity(FrmCesta.class).setup().get();
        ListView lv = c.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("A1/001", ((TextView) fila.findViewById(R.id.tvcodigo)).getText().toString());
        // + on row 0 raises A1 from 3,5 to 4.5, which the query below reads back written with a
        // point.
        fila.findViewById(R.id.btnmas).performClick();
        // Then the delete button of row 1, B1, removes that row, and the adapter count drops at
        // once.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.btnBorrar).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        db = abre();
        try (Cursor k = db.rawQuery("SELECT INVArt, INVCan FROM TmpINV", null)) {
            assertEquals(1, k.getCount());
            k.moveToFirst();
            assertEquals("A1", k.getString(0));
            assertEquals("4.5", k.getString(1));
        }
        db.close();
        // Salir finishes the basket with result code 1.
        c.findViewById(R.id.btnSalir).performClick();
        assertEquals(1, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }

    /** The catalogue sheet screen, with the extras of article A1. */
    private static FrmImpriFichaCata ficha() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriFichaCata.class);
        // Every flag extra is set to true and every label to empty first; then the values come.
        // tvFam is put twice, and BEBIDAS wins because putExtra replaces a key that already
        // exists.
        for (String k : new String[] {"VerAgrupaciones", "VerTarifas", "VerAsignaciones", "VerIVA", "plAgeTar1"}) i.putExtra(k, true);
        for (String k : new String[] {"tvDiv", "tvFam", "tvSubf", "tvGru", "tvSecc", "tvFab", "tvMar", "lblA1", "lblA11",
                "lblA2", "lblA22", "lblA3", "lblA33", "lblA4", "tvA4", "tvA4x", "tvA44", "tvTar2", "tvSituacion", "tvTipoArt"}) i.putExtra(k, "");
        // ImgArticulo is the path of the PNG written in datos.
        i.putExtra("tvCodPres", "A1/001").putExtra("tvDes", "COLA 2L").putExtra("tvFam", "BEBIDAS").putExtra("tvA1", "XX")
                .putExtra("tvA2", "XX").putExtra("tvA3", "XX").putExtra("tvTar1", "2,50").putExtra("tvIva", "21")
                .putExtra("ImgArticulo", new File(MdShared.FormaPathIMG(RuntimeEnvironment.getApplication()), "a1.png").getPath());
        return Robolectric.buildActivity(FrmImpriFichaCata.class, i).setup().get();
    }

    /** The catalogue sheet (FrmImpriFichaCata) as PDF with the article image, handed to a viewer. */
    @Test(timeout = 60000)
    public void fichaEnPdf() throws Exception {
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        // AsyncTasks go into this queue instead of running, so the test decides when the PDF is
        // built.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmImpriFichaCata f = ficha();
        f.findViewById(R.id.imgBt).performClick();
        // Runs the queued task on the test thread; poll returns null if nothing was queued within
        // 10 seconds, and the run call then throws.
        tareas.poll(10, TimeUnit.SECONDS).run();
        // Idling delivers the task's result on the main looper, which is when the viewer intent is
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ver = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        // The file name carries today's date as yyyy_MM_dd, so this is the file just written.
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/FichaCatalogo-"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf");
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // PEREZ is agent 7, the one GENERAL names in datos.
        assertTrue(texto, texto.contains("COLA 2L") && texto.contains("BEBIDAS") && texto.contains("PEREZ"));
    }

    /** An empty logo.jpg (a download cut short) stops the PDF in the background task: the error is shown, the unfinished file is not offered for e-mail. */
    @Test(timeout = 60000)
    public void fichaEnPdf_logoIlegibleSeAvisa() throws Exception {
        Robolectric.buildActivity(FrmStart.class).setup();   // sets the identification the screen opens the database with
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        // A zero-byte logo.jpg.
        new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        FrmImpriFichaCata f = ficha();
        f.findViewById(R.id.imgmail).performClick();   // the sheet by e-mail
        // The queued task is handed to Dialogos.enHilo, and its Throwable result must be null: the
        // error has to be shown to the user, not thrown out of the task.
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        // The error message must name the file.
        String aviso = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(aviso, aviso.contains("logo.jpg"));
        assertEquals(View.GONE, f.findViewById(R.id.lyEmail).getVisibility());   // no e-mail panel to send it
    }

    /** The general record names no agent (agent 0): the sheet's PDF is still built, without the agent's name. */
    @Test(timeout = 60000)
    public void fichaEnPdf_sinAgente() throws Exception {
        Robolectric.buildActivity(FrmStart.class).setup();   // sets the identification the screen opens the database with
        SQLiteDatabase db = AlmacenPrueba.abre();
        // Agent 0 matches no AGENTES row, since datos only added agent 7.
        db.execSQL("UPDATE GENERAL SET fiGenAge = 0");
        db.close();
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ficha().findViewById(R.id.imgmail).performClick();   // the sheet by e-mail
        tareas.poll(10, TimeUnit.SECONDS).run();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();   // the task's progress, unless an error followed it
        // If the latest dialog is still the progress dialog, no error dialog followed it.
        assertTrue(String.valueOf(shadowOf(ultimo).getMessage()), ultimo instanceof android.app.ProgressDialog);
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/FichaCatalogo-"
                + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf");
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // The agent's name is not checked here.
        assertTrue(texto, texto.contains("COLA 2L") && texto.contains("BEBIDAS"));
    }

    /** The sheet opened on a database without its general record: the exit notice's Aceptar closes the screen and its start returns. */
    @Test(timeout = 60000)
    public void fichaSinGenerales_avisaYSale() throws Exception {
        Robolectric.buildActivity(FrmStart.class).setup();   // sets the identification the screen opens the database with
        SQLiteDatabase db = AlmacenPrueba.abre();
        // With GENERAL emptied, opening the sheet screen shows the error notice.
        db.execSQL("DELETE FROM GENERAL");
        db.close();
        Dialogos.pulsa(R.id.btAceptar);   // "Error generales"
        // The screen is finishing after Aceptar.
        assertTrue(ficha().isFinishing());
    }

    /** Rules of the article list: only catalogue articles (fcArtSiCata=1) of the family tapped, narrowed by subfamily and by the search text. */
    @Test(timeout = 60000)
    public void filtrosDeFamiliaSubfamiliaYBusqueda() {
        FrmSubFyArt sub = articulos(10);
        Spinner sp = sub.findViewById(R.id.spSubfamilia);
        // Selecting position 1 narrows the list to A1, the only catalogue article of family 10 in
        // subfamily 1.
        sp.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = sub.findViewById(R.id.lvArticulos);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("A1", ((Articulo) lv.getAdapter().getItem(0)).getCodigo());
        // Family 20 holds B1 alone, in subfamily 0.
        assertEquals("B1", ((Articulo) ((ListView) articulos(20).findViewById(R.id.lvArticulos)).getAdapter().getItem(0)).getCodigo());
        Intent busca = new Intent(RuntimeEnvironment.getApplication(), FrmSubFyArt.class)
                .putExtra("Familia", -2).putExtra("ArtiBusca", "agua");
        FrmSubFyArt s = Robolectric.buildActivity(FrmSubFyArt.class, busca).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) s.findViewById(R.id.lvArticulos)).getAdapter().getCount());
        toca(s.findViewById(R.id.lvArticulos), 0);
        assertEquals("AGUA 1L", texto(siguiente(s, FrmCataArti.class), R.id.tvCab));
    }

    /** The grid's filter (DialogoAcotaCata) saved on the last family, reopened after the office's new DB lost that family: it opens on "Todas". */
    @Test(timeout = 60000)
    public void filtroGuardadoConFamiliaQueYaNoExiste() {
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        inicio.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = siguiente(inicio, FrmGridViewCata.class);
        Dialog filtro = filtro(grid);
        ((Spinner) filtro.findViewById(R.id.spfamilias)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        filtro.findViewById(R.id.btnaceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (SQLiteDatabase db = abre()) {
            db.execSQL("DELETE FROM FAMILIAS WHERE fiFamCod = 20");
        }
        // Reopened after the delete, the spinner falls back to position 0.
        assertEquals(0, ((Spinner) filtro(grid).findViewById(R.id.spfamilias)).getSelectedItemPosition());
    }

    private static Dialog filtro(FrmGridViewCata grid) {
        // Opens the filter dialog from the grid's menu and returns the latest dialog shown, so
        // each call gets the newly opened one.
        shadowOf(grid).clickMenuItem(R.id.action_filtrar);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A missing video is refused: the player says so and closes. */
    @Test(timeout = 60000)
    public void videoInexistente() {
        // filePath is the images folder, where no nada.mp4 was ever written.
        Intent v = new Intent(RuntimeEnvironment.getApplication(), FrmVideoPlayer.class)
                .putExtra("filePath", MdShared.FormaPathIMG(RuntimeEnvironment.getApplication())).putExtra("fileRes", "nada.mp4");
        FrmVideoPlayer p = Robolectric.buildActivity(FrmVideoPlayer.class, v).setup().get();
        assertTrue(p.isFinishing());
        assertEquals("No existe nada.mp4", ShadowToast.getTextOfLatestToast());
    }

    /** Catalogue by filters (FrmCatalogo, from the article query): an empty search starts nothing; a text opens FrmConsuArt on it. */
    @Test(timeout = 60000)
    public void catalogoPorFiltros() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmCatalogo.class).putExtra("CODIGO", 1).putExtra("filtro", 1);
        FrmCatalogo c = Robolectric.buildActivity(FrmCatalogo.class, i).setup().get();
        // With an empty search text, no screen is started.
        c.findViewById(R.id.btnBuscar).performClick();
        assertNull(shadowOf(c).getNextStartedActivity());
        ((EditText) c.findViewById(R.id.etBusqueda)).setText(" cola ");
        c.findViewById(R.id.btnBuscar).performClick();
        FrmConsuArt consu = siguiente(c, FrmConsuArt.class);
        // The spaces around " cola " are trimmed before the text is passed on.
        assertEquals("cola", consu.getIntent().getStringExtra("BUSQUEDA"));
        ListView lv = consu.findViewById(R.id.lista_articulos);
        // Only A1, COLA 2L, matches.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("A1", ((Articulo) lv.getAdapter().getItem(0)).getCodigo());
    }

    private static SQLiteDatabase abre() {
        // Opens the test database read-write by the path MdShared builds from BDPrueba's
        // identifiers; callers close it.
        return SQLiteDatabase.openDatabase(new File(MdShared.FormaPathBD(RuntimeEnvironment.getApplication()),
                MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static void tecnica(SQLiteDatabase db, String fich) {
        // A tech-sheet row for A1 with the same division, family and subfamily as its ARTIMG rows.
        BDPrueba.fila(db, "ARTTEC", "fcArtImtCod", "A1", "fiArtImtPrese", 1, "fiArtImtFam", 10, "fiArtImtSubf", 1,
                "fiArtImtDiv", 1, "fcArtImtFich", fich);
    }

    private static ArrayList<String> lista(String s) {
        // A mutable one-element list, since putStringArrayListExtra takes an ArrayList.
        return new ArrayList<>(Collections.singletonList(s));
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Start → Catálogo → the tile of family fam → its articles. */
    private static FrmSubFyArt articulos(int fam) {
        // Each call builds a new FrmStart, so a test can call this more than once, as
        // filtrosDeFamiliaSubfamiliaYBusqueda does.
        FrmStart inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        inicio.findViewById(R.id.Catalogo).performClick();
        FrmGridViewCata grid = siguiente(inicio, FrmGridViewCata.class);
        GridView g = grid.findViewById(R.id.gridView1);
        toca(g, casilla(g, fam));
        return siguiente(grid, FrmSubFyArt.class);
    }

    /** The carousel of family BEBIDAS opened on article pos. */
    private static FrmCataArti carrusel(int pos) {
        FrmSubFyArt sub = articulos(10);
        // Row pos of family 10's article list: 0 is A1 and 1 is A2.
        toca(sub.findViewById(R.id.lvArticulos), pos);
        return siguiente(sub, FrmCataArti.class);
    }
}
