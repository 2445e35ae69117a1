/*
 * Turns a list of CarouselDataItem into carousel views. The image folder is computed once in the
 * constructor. getView resolves each item's file name against that folder, decodes it downsampled,
 * falls back to the bundled "no" drawable, and wraps the bitmap and description in a new
 * CarouselViewItem of the fixed w x h size.
 */
package quaritix.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.MdShared;

/**
 * Adaptador del carrusel: una CarouselViewItem (w x h) por artículo con su imagen de la carpeta de
 * imágenes, o la imagen "no" si no existe. El id de cada elemento es su posición.
 */
public class CarouselViewAdapter extends BaseAdapter {

    private final Context m_context;
    private final ArrayList<CarouselDataItem> m_lista;
    private final int m_w, m_h;
    private final String pcPathIMG;

    public CarouselViewAdapter(Context context, ArrayList<CarouselDataItem> lista, int w, int h) {
        m_context = context;
        m_lista = lista;
        m_w = w;
        m_h = h;
        pcPathIMG = MdShared.FormaPathIMG(context);
    }

    @Override
    public int getCount() {
        return m_lista.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing, while getView indexes the list
        // directly.
        if (position < 0 || position >= m_lista.size()) return null;
        return m_lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarouselDataItem item = m_lista.get(position);
        Bitmap bm = null;
        // A null or blank name counts as "no file", so the existence check is skipped and the
        // fallback image is used.
        String pcFich = item.getImgPath() == null ? "" : item.getImgPath().trim();
        File f = new File(pcPathIMG, pcFich);
        if (!pcFich.equals("") && f.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Files over 900 KB (921,600 bytes) decode at a quarter of their width and height,
            // smaller ones at half; e.g. a 1,000,000-byte file is sampled by 4.
            opt.inSampleSize = f.length() > 900 * 1024 ? 4 : 2;
            bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
        }
        // This also covers a file that exists but fails to decode.
        if (bm == null) bm = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.no);
        // convertView is never reused; each call builds a fresh view.
        return new CarouselViewItem(m_context, bm, item.getDocText(), m_w, m_h);
    }
}
