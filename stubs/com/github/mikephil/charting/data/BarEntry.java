// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): one bar (x position, height).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
