// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a line through its entries, with a dot on each.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    float lineWidth = 1f;
    int circleColor = 0xFF8CEAFF;
    float circleRadius = 4f;
    int fillColor = 0xFF8CEAFF;
    Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) { lineWidth = width; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setFillColor(int color) { fillColor = color; }
    public void setMode(Mode mode) { this.mode = mode; }

    public float getLineWidth() { return lineWidth; }
    public int getCircleColor() { return circleColor; }
    public float getCircleRadius() { return circleRadius; }
}
