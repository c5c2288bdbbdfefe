// Stand-in for com.natasa.progresspercent.LineProgress: a horizontal bar filled to a percentage.
package com.natasa.progresspercent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgress extends View {

    private final Paint paint = new Paint();
    private int progress;

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.parseColor("#1f77b4"));
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
