/*
 * Exercises the Configuración menu's screens under Robolectric: erasing the database, the
 * parameters pager, choosing the agent, and choosing company and branch. Each test first builds a
 * database through base, then abre walks from FrmStart through FrmMenuConfig to the chosen
 * option's activity, keeping the two earlier screens in inicio and menu. Dialogos.pulsa answers a
 * confirmation before the click that raises it, and Dialogos.luego handles dialogs that appear
 * inside a click. Results are checked on the widgets, in the "parametros" shared preferences and
 * in the database file read back by consulta. receiveResult on inicio replays the menu's return to
 * the start screen.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritix.app.FrmConfigurarTest.opcion;
import static quaritix.app.FrmConfigurarTest.siguiente;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quaritix.beans.MdShared;

/** From Configuración: erase, parameters, agent, company. */
@RunWith(RobolectricTestRunner.class)
public class FrmMenuConfigTest {

    /** fcGenFun: [2]=1 daily visit; no centres [0], vehicles [17], sections [18]; lots [12] off. */
    static final String FUN = "0010000000000000000000000000000000000000";

    /**
     * Set by abre; tests deliver results to it to check how the start screen reacts once the menu
     * returns.
     */
    private FrmStart inicio;
    private FrmMenuConfig menu;

    @Before
    public void permisos() {
        AlmacenPrueba.permisos();
    }

    /** A database with agent 7 (no key) and agent 8 (key 999), both with a 1 in FUN[6]. */
    static SQLiteDatabase base(Object... general) throws Exception {
        // Writes the GENERAL row and two AGENTES rows and returns the database still open; each
        // caller closes it before any screen is opened.
        SQLiteDatabase db = BDPrueba.crea();
        // Six slots hold the default pairs, and the caller's pairs are copied after them, so a key
        // such as fiGenAge can appear twice; the tests that pass fiGenAge 9 expect the stored
        // agent not to exist.
        Object[] g = new Object[general.length + 6];
        g[0] = "fiGenAge"; g[1] = 7; g[2] = "fcGenFun"; g[3] = FUN; g[4] = "fcGenSelCli"; g[5] = "3";
        System.arraycopy(general, 0, g, 6, general.length);
        BDPrueba.general(db, g);
        // Agent 7 has an empty key and agent 8 the key 999; the agent test only saves after
        // choosing the second entry and typing 999.
        for (Object[] a : new Object[][] {{7, "PEREZ", ""}, {8, "GOMEZ", "999"}}) {
            BDPrueba.fila(db, "AGENTES", "fiAgeCod", a[0], "fcAgeNom", a[1], "fcAgeCla", a[2], "fcAgeCat", "2",
                    "fcAgePED", "1", "fcAgeNE", "0", "fcAgeFAC", "1", "fcAgeFUN", "0000001000");
        }
        return db;
    }

    private <T extends android.app.Activity> T abre(int pos, Class<T> cls) {
        // Opens Configuración from a new start screen and then the menu option at pos; siguiente
        // is given each screen in turn to reach the next one.
        inicio = Robolectric.buildActivity(FrmStart.class).setup().get();
        inicio.findViewById(R.id.Configuracion).performClick();
        menu = siguiente(inicio, FrmMenuConfig.class);
        opcion(menu, pos);
        return siguiente(menu, cls);
    }

