// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): turns an axis or entry value into its label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
