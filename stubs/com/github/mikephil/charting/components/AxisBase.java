// Stand-in for MPAndroidChart's AxisBase: the range an axis of the stand-in LineChart spans.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** NaN until set: the chart then takes the data's own extent. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    // The stand-in chart draws no axis labels, grid lines or axis lines, so there is nothing to switch off.
    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
