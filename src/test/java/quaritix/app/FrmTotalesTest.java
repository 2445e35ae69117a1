/*
 * Drives a sale end to end under Robolectric and checks what the order's closing writes to the
 * database and shows on screen. The datos setup adds a second article at a 10% VAT type. cierra
 * then enters article–quantity pairs on the sale screen and returns the closing dialog, which each
 * test confirms or changes. Later steps reopen the saved order through FrmDocRecogidos' info
 * button, FrmDesglosePago's payment split or FrmFirma's signature pad, passing each started intent
 * to Robolectric.buildActivity by hand. Every read goes through FrmVPVentasTest.bd, so
 * FrmVPVentasTest.prepara must have built that database first, and idle is called after each click
 * that can post work.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import quaritix.beans.MdShared;

import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.FinDialogoFragment;

/**
 * Closing a sales document: the order's VAT breakdown and totals (PEDIDOSIVA, PEDIDOSCAB,
 * the series counter) and the totals screen FrmTotales opened for it from the day's documents.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmTotalesTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // the client's regime imposes no VAT type (-1): each article keeps its own, its VAT
            // split blank (all of it at its type); a second article at the reduced rate (type 2, 10%)
            db.execSQL("UPDATE REGIMEN SET fcRegTipIva = '-1'");
            db.execSQL("UPDATE ARTICULOS SET fcArtTipoIva = ''");
            // Copies ART1's row whole so ART2 gets every other column; last_insert_rowid on this
            // same connection then picks only the copy to rename and reprice, leaving ART1 as it
            // was.
            db.execSQL("INSERT INTO ARTICULOS SELECT * FROM ARTICULOS WHERE fcArtCodigo = 'ART1'");
            db.execSQL("UPDATE ARTICULOS SET fcArtCodigo = 'ART2', fcArtDes = 'PAN', fcArtRes = 'PAN', fiArtTiva = 2, fdArtTar1 = 5"
                    + " WHERE rowid = last_insert_rowid()");
            // The rate row for type 2: at 10%, four ART2 units at 5 give a 20 base and 2.0 of VAT,
            // as the first test expects.
            BDPrueba.fila(db, "IVAS", "fiIvaCod", 2, "fdIvaVal", 10.0, "fdIvaRec", 1.4);
            // Gives ART2 its own stock row of 100, keyed by the new code.
            BDPrueba.fila(db, "ALMACEN", "fcAlmCod", "ART2", "fiAlmPres", 0, "fcAlmDOS", "0", "fdAlmCan", 100.0, "fdAlmUni", 100.0);
        }
    }

    /** Ventas → client → one line per (article, quantity) → Cancelar with no article: the closing dialog. */
    static DialogFragment cierra(FrmVPArtVenta[] lineas, String... artCant) {
        // Filled by FrmVPVentasTest.cliente with the Ventas screen; this method does not read it.
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent i = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v);
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, i).setup().get();
        // Passed back through lineas so callers can see what the sale screen started, as the
        // breakdown and signature tests do.
        lineas[0] = av;
        FrmVPVentasTest.idle();
        // artCant alternates article code and quantity, so the loop steps by two; an odd count
        // would read past the end at n + 1.
        for (int n = 0; n < artCant.length; n += 2) {
            FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), artCant[n]);
            // Typing the code opens the article dialog, where the quantity goes into editText5.
            View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
            FrmVPVentasTest.intro(art.findViewById(R.id.editText5), artCant[n + 1]);
            art.findViewById(R.id.btnaceptar).performClick();
            FrmVPVentasTest.idle();
        }
        return FrmVPVentasTest.fin(av);
    }

    /**
     * The view must be a TextView (an EditText qualifies), or the cast throws.
     */
    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test(timeout = 120000)
    public void dosTiposDeIva_unaFilaPorTipoYTotalesEnPantalla() {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        // 6 of ART1 make a 15 base at 21% (3.15), and 4 of ART2 at 5 make 20 at 10% (2.0), so 35 +
        // 5.15 = 40.15 is shown before saving.
        DialogFragment fin = cierra(av, "ART1", "6", "ART2", "4");
        assertEquals("40.15", texto(fin.getDialog().getWindow().getDecorView(), R.id.editText3));
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Ordered by type so that the 21% row, type 1, comes first.
            try (Cursor c = db.rawQuery("SELECT fcIvPed, fiIvTip, fdIvIva, fdIvBas, fdIvCiva FROM PEDIDOSIVA ORDER BY fiIvTip", null)) {
                assertEquals(2, c.getCount());
                c.moveToFirst();
                // The document number agrees with the series counter of 42 checked below.
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(1, c.getInt(1));
                assertEquals(21.0, c.getDouble(2), 0.001);
                assertEquals(15.0, c.getDouble(3), 0.001);
                assertEquals(3.15, c.getDouble(4), 0.001);
                c.moveToNext();
                assertEquals(2, c.getInt(1));
                assertEquals(10.0, c.getDouble(2), 0.001);
                assertEquals(20.0, c.getDouble(3), 0.001);
                assertEquals(2.0, c.getDouble(4), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fdBasesIVA, fdCuotasIVA FROM PEDIDOSCAB", null)) {
                assertTrue(c.moveToFirst());
                // The header keeps the sums of both rows: bases 15 + 20 = 35, quotas 3.15 + 2.0 =
                // 5.15.
                assertEquals(35.0, c.getDouble(0), 0.001);
                assertEquals(5.15, c.getDouble(1), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fdSerConta FROM SERIES WHERE fcSerie = 'PV'", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(42, c.getInt(0));
            }
        }

        // Documentos Recogidos → the order's info button → FrmTotales
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        // Builds the list's first row straight from the adapter and clicks its info button; the
        // shadow records the intent instead of launching it.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(FrmTotales.class.getName(), i.getComponent().getClassName());
        FrmTotales t = Robolectric.buildActivity(FrmTotales.class, i).setup().get();
        FrmVPVentasTest.idle();
        assertEquals("PV-0000042", texto(t.getWindow().getDecorView(), R.id.tvDoc));
        assertEquals("40.15", texto(t.getWindow().getDecorView(), R.id.textView62));
        // Prints the other totals fields for inspection only; nothing here asserts them.
        System.out.println("TOTALES " + texto(t.getWindow().getDecorView(), R.id.textView9) + " | " + texto(t.getWindow().getDecorView(), R.id.textView14)
                + " | " + texto(t.getWindow().getDecorView(), R.id.textView33) + " | " + texto(t.getWindow().getDecorView(), R.id.textView34)
                + " | " + texto(t.getWindow().getDecorView(), R.id.textView38) + " | " + texto(t.getWindow().getDecorView(), R.id.textView39));
    }

    /** The PDF button with a logo from the office that is no image: the background task reports the error in a notice, no viewer opens the unfinished file. */
    @Test(timeout = 120000)
    public void pdf_logoQueNoEsImagen_avisa() throws Exception {
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        cierra(av, "ART1", "6").getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        FrmTotales t = Robolectric.buildActivity(FrmTotales.class, shadowOf(d).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        // The logo goes under the app's external files folder after FrmTotales is up and before
        // the PDF click, and its text bytes cannot decode as an image.
        File logo = new File(t.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg");
        logo.getParentFile().mkdirs();
        Files.write(logo.toPath(), "no es una imagen".getBytes());
        t.findViewById(R.id.impdf).performClick();
        // Waits up to 100 rounds of 50 ms while a progress dialog is still showing, running queued
        // main-thread work each round; the notice is checked even if the time runs out.
        for (int n = 0; n < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); n++) {
            FrmVPVentasTest.idle();
            Thread.sleep(50);
        }
        // The notice's own text is the failure message, so a wrong notice shows what it said.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("logo.jpg"));
        // No activity may have been started from FrmTotales after the failed PDF.
        org.junit.Assert.assertNull(shadowOf(t).getNextStartedActivity());
    }

    /** The agent's first document is the invoice (client TipoFac 0), series FV at 9. */
    static void factura() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fcAgePri = '1'");
            // FV is cloned from PV's row so it has all its columns, then renamed with counter 9;
            // the saved invoice is then numbered 10, FV-0000010.
            db.execSQL("INSERT INTO SERIES SELECT * FROM SERIES WHERE fcSerie = 'PV'");
            db.execSQL("UPDATE SERIES SET fcSerie = 'FV', fcSerNom = 'FACTURA', fdSerConta = 9 WHERE rowid = last_insert_rowid()");
        }
    }

    /** Amounts typed as the Spanish device shows them (FinDialogoFragment reads '.' as thousands). */
    @Test(timeout = 120000)
    @Config(qualifiers = "es-rES")
    public void factura_desgloseEfectivoTalonYPagare_enLaCabecera() {
        factura();
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        DialogFragment fin = cierra(av, "ART1", "6");
        View d = fin.getDialog().getWindow().getDecorView();
        // A single ART1 line of 6 comes to 15 + 3.15 = 18.15, shown with a comma under es-rES.
        assertEquals("18,15", texto(d, R.id.editText3));
        ((EditText) d.findViewById(R.id.editText4)).setText("18,15");
        ((EditText) d.findViewById(R.id.editText5)).setText("8,15");
        d.findViewById(R.id.btnDesglose).performClick();
        Intent i = shadowOf(av[0]).getNextStartedActivity();
        assertEquals(FrmDesglosePago.class.getName(), i.getComponent().getClassName());

        // Talón 5 and pagaré 5 plus 8.15 in cash add up to the 18.15 paid; the card stays 0.
        FrmDesglosePago p = Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
        ((EditText) p.findViewById(R.id.ettalon)).setText("5,00");
        ((EditText) p.findViewById(R.id.etpagare)).setText("5,00");
        ((EditText) p.findViewById(R.id.etNumero)).setText("PG-77");
        ((EditText) p.findViewById(R.id.etFechaVto)).setText("31/12/2030");
        p.findViewById(R.id.btnAceptar).performClick();
        assertTrue(p.isFinishing());
        // The breakdown's result is delivered to the sale screen by hand, since the two activities
        // were built separately.
        shadowOf(av[0]).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

        d.findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcPedido, fcDocDoc, fdPagado, fdEfec, fdFacTalon, fdFacPagare, fcFacPagareNum,"
                     + " fcFacPagaeVto, fdFacTarjeta FROM PEDIDOSCAB", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("FV-0000010", c.getString(0));
            assertEquals("Factura", c.getString(1));
            assertEquals(18.15, c.getDouble(2), 0.001);
            assertEquals(8.15, c.getDouble(3), 0.001);
            assertEquals(5.0, c.getDouble(4), 0.001);
            assertEquals(5.0, c.getDouble(5), 0.001);
            assertEquals("PG-77", c.getString(6));
            assertEquals("31/12/2030", c.getString(7));
            // No card amount was typed, so none is stored.
            assertEquals(0.0, c.getDouble(8), 0.001);
        }
    }

    @Test(timeout = 120000)
    @Config(qualifiers = "es-rES")
    public void desgloseQueNoSumaElPagado_noGraba() {
        factura();
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        View d = cierra(av, "ART1", "6").getDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.editText4)).setText("18,15");
        ((EditText) d.findViewById(R.id.editText5)).setText("10,00");
        // 18.15 paid against 10,00 in cash and nothing else does not add up, so the save is
        // refused with the notice.
        d.findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        assertEquals("El desglose de pagos no coincide con el PAGADO",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No header has a document number, so nothing was saved.
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT 1 FROM PEDIDOSCAB WHERE fcPedido <> ''", null)) {
            assertFalse(c.moveToFirst());
        }
    }

    /** The collections breakdown (as FrmPendCobro opens it) with a pagaré amount but no pagaré recorded: the notice opens and the screen stays. */
    @Test(timeout = 120000)
    @Config(qualifiers = "es-rES")
    public void cobro_pagareSinDatos_avisaYNoCierra() {
        Robolectric.buildActivity(FrmStart.class).setup(); // the app's start names the database
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDesglosePago.class)
                .putExtra("pantCobro", true).putExtra("btnPagare", false).putExtra("multiple", true)
                .putExtra("pdPagado", 10f).putExtra("pdEfectivo", 10f);
        // Cash 5 + pagaré 5 equals the 10 paid, so the notice comes from the pagaré having no
        // number or due date, not from the sum.
        FrmDesglosePago p = Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
        ((EditText) p.findViewById(R.id.etefectivo)).setText("5,00");
        ((EditText) p.findViewById(R.id.etpagare)).setText("5,00");
        p.findViewById(R.id.btnAceptar).performClick();
        assertEquals(FrmMensaje.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertFalse(p.isFinishing());
    }

    /** With "Firma" set in Configuración, the saved document asks for the signature, kept as a JPEG named by its key. */
    @Test(timeout = 120000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firma_guardaJpegConNombreDelFirmante() throws Exception {
        // commit writes the preferences synchronously, before the sale screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putBoolean("Firma", true).putBoolean("sdGPS", false).commit();
        FrmVPArtVenta[] av = new FrmVPArtVenta[1];
        cierra(av, "ART1", "6").getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        // Saving with Firma on starts FrmFirma from the sale screen.
        Intent i = shadowOf(av[0]).getNextStartedActivity();
        assertEquals(FrmFirma.class.getName(), i.getComponent().getClassName());
        FrmFirma f = Robolectric.buildActivity(FrmFirma.class, i).setup().get();
        // The drawing pad is signLayout's first child; the three events make one stroke from
        // (10,10) through (60,40) to (90,20).
        View pad = ((ViewGroup) f.findViewById(R.id.signLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 20, 0));
        ((EditText) f.findViewById(R.id.etnombre)).setText("PEPE");
        f.findViewById(R.id.btnOK).performClick();
        assertTrue(f.isFinishing());

        File[] firmas = new File(MdShared.RutaFirmas(f)).listFiles();
        // Exactly one signature file is in the signatures folder.
        assertEquals(1, firmas.length);
        // The file name carries the series PV and the number 42 of the saved order.
        assertTrue(firmas[0].getName(), firmas[0].getName().matches("\\d{7}PV\\d{4}42\\.0+\\.jpg"));
        // The signer's typed name is stored in the JPEG's EXIF Artist tag.
        assertEquals("PEPE", new ExifInterface(firmas[0].getPath()).getAttribute(ExifInterface.TAG_ARTIST));
    }
}
