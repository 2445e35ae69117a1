// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): base of the chart views. It holds the data, draws it simply
// in onDraw (no animation: the animate* calls just redraw) and turns a tap on an entry into
// OnChartValueSelectedListener.onValueSelected (a tap elsewhere into onNothingSelected).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected T data;
    private final Description description = new Description();
    protected final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected float textSize;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textSize = 11f * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    public void animateY(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis, Easing.EasingFunction easing) { invalidate(); }
    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    /** null clears the selection; the stand-in draws no selection. */
    public void highlightValues(Highlight[] highs) { invalidate(); }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left; extraTop = top; extraRight = right; extraBottom = bottom;
    }

    /**
     * The coefficient is ignored here; in MPAndroidChart it sets how fast a drag slows down.
     */
    public void setDragDecelerationFrictionCoef(float coef) { }

    /** The area left for the data: padding, extra offsets, room for axis labels and the legend. */
    protected RectF contentRect() {
        float legendH = legend.isEnabled() && data != null ? textSize * 2 : 0;
        return new RectF(getPaddingLeft() + extraLeft + textSize * 3, getPaddingTop() + extraTop + textSize,
                getWidth() - getPaddingRight() - extraRight - textSize,
                getHeight() - getPaddingBottom() - extraBottom - textSize * 2 - legendH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(0xFFF7BD33);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas, contentRect());
        // The description is never drawn, whereas MPAndroidChart draws an enabled description's
        // text in a corner of the chart.
        if (legend.isEnabled()) drawLegend(canvas);
    }

    /**
     * The legend is always one left-aligned row at the bottom here; the alignment, orientation,
     * wrapping and spacing set on Legend are ignored.
     */
    private void drawLegend(Canvas canvas) {
        float x = getPaddingLeft() + extraLeft + textSize;
        float y = getHeight() - getPaddingBottom() - extraBottom - textSize * 0.5f;
        paint.setTextAlign(Paint.Align.LEFT);
        for (IDataSet s : data.getDataSets()) {
            if (s.getLabel() == null || s.getLabel().isEmpty()) continue;
            paint.setColor(s.getColor(0));
            canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(s.getLabel(), x + textSize, y, paint);
            x += textSize * 2 + paint.measureText(s.getLabel());
        }
    }

    protected abstract void drawData(Canvas canvas, RectF content);

    /** The entry drawn at (px, py), its data set's index in setIndex[0]; null when none. */
    protected abstract Entry entryAt(float px, float py, int[] setIndex);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap leads to a callback here; MPAndroidChart also drags, pinches to zoom and
        // draws a highlight on the tapped entry.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        if (data != null && selectionListener != null) {
            int[] setIndex = new int[1];
            Entry e = entryAt(event.getX(), event.getY(), setIndex);
            if (e != null) selectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), setIndex[0]));
            else selectionListener.onNothingSelected();
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
