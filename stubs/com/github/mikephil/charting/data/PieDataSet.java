// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): the slices of a pie.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.utils.MPPointF;

public class PieDataSet extends DataSet<PieEntry> {
    boolean drawIcons = true;
    float sliceSpace, selectionShift = 18f;
    MPPointF iconsOffset = new MPPointF(0, 0);

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public void setSliceSpace(float degrees) { sliceSpace = degrees; }
    public void setIconsOffset(MPPointF offset) { iconsOffset = offset; }
    public void setSelectionShift(float shift) { selectionShift = shift; }

    public float getSliceSpace() { return sliceSpace; }
}
