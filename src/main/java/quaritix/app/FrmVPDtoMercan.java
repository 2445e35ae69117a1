/*
 * Shows a single FrmDtoMercancia page in a ViewPager, built from the bundle the activity was
 * launched with, and copies a few of its values into fields.
 */
package quaritix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

public class FrmVPDtoMercan extends FragmentActivity {

    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;

    private String pcShPedido, pcShSerie, pcFicha;
    private float pfShNumero, pfShDescMercan,pfShXXbase;
    private int piShEjercicio, piShCentro, piDE, piShTerminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpxm);

        // Extras must be present; with none, getExtras returns null and the reads below throw.
        Bundle pasoParametros = getIntent().getExtras();

        pcShPedido = pasoParametros.getString("Pedido");
        pcShSerie = pasoParametros.getString("Serie");
        piShEjercicio = pasoParametros.getInt("Ejercicio");
        piShCentro = pasoParametros.getInt("Centro");
        // Terminal comes in as a string and is parsed to an int; a null or non-numeric value
        // throws NumberFormatException here and stops onCreate.
        piShTerminal = Integer.parseInt(pasoParametros.getString("Terminal"));
        pfShNumero = pasoParametros.getFloat("Numero");
        pcFicha = pasoParametros.getString("Cliente");
        piDE = pasoParametros.getInt("DE");
        pfShDescMercan = pasoParametros.getFloat("BaseDTOMER");
        pfShXXbase = pasoParametros.getFloat("XXBase");

        pager = findViewById(R.id.pager);

        // Instantiating FragmentPagerAdapter
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // Index 0 is the only page, so the pager cannot be swiped to another one.
        pagerAdapter.addFragment(FrmDtoMercancia.newInstance(pasoParametros,0));

        // Binding the ViewPager with FragmentPagerAdapter
        pager.setAdapter(pagerAdapter);

        // Adding the listener
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
