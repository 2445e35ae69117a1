/*
 * Shows a client's images in a swipeable pager and lets the user email the one on screen; the
 * images arrive as a string list in the ListaImagenesCliente extra. obtenerImagenes wires
 * CliImgAdapter to the ExtendedViewPager and tracks the selected page in Pestania. The Email
 * button then opens FrmEnvioEmail, passing that list entry as the Imagen extra.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import quaritix.adapters.CliImgAdapter;
import quaritix.zoom.ExtendedViewPager;

public class FrmGaleriaCli extends Activity {
    private ArrayList<String> Lista_cli = new ArrayList<>();
    CliImgAdapter im = null;
    /**
     * Index of the page on screen. It starts at 0 because the pager does not call onPageSelected
     * for the initial page.
     */
    int Pestania = 0;

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pantalla_galeriart);
        obtenerImagenes();
        Button BtnEmail = (Button) findViewById(R.id.btnEmail);
        BtnEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {EnviarEmail();}
        });
    }
    private void EnviarEmail(){
        if(Pestania >= 0){
            String img = Lista_cli.get(Pestania).toString().trim();
            Intent i = new Intent(this, FrmEnvioEmail.class);
            i.putExtra("Imagen", img);
            startActivity(i);
        }
    }
    public void obtenerImagenes() {
        Bundle bundle = getIntent().getExtras();
        // Replaces the empty list created with the object by the one from the extras. The adapter
        // and EnviarEmail both read this list.
        Lista_cli = bundle.getStringArrayList("ListaImagenesCliente");
        try {
            ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
            im = new CliImgAdapter(this, Lista_cli);
            // Keeps one page on each side of the current one attached.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(im); // se asigna el adapter al view pager
            // Listener para controlar el cambio de página
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                Pestania = arg0;
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
