// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): bar data and line data drawn in one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet> {
    private BarData barData;
    private LineData lineData;

    public CombinedData() {
        super(new IDataSet[0]);
    }

    public void setData(BarData data) { barData = data; refresh(); }
    public void setData(LineData data) { lineData = data; refresh(); }

    public BarData getBarData() { return barData; }
    public LineData getLineData() { return lineData; }

    private void refresh() {
        dataSets.clear();
        if (barData != null) dataSets.addAll(barData.getDataSets());
        if (lineData != null) dataSets.addAll(lineData.getDataSets());
    }
}
