/*
 * Robolectric tests for collecting a client's pending receivables and viewing its risk and overdue
 * items, plus helpers other test classes reuse. The setup builds a fresh database with agent 7,
 * client CLI with risk limits, and one invoice due 60 days ago, then ceros fills empty text
 * columns with zeros. ventasConCliente drives FrmStart to the sale screen and types the client;
 * desdeLaPaginaDelCliente then moves the pager to the client page and presses a button, returning
 * the Intent it started. abre is read-only, so tests that write reopen its path read-write.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Collecting a client's pending receivables, and the client's risk and overdue items. */
@RunWith(RobolectricTestRunner.class)
public class FrmCobrosRiesgoTest {
    /**
     * The client code used in every seeded row and assertion; other test classes reuse it.
     */
    static final String CLI = "4300000000";

    @Before
    public void datos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlmacenPrueba.permisos();
        // Other classes' setups call this method too, so they get the same data.
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenNomFiscal", "Distribuciones Norte", "fiGenEje", 2024);
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", "1000000000");
        BDPrueba.fila(db, "USUARIOS", "fcUsuCod", "PEREZ", "fiUsuAgente", 7);
        // Worked numbers: albaranes of 150 against a limit of 100 is the 50.00 excess shown on the
        // risk screen, and 30 days allowed against the invoice's 60 makes it overdue.
        BDPrueba.fila(db, "CLIENTES", "fcCliCod", CLI, "fcCliNomFis", "BAR PEPE SL", "fcCliNomCom", "BAR PEPE",
                "fdCliRiesgo", 100.0, "fdRieAlb", 150.0, "fiCliMaxDias", 30);
        // an invoice due 60 days ago: 120,50 pending
        BDPrueba.fila(db, "PCOB", "fiPco_Ind", 1, "fcPcoCod", CLI, "fiPcoEje", 2024, "fcPcoSer", "A", "fdPcoNum", 15.0,
                "fcPcoDocum", "FRA A-15", "fdPcoDocImp", 120.5, "fdPcoDeb", 120.5, "fcPcoFeV", fecha(-60),
                "fcPcoFea", "01/01/2024", "fiPcoAge", 7, "fcPcoDOS", "0", "fcPcoTip", "F");
        // Run after the inserts, since only existing rows with '' values are changed.
        ceros(db, "GENERAL");
        ceros(db, "AGENTES");
        ceros(db, "CLIENTES");
        // Closed so each activity opens its own connection.
        db.close();
    }

    /** yyyyMMdd, dias from today. */
    static String fecha(int dias) {
        // Calendar.add carries across month and year ends, so fecha(-60) is 60 calendar days
        // before today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        // Locale.ROOT keeps the digits ASCII whatever the test machine's locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(c.getTime());
    }

    /** The server fills its flag strings: every text column left '' becomes a run of '0'. */
    static void ceros(SQLiteDatabase db, String tabla) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tabla + ")", null)) {
            while (c.moveToNext()) {
                String tipo = c.getString(2).toLowerCase();
                // The type is matched after lowercasing, so CHAR, VARCHAR and TEXT all qualify;
                // "%0100d" of 0 is 100 '0' characters, and only values exactly '' change, so
                // strings seeded above stay.
                if (tipo.contains("char") || tipo.contains("text"))
                    db.execSQL("UPDATE " + tabla + " SET " + c.getString(1) + " = ? WHERE " + c.getString(1) + " = ''",
                            new Object[]{String.format("%0100d", 0)});
            }
        }
    }

    /**
     * Read-only, so an activity's writes cannot clash with it; callers that write reopen getPath()
     * read-write.
     */
    static SQLiteDatabase abre() {
        return SQLiteDatabase.openDatabase(new java.io.File(new java.io.File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(null), "MiBaseDeDatos"), quaritix.beans.MdShared.FormaNombreBD(BDPrueba.LIC,
                BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Returns the first fragment currently held that is an instance of c, or null if the pager has
     * not created that page yet.
     */
    static <T extends Fragment> T pagina(FrmVPVentas v, Class<T> c) {
        for (Fragment f : v.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    static FrmVPVentas ventasConCliente() {
        // Every call builds a new FrmStart and FrmVPVentas, so each caller starts from a fresh
        // screen.
        FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().get();
        a.findViewById(R.id.Ventas).performClick();
        FrmVPVentas v = Robolectric.buildActivity(FrmVPVentas.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Idling lets the pager create its FrmVentas page before pagina looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        EditText et = pagina(v, FrmVentas.class).getView().findViewById(R.id.etCodigoCli);
        // Focusing, typing and sending Enter loads the client the way the keyboard would; the idle
        // afterwards runs what Enter posts.
        et.requestFocus();
        et.setText(CLI);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /** FrmStart → Ventas → client typed on FrmVentas → client page (FrmVentas2) → the given button. */
    static Intent desdeLaPaginaDelCliente(int boton) {
        FrmVPVentas v = ventasConCliente();
        ((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager attach page 2, FrmVentas2, before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        pagina(v, FrmVentas2.class).getView().findViewById(boton).performClick();
        // getNextStartedActivity returns the Intent and removes it, so each call sees only what
        // its own click started.
        return shadowOf(v).getNextStartedActivity();
    }

    @Test(timeout = 60000)
    public void cobraElPendienteDesdeLaPaginaDelCliente() {
        Intent i = desdeLaPaginaDelCliente(R.id.button1);
        assertEquals(FrmPendCobro.class.getName(), i.getComponent().getClassName());
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, i).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        // One row: the single pending invoice.
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).populateItems();
        // Ticking the pay box marks the invoice for full payment.
        lv.getChildAt(0).findViewById(R.id.chkPag).performClick();
        // Arranged before OK, so the confirmation that OK raises is answered with Si.
        Dialogos.pulsa(R.id.btSi);
        pc.findViewById(R.id.btnOK).performClick();
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT fcCobCod, fdCobCobrado, fdCobEfectivo FROM COBROS", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CLI, c.getString(0));
            // The full 120.50 is collected, all of it in cash.
            assertEquals(120.5, c.getDouble(1), 0.001);
            assertEquals(120.5, c.getDouble(2), 0.001);
        }
        assertTrue(pc.isFinishing());
    }

    /** The client is on the route two days, with an incident on one: collecting marks both and keeps that incident. */
    @Test(timeout = 60000)
    public void cobroMarcaCadaDiaDeRutaSinPerderSusMarcas() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The client appears on route 3 on days 1 and 4; on day 1 the third flag character is
            // already set.
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 1, "fiOrdRuta", 3, "fiOrdOrden", 5, "fcOrdCli", CLI, "fiOrdDE", 0,
                    "fcOrdDiaSem", "1", "fcOrdSwVis", "0010000000");
            BDPrueba.fila(db, "ORDRUT", "fiOrd_Ind", 2, "fiOrdRuta", 3, "fiOrdOrden", 5, "fcOrdCli", CLI, "fiOrdDE", 0,
                    "fcOrdDiaSem", "4", "fcOrdSwVis", "0000000000");
        }
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, desdeLaPaginaDelCliente(R.id.button1)).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.chkPag).performClick();
        Dialogos.pulsa(R.id.btSi);
        pc.findViewById(R.id.btnOK).performClick();
        // Ordered by fcOrdDiaSem so day 1 comes first; each row gains '1' in the second character,
        // and day 1 keeps its third, giving 0110000000 and 0100000000.
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT fcOrdSwVis FROM ORDRUT ORDER BY fcOrdDiaSem", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("0110000000", c.getString(0));
            assertTrue(c.moveToNext());
            assertEquals("0100000000", c.getString(0));
        }
    }

    /** The row's dialog: 50 paid, 80 in cash, Si: cash over what is paid is refused. */
    @Test(timeout = 60000)
    public void efectivoMayorQueLoPagado_seRechaza() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A high fdGenMaxEfe keeps that setting from being what refuses the 80.
            db.execSQL("UPDATE GENERAL SET fdGenMaxEfe = 1000");
        }
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, desdeLaPaginaDelCliente(R.id.button1)).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        shadowOf(lv).populateItems();
        // Clicking the row with its view opens the row's payment dialog.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText4)).setText("50");
        ((EditText) d.findViewById(R.id.editText5)).setText("80");
        String[] aviso = new String[1];
        // Queued before Si is pressed; when the warning shows, it records the text and closes the
        // warning.
        Dialogos.luego(() -> {
            android.app.Dialog a = ShadowDialog.getLatestDialog();
            aviso[0] = ((TextView) a.findViewById(R.id.tvMsj1)).getText().toString();
            a.findViewById(R.id.btAceptar).performClick();
        });
        d.findViewById(R.id.btSi).performClick();
        assertEquals("Importe EFECTIVO erróneo", aviso[0]);
        // The row dialog stays open so the amounts can be corrected.
        assertTrue(d.isShowing());
    }

    @Test(timeout = 60000)
    public void riesgoYVencidosDesdeLaPaginaDelCliente() {
        Intent i = desdeLaPaginaDelCliente(R.id.button2);
        FrmRiesgos r = Robolectric.buildActivity(FrmRiesgos.class, i).setup().get();
        // albaranes 150 against a limit of 100
        assertEquals("50.00", ((TextView) r.findViewById(R.id.text15)).getText().toString());
        // the invoice 60 days past due, against 30 days allowed
        assertEquals(View.VISIBLE, r.findViewById(R.id.btnInfo).getVisibility());
        r.findViewById(R.id.btnInfo).performClick();
        // btnInfo starts the list of overdue items.
        FrmListaPcob l = Robolectric.buildActivity(FrmListaPcob.class, shadowOf(r).getNextStartedActivity()).setup().get();
        ListView lv = l.findViewById(R.id.listView1);
        shadowOf(lv).populateItems();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("FRA A-15", ((TextView) lv.getChildAt(0).findViewById(R.id.tvDescripcion)).getText().toString());
    }

    /** A second invoice, due 5 days ago, read after the overdue one: not listed as overdue. */
    @Test(timeout = 60000)
    public void soloLosVencidosEnLaLista() {
        // A second invoice, due 5 days ago, which is within the 30 days allowed.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            BDPrueba.fila(db, "PCOB", "fiPco_Ind", 2, "fcPcoCod", CLI, "fiPcoEje", 2024, "fcPcoSer", "A", "fdPcoNum", 16.0,
                    "fcPcoDocum", "FRA A-16", "fdPcoDocImp", 80.0, "fdPcoDeb", 80.0, "fcPcoFeV", fecha(-5),
                    "fcPcoFea", "01/01/2024", "fiPcoAge", 7, "fcPcoDOS", "0", "fcPcoTip", "F");
        }
        FrmRiesgos r = Robolectric.buildActivity(FrmRiesgos.class, desdeLaPaginaDelCliente(R.id.button2)).setup().get();
        r.findViewById(R.id.btnInfo).performClick();
        FrmListaPcob l = Robolectric.buildActivity(FrmListaPcob.class, shadowOf(r).getNextStartedActivity()).setup().get();
        // Only the 60-day invoice is listed.
        assertEquals(1, ((ListView) l.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** Risk exceeded with the client's level 4: Si only with the key; with it the sale goes on, audited. */
    @Test(timeout = 60000)
    public void riesgoExcedidoPideClave() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // An accumulated risk of 150 against the limit of 100, with warning level 4.
            db.execSQL("UPDATE CLIENTES SET fdCliRiesAcum = 150, fiCliAvisoRiesgo = 4");
        }
        FrmVPVentas v = ventasConCliente();
        boolean[] conOtra = new boolean[1];
        // Runs when the risk dialog shows: typing 12345 must leave Si disabled; then XXXXX is
        // typed and Si pressed, which the audit row below shows was accepted.
        Dialogos.luego(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            EditText clave = d.findViewById(R.id.etClave);
            clave.setText("12345");
            conOtra[0] = d.findViewById(R.id.btSi).isEnabled();
            clave.setText("XXXXX");
            d.findViewById(R.id.btSi).performClick();
        });
        // Confirming the client on the sale screen runs the risk check that opens the dialog.
        pagina(v, FrmVentas.class).getView().findViewById(R.id.btnOK).performClick();
        assertEquals(false, conOtra[0]);
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery("SELECT fiAudCodigo, fcAudCliente, fcAudCom FROM AUDITORIA", null)) {
            assertTrue(c.moveToFirst());
            // The granted risk is logged under code 984 for the client.
            assertEquals(984, c.getInt(0));
            assertEquals(CLI, c.getString(1));
            assertEquals("RIESGO CONCEDIDO", c.getString(2));
        }
    }

    // --- issue 42, helper C: GestorCliente ---

    /** One document allowed and one already counted; an order made here earlier is not counted again: no "Exc.Doc" risk notice. */
    @Test(timeout = 60000)
    public void pedidoHechoAqui_noCuentaComoDocumentoPendiente() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Zero money and day limits leave the document count as the only check: one allowed
            // and one already counted.
            db.execSQL("UPDATE CLIENTES SET fdCliRiesgo = 0, fiCliMaxDias = 0, fiCliMaxDoc = 1, fiRieDocAcum = 1, fiCliAvisoRiesgo = 0");
            // An order for the client on this terminal, which must not be counted a second time.
            BDPrueba.fila(db, "PEDIDOSCAB", "fiPedCab_Ind", 1, "fcPedido", "PV2024000001", "fcDocDoc", "Pedido", "fcTipoDoc", "V",
                    "fcCliente", CLI, "fiDE", 0);
        }
        FrmVPVentas v = ventasConCliente();
        pagina(v, FrmVentas.class).getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every shown dialog is checked; one without tvMsj1 passes, and the message text is the
        // failure message.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.tvMsj1);
            assertTrue(t == null ? "" : t.getText().toString(), t == null || !t.getText().toString().contains("Exc.Doc"));
        }
    }
}
