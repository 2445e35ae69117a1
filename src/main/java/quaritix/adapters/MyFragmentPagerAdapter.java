package quaritix.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager de los FrmVP*: las páginas son los fragmentos añadidos con addFragment, en ese orden.
 * getItem devuelve siempre la misma instancia, por eso los FrmVP* pueden llamar a sus métodos.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> plFragmentos = new ArrayList<>();
    private final FragmentManager pmFragmentos;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        pmFragmentos = fm;
    }

    public void addFragment(Fragment fragmento) {
        // Al recrear la actividad se muestran las páginas restauradas: se guarda esa instancia
        for (Fragment f : pmFragmentos.getFragments()) {
            if (f.getClass() == fragmento.getClass() && !plFragmentos.contains(f)) {
                fragmento = f;
                break;
            }
        }
        plFragmentos.add(fragmento);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return plFragmentos.get(position);
    }

    @Override
    public int getCount() {
        return plFragmentos.size();
    }
}
