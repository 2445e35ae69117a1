// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): what the X and Y axes share: fixed ends, step, grid lines, label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected Float axisMinimum, axisMaximum;
    protected float granularity = 1f;
    protected boolean drawGridLines = true;
    protected ValueFormatter valueFormatter;

    public void setAxisMinimum(float min) { axisMinimum = min; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    /** The fixed minimum, or the given one from the data when none was set. */
    public float getAxisMinimum(float fromData) { return axisMinimum != null ? axisMinimum : fromData; }
    public float getAxisMaximum(float fromData) { return axisMaximum != null ? axisMaximum : fromData; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
}
