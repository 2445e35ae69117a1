// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): what the charts read from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    /** The colour of entry index; the colours repeat when there are fewer than entries. */
    int getColor(int index);
    String getLabel();
}
