/*
 * Hosts a two-page swipe view with a FrmRecarga header fragment at position 0 and a
 * FrmLineasRecarga lines fragment at position 1, both built from the intent extras. The activity
 * is the callback target for both fragments. Redraw requests from the header go to the lines
 * fragment together with the "DOS" extra, and edit requests from the lines page go back to the
 * header. The page listener keeps the header informed whether it is off-screen and calls TestMENU
 * when the header returns. It also resets the lines search on every visit to page 1 except the
 * first. Fragments are fetched by fixed position, so the order of the addFragment calls matters.
 */
package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

public class FrmVPRecarga extends FragmentActivity implements FrmRecarga.PintarListener,
        FrmLineasRecarga.llamadasActivity {


    /**
     * Positions 0 and 1 are cast to FrmRecarga and FrmLineasRecarga throughout, so page order must
     * not change.
     */
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;
    /**
     * Value of the "DOS" extra, read once in onCreate and passed to every DibujaLinea call.
     */
    private String pcShDos;
    /**
     * True until page 1 is selected for the first time; the listener uses it to skip the search
     * reset on that first visit.
     */
    private boolean plPrincipio = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vprecarga);
        pagerr = (ViewPager)findViewById(R.id.pager);
        Bundle params = getIntent().getExtras();
        // The launching intent must carry extras, because this read runs outside the try block.
        pcShDos = params.getString("DOS");
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmRecarga.newInstance(params,0));
        adapter.addFragment(FrmLineasRecarga.newInstance(params,1));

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
                            prevPage = pagerr.getCurrentItem();
                            if (prevPage == 0) {
                                FrmLineasRecarga frgNombre = (FrmLineasRecarga) adapter.getItem(1);
                                // A drag that begins on the header page calls OcultaTeclado on the
                                // lines fragment.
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
                    if (pos == 0) {
                        FrmRecarga frgRecarga = (FrmRecarga) adapter.getItem(0);
                        frgRecarga.ArrasTrado(false);
                        // Coming back to the header marks it as visible again and then lets it run
                        // TestMENU.
                        frgRecarga.TestMENU();
                    }
                    if (pos==1){
                        FrmRecarga frgRecarga = (FrmRecarga) adapter.getItem(0);
                        frgRecarga.ArrasTrado(true);
                        FrmLineasRecarga frgArtic = (FrmLineasRecarga) adapter.getItem(1);
                        // Example: the first swipe to page 1 finds plPrincipio true, skips
                        // TextoBusqueda and clears the flag; every later visit calls
                        // TextoBusqueda("") if the fragment is attached.
                        if (!plPrincipio) {
                            if (frgArtic.isAdded()) {
                                frgArtic.TextoBusqueda("");
                            }
                        }
                        plPrincipio = false;
                    }
                }
            });
        } catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Back is delegated to a static FrmRecarga method without calling super.
     */
    @Override public void onBackPressed() {
        FrmRecarga.onBackPressed();
    }

    /**
     * A line number of 0 is ignored; otherwise lpNumEntero, the stored DOS value and the caller's
     * open database go to the lines fragment, with true as the last argument.
     */
    @Override public void PintamosLinea(int lpNumLinea,int lpNumEntero,SQLiteDatabase pdDB){
        if (lpNumLinea!=0){
            try {
                FrmLineasRecarga frgRegula = (FrmLineasRecarga)adapter.getItem(1);
                frgRegula.DibujaLinea(lpNumEntero,pcShDos,pdDB,true);
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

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
     * Edit request from the lines page; a pnColor of 0 means no change, otherwise the header gets
     * both values through Modifica and the pager animates back to page 0.
     */
    @Override
    public void ModificaLin(int pnLinea, int pnColor) {
        if (pnColor!=0) {
            try {
                Bundle pParms = new Bundle();
                pParms.putInt("Recarga", pnLinea);
                pParms.putInt("Linea", pnColor);
                FrmRecarga frgLinea =(FrmRecarga) adapter.getItem(0);
                frgLinea.Modifica(pnLinea,pnColor);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }


}
