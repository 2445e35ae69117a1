/*
 * Hosts a two-page swipe view: a FrmPrecarga header fragment at position 0 and a FrmLineasPrecarga
 * lines fragment at position 1, both built from the same intent extras. The activity is the
 * callback target for both fragments. The header asks it to redraw the lines or switch pages, and
 * the lines page asks it to send a line back to the header for editing. The page listener tells
 * the header whether it is off-screen and reloads the lines each time page 1 is shown. Fragments
 * are always fetched by fixed position through adapter.getItem, so the order of the addFragment
 * calls decides every cast below.
 */
package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

public class FrmVPPrecarga extends FragmentActivity implements FrmPrecarga.PintarListener,
        FrmLineasPrecarga.llamadasActivity {


    /**
     * Holds the fragments in the order they are added; positions 0 and 1 are cast to concrete
     * fragment types everywhere, so reordering or adding pages breaks those casts.
     */
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpprecarga);
        pagerr = (ViewPager)findViewById(R.id.pager);
        Bundle params = getIntent().getExtras();

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Both fragments get the same extras bundle, and the second argument is their page
        // position.
        adapter.addFragment(FrmPrecarga.newInstance(params,0));
        adapter.addFragment(FrmLineasPrecarga.newInstance(params,1));

        pagerr.setAdapter(adapter);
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
                            // A drag that starts on the header page calls OcultaTeclado on the
                            // lines fragment before that page comes into view; drags starting on
                            // page 1 do nothing.
                            prevPage = pagerr.getCurrentItem();
                            if (prevPage == 0) {
                                FrmLineasPrecarga frgNombre = (FrmLineasPrecarga) adapter.getItem(1);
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
                    // ArrasTrado gets false when the header is shown and true when the lines page
                    // is shown, so the header always knows whether it has been swiped away.
                    if (pos == 0) {
                        FrmPrecarga frgPrecarga = (FrmPrecarga) adapter.getItem(0);
                        frgPrecarga.ArrasTrado(false);
                    }
                    if (pos==1){
                        FrmPrecarga frgNombre = (FrmPrecarga) adapter.getItem(0);
                        frgNombre.ArrasTrado(true);
                        FrmLineasPrecarga frgArti = (FrmLineasPrecarga) adapter.getItem(1);
                        // The lines fragment may not be attached yet when its page is first
                        // selected, so the reload with an empty search string only runs once it is
                        // added.
                        if (frgArti.isAdded()) {
                            frgArti.CargarLineasPrecaBusqueda("");
                        }
                    }

                }
            });
        } catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Back is handled by a static method on FrmPrecarga, and super is not called, so the default
     * finish does not run from here.
     */
    @Override public void onBackPressed() {
        FrmPrecarga.onBackPressed();
    }

    /**
     * Called by the header fragment; a line number of 0 means there is nothing to draw, otherwise
     * the lines fragment redraws using the caller's open database.
     */
    @Override public void PintamosLinea(int lpNumLinea,SQLiteDatabase pdDB){
        if (lpNumLinea!=0){
            try {
                FrmLineasPrecarga frgRegula = (FrmLineasPrecarga)adapter.getItem(1);
                frgRegula.DibujaLinea(pdDB);
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * MoveraSRCD and MoveraLineas both lead to the lines page.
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
     * Edit request from the lines page: a blank article code is ignored, otherwise the header
     * receives the article and line through Modifica and the pager animates back to it.
     */
    @Override public void ModificaLin(String pcArti, int pnLinea) {
        try {
            if (!pcArti.trim().equals("")) {
                Bundle pParms = new Bundle();
                pParms.putString("Arti", pcArti);
                pParms.putInt("Press", pnLinea);
                FrmPrecarga frgLinea =(FrmPrecarga) adapter.getItem(0);
                frgLinea.Modifica(pcArti,pnLinea);
                pagerr.setCurrentItem(0,true);
            }
        } catch (Exception e) {
            // Failures end up here as a toast, including a null pcArti, which throws at trim.
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


}
