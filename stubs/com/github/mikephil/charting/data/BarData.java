// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): bar data sets with their bar width; groupBars places the sets' bars side by side.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }

    public void setBarWidth(float width) { barWidth = width; }
    public float getBarWidth() { return barWidth; }

    /** Width of one group: each set's bar plus its space, plus the group space. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return dataSets.size() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Rewrites the entries' x: the n-th entry of every set goes into group n, which starts at
     * fromX + n * groupWidth; inside it half the group space, then per set half the bar space,
     * the bar (centred at its x), half the bar space, in set order.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groups = 0;
        for (IBarDataSet s : dataSets) groups = Math.max(groups, s.getEntryCount());
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int n = 0; n < groups; n++) {
            float x = fromX + n * groupWidth + groupSpace / 2f;
            for (IBarDataSet s : dataSets) {
                x += barSpace / 2f + barWidth / 2f;
                if (n < s.getEntryCount()) s.getEntryForIndex(n).setX(x);
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }
}
