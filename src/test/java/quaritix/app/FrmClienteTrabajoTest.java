/*
 * Robolectric tests of screens opened from a client's sale: office notifications, surveys, sales
 * targets, deposits and lent equipment. The setup reuses FrmCobrosRiesgoTest's data; abre opens
 * the same database read-write, and sql and fila write through short-lived connections. menu
 * drives the sale screen to a menu item and returns the Intent it started, which each test passes
 * to Robolectric.buildActivity. espera polls the main looper for work finished elsewhere, and the
 * notification test also starts an in-process office server that the @After method stops.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the client's sale (FrmVentas menus): notifications, surveys, sales targets, deposits and lent equipment. */
@RunWith(RobolectricTestRunner.class)
public class FrmClienteTrabajoTest {
    /**
     * Same client code as the risk tests, so rows added here join the client their setup created.
     */
    static final String CLI = FrmCobrosRiesgoTest.CLI;
    /**
     * Only the notifications test starts a server; in the other tests it stays null, which is why
     * para checks before stopping.
     */
    private servidor.Oficina oficina;

    @Before
    public void datos() throws Exception {
        new FrmCobrosRiesgoTest().datos();
    }

    @After
    public void para() {
        // Stops the server so it does not outlive its test.
        if (oficina != null) oficina.stop();
    }

    /**
     * Builds the same path as FrmCobrosRiesgoTest.abre but opens it read-write, so the helpers
     * below can insert and update.
     */
    static SQLiteDatabase abre() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MiBaseDeDatos/"
                + quaritix.beans.MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Each call opens and closes its own connection, so none stays open while the screen under
     * test uses the database; args bind to ? placeholders in order.
     */
    static void sql(String sql, Object... args) {
        try (SQLiteDatabase db = abre()) {
            db.execSQL(sql, args);
        }
    }

    /**
     * cv alternates column names and values, passed on as they are to BDPrueba.fila.
     */
    static void fila(String tabla, Object... cv) {
        try (SQLiteDatabase db = abre()) {
            BDPrueba.fila(db, tabla, cv);
        }
    }

