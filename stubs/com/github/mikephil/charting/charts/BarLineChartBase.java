// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a chart with X and Y axes that draws bars (each
// centred at its x, bar width from the BarData) and lines with a dot on each entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * The vertical range comes from the left axis alone, and the right axis, grid lines, granularity
 * and bar shadow are ignored here, all of which MPAndroidChart applies.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected boolean drawGridBackground, drawBarShadow;
    private float minX, maxX, minY, maxY;
    private RectF content;

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }

    protected abstract BarData barData();
    protected abstract LineData lineData();

    private float px(float x) { return content.left + (x - minX) / (maxX - minX) * content.width(); }
    private float py(float y) { return content.bottom - (y - minY) / (maxY - minY) * content.height(); }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        this.content = content;
        float half = barData() != null ? barData().getBarWidth() / 2f : 0f;
        minX = xAxis.getAxisMinimum(data.getXMin() - half);
        maxX = xAxis.getAxisMaximum(data.getXMax() + half);
        if (maxX <= minX) maxX = minX + 1;
        minY = axisLeft.getAxisMinimum(Math.min(0f, data.getYMin()));
        maxY = axisLeft.getAxisMaximum(data.getYMax());
        if (maxY <= minY) maxY = minY + 1;
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.valueOf(Math.round(maxY)), content.left - 4, content.top + textSize, paint);
        // Only the lowest and highest Y values are labelled, where MPAndroidChart draws several
        // evenly stepped labels.
        canvas.drawText(String.valueOf(Math.round(minY)), content.left - 4, content.bottom, paint);
        ValueFormatter f = xAxis.getValueFormatter();
        if (f != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            float shift = xAxis.isCenterAxisLabelsEnabled() ? 0.5f : 0f;
            for (int i = (int) Math.ceil(minX); i <= maxX; i++) {
                // X labels are always drawn below the data, whatever setPosition chose, whereas
                // MPAndroidChart's default position is the top.
                if (i + shift <= maxX) canvas.drawText(f.getFormattedValue(i), px(i + shift), content.bottom + textSize * 1.2f, paint);
            }
        }
        BarData bars = barData();
        if (bars != null) {
            for (IBarDataSet s : bars.getDataSets()) {
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    paint.setColor(s.getColor(i));
                    canvas.drawRect(px(e.getX() - half), py(Math.max(e.getY(), minY)), px(e.getX() + half), py(minY), paint);
                }
            }
        }
        LineData lines = lineData();
        if (lines != null) {
            for (LineDataSet s : lines.getDataSets()) {
                Path path = new Path();
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    // Segments are always straight, so a cubic Mode set on the LineDataSet has no
                    // effect here, unlike in MPAndroidChart.
                    if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                    else path.lineTo(px(e.getX()), py(e.getY()));
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(s.getLineWidth() * getResources().getDisplayMetrics().density);
                paint.setColor(s.getColor(0));
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.getCircleColor());
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    // The radius is used as raw pixels, whereas MPAndroidChart's setCircleRadius
                    // converts its argument from dp.
                    canvas.drawCircle(px(e.getX()), py(e.getY()), s.getCircleRadius(), paint);
                }
            }
        }
    }

    /** A bar whose column holds px, else the line point nearest to the tap within a finger's width. */
    @Override
    protected Entry entryAt(float tx, float ty, int[] setIndex) {
        if (content == null) return null;
        int k = 0;
        BarData bars = barData();
        if (bars != null) {
            float half = bars.getBarWidth() / 2f;
            for (IBarDataSet s : bars.getDataSets()) {
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    if (tx >= px(e.getX() - half) && tx <= px(e.getX() + half)) {
                        setIndex[0] = k;
                        return e;
                    }
                }
                k++;
            }
        }
        LineData lines = lineData();
        if (lines != null) {
            float best = 24 * getResources().getDisplayMetrics().density;
            Entry found = null;
            for (LineDataSet s : lines.getDataSets()) {
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    float d = (float) Math.hypot(px(e.getX()) - tx, py(e.getY()) - ty);
                    if (d < best) {
                        best = d;
                        found = e;
                        setIndex[0] = k;
                    }
                }
                k++;
            }
            return found;
        }
        return null;
    }
}