    static View pagina(androidx.fragment.app.FragmentActivity a, Class<?> fragmento) {
        // Returns the root view of the first fragment of the given class; if there is none, the
        // test fails with the class name.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragmento.isInstance(f)) return f.getView();
        }
        throw new AssertionError(fragmento.getName());
    }

    static String consulta(String sql) {
        // Opens the same file the app uses, by the name MdShared builds from BDPrueba.LIC, EMI,
        // EMP and DEL, read-only so the check changes nothing.
        File f = new File(MdShared.NombreBDTotal(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL, RuntimeEnvironment.getApplication()));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            // The query must return a row: with none, moveToFirst is false and getString throws.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static String claveDelDia() {
        // Takes characters 1, 0, 3, 8 and 4 of dd/MM/yyyy: on 15/05/2024 these are '5', '1', '0',
        // '2', '5', giving "51025".
        String f = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        return "" + f.charAt(1) + f.charAt(0) + f.charAt(3) + f.charAt(8) + f.charAt(4);
    }

    @Test(timeout = 60000)
    public void borrado_conClaveDeGeneral() throws Exception {
        // The key 12345 fills the first 30 characters of fcGenVar2, padded with spaces, and the
        // app version fills the next 10.
        base("fcGenVar2", String.format("%-30s%-10s", "12345", MdShared.cshVerTeragest)).close();
        File carpeta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos");
        new File(carpeta, "usbemi.txt").createNewFile();
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("sdBD", true).commit();
        FrmInicializa borra = abre(1, FrmInicializa.class);
        EditText clave = borra.findViewById(R.id.etClave);
        // The day's key leaves the erase button off, while the key stored in GENERAL switches it
        // on.
        clave.setText(claveDelDia());
        assertFalse(borra.findViewById(R.id.button1).isEnabled());
        clave.setText("12345");
        assertTrue(borra.findViewById(R.id.button1).isEnabled());
        borra.findViewById(R.id.checkBox2).performClick();
        // Answers the erase confirmation in advance of the click that shows it.
        Dialogos.pulsa(R.id.btSi);
        borra.findViewById(R.id.button1).performClick();

        assertTrue(borra.isFinishing());
        // After erasing, the database file, usbemi.txt and the stored emitter are all gone.
        assertFalse(new File(carpeta, MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL)).exists());
        assertFalse(new File(carpeta, "usbemi.txt").exists());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("emisor", ""));
        // Replays FrmMenuConfig's return with request code 1, after which the start screen turns
        // Sincronización and Ventas off.
        shadowOf(inicio).receiveResult(new Intent(inicio, FrmMenuConfig.class), 1, null);
        assertFalse(inicio.findViewById(R.id.Sincronizacion).isEnabled());
        assertFalse(inicio.findViewById(R.id.Ventas).isEnabled());
    }

    @Test(timeout = 60000)
    public void parametros_fechaDeTrabajoYOrdenDeArticulos() throws Exception {
        SQLiteDatabase db = base("fcFecWork", "01/01/YYYY"); // a work date once saved short
        BDPrueba.fila(db, "RUTAS", "fiRutCod", 1, "fcRutNom", "Ruta 1");
        db.close();
        FrmVPParam param = abre(2, FrmVPParam.class);
        assertEquals("007/PEREZ", ((TextView) param.findViewById(R.id.tvCodAge)).getText().toString());
        assertEquals("01/01/YYYY", ((TextView) param.findViewById(R.id.etFecha)).getText().toString());
        // With that stored date, OK on page 1 is refused and the screen stays open.
        pagina(param, FrmParam1.class).findViewById(R.id.btnok).performClick();
        assertEquals("Fecha errónea", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(param.isFinishing());

        param.findViewById(R.id.btnfecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 4 is May, so the field reads 15/05/2024.
        fecha.updateDate(2024, 4, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/05/2024", ((TextView) param.findViewById(R.id.etFecha)).getText().toString());

        // Page 2: articles by description, saved after "¿Graba modificación?" Sí.
        ((ViewPager) param.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) param.findViewById(R.id.spOrdenArt)).setSelection(0);
        Dialogos.pulsa(R.id.btSi);
        pagina(param, FrmParam2.class).findViewById(R.id.btnok).performClick();
        // Saving page 2 returns the pager to page 0.
        assertEquals(0, ((ViewPager) param.findViewById(R.id.pager)).getCurrentItem());
        shadowOf(inicio).receiveResult(new Intent(inicio, FrmMenuConfig.class), 1, null);
        assertTrue(FrmStart.lshDescripcion);

        // Page 1 OK writes the work date and names route 1 after it.
        ((ViewPager) param.findViewById(R.id.pager)).setCurrentItem(0);
        pagina(param, FrmParam1.class).findViewById(R.id.btnok).performClick();
        assertTrue(param.isFinishing());
        assertEquals("15/05/2024", consulta("SELECT fcFecWork FROM GENERAL WHERE fiGenCod = 1"));
        assertEquals("Visita Diaria (15/05/2024)", consulta("SELECT fcRutNom FROM RUTAS WHERE fiRutCod = 1"));
    }

    /** The stored agent no longer exists: Parámetros still opens, without the agent's series. */
    @Test(timeout = 60000)
    public void parametros_agenteInexistente_abre() throws Exception {
        base("fiGenAge", 9).close();
        FrmVPParam param = abre(2, FrmVPParam.class);
        // Without the agent, the series title stays hidden and the screen is not closed.
        assertEquals(View.GONE, param.findViewById(R.id.tvTituS1).getVisibility());
        assertFalse(param.isFinishing());
    }

    @Test(timeout = 60000)
    public void agente_cambiaConSuClave() throws Exception {
        base().close();
        FrmAgentes ag = abre(3, FrmAgentes.class);
        ((Spinner) ag.findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText clave = ag.findViewById(R.id.etpassA);
        assertEquals(View.VISIBLE, clave.getVisibility());

        clave.setText("111");
        String[] aviso = new String[1];
        // Nested because the confirmation and then the error notice both appear during the save
        // click: the outer block answers Sí, and the inner one reads and closes the notice.
        Dialogos.luego(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
            Dialogos.luego(() -> {
                aviso[0] = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString();
                ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
            });
        });
        ag.findViewById(R.id.btnGrabar).performClick();
        assertEquals("Clave agente errónea", aviso[0]);
        assertFalse(ag.isFinishing());
        // A wrong key leaves GENERAL on agent 7.
        assertEquals("7", consulta("SELECT fiGenAge FROM GENERAL WHERE fiGenCod = 1"));

        clave.setText("999");
        Dialogos.pulsa(R.id.btSi);
        ag.findViewById(R.id.btnGrabar).performClick();
        assertTrue(ag.isFinishing());
        assertEquals("8", consulta("SELECT fiGenAge FROM GENERAL WHERE fiGenCod = 1"));
    }

    /** The stored agent no longer exists: the screen stays open and the agent chosen is saved. */
    @Test(timeout = 60000)
    public void agente_guardadoInexistente_seEligeOtro() throws Exception {
        base("fiGenAge", 9).close();
        FrmAgentes ag = abre(3, FrmAgentes.class);
        // Lets the screen finish loading with an agent it cannot find; it must not close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ag.isFinishing());
        Dialogos.pulsa(R.id.btSi);
        ag.findViewById(R.id.btnGrabar).performClick();
        assertTrue(ag.isFinishing());
        // Saving without picking another entry stores agent 7 in place of the missing 9.
        assertEquals("7", consulta("SELECT fiGenAge FROM GENERAL WHERE fiGenCod = 1"));
    }

    @Test(timeout = 60000)
    public void empresa_cambiaEmpresaYDelegacion() throws Exception {
        SQLiteDatabase db = base();
        // Two companies; the second has branch 3, so selecting it changes both stored values.
        BDPrueba.fila(db, "EMPRESAS", "fiEmpEmpresa", 1, "fiEmpDelegacion", 0, "fcEmpNomFis", "Norte");
        BDPrueba.fila(db, "EMPRESAS", "fiEmpEmpresa", 2, "fiEmpDelegacion", 3, "fcEmpNomFis", "Sur");
        db.close();
        FrmEmpresa emp = abre(5, FrmEmpresa.class);
        Spinner sp = emp.findViewById(R.id.spinner1);
        assertTrue(sp.isEnabled());
        sp.setSelection(1);
        Dialogos.pulsa(R.id.btSi);
        emp.findViewById(R.id.btnGrabar).performClick();
        assertTrue(emp.isFinishing());
        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // Company 2 and branch 3 are stored zero-padded, to three and two digits respectively.
        assertEquals("002", p.getString("empresa", ""));
        assertEquals("03", p.getString("delegacion", ""));
    }
}
