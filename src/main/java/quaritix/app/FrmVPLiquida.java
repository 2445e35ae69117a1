/*
 * Shows FrmLiqui1 as the single page of a ViewPager, with no callbacks and the default back
 * behaviour.
 */
package quaritix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Liquidación: una página, FrmLiqui1.
 */
public class FrmVPLiquida extends FragmentActivity {

    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpliquida);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(FrmLiqui1.newInstance());
        pager.setAdapter(pagerAdapter);
    }
}
