/*
 * Shows one record page in a ViewPager, choosing between FrmFichaGRE and FrmFicha from a stored
 * preference read on each onCreate, and handles back navigation page by page.
 */
package quaritix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

public class FrmVPFicha extends FragmentActivity {
    
    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;
    /**
     * Static, so the value is shared by every instance; each onCreate refreshes it through
     * leeParametros before the page is chosen, so that call must stay ahead of the adapter setup.
     */
    private static boolean plFichaFamilias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpparam);

        Bundle pasoParametros = getIntent().getExtras();

        // Leo el valor del parámetro
        // --------------------------
        leeParametros();

        pager = findViewById(R.id.pager);

        // Instantiating FragmentPagerAdapter
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // True, which is also the value when the preference was never saved, selects FrmFichaGRE;
        // false selects FrmFicha.
        if (plFichaFamilias) {
            pagerAdapter.addFragment(FrmFichaGRE.newInstance(pasoParametros, 0));
        } else {
            pagerAdapter.addFragment(FrmFicha.newInstance(pasoParametros, 0));
        }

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
    
    private void leeParametros(){

        SharedPreferences sharedPref           = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);

        // The "ficha" key in the private "parametros" preferences defaults to true when missing.
        plFichaFamilias = sharedPref.getBoolean("ficha", true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // On page 0, the only page added here, back finishes normally through super; otherwise it
        // steps back one page.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
        	
            // Return to previous page
            pager.setCurrentItem(pager.getCurrentItem() - 1);    
        	}
    	    }

    
    public void irPripag(){
    	 // Steps back one page; on page 0 the target is -1, which ViewPager clamps to 0, so
    	 // nothing moves.
    	 pager.setCurrentItem(pager.getCurrentItem() - 1);           	
    }
    
}
