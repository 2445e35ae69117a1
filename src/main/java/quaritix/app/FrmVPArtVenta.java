/*
 * Hosts a two-page sales order editor in a ViewPager: page 0 is a FrmLineas fragment and page 1 a
 * FrmLineasPedido fragment, both built from the order header extras this activity receives. The
 * fragments do not call each other; they call back into the activity through the PintarListener
 * and llamadasActivity interfaces, and the activity forwards each call to the other page by
 * fetching it from the adapter by index and casting it. A page listener tells each fragment when
 * the user leaves or reaches its page.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.MyFragmentPagerAdapter;
import quaritix.beans.PedidosLin;

public class FrmVPArtVenta extends FragmentActivity implements
        FrmLineas.PintarListener,
        FrmLineasPedido.llamadasActivity {
    
    /**
     * Holds the pages in fixed order, index 0 FrmLineas and index 1 FrmLineasPedido; every getItem
     * cast in this class relies on that order, so reordering or adding pages means updating all of
     * them.
     */
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;

    /**
     * Order header values copied from the intent extras in onCreate; PintamosLinea hands them to
     * the lines page on each redraw, and ModificaLin and AnulaLin reuse the document type, SRCD
     * and Tabnego values.
     */
    private float pdShNumero;
    private String pcShPedido, pcShSerie, pcShEmisor, pcShTipoDoc,pcShDocDoc, pcDos, pcCliente, pcNomFis;
    private int piShEjercicio, piShCentro, piTabNego, piDE;
    private String pcShSRCD;
       
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpart);

        // The launching intent must carry extras; with none, getExtras returns null and the first
        // getString below throws before any page is built. The same bundle is passed whole to both
        // fragments.
        Bundle pasoParametros = getIntent().getExtras();
        // Cargamos los datos del pedido (Cabecera) recibidos
        // ----------------------------------------------
        pcShPedido = pasoParametros.getString("Pedido");
        piShEjercicio = pasoParametros.getInt("Ejercicio");
        pcShSerie = pasoParametros.getString("Serie");
        piShCentro = pasoParametros.getInt("Centro");
        pcShEmisor = pasoParametros.getString("Terminal");
        pdShNumero = pasoParametros.getFloat("Numero");
        pcShTipoDoc = pasoParametros.getString("Tipo");
        pcShDocDoc = pasoParametros.getString("DocDoc");
        pcDos = pasoParametros.getString("Dos");
        pcShSRCD = pasoParametros.getString("SRCD");
        piTabNego = pasoParametros.getInt("Tabnego");
        pcCliente = pasoParametros.getString("CodCli");
        piDE = pasoParametros.getInt("DE");
        pcNomFis = pasoParametros.getString("NomFis");

        pagerr = findViewById(R.id.pager);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // Creamos los fragmentos de nuestra aplicación
        adapter.addFragment(FrmLineas.newInstance(pasoParametros, 0)); // Lineas de articulos en pantalla
        adapter.addFragment(FrmLineasPedido.newInstance(pasoParametros, 1)); // Lineas del pedido
      
        
        pagerr.setAdapter(adapter); // Una vez creados los fragmentos, se lo proporcionamos al ViewPager
        pagerr.setCurrentItem(0); // La primera vez se muestra el primer fragmento. El contador empieza en 0

        try {
            // Registered after page 0 is already shown, so that initial selection raises no
            // callbacks here; an exception while registering is shown as a long Toast instead of
            // ending the activity.
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int prevPage = -1;

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // Animación en curso
                    if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                        // DRAGGING is reported when a drag starts, before the target page is
                        // known, so these hooks run on every swipe attempt, even one that springs
                        // back. Leaving page 0 calls OcultaTeclado on the lines page; leaving page
                        // 1 reloads the order lines with CargarLineasPed and calls VerTeclado on
                        // the articles page.
                        prevPage = pagerr.getCurrentItem();
                        //----------------------------------------
                        if (prevPage==0)   { ((FrmLineasPedido)adapter.getItem(1)).OcultaTeclado(); }
                        if (prevPage==1)   {
                            ((FrmLineasPedido)adapter.getItem(1)).CargarLineasPed();
                            ((FrmLineas)adapter.getItem(0)).VerTeclado();
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // Si la paginación se mueve desde la posición actual a cualquier otra
                }

                @Override
                public void onPageSelected(int arg0) { // Nueva página seleccionada
                    // Tells the articles page whether the lines page is now showing: false for
                    // page 0, true for page 1.
                    if (arg0 == 0) {
                        ((FrmLineas) adapter.getItem(0)).ArrasTrado(false);
                    }

                    if (arg0 == 1) {
                        ((FrmLineas)adapter.getItem(0)).ArrasTrado(true);
                    }
                }
            });

        } catch (Exception ex) {
            Toast.makeText(FrmVPArtVenta.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /* (non-Javadoc)
       * @see android.app.Activity#onBackPressed()
       */
    @Override
      public void onBackPressed() {

          // On page 0, back is delegated to FrmLineas.backButtonWasPressed and super is not
          // called, so the activity does not finish here by itself; on page 1 back moves to page
          // 0.
          if (pagerr.getCurrentItem() == 0) {
              ((FrmLineas) adapter.getItem(0)).backButtonWasPressed();
          } else {
              // Return to previous page
              pagerr.setCurrentItem(pagerr.getCurrentItem() - 1);
          }
      }

    @Override
    public void MoveraLineas() {
        // Called from a fragment to show the order lines page.
        pagerr.setCurrentItem(1);
    }

    @Override
    public void Volver() {
        pagerr.setCurrentItem(0);
    }

    @Override
    public void ModificaLin(String pedido, int ejercicio, String Serie, int Centro, int Terminal, float Numero, String tipo, int linea, int sublinea, String cdos) {
        // A line number of 0 is ignored. Otherwise the articles page is told via Modifica which
        // line and subline to load, then the pager slides to page 0; any exception becomes a long
        // Toast.
        if (linea!= 0) {

            try {
                Bundle putparstofragment = new Bundle();
                putparstofragment.putString("Pedido", pedido);
                putparstofragment.putInt("Ejercicio", ejercicio);
                putparstofragment.putString("Serie", Serie);
                putparstofragment.putInt("Centro", Centro);
                // Terminal arrives as an int but is stored as a decimal string, the type onCreate
                // reads back with getString; for example 7 becomes "7".
                putparstofragment.putString("Terminal", String.format(Locale.getDefault(),"%d",Terminal));
                putparstofragment.putFloat("Numero", Numero);
                putparstofragment.putString("Tipo", pcShTipoDoc);
                putparstofragment.putString("SRCD", pcShSRCD);
                putparstofragment.putString("Modifica", "1");
                putparstofragment.putInt("Linea", linea);
                putparstofragment.putInt("SubLinea", sublinea);
                putparstofragment.putInt("Tabnego", piTabNego);
                putparstofragment.putString("Dos", cdos);

                // Indico a cargar los datos de la línea
                // ------------------------------------------------
                ((FrmLineas) adapter.getItem(0)).Modifica(linea, sublinea);

                // muevo a la pantalla de artículos
                // --------------------------------
                pagerr.setCurrentItem(0, true);

            } catch (Exception ex) {
                Toast.makeText(FrmVPArtVenta.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void AnulaLin(String pedido, int ejercicio, String Serie, int Centro, int Terminal, float Numero, String tipo, int linea, int sublinea, String cdos) {
        if (linea!= 0) {

            try {
                Bundle putparstofragment = new Bundle();
                putparstofragment.putString("Pedido", pedido);
                putparstofragment.putInt("Ejercicio", ejercicio);
                putparstofragment.putString("Serie", Serie);
                putparstofragment.putInt("Centro", Centro);
                putparstofragment.putString("Terminal", String.format(Locale.getDefault(),"%d",Terminal));
                putparstofragment.putFloat("Numero", Numero);
                putparstofragment.putString("Tipo", pcShTipoDoc);
                putparstofragment.putString("SRCD", pcShSRCD);
                putparstofragment.putString("Anula", "1");
                putparstofragment.putInt("Linea", linea);
                putparstofragment.putInt("SubLinea", sublinea);
                putparstofragment.putInt("Tabnego", piTabNego);
                putparstofragment.putString("Dos", cdos);

                // Indico a cargar los datos de la línea
                // ------------------------------------------------
                ((FrmLineas) adapter.getItem(0)).Anula(linea, sublinea);

                // muevo a la pantalla de artículos
                // --------------------------------
                pagerr.setCurrentItem(0, true);

            } catch (Exception ex) {
                Toast.makeText(FrmVPArtVenta.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void PintamosLinea(int linea, SQLiteDatabase pCDrwDat) {
        if (linea!= 0) {

            try {
                ((FrmLineasPedido) adapter.getItem(1)).DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc, pcShDocDoc, pcDos, pCDrwDat);

                FrmLineas CFrmLineas = (FrmLineas) adapter.getItem(0);
                
            } catch (Exception ex) {
                Toast.makeText(FrmVPArtVenta.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void MoveraSRCD() {
        // Shows page 1, the same target as MoveraLineas.
        pagerr.setCurrentItem(1);
    }

    @Override
    public void ConSultaExisWV(ArrayList<PedidosLin> tmpDataLin) {

    }

    @Override
    public ArrayList<PedidosLin> ObtenerLineas() {
        // Lineas del pedido de venta en curso
        // -----------------------------------
        ArrayList tmpDataLin;

        // The order lines come from the FrmLineasPedido page through ListaLinPed.
        FrmLineasPedido CFrmLineasP = (FrmLineasPedido) adapter.getItem(1);
        tmpDataLin =CFrmLineasP.ListaLinPed();

        return CFrmLineasP.ListaLinPed();

    }

    
    public void Aviso(String msgAviso){
        // Shows a modal message that closes only through its single neutral button, because
        // setCancelable(false) ignores the back key and outside taps.
        AlertDialog.Builder alerta = new AlertDialog.Builder(FrmVPArtVenta.this);
        alerta.setTitle("Teradroid (Demo)");
        alerta.setMessage(msgAviso);
        alerta.setCancelable(false);
        alerta.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        alerta.create().show();
    }
}
