/*
 * Pages FrmParam1 and FrmParam2 in a ViewPager. Both the back button and the irPripag callback
 * from FrmParam2 move one page back. Back only leaves the activity from page 0.
 */
package quaritix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Parámetros: página 0 FrmParam1, página 1 FrmParam2.
 */
public class FrmVPParam extends FragmentActivity implements FrmParam2.itfParam2 {

    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpparam);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(FrmParam1.newInstance());
        pagerAdapter.addFragment(FrmParam2.newInstance());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) super.onBackPressed();
        else pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void irPripag() {
        // Moves one page back from the current page, i.e. to page 0 when called from page 1.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
}
