/*
 * Robolectric test of the fortnight screen: it seeds the shared test database through
 * FrmVPVentasTest, starts FrmStart and then FrmQuincenar, and checks that a short date is refused
 * with an alert while the screen stays open. It then retypes the screen's own starting date, ticks
 * the even-week box and confirms. Finally it reads row 1 of GENERAL back to check the stored week
 * flags and work date.
 */
package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fortnight plan (FrmRutero menu "Quincenar"): the even/odd week choice and work date go to GENERAL. */
@RunWith(RobolectricTestRunner.class)
public class FrmQuincenarTest {

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) { // daily visits by weekday
            db.execSQL("UPDATE GENERAL SET fcGenSelCli = '3', fcGenFun = ?", new Object[]{"001" + FrmVPVentasTest.CEROS});
        }
    }

    @Test(timeout = 120000)
    public void quincena_grabaSemanasParImparEnGeneral() {
        Robolectric.buildActivity(FrmStart.class).setup(); // the app's start names the database
        FrmQuincenar q = Robolectric.buildActivity(FrmQuincenar.class).setup().get();
        FrmVPVentasTest.idle();
        assertTrue(q.findViewById(R.id.btnOK).isEnabled());
        EditText fecha = q.findViewById(R.id.etFecha);
        // The date the screen shows on opening is kept; it is retyped later and compared with the
        // stored work date.
        String hoy = fecha.getText().toString();
        // a date typed short: the field's mask fills it to 10 characters, and it is refused
        fecha.setText("2212");
        assertEquals("22/12/YYYY", fecha.getText().toString());
        // Armed before the click, so the confirmation raised inside the OK handler is answered
        // yes.
        Dialogos.pulsa(R.id.btSi);
        q.findViewById(R.id.btnOK).performClick();
        assertEquals("Fecha errónea", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused date must leave the activity running so the user can correct it.
        assertFalse(q.isFinishing());

        // Slashes are stripped so the mask puts them back; the result must match the original text
        // exactly.
        fecha.setText(hoy.replace("/", ""));
        ((CheckBox) q.findViewById(R.id.chkPar)).setChecked(true);
        Dialogos.pulsa(R.id.btSi);
        q.findViewById(R.id.btnOK).performClick();
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcGenVarios, fcFecWork FROM GENERAL WHERE fiGenCod = 1", null)) {
            assertTrue(c.moveToFirst());
            // Characters 9 and 10 of fcGenVarios hold the week choice; with chkPar ticked they
            // must read "10".
            assertEquals("10", c.getString(0).substring(9, 11));
            assertEquals(hoy, c.getString(1));
        }
    }
}
