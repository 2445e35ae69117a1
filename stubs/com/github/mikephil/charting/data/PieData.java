// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): the one data set of a pie.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) {
        super(set);
    }

    public PieDataSet getDataSet() { return dataSets.isEmpty() ? null : dataSets.get(0); }
}
