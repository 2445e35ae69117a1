// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): the chart's description text (switched on or off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
