package com.drasara.ixnonix.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnonix.R;

/**
 * A TextView that shows its text in the font the layout names with app:fontName, a file in
 * assets/fonts/ loaded through FontCache. Without the attribute it keeps the default font.
 */
public class AMTextView extends AppCompatTextView {

    public AMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AMTextView);
        String fontName = a.getString(R.styleable.AMTextView_fontName);
        a.recycle();
        if (fontName != null) {
            Typeface typeface = FontCache.getTypeface(fontName, context);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
