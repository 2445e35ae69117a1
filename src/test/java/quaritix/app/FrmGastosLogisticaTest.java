package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.FinDialogoFragment;

/**
 * Footer charges of a non-order document (GestorLogi / GestorGesFac rows, added by FrmLineas when the
 * header carries fcFacLog / fcGesFac '1', ticked on FrmVentas from the client's SW flags) and the
 * negative-total rule of a supplier delivery note (GestorNEProv, NEPROVEEDORES.fcNEProLinNeg).
 */
@RunWith(RobolectricTestRunner.class)
public class FrmGastosLogisticaTest {
    static final String CEROS = FrmVPVentasTest.CEROS;

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
    }

    /** An invoice whose client has the SW flag at the given position on; six of ART1 (15.00 + 21%) closed and saved. */
    static String factura(int posSW) {
        FrmTotalesTest.factura();
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{CEROS.substring(0, posSW) + "1" + CEROS});
            db.execSQL("UPDATE GENERAL SET fiGenTivaLog = 1, fiGenTivaGF = 1");
        }
        DialogFragment fin = FrmTotalesTest.cierra(new FrmVPArtVenta[1], "ART1", "6");
        String total = FrmTotalesTest.texto(fin.getDialog().getWindow().getDecorView(), R.id.editText3);
        fin.getDialog().findViewById(R.id.btSi).performClick();
        FrmVPVentasTest.idle();
        return total;
    }

    /** The saved header and VAT row, and FrmTotales opened from Documentos Recogidos showing the charge (view id) and total. */
    static void comprueba(String columna, double cargo, double base, double cuota, int vista, String total) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            try (Cursor c = db.rawQuery("SELECT fcPedido, " + columna + ", fdBasesIVA, fdCuotasIVA FROM PEDIDOSCAB", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("FV-0000010", c.getString(0));
                assertEquals(cargo, c.getDouble(1), 0.001);
                assertEquals(base, c.getDouble(2), 0.001);
                assertEquals(cuota, c.getDouble(3), 0.001);
            }
            try (Cursor c = db.rawQuery("SELECT fiIvTip, fdIvBas, fdIvCiva FROM PEDIDOSIVA", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(1, c.getInt(0));
                assertEquals(base, c.getDouble(1), 0.001);
                assertEquals(cuota, c.getDouble(2), 0.001);
                assertEquals(1, c.getCount());
            }
        }
        FrmDocRecogidos d = Robolectric.buildActivity(FrmDocRecogidos.class).setup().get();
        FrmVPVentasTest.idle();
        ListView lv = d.findViewById(R.id.listView1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo).performClick();
        FrmTotales t = Robolectric.buildActivity(FrmTotales.class, shadowOf(d).getNextStartedActivity()).setup().get();
        FrmVPVentasTest.idle();
        View v = t.getWindow().getDecorView();
        assertEquals(String.format(java.util.Locale.US, "%.2f", cargo), FrmTotalesTest.texto(v, vista));
        assertEquals(total, FrmTotalesTest.texto(v, R.id.textView62));
    }

    @Test(timeout = 120000)
    public void gestionDeFactura_tramoDelImporte() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            // up to 10.00 a fee of 1.00, above it (open band) 2.50; a later row is not the table's
            BDPrueba.fila(db, "GESFAC", "fiGes_Ind", 1, "fdGesHasta1", 10.0, "fdGesValor1", 1.0, "fdGesValor2", 2.5);
            BDPrueba.fila(db, "GESFAC", "fiGes_Ind", 2, "fdGesValor1", 9.0);
        }
        assertEquals("21.18", factura(8)); // 15.00 + 2.50, 21% VAT 3.68
        comprueba("fdGesFacImp", 2.5, 17.5, 3.68, R.id.textView20, "21.18");
    }

    @Test(timeout = 120000)
    public void logistica_importeFijoDelPrimerTramo() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            BDPrueba.fila(db, "LOGI", "fiLog_Ind", 1, "fcLogDevol", "1", "fcLogAcum", "3", "fcLogTipo1", "I", "fdLogValor1", 2.0);
        }
        assertEquals("20.57", factura(6)); // 15.00 + 2.00, 21% VAT 3.57
        comprueba("fdLogImporte", 2.0, 17.0, 3.57, R.id.textView58, "20.57");
    }

    /** A supplier note (FrmFichaRentaTest's set-up) with ART1 linked to its supplier, one line of -6 closed. */
    @Test(timeout = 120000)
    public void notaEntregaNegativa_segunElProveedor() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE AGENTES SET fcAgeNE = ?, fcAgeFUN = ?", new Object[]{"1" + CEROS, "01" + CEROS}); // notes; negative lines typed
            db.execSQL("UPDATE ARTICULOS SET fcArtVArios = ?", new Object[]{"0001" + CEROS}); // ART1 takes returns
            BDPrueba.fila(db, "NEPROVEEDORES", "fiNEPro_Ind", 1, "fcNEProProv", "PRV1", "fcNEProNombre", "LACTEOS SUR", "fcNEProLinNeg", "0");
            BDPrueba.fila(db, "NECLIENTES", "fiNCli_Ind", 1, "fcNECliProv", "PRV1", "fcNECliCod", FrmVPVentasTest.CLI, "fiNECliDir", 0);
            BDPrueba.fila(db, "NEARTICULOS", "fcNEArtProv", "PRV1", "fcNEArtCod", String.format("%15s", "ART1"), "fiNEArtPres", 0);
            BDPrueba.fila(db, "SERIES", "fiSerCentro", 0, "fcSerie", "NV", "fcSerNom", "NOTA", "fcSerFor1", "SN000000000000-", "fdSerConta", 3.0);
        }
        FrmVPVentas[] v = new FrmVPVentas[1];
        Intent i = FrmVPVentasTest.cliente(FrmVPVentasTest.CLI, v, () -> Dialogos.pulsa(R.id.btSi));
        assertEquals("Nota Entrega", i.getStringExtra("DocDoc"));
        FrmVPArtVenta av = Robolectric.buildActivity(FrmVPArtVenta.class, i).setup().get();
        FrmVPVentasTest.idle();
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        DialogFragment linea = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class);
        assertNotNull(linea);
        View art = linea.getDialog().getWindow().getDecorView();
        FrmVPVentasTest.intro(art.findViewById(R.id.editText5), "-6");
        art.findViewById(R.id.btnaceptar).performClick();
        FrmVPVentasTest.idle();

        View cancelar = av.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnCancelar);
        cancelar.performClick();
        FrmVPVentasTest.idle();
        assertTrue(FrmVPVentasTest.avisoComun(), FrmVPVentasTest.avisoComun().startsWith("Documento con importe negativo(-18.15"));
        assertNull(FrmVPVentasTest.dialogo(av, FinDialogoFragment.class));

        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE NEPROVEEDORES SET fcNEProLinNeg = '1'");
        }
        cancelar.performClick();
        FrmVPVentasTest.idle();
        DialogFragment fin = FrmVPVentasTest.dialogo(av, FinDialogoFragment.class);
        assertNotNull(fin);
        assertEquals("-18.15", FrmTotalesTest.texto(fin.getDialog().getWindow().getDecorView(), R.id.editText3));
    }
}
