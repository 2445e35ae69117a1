// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet {
    @Override
    BarEntry getEntryForIndex(int index);
}
