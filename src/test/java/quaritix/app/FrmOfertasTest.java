package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import quaritix.uti.ArtiDialogFragment;

/**
 * Offers (OFERTAS, read again through GestorOfertas) on an order: Ventas → client → a line of ART1
 * (ArtiDialogFragment prices it) → document closed (FrmLineas.fxCOfe writes the offer sublines);
 * and a promotion lot (LOTESPROM*) chosen on FrmLotProm from the lines screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmOfertasTest {
    static FrmVPArtVenta av;

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
    }

    /** One OFERTAS row for ART1 and every client (blank keys as the office pads them); cv: its own columns. */
    static void oferta(Object... cv) {
        Object[] base = {"fiOfeOrd", 1, "fcOfeArt", "           ART1", "fcOfeCli", "          ", "fcOfeTipolo", "   ",
                "fiOfeNivel", 1, "fcOfeFecha", "0", "fcOfeDesc", "OFERTA"};
        Object[] todo = new Object[base.length + cv.length];
        System.arraycopy(base, 0, todo, 0, base.length);
        System.arraycopy(cv, 0, todo, base.length, cv.length);
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "OFERTAS", todo);
            // offers on in GENERAL (fcGenFun[6]), for the client (fcCliVarSW[16]) and the article
            db.execSQL("UPDATE GENERAL SET fcGenFun = substr(fcGenFun, 1, 6) || '1' || substr(fcGenFun, 8)");
            db.execSQL("UPDATE CLIENTES SET fcCliVarSW = substr(fcCliVarSW, 1, 16) || '1' || substr(fcCliVarSW, 18)");
            db.execSQL("UPDATE ARTICULOS SET fcArtSiOfe = '1'");
        }
    }

    /** Ventas → client → ART1 typed; returns the line dialog's view. */
    static View linea() {
        av = Robolectric.buildActivity(FrmVPArtVenta.class, FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, new FrmVPVentas[1])).setup().get();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        return FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
    }

    /** Quantity typed, line accepted, then Cancelar with no article closes it: returns the closing dialog. */
    static DialogFragment cierra(View art, String can) {
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), can);
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        return FrmVPVentasTest.fin(av);
    }

    static void graba(DialogFragment fin) {
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
    }

    static String precio(View art) { return ((TextView) art.findViewById(R.id.editText7)).getText().toString(); }

    /** PEDIDOSLIN line 1, subline sub: article, quantity, price, fcOfe, offer type. */
    static void subLinea(int sub, String art, double can, double precio, int tipo) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fcArticulo, fdCan, fdPrecio, fcOfe, fiOfeTip"
                + " FROM PEDIDOSLIN WHERE fiLinea = 1 AND fiSubLinea = " + sub, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(art, c.getString(0));
            assertEquals(can, c.getDouble(1), 0.001);
            assertEquals(precio, c.getDouble(2), 0.001);
            assertEquals("1", c.getString(3));
            assertEquals(tipo, c.getInt(4));
        }
    }

    static double bruto() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fdBruto FROM PEDIDOSCAB", null)) {
            assertTrue(c.moveToFirst());
            return c.getDouble(0);
        }
    }

    /** Type 1, fixed price: the line takes the offer's tariff-1 price instead of the article's 2.50. */
    @Test(timeout = 120000)
    public void precioFijo_enLaLinea() {
        oferta("fiOfeTipo", 1, "fdOfePre1", 2.0);
        View art = linea();
        assertEquals("2.00", precio(art));
        graba(cierra(art, "6"));
        subLinea(0, "ART1", 6, 2.0, 1);
        assertEquals(12.0, bruto(), 0.001);
    }

    /** Type 2, 3 x 2: at the close 7 units give (7/3) x (3-2) = 2 units taken back in an offer subline. */
    @Test(timeout = 120000)
    public void tresPorDos_alCerrar() {
        oferta("fiOfeTipo", 2, "fdOfeCan", 3.0, "fdOfeAdi", 2.0);
        View art = linea();
        assertEquals("2.50", precio(art));
        graba(cierra(art, "7"));
        subLinea(0, "ART1", 7, 2.5, 2);
        subLinea(1, "ART1", -2, 2.5, 2);
        assertEquals(12.5, bruto(), 0.001);
    }

    /** Type 3, gift: one ART2 free per 5 of ART1; the close offers the gift lines on FrmLinOfe (Atípico). */
    @Test(timeout = 120000)
    public void regalo_subLineaYFrmLinOfe() {
        oferta("fiOfeTipo", 3, "fdOfeCan", 5.0, "fdOfeAdi", 1.0, "fcOfeObs", "ART2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // the gift article: a copy of ART1 under another code, description and price
            db.execSQL("CREATE TEMP TABLE ART2 AS SELECT * FROM ARTICULOS");
            db.execSQL("UPDATE ART2 SET fcArtCodigo = 'ART2', fcArtDes = 'VASO', fcArtRes = 'VASO', fdArtTar1 = 0.8");
            db.execSQL("INSERT INTO ARTICULOS SELECT * FROM ART2");
        }
        DialogFragment fin = cierra(linea(), "10");
        subLinea(1, "ART2", 2, 0, 3);

        View atipico = fin.getDialog().findViewById(R.id.button2);
        assertEquals(View.VISIBLE, atipico.getVisibility());
        atipico.performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmLinOfe.class.getName(), i.getComponent().getClassName());
        FrmLinOfe lo = Robolectric.buildActivity(FrmLinOfe.class, i).setup().get();
        FrmVPVentasTest.idle();
        assertEquals(1, ((ListView) lo.findViewById(R.id.lvlineasPed)).getAdapter().getCount());
    }

    /** An offer with dates is read only when the work date falls inside them: one that ended yesterday is not. */
    @Test(timeout = 120000)
    public void ofertaCaducada_noSeAplica() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        long dia = 24L * 3600 * 1000, hoy = System.currentTimeMillis();
        oferta("fiOfeTipo", 1, "fdOfePre1", 2.0, "fcOfeFecha", "1",
                "fOfeDeFec", f.format(new Date(hoy - 30 * dia)), "fOfeHaFec", f.format(new Date(hoy - dia)));
        View art = linea();
        assertEquals("2.50", precio(art));
        assertFalse(((android.widget.CheckBox) art.findViewById(R.id.chkOfe)).isChecked());
    }

    /** The lot LOTE VERANO (6 ART1 at 2,00) for every client; FrmLineas' lot button pressed: the FrmLotProm it asks for. */
    private ShadowActivity.IntentForResult loteVerano() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "LOTESPROM", "fiLPNum", 1, "fcLPNom", "LOTE VERANO", "fcLPFec", "0");
            BDPrueba.fila(db, "LOTESPROMC", "fiLPCNum", 1, "fcLPCCli", "          ", "fcLPCTipologia", "   ");
            BDPrueba.fila(db, "LOTESPROMA", "fiLPANum", 1, "fcLPACodigo", "ART1", "fdLPACan", 6.0, "fcLPATipo", "P", "fdLPAValor", 2.0);
        }
        av = Robolectric.buildActivity(FrmVPArtVenta.class, FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, new FrmVPVentas[1])).setup().get();
        FrmVPVentasTest.idle();
        av.findViewById(R.id.btnLotProm).performClick();
        return shadowOf(av).getNextStartedActivityForResult();
    }

    /** Lot promotion: FrmLineas' lot button → FrmLotProm, the lot picked → its header and its ART1 line at the lot's price. */
    @Test(timeout = 120000)
    public void lotePromocional_desdeLasLineas() {
        ShadowActivity.IntentForResult r = loteVerano();
        assertEquals(FrmLotProm.class.getName(), r.intent.getComponent().getClassName());
        FrmLotProm lp = Robolectric.buildActivity(FrmLotProm.class, r.intent).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = lp.findViewById(R.id.listView1);
        Dialogos.pulsa(R.id.btSi); // ¿Venta lote promocional?
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        FrmVPVentasTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(lp).getResultCode());
        shadowOf(av).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(lp).getResultIntent());
        FrmVPVentasTest.idle();

        try (SQLiteDatabase db = FrmVPVentasTest.bd(); Cursor c = db.rawQuery("SELECT fiSubLinea, fcArticulo, fdCan, fdPrecio, fcClaveLP, fcDesc"
                + " FROM PEDIDOSLIN WHERE fiLinea = 1 ORDER BY fiSubLinea", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("***", c.getString(1));
            assertEquals("LOTE VERANO:", c.getString(5));
            String clave = c.getString(4);
            c.moveToNext();
            assertEquals("ART1", c.getString(1));
            assertEquals(6.0, c.getDouble(2), 0.001);
            assertEquals(2.0, c.getDouble(3), 0.001);
            assertEquals(clave, c.getString(4));
        }
    }

    /** FrmLotProm: a long press on the lot asks its quantity; accepted blank, the screen stays open and no lot is chosen. */
    @Test(timeout = 120000)
    public void lotePromocional_cantidadEnBlanco() {
        FrmLotProm lp = Robolectric.buildActivity(FrmLotProm.class, loteVerano().intent).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = lp.findViewById(R.id.listView1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        android.app.Dialog cantidad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) cantidad.findViewById(R.id.editText1)).setText("");
        cantidad.findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        assertFalse(lp.isFinishing());
    }

    // Issue 42 find 87 (FrmTotales.fxCOfe)
    /** Type 3 gift whose base quantity is 0: "Totales Documento" from the lines rebuilds the offers and writes no gift subline. */
    @Test(timeout = 120000)
    public void regaloConBaseCero_totalesNoGrabaSubLinea() {
        oferta("fiOfeTipo", 3, "fdOfeCan", 0.0, "fdOfeAdi", 1.0, "fcOfeObs", "ART2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("INSERT INTO ARTICULOS SELECT * FROM ARTICULOS WHERE fcArtCodigo = 'ART1'");
            db.execSQL("UPDATE ARTICULOS SET fcArtCodigo = 'ART2' WHERE rowid = last_insert_rowid()");
        }
        View art = linea();
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "10");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();
        shadowOf(av).clickMenuItem(4); // Totales Documento
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmTotales.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(FrmTotales.class, i).setup();
        FrmVPVentasTest.idle();
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcArticulo, fdCan FROM PEDIDOSLIN WHERE fiSubLinea > 0", null)) {
            assertFalse(c.moveToFirst() ? c.getString(0) + " " + c.getDouble(1) : "", c.getCount() > 0);
        }
    }

    // Issue 42 find 87 (FrmLineas.fxCOfe)
    /** Type 3 gift whose base quantity is 0: closing the document rebuilds the offers and writes no gift subline. */
    @Test(timeout = 120000)
    public void regaloConBaseCero_alCerrarNoGrabaSubLinea() {
        oferta("fiOfeTipo", 3, "fdOfeCan", 0.0, "fdOfeAdi", 1.0, "fcOfeObs", "ART2");
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            FrmLineasTest.art2(db);
        }
        cierra(linea(), "10");
        try (SQLiteDatabase db = FrmVPVentasTest.bd();
             Cursor c = db.rawQuery("SELECT fcArticulo, fdCan FROM PEDIDOSLIN WHERE fiSubLinea > 0", null)) {
            assertFalse(c.moveToFirst() ? c.getString(0) + " " + c.getDouble(1) : "", c.getCount() > 0);
        }
    }
}
