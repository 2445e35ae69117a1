package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Two pages: FrmGastos at index 0 and FrmLineasGastos at index 1.
 */
public class FrmVPGastos extends FragmentActivity implements
						    		     		FrmGastos.PintarListener,
																	FrmLineasGastos.llamadasActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpgastos);

		pagerr = findViewById(R.id.pager);

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		// Fragments creation
		 
		adapter.addFragment(FrmGastos.newInstance(0)); // Gasto en pantalla
		// The add order must match the indexes used in the getItem casts below.
		adapter.addFragment(FrmLineasGastos.newInstance(1)); // Lineas de gastos
		
				
		pagerr.setAdapter(adapter); // Se carga el pagerr con el adaptador con los fragmentos ya definidos.
		pagerr.setCurrentItem(0); // Se empieza en el primer fragmento
		
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        		private int prevPage = -1;

	            @Override
	            public void onPageScrollStateChanged(int arg0) {
                    // Estoy preparando e iniciando el pase
                   if (arg0==pagerr.SCROLL_STATE_DRAGGING) {
                       // At drag start the current item is still the page being left. The lines
                       // page hides its keyboard only when the user leaves page 0.
                       prevPage = pagerr.getCurrentItem();
                       //----------------------------------------
                       if (prevPage==0)   { ((FrmLineasGastos)adapter.getItem(1)).OcultaTeclado(); }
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
                    if (arg0 == 0){
                        ((FrmGastos)adapter.getItem(0)).ArrasTrado(false);
                    }
	    		  		
                    if (arg0 == 1){
                        ((FrmGastos) adapter.getItem(0)).ArrasTrado(true);
                        // The lines are reloaded only once the fragment is attached to the
                        // activity. Before that, the reload is skipped.
                        FrmLineasGastos frmtmp = ((FrmLineasGastos)adapter.getItem(1));
                        // Si ya esta dentro el fragment, entonces vuelvo a cargar las líneas de gasto.
                        //--------------------------------------------------------------------
                        if (frmtmp.isAdded()) { frmtmp.CargarLineas(); }
                    }
                }
	        });
        
        } catch (Exception ex) {Toast.makeText(FrmVPGastos.this, ex.getMessage(), Toast.LENGTH_LONG).show();}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so whether the activity closes depends on
		// FrmGastos.onBackPressed().
		FrmGastos.onBackPressed();

	}

	@Override
	public void PintamosLinea(int linea, SQLiteDatabase CDrwDat) {

		// A line number of 0 is ignored.
		if (linea != 0) {
			try {
                FrmLineasGastos frmtmp = ((FrmLineasGastos) adapter.getItem(1));
                frmtmp.DibujaLinea(CDrwDat);


			} catch (Exception ex) {
				Toast.makeText(FrmVPGastos.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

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
    public void ModificaLin(int linea) {
        // A line number of 0 is ignored. Otherwise page 0 loads the line and the pager slides back
        // to it.
        if (linea!= 0) {

            try {

                // Indico a cargar los datos de la línea
                // ------------------------------------------------
                ((FrmGastos) adapter.getItem(0)).Modifica(linea);

                // muevo a la primera pantalla
                // --------------------------------
                pagerr.setCurrentItem(0, true);

            } catch (Exception ex) {
                Toast.makeText(FrmVPGastos.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
