// Stand-in for MPAndroidChart's YAxis: a vertical axis of the stand-in LineChart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
