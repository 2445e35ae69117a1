/*
 * Tests the resend path from a real upload through to its printed PDF. envioAnterior writes one
 * invoice into the test database, with one line and two VAT rows, and then presses FrmComm's first
 * button twice: once to generate the upload and once to send it to a local Oficina server.
 * verEnvio goes from the Sincronización menu through the supervisor-key screen to FrmVerReenvio.
 * impresion carries on to FrmImpriReenvios, types a recipient and runs the queued background work.
 * Each test then checks one result: the PDF totals, an unreadable logo, a malformed address, or
 * the quantity on the line screen.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quaritix.beans.MdShared;
import servidor.Oficina;

/**
 * An upload file generated and sent by FrmComm, re-read by FrmVerReenvio; its documents
 * totalled from the file's IVA section (TMPIVASTXT) go to the PDF of FrmImpriReenvios, and its lines
 * show the quantity FrmComm wrote.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmReenvioImpriTest {
    /**
     * Each test starts its own server in envioAnterior, and para stops it after the test.
     */
    private Oficina oficina;

    @Before
    public void envioAnterior() throws Exception {
        // A new temporary folder on every run, so the server's upload folder starts empty.
        oficina = FrmCommTest.oficina(Files.createTempDirectory("oficina").toFile());
        SQLiteDatabase db = BDPrueba.crea();
        // BDPrueba.general takes field and value pairs; agent 7 set here must match the AGENTES
        // row below.
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fiAgeImpresora", 1, "fiAgeLin", 40);
        // The document key F0524001000012 is repeated in PEDIDOSLIN and PEDIDOSIVA; that shared
        // key is what ties the line and the VAT rows to this header.
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F0524001000012", "fiEje", 2024, "fcSerie", "F", "fiCentro", 1,
                "fiTermi", 5, "fdNumero", 12f, "fcTipoDoc", "V", "fcCliente", "C001", "fcFecha", "2024-03-25",
                "fcNomFis", "BAR PEPE", "fiAge", 7);
        // The article row is keyed by the code left-padded to 15 characters, while the line below
        // stores the plain "A1".
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", MdShared.LPAD("A1", 15), "fiArtPrese", 0);
        // Quantity 10 at price 10 gives the base of 100 on the first VAT row, and the 10 that
        // laLineaMuestraLaCantidadEscrita expects to see on screen.
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F0524001000012", "fiEje", 2024, "fcSer", "F", "fiCen", 1,
                "fiTer", 5, "fdNum", 12f, "fiLinea", 1, "fcArticulo", "A1", "fcDesc", "AGUA MINERAL", "fdCan", 10.0, "fdPrecio", 10.0);
        // Two VAT rates, the second with surcharge: 100 + 21 + 50 + 5 + 2,60
        BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "F0524001000012", "fiIvEje", 2024, "fcIvSer", "F", "fiIvCen", 1,
                "fiIvTer", 5, "fdIvNum", 12f, "fiIvTip", 1, "fdIvIva", 21.0, "fdIvBas", 100.0, "fdIvCiva", 21.0);
        // On the second rate the quotas follow from base 50: 10% gives 5.00 and 5.2% gives 2.60.
        BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "F0524001000012", "fiIvEje", 2024, "fcIvSer", "F", "fiIvCen", 1,
                "fiIvTer", 5, "fdIvNum", 12f, "fiIvTip", 2, "fdIvIva", 10.0, "fdIvReq", 5.2, "fdIvBas", 50.0,
                "fdIvCiva", 5.0, "fdIvCreq", 2.6);
        // Closed before FrmComm opens the same database for itself.
        db.close();
        FrmComm comm = FrmCommTest.abreComm();
        // The same button first generates the file and then, clicked again, sends it; each outcome
        // is confirmed by accepting its notice.
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Fichero generado CORRECTAMENTE", FrmCommTest.aceptaAviso());
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Archivo enviado CORRECTAMENTE", FrmCommTest.aceptaAviso());
    }

    @After
    public void para() {
        oficina.stop();
    }

    /** Sincronización → menu "Reenvio fichero" → supervisor key → the sent file's documents. */
    private FrmVerReenvio verEnvio() {
        // Menu item 2 starts FrmReenvio; passing the started intent to buildActivity hands its
        // extras to the screen under test.
        FrmComm comm = FrmCommTest.abreComm();
        shadowOf(comm).clickMenuItem(2);
        FrmReenvio r = Robolectric.buildActivity(FrmReenvio.class, shadowOf(comm).getNextStartedActivity()).setup().get();
        ((EditText) r.findViewById(R.id.etClave)).setText(FrmMenuConfigTest.claveDelDia());
        // The day's key from FrmMenuConfigTest is what lets btverreenvio open the list of
        // documents.
        r.findViewById(R.id.btverreenvio).performClick();
        return Robolectric.buildActivity(FrmVerReenvio.class, shadowOf(r).getNextStartedActivity()).setup().get();
    }

    private FrmImpriReenvios impresion(FrmVerReenvio ver, String correo) {
        ver.findViewById(R.id.btenviar).performClick();
        FrmImpriReenvios impri = Robolectric.buildActivity(FrmImpriReenvios.class, shadowOf(ver).getNextStartedActivity()).setup().get();
        ((EditText) impri.findViewById(R.id.etreceptor)).setText(correo);
        impri.findViewById(R.id.btAceptar).performClick();
        // btAceptar only queues the PDF work; flushing the background scheduler runs it, so the
        // file exists before impresion returns.
        Robolectric.flushBackgroundThreadScheduler();
        return impri;
    }

    @Test(timeout = 60000)
    public void imprimeElTotalConLosImpuestosDelFichero() throws Exception {
        FrmVerReenvio ver = verEnvio();
        FrmImpriReenvios impri = impresion(ver, "oficina@example.com");
        // The started intent carries the mail intent under EXTRA_INTENT, the way a chooser does,
        // so the attachment is read one level down.
        Intent correo = shadowOf(impri).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The PDF's name holds today's date, so the expected path is rebuilt with the same
        // pattern.
        File pdf = new File(impri.getExternalFilesDir(null), "MiBaseDeDatos/Envios-"
                + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".pdf");
        assertTrue(String.valueOf(correo.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(pdf.getName()));
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // Commas become dots so either decimal separator matches; (?s) lets .* cross line breaks.
        // The row must show the document, 178.60, two zeros and 178.60 again.
        assertTrue(texto, texto.replace(",", ".").matches("(?s).*F0524001000012 178\\.60 0\\.00 0\\.00 178\\.60.*"));
    }

    /** An empty logo.jpg (a download cut short) stops the PDF in the background task: the error is shown, the app goes on. */
    @Test(timeout = 60000)
    public void logoIlegibleSeAvisa() throws Exception {
        FrmVerReenvio ver = verEnvio();
        // Writes a zero-byte logo.jpg over any existing one.
        new FileOutputStream(new File(ver.getExternalFilesDir(null), "MiBaseDeDatos/logo.jpg")).close();
        ver.findViewById(R.id.btenviar).performClick();
        FrmImpriReenvios impri = Robolectric.buildActivity(FrmImpriReenvios.class, shadowOf(ver).getNextStartedActivity()).setup().get();
        ((EditText) impri.findViewById(R.id.etreceptor)).setText("oficina@example.com");
        // Both schedulers are paused so that the task's work, and whatever it posts back to the
        // main thread, waits until the test steps through it.
        Robolectric.getBackgroundThreadScheduler().pause();
        Robolectric.getForegroundThreadScheduler().pause();
        impri.findViewById(R.id.btAceptar).performClick();
        // The background flush must not throw; if it does, the assertion message shows the cause.
        Throwable fallo = Dialogos.enHilo(Robolectric::flushBackgroundThreadScheduler);
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        String aviso = "";
        for (int n = 0; n < 10 && !aviso.contains("logo.jpg"); n++) {   // up to what the task posted, not its result (the e-mail)
            Robolectric.getForegroundThreadScheduler().runOneTask();
            // The message of the newest dialog is read after each main-thread task, until the one
            // naming logo.jpg appears.
            aviso = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertTrue(aviso, aviso.contains("logo.jpg"));
        // the task's result: the unfinished PDF is not sent
        Robolectric.getForegroundThreadScheduler().advanceToLastPostedRunnable();
        assertNull(shadowOf(impri).getNextStartedActivity());
    }

    @Test(timeout = 60000)
    public void correoIncorrectoNoGeneraElPdf() {
        // A recipient without a domain is refused before any PDF work starts.
        FrmImpriReenvios impri = impresion(verEnvio(), "oficina");
        assertEquals("Email incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The button stays enabled and the screen stays open, so the user can correct the address.
        assertTrue(impri.findViewById(R.id.btAceptar).isEnabled());
        assertFalse(impri.isFinishing());
    }

    @Test(timeout = 60000)
    public void laLineaMuestraLaCantidadEscrita() {
        FrmVerReenvio ver = verEnvio();
        ((ListView) ver.findViewById(R.id.lvverpedidos)).performItemClick(null, 0, 0);
        FrmVerLinReenvio lin = Robolectric.buildActivity(FrmVerLinReenvio.class, shadowOf(ver).getNextStartedActivity()).setup().get();
        ListView lineas = lin.findViewById(R.id.lvlineasPed);
        // populateItems lays out the list's rows so getChildAt(0) returns a view.
        shadowOf(lineas).populateItems();
        // trim removes the padding around the quantity text.
        assertEquals("10", ((TextView) lineas.getChildAt(0).findViewById(R.id.tvCantidad)).getText().toString().trim());
    }
}
