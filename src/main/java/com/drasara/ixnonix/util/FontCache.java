/*
 * Loads typefaces from the assets fonts folder and keeps each one in a static map keyed by file
 * name, so repeat calls get the same instance.
 */
package com.drasara.ixnonix.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            } catch (Exception e) {
                // A failed load is not cached, so the next call tries the asset again.
                return null;
            }
            fontCache.put(fontname, typeface);
        }
        return typeface;
    }
}
