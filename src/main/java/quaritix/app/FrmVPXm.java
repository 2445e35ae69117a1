package quaritix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Preparación / diferencias de trazabilidad: una página, FrmXm, con los extras recibidos.
 * FrmXm devuelve "Resultado" con RESULT_OK y cierra esta actividad.
 */
public class FrmVPXm extends FragmentActivity {

    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpxm);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(FrmXm.newInstance(getIntent().getExtras(), 0));
        pager.setAdapter(pagerAdapter);
    }
}
