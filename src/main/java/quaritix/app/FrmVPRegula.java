/*
 * Hosts a two-page swipe view with a FrmRegula header fragment at position 0 and a FrmLineasRegula
 * lines fragment at position 1, both created from the intent extras. The activity is the callback
 * target for both fragments. The header asks it to redraw lines or switch pages, and the lines
 * page sends a selected line number back to the header. The page listener tells the header whether
 * it is off-screen and reloads the lines with an empty search each time page 1 is selected.
 * Fragments are always fetched by fixed position, so the order of the addFragment calls decides
 * the casts.
 */
package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

public class FrmVPRegula extends FragmentActivity implements FrmRegula.PintarListener,
        FrmLineasRegula.llamadasActivity {


    /**
     * Positions 0 and 1 are cast to FrmRegula and FrmLineasRegula throughout, so page order must
     * stay as added.
     */
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpregula);
        pagerr = (ViewPager)findViewById(R.id.pager);
        Bundle params = getIntent().getExtras();
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmRegula.newInstance(params,0));
        adapter.addFragment(FrmLineasRegula.newInstance(params,1));

        pagerr.setAdapter(adapter);
        // The view opens on the header page.
        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int prevPage = -1;

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            // Only a drag that starts on page 0 reaches OcultaTeclado on the lines
                            // fragment.
                            prevPage = pagerr.getCurrentItem();
                            if (prevPage == 0) {
                                FrmLineasRegula frgNombre = (FrmLineasRegula) adapter.getItem(1);
                                frgNombre.OcultaTeclado();
                            }
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }

                }

                @Override
                public void onPageSelected(int pos) {
                    // ArrasTrado(false) marks the header as visible and ArrasTrado(true) marks it
                    // as swiped away.
                    if (pos == 0) {
                        FrmRegula frgNombre = (FrmRegula) adapter.getItem(0);
                        frgNombre.ArrasTrado(false);
                    }
                    if (pos==1){
                        FrmRegula frgNombre = (FrmRegula) adapter.getItem(0);
                        frgNombre.ArrasTrado(true);
                        FrmLineasRegula frgArti = (FrmLineasRegula) adapter.getItem(1);
                        // The guard skips the reload while the lines fragment is not yet attached.
                        if (frgArti.isAdded()) {
                            frgArti.CargarLineasReguBusqueda("");
                        }
                    }
                }
            });
        } catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Back goes to a static FrmRegula method, and super is not called.
     */
    @Override public void onBackPressed() {
        FrmRegula.onBackPressed();
    }

    /**
     * A line number of 0 means nothing to draw; any other value makes the lines fragment redraw
     * from the database the caller passes in.
     */
    @Override public void PintamosLinea(int lpNumLinea,SQLiteDatabase pdDB){
        if (lpNumLinea!=0){
            try {
                FrmLineasRegula frgRegula = (FrmLineasRegula)adapter.getItem(1);
                frgRegula.DibujaLinea(pdDB);
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * MoveraSRCD and MoveraLineas both go to the lines page, and Volver goes back to the header.
     */
    @Override public void MoveraSRCD(){
        pagerr.setCurrentItem(1);
    }
    @Override public void MoveraLineas(){
        pagerr.setCurrentItem(1);
    }
    @Override public void Volver(){
        pagerr.setCurrentItem(0);
    }



    /**
     * Line number 0 is treated as no selection and does nothing; any other line goes to the header
     * through Modifica, and the pager animates back to page 0.
     */
    @Override
    public void ModificaLin(int pnLinea) {
        if (pnLinea == 0) {
        } else {
            try {
                Bundle pParms = new Bundle();
                pParms.putInt("Linea", pnLinea);
                FrmRegula frgLinea =(FrmRegula) adapter.getItem(0);
                frgLinea.Modifica(pnLinea);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }


}
