/*
 * A view that draws a pattern bitmap multiplied by a mask bitmap. The constructor decodes both
 * drawables and scales the pattern to the mask's size. onMeasure reports that fixed size whatever
 * the parent offers. onDraw composites the two bitmaps into an offscreen bitmap and copies it to
 * the view. The setters replace only the pattern and request a redraw.
 */
package com.drasara.ixnonix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.ixnonix.R;

public class MaskImageView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private Bitmap bitmapMask;

    private Context context;

    private PorterDuffXfermode xfermode;
    private int _width;
    private int _height;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bitmap =  decodeBitmap(R.drawable.propeller_pattern);
        bitmapMask =  decodeBitmap(R.drawable.fan);
        // Scaling here gives the pattern and the mask the same size, so compositing in onDraw
        // lines them up pixel for pixel from the origin.
        bitmap =  Bitmap.createScaledBitmap(bitmap, bitmapMask.getWidth(), bitmapMask.getHeight(), true);

        _width = bitmap.getWidth();
        _height = bitmap.getHeight();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(_width, _height);
    }

    private Bitmap decodeBitmap(int drawableRes){
        return BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    public void setResourseId(int drawableResId){
        // Unlike the constructor, this does not rescale, so a bitmap of another size is drawn at
        // its own size within the fixed view bounds.
        bitmap = decodeBitmap(drawableResId);
        invalidate();
    }

    public void setResourseBitmap(Bitmap toRender){
        this.bitmap = toRender;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;

        Bitmap b  = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        paint = new Paint();
        paint.setFilterBitmap(false);
        c.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        c.drawBitmap(bitmapMask, 0, 0, paint);
        paint.setXfermode(null);

        canvas.drawBitmap(b, 0, 0, paint);
    }

}
