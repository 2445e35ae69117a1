/*
 * Runs the card payment flow end to end against two loopback servers. A PinpadStandIn binds port
 * 5556, where the app's Local Device connects, and a BankHostStandIn uses a port the system picks,
 * which the EcoA10 configuration points at. preparar starts both, builds the database and chooses
 * the Local Device through Utilitarios; cerrar ends the SDK and closes both servers. Each test
 * calls venta, which follows FrmDesglosePago to FrmPagoTarjeta, and then fin, which polls until
 * FrmPagoTarjeta finishes, signing if asked, and hands its result back. The desglose, pago and
 * firmado fields carry state between those steps. PdfEnImagenes shadows PdfDocument so PDF output
 * can be written under Robolectric.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanranex.ecoa10.DeviceTcpip;
import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.display.logo.PinpadStandIn;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.message.BankHostStandIn;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Card payment: the "Local Device" chosen in Utilitarios -> FrmSelecDispositivo, then
 * FrmDesglosePago -> FrmPagoTarjeta (-> SignatureActivity) against the pinpad stand-in on the
 * app's port 5556 and the bank host stand-in, both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES", shadows = FrmPagoTarjetaTest.PdfEnImagenes.class)
public class FrmPagoTarjetaTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own pinpad and bank host.
     */
    private final PinpadStandIn pinpad = new PinpadStandIn();
    private final BankHostStandIn host = new BankHostStandIn();
    /**
     * Set by venta and read by fin and the assertions.
     */
    private ActivityController<FrmDesglosePago> desglose;
    /**
     * Set by venta; the refund test replaces it with its own screen.
     */
    private ActivityController<FrmPagoTarjeta> pago;
    /**
     * Set only by firmar, so a test can tell whether a signature was asked for.
     */
    private boolean firmado;

    @Before
    public void preparar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlmacenPrueba.permisos();
        // arranca may wait here while another test JVM holds port 5556.
        arranca(pinpad);
        // Port 0 lets the system pick a free port; the port start returns is written into the SDK
        // configuration.
        int puertoHost = host.start(0);
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7);
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ");
        // The database is closed before the app's screens open it.
        db.close();
        sistemaDePago(pinpad.pinpadId, puertoHost);
    }

    /** The app's Local Device port 5556, waited for while another test JVM (forkCount 2) holds it. */
    static void arranca(PinpadStandIn pinpad) throws Exception {
        // Only BindException is retried, every 100 ms; after 1200 failed attempts, about two
        // minutes, it is rethrown, and any other failure ends the loop at once.
        for (int n = 0; ; n++) {
            try {
                pinpad.start(5556);
                return;
            } catch (java.net.BindException e) {
                if (n >= 1200) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * With the database made: the SDK's configuration as its update host would leave it, pointed
     * at the host stand-in, and Utilitarios -> "Sistema de pago" -> the Local Device chosen.
     */
    static void sistemaDePago(String pinpadId, int puertoHost) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlmacenPrueba.raicesDeFileProvider();
        EcoA10.setEnvironment(com.lanranex.ecoa10.Environment.REAL);
        // The configuration is reset and then filled with the pinpad's id, a commerce number and
        // the bank host's loopback address and port.
        EcoA10.resetConfiguration(app);
        AppConfig config = AppConfig.getInstance();
        config.setParameter(AppConfig.ConfigKey.DEVICE_SERIAL_NUMBER, pinpadId);
        config.setParameter(AppConfig.ConfigKey.COMMERCE_NUMBER, "123456789");
        // The host IP key is the enum constant's name with '1' appended, not the constant itself.
        config.setParameter(AppConfig.ConfigKey.DELCO_HOST_IP.name() + "1", "127.0.0.1");
        config.setParameter(AppConfig.ConfigKey.DELCO_HOST_PORT, String.valueOf(puertoHost));

        Robolectric.buildActivity(FrmStart.class).setup();  // the start reads the terminal's identification
        // Utilitarios -> "Sistema de pago" -> the first device, the Local Device.
        FrmUtilitarios util = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
        util.findViewById(R.id.btnSisPago).performClick();
        Intent i = shadowOf(util).getNextStartedActivity();
        FrmSelecDispositivo selec = Robolectric.buildActivity(FrmSelecDispositivo.class, i).setup().get();
        ListView lista = selec.findViewById(R.id.lvlineasPed);
        // Row 0 is the Local Device; getChildAt works because setup has laid the list out.
        lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
        // Choosing a device closes FrmSelecDispositivo.
        assertTrue(selec.isFinishing());
    }

    @After
    public void cerrar() throws Exception {
        // terminate is tried up to 200 times, 50 ms apart (about 10 seconds), until it returns
        // true; both servers are closed afterwards either way, which frees port 5556.
        for (int n = 0; n < 200 && !EcoA10.terminate(); n++) Thread.sleep(50);
        pinpad.close();
        host.close();
    }

    @Test(timeout = 180000)
    public void ventaConBandaYFirma_aceptadaConTicket() throws Exception {
        // A stripe read, and this sale must ask for a signature.
        pinpad.chip = false;
        Intent vuelta = fin(venta("12,50"));
        assertEquals("REAL", EcoA10.getInformation().environment);   // the SDK's production environment
        assertTrue("no se pidió la firma", firmado);
        assertEquals(Activity.RESULT_OK, shadowOf(pago.get()).getResultCode());
        // Ticket files are written under EcoA10/Tickets on external storage.
        File[] tickets = new File(Environment.getExternalStorageDirectory(), "EcoA10/Tickets").listFiles();
        assertNotNull(tickets);
        assertEquals(2, tickets.length);  // merchant copy and customer copy (_CC)
        assertTrue(vuelta.getStringExtra("datostarje"), vuelta.getStringExtra("datostarje").contains("1111"));
        // An accepted card payment locks the card amount field on FrmDesglosePago.
        assertFalse(desglose.get().findViewById(R.id.ettarjeta).isEnabled());
        assertEquals(1, auditorias("COBRO TARJETA ACEPTADO"));
    }

    @Test(timeout = 180000)
    public void tarjetaDenegadaPorElBanco_noQuedaCobrada() throws Exception {
        fin(venta("10,99"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pago.get()).getResultCode());
        assertTrue(desglose.get().findViewById(R.id.ettarjeta).isEnabled());
        assertEquals(0, auditorias("COBRO TARJETA ACEPTADO"));
    }

    @Test(timeout = 180000)
    public void devolucionDeLaVenta() throws Exception {
        pinpad.chip = true;
        fin(venta("20,00"));
        assertEquals(Activity.RESULT_OK, shadowOf(pago.get()).getResultCode());
        // The sale's operation number, as the bank host last saw it, is the one the refund must
        // name.
        String operacion = host.lastOperationNumber;

        // The refund carries the sale's amount in cents (20,00 becomes 2000), its operation
        // number, an authorization code and today's date as ddMMyyyy.
        Intent devolucion = new Intent(RuntimeEnvironment.getApplication(), FrmPagoTarjeta.class)
                .putExtra("TRANSACTION_TYPE", "REFUND").putExtra("AMOUNT", "2000")
                .putExtra("OPERATION_NUMBER", operacion).putExtra("AUTHORIZATION_CODE", "123456")
                .putExtra("SALE_DATE", new SimpleDateFormat("ddMMyyyy").format(new Date()));
        // The SDK is started again before the refund screen is built.
        iniciarSdk();
        pago = Robolectric.buildActivity(FrmPagoTarjeta.class, devolucion).setup();
        // fin hands the refund's result to the same FrmDesglosePago, as it does for a sale.
        fin(devolucion);
        assertEquals(Activity.RESULT_OK, shadowOf(pago.get()).getResultCode());
        // The refund gets an operation number of its own.
        assertFalse(operacion.equals(host.lastOperationNumber));
    }

    /** A card amount of a thousand euros or more shows a thousands mark, which is no part of the amount in cents. */
    @Test(timeout = 180000)
    public void ventaDeMasDeMilEuros_aceptada() throws Exception {
        pinpad.chip = true;
        // venta checks that 1250,00 becomes AMOUNT 125000, with only the comma removed.
        fin(venta("1250,00"));
        assertEquals(Activity.RESULT_OK, shadowOf(pago.get()).getResultCode());
    }

    /** The serial port device, the second in the list, replaces the Local Device chosen before. */
    @Test(timeout = 60000)
    public void dispositivoSerie_quedaElegido() throws Exception {
        // Built with no intent; the Local Device was already chosen in preparar.
        FrmSelecDispositivo selec = Robolectric.buildActivity(FrmSelecDispositivo.class).setup().get();
        ListView lista = selec.findViewById(R.id.lvlineasPed);
        // Row 1, the second device; choosing it overwrites DEVICE_TYPE in the parametros
        // preferences.
        lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
        assertTrue(selec.isFinishing());
        assertEquals("SERIAL", RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE)
                .getString("DEVICE_TYPE", ""));
    }

    /** FrmDesglosePago as FinDialogoFragment opens it for 'importe' paid by card, up to FrmPagoTarjeta. */
    private Intent venta(String importe) throws Exception {
        // The decimal comma becomes a dot before parsing, e.g. 12,50 gives pdPagado 12.5.
        float pagado = Float.parseFloat(importe.replace(",", "."));
        // Every other payment form is 0, so the card field is the only one filled.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDesglosePago.class)
                .putExtra("pantCobro", false).putExtra("pdPagado", pagado).putExtra("pdEfectivo", 0f)
                .putExtra("pdAppsMovil", 0f).putExtra("pdTarjeta", 0f).putExtra("pdTalon", 0f)
                .putExtra("pdPagare", 0f).putExtra("pdTransferencia", 0f).putExtra("pdPicos", 0f)
                .putExtra("pdOtros", 0f).putExtra("pcPagareNUM", "").putExtra("pcPagareVto", "")
                .putExtra("pcCliente", "000123").putExtra("piDeCli", 1);
        desglose = Robolectric.buildActivity(FrmDesglosePago.class, i).setup();
        ((EditText) desglose.get().findViewById(R.id.ettarjeta)).setText(importe);
        // btnTarjeta may start FrmPagoTarjeta only after work on other threads, so
        // esperarActividad polls for it.
        desglose.get().findViewById(R.id.btnTarjeta).performClick();
        Intent aPago = esperarActividad(desglose.get());
        assertEquals("SALE", aPago.getStringExtra("TRANSACTION_TYPE"));
        // AMOUNT is the typed text without its comma, in cents: 12,50 becomes 1250. This holds
        // only for amounts typed with two decimals.
        assertEquals(importe.replace(",", ""), aPago.getStringExtra("AMOUNT"));
        pago = Robolectric.buildActivity(FrmPagoTarjeta.class, aPago).setup();
        return aPago;
    }

    /** The SDK started again on the chosen device (the sale ended it), as FrmDesglosePago starts it. */
    private void iniciarSdk() throws Exception {
        final CountDownLatch listo = new CountDownLatch(1);
        EcoA10.setEnvironment(com.lanranex.ecoa10.Environment.REAL);
        // initialize must accept the call, and then completion is awaited on the latch. An error
        // never counts it down, so a failed start shows up as the 60-second wait running out.
        assertTrue(EcoA10.initialize(new DeviceTcpip("Local Device", "127.0.0.1", 5556),
                RuntimeEnvironment.getApplication(), new Events.Initialization() {
                    @Override
                    public void onInitializationError(com.lanranex.ecoa10.Error error) {
                    }

                    @Override
                    public void onInitializationComplete() {
                        listo.countDown();
                    }
                }));
        assertTrue(listo.await(60, TimeUnit.SECONDS));
    }

    /**
     * Waits for FrmPagoTarjeta to finish, signing on SignatureActivity when it opens it, and hands
     * its result to FrmDesglosePago.
     */
    private Intent fin(Intent aPago) throws Exception {
        // Up to 2400 passes, each idling the main looper to run what the SDK posted and sleeping
        // 50 ms. A started SignatureActivity is taken off the queue and signed; any other started
        // activity is only peeked, so it stays queued.
        for (int n = 0; n < 2400 && !pago.get().isFinishing(); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(pago.get()).peekNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(SignatureActivity.class.getName())) {
                firmar(shadowOf(pago.get()).getNextStartedActivity());
            }
            Thread.sleep(50);
        }
        assertTrue("FrmPagoTarjeta sigue abierta", pago.get().isFinishing());
        Intent datos = shadowOf(pago.get()).getResultIntent();
        // FrmDesglosePago gets FrmPagoTarjeta's result code and data, matched to the intent that
        // started it.
        shadowOf(desglose.get()).receiveResult(aPago, shadowOf(pago.get()).getResultCode(), datos);
        return datos;
    }

    /** The cardholder signs on SignatureActivity and accepts. */
    private void firmar(Intent aFirma) {
        SignatureActivity firma = Robolectric.buildActivity(SignatureActivity.class, aFirma).setup().get();
        View pad = firma.findViewById(R.id.svFirmaTarjeta);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), a move to (60,40) 50 ms later and up at (90,20) at 90 ms draw one
        // stroke, so the pad holds a signature when Aceptar is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 20, 0));
        firma.findViewById(R.id.btnAceptarFirmaTarjeta).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        // FrmPagoTarjeta gets the signature result as it would when SignatureActivity returned.
        shadowOf(pago.get()).receiveResult(aFirma, Activity.RESULT_OK, shadowOf(firma).getResultIntent());
        firmado = true;
    }

    static Intent esperarActividad(Activity a) throws Exception {
        Intent i = null;
        // Polls up to 2400 times, idling the main looper each pass and sleeping 50 ms while
        // nothing has started; getNextStartedActivity takes the returned intent off the queue.
        for (int n = 0; n < 2400 && i == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            i = shadowOf(a).getNextStartedActivity();
            if (i == null) Thread.sleep(50);
        }
        assertNotNull("no se abrió la pantalla siguiente", i);
        return i;
    }

    private static int auditorias(String nota) throws Exception {
        // The app's database file, named by MdShared.FormaNombreBD from BDPrueba's ids, under
        // MiBaseDeDatos in the external files directory.
        File f = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos"),
                quaritix.beans.MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL));
        // The database is opened read-only and the note is passed as a bound parameter, so its
        // text needs no escaping.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM Auditoria WHERE fcAudCom = ?", new String[]{nota})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Robolectric has no PDF natives: each page is drawn on a bitmap and written as a PDF image by iText. */
    @Implements(PdfDocument.class)
    public static class PdfEnImagenes {
        /**
         * One bitmap per startPage call, in page order; writeTo turns each one into a PDF page.
         */
        private final List<Bitmap> paginas = new ArrayList<>();

        /**
         * Left empty so the real constructor and its native setup never run.
         */
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            Bitmap b = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            paginas.add(b);
            // The Page constructor that takes a Canvas and a PageInfo is not public, so reflection
            // opens it; the app's drawing on the page's canvas then lands on the bitmap.
            Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            c.setAccessible(true);
            return c.newInstance(new Canvas(b), info);
        }

        /**
         * Nothing to do here, since the bitmap already holds the drawing.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws Exception {
            // The document starts at the first page's size with no margins, so at least one page
            // must have been started; get(0) throws on an empty list.
            Document doc = new Document(new Rectangle(paginas.get(0).getWidth(), paginas.get(0).getHeight()), 0, 0, 0, 0);
            PdfWriter.getInstance(doc, out);
            doc.open();
            for (Bitmap b : paginas) {
                int[] argb = new int[b.getWidth() * b.getHeight()];
                b.getPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                // Each ARGB pixel becomes three bytes, R, G and B, and alpha is dropped; e.g.
                // 0xFF336699 becomes 0x33, 0x66, 0x99.
                byte[] rgb = new byte[argb.length * 3];
                for (int i = 0; i < argb.length; i++) {
                    rgb[3 * i] = (byte) (argb[i] >> 16);
                    rgb[3 * i + 1] = (byte) (argb[i] >> 8);
                    rgb[3 * i + 2] = (byte) argb[i];
                }
                // The size is set before newPage so that each page takes its own bitmap's size.
                doc.setPageSize(new Rectangle(b.getWidth(), b.getHeight()));
                doc.newPage();
                // A raw image of 3 components at 8 bits each, matching the byte layout built
                // above.
                doc.add(Image.getInstance(b.getWidth(), b.getHeight(), 3, 8, rgb));
            }
            doc.close();
        }

        /**
         * Nothing to release here.
         */
        @Implementation
        protected void close() {
        }
    }
}
