package quaritix.app;

import static org.junit.Assert.assertTrue;
import static quaritix.app.AlmacenPrueba.*;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 31 and 32: the pre-load and adjustment listings printed on a bonded printer (agent printer type 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BucleAnidado.class)
public class FrmAlmacenImpresoTest {
    private final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<Runnable> tareas = new LinkedBlockingQueue<>();
    private SQLiteDatabase db;

    @Before
    public void datos() throws Exception {
        permisos();
        db = base("0");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fiAgeLin = 40");
    }

    /** Confirms the acota screen's listing to the printer, runs the printer screen's tasks and waits for the bytes to match. */
    private String imprime(Activity acota, Class<?> impri, String esperado) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        FrmImpriTest.impresora("BT-200", impreso);
        ((RadioButton) acota.findViewById(R.id.rbImpresora)).setChecked(true);
        luegoPulsa(R.id.btSi);   // "¿Confirma listado?"
        acota.findViewById(R.id.btnOK).performClick();
        Intent i = siguiente(acota);
        org.junit.Assert.assertEquals(impri.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(impri.asSubclass(Activity.class), i).setup();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the search/load task
        idle();
        tareas.poll(10, TimeUnit.SECONDS).run();   // the print task
        String texto = "";
        for (int n = 0; n < 100 && !texto.matches(esperado); n++) {
            Thread.sleep(50);
            synchronized (impreso) { texto = new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1); }
        }
        return texto;
    }

    @Test(timeout = 120000)
    public void precargaImpresa() throws Exception {
        BDPrueba.fila(db, "PRECARGA", "fiPre_Ind", 1, "fcPreArti", ART, "fiPrePress", 0, "fdPreCan", 18.0, "fdPreCANCom", 3.0);
        db.close();
        inicio();
        Activity acota = Robolectric.buildActivity(FrmAcotaPrecarga.class).setup().get();
        String esperado = "(?s).*LISTADO PRECARGA  Agente\\(007\\).*DESCRIPCION +CANTIDAD.*AGUA 1L +18.00 .*";
        String texto = imprime(acota, FrmImpriPrecarga.class, esperado);
        assertTrue(texto, texto.matches(esperado));
    }

    @Test(timeout = 120000)
    public void regularizacionImpresa() throws Exception {
        BDPrueba.fila(db, "CONCEPTOSMOV", "fiCovConcepto", 5, "fcCovTexto", "ROTURA", "fcCovSigno", "S");
        BDPrueba.fila(db, "REGULIN", "fiRegu_Ind", 1, "fiReguNum", 2, "fiReguLin", 1, "fcReguArti", ART, "fdReguCan", 6.0,
                "fdReguCANCom", 1.0, "fiReguConcepto", 5, "fcReguSigno", "S", "fcReguFecha", "16/12/2026");
        db.close();
        inicio();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmAcotaRegula.class).putExtra("Regularizacion", 2);
        Activity acota = Robolectric.buildActivity(FrmAcotaRegula.class, i).setup().get();
        String esperado = "(?s).*LISTADO REGULARIZACION.*Fecha :16/12/2026.*DESCRIPCION +CANTIDAD.*AGUA 1L +6.00 .*";
        String texto = imprime(acota, FrmImpriRegula.class, esperado);
        assertTrue(texto, texto.matches(esperado));
    }
}
