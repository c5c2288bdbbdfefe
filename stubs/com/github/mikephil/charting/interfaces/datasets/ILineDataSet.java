// Stand-in for MPAndroidChart's ILineDataSet: what the stand-in LineChart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor(int index);

    /** In dp. */
    float getCircleRadius();

    LineDataSet.Mode getMode();
}