    /** FrmStart → Ventas → client → the FrmVentas menu item; the screen it starts. */
    static Intent menu(int id) {
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        android.view.MenuItem item = shadowOf(v).getOptionsMenu().findItem(id);
        // Fails if the menu hides or disables the item, instead of clicking one the user could not
        // reach.
        assertTrue(item.isVisible() && item.isEnabled());
        shadowOf(v).clickMenuItem(id);
        // Returns the Intent the click started; if nothing was started it is null, and the
        // callers' getComponent calls fail.
        return shadowOf(v).getNextStartedActivity();
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about 10 seconds, running the main looper each
     * round so callbacks posted by background work are delivered; the final assert fails if the
     * condition never held.
     */
    static void espera(java.util.function.BooleanSupplier hecho) throws InterruptedException {
        for (int k = 0; k < 200 && !hecho.getAsBoolean(); k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(hecho.getAsBoolean());
    }

    /** The office's notes for the client, read through pWSNotificaciones; one annulled by a long press. */
    @Test(timeout = 60000)
    public void notificacionesDelClienteYAnulaUna() throws Exception {
        oficina = new servidor.Oficina();
        oficina.start(0, 0, new java.io.File("target/oficina-clitrabajo"), "u", "p", null);
        // Points the app at the local server: web service on, loopback host, and the port read
        // back from the server; commit writes synchronously, so the screen sees the values when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putBoolean("tieneWS", true).putString("externa", "127.0.0.1").putString("puertoWS", "" + oficina.getPuertoWS()).commit();
        sql("UPDATE AGENTES SET fcAgeVarWS = '01110000000000000000'");
        fila("EEGENERAL", "fiEENum", 1);
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", "5"); n.put("tipo", "NT"); n.put("cliente", CLI); n.put("de", "0");
        n.put("permiteanu", "1"); n.put("matado", "0"); n.put("mensaje", "Cobrar factura pendiente");
        // The notes go straight into the server's in-memory store and the test keeps the map
        // references, so it can later see the server set matado.
        oficina.getAlmacen().notificaciones.add(n);
        // A copy, so changing its id and message leaves n untouched.
        Map<String, String> otra = new LinkedHashMap<>(n);
        otra.put("id", "6"); otra.put("mensaje", "Revisar tarifa");
        oficina.getAlmacen().notificaciones.add(otra);

        Intent i = menu(R.id.action_notificaciones);
        assertEquals(FrmNotificaciones.class.getName(), i.getComponent().getClassName());
        FrmNotificaciones f = Robolectric.buildActivity(FrmNotificaciones.class, i).setup().get();
        ListView nt = f.findViewById(R.id.lvNT);
        // Waits until the list, filled after the server call, holds the 3 rows the screen shows
        // for these two notes.
        espera(() -> nt.getAdapter() != null && nt.getAdapter().getCount() == 3);
        // populateItems lays out the child views so getChildAt returns them.
        shadowOf(nt).populateItems();
        // Calls the long-press listener directly on position 1, the row that stands for n, since n
        // is the note found annulled below.
        nt.getOnItemLongClickListener().onItemLongClick(nt, nt.getChildAt(1), 1, 1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        // Waits for the server to mark the note annulled, confirming the request reached it.
        espera(() -> "1".equals(n.get("matado")));
        assertEquals("0", otra.get("matado"));   // only the one annulled
    }

    /** Two pending surveys for the client: typing it opens the list; the first one opens FrmEncuesta. */
    static FrmEncuesta encuesta() {
        fila("ENCUESTASPREG", "fiEncPCodigo", 3, "fcEncPNombre", "SATISFACCION", "fiEncPNumNivel", 2,
                "fcEncPPreg1", "Le gusta el servicio", "fiEncPNumResPreg1", 2, "fiEncPTipoResPreg1", 1,
                "fcEncPPreg1Resp1", "SI", "fcEncPPreg1Resp2", "NO", "fiEncPRespEnlace2", 1,
                "fcEncPPreg2", "Que valora", "fiEncPNumResPreg2", 2, "fiEncPTipoResPreg2", 1,
                "fcEncPPreg2Resp1", "PRECIO", "fcEncPPreg2Resp2", "CALIDAD");
        fila("ENCUESTASRESP", "fiEncRCodigo", 3, "fcEncRNombre", "SATISFACCION", "fcEncRCliente", CLI);
        fila("ENCUESTASRESP", "fiEncRCodigo", 4, "fcEncRNombre", "OTRA", "fcEncRCliente", CLI);
        FrmVPVentas v = FrmCobrosRiesgoTest.ventasConCliente();
        // Only checks that the menu item is visible; the list screen was already started by typing
        // the client.
        assertTrue(shadowOf(v).getOptionsMenu().findItem(R.id.action_encuestas).isVisible());
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(FrmEncuestasCli.class.getName(), i.getComponent().getClassName());
        FrmEncuestasCli l = Robolectric.buildActivity(FrmEncuestasCli.class, i).setup().get();
        ListView lv = l.findViewById(R.id.lvlineas);
        // Both pending responses are listed.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        i = shadowOf(l).getNextStartedActivity();
        FrmEncuesta e = Robolectric.buildActivity(FrmEncuesta.class, i).setup().get();
        assertEquals("Le gusta el servicio", ((TextView) e.findViewById(R.id.tvPregunta1)).getText().toString());
        ((Spinner) e.findViewById(R.id.sp1r1)).setSelection(1);
        // Runs the selection callback that shows question 2.
        shadowOf(Looper.getMainLooper()).idle();
        // answer SI links to question 2
        assertEquals(View.VISIBLE, e.findViewById(R.id.lyPreg2).getVisibility());
        return e;
    }

    /** The answers go to the client's ENCUESTASRESP row, marked answered. */
    @Test(timeout = 60000)
    public void encuestaContestadaSeGraba() {
        FrmEncuesta e = encuesta();
        ((Spinner) e.findViewById(R.id.sp2r1)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        e.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT fcEncRPreg1Resp1, fcEncRPreg2Resp1, fiEncRActualizada"
                + " FROM ENCUESTASRESP WHERE fiEncRCodigo = 3", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SI", c.getString(0));
            assertEquals("CALIDAD", c.getString(1));
            // fiEncRActualizada 1 marks the response as answered.
            assertEquals(1, c.getInt(2));
        }
        assertTrue(e.isFinishing());
    }

    /** The question the first answer opens must be answered: nothing is saved without it. */
    @Test(timeout = 60000)
    public void preguntaEnlazadaSinContestarNoGraba() {
        FrmEncuesta e = encuesta();
        e.findViewById(R.id.btnOK).performClick();
        assertEquals("No ha contestado a la pregunta 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT 1 FROM ENCUESTASRESP WHERE fiEncRActualizada = 1", null)) {
            assertEquals(0, c.getCount());
        }
        // The screen stays open so the user can answer question 2.
        assertTrue(!e.isFinishing());
    }

    /** Seguimiento Objetivos → the sales target (type 1): figures, days left and the pie of done/left. */
    @Test(timeout = 60000)
    public void objetivoDeVentasConSuGrafico() {
        // Worked numbers: target 800, achieved 280, 35 percent; 20 working days with 7 worked
        // leaves 13; the daily target of 40 is both 800 / 20 and (800 − 280) / 13, so this data
        // cannot tell which formula the screen uses.
        fila("OBJETIVOS", "fiObj_Ind", 1, "fcObjTip", "1", "fdObjObjetivo", 800.0, "fdObjActual", 280.0, "fdObjPor", 35.0,
                "fiObjDiasLab", 20, "fiObjDiasJob", 7);
        // Replaces the first four characters of fcGenVarios with '0001' and keeps the rest; with
        // this, the sales button is enabled and btdn is not, as asserted below.
        sql("UPDATE GENERAL SET fcGenVarios = '0001' || substr(fcGenVarios, 5)");
        // Menu item 13 opens the target chooser.
        Intent i = menu(13);
        assertEquals(FrmEligeObjetivos.class.getName(), i.getComponent().getClassName());
        FrmEligeObjetivos el = Robolectric.buildActivity(FrmEligeObjetivos.class, i).setup().get();
        assertTrue(el.findViewById(R.id.btventas).isEnabled());
        assertTrue(!el.findViewById(R.id.btdn).isEnabled());
        el.findViewById(R.id.btventas).performClick();
        // The Intent the sales button started opens FrmObjetivos for the type-1 target.
        FrmObjetivos o = Robolectric.buildActivity(FrmObjetivos.class, shadowOf(el).getNextStartedActivity()).setup().get();
        assertEquals("Objetivo: 800.00", ((TextView) o.findViewById(R.id.tvObjObjetivo)).getText().toString());
        assertEquals("Conseguido: 280.00", ((TextView) o.findViewById(R.id.tvObjConseguido)).getText().toString());
        assertEquals("Dias Restantes: 13", ((TextView) o.findViewById(R.id.tvdiasrestantes)).getText().toString());
        assertEquals("Obj.Diario: 40.00", ((TextView) o.findViewById(R.id.tvobjdiario)).getText().toString());
        com.github.mikephil.charting.charts.PieChart pie = o.findViewById(R.id.pieChart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // Entry 0 is the 35 percent done and entry 1 the 65 left, which is 100 − 35.
        assertEquals(35f, pie.getData().getDataSet().getEntryForIndex(0).getValue(), 0.01f);
        assertEquals(65f, pie.getData().getDataSet().getEntryForIndex(1).getValue(), 0.01f);
    }

    /** Depositos Cliente → Insertar → a deposit article and its quantity saved in DEPOCLI; Medios Cedidos lists the lent equipment. */
    @Test(timeout = 60000)
    public void depositoNuevoYMediosCedidos() {
        // A single article, so the chooser lists exactly one row.
        fila("ARTICULOS", "fcArtCodigo", "CAJA1", "fiArtPrese", 0, "fcArtDes", "CAJA PLASTICO", "fcArtRes", "CAJA", "fcArtTipArt", "4");
        // Lent equipment for the client, listed later on the Medios screen.
        fila("MEDIOS", "fiMc_Ind", 1, "fcMcCli", CLI, "fcMcCod", "NEV01", "fcMcMode", "FRIGO 200", "fcMcNom", "NEVERA EXPOSITOR");
        Intent i = menu(6);
        assertEquals(FrmDepoCli.class.getName(), i.getComponent().getClassName());
        FrmDepoCli d = Robolectric.buildActivity(FrmDepoCli.class, i).setup().get();
        // Insertar starts the article chooser, whose Intent is kept to route its result back.
        d.findViewById(R.id.btninsertar).performClick();
        Intent elige = shadowOf(d).getNextStartedActivity();
        FrmDepoCliConsuArt a = Robolectric.buildActivity(FrmDepoCliConsuArt.class, elige).setup().get();
        ListView arts = a.findViewById(R.id.listView1);
        assertEquals(1, arts.getAdapter().getCount());
        arts.performItemClick(null, 0, 0);
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dlg.findViewById(R.id.etCan)).setText("3");
        // Confirming the quantity of 3 finishes the chooser with a result.
        dlg.findViewById(R.id.btSi).performClick();
        assertTrue(a.isFinishing());
        // Robolectric does not pass results between activities built separately, so the chooser's
        // result is handed to the deposits screen by hand; it then lists the new deposit.
        shadowOf(d).receiveResult(elige, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(1, ((ListView) d.findViewById(R.id.listView1)).getAdapter().getCount());
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT fcDepCli, fcDepArt, fdDepCan, fiDepRegularizado, fcDepAltaTerminal FROM DEPOCLI", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CLI, c.getString(0));
            assertEquals("CAJA1", c.getString(1).trim());
            assertEquals(3.0, c.getDouble(2), 0.001);
            assertEquals(1, c.getInt(3));
            assertEquals("1", c.getString(4));
            // Exactly one DEPOCLI row, so the insert was not repeated.
            assertEquals(1, c.getCount());
        }

        // Menu item 8 opens FrmMedios, which lists the one MEDIOS row.
        i = menu(8);
        assertEquals(FrmMedios.class.getName(), i.getComponent().getClassName());
        FrmMedios m = Robolectric.buildActivity(FrmMedios.class, i).setup().get();
        assertEquals(1, ((ListView) m.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** A deposit not yet regularised, with a fianza and no quantity, shows the fianza once. */
    @Test(timeout = 60000)
    public void depositoSinRegularizar_fianzaUnaVez() {
        // A deposit with no quantity, a fianza of 2 and not regularised.
        fila("DEPOCLI", "fcDepCli", CLI, "fiDepDE", 0, "fcDepArt", "CAJA1", "fiDepPress", 0, "fcDepNom", "CAJA PLASTICO",
                "fdDepCan", 0.0, "fdDepFia", 2.0, "fiDepRegularizado", 0);
        FrmDepoCli d = Robolectric.buildActivity(FrmDepoCli.class, menu(6)).setup().get();
        ListView lv = d.findViewById(R.id.listView1);
        // Renders row 0 straight from the adapter, with no layout, and reads its tvInfo text
        // through another test class's helper.
        String info = FrmFichaRentaTest.texto(lv.getAdapter().getView(0, null, lv), R.id.tvInfo);
        // indexOf equals lastIndexOf only when "Fianza" occurs once; the text is the failure
        // message so a wrong result shows what was drawn.
        assertTrue(info, info.startsWith(" Fianza : 2") && info.indexOf("Fianza") == info.lastIndexOf("Fianza"));
    }
}
