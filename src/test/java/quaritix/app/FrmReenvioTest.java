/*
 * Tests FrmReenvio, the screen that menu item 2 of FrmComm opens to resend an earlier upload. The
 * first test places a file in Copias/, unlocks the screen with the day's supervisor key,
 * regenerates the upload from that copy and sends it through FrmComm, then compares the bytes that
 * reach the server. The second shows that an upload generated but not yet sent makes the screen
 * close straight away. The third generates and sends real data, then checks what FrmVerReenvio
 * lists, its collected total, its TMPREENVIO row and the line screen behind a document. arranca
 * gives each test a fresh server folder, and para stops the server.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import quaritix.adapters.ReenvioAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import servidor.Oficina;

/** Sincronización → "Reenvio fichero": an earlier upload (Copias/) sent again to the office FTP. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class FrmReenvioTest {
    /**
     * Started in arranca and stopped in para after each test.
     */
    private Oficina oficina;
    /**
     * The server's folder; the first test reads the received file from here.
     */
    private File carpeta;

    @Before
    public void arranca() throws Exception {
        carpeta = Files.createTempDirectory("oficina").toFile();
        oficina = FrmCommTest.oficina(carpeta);
    }

    @After
    public void para() {
        oficina.stop();
    }

    @Test
    public void reenviaUnaCopiaConLaClaveDeSupervisor() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        db.close();
        // Copias lives under MiBaseDeDatos in the app's external files folder.
        File misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        new File(misDatos, "Copias").mkdirs();
        // A minimal two-section file; these exact bytes must arrive at the server.
        String enviado = "***Generales\r\n***Final\r\n";
        // The copy's name is what the list screen must pass on as nombreFichero.
        Files.write(new File(misDatos, "Copias/00100202403251030.TXT").toPath(), enviado.getBytes("UTF-8"));

        FrmComm comm = FrmCommTest.abreComm();
        shadowOf(comm).clickMenuItem(2);
        Intent i = shadowOf(comm).getNextStartedActivity();
        ActivityController<FrmReenvio> c = Robolectric.buildActivity(FrmReenvio.class, i).setup();
        FrmReenvio r = c.get();
        // btnok stays hidden until the key has been accepted; it is clicked below.
        assertEquals(View.GONE, r.findViewById(R.id.btnok).getVisibility());
        ((EditText) r.findViewById(R.id.etClave)).setText(FrmMenuConfigTest.claveDelDia());
        r.findViewById(R.id.btverreenvio).performClick();
        assertEquals("0010020240325" + "1030.TXT", shadowOf(r).getNextStartedActivity().getStringExtra("nombreFichero"));
        // Regenerating from the copy reports the same notice as a normal generation, then the
        // screen finishes with RESULT_OK.
        r.findViewById(R.id.btnok).performClick();
        assertEquals("Fichero generado CORRECTAMENTE", FrmCommTest.aceptaAviso());
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        comm = FrmCommTest.abreComm();
        // After the regeneration FrmComm shows the send label, because a generated file is
        // waiting.
        assertEquals("ENVIAR FICHERO A PC", ((TextView) comm.findViewById(R.id.textView1)).getText().toString());
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Archivo enviado CORRECTAMENTE", FrmCommTest.aceptaAviso());
        // The server stores the upload under ACXREC followed by the name that
        // MdShared.FormaNomFICH builds from the license, emitter, company and branch.
        String fich = "ACXREC" + MdShared.FormaNomFICH(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL);
        // Byte-for-byte equal: the copy was resent as it was, not rebuilt from the database.
        assertEquals(enviado, new String(Files.readAllBytes(new File(carpeta, fich).toPath()), "UTF-8"));
    }

    @Test
    public void unEnvioPendienteNoSeSobrescribe() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        // This collection row is the data behind the upload that is generated and left unsent.
        BDPrueba.fila(db, "COBROS", "fcCobCod", "C001", "fiCobVto", "F0524001000010", "fdCobCobrado", 48.6, "fdCobTotal", 48.6);
        db.close();
        File misDatos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        new File(misDatos, "Copias").mkdirs();
        // A copy is present, so the refusal below comes from the pending upload and not from an
        // empty Copias folder.
        Files.write(new File(misDatos, "Copias/00100202403251030.TXT").toPath(), "***Final\r\n".getBytes("UTF-8"));
        // the day's collection generated, not yet sent
        FrmComm comm = FrmCommTest.abreComm();
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Fichero generado CORRECTAMENTE", FrmCommTest.aceptaAviso());

        comm = FrmCommTest.abreComm();
        shadowOf(comm).clickMenuItem(2);
        FrmReenvio r = Robolectric.buildActivity(FrmReenvio.class, shadowOf(comm).getNextStartedActivity()).setup().get();
        // The notice is accepted and the screen is already finishing, so nothing from the copy can
        // be generated.
        assertEquals("Existe envio pendiente", FrmCommTest.aceptaAviso());
        assertTrue(r.isFinishing());
    }

    @Test
    public void muestraLosDocumentosYLasLineasDeUnEnvioAnterior() throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenFun", "00000000000000000000", "fcGenTrzObli", "00000");
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ");
        BDPrueba.fila(db, "PEDIDOSCAB", "fcPedido", "F0524001000012", "fiEje", 2024, "fcSerie", "F", "fiCentro", 1,
                "fiTermi", 5, "fdNumero", 12f, "fcTipoDoc", "V", "fcCliente", "C001", "fcFecha", "2024-03-25",
                "fcNomFis", "BAR PEPE", "fdBasesIVA", 100.0, "fdCuotasIVA", 21.0, "fiAge", 7);
        BDPrueba.fila(db, "ARTICULOS", "fcArtCodigo", MdShared.LPAD("A1", 15), "fiArtPrese", 0);
        BDPrueba.fila(db, "PEDIDOSLIN", "fcPed", "F0524001000012", "fiEje", 2024, "fcSer", "F", "fiCen", 1,
                "fiTer", 5, "fdNum", 12f, "fiLinea", 1, "fcArticulo", "A1", "fcDesc", "AGUA MINERAL", "fdCan", 10.0, "fdPrecio", 10.0);
        BDPrueba.fila(db, "PEDIDOSIVA", "fcIvPed", "F0524001000012", "fiIvEje", 2024, "fcIvSer", "F", "fiIvCen", 1,
                "fiIvTer", 5, "fdIvNum", 12f, "fdIvIva", 21.0, "fdIvSub", 100.0, "fdIvBas", 100.0, "fdIvCiva", 21.0);
        // two collections: 48.60 of 48.60 and 5.00 of 7.25
        BDPrueba.fila(db, "COBROS", "fcCobCod", "C001", "fiCobVto", "F0524001000010", "fdCobCobrado", 48.6, "fdCobTotal", 48.6);
        // The collected amounts add up to 48.60 + 5.00 = 53.60; the totals, which add up to 55.85,
        // must not be used.
        BDPrueba.fila(db, "COBROS", "fcCobCod", "C001", "fiCobVto", "F0524001000011", "fdCobCobrado", 5.0, "fdCobTotal", 7.25);
        db.close();
        FrmComm comm = FrmCommTest.abreComm();
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Fichero generado CORRECTAMENTE", FrmCommTest.aceptaAviso());
        comm.findViewById(R.id.button1).performClick();
        assertEquals("Archivo enviado CORRECTAMENTE", FrmCommTest.aceptaAviso());

        comm = FrmCommTest.abreComm();
        shadowOf(comm).clickMenuItem(2);
        FrmReenvio r = Robolectric.buildActivity(FrmReenvio.class, shadowOf(comm).getNextStartedActivity()).setup().get();
        ((EditText) r.findViewById(R.id.etClave)).setText(FrmMenuConfigTest.claveDelDia());
        r.findViewById(R.id.btverreenvio).performClick();
        FrmVerReenvio ver = Robolectric.buildActivity(FrmVerReenvio.class, shadowOf(r).getNextStartedActivity()).setup().get();
        ListView lista = ver.findViewById(R.id.lvverpedidos);
        // The count is 3, with one document and two collection rows in the data; row 0 is the
        // document.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("BAR PEPE", ((ReenvioAdapter) lista.getAdapter()).getcNomFis(0).trim());
        // Commas are read as dots, so the check holds under either decimal separator.
        assertEquals("53.60", ((EditText) ver.findViewById(R.id.etCobrado)).getText().toString().replace(",", "."));
        // TMPREENVIO is read back from the file once FrmVerReenvio has opened; fdTotal 121 is base
        // plus quota.
        try (SQLiteDatabase bd = new GestorBD(ver).getReadableDatabase();
             Cursor c = bd.rawQuery("SELECT fcPedido, fdTotal, fcTipo FROM TMPREENVIO", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("F0524001000012", c.getString(0).trim());
            assertEquals(121.0, c.getDouble(1), 0.001);
            assertEquals("D", c.getString(2));
        }

        // Clicking row 0 starts the line screen, with the document key in the Pedido extra.
        lista.performItemClick(null, 0, 0);
        Intent i = shadowOf(ver).getNextStartedActivity();
        assertEquals("F0524001000012", i.getStringExtra("Pedido"));
        FrmVerLinReenvio lin = Robolectric.buildActivity(FrmVerLinReenvio.class, i).setup().get();
        ListView lineas = lin.findViewById(R.id.lvlineasPed);
        // The single line comes back from the file with its description and article code, both
        // padded, hence the trims.
        assertEquals(1, lineas.getAdapter().getCount());
        PedidosLin l = (PedidosLin) lineas.getAdapter().getItem(0);
        assertEquals("AGUA MINERAL", l.getDesc().trim());
        assertEquals("A1", l.getArticulo().trim());
    }
}

