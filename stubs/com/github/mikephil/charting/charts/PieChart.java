// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a pie chart view: one slice per entry, sized by its
// share of the sum, clockwise from the rotation angle, with an optional hole; each slice shows its
// value (as a percentage when setUsePercentValues) through the data's formatter.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHole = true, drawCenterText = true, rotationEnabled = true, highlightPerTap = true;
    private int holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private int entryLabelColor = Color.WHITE;
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f, entryLabelTextSize = 13f;
    private float cx, cy, radius;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    /**
     * This stub only stores the flag and never turns the pie by touch, unlike MPAndroidChart,
     * where a drag rotates it while this is enabled.
     */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    private float sum(PieDataSet s) {
        float sum = 0;
        for (int i = 0; i < s.getEntryCount(); i++) sum += Math.abs(s.getEntryForIndex(i).getY());
        return sum;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet s = data.getDataSet();
        cx = content.centerX();
        cy = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f;
        if (s == null || radius <= 0) return;
        float sum = sum(s);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; i < s.getEntryCount() && sum > 0; i++) {
            float value = Math.abs(s.getEntryForIndex(i).getY());
            float sweep = value / sum * 360f;
            paint.setColor(s.getColor(i));
            // The slice space is taken off each sweep as degrees of arc in this stub, whereas
            // MPAndroidChart takes setSliceSpace in dp as a pixel gap between slices.
            canvas.drawArc(oval, angle, Math.max(0f, sweep - s.getSliceSpace()), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        // Values are drawn in the entry-label colour, swapped to black when it matches the hole.
        // The set's value text colour, size and draw switch are never read, while MPAndroidChart
        // draws values with those.
        paint.setColor(entryLabelColor == holeColor ? Color.BLACK : entryLabelColor);
        paint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter f = data.getValueFormatter();
        angle = rotationAngle;
        float textR = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
        for (int i = 0; i < s.getEntryCount() && sum > 0; i++) {
            float value = Math.abs(s.getEntryForIndex(i).getY());
            float sweep = value / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float shown = usePercentValues ? value / sum * 100f : value;
            String text = f != null ? f.getFormattedValue(shown) : String.valueOf(shown);
            canvas.drawText(text, cx + (float) (textR * Math.cos(mid)), cy + (float) (textR * Math.sin(mid)), paint);
            angle += sweep;
        }
    }

    /** The slice under the tap (between hole and rim). */
    @Override
    protected Entry entryAt(float tx, float ty, int[] setIndex) {
        PieDataSet s = data.getDataSet();
        if (s == null || !highlightPerTap || radius <= 0) return null;
        double dist = Math.hypot(tx - cx, ty - cy);
        if (dist > radius || (drawHole && dist < radius * holeRadius / 100f)) return null;
        float sum = sum(s);
        double a = Math.toDegrees(Math.atan2(ty - cy, tx - cx)) - rotationAngle;
        a = ((a % 360) + 360) % 360;
        float start = 0;
        for (int i = 0; i < s.getEntryCount() && sum > 0; i++) {
            start += Math.abs(s.getEntryForIndex(i).getY()) / sum * 360f;
            if (a < start) {
                setIndex[0] = 0;
                return s.getEntryForIndex(i);
            }
        }
        return null;
    }
}
