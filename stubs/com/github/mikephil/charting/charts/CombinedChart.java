// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a view drawing bars and lines together.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    private boolean highlightFullBar;

    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public CombinedChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setHighlightFullBarEnabled(boolean enabled) { highlightFullBar = enabled; }

    @Override protected BarData barData() { return data.getBarData(); }
    @Override protected LineData lineData() { return data.getLineData(); }
}
