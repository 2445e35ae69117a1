/*
 * Robolectric tests of what can be reached from FrmDocRecogidos for one saved order, PV-0000042:
 * modifying it by a tap, reprinting it from the long-tap menu, the sold-articles listing
 * FrmArtVendidos with its breakdown FrmDesgArtVend, and the returns listing FrmArtDevueltos. They
 * also cover an agent without permission and a missing agent. Setup saves the order through
 * FrmVPVentasTest, adds ART2 and grants the modify flag. Each test then edits rows directly before
 * opening its screens. Screens are linked by taking the started Intents from their shadows and
 * feeding results back by hand. Background loads are awaited with loops of up to 400 espera calls
 * that stop as soon as rows appear.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quaritix.adapters.ArtVendidosAdapter;
import quaritix.uti.ArtiDialogFragment;

/** The day's documents: a saved order modified and reprinted, reached through the sold-articles listings, and the returns listing. */
@RunWith(RobolectricTestRunner.class)
public class FrmDocRevisaTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        // Saves the one order, PV-0000042, that documentos expects to find.
        FrmVPVentasTest.grabaPedido();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Adds ART2, which the modify, partial-pack and returns tests use.
            FrmLineasTest.art2(db);
            // char 2 of the agent's PED flags lets it modify orders
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"111" + FrmVPVentasTest.CEROS});
        }
    }

    /**
     * Shared by the tests: waits for the screen to go idle, checks that the single saved document
     * is listed, and returns the list.
     */
    static ListView documentos(FrmDocRecogidos d) {
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        assertEquals(1, lv.getAdapter().getCount());
        return lv;
    }

    @Test(timeout = 120000)
    public void modificaPedido_anadeLineaYReimprime() {
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        ListView lv = documentos(d);
        // A plain tap opens modification when the agent's flags allow it.
        lv.performItemClick(lv, 0, 0);
        Intent mod = shadowOf(d).getNextStartedActivity();
        assertEquals(FrmVPArtVenta.class.getName(), mod.getComponent().getClassName());
        assertEquals("1", mod.getStringExtra("Modifica"));

        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, mod).setup().get();
        FrmVPVentasTest.idle();
        // Adds 2 of ART2 to the existing order.
        FrmLineasTest.linea(av, "ART2", "2");
        DialogFragment fin = FrmVPVentasTest.fin(av);
        // 17.00 of goods plus 21% VAT: 17 × 1.21 = 20.57.
        assertEquals("20.57", ((TextView) fin.getDialog().findViewById(R.id.editText3)).getText().toString());
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            try (Cursor c = db.rawQuery("SELECT fcPedido, fdBruto FROM PEDIDOSCAB", null)) {
                // Modifying keeps the one header and its code, and bruto becomes 17.
                assertEquals(1, c.getCount());
                assertTrue(c.moveToFirst());
                assertEquals("PV-0000042", c.getString(0));
                assertEquals(17.0, c.getDouble(1), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fcArticulo, fdCan FROM PEDIDOSLIN WHERE fcPed = 'PV-0000042' ORDER BY fiLinea", null)) {
                // Ordered by fiLinea, the new ART2 line comes last, with quantity 2.
                assertEquals(2, c.getCount());
                c.moveToLast();
                assertEquals("ART2", c.getString(0));
                assertEquals(2.0, c.getDouble(1), 0.001);
            }
        }

        // reprint: long tap, "IMPRESION documento" (the first option) → the printing screen for this order
        d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        lv = documentos(d);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 0, 0);
        // Aceptar with the dialog's default choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        FrmVPVentasTest.idle();
        Intent imp = shadowOf(d).getNextStartedActivity();
        assertEquals(FrmImpri.class.getName(), imp.getComponent().getClassName());
        assertEquals("PV-0000042", imp.getStringExtra("Pedido"));
        // The order number is passed as a float, 42.
        assertEquals(42.0, imp.getFloatExtra("Numero", 0), 0.001);
    }

    @Test(timeout = 120000)
    public void articulosVendidos_desgloseAbreElDocumento() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // article codes as the office writes them, right-aligned in 15 characters
            db.execSQL("UPDATE ARTICULOS SET fcArtCodigo = printf('%15s', fcArtCodigo)");
            db.execSQL("UPDATE PEDIDOSLIN SET fcArticulo = printf('%15s', fcArticulo)");
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        documentos(d);
        // Menu item 0 opens FrmArtVendidos for a result.
        shadowOf(d).clickMenuItem(0);
        Intent iv = shadowOf(d).getNextStartedActivityForResult().intent;
        FrmArtVendidos av = Robolectric.buildActivity(FrmArtVendidos.class, iv).setup().get();
        ListView arts = av.findViewById(R.id.listView1);
        // Polls until the background load fills the adapter, for up to 400 waits.
        for (int i = 0; i < 400 && (arts.getAdapter() == null || arts.getAdapter().getCount() == 0); i++) FrmLineasTest.espera();
        assertEquals(1, arts.getAdapter().getCount());
        arts.performItemClick(arts, 0, 0);

        Intent id = shadowOf(av).getNextStartedActivityForResult().intent;
        // The code comes padded from the database, so it is trimmed before comparing.
        assertEquals("ART1", id.getStringExtra("codigo").trim());
        FrmDesgArtVend dv = Robolectric.buildActivity(FrmDesgArtVend.class, id).setup().get();
        ListView docs = dv.findViewById(R.id.listView1);
        for (int i = 0; i < 400 && (docs.getAdapter() == null || docs.getAdapter().getCount() == 0); i++) FrmLineasTest.espera();
        assertEquals(1, docs.getAdapter().getCount());
        // Answers with btSi the confirmation that the long click below asks for.
        Dialogos.pulsa(R.id.btSi);
        docs.getOnItemLongClickListener().onItemLongClick(docs, docs, 0, 0);
        // The breakdown's result carries the chosen document code.
        assertEquals("PV-0000042", shadowOf(dv).getResultIntent().getStringExtra("documento"));

        // Results are passed back by hand along the chain: breakdown to sold articles, then sold
        // articles to documents. Each screen gets its own request Intent and the child's code and
        // data, and in reply the documents screen opens modification of that order.
        shadowOf(av).receiveResult(id, shadowOf(dv).getResultCode(), shadowOf(dv).getResultIntent());
        shadowOf(d).receiveResult(iv, shadowOf(av).getResultCode(), shadowOf(av).getResultIntent());
        Intent mod = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(FrmVPArtVenta.class.getName(), mod.getComponent().getClassName());
        assertEquals("PV-0000042", mod.getStringExtra("Pedido"));
        assertEquals("1", mod.getStringExtra("Modifica"));
    }

    /** "Parciales" lists the articles sold in broken packs: one sold by quantity only has no packs and is left out, whatever row comes before it. */
    @Test(timeout = 120000)
    public void articulosVendidos_parcialesSinArticuloDeSoloCantidad() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Sets ART2 to article type '2'.
            db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2' WHERE fcArtCodigo = 'ART2'");
        }
        // Opens line entry for a new order.
        FrmVPArtVenta av = FrmLineasTest.lineas();
        // two and a half kilos of ART2, typed in the quantity field
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART2");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // editText6 takes the 2.5.
        FrmVPVentasTest.intro(art.findViewById(R.id.editText6), "2.5");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        // Saves the second order, holding ART2.
        FrmVPVentasTest.fin(av).getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // ART1 in boxes of 4, ten boxes a pallet: the six sold leave a broken box
            db.execSQL("UPDATE ARTICULOS SET fdArtUndCom = 4, fdArtUndLog = 10 WHERE fcArtCodigo = 'ART1'");
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        shadowOf(d).clickMenuItem(0);
        FrmArtVendidos av2 = Robolectric.buildActivity(FrmArtVendidos.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
        ListView arts = av2.findViewById(R.id.listView1);
        // Waits for both articles, ART1 and ART2, to load.
        for (int i = 0; i < 400 && (arts.getAdapter() == null || arts.getAdapter().getCount() < 2); i++) FrmLineasTest.espera();
        assertEquals(2, arts.getAdapter().getCount());
        ((CheckBox) av2.findViewById(R.id.chkPicos)).setChecked(false);
        assertEquals(1, arts.getAdapter().getCount());
        assertEquals("ART1", ((ArtVendidosAdapter) arts.getAdapter()).getcCodigo(0).trim());
    }

    /** A sub-line whose lot key came NULL in the office's database: the background load fails and says so, and the wait ends. */
    @Test(timeout = 120000)
    public void articulosVendidos_errorDeCargaSeAvisa() throws Exception {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE PEDIDOSLIN SET fiSubLinea = 1, fcClaveLP = NULL");
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        documentos(d);
        shadowOf(d).clickMenuItem(0);
        // AsyncTasks are queued rather than run, so the test can run the load itself through
        // Dialogos.enHilo and get back any Throwable it throws.
        LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Robolectric.buildActivity(FrmArtVendidos.class, shadowOf(d).getNextStartedActivityForResult().intent).setup();
        // Waits up to 10 s for the queued load. Nothing escaped if the result is null.
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));
        Dialog[] aviso = new Dialog[1];
        // If the latest dialog is still the progress dialog, it is left alone. Otherwise its
        // neutral button, button3, is pressed to close the notice.
        Dialogos.luego(() -> {
            aviso[0] = ShadowDialog.getLatestDialog();
            if (aviso[0] instanceof ProgressDialog) return;
            aviso[0].findViewById(android.R.id.button3).performClick();   // ends the notice's wait
        });
        FrmVPVentasTest.idle();
        // On failure, the message names the cause of what escaped.
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        assertEquals("Teradroid (Madinsa)", shadowOf((AlertDialog) aviso[0]).getTitle().toString());
        assertFalse(aviso[0].isShowing());
        // No progress dialog may be left showing once the load has failed.
        for (Dialog p : ShadowDialog.getShownDialogs()) assertFalse(p instanceof ProgressDialog && p.isShowing());
    }

    /** FrmArtVendidos opens the breakdown of an article sold by twos: the six sold show as 3 consumption units. */
    @Test(timeout = 120000)
    public void desgloseDelArticulo_unidadesDeConsumo() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE PEDIDOSLIN SET fcArticulo = printf('%15s', fcArticulo)"); // as the office writes them
        }
        Intent id = new Intent(RuntimeEnvironment.getApplication(), FrmDesgArtVend.class).putExtra("codigo", "ART1")
                .putExtra("prese", 0).putExtra("descripcion", "AGUA 1.5L").putExtra("TipArt", "0").putExtra("Med", "")
                .putExtra("Mult", 2f).putExtra("PedImp", false);
        FrmDesgArtVend dv = Robolectric.buildActivity(FrmDesgArtVend.class, id).setup().get();
        ListView docs = dv.findViewById(R.id.listView1);
        for (int i = 0; i < 400 && (docs.getAdapter() == null || docs.getAdapter().getCount() == 0); i++) FrmLineasTest.espera();
        assertEquals(1, docs.getAdapter().getCount());
        String can = FrmFichaRentaTest.texto(docs.getAdapter().getView(0, null, docs), R.id.tvCan);
        // The six sold divided by Mult 2 give 3 consumption units, shown as the suffix " Csm(3)".
        assertTrue(can, can.endsWith(" Csm(3)"));
    }

    @Test(timeout = 120000)
    public void agenteSinPermiso_noModifica() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Only the first PED flag is set, so modification is refused.
            db.execSQL("UPDATE AGENTES SET fcAgePED = ?", new Object[]{"1" + FrmVPVentasTest.CEROS});
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        ListView lv = documentos(d);
        lv.performItemClick(lv, 0, 0);
        FrmVPVentasTest.idle();
        // No screen opens; the refusal comes as the shared notice instead.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("Modificación no parametrada", FrmVPVentasTest.avisoComun());
    }

    @Test(timeout = 120000)
    public void articulosDevueltos_listaLaDevolucion() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // chars 3 and 5 of the article's VARIOS flags: it may be returned, as recoverable; char 1 of the agent's FUN: negative lines
            db.execSQL("UPDATE ARTICULOS SET fcArtVarios = ? WHERE fcArtCodigo = 'ART2'", new Object[]{"000101" + FrmVPVentasTest.CEROS});
            db.execSQL("UPDATE AGENTES SET fcAgeFUN = ?", new Object[]{"01" + FrmVPVentasTest.CEROS});
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmLineasTest.linea(av, "ART1", "6"); // a document may not close with a negative amount
        // two ART2 returned, "Recuperable"
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART2");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        // -2 in editText5 makes the line a return.
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "-2");
        ((Spinner) art.findViewById(R.id.spmotivo)).setSelection(1);
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.fin(av).getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE ARTICULOS SET fdArtMult = 2 WHERE fcArtCodigo = 'ART2'"); // two units a consumption unit
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        // Menu item 1 opens the returns listing.
        shadowOf(d).clickMenuItem(1);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(FrmArtDevueltos.class.getName(), i.getComponent().getClassName());
        FrmArtDevueltos dv = Robolectric.buildActivity(FrmArtDevueltos.class, i).setup().get();
        ListView arts = dv.findViewById(R.id.listView1);
        for (int n = 0; n < 400 && (arts.getAdapter() == null || arts.getAdapter().getCount() == 0); n++) FrmLineasTest.espera();
        // Only ART2 is listed; the positive ART1 line is not a return.
        assertEquals(1, arts.getAdapter().getCount());
        assertEquals("ART2", ((ArtVendidosAdapter) arts.getAdapter()).getcCodigo(0).trim());
        // two returned, no remainder: the row shows the one consumption unit (negative)
        assertEquals("-2.0 Csm(-1)", ((TextView) arts.getAdapter().getView(0, null, arts).findViewById(R.id.tvcantidad)).getText().toString());
        // left with the back key, not "Salir": the next entry shows the list, no breakdown opens by itself
        dv.onBackPressed();
        // Cleared, so the check below sees only what the new screen starts.
        shadowOf(dv).clearNextStartedActivities();
        FrmArtDevueltos otra = Robolectric.buildActivity(FrmArtDevueltos.class, i).setup().get();
        // A null here means the second entry opened no breakdown by itself.
        assertNull(shadowOf(otra).getNextStartedActivityForResult());
    }

    // ---- Issue 42 find 77 ----

    /**
     * "Articulos a Vender" of the imported orders, as FrmDocPedImpor's menu opens it (that screen loads no agent), on a
     * database whose agent is missing: Aceptar on "Error Cargando Agente" ends the notice, the screen's start returns and
     * Salir closes it.
     */
    @Test(timeout = 120000)
    public void articulosAVender_sinAgente_avisaYAbre() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // Removes every agent, so loading the agent fails.
            db.execSQL("DELETE FROM AGENTES");
        }
        FrmDocPedImpor p = Robolectric.buildActivity(FrmDocPedImpor.class).setup().get();
        // Menu item 0 of the imported orders opens the articles to sell, with PedImp set.
        shadowOf(p).clickMenuItem(0);
        Intent iv = shadowOf(p).getNextStartedActivityForResult().intent;
        assertTrue(iv.getBooleanExtra("PedImp", false));
        String[] aviso = new String[1];
        // Set up before the build, because the notice appears while the screen is starting. It
        // records the message and presses the neutral button to end the notice.
        Dialogos.luego(() -> {
            AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
            aviso[0] = shadowOf(a).getMessage().toString();
            a.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        });
        FrmArtVendidos av = Robolectric.buildActivity(FrmArtVendidos.class, iv).setup().get();
        assertEquals("Error Cargando Agente", aviso[0]);
        // After the notice, the screen stays open.
        assertFalse(av.isFinishing());
        // Salir is what closes it.
        av.findViewById(R.id.btnSalir).performClick();
        assertTrue(av.isFinishing());
    }
}
