package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quaritix.beans.MdShared;

/** Shared setup of the truck-warehouse tests: a database with an agent who works the truck, and dialog taps. */
final class AlmacenPrueba {
    static final String ART = "ART1";

    private AlmacenPrueba() {}

    static void permisos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Creates the content providers the manifest lists, as Android does when the app's process starts (Robolectric creates none). */
    @SuppressWarnings("unchecked")
    static void proveedores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /** FileProvider keeps the roots of the first test's storage folder: a test that hands out a file has its own. */
    static void raicesDeFileProvider() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** GENERAL for agent 7 in the given mode (fcGenPlus[9]), agent 7 with truck work, warehouse 1, article ART1 with 5 in stock. */
    static SQLiteDatabase base(String modo) throws Exception {
        SQLiteDatabase db = BDPrueba.crea();
        BDPrueba.general(db, "fiGenAge", 7, "fcGenNomFiscal", "Distribuciones Norte",
                "fcGenPlus", "000000000" + modo + "000000000000000000000000000000",
                "fcGenFun", String.format("%50s", "").replace(' ', '0'), "fcGenVarios", String.format("%-60s", "").replace(' ', '0'),
                "fiGenDeciCan", 2, "fiGenDeciPre", 2, "fiGenDeciDto", 2, "fiGenDeciPV", 2);
        String ceros = String.format("%50s", "").replace(' ', '0');
        BDPrueba.fila(db, "AGENTES", "fiAgeCod", 7, "fcAgeNom", "PEREZ", "fcAgeFAC", "1" + ceros,
                "fcAgeREC", "1" + ceros, "fcAgeFUN", ceros, "fcAgeIMP", ceros, "fcAgeLIN", ceros, "fcAgePED", ceros,
                "fcAgeCOB", ceros, "fcAgeNE", ceros, "fcAgeCAM", ceros,
                "fcAgeVar", "00000000000000000000000000001000000000000000000000");
        BDPrueba.fila(db, "NOMALMACENES", "fiNalAlmacen", 1, "fcNalNombre", "CENTRAL");
        BDPrueba.fila(db, "ARTICULOS", "fiArt_Ind", 1, "fcArtCodigo", ART, "fcArtDes", "AGUA 1L", "fcArtRes", "AGUA",
                "fiArtSituacion", 1, "fdArtMult", 1.0, "fdArtUndCom", 6.0, "fdArtUndCsm", 1.0);
        BDPrueba.fila(db, "ALMACEN", "fiAlm_Ind", 1, "fcAlmCod", ART, "fiAlmPres", 0, "fcAlmDOS", "0", "fdAlmCan", 20.0, "fdAlmUni", 0);
        return db;
    }

    /** ART1 packed at two levels: envase ENV1 (tare 0.5) in the warehouse level, ENV2 (tare 0.25) in the base one. */
    static void dosEnvases() {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE ARTICULOS SET fcArtEAlm = 'ENV1', fcArtEBas = 'ENV2' WHERE fcArtCodigo = 'ART1'");
        BDPrueba.fila(db, "ARTICULOS", "fiArt_Ind", 2, "fcArtCodigo", "ENV1", "fcArtDes", "CAJA", "fdArtTara", 0.5);
        BDPrueba.fila(db, "ARTICULOS", "fiArt_Ind", 3, "fcArtCodigo", "ENV2", "fcArtDes", "PALET", "fdArtTara", 0.25);
        db.close();
    }

    /** ART1 weighed (type 2) and packed in ENV1/ENV2 (dosEnvases), so the line dialog shows the tare. */
    static void aPesoConEnvases() {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2' WHERE fcArtCodigo = 'ART1'");
        db.close();
        dosEnvases();
    }

    /** In the line dialog: the weight typed, then Enter, which adds the weighing to the total; the net it shows. */
    static String pesa(Dialog linea, String kilos) {
        EditText peso = linea.findViewById(R.id.editText6);
        peso.requestFocus();
        peso.setText(kilos);
        peso.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        return ((EditText) linea.findViewById(R.id.editText12)).getText().toString().trim();
    }

    /** ART1 weighed, with an approximate unit weight of 0.5. */
    static void aPeso() {
        SQLiteDatabase db = abre();
        db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2', fcArtGesUnd = '1', fdArtPesAp = 0.5 WHERE fcArtCodigo = 'ART1'");
        db.close();
    }

    /** In the line dialog just opened: "2.5" typed in units on the phone keypad, then Enter; the line stays open. */
    static void unidadesConDecimal() {
        idle();
        Dialog linea = ShadowDialog.getLatestDialog();
        EditText und = linea.findViewById(R.id.editText5);
        und.requestFocus();
        und.setText("2.5");
        und.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("2,5", und.getText().toString());
        assertTrue(linea.isShowing());
    }

    static SQLiteDatabase abre() {
        File f = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos"),
                MdShared.FormaNombreBD(BDPrueba.LIC, BDPrueba.EMI, BDPrueba.EMP, BDPrueba.DEL));
        return SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static double numero(String sql) {
        try (SQLiteDatabase db = abre(); Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    /** The start screen, which sets the identification the other screens open the database with. */
    static FrmStart inicio() {
        return Robolectric.buildActivity(FrmStart.class).setup().get();
    }

    /** FrmStart → options menu "Almacen Camión" → FrmMenuAlmacen. */
    static FrmMenuAlmacen menuAlmacen() {
        FrmStart start = inicio();
        shadowOf(start).clickMenuItem(0);
        return Robolectric.buildActivity(FrmMenuAlmacen.class, siguiente(start)).setup().get();
    }

    static Intent siguiente(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) throw new AssertionError("no screen started from " + a.getClass().getSimpleName());
        return i;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The e-mail button of a printer screen whose PDF stops on an unreadable logo.jpg: the load, then the PDF task; its error shows and no viewer opens the unfinished file. */
    static void pdfConLogoIlegible(Activity frm, LinkedBlockingQueue<Runnable> tareas) throws Exception {
        frm.findViewById(R.id.imgmail).performClick();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the load
        idle();
        Throwable fallo = Dialogos.enHilo(tareas.poll(10, TimeUnit.SECONDS));   // the PDF
        idle();
        assertNull(fallo == null ? "" : String.valueOf(fallo.getCause()), fallo);
        String aviso = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(aviso, aviso.contains("logo.jpg"));
        assertNull(shadowOf(frm).getNextStartedActivity());
    }

    /** Queues a tap on a button of the latest custom dialog, to run inside the nested loop the next tap opens. */
    static void luegoPulsa(int id) {
        new Handler(Looper.getMainLooper()).post(() -> ShadowDialog.getLatestDialog().findViewById(id).performClick());
    }

    /** Queues a tap on a button of the latest AlertDialog. */
    static void luegoAlerta(int boton) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ((AlertDialog) d).getButton(boton).performClick();
        });
    }

    /** Queues the end of a nested loop whose buttons post nowhere (the user carries on elsewhere). */
    static void luegoSale() {
        new Handler(Looper.getMainLooper()).post(BucleAnidado::sal);
    }
}
