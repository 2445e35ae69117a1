/*
 * Hosts the two connection and options fragments in a ViewPager and moves between them on their
 * callbacks. primera goes to page 1, Volver returns to page 0, and segundavista closes the
 * activity. Back steps one page back before it leaves from page 0.
 */
package quaritix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Identificación: página 0 FrmConfigurar (conexión), página 1 FrmConfigurar2 (opciones).
 */
public class FrmVPConfigurar extends FragmentActivity implements FrmConfigurar.Primera, FrmConfigurar2.segunda {

    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpconfigurar);
        pagerr = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls fixes the page indexes that the callbacks use.
        adapter.addFragment(FrmConfigurar.newInstance());
        adapter.addFragment(FrmConfigurar2.newInstance());
        pagerr.setAdapter(adapter);
        pagerr.setCurrentItem(0);
    }

    // Grabados los datos de conexión se pasa a las opciones.
    @Override
    public void primera() {
        pagerr.setCurrentItem(1);
    }

    // Grabadas las opciones se cierra la identificación.
    @Override
    public void segundavista() {
        finish();
    }

    @Override
    public void Volver() {
        pagerr.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        if (pagerr.getCurrentItem() == 0) super.onBackPressed();
        else pagerr.setCurrentItem(pagerr.getCurrentItem() - 1);
    }
}
