package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import quaritix.adapters.MyFragmentPagerAdapter;

/**
 * Two pages: FrmPagares at index 0 and FrmLineasPagares at index 1. This activity uses the
 * pantalla_vpgastos layout, so that layout must keep R.id.pager.
 */
public class FrmVPPagare extends FragmentActivity implements
						    		     		FrmPagares.PintarListener,
						FrmLineasPagares.llamadasActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;

	// Variables recibidas
	// -------------------
	private float pdShImporte;
	/**
	 * Importe and Fvto are read once here and passed to page 0 on every page change.
	 */
	private String pcShFevto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpgastos);

		pagerr = findViewById(R.id.pager);

		// Recibo los parametros al crear la clase
		// ---------------------------------------
		Bundle pasaDatos = getIntent().getExtras();
		pdShImporte = pasaDatos.getFloat("Importe");
		pcShFevto = pasaDatos.getString("Fvto");

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		// Fragments creation
		 
		adapter.addFragment(FrmPagares.newInstance(pasaDatos, 0)); // Pagaré en pantalla
		// The lines page gets only its index, not the received extras.
		adapter.addFragment(FrmLineasPagares.newInstance(1)); // Lineas de pagarés
		
				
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
                       if (prevPage==0)   { ((FrmLineasPagares)adapter.getItem(1)).OcultaTeclado(); }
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
                        ((FrmPagares)adapter.getItem(0)).ArrasTrado(false, pdShImporte, pcShFevto);
                    }
	    		  		
                    // Page 0 is told the user moved to the lines page. The lines are then reloaded
                    // only if that fragment is attached.
                    if (arg0 == 1){
                        ((FrmPagares)adapter.getItem(0)).ArrasTrado(true, pdShImporte, pcShFevto);
                        FrmLineasPagares frmtmp = ((FrmLineasPagares)adapter.getItem(1));
                        // Si ya esta dentro el fragment, entonces vuelvo a cargar las líneas.
                        //--------------------------------------------------------------------
                        if (frmtmp.isAdded()) { frmtmp.CargarLineas(); }
                    }
                }
	        });
        
        } catch (Exception ex) {
            Toast.makeText(FrmVPPagare.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so closing depends on FrmPagares.onBackPressed().
		FrmPagares.onBackPressed();

	}

	@Override
	public void PintamosLinea(int linea, SQLiteDatabase CDrwDat) {

		// A line number of 0 is ignored.
		if (linea != 0) {
			try {

                FrmLineasPagares frmtmp = ((FrmLineasPagares) adapter.getItem(1));
                frmtmp.DibujaLinea(CDrwDat);

			} catch (Exception ex) {
				Toast.makeText(FrmVPPagare.this, ex.getMessage(), Toast.LENGTH_LONG).show();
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
                ((FrmPagares) adapter.getItem(0)).Modifica(linea);

                // muevo a la primera pantalla
                // --------------------------------
                pagerr.setCurrentItem(0, true);

            } catch (Exception ex) {
                Toast.makeText(FrmVPPagare.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
