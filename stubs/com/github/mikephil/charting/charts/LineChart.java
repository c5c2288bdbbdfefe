// Stand-in for MPAndroidChart's LineChart: a View drawing its data sets as lines with circles at the points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Points are placed by the x axis and left axis ranges; an axis whose range was not set spans the
 * data. The right axis only exists for callers to configure.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description;
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    // The stand-in draws no grid background or borders and has no zoom gestures, so there is nothing to switch off.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (description != null && description.getText().length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * density, getHeight() - 4 * density, paint);
        }
        if (data == null) return;

        // {xMin, xMax, yMin, yMax}: the set ranges, else the extent of all points.
        float[] range = {xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum()};
        float[] extent = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        float pad = 0;
        for (ILineDataSet set : data.getDataSets()) {
            pad = Math.max(pad, set.getCircleRadius() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                extent[0] = Math.min(extent[0], e.getX());
                extent[1] = Math.max(extent[1], e.getX());
                extent[2] = Math.min(extent[2], e.getY());
                extent[3] = Math.max(extent[3], e.getY());
            }
        }
        for (int k = 0; k < 4; k += 2) {
            if (Float.isNaN(range[k])) range[k] = extent[k];
            if (Float.isNaN(range[k + 1])) range[k + 1] = extent[k + 1];
            // A single value gets a unit span around it, so it lands mid-way.
            if (range[k + 1] <= range[k]) {
                range[k] -= 0.5f;
                range[k + 1] += 0.5f;
            }
        }
        float scaleX = (getWidth() - 2 * pad) / (range[1] - range[0]);
        float scaleY = (getHeight() - 2 * pad) / (range[3] - range[2]);

        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            float[] px = new float[n];
            float[] py = new float[n];
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                px[i] = pad + (e.getX() - range[0]) * scaleX;
                py[i] = getHeight() - pad - (e.getY() - range[2]) * scaleY;
            }
            for (int i = 0; i < n; i++) {
                if (i == 0) {
                    path.moveTo(px[0], py[0]);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Each end's tangent runs parallel to the line through its two neighbours (Catmull-Rom).
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, n - 1);
                    path.cubicTo(px[i - 1] + (px[i] - px[before]) / 6, py[i - 1] + (py[i] - py[before]) / 6,
                            px[i] - (px[after] - px[i - 1]) / 6, py[i] - (py[after] - py[i - 1]) / 6, px[i], py[i]);
                } else {
                    path.lineTo(px[i], py[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px[i], py[i], set.getCircleRadius() * density, paint);
            }
        }
    }
}
