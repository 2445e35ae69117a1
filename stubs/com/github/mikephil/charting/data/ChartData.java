// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): the data sets a chart shows, their x/y extent and common value text style.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class ChartData<T extends IDataSet> {
    protected final List<T> dataSets;
    ValueFormatter valueFormatter;

    protected ChartData(List<T> sets) {
        dataSets = sets == null ? new ArrayList<T>() : sets;
    }

    @SafeVarargs
    protected ChartData(T... sets) {
        this(new ArrayList<T>(Arrays.asList(sets)));
    }

    public List<T> getDataSets() { return dataSets; }

    public void addDataSet(T set) { dataSets.add(set); }

    public void setValueTextSize(float size) {
        for (T s : dataSets) if (s instanceof DataSet) ((DataSet<?>) s).setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T s : dataSets) if (s instanceof DataSet) ((DataSet<?>) s).setValueTextColor(color);
    }

    /**
     * The formatter stays on the data and no data set receives it, unlike MPAndroidChart, which
     * hands it to every set.
     */
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public float getXMin() { return extent(true, false); }
    public float getXMax() { return extent(true, true); }
    public float getYMin() { return extent(false, false); }
    public float getYMax() { return extent(false, true); }

    /** Smallest/largest x or y over all entries; 0 when there are none. */
    private float extent(boolean x, boolean max) {
        float r = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (T s : dataSets) {
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = s.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                r = max ? Math.max(r, v) : Math.min(r, v);
                any = true;
            }
        }
        return any ? r : 0f;
    }
}
