package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Inventory entry pager. Without lInvFab it has two pages, FrmInvEnt and FrmLineasInvEnt. With
 * lInvFab it has one page, FrmEntInvFab.
 */
public class FrmVPInvEnt extends FragmentActivity implements
		                                                 FrmInvEnt.PintarListener,
														 FrmLineasInvEnt.llamadasActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;

	private String pcShDos;
	private boolean plInvFab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpinvent);

		pagerr = findViewById(R.id.pager);

		// Traigo los datos de DOS
		// -----------------------
		Bundle pasaDatos = getIntent().getExtras();
		// Read under the key "DOS" and kept for drawing lines on page 1.
		pcShDos = pasaDatos.getString("DOS");
		// Defaults to false, so without this extra the two-page layout is used.
		plInvFab = pasaDatos.getBoolean("lInvFab", false);

        if (!plInvFab) {
		    // Si no es un terminal de inventarios fabricantes
		    // -----------------------------------------------

            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

            // Fragments creation
            adapter.addFragment(FrmInvEnt.newInstance(pasaDatos, 0)); // Entrada de inventario en pantalla
            // The add order must match the indexes used in the getItem casts below.
            adapter.addFragment(FrmLineasInvEnt.newInstance(pasaDatos, 1)); // Lineas del inventario

            pagerr.setAdapter(adapter); // Se carga el pagerr con el adaptador con los fragmentos ya definidos.
            pagerr.setCurrentItem(0); // Se empieza en el primer fragmento

        } else {
		    // Si es un terminal de inventarios fabricantes
            // --------------------------------------------

            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

            // Fragments creation.
            adapter.addFragment(FrmEntInvFab.newInstance(pasaDatos, 0)); // Entrada de inventario de fabricante en pantalla

            // This layout has no page 1.
            pagerr.setAdapter(adapter); // Se carga el pagerr con el adaptador con los fragmentos ya definidos.
            pagerr.setCurrentItem(0); // Se empieza en el primer fragmento.

        }

        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        		private int prevPage = -1;

	            @Override
	            public void onPageScrollStateChanged(int arg0) {
	            	// Estoy preparando e iniciando el pase
                   if (arg0==pagerr.SCROLL_STATE_DRAGGING) {
                       prevPage = pagerr.getCurrentItem();
                   }
	            }
	
	            @Override
	            public void onPageScrolled(int arg0, float arg1, int arg2) {
	            	// Si la paginación se mueve desde la posición actual a cualquier otra
	            }
	
	            @Override
	            public void onPageSelected(int arg0) {
	                // Nueva página seleccionada
	                //------------------------------------------------------------------------------------
                    if (plInvFab) {
                        if (arg0 == 0){
                            FrmEntInvFab frmtmp = ((FrmEntInvFab)adapter.getItem(0));
                        }
                    } else {
                        if (arg0 == 0){
                            FrmInvEnt frmtmp = ((FrmInvEnt) adapter.getItem(0));
                        }

                        if (arg0 == 1){
                            // Si ya esta dentro el fragment, entonces vuelvo a cargar las líneas.
                            //--------------------------------------------------------------------
                            FrmLineasInvEnt frmtmp = ((FrmLineasInvEnt) adapter.getItem(1));
                            // The lines are reloaded with an empty search text, and only once the
                            // fragment is attached.
                            if (frmtmp.isAdded()) { frmtmp.CargaLineasInveBusqueda(""); }
                        }
                    }
                }
	        });
        
        } catch (Exception ex) {Toast.makeText(FrmVPInvEnt.this, ex.getMessage(), Toast.LENGTH_LONG).show();}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called in either layout, so closing depends on
		// FrmInvEnt.onBackPressed().
		FrmInvEnt.onBackPressed();

	}

	@Override
	public void PintamosLinea(int linea, SQLiteDatabase CDrwDat) {

		if (linea != 0) {
			try {
                FrmLineasInvEnt frmtmp = ((FrmLineasInvEnt) adapter.getItem(1));
                frmtmp.DibujaLinea(pcShDos, CDrwDat);

			} catch (Exception ex) {
				Toast.makeText(FrmVPInvEnt.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * ViewPager clamps an index past the last page, so in the single-page layout this stays on
	 * page 0.
	 */
	@Override
	public void MoveraSRCD() {
		pagerr.setCurrentItem(1);

	}

	@Override
	public void MoveraLineas() {
		pagerr.setCurrentItem(1);

	}

	@Override
	public void Volver() {
		pagerr.setCurrentItem(0);

	}

    @Override
    public void ModificaLin(String Dos, int linea) {
	    try {
	        // Editing a line is handled only in the two-page layout. With plInvFab the call does
	        // nothing.
	        if (!plInvFab) {
                // A blank Dos is ignored. A null Dos throws, and the exception is shown as a
                // toast.
                if (!Dos.trim().equals("")) {
                    // Le indico que cargue los datos de la línea
                    // ------------------------------------------------
                    ((FrmInvEnt) adapter.getItem(0)).Modifica(Dos, linea);

                    // muevo a la primera pantalla
                    // --------------------------------
                    pagerr.setCurrentItem(0, true);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(FrmVPInvEnt.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
