// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): a Y axis' settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
