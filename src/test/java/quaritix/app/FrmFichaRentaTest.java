package quaritix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quaritix.uti.ArtiDialogFragment;

/**
 * From the lines screen (job 7): the client-article history FrmVPFicha/FrmFichaGRE, the profitability screen FrmRenta
 * opened from the line dialog, ...
 */
@RunWith(RobolectricTestRunner.class)
public class FrmFichaRentaTest {
    static final String CEROS = FrmVPVentasTest.CEROS;

    @Before
    public void datos() throws Exception {
        FrmVPVentasTest.prepara();
    }

    /** The texts of a table's cells, each after a bar. */
    static String textos(View v) {
        if (v instanceof TextView) return "|" + ((TextView) v).getText();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) b.append(textos(((android.view.ViewGroup) v).getChildAt(k)));
        return b.toString();
    }

    static String texto(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test(timeout = 120000)
    public void fichaDelCliente_seAbreAlEntrarEnLineas() {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ?", new Object[]{"1" + CEROS}); // ficha on, by division
            BDPrueba.fila(db, "FICHACAB", "fcChacCli", FrmVPVentasTest.CLI, "fiChacDE", 0, "fcChacDia", "20240101");
            BDPrueba.fila(db, "FICHAGRE", "fiChag_Ind", 1, "fcChagCli", FrmVPVentasTest.CLI, "fiChagDE", 0, "fcChagDia", "20240101",
                    "fiChagFam", 1, "fcChagTip", "0", "fcChagArt", "ART1", "fiChagPress", 0, "fdChagAC", 12.0, "fdChagACD", 6.0,
                    "fcChagTipCad", "0");
            BDPrueba.fila(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDAS");
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmVPFicha.class.getName(), i.getComponent().getClassName());
        FrmVPFicha f = Robolectric.buildActivity(FrmVPFicha.class, i).setup().get();
        FrmVPVentasTest.idle();
        String filas = textos(f.findViewById(R.id.fixed_column));
        assertTrue(filas, filas.contains("BEBIDAS") && filas.contains("ART1") && filas.contains("AGUA"));
        String dias = textos(f.findViewById(R.id.scrollable_part));
        assertTrue(dias, dias.contains("|18")); // 12 + 6 on 01/01
    }

    /** The line dialog's profitability panel opens FrmRenta over the document's lines; returns it. */
    static FrmRenta renta(String calculo) {
        try (SQLiteDatabase db = FrmVPVentasTest.bd()) {
            db.execSQL("UPDATE GENERAL SET fdGenRenta = 22, fcGenVar2 = ?",
                    new Object[]{String.format("%-29s%-1s%-10s", "", calculo, quaritix.beans.MdShared.cshVerTeragest) + CEROS});
            db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{CEROS.substring(0, 22) + "1" + CEROS});
            db.execSQL("UPDATE AGENTES SET fcAgeVar = ?", new Object[]{CEROS.substring(0, 39) + "1" + CEROS});
            BDPrueba.fila(db, "ARTIDAT", "fiDAT_Ind", 1, "fcDATCod", "ART1", "fiDATPres", 0, "fdDATPreC", 2.0);
        }
        FrmVPArtVenta av = FrmLineasTest.lineas();
        FrmLineasTest.linea(av, "ART1", "6");
        FrmVPVentasTest.intro(av.findViewById(R.id.autocomplete_region), "ART1");
        View art = FrmVPVentasTest.dialogo(av, ArtiDialogFragment.class).getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, art.findViewById(R.id.lyRenta).getVisibility());
        art.findViewById(R.id.lyRenta).performClick();
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(FrmRenta.class.getName(), i.getComponent().getClassName());
        FrmRenta r = Robolectric.buildActivity(FrmRenta.class, i).setup().get();
        FrmVPVentasTest.idle();
        return r;
    }

    @Test(timeout = 120000)
    public void rentabilidadSobreCoste_desdeLaLinea() {
        FrmRenta r = renta("0");
        assertEquals("Rentabilidad : 25.00", texto(r.getWindow().getDecorView(), R.id.tvTituPie)); // 6 x 2.50 sold, 6 x 2.00 bought
        assertEquals(1, ((android.widget.ListView) r.findViewById(R.id.lvlineasPed)).getAdapter().getCount());
        assertEquals(R.drawable.degradado_verde, shadowOf(r.findViewById(R.id.lybarra).getBackground()).getCreatedFromResId());
    }

    @Test(timeout = 120000)
    public void rentabilidadSobreVenta_bajoElMinimoEnRojo() {
        FrmRenta r = renta("1");
        assertEquals("Rentabilidad : 20.00", texto(r.getWindow().getDecorView(), R.id.tvTituPie)); // 3.00 over 15.00 sold, under the 22 wanted
        assertEquals(R.drawable.degradado_rojo, shadowOf(r.findViewById(R.id.lybarra).getBackground()).getCreatedFromResId());
    }
}
