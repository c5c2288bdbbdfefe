/*
 * Draws a square fan animation: measurement forces the view to be square, and each draw paints the
 * shared background bitmap stretched over the whole canvas, then the mask bitmap scaled to the
 * view width and rotated about the centre by the sub-fragment's current angle. Bitmaps, paint,
 * matrix and angle all come from AMTestNormalAnimationSubFragment, which must be attached through
 * setSubFragment before anything is drawn.
 */
package com.drasara.ixnonix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Produces the spinning fan animation
 */

public class FanView extends View {

    AMTestNormalAnimationSubFragment subFragment;

    public FanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubFragment(AMTestNormalAnimationSubFragment subFragment) {
        this.subFragment = subFragment;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int d = this.getMeasuredWidth();
        // Keeps the smaller measured side for both dimensions, e.g. a 400 by 300 measurement
        // becomes 300 by 300.
        if (this.getMeasuredWidth() < this.getMeasuredHeight())
            d = this.getMeasuredWidth();
        else
            d = this.getMeasuredHeight();

        setMeasuredDimension(d, d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the sub-fragment is unset, its animation is stopped, or either
        // static bitmap is missing.
        if (subFragment == null) return;

        if (subFragment.animationStopped) return;

        if (canvas == null) return;

        int fanViewWidth = canvas.getWidth();
        int fanViewHeight = canvas.getHeight();
        Rect des = new Rect(0, 0, fanViewWidth, fanViewHeight);
        if (AMTestNormalAnimationSubFragment.bgBmp == null) return;
        if (AMTestNormalAnimationSubFragment.maskBmp == null) return;

        subFragment.transformation.reset();
        Rect source = new Rect(0, 0, AMTestNormalAnimationSubFragment.bgBmp.getWidth(), AMTestNormalAnimationSubFragment.bgBmp.getHeight());
        canvas.drawBitmap(AMTestNormalAnimationSubFragment.bgBmp, source, des, null);

        subFragment.matrix.reset();
        // Scaling makes the mask as wide as the view, e.g. a 600-pixel-wide mask in a 300-pixel
        // view gives 0.5; rotation is posted after scaling, so it pivots on the view centre in
        // view coordinates.
        float scale = (float) fanViewWidth / (float) AMTestNormalAnimationSubFragment.maskBmp.getWidth();
        subFragment.matrix.postScale(scale, scale);
        subFragment.matrix.postRotate((float) subFragment.fanRotatingAngle, fanViewWidth / 2, fanViewHeight / 2);

        canvas.drawBitmap(AMTestNormalAnimationSubFragment.maskBmp, subFragment.matrix, AMTestNormalAnimationSubFragment.drawPaint);
    }
}
