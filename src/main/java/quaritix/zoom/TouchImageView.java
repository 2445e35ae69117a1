/*
 * Draws the image through one Matrix holding both the fit-to-view scale and the user's zoom and
 * pan. A new drawable or size change resets it to fitted and centered with pdZoom 1. Pinches
 * multiply pdZoom within 1–4 around the focus point, one-finger drags pan only while zoomed, and
 * ajusta then pulls the image back against the edges. ExtendedViewPager asks
 * canScrollHorizontallyFroyo whether a drag belongs to the image.
 */
package quaritix.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import android.widget.ImageView;

/**
 * Imagen con zoom de dos dedos (1x a 4x) y desplazamiento con un dedo cuando está ampliada.
 * La imagen se muestra entera y centrada a escala 1.
 */
public class TouchImageView extends ImageView {

    /**
     * Relative to the fitted scale, so 4 means four times the size after reinicia, not four times
     * the bitmap.
     */
    private static final float pdZoomMax = 4f;

    private final Matrix oMatriz = new Matrix();
    private final PointF oUltimo = new PointF();
    private float pdZoom = 1f;
    private ScaleGestureDetector oEscala;

    public TouchImageView(Context context) {
        super(context);
        inicia(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicia(context);
    }

    private void inicia(Context context) {
        setScaleType(ScaleType.MATRIX);
        oEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float pdFactor = detector.getScaleFactor();
                // Clamps the accumulated zoom, then recomputes the factor actually applied; e.g.
                // at zoom 3.5 a gesture factor of 1.5 would reach 5.25, is capped at 4, and the
                // matrix scales by 4/3.5 ≈ 1.143.
                float pdNuevo = Math.max(1f, Math.min(pdZoomMax, pdZoom * pdFactor));
                pdFactor = pdNuevo / pdZoom;
                pdZoom = pdNuevo;
                oMatriz.postScale(pdFactor, pdFactor, detector.getFocusX(), detector.getFocusY());
                ajusta();
                return true;
            }
        });
    }

    /** true mientras la imagen está ampliada y aún puede moverse en esa dirección. */
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = rectImagen();
        if (r == null || pdZoom <= 1f) return false;
        if (direction < 0) return r.left < 0;
        return r.right > getWidth();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reinicia();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reinicia();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; isInProgress below keeps a pinch from also
        // panning.
        oEscala.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                oUltimo.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!oEscala.isInProgress() && pdZoom > 1f) {
                    oMatriz.postTranslate(event.getX() - oUltimo.x, event.getY() - oUltimo.y);
                    ajusta();
                }
                // Updated even when not panning, so a drag that starts right after a pinch does
                // not jump.
                oUltimo.set(event.getX(), event.getY());
                break;
        }
        setImageMatrix(oMatriz);
        return true;
    }

    /** Encaja la imagen entera en la vista, centrada, a escala 1. */
    private void reinicia() {
        Drawable d = getDrawable();
        // Waits until the view has a size and the drawable a positive intrinsic size, which avoids
        // dividing by zero; onSizeChanged calls it again once sizes exist.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // E.g. a 1000x500 image in a 400x400 view gets min(0.4, 0.8) = 0.4, so it becomes 400x200
        // and sits 100 px down.
        float pdEsc = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        oMatriz.reset();
        oMatriz.postScale(pdEsc, pdEsc);
        oMatriz.postTranslate((getWidth() - d.getIntrinsicWidth() * pdEsc) / 2f, (getHeight() - d.getIntrinsicHeight() * pdEsc) / 2f);
        pdZoom = 1f;
        setImageMatrix(oMatriz);
    }

    /** Impide que la imagen se separe de los bordes: centrada si es más pequeña que la vista. */
    private void ajusta() {
        RectF r = rectImagen();
        if (r == null) return;
        float dx = 0, dy = 0;
        // On each axis the image is centered when it fits, otherwise any gap at the near or far
        // edge is closed.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2f - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2f - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        oMatriz.postTranslate(dx, dy);
    }

    private RectF rectImagen() {
        Drawable d = getDrawable();
        if (d == null) return null;
        // Mapping the intrinsic bounds through the matrix gives the image's on-screen rectangle in
        // view coordinates.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        oMatriz.mapRect(r);
        return r;
    }
}
