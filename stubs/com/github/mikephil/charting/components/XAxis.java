// Stand-in for MPAndroidChart's XAxis: the horizontal axis of the stand-in LineChart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
