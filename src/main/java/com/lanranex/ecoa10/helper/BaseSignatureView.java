/*
 * Collects touch input into one Path that onDraw and getBitmap both render with the same Paint, so
 * the exported image matches the screen. Each ACTION_DOWN starts a new subpath, while move and up
 * events extend it, set the signed flag and trigger a redraw. clear resets the path and the flag
 * together.
 */
package com.lanranex.ecoa10.helper;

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
 * Signature pad: the finger draws black strokes on white; getBitmap returns what was drawn.
 */
public class BaseSignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean signed = false;

    public BaseSignatureView(Context context) { this(context, null); }
    public BaseSignatureView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public BaseSignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // Returning true claims the gesture, so the following MOVE and UP events are
                // delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                signed = true;
                invalidate();
                return true;
            default:
                // Other actions, such as cancel, are not consumed and leave the path as it is.
                return false;
        }
    }

    public boolean isSigned() { return signed; }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    public Bitmap getBitmap() {
        // Sizes are clamped to 1 because createBitmap throws on zero, as before layout; such a
        // view yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's background is not drawn into this canvas, so white is filled first.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
