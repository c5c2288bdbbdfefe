package com.drasara.ixnonix.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows the shape images that ship in assets/shapes/<key>.png ("07", "164", "M511", ...) through
 * the image loader MyApplication sets up, decoded for the shape size the screen asks for and
 * kept in its memory cache. Each screen holds its own loader and re-inits it before use.
 *
 * level is the caller's size step (1-3 for the test disc, 3-6 for the memory pages). One set of
 * images serves every step, so only width and height change what is loaded.
 */
public class ImageShapeLoader {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();

    private ImageSize mSize;

    public static ImageShapeLoader getInstance(Context context, int level, int width, int height) {
        ImageShapeLoader loader = new ImageShapeLoader();
        loader.init(context, level, width, height);
        return loader;
    }

    public void init(Context context, int level, int width, int height) {
        mSize = new ImageSize(width, height);
    }

    public void loadImage(String key, ImageView imageView) {
        ImageLoader.getInstance().displayImage("assets://shapes/" + key + ".png", new ImageViewAware(imageView),
                OPTIONS, mSize, null, null);
    }

    /**
     * Drops the cached shape images.
     */
    public static void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
