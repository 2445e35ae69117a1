package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16 and 17: the data-protection consent and the client information, from the client page. */
@RunWith(RobolectricTestRunner.class)
public class FrmPaginaClienteTest {

    @Before
    public void datos() throws Exception {
        new FrmCobrosRiesgoTest().datos();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(FrmCobrosRiesgoTest.abre().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE CLIENTES SET fcCliCif = '12345678Z', fcCliPob = 'MADRID'");
        }
    }

    @Test(timeout = 60000)
    public void consentimientoDelClienteSeGuarda() {
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btnDatos);
        assertEquals(FrmProteccionDatos.class.getName(), i.getComponent().getClassName());
        FrmProteccionDatos p = Robolectric.buildActivity(FrmProteccionDatos.class, i).setup().get();
        ((CheckBox) p.findViewById(R.id.checkBox)).setChecked(true);
        Responde.conBotonYSale(R.id.btSi);
        p.findViewById(R.id.btnOK).performClick();
        Responde.fin();
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fcCliVarSW FROM CLIENTES", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("00000000000000000001000", c.getString(0).substring(0, 23));
        }
        try (SQLiteDatabase db = FrmCobrosRiesgoTest.abre();
             Cursor c = db.rawQuery("SELECT fiAudCodigo FROM AUDITORIA", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(961, c.getInt(0));
        }
        assertTrue(p.isFinishing());
    }

    @Test(timeout = 60000)
    public void fichaDelCliente() {
        Intent i = FrmCobrosRiesgoTest.desdeLaPaginaDelCliente(R.id.btninfo);
        FrmInfoCli f = Robolectric.buildActivity(FrmInfoCli.class, i).setup().get();
        assertEquals("BAR PEPE SL", ((TextView) f.findViewById(R.id.textView6)).getText().toString().trim());
        assertEquals("12345678Z", ((TextView) f.findViewById(R.id.textView12)).getText().toString().trim());
        assertEquals("MADRID", ((TextView) f.findViewById(R.id.textView19)).getText().toString().trim());
    }
}
