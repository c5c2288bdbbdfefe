/*
 * A LineChart that adds no behaviour of its own.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The score history chart.
 */
public class DetailLineChart extends LineChart {

    /**
     * This is the (Context, AttributeSet) constructor that layout inflation calls.
     */
    public DetailLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
