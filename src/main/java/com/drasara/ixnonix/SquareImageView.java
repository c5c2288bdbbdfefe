/*
 * Image view that is measured as a square whose side is the smaller of the width and height the
 * superclass measured.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*
         * Make the height and width same for this view.
         * making it a square
         */
        int w;
        // Taking the smaller side keeps the square inside both constraints; a view measured 300 by
        // 200 becomes 200 by 200.
        if (getMeasuredWidth() < getMeasuredHeight())
            w = getMeasuredWidth();
        else
            w = getMeasuredHeight();
        // This must come after super.onMeasure so that this size replaces the one the superclass
        // stored.
        setMeasuredDimension(w, w);
    }

}
