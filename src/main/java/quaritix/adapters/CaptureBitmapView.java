/*
 * Captures finger strokes: each stroke grows in a Path while the finger moves, is drawn live over
 * the stored bitmap in onDraw, and is burned into the bitmap on lift. The bitmap is created white
 * when the view gets a size, or on demand by getBitmap or by a lift with no canvas yet; a size
 * change replaces it with a blank one, so earlier strokes are lost.
 */
package quaritix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lienzo de firma: lo que se dibuja con el dedo queda en un bitmap blanco del tamaño de la vista,
 * que getBitmap entrega para grabarlo.
 */
public class CaptureBitmapView extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    /**
     * The last touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;

    public CaptureBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) nuevoLienzo(w, h);
    }

    private void nuevoLienzo(int w, int h) {
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
    }

    /** Borra la firma. */
    public void ClearCanvas() {
        mPath.reset();
        // Paints white over the same bitmap instead of replacing it, so a Bitmap already returned
        // by getBitmap is cleared too.
        if (mCanvas != null) mCanvas.drawColor(Color.WHITE);
        invalidate();
    }

    /** La firma dibujada (bitmap modificable). */
    public Bitmap getBitmap() {
        // Before layout the size can be 0, and createBitmap rejects zero dimensions, so it is
        // clamped to 1 and a 1x1 blank bitmap results.
        if (mBitmap == null) nuevoLienzo(Math.max(1, getWidth()), Math.max(1, getHeight()));
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves from the previous point toward the midpoint of the previous and current
                // points, smoothing the stroke instead of joining raw points with straight lines.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                if (mCanvas == null) getBitmap();
                // The finished stroke goes into the bitmap and the path is reset, so onDraw does
                // not draw it a second time on top.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Other actions are not consumed and do not invalidate the view.
                return false;
        }
        invalidate();
        return true;
    }
}
