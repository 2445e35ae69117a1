package quaritix.carousel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Imagen de tamaño fijo (w x h) que muestra la imagen entera, centrada.
 */
public class ScalableImageView extends ImageView {

    private final int m_w, m_h;

    public ScalableImageView(Context context, int w, int h) {
        super(context);
        m_w = w;
        m_h = h;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(m_w, m_h);
    }
}
