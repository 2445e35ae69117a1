// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): one slice: its value and a data object of the caller's.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    public float getValue() { return getY(); }
    public Object getData() { return data; }
}
