/*
 * Builds one gallery page per Articulo, showing its description, code and three-digit
 * presentation, with the previous and next arrows hidden at the ends of the list. Outside catalog
 * mode, each page's OK button stores the chosen code and presentation and the page position in the
 * "parametros" preferences. It then sets RESULT_OK and closes this activity along with two others,
 * picked by the "filtros" preference. The preferences named "parametros" carry the keys siCata,
 * filtros, codigoArt, presentacion and posiCata that this adapter shares with other screens.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.FrmCatalogo;
import quaritix.app.FrmConArtVenta;
import quaritix.app.FrmGridViewCata;
import quaritix.app.FrmLineas;
import quaritix.app.FrmSubFyArt;
import quaritix.app.R;
import quaritix.beans.Articulo;

/**
 * ViewPager adapter in which each page's view is also the key object returned to the pager.
 */
public class ArticuloAdapter extends PagerAdapter {
    protected Activity activity;
    protected ArrayList<Articulo> articulo;
    String pcResp;
    boolean siCatalogo,siFiltros;
    /**
     * Replaced each time a page is built, so it always refers to the most recently built page
     * only.
     */
    ViewHolder holder=null;

    public ArticuloAdapter(Activity activity, ArrayList<Articulo> articulo) {
        this.activity = activity;
        this.articulo = articulo;
    }

    /**
     * Stores only the list and leaves activity null.
     */
    public ArticuloAdapter(ViewPager.OnPageChangeListener activity, ArrayList<Articulo> articulo) {
        this.articulo = articulo;
    }
    @Override
    public int getCount() {
        return articulo.size();
    }

    public String getCodigo(int posicion) {
        return articulo.get(posicion).getCodigo();
    }

    public int getPrese(int posicion) {
        return articulo.get(posicion).getPrese();
    }

    class ViewHolder {
        TextView Descripcion;
        TextView Codigo;
        ViewPager mViewPager;
        ImageView ant;
        ImageView sig;
        TextView press;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Builds the page for one position, adds it to the container and returns it as the page's key.
     */
    @Override
    public View instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater layoutInflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pantalla_galeria,null);

        holder = new ViewHolder();
        holder.ant = (ImageView)view.findViewById(R.id.anterior);
        holder.sig = (ImageView) view.findViewById(R.id.siguiente);

        final Articulo oArt = articulo.get(position);

        int n = articulo.size();
        // With 5 articles, position 0 hides the previous arrow and position 4 hides the next
        // arrow; a single article hides both.
        if (position == 0) holder.ant.setVisibility(view.GONE);
        else holder.ant.setVisibility(view.VISIBLE);

        if (position == n -1) holder.sig.setVisibility(view.GONE);
        else holder.sig.setVisibility(view.VISIBLE);

        holder.Descripcion =(TextView) view.findViewById(R.id.textView1);
        holder.Descripcion.setText(oArt.getDes().trim());

        holder.Codigo=(TextView) view.findViewById(R.id.textView2);
        holder.Codigo.setText(oArt.getCodigo().trim());

        holder.press=(TextView) view.findViewById(R.id.textView4);
        String sPres = String.format(Locale.getDefault(), "%03d", oArt.getPrese());
        holder.press.setText(sPres);

        // Read again for every page built, so a change to siCata shows up on pages built after it.
        siCatalogo = activity.getSharedPreferences("parametros",Context.MODE_PRIVATE).getBoolean("siCata",false);

        Button  btok = (Button)view.findViewById(R.id.btok);

        if(siCatalogo){
            btok.setVisibility(view.GONE);
        }else{
            btok.setVisibility(view.VISIBLE);
        }

        btok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String codigo = oArt.getCodigo();
                String presentacion = String.valueOf(oArt.getPrese());

                Intent intent = new Intent(activity, FrmLineas.class);
                // The intent carries no extras; the chosen article reaches the caller through the
                // preferences written next.
                activity.setResult(Activity.RESULT_OK, intent);

                SharedPreferences prefs = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);

                // commit writes the values at once, so they are stored before the activity
                // finishes.
                prefs.edit()
                        .putString("codigoArt", codigo)
                        .putString("presentacion", presentacion)
                        .commit();

                siFiltros = prefs.getBoolean("filtros", false);

                guardarposiCata(position);

                activity.finish();

                // Closes two further screens through their static fields, chosen by the "filtros"
                // preference.
                if(siFiltros){
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                }else{
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();

                }
            }
        });

        // A failure to add the page is shown as a toast, and the view is returned anyway.
        try {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }catch(Exception e){
            Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the same view that instantiateItem returned, matching isViewFromObject's
        // identity check.
        container.removeView((View) object);
    }

    /**
     * Stores the page index under "posiCata" in the shared "parametros" preferences, written at
     * once with commit.
     */
    public void guardarposiCata(int posicion){
        SharedPreferences prefs = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("posiCata", posicion)
                .commit();
    }



}
