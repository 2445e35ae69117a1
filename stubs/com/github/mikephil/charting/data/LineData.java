// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): line data sets.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
        super(new LineDataSet[0]);
    }

    public LineData(LineDataSet... sets) {
        super(sets);
    }
}
