// Stand-in for MPAndroidChart's LineDataSet: points with the line and circle style they are drawn in.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<Entry> values;
    private int color = Color.BLACK;
    private List<Integer> circleColors;
    private float circleRadius = 4f;
    private Mode mode = Mode.LINEAR;

    /** The label names the set in a legend, which the stand-in chart does not draw. */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setLabel(String label) {
    }

    // The stand-in chart draws no value texts.
    public void setDrawValues(boolean enabled) {
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Circle i takes colour i, repeating when there are fewer colours than points. */
    public void setCircleColors(List<Integer> colors) {
        circleColors = colors;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getCircleColor(int index) {
        return circleColors == null ? color : circleColors.get(index % circleColors.size());
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public Mode getMode() {
        return mode;
    }
}
